// Stand-in for the animated circle loading view: shows the percent as text and the end state as a
// word in its own colour, without the animation.
package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AnimatedCircleLoadingView extends FrameLayout {

    private TextView text;

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a new run at 0 %.
     */
    public void a() {
        removeAllViews();
        text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(32);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showState("0 %", Color.WHITE);
    }

    public void setPercent(int percent) {
        showState(percent + " %", Color.WHITE);
    }

    /**
     * Success.
     */
    public void b() {
        showState("Done", Color.GREEN);
    }

    /**
     * Failure.
     */
    public void c() {
        showState("Failed", Color.RED);
    }

    private void showState(String state, int color) {
        if (text == null) return;
        text.setText(state);
        text.setTextColor(color);
    }
}
