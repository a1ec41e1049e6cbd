/*
 * Drives the tracking control screen. Start checks the saved settings and the location permissions
 * and then asks StartStopTrackingService to start; stop asks it to stop. The tracking and upload
 * services report back through local broadcasts on the TRACKING and UPLOAD actions. The fragment
 * registers for these before sending a request, and unregisters on stop, when tracking fails and
 * when tracking stops. Those reports move a status dot and label between pending, on, off and
 * failed. The uploadPending flag is kept across recreation in the saved state and decides on
 * resume whether to wait for a first upload or show tracking as on at once.
 */
package net.belvezo.eintranetgpstracker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.belvezo.eintranetgpstracker.api.ServerApiHelper;
import net.belvezo.eintranetgpstracker.services.StartStopTrackingService;
import net.belvezo.eintranetgpstracker.services.UploadToServerService;
import net.belvezo.eintranetgpstracker.storage.PreferencesManager;
import net.belvezo.eintranetgpstracker.utils.RuntimePermissionManager;

public class ControlFragment extends Fragment {

    /**
     * True until an OK upload broadcast arrives; starts true so a fresh screen with tracking
     * enabled waits for the first upload.
     */
    private boolean uploadPending = true;

    private Holder    holder;
    /**
     * Forwards upload results; only registered while the fragment is waiting for service reports.
     */
    private BroadcastReceiver uploadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUploadBroadcastReceived(context, intent);
        }
    };
    /**
     * Forwards started, stopped and failed reports from the start/stop service.
     */
    private BroadcastReceiver startStopReceiver       = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStartStopBroadcastReceived(context, intent);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_control, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getActivity().setTitle(R.string.app_name);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound here, so the indicator methods below rely on onViewCreated having
        // run first.
        holder = new Holder(view);
        if (savedInstanceState != null) {
            // Same key as onSaveInstanceState; a missing key reads as false, which shows tracking
            // as on directly.
            uploadPending = savedInstanceState.getBoolean("enabled", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The decision comes from the stored preference, not from querying the service.
        if (PreferencesManager.loadTrackingEnabled(getActivity())) {
            Log.i(getClass().getSimpleName(), "tracking is marked as enabled");
            // Example: tracking enabled on a fresh screen gives uploadPending true, so the
            // receivers are registered and the label shows pending. Once an OK upload arrives, the
            // flag is cleared and later resumes go straight to on.
            if (uploadPending) {
                enableReceivers();

                trackingStarted();
            } else {
                onUploadComplete();
            }
        } else {
            Log.i(getClass().getSimpleName(), "tracking is marked as disabled");
            trackingStopped();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registrations in onResume and in the start/stop helpers, so reports are
        // only handled while the screen is showing.
        disableReceivers();
    }

    private void enableReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadBroadcastReceiver, new IntentFilter("net.belvezo.location.UPLOAD"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(startStopReceiver, new IntentFilter("net.belvezo.location.TRACKING"));
    }

    private void disableReceivers() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(startStopReceiver);
    }

    /**
     * Reports bad settings by throwing NullPointerException, which onStartClicked catches. It
     * returns normally only when the user id, device id and subdomain are all non-empty and
     * ServerApiHelper accepts them.
     */
    private void assertSettingsValid() {
        String userId     = PreferencesManager.loadUserId(getActivity());
        String deviceId   = PreferencesManager.loadDeviceId(getActivity());
        String subdomain  = PreferencesManager.loadSubdomain(getActivity());

        // the helper rejects settings it cannot build a server address from
        try {
            new ServerApiHelper(subdomain, userId, deviceId);
        } catch (Exception e) {
            // Turns any rejection by the helper into the same empty-subdomain failure checked
            // below.
            subdomain = null;
        }

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(subdomain)) {
            throw new NullPointerException("invalid settings. something not set");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission manager uses this result to call back the callback passed in
        // onStartClicked.
        RuntimePermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the flag so a rotation does not reset the screen to pending.
        outState.putBoolean("enabled", uploadPending);
    }

    protected void showRationale(final RuntimePermissionManager.PermissionRequest request) {
        // The Cancel and Grant buttons hand the user's choice back to the pending request through
        // cancel or proceed.
        new AlertDialog.Builder(getActivity())
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setTitle(getString(R.string.dialogWarningTitle))
                .setMessage(getString(R.string.message_permission_location))
                .show();
    }

    protected void onPermissionGranted() {
        startTrackingService();
    }

    protected void onPermissionDenied() {
        Toast.makeText(getActivity(), R.string.error_message_permission_not_granted, Toast.LENGTH_LONG).show();
    }

    private void startTrackingService() {
        // The receivers are registered before the service starts, so its started or failed
        // broadcast cannot be missed.
        enableReceivers();
        Intent serviceIntent = new Intent(getActivity(), StartStopTrackingService.class);
        serviceIntent.putExtra(StartStopTrackingService.ACTION, StartStopTrackingService.ACTION_START);
        ComponentName component = getActivity().startService(serviceIntent);
        // startService returns null when the service component cannot be found, so failure is
        // shown at once.
        if (component == null) {
            trackingFailed();
        }
    }

    private void stopTrackingService() {
        // Registering here lets the service's stopped broadcast reach trackingStopped, which then
        // unregisters both receivers.
        enableReceivers();
        Intent serviceIntent = new Intent(getActivity(), StartStopTrackingService.class);
        serviceIntent.putExtra(StartStopTrackingService.ACTION, StartStopTrackingService.ACTION_STOP);
        getActivity().startService(serviceIntent);
    }

    public void onUploadBroadcastReceived(Context context, Intent intent) {
        // A missing extra reads as 0, and that or any other value is ignored.
        int result = intent.getIntExtra(UploadToServerService.EXTRA_RESULT, 0);
        String message = intent.getStringExtra(UploadToServerService.EXTRA_MESSAGE);
        // Only OK and FAILED are acted on; OK switches the indicator to on.
        switch (result) {
            case UploadToServerService.UPLOAD_RESULT_OK:
                onUploadComplete();
                break;
            case UploadToServerService.UPLOAD_RESULT_FAILED:
                onUploadFailed(message);
                break;
        }
    }

    private void onStartStopBroadcastReceived(Context context, Intent intent) {
        // A missing extra reads as 0, and other values are ignored.
        int result = intent.getIntExtra(StartStopTrackingService.EXTRA_STATE, 0);
        switch (result) {
            case StartStopTrackingService.STATE_STARTED:
                trackingStarted();
                break;
            case StartStopTrackingService.STATE_STOPPED:
                trackingStopped();
                break;
            case StartStopTrackingService.STATE_FAILED:
                trackingFailed();
                break;
        }
    }

    private void trackingStarted() {
        // A report can arrive after the fragment is detached; UI updates are skipped then.
        if (getActivity() != null) {
            holder.statusLabel.setText(R.string.indicator_pending_label);
            holder.statusPoint.setBackgroundResource(R.drawable.indicator_pending);
        }
    }

    private void trackingStopped() {
        if (getActivity() != null) {
            // Once tracking is off no more reports are expected, so both receivers are dropped.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(startStopReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadBroadcastReceiver);
            holder.statusLabel.setText(R.string.indicator_off_label);
            holder.statusPoint.setBackgroundResource(R.drawable.indicator_off);
        }
    }

    private void trackingFailed() {
        // Unregisters both receivers so later reports from a failed start do not change the failed
        // label.
        disableReceivers();
        holder.statusLabel.setText(R.string.indicator_failed_label);
        holder.statusPoint.setBackgroundResource(R.drawable.indicator_off);
    }

    private void onUploadComplete() {
        holder.statusLabel.setText(R.string.indicator_on_label);
        holder.statusPoint.setBackgroundResource(R.drawable.indicator_on);
        // Cleared so later resumes show on without waiting for another upload.
        uploadPending = false;
    }

    private void onUploadFailed(String message) {
        // Shows the service's message briefly and leaves the status indicator unchanged.
        Snackbar.make(holder.root, message, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Holds the views bound by ButterKnife and handles the start, stop and settings taps; it is an
     * inner class so the handlers can call the fragment's private methods.
     */
    class Holder {
        @BindView(R.id.state_point)
        View     statusPoint;
        @BindView(R.id.state_label)
        TextView statusLabel;

        @BindView(R.id.control_root)
        View root;

        Holder(View view) {
            // Fills the annotated fields and wires the click methods through the generated binding
            // class.
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.start)
        void onStartClicked() {
            try {
                // Only the NullPointerException thrown by the check is caught; any other exception
                // propagates.
                ControlFragment.this.assertSettingsValid();
            } catch (NullPointerException e) {

                // The positive button jumps straight to the settings screen so the user can fix
                // the missing values.
                new AlertDialog.Builder(ControlFragment.this.getActivity())
                        .setTitle(R.string.settings_label)
                        .setMessage(R.string.dialogSeetingsMessage)
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .setPositiveButton(R.string.settings_label, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onSettingsClicked();
                            }
                        })
                        .create()
                        .show();

                // Returns early so neither permissions nor the service are touched while the
                // settings are invalid.
                return;
            }

            // Asks for coarse and fine location. Only a grant starts the service; a denial, with
            // or without never-ask-again, just shows a toast.
            RuntimePermissionManager.hasPermissions(ControlFragment.this,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                    new RuntimePermissionManager.OnPermissionResultCallback() {
                        @Override
                        public void showRationale(RuntimePermissionManager.PermissionRequest request) {
                            ControlFragment.this.showRationale(request);
                        }

                        @Override
                        public void onPermissionGranted() {
                            ControlFragment.this.onPermissionGranted();
                        }

                        @Override
                        public void onPermissionDenied(boolean neverAskAgain) {
                            ControlFragment.this.onPermissionDenied();
                        }
                    });
        }

        @OnClick(R.id.stop)
        void onStopClicked() {
            ControlFragment.this.stopTrackingService();
        }

        @OnClick(R.id.settings)
        void onSettingsClicked() {
            // Replaces the content container with the settings screen and adds it to the back
            // stack, so pressing back returns here.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.content, new ServerSettingsFragment(), "settings")
                    .addToBackStack("settings")
                    .commit();
        }
    }

}
