/*
 * Stand-in for ViewBadger's BadgeView (the library is not served): a small text badge drawn over a
 * corner of a target view. show() puts the target and the badge together in a FrameLayout that
 * takes the target's place and layout parameters in its parent.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;

    private final View target;
    private final GradientDrawable badgeBackground = new GradientDrawable();
    private int badgePosition = POSITION_TOP_RIGHT;

    /**
     * Here the target is wrapped in a FrameLayout only on the first show(), while the library's
     * BadgeView does that wrapping in its constructor.
     */
    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        badgeBackground.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        badgeBackground.setColor(Color.RED);
        setBackground(badgeBackground);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setVisibility(GONE);
    }

    public void setBadgeBackgroundColor(int color) {
        badgeBackground.setColor(color);
        invalidate();
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            setLayoutParams(badgeLayoutParams());
        }
    }

    public void show() {
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, targetParams);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(this, badgeLayoutParams());
        }
        setVisibility(VISIBLE);
    }

    private FrameLayout.LayoutParams badgeLayoutParams() {
        // Every position other than TOP_LEFT lands top-right in this stub, while the library also
        // has bottom-left, bottom-right and centre positions.
        int horizontal = badgePosition == POSITION_TOP_LEFT ? Gravity.LEFT : Gravity.RIGHT;
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | horizontal);
    }
}
