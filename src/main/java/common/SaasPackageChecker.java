package common;

import android.content.Context;

import com.zenrira.warrior.core.BSYSdk;

public class SaasPackageChecker {

    /**
     * False until the SDK holds a context; otherwise true only for the exact package name
     * "com.zenrira.saas".
     */
    public static boolean isSaasPackage() {
        Context ctx = BSYSdk.getContext();
        if(ctx != null) {
            String packageName = ctx.getPackageName();
            return packageName.equals("com.zenrira.saas");
        }
        return false;
    }
}
