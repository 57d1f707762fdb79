/*
 * Fixed settings for user acquisition: the library version, the network timeout, the three gateway
 * base URLs and the request paths. Version is the only value computed rather than written out, and
 * it is built when the interface is first initialised.
 */
package com.daldavel.module.useracquisition;

import com.daldavel.module.util.VersionEx;

public interface Constants {
    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 0;
    public static final int VERSION_BUILD = 0;
    public static final String STATUS = null;
    public static final int REVISION = 0;
    /**
     * Computed once from the constants above and sent as lib_version.
     */
    public static final String Version = new VersionEx(VERSION_MAJOR, VERSION_MINOR, VERSION_BUILD, STATUS, REVISION).toString();

    public interface Network {
        /**
         * Milliseconds, for both connecting and reading.
         */
        public static final int TIMEOUT = 15000;

        public interface Gateway {
            /**
             * UserAcquisitionNetwork.setServerState chooses among these; live is the default.
             */
            public static final String GATEWAY_SANDBOX_SERVER = "https://sandbox-gateway.example/api/ua";
            public static final String GATEWAY_STAGING_SERVER = "http://staging-gateway.example/api/ua";
            public static final String GATEWAY_LIVE_SERVER = "https://live-gateway.example/api/ua";

            /**
             * getValue is the path appended to the gateway URL.
             */
            public enum REQUEST_NETWORK_API {
                /**
                 * REQUEST_USER posts to the chosen gateway URL followed by /user.
                 */
                REQUEST_USER("user");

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
