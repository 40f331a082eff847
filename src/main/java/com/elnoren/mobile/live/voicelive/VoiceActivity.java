/*
 * Shows and controls the voice broadcast that VoiceFloatWindow hosts. onCreate registers this
 * screen as the window's listener and starts the broadcast only when none is on and the intent
 * carries params. It then paints the current status at once, so the text is right even when the
 * screen reopens on a running broadcast. Later changes arrive through onStatusChanged, and
 * onDestroy unregisters so the shared window does not keep calling a finished screen.
 */
package com.elnoren.mobile.live.voicelive;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;

import live.voice.VoiceBallListener;
import live.voice.VoiceFloatWindow;

/**
 * The voice live screen: starts the broadcast of its "voiceParams" extra in the floating ball, shows how it
 * goes, and stops it. Tapping the ball comes back here while the broadcast goes on.
 */
public class VoiceActivity extends Activity implements VoiceBallListener {
    public static final String EXTRA_PARAMS = "voiceParams";

    private TextView statusText;
    private Button stopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_live);
        statusText = findViewById(R.id.tvVoiceStatus);
        stopButton = findViewById(R.id.btnVoiceStop);
        VoiceFloatWindow window = VoiceFloatWindow.getInstance();
        window.setListener(this);
        VoiceParams params = (VoiceParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
        // Reopening from the ball finds the window already showing, so the extra is ignored and
        // the running broadcast is not restarted.
        if (!window.isShowing() && params != null) {
            window.start(this, params);
        }
        // With no window, 3 (stopped) is shown, which also disables the stop button.
        onStatusChanged(window.isShowing() ? window.getStatus() : 3);
        stopButton.setOnClickListener(v -> VoiceFloatWindow.getInstance().stop());
    }

    @Override
    public void onStatusChanged(int status) {
        switch (status) {
            case 1:
                statusText.setText(R.string.vl_status_live);
                break;
            case 2:
                statusText.setText(R.string.vl_status_error);
                break;
            case 3:
                statusText.setText(R.string.vl_status_stopped);
                break;
            // Any other value, including STATUS_CONNECTING (0), reads as connecting.
            default:
                statusText.setText(R.string.vl_status_connecting);
                break;
        }
        // Stop stays enabled while connecting or after an error, so a failed push can still be
        // torn down.
        stopButton.setEnabled(status != 3);
    }

    @Override
    protected void onDestroy() {
        // Clears only if this screen is still the listener, so a newer VoiceActivity that
        // registered after this one keeps its updates.
        VoiceFloatWindow.getInstance().clearListener(this);
        super.onDestroy();
    }
}
