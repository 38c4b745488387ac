/*
 * Tells which project group the app runs as, by comparing the group_name string resource with
 * fixed identifiers.
 */
package poly.net.zenvotro.wincrm;

public class Project {
    public final static String pg2="pg2";
    public final static String pgs="pgs";
    public final static String loreal="loreal";
    public final static String beautygenius="beautygenius";

    public final static String ams = "ams";
    public final static String hersheys = "hersheys";
    /**
     * Comparisons use equals, so case matters: only the exact value "WinB2CEn" matches.
     */
    public final static String winb2cen = "WinB2CEn";
    /**
     * The constant's value is "pfizervaccin", which is what isPfizerVaccin compares against.
     */
    public final static String pifzervaccin = "pfizervaccin";
    public final static String pfizercfrc="pfizercfrc";
    public final static String gskmc="gskmc";
    public final static String ssnh="ssnh";
    public static final String dihondemo = "dihondemo";
    public static final String starbuckstraining = "starbuckstraining";

    /**
     * Reads R.string.group_name through WinCRMApp on every call; no value is cached.
     */
    private static String getGroupName() {
        return WinCRMApp.getApplication().getString(R.string.group_name);
    }

    /**
     * True for either of two group names, pg2 or pgs; the resource is read once for each
     * comparison.
     */
    public static boolean isPgDemo()
    {
        return pg2.equals(getGroupName())|| pgs.equals(getGroupName());
    }
    public static boolean isLoreal(){

        return loreal.equals(getGroupName());
    }
    public static boolean isBeautyGenius(){
        return beautygenius.equals(getGroupName());
    }

    public static boolean isPfizerVaccin(){return pifzervaccin.equals(getGroupName());}

    /**
     * Each check is an exact match, so a group name outside these constants makes every method
     * return false.
     */
    public static boolean isAms() {
        return ams.equals(getGroupName());
    }

    public static boolean isHersheys(){
        return hersheys.equals(getGroupName());
    }
    public static boolean isWinB2CEn() {
        return winb2cen.equals(getGroupName());
    }

    public static boolean ispfizercfrc() {
        return pfizercfrc.equals(getGroupName());
    }
    public static boolean isGskmc(){
        return gskmc.equals(getGroupName());
    }
    public static boolean isSsnh() {
        return ssnh.equals(getGroupName());
    }
    public static boolean isDihonDemo(){
        return dihondemo.equals(getGroupName());
    }

    public static boolean isStarbuckstraining() {
        return starbuckstraining.equals(getGroupName());
    }
}
