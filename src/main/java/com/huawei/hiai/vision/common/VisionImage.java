/*
 * Wraps an image given as a Bitmap, a byte array, a ByteBuffer or a content URI, and builds a
 * Bitmap from raw bytes on request. Each factory fills one source field; the byte and buffer forms
 * also keep a VisionImageMetadata, which getBitmap needs to decode them. getBitmap returns the
 * stored bitmap if there is one; otherwise it decodes NV21 data, trying the array first and the
 * buffer second.
 */
package com.huawei.hiai.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.ocrcommon.utils.BitmapUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public class VisionImage {
    private static final String TAG = "VisionImage";
    private Bitmap mBitmap;
    private ByteBuffer mByteBuffer;
    private byte[] mBytes;
    private VisionImageMetadata mMetadata;

    private VisionImage(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public static VisionImage fromBitmap(Bitmap bitmap) {
        Objects.requireNonNull(bitmap);
        return new VisionImage(bitmap);
    }

    public static VisionImage fromByteArray(byte[] bytes, VisionImageMetadata metadata) {
        Objects.requireNonNull(bytes);
        return new VisionImage(bytes, metadata);
    }

    public static VisionImage fromByteBuffer(ByteBuffer buffer, VisionImageMetadata metadata) {
        Objects.requireNonNull(buffer);
        return new VisionImage(buffer, metadata);
    }

    /**
     * A null context or uri, or a URI that cannot be opened, ends in a NullPointerException. If
     * decoding fails, the image is still built, with a null bitmap.
     */
    public static VisionImage fromFilePath(Context context, Uri uri) {
        InputStream imageInputStream = null;
        if (context == null || uri == null) {
            throw null;
        }
        Bitmap bitmap = null;
        try {
            imageInputStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(imageInputStream);
            if (imageInputStream != null) {
                try {
                    imageInputStream.close();
                } catch (IOException e) {
                    HiAILog.e(TAG, "close bitmap stream failed!");
                }
            }
            return new VisionImage(bitmap);
        } catch (FileNotFoundException e2) {
            HiAILog.e(TAG, "file not found");
            throw new NullPointerException();
        } catch (Throwable th) {
            if (imageInputStream != null) {
                try {
                    imageInputStream.close();
                } catch (IOException e3) {
                    HiAILog.e(TAG, "close bitmap stream failed!");
                }
            }
            throw th;
        }
    }

    private VisionImage(byte[] bytes, VisionImageMetadata metadata) {
        this.mBytes = bytes;
        this.mMetadata = metadata;
    }

    private VisionImage(ByteBuffer byteBuffer, VisionImageMetadata metadata) {
        this.mByteBuffer = byteBuffer;
        this.mMetadata = metadata;
    }

    /**
     * Decoding needs metadata with non-zero width and height; without it, getBitmap returns null
     * for byte and buffer images.
     */
    private boolean checkMetadata() {
        VisionImageMetadata visionImageMetadata = this.mMetadata;
        return visionImageMetadata != null && visionImageMetadata.getHeight() != 0 && this.mMetadata.getWidth() != 0;
    }

    private Bitmap getBitmapFromBytes() {
        if (!checkMetadata()) {
            return null;
        }
        VisionImageMetadata visionImageMetadata = this.mMetadata;
        int format = visionImageMetadata.getFormat();
        VisionImageMetadata metadata = this.mMetadata;
        // 17 is the NV21 image format
        if (format == 17) {
            byte[] byteArray = this.mBytes;
            if (byteArray != null && byteArray.length != 0) {
                return BitmapUtils.decodeNv21ToBitmap(byteArray, metadata.getWidth(), metadata.getHeight());
            }
            ByteBuffer byteBuffer = this.mByteBuffer;
            // Reading moves the buffer position to its limit, so a second getBitmap on a buffer
            // image finds nothing remaining and returns null.
            if (byteBuffer != null && byteBuffer.remaining() != 0) {
                byte[] bytes = new byte[this.mByteBuffer.remaining()];
                this.mByteBuffer.get(bytes);
                return BitmapUtils.decodeNv21ToBitmap(bytes, this.mMetadata.getWidth(), this.mMetadata.getHeight());
            }
        }
        // Formats other than NV21 are not decoded and yield null.
        return null;
    }

    /**
     * Replaces the stored bitmap with a mutable copy in the given config and returns 0; images
     * built from bytes or a buffer have no stored bitmap, so they get 101 and stay unchanged.
     */
    public int convertBitmapConfig(Bitmap.Config config) {
        Bitmap bitmap = this.mBitmap;
        if (bitmap == null) {
            return 101;
        }
        this.mBitmap = bitmap.copy(config, true);
        return 0;
    }

    public byte[] getByteArray() {
        return this.mBytes;
    }

    public ByteBuffer getByteBuffer() {
        return this.mByteBuffer;
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = this.mBitmap;
        if (bitmap != null) {
            return bitmap;
        }
        return getBitmapFromBytes();
    }

    /**
     * Unlike getBitmap, this never decodes, so it is null for byte and buffer images.
     */
    public Bitmap getImageBitmap() {
        return this.mBitmap;
    }

    public VisionImageMetadata getMetadata() {
        return this.mMetadata;
    }
}
