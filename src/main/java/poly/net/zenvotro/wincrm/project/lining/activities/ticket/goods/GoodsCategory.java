/*
 * Holds a category's id, name, buyer, channel and goods list, all starting empty; toString returns
 * catename, so the category shows as its name wherever it is rendered as text.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.ticket.goods;

import java.util.ArrayList;
import java.util.List;

public class GoodsCategory {

	public String id;
	public String catename;
	public String buyer;
	public String channel;
	public List<Goods> goods = new ArrayList<Goods>();

	@Override
	public String toString() {
		return catename;
	}

	public GoodsCategory() {
		init();
	}

	private void init() {
		id = "";
		catename = "";
		buyer = "";
		channel = "";
		goods.clear();
	}
}
