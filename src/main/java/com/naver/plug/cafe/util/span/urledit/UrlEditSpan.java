/*
 * Colours a URL run in editable text with a fixed blue and reports a fixed span name, leaving text
 * metrics untouched.
 */
package com.naver.plug.cafe.util.span.urledit;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class UrlEditSpan extends MetricAffectingSpan implements NamedSpan {

	@Override
	public void updateMeasureState(TextPaint p) {
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setColor(Color.parseColor("#3972b4"));
	}

	@Override
	public String getSpanName() {
		return "UrlEditSpan";
	}
}
