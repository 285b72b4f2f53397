/*
 * Makes a span of text open AgreementActivity for a given link type when tapped, and draws it in
 * the theme's secondary activated colour without an underline.
 */
package lanbetor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.huawei.accessibility.ailib.ui.AgreementActivity;

import telrozo.util.SafeUtils;
import telrozo.util.TextStyleUtils;

public class TermsAndPrivacyClickableSpan extends ClickableSpan {
    private static final String TAG = "TermsAndPrivacyClickableSpan";

    public final Context context;
    public final String linkType;

    public TermsAndPrivacyClickableSpan(Context context, String linkType) {
        this.context = context;
        this.linkType = linkType;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        Log.i(TAG, "Link type： " + linkType);
        bundle.putString("link-type", linkType);
        bundle.putString("privacy-tag", "default");
        Intent intent = new Intent(context, AgreementActivity.class);
        // The new-task flag lets the activity start from a context that may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        SafeUtils.safeStartActivity(context, intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (ds != null) {
            // The colour comes from the theme attribute named "textColorSecondaryActivated"; the
            // null check skips styling when no paint is passed.
            ds.setColor(TextStyleUtils.getThemeColor("textColorSecondaryActivated", context));
            ds.setUnderlineText(false);
        }
    }
}
