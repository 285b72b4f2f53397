/*
 * Wraps a template OCR result as a Card of type 6: an error code plus a list of TemplateData
 * entries, carried as Bundles. fromBundle reads only bundles tagged with card_type 6 and converts
 * each nested Bundle through TemplateData.fromBundle. toBundle writes the tag and nests each
 * entry's own bundle, so the two methods mirror each other. setCard copies the fields from another
 * TemplateText into this one.
 */
package com.huawei.hiai.vision.visionkit.text.templateocr;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.text.Card;

import java.util.ArrayList;
import java.util.List;

public class TemplateText extends Card {
    private static final int ERROR_CODE = -1;

    @SerializedName("errorCode")
    private int mErrorCode = -1;

    @SerializedName("templateDataList")
    private List<TemplateData> mTemplateDataList = null;

    /**
     * A null bundle, or one whose card_type is not 6, gives a fresh object with error code -1 and
     * a null list. Elements of template_data that are not Bundles are skipped, so three elements
     * with one non-Bundle give a two-entry list.
     */
    public static TemplateText fromBundle(Bundle bundle) {
        TemplateText template = new TemplateText();
        boolean isEmpty = bundle == null;
        if (!isEmpty) {
            isEmpty = bundle.getInt("card_type") != 6;
        }
        if (!isEmpty) {
            template.setErrorCode(bundle.getInt("template_error_code"));
            ArrayList<Parcelable> templateData = bundle.getParcelableArrayList("template_data");
            if (templateData == null) {
                return template;
            }
            ArrayList<TemplateData> templateDataTmp = new ArrayList<>(templateData.size());
            for (Parcelable parcelable : templateData) {
                if (parcelable instanceof Bundle) {
                    templateDataTmp.add(TemplateData.fromBundle((Bundle) parcelable));
                }
            }
            template.setTemplateData(templateDataTmp);
        }
        return template;
    }

    @Override // com.huawei.hiai.vision.visionkit.text.Card
    public void setCard(Card src) {
        // Any other Card subclass is ignored. The list reference is shared with src, because both
        // the getter and the setter pass the reference through.
        if (src instanceof TemplateText) {
            setErrorCode(((TemplateText) src).getErrorCode());
            setTemplateData(((TemplateText) src).getTemplateData());
        }
    }

    @Override // com.huawei.hiai.vision.visionkit.text.Card
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // fromBundle checks this tag value, so a bundle without it would be read back as empty.
        bundle.putInt("card_type", 6);
        bundle.putInt("template_error_code", this.mErrorCode);
        if (this.mTemplateDataList != null) {
            ArrayList<Bundle> arrayList = new ArrayList<>(this.mTemplateDataList.size());
            for (TemplateData item : this.mTemplateDataList) {
                arrayList.add(item.toBundle());
            }
            bundle.putParcelableArrayList("template_data", arrayList);
        }
        return bundle;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public List<TemplateData> getTemplateData() {
        return this.mTemplateDataList;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public void setTemplateData(List<TemplateData> templateData) {
        this.mTemplateDataList = templateData;
    }
}
