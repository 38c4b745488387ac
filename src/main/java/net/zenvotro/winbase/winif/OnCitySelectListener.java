package net.zenvotro.winbase.winif;

import net.zenvotro.winbase.areas.AreaCity;
import net.zenvotro.winbase.areas.AreaProvince;

/**
 * Callback that receives the chosen province and city once selection completes.
 */
public interface OnCitySelectListener {
    /**
     * 允许用户选择完成后调用
     * @param province 省
     * @param city 市
     */
    void onCitySelected(AreaProvince province, AreaCity city);
}
