package com.naver.plug.cafe.util;

import android.content.Context;
import android.text.TextUtils;

import com.naver.glink.android.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 텍스트에 대한 helper 메소드를(특히 String 유틸) 모아놓은 클래스입니다.
 * 예를 들어, 빈 값체크, isEmpty, isNotEmpty 등
 */
public class TextHelper {
    public static final String EMPTY = "";
    public static final String SPACE = " " ;
    public static final String AT_SIGN = "@";
    /**
     * A tag counts only at the very start or after whitespace. Group 2 is the "#..." token, which
     * ends at whitespace, '<', '>', '&', another '#' or the listed character range. So "a#b"
     * yields nothing and "#a#b" yields only "#a".
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("(^|[\\s\\n]+)(#[^\\s\\n<>&#\ud83c\udc00-\udbff\udfff]+)");
    public static final String NEWLINE = "\n";

    /**
     * 메소드와 같이 String 변수에 NULL 혹은 공백으로만 이루어진 문자열 체크를
     * 위해서 이 메소드를 사용하세요.
     *
     * @return 문자열이 유효하지 않거나, 문자열 내에 공백만 존재할 경우 TRUE
     */
    public static boolean isBlank(String str) {
        // Null, "" and whitespace-only text such as " \t\n" are all blank.
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.replaceAll("\\s+", ""));
    }

    /**
     * 숫자를 포맷으로 스트링으로 리턴한다.
     */
    public static String formatCount(Context context, int count) {
        // With the 9999 cap, 12000 is shown as the formatted 9999 followed by "+".
        return formatCountCapped(context, count, 9999);
    }

    /**
     * 포맷팅된 cap을 설정하여 리턴한다.
     */
    public static String formatCountCapped(Context context, int count, int cap) {
        // The format always receives the capped number. "+" is added only when count is strictly
        // above cap, so count == cap gets no "+".
        String text = context.getString(R.string.count_format, Math.min(count, cap));
        if (count > cap) {
            text += "+"; //NON-NLS
        }
        return text;
    }

    /**
     * < > & 같은 특수문자 복원
     */
    public static String unescapeHtml(String inputString) {
        if (inputString != null) {
            inputString = inputString.replace("&lt;", "<");
            inputString = inputString.replace("&gt;", ">");
            // "&amp;" is handled last, so "&amp;lt;" becomes "&lt;", not "<".
            inputString = inputString.replace("&amp;", "&");
        }
        return inputString;
    }

    /**
     * 문자열이 비었는지 여부를 확인합니다.
     *
     * @param str 비었는지 확인할 문자열
     * @return 비었으면 true, 아니면 false
     */
    public static boolean isEmptyText(CharSequence str) {
        return isNullOrEmpty(str);
    }

    /**
     * Returns true if the string is null or empty.
     */
    public static boolean isNullOrEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isNullOrEmpty(str);
    }

    /**
     * 텍스트의 앞뒤 공백을 제거한다. 이 함수는 유니코드 No-Break Space 도 제거한다.
     */
    public static String trimText(String content) {
        // Null and "" are returned unchanged.
        if (isNullOrEmpty(content)) {
            return content;
        }
        String whiteSpaceChar = "\u00A0";

        int st = 0;
        int len = content.length();
        int off = 0;
        char[] charContent = content.toCharArray();
        if (len == 0) {
            return "";
        }

        // Characters at or below ' ' and U+00A0 are skipped. The break at st == len stops an
        // all-blank string from indexing past the end.
        while (((st < len) && (charContent[off + st] <= ' ') || charContent[off + st] == whiteSpaceChar.charAt(0))) {
            st++;
            if (st == len) {
                break;
            }
        }
        while (((st < len) && (charContent[off + len - 1] <= ' ') || charContent[off + len - 1] == whiteSpaceChar.charAt(0))) {
            len--;
            if (len == 0) {
                break;
            }
        }

        if (st > len) {
            return "";
        }

        // The same instance is returned when nothing was trimmed.
        return ((st > 0) || (len < content.length())) ? content.substring(st, len) : content;
    }

    /**
     * 텍스트의 개행 문자를 공백으로 변환한다.
     */
    public static String removeLineBreaks(String content) {
        if (isNullOrEmpty(content)) {
            return content;
        }
        // "\r\n" becomes two spaces.
        return content.replace("\n", " ").replace("\r", " ");
    }

    /**
     * 대소문자를 무시하고 포함하는지 검사한다.
     *
     * @param source 검색할 소스 문자열
     * @param target 검색할 타겟 문자열
     * @return 포함하면 true, 아니면 false
     */
    public static boolean containsIgnoreCase(String source, String target) {
        if (isNotEmpty(source) && isNotEmpty(target)) {
            // Both sides are upper-cased with the default locale. An empty or null target gives
            // false.
            String upperSource = source.toUpperCase();
            String upperTarget = target.toUpperCase();
            return upperSource.contains(upperTarget);
        }
        return false;
    }

    public static List<String> extractHashtags(final String content) {
        final List<String> hashtags = new ArrayList<>();
        // content must be non-null; Pattern.matcher throws on null.
        Matcher matcher = HASHTAG_PATTERN.matcher(content);
        while (matcher.find()) {
            hashtags.add(matcher.group(2));
        }
        return hashtags;
    }
}
