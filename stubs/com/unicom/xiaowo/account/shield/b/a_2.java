/*
 * Stand-in for the outside class that holds j_2's hidden payload segments. It holds no payload:
 * every segment is empty.
 */
package com.unicom.xiaowo.account.shield.b;

public class a_2 {

    public static Object a(int index) {
        return new int[0];
    }
}
