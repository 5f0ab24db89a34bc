/*
 * Stand-in for the integration server's IDataBinCoder: a binary form of an IData that round-trips
 * strings, nested IData, arrays (their element class kept), Vectors and IDataCodable objects (saved
 * as their class name and getIData(), restored through a no-argument constructor and setIData);
 * any other value is written with Java serialization.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Vector;

public class IDataBinCoder {
    private static final int NULL = 0, STRING = 1, IDATA = 2, CODABLE = 3, ARRAY = 4, VECTOR = 5, SERIAL = 6;

    public void encode(OutputStream out, IData data) throws IOException {
        DataOutputStream dout = new DataOutputStream(out);
        writeIData(dout, data);
        dout.flush();
    }

    public IData decode(InputStream in) throws IOException {
        return readIData(new DataInputStream(in));
    }

    private void writeIData(DataOutputStream out, IData data) throws IOException {
        IDataCursor cur = data.getCursor();
        int count = 0;
        while (cur.next()) {
            count++;
        }
        out.writeInt(count);
        cur.first();
        for (int i = 0; i < count; i++, cur.next()) {
            out.writeUTF(cur.getKey());
            writeValue(out, cur.getValue());
        }
        cur.destroy();
    }

    private IData readIData(DataInputStream in) throws IOException {
        IData data = IDataFactory.create();
        IDataCursor cur = data.getCursor();
        for (int count = in.readInt(); count > 0; count--) {
            String key = in.readUTF();
            cur.insertAfter(key, readValue(in));
        }
        cur.destroy();
        return data;
    }

    private void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof String) {
            out.writeByte(STRING);
            byte[] b = ((String) value).getBytes("UTF-8");
            out.writeInt(b.length);
            out.write(b);
        } else if (value instanceof IDataCodable) {
            out.writeByte(CODABLE);
            out.writeUTF(value.getClass().getName());
            writeIData(out, ((IDataCodable) value).getIData());
        } else if (value instanceof IData) {
            out.writeByte(IDATA);
            writeIData(out, (IData) value);
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            out.writeByte(ARRAY);
            out.writeUTF(array.getClass().getComponentType().getName());
            out.writeInt(array.length);
            for (Object o : array) {
                writeValue(out, o);
            }
        } else if (value instanceof Vector) {
            Vector<?> vector = (Vector<?>) value;
            out.writeByte(VECTOR);
            out.writeInt(vector.size());
            for (Object o : vector) {
                writeValue(out, o);
            }
        } else {
            out.writeByte(SERIAL);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bout);
            oout.writeObject(value);
            oout.close();
            out.writeInt(bout.size());
            bout.writeTo(out);
        }
    }

    private Object readValue(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case NULL:
                return null;
            case STRING: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return new String(b, "UTF-8");
            }
            case IDATA:
                return readIData(in);
            case CODABLE: {
                String className = in.readUTF();
                IData data = readIData(in);
                try {
                    IDataCodable codable = (IDataCodable) loadClass(className).getDeclaredConstructor().newInstance();
                    codable.setIData(data);
                    return codable;
                } catch (ReflectiveOperationException e) {
                    throw new IOException("cannot restore " + className, e);
                }
            }
            case ARRAY: {
                Class<?> type = loadClass(in.readUTF());
                Object[] array = (Object[]) Array.newInstance(type, in.readInt());
                for (int i = 0; i < array.length; i++) {
                    array[i] = readValue(in);
                }
                return array;
            }
            case VECTOR: {
                Vector<Object> vector = new Vector<>();
                for (int n = in.readInt(); n > 0; n--) {
                    vector.add(readValue(in));
                }
                return vector;
            }
            case SERIAL: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                try (ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(b))) {
                    return oin.readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            }
            default:
                throw new IOException("bad value tag " + tag);
        }
    }

    private static Class<?> loadClass(String name) throws IOException {
        try {
            return Class.forName(name, false, IDataBinCoder.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
