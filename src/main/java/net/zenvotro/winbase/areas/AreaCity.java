package net.zenvotro.winbase.areas;

/**
 * 城市
 */
public class AreaCity extends AreaBase implements Cloneable {

    private static final long serialVersionUID = 1L;

    public AreaCity() {
        super();
    }

    public AreaCity(String code, String name, String pinyin) {
        this.code = code;
        this.name = name;
        this.pinyin = pinyin;
    }

    public AreaCity(String code, String name) {
        this(code, name, null);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Every field is a String, so a shallow clone is enough. If cloning fails, an equal copy is
     * built from the same fields.
     */
    public AreaCity deepClone() {
        AreaCity city = null;
        try {
            city = (AreaCity) super.clone();
        } catch (CloneNotSupportedException e) {
            city = new AreaCity(code, name, pinyin);
        }
        return city;
    }

}
