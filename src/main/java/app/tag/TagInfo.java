/*
 * Reads the group tag and center feature blob of every row in the tag table from a content
 * provider. Provider access, cleanup and error handling follow the merge tag reader: client and
 * cursor are closed in finally, and failures leave an empty or partial list. The raw bytes are
 * kept as they are, and FeaturesCache decodes them into floats.
 */
package app.tag;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag info, read from the tag table of the gallery provider
 */
public class TagInfo {
    public static final Uri tagUri = Uri.parse("content://com.huawei.gallery.provider/merge/tag");

    public String groupTag;
    public byte[] centerFeatures;

    public byte[] getCenterFeatures() {
        return centerFeatures;
    }

    public String getGroupTag() {
        return groupTag;
    }

    public static List<TagInfo> getTags(Context context) {
        Log.i("TagInfo", "getTag -> begin");

        // A null context gives an empty list rather than an exception.
        if (context == null) {
            Log.e("TagInfo", "getTag: context = null");
            return new ArrayList<>();
        }

        List<TagInfo> res = new ArrayList<>();

        String[] columns = {"group_tag", "center_features"};
        ContentProviderClient contentProviderClient = null;
        Cursor cursor = null;
        try {
            contentProviderClient = context.getContentResolver().acquireContentProviderClient(tagUri);
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(tagUri, columns, null, null, null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String groupTag = cursor.getString(0);
                    // Column 1 is read as a blob because center_features is fetched as raw bytes,
                    // unlike the string column at index 0.
                    byte[] centerFeatures = cursor.getBlob(1);
                    TagInfo tagInfo = new TagInfo();
                    tagInfo.groupTag = groupTag;
                    tagInfo.centerFeatures = centerFeatures;
                    res.add(tagInfo);
                }
            }
        } catch (SQLException e) {
            Log.e("TagInfo", "getTag() ->> failed SQLException");
        } catch (IllegalStateException e) {
            Log.e("TagInfo", "getTag() ->> IllegalStateException");
        } catch (Exception e) {
            Log.e("TagInfo", "getTag() ->> failed ,throw exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        return res;
    }
}
