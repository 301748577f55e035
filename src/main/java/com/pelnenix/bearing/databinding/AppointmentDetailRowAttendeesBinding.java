/*
 * Binds one attendee row of an appointment detail list. The constructor pulls view references out
 * of the inflated layout. Two variables, the view model and the last-item flag, plus one observed
 * appointment state, each set a bit in mDirtyFlags: 0x1 state, 0x2 view model, 0x4 last item, 0x8
 * everything. executeBindings takes and clears those bits and pushes only the affected values into
 * the views. Taps on the root row come back through _internalCallbackOnClick and go to the view
 * model's showDetailPage.
 */
package com.pelnenix.bearing.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel;

public class AppointmentDetailRowAttendeesBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so this stays null. sViewsWithIds maps ids of views that have no
     * binding expression to their slots (7, 8, 9) in the bindings array; slots 0–6 are the tagged,
     * bound views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image_view, 7);
        sViewsWithIds.put(R.id.default_person_initials, 8);
        sViewsWithIds.put(com.cvent.pollingsdk.R.id.progress_bar, 9);
    }
    // views
    public final android.widget.TextView defaultPersonInitials;
    public final com.pelnenix.view.RoundedLoadableImageView imageView;
    private final android.widget.RelativeLayout mboundView0;
    public final android.widget.ProgressBar progressBar;
    public final com.pelnenix.view.PersonAvatarPendingImageLayout viewAppointmentAttendeeAvatarContainer;
    public final android.widget.TextView viewAppointmentAttendeeName;
    public final android.widget.TextView viewAppointmentAttendeeStatus;
    public final android.widget.TextView viewAppointmentAttendeeTitleAndCompany;
    public final android.widget.ImageView viewDetailActionIcon;
    public final android.view.View viewSessionDetailPresenterDivider;
    // variables
    private AppointmentAttendeeViewModel mViewModel;
    private Boolean mIsLastListItem;
    // listeners
    private final android.view.View.OnClickListener mCallback3;

    /**
     * All bits are set at first, but the constructor's invalidateAll replaces them with 0x8.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * instantiate a new data-bound view from an existing inflated view.
     */
    public AppointmentDetailRowAttendeesBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The last argument is the number of observables this binding can watch: one, the
        // appointment state at local id 0.
        super(bindingComponent, root, 1);
        // Ten slots, 0 to 9, matching the highest index used in sViewsWithIds plus the bound
        // views.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.defaultPersonInitials = (android.widget.TextView) bindings[8];
        this.imageView = (com.pelnenix.view.RoundedLoadableImageView) bindings[7];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Each bound view's tag is cleared once it has been mapped, so the tag only served to
        // locate it in the layout.
        this.mboundView0.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[9];
        this.viewAppointmentAttendeeAvatarContainer = (com.pelnenix.view.PersonAvatarPendingImageLayout) bindings[1];
        this.viewAppointmentAttendeeAvatarContainer.setTag(null);
        this.viewAppointmentAttendeeName = (android.widget.TextView) bindings[3];
        this.viewAppointmentAttendeeName.setTag(null);
        this.viewAppointmentAttendeeStatus = (android.widget.TextView) bindings[5];
        this.viewAppointmentAttendeeStatus.setTag(null);
        this.viewAppointmentAttendeeTitleAndCompany = (android.widget.TextView) bindings[4];
        this.viewAppointmentAttendeeTitleAndCompany.setTag(null);
        this.viewDetailActionIcon = (android.widget.ImageView) bindings[2];
        this.viewDetailActionIcon.setTag(null);
        this.viewSessionDetailPresenterDivider = (android.view.View) bindings[6];
        this.viewSessionDetailPresenterDivider.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is included in every mask tested in executeBindings (0xb, 0xa, 0xc), so a
                // full invalidation refreshes every view.
                mDirtyFlags = 0x8L;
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
     * Returns false for any id other than 1 or 2, so a caller can tell that this layout does not
     * use the variable.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // 2 = viewModel, 1 = isLastListItem
            if (2 == variableId) {
                setViewModel((AppointmentAttendeeViewModel) variable);
            }
            else if (1 == variableId) {
                setIsLastListItem((Boolean) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setViewModel(AppointmentAttendeeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Only the view-model bit is added; requestRebind then schedules executeBindings,
            // which reads mViewModel.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setIsLastListItem(Boolean IsLastListItem) {
        this.mIsLastListItem = IsLastListItem;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeAppointmentState((android.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAppointmentState(android.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> AppointmentState, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Only fieldId 0, meaning the whole value changed, marks the state dirty.
                        // Any other property id is ignored and reported as no change.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and reset under the lock, so a change that arrives while binding
        // runs sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelAttendeeTextViewVisibilityMViewModelAttendeeTitleAndCompanyAttendeeTitleAndCompany = 0;
        int androidxDatabindingViewDataBindingSafeUnboxIsLastListItemIsLastListItemViewVISIBLEVISIBLEGONEGONE = 0;
        java.lang.String viewModelAttendeeInitials = null;
        com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel viewModel = mViewModel;
        com.pelnenix.bearing.client.model.ScheduleItemInvitee.State androidxDatabindingViewDataBindingSafeUnboxAppointmentStateGet = null;
        android.databinding.ObservableField<com.pelnenix.bearing.client.model.ScheduleItemInvitee.State> appointmentState = null;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelAttendeeTextViewVisibilityViewModelAttendeeNameAttendeeNameViewINVISIBLEVISIBLE = 0;
        boolean viewModelAttendeeDetailUrlIsEmptyViewModelDetailActionViewInvisibleViewVisible = false;
        java.lang.String viewModelAttendeeTitleAndCompany = null;
        int viewModelDetailActionViewInvisibleViewVisible = 0;
        com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee viewModelAttendee = null;
        java.lang.String viewModelAttendeeName = null;
        java.lang.String viewModelAttendeeAvatarUrl = null;
        java.lang.Boolean isLastListItem = mIsLastListItem;
        java.lang.String viewModelAttendeeDetailUrl = null;
        boolean viewModelNull = false;

        // 0xf covers all four input bits; if none is set, the calculations below are skipped.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xb is state, view model or all. The state must be re-read when the observable
            // itself fires, and also when a new view model may bring a different attendee.
            if ((dirtyFlags & 0xbL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.attendee
                        viewModelAttendee = viewModel.attendee;
                    }


                    if (viewModelAttendee != null) {
                        // read viewModel.attendee.appointmentState
                        appointmentState = viewModelAttendee.appointmentState;
                    }

                // Registers a listener on the current observable at local id 0 in place of any
                // earlier one. A null value, when the view model or attendee is null, leaves
                // nothing being watched.
                updateRegistration(0, appointmentState);


                // With no observable, the state passed to loadAppointmentState stays null.
                if (appointmentState != null) {
                    // read viewModel.attendee.appointmentState.get()
                    androidxDatabindingViewDataBindingSafeUnboxAppointmentStateGet = appointmentState.get();
                }
            }
            // 0xa is view model or all. The attendee's text and URLs are plain reads that are not
            // observed, so they refresh only when the view model is replaced. viewModelAttendee
            // was already read above, because 0xb contains these bits.
            if ((dirtyFlags & 0xaL) != 0) {


                if (viewModelAttendee != null) {
                    // read viewModel.attendee.titleAndCompany
                    viewModelAttendeeTitleAndCompany = viewModelAttendee.getTitleAndCompany();
                    // read viewModel.attendee.initials
                    viewModelAttendeeInitials = viewModelAttendee.getInitials();
                    // read viewModel.attendee.avatarUrl
                    viewModelAttendeeAvatarUrl = viewModelAttendee.getAvatarUrl();
                    // read viewModel.attendee.detailUrl
                    viewModelAttendeeDetailUrl = viewModelAttendee.getDetailUrl();
                    // read viewModel.attendee.name
                    viewModelAttendeeName = viewModelAttendee.getName();
                }


                // With a null view model both visibility values stay 0, which equals View.VISIBLE.
                if (viewModel != null) {
                    // read viewModel.getTextViewVisibility(viewModel.attendee.titleAndCompany)
                    viewModelAttendeeTextViewVisibilityMViewModelAttendeeTitleAndCompanyAttendeeTitleAndCompany = viewModel.getTextViewVisibility(viewModelAttendeeTitleAndCompany);
                    // read viewModel.getTextViewVisibility(viewModel.attendee.name)
                    androidxDatabindingViewDataBindingSafeUnboxViewModelAttendeeTextViewVisibilityViewModelAttendeeNameAttendeeNameViewINVISIBLEVISIBLE = viewModel.getTextViewVisibility(viewModelAttendeeName);
                }


                // read TextUtils.isEmpty(viewModel.attendee.detailUrl)
                viewModelAttendeeDetailUrlIsEmptyViewModelDetailActionViewInvisibleViewVisible = TextUtils.isEmpty(viewModelAttendeeDetailUrl);
                if((dirtyFlags & 0xaL) != 0) {
                    if(viewModelAttendeeDetailUrlIsEmptyViewModelDetailActionViewInvisibleViewVisible) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x100L;
                    }
                }


                // read TextUtils.isEmpty(viewModel.attendee.detailUrl) ? View.INVISIBLE : View.VISIBLE
                viewModelDetailActionViewInvisibleViewVisible = ((viewModelAttendeeDetailUrlIsEmptyViewModelDetailActionViewInvisibleViewVisible) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
                // read TextUtils.isEmpty(viewModel.attendee.detailUrl) ? false : true
                viewModelNull = !(viewModelAttendeeDetailUrlIsEmptyViewModelDetailActionViewInvisibleViewVisible);
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            if((dirtyFlags & 0xcL) != 0) {
                if(isLastListItem != null && isLastListItem) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

            // A null flag leaves the value at 0 (View.VISIBLE), so the divider shows. true gives
            // GONE, hiding the divider under the last row; false gives VISIBLE.
            if (isLastListItem != null) {
                // read (isLastListItem) ? (View.GONE) : (View.VISIBLE)
                androidxDatabindingViewDataBindingSafeUnboxIsLastListItemIsLastListItemViewVISIBLEVISIBLEGONEGONE = ((isLastListItem) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0xbL) != 0) {

            // May pass a null state when the view model, attendee or observable is missing; the
            // static helper receives the status view directly.
            com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel.loadAppointmentState(this.viewAppointmentAttendeeStatus, androidxDatabindingViewDataBindingSafeUnboxAppointmentStateGet);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // The avatar URL and initials go together, presumably so the helper can show initials
            // when there is no image.
            com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel.loadAvatarImage(this.viewAppointmentAttendeeAvatarContainer, viewModelAttendeeAvatarUrl, viewModelAttendeeInitials);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentAttendeeName, viewModelAttendeeName);
            this.viewAppointmentAttendeeName.setVisibility(androidxDatabindingViewDataBindingSafeUnboxViewModelAttendeeTextViewVisibilityViewModelAttendeeNameAttendeeNameViewINVISIBLEVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.viewAppointmentAttendeeTitleAndCompany, viewModelAttendeeTitleAndCompany);
            this.viewAppointmentAttendeeTitleAndCompany.setVisibility(viewModelAttendeeTextViewVisibilityMViewModelAttendeeTitleAndCompanyAttendeeTitleAndCompany);
            this.viewDetailActionIcon.setVisibility(viewModelDetailActionViewInvisibleViewVisible);
            // The clickable flag follows the detail URL, so a row without one is set non-clickable
            // even though the listener is attached.
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.mboundView0, mCallback3, viewModelNull);
        }
        // 0xc is last item or all: only the divider depends on isLastListItem.
        if ((dirtyFlags & 0xcL) != 0) {

            this.viewSessionDetailPresenterDivider.setVisibility(androidxDatabindingViewDataBindingSafeUnboxIsLastListItemIsLastListItemViewVISIBLEVISIBLEGONEGONE);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentAttendeeViewModel viewModel = mViewModel;



        // The view model is read into a local once, so a null check and the call see the same
        // object; a tap with no view model does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.showDetailPage(callbackArg_0);
        }
    }

    public static AppointmentDetailRowAttendeesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the globally registered default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static AppointmentDetailRowAttendeesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (AppointmentDetailRowAttendeesBinding) DataBindingUtil.inflate(inflater, R.layout.appointment_detail_row_attendees, root, attachToRoot, bindingComponent);
    }

    public static AppointmentDetailRowAttendeesBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root of this layout carries the tag string checked here. A view from any other
        // layout fails with a RuntimeException instead of being mapped into the wrong slots.
        if (!"layout/appointment_detail_row_attendees_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AppointmentDetailRowAttendeesBinding(bindingComponent, view);
    }
}
