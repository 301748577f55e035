package com.pelnenix.bearing.client.global.controller.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.socialsharing.ShareCommentViewHolder;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter {

    public enum ItemType {
        COMMENT,
        VIEW_PREVIOUS,
        UNKNOWN
    }

    /**
     * Shared by every adapter instance and built on the first call to getViewPreviousItem.
     */
    private static ShareComment viewPreviousItem;

    private ArrayList<ShareComment> comments = new ArrayList<ShareComment>();

    private LayoutInflater inflater;
    /**
     * Held weakly, so context.get() may return null once the context has been collected.
     */
    private WeakReference<Context> context;


    public CommentListAdapter(Context context) {

        this.inflater = LayoutInflater.from(context);
        this.context = new WeakReference<Context>(context);
    }

    public static ShareComment getViewPreviousItem(){

        try {
            // If parsing throws, the exception is swallowed, the field stays null and null is
            // returned.
            if(viewPreviousItem == null){
                JSONObject data = JSONObjectInstrumentation.init("{\"type\":\"view_previous\"}");
                viewPreviousItem = new ShareComment(data);
            }

        } catch (JSONException e) {}
        return viewPreviousItem;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        switch (getItemType(position)) {
            case VIEW_PREVIOUS:
                // Inflated fresh each time, whatever itemView is, and it gets no holder tag.
                itemView = inflater.inflate(R.layout.social_post_view_previous, parent, false);

                break;
            // COMMENT and UNKNOWN items are both drawn as comment rows.
            default:

                ShareCommentViewHolder holder;
                //check for existing view holder
                if (itemView == null) {
                    itemView = inflater.inflate(R.layout.social_post_item, parent, false);
                    holder = new ShareCommentViewHolder(context.get(), itemView, (ShareComment)getItem(position));
                } else {
                    holder = (ShareCommentViewHolder) itemView.getTag();
                    
                    // A recycled "view previous" row has no tag, so a new comment view is inflated
                    // for it.
                    if (holder == null) {
                        itemView = inflater.inflate(R.layout.social_post_item, parent, false);
                        holder = new ShareCommentViewHolder(context.get(), itemView, (ShareComment)getItem(position));
                    }
                    // Binds the holder to this position's item; the holder built just above gets
                    // the same item a second time.
                    holder.setShareComment((ShareComment) getItem(position));
                }
                itemView.setTag(holder);
                holder.bindWidgets();

                break;
        }

        return itemView;
    }

    @Override public long getItemId(int position) {
        // Ids come from the item's hashCode, not from its position.
        return getItem(position).hashCode();
    }

    @Override public Object getItem(int position) {
        return comments.get(position);
    }

    @Override public int getCount() {
        return comments.size();
    }

    public void showViewPrevious(){
        clearViewPrevious();
        ShareComment item = CommentListAdapter.getViewPreviousItem();
        // Index 0 puts the marker above every comment; clearViewPrevious first removes any earlier
        // copy.
        comments.add(0, item);
        notifyDataSetChanged();
    }
    public synchronized void clearViewPrevious(){
        for(int i = 0; i < comments.size(); i++){
            // Matches on the type string that getItemType also uses for VIEW_PREVIOUS.
            if("view_previous".equals(comments.get(i).getType())){
                comments.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public ItemType getItemType(int position) {
        ShareComment item = (ShareComment) getItem(position);

        // Type strings are compared case-sensitively; an unmatched or null type gives UNKNOWN.
        if("share_comments".equals(item.getType())){
            return ItemType.COMMENT;
        }
        else if("view_previous".equals(item.getType())){
            return ItemType.VIEW_PREVIOUS;
        }
        return ItemType.UNKNOWN;
    }

    public synchronized void prependComments(ArrayList<ShareComment> more){
        // The caller's list becomes the backing list, with the current comments added after it.
        // Example: more=[a,b] and comments=[c] give [a,b,c].
        more.addAll(comments);
        comments = more;

        notifyDataSetChanged();
    }
    
    public synchronized void addComments(List<ShareComment> more){
        // New comments go to the end, after any existing ones.
        comments.addAll(more);

        notifyDataSetChanged();
    }
}
