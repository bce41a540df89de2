/*
 * Stand-in for the UniRPC client library's exception (asjava.unirpc), written for this
 * project's tests and examples; not the product's class.
 */
package asjava.unirpc;

public class UniRPCException extends Exception {

    public UniRPCException(String message) {
        super(message);
    }

    public UniRPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
