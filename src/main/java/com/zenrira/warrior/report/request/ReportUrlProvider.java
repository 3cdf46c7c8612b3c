/*
 * Picks the report service base URL from the run mode. DEV, TEST and PRE each map to their own
 * field, and any other mode falls back to PROD_URL. getBaseUrl just delegates to the static
 * method.
 */
package com.zenrira.warrior.report.request;

import app.config.BaseUrlProvider;
import app.config.RunModeConfig;

public class ReportUrlProvider implements BaseUrlProvider {
    public final static String PROD_URL = "https://api-report.service.example";
    /**
     * These three are not final, so an assignment elsewhere changes what currentBaseUrl returns on
     * its next call.
     */
    public static String PRE_URL = "https://api-report.service.example";
    public static String TEST_URL = "https://test-api-report.service.example";
    public static String DEV_URL = "https://test-api-report.service.example";

    public final static String EVENT_PATH = "/report/v1/event?accessToken=%s";
    public final static String SHAKE_PATH = "/report/v1/shake";

    public static String currentBaseUrl() {
        switch (RunModeConfig.getMode()) {
            case DEV:
                return DEV_URL;
            case TEST:
                return TEST_URL;
            case PRE:
                return PRE_URL;
            default:
                return PROD_URL;
        }
    }

    @Override
    public String getBaseUrl() {
        return currentBaseUrl();
    }
}
