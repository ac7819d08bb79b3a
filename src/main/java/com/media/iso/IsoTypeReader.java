/*
 * Static helpers that decode ISO media fields from a ByteBuffer. Each call advances the buffer
 * position by the bytes it consumes. The byte-at-a-time readers combine bytes most-significant
 * first. readUInt32 uses getInt and so follows the buffer's byte order, which is big-endian unless
 * it has been changed. Unsigned values are widened to a larger Java type. The fixed-point readers
 * return floating values, and the text readers build strings from raw bytes. Running past the
 * buffer's limit throws BufferUnderflowException from ByteBuffer.
 */
package com.media.iso;

import com.coremedia.iso.Utf8;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

final public class IsoTypeReader {

    /**
     * For example, byte 0xFF is -1 as a Java byte and becomes 255.
     */
    public static int toUnsigned(byte signed) {
        int x = signed;
        if (x < 0) {
            x += 256;
        }
        return x;
    }

    public static long readUInt32(ByteBuffer bb) {
        long u = bb.getInt();
        // A negative int means the top bit was set, so 2^32 is added: -1 becomes 4294967295.
        if (u < 0){
            u += (1L << 32);
        }
        return u;
    }

    public static String readString(ByteBuffer bb, int length) {
        byte[] buffer = new byte[length];
        // This consumes exactly length bytes, and throws if fewer than that remain.
        bb.get(buffer);
        return Utf8.convert(buffer);
    }

    public static int read24(ByteBuffer bb) {
        int v1 = readUInt16(bb);
        int v2 = toUnsigned(bb.get());
        // For example, bytes 01 02 03 give 0x010203 = 66051.
        return (v1 << 8) + v2;
    }


    public static int readUInt16(ByteBuffer bb) {
        int v1 = toUnsigned(bb.get());
        int v2 = toUnsigned(bb.get());
        return (v1 << 8) + v2;
    }

    public static int readUInt8(ByteBuffer bb) {
        return toUnsigned(bb.get());
    }

    public static String readCString(ByteBuffer bb) {

        byte b;
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        // The zero terminator is consumed but not included. Without a zero byte, get() runs past
        // the limit and throws.
        while ((b = bb.get()) != 0) {
            bas.write(b);
        }
        return Utf8.convert(bas.toByteArray());
    }

    public static long readUInt64(ByteBuffer bb) {
        long result = 0;
        long high = readUInt32(bb);

        // high << 32 goes negative when high is 2^31 or more, meaning the value does not fit a
        // signed long, so this throws.
        result += high << 32;
        if (result < 0) {
            throw new RuntimeException("I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
        }
        long low = readUInt32(bb);
        result += low;
        return result;
    }
    

    public static double readFixed1616(ByteBuffer bb) {
        byte[] v = new byte[4];
        bb.get(v);
        int result = 0;
        // The masks keep sign extension from the shifted bytes out of the low bits, giving a
        // signed 16.16 value: 0x00018000 / 65536 = 1.5, and 0xFFFF0000 gives -1.0.
        result = result | v[0] << 24 & 0xFF000000;
        result = result | v[1] << 16 & 0x00FF0000;
        result = result | v[2] << 8 & 0x0000FF00;
        result = result | v[3] & 0x000000FF;
        return result / 65536D;

    }


    public static double readFixed2030(ByteBuffer bb) {
        byte[] v = new byte[4];
        bb.get(v);
        int  result = 0;
        result = result | v[0] << 24 & 0xFF000000;
        result = result | v[1] << 16 & 0x00FF0000;
        result = result | v[2] << 8 & 0x0000FF00;
        result = result | v[3] & 0x000000FF;
        // Signed 2.30 fixed point: 0x40000000 / 2^30 = 1.0.
        return result / 1073741824D;

    }

    public static float readFixed88(ByteBuffer bb) {
        byte[] v = new byte[2];
        bb.get(v);
        short  result = 0;
        result = (short) (result | v[0] << 8 & 0xFF00);
        result = (short) (result | v[1] & 0x00FF);
        // Signed 8.8 fixed point: 0x0180 / 256 = 1.5.
        return  result / 256f;

    }

    // three 5-bit letters, each offset from 0x60
    public static String readIso639(ByteBuffer bb) {
        int bits = readUInt16(bb);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // The groups are taken from the highest bits down. For example, 0x15C7 splits into 5,
            // 14 and 7, which plus 0x60 gives "eng".
            char c = (char) (((bits >> ((2 - i) * 5)) & 0x1F) + 0x60);
            sb.append(c);
        }
        return sb.toString();
    }

    public static String readFourCC(ByteBuffer bb) {
        byte[] codeBytes = new byte[4];
        bb.get(codeBytes);
        try {
            // ISO-8859-1 maps each byte to exactly one char, so any four bytes give a
            // four-character string.
            return new String(codeBytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // 16-bit high part followed by a 32-bit low part
    public static long readUInt64Wide(ByteBuffer bb) {
        long result = 0;
        long high = readUInt16(bb);

        // Only 16 high bits are read, so the result is at most 48 bits: a high part of 1 and a low
        // part of 0 give 4294967296.
        result += high << 32;
        if (result < 0) {
            throw new RuntimeException("I don't know how to deal with UInt64! long is not sufficient and I don't want to use BigInt");
        }
        long low = readUInt32(bb);
        result += low;
        return result;
    }
}
