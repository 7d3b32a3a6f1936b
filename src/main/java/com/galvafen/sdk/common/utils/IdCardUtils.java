/*
 * Validates an identity card number by its format, its birth date and its weighted check
 * character.
 */
package com.galvafen.sdk.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Chinese resident identity card number (18 digits, GB 11643).
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for 17 digits (area, valid past birth date, sequence) plus the matching check character.
     */
    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        String card = idCard.trim().toUpperCase();
        // Requires 18 characters with a nonzero first digit and a final digit or X; the trim and
        // upper-casing let a lowercase x pass.
        if (!card.matches("[1-9]\\d{16}[0-9X]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects dates such as 20230230 instead of rolling them into March.
        format.setLenient(false);
        try {
            Date birth = format.parse(card.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(card.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        // Each digit is multiplied by its weight and summed, and the sum mod 11 indexes
        // CHECK_CODES; for example, a sum of 189 gives 189 % 11 = 2, so the last character must be
        // X.
        return CHECK_CODES[sum % 11] == card.charAt(17);
    }
}
