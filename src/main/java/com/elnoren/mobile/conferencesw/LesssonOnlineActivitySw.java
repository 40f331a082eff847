package com.elnoren.mobile.conferencesw;

import android.app.Activity;

/**
 * The online lesson's screen, which the lesson's ongoing notification and its floating window
 * bring back (its content comes with the lesson's start).
 */
public class LesssonOnlineActivitySw extends Activity {
}
