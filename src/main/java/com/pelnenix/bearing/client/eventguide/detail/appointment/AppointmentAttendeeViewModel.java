/*
 * Presents one appointment attendee to data-bound views. The instance holds the attendee, hides
 * empty text and opens the attendee's detail page on a click. Two static helpers fill views from
 * raw values and do not read the held attendee. The avatar helper switches a pending-image layout
 * between initials text, a default picture and a loaded image by setting the visibility of its
 * three children. The status helper maps an invitee state to a label and a left-side icon.
 */
package com.pelnenix.bearing.client.eventguide.detail.appointment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.detail.model.AppointmentAttendee;
import com.pelnenix.bearing.client.model.ScheduleItemInvitee;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.view.PersonAvatarPendingImageLayout;
import com.pelnenix.view.util.TintableGlideDrawableImageViewTarget;

public class AppointmentAttendeeViewModel {
    public AppointmentAttendee attendee;

    public AppointmentAttendeeViewModel() {
    }

    /**
     * The attendee is assigned straight to the public field without any check, and showDetailPage
     * reads it unguarded, so a model bound to a click must be built with a non-null attendee.
     */
    public static AppointmentAttendeeViewModel newInstance(AppointmentAttendee attendee) {
        AppointmentAttendeeViewModel model = new AppointmentAttendeeViewModel();
        model.attendee = attendee;
        return model;
    }

    /**
     * Any null or empty string maps to GONE and any other string to VISIBLE, so "" hides the view
     * and "x" shows it.
     */
    public int getTextViewVisibility(String attribute) {
        return TextUtils.isEmpty(attribute) ? View.GONE : View.VISIBLE;
    }

    /**
     * Does nothing when the detail URL is null or empty; otherwise it turns the URL into an
     * activity intent using the clicked view's context.
     */
    public void showDetailPage(View view) {
        if (!TextUtils.isEmpty(attendee.getDetailUrl())) {
            final Context context = view.getContext();
            IntentBuilder intentBuilder = new IntentBuilder();
            context.startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(context, attendee.getDetailUrl()));
        }
    }

    /**
     * Expects the layout to supply a non-null initials view, progress bar and image view. A null
     * or empty path, or the fixed default-avatar URL it is compared against, counts as having no
     * picture.
     */
    public static void loadAvatarImage(PersonAvatarPendingImageLayout personAvatarPendingImageLayout, String avatarImagePath, String initial) {

        // The user has only uploaded the default image or no image, show the initial
        if (TextUtils.isEmpty(avatarImagePath)
                || avatarImagePath.equals("https://accounts.example/assets/user-profiles/avatar.png")) {

            // If we have an initial set that, otherwise show the default image
            if (!TextUtils.isEmpty(initial)) {
                personAvatarPendingImageLayout.getInitialsTextView().setText(initial);
                personAvatarPendingImageLayout.getInitialsTextView().setVisibility(View.VISIBLE);
                personAvatarPendingImageLayout.getProgressBar().setVisibility(View.GONE);
                personAvatarPendingImageLayout.getImageView().setVisibility(View.GONE);
            } else {
                personAvatarPendingImageLayout.getInitialsTextView().setVisibility(View.GONE);
                personAvatarPendingImageLayout.getProgressBar().setVisibility(View.GONE);
                personAvatarPendingImageLayout.getImageView().setVisibility(View.VISIBLE);
                personAvatarPendingImageLayout.getImageView().setImageResource(com.pelnenix.bearing.R.drawable.default_avatar_round_big);
            }

        } else {
            // Load the image if there is one
            personAvatarPendingImageLayout.getInitialsTextView().setVisibility(View.GONE);
            // The progress bar is shown together with the image view while Glide loads, so the
            // target has a visible view to draw into.
            personAvatarPendingImageLayout.getProgressBar().setVisibility(View.VISIBLE);
            personAvatarPendingImageLayout.getImageView().setVisibility(View.VISIBLE);
            // The path goes through BucketUtil.parseBucketFlag before loading, so Glide receives
            // the parsed value rather than the raw string.
            Glide.with(personAvatarPendingImageLayout.getImageView().getContext())
                    .load(BucketUtil.parseBucketFlag(avatarImagePath))
                    .crossFade()
                    .into(new TintableGlideDrawableImageViewTarget(personAvatarPendingImageLayout.getImageView(), false, R.color.cc_medium_grey));

        }
    }

    /**
     * A null state hides the view. A state not covered by the three cases keeps the view's
     * previous text and icon but still makes it visible.
     */
    public static void loadAppointmentState(TextView acceptanceStatus, ScheduleItemInvitee.State state) {
        if (state == null) {
            acceptanceStatus.setVisibility(View.GONE);
        } else {
            switch (state) {
                case ACCEPTED:
                    acceptanceStatus.setText(com.pelnenix.bearing.R.string.universal_accepted);
                    // Only the left icon is set; the three zero arguments leave the top, right and
                    // bottom sides without a drawable.
                    acceptanceStatus.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.appointment_accepted, 0, 0, 0);
                    break;
                case PENDING:
                    acceptanceStatus.setText(com.pelnenix.bearing.R.string.universal_pending);
                    acceptanceStatus.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.appointment_pending, 0, 0, 0);
                    break;
                case DECLINED:
                    acceptanceStatus.setText(com.pelnenix.bearing.R.string.universal_declined);
                    acceptanceStatus.setCompoundDrawablesWithIntrinsicBounds(com.pelnenix.bearing.R.drawable.appointment_declined, 0, 0, 0);
                    break;
            }
            acceptanceStatus.setVisibility(View.VISIBLE);
        }
    }

}
