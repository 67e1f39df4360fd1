// Stand-in for the forked com.github.clans.fab FloatingActionButton: a round labelled button with a "NEW" badge.
package com.github.clans.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FloatingActionButton extends TextView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showNewIcon;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        if (getBackground() == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0xff19d3c6);
            setBackground(circle);
        }
        badgePaint.setColor(Color.RED);
    }

    public void setShowNewIcon(boolean show) {
        showNewIcon = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showNewIcon) {
            float r = getWidth() / 8f;
            canvas.drawCircle(getWidth() - r, r, r, badgePaint);
        }
    }
}
