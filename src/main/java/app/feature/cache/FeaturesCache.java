/*
 * Builds an in-memory list of named feature vectors by joining merge tags and tags from a content
 * provider on their group tag, then computes each vector's squared length into a parallel norms
 * array. prepareFeatures must run before getEntries or getNorms return anything useful.
 * prepareFeatures and getEntries both lock on the instance, so a reader gets a copy of the list as
 * it stood between rebuilds. Index i in norms belongs to entry i.
 */
package app.feature.cache;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.tag.MergeTagInfo;
import app.tag.TagInfo;
import telrozo.util.VectorUtils;

public class FeaturesCache {

    public static volatile FeaturesCache instance;

    public List<FeatureEntry> entries = new ArrayList<>();

    public float[] norms;

    public Context context;

    public FeaturesCache(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking over the volatile field; the context matters only on the first call,
     * and later calls return the existing instance whatever context they pass.
     */
    public static FeaturesCache getInstance(Context context) {
        if (instance == null) {
            synchronized (FeaturesCache.class) {
                if (instance == null) {
                    instance = new FeaturesCache(context);
                }
            }
        }
        return instance;
    }

    synchronized public List<FeatureEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    public float[] getNorms() {
        return norms;
    }

    synchronized public void prepareFeatures() {
        // Clearing comes first, so the early returns below leave the cache empty rather than
        // holding the previous build.
        entries.clear();
        Log.i("FeaturesCache", "prepareFeatures");
        List<MergeTagInfo> mergeTagList = MergeTagInfo.getMergeTags(context);
        List<TagInfo> tagList = TagInfo.getTags(context);

        if (mergeTagList == null || mergeTagList.size() == 0) {
            Log.e("FeaturesCache", "getTagNameCenterFeatures() ->> mergeTagList = null");
            return;
        }
        if (tagList == null || tagList.size() == 0) {
            Log.e("FeaturesCache", "getTagNameCenterFeatures() ->> tagList = null");
            return;
        }
        // The join is a nested loop, and every matching pair adds an entry: a merge tag whose
        // group tag appears on two tags yields two entries with the same name.
        for (MergeTagInfo mergeTag : mergeTagList) {
            for (TagInfo tag : tagList) {
                if (mergeTag.getGroupTag().equals(tag.getGroupTag())) {
                    FeatureEntry entry = new FeatureEntry();
                    entry.name = mergeTag.getTagName();
                    entry.features = VectorUtils.bytesToFloats(tag.getCenterFeatures());
                    Log.i("FeaturesCache", "prepareFeatures: an entry of features added");
                    entries.add(entry);
                }
            }
        }
        // Norms are derived only after the list is complete, so their indexes line up with the
        // entries.
        computeNorms();
    }

    // Stores the squared length of each entry's feature vector.
    public final void computeNorms() {
        if (entries == null || entries.size() == 0) {
            return;
        }

        // Example: features {3, 4} give 9 + 16 = 25 at that entry's index, with no square root
        // taken.
        norms = new float[entries.size()];
        float accum;
        for (int i = 0; i < entries.size(); i++) {
            accum = 0;
            float[] features = entries.get(i).getFeatures();
            for (float feature : features) {
                accum += feature * feature;
            }
            norms[i] = accum;
        }
    }

}
