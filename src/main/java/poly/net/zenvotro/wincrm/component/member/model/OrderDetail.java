/*
 * Builds an order record from a JSON object string: the constructor copies each recognised key
 * into a field, converts the money and points values from text to numbers, and turns each element
 * of the orderItems array into an OrderItem by handing its JSON text to OrderItem.getInstance.
 * Keys absent from the JSON leave their field at null or 0, and the getters and setters then read
 * and replace the fields without further checks.
 */
package poly.net.zenvotro.wincrm.component.member.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail {

	private String customerId;
	/**
	 * Filled from the JSON key orderId, not id.
	 */
	private String id;
	private String orderNo;
	private String payType;
	/**
	 * Filled from the JSON key date and kept as the raw text.
	 */
	private String dateTime;
	private String purchaseType;
	private String orderStatus;
	private int points;
	private double subTotal;
	private double otherTotal;
	private double discount;
	private double totalAmount;
	private String address;
	private String shippingMemo;
	private String invoiceTitle;
	/**
	 * Starts empty, so an order without an orderItems key yields an empty list rather than null.
	 */
	private List<OrderItem> orderItems = new ArrayList<OrderItem>();

	public static OrderDetail getInstance(Context context, String jo) {
		return new OrderDetail(context, jo);
	}

	/**
	 * The context is only passed on to OrderItem.getInstance. If the string is not valid JSON or a
	 * key holds a value of the wrong kind, the JSONException is printed and the object keeps
	 * whatever fields were set before it, with the rest staying at their defaults.
	 */
	public OrderDetail(Context context, String jo) {
		try {
			JSONObject jsonOrder = new JSONObject(jo);
			if (jsonOrder.has("customerId")) {
				customerId = jsonOrder.getString("customerId");
			}

			if (jsonOrder.has("orderId")) {
				id = jsonOrder.getString("orderId");
			}

			if (jsonOrder.has("orderNo")) {
				orderNo = jsonOrder.getString("orderNo");
			}

			if (jsonOrder.has("payType")) {
				payType = jsonOrder.getString("payType");
			}

			if (jsonOrder.has("date")) {
				dateTime = jsonOrder.getString("date");
			}

			if (jsonOrder.has("purchaseType")) {
				purchaseType = jsonOrder.getString("purchaseType");
			}

			if (jsonOrder.has("orderStatus")) {
				orderStatus = jsonOrder.getString("orderStatus");
			}

			// Numeric keys are read with getString, so both 12 and "12" give 12; an empty string
			// gives 0, and a missing key leaves the default 0.
			if (jsonOrder.has("points")) {
				String temp = jsonOrder.getString("points");
				if (!temp.equals("")) {
					points = Integer.valueOf(temp);
				} else {
					points = 0;
				}
			}

			// Same rule as points, but parsed as a double: "12.50" gives 12.5 and "" gives 0.0.
			if (jsonOrder.has("subTotal")) {
				String temp = jsonOrder.getString("subTotal");
				if (!temp.equals("")) {
					subTotal = Double.valueOf(temp);
				} else {
					subTotal = 0;
				}
			}

			if (jsonOrder.has("otherTotal")) {
				String temp = jsonOrder.getString("otherTotal");
				if (!temp.equals("")) {
					otherTotal = Double.valueOf(temp);
				} else {
					otherTotal = 0;
				}
			}

			if (jsonOrder.has("discount")) {
				String temp = jsonOrder.getString("discount");
				if (!temp.equals("")) {
					discount = Double.valueOf(temp);
				} else {
					discount = 0;
				}
			}

			if (jsonOrder.has("totalAmount")) {
				String temp = jsonOrder.getString("totalAmount");
				if (!temp.equals("")) {
					totalAmount = Double.valueOf(temp);
				} else {
					totalAmount = 0;
				}
			}

			if (jsonOrder.has("address")) {
				address = jsonOrder.getString("address");
			}

			if (jsonOrder.has("shippingMemo")) {
				shippingMemo = jsonOrder.getString("shippingMemo");
			}

			if (jsonOrder.has("invoiceTitle")) {
				invoiceTitle = jsonOrder.getString("invoiceTitle");
			}

			if (jsonOrder.has("orderItems")) {
				JSONArray jsonOrderItems = jsonOrder.getJSONArray("orderItems");

				for (int i = 0; i < jsonOrderItems.length(); i++) {
					// getString turns each array element back into its JSON text, which OrderItem
					// parses again; items keep their array order.
					OrderItem newItem = OrderItem.getInstance(context,
							jsonOrderItems.getString(i).toString());

					orderItems.add(newItem);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public void setPurchaseType(String purchaseType) {
		this.purchaseType = purchaseType;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public double getOtherTotal() {
		return otherTotal;
	}

	public void setOtherTotal(double otherTotal) {
		this.otherTotal = otherTotal;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShippingMemo() {
		return shippingMemo;
	}

	public void setShippingMemo(String shippingMemo) {
		this.shippingMemo = shippingMemo;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this order.
	 */
	public List<OrderItem> getOrderItems() {
		return orderItems;
	}

	/**
	 * Stores the given list as it is; passing null makes getOrderItems return null.
	 */
	public void setOrderItems(List<OrderItem> orderItems) {
		this.orderItems = orderItems;
	}

}
