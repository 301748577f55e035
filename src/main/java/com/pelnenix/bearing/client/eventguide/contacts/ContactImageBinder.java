/*
 * Supplies ImageBinder with the image of a contacts row. The item is cast to Contact, so it must
 * be one, and its icon is the loadable returned.
 */
package com.pelnenix.bearing.client.eventguide.contacts;

import com.pelnenix.bearing.client.global.controller.list.binder.ImageBinder;
import com.pelnenix.bearing.client.model.Contact;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * A contact's avatar, for the image view of its row.
 */
public class ContactImageBinder extends ImageBinder {

    public ContactImageBinder(int imageViewId) {
        super(imageViewId);
    }

    @Override
    public ILoadable getLoadable(Object item) {
        return ((Contact) item).getIcon();
    }
}
