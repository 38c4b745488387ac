/*
 * Declares a pair of methods: fromJson reads state from a string, and toJson returns one.
 */
package net.zenvotro.winbase.sql;

public interface JsonSerializable {

	void fromJson(String str);

	String toJson();

}
