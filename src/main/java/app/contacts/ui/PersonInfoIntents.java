/*
 * Builds the explicit intent for PersonInfoActivity, carrying the puid under the same extra key
 * the activity reads back.
 */
package app.contacts.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Intents that open a person's info screen.
 */
public class PersonInfoIntents {
    public static final String EXTRA_PUID = "puid";

    public static Intent create(Context context, String puid) {
        return new Intent(context, PersonInfoActivity.class).putExtra(EXTRA_PUID, puid);
    }
}
