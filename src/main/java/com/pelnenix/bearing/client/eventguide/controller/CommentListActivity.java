/*
 * Shows the comments on one feed post, lets the user add a comment, and pages back through older
 * comments. The overridden loading hooks split the work: onPreExecute builds the list and entry
 * views, doInBackground fetches the first page off the main thread, and onPostExecute turns the
 * returned exception/list pair into a filled list, an offline layout or an error dialog. Each
 * fetch goes through fetchComments, which stores the page's "links" object so hasNext and getNext
 * can drive the "view previous" row, and records transport errors in hubError. The nested
 * ViewHolder holds the activity only weakly, and typing, focusing and posting are all gated by
 * actionRedirected.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.model.CommentValuesModel;
import com.pelnenix.bearing.client.eventguide.model.ShareComment;
import com.pelnenix.bearing.client.global.controller.list.CommentListAdapter;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.socialsharing.SocialPostViewHolder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.bearing.widget.FullScreenLoadingActivity;
import com.pelnenix.net.response.Result;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.view.StyledMaterialButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loading result type is a pair of an exception and a list of comments; onPostExecute treats a
 * non-null first element as failure.
 */
public class CommentListActivity extends FullScreenLoadingActivity<Pair<Exception, ArrayList<ShareComment>>> {

    /**
     * Static, so it is shared across instances; it is written from the launching intent, from the
     * "saved_data" entry on recreation, or from a differing new intent.
     */
    private static Uri data;
    static final String TAG = CommentListActivity.class.getSimpleName();

    /*
        Error related fields
     */
    private HubError hubError;

    private Bundle bundle;
    private View view;
    /**
     * Pagination links from the most recent page that carried "data"; hasNext and getNext read its
     * "next" entry, so each fetched page moves the cursor.
     */
    private JSONObject links;

    /**
     * Built from the launching intent; fetchComments refuses to run when it lacks a feed item or
     * that item's object.
     */
    CommentValuesModel valuesModel;
    CommentListAdapter commentAdapter;
    ViewHolder viewHolder;
    /**
     * Filled in asynchronously by restoreAccessHandlerReference; while it is still null,
     * handleAccess lets every action proceed.
     */
    AccessHandler accessHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null on a first launch; it is passed on to the page-view log and to the access handler.
        this.bundle = savedInstanceState; //needed for logging page view
        // A first creation reads the URI from the intent, while a recreation reads the copy stored
        // by onSaveInstanceState.
        if (null == savedInstanceState) {
            data = getIntent().getData();
        } else {
            data = savedInstanceState.getParcelable("saved_data");
        }

        // Attempt to get data from the intent
        if (getIntent() != null) {
            valuesModel = new CommentValuesModel(getIntent());
        }

        // The restore runs on a background executor, so accessHandler can still be null when the
        // user first taps or types.
        restoreAccessHandlerReference(savedInstanceState);

