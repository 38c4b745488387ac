/*
 * Shared string constants with no state or logic: short WINCRM_ key names, package-qualified
 * ACTION_ names with a page-index extra, and relative file paths for preloaded web and business
 * resources.
 */
package poly.net.zenvotro.wincrm;

public class WinCRMConstant {

    public static final String WINCRM_ACTION = "action";

    /**
     * backfv and backfc pair an FV code with an FC code, mirroring the fvcode and fccode keys
     * below.
     */
    public static final String WINCRM_BACK_FV = "backfv";
    public static final String WINCRM_BACK_FC = "backfc";

    public static final String WINCRM_PFC = "pfc";

    public static final String WINCRM_FV = "fvcode";
    public static final String WINCRM_FC = "fccode";

    public static final String WINCRM_FILTER = "filter";


    public static final String WINCRM_EMBED = "embed";

    public static final String WINCRM_TITLE = "title";

    public static final String WINCRM_BUNDLE = "bundledata";

    public static final String WINCRM_IGNORE = "ignore";

    public static final String WINCRM_TREE_CODE = "treecode";
    public static final String WINCRM_PTREECODE = "ptreecode";

    public static final String WINCRM_DEFAULT = "dk";

    public static final String WINCRM_CACHE = "cache";

    public static final String WINCRM_CHAT = "chat";
    public static final String WINCRM_CHAT_TAG = "chatTag";

    public static final String WINCRM_DEBUG_FLAG = "wincrm_debug_flag";

    /**
     * Each ACTION_ value carries the app's package name as a prefix, so it stays distinct from
     * identically named actions of other packages.
     */
    public static final String ACTION_SHOW_LEFTTAB = "poly.net.zenvotro.wincrm.ACTION_SHOW_LEFTTAB";
    public static final String ACTION_SHOW_PAGE = "poly.net.zenvotro.wincrm.ACTION_SHOW_PAGE";
    public static final String ACTION_SHOW_HOME = "poly.net.zenvotro.wincrm.ACTION_SHOW_HOME";
    public static final String EXTRA_PAGE_INDEX = "page_index";

    public static final String SHARED_KEY_NEWS_TREECODE = "key_news_treecode";
    /**
     * Preload paths are relative: one version file sits under "web/", while the image zip, a
     * second version file and the JSON file sit under "bizres/".
     */
    public static final String WINCRM_PRELOAD_CORDOVA = "web/version.txt";
    public static final String WINCRM_PRELOAD_IMG = "bizres/image.zip";
    public static final String WINCRM_PRELOAD_VER = "bizres/version.txt";
    public static final String WINCRM_PRELOAD_JSON = "bizres/json.txt";
    public static final String WINCRM_LANDING_FC = "FC_0000";


    // Additional extend params.
    public static final String WINCRM_EXTRA_PARAMS = "extra_params";


    // Pre-intalled app version.
    public static final String WINCRM_PRE_APPVER = "wincrm_pre_appver";
}
