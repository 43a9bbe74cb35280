// Stand-in for Google Play Games' SnapshotsClient: saved games kept per name in memory for the
// whole process; open answers the saved one (or a new empty one), commitAndClose stores what was
// written and logs it.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Keeps saved games only in static memory for the process and never reports a conflict, so
 * conflictPolicy is ignored.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private static final Map<String, byte[]> saved = new HashMap<String, byte[]>();

    SnapshotsClient() {
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public Task<DataOrConflict<Snapshot>> open(final String fileName, final boolean createIfNotFound,
            int conflictPolicy) {
        return Tasks.call(new Callable<DataOrConflict<Snapshot>>() {
            @Override
            public DataOrConflict<Snapshot> call() throws Exception {
                byte[] data = saved.get(fileName);
                if (data == null) {
                    if (!createIfNotFound)
                        throw new Exception("Snapshot not found: " + fileName);
                    data = new byte[0];
                    saved.put(fileName, data);
                }
                return new DataOrConflict<Snapshot>(new Snapshot(fileName, data));
            }
        });
    }

    /**
     * The metadata change is ignored; only the written bytes are stored under the snapshot's name.
     */
    public Task<SnapshotMetadata> commitAndClose(final Snapshot snapshot, SnapshotMetadataChange change) {
        return Tasks.call(new Callable<SnapshotMetadata>() {
            @Override
            public SnapshotMetadata call() throws Exception {
                String name = snapshot.getMetadata().getUniqueName();
                byte[] data = snapshot.getSnapshotContents().readFully();
                saved.put(name, data);
                Log.d(Games.TAG, "commitAndClose " + name + " " + data.length + " bytes");
                return snapshot.getMetadata();
            }
        });
    }
}
