/*
 * Lists every speaker, track or tag used by sessions, as a multiple-choice list for one category
 * taken from the "filterCategory" argument. The checks are kept in a ScheduleFilterHelper rebuilt
 * from "filterQueryString". Done passes the helper back to the category step, and Apply passes it
 * to ScheduleFilterActivity as the final filter.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Second step of the schedule filter: the speakers, tracks or tags of the sessions, each checked
 * while chosen; Done goes back to the categories, Apply returns the filter.
 */
public class ScheduleFilterItemFragment extends Fragment {
    /**
     * These queries are indexed like OID_FILTERS: speakers, tracks, then tags. Each one must
     * return "oid" and "name" columns. Speakers and tags are limited to those linked to
     * activities, and all three are sorted by name ignoring case.
     */
    private static final String[] ITEM_QUERIES = {
            "SELECT DISTINCT p.oid, p.display_name AS name FROM people p JOIN presenters r ON r.person_oid = p.oid"
                    + " WHERE r.entity_table_name = 'activities' ORDER BY name COLLATE NOCASE",
            "SELECT oid, name FROM tracks ORDER BY name COLLATE NOCASE",
            "SELECT DISTINCT t.oid, t.name FROM tags t JOIN taggings g ON g.tag_oid = t.oid"
                    + " WHERE g.entity_table_name = 'activities' ORDER BY t.name COLLATE NOCASE"};

    /**
     * This fragment's own copy of the filter; only the activity calls in the click handlers carry
     * it back.
     */
    private ScheduleFilterHelper helper;

    /**
     * Returns null until onCreateView has run.
     */
    public ScheduleFilterHelper getScheduleFilterHelper() {
        return helper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_schedule_filter_list, container, false);
        // Built from the arguments each time the view is created, so it starts with whatever
        // selection the category step passed in.
        helper = new ScheduleFilterHelper(getArguments().getString("filterQueryString"));
        final String category = getArguments().getString("filterCategory");
        // The category must be one of OID_FILTERS. Any other value gives -1, and the title array
        // lookup then throws.
        int index = Arrays.asList(ScheduleFilterHelper.OID_FILTERS).indexOf(category);
        getActivity().setTitle(getResources().getStringArray(com.pelnenix.bearing.R.array.schedule_filter_categories)[index]);

        List<ContentValues> rows = StorageManager.getInstance().getDatabaseQueryHelper()
                .resultsForQuery(ITEM_QUERIES[index], DBContext.DBContextType.EVENT);
        final List<String> oids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        // A null result is treated as an empty list. oids and names are filled side by side, so a
        // list position maps straight to its oid.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            oids.add(rows.get(i).getAsString("oid"));
            names.add(rows.get(i).getAsString("name"));
        }
        final ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < oids.size(); i++) {
            // Checks each row already chosen in the helper for this category.
            list.setItemChecked(i, helper.isSelected(category, oids.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The list has already toggled the row's check when this runs, so the check state
                // becomes the helper's selection for that oid.
                helper.setSelected(category, oids.get(position), list.isItemChecked(position));
            }
        });
        Button done = (Button) view.findViewById(R.id.filter_other_button);
        done.setText(com.pelnenix.bearing.R.string.schedule_filter_done);
        // Hands the edited helper back so the category step shows and keeps these choices.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScheduleFilterActivity) getActivity()).backToFilterCategoryFragment(helper);
            }
        });
        view.findViewById(R.id.filter_apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScheduleFilterActivity) getActivity()).applySelectedFilter(helper);
            }
        });
        return view;
    }
}
