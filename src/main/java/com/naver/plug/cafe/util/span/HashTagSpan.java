/*
 * Styles a hashtag run of text as bold, coloured and not underlined, and on a tap hands its
 * HTML-unescaped text to an optional listener, tagged as a hash click.
 */
package com.naver.plug.cafe.util.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.naver.plug.cafe.util.TextHelper;

public class HashTagSpan extends ClickableSpan implements ContentSpanFactory.ContentSpan {
	private int color;
	private String text;
	private SpanClickListener clickListener;

	public HashTagSpan(int color, String text, SpanClickListener clickListener) {
		this.color = color;
		this.text = text;
		this.clickListener = clickListener;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		return this.text;
	}

	@Override
	public void onClick(View widget) {
		// A null listener makes the tap do nothing. The stored text is unescaped on every click,
		// so the listener gets whatever value setText last stored.
		if (clickListener != null) {
			clickListener.onClick(ContentSpanFactory.ContentSpanType.HASH_CLICKABLE, TextHelper.unescapeHtml(text));
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
		ds.setUnderlineText(false);
	}
}
