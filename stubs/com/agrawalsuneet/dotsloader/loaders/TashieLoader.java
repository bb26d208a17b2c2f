// Stand-in for the dots loader library's TashieLoader: a row of small dots; startLoading() starts
// them fading in and out one after another.
package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

public class TashieLoader extends LinearLayout {
    private static final int DOTS = 5;

    public TashieLoader(Context context) {
        this(context, null);
    }

    public TashieLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < DOTS; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFF9E9E9E);
            View view = new View(context);
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
    }

    /** Starts the animation: each dot fades out and in, repeating, a little after the one before. */
    public void startLoading() {
        for (int i = 0; i < getChildCount(); i++) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0.2f);
            fade.setDuration(500);
            fade.setStartOffset(i * 100L);
            fade.setRepeatMode(Animation.REVERSE);
            fade.setRepeatCount(Animation.INFINITE);
            getChildAt(i).startAnimation(fade);
        }
    }
}
