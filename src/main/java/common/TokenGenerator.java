/*
 * Builds a numeric token from a random four-digit prefix, a random five-digit suffix, and a middle
 * number derived from both plus the given numeric id.
 */
package common;

import java.security.SecureRandom;

public class TokenGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateToken(String id) {
        String token = null;
        try {
            // nextInt's bound is exclusive, so m spans 1000 to 9998 and d spans 10000 to 99998.
            int m = RANDOM.nextInt(8999) + 1000;
            int d = RANDOM.nextInt(89999) + 10000;
            int c = d / m;
            int y = (int) (Math.sin(m) * c);
            int s = (int) (Math.pow(c, 2) * Math.cos(m));
            long h = joinDigits(c, y, d, s);
            // A non-numeric id, or joined digits too long for a long, makes parseLong throw; the
            // catch leaves token null.
            token = "" + m + addId(h, id) + d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    // Joins the decimal digits of the parts and parses the joined text as one number.
    private static long joinDigits(int c, int y, int d, int s) {
        String digits = "" + c + (d - y) + (s + d);
        return Long.parseLong(digits, 10);
    }

    private static long addId(long h, String sid) {
        return h + Long.parseLong(sid, 10);
    }

}
