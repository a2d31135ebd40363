/*
 * Click handler for the usage-access dialog. It starts the system settings screen from the
 * activity, then dismisses the dialog, so the dialog is gone when the user comes back.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system's usage-access settings and closes the dialog; the activity shows the data in
 * onResume once the user comes back.
 */
public class DismissDialogListener implements View.OnClickListener {
    private final Activity activity;
    private final Dialog dialog;

    public DismissDialogListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        dialog.dismiss();
    }
}
