/*
 * Shows a small information popup for one map location. setItem derives a title, subtitle, extra
 * text and target URL from the item's location. show inflates the view once and reuses it, fills
 * its three text views and makes it opaque and visible. dismiss fades it out over the platform's
 * short animation time, then sets it to GONE. show and dismiss share the cached view and the
 * running fade, so either one cancels a fade already in progress.
 */
package com.pelnenix.bearing.client.maps.view.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.maps.model.location.LocationWrapperFactory;
import com.pelnenix.bearing.client.maps.view.overlay.ILocationItem;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.StringUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A map popup that displays a map item's information.
 */
@SuppressLint("DefaultLocale")
public class SummaryPopup implements IMapPopup {

    private static final String TAG = SummaryPopup.class.getSimpleName();
    private static boolean DEBUG = DebugConstants.DEBUG_MAPS;

    /**
     * Held weakly so the popup does not keep the context alive. getContext returns null once the
     * context is collected.
     */
    WeakReference<Context> _context;
    String urlString;
    /**
     * The fade started by dismiss, kept so a later show or dismiss can cancel it. Null when no
     * fade is pending.
     */
    Animator _runningAnimation;

    View _popupView;
    ILocationItem _item;
    final AtomicBoolean _isAnimating = new AtomicBoolean();

    final String _mapOid;
    String title;
    String subtitle;
    String extraText;

    public SummaryPopup(Context context, String mapOid) {
        super();
        setContext(context);
        this._mapOid = mapOid;
    }

    protected void setContext(Context context) {
        this._context = new WeakReference<Context>(context);
    }

    public Context getContext() {
        return _context == null ? null : _context.get();
    }

    public View getPopupView() {
        return _popupView;
    }


    /**
     * Inflates only on the first call with a non-null parent. After that the cached view is
     * returned even for a different parent. Null comes back while nothing is inflated and parent
     * or its context is null.
     */
    protected View getPopupView(ViewGroup parent) {
        if (_popupView == null && parent != null) {
            Context context = parent.getContext();
            if (context == null) {
                return null;
            }

            // attachToRoot is false, so the view is not added to parent here. Passing parent still
            // lets the inflater build layout params suited to it.
            _popupView = LayoutInflater.from(context).inflate(R.layout.view_marker_info_window, parent, false);
            _popupView.setLayoutParams(getParams(_popupView, parent));
        }
        return _popupView;
    }

    private ViewGroup.LayoutParams getParams(View view, View parent) {
        return getGeomapDefaultLayoutParams(view, parent);
    }

    private ViewGroup.LayoutParams getGeomapDefaultLayoutParams(View view, View parent) {
        return view.getLayoutParams();
    }

    @Override
    public void setItem(ILocationItem item) {
        CCLogger.log(getClass(), "setItem", "");
        this._item = item;
        // Texts and URL are recomputed at once. A view already on screen keeps its old text until
        // the next show calls fillView.
        initDetailUrlAndTitle(_item.getLocation());
    }

    @Override
    public View show(View parent) {
        View popup = getPopupView((ViewGroup) parent);
        // Stop a fade-out still running so it does not hide the view again.
        if (_runningAnimation != null) {
            _runningAnimation.cancel();
            _runningAnimation = null;
        }
        // A cancelled fade can leave alpha below 1, so alpha is reset before showing.
        popup.setAlpha(1f);
        popup.setVisibility(View.VISIBLE);
        fillView(popup);
        return popup;
    }

    @Override
    public void dismiss() {
        // Nothing to fade if the view was never inflated or is already hidden, so repeated dismiss
        // calls do nothing.
        if (_popupView == null || _popupView.getVisibility() == View.GONE) {
            return;
        }

        CCLogger.log(getClass(), "dismiss", null);

        if(_runningAnimation != null) {
            _runningAnimation.cancel();
            _runningAnimation = null;
        }

        ObjectAnimator anim = getOutPopupAnimation(_popupView);
        _runningAnimation = anim;

        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On Android this runs both when the fade finishes and when it is cancelled,
                // because cancel also delivers onAnimationEnd. That is why show sets VISIBLE only
                // after cancelling.
                _popupView.setVisibility(View.GONE);
                _isAnimating.set(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        anim.start();
    }

    protected ObjectAnimator getOutPopupAnimation(View view) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        alphaAnimator.setDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        return alphaAnimator;
    }

    /**
     * Each text view is hidden when its text is null or empty. A cluster popup, with an empty
     * title and extra text, therefore shows only its tally line.
     */
    void fillView(View view) {
        TextView textView;
        textView = (TextView) view.findViewById(R.id.list_item_title);
        textView.setText(title);
        textView.setVisibility(StringUtility.isNullOrEmpty(title) ? View.GONE : View.VISIBLE);

        textView = (TextView) view.findViewById(R.id.list_item_subtitle);
        textView.setText(subtitle);
        textView.setVisibility(StringUtility.isNullOrEmpty(subtitle) ? View.GONE : View.VISIBLE);

        textView = (TextView) view.findViewById(R.id.list_item_extra_text);
        textView.setText(extraText);
        textView.setVisibility(StringUtility.isNullOrEmpty(extraText) ? View.GONE : View.VISIBLE);

        // The URL built by initDetailUrlAndTitle is stored as the view's tag, so code holding only
        // the view can read it.
        view.setTag(urlString);
    }

    /**
     * A null location changes nothing, and the previous texts and URL stay. extraText is cleared
     * first, and only the single-entity branch sets it again.
     */
    protected void initDetailUrlAndTitle(LocationWrapperFactory.BaseLocation location) {
        if (location != null) {
            extraText = "";
            if (location.hasMergedLocations()) {
                // For a cluster, do not show any title, only the entity tally. URL is related to this location
                title = "";
                subtitle = location.tallyMergedLocations();

                // nx://itemsAtLocation?location_oids=<CSV string of oids there>&map_oid=<related map>
                String locationOidsStr = StringUtility.componentsJoinedByString(
                        new ArrayList<String>(location.getMergedLocationOids()), ",");
                urlString = String.format("nx://itemsAtLocation?location_oids=%s&map_oid=%s", locationOidsStr, _mapOid);

            } else {
                // Non-cluster location
                boolean hasManyThings = location.hasManyThings();
                boolean shouldUseListUrl = location.shouldUseListUrl();
                if (hasManyThings) {
                    // title = location name, subtitle = entity tally
                    title = location.getName();
                    subtitle = location.tallyThingsAtLocation();
                } else {
                    // title = entity name, subtitle = start-end dur
                    title = location.getEntityName();
                    subtitle = location.getStartEndDate();
                    extraText = location.getName();
                }

                // shouldUseListUrl alone picks the URL, whatever hasManyThings chose for the
                // texts.
                if (shouldUseListUrl) {
                    // nx://itemsAtLocation?location_oid=<related 1 location>&map_oid=<related map>
                    urlString = String.format("nx://itemsAtLocation?location_oid=%s&map_oid=%s", location.getLocationOid(), _mapOid);
                } else {
                    urlString = NavigatorUrl.detailUrlWithTableNameAndOid(location.getEntityTableName(), location.getEntityOid());
                }
            }
            if(DEBUG)
                CCLogger.log(TAG, "title=" + title + " subtitle=" + subtitle + " extraText=" + extraText + " url=" + urlString);
        }
    }
}
