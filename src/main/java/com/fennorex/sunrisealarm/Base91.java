/*
 * Turns text in a 91-symbol encoding back into raw bytes. A lookup table is built once, in the
 * static block, from the symbol alphabet, and any character outside the alphabet is skipped while
 * decoding.
 */
package com.fennorex.sunrisealarm;

import java.io.ByteArrayOutputStream;

public class Base91 {

    public static final byte[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!#$%&()*+,./:;<=>?@[]^_`{|}~\"".getBytes();
    private static final int alphabetLength = ALPHABET.length;
    /**
     * Maps each byte value to its index in the alphabet, or to -1 when the byte is not a symbol.
     */
    private static final byte[] decodeTable = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 0; i < alphabetLength; i++) {
            decodeTable[ALPHABET[i]] = (byte) i;
        }
    }

    public static String decodeLiteral() {
        return new String(decode(
                "67M3)ks6w8I9:xjZWJf/dv%jdOjify$q2w61Jw4CP8BGmlPa$R<aT!lHJOpjUbZjti)F/wMIpUfUbyUi?tk3Xm0o2Nucz66QS8?G61Y050V64P_oz%ybSkS$)$!H;O~iF,e0r2Cke&~Z[wQi/t{fg,A"
                        .getBytes()));
    }

    /**
     * Symbols are read in pairs, and each pair forms value = first + second*91. The value is
     * packed into bit buffer b at offset n as 13 bits, or as 14 bits when its low 13 bits are 88
     * or less. For example, the pair (0,1) gives 91, which is above 88, so it takes 13 bits. Whole
     * bytes are then flushed from b, and a lone final symbol is written as one last byte.
     */
    public static byte[] decode(byte[] encoded) {
        int value = -1;
        int b = 0;
        int n = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.round(encoded.length / 1.2297f));

        for (int i = 0; i < encoded.length; i++) {
            if (decodeTable[encoded[i] & 0xff] == -1) {
                continue;
            }
            if (value == -1) {
                value = decodeTable[encoded[i] & 0xff];
            } else {
                value += decodeTable[encoded[i] & 0xff] * alphabetLength;
                b |= value << n;
                n += (value & 8191) > 88 ? 13 : 14;
                do {
                    baos.write((byte) b);
                    b >>= 8;
                    n -= 8;
                } while (n > 7);
                value = -1;
            }
        }
        if (value != -1) {
            baos.write((byte) (b | value << n));
        }
        return baos.toByteArray();
    }
}
