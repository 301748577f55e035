/*
 * Fills a detail page for one database row in a fixed order: build stores the oid and the subclass
 * looks the row up. Only when a row is found are the title bar, card and description filled, tags
 * and sessions read into relatedObjects, and the document and photo sections filled. View lookups
 * go through getDetailFragmentSafely, which throws InstantiationException once the host or its
 * view is gone. Each section catches that and logs a warning, so a torn-down page stops quietly.
 * Sections share openSection and the row and card helpers, which carry the target URL in the
 * view's tag for the host's shared click listener.
 */
package com.pelnenix.bearing.client.eventguide.detail.factory;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.detail.OnBuildCallback;
import com.pelnenix.bearing.client.eventguide.detail.util.ContentFiller;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.formatter.InformationFormatter;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.util.NXLinkify;
import com.pelnenix.bearing.client.util.db.StorageManager;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a detail page (the older design) for one row: its host (DetailFragment, an OnBuildCallback)
 * inflates getLayoutID() and calls build(oid). The row is looked up (initModelObject); when found, the
 * title, card and description are loaded (onPostObjectFetch), then the related rows (loadRelatedObjects)
 * and their sections (onPostRelatedObjectFetch: documents and photos here, more in subclasses). The
 * builder is Parcelable so that the host keeps it across a restart; only the oid is kept here.
 */
public abstract class DetailLayoutBuilder implements Parcelable {
    /**
     * Log tag for the warnings each section writes when the host is gone.
     */
    private static final String TAG = DetailLayoutBuilder.class.getSimpleName();

    /** One failed-photos dialog for all builders until the user retries. */
    static boolean hasShownFailedToLoadPhotoDialog;

    protected List<Asset> photoAssets;

    private String oid;
    private OnBuildCallback detailFragment;
    /**
     * Keyed by section: loadRelatedObjects puts a List of tag ContentValues under "tags" and a
     * List of Session under "activities", and loadRelatedSpeakers reads Presenter rows under
     * "presenters". relatedList casts without checking, so each key must hold a List of the type
     * its reader expects.
     */
    private final Map<String, Object> relatedObjects = new HashMap<String, Object>();

    public DetailLayoutBuilder() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; here that is the single oid
     * string.
     */
    public DetailLayoutBuilder(Parcel in) {
        readFromParcel(in);
    }

    void readFromParcel(Parcel in) {
        oid = in.readString();
    }

    /**
     * Writes only the oid; a subclass that adds fields must write them after this and read them
     * after readFromParcel, in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(oid);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the Parcel, so no content flags are set.
        return 0;
    }

    // ---- what each builder gives

    public abstract int getLayoutID();

    /**
     * Looks up the row for oid; returning null makes build skip the related rows and every section
     * after onPostObjectFetch.
     */
    public abstract SyncObject initModelObject(String oid);

    /**
     * Must return the row found by initModelObject; setTitleBarText, loadRelatedObjects and the
     * asset sections call methods on it directly.
     */
    public abstract SyncObject getModelObject();

    /**
     * An empty or null result hides the whole description section, header included.
     */
    public abstract String getDetailTextForModelObject();

    public abstract String getCardTitle();

    /**
     * Called from onPostObjectFetch after the title bar is set and before the description.
     */
    protected abstract void loadCard();

    /** The nx:// URL of a tag's list, %s being the tag oid; null shows no tags. */
    String getTagDetailBaseUrl() {
        return null;
    }

    /**
     * Empty by default; loadContactInfo passes this and the three maps below to ContentFiller, so
     * a subclass overrides only the kinds of contact it has. LinkedHashMap keeps insertion order.
     */
    protected LinkedHashMap<String, String> getAddressConcatenated() {
        return new LinkedHashMap<String, String>();
    }

    protected LinkedHashMap<String, String> buildPhoneNumberMap() {
        return new LinkedHashMap<String, String>();
    }

    protected LinkedHashMap<String, String> buildEmailsMap() {
        return new LinkedHashMap<String, String>();
    }

    protected LinkedHashMap<String, String> buildSocialMap() {
        return new LinkedHashMap<String, String>();
    }

    /** The custom fields of the category, label to value. */
    protected LinkedHashMap<String, String> buildCustomFieldsMap(String name) {
        return new LinkedHashMap<String, String>();
    }

    /** Whether the page shows a check-in count: a schedulable page that supports check-ins. */
    public boolean supportsCheckinCount() {
        // The instanceof check guards the cast, so builders of any other kind answer false.
        return this instanceof SchedulableLayoutBuilder && ((SchedulableLayoutBuilder) this).supportsCheckins();
    }

