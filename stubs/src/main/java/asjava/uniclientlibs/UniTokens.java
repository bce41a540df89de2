/*
 * Stand-in for the client library's token table (asjava.uniclientlibs): only the default
 * mark characters the driver starts with. Not the product's class.
 */
package asjava.uniclientlibs;

public class UniTokens {
    /** item, field, value, subvalue, text mark and SQL null, in the order of GETINFO 1018..1013 */
    public static byte[] b_marks = { (byte) 0xFF, (byte) 0xFE, (byte) 0xFD, (byte) 0xFC, (byte) 0xFB, (byte) 0x80 };
}
