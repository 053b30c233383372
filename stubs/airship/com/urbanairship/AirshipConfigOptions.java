/* Stand-in for Airship's config options (the Airship SDK is not served): app credentials by mode, URL allow lists. */
package com.urbanairship;

import java.util.Arrays;
import java.util.List;

public final class AirshipConfigOptions {
    public final String appKey;
    public final String appSecret;
    public final boolean inProduction;
    public final List<String> urlAllowList;
    public final List<String> urlAllowListScopeJavaScriptInterface;
    public final List<String> urlAllowListScopeOpenUrl;
    public final boolean isPromptForPermissionOnUserNotificationsEnabled;

    private AirshipConfigOptions(b_2 builder) {
        inProduction = builder.inProduction;
        appKey = inProduction ? builder.productionAppKey : builder.developmentAppKey;
        appSecret = inProduction ? builder.productionAppSecret : builder.developmentAppSecret;
        urlAllowList = builder.urlAllowList;
        urlAllowListScopeJavaScriptInterface = builder.urlAllowListScopeJavaScriptInterface;
        urlAllowListScopeOpenUrl = builder.urlAllowListScopeOpenUrl;
        isPromptForPermissionOnUserNotificationsEnabled = builder.promptForPermission;
    }

    /** Validates: the credentials of the chosen mode must be set. */
    public void f() {
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            throw new IllegalArgumentException("Airship app key and secret must be set for " + (inProduction ? "production" : "development"));
        }
    }

    /** Builds the options. */
    public static final class b_2 {
        private String productionAppKey;
        private String productionAppSecret;
        private String developmentAppKey;
        private String developmentAppSecret;
        private boolean inProduction;
        private boolean promptForPermission = true;
        private List<String> urlAllowList = Arrays.asList();
        private List<String> urlAllowListScopeJavaScriptInterface = Arrays.asList();
        private List<String> urlAllowListScopeOpenUrl = Arrays.asList();

        public b_2 v0(String key) { productionAppKey = key; return this; }
        public b_2 w0(String secret) { productionAppSecret = secret; return this; }
        public b_2 g0(String key) { developmentAppKey = key; return this; }
        public b_2 h0(String secret) { developmentAppSecret = secret; return this; }
        public b_2 n0(boolean production) { inProduction = production; return this; }
        public b_2 p0(boolean prompt) { promptForPermission = prompt; return this; }
        public b_2 B0(String... urls) { urlAllowList = Arrays.asList(urls); return this; }
        public b_2 C0(String... urls) { urlAllowListScopeJavaScriptInterface = Arrays.asList(urls); return this; }
        public b_2 D0(String... urls) { urlAllowListScopeOpenUrl = Arrays.asList(urls); return this; }

        public AirshipConfigOptions Q() {
            return new AirshipConfigOptions(this);
        }
    }
}
