// Stand-in for Google Play services maps: the stand-in map needs no set-up, so it always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** Returns 0, ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
