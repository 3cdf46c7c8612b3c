/*
 * Hashes the environment name plus the package name into MD5 hex, using the application context.
 */
package common;

import android.content.Context;

public class DeviceFingerprint {

    public static String getFingerprint(Context ctx) {
        Context appCtx = ctx.getApplicationContext();
        return Md5Utils.md5Hex(EnvConfig.getEnvName(appCtx) + appCtx.getPackageName());
    }
}
