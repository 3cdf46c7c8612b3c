/*
 * Parses the request's cookie header into a name-to-value map for reading, and separately collects
 * cookies to send back, which addHeaders writes onto a response. Reads never see cookies added
 * during the same request. deleteCookie only queues a replacement cookie whose expiry is 30 days
 * in the past.
 */
package app.cookie;

import com.zenrira.warrior.nanohttpd.http.response.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CookieStore implements Iterable<String> {

    private final HashMap<String, String> cookies;
    private final ArrayList<Cookie> newCookies;

    public CookieStore(Map<String, String> headers) {
        this.cookies = new HashMap<String, String>();
        this.newCookies = new ArrayList<Cookie>();
        String raw = headers.get("cookie");
        if (raw != null) {
            // Pairs are split on ';' and then on '='. A token without a value or with more than
            // one '=', such as a=b=c, is skipped, and a repeated name keeps its last value.
            String[] tokens = raw.split(";");
            for (String token : tokens) {
                String[] data = token.trim().split("=");
                if (data.length == 2) {
                    this.cookies.put(data[0], data[1]);
                }
            }
        }
    }

    public void deleteCookie(String name) {
        addCookieDays(name, "-delete-", -30);
    }

    public String getCookie(String name) {
        return this.cookies.get(name);
    }

    @Override
    public Iterator<String> iterator() {
        return this.cookies.keySet().iterator();
    }

    public void addCookie(Cookie cookie) {
        newCookies.add(cookie);
    }

    public void addCookieDays(String name, String value, int numDays) {
        newCookies.add(new Cookie(name, value, Cookie.formatExpiresDays(numDays)));
    }

    public void addHeaders(Response response) {
        for (Cookie cookie : newCookies) {
            response.addCookieHeader(cookie.toHeaderString());
        }
    }

}
