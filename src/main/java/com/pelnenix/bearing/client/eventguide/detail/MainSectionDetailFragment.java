package com.pelnenix.bearing.client.eventguide.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.bearing.client.eventguide.detail.adapter.BasicDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailInfoDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.LocationDetailMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.OrganizationMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PageMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PersonMainSectionDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.EntityMetadata;
import com.pelnenix.bearing.client.model.Location;
import com.pelnenix.bearing.client.model.LocationDetailMainSection;
import com.pelnenix.bearing.client.model.Organization;
import com.pelnenix.bearing.client.model.OrganizationDetailMainSection;
import com.pelnenix.bearing.client.model.Page;
import com.pelnenix.bearing.client.model.PageDetailMainSection;
import com.pelnenix.bearing.client.model.Person;
import com.pelnenix.bearing.client.model.PersonDetailMainSection;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.formatter.InformationFormatter;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The detail page of the recycler design for people, organizations, locations and pages (arguments
 * "tableName", "oid"): the table's main section (binder) and a row with the description and the
 * contact fields. Its note and bookmark buttons come back here (bottomButtonClicked).
 */
public class MainSectionDetailFragment extends Fragment implements BasicDetailMainCallback {

    private RecyclerView recyclerView;
    private String table;
    private String oid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        table = EntityMetadata.baseTableNameFor(getArguments().getString("tableName"));
        oid = getArguments().getString("oid");
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind();
    }

    private static String urlOf(Asset asset) {
        return asset == null ? null : asset.getAssetUrl();
    }

    /** The row's e-mail, web and social addresses, postal address and numbers, labelled. */
    private LinkedHashMap<String, String> contactFields(SyncObject row) {
        LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
        String[] columns = {"email", "email2", "phone", "mobile_phone", "fax", "website", "website2", "linkedin_url",
                "twitter_url", "facebook_url"};
        int[] labels = {com.pelnenix.bearing.R.string.cc_email, com.pelnenix.bearing.R.string.cc_email_two,
                com.pelnenix.bearing.R.string.cc_phone, com.pelnenix.bearing.R.string.cc_mobile_phone,
                com.pelnenix.bearing.R.string.cc_fax, com.pelnenix.bearing.R.string.cc_website,
                com.pelnenix.bearing.R.string.cc_website_two, com.pelnenix.bearing.R.string.cc_linkedin,
                com.pelnenix.bearing.R.string.universal_twitter, com.pelnenix.bearing.R.string.cc_facebook};
        String address = InformationFormatter.formatAddress(row);
        if (!address.isEmpty()) {
            fields.put(getString(com.pelnenix.bearing.R.string.cc_address), address);
        }
        for (int i = 0; i < columns.length; i++) {
            if (row.getAsString(columns[i]) != null && !row.getAsString(columns[i]).isEmpty()) {
                fields.put(getString(labels[i]), row.getAsString(columns[i]));
            }
        }
        return fields;
    }

    private void bind() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        boolean hasNote = DetailActions.noteFor(table, oid) != null;
        boolean bookmarked = Bookmark.isBookmark(table, oid);
        RecyclerViewListBindAdapter adapter = new RecyclerViewListBindAdapter();
        List<RecyclerViewDataBinder> binders = new ArrayList<RecyclerViewDataBinder>();
        String title;
        SyncObject row;
        String description;
        switch (table) {
            case "people": {
                Person person = SyncObject.findFirstByOid(Person.class, oid);
                if (person == null) {
                    return;
                }
                row = person;
                title = person.displayName();
                description = person.getBio();
                binders.add(new PersonMainSectionDataBinder(adapter, new PersonDetailMainSection(urlOf(person.imageMainAsset()),
                        title, person.getAsString("job_title"), person.getAsString("organization_name"), hasNote, bookmarked, this)));
                break;
            }
            case "organizations": {
                Organization organization = SyncObject.findFirstByOid(Organization.class, oid);
                if (organization == null) {
                    return;
                }
                row = organization;
                title = organization.getOrganizationName();
                description = organization.getOrgDescription();
                binders.add(new OrganizationMainSectionDataBinder(adapter, new OrganizationDetailMainSection(
                        urlOf(organization.imageMainAsset()), organization.getLocationName(), organization.getLocationOid(),
                        title, hasNote, bookmarked, this)));
                break;
            }
            case "locations": {
                Location location = SyncObject.findFirstByOid(Location.class, oid);
                if (location == null) {
                    return;
                }
                row = location;
                title = location.getName();
                description = location.getLocationDescription();
                binders.add(new LocationDetailMainSectionDataBinder(adapter, new LocationDetailMainSection(title,
                        NavigatorUrl.detailMapUrlWithTableNameAndOid(null, oid), location.getLatitude(),
                        location.getLongitude(), hasNote, bookmarked, this)));
                break;
            }
            case "pages": {
                Page page = SyncObject.findFirstByOid(Page.class, oid);
                if (page == null) {
                    return;
                }
                row = page;
                title = page.getName();
                description = null;
                binders.add(new PageMainSectionDataBinder(adapter,
                        new PageDetailMainSection(urlOf(page.imageMainAsset()), title, page.getDescription())));
                break;
            }
            default:
                return;
        }
        binders.add(new DetailInfoDataBinder(adapter, description, contactFields(row)));
        adapter.addAllBinder(binders);
        recyclerView.setAdapter(adapter);
        getActivity().setTitle(title);
    }

    @Override
    public void bottomButtonClicked(int button) {
        if (button == 0) {
            DetailActions.editNote(getActivity(), table, oid, new Runnable() {
                @Override
                public void run() {
                    bind();
                }
            });
        } else if (button == 1) {
            DetailActions.toggleBookmark(table, oid);
            bind();
        }
    }
}
