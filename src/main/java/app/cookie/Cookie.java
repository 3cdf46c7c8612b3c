/*
 * Builds one cookie header string from a name, a value and an expiry date. The expiry is either
 * given verbatim or computed as a number of days from now, with 30 as the default.
 */
package app.cookie;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Cookie {
    private final String name;
    private final String value;
    private final String expires;

    public Cookie(String name, String value) {
        this(name, value, 30);
    }

    public static String formatExpiresDays(int days) {
        Calendar cal = Calendar.getInstance();
        // Day and month names are forced to US English and the zone to GMT, so the date reads the
        // same on any host locale; a negative day count gives a date in the past.
        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.add(Calendar.DATE, days);
        return dateFormat.format(cal.getTime());
    }

    public Cookie(String name, String value, int numDays) {
        this.name = name;
        this.value = value;
        this.expires = formatExpiresDays(numDays);
    }

    public Cookie(String name, String value, String expires) {
        this.name = name;
        this.value = value;
        this.expires = expires;
    }

    public String toHeaderString() {
        return String.format("%s=%s; expires=%s", this.name, this.value, this.expires);
    }

}
