/*
 * Binds the feed items of an ActivityFeedModel to a RecyclerView of social post rows, and listens
 * to that model as its delegate so that load, cancel, failure and change events refresh the list.
 * Setting a model registers the binder and starts a load. Each model change starts another load,
 * and finished, cancelled or failed loads call notifyDataSetChanged. Each bound row stores its
 * position as a tag, which one shared click listener reads to find the item and open its link or
 * its event target. updateItem copies counts and flags from an updated item onto matching rows and
 * removes the row when the item is marked removed.
 */
package com.pelnenix.bearing.client.eventguide.eventcompass;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.client.socialsharing.SocialPostViewHolder;
import com.pelnenix.bearing.client.socialsharing.SocialSharingHandler;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;

import java.lang.ref.WeakReference;

public class SocialPostDataBinder extends RecyclerView.Adapter<SocialPostViewHolder> implements IModelDelegate {

    private static final String TAG = SocialPostDataBinder.class.getSimpleName();
    /**
     * Gates only the verbose delegate logging; load failures are warned about whatever its value.
     */
    private static final boolean DEBUG = DebugConstants.DEBUG_SMART_CONTENT;

    /**
     * getItemCount, onBindViewHolder, the click listener and updateItem read this directly, so a
     * model must be set before the RecyclerView asks for rows.
     */
    private ActivityFeedModel model;
    /**
     * A weak reference does not stop the context from being garbage collected, so getContext can
     * return null once the context is gone.
     */
    private WeakReference<Context> contextRef;
    /**
     * Built on first use and then shared by every row.
     */
    private View.OnClickListener clickListener;


    public SocialPostDataBinder(ActivityFeedModel model, Context context){

        setModel(model);
        setContext(context);
    }

    public void setModel(ActivityFeedModel model){

        //detach this delegate from the given model before it is added again
        if (null != model) {
            model.removeDelegate(this);
        }

        //set new model
        this.model=model;

        //add delegate and start loading
        if (null != this.model) {
            this.model.addDelegate(this);
            // The load runs through the model; its result comes back through modelDidFinishLoad or
            // modelDidFailLoadWithError, which refresh the rows.
            this.model.loadWithMore(false);
        }

        // Refreshes right away, so rows from whatever was shown before are replaced by the new
        // model's current count.
        notifyDataSetChanged();
    }

    public ActivityFeedModel getModel(){
        return model;
    }


    public void setContext(Context context){
        // A null context is still wrapped, so getContext returns null in that case too.
        this.contextRef = new WeakReference<>(context);
    }

    public Context getContext() {

        return null == contextRef ? null : contextRef.get();
    }


