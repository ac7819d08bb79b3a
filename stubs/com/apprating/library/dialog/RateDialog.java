// Stand-in for the rating library's dialog: counts launches and, from the threshold on, asks the
// user to rate the app or send feedback until one of them is chosen.
package com.apprating.library.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateDialog {

    public static class Builder {
        private static final int DEFAULT_THRESHOLD = 5;

        private final Context context;
        private final String packageName;
        private final SharedPreferences prefs;
        private int threshold = DEFAULT_THRESHOLD;
        private String supportEmail;

        public Builder(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
            this.prefs = context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
        }

        public Builder setDefaults() {
            threshold = DEFAULT_THRESHOLD;
            supportEmail = null;
            return this;
        }

        public Builder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder setSupportEmail(String supportEmail) {
            this.supportEmail = supportEmail;
            return this;
        }

        /**
         * Counts this launch; shows the dialog once the count reaches the threshold, unless the user
         * already rated or sent feedback. "Later" starts the count again.
         */
        public void show() {
            if (prefs.getBoolean("done", false)) return;
            int launches = prefs.getInt("launches", 0) + 1;
            prefs.edit().putInt("launches", launches).apply();
            if (launches < threshold) return;

            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setTitle("Enjoying the app?")
                    .setMessage("Please rate it, or tell us what to improve.")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            finish(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        }
                    })
                    .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            prefs.edit().putInt("launches", 0).apply();
                        }
                    });
            if (supportEmail != null) {
                dialog.setNegativeButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
                    }
                });
            }
            dialog.show();
        }

        private void finish(Intent intent) {
            prefs.edit().putBoolean("done", true).apply();
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
