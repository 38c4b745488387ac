/*
 * Carries the alipay partner, seller and key strings together with coupon data. The coupon data is
 * an amount deducted per coupon and a count of usable coupons. All fields are plain values that
 * are read and written through matching accessors without checks.
 */
package poly.net.zenvotro.wincrm.component.industry.film.pay;

public class AliPayInfo {
	private String alipayparter;
	private String alipayseller;
	private String alipayprivatekey;
	private String alipaypublickey;
	/**
	 * 奖券每次抵扣额
	 */
	private double bargainPrice;
	/**
	 * 可使用的奖券数量
	 */
	private int winningNum;
	
	public String getAlipayparter() {
		return alipayparter;
	}

	public void setAlipayparter(String alipayparter) {
		this.alipayparter = alipayparter;
	}

	public String getAlipayseller() {
		return alipayseller;
	}

	public void setAlipayseller(String alipayseller) {
		this.alipayseller = alipayseller;
	}

	public String getAlipayprivatekey() {
		return alipayprivatekey;
	}

	public void setAlipayprivatekey(String alipayprivatekey) {
		this.alipayprivatekey = alipayprivatekey;
	}

	public String getAlipaypublickey() {
		return alipaypublickey;
	}

	public void setAlipaypublickey(String alipaypublickey) {
		this.alipaypublickey = alipaypublickey;
	}

	public double getBargainPrice() {
		return bargainPrice;
	}

	/**
	 * Stored as a double with no range check, so a zero or negative value passes through
	 * unchanged.
	 */
	public void setBargainPrice(double bargainPrice) {
		this.bargainPrice = bargainPrice;
	}

	public int getWinningNum() {
		return winningNum;
	}

	public void setWinningNum(int winningNum) {
		this.winningNum = winningNum;
	}
	
}
