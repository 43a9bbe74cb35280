// Stand-in for Google Play Games' EventsClient: nothing is called on it.
package com.google.android.gms.games;

public class EventsClient {
    EventsClient() {
    }
}
