/*
 * Robolectric tests that drive the custom-label feature end to end and judge each result by what
 * LabelManager.getNodeText would speak for a node built from a package name and a view resource
 * name. Labels come in through four routes: the add dialog of LabelDialogWrapperActivity, the
 * summary list, a JSON file opened by LabelImportActivity, or direct addLabel calls. Results
 * arrive asynchronously, so the helpers spoken, dialog and importFile poll up to 100 times,
 * sleeping 10 ms and draining the main looper between tries. Several tests open more than one
 * LabelManager or activity on the same application, and their assertions depend on writes made
 * through one being seen by the others.
 */
package com.wellelor.screenreader.labeling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader_huawei.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LabelingTest {
    private static final String PKG = "com.example";
    /**
     * Resource name of the labelled view inside PKG; together with PKG it is the key a label is
     * stored and looked up under.
     */
    private static final String VIEW = "com.example:id/play";
    /**
     * Every manager and activity in a test shares this application, so they also share its label
     * storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives the node only a package and a view id, with no text or description of its own, so any
     * text getNodeText returns has to come from a label.
     */
    private static AccessibilityNodeInfoCompat node(String pkg, String view) {
        final AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.wrap(AccessibilityNodeInfo.obtain());
        node.setPackageName(pkg);
        node.setViewIdResourceName(view);
        return node;
    }

    /** What the manager speaks for the node once its package's labels have loaded (~1 s at most). */
    private static String spoken(LabelManager manager, AccessibilityNodeInfoCompat node) throws Exception {
        // May be null on the first call while the package's labels are still loading; the loop
        // below retries for roughly 1 s. A null that survives the loop means no label, so every
        // assertNull on this helper costs the full wait.
        CharSequence text = LabelManager.getNodeText(node, manager);
        for (int i = 0; i < 100 && text == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            text = LabelManager.getNodeText(node, manager);
        }
        return text == null ? null : text.toString();
    }

    /**
     * Returns as soon as any dialog is recorded, including one shown earlier in the same test;
     * importFile resets the shadow first so that it waits for its own dialog. Yields null if no
     * dialog appears within about 1 s.
     */
    private static AlertDialog dialog() throws Exception {
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the handlers the click posted, such as a save or a finish, before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * dialog_type 1 together with the resource and package extras opens the add dialog for VIEW in
     * PKG; setup() takes the activity through create, start and resume so that its dialog is
     * shown.
     */
    private Activity openAddDialog() {
        return Robolectric.buildActivity(LabelDialogWrapperActivity.class, new Intent()
                .putExtra("dialog_type", 1).putExtra("resource_name", VIEW).putExtra("pkg_name", PKG))
                .setup().get();
    }

    @Test
    public void labelAddedInTheDialogIsSpokenForItsNode() throws Exception {
        final LabelManager service = new LabelManager(app);
        final AccessibilityNodeInfoCompat node = node(PKG, VIEW);
        // Confirms the key starts out unlabelled, so the later "Play" can only have come from the
        // dialog.
        assertNull(spoken(service, node));

        final Activity activity = openAddDialog();
        final AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.label_dialog_edit_text)).setText("Play");
        // Saving both stores the label and finishes the wrapper activity, as the next two
        // assertions check.
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        assertEquals("Play", spoken(service, node));
        // Another view in the same package stays unlabelled, which shows that labels are keyed per
        // view and not per package.
        assertNull(spoken(service, node(PKG, "com.example:id/stop")));
        service.shutdown();
    }

    @Test
    public void emptyLabelTextCannotBeSaved() throws Exception {
        final Activity activity = openAddDialog();
        final AlertDialog dialog = dialog();
        final EditText edit = (EditText) dialog.findViewById(R.id.label_dialog_edit_text);
        // The save button tracks the text: disabled while it is empty, enabled for "x", and
        // disabled again once it is cleared.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        edit.setText("x");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        edit.setText("");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Pressing the keyboard's done action on empty text must neither close the dialog nor save
        // anything; the fresh manager on the next line confirms nothing was stored.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(activity.isFinishing());
        assertNull(spoken(new LabelManager(app), node(PKG, VIEW)));
    }

    @Test
    public void summaryListsLabelsUnderTheirPackages() {
        final LabelManager manager = new LabelManager(app);
        // Labels are added in an order different from the one expected on screen, so the assertion
        // also checks how the list sorts them.
        manager.addLabel("com.other:id/x", "com.other", "Close");
        manager.addLabel(VIEW, PKG, "Play");
        manager.addLabel(app.getPackageName() + ":id/y", app.getPackageName(), "Mine");
        final ListView list = Robolectric.buildActivity(LabelManagerSummaryActivity.class).setup().get()
                .findViewById(android.R.id.list);

        final StringBuilder rows = new StringBuilder();
        // Package headers are disabled rows and labels are enabled ones, so each header is
        // followed by ": " and each label by "; ". Three labels in three packages give six rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1))
                    .getText()).append(list.getAdapter().isEnabled(i) ? "; " : ": ");
        }
        // The app's own package is headed by its app_name string, not by its package name.
        assertEquals(PKG + ": Play; com.other: Close; " + app.getString(R.string.app_name) + ": Mine; ",
                rows.toString());
    }

    @Test
    public void summaryEditsAndRemovesALabel() throws Exception {
        final LabelManager service = new LabelManager(app);
        service.addLabel(VIEW, PKG, "Play");
        final ActivityController<LabelManagerSummaryActivity> summary =
                Robolectric.buildActivity(LabelManagerSummaryActivity.class).setup();
        final ListView list = summary.get().findViewById(android.R.id.list);

        // Position 0 is the PKG header and position 1 is the "Play" label. The click starts an
        // edit intent, which the test then runs by hand in a new LabelDialogWrapperActivity.
        list.performItemClick(null, 1, 1);
        final Intent edit = shadowOf(summary.get()).getNextStartedActivity();
        Robolectric.buildActivity(LabelDialogWrapperActivity.class, edit).setup();
        AlertDialog dialog = dialog();
        final EditText text = (EditText) dialog.findViewById(R.id.label_dialog_edit_text);
        // The edit dialog opens prefilled with the current label text.
        assertEquals("Play", text.getText().toString());
        text.setText("Pause");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pause", spoken(service, node(PKG, VIEW)));

        // Pausing and resuming the summary makes the list reflect the edit before it is
        // long-clicked.
        summary.pause().resume();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // The long click opens a confirmation dialog, and its positive button removes the label.
        // Afterwards the adapter holds 0 rows, so the header goes away together with the package's
        // last label.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
        assertNull(spoken(service, node(PKG, VIEW)));
        service.shutdown();
    }

    private String importFile(String json, int button) throws Exception {
        final File file = new File(app.getCacheDir(), "labels.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes("UTF-8"));
        }
        // Clears the previous dialog so that dialog() waits for the one this import shows.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(LabelImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)))
                .setup();
        click(dialog(), button);
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        final String toast = ShadowToast.getTextOfLatestToast();
        // Clearing the toast here makes the next import wait for its own toast instead of
        // returning this one.
        ShadowToast.reset();
        return toast;
    }

    @Test
    public void importedLabelsAreSpokenAndReplaceOnlyWhenAsked() throws Exception {
        final LabelManager service = new LabelManager(app);
        // One label entry for VIEW in PKG; %s is filled with the text to import.
        final String label = "[{\"package_name\":\"" + PKG + "\",\"view_name\":\"" + VIEW + "\",\"text\":\"%s\"}]";
        assertEquals("1 label imported", importFile(String.format(label, "Play"), DialogInterface.BUTTON_POSITIVE));
        assertEquals("Play", spoken(service, node(PKG, VIEW)));

        // The positive button keeps the existing label: importing "Go" for the same key imports 0
        // labels and "Play" is still spoken. The negative button replaces: the same file imports 1
        // label and "Go" is then spoken. An entry without package_name or view_name fails the
        // whole import with the error toast.
        assertEquals("0 labels imported", importFile(String.format(label, "Go"), DialogInterface.BUTTON_POSITIVE));
        assertEquals("Could not import labels", importFile("[{\"text\":\"Go\"}]", DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Play", spoken(service, node(PKG, VIEW)));
        assertEquals("1 label imported", importFile(String.format(label, "Go"), DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Go", spoken(service, node(PKG, VIEW)));
        service.shutdown();
    }

    @Test
    public void uninstallingAPackageRemovesItsLabels() throws Exception {
        final LabelManager service = new LabelManager(app);
        service.addLabel(VIEW, PKG, "Play");
        service.addLabel("com.other:id/x", "com.other", "Close");
        final PackageRemovalReceiver receiver = new PackageRemovalReceiver();
        app.registerReceiver(receiver, receiver.getFilter());

        // A plain removal deletes the labels of PKG. The second broadcast carries EXTRA_REPLACING,
        // which marks the package as being updated, so the labels of com.other survive.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        ShadowLooper.idleMainLooper();

        assertNull(spoken(service, node(PKG, VIEW)));
        assertEquals("Close", spoken(service, node("com.other", "com.other:id/x")));
        service.shutdown();
    }

    @Test
    public void dataConsistencyDropsLabelsOfPackagesNoLongerInstalled() throws Exception {
        final LabelManager service = new LabelManager(app);
        final String own = app.getPackageName();
        service.addLabel(own + ":id/y", own, "Mine");
        service.addLabel(VIEW, PKG, "Play");
        // Labels of packages that are not installed are dropped. The test's own package is
        // installed while com.example is not, so only "Mine" remains; the 100 ms sleep and the
        // looper drain let the check finish before the assertions.
        service.ensureDataConsistency();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals("Mine", spoken(service, node(own, own + ":id/y")));
        assertNull(spoken(service, node(PKG, VIEW)));
        service.shutdown();
    }

    @Test
    public void ownTextWinsAndLabelsBelongToTheirLocale() throws Exception {
        final LabelManager service = new LabelManager(app);
        service.addLabel(VIEW, PKG, "Play");
        final AccessibilityNodeInfoCompat described = node(PKG, VIEW);
        // The node's own content description is spoken ahead of its label.
        described.setContentDescription("Go");
        assertEquals("Go", spoken(service, described));

        final Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            // A label is stored under the locale that was current when it was added, so a manager
            // created under the French locale finds none for VIEW. The finally block restores the
            // default locale so that later tests keep the original one.
            assertNull(spoken(new LabelManager(app), node(PKG, VIEW)));
        } finally {
            Locale.setDefault(locale);
        }
        service.shutdown();
    }
}
