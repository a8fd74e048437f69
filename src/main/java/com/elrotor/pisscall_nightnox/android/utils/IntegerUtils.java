/*
 * Reports whether a string is a base-10 value in int range, with at most one leading sign, without
 * using exceptions for bad input.
 */
package com.elrotor.pisscall_nightnox.android.utils;

public class IntegerUtils {

    public static boolean isInteger(final String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        if (text.equals("+") || text.equals("-")) {
            return false;
        }
        final char leadingChar = text.charAt(0);
        long num = 0; // long so that leaving the int range can be detected
        // Each digit is added with the sign already applied, so "-2147483648" stays in range while
        // "2147483648" fails at its last digit.
        int multiplier = leadingChar == '-' ? -1 : 1;
        int i = leadingChar == '+' || leadingChar == '-' ? 1 : 0, len = text.length();
        do {
            // Character.digit also accepts Unicode decimal digits outside ASCII, so such strings
            // pass this check.
            final int digit = Character.digit(text.charAt(i++), 10);
            if (digit == -1) {
                return false;
            } // Not a valid integer OR not base-10.
            num = num * 10 + digit * multiplier;
            if (num < Integer.MIN_VALUE || num > Integer.MAX_VALUE) { // Potential overflow or underflow.
                return false;
            }
        } while (i < len);
        return true;
    }

}
