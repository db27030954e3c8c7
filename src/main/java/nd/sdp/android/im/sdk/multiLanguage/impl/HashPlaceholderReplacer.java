/*
 * Fills #n# placeholders in a source text with the values stored under the number between the
 * hashes, returning an edited SpannableStringBuilder copy. The source itself is returned when it
 * is empty or the map is null or empty. Inserted values are never rescanned.
 */
package nd.sdp.android.im.sdk.multiLanguage.impl;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nd.sdp.android.im.sdk.multiLanguage.TextReplacer;

/**
 * 使用#整数#替换
 */

public class HashPlaceholderReplacer implements TextReplacer {

    /**
     * 替换占位符形如#整数#的文本
     *
     * @param src     源语言
     * @param lanRes key：占位符；value：需填入的值
     * @return 返回替换结果
     */
    @Override
    public CharSequence replace(CharSequence src, Map<String, String> lanRes) {

        if (!TextUtils.isEmpty(src) && lanRes != null && lanRes.size() > 0) {

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(src);
            // Matches only nonzero integers without leading zeros, optionally negative: "#-3#" and
            // "#12#" match, while "#0#" and "#07#" do not. The lookup key is the text between the
            // hashes, such as "12".
            Pattern placeholderPattern = Pattern.compile("#-?[1-9]\\d*#");
            Matcher matcher = placeholderPattern.matcher(builder);

            int searchFrom = 0;
            while (matcher.find(searchFrom)) {
                //start和end是包括占位符的起始位置
                int start = matcher.start();
                int end = matcher.end();
                searchFrom = end;
                //subSequence(int startIndex, int endIndex) startIndex包括，endIndex不包括
                String placeholder = builder.subSequence(start + 1, end - 1).toString();

                if (lanRes.containsKey(placeholder)) {
                    String value = lanRes.get(placeholder);
                    //replace(int start, int end, CharSequence text) start包含, end不包含
                    builder.replace(start, end, value);
                    //重置搜索起点。当有占位符被替换掉时，字符串长度发生变化，重置搜索位置。
                    matcher.reset(builder);
                    // Resume after the inserted value so its text is skipped. For example,
                    // replacing "#1#" at index 4 with "ab" resumes at 6. Unknown placeholders stay
                    // in place and are skipped via searchFrom = end.
                    searchFrom = start + value.length();
                }
            }
            return builder;

        } else {
            return src;
        }
    }
}
