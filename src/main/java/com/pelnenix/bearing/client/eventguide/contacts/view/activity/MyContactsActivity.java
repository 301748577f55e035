/*
 * Hosts the contacts list fragment and owns the PermissionManager that fragments reach through
 * ManagedPermissionActivity. The list fragment is added only on a fresh start; after recreation
 * the fragment manager restores it, so adding it again would stack a second copy. Permission
 * results are forwarded unchanged to the manager.
 */
package com.pelnenix.bearing.client.eventguide.contacts.view.activity;

import android.os.Bundle;

import com.pelnenix.appvCT0xJrfV3.R;
import com.pelnenix.bearing.client.eventguide.contacts.view.fragment.MyContactsListFragment;
import com.pelnenix.bearing.client.util.permissions.ManagedPermissionActivity;
import com.pelnenix.bearing.client.util.permissions.PermissionManager;
import com.pelnenix.bearing.widget.GuideActivity;

/**
 * The screen of nx://contacts: My Contacts, and the requests and export lists it opens. It asks for
 * the contacts permission that the export needs.
 */
public class MyContactsActivity extends GuideActivity implements ManagedPermissionActivity {

    /**
     * Created with this activity and held for the activity's lifetime.
     */
    private final PermissionManager permissionManager = new PermissionManager(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            exchangeFragmentByTag(new MyContactsListFragment(), "centerFragment", R.id.container);
        }
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
