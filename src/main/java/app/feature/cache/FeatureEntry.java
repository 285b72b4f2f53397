/*
 * Pairs a name with its decoded float feature vector, as built by the features cache.
 */
package app.feature.cache;

public class FeatureEntry {
    public String name;
    public float[] features;

    public float[] getFeatures() {
        return features;
    }

    public String getName() {
        return name;
    }
}
