/*
 * A county area built from a code and a name, with a copy method.
 */
package net.zenvotro.winbase.areas;

/**
 * 区县
 */
public class AreaCounty extends AreaBase implements Cloneable {

    private static final long serialVersionUID = 1L;

    public AreaCounty(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Every field is a String, so a shallow clone is enough.
     */
    public AreaCounty deepClone() {
        try {
            return (AreaCounty) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable. This branch copies only code and
            // name, leaving pinyin null.
            return new AreaCounty(code, name);
        }
    }
}
