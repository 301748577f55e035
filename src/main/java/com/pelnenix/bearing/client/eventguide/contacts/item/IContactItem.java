package com.pelnenix.bearing.client.eventguide.contacts.item;

import android.os.Parcelable;

/**
 * A row of a contacts list; kept in a selection across recreation.
 */
public interface IContactItem extends Parcelable {
}
