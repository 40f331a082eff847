/*
 * Builds a message dialog from the dialog_customer layout that callers fill through chained
 * setters before showing it. The constructor looks up every view once, so the setters only change
 * text, visibility and click handlers. Both button setters go through bind, which wraps the
 * caller's listener so that a click reports the matching DialogInterface constant and then always
 * dismisses the dialog.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The app's message dialog: an optional title, a message, an optional view of the caller's, and up to two
 * buttons. A button first tells its listener, then closes the dialog.
 */
public class CustomerDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout customLayout;
    private final Button negativeButton;
    private final Button positiveButton;

    public CustomerDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android refuses window features once content is
        // set. With the title bar removed, titleView is the only title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customer);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background means only the layout's own background is drawn
            // behind the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        titleView = findViewById(R.id.tv_dialog_title);
        messageView = findViewById(R.id.tv_dialog_message);
        customLayout = findViewById(R.id.fl_dialog_custom);
        negativeButton = findViewById(R.id.btn_dialog_negative);
        positiveButton = findViewById(R.id.btn_dialog_positive);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Overrides Dialog's title, so it returns void and cannot be chained. A null or "" title
        // hides the title row instead of showing an empty line.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public CustomerDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Shows {@code view} below the message. */
    public CustomerDialog setCustomView(View view) {
        // Replaces any earlier custom view, so only one is ever shown. The view must not already
        // have a parent, or addView throws.
        customLayout.removeAllViews();
        customLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        customLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param listener told with {@link DialogInterface#BUTTON_POSITIVE}; may be null, the button then only
     *                 closes the dialog
     */
    public CustomerDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        bind(positiveButton, getContext().getText(textId), listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    /**
     * @param listener told with {@link DialogInterface#BUTTON_NEGATIVE}; may be null
     */
    public CustomerDialog setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        bind(negativeButton, getContext().getText(textId), listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    Button getPositiveButton() {
        return positiveButton;
    }

    private void bind(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
                      final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs while the dialog is still showing, and dismiss follows
                    // whatever it does, so a listener cannot keep the dialog open.
                    listener.onClick(CustomerDialog.this, which);
                }
                dismiss();
            }
        });
    }
}
