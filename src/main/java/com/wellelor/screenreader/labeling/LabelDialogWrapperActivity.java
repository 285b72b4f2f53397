/*
 * Serves as a host that only shows dialogs for adding or editing a text label. onCreate reads
 * dialog_type from the intent: 1 opens an add dialog for the given resource and package, 2 loads a
 * label by id through LabelManager and opens an edit dialog when one is found, and any other value
 * finishes the activity. Both dialogs share three listeners: the text watcher that enables OK only
 * for non-empty text, the editor listener that turns IME Done into an OK click, and the dismiss
 * listener that shuts down the controller and finishes the activity. positiveButton is assigned
 * only after a dialog is shown, so it is null before that.
 */
package com.wellelor.screenreader.labeling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.screenreader.ThemeUtils;
import com.wellelor.screenreader_huawei.R;
import label.Label;

public class LabelDialogWrapperActivity extends Activity {

    /** 界面控制 */
    private LabelManager controller;
    /** 监听文本修改的事件 */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Until a dialog has been shown, positiveButton is null and text changes have no
            // effect on it; in the edit dialog the text is pre-filled before this watcher is
            // added, so the pre-fill never triggers it.
            if (positiveButton != null) {
                positiveButton.setEnabled(!TextUtils.isEmpty(s));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    };
    /** 资源名称 */
    private String resourceName;
    /** 包名 */
    private String packageName;
    /** 编辑标签 */
    private Label label;
    /** 按钮用于确定添加或者修改描述标签 */
    private Button positiveButton;
    /** 监听输入法完成动作 */
    private final OnEditorActionListener editorActionListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done acts only on non-empty text, matching the disabled OK button; callOnClick runs
            // the same click path as a tap on OK.
            if ((positiveButton != null) && (actionId == EditorInfo.IME_ACTION_DONE)
                    && !TextUtils.isEmpty(v.getText())) {
                positiveButton.callOnClick();
                // Returning true consumes the Done action; false lets the editor fall back to its
                // default handling.
                return true;
            }
            return false;
        }
    };
    /** 消失监听 */
    private final OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Both dialogs install this listener, so closing them by OK, Cancel or back always
            // ends in shutting down the controller and finishing the activity.
            controller.shutdown();
            finish();
        }

    };

    /**
     * 显示添加描述标签对话框
     * @param resourceName  资源名称
     * @param packageName   包名
     */
    private void showAddDialog(final String resourceName,
                               final String packageName) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.label_addedit_dialog, null);
        final EditText editText = (EditText) view
                .findViewById(R.id.label_dialog_edit_text);
        editText.setOnEditorActionListener(editorActionListener);
        editText.addTextChangedListener(textWatcher);

        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK saves the entered text as a new label; AlertDialog closes itself after a
                // button click, and that close reaches dismissListener.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    controller.addLabel(resourceName, packageName, editText
                            .getText().toString());
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        };

        final AlertDialog dialog = new AlertDialog.Builder(this,
                ThemeUtils.getAlertDialogTheme(LabelDialogWrapperActivity.this))
                .setView(view).setMessage(getString(R.string.label_dialog_text))
                .setTitle(R.string.label_dialog_title_add)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnDismissListener(dismissListener).setCancelable(true)
                .create();

        // Asks for the soft keyboard to be visible when the dialog appears, so typing can start at
        // once.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // getButton returns the button only once the dialog has been shown, which is why this runs
        // after show(); OK starts disabled because the field starts empty.
        this.positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        this.positiveButton.setEnabled(false);
    }

    /**
     * 显示编辑描述标签对话框
     *
     * @param label 描述标签
     */
    private void showEditDialog(Label label) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.label_addedit_dialog, null);
        final EditText editText = (EditText) view
                .findViewById(R.id.label_dialog_edit_text);
        // Pre-fills the existing text; OK is not disabled in this dialog, so it starts enabled
        // until the first edit re-evaluates it.
        editText.setText(label.getText());
        editText.setOnEditorActionListener(editorActionListener);
        editText.addTextChangedListener(textWatcher);

        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Edit the label
                    LabelDialogWrapperActivity.this.label.setText(editText.getText().toString());
                    // The label is changed in place, with its timestamp in epoch milliseconds,
                    // before the whole object goes to updateLabel.
                    LabelDialogWrapperActivity.this.label.setTimestamp(System.currentTimeMillis());
                    controller.updateLabel(LabelDialogWrapperActivity.this.label);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        };

        final AlertDialog dialog = new AlertDialog.Builder(this,
                ThemeUtils.getAlertDialogTheme(LabelDialogWrapperActivity.this))
                .setView(view).setMessage(getString(R.string.label_dialog_text))
                .setTitle(R.string.label_dialog_title_edit)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnDismissListener(dismissListener).setCancelable(true)
                .create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before any content is set; this activity sets no
        // content view and relies on the dialog alone.
        setTitle("");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The controller exists before any dialog opens, because every dialog path and the dismiss
        // listener use it.
        controller = new LabelManager(this);

        // A missing extra gives -1, which falls through to the final branch and finishes the
        // activity.
        int dialogType = getIntent().getIntExtra("dialog_type", -1);

        if (dialogType == 1) {

            resourceName = getIntent().getStringExtra("resource_name");
            // Both the resource name and the package name are required; if either is empty, the
            // activity finishes without showing a dialog.
            if (TextUtils.isEmpty(resourceName)) {
                finish();
                return;
            }

            packageName = getIntent().getStringExtra("pkg_name");
            if (TextUtils.isEmpty(packageName)) {
                finish();
                return;
            }

            showAddDialog(resourceName, packageName);

        } else if (dialogType == 2) {

            // A missing label_id is passed on as -1; the fetch callback handles the case where no
            // label is found.
            long labelId = getIntent().getLongExtra("label_id", -1);
            loadLabel(labelId);

        } else {
            finish();
        }
    }

    /**
     * 加载描述标签
     * @param labeId    描述标签ID
     */
    private void loadLabel(long labeId) {
        // The label arrives through a callback. When it is null, no dialog exists whose dismiss
        // listener could clean up, so the controller is shut down and the activity finished here.
        controller.getLabelForLabelId(labeId, new LabelFetchTask.LabelListener() {

            @Override
            public void onLabelFetched(Label label) {

                if (label != null) {
                    LabelDialogWrapperActivity.this.label = label;
                    showEditDialog(LabelDialogWrapperActivity.this.label);
                } else {
                    controller.shutdown();
                    finish();
                }
            }

        });
    }

}
