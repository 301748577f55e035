/*
 * Shows the user's confirmed contacts in a multi-choice list and exports them to the account
 * passed in the arguments: either the chosen ones or, when none are chosen, all loaded ones. A
 * selection handler is kept across recreation in the saved state. It tracks choices and calls back
 * here to relabel the confirm button and to run the export. The confirm button checks the account
 * and the selection, then shows a count dialog. That dialog's positive button requests
 * contact-write permission before exportContacts starts a background ExportContactsTask.
 * showDuplicateContactView and showFailureMessage are left available for reporting results.
 */
package com.pelnenix.bearing.client.eventguide.contacts.export;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.contacts.ContactImageBinder;
import com.pelnenix.bearing.client.eventguide.contacts.item.ContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.item.IContactItem;
import com.pelnenix.bearing.client.eventguide.contacts.view.adapter.ContactsExportDataSourceAdapter;
import com.pelnenix.bearing.client.eventguide.contacts.viewmodel.ContactsModel;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.controller.ListViewFragment;
import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.multiselect.AListItemMultiSelectHandler;
import com.pelnenix.bearing.client.multiselect.ContactExportListItemSelectionHandler;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionDelegate;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.view.StyledMaterialButton;
import com.pelnenix.view.util.AnimationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactListExportFragment extends ListViewFragment implements AListItemMultiSelectHandler.ListSelectionCallback {

    private static final String TAG = ContactListExportFragment.class.getSimpleName();
    private static final String ALERT_DIALOG_TAG = TAG + "AlertDialog";
    private ContactsModel model;
    /**
     * Target account read from the arguments; when it is null, doExport only shows a toast.
     */
    Account selectedAccount;
    ContactsAPIHandler contactsAPIHandler = new ContactsAPIHandler();
    /**
     * Tracks the chosen contacts; an empty handler means every loaded contact is exported.
     */
    private ContactExportListItemSelectionHandler exportSelectionHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedAccount = getSelectedAccount();
        // Reuses the handler saved by onSaveInstanceState so choices survive recreation, and falls
        // back to a new handler when none was saved.
        if (savedInstanceState != null) {
            exportSelectionHandler = savedInstanceState.getParcelable("export_selection");
        }
        if (exportSelectionHandler == null) {
            exportSelectionHandler = new ContactExportListItemSelectionHandler();
        }
        // The callback is set on every creation, restored handler included, so toggles and
        // confirms reach this instance.
        exportSelectionHandler.setCallback(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreContactExportHandler();
    }


    /**
     * Finds a confirm dialog that the fragment manager restored by ALERT_DIALOG_TAG and gives it a
     * new ExportDialogOnClickListener, so its buttons act on this fragment instance.
     */
    private void restoreContactExportHandler() {
        if (getActivity() != null) {
            Fragment alertDialog = getActivity().getSupportFragmentManager().findFragmentByTag(ALERT_DIALOG_TAG);
            if (alertDialog != null && alertDialog instanceof AlertDialogFragment) {
                ((AlertDialogFragment)alertDialog).setDelegate(new ExportDialogOnClickListener());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getString(R.string.contacts_my_contacts_title));
        logMetricPageView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.pelnenix.appvCT0xJrfV3.R.layout.view_contacts_export_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // The button bar slides in only on first creation, not when state is restored.
        if (savedState == null) {
            animateButtonBar();
        }
        // Multiple-choice mode lets onListItemClick mirror the handler's selection through
        // setItemChecked.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        getListView().setItemsCanFocus(false);
        setupDataSource(savedState);
        StyledMaterialButton confirm = (StyledMaterialButton) view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.cc_my_contacts_export_confirm_button);
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doExport();
                }
            });
            // Sets the initial confirm label from the selection size, which may come from restored
            // state.
            resetSelectionCount();
            StyledMaterialButton cancel = (StyledMaterialButton) view.findViewById(com.pelnenix.appvCT0xJrfV3.R.id.cc_my_contacts_export_cancel_button);
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnToContactsList();
                    }
                });
            }
        }

    }
    protected void returnToContactsList() {
        // The back stack is popped only while the app is foregrounded; otherwise the cancel click
        // does nothing.
        if(ApplicationDelegate.isForegrounded()){
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * A missing account or an empty id list shows a toast and stops. Otherwise the dialog title
     * uses the count, e.g. three ids pick the plural form for 3.
     */
    public void doExport() {
        if (selectedAccount == null) {
            Toast.makeText(getActivity(), com.pelnenix.bearing.R.string.contacts_my_contacts_export_select_an_account_message, Toast.LENGTH_SHORT).show();
        } else {
            List<String> contactOids = getSelectedContactOids();
            if (contactOids == null || contactOids.isEmpty()) {
                Toast.makeText(getActivity(), com.pelnenix.bearing.R.string.contacts_my_contacts_export_no_contacts_selected_message, Toast.LENGTH_SHORT).show();
            } else {
                showConfirmSelectionDialog(contactOids.size());
            }
        }
    }

    protected void exportContacts() {
        // This runs from the permission callback after the dialog, so the fragment may have been
        // detached in the meantime.
        if (isDetached()) {
            CCLogger.error(TAG, "exportContacts: called to export contacts but fragment is detached!");
            return;
        }
        // The ids are read again here, so the export uses the selection as it stands when this
        // runs.
        List<String> contactOids = getSelectedContactOids();
        if (contactOids == null || contactOids.isEmpty()) {
            Toast.makeText(getActivity(), com.pelnenix.bearing.R.string.contacts_my_contacts_export_no_contacts_selected_message, Toast.LENGTH_SHORT).show();
        } else {
            String[] contactOidArray = new String[contactOids.size()];
            contactOids.toArray(contactOidArray);
            ExportContactsTask exportTask = new ExportContactsTask(this);
            // THREAD_POOL_EXECUTOR runs the task in parallel instead of queueing it behind other
            // AsyncTasks on the default serial executor.
            exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactOidArray);
        }
    }

    protected void showFailureMessage() {
        // Uses the application context, so the toast does not depend on an attached activity.
        Toast.makeText(ApplicationDelegate.getContext(), R.string.contacts_my_contacts_export_failure_message, Toast.LENGTH_SHORT).show();
    }

    private class ExportDialogOnClickListener extends AlertDialogFragment.DialogOnClickListener {
        @Override
        public void doPositiveClick(AlertDialogFragment dialog) {
            Activity activity = getActivity();
            // Only a ManagedPermissionActivity can make the request. On any other activity the
            // positive click does nothing.
            if (activity instanceof ManagedPermissionActivity) {
                final String permissionString = android.Manifest.permission.WRITE_CONTACTS;
                final Context context = getContext();
                PermissionDelegate permissionDelegate = new PermissionDelegate(context, permissionString) {
                    @Override
                    public void onPermissionGranted() {
                        // call confirm/export here
                        if(exportSelectionHandler.size()>0){
                            exportSelectionHandler.confirmListSelection();
                        }else{
                            exportContacts();
                        }
                    }
                };
                ((ManagedPermissionActivity) activity).getPermissionManager().requestPermission(32, permissionString, permissionDelegate);
            }
        }
    }

    private void showConfirmSelectionDialog(int quantity) {
        AlertDialogFragment confirmDialog = AlertDialogFragment.buildDialog(
                getResources().getQuantityString(com.pelnenix.appvCT0xJrfV3.R.plurals.contact_export_multiple_confirm_account_dialog_title,
                        quantity, quantity),
                getResources().getString(R.string.contacts_my_contacts_export_confirm_multiple_message),
                getResources().getString(com.pelnenix.bearing.R.string.universal_confirm),
                getResources().getString(com.pelnenix.bearing.R.string.universal_cancel), new ExportDialogOnClickListener());
        // The title uses a custom layout. ALERT_DIALOG_TAG lets restoreContactExportHandler find
        // this dialog again after recreation.
        confirmDialog.setCustomTitleView(com.pelnenix.appvCT0xJrfV3.R.layout._long_dialog_title);
        confirmDialog.show(getFragmentManager(), ALERT_DIALOG_TAG);
    }

    final void showDuplicateContactView(List<String> duplicates) {
        // Does nothing while the app is in the background.
        if (ApplicationDelegate.isForegrounded()) {
            Bundle args = new Bundle();
            args.putParcelable("selectedAccount", selectedAccount);
            // getContactOids builds an ArrayList, and the cast for the selected ids relies on
            // that.
            args.putStringArrayList("duplicateOids", (ArrayList<String>) duplicates);
            args.putStringArrayList("selectedOids", (ArrayList<String>) getSelectedContactOids());
            Fragment frag = new DuplicateContactListExportFragment();
            frag.setArguments(args);
            // Replaces this fragment in its container and adds the change to the back stack, so
            // Back returns to this list.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(this.getId(), frag, "custom_list_fragment_tag")
                    .addToBackStack(null)
                    .commit();
        }
    }

    private List<String> getSelectedContactOids() {
        Collection<IContactItem> contacts;
        // An empty selection stands for every contact currently loaded in the model.
        if (exportSelectionHandler.isEmpty()) {
            contacts = model.getData();
        } else {
            contacts = exportSelectionHandler.getSelectedItems();
        }
        return getContactOids(contacts);
    }

    /**
     * Returns null rather than an empty list for null or empty input. Entries that are not
     * ContactItem are skipped, so the result can still be empty, which is why callers test for
     * both.
     */
    protected List<String> getContactOids(Collection<IContactItem> contacts) {
        List<String> contactOids = null;
        if (contacts != null && !contacts.isEmpty()) {
            contactOids = new ArrayList<String>();
            for (IContactItem contactItem : contacts) {
                // Skip any contact item that is not a ContactItem
                if (contactItem instanceof ContactItem) {
                    contactOids.add(((ContactItem) contactItem).getContact().getOid());
                }
            }
        }
        return contactOids;
    }

    private static class SlideUpAnimationListener implements Animation.AnimationListener {
        private View layout;

        public SlideUpAnimationListener(View layout) {
            this.layout = layout;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Detaches the finished slide-up animation from the button bar.
            layout.clearAnimation();
        }
    }

    @Override
    public void setNoDataResourceForModel(IModel model) {
        // Shows the export-specific empty message, whatever model is passed in.
        setNoDataMessage(android.R.id.empty, getString(R.string.contacts_my_contacts_export_empty_contacts_message));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model and the selection are saved so that setupDataSource and onCreate can restore
        // them.
        outState.putParcelable("model", model);
        outState.putParcelable("export_selection", exportSelectionHandler);
        super.onSaveInstanceState(outState);
    }

    private Account getSelectedAccount() {
        if (getArguments() == null)
            return null;
        return getArguments().getParcelable("selectedAccount");
    }

    @Override
    public void setupDataSourceWithParameters() {
        //NO OP
    }

    @Override
    protected void setupDataSource(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A restored model is reused; otherwise a fresh one is created.
            model = savedInstanceState.getParcelable("model");
        }
        if (model == null) {
            model = new ContactsModel();
        }
        // Only confirmed contacts are loaded; pending ones are excluded.
        model.setLoadConfirmedContacts(true);
        model.setLoadPendingContacts(false);
        ImageBinder imageBinder = new ContactImageBinder(com.pelnenix.appvCT0xJrfV3.R.id.list_item_async_image);
        model.addDelegate(new IModelDelegate() {
            @Override
            public void modelDidStartLoad(IModel model) {
                // Clears the empty-list message when a load starts, so it is not shown before data
                // arrives.
                setNoDataMessage(android.R.id.empty, null);
            }

            @Override
            public void modelDidFinishLoad(IModel model) {
            }

            @Override
            public void modelDidFailLoadWithError(IModel model, String errorMessage) {
            }

            @Override
            public void modelDidCancelLoad(IModel model) {
            }

            @Override
            public void modelDidChange(IModel model) {
            }
        });

        ContactsExportDataSourceAdapter contactsDataSourceAdapter = new ContactsExportDataSourceAdapter(getActivity(), imageBinder);
        BitmapHandlerFactory bitmapHandlerFactory = new BitmapHandlerFactory(getActivity());
        // Contacts without their own image show the default contact icon.
        bitmapHandlerFactory.setDefaultLoadable(com.pelnenix.bearing.R.drawable.ic_list_contact);
        contactsDataSourceAdapter.setHandler(bitmapHandlerFactory.getListBitmapHandler());
        contactsDataSourceAdapter.setModel(model);
        contactsDataSourceAdapter.setDelegate(this);
        // The adapter is attached before loading starts, so rows bound from the model appear as
        // the load completes.
        setListAdapter(contactsDataSourceAdapter);
        model.loadWithMore(false);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Toggles the item and then reads back whether the handler contains it, so the row's
        // checked state always matches the handler; e.g. clicking a selected row unchecks it.
        IContactItem contactItem = model.getItem(position);
        this.exportSelectionHandler.toggleSelection(contactItem);
        boolean selected = this.exportSelectionHandler.containsItem(contactItem);
        l.setItemChecked(position, selected);
    }

    public void logMetricPageView() {
        if (getActivity() != null && getActivity().getTitle() != null) {
            // The activity title is added to the metrics only when both the activity and its title
            // exist.
            getMetricsStringValues().put(TrackedParameterType.VIEW_TITLE, getActivity().getTitle().toString());
        }
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_LIST, null, getArguments(), getMetricsStringValues());
    }

    private void animateButtonBar() {
        View buttonBar = getView().findViewById(com.pelnenix.appvCT0xJrfV3.R.id.cc_my_contacts_export_button_container);
        // The listener clears the animation once it ends.
        buttonBar.setAnimation(AnimationUtil.getSlideUpAnimation(new SlideUpAnimationListener(buttonBar)));
    }

    @Override
    public void onConfirmAction(AListItemMultiSelectHandler<?> listSelectionHandler) {
        // The selection handler's confirm callback leads to the actual export.
        exportContacts();
    }

    @Override
    public void onToggleSelection(AListItemMultiSelectHandler<?> aListItemMultiSelectHandler) {
        // Each toggle refreshes the confirm button's label with the new count.
        resetSelectionCount();
    }


    private void resetSelectionCount() {
        // With zero selected the button reads as export all. Otherwise the count is formatted into
        // the label, e.g. 2 gives the selected string with 2.
        int size = exportSelectionHandler.size();
        StyledMaterialButton confirm = (StyledMaterialButton) getView().findViewById(com.pelnenix.appvCT0xJrfV3.R.id.cc_my_contacts_export_confirm_button);
        if (confirm != null) {
            if (size == 0) {
                confirm.setText(this.getResources().getString(R.string.contacts_my_contacts_export_all));
            } else {
                confirm.setText(this.getResources().getString(R.string.contacts_my_contacts_export_selected, size));
            }
        }
    }

}
