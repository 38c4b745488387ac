/*
 * Checked exception for long-connection failures; the manager throws it for an unsupported
 * connection type.
 */
package net.zenvotro.winpush.sdk.lc.core;

public class LongConnectionException extends Exception {

    private static final long serialVersionUID = -8850794941158339814L;

    public LongConnectionException(String message) {
        super(message);
    }

    public LongConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

}
