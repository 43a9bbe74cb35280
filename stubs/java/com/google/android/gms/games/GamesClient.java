// Stand-in for Google Play Games' GamesClient: keeps the view that popups are shown in.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

public class GamesClient {
    private View viewForPopups;

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        viewForPopups = view;
        return Tasks.call(new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        });
    }
}
