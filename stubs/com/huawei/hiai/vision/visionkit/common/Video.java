// Stand-in for the HiAI vision SDK's video input (vendor code). A video is valid (210) when its
// length in ms, read from the file, lies within the given bounds; else 200.
package com.huawei.hiai.vision.visionkit.common;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

public class Video {
    private final String mPath;
    private final boolean mIsDecrease;

    public Video(String path, boolean isDecrease) {
        mPath = path;
        mIsDecrease = isDecrease;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isDecrease() {
        return mIsDecrease;
    }

    public int checkVideoValid(Context context, long maxLength, long minLength) throws IOException {
        if (mPath == null) {
            return 200;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(mPath));
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long ms = length == null ? -1 : Long.parseLong(length);
            return ms >= minLength && ms <= maxLength ? 210 : 200;
        } catch (RuntimeException e) {
            return 200;
        } finally {
            retriever.release();
        }
    }
}
