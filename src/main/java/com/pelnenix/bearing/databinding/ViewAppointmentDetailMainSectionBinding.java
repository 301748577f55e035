/*
 * Binds an appointment's name, date, location and accept/decline buttons in one layout to an
 * AppointmentDetailMainSectionViewModel, and sends button clicks back to it. Setting the view
 * model, a change to the appointment's observable state, or invalidateAll each set a bit in
 * mDirtyFlags and request a rebind; executeBindings then takes and clears those bits under the
 * lock and pushes only the affected values to the views. The bits are 0x1 for a state change, 0x2
 * for a new view model and 0x4 for a full invalidation. Clicks go through two listener objects
 * into _internalCallbackOnClick, which reads the current view model at click time.
 */
package com.pelnenix.bearing.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailMainSectionViewModel;
import com.pelnenix.bearing.client.eventguide.detail.model.Appointment;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.view.BoundedLinearLayout;
import com.pelnenix.view.StyledImageView;
import com.pelnenix.view.StyledMaterialButton;

public class ViewAppointmentDetailMainSectionBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * The layout has no included sub-layouts, so mapBindings gets no include table.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The location icon has an id but no binding expression, so it reaches mapBindings through
        // this table at slot 8, after the tagged views in slots 0 to 7.
        sViewsWithIds.put(R.id.view_appointment_location_icon, 8);
    }
    // views
    public final StyledMaterialButton acceptButton;
    public final BoundedLinearLayout appointmentStatusContainer;
    public final StyledMaterialButton declineButton;
    public final TextView viewAppointmentDate;
    public final TextView viewAppointmentLocation;
    public final RelativeLayout viewAppointmentLocationContainer;
    public final StyledImageView viewAppointmentLocationIcon;
    public final TextView viewAppointmentName;
    public final LinearLayout viewPersonDetailMainSection;
    // variables
    private AppointmentDetailMainSectionViewModel mViewModel;
    // listeners
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;

    public ViewAppointmentDetailMainSectionBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observables this binding can watch; the only one is the
        // appointment state, registered under local id 0.
        super(bindingComponent, root, 1);
        // Fills 9 slots: 0 to 7 come from the binding tags written into the layout, and slot 8
        // comes from sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.acceptButton = (StyledMaterialButton) bindings[6];
        // Each tagged view has its binding tag cleared here, which frees the view's tag; the icon
        // at slot 66 carries no such tag and is left alone.
        this.acceptButton.setTag(null);
        this.appointmentStatusContainer = (BoundedLinearLayout) bindings[5];
        this.appointmentStatusContainer.setTag(null);
        this.declineButton = (StyledMaterialButton) bindings[7];
        this.declineButton.setTag(null);
        this.viewAppointmentDate = (TextView) bindings[2];
        this.viewAppointmentDate.setTag(null);
        this.viewAppointmentLocation = (TextView) bindings[4];
        this.viewAppointmentLocation.setTag(null);
        this.viewAppointmentLocationContainer = (RelativeLayout) bindings[3];
        this.viewAppointmentLocationContainer.setTag(null);
        this.viewAppointmentLocationIcon = (StyledImageView) bindings[8];
        this.viewAppointmentName = (TextView) bindings[1];
        this.viewAppointmentName.setTag(null);
        this.viewPersonDetailMainSection = (LinearLayout) bindings[0];
        this.viewPersonDetailMainSection.setTag(null);
        // Stores this binding on the root view so the framework can find it later from the view.
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        // Schedules the first full bind; without it nothing would be shown until a variable
        // changed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x4 falls inside every mask that
                // executeBindings tests (0x7, 0x6 and 0x4), so it alone forces a full pass,
                // including attaching the click listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for any id other than 2, so a caller can tell that this layout has no variable
     * with that id.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 2 is the binding id of the viewModel variable
        if (2 == variableId) {
            setViewModel((AppointmentDetailMainSectionViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(AppointmentDetailMainSectionViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x2 recomputes the text, visibility and button values on the next pass but does
            // not re-attach listeners, which read mViewModel at click time anyway.
            mDirtyFlags |= 0x2L;
        }
        // Id 2 is the viewModel variable's id, as in setVariable, so anything observing this
        // binding hears of the change.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 is the slot that executeBindings fills through updateRegistration(0,
        // appointmentState).
        switch (localFieldId) {
            case 0 :
                return onChangeAppointmentState((ObservableField<ScheduleItemInvitee.State>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAppointmentState(ObservableField<ScheduleItemInvitee.State> appointmentState, int fieldId) {
        // Only field id 0, a change to the whole field, marks the state dirty; returning true
        // makes the base class schedule a rebind.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the same lock means a change that arrives during binding
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        int appointmentStatusContainerVisibility = 0;
        // Read once, so a view model swapped mid-pass cannot mix values from two models.
        AppointmentDetailMainSectionViewModel viewModel = mViewModel;
        boolean viewModelAppointmentIsMandatory = false;
        java.lang.String acceptButtonText = null;
        ObservableField<ScheduleItemInvitee.State> appointmentState = null;
        java.lang.String viewModelAppointmentLocation = null;
        java.lang.String declineButtonText = null;
        int viewAppointmentLocationContainerVisibility = 0;
        Appointment viewModelAppointment = null;
        ScheduleItemInvitee.State viewModelAppointmentAppointmentState = null;
        boolean declineButtonEnabled = false;
        java.lang.String viewModelAppointmentName = null;
        boolean acceptButtonEnabled = false;
        java.lang.String viewModelReadableAppointmentDateTime = null;

        // When only 0x1 is set, as after a state change, this block recomputes the button values
        // but skips the name, location and date section below.
        if ((dirtyFlags & 0x7L) != 0) {
            if (viewModel != null) {
                // read viewModel.appointment
                viewModelAppointment = viewModel.appointment;
            }
            // Name, location, mandatory flag and date depend only on the view model, so they are
            // re-read only for a new model (0x2) or a full invalidation (0x4).
            if ((dirtyFlags & 0x6L) != 0) {
                if (viewModelAppointment != null) {
                    // read viewModel.appointment.isMandatory
                    viewModelAppointmentIsMandatory = viewModelAppointment.isMandatory();
                    // read viewModel.appointment.location
                    viewModelAppointmentLocation = viewModelAppointment.getLocation();
                    // read viewModel.appointment.name
                    viewModelAppointmentName = viewModelAppointment.getName();
                }


                if((dirtyFlags & 0x6L) != 0) {
                    if(viewModelAppointmentIsMandatory) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
                // read viewModel.appointment.isMandatory ? View.GONE : View.VISIBLE
                appointmentStatusContainerVisibility = ((viewModelAppointmentIsMandatory) ? (android.view.View.GONE) : (android.view.View.VISIBLE));

                // read TextUtils.isEmpty(viewModel.appointment.location)
                boolean viewModelAppointmentLocationIsEmpty = TextUtils.isEmpty(viewModelAppointmentLocation);


                if((dirtyFlags & 0x6L) != 0) {
                    if(viewModelAppointmentLocationIsEmpty) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
                // read TextUtils.isEmpty(viewModel.appointment.location) ? View.GONE : View.VISIBLE
                viewAppointmentLocationContainerVisibility = ((viewModelAppointmentLocationIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }


            if (viewModelAppointment != null) {
                // read viewModel.appointment.appointmentState
                appointmentState = viewModelAppointment.appointmentState;
            }
            // Called even when appointmentState is null. This drops the watch on the previous
            // appointment's field, so after a new view model is set, only the new appointment's
            // state triggers rebinds.
            updateRegistration(0, appointmentState);


            if (appointmentState != null) {
                // read viewModel.appointment.appointmentState.get()
                viewModelAppointmentAppointmentState = appointmentState.get();
            }


            // read viewModel.appointment.appointmentState == ScheduleItemInvitee.State.ACCEPTED
            boolean viewModelAppointmentAppointmentStateAccepted = (viewModelAppointmentAppointmentState) == (ScheduleItemInvitee.State.ACCEPTED);
            // read viewModel.appointment.appointmentState == ScheduleItemInvitee.State.DECLINED
            boolean viewModelAppointmentAppointmentStateDeclined = (viewModelAppointmentAppointmentState) == (ScheduleItemInvitee.State.DECLINED);
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelAppointmentAppointmentStateAccepted) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x2000L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelAppointmentAppointmentStateDeclined) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

            // read !(viewModel.appointment.appointmentState == ScheduleItemInvitee.State.ACCEPTED)
            acceptButtonEnabled = !(viewModelAppointmentAppointmentStateAccepted);
            // read viewModel.appointment.appointmentState == ScheduleItemInvitee.State.ACCEPTED ? universal_accepted : schedule_schedule_item_accept_button
            acceptButtonText = (viewModelAppointmentAppointmentStateAccepted) ? (acceptButton.getResources().getString(com.pelnenix.bearing.R.string.universal_accepted)) : (acceptButton.getResources().getString(com.pelnenix.bearing.R.string.schedule_schedule_item_accept_button));


            // read viewModel.appointment.appointmentState == ScheduleItemInvitee.State.DECLINED ? universal_declined : schedule_schedule_item_decline_button
            declineButtonText = (viewModelAppointmentAppointmentStateDeclined) ? (declineButton.getResources().getString(com.pelnenix.bearing.R.string.universal_declined)) : (declineButton.getResources().getString(com.pelnenix.bearing.R.string.schedule_schedule_item_decline_button));
            // read !(viewModel.appointment.appointmentState == ScheduleItemInvitee.State.DECLINED)
            declineButtonEnabled = !(viewModelAppointmentAppointmentStateDeclined);
            // This repeats the 0x6 test because the date belongs with the view-model fields and is
            // not needed on a state-only pass.
            if((dirtyFlags & 0x6L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getReadableAppointmentDateTime()
                    viewModelReadableAppointmentDateTime = viewModel.getReadableAppointmentDateTime();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            // Runs for any of the three bits, so a state change alone updates button labels and
            // enabled flags.
            TextViewBindingAdapter.setText(this.acceptButton, acceptButtonText);

            this.acceptButton.setEnabled(acceptButtonEnabled);

            this.declineButton.setEnabled(declineButtonEnabled);

            TextViewBindingAdapter.setText(this.declineButton, declineButtonText);
        }
        // Listeners are attached only on a full invalidation, which happens in the constructor, so
        // each button gets one listener for the life of the binding.
        if ((dirtyFlags & 0x4L) != 0) {
            this.acceptButton.setOnClickListener(mCallback1);

            this.declineButton.setOnClickListener(mCallback2);
        }
        // The same 0x6 test as above; on a state-only pass these locals still hold their defaults,
        // and skipping this block keeps them from blanking the views.
        if ((dirtyFlags & 0x6L) != 0) {
            this.appointmentStatusContainer.setVisibility(appointmentStatusContainerVisibility);

            TextViewBindingAdapter.setText(this.viewAppointmentDate, viewModelReadableAppointmentDateTime);

            TextViewBindingAdapter.setText(this.viewAppointmentLocation, viewModelAppointmentLocation);

            this.viewAppointmentLocationContainer.setVisibility(viewAppointmentLocationContainerVisibility);

            TextViewBindingAdapter.setText(this.viewAppointmentName, viewModelAppointmentName);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The view model is read at click time and a null model makes the click do nothing;
        // sourceId 1 accepts and 2 declines, matching the ids given in the constructor.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AppointmentDetailMainSectionViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.acceptAppointment(callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                AppointmentDetailMainSectionViewModel viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.declineAppointment(callbackArg_0);
                }
                break;
            }
            default:
                break;
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public static ViewAppointmentDetailMainSectionBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        // Uses the application's default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ViewAppointmentDetailMainSectionBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, DataBindingComponent bindingComponent) {
        // The cast relies on this layout resource always producing a binding of this class.
        return (ViewAppointmentDetailMainSectionBinding) DataBindingUtil.inflate(inflater, R.layout.view_appointment_detail_main_section, root, attachToRoot, bindingComponent);
    }

    public static ViewAppointmentDetailMainSectionBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // find local layout tag
        Object tag = (view).getTag();
        // The root of this layout carries this exact tag until the constructor clears it; a null
        // or different tag means the view was not inflated from this layout, and a
        // RuntimeException is thrown.
        if(!"layout/view_appointment_detail_main_section_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:"+view.getTag());
        }
        // Because the constructor clears the root's tag, binding the same view a second time fails
        // the tag check above.
        return new ViewAppointmentDetailMainSectionBinding(bindingComponent, view);
    }

}
