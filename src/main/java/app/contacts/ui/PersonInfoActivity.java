/*
 * Reads the puid from the launching intent and shows it in the puid line at once. It then observes
 * the repository's one-shot LiveData to fill the name.
 */
package app.contacts.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.contacts.data.repository.ContactRepository;

/**
 * A person's info: the name and the puid. The puid shows at once; the name once the person is
 * loaded, and the puid stands in for it when nobody knows the person.
 */
public class PersonInfoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        final String puid = getIntent().getStringExtra(PersonInfoIntents.EXTRA_PUID);
        final TextView nameView = findViewById(R.id.tv_person_name);
        ((TextView) findViewById(R.id.tv_person_puid)).setText(getString(R.string.person_info_puid, puid));
        // Observing with this activity as owner delivers the value only while it is started and
        // drops the observer on destroy. A recreated activity starts a new lookup.
        ContactRepository.getInstance(this).getPersonInfo(puid).observe(this, new Observer<ContactPersonInfo>() {
            @Override
            public void onChanged(ContactPersonInfo person) {
                nameView.setText(person != null ? person.getShowName() : puid);
            }
        });
    }
}
