/*
 * Checks an ID number in stages and returns the message of the first stage that fails. The stages
 * are length and characters, the two-digit region prefix, the birth date, and the check digit for
 * 18-digit numbers.
 */
package com.aldelin.linkage.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 身份证号码校验（中国居民身份证，15位或18位）
 */
public class IdCardUtils {

    /**
     * Weights of the first 17 digits for the check digit (GB 11643, ISO 7064 MOD 11-2).
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Check digit by the weighted sum mod 11.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * 省级行政区代码（号码前两位）
     */
    private static final String[] PROVINCE_CODES = {"11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
            "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};

    /**
     * 校验身份证号码
     *
     * @param idCard 身份证号码，末位的x不区分大小写
     * @return 错误提示，号码有效时为空串
     * @throws ParseException declared for the callers, which catch it; an impossible birth date
     *                        gives an error message instead
     */
    public static String validateIdCard(String idCard) throws ParseException {
        if (idCard == null || idCard.length() == 0) {
            return "请输入身份证号码";
        }
        // Upper-casing lets a trailing lowercase x pass the pattern and match the 'X' check code.
        String id = idCard.toUpperCase();
        String birthday;
        if (id.length() == 18) {
            if (!Pattern.matches("^[0-9]{17}[0-9X]$", id)) {
                return "身份证号码前17位应为数字，最后一位为数字或X";
            }
            // The eight characters after the six-digit region part hold the birth date as
            // yyyyMMdd.
            birthday = id.substring(6, 14);
        } else if (id.length() == 15) {
            if (!Pattern.matches("^[0-9]{15}$", id)) {
                return "15位身份证号码应全部为数字";
            }
            // A 15-digit number holds yyMMdd and is read as 19yy, so 850101 becomes 19850101.
            birthday = "19" + id.substring(6, 12);
        } else {
            return "身份证号码长度应为15位或18位";
        }

        if (!isProvinceCode(id.substring(0, 2))) {
            return "身份证地区编码错误";
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // With non-lenient parsing, a 30 February is rejected instead of rolling over into March.
        format.setLenient(false);
        // The ParsePosition overload returns null on failure instead of throwing, so a bad date
        // becomes the error message below.
        Date birthDate = format.parse(birthday, new ParsePosition(0));
        if (birthDate == null) {
            return "身份证出生日期无效";
        }
        Calendar earliest = Calendar.getInstance();
        earliest.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        // A birth date is accepted from the start of 1900 up to the current moment.
        if (birthDate.after(new Date()) || birthDate.before(earliest.getTime())) {
            return "身份证出生日期不在有效范围";
        }

        // Only 18-digit numbers have a check digit, so 15-digit numbers pass once their date is
        // valid.
        if (id.length() == 18 && id.charAt(17) != checkCode(id)) {
            return "身份证号码校验位错误，不是合法的身份证号码";
        }
        return "";
    }

    /**
     * 同 {@link #validateIdCard(String)}
     */
    public static String validate(String idCard) throws ParseException {
        return validateIdCard(idCard);
    }

    private static boolean isProvinceCode(String code) {
        for (String province : PROVINCE_CODES) {
            if (province.equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static char checkCode(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The pattern check has already made the first 17 characters digits. The last
            // character, which may be X, is left out because the loop stops at 17.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 is always 0 to 10, which is one index for each of the 11 entries.
        return CHECK_CODES[sum % 11];
    }
}
