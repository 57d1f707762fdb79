/*
 * Holds the module's fixed settings: a tag, a version string assembled once from its numeric
 * parts, the permission list, the activity action names and the gateway network settings. Each
 * nested enum stores one string per constant through its constructor and hands it back through
 * getValue. Because these are interface constants, the computed Version and the chosen target
 * server are fixed when the interface is first initialized.
 */
package com.daldavel.module.hiveiap;

import com.daldavel.module.util.VersionEx;

public interface Constants {
    public static final String TAG = "HiveIAP";
    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 2;
    public static final int VERSION_BUILD = 2;
    public static final String STATUS = null;
    public static final int REVISION = 0;
    /**
     * Builds the version text once from the major, minor and build numbers, the STATUS value (null
     * here) and REVISION, so changing any of those constants changes this string.
     */
    public static final String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS, REVISION).toString();
    /**
     * Only the internet permission is listed, matching the network gateway calls configured below.
     */
    public static final String[] PERMISSION = new String[] {
        "android.permission.INTERNET"
    };
    
    public interface Action {
        /**
         * Each constant carries a fully qualified action string under the module's package, read
         * back through getValue.
         */
        enum ACTIVITY_ACTION_NAME {
            PAYMENT_ACTION("com.daldavel.module.hiveiap.PAYMENT"),
            PLAYSTORE_ACTION("com.daldavel.module.hiveiap.PLAYSTORE"),
            LEBISTORE_ACTION("com.daldavel.module.hiveiap.LEBISTORE"),
            ONESTORE_PRODUCTINFO_ACTION("com.daldavel.module.hiveiap.ONESTORE_PRODUCTINFO"),
            ONESTORE_PURCHASE_ACTION("com.daldavel.module.hiveiap.ONESTORE_PURCHASE");

            private String value;
            private ACTIVITY_ACTION_NAME(String value) {
                setValue(value);
            }
            
            public String getValue() {
                return this.value;
            }
            
            private void setValue(String value) {
                this.value = value;
            }
        }
    }
    
    public interface Network {
        public static final int TIMEOUT = 15000;
        
        public interface Gateway {
            public static final String GATEWAY_SANDBOX_SERVER = "https://sandbox-gateway.example/api/call";
            public static final String GATEWAY_STAGING_SERVER = "http://staging-gateway.example/api/call";
            public static final String GATEWAY_LIVE_SERVER = "https://live-gateway.example/api/call";
            /**
             * The single point that picks among the three gateway addresses; it currently equals
             * the live one, so pointing it elsewhere switches every reference to the target
             * server.
             */
            public static final String GATEWAY_TARGET_SERVER = GATEWAY_LIVE_SERVER;
            
            /**
             * Maps each request kind to the short lowercase name returned by getValue, such as
             * REQUEST_SHOP_BADGE giving "shop_badge".
             */
            public enum REQUEST_NETWORK_API {
                REQUEST_MARKET("market"),
                REQUEST_SHOP("shop"),
                REQUEST_SHOP_BADGE("shop_badge"),
                REQUEST_PURCHASE("purchase"),
                REQUEST_PURCHASE_CHECK("purchase_check");

                private String value;
                private REQUEST_NETWORK_API(String value) {
                    setValue(value);
                }
                
                public String getValue() {
                    return this.value;
                }
                
                private void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }
}
