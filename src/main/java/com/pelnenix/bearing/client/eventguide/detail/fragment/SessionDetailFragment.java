/*
 * Shows a session's detail screen as one RecyclerView whose rows come from an ordered list of data
 * binders: main section, optional live Q&A, description, presenters, polls, surveys, subsessions,
 * photos, related sessions, documents and tags. buildOtherObjects gathers that related data,
 * reusing anything restored in onCreate, and creates the adapter.
 * onFinishFetchingAllRelatedObjects then attaches it, so it needs buildOtherObjects to have run
 * first; it also starts the live Q&A and user-photo loads. Bottom-button clicks from the main
 * section lead to notes, reminders, schedule, bookmark and photo capture, with schedule and
 * bookmark going through optional-login and subsession dialogs before updating relatedMainData and
 * refreshing item 0. Between onStart and onStop, a local broadcast receiver and a content observer
 * refresh the list, and fetched user photos arrive through the UserPhotosWatcher callbacks into
 * the shared DetailPhotosModel.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.detail.SnappingLinearLayoutManager;
import com.pelnenix.bearing.client.eventguide.detail.SubsessionHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.AlertBannerDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DescriptiveTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DocsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.LiveQADataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PresenterDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionPhotoDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionRowDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SurveyPollDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.TagDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerActions;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerCallback;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.SurveyPollAlertBanner;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAState;
import com.pelnenix.bearing.client.eventguide.detail.net.SessionUserPhotosFetcher;
import com.pelnenix.bearing.client.eventguide.detail.net.UserPhotosWatcher;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleHandler;
import com.pelnenix.bearing.client.eventguide.reminders.SessionDetailReminderDialogFrag;
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleActionResult;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SessionDetailMainSection;
import com.pelnenix.bearing.client.model.SessionRow;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.client.model.Track;
import com.pelnenix.bearing.client.socialsharing.SharedItem;
import com.pelnenix.bearing.client.socialsharing.SocialSharingListener;
import com.pelnenix.bearing.client.util.BitmapTransformer;
import com.pelnenix.bearing.client.util.EntityPolicyHelper;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.game.GameState;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.LocalizationResIdHelper;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterValue;
import com.pelnenix.util.date.DateUtility;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session Detail Fragment
 */
