package net.zenvotro.winbase.winif;

import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaCounty;
import net.zenvotro.winbase.areas.AreaProvince;

/**
 * Callback that receives the chosen province, city and county once selection completes.
 */
public interface OnCountySelectListener {
	/**
	 * 选择地区完成后调用
	 * @param province 省
	 * @param city 市
	 * @param county 县
	 */
	void onCountySelected(AreaProvince province, AreaCity city, AreaCounty county);
}
