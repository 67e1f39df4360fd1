/*
 * Splits HTML into an ordered list of Text, ImageAttachment and VideoAttachment blocks by scanning
 * for img and video tags and turning the markup between them into plain text. It also builds the
 * same kind of list from server media records, and joins any list back into HTML through each
 * block's toHtml. Attachments made here carry remote URLs and no local path.
 */
package com.naver.plug.cafe.ui.write.model;

import android.text.Html;
import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an article body (HTML) into contents and back.
 */
public class ContentParser {
    /**
     * Group 1 is the tag name, group 2 the double-quoted src, group 3 an optional double-quoted
     * poster after src, and a closing video tag right after is consumed too; e.g. a video tag with
     * src a.mp4 and poster b.jpg gives video, a.mp4, b.jpg.
     */
    private static final Pattern MEDIA = Pattern.compile(
            "<(img|video)\\s[^>]*?src=\"([^\"]*)\"(?:[^>]*?poster=\"([^\"]*)\")?[^>]*>(?:</video>)?",
            Pattern.CASE_INSENSITIVE);

    public static List<Content> fromContents(String html) {
        List<Content> contents = new ArrayList<>();
        Matcher m = MEDIA.matcher(html);
        // End of the previous match; the text between matches is flushed before each media block.
        int last = 0;
        while (m.find()) {
            addText(contents, html.substring(last, m.start()));
            if ("img".equalsIgnoreCase(m.group(1))) {
                contents.add(new ImageAttachment(m.group(2), null));
            } else {
                contents.add(new VideoAttachment(m.group(2), m.group(3), null));
            }
            last = m.end();
        }
        // Flushes the trailing text; e.g. hi, then an img tag with src x, then bye yields Text hi,
        // image x, Text bye.
        addText(contents, html.substring(last));
        return contents;
    }

    public static List<Content> fromResolvedMedia(List<Responses.ArticleProperty.ResolvedMedia> medias) {
        List<Content> contents = new ArrayList<>();
        for (Responses.ArticleProperty.ResolvedMedia media : medias) {
            // Codes I, M and T map to image (thumbnail as URL), video (param as URL, thumbnail as
            // poster) and text markup; any other code keeps its raw markup.
            if ("I".equals(media.mediaType)) {
                contents.add(new ImageAttachment(media.thumbnail, null));
            } else if ("M".equals(media.mediaType)) {
                contents.add(new VideoAttachment(media.param, media.thumbnail, null));
            } else if ("T".equals(media.mediaType)) {
                addText(contents, media.htmlTag);
            } else {
                contents.add(new Unsupported(media.htmlTag));
            }
        }
        return contents;
    }

    public static String toHtml(List<Content> contents) {
        StringBuilder builder = new StringBuilder();
        for (Content content : contents) {
            builder.append(content.toHtml());
        }
        return builder.toString();
    }

    private static void addText(List<Content> contents, String html) {
        // Null or empty slices, such as the gap between two adjacent tags, add nothing.
        if (TextUtils.isEmpty(html)) {
            return;
        }
        // paragraphs become line breaks; the rest of the markup is dropped
        String text = Html.fromHtml(html.replaceAll("(?i)</p>\\s*<p>", "<br>")).toString().trim();
        // Text that is blank after conversion is dropped, so no empty blocks appear.
        if (!text.isEmpty()) {
            contents.add(new Text(text));
        }
    }

    /**
     * Media this SDK cannot show (kept as it came); the article is then read as a web page.
     */
    public static class Unsupported extends Content {
        private final String html;

        Unsupported(String html) {
            this.html = html;
        }

        @Override
        public String toHtml() {
            // Null markup renders as nothing rather than the word null.
            return html == null ? "" : html;
        }
    }
}
