/*
 * Represents a city-level area that holds a list of counties. Its constructors set the inherited
 * code, name and pinyin. Its deep copy duplicates the county list and each county in it.
 */
package net.zenvotro.winbase.areas;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市
 */
public class AreaCity extends AreaBase implements Cloneable {

    private static final long serialVersionUID = 1L;

    private List<AreaCounty> counties = new ArrayList<AreaCounty>();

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
     * Returns the live list, so changes made through it alter this city.
     */
    public List<AreaCounty> getCounties() {
        return counties;
    }

    public void addCounty(AreaCounty county) {
        this.counties.add(county);
    }

    /**
     * The copy gets its own list of copied counties. If cloning fails, an equal copy is built
     * from the same fields.
     */
    public AreaCity deepClone() {
        AreaCity city = null;
        try {
            // The shallow clone still points at the original counties list, which is why it is
            // replaced below.
            city = (AreaCity) super.clone();
        } catch (CloneNotSupportedException e) {
            city = new AreaCity(code, name, pinyin);
        }
        // Without a fresh list, addCounty would append the copies to the original city's list.
        city.counties = new ArrayList<AreaCounty>();
        for (AreaCounty county : counties) {
            city.addCounty(county.deepClone());
        }
        return city;
    }

}
