package com.elnoren.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import com.elnoren.mobile.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    @Test
    public void aButtonTellsItsListenerThenCloses() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage("m");
        dialog.setPositiveButton(R.string.app_name, (d, which) -> heard.add("click " + which))
                .setNegativeButton(R.string.app_name, null);
        dialog.setOnDismissListener(d -> heard.add("dismiss"));
        dialog.show();

        ((Button) dialog.findViewById(R.id.btn_dialog_negative)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        dialog.show();
        ((Button) dialog.findViewById(R.id.btn_dialog_positive)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[dismiss, click " + DialogInterface.BUTTON_POSITIVE + ", dismiss]", heard.toString());
    }

    @Test
    public void theCountDownButtonCountsAndPressesItselfAtZero() {
        CustomerCountDownDialog dialog = new CustomerCountDownDialog(activity);
        dialog.setCountDownButton(R.string.app_name, (d, which) -> heard.add("click"), 3, 1);
        dialog.setOnDismissListener(d -> heard.add("dismiss"));
        dialog.show();
        Button button = dialog.findViewById(R.id.btn_dialog_positive);
        assertEquals("Elnoren (3)", button.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Elnoren (2)", button.getText().toString());
        assertTrue(dialog.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        assertEquals("[click, dismiss]", heard.toString());
    }
}
