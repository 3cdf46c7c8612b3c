/*
 * Fills a 15416-byte array from int segments fetched through a_2.a and passed to k_2.a, copying
 * k_2.a's bytes to the array's start; any exception returns null.
 */
package com.unicom.xiaowo.account.shield.e;

public class j_2 {

    public static byte[] a() {
        try {
            byte[] payload = new byte[15416];
            int[] segments = new int[3854];
            int cursor = 0;
            for (int i = 0; i < 1; i++) {
                int[] segment = (int[]) com.unicom.xiaowo.account.shield.b.a_2.a(i);
                System.arraycopy(segment, 0, segments, cursor, segment.length);
                cursor += segment.length;
            }
            byte[] converted = k_2.a(segments);

            // Bytes past the converted length stay zero.
            System.arraycopy(converted, 0, payload, 0, converted.length);
            return payload;
        } catch (Exception ex) {
            return null;
        }
    }

}
