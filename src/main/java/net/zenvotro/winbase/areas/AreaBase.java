/*
 * Serializable value holder for an area's code, name and pinyin, shared by the province, city and
 * county classes.
 */
package net.zenvotro.winbase.areas;

import java.io.Serializable;

/**
 * 地区基类: 编码、名称及名称的拼音 (省、市、区县共用)
 */
public class AreaBase implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so subclasses in this package, such as AreaCounty, can set these fields
     * directly in their constructors.
     */
    String code;
    String name;
    String pinyin;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
