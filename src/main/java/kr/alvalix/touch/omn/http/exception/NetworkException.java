/*
 * Checked exception with no message, cause or extra state attached.
 */
package kr.alvalix.touch.omn.http.exception;

public class NetworkException extends Exception {
    public NetworkException() {
        super();
    }
}