        setTitle(getString(R.string.activity_feed_comments_title));
    }



    @Override
    protected void onStart() {
        super.onStart();

        //log a page view
        logMetricPageViewed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored only when present, so a recreation after a null URI restores null.
        if (null != data) {
            outState.putParcelable("saved_data", data);
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        /* Take the data from the new intent, if it's different than the old one */
        if (!isSameIntent(newIntent)) {
            data = newIntent.getData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }



    /**
     * The feed item is returned to the caller so it sees changes made here, such as a raised
     * comment count or the removed flag set on a 404. The extra is only added once onPreExecute
     * has created the view holder; the result code is a fixed value.
     */
    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        if (viewHolder != null) {
            intent.putExtra("feed_item", getValuesModel().getFeedItem());
        }
        setResult(4632, intent);
        finish();
    }


    @Override
    public void onPreExecute() {
        // The order matters: bindList sets commentList, which initCommentList reads, and
        // bindCommentEntry uses the button and text field that bindHeader looks up. The ViewHolder
        // constructor also calls getView, so the content has to be set first.
        setContent(com.pelnenix.appvCT0xJrfV3.R.layout.activity_comments);

        viewHolder = new ViewHolder(this);
        viewHolder.bindList();
        initCommentList();
        viewHolder.bindHeader();
        viewHolder.bindCommentEntry();
        // With the extra 100 ms added inside scrollToBottom, the scroll runs about 900 ms later,
        // giving the list time to fill.
        viewHolder.scrollToBottom(800);
    }

    @Override
    public Pair<Exception, ArrayList<ShareComment>> doInBackground() {
        ArrayList<ShareComment> comments;
        Exception exception = null;
        Pair<Exception, ArrayList<ShareComment>> pair;
        if(getValuesModel() != null && getValuesModel().getFeedItem() != null &&  getValuesModel().getFeedItem().getObject() != null){
            String commentsUrl = getValuesModel().getFeedItem().getObject().getCommentUrl();

            try{
                comments = fetchComments(commentsUrl);
            }catch (NoConnectionError | TimeoutException| CommentServerException e){
                exception = e;
                comments = null;
            }

            pair =  new Pair<>(exception, comments);
        }else{
            exception = new CommentServerException();
            pair = new Pair<>(exception, null);
        }
        return pair;

    }

    /**
     * Routing order: a network error is checked first, whether it came from hubError or from the
     * pair. Then any other exception produces a dialog, and only then are the comments shown.
     */
    @Override
    public void onPostExecute(Pair<Exception, ArrayList<ShareComment>> result) {
        Exception exception = result.first;
        ArrayList<ShareComment> comments = result.second;
        //network error
        if(hubError != null && (hubError.getException() instanceof TimeoutError || hubError.getException() instanceof NoConnectionError)
         || exception instanceof TimeoutError || exception instanceof NoConnectionError){
            setContent(com.pelnenix.appvCT0xJrfV3.R.layout.activity_comments_no_network);
        }else if(exception != null){
            //server error
            if(exception instanceof CommentServerException) {
                displayErrorDialog((CommentServerException) exception);
                // A 404 marks the feed item as removed; the dialog's OK then calls onBackPressed,
                // which hands the flagged item back to the caller.
                if(((CommentServerException) exception).getStatusCode() == 404){
                    valuesModel.getFeedItem().setRemoved(true);
                }
            }else{
                displayErrorDialog(new CommentServerException());
            }
        }else{
            //we found the comments
            viewHolder.loadComments(comments);
            // The "view previous" row is offered only when the page just loaded carried a
            // non-empty "next" link.
            if(hasNext()){
                viewHolder.showViewPrevious();
            }
        }
    }

    /**
     * Looks up the spinner and label inside the row view that was passed in and swaps them while
     * the older page loads. A visible spinner means a load is already running, so further taps are
     * ignored until it finishes.
     */
    public void viewPrevious(View view) {
        final ProgressBar spinner = (ProgressBar)view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.social_post_loading_progressbar);
        final TextView viewPrevious = (TextView)view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.social_post_view_previous_text);

        if (spinner.getVisibility() != View.VISIBLE) {
        viewPrevious.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);

            final AsyncTask<Void, Void, Pair<CommentServerException, ArrayList<ShareComment>>> task = new AsyncTask<Void, Void, Pair<CommentServerException, ArrayList<ShareComment>>>() {
                // Fetches the previous page of comments off the main thread

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected void onPostExecute(Pair<CommentServerException, ArrayList<ShareComment>> result) {
                    // A server error shows the dialog, whose OK leaves the activity. Network
                    // errors come back as (null, null), so neither branch runs and only the row is
                    // reset below.
                    if (result.first != null) {
                        CommentServerException commentServerException = result.first;
                        displayErrorDialog(commentServerException);
                    } else if (result.second != null) {
                        // Prepend the comments to the top of the list, and preserve the scroll position
                        viewHolder.loadCommentsAtPosition(result.second);
                        // fetchComments has already replaced links with this page's links, so this
                        // decides whether an even older page exists.
                        if (hasNext())
                            viewHolder.showViewPrevious();
                        else
                            commentAdapter.clearViewPrevious();
                    }

                    spinner.setVisibility(View.GONE);
                    viewPrevious.setVisibility(View.VISIBLE);
                }

                @Override
                protected Pair<CommentServerException, ArrayList<ShareComment>> doInBackground(Void ... params) {
                    ArrayList<ShareComment> comments = null;
                    try {
                        // When there is no next link, getNext returns null, and fetchComments then
                        // throws a CommentServerException for the empty URL.
                        comments = fetchComments(getNext());
                    } catch (CommentServerException commentServerException) {
                        return new Pair<CommentServerException, ArrayList<ShareComment>>(commentServerException, comments);
                    } catch (NoConnectionError | TimeoutException networkError) {
                        return new Pair<CommentServerException, ArrayList<ShareComment>>(null, comments);
                    }

                    return new Pair<CommentServerException, ArrayList<ShareComment>>(null, comments);
                }
            };

            // The thread-pool executor lets this fetch run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    final boolean hasNext() {
        // optString gives an empty string for a missing key, so a missing "next" and an empty one
        // both count as no further page.
        return links == null ? false : !TextUtils.isEmpty(links.optString("next"));
    }

    final String getNext() {
        return hasNext() ? links.optString("next") : null;
    }

    private void setLinks(JSONObject links) {
        this.links = links;
    }

    /**
     * The public entry point never skips the thread check, so calling it on the main thread throws
     * a CommentServerException.
     */
    final ArrayList<ShareComment> fetchComments(String urlString) throws CommentServerException, NoConnectionError, TimeoutException {
        return this.fetchComments(urlString, false);
    }

    /**
     * Checks run in order: values model, then thread, then URL, and each failure throws a
     * CommentServerException with the default code. After that the call blocks on the HTTP
     * request. It maps network errors to NoConnectionError and 404, 500 or 501 to a coded
     * exception, and parses any other body into comments, updating links along the way.
     */
    private ArrayList<ShareComment> fetchComments(String urlString, boolean skipEnsureRunningOnBackgroundThread) throws CommentServerException, NoConnectionError, TimeoutException {
        ArrayList<ShareComment> comments = new ArrayList<>();
        if (valuesModel == null || valuesModel.getFeedItem() == null || valuesModel.getFeedItem().getObject() == null)
            throw new CommentServerException();
        if (!ensureRunningOnBackground(skipEnsureRunningOnBackgroundThread))
            throw  new CommentServerException();

        if (TextUtils.isEmpty(urlString)) {
            throw new CommentServerException();
        }

        // Add the token
        CompassUriBuilder builder = new CompassUriBuilder(
                urlString
        ).appendAccessToken();
        // The access token is appended to the given URL before the request is sent.
        urlString = builder.build().toString();


        CompassHttpClient httpClient = CompassHttpClient.getInstance();
        // A blocking request, which is why fetchComments refuses to run on the main thread.
        CompassHttpResult httpResult = httpClient.synchronousGet(urlString);
        if(httpResult == null){
            throw new CommentServerException();
        }

        // An error caused by a NoConnectionError or a TimeoutException is rethrown as a
        // NoConnectionError that wraps the cause, so callers see one network error type.
        if (httpResult.getError() != null && (httpResult.getError().getException() instanceof NoConnectionError || httpResult.getError().getException() instanceof TimeoutException)) {
            throw new NoConnectionError(httpResult.getError().getException());
        } else if (httpResult.getStatusCode() == 404 || (httpResult.getStatusCode() >= 500 && httpResult.getStatusCode() <= 501)) {
            throw new CommentServerException(httpResult.getStatusCode());
        }

        //We Found the comments
        final Result result = httpResult.getResult();
        // Other transport errors are kept in hubError; all but a timeout surface as a
        // CommentServerException. A missing result without an error returns an empty list.
        if (httpResult.getError() != null || result == null) {
            this.hubError = httpResult.getError();
            if (this.hubError != null && !(this.hubError.getException() instanceof TimeoutError)) {
                throw new CommentServerException(httpResult.getStatusCode());
            }
        } else {
            // Cleared on success so that an error from an earlier fetch does not send a later
            // onPostExecute down the network-error branch.
            hubError = null;
            // unwrap the envelope of the hub output json
            try {
                // The result text is parsed as an envelope: "data" holds an array of comment
                // objects, and "links" holds the pagination entries.
                JSONObject returnJSON = new JSONObject(result.toString());
                if (returnJSON.has("data")) {
                    JSONArray commentJSONArray = returnJSON.getJSONArray("data");
                    JSONObject commentJSON;
                    ShareComment comment;
                    for (int i = 0; i < commentJSONArray.length(); i++) {
                        commentJSON = commentJSONArray.getJSONObject(i);
                        comment = new ShareComment(commentJSON);
                        comments.add(comment);
                    }
                    // links is replaced or cleared only when "data" is present; a response without
                    // "data" keeps the previous links and returns an empty list.
                    if (returnJSON.has("links")) {
                        setLinks(returnJSON.getJSONObject("links"));
                    } else {
                        setLinks(null);
                    }
                }
            } catch (JSONException e) {
            }
        }

        return comments;
    }

    /**
     * True when the caller skips the check or the current thread's looper is not the main looper.
     * For example, an AsyncTask worker thread has no looper, so myLooper() returns null, which
     * differs from the main looper, and the method answers true.
     */
    boolean ensureRunningOnBackground(boolean skipEnsureRunningOnBackgroundThread) {
        return skipEnsureRunningOnBackgroundThread || Looper.myLooper() != Looper.getMainLooper();
    }


    /**
     * Caches the root view on first use; the ViewHolder constructor depends on it, so it needs the
     * content view to be set already.
     */
    public View getView() {
        if (this.view == null) {
            this.view = this.findViewById(android.R.id.content).getRootView();
        }
        return this.view;
    }


    private boolean isSameIntent(Intent newIntent) {
        if (null == data) {
            return false;
        } else if (0 == data.compareTo(newIntent.getData())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The header is added before setAdapter, which ListView requires on older platform versions.
     * The header also takes list position 0, which shifts positions and the count used when
     * scrolling.
     */
    protected void initCommentList(){
        this.commentAdapter = new CommentListAdapter(this);
        final ListView commentList = this.viewHolder.commentList;


        final View headerView = this.getLayoutInflater().inflate(com.pelnenix.appvCT0xJrfV3.R.layout.list_comment_header, null, false);
        commentList.addHeaderView(headerView);
        commentList.setHeaderDividersEnabled(false);

        commentList.setAdapter(commentAdapter);
    }



    /*
    Metrics
      */
    public void logMetricPageViewed() {
        // The page view carries the screen title and the opened event's oid; the entity table and
        // record are added only when the feed item's oid is known.
        final TrackedParameterMap metricsStringValues = new TrackedParameterMap();
        metricsStringValues.put(TrackedParameterType.VIEW_TITLE, getString(R.string.activity_feed_comments_title));
        OpenedEvent event = new OpenedEvent();
        metricsStringValues.put(TrackedParameterType.EVENT_OID, event.getOid());
        if (valuesModel.getFeedItemOid() != null) {
            metricsStringValues.put(TrackedParameterType.ENTITY_TABLE_NAME, valuesModel.getTableName());
            metricsStringValues.put(TrackedParameterType.ENTITY_RECORD_OID, valuesModel.getFeedItemOid());
        }

        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, bundle, metricsStringValues);
    }

    /**
     * True when the access handler picks any outcome other than proceeding to content, in which
     * case the caller drops the user's action.
     */
    protected boolean actionRedirected(SyncableAction syncableAction){
        return this.handleAccess(syncableAction) != NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;
    }

    /**
     * Without an access handler the default of proceeding to content is returned unchanged, so
     * every action is allowed.
     */
    private NavigationAccessController.AuthenticationAction handleAccess(SyncableAction syncableAction) {
        AccessHandler accessHandler = this.getAccessHandler();
        NavigationAccessController.AuthenticationAction authenticationAction = NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;
        String referringURL = "nx://eventCompass";
        if (accessHandler != null) {
            authenticationAction = accessHandler.handleAccess(syncableAction, null, referringURL, bundle);
        }
        return authenticationAction;
    }

    public AccessHandler getAccessHandler() {
        return this.accessHandler;
    }

    /**
     * The bundle is cloned so the worker thread reads its own copy. The weak reference is resolved
     * on the main thread, and a live handler is then rebound to this activity.
     */
    private void restoreAccessHandlerReference(final Bundle savedInstanceState) {
        AsyncTask<Object, Void, WeakReference<AccessHandler>> restoreReferenceTask = new AsyncTask<Object, Void, WeakReference<AccessHandler>>() {
            @Override
            protected WeakReference<AccessHandler> doInBackground(Object... params) {
                Bundle state = savedInstanceState == null ? null : (Bundle) savedInstanceState.clone();
                return NavigationAccessController.restoreOKAccessHandlerReference(state);
            }

            @Override
            protected void onPostExecute(WeakReference<AccessHandler> potentialAccessHandlerReference) {
                accessHandler = potentialAccessHandlerReference == null ? null : potentialAccessHandlerReference.get();
                if (accessHandler != null)
                    accessHandler.restoreAccessHandler(CommentListActivity.this);
            }
        };
        restoreReferenceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public CommentValuesModel getValuesModel() {
        return valuesModel;
    }

    /**
     * This helper method returns the currently active event in the app.
     * @return The current event the application is active on.
     */
    final Event getActiveEvent() {
        OpenedEvent openedEvent = new OpenedEvent();
        String eventOid = openedEvent.getOid();
        return (null == eventOid) ? null : Event.findFirstByOid(Event.class, eventOid);
    }

    /**
     * The dialog cannot be cancelled and has only an OK button, which ends the activity through
     * onBackPressed, so every server error leads back to the caller.
     */
    public void displayErrorDialog(final CommentServerException exception){
        final AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(exception.getTitle())
                .setMessage(exception.getMessage())
                .setCancelable(false)
                .setNegativeButton(this.getString(R.string.universal_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        CommentListActivity.this.onBackPressed();
                    }
                });


        errorDialogBuilder.create().show();
    }


    /**
     * Carries an HTTP-like status code that selects the dialog text: 404 selects the removed-post
     * texts, and any other code selects the generic title with an empty message.
     */
    public static class CommentServerException extends Exception{
        private int statusCode;

        public CommentServerException(){
            super();
            // The default code used for failures that have no HTTP status; it is not 404, so it
            // always produces the generic title.
            this.statusCode = 202;
        }

        public CommentServerException(int statusCode){
            super();
            this.statusCode = statusCode;
        }

        public int getStatusCode(){
            return statusCode;
        }

        public String getTitle(){
            String message;
            if(statusCode == 404){
                message = ApplicationDelegate.getContext().getString(R.string.activity_feed_comments_error_dialog_removed);
            }else{
                message = ApplicationDelegate.getContext().getString(R.string.universal_error_not_found);
            }

            return message;
        }

        @Override
        public String getMessage(){
            String message;
            if(statusCode == 404){
                message = ApplicationDelegate.getContext().getString(R.string.activity_feed_comments_error_dialog_cant_post);
            }else{
                message = "";
            }

            return message;
        }
    }

    /**
     * Binds and drives the list, the post card and the comment entry field. It holds the activity
     * only weakly, so getActivity can return null once the activity is gone; only some methods
     * check for that.
     */
    public static class ViewHolder{
        private final WeakReference<CommentListActivity> activity;
        SocialPostViewHolder socialPostViewHolder;
        StyledMaterialButton commentButton;
        EditText commentText;
        private ListView commentList;
        public boolean spinnersEnabled = true;

        public ViewHolder(CommentListActivity activity) {

            this.activity = new WeakReference<>(activity);

            // The post card is built from the activity's root view and given the same values
            // model, so it shows the post whose comments are listed.
            this.socialPostViewHolder = new SocialPostViewHolder(activity, activity.getView());
            this.socialPostViewHolder.setValuesModel(activity.getValuesModel());
        }

        public void bindList(){
            this.commentList = (ListView) getActivity().findViewById(android.R.id.list);
        }


        public void bindHeader(){
            socialPostViewHolder.bindWidgets();

            this.commentButton = (StyledMaterialButton)getActivity().findViewById(com.pelnenix.appvCT0xJrfV3.R.id.comment_submit_button);
            this.commentText = (EditText)getActivity().findViewById(com.pelnenix.appvCT0xJrfV3.R.id.comment_text);
        }

        public void bindCommentEntry(){
            this.configureCommentText();
            this.configureCommentButton();
        }

        /**
         * The button starts enabled only when the field already holds text, and the watcher below
         * keeps that state in step with later edits.
         */
        public void configureCommentText() {
            final ViewHolder viewHolder = this;
            if((commentText.getText() != null) && (commentText.getText().toString().length() > 0)){
                this.commentButton.setEnabled(true);
            }else{
                this.commentButton.setEnabled(false);
            }

            // Every focus change scrolls to the bottom; on gaining focus, if access redirects the
            // user, focus is dropped so no typing starts.
            commentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    viewHolder.scrollToBottom();
                    if (hasFocus && viewHolder.getActivity().actionRedirected(SyncableAction.ACTIVITY_FEED)) {
                        v.clearFocus();
                    }
                }
            });
            commentText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if ((s != null) && (s.length() > 0)) {
                        viewHolder.commentButton.setEnabled(true);
                    } else {
                        viewHolder.commentButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing while access redirects clears the field. The resulting setText("")
                    // calls this method again with length 0, so it does not loop.
                    if (s.length() > 0 && viewHolder.getActivity().actionRedirected(SyncableAction.ACTIVITY_FEED)) {
                        viewHolder.commentText.setText("");
                        viewHolder.commentText.clearFocus();
                    }
                }
            });
        }



        private void configureCommentButton() {
            final ViewHolder viewHolder = this;
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment is posted only when access proceeds to content.
                    if (!viewHolder.getActivity().actionRedirected(SyncableAction.ACTIVITY_FEED)) {
                        viewHolder.submitComment();
                    }
                }
            });
        }

        final void showViewPrevious() {
            CommentListActivity activity = this.getActivity();
            if (activity != null)
                activity.commentAdapter.showViewPrevious();
        }

        /**
         * Position and pixel offset are captured before the prepend so the scroll can be restored
         * afterward. For example, with first visible position 3 and 10 comments added, position
         * becomes 3 + 10 - 1 = 12 at the same top offset; with no comments it stays at 3.
         */
        final void loadCommentsAtPosition(ArrayList<ShareComment> comments) {
            CommentListActivity activity = this.getActivity();
            if (activity != null) {
                final int position;
                if (comments.size() > 0)
                    position = this.commentList.getFirstVisiblePosition() + comments.size() - 1;
                else
                    position = this.commentList.getFirstVisiblePosition();
                View v = this.commentList.getChildAt(0);
                final int top = v == null ? 0 : v.getTop();
                activity.commentAdapter.prependComments(comments);
                // We have to wait until the views have been created before we can use setSelectionFromTop()
                this.commentList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentList.setSelectionFromTop(position, top);
                    }
                }, 100);
            }
        }

        /**
         * Used for the first page, which goes into the still-empty adapter.
         */
        private void loadComments(ArrayList<ShareComment> comments) {
            CommentListActivity activity = this.getActivity();
            if (activity != null) {
                activity.commentAdapter.prependComments(comments);
            }
        }


        /**
         * Off the main thread this builds a comment from the trimmed text, the active event and
         * the create URL, and posts it. When the reply has a body, the comment takes the metadata
         * "id" as its oid and is filled with the signed-in user's details. postedComment is set
         * only in that case, and onPostExecute then appends it.
         */
        private void submitComment(){
           final AsyncTask<Void, Void, CompassHttpResult> submitTask = new AsyncTask<Void, Void, CompassHttpResult>() {
               private ShareComment postedComment;

               @Override
               protected CompassHttpResult doInBackground(Void ... params) {
                   final ShareComment comment = new ShareComment();
                   comment.setComment(commentText.getText().toString().trim());
                   final Event activeEvent = getActivity().getActiveEvent();
                   comment.setEventOid(activeEvent.getOid());
                   comment.setEventHubBaseUrl(activeEvent.getHubBaseUrl());
                   comment.setCreateUrl(getActivity().getValuesModel().getCreateUrl());
                   final CompassHttpResult placeCommentResult = comment.postToServer();
                   String commentId = null;
                   if (placeCommentResult != null && placeCommentResult.getResult() != null) {
                       JSONObject metadata = placeCommentResult.getResult().getMetadata();
                       // optString yields an empty string when the metadata has no "id".
                       commentId = metadata.optString("id");
                       comment.setOid(commentId);
                       final Application application = getActivity().getApplication();
                       comment.retrieveAdditionalInformationFromSignedInUser((ApplicationDelegate)application);
                       postedComment = comment;
                   }

                   return placeCommentResult;
               }
               @Override
               protected void onPostExecute(final CompassHttpResult result) {
                   // Success requires a reply body. Clearing the field afterward also disables the
                   // button through the text watcher.
                   if (result != null && result.getResult() != null) {
                       if (postedComment != null) {
                           appendComment(postedComment);
                           //reset the entry field
                           ViewHolder.this.commentText.setText("");
                           // The post's count grows with the comment, on its card here and in the feed on back.
                           FeedItem item = getActivity().getValuesModel().getFeedItem();
                           if (item != null && item.getObject() != null) {
                               // The new count is the object's total plus one; for example, a
                               // total of 7 is stored and shown as 8.
                               item.setCommentsCount(item.getObject().getCommentsTotalCount() + 1);
                               socialPostViewHolder.updateCommentCount(socialPostViewHolder.feedCommentButton, item.getObject().getCommentsTotalCount());
                           }
                       }
                       ViewHolder.this.logCommentPosted(ViewHolder.this.getActivity().getValuesModel().getFeedItemOid());
                   } else {
                       // On failure the dialog only dismisses, and the typed text stays in place
                       // so the user can try again.
                       final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                       alert.setTitle(getActivity().getString(R.string.activity_feed_comments_error_dialog_something_went_wrong_title));
                       alert.setMessage(R.string.activity_feed_comments_error_dialog_something_went_wrong_message);
                       alert.setNegativeButton(getActivity().getString(R.string.universal_ok), null);
                       alert.create().show();
                   }
               }
           };

            submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
       }

        /**
         * Logs a social share action with the screen title and the opened event's oid, adding the
         * feed item's oid when it is known.
         */
        public void logCommentPosted(String feedItemOid) {
            final TrackedParameterMap metricsStringValues = new TrackedParameterMap();
            metricsStringValues.put(TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SOCIAL_ACTION_SHARE);
            metricsStringValues.put(TrackedParameterType.VIEW_TITLE, getActivity().getString(R.string.activity_feed_comments_title));
            OpenedEvent event = new OpenedEvent();
            metricsStringValues.put(TrackedParameterType.EVENT_OID, event.getOid());
            if (null != feedItemOid) {
                metricsStringValues.put(TrackedParameterType.ENTITY_RECORD_OID, feedItemOid);
            }

            AnalyticsEngine.logAction(TrackedActionType.EVENT_SOCIAL_ACTION, metricsStringValues);
        }


        /**
         * Unlike the page loads, which prepend, this adds the new comment at the end and refreshes
         * the list.
         */
        public void appendComment(ShareComment comment){
            final List<ShareComment> comments = new ArrayList<>();
            comments.add(comment);
            getActivity().commentAdapter.addComments(comments);
            getActivity().commentAdapter.notifyDataSetChanged();
        }

        public CommentListActivity getActivity(){
            return this.activity.get();
        }

        final void scrollToBottom() {
            this.scrollToBottom(0);
        }

        /**
         * The Handler is bound to the calling thread's looper, and the delay is millis + 100, so
         * scrollToBottom() waits 100 ms and 800 waits 900 ms. The count includes the header row.
         */
        private void scrollToBottom(long millis) {
            final ViewHolder viewHolder = this;
            final Handler handler = new Handler();
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    try {
                        viewHolder.commentList.smoothScrollToPosition(commentList.getCount());
                    } catch (Exception e){
                        // the list may not be ready yet
                    }
                }
            }, millis + 100 );
        }
    }

}
