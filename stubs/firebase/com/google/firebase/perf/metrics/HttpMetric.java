// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry here serves: an HTTP metric that logs what it is given.
package com.google.firebase.perf.metrics;

import android.util.Log;

import java.net.URL;

public class HttpMetric {

    private final URL url;
    private final String method;
    private long payloadSize;
    private int responseCode;
    private long startedAt;

    public HttpMetric(URL url, String method) {
        this.url = url;
        this.method = method;
    }

    public void setRequestPayloadSize(long bytes) {
        payloadSize = bytes;
    }

    public void setHttpResponseCode(int code) {
        responseCode = code;
    }

    public void start() {
        startedAt = System.nanoTime();
    }

    public void stop() {
        long ms = startedAt == 0 ? 0 : (System.nanoTime() - startedAt) / 1000000;
        Log.d("FirebasePerformance", method + " " + url + " payload=" + payloadSize
                + " code=" + responseCode + " " + ms + " ms");
    }
}
