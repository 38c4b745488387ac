/*
 * Action id, message and URL of one promotion, all held as strings.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.protocol;

public class PromotionAction {
	public static String ACTION_WEB = "1";
	public static String ACTION_PROMPT = "1";
	
	public String actionId;
	public String message;
	public String url;
}
