/*
 * A callback with no result that may throw; SerialSet.update passes one to the helper's
 * transaction.
 */
package net.zenvotro.winbase.sql;

public interface VoidCallable {

	public void call() throws Exception;

}
