/*
 * Shows a dialog with a grid of icon and text cells and reports the tapped position to a delegate.
 * buildDialog packs the title, texts, icon ids and column count into the arguments bundle, and
 * onCreateDialog reads them back, builds one map per cell for a SimpleAdapter and wires the click
 * handling. The delegate is a plain field, not part of the arguments, so it must be set on the
 * instance after building. onStart and onStop report to the monitoring agent's application state
 * monitor.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.pelnenix.appvCT0xJrfV3.R;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Instrumented
public class GridDialogFragment extends DialogFragment implements TraceFieldInterface {
    /**
     * Keys shared by the arguments bundle and by the per-cell maps that SimpleAdapter reads.
     */
    private static String DIALOG_TITLE = "dialogTitle";
    private static String TEXTS_ARRAY = "textsArray";
    private static String ICONS_RESOURCE_ARRAY = "iconsResourceArray";
    private static String NUM_OF_COLUMNS = "numOfColumns";
    private static String TEXT = "text";
    private static String ICON = "icon";

    /**
     * Not stored in the arguments, so a fragment recreated with the default constructor starts
     * with this null and its clicks do nothing until it is set again.
     */
    private GridDialogOnItemClickListenerDelegate gridItemClickDelegate;
    /**
     * Empty, kept only to satisfy TraceFieldInterface.
     */
    public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) {}

    public interface GridDialogOnItemClickListenerDelegate {
        void onItemClick(int i);
    }

    public GridDialogOnItemClickListenerDelegate getDialogOnClickDelegate() {
        return this.gridItemClickDelegate;
    }

    public void setDialogOnClickDelegate(GridDialogOnItemClickListenerDelegate delegate) {
        this.gridItemClickDelegate = delegate;
    }

    /**
     * The length check makes sure each text has exactly one icon; the column count is not checked.
     */
    public static GridDialogFragment buildDialog(String dialogTitle, String[] texts, int[] iconsResources, int numOfColumns) throws IllegalArgumentException {
        if (texts.length != iconsResources.length) {
            throw new IllegalArgumentException("texts array size not equals to icons array size");
        }
        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, dialogTitle);
        bundle.putStringArray(TEXTS_ARRAY, texts);
        bundle.putIntArray(ICONS_RESOURCE_ARRAY, iconsResources);
        bundle.putInt(NUM_OF_COLUMNS, numOfColumns);
        // Data goes into the arguments rather than fields so it is still there when the system
        // recreates the fragment.
        GridDialogFragment gridDialogFragment = new GridDialogFragment();
        gridDialogFragment.setArguments(bundle);
        return gridDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String dialogTitle = getArguments().getString(DIALOG_TITLE);
        String[] texts = getArguments().getStringArray(TEXTS_ARRAY);
        int[] iconsResources = getArguments().getIntArray(ICONS_RESOURCE_ARRAY);
        int numOfColumns = getArguments().getInt(NUM_OF_COLUMNS);
        builder.setTitle(dialogTitle);
        // Null root because the AlertDialog supplies the parent once setView is called.
        GridView gridView = (GridView) getActivity().getLayoutInflater().inflate(R.layout.grid_dialog_fragment, null);
        List<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            HashMap<String, String> item = new HashMap<>();
            // SimpleAdapter binds a String to an ImageView by parsing it as an integer resource
            // id, so the id is stored as text.
            item.put(ICON, Integer.toString(iconsResources[i]));
            item.put(TEXT, texts[i]);
            list.add(item);
        }
        // The from and to arrays line up by position: ICON goes to the image view and TEXT to the
        // text view.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list, R.layout.grid_dialog_base_item, new String[]{ICON, TEXT}, new int[]{R.id.grid_element_image, R.id.grid_element_text});
        gridView.setNumColumns(numOfColumns);
        gridView.setAdapter(simpleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With no delegate set, a tap does nothing and the dialog stays open; with one,
                // the position is passed on and the dialog then closes.
                if (GridDialogFragment.this.getDialogOnClickDelegate() != null) {
                    GridDialogFragment.this.getDialogOnClickDelegate().onItemClick(position);
                    GridDialogFragment.this.dismiss();
                }
            }
        });
        builder.setView(gridView);
        return builder.create();
    }

    /**
     * The transaction is committed only through show(ft, tag), so if a fragment tagged
     * "alertDialog" is already in the manager no second dialog is shown.
     */
    public void show(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("alertDialog");
        if (prev == null) {
            show(ft, "alertDialog");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStopped in onStop so the start and stop reports stay matched.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
