package common;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The app's versionName, or "" when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