    @Override
    public SocialPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View socialPostView = inflater.inflate(R.layout.social_post_list_item, parent, false);
        // The cast requires the stored context to be an AppCompatActivity; any other Context type
        // throws ClassCastException here when rows are created.
        return new SocialPostViewHolder((AppCompatActivity) getContext(), socialPostView);
    }

    @Override
    public void onBindViewHolder(SocialPostViewHolder holder, int position) {

        FeedItem item = model.getItem(position);

        // Rows for removed items get no new tag, values or click listener from this call.
        if(!item.getRemoved()) {

            // The click listener reads this Integer tag back to look the item up in the model.
            holder.itemView.setTag(position);
            holder.setValuesModel(new CommentValuesModel(item));
            holder.bindWidgets();

            holder.setCommentsNavigatable(item, getModel());
            holder.itemView.setOnClickListener(getOnClickListener());
        }
    }


    @Override
    public int getItemCount() {
        return model.getCount();
    }

    private View.OnClickListener getOnClickListener() {

        if (null == clickListener) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unboxes the Integer tag set in onBindViewHolder.
                    int position = (int) v.getTag();
                    FeedItem item = model.getItem(position);

                    if (null != item) {

                        // Social wall items open the link of their object, and event post items
                        // open the entity their target points at.
                        if (item.isSocialWallItem()){

                            FeedItem.FeedItemObject object = item.getObject();
                            if (null != object) {

                                String url = object.getLink();
                                if (!TextUtils.isEmpty(url)){

                                    IntentBuilder intentBuilder = new IntentBuilder();
                                    // Web links go through buildIntentFromUrl; if it throws
                                    // NullIntentException, nothing is started. Any other non-empty
                                    // link is passed to buildBaseActivityIntentFromNxUrl.
                                    if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {

                                        try {
                                            Intent intent = intentBuilder.buildIntentFromUrl(v.getContext(), url);
                                            v.getContext().startActivity(intent);
                                        } catch (NullIntentException e) {}
                                    }

                                    else {

                                        Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), url);
                                        v.getContext().startActivity(intent);
                                    }
                                }
                            }

                        }

                        else if (item.isEventPostItem()){

                            FeedItem.Target target = item.getTarget();
                            if (null != target) {

                                String entityTableName = target.getObjectType();
                                String entityOid = target.getOid();

                                // The target's object type picks a table name provider; when it
                                // returns null, or the model no longer holds the item, the click
                                // does nothing.
                                CompassItem.TableNameProvider tableNameProvider = CompassItem.TableNameProvider.providerFor(entityTableName);
                                if (null != tableNameProvider && model.feedItemExists(item)) {

                                    // Builds the in-app URL from the provider's plural form and
                                    // the target oid; a null result also ends the click without
                                    // navigation.
                                    String nxUrl = SocialSharingHandler.getNxUrlForContext(tableNameProvider.getPluralForm(), entityOid);

                                    if (null != nxUrl) {

                                        IntentBuilder intentBuilder = new IntentBuilder();
                                        Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(v.getContext(), nxUrl);
                                        v.getContext().startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }

        return clickListener;
    }



    /**
     * Example: if the updated object's oid matches the objects at rows 2 and 5, both rows get the
     * new counts and flags and the list is refreshed after each match. If the item is marked
     * removed, only row 2 gets the copy and is removed.
     */
    public synchronized void updateItem(FeedItem item){

        //copy the counts and flags onto every listed item whose object oid matches
        for (int i = 0; i < model.getCount(); i++ ){

            FeedItem object = model.getItem(i);
            FeedItem.FeedItemObject listObject = object.getObject();

            // Rows without an object cannot match and are skipped.
            if (null != object.getObject()){

                final FeedItem.FeedItemObject feedItemObject = item.getObject();
                if (null != feedItemObject && null != listObject && feedItemObject.getOid().equals(listObject.getOid())) {

                    object.setCommentsCount(feedItemObject.getCommentsTotalCount());
                    object.setLikes(feedItemObject.getLikesJson());
                    object.setLikesCount(feedItemObject.getLikesTotalCount());
                    object.setLikesIncludesYou(feedItemObject.getLikesIncludesYou());
                    object.setFlag(feedItemObject.getFlagJson());
                    object.setFlagIncludesYou(feedItemObject.getFlagIncludesYou());

                    //item was removed, remove from collection
                    if(item.getRemoved())
                    {
                        // Returning right after the removal stops the loop before the shifted
                        // indices are read, so at most one row is removed per call.
                        model.removeItem(i);
                        notifyDataSetChanged();
                        return;
                    }

                    notifyDataSetChanged();
                }
            }
        }
    }


    // --------------------------------------------------------------------------------------------
    //  region IModelDelegate methods
    // --------------------------------------------------------------------------------------------

    @Override
    public void modelDidCancelLoad(IModel model) {

        if (DEBUG) {

            CCLogger.log(TAG, "modelDidCancelLoad ",
                    String.format("model = %s, state = %s",
                            model.getClass().getSimpleName(),
                            model instanceof Model ? ((Model) model).getState() : "unknown"));
        }

        // A cancelled load still refreshes, so the rows match whatever the model holds now.
        notifyDataSetChanged();
    }



    @Override
    public void modelDidStartLoad(IModel model) {

        // Starting a load only logs; the rows stay as they are until the load ends.
        if (DEBUG) {

            CCLogger.log(TAG, "modelDidStartLoad ",
                    String.format("model = %s, state = %s",
                            model.getClass().getSimpleName(),
                            model instanceof Model ? ((Model) model).getState() : "unknown"));
        }
    }


    @Override
    public void modelDidFinishLoad(IModel model) {

        if (DEBUG) {

            CCLogger.log(TAG, "modelDidFinishLoad ",
                    String.format("model = %s, state = %s",
                            model.getClass().getSimpleName(),
                            model instanceof Model ? ((Model) model).getState() : "unknown"));
        }

        notifyDataSetChanged();
    }


    @Override
    public void modelDidFailLoadWithError(IModel model, String errorMessage) {

        // The state shows as "unknown" for delegates that are not a Model.
        CCLogger.warn(TAG, "modelDidFailLoadWithError ",
                String.format("model = %s, state = %s, error = %s",
                        model.getClass().getSimpleName(),
                        model instanceof Model ? ((Model) model).getState() : "unknown",
                        errorMessage));

        notifyDataSetChanged();
    }


    @Override
    public void modelDidChange(IModel model) {

        if (DEBUG) {

            CCLogger.log(TAG, "modelDidChange ",
                    String.format("model = %s, state = %s",
                            model.getClass().getSimpleName(),
                            model instanceof Model ? ((Model) model).getState() : "unknown"));
        }

        // Reloads on every change; the rows refresh when that load finishes, not here.
        model.loadWithMore(false);
    }

    // --------------------------------------------------------------------------------------------
    //  endregion IModelDelegate methods
    // --------------------------------------------------------------------------------------------
}
