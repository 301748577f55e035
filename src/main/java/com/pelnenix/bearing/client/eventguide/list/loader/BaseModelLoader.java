package com.pelnenix.bearing.client.eventguide.list.loader;

import android.content.Context;
import android.support.v4.content.Loader;

import com.pelnenix.bearing.client.global.model.list.Model;

/**
 * A loader that loads one model and delivers the model itself. A new loader loads it afresh once;
 * after that a start delivers it as loaded unless the content changed.
 */
public abstract class BaseModelLoader extends Loader<CursorModel<?>> {

    private final CursorModel<?> model;
    private boolean loadedOnce;
    /**
     * The next load adds a page instead of loading the first one again.
     */
    boolean more;

    public BaseModelLoader(Context context, CursorModel<?> model) {
        super(context);
        this.model = model;
    }

    public boolean isUsingModel(Object other) {
        // Compares identity, not equality: only this exact model instance matches.
        return other != null && other == model;
    }

    protected CursorModel<?> getModel() {
        return model;
    }

    @Override
    protected void onStartLoading() {
        // A load already running delivers when it finishes, so a second start does nothing.
        if (model.getState() == Model.ModelState.loading) {
            return;
        }
        // The first start always loads, even if the model was loaded elsewhere.
        if (loadedOnce && model.isLoaded() && !takeContentChanged()) {
            deliverResult(model);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        if (model.getState() == Model.ModelState.loading) {
            return;
        }
        // more is read and cleared before loading, so one loadNextPage appends at most one page.
        boolean append = more;
        more = false;
        model.load(append, new Runnable() {
            @Override
            public void run() {
                loadedOnce = true;
                // A load that finishes while stopped isn't delivered; the next start delivers the
                // loaded model.
                if (isStarted()) {
                    deliverResult(model);
                }
            }
        });
    }
}
