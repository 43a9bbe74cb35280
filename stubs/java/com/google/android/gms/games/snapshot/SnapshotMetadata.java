// Stand-in for Google Play Games' SnapshotMetadata: the saved game's name.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String uniqueName;

    SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }
}