public class SessionDetailFragment extends ShareableDetailFragment<Session>
    implements DetailOptionallyLoginCallback, SessionDetailMainCallback, UserPhotosWatcher {
    private static final String TAG = SessionDetailFragment.class.getSimpleName();
    /**
     * Gates only the debug log in photosFinishedDownloading.
     */
    private static final boolean DEBUG = DebugConstants.DEBUG_DETAIL;

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; each related list is written as a
     * Parcelable array under its key and read back with
     * SyncObject.restoreObjectFromParcelableArray.
     */
    private static final String KEY_RELATED_SESSIONS = "related_sessions";

    private static final String KEY_RELATED_POLLS = "polls";
    private static final String KEY_RELATED_SURVEYS = "surveys";
    private static final String KEY_SUBSESSIONS = "subsessions";
    private static final String KEY_PHOTOS = "allRelatedPhotos";
    private static final String KEY_MAIN_SECTION = "session_main_data";
    private static final String KEY_PRESENTERS = "session_presenters";
    private static final String KEY_TAGS = "session_tags";
    /**
     * Passed to showLoginOptionDialog; onOptionalLoginIgnored reads the dialog's
     * "optionalLoginDialogType" argument and compares it to these values to resume the bookmark or
     * schedule action the user started.
     */
    private static final int OPTIONAL_LOGIN_ACTIVITY_BOOKMARK = 0;
    private static final int OPTIONAL_LOGIN_ACTIVITY_SCHEDULE_ADD = 1;

    private static final String KEY_DESCRIPTION = "description_data";

    /**
     * Assigned only in onFinishFetchingAllRelatedObjects, so it is null before the list is wired;
     * onPause checks for that.
     */
    private RecyclerView recyclerView;

    /**
     * Layout-manager state captured in onPause and saved with the instance state, then reapplied
     * right after the adapter is attached so the scroll position survives.
     */
    private Parcelable listState;
    /**
     * Built in buildOtherObjects and null until then or when there is no data model. The main
     * section binder is added first, which is why the main-section refreshes call
     * notifyItemChanged(0).
     */
    private RecyclerViewListBindAdapter adapter;

    /**
     * Each related item below is built only while it is null, so values restored from saved state
     * skip the database lookups in buildOtherObjects.
     */
    private SessionDetailMainSection relatedMainData;
    private ExpandableText descriptionData;
    /**
     * Controls whether onStart registers a view-session player action; onSaveInstanceState clears
     * that flag before saving, so onStart stops registering the view once state has been saved.
     */
    private GameState gameState;
    private List<Presenter> relatedPresenters;
    private List<Tag> relatedTags;
    private List<Survey> relatedPolls;
    private List<Survey> relatedSurveys;
    private List<SessionRow> relatedSubsessions;
    private List<SessionRow> relatedSessions;
    private DetailPhotosModel relatedPhotos;
    /**
     * Set in onActivityResult after a photo is picked and cleared in onResume, which then opens
     * the share dialog for imagePath.
     */
    private boolean launchPhotoSharingDialog = false;
    /**
     * Path of the picked or captured photo; saved as a string and parsed back into a Uri in
     * onCreate.
     */
    private Uri imagePath = null;

    private BroadcastReceiver broadcastReceiver;
    private ContentObserver contentObserver;

    /**
     * Created only when the photos section is shown, so it stays null otherwise and every use
     * checks for null.
     */
    private SessionPhotoDataBinder photoDataBinder;

    private BookmarkHelper bookmarkHelper;
    EntityPolicyHelper entityPolicyHelper;

    /**
     * Created lazily by getScheduleActionCallback and reused for every schedule toggle.
     */
    private ScheduleActionResult.ScheduleActionCallback scheduleActionCallback;

    /**
     * Both are created only when the live_qa feature is enabled. The header starts with empty text
     * and gets its title only after loadLiveQaState finds the Q&A enabled.
     */
    private SectionHeaderDataBinder liveQASectionHeaderBinder;
    private LiveQADataBinder liveQaDataBinder;

    // Social Sharing photo upload functionality
    private SocialSharingListener photoSharingListener;

    // Fetches user-generated photos
    private SessionUserPhotosFetcher photosFetcher;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_MAIN_SECTION, relatedMainData);
        outState.putParcelable(KEY_DESCRIPTION, descriptionData);
        // Lists are saved as typed arrays. A null list is saved as null, so onCreate leaves the
        // field null and buildOtherObjects rebuilds it.
        outState.putParcelableArray(KEY_TAGS, relatedTags != null ? relatedTags.toArray(new Tag[relatedTags.size()]) : null);
        outState.putParcelableArray(KEY_PRESENTERS, relatedPresenters != null ? relatedPresenters.toArray(new Presenter[relatedPresenters.size()]) : null);
        outState.putParcelableArray(KEY_RELATED_POLLS, relatedPolls != null ? relatedPolls.toArray(new Survey[relatedPolls.size()]) : null);
        outState.putParcelableArray(KEY_RELATED_SURVEYS, relatedSurveys != null ? relatedSurveys.toArray(new Survey[relatedSurveys.size()]) : null);
        outState.putParcelableArray(KEY_SUBSESSIONS, relatedSubsessions != null ? relatedSubsessions.toArray(new SessionRow[relatedSubsessions.size()]) : null);
        outState.putParcelableArray(KEY_RELATED_SESSIONS, relatedSessions != null ? relatedSessions.toArray(new SessionRow[relatedSessions.size()]) : null);
        outState.putParcelable("recycler_layout_position", listState);

        // Uri is not written directly; the string form is stored and parsed back in onCreate.
        if (imagePath != null) {
            outState.putString("imagePath", imagePath.toString());
        }

        outState.putParcelable(KEY_PHOTOS, relatedPhotos);
        // Clearing the register flag before saving means a fragment restored from this state does
        // not count the view again in onStart.
        gameState.setRegisterPlayerAction(false);
        outState.putParcelable("game_state", gameState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores every cached section so buildOtherObjects can reuse it; any entry saved as null
        // keeps its field null and is rebuilt.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("recycler_layout_position");

            relatedMainData = savedInstanceState.getParcelable(KEY_MAIN_SECTION);
            descriptionData = savedInstanceState.getParcelable(KEY_DESCRIPTION);
            relatedPhotos = savedInstanceState.getParcelable(KEY_PHOTOS);

            Parcelable[] presenters = savedInstanceState.getParcelableArray(KEY_PRESENTERS);
            if (presenters != null) {
                relatedPresenters = SyncObject.restoreObjectFromParcelableArray(presenters, Presenter.class);
            }

            Parcelable[] polls = savedInstanceState.getParcelableArray(KEY_RELATED_POLLS);
            if (polls != null) {
                relatedPolls = SyncObject.restoreObjectFromParcelableArray(polls, Survey.class);
            }

            Parcelable[] surveys = savedInstanceState.getParcelableArray(KEY_RELATED_SURVEYS);
            if (surveys != null) {
                relatedSurveys = SyncObject.restoreObjectFromParcelableArray(surveys, Survey.class);
            }

            Parcelable[] subsessions = savedInstanceState.getParcelableArray(KEY_SUBSESSIONS);
            if (subsessions != null) {
                relatedSubsessions = SyncObject.restoreObjectFromParcelableArray(subsessions, SessionRow.class);
            }

            Parcelable[] relSessions = savedInstanceState.getParcelableArray(KEY_RELATED_SESSIONS);
            if (relSessions != null) {
                relatedSessions = SyncObject.restoreObjectFromParcelableArray(relSessions, SessionRow.class);
            }

            Parcelable[] tags = savedInstanceState.getParcelableArray(KEY_TAGS);
            if (tags != null) {
                relatedTags = SyncObject.restoreObjectFromParcelableArray(tags, Tag.class);
            }

            if (savedInstanceState.getString("imagePath") != null) {
                imagePath = Uri.parse(savedInstanceState.getString("imagePath"));
            }

            // A restored fragment takes its game state from the bundle; a new one starts with a
            // fresh GameState.
            gameState = savedInstanceState.getParcelable("game_state");
        } else {
            gameState = new GameState();
        }

        // Helpers used by the bookmark toggle and by schedule-policy error dialogs.
        bookmarkHelper = new BookmarkHelper();
        entityPolicyHelper = new EntityPolicyHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the RecyclerView is looked up and given its adapter later, in
        // onFinishFetchingAllRelatedObjects.
        View rootView = inflater.inflate(R.layout.view_detail_main_list, container, false);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Captures scroll state when pausing, so re-attaching the list later restores the same
        // position.
        if (recyclerView != null) {
            // Saving the layout state so we can restore our scroll position.
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * Called once the related objects have been built; sets up the list and its adapter, then starts
     * loading the live Q&amp;A state and the user-generated photos.
     */
    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        super.onFinishFetchingAllRelatedObjects();

        // If the view is already gone, none of the list setup or loading below runs.
        final View view = getView();

        if (view != null) {
            // Cleaning up the views and getting them ready.
            recyclerView = (RecyclerView) view.findViewById(R.id.view_detail_main_recyclerview);

            // Prevent the fading of items when they change
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

            // Turning off change animations stops rows such as the main section from cross-fading
            // on each notifyItemChanged.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            recyclerView.setLayoutManager(new SnappingLinearLayoutManager(getActivity()));
            // The adapter comes from buildOtherObjects; if no data model existed, it is null and
            // the list shows nothing.
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            // Applied after setAdapter so the layout manager has items to scroll to.
            if (listState != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }

            ProgressBar pb = (ProgressBar) view.findViewById(R.id.view_detail_main_progressbar);
            pb.setVisibility(View.GONE);

            // Uses the same feature flag that decided whether the live Q&A binders were created in
            // buildOtherObjects.
            if (ApplicationSettings.isFeatureEnabled("live_qa")) {
                loadLiveQaState();
            }

            if (getDataModel() != null) {
                // Passing false reuses user photos that are already loaded, for example after a
                // restore, instead of fetching again.
                fetchUserGeneratedPhotos(false);
            }
        }
    }

    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        super.buildOtherObjects(savedInstanceState);

        // Without a data model no binders or adapter are created, and adapter keeps its previous
        // value.
        if (getDataModel() == null) {
            return;
        }

        List<RecyclerViewDataBinder> binders = new ArrayList<RecyclerViewDataBinder>();

        RecyclerViewListBindAdapter sessionDetailAdapter = new RecyclerViewListBindAdapter();
        // Lower-casing with Locale.US keeps the key independent of the device locale's casing
        // rules.
        LocalizationResIdHelper resIdHelper = new LocalizationResIdHelper(Session.class.getSimpleName().toLowerCase(Locale.US));

        // May be null; then polls and surveys come back empty, and the banners would use an empty
        // event oid.
        Event event = ActiveEventHelper.getActiveEvent(this);

        // The main section is reused if restored, but its bookmark and schedule state are re-read
        // on every build because they can change elsewhere.
        if (relatedMainData == null) {
            relatedMainData = buildMainSection();
        }
        relatedMainData.setSessionDetailMainCallback(this);
        relatedMainData.setIsBookmarked(Bookmark.isBookmark(getTableName(), getOid()));
        relatedMainData.setAvailableScheduleAction(
                new MyScheduleHandler().getNextAvailableScheduleUserAction(getTableName(), getOid()));
        // Added first, so the main section is binder 0 and item 0 of the list.
        binders.add(new SessionMainSectionDataBinder(sessionDetailAdapter, this, relatedMainData));

        if (ApplicationSettings.isFeatureEnabled("live_qa")) {
            // Header text starts empty; loadLiveQaState sets the title only when the server says
            // live Q&A is enabled.
            liveQASectionHeaderBinder = new SectionHeaderDataBinder(sessionDetailAdapter, "");
            binders.add(liveQASectionHeaderBinder);
            liveQaDataBinder = new LiveQADataBinder(sessionDetailAdapter, getOid(), null);
            binders.add(liveQaDataBinder);
        }

        // The description and its header are added only when the text is non-empty.
        if (descriptionData == null) {
            descriptionData = new ExpandableText(getDataModel().getSessionDescription());
        }
        if (!TextUtils.isEmpty(descriptionData.getText())) {
            binders.add(new SectionHeaderDataBinder(sessionDetailAdapter,
                    getString(com.pelnenix.bearing.R.string.session_detail_description_title)));

            binders.add(new DescriptiveTextDataBinder(sessionDetailAdapter, descriptionData));
        }

        // Built only if not restored; an empty list hides the presenters section and its header.
        if (relatedPresenters == null) {
            relatedPresenters = buildPresenters();
        }
        if (!relatedPresenters.isEmpty()) {
            binders.add(new SectionHeaderDataBinder(sessionDetailAdapter,
                    getString(com.pelnenix.bearing.R.string.session_detail_presenters_title)));

            binders.add(new PresenterDataBinder(sessionDetailAdapter, relatedPresenters));
        }

        if (relatedTags == null) {
            relatedTags = buildTags();
        }

        // TODO Dry out what is a common implementation for polls and surveys.
        Set<String> tags = new HashSet<String>(relatedTags.size());
        // Collects tag names so buildPolls and buildSurveys can match related surveys by tag.
        for (Tag tag : relatedTags) {
            tags.add(tag.getName());
        }

        // Polls require an active event with the POLL feature; otherwise an empty list hides the
        // section.
        if (relatedPolls == null) {
            relatedPolls = buildPolls(tags, event);
        }
        if (!relatedPolls.isEmpty()) {
            final SectionHeaderDataBinder headerDataBinder = new SectionHeaderDataBinder(sessionDetailAdapter,
                    getString(com.pelnenix.bearing.R.string.session_detail_live_polls_title));
            binders.add(headerDataBinder);

            binders.add(new SurveyPollDataBinder(sessionDetailAdapter, relatedPolls, getDataModel()));

            final String eventOid = event == null ? "" : event.getOid();
            // The poll banner gets the session's start and end times and type 0; the survey banner
            // below gets only the end time and type 1.
            final AlertBannerActions pollsBanner = new SurveyPollAlertBanner.Builder()
                    .eventOid(eventOid)
                    .sessionOid(getDataModel().getOid())
                    .startDateTime(getDataModel().getStartDatetime())
                    .endDateTime(getDataModel().getEndDatetime())
                    .type(0)
                    .build();

            if (pollsBanner.shouldDisplay()) {
                // Inserted at index 1, directly after the main section. If both banners show, the
                // survey banner is inserted later at the same index, giving [main, survey banner,
                // poll banner, ...].
                binders.add(1, new AlertBannerDataBinder(sessionDetailAdapter,
                        getString(com.pelnenix.bearing.R.string.session_detail_live_polls_call_to_action),
                        new AlertBannerCallback() {
                    @Override
                    public void onBannerClick() {
                        // Looks up where the polls header currently sits and scrolls there; by the
                        // time of a click, the adapter field holds the adapter built here.
                        int position = adapter.getPosition(headerDataBinder, 0);
                        recyclerView.smoothScrollToPosition(position);
                        AnalyticsEngine.logEventAlertAction(TrackedParameterValue.ALERT_POLL,
                                TrackedParameterValue.ALERT_TAPPED_ACTION, getOid(), getTableName());
                    }

                    @Override
                    public void onDismiss() {
                        // Dismisses through the banner object, then logs the dismissal with this
                        // session's oid and table.
                        pollsBanner.dismiss();
                        AnalyticsEngine.logEventAlertAction(TrackedParameterValue.ALERT_POLL,
                                TrackedParameterValue.ALERT_DISMISSED_ACTION, getOid(), getTableName());
                    }
                }));
            }
        }

        // Surveys require the SURVEY feature on the active event, so with no event the section is
        // hidden.
        if (relatedSurveys == null) {
            relatedSurveys = buildSurveys(tags, event);
        }
        if (!relatedSurveys.isEmpty()) {
            final SectionHeaderDataBinder headerDataBinder = new SectionHeaderDataBinder(sessionDetailAdapter,
                    getString(com.pelnenix.bearing.R.string.session_detail_surveys_title));
            binders.add(headerDataBinder);

            binders.add(new SurveyPollDataBinder(sessionDetailAdapter, relatedSurveys, getDataModel()));

            final String eventOid = event == null ? "" : event.getOid();
            final AlertBannerActions surveysBanner = new SurveyPollAlertBanner.Builder()
                    .eventOid(eventOid)
                    .sessionOid(getDataModel().getOid())
                    .endDateTime(getDataModel().getEndDatetime())
                    .type(1)
                    .build();

            if (surveysBanner.shouldDisplay()) {
                binders.add(1, new AlertBannerDataBinder(sessionDetailAdapter,
                        getString(com.pelnenix.bearing.R.string.session_detail_surveys_call_to_action),
                        new AlertBannerCallback() {
                    @Override
                    public void onBannerClick() {
                        // Scrolls to the surveys header's first item, using the same lookup as the
                        // poll banner.
                        int position = adapter.getPosition(headerDataBinder, 0);
                        recyclerView.smoothScrollToPosition(position);
                        AnalyticsEngine.logEventAlertAction(TrackedParameterValue.ALERT_SURVEY,
                                TrackedParameterValue.ALERT_TAPPED_ACTION, getOid(), getTableName());
                    }

                    @Override
                    public void onDismiss() {
                        surveysBanner.dismiss();
                        AnalyticsEngine.logEventAlertAction(TrackedParameterValue.ALERT_SURVEY,
                                TrackedParameterValue.ALERT_DISMISSED_ACTION, getOid(), getTableName());
                    }
                }));
            }
        }

        // Subsessions and related sessions both come from SessionRow.getSessions, keyed by this
        // session's oid and differing only in session type.
        if (relatedSubsessions == null) {
            relatedSubsessions = buildSubsessions();
        }
        if (!relatedSubsessions.isEmpty()) {
            binders.add(new SectionHeaderDataBinder(sessionDetailAdapter,
                    getString(com.pelnenix.bearing.R.string.session_detail_subsessions_title)));

            binders.add(new SessionRowDataBinder(sessionDetailAdapter, relatedSubsessions));
        }

        // Planner photos are rebuilt when there is no model or the restored model never loaded
        // them; user photos already in a restored model are kept.
        if (relatedPhotos == null || !relatedPhotos.isPlannerPhotosLoaded()) {
            if (relatedPhotos == null) {
                relatedPhotos = new DetailPhotosModel();
            }
            relatedPhotos.setPlannerCreatedPhotos(buildPlannerCreatedPhotos());
        }
        // Set on every build, including on a model restored from saved state.
        relatedPhotos.setSessionDetailMainCallback(this);
        // The user created photos are fetched later and set into the model when fetched.

        // If we have photos to show
        if (relatedPhotos.plannerPhotosCount() > 0 ||
            // Or the user can upload photos (social sharing enabled) IF my-stuff is displayed
            (isSocialSharingEnabledForEvent() && (new OpenedEvent().isMyStuffEnabled()))) {

            binders.add(new SectionHeaderDataBinder(sessionDetailAdapter,
                    getString(com.pelnenix.bearing.R.string.session_detail_photos_title)));

            // Kept in a field so the fetch and share callbacks can toggle its loading state and
            // push new photos into it.
            photoDataBinder = new SessionPhotoDataBinder(sessionDetailAdapter,
                    relatedPhotos, "activities", getOid(), getActivity());

            binders.add(photoDataBinder);
        }

        if (relatedSessions == null) {
            relatedSessions = buildRelatedActivities();
        }
        if (!relatedSessions.isEmpty()) {
            binders.add(new SectionHeaderDataBinder(sessionDetailAdapter,
                    getString(com.pelnenix.bearing.R.string.session_detail_related_sessions_title)));

            binders.add(new SessionRowDataBinder(sessionDetailAdapter, relatedSessions));
        }

        // Documents are not saved with the instance state and are re-read on every build; only
        // assets of type "DOCUMENT" are kept.
        List<Asset> docsList = buildDocuments();
        if (!docsList.isEmpty()) {
            binders.add(new SectionHeaderDataBinder(sessionDetailAdapter,
                    getString(com.pelnenix.bearing.R.string.session_detail_documents_title)));

            binders.add(new DocsDataBinder(sessionDetailAdapter, docsList));
        }

        // Tags are shown last and without a section header, and each tag links through the URL
        // template from getSessionTagBaseUrl.
        if (relatedTags != null && !relatedTags.isEmpty()) {
            binders.add(new TagDataBinder(sessionDetailAdapter, relatedTags, getSessionTagBaseUrl(), getTableName(),
                    resIdHelper));
        }

        // Hands the finished binder order to the adapter in one call.
        sessionDetailAdapter.addAllBinder(binders);

        // Published only after all binders are added, so anything reading the field sees a
        // complete adapter.
        adapter = sessionDetailAdapter;
    }

    /**
     * Fetches the live Q&A state for this session; failures and non-200 responses are ignored,
     * leaving the Q&A header empty.
     */
    private void loadLiveQaState() {
        CompassHttpClient.getInstance().get(getLiveQaStateUrl(), new HttpClientResultCallback() {
            @Override
            public void didStartRequest() {
                // Do nothing
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
                // Only a 200 response whose body arrived as a String is parsed.
                if (statusCode == HttpURLConnection.HTTP_OK && result instanceof String) {
                    try {
                        // The response can arrive after the fragment is detached; isAdded keeps
                        // getString and adapter updates from running then.
                        if (isAdded()) {
                            JSONObject resultJson = new JSONObject((String) result);
                            SessionLiveQAState liveQaState = new SessionLiveQAState(resultJson);

                            // A disabled Q&A state leaves the binder and the empty header
                            // untouched.
                            if (liveQaDataBinder != null && liveQaState.isEnabled()) {
                                liveQaDataBinder.updateLiveQaState(liveQaState);
                                liveQASectionHeaderBinder.setText(getString(com.pelnenix.bearing.R.string.session_detail_live_q_a_title));
                                // Refreshes the whole list because both the header and the Q&A
                                // rows change.
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        CCLogger.error(TAG, "loadLiveQaState", "Unable to get json", e);
                    } catch (IllegalStateException e) {
                        // Caught for the case where the fragment loses its activity between the
                        // isAdded check and getString.
                        CCLogger.warn(TAG, "loadLiveQaState", "Activity might be destroyed - " + e.getMessage());
                    }
                }
            }

            @Override
            public void didFinishWithError(HubError hubError) {
                // Do nothing
            }
        });
    }

    /**
     * Builds the live Q&A state URL with this session's oid as a path segment, adding the access
     * token only when a local token exists.
     */
    private String getLiveQaStateUrl() {
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_LIVE_QA_STATE);
        builder.appendPath(getOid());

        if (!TextUtils.isEmpty(AuthenticationHelper.getLocalAccessToken())) {
            builder.appendAccessToken();
        }

        return builder.toString();
    }

    /**
     * Picks the tag link template, where %s is later filled with a tag oid. The activities list is
     * used only when both the app feature flag and the active event's feature are on; otherwise
     * the multilevel schedule-by-topic list is used.
     */
    private String getSessionTagBaseUrl() {
        Event activeEvent = ActiveEventHelper.getActiveEvent(this);

        if (ApplicationSettings.isFeatureEnabled("updated_schedule_format")
                && activeEvent != null && activeEvent.featureEnabled(Event.Feature.UPDATED_SCHEDULE_FORMAT)) {
            return "nx://activities/?tag_oid=%s&queryPageSize=20";
        } else {
            return "nx://multilevelList/?listName=ScheduleByTopic&listLevel=2&tag_oid=%s&queryPageSize=20";
        }
    }

    @Override
    protected String getDetailContentTitle() {
        return getDataModel() != null ? getDataModel().getName() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are handled; cancelled pickers and dialogs are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 9001 is the request code given to the reminder dialog in bottomButtonClicked;
                // the CREATED_OR_UPDATED extra defaults to false.
                case 9001:
                    if (getView() != null) {
                        boolean reminderCreatedOrUpdated = intent.getBooleanExtra("CREATED_OR_UPDATED", false);
                        if (relatedMainData != null) {
                            relatedMainData.setHasReminder(reminderCreatedOrUpdated);

                            // Notify about changes to relatedMainData if it is still there
                            if (adapter != null) {
                                // The main section is item 0, so only that row is refreshed to
                                // show the reminder state.
                                adapter.notifyItemChanged(0);
                            }
                        }
                    }

                    break;
                // 100 is the photo chooser's request code. A gallery pick returns data and is
                // turned into a file path; otherwise the camera handler supplies the path of the
                // captured photo.
                case 100:
                    if (getActivity() != null) {
                        // The share dialog is not opened here but deferred to onResume through
                        // this flag.
                        launchPhotoSharingDialog = true;

                        if ((intent != null) && (intent.getData() != null)) {
                            imagePath = Uri.parse(BitmapTransformer.getPathForGalleryImage(getActivity(), intent.getData()));
                        } else {
                            imagePath = CameraHandler.getInstance(getActivity()).handleActivityResult(resultCode, intent);
                        }
                    }

                    break;
                // A successful result with code 555 shows the question-submitted confirmation.
                case 555:
                    if (getView() != null) {
                        Snackbar.make(getView(), com.pelnenix.bearing.R.string.live_q_a_question_submitted, Snackbar.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered on every start and removed in onStop, so the receiver and observer live only
        // while the fragment is started.
        registerBroadcastReceiverAndContentObserver();

        // Registers the view-session action only while gameState allows it and the host is a
        // GuideActivity.
        if (gameState.shouldRegisterPlayerAction() && getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_SESSION_DETAIL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the flag before showing, so the share dialog opens once per picked photo.
        if (launchPhotoSharingDialog) {
            launchPhotoSharingDialog = false;

            showPhotoShareDialog(imagePath);
        }
    }

    /**
     * Packs this session's table, oid and the photo path into a photo share item for the share
     * dialog.
     */
    private void showPhotoShareDialog(Uri imagePath) {
        SharedItem sharedItem = new SharedItem();
        sharedItem.setEntityTableName(getTableName());
        sharedItem.setEntityOid(getOid());
        sharedItem.setShareType(CompassItem.ShareType.PHOTO);
        sharedItem.setImagePath(imagePath);

        showShareDialog(sharedItem);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart.
        unregisterBroadcastReceiverAndContentObserver();

        // Detaches from the current fetcher so photo results no longer reach a stopped fragment.
        if (photosFetcher != null) {
            photosFetcher.removeWatcher(this);
        }
    }

    /**
     * Builds the main section of data from the session data model.
     */
    private SessionDetailMainSection buildMainSection() {
        // Looks up the track and parent session by oid; when either is missing, its name and color
        // go in as null.
        Asset asset = getDataModel().imageMainAsset();
        Track track = Track.findFirstByOid(Track.class, getDataModel().getTrackOid());
        Session parentSession = SyncObject.findFirstByOid(Session.class, getDataModel().getParentSessionOid());

        // The time text is formatted in the selected event's time zone.
        return new SessionDetailMainSection.Builder()
                .oid(getDataModel().getOid())
                .tableName("activities")
                .sessionName(getDataModel().getName())
                .time(DateUtility.formatDisplayableStartAndEndDate(getDataModel().getStartDatetime(), getDataModel().getEndDatetime(), Event.getSelectedEventTimeZone(), true))
                .imageUrl(asset != null ? asset.getAssetUrl() : null)
                .locationName(getDataModel().getLocationName())
                .locationOid(getDataModel().getLocationOid())
                .parentName(parentSession != null ? parentSession.getName() : null)
                .parentOid(getDataModel().getParentSessionOid())
                .trackName(track != null ? track.getName() : null)
                .trackColor(track != null ? track.getColor() : null)
                .codeName(getDataModel().getSessionCode())
                .iconName(getDataModel().getIconName())
                .isSubsession(SubsessionHelper.isSubsession(getDataModel()))
                .hasSubsessions(SubsessionHelper.hasSubsessions(getDataModel()))
                .hasReminder(Reminder.reminderExistsFor(getDataModel()))
                .isBookmarked(Bookmark.isBookmark(getTableName(), getOid()))
                .build();
    }

    private List<Presenter> buildPresenters() {
        // Presenters are looked up by this session's oid.
        return Presenter.getPresentersForActivityWithRelatedItems(getDataModel().getOid());
    }

    private List<Survey> buildPolls(Set<String> relatedTags, Event event) {
        // Returns an immutable empty list when there is no active event or polls are off, which
        // hides the polls section.
        if (event == null || !event.featureEnabled(Event.Feature.POLL)) {
            return Collections.emptyList();
        } else {
            return Survey.getRelatedSurveys(getDataModel(), relatedTags, Survey.SurveyType.POLLING);
        }
    }

    private List<Survey> buildSurveys(Set<String> relatedTags, Event event) {
        // Same as buildPolls but for standard surveys behind the SURVEY feature.
        if (event == null || !event.featureEnabled(Event.Feature.SURVEY)) {
            return Collections.emptyList();
        } else {
            return Survey.getRelatedSurveys(getDataModel(), relatedTags, Survey.SurveyType.STANDARD);
        }
    }

    private List<SessionRow> buildSubsessions() {
        return SessionRow.getSessions(SessionRow.SessionType.SUBSESSION, getDataModel().getOid());
    }

    private List<SessionRow> buildRelatedActivities() {
        return SessionRow.getSessions(SessionRow.SessionType.RELATED, getDataModel().getOid());
    }

    private List<Asset> buildPlannerCreatedPhotos() {
        // Planner photos are the model's detail image assets; user photos are fetched separately.
        return getDataModel().imageDetailAssets();
    }

    private List<Asset> buildDocuments() {
        List<Asset> assets = new ArrayList<Asset>();
        // Keeps only assets whose type is exactly "DOCUMENT".
        for (Asset asset : getDataModel().documentAssets()) {
            if ("DOCUMENT".equals(asset.getAssetType())) {
                assets.add(asset);
            }
        }
        return assets;
    }

    private List<Tag> buildTags() {
        // Sorts tags by name without regard to case.
        String orderBy = "name COLLATE NOCASE ASC";

        return Tag.getRelatedTagsForEntity("activities", getDataModel().getOid(), orderBy);
    }

    /**
     * Creates a new receiver and observer on each onStart. The receiver listens for five local
     * broadcasts and refreshes or refetches; the observer refreshes the list when the active
     * event's content URI changes.
     */
    private void registerBroadcastReceiverAndContentObserver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnenix.userAddedToAttendeeList");
        intentFilter.addAction("com.pelnenix.messagingChange");
        intentFilter.addAction("com.pelnenix.userUpdated");
        intentFilter.addAction("com.pelnenix.userChanged");
        intentFilter.addAction("com.pelnenix.photo.shareFinished");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Attendee, messaging and user-updated events only need the rows redrawn.
                switch (intent.getAction()) {
                    case "com.pelnenix.userAddedToAttendeeList":
                    case "com.pelnenix.messagingChange":
                    case "com.pelnenix.userUpdated":
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // A user change also resets the per-event one-time photos alert, so the
                    // offline-photos dialog can show again for the new user.
                    case "com.pelnenix.userChanged":
                        Event event = ActiveEventHelper.getActiveEvent(SessionDetailFragment.this);

                        if (event != null) {
                            PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(event.getOid(), "photosDialog", false);
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // Forces a refetch so a photo shared just now shows up even though user photos
                    // were already loaded.
                    case "com.pelnenix.photo.shareFinished":
                        fetchUserGeneratedPhotos(true);
                        break;
                }
            }
        };

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(broadcastReceiver, intentFilter);

        /* Adding a ContentObserver to respond to content provider updates for the currently opened Event Uri. */
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // The single-argument form forwards to the two-argument form, so both behave the
                // same.
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        Event event = ActiveEventHelper.getActiveEvent(this);

        if (event != null && contentObserver != null) {
            Uri uri = AppContentProvider.getEventUri(event);

            // With no usable event URI the observer is left unregistered.
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                return;
            }

            // notifyForDescendants is false, so only changes to this exact event URI trigger a
            // refresh.
            getActivity().getContentResolver().registerContentObserver(uri, false, contentObserver);
        }
    }

    private void unregisterBroadcastReceiverAndContentObserver() {
        if (broadcastReceiver != null) {
            // Clearing the field after unregistering makes a repeated call skip the receiver.
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(broadcastReceiver);

            broadcastReceiver = null;
        }

        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    protected SocialSharingListener getPhotoSharingListener() {
        if (photoSharingListener == null) {
            photoSharingListener = new SocialSharingListener() {
                @Override
                public void onNoteShared() {
                    // No-op
                }

                @Override
                public void onNoteDeleted() {
                    // No-op
                }

                @Override
                public void onPhotoShareStarted() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (photoDataBinder != null) {
                                    photoDataBinder.setLoading(true);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onPhotoShareFinished() {
                    // No-op
                }
            };
        }

        return photoSharingListener;
    }

    /*
     * Fetches user-generated photos for this detail screen.
     *
     * @param force true to fetch the user-generated photos even if they are already loaded
     */
    private void fetchUserGeneratedPhotos(final boolean force) {
        // Three paths: reuse photos already loaded when not forced; when offline, at most show a
        // one-time alert; otherwise show loading and fetch or fall back to planner photos.
        if (!force && relatedPhotos.isUserPhotosLoaded()) {
            populatePhotos();
        } else if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            // Prevent duplicate alert dialogs
            Event event = ActiveEventHelper.getActiveEvent(this);

            // The offline alert appears only if there are planner photos to explain and it has not
            // yet been shown for this event; setting the preference to true suppresses it until
            // photosFinishedDownloading or a user change resets it.
            if (relatedPhotos.plannerPhotosCount() > 0 && getActivity() != null && event != null &&
                    !PreferencesHelper.getBooleanUserOneTimePreferenceForEvent(event.getOid(), "photosDialog")) {
                SimpleAlertDialogBuilder.showSingleButtonDialog(getActivity(), com.pelnenix.bearing.R.string.universal_connection_failure,
                        com.pelnenix.bearing.R.string.detail_user_photo_fetching_error_message,
                        com.pelnenix.bearing.R.string.universal_ok);

                PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(event.getOid(),
                        "photosDialog", true);
            }
        } else {
            if (photoDataBinder != null) {
                // Shows loading before either branch below; both end by calling populatePhotos,
                // directly or through the watcher callbacks, which clears it.
                photoDataBinder.setLoading(true);
            }

            // Fetch user photos only when the user is authenticated and social sharing is enabled
            boolean isAuthenticated = AuthenticationHelper.isAuthenticated();

            if (isAuthenticated && isSocialSharingEnabledForEvent()) {
                // Old user photos are cleared before the new request, and each call creates a new
                // fetcher; the field keeps only the latest for onStop to detach.
                relatedPhotos.clearUserCreatedPhotos();
                photosFetcher = new SessionUserPhotosFetcher();
                photosFetcher.addWatcher(SessionDetailFragment.this);
                photosFetcher.fetchPhotosFor(getOid());
            } else {
                // Else show planner photos (if there are any)
                populatePhotos();
            }
        }
    }

    @Override
    protected String getTableName() {
        // Same table name used for bookmarks, tags and the main section throughout this class.
        return "activities";
    }

    @Override
    Class getDataModelClass() {
        return Session.class;
    }

    @Override
    protected String setupTitleBarText() {
        // Returns null when there is no activity and an empty title when there is no data model.
        String text = null;

        if (getActivity() != null) {
            text = getDataModel() != null ? getDataModel().getName() : "";
            getActivity().setTitle(text);
        }

        return text;
    }

    /*
     * Session Detail Main Interface
     */

    @Override
    public void bottomButtonClicked(int buttonType) {
        // Button codes are 0 notes, 1 reminder, 2 schedule, 3 bookmark and 4 photo; an unknown
        // code does nothing.
        switch (buttonType) {
            case 0:
                // Opens the notes editor only when actionRedirected returns false for the note
                // action.
                if (!actionRedirected(SyncableAction.NOTE)) {
                    showDetailEditNotesFragment();
                }

                break;
            case 1:
                SessionDetailReminderDialogFrag reminderDialog = new SessionDetailReminderDialogFrag();
                // The target request code 9001 routes the reminder result back to
                // onActivityResult.
                reminderDialog.setTargetFragment(this, 9001);
                reminderDialog.setRemindable(getDataModel());
                reminderDialog.show(getFragmentManager(), "SESSION_DETAIL_REMINDER_DIALOG_TAG");

                break;
            case 2:
                // Proceeds directly when signed in or when the loginToSyncSchedule setting is on;
                // otherwise the optional-login dialog is offered and the schedule button is
                // re-enabled at once.
                if (AuthenticationHelper.isAuthenticated() || AppSetting.settingEnabledForKey("loginToSyncSchedule")) {
                    handleToggleScheduleButtonClick();
                } else {
                    showLoginOptionDialog("loginToSyncSchedule", OPTIONAL_LOGIN_ACTIVITY_SCHEDULE_ADD);
                    relatedMainData.setIsScheduleButtonEnabled(true);
                    adapter.notifyItemChanged(0);
                }

                break;
            case 3:
                // Same gate as scheduling, using the bookmarks setting.
                if (AuthenticationHelper.isAuthenticated() || AppSetting.settingEnabledForKey("loginToSyncBookmarks")) {
                    handleToggleBookmark();
                } else {
                    showLoginOptionDialog("loginToSyncBookmarks", OPTIONAL_LOGIN_ACTIVITY_BOOKMARK);
                }

                break;
            case 4:
                // The photo tap is logged before the redirect check, so it is counted even if the
                // capture is redirected.
                AnalyticsEngine.logDetailPageMetrics(TrackedActionType.EVENT_PHOTO_TAKEN, getTableName(), getOid());

                if (!actionRedirected(SyncableAction.PHOTO)) {
                    CameraHandler cameraHandler = CameraHandler.getInstance(getActivity());
                    Intent intent = cameraHandler.createFileChooserIntent(true, true);

                    // Opens the chooser with request code 100, handled in onActivityResult.
                    startActivityForResult(intent, 100);
                }

                break;
        }
    }

    @Override
    public void onOptionalLoginIgnored(AlertDialogFragment dialog) {
        Bundle bundle = dialog.getArguments();

        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a dialog without this argument is
            // treated as the bookmark case.
            int loginDialogType = bundle.getInt("optionalLoginDialogType");

            switch (loginDialogType) {
                case OPTIONAL_LOGIN_ACTIVITY_BOOKMARK:
                    handleToggleBookmark();
                    break;
                case OPTIONAL_LOGIN_ACTIVITY_SCHEDULE_ADD:
                    handleToggleScheduleButtonClick();
                    break;
            }
        }
    }

    private void handleToggleBookmark() {
        if (relatedMainData != null) {
            // The requested state is the opposite of the current one, for example bookmarked true
            // gives intentToBookmark false.
            final boolean intentToBookmark = !relatedMainData.isBookmarked();

            if (relatedMainData.isSubsession()) {
                // For a subsession, dialog type 0 is shown when adding and 2 when removing; the
                // first runnable toggles the whole group and the second toggles only this session.
                int dialogType = intentToBookmark ? 0 : 2;

                SubsessionHelper.showSubsessionDialog(
                        dialogType,
                        getActivity(),
                        new Runnable() {
                            @Override
                            public void run() {
                                toggleBookmark(false, intentToBookmark);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                toggleBookmark(true, intentToBookmark);
                            }
                        });
            } else {
                // A session with subsessions is toggled as a group; one without is toggled alone.
                final boolean single = !relatedMainData.hasSubsessions();

                toggleBookmark(single, intentToBookmark);
            }
        }
    }

    private void toggleBookmark(boolean single, boolean bookmark) {
        // A single toggle needs an oid; otherwise the group path runs when a model exists.
        if (single && getOid() != null) {
            bookmarkHelper.toggleBookmarkSingleAsync(getTableName(), getOid(), bookmark);
        } else if (getDataModel() != null) {
            SubsessionHelper.toggleBookmarkGroupAsync(getDataModel(), bookmark);
        }

        // The UI is updated straight away without waiting for the async toggle, and the
        // main-section row is redrawn.
        relatedMainData.setIsBookmarked(bookmark);
        adapter.notifyItemChanged(0);
    }

    private void handleToggleScheduleButtonClick() {
        if (relatedMainData != null) {
            // Nothing happens when no schedule action is available.
            final AvailableAction action = relatedMainData.getAvailableScheduleAction();

            // If there is an action available
            if (action != AvailableAction.NO_AVAILABLE_ACTION) {
                // Any action other than ADD_TO_SCHEDULE is treated as a removal.
                final boolean intentToAddSchedule = (action == AvailableAction.ADD_TO_SCHEDULE);

                if (relatedMainData.isSubsession()) {
                    // Looks up the parent session in the background to decide whether the
                    // subsession dialog is needed before toggling the schedule.
                    new AsyncTask<String, Void, Void>(){
                        @Override
                        protected Void doInBackground(final String... oids) {
                            // The parent session is looked up off the UI thread; its oid is passed
                            // in through executeOnExecutor.
                            final Session parentSession = Session.findFirstByOid(Session.class, oids[0]);
                            final Activity activity = getActivity();

                            // If the fragment has lost its activity, the toggle is dropped.
                            if (activity == null) {
                                return null;
                            }

                            // The choice dialog is shown only when the parent is in multiple
                            // tracks; otherwise the whole group is toggled without asking. Both
                            // run on the UI thread.
                            if (parentSession != null && parentSession.isInMultipleTracks()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSubsessionDialog(intentToAddSchedule);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleSchedule(false, intentToAddSchedule);
                                    }
                                });
                            }

                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getDataModel().getParentSessionOid());
                } else {
                    // Outside subsessions, a session with subsessions is scheduled as a group and
                    // one without is scheduled alone.
                    final boolean single = !relatedMainData.hasSubsessions();

                    toggleSchedule(single, intentToAddSchedule);
                }
            }
        }
    }

    /**
     * Shows the subsession dialog that lets the user toggle the schedule for this subsession
     * alone or for its whole group.
     */
    final void showSubsessionDialog(final boolean intentToAddSchedule) {
        // Dialog type 1 is shown when adding and 3 when removing; as with bookmarks, the first
        // runnable toggles the group and the second only this session.
        final int dialogType = intentToAddSchedule ? 1 : 3;

        SubsessionHelper.showSubsessionDialog(dialogType, getActivity(),
                new Runnable() {
                    @Override
                    public void run() {
                        toggleSchedule(false, intentToAddSchedule);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        toggleSchedule(true, intentToAddSchedule);
                    }
                });
    }

    final void toggleSchedule(boolean single, boolean addToSchedule) {
        // Both paths are asynchronous and report through the shared schedule callback.
        if (single) {
            SubsessionHelper.toggleScheduleSingleAsync(getDataModel(), addToSchedule, getScheduleActionCallback());
        } else if (getDataModel() != null) {
            SubsessionHelper.toggleScheduleGroupAsync(getDataModel(), addToSchedule, getScheduleActionCallback());
        }
    }

    private ScheduleActionResult.ScheduleActionCallback getScheduleActionCallback() {
        if (scheduleActionCallback == null) {
            scheduleActionCallback = new ScheduleActionResult.ScheduleActionCallback() {
                @Override
                public void onScheduleActionFinished(int actionResultStatus, boolean intentToAdd) {
                    // A non-zero status shows the policy error and keeps the same action
                    // available, so a failed add still offers ADD_TO_SCHEDULE for a retry.
                    if (actionResultStatus != 0) {
                        entityPolicyHelper.showPolicyErrorDialog(actionResultStatus, getActivity());

                        //update the bottom button action if the entity policy was violated.
                        relatedMainData.setAvailableScheduleAction(intentToAdd ?
                                AvailableAction.ADD_TO_SCHEDULE : AvailableAction.REMOVE_FROM_SCHEDULE);
                    } else {
                        // Status 0 flips the button: a successful add now offers
                        // REMOVE_FROM_SCHEDULE, and a successful removal offers ADD_TO_SCHEDULE.
                        relatedMainData.setAvailableScheduleAction(intentToAdd ?
                                AvailableAction.REMOVE_FROM_SCHEDULE : AvailableAction.ADD_TO_SCHEDULE);

                        // Only a successful add registers the add-session player action.
                        if (getActivity() instanceof GuideActivity && intentToAdd) {
                            ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.ADD_SESSION);
                        }
                    }

                    // The button is re-enabled and the main-section row redrawn whatever the
                    // outcome.
                    relatedMainData.setIsScheduleButtonEnabled(true);
                    adapter.notifyItemChanged(0);
                }
            };
        }

        return scheduleActionCallback;
    }

    @Override
    public void photosFinishedDownloading(List<Asset> assets) {
        if (DEBUG) {
            // String.format with %d takes the asset count.
            CCLogger.log(TAG, "photosFinishedDownloading", String.format("Finished downloading %d photos", assets.size()));
        }

        // Reset the one-time alert so it can be shown again on the next connection failure
        Event event = ActiveEventHelper.getActiveEvent(this);

        if (event != null) {
            // A successful download resets the one-time offline alert, so a later connection
            // failure can show it again.
            PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(event.getOid(), "photosDialog", false);
        }

        // Creates a model with the callback set if none exists, so populatePhotos has something to
        // show.
        if (relatedPhotos == null) {
            // Create new instance if old one not existing
            relatedPhotos = new DetailPhotosModel();
            relatedPhotos.setSessionDetailMainCallback(this);
        }

        // The fetched user photos are stored next to the planner photos, then pushed to the
        // binder.
        relatedPhotos.setUserCreatedPhotos(assets);
        populatePhotos();
    }

    @Override
    public void photosFinishedDownloadingWithError(String error) {
        // On error, user photos become an empty list so only planner photos are shown; a new model
        // is created if none exists.
        CCLogger.error(TAG, "photosFinishedDownloadingWithError", error);

        if (relatedPhotos == null) {
            // Create new instance if old one not existing
            relatedPhotos = new DetailPhotosModel();
            relatedPhotos.setSessionDetailMainCallback(this);
        } else {
            // Show default set of planner created photos
            relatedPhotos.setUserCreatedPhotos(Collections.<Asset>emptyList());
        }

        populatePhotos();
    }

    private void populatePhotos() {
        // Does nothing when the photos section is hidden; otherwise it stops the loading state and
        // hands the binder the shared photos model.
        if (photoDataBinder != null) {
            photoDataBinder.setLoading(false);
            photoDataBinder.setPhotos(relatedPhotos);
        }
    }
}
