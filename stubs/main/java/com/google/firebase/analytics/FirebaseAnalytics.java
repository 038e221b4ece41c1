// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served by any registry):
// only getInstance(Context) and logEvent(String, Bundle), which the app calls. Nothing is sent anywhere:
// the logged events are kept in memory (name + parameters, in order) for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** One logged event: its name and its parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        public Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    /** The events logged so far, oldest first. */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept here, while real Firebase Analytics drops invalid event names.
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }
}
