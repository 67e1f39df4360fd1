/*
 * Calls the SDK's text helpers directly, as screens do: relative and remaining-time formatting,
 * count capping, hashtag extraction, HTML unescaping and trimming, the hashtag and URL-edit spans,
 * and the byte-length input filter. Each test runs on a fresh activity after the SDK is
 * initialized with a default config.
 */
package com.naver.plug.cafe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.span.ContentSpanFactory;
import com.naver.plug.cafe.util.span.HashTagSpan;
import com.naver.plug.cafe.util.span.urledit.UrlEditSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** J23: the text helpers as callers use them. */
@RunWith(RobolectricTestRunner.class)
public class TextHelpersTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity, new GlinkSdk.Config());
    }

    @Test
    public void relativeDates() {
        // Times are set relative to now, so the outputs pin the rounding: 330 s shows as 5 min, 80
        // hours as 3 days left, 30 hours as 1 day left, and 30 minutes as 1 hour left. A time
        // already past gives null.
        long now = System.currentTimeMillis();
        assertEquals("Just now", RelativeDateFormatter.formatMillisRelative(now - 20_000));
        assertEquals("5 min", RelativeDateFormatter.formatMillisRelative(now - TimeUnit.SECONDS.toMillis(330)));
        String iso = RelativeDateFormatter.formatTimestampRelative(now - TimeUnit.MINUTES.toMillis(2));
        assertEquals("2 min", iso);
        // Input that does not parse as a date comes back unchanged.
        assertEquals("not a date", RelativeDateFormatter.formatIsoRelative("not a date"));

        assertEquals("3 days left", RelativeDateFormatter.formatRemainingTime(activity, now + TimeUnit.HOURS.toMillis(80)));
        assertEquals("1 day left", RelativeDateFormatter.formatRemainingTime(activity, now + TimeUnit.HOURS.toMillis(30)));
        assertEquals("1 hour left", RelativeDateFormatter.formatRemainingTime(activity, now + TimeUnit.MINUTES.toMillis(30)));
        assertNull(RelativeDateFormatter.formatRemainingTime(activity, now - 1000));
    }

    @Test
    public void textHelper() {
        // Counts above 9999 are capped with a plus sign, while 9999 itself is shown as it is.
        assertEquals("9999+", TextHelper.formatCount(activity, 12000));
        assertEquals("9999", TextHelper.formatCount(activity, 9999));
        // Only tags that start a word are taken, so a#b is skipped. Non-ASCII tags are kept, and
        // the order follows the text.
        assertEquals(Arrays.asList("#game", "#새글"), TextHelper.extractHashtags("#game a#b\n#새글 end"));
        assertEquals("a<b>&", TextHelper.unescapeHtml("a&lt;b&gt;&amp;"));
        assertEquals("x y", TextHelper.trimText("\u00A0 x y \u00A0"));
    }

    @Test
    public void hashTagSpanReportsItsTagAndUrlSpanNamesItself() {
        String[] clicked = new String[2];
        // The span is built with escaped text; the click reports it unescaped as #a&b, together
        // with the HASH_CLICKABLE type.
        HashTagSpan span = new HashTagSpan(Color.RED, "#a&amp;b", (type, text) -> {
            clicked[0] = type.name();
            clicked[1] = text;
        });
        TextView view = new TextView(activity);
        SpannableStringBuilder text = new SpannableStringBuilder("#a&b");
        text.setSpan(span, 0, text.length(), 0);
        view.setText(text);
        span.onClick(view);
        assertEquals(ContentSpanFactory.ContentSpanType.HASH_CLICKABLE.name(), clicked[0]);
        assertEquals("#a&b", clicked[1]);

        UrlEditSpan urlSpan = new UrlEditSpan();
        TextPaint paint = new TextPaint();
        // updateDrawState paints with the URL-edit link colour checked below.
        urlSpan.updateDrawState(paint);
        assertEquals("UrlEditSpan", urlSpan.getSpanName());
        assertEquals(Color.parseColor("#3972b4"), paint.getColor());
    }

    @Test
    public void byteLengthFilterKeepsInputWithinItsBytes() {
        // The limit is 10 bytes. The asserts below imply that each of these Hangul characters
        // counts 2 bytes and each Latin character 1.
        ByteLengthInputFilter filter = new ByteLengthInputFilter(10);
        SpannableStringBuilder field = new SpannableStringBuilder("abcdefgh");
        field.setFilters(new android.text.InputFilter[]{filter});

        // the typed text sits at an offset in its source: only what fits is kept
        field.replace(8, 8, "xx가나", 2, 4);
        assertEquals("abcdefgh가", field.toString());

        field.replace(0, field.length(), "가나다라마바");
        // Six 2-byte characters replace everything, and 5 of them fill the 10 bytes.
        assertEquals("가나다라마", field.toString());

        // a paste over all the text keeps what fits in place of it
        field.replace(0, field.length(), "123456789012");
        // Twelve digits over the whole text keep only the first 10.
        assertEquals("1234567890", field.toString());
    }
}
