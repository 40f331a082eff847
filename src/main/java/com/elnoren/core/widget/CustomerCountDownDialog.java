/*
 * setCountDownButton installs the positive button and the count it starts from. onStart then
 * schedules tick on a main-looper Handler. Each tick subtracts the interval and either redraws the
 * label and schedules itself again, or clicks the button. onStop cancels any pending tick, so a
 * dialog that is hidden and shown again resumes from the count it had reached, not from the start.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.R;

/**
 * A {@link CustomerDialog} whose button counts down while the dialog is shown, e.g. "OK (3)", "OK (2)",
 * "OK (1)", and presses itself when the count runs out: the dialog then closes by itself.
 */
public class CustomerCountDownDialog extends CustomerDialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With seconds 3 and interval 1 the button shows 3, then 2, then 1, and the third tick
            // reaches 0 and clicks. With seconds 5 and interval 2 it shows 5, 3, 1, and the tick
            // that reaches -1 clicks.
            secondsLeft -= intervalSeconds;
            if (secondsLeft <= 0) {
                getPositiveButton().performClick();
            } else {
                showCount();
                handler.postDelayed(this, intervalSeconds * 1000L);
            }
        }
    };

    private CharSequence buttonText;
    private int secondsLeft;
    private int intervalSeconds;

    public CustomerCountDownDialog(Context context) {
        super(context);
    }

    /**
     * Sets the counting button.
     *
     * @param listener        told when the button is pressed, by hand or by the count running out
     * @param seconds         the count it starts from
     * @param intervalSeconds how many seconds each step down takes (and counts)
     */
    public CustomerCountDownDialog setCountDownButton(int textId, DialogInterface.OnClickListener listener,
                                                      int seconds, int intervalSeconds) {
        setPositiveButton(textId, listener);
        this.buttonText = getContext().getText(textId);
        this.secondsLeft = seconds;
        this.intervalSeconds = intervalSeconds;
        showCount();
        return this;
    }

    private void showCount() {
        // customer_dialog_count_down is formatted with the button text first and the seconds left
        // second.
        getPositiveButton().setText(getContext().getString(R.string.customer_dialog_count_down, buttonText, secondsLeft));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // buttonText is set only by setCountDownButton, so a dialog without a counting button
        // never starts ticking.
        if (buttonText != null) {
            // Removing the pending tick first keeps a repeated onStart from running two ticks,
            // which would count down twice as fast.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, intervalSeconds * 1000L);
        }
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(tick);
        super.onStop();
    }
}
