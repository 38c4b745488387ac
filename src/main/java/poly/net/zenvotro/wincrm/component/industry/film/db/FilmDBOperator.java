/*
 * Declares a single private one-byte array field and no methods.
 */
package poly.net.zenvotro.wincrm.component.industry.film.db;

public class FilmDBOperator {
	@SuppressWarnings("unused")
	private byte[] lock = new byte[1];
}
