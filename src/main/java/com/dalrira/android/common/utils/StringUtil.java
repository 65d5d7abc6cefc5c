/*
 * Helpers that rewrite, check and format calculator strings, and none of them keeps state between
 * calls. findSubStrings rewrites each bracketed argument that follows a given token: the argument
 * is multiplied by the pi string and divided by 180. isRightString, isNumber and isNumeric check
 * input. resultFilter strips separators, and SplitWithComma then regroups digit runs through
 * Split. tryFormattingWithPrecision shortens a double. convertStreamToString and paseJson read a
 * text response and store each currency rate in it through a content provider.
 */
package com.dalrira.android.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.calculator2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtil {

    /**
     * Only the first match is handled here. The code reads the character at i + 3, so it treats
     * subStr as three characters long and acts only if that character is '('. Later matches are
     * reached by the recursive call on endString, and nested ones by the call on midString.
     * Example with subStr "rad": "rad(30)+1" gives start "rad(", mid "30" and end ")+1", so the
     * result is "rad((30)", then the mul, pi and div strings, then "180)+1". Other input comes
     * back unchanged.
     */
    public static String findSubStrings(Context mContext, String express, String subStr) {

        int i = express.indexOf(subStr);
        if (i != -1 && i + 3 < express.length()) {
            if (express.charAt(i + 3) == '(') {

                // Counting starts on the '(' at i + 3, so left is 1 at once and falls to 0 only at
                // its matching ')', whose index goes into temp.
                int left = 0;
                // A bracket left open runs to the end of the expression.
                int temp = express.length();

                //数括号
                for (int j = i + 3; j < express.length(); j++) {
                    if (express.charAt(j) == '(') {
                        left++;
                    }
                    if (express.charAt(j) == ')') {
                        left--;
                    }

                    if (left == 0) {
                        temp = j;
                        break;
                    }
                }
                //拆分表达式
                String startString = express.substring(0, i + 4);

                // endString begins with the closing ')', so that bracket closes the rewritten
                // argument. With an unclosed bracket endString is empty.
                String endString = express.substring(temp, express.length());
                endString = findSubStrings(mContext, endString, subStr);

                String midString = express.substring(i + 4, temp);
                midString = findSubStrings(mContext, midString, subStr);

                /**
                 * 将rad(A)替换成rad((A)×π÷180)
                 */
                midString =
                        startString + "(" + midString + ")" + mContext.getString(R.string.mul)
                                + mContext.getString(R.string.pi) + mContext.getString(R.string.div)
                                + "180";

                //递归拼装表达式
                midString += endString;

                LOG.i("Logic", "RadAndDegTransformation", midString);
                return midString;
            }
        }
        return express;
    }

    /**
     * 判断用户输入的括号是否匹配
     *
     * @param s
     * @return
     */
    public static boolean isRightString(String s) {

        // The count is tested before each character is read, so a drop below zero on the last
        // character is caught only by the test after the loop. Only a ')' with no earlier '('
        // fails: "(()" gives true because an unclosed '(' is never rejected, while ")(" and ")"
        // give false.
        boolean isRight = true;
        int left = 0;
        //检验括号的位置是否合法
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {

            //若不合法，跳出for循环
            if (left < 0) {
                isRight = false;
                break;
            }

            //满足条件,则继续检查
            if ('(' == c[i]) {
                left++;

            } else if (')' == c[i]) {
                left--;
            }

        }

        //最后一个字符是多余的右括号
        if (left < 0) {
            isRight = false;
        }

        System.out.println("RadAndDegTransformation isRight=" + isRight);

        return isRight;
    }

    /**
     * 判断字符串是否为数字（正数，含小数点）
     */
    public static boolean isNumber(String str) {
        // Commas are removed first, so "1,234.5" is tested as "1234.5". The pattern needs a
        // leading digit and accepts a trailing dot such as "12.". An empty string, ".5", anything
        // with a sign, and null all give false.
        boolean is = false;
        if (str != null) {
            str = str.replaceAll(",", "");
            Pattern pattern = Pattern.compile("([0-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])");
            Matcher matcher = pattern.matcher(str);
            if (matcher.matches()) {
                is = true;
            }
        }
        return is;
    }

    /**
     * Removes every comma, newline and space; tabs and other whitespace stay.
     */
    public static String resultFilter(String srcStr){
        srcStr = srcStr.replaceAll(",","");
        srcStr = srcStr.replaceAll("\n", "");
        srcStr = srcStr.replaceAll(" ", "");
        return srcStr;
    }

    /**
     * Counts only what resultFilter leaves, so "1,234 \n" gives 4.
     */
    public static int getStringLength(String srcStr){
        srcStr = resultFilter(srcStr);
        return srcStr.length();
    }

    /**
     * 字符串 千分位分隔 根据语言做相应的分隔
     * @param srcStr
     * @return
     */
    public static String SplitWithComma(String srcStr,Context context) {
        //如果srcStr为空或空字符串，直接返回srcStr，否则会发生异常。
        if (srcStr == null || srcStr.equals("")){
            return srcStr;
        }
        // resultStr starts without separators or spaces, but the pattern scans the unfiltered
        // srcStr. Each run is therefore filtered again so that it can be found in resultStr.
        String resultStr = resultFilter(srcStr);
        /**
         * 只有数字，小数点，千分位分隔符才需要处理
         */
        Pattern p = Pattern.compile("[0-9\\.\\,]+");
        Matcher m = p.matcher(srcStr);
        List<String> listStr = new ArrayList<String>();
        while (m.find()) {
            String originStr = m.group();
            originStr = resultFilter(originStr);
            /**
             * srcStr中匹配到的原内容先替换成#，之后再按顺序替换回分隔后的内容
             */
            resultStr = resultStr.replaceFirst(originStr, "#");
            // Each run leaves one "#" in resultStr and its grouped form at the same position in
            // listStr. The loop below fills the first "#" each time, which puts every run back in
            // order. Example: "1234+5678" becomes "#+#", then "1,234+5,678".
            listStr.add(Split(originStr, context));
        }
        for (String str : listStr) {
            resultStr = resultStr.replaceFirst("#", str);
        }
        return resultStr;
    }

    /**
     * 单个数字原子符串，进行千分位分隔，只处理中文和英文，其它语种不处理。
     * @param str
     * @return
     */
    private static String Split(String str, Context context) {
        // Only zh or en languages and strings longer than three characters are regrouped. The
        // integer part before a dot goes through a recursive call and the fraction is kept as it
        // is, so "1234567.89" becomes "1,234,567.89", while "1.2345" stays because "1" is too
        // short. DecimalFormat built from a pattern takes its grouping separator from the default
        // locale, not from the configuration read here.
        String splitString = str;
        /**
         * 获取当前语言环境
         */
        String language = context.getResources().getConfiguration().locale
                .getLanguage();
        /**
         * 目前只处理中文和英文，其它语种都不处理。
         */
        if ((language.endsWith("zh") || language.endsWith("en"))
                && str.length() > 3) {
            /**
             * 小数处理 小数,数字中间必须含有小数点
             */
            if (splitString.contains(".")) {
                // split drops a trailing empty piece, so "123." yields only arr[0], and the
                // endsWith branch must not read arr[1].
                String[] arr = splitString.split("\\.");
                /**
                 * 如123.就这样123.
                 */
                if (splitString.endsWith(".")) {
                    splitString = Split(arr[0], context) + ".";
                } else {
                    /**
                     * 递归处理,调用自己
                     */
                    splitString = Split(arr[0], context) + "." + arr[1];
                }
            } else {
                /**
                 * 不包含小数点，数字都要进行千分位分隔。
                 */
                DecimalFormat df = new DecimalFormat("###,###,###,###,###");
                // BigInteger takes a digit run of any length; a leftover comma still throws.
                splitString = df.format(new BigInteger(splitString));
            }
        }
        return splitString;
    }

    /**
     * 使用格式化代码格式化数字，并去掉尾部多余的0
     *
     * @param number 要格式化的数字
     * @param numberOfDecimalDigits 有效数字位数
     * @return
     */
    public static String tryFormattingWithPrecision(final double number, final int numberOfDecimalDigits) {

        // %g rounds to numberOfDecimalDigits significant digits and pads to width 10 with leading
        // spaces, which stay in the result. It switches to scientific form for large or tiny
        // values. Example with 6 digits: 1e20 gives "1.00000e+20", the exponent becomes "20", the
        // mantissa trims to "1." and then to "1", and the result is "1e20". 1234.5 gives "
        // 1234.50", which ends as "   1234.5".
        String formattedText = "";
        try {
            formattedText =  String.format(Locale.US, "%10." + numberOfDecimalDigits + "g", number);

            /**
             * 拆出科学记数法中的指数，去掉“+”号和前导零
             */
            String exponent = null;

            int posE = formattedText.indexOf('e');
            if (posE != -1) {
                exponent = formattedText.substring(posE + 1);
                formattedText = formattedText.substring(0, posE);
                if (exponent.startsWith("+")) {
                    exponent = exponent.substring(1);
                }
                // parseInt drops leading zeros but keeps a minus sign, so "-05" becomes "-5".
                exponent = String.valueOf(Integer.parseInt(exponent));
            }
            // Find the decimal separator
            int posDot = formattedText.indexOf('.');
            if (posDot == -1) {
                posDot = formattedText.indexOf(',');
            }
            // Zeros are trimmed only when a separator exists, so an integer form such as "100"
            // keeps its zeros. A separator left as the last character is removed as well.
            if (posDot != -1) {
                while (formattedText.length() > 0 && formattedText.endsWith("0")) {
                    formattedText = formattedText
                            .substring(0, formattedText.length() - 1);
                }
                if (formattedText.length() == (posDot + 1)) {
                    formattedText = formattedText.substring(0, formattedText.length() - 1);
                }
            }
            // Append the exponent again
            if (exponent != null) {
                formattedText = formattedText + "e" + exponent;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return formattedText;
    }

    /**
     * 去空格
     */
    public static String deleteBlank(String target) {
        return target.replaceAll(" ", "");
    }

    /**
     * Each line is appended with "\n", so line endings come out as "\n" and non-empty output
     * always ends in one. The stream is closed in finally even after a read error, and text read
     * before the error is still returned. The reader uses the platform default charset.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 解析
     * @param jsonData
     */
    public static boolean paseJson(Context mContext ,String jsonData){
        // Each element of "to" is read as a string and parsed again as an object. Its "symbol" and
        // "mid" values form one inserted row, with type "currency" and the current time in
        // milliseconds. Any exception returns false, but rows already inserted stay. An empty
        // array inserts nothing and returns true.
        LOG.i("QK_Calculator", "paseJson", jsonData);
        try {
            JSONObject object = new JSONObject(jsonData);

            JSONArray jsonArray = object.getJSONArray("to");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = new JSONObject(jsonArray.getString(i));
                String symbol = json.getString("symbol");
                String mid = json.getString("mid");
                ContentValues latest_currency = new ContentValues();
                latest_currency.put("currency_symple",symbol);
                latest_currency.put("currency_price",mid);
                latest_currency.put("type","currency");
                latest_currency.put("utctime",System.currentTimeMillis());
                Uri select_uri = Uri.parse("content://com.android.calculator2.database/currency");
                ContentResolver resolver = mContext.getContentResolver();
                resolver.insert(select_uri,latest_currency);
                }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * The star allows zero digits, so an empty string gives true; signs, dots and commas give
     * false.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
