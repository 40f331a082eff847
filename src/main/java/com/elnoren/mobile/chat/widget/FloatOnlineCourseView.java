/*
 * Draws a centred white label on a background drawable and turns each touch into either a tap or a
 * drag. DOWN records the finger's screen position and the window's x and y. MOVE turns on dragging
 * once the finger passes the touch slop, then moves the window by the finger's offset. UP clicks
 * only when no drag happened. Attaching to and detaching from the window report this view to
 * FloatWindowHelper.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.lesson.floating.FloatWindowHelper;

/**
 * The small floating window shown over other screens while an online lesson goes on. It is added straight to
 * the window manager; a tap calls its click listener (back to the lesson), a drag moves the window, and the
 * place it is dropped stays in its window parameters.
 */
public class FloatOnlineCourseView extends FrameLayout {
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;
    private boolean dragging;

    public FloatOnlineCourseView(Context context) {
        super(context);
        // The system's distance, in pixels, that a finger may move before the gesture counts as a
        // drag rather than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundResource(R.drawable.bg_float_online_course);
        setContentDescription(context.getString(R.string.float_online_course_description));
        TextView label = new TextView(context);
        label.setText(R.string.float_online_course_label);
        label.setTextColor(Color.WHITE);
        label.setTextSize(13);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FloatWindowHelper.onShown(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        FloatWindowHelper.onHidden(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // windowParams is null when the view is not laid out by the window manager. A drag then
        // moves nothing, but a tap still clicks.
        WindowManager.LayoutParams windowParams =
                params instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) params : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                if (windowParams != null) {
                    downX = windowParams.x;
                    downY = windowParams.y;
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Example: with a slop of 16 px, a move of (10, 10) is about 14.1 px and stays a
                // tap, while (12, 12) is about 17 px and starts dragging. Once on, dragging stays
                // on until the next DOWN.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging && windowParams != null) {
                    // The offset is measured from the DOWN point, not from the last move, so the
                    // window tracks the finger's total travel. The int cast drops the fraction.
                    windowParams.x = downX + (int) dx;
                    windowParams.y = downY + (int) dy;
                    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    windowManager.updateViewLayout(this, windowParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                return true;
            // Other actions, such as CANCEL, are consumed without a click.
            default:
                return true;
        }
    }
}
