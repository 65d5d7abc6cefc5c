package com.dalrira.android.common.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Writes an amount in Chinese capital money characters, for example "1001.5" as
 * 壹仟零壹元伍角整.
 */
public class NumberToCN {
    private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    /** The places inside a group of four digits, from the ones up. */
    private static final String[] PLACES = {"", "拾", "佰", "仟"};
    /** The unit of each group of four digits, from the lowest group up. */
    private static final String[] GROUPS = {"", "万", "亿", "万亿"};
    private static final String ZERO = "零";
    private static final String YUAN = "元";
    private static final String JIAO = "角";
    private static final String FEN = "分";
    private static final String WHOLE = "整";
    private static final String NEGATIVE = "负";
    private static final BigInteger TEN_THOUSAND = BigInteger.valueOf(10000);

    /**
     * The amount rounded to the fen (0.01). Returns "" for text that is no number or an amount of
     * 10^16 yuan or more.
     */
    public static String number2CNMontrayUnit(String number) {
        BigDecimal value;
        try {
            value = new BigDecimal(number.trim());
        } catch (NumberFormatException | NullPointerException e) {
            LOG.e("NumberToCN", "number2CNMontrayUnit", "" + e);
            return "";
        }
        value = value.setScale(2, RoundingMode.HALF_UP);
        StringBuilder sb = new StringBuilder();
        if (value.signum() < 0) {
            sb.append(NEGATIVE);
            value = value.negate();
        }
        BigInteger yuan = value.toBigInteger();
        int cents = value.subtract(new BigDecimal(yuan)).movePointRight(2).intValue();

        // Groups of four digits, lowest first.
        int[] groups = new int[GROUPS.length];
        BigInteger rest = yuan;
        for (int i = 0; i < groups.length; i++) {
            BigInteger[] qr = rest.divideAndRemainder(TEN_THOUSAND);
            groups[i] = qr[1].intValue();
            rest = qr[0];
        }
        if (rest.signum() != 0) {
            return "";
        }

        boolean started = false;
        boolean pendingZero = false;
        for (int i = groups.length - 1; i >= 0; i--) {
            int group = groups[i];
            if (group == 0) {
                pendingZero = started;
                continue;
            }
            // A zero is read where zeros stand between two written digits.
            if (started && (pendingZero || group < 1000)) {
                sb.append(ZERO);
            }
            sb.append(groupToCN(group)).append(GROUPS[i]);
            started = true;
            pendingZero = false;
        }
        if (started) {
            sb.append(YUAN);
        }

        int jiao = cents / 10;
        int fen = cents % 10;
        if (cents == 0) {
            if (!started) {
                sb.append(ZERO).append(YUAN);
            }
            sb.append(WHOLE);
        } else {
            if (jiao > 0) {
                sb.append(DIGITS[jiao]).append(JIAO);
            } else if (started) {
                sb.append(ZERO);
            }
            if (fen > 0) {
                sb.append(DIGITS[fen]).append(FEN);
            } else {
                sb.append(WHOLE);
            }
        }
        return sb.toString();
    }

    /**
     * One group of up to four digits (1 to 9999), with a zero for each run of zeros between
     * digits.
     */
    private static String groupToCN(int group) {
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        int divisor = 1000;
        for (int place = 3; place >= 0; place--) {
            int digit = group / divisor % 10;
            divisor /= 10;
            if (digit == 0) {
                zero = sb.length() > 0;
            } else {
                if (zero) {
                    sb.append(ZERO);
                    zero = false;
                }
                sb.append(DIGITS[digit]).append(PLACES[place]);
            }
        }
        return sb.toString();
    }
}