    // ---- the host

    public void setDetailFragment(OnBuildCallback fragment) {
        detailFragment = fragment;
    }

    public OnBuildCallback getDetailFragment() {
        return detailFragment;
    }

    /** The host, while it still has its view. */
    OnBuildCallback getDetailFragmentSafely() throws InstantiationException {
        // A host whose view is null has been torn down or not yet created; throwing lets a section
        // give up in one catch instead of null-checking each view.
        if (detailFragment == null || detailFragment.getView() == null) {
            throw new InstantiationException("The detail fragment is gone.");
        }
        return detailFragment;
    }

    View getDetailViewSafely() throws InstantiationException {
        return getDetailFragmentSafely().getView();
    }

    /**
     * Returns null when the layout has no view with this id, which callers treat as the section
     * being absent from this layout.
     */
    View findViewByIdSafely(int id) throws InstantiationException {
        return getDetailViewSafely().findViewById(id);
    }

    LayoutInflater getLayoutInflater() {
        // Unlike the Safely methods this returns null rather than throwing; in this class
        // addLinkRow, addCard and loadPhotos call it only after findViewByIdSafely has succeeded.
        View view = detailFragment == null ? null : detailFragment.getView();
        return view == null ? null : LayoutInflater.from(view.getContext());
    }

    Bundle getArguments() {
        // Only a support Fragment host has arguments; any other OnBuildCallback, or none, gives
        // null.
        return detailFragment instanceof Fragment ? ((Fragment) detailFragment).getArguments() : null;
    }

    public Map<String, Object> getRelatedObjects() {
        // The live map, not a copy, so entries put into it are seen by the load methods.
        return relatedObjects;
    }

    /** Called by the host when it stops. */
    public void onStop() {
    }

    // ---- the build

    public void build(String oid) {
        // Stored before the lookup, so the oid is kept for writeToParcel even when no row is
        // found.
        this.oid = oid;
        SyncObject found = initModelObject(oid);
        // Runs even when found is null; the base version then does nothing, but an override still
        // gets the call.
        onPostObjectFetch(found);
        // The related rows and their sections need getModelObject, so they are skipped for a
        // missing row.
        if (found != null) {
            loadRelatedObjects();
            onPostRelatedObjectFetch();
        }
    }

    protected void onPostObjectFetch(SyncObject syncObject) {
        if (syncObject != null) {
            // Title, then card, then description; each looks up views in the host and gives up
            // with a warning if it is gone.
            setTitleBarText();
            loadCard();
            loadDescription();
        }
    }

    protected void onPostRelatedObjectFetch() {
        // Both read the row's assets ordered by sort_order_key: documents keep type DOCUMENT and
        // photos keep IMAGE_DETAIL.
        loadDocuments();
        loadPhotos();
    }

