/*
 * Reads a label file from a content URI on a background loader and passes the parsed JSON array to
 * LabelStore.importLabels. The count or the failure reaches the listener through deliverResult.
 * The constructor opens the label database through LabelStore.init. shutdown stops the loader
 * context that every import runs on.
 */
package com.wellelor.screenreader.labeling;

import android.content.Context;
import android.database.SQLException;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import label.LoaderContext;
import loader.AsyncLoader;

/**
 * Imports a label file: a JSON array of labels (see LabelStore.importLabels), read in the
 * background.
 */
public class LabelImporter {
    public interface LabelImportListener {
        void onImportSucceeded(int numLabelsReplaced);

        void onImportFailed();
    }

    private final Context context;
    private final LoaderContext loaderContext = new LoaderContext();

    public LabelImporter(Context context) {
        this.context = context;
        LabelStore.init(context);
    }

    /** With override, labels of the file replace existing ones of the same view; else those stay. */
    public void importLabels(final Uri uri, final boolean override, final LabelImportListener listener) {
        new AsyncLoader<Integer>(loaderContext) {
            @Override
            public Integer prefetch() {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[8192];
                    // Copies 8 KB at a time until read returns -1 at end of stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // The whole file is decoded as UTF-8 before parsing.
                    return LabelStore.importLabels(new JSONArray(out.toString("UTF-8")), override);
                } catch (IOException | JSONException | SQLException | SecurityException e) {
                    // -1 marks any read, parse, database or permission failure, and deliverResult
                    // turns it into onImportFailed.
                    return -1;
                }
            }

            @Override
            public void deliverResult(Integer written) {
                if (written < 0) {
                    listener.onImportFailed();
                    return;
                }
                // Only an import that wrote rows broadcasts a cache refresh. Without override, a
                // file whose labels all exist already writes nothing and reports 0.
                if (written > 0) {
                    LabelManager.notifyLabelsChanged(context);
                }
                listener.onImportSucceeded(written);
            }
        }.start();
    }

    public void shutdown() {
        loaderContext.shutdown();
    }
}
