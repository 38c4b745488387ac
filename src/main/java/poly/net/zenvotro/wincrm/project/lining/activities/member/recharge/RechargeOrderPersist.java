/*
 * Intent extra key for passing a recharge order between screens.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge;

public class RechargeOrderPersist {
	public static final String RECHARGE_OEDERINFO ="recharge_order_info";
}
