package common;

import android.content.Context;

import app.config.RunModeConfig;

public class EnvConfig {

    /**
     * The name of the run environment: the current run mode.
     */
    public static String getEnvName(Context context) {
        return RunModeConfig.getMode().name();
    }
}
