/*
 * Holds one process-wide run mode in a static field that starts as ONLINE; setMode ignores null,
 * so the mode is never null.
 */
package app.config;

import com.zenrira.warrior.core.env.RunMode;

public class RunModeConfig {

    private static RunMode mode = RunMode.ONLINE;

    public RunModeConfig() {
    }

    public static void setMode(RunMode runMode) {
        if (runMode != null) {
            mode = runMode;
        }
    }

    public static RunMode getMode() {
        return mode;
    }
}
