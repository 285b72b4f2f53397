/*
 * Builds its screen in code: a ListView with a centred empty-state text, backed by one flat list.
 * That list mixes package-name strings, which are header rows, with Label objects. refresh
 * rebuilds the list from LabelStore on every resume and after each removal. The adapter styles the
 * two kinds of row differently and disables the headers, so the click handlers can cast any
 * clicked row to Label. The LabelManager is used only for removal and is shut down with the
 * activity.
 */
package com.wellelor.screenreader.labeling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.screenreader.ThemeUtils;
import com.wellelor.screenreader_huawei.R;
import label.Label;

/**
 * The custom labels, listed per package: a row with the app's name, then its labels (text and
 * view). Tapping a label edits it in LabelDialogWrapperActivity; a long press offers to remove it.
 */
public class LabelManagerSummaryActivity extends Activity {
    private LabelManager labelManager;
    /** Package names (header rows) and labels. */
    private final List<Object> rows = new ArrayList<>();
    private ArrayAdapter<Object> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so it is in place before any view is
        // created.
        ThemeUtils.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_title_label_management);
        labelManager = new LabelManager(this);

        final ListView list = new ListView(this);
        list.setId(android.R.id.list);
        final TextView empty = new TextView(this);
        empty.setText(R.string.label_manager_no_labels);
        empty.setGravity(Gravity.CENTER);
        final ViewGroup root = new FrameLayout(this);
        root.addView(list);
        root.addView(empty);
        // The text shows only while the adapter is empty. refresh adds a header only together with
        // a label, so an empty store leaves no rows at all.
        list.setEmptyView(empty);
        setContentView(root);

        adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            @Override
            public boolean isEnabled(int position) {
                // Header rows are disabled, so clicks and long presses reach only Label rows, and
                // the handlers below rely on that when they cast.
                return rows.get(position) instanceof Label;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final Object row = rows.get(position);
                final TextView text1 = view.findViewById(android.R.id.text1);
                final TextView text2 = view.findViewById(android.R.id.text2);
                // Views are recycled, so the typeface is set on every bind. Otherwise a reused
                // header view would leave a label row bold.
                text1.setTypeface(null, row instanceof Label ? Typeface.NORMAL : Typeface.BOLD);
                if (row instanceof Label) {
                    text1.setText(((Label) row).getText());
                    text2.setText(((Label) row).getViewName());
                } else {
                    // A header shows the app's name, with the package name beneath it.
                    text1.setText(getAppName((String) row));
                    text2.setText((String) row);
                }
                return view;
            }
        };
        list.setAdapter(adapter);
        // Opens the edit dialog with the tapped label's id. When it closes, onResume reloads the
        // list.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, LabelDialogWrapperActivity.class).putExtra("dialog_type", 2)
                        .putExtra("label_id", ((Label) rows.get(position)).getId())));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            final Label label = (Label) rows.get(position);
            new AlertDialog.Builder(this, ThemeUtils.getAlertDialogTheme(this))
                    .setMessage(getString(R.string.label_remove_message, label.getText()))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // removeLabel deletes the label and broadcasts a cache refresh. refresh
                        // then rebuilds the rows at once, which also drops the package header once
                        // its last label is gone.
                        labelManager.removeLabel(label);
                        refresh();
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    private CharSequence getAppName(String packageName) {
        final PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            // For a package that is not installed, the header falls back to the package name.
            return packageName;
        }
    }

    /** Labels come by package, so a header row goes before each package's first label. */
    private void refresh() {
        rows.clear();
        for (Label label : LabelStore.getAllLabels()) {
            // The last row is always a Label here, because a header is added only immediately
            // before its label. For labels in packages a, a, b the rows are: header a, label,
            // label, header b, label. This depends on getAllLabels sorting by package name.
            if (rows.isEmpty() || !label.getPackageName().equals(((Label) rows.get(rows.size() - 1)).getPackageName())) {
                rows.add(label.getPackageName());
            }
            rows.add(label);
        }
        // The adapter holds this same list, so notifying it is enough to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also shows what the edit dialog changed.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the manager's refresh receiver, if one was registered, and stops its loader
        // context.
        labelManager.shutdown();
        super.onDestroy();
    }
}
