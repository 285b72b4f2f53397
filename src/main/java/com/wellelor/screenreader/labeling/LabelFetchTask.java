package com.wellelor.screenreader.labeling;

import label.Label;
import label.LoaderContext;
import loader.AsyncLoader;

/**
 * Fetches the label with an id, for the edit dialog.
 */
public class LabelFetchTask extends AsyncLoader<Label> {
    public interface LabelListener {
        /** Gets null when there is no such label. */
        void onLabelFetched(Label label);
    }

    private final long labelId;
    private final LabelListener listener;

    public LabelFetchTask(LoaderContext loaderContext, long labelId, LabelListener listener) {
        super(loaderContext);
        this.labelId = labelId;
        this.listener = listener;
    }

    @Override
    public Label prefetch() {
        return LabelStore.getLabel(labelId);
    }

    @Override
    public void deliverResult(Label label) {
        listener.onLabelFetched(label);
    }
}
