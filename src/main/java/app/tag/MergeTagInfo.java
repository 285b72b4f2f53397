/*
 * Reads every row of the merge tag table from a content provider into plain objects carrying tag
 * id, group tag and tag name. A provider client is acquired and queried with no selection or sort
 * order, and the rows are walked one by one. Cursor and client are closed in finally whether or
 * not the read failed. Failures are logged and swallowed, so callers get an empty or partial list,
 * never an exception from the query.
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
 * Merge tag info, read from the merge_tag table of the gallery provider
 */
public class MergeTagInfo {
    public static final Uri mergeTagUri = Uri.parse("content://com.huawei.gallery.provider/merge/merge_tag");

    public String tagId;

    public String groupTag;

    public String tagName;

    public String getGroupTag() {
        return groupTag;
    }

    public String getTagName() {
        return tagName;
    }

    public static List<MergeTagInfo> getMergeTags(Context context) {
        Log.i("MergeTagInfo", "getMergeTag -> begin");

        // A null context yields an empty list, the same result as a failed query, so callers only
        // need to test for emptiness.
        if (context == null) {
            Log.e("MergeTagInfo", "getMergeTag: context = null");
            return new ArrayList<>();
        }

        List<MergeTagInfo> res = new ArrayList<>();

        String[] columns = {"tag_id", "group_tag", "tag_name"};
        ContentProviderClient contentProviderClient = null;
        Cursor cursor = null;
        try {
            contentProviderClient = context.getContentResolver().acquireContentProviderClient(mergeTagUri);
            // When no provider answers the URI, the client is null, the cursor stays null and the
            // method returns an empty list.
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(mergeTagUri, columns, null, null, null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Indexes 0 to 2 follow the order of the columns array, so reordering that
                    // array means reordering these reads.
                    String tagId = cursor.getString(0);
                    String groupTag = cursor.getString(1);
                    String tagName = cursor.getString(2);
                    MergeTagInfo mergeTagInfo = new MergeTagInfo();
                    mergeTagInfo.tagId = tagId;
                    mergeTagInfo.groupTag = groupTag;
                    mergeTagInfo.tagName = tagName;
                    res.add(mergeTagInfo);
                }
            }
        } catch (SQLException e) {
            // The catches run from specific to general, and rows added before a failure stay in
            // res.
            Log.e("MergeTagInfo", "getMergeTag() ->> failed SQLException");
        } catch (IllegalStateException e) {
            Log.e("MergeTagInfo", "getMergeTag() ->> IllegalStateException");
        } catch (Exception e) {
            Log.e("MergeTagInfo", "getMergeTag() ->> failed ,throw exception");
        } finally {
            // Release the cursor and contentProviderClient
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
