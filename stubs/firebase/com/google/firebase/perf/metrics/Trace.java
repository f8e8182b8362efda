// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry here serves: a trace that logs its start and stop.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {

    private final String name;
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = System.nanoTime();
        Log.d("FirebasePerformance", "trace " + name + " started");
    }

    public void stop() {
        long ms = startedAt == 0 ? 0 : (System.nanoTime() - startedAt) / 1000000;
        Log.d("FirebasePerformance", "trace " + name + " stopped after " + ms + " ms");
    }
}
