/*
 * Holds one advertising list entry as read from a data-source response: a title and url, brand,
 * tree and position codes, three free parameters, a remark and a sort value, all kept as strings
 * and each marked optional through JsonColumn.
 */
package net.zenvotro.winbase.datasrc.entity;

import net.zenvotro.winbase.json.JsonColumn;

/**
 *
 * 广告列表项实体类
 *
 */
public class Data399Item {
    @JsonColumn(opt = true)
    public String type;
    @JsonColumn(opt = true)
    public String title;
    @JsonColumn(opt = true)
    public String brandCode;
    @JsonColumn(opt = true)
    public String commonTreeCode;
    @JsonColumn(opt = true)
    public String positionCode;
    @JsonColumn(opt = true)
    public String param1;
    @JsonColumn(opt = true)
    public String param2;
    @JsonColumn(opt = true)
    public String param3;
    @JsonColumn(opt = true)
    public String url;
    @JsonColumn(opt = true)
    public String remark;
    @JsonColumn(opt = true)
    public String treecode;
    @JsonColumn(opt = true)
    public String sort;
}
