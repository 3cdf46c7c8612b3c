/*
 * Stand-in for the outside class that turns j_2's segments into bytes. It decodes nothing: it
 * gives no bytes.
 */
package com.unicom.xiaowo.account.shield.e;

public class k_2 {

    public static byte[] a(int[] segments) {
        return new byte[0];
    }
}
