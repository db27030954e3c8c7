/*
 * Small string helpers: lenient number parsing, digit checks, emptiness and stack traces as text.
 */
package nd.sdp.android.im.core.utils;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils2 {
    public static long parseLongOrZero(String value) {
        long result = 0;
        try {
            // Any failure, including null, non-digits or a value beyond the long range, leaves the
            // result at 0, so 0 cannot be told apart from bad input.
            result = Long.parseLong(value);
        } catch (Exception e) {
        }
        return result;
    }

    public static int parseIntOrZero(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断一个字符串是否为0-9组成的数字字符串
     *
     * @param str 待判断的字符串
     * @return true, 是纯数字组成的字符串
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // The pattern allows only digits, so 0123 passes while -1, 1.5 and 1e3 fail; the emptiness
        // check above keeps the empty string out.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 判断一个字符串是否为空
     *
     * @return true, 为空
     */
    public static boolean isEmpty(String pString) {
        return pString == null || pString.length() == 0;
    }

    public static String stackTraceToString(Throwable e){
        String s = null;
        if (e != null){
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                pw.close();
                // Returns null for a null throwable; otherwise the trace is wrapped in CRLF pairs.
                s = "\r\n"+sw.toString()+"\r\n";
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
        return s;
    }
}
