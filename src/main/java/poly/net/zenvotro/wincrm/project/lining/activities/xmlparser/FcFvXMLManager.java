/*
 * Serves class names, and newly created view objects, described by the configuration_fcfv.xml
 * asset. FcFvPullParser reads the asset and FClassLoader instantiates the classes. One shared
 * instance caches the activity map and the per-activity view maps after they are first read, while
 * the default-view lookup re-reads the asset on every call. Read errors are printed and become
 * null results; class-loading errors thrown by FClassLoader are not caught here.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.xmlparser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import net.zenvotro.winbase.winif.IFVView;

public class FcFvXMLManager {

    private final String configFileName = "configuration_fcfv.xml";
    /**
     * Created by the first getInstance call. The Context passed to that call is the one used for
     * every later asset read.
     */
    private static FcFvXMLManager parserXMLManager;
    private List<HashMap<String, String>> fcfvInfos = null;
    private HashMap<String, String> fcInfos = null;
    private final Context mContext;

    private FcFvXMLManager(Context context) {
        mContext = context;
    }

    public static FcFvXMLManager getInstance(Context context) {
        if (parserXMLManager == null) {
            parserXMLManager = new FcFvXMLManager(context);
        }
        return parserXMLManager;
    }

    /*
     * 1. Return <fcName, className>
     */
    public HashMap<String, String> getAllFC() {
        // An empty map counts as not loaded, so a file with no fc_activity elements is parsed
        // again on each call.
        if (fcInfos == null || fcInfos.size() == 0) {
            readFCFromXML();
        }
        return fcInfos;
    }

    /**
     * 根据FC获取 FVView类名
     *
     * @param fc
     * @return
     */
    public String getOneFC(String fc) {
        return getAllFC().get(fc);
    }

    /**
     * 1. Return 某个FC下的XML特殊配置的FVClass
     *
     * @param fc
     * @param fv
     * @return FV实例，fv为空时返回该FC的默认FV
     */
    public IFVView getFC_FV(String fc, String fv) {
        // A null or empty fv falls back to the first view listed for the activity.
        if (fv == null || fv.equals("")) {
            return getFC_Default(fc);
        }
        if (fcfvInfos == null || fcfvInfos.size() == 0) {
            readFcFvFromXML();
        }
        IFVView fvViewFactory = null;
        // Matches the key form built by parseFC_FV: fc Main and fv " Home " give MainHome.
        String key = fc.trim() + fv.trim();
        String className = null;
        // The first map that holds the key wins. Null is returned when no map has it.
        for (HashMap<String, String> tempInfo : fcfvInfos) {
            if (tempInfo.containsKey(key)) {
                className = tempInfo.get(key);
                break;
            }
        }
        if (className == null) {
            return fvViewFactory;
        }
        // Each call creates a new instance; no instance is kept between calls.
        FClassLoader<IFVView> mFactoryManager = new FClassLoader<IFVView>();
        mFactoryManager.loadFactoryString(className);
        fvViewFactory = mFactoryManager.get();
        return fvViewFactory;
    }

    /**
     * 2. 获取某FC中第一个执行的FVFactory
     *
     * @param fc
     * @return
     */
    public IFVView getFC_Default(String fc) {
        // Parses the asset again on every call instead of using the cached maps.
        List<FcFvPullParser.Bean> fves = readDefaultFvByFC(fc);
        IFVView fvViewFactory = null;
        if (fves == null || fves.size() == 0) {
            return fvViewFactory;
        }
        // Takes the value of the first fv_view under the activity, since parseAllFVByFC keeps
        // document order.
        String fcClassName = fves.get(0).value;
        FClassLoader<IFVView> mFactoryManager = new FClassLoader<IFVView>();
        mFactoryManager.loadFactoryString(fcClassName);
        fvViewFactory = mFactoryManager.get();

        return fvViewFactory;
    }

    /**
     * 读取FC
     */
    private HashMap<String, String> readFCFromXML() {
        InputStream is = null;
        try {
            is = mContext.getAssets().open(configFileName);
            FcFvPullParser parser = new FcFvPullParser();
            fcInfos = parser.parseFC(is);
        } catch (Exception e) {
            // Failures are only printed, and fcInfos keeps its previous value, which may be null.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    // Closed in finally so the asset stream is released whether parsing succeeds
                    // or fails.
                    is.close();
                } catch (IOException e1) {
                }
            }
        }
        return fcInfos;
    }

    /**
     * 读取FCFV
     */
    private List<HashMap<String, String>> readFcFvFromXML() {
        InputStream is = null;
        try {
            is = mContext.getAssets().open(configFileName);
            FcFvPullParser parser = new FcFvPullParser();
            fcfvInfos = parser.parseFC_FV(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                }
            }
        }
        return fcfvInfos;
    }

    /**
     * 获取某FC下默认的fvBeans
     *
     * @param fcName
     * @return List<Bean>
     */
    private List<FcFvPullParser.Bean> readDefaultFvByFC(String fcName) {
        InputStream is = null;
        FcFvPullParser parser = null;
        List<FcFvPullParser.Bean> fves = null;
        try {
            is = mContext.getAssets().open(configFileName);
            parser = new FcFvPullParser();
            fves = parser.parseAllFVByFC(is, fcName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return fves;
    }
}