    /** The title bar shows what the table holds (e.g. "Speakers"). */
    protected void setTitleBarText() {
        try {
            // The row's class gives its table name, which is mapped to a plural display name for
            // the title bar.
            String table = SyncObject.tableNameForClass(getModelObject().getClass());
            getDetailFragmentSafely().initTitleBar(EntityMetadata.pluralDisplayNameForTableName(table));
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "setTitleBarText", e.getMessage());
        }
    }

    /** The related tags and sessions of the row. */
    protected void loadRelatedObjects() {
        SyncObject model = getModelObject();
        String table = SyncObject.tableNameForClass(model.getClass());
        // Tags reached through taggings for this table and oid, sorted by name ignoring case, read
        // from the event database; each result row has the oid and name that loadRelatedTags and
        // loadRelatedSurveysWithType read.
        relatedObjects.put("tags", StorageManager.getInstance().getDatabaseQueryHelper().resultsForQuery(
                "SELECT t.oid, t.name FROM tags t JOIN taggings g ON g.tag_oid = t.oid"
                        + " WHERE g.entity_table_name = ? AND g.entity_record_oid = ? ORDER BY t.name COLLATE NOCASE",
                new String[] {table, model.getOid()}, DBContext.DBContextType.EVENT));
        // A speaker's sessions are those they present; any other row's share a tag with it.
        List<Session> activities = model instanceof Person
                ? SyncObject.findByCriteria(Session.class, "oid IN (SELECT entity_record_oid FROM presenters"
                        + " WHERE entity_table_name = 'activities' AND person_oid = ?)",
                        new String[] {model.getOid()}, "start_datetime")
                : SyncObject.findByCriteria(Session.class, "oid <> ? AND oid IN (SELECT entity_record_oid FROM taggings"
                        + " WHERE entity_table_name = 'activities' AND tag_oid IN (SELECT tag_oid FROM taggings"
                        + " WHERE entity_table_name = ? AND entity_record_oid = ?))",
                        new String[] {model.getOid(), table, model.getOid()}, "start_datetime");
        // Both queries sort by start_datetime, and the tag query leaves out the row itself (oid <>
        // ?), which matters when the row is a session. Example: a sponsor tagged "AI" gets every
        // session tagged "AI"; a session tagged "AI" gets the other such sessions but not itself.
        relatedObjects.put("activities", activities);
    }

    // ---- sections

    /** Clears the container and shows it with its header, or hides both; the container when shown. */
    private ViewGroup openSection(int headerId, int containerId, boolean show) throws InstantiationException {
        View header = findViewByIdSafely(headerId);
        ViewGroup container = (ViewGroup) findViewByIdSafely(containerId);
        // A layout without this container skips the section and leaves its header untouched.
        if (container == null) {
            return null;
        }
        // Clearing first keeps a rebuild from adding the rows a second time.
        container.removeAllViews();
        container.setVisibility(show ? View.VISIBLE : View.GONE);
        if (header != null) {
            header.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // Returning null makes each caller's loop add nothing, because the loops test container !=
        // null on every pass.
        return show ? container : null;
    }

    /** A text row that opens url (nx:// or web) when tapped. */
    private void addLinkRow(ViewGroup container, String text, String url) throws InstantiationException {
        TextView row = (TextView) getLayoutInflater().inflate(R.layout.list_item_detail_link, container, false);
        row.setText(text);
        // A row without a url stays plain text with no click listener, as the survey rows do.
        if (url != null) {
            row.setTag(url);
            row.setOnClickListener(getDetailFragmentSafely().getSharedClickListener());
        }
        container.addView(row);
    }

    /** A card with image, title, subtitle and role that opens url when tapped. */
    private void addCard(ViewGroup container, Asset image, String title, CharSequence subtitle, String role, String url)
            throws InstantiationException {
        ViewGroup card = (ViewGroup) getLayoutInflater().inflate(R.layout.list_item_left_image, container, false);
        ((TextView) card.findViewById(R.id.list_item_title)).setText(title);
        setTextOrHide((TextView) card.findViewById(R.id.list_item_subtitle), subtitle);
        setTextOrHide((TextView) card.findViewById(R.id.list_item_role), role);
        ImageView imageView = (ImageView) card.findViewById(R.id.list_item_async_image);
        // A missing image hides the image view rather than leaving an empty slot.
        if (image != null) {
            getDetailFragmentSafely().getBitmapHandler().load(image.getLoadable(true), imageView, null);
        } else {
            imageView.setVisibility(View.GONE);
        }
        card.setTag(url);
        card.setOnClickListener(getDetailFragmentSafely().getSharedClickListener());
        container.addView(card);
    }

    private static void setTextOrHide(TextView view, CharSequence text) {
        // Empty or null text hides the view, so an absent subtitle or role leaves no blank line.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    protected void loadDescription() {
        try {
            String text = getDetailTextForModelObject();
            boolean show = !TextUtils.isEmpty(text);
            // The header, its container and the text view share one visibility, so empty text
            // hides all three; any of them may be missing from a layout.
            for (int id : new int[] {R.id.cc_event_guide_detail_description_section_header,
                    R.id.cc_event_guide_detail_description_container, R.id.cc_event_guide_detail_description}) {
                View view = findViewByIdSafely(id);
                if (view != null) {
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
            TextView description = (TextView) findViewByIdSafely(R.id.cc_event_guide_detail_description);
            // Text is set only when the section is shown.
            if (show && description != null) {
                setDescription(text, description);
            }
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "loadDescription", e.getMessage());
        }
    }

    /** The text with its links made tappable. */
    void setDescription(String text, TextView view) {
        NXLinkify.setDescription(text, view, view.getContext());
    }

    /** The phone, mobile and fax numbers of the row, labelled. */
    void extractPhoneNumbers(LinkedHashMap<String, String> phones, SyncObject row) {
        // A null row adds nothing; phones is filled in place and keeps its earlier entries.
        if (row == null) {
            return;
        }
        Context context = ApplicationDelegate.getContext();
        // columns and labels are parallel arrays, so index i pairs a column with its label and
        // both must change together. Example: a row with phone "555" and an empty fax adds one
        // entry under the cc_phone label.
        String[] columns = {"phone", "mobile_phone", "fax"};
        int[] labels = {com.pelnenix.bearing.R.string.cc_phone, com.pelnenix.bearing.R.string.cc_mobile_phone,
                com.pelnenix.bearing.R.string.cc_fax};
        for (int i = 0; i < columns.length; i++) {
            if (!TextUtils.isEmpty(row.getAsString(columns[i]))) {
                // Keys are the localized labels, so a second call with another row replaces an
                // entry of the same kind rather than adding a second one.
                phones.put(context.getString(labels[i]), row.getAsString(columns[i]));
            }
        }
    }

    /** Address, phone, email and web rows; numbers, addresses and URLs are links. */
    protected void loadContactInfo() {
        try {
            ViewGroup container = (ViewGroup) findViewByIdSafely(R.id.cc_event_guide_detail_contact_info);
            if (container == null) {
                return;
            }
            container.removeAllViews();
            ContentFiller filler = new ContentFiller(container.getContext());
            // Each call gets the previous result and its result replaces rows, so the header and
            // container below follow the final value. Addresses pass -1 rather than a Linkify
            // mask; the other three pass the mask for their kind.
            boolean rows = filler.populateKeyValueSection(getAddressConcatenated(), container, -1, false);
            rows = filler.populateKeyValueSection(buildPhoneNumberMap(), container, Linkify.PHONE_NUMBERS, rows);
            rows = filler.populateKeyValueSection(buildEmailsMap(), container, Linkify.EMAIL_ADDRESSES, rows);
            rows = filler.populateKeyValueSection(buildSocialMap(), container, Linkify.WEB_URLS, rows);
            View header = findViewByIdSafely(R.id.cc_event_guide_detail_contact_info_header);
            if (header != null) {
                header.setVisibility(rows ? View.VISIBLE : View.GONE);
            }
            container.setVisibility(rows ? View.VISIBLE : View.GONE);
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "loadContactInfo", e.getMessage());
        }
    }

    private void loadCustomFields(String name, int containerId) {
        try {
            ViewGroup container = (ViewGroup) findViewByIdSafely(containerId);
            if (container == null) {
                return;
            }
            container.removeAllViews();
            // With the feature off, the && skips ContentFiller and buildCustomFieldsMap entirely,
            // so the container is hidden.
            boolean rows = ApplicationSettings.isFeatureEnabled("custom_attendee_fields")
                    && new ContentFiller(container.getContext()).populateKeyValueSection(buildCustomFieldsMap(name), container, -1, false);
            container.setVisibility(rows ? View.VISIBLE : View.GONE);
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "loadCustomFields", e.getMessage());
        }
    }

    /** The custom fields of category "introductory", above the description. */
    protected void loadIntroductoryFields() {
        loadCustomFields("introductory", R.id.cc_event_guide_detail_introductory_fields);
    }

    /** The custom fields of category "additional", below the contact rows. */
    protected void loadAdditionalFields() {
        loadCustomFields("additional", R.id.cc_event_guide_detail_additional_fields);
    }

    /**
     * For one of the user's contacts (contactId, ContactSharingHandler): buttons that e-mail or call
     * them in one tap, with the first address and number of the contact rows.
     */
    protected void loadOneTapButtons(String contactId) {
        try {
            View buttons = findViewByIdSafely(R.id.cc_event_guide_detail_one_tap_buttons);
            if (buttons == null) {
                return;
            }
            boolean shown = false;
            // The buttons appear only for someone already among the user's contacts; an empty
            // contactId skips that lookup and hides the group.
            if (!TextUtils.isEmpty(contactId) && new ContactSharingHandler().isAContact("contacts", contactId)) {
                // The |= assignments run both setups, and the group shows if either button has a
                // value.
                shown |= setupOneTap(R.id.cc_event_guide_detail_one_tap_email, Intent.ACTION_SENDTO, "mailto:", buildEmailsMap());
                shown |= setupOneTap(R.id.cc_event_guide_detail_one_tap_call, Intent.ACTION_DIAL, "tel:", buildPhoneNumberMap());
            }
            buttons.setVisibility(shown ? View.VISIBLE : View.GONE);
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "loadOneTapButtons", e.getMessage());
        }
    }

    private boolean setupOneTap(int buttonId, final String action, final String scheme, Map<String, String> values)
            throws InstantiationException {
        View button = findViewByIdSafely(buttonId);
        // Takes the first value in the map's insertion order. Example: with phone and mobile
        // entries, as extractPhoneNumbers adds them, the call button dials the phone number.
        final String value = values.isEmpty() ? null : values.values().iterator().next();
        button.setVisibility(value == null ? View.GONE : View.VISIBLE);
        // The listener is set even on a hidden button. A tap joins scheme and value, so "tel:" and
        // "555" give tel:555 for ACTION_DIAL.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getContext().startActivity(new Intent(action, Uri.parse(scheme + value)));
            }
        });
        return value != null;
    }

    /** The surveys of the type for the row and its tags (polls and surveys each have a section). */
    protected void loadRelatedSurveysWithType(Survey.SurveyType type) {
        try {
            // A set, so a tag name shared by several tags is passed once.
            Set<String> tagNames = new HashSet<String>();
            for (ContentValues tag : relatedList("tags", ContentValues.class)) {
                tagNames.add(tag.getAsString("name"));
            }
            List<Survey> surveys = Survey.getRelatedSurveys(getModelObject(), tagNames, type);
            // Any type other than POLLING fills the survey section.
            boolean polls = type == Survey.SurveyType.POLLING;
            ViewGroup container = openSection(polls ? R.id.cc_event_guide_detail_polls_header : R.id.cc_event_guide_detail_surveys_header,
                    polls ? R.id.cc_event_guide_detail_polls : R.id.cc_event_guide_detail_surveys, !surveys.isEmpty());
            for (int i = 0; container != null && i < surveys.size(); i++) {
                addLinkRow(container, surveys.get(i).getAsString("name"), null);
            }
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "loadRelatedSurveysWithType", e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> relatedList(String key, Class<T> type) {
        Object list = relatedObjects.get(key);
        // A missing key gives a fresh empty list, so a section whose data was never loaded hides.
        return list == null ? new ArrayList<T>() : (List<T>) list;
    }

    /** The row's tags, each opening its list (getTagDetailBaseUrl). */
    protected void loadRelatedTags() {
        try {
            List<ContentValues> tags = relatedList("tags", ContentValues.class);
            String baseUrl = getTagDetailBaseUrl();
            // A null base url hides the section even when tags exist, so the loop never passes a
            // null format to String.format.
            ViewGroup container = openSection(R.id.cc_event_guide_detail_tags_header, R.id.cc_event_guide_detail_tags,
                    baseUrl != null && !tags.isEmpty());
            for (int i = 0; container != null && i < tags.size(); i++) {
                // Example: with a base url ending in %s and tag oid "t1", the row opens that url
                // with "t1" in place of %s.
                addLinkRow(container, tags.get(i).getAsString("name"), String.format(baseUrl, tags.get(i).getAsString("oid")));
            }
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "loadRelatedTags", e.getMessage());
        }
    }

    /** The related sessions: name, time and room, each opening its detail. */
    protected void loadRelatedActivities() {
        try {
            List<Session> activities = relatedList("activities", Session.class);
            ViewGroup container = openSection(R.id.cc_event_guide_detail_activities_header,
                    R.id.cc_event_guide_detail_activities, !activities.isEmpty());
            for (int i = 0; container != null && i < activities.size(); i++) {
                Session session = activities.get(i);
                // The subtitle is the start-to-end range in the selected event's time zone and the
                // role is the location name; the card opens the session's detail URL for table
                // activities.
                addCard(container, session.imageMainAsset(), session.getName(),
                        DateUtility.formatDisplayableStartAndEndDate(session.getStartDatetime(), session.getEndDatetime(),
                                Event.getSelectedEventTimeZone()),
                        session.getLocationName(), NavigatorUrl.detailUrlWithTableNameAndOid("activities", session.getOid()));
            }
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "loadRelatedActivities", e.getMessage());
        }
    }

    /** The presenters (getRelatedObjects "presenters"), each opening the speaker's detail. */
    protected void loadRelatedSpeakers() {
        try {
            List<Person> speakers = new ArrayList<Person>();
            for (Presenter presenter : relatedList("presenters", Presenter.class)) {
                // Presenters whose person is not stored are dropped, so the section hides when
                // none resolve.
                Person person = SyncObject.findFirstByOid(Person.class, presenter.getPersonOid());
                if (person != null) {
                    speakers.add(person);
                }
            }
            ViewGroup container = openSection(R.id.cc_event_guide_detail_speakers_header,
                    R.id.cc_event_guide_detail_speakers, !speakers.isEmpty());
            for (int i = 0; container != null && i < speakers.size(); i++) {
                Person person = speakers.get(i);
                addCard(container, person.imageMainAsset(), person.displayName(), InformationFormatter.formatSubtitle(person),
                        null, NavigatorUrl.detailUrlWithTableNameAndOid("people", person.getOid()));
            }
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "loadRelatedSpeakers", e.getMessage());
        }
    }

    /** The row's documents, each opening its file. */
    protected void loadDocuments() {
        try {
            List<Asset> documents = new ArrayList<Asset>();
            // Keeps only DOCUMENT assets, in sort_order_key order.
            for (Asset asset : getModelObject().getRelatedObjectsForTable("assets", Asset.class, "sort_order_key")) {
                if ("DOCUMENT".equals(asset.getAssetType())) {
                    documents.add(asset);
                }
            }
            ViewGroup container = openSection(R.id.cc_event_guide_detail_documents_header,
                    R.id.cc_event_guide_detail_documents, !documents.isEmpty());
            for (int i = 0; container != null && i < documents.size(); i++) {
                String url = documents.get(i).getAssetUrl();
                // The label is the last path segment of the URL: a URL ending in /files/agenda.pdf
                // shows agenda.pdf.
                addLinkRow(container, Uri.parse(url).getLastPathSegment(), url);
            }
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "loadDocuments", e.getMessage());
        }
    }

    /** The planner's detail images of the row. */
    List<Asset> getPreloadedAssets() {
        List<Asset> images = new ArrayList<Asset>();
        // The same assets query as loadDocuments, filtered to IMAGE_DETAIL.
        for (Asset asset : getModelObject().getRelatedObjectsForTable("assets", Asset.class, "sort_order_key")) {
            if ("IMAGE_DETAIL".equals(asset.getAssetType())) {
                images.add(asset);
            }
        }
        return images;
    }

    protected void loadPhotos() {
        loadPhotos(getPreloadedAssets());
    }

    void loadPhotos(List<Asset> photos) {
        // Hides the photo progress view first, whether or not any photos follow.
        showProgress(false);
        try {
            ViewGroup container = openSection(R.id.cc_event_guide_detail_photos_header,
                    R.id.cc_event_guide_detail_photos, !photos.isEmpty());
            for (int i = 0; container != null && i < photos.size(); i++) {
                ImageView photo = (ImageView) getLayoutInflater().inflate(R.layout.element_detail_photo, container, false);
                // Each photo is a fresh view inflated from element_detail_photo and loaded through
                // the host's bitmap handler; a host that goes away mid-loop throws and stops the
                // rest.
                getDetailFragmentSafely().getBitmapHandler().load(photos.get(i).getLoadable(true), photo, null);
                container.addView(photo);
            }
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "loadPhotos", e.getMessage());
        }
    }

    void showProgress(boolean show) {
        try {
            // Catches and logs its own exception because loadPhotos calls it outside its try
            // block.
            View progress = findViewByIdSafely(R.id.cc_event_guide_detail_photos_progress);
            if (progress != null) {
                progress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } catch (InstantiationException e) {
            CCLogger.warn(TAG, "showProgress", e.getMessage());
        }
    }

    /** The row's main image above the card; hidden when there is none. */
    void addMainAsset(Asset asset) throws InstantiationException {
        // Unlike the sections, this passes InstantiationException on to its caller; a layout
        // without the main image view is left as it is.
        ImageView image = (ImageView) findViewByIdSafely(R.id.cc_event_guide_detail_main_image);
        if (image == null) {
            return;
        }
        image.setVisibility(asset == null ? View.GONE : View.VISIBLE);
        if (asset != null) {
            // Asks getLoadable for false, where cards and photos ask for true.
            getDetailFragmentSafely().getBitmapHandler().load(asset.getLoadable(false), image, null);
        }
    }

    /** Shows the image in the view, fading it in; null shows the placeholder. */
    void loadAssetAnimated(ILoadable loadable, int imageViewId) throws InstantiationException {
        ImageView image = (ImageView) findViewByIdSafely(imageViewId);
        getDetailFragmentSafely().getBitmapHandler().load(loadable, image, null);
        // The view starts fully transparent and animates to opaque with the default animation
        // settings.
        image.setAlpha(0f);
        image.animate().alpha(1f);
    }

    void loadAssetAnimated(Asset asset, int imageViewId, boolean thumbnail) throws InstantiationException {
        // A null asset passes a null loadable on to the other overload.
        loadAssetAnimated(asset == null ? null : asset.getLoadable(thumbnail), imageViewId);
    }
}
