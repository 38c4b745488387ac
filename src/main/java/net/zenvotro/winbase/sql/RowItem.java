/*
 * A mutable pair of public key and value strings; the empty constructor leaves both null.
 */
package net.zenvotro.winbase.sql;

public class RowItem {

    public String key;
    public String value;

    public RowItem() {
        super();
    }

    public RowItem(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

}
