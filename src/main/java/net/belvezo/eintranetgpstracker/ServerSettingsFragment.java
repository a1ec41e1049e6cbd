/*
 * Edits three connection settings held by PreferencesManager. Building the view shows the up arrow
 * and the settings title and fills the fields from the stored values. The save button writes all
 * three back and pops the back stack. The field references are valid only while the inflated view
 * exists.
 */
package net.belvezo.eintranetgpstracker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.belvezo.eintranetgpstracker.storage.PreferencesManager;

/**
 * Shows and saves the server's subdomain, the user id and the device id. Saving returns to the
 * control screen, which this fragment replaced on the back stack.
 */
public class ServerSettingsFragment extends Fragment {

    private EditText subdomain;
    private EditText userId;
    private EditText deviceId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_server_settings, container, false);
        // ControlFragment turns the up arrow off again when it comes back.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().setTitle(R.string.settings_label);

        subdomain = v.findViewById(R.id.subdomain);
        userId = v.findViewById(R.id.user_id);
        deviceId = v.findViewById(R.id.device_id);
        // The stored values are read again each time the view is built.
        subdomain.setText(PreferencesManager.loadSubdomain(getActivity()));
        userId.setText(PreferencesManager.loadUserId(getActivity()));
        deviceId.setText(PreferencesManager.loadDeviceId(getActivity()));

        v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });
        return v;
    }

    private void onSaveClicked() {
        // Text is saved as typed, with no trimming or check, so an empty field is stored as an
        // empty string.
        PreferencesManager.saveSubdomain(getActivity(), subdomain.getText().toString());
        PreferencesManager.saveUserId(getActivity(), userId.getText().toString());
        PreferencesManager.saveDeviceId(getActivity(), deviceId.getText().toString());
        // All three values are written before leaving; popping shows the fragment that this one
        // replaced.
        getFragmentManager().popBackStack();
    }
}
