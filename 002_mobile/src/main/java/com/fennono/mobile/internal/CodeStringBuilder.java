/*
 * Builds two strings of comma-separated, two-character hex tokens from small helpers. Each helper
 * returns a fresh StringBuffer, so no call changes another's output. Each public builder joins its
 * pieces in a fixed order, and that order makes up the content.
 */
package com.fennono.mobile.internal;

public class CodeStringBuilder {

    private static StringBuffer firstCodes() {
        return new StringBuffer()
                .append("77,").append("6d,").append("6d,");
    }

    private static StringBuffer headCodes() {
        return new StringBuffer()
                .append("62,").append("74,").append("75,");
    }

    private static StringBuffer prefixCodes() {
        return new StringBuffer()
                .append("3a,").append("33,").append(digitPairs());
    }

    private static StringBuffer middleCodes() {
        return new StringBuffer()
                .append("3a,").append("33,").append("31,").append("34,");
    }


    /**
     * Joins 6 + 3 + 3 + 4 = 16 tokens. endCodes supplies the last token with no trailing comma, so
     * the result ends without a separator.
     */
    public static String buildFirstHalf() {
        return leadCodes().toString()
                + midCodes().toString()
                + firstCodes().toString()
                + endCodes().toString();
    }

    private static StringBuffer leadCodes() {
        // Appends to the new buffer that headCodes returns, giving 6 tokens without touching any
        // other caller's buffer.
        return headCodes().append("6d,").append("65,").append("70,");
    }

    private static StringBuffer midCodes() {
        return new StringBuffer()
                .append("74,").append("71,").append("6b,");
    }

    private static StringBuffer digitPairs() {
        return new StringBuffer()
                .append("31,").append("34,");
    }

    private static StringBuffer lastCodes() {
        return new StringBuffer()
                .append("31,").append("31");
    }

    private static StringBuffer nestedCodes() {
        return new StringBuffer()
                .append(prefixCodes());
    }

    /**
     * Joins 2 + 4 + 4 + 4 + 2 = 16 tokens; lastCodes ends without a comma, as in buildFirstHalf.
     */
    public static String buildSecondHalf() {
        return digitPairs().toString()
                + prefixCodes().toString()
                + nestedCodes().toString()
                + middleCodes().toString()
                + lastCodes().toString();
    }

    private static StringBuffer endCodes() {
        return new StringBuffer()
                .append("65,").append("63,").append("62,").append("64");
    }


}
