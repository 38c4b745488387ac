/*
 * Two fixed strings: the interface version and the environment type code.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

public class ProtocolConstants {
	//接口版本号
	public static final String UNION_VERSION = "1.0.0";
	//环境类型
	public static final String UNION_ENVIR = "01";
}
