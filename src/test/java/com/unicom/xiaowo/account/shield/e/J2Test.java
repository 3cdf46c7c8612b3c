/*
 * Checks that j_2.a() returns an array equal to a fresh 15416-byte array, so every byte is zero.
 */
package com.unicom.xiaowo.account.shield.e;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class J2Test {

    @Test
    public void withoutAPayloadTheBufferStaysEmpty() {
        assertArrayEquals(new byte[15416], j_2.a());
    }
}
