// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry here serves: hands out traces and HTTP metrics that only log.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

import java.net.URL;

public final class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }

    public HttpMetric newHttpMetric(URL url, String httpMethod) {
        return new HttpMetric(url, httpMethod);
    }
}
