/*
 * Holds the page-level part of an advertising data-source response: paging, type, source name and
 * update stamp, with the Data399Item rows in list, each field marked optional through JsonColumn.
 */
package net.zenvotro.winbase.datasrc.entity;

import java.util.ArrayList;

import net.zenvotro.winbase.json.JsonColumn;

/**
 *
 * 广告模块实体类
 *
 */
public class Data399Entity {
    @JsonColumn(opt = true)
    public String curpage;
    @JsonColumn(opt = true)
    public String total;
    @JsonColumn(opt = true)
    public String type;
    @JsonColumn(opt = true)
    public String datasrc;
    @JsonColumn(opt = true)
    public String updated;
    @JsonColumn(opt = true)
    public ArrayList<Data399Item> list;
}
