package com.wellaza.app.wellaza.command;

/**
 * Names a trouble code from its four hex digits: the first digit's two high bits choose the letter
 * P, C, B or U and its two low bits become the digit after it, so "4123" gives "C0123".
 */
public class CodeLetterEnricher {
    private static final String LETTERS = "PCBU";

    public static String enrichCodeWithPrefixLetter(String code) {
        int firstDigit = Character.digit(code.charAt(0), 16);
        return LETTERS.charAt(firstDigit >> 2) + String.valueOf(firstDigit & 3) + code.substring(1);
    }
}
