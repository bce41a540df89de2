/*
 * Stand-in for the UniRPC client library's connection failure (asjava.unirpc), written for
 * this project's tests and examples; not the product's class.
 */
package asjava.unirpc;

public class UniRPCConnectionException extends UniRPCException {

    public UniRPCConnectionException(String message) {
        super(message);
    }

    public UniRPCConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
