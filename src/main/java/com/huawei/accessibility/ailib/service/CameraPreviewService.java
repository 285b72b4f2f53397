/*
 * Started service that fetches one camera preview bitmap from a binder supplied by the caller and
 * stores it in the shared preview cache under the request timestamp. onStartCommand reads the
 * timestamp and binder from the intent extras and fetches the bitmap synchronously over the
 * binder. It may pass the timestamp to the question-answer manager, then queues the cache write on
 * a thread pool. Binding is not supported, and every return path gives START_NOT_STICKY.
 */
package com.huawei.accessibility.ailib.service;

import aihelper.AnnounceHelper;
import aihelper.ScreenReaderStatusHelper;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import app.feature.cache.PreviewCache;

import telrozo.util.ThreadPoolHelper;

import com.huawei.accessibility.ailib.hiai.QueAndAnsManager;

import preview.PreviewImageProvider;

import java.util.concurrent.RejectedExecutionException;

/**
 * Receives camera preview images and passes them on for visual question answering.
 */

public class CameraPreviewService extends Service {
    public static final String TAG = "CameraPreviewService";

    public static final String TIMESTAMP_KEY = "TIMESTAMP";

    public static final String IMAGE_KEY = "IMAGE";

    public static final long DEFAULT_TIMESTAMP = 0L;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: successful");
        // Returning null means clients cannot bind, so work arrives only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flag, int startId) {
        Log.i(TAG, "onStartCommand");
        if (intent == null || intent.getExtras() == null) {
            Log.e(TAG, "onStartCommand: intent error");
            return START_NOT_STICKY;
        }

        Bundle bundle = intent.getExtras();
        // A missing timestamp extra falls back to 0, and that value then becomes the cache key.
        final long timestamp = intent.getLongExtra(TIMESTAMP_KEY, DEFAULT_TIMESTAMP);
        final IBinder binder = bundle.getBinder(IMAGE_KEY);

        try {
            PreviewImageProvider provider = PreviewImageProvider.Stub.asInterface(binder);
            if (provider == null) {
                Log.e(TAG, "onStartCommand: binder is null");
                return START_NOT_STICKY;
            }
            // This is a blocking cross-process call; a RemoteException here skips the caching
            // below and is only logged by the outer catch.
            final Bitmap bitmap = provider.getPreviewImage(timestamp);

            // The timestamp is forwarded only while VQA and the screen reader are both on and an
            // answer is being processed; the frame is cached below either way.
            if (ScreenReaderStatusHelper.isVqaAndScreenReaderEnabled(this)
                    && AnnounceHelper.getInstance().isVqaProcessing()) {
                Log.i(TAG, "onStartCommand: isInVqa setTimeStamp " + timestamp);
                QueAndAnsManager.setTimeStamp(timestamp);
            }

            Log.i(TAG, "onStartCommand: bitmap is " + (bitmap != null));
            // The cache write runs off the calling thread, and a null bitmap is still passed
            // through; if the pool refuses the task, the RejectedExecutionException catch logs it
            // and the frame is not cached.
            ThreadPoolHelper.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PreviewCache.getInstance().putPreview(timestamp, bitmap);
                    } catch (Exception e) {
                        Log.e(TAG, "run: Exception raised");
                    }
                }
            });
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException raised");
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "RejectedExecutionException raised");
        } catch (Exception e) {
            Log.e(TAG, "onStartCommand: Exception");
        }

        return START_NOT_STICKY;
    }
}
