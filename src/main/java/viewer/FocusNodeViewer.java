package viewer;

import android.content.Intent;
import android.text.TextUtils;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.wellelor.screenreader.labeling.LabelDialogWrapperActivity;
import com.wellelor.screenreader_huawei.R;
import com.wellelor.screenreader_huawei.ScreenReaderService;

/**
 * Label adaption of the focused node: opens the custom-label dialog for the node's view, so an
 * unlabelled control can be given a spoken label.
 */
public class FocusNodeViewer {
    private final ScreenReaderService service;

    public FocusNodeViewer(ScreenReaderService service) {
        this.service = service;
    }

    /** A node without a view id can't keep a label; that is spoken instead. */
    public void show(AccessibilityNodeInfoCompat node) {
        String viewId = node.getViewIdResourceName();
        if (TextUtils.isEmpty(viewId) || node.getPackageName() == null) {
            service.announce(service.getString(R.string.label_not_possible), 2, 0);
            return;
        }
        service.startActivity(new Intent(service, LabelDialogWrapperActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("dialog_type", 1)
                .putExtra("resource_name", viewId)
                .putExtra("pkg_name", node.getPackageName().toString()));
    }
}
