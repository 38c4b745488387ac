/*
 * Runs one Robolectric test that walks two recharge orders through the recharge-order database
 * singleton: insert, a status change, a listing filtered by user, card and status, then deletion.
 * The order helper gives every order the same user, card and amounts, so both orders fall into the
 * same listing and only the order number, status and created time tell them apart.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.db.RechargeOrdersDBOperator;

/** Recharge records as the recharge screens keep them: created, paid, listed per card and status, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RechargeOrdersDBOperatorTest {

    private static RechargeOrderInfo order(String no, String status, String created) {
        RechargeOrderInfo info = new RechargeOrderInfo();
        info.setOrderno(no);
        info.setUser("u1");
        info.setMemberCardNo("card1");
        info.setPayMoney(100f);
        info.setRechargeMoney(120f);
        info.setCreatedTime(created);
        info.setStatus(status);
        info.setPayMethod(RechargeOrderInfo.PAYMENT_METHOD_ALIPAY);
        return info;
    }

    @Test
    public void recordsFollowAnOrderFromCreationToDeletion() {
        RechargeOrdersDBOperator db = RechargeOrdersDBOperator.getInstance(RuntimeEnvironment.getApplication());
        // On a fresh test Application each insert is expected to return true. A2 is given a later
        // created time than A1.
        assertTrue(db.insert(order("A1", RechargeOrderInfo.RECHAGE_ORDER_CREATED_UNCHARGED, "20261201 10:00:00")));
        assertTrue(db.insert(order("A2", RechargeOrderInfo.RECHAGE_ORDER_CREATED_CHARGED, "20261202 10:00:00")));

        // The lookup by order number returns the stored record. Changing its status and passing it
        // to update is what puts A1 into the charged listing next to A2.
        RechargeOrderInfo paid = db.query("A1");
        paid.setStatus(RechargeOrderInfo.RECHAGE_ORDER_CREATED_CHARGED);
        db.update(paid);

        List<RechargeOrderInfo> charged = db.query("u1", "card1", RechargeOrderInfo.RECHAGE_ORDER_CREATED_CHARGED);
        assertEquals(2, charged.size());
        // A2 was inserted second but is expected first. The listing puts the later-created order
        // ahead.
        assertEquals("A2", charged.get(0).getOrderno());
        // The second entry is A1, and its recharge amount of 120 from the helper must survive the
        // update.
        assertEquals(120f, charged.get(1).getRechargeMoney(), 0.001f);
        // The two-argument query for a card with no orders gives an empty list, not null.
        assertTrue(db.query("u1", "other").isEmpty());

        assertTrue(db.delete("A1"));
        // delete reports whether a row was removed, so repeating it on the same order gives false.
        assertFalse(db.delete("A1"));
        assertNull(db.query("A1"));
        assertFalse(db.isExisted("A1"));
    }
}
