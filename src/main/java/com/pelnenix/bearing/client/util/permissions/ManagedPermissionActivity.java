package com.pelnenix.bearing.client.util.permissions;

/**
 * An activity that requests runtime permissions through its PermissionManager.
 */
public interface ManagedPermissionActivity {
    /**
     * The manager this activity's permission results must be handed to.
     */
    PermissionManager getPermissionManager();
}
