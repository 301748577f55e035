/*
 * Extends the parent alert dialog by setting the rating bar in its rootView to the "rating"
 * argument. It relies on super.onCreateDialog having filled rootView before the lookup.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.view.StyledRatingBar;

public class RatingBarAlertDialogFragment extends AlertDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (getArguments() != null) {
            StyledRatingBar ratingBar = (StyledRatingBar) this.rootView.findViewById(R.id.view_session_detail_main_ratingbar_dialog);
            if (ratingBar != null) {
                // A missing "rating" key makes getInt return 0.
                ratingBar.setRating(getArguments().getInt("rating"));
            }
        }
        return dialog;
    }
}
