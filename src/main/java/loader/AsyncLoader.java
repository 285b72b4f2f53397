package loader;

import label.LoaderContext;

/**
 * Loads a value with prefetch() on the loader context's background thread, then hands it to
 * deliverResult() on the main thread.
 */
public abstract class AsyncLoader<T> {
    private final LoaderContext loaderContext;

    public AsyncLoader(LoaderContext loaderContext) {
        this.loaderContext = loaderContext;
    }

    public abstract T prefetch();

    public abstract void deliverResult(T result);

    public void start() {
        loaderContext.execute(new Runnable() {
            @Override
            public void run() {
                final T result = prefetch();
                loaderContext.post(new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(result);
                    }
                });
            }
        });
    }
}
