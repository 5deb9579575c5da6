/*
 * Checked exception built from a message and/or cause, with public code and data fields that stay
 * null until a caller sets them.
 */
package net.lorvovex;

// Exception with details
public class TransportException extends Exception {
    public String code;
    public Object data;

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransportException(Throwable cause) {
        super(cause);
    }
}
