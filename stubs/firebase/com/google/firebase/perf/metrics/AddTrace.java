// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry here serves: the @AddTrace marker, which records nothing here.
package com.google.firebase.perf.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AddTrace {

    String name();
}
