/*
 * Holds one custom permission name as a string constant, nested under permission.
 */
package poly.net.zenvotro.wincrm;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS = "net.zenvotro.crm.provider.ACCESS";
    }
}
