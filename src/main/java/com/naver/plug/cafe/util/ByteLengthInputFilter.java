/*
 * Limits how many bytes a text field may hold, counting text in the KSC5601 charset. Android calls
 * filter on each edit, and filter rebuilds the text the edit would produce. It then uses
 * remainingBytes and allowedLength to work out how many inserted characters still fit under
 * maxBytes. It returns null to accept the edit, an empty string to reject it, or a leading slice
 * of the inserted text.
 */
package com.naver.plug.cafe.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ByteLengthInputFilter implements InputFilter {
    private static final String TAG = "ByteLengthInputFilter";
    private int maxBytes;

    public ByteLengthInputFilter(int maxByte) {
        this.maxBytes = maxByte;
    }

    /**
     * Null or empty text, and an unavailable charset, all count as zero bytes.
     */
    private static int byteLength(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }

        try {
            return str.getBytes("KSC5601").length;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "exception: " + e);
        }

        return 0;
    }

    @Override
    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
        try {
            String Head = "";
            Head += dst.subSequence(0, dstart);
            String combineDst = Head;
            combineDst += src.subSequence(start, end);
            combineDst += dst.subSequence(dend, dst.length());
            // For example, take maxBytes 5 and dst "abc", with "defg" typed at the end. The
            // combined text has 7 single-byte characters, so remainingBytes gives 5, and
            // subtracting the 3 kept characters leaves 2.
            int remainByte = remainingBytes(combineDst) - (dst.length() - (dend - dstart));
            if (remainByte < 0) {
                remainByte = 0;
            }

            int srcMaxLength = allowedLength(Head + dst.subSequence(dend, dst.length()), src.subSequence(start, end).toString(), 0);

            if (remainByte <= 0 && srcMaxLength <= 0) {
                return "";
            } else if (remainByte >= end - start) {
                return null; // keep original
            } else if (dst.length() == 0 && srcMaxLength <= 0) {
                return src.subSequence(start, start + remainByte); // substring, from the beginning
            } else if (srcMaxLength <= 0) {
                return src.subSequence(start, start + (end - start - 1));
            } else {
                return src.subSequence(start, start + srcMaxLength); // substring, from the beginning
            }
        } catch (StringIndexOutOfBoundsException e) {
            Log.d(TAG, "", e);
            return "";
        }
    }

    // calculate max character number for limit byte
    private int allowedLength(String dest, String addText, int startTextIndex) {
        // Shortens addText from its end one character at a time until its bytes fit in maxBytes
        // minus the bytes of dest. In the example above that is 5 minus 3, so it returns 2 and
        // "de" is inserted.
        int allowLength = addText.length();
        int destByteLength = byteLength(dest);

        int remaining = maxBytes - destByteLength;
        int addTextByteLength = byteLength(addText.subSequence(startTextIndex, startTextIndex + allowLength).toString());

        // If dest alone already exceeds maxBytes, the count drops below zero and subSequence
        // throws; filter catches that and returns an empty string.
        while (addTextByteLength > remaining) {
            allowLength--;
            addTextByteLength = byteLength(addText.subSequence(startTextIndex, startTextIndex + allowLength).toString());
        }

        return allowLength;
    }

    private int remainingBytes(String str) {
        if (byteLength(str) == 0) return 0;
        return (maxBytes - (byteLength(str) - (str.length())));
    }
}
