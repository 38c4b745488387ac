/*
 * Declares fromStr to load state from a string and toStr to produce one.
 */
package net.zenvotro.winbase.sql;

public interface StrSerializable {

	void fromStr(String str);

	String toStr();

}
