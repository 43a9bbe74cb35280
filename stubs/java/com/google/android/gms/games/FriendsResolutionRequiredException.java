// Stand-in for Google Play Games' FriendsResolutionRequiredException: a friends load needs the
// person's consent; the resolution opens the consent screen.
package com.google.android.gms.games;

import android.app.PendingIntent;

public class FriendsResolutionRequiredException extends Exception {
    private final PendingIntent resolution;

    FriendsResolutionRequiredException(PendingIntent resolution) {
        super("Friends list consent required");
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
