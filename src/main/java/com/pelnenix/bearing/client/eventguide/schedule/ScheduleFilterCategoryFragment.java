/*
 * Shows the filter categories as a multiple-choice list, with checks mirroring a
 * ScheduleFilterHelper rebuilt from the "filterQueryString" argument. Tapping a speaker, track or
 * tag row hands the helper to the host ScheduleFilterActivity so it can open that category's
 * items. Tapping the last row flips "bookmarked only". Clear and Apply act on the same helper, and
 * Apply passes it back to the activity.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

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

/**
 * First step of the schedule filter: the categories (speakers, tracks, tags: opens their items;
 * bookmarked: a switch), checked while they filter; Clear empties the filter, Apply returns it.
 */
public class ScheduleFilterCategoryFragment extends Fragment {
    /**
     * The filter being edited. It is rebuilt from the arguments each time the view is created, and
     * any change lives only here until it is passed to the activity.
     */
    private ScheduleFilterHelper helper;
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_schedule_filter_list, container, false);
        helper = new ScheduleFilterHelper(getArguments().getString("filterQueryString"));
        getActivity().setTitle(com.pelnenix.bearing.R.string.schedule_schedule_filter_button);
        list = (ListView) view.findViewById(android.R.id.list);
        // The rows come from schedule_filter_categories, whose first entries must follow the order
        // of OID_FILTERS, with the bookmarked row right after them.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice,
                getResources().getStringArray(com.pelnenix.bearing.R.array.schedule_filter_categories)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Positions 0 to 2 map to OID_FILTERS by index; any later position is treated as
                // the bookmarked switch.
                if (position < ScheduleFilterHelper.OID_FILTERS.length) {
                    ((ScheduleFilterActivity) getActivity()).launchFilterItemFragment(
                            ScheduleFilterHelper.OID_FILTERS[position], helper);
                } else {
                    // In multiple-choice mode the list has already toggled the row's check when
                    // this runs, so the check state is the new value.
                    helper.setBookmarked(list.isItemChecked(position));
                }
            }
        });
        Button clear = (Button) view.findViewById(R.id.filter_other_button);
        clear.setText(com.pelnenix.bearing.R.string.schedule_filter_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list does not watch the helper, so the checks are refreshed after it is
                // emptied.
                helper.clearAllFilter();
                showChecks();
            }
        });
        view.findViewById(R.id.filter_apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScheduleFilterActivity) getActivity()).applySelectedFilter(helper);
            }
        });
        showChecks();
        return view;
    }

    /**
     * Checks a category row when the helper has at least one oid for it, and checks the row after
     * them (index OID_FILTERS.length) when only bookmarked sessions are wanted.
     */
    private void showChecks() {
        for (int i = 0; i < ScheduleFilterHelper.OID_FILTERS.length; i++) {
            list.setItemChecked(i, helper.hasFilter(ScheduleFilterHelper.OID_FILTERS[i]));
        }
        list.setItemChecked(ScheduleFilterHelper.OID_FILTERS.length, helper.hasFilter("bookmarked"));
    }
}
