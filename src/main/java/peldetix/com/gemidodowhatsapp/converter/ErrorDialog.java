/*
 * Shows a modal error alert built from string resource ids, with a single OK button. With
 * mainOnDismiss set, OK also starts MainActivity with CLEAR_TOP, which removes any activities
 * stacked above an existing MainActivity in the task. The owning activity is never finished here
 * directly.
 */
package peldetix.com.gemidodowhatsapp.converter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import peldetix.com.gemidodowhatsapp.app.MainActivity;
import peldetix.gemidomaker.R;

public class ErrorDialog {
    private Activity activity = null;

    public ErrorDialog(Activity activity) {
        this.activity = activity;
    }

    public void showError(int title, int error, boolean mainOnDismiss) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
        dialog.setTitle(title);
        dialog.setMessage(error);
        // Not cancelable, so OK is the only way out and the return to MainActivity can't be
        // skipped by the back key.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (mainOnDismiss) {
                    // Finish directly
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
}
