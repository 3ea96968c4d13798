/*
 * Holds static helpers for serial-number content. canIncrement decides which texts may carry a
 * serial number, while incrementText and incrementCode step the trailing digit run and keep its
 * width. incrementEanCode steps the data digits of retail codes and appends a fresh check digit
 * from BarcodeUtils.calcCheckDigit. isInvalidSelection checks the first value taken from a
 * spreadsheet row or column.
 */
package ui.control;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utils.BarcodeUtils;

/**
 * Checks and steps the content of texts and codes that print with a serial number: the number is
 * the run of digits the content ends with, e.g. "A-009" stepped by 1 gives "A-010".
 */
public class BarcodeTextUtils {
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * The lazy first group leaves the whole trailing digit run to group 2, so "A12B034" splits
     * into "A12B" and "034". DOTALL lets the prefix span line breaks.
     */
    private static final Pattern TRAILING_DIGITS = Pattern.compile("^(.*?)(\\d+)$", Pattern.DOTALL);

    public static boolean containsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /**
     * A serial number can run on text without Chinese characters that ends in a digit.
     */
    public static boolean canIncrement(String text) {
        return text != null && !containsChinese(text) && TRAILING_DIGITS.matcher(text).matches();
    }

    /**
     * Adds step to the trailing number, keeping its leading zeros ("009" + 1 = "010", "99" + 1 =
     * "100"). Text that does not end in a digit comes back unchanged.
     */
    public static String incrementText(String text, int step) {
        if (text == null) {
            return null;
        }
        Matcher matcher = TRAILING_DIGITS.matcher(text);
        if (!matcher.matches()) {
            return text;
        }
        String digits = matcher.group(2);
        // BigInteger accepts digit runs of any length, so even a 30-digit serial steps without
        // overflow.
        String next = new BigInteger(digits).add(BigInteger.valueOf(step)).toString();
        StringBuilder padded = new StringBuilder();
        for (int i = next.length(); i < digits.length(); i++) {
            padded.append('0');
        }
        return matcher.group(1) + padded.append(next);
    }

    /**
     * Codes without a check digit (CODE-128, CODE-39, ITF) step like texts.
     */
    public static String incrementCode(String code, int step) {
        return incrementText(code, step);
    }

    /**
     * Steps an EAN-8, EAN-13 or UPC-A code. A full code (8, 12 or 13 digits) keeps its length: the
     * digits before the check digit are stepped (wrapping at their width) and the check digit is
     * computed again. Shorter digit strings are stepped the same way without a check digit.
     */
    public static String incrementEanCode(String code, int step) {
        if (code == null || !code.matches("\\d+")) {
            return code;
        }
        // Any other length of all-digit code, such as 7 or 11, is treated as having no check
        // digit.
        boolean hasCheckDigit = code.length() == 8 || code.length() == 12 || code.length() == 13;
        String data = hasCheckDigit ? code.substring(0, code.length() - 1) : code;
        // Stepping wraps within the data width. For example, EAN-13 data "999999999999" plus 1 is
        // 0 mod 10^12, which the loop pads to "000000000000".
        BigInteger modulus = BigInteger.TEN.pow(data.length());
        String next = new BigInteger(data).add(BigInteger.valueOf(step)).mod(modulus).toString();
        StringBuilder stepped = new StringBuilder();
        for (int i = next.length(); i < data.length(); i++) {
            stepped.append('0');
        }
        stepped.append(next);
        if (!hasCheckDigit) {
            return stepped.toString();
        }
        // The check digit is computed on 12 digits: EAN-8 and UPC-A data padded with zeros in front.
        StringBuilder twelve = new StringBuilder();
        for (int i = stepped.length(); i < 12; i++) {
            twelve.append('0');
        }
        twelve.append(stepped);
        // Trace for EAN-8 "12345670" stepped by 1: the data "1234567" becomes "1234568", which is
        // padded to "000001234568" for the check digit. That digit is then appended to the 7
        // stepped digits.
        return stepped + BarcodeUtils.calcCheckDigit(twelve.toString());
    }

    /**
     * The first value of a chosen Excel row or column must not be empty.
     */
    public static boolean isInvalidSelection(String firstData) {
        return firstData == null || firstData.trim().isEmpty();
    }
}
