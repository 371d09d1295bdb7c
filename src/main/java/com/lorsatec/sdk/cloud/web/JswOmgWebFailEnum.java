package com.lorsatec.sdk.cloud.web;

/**
 * This is the cause of failure to log in to JswOmg Cloud Web.
 *
 */
public enum JswOmgWebFailEnum {
    SUCCESS(0),
    WRONG_ID_OR_PASSWORD(1),
    EXPIRED_ACCOUNT(2),
    HTTP_FAIL(3),
    ENROLLER_BY_USER(4),
    ENROLLER_BY_OTHERS(5),
    ENROLL_FAIL(6),
    INVALID_DID(7),
    /**
     * The failure value sits apart from the small sequential codes, so code 8 to 9999 match no
     * constant here.
     */
    FAIL(10000);

    private final long type;

    JswOmgWebFailEnum(long type) {
        this.type = type;
    }

    /**
     * Returns the numeric code given at declaration, not the ordinal, so FAIL yields 10000 rather
     * than 8.
     */
    public long getType() {
        return type;
    }
}
