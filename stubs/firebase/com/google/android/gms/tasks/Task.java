// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), which no registry here serves: only what the app calls.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
