package com.quavafen.util;

/** Mainland China mobile numbers: 11 digits starting 13-19. */
public class PhoneValidator {

    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
