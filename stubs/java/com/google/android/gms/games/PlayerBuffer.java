// Stand-in for Google Play Games' PlayerBuffer: the players of a friends load.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public class PlayerBuffer {
    private final List<Player> players;

    PlayerBuffer(List<Player> players) {
        this.players = new ArrayList<Player>(players);
    }

    public int getCount() {
        return players.size();
    }

    public Player get(int position) {
        return players.get(position);
    }

    public void release() {
        players.clear();
    }
}
