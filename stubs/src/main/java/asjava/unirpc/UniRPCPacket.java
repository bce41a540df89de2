/*
 * Stand-in for the UniRPC packet (asjava.unirpc), in this project's own wire format (see the
 * design notes): the argument count, then per argument a type byte (0 int, 1 bytes) and the
 * int, or the length and the bytes. Not the product's class.
 */
package asjava.unirpc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UniRPCPacket {
    private final List<Object> args = new ArrayList<Object>();

    /** a packet for the server side of the wire */
    public UniRPCPacket() {
    }

    public UniRPCPacket(UniRPCConnection connection) throws UniRPCException {
    }

    private void set(int index, Object value) {
        while (args.size() <= index)
            args.add(null);
        args.set(index, value);
    }

    public void write(int index, int value) {
        set(index, Integer.valueOf(value));
    }

    public void write(int index, byte[] value) {
        set(index, value == null ? new byte[0] : value);
    }

    public void writeChars(int index, byte[] value) {
        write(index, value);
    }

    public int getArgumentCount() {
        return args.size();
    }

    private Object get(int index) throws UniRPCException {
        if (index < 0 || index >= args.size() || args.get(index) == null)
            throw new UniRPCException("no argument " + index + " in the packet");
        return args.get(index);
    }

    public int readInteger(int index) throws UniRPCException {
        Object value = get(index);
        if (!(value instanceof Integer))
            throw new UniRPCException("argument " + index + " is not an integer");
        return ((Integer) value).intValue();
    }

    public byte[] readBytes(int index) throws UniRPCException {
        Object value = get(index);
        if (!(value instanceof byte[]))
            throw new UniRPCException("argument " + index + " is not a byte array");
        return (byte[]) value;
    }

    public void clear() {
        args.clear();
    }

    public void send(DataOutputStream out) throws IOException {
        out.writeInt(args.size());
        for (Object value : args) {
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                out.writeByte(1);
                out.writeInt(bytes.length);
                out.write(bytes);
            } else {
                out.writeByte(0);
                out.writeInt(value == null ? 0 : ((Integer) value).intValue());
            }
        }
        out.flush();
    }

    public void receive(DataInputStream in) throws IOException {
        args.clear();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            if (in.readByte() == 1) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                args.add(bytes);
            } else {
                args.add(Integer.valueOf(in.readInt()));
            }
        }
    }
}
