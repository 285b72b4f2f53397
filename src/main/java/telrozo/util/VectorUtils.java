package telrozo.util;

import android.util.Log;

/**
 * DataConvert
 */
public class VectorUtils {
    /**
     * normalize vector in place by its L2 norm
     *
     * @param vector vector
     * @return normalized vector
     */
    public static float[] normalize(float[] vector) {
        // Null gives an empty array. Otherwise the input array itself is changed and returned.
        if (vector == null) {
            Log.w("DataConvert", "getNormalization: vector null");
            return new float[0];
        }
        float[] normalizedVector = vector;
        int length = normalizedVector.length;

        float sum = 0.0f;
        for (int i = 0; i < length; i++) {
            sum += normalizedVector[i] * normalizedVector[i];
        }
        // The small epsilon leaves an all-zero vector as zeros instead of dividing by zero. E.g.
        // {3, 4} has norm 5 and becomes about {0.6, 0.8}.
        double l2Norm = Math.sqrt(sum) + 1e-6f;
        for (int i = 0; i < length; i++) {
            normalizedVector[i] /= l2Norm;
        }

        return normalizedVector;
    }

    /**
     * get vector in float
     *
     * @param vecotrInBytes byte value of vector
     * @return float value of vector
     */
    public static float[] bytesToFloats(byte[] vecotrInBytes) {
        if (vecotrInBytes == null) {
            Log.w("DataConvert", "getVectorInFloat: vecotrInBytes null");
            return new float[0];
        }

        int length = vecotrInBytes.length;
        final int altitude = 4;
        // Trailing bytes that do not make a full float are ignored, e.g. 10 bytes give 2 floats.
        float[] vectorInFloat = new float[length / altitude];

        // little-endian: four bytes per float
        int offset = 0;
        for (int i = 0; i < vectorInFloat.length; i++) {
            // Masking with 0xFF stops sign extension. The top byte needs no mask because shifting
            // it by 24 drops the extended bits.
            int byte0 = 0xFF & vecotrInBytes[offset];
            offset++;
            int byte1 = 0xFFFF & ((0xFF & vecotrInBytes[offset]) << 8);
            int bits01 = byte1 | byte0;
            offset++;
            int byte2 = 0xFFFFFF & ((0xFF & vecotrInBytes[offset]) << 16);
            int bits012 = byte2 | bits01;
            offset++;
            int byte3 = vecotrInBytes[offset] << 24;
            offset++;
            int bits = bits012 | byte3;
            vectorInFloat[i] = Float.intBitsToFloat(bits);
        }

        return vectorInFloat;
    }

    /**
     * dotProduct
     *
     * @param vector1 vector1
     * @param vector2 vector2
     * @return dot product, or 0.0 on invalid input
     */
    public static float dotProduct(float[] vector1, float[] vector2) {
        if (vector1 == null || vector2 == null || vector1.length != vector2.length) {
            return 0.0f;
        }
        float result = 0.0f;
        for (int i = 0; i < vector1.length; i++) {
            result += vector1[i] * vector2[i];
        }
        return result;
    }

    /**
     * cosineScore
     *
     * @param aLastSquaredDist aLastSquaredDist
     * @param bLastSquaredDist bLastSquaredDist
     * @param lastDotProduct lastDotProduct
     * @return cosine similarity mapped to [0, 1], or 0.5 if a squared length is 0
     */
    public static double cosineScore(float aLastSquaredDist, float bLastSquaredDist, float lastDotProduct) {
        // If either squared length is zero, the result is 0.5, the middle of the range.
        if (aLastSquaredDist == 0 || bLastSquaredDist == 0) {
            return 0.5;
        }
        // Going through the string gives the shortest decimal form of the float, e.g. 0.1f becomes
        // 0.1 rather than 0.10000000149.
        double lastDotProductDouble = Double.parseDouble(String.valueOf(lastDotProduct));
        double lastLen = Math.sqrt(aLastSquaredDist) * Math.sqrt(bLastSquaredDist);
        double cosineSimilarity = lastDotProductDouble / lastLen;
        // Maps cosine from [-1, 1] to [0, 1], e.g. a cosine of 0.6 gives 0.8.
        return 0.5 + cosineSimilarity / 2;
    }
}
