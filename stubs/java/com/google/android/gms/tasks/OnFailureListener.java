// Stand-in for the Google Play services Tasks API: called once a task fails.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
