/*
 * Holds the endpoint URLs the SDK calls as string constants built from three base domains and
 * grouped by area in nested classes, plus a mutable debug switch.
 */
package com.galvafen.sdk.common;

/**
 * Server addresses and global switches of the SDK.
 */
public class Constant {

    /**
     * Not final, so it can be changed at run time; it starts as false.
     */
    public static boolean isDebug = false;

    /**
     * Each URL below joins a base with a path in a compile-time constant expression. Changing a
     * base changes every URL under it, but code that uses these constants inlines them and has to
     * be recompiled.
     */
    public static final String DomainSDK = "http://api.galvafen.example";
    public static final String DomainUniSDK = "http://pay.galvafen.example";
    /**
     * The DATA URLs are built on this base, which includes an explicit port.
     */
    public static final String DomainData = "http://collector.example:12345";

    public static class SDK {
        public static class URL {
            public static final String SDK_SETTING = DomainSDK + "/sdk/setting";
            public static final String SERVER_LIST = DomainSDK + "/game/servers";
            public static final String T_OAUTH_TOKEN = DomainSDK + "/oauth/token";
            public static final String ACCOUNT_LOGIN = DomainSDK + "/account/login";
            public static final String ACCOUNT_GUEST_LOGIN = DomainSDK + "/account/guest";
            public static final String ACCOUNT_BIND = DomainSDK + "/account/bind";
            public static final String BIND_PHONE = DomainSDK + "/user/bind_phone";
            public static final String SEND_PHONE_CODE = DomainSDK + "/user/send_phone_code";
            public static final String ADDICTION = DomainSDK + "/user/real_name";
            /**
             * Order creation uses the second base, unlike the other SDK URLs.
             */
            public static final String CREATE_PAY_ORDER = DomainUniSDK + "/order/create";

            /**
             * A separate group, but on the same base as the URLs above.
             */
            public static class Universal {
                public static final String ANTI_ADDICTION = DomainSDK + "/universal/anti_addiction";
                public static final String GET_AUTH_INFO = DomainSDK + "/universal/auth_info";
                public static final String GET_CAPTCHA = DomainSDK + "/universal/captcha";
            }

            public static class Register {
                public static final String REGISTER_BY_PHONE = DomainSDK + "/register/phone";
                public static final String REGISTER_BY_USERNAME = DomainSDK + "/register/username";
            }

            public static class PasswordFind {
                public static final String QUERY_ACCOUNT_STATUS = DomainSDK + "/password/account_status";
                public static final String SEND_SMS_BY_ACCOUNT = DomainSDK + "/password/send_sms";
                public static final String VALID_BIND_PHONE = DomainSDK + "/password/valid_code";
                public static final String RESET_PASSWORD = DomainSDK + "/password/reset";
            }

            public static class ChangePhone {
                public static final String SEND_SMS_TO_BIND_PHONE = DomainSDK + "/phone/send_sms";
                public static final String UNBIND_PHONE = DomainSDK + "/phone/unbind";
            }
        }
    }

    /**
     * Server time and the two report endpoints, all on the data base; ExampleStart waits on
     * REPORT_TIMELY for the role report.
     */
    public static class DATA {
        public static class URL {
            public static final String GET_SEVER_TIME = DomainData + "/tools/time";
            public static final String REPORT_GENEROUS = DomainData + "/report/generous";
            public static final String REPORT_TIMELY = DomainData + "/report/timely";
        }
    }
}
