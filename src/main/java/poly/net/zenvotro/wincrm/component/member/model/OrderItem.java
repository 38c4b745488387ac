/*
 * Parses one order line from a JSON object string into product, price, quantity and subtotal
 * fields, using the same rules as the order parser: absent keys keep null or 0, numeric keys are
 * read as text, and an empty string becomes 0.
 */
package poly.net.zenvotro.wincrm.component.member.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem {

	private String orderId;
	private String productId;
	private String productName;
	private double unitPrice;
	private int quantity;
	private double subTotal;
	/**
	 * Kept as text from the sequence key.
	 */
	private String sequence;

	/**
	 * The only way to build an item, since the constructor is private; the context is not used by
	 * the constructor.
	 */
	public static OrderItem getInstance(Context context, String jo) {
		return new OrderItem(context, jo);
	}

	private OrderItem(Context context, String jo) {
		try {
			JSONObject jsonOrderItem = new JSONObject(jo);
			if (jsonOrderItem.has("orderId")) {
				orderId = jsonOrderItem.getString("orderId");
			}

			if (jsonOrderItem.has("productId")) {
				productId = jsonOrderItem.getString("productId");
			}

			if (jsonOrderItem.has("productName")) {
				productName = jsonOrderItem.getString("productName");
			}

			if (jsonOrderItem.has("unitPrice")) {
				String temp = jsonOrderItem.getString("unitPrice");
				if (!temp.equals("")) {
					unitPrice = Double.valueOf(temp);
				} else {
					unitPrice = 0;
				}

			}

			// "3" gives 3 and "" gives 0.
			if (jsonOrderItem.has("quantity")) {
				String temp = jsonOrderItem.getString("quantity");
				if (!temp.equals("")) {
					quantity = Integer.valueOf(temp);
				} else {
					quantity = 0;
				}
			}

			// Taken as sent; it is not computed from unitPrice and quantity.
			if (jsonOrderItem.has("subTotal")) {
				String temp = jsonOrderItem.getString("subTotal");
				if (!temp.equals("")) {
					subTotal = Double.valueOf(temp);
				} else {
					subTotal = 0;
				}
			}

			if (jsonOrderItem.has("sequence")) {
				sequence = jsonOrderItem.getString("sequence");
			}
		} catch (JSONException e) {
			// On malformed JSON the item is still returned, holding the fields parsed before the
			// error.
			e.printStackTrace();
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public String getSequence() {
		return sequence;
	}

	/**
	 * Sets the same field that getSequence returns.
	 */
	public void setSequnce(String seq) {
		this.sequence = seq;
	}

}
