package nd.sdp.android.im.sdk.multiLanguage.impl;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nd.sdp.android.im.sdk.multiLanguage.TextReplacer;

/**
 * 占位符形如$inputIden$
 */

public class DollarPlaceholderReplacer implements TextReplacer {

    /**
     * 替换占位符形如$xxx$的文本
     *
     * @param src 源语言
     * @param param  key：inputIden；value：需填入的值
     * @return 返回替换结果
     */
    @Override
    public CharSequence replace(CharSequence src, Map<String, String> param) {
        // Empty text, a null map or an empty map returns src itself, uncopied.
        if (!TextUtils.isEmpty(src) && param != null && param.size() > 0) {

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(src);
            // The key is the text between the dollars: "Hi $name$" with {name=Tom} gives "Hi Tom".
            Pattern idenPattern = Pattern.compile("\\$([a-zA-Z|_]+)\\$");
            Matcher matcher = idenPattern.matcher(builder);
            while (matcher.find()) {
                //start和end是包括占位符的起始位置
                int start = matcher.start();
                int end = matcher.end();
                //subSequence(int startIndex, int endIndex) startIndex包括，endIndex不包括
                String iden = builder.subSequence(start + 1, end - 1).toString();

                // Unknown keys stay as written and the search moves past them. A placeholder inside
                // a value is replaced too, but not the value's own key, and the scan continues after
                // the inserted value, so values that name themselves or each other end.
                if (param.containsKey(iden)) {
                    Map<String, String> others = new HashMap<>(param);
                    others.remove(iden);
                    CharSequence value = replace(param.get(iden), others);
                    //replace(int start, int end, CharSequence text) start包含, end不包含
                    builder.replace(start, end, value);
                    //重置搜索起点。当有占位符被替换掉时，字符串长度发生变化，重置搜索位置。
                    matcher.reset(builder);
                    matcher.region(start + value.length(), builder.length());
                }
            }
            // The result is a new builder, so src itself is never modified.
            return builder;


        } else {
            return src;
        }
    }
}
