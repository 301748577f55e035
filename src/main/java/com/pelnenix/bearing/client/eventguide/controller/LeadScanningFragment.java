/*
 * Lists lead scans, which loader 0 (a ScansLoader) fills instead of setupDataSource. Tapping a
 * scan launches the user's lead-retrieval survey for that scan's oid through SurveyHelper, and
 * opens PollingSDKActivity once the launch succeeds. The empty view's button and a scan action-bar
 * item both open LeadScanController with the active event bundled in. The adapter is created in
 * onViewCreated, and the loader callbacks fill it or clear it.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.ActionBarMenuItemStyler;
import com.pelnenix.pollingsdk.client.SurveyHelper;
import com.pelnenix.view.EmptyListViewHolder;
import com.cvent.pollingsdk.init.LaunchStatus;
import com.cvent.pollingsdk.view.PollingSDKActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LeadScanningFragment extends ListViewFragment implements LoaderManager.LoaderCallbacks<List<Scan>> {
    /**
     * Created in onViewCreated, after which each load replaces its whole contents.
     */
    ScansAdapter adapter;
    @Override
    protected int specifyContentViewId() {
        return com.pelnenix.appvCT0xJrfV3.R.layout.view_lead_scans_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restartLoader drops any earlier loader with id 0, so each creation queries the scans
        // again.
        getLoaderManager().restartLoader(0, null, this);
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);

        this.adapter = new ScansAdapter(getActivity());
        this.setListAdapter(adapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Scan scan = (Scan) getListAdapter().getItem(position);
                // instantiate metadata object
                Map<String, Object> metadata = new HashMap<>();
                metadata.put("entityType", "Lead");
                metadata.put("entityOid", scan.getOid());
                Survey survey = User.getInstance().getLeadRetrievalSimpleSurvey();

                // When the user has no lead-retrieval survey, a tap does nothing.
                if (survey != null) {
                    // The survey context is built from the selected event's oid, the survey's id
                    // and the scan's oid.
                    UUID surveyContext = Survey.generateSurveyContext(Event.getSelectedEventOid(),
                            survey.getCventSurveyId().toString(), scan.getOid(), null, null);

                    SurveyHelper.launchSurvey(survey, surveyContext, metadata, null, null,
                            ActiveEventHelper.getActiveEvent(LeadScanningFragment.this), new LaunchStatus() {
                                @Override
                                public void call(LaunchStatus.LaunchStateEnum launchStateEnum) {
                                    // PollingSDKActivity starts only on SUCCESS and while the
                                    // fragment still has an activity. The preparing flag is reset
                                    // for every launch status, so a later tap can launch again.
                                    if(LaunchStatus.LaunchStateEnum.SUCCESS == launchStateEnum
                                            && getActivity() != null) {
                                        startActivityForResult(new Intent(getActivity(), PollingSDKActivity.class),
                                                555);
                                    }
                                    SurveyHelper.isPreparingToLaunchSurvey = false;
                                }
                            });
                }
            }
        });



        // SET EMPTY VIEW
        EmptyListViewHolder elvh = new EmptyListViewHolder(view.findViewById(android.R.id.empty));
        // When there are no scans, the empty view offers a button that opens the scanner.
        elvh.setIconDrawableRes(R.drawable.icon_leads);
        elvh.setTitleText(getString(R.string.lead_scanning_empty_set_title));
        elvh.setDescriptionText(getString(R.string.lead_scanning_empty_set_message));
        elvh.setActionButtonText(getString(R.string.lead_scanning_empty_set_button));
        elvh.setActionButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanLead();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getString(R.string.lead_scanning_title));
    }

    /**
     * Left empty because the list is filled by the loader callbacks.
     */
    @Override
    protected void setupDataSource(Bundle extras) {
        // we do loaders instead
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When no styled action view can be built, the item is added with no action view and no
        // show-as-action setting.
        MenuItem scan = menu.add(65536, com.pelnenix.appvCT0xJrfV3.R.id.action_scan, 0, R.string.lead_scanning_scan_button);
        TextView scanMenuActionView = buildScanMenuActionView();
        if(scanMenuActionView != null) {
            scanMenuActionView.setText(R.string.lead_scanning_scan_button);
            scan.setActionView(scanMenuActionView);
            MenuItemCompat.setShowAsAction(scan, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns null unless the host activity is an AViewController. The text is styled with the
     * host's action-bar title colour, and a tap opens the scanner.
     */
    protected TextView buildScanMenuActionView() {
        TextView actionView = null;

        if((getActivity() instanceof AViewController)) {
            AViewController host = (AViewController) this.getActivity();
            actionView = ActionBarMenuItemStyler.getStyledTextActionView(host, host.getActionBarTitleColor(),
                    android.R.color.holo_blue_light, android.R.color.transparent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanLead();
                }
            });
        }
        return actionView;
    }

    @Override
    public Loader<List<Scan>> onCreateLoader(int id, Bundle args) {
        // The id and arguments are ignored, since this fragment runs only one loader.
        return new ScansLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Scan>> loader, List<Scan> data) {
        // The adapter is cleared before the new list is added, so it shows only the latest load.
        adapter.clear();
        adapter.addAll(data);

    }

    @Override
    public void onLoaderReset(Loader<List<Scan>> loader) {
        // Clearing makes sure the adapter holds no scans from a loader that has been reset.
        adapter.clear();
    }

    private void scanLead() {
        // Does nothing when the fragment is detached. The active event is bundled into the extras
        // for LeadScanController.
        if(getActivity() != null) {
            Bundle extras = new Bundle();
            extras = ActiveEventHelper.bundleActiveEvent(getActivity(), extras);
            Intent scanIntent = new Intent(getActivity(), LeadScanController.class);
            scanIntent.putExtras(extras);
            startActivity(scanIntent);
        }
    }
}
