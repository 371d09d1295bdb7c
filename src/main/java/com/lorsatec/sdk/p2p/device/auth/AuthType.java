package com.lorsatec.sdk.p2p.device.auth;

public final class AuthType {

    private static final int AUTH_TYPE_UNKNOWN = 0;
    public static int AUTH_TYPE_REQ = 1;
    public static int AUTH_TYPE_RESP = 2;
    public static int AUTH_TYPE_OK = 3;
    public static int AUTH_TYPE_FAILED = 4;

    /**
     * Constants are exposed through Companion getters, and REQ through FAILED also as public
     * non-final statics, so assigning to them changes every later getter result.
     */
    public static final Companion Companion;

    public static final class Companion {

        public final int getAUTH_TYPE_UNKNOWN() {
            return AuthType.AUTH_TYPE_UNKNOWN;
        }

        public final int getAUTH_TYPE_REQ() {
            return AuthType.AUTH_TYPE_REQ;
        }

        public final int getAUTH_TYPE_RESP() {
            return AuthType.AUTH_TYPE_RESP;
        }

        public final int getAUTH_TYPE_OK() {
            return AuthType.AUTH_TYPE_OK;
        }

        public final int getAUTH_TYPE_FAILED() {
            return AuthType.AUTH_TYPE_FAILED;
        }

        private Companion() {
        }
    }

    static {
        // Built once in the static initializer, so every caller shares this single Companion
        // instance.
        Companion = new Companion();
    }
}
