/*
 * Imports labels from the data URI of the launching intent. The activity asks the user whether to
 * skip existing labels or override them, runs a LabelImporter with that choice and reports the
 * result in a toast. A missing intent or URI shows the failure toast and finishes at once. The
 * activity finishes when the dialog is dismissed, while the import reports its result through
 * application-context toasts, so those can appear after the activity is gone.
 */
package com.wellelor.screenreader.labeling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.screenreader.ThemeUtils;
import com.wellelor.screenreader_huawei.R;

@SuppressWarnings({"JavadocReference", "unused"})
public class LabelImportActivity extends Activity {

    // Uses the application context so the toast is not tied to this activity, which is often
    // finishing when it is shown.
    private void showImportFailed() {
        final Context context = getApplicationContext();
        final int duration = Toast.LENGTH_SHORT;

        final Toast toast = Toast.makeText(context, R.string.label_import_failed, duration);
        toast.show();
    }

    @SuppressWarnings("deprecation")
    private void showImportDialog(final Uri uri) {
        /**点击确定按钮的时候，不会覆盖旧的标签
         * 点击取消按钮的时候，则覆盖旧的标签
         */
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button (skip) sets false and the negative button (override) sets
                // true; any other which value keeps the default of true.
                boolean overrideLabels = true;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    overrideLabels = false;
                    dialog.dismiss();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    overrideLabels = true;
                    dialog.dismiss();
                }

                // A new importer is made for each click and is shut down in whichever callback
                // reports its result.
                final LabelImporter importer = new LabelImporter(getApplicationContext());

                importer.importLabels(uri, overrideLabels, new LabelImporter.LabelImportListener() {
                    @Override
                    public void onImportSucceeded(int numLabelsReplaced) {
                        final Context context = getApplicationContext();
                        //导入成功的提示文本
                        final String text = getResources().getQuantityString(
                                R.plurals.label_import_succeeded,
                                numLabelsReplaced, Integer.valueOf(numLabelsReplaced));
                        final int duration = Toast.LENGTH_SHORT;

                        final Toast toast = Toast.makeText(context, text, duration);
                        toast.show();

                        importer.shutdown();
                    }

                    @Override
                    public void onImportFailed() {
                        showImportFailed();

                        importer.shutdown();
                    }
                });
            }
        };

        // Cancelling with back dismisses without calling the click listener, so no import runs;
        // every dismissal finishes the activity.
        AlertDialog dialog = new AlertDialog.Builder(this,
                ThemeUtils.getAlertDialogTheme(LabelImportActivity.this))
                .setMessage(R.string.label_import_dialog_message)
                .setTitle(R.string.label_import)
                .setPositiveButton(R.string.label_import_dialog_skip, listener)
                .setNegativeButton(R.string.label_import_dialog_override, listener)
                .setCancelable(true)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LabelImportActivity.this.finish();
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传递过来的数据
        final Intent intent = getIntent();

        // Both the intent and its data URI must be present; otherwise the user sees the failure
        // toast and no dialog is shown.
        if (intent == null) {
            showImportFailed();
            finish();
            return;
        }

        final Uri uri = intent.getData();

        if (uri == null) {
            showImportFailed();
            finish();
            return;
        }

        showImportDialog(uri);
    }

}
