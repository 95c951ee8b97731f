// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), used because the
// real library is not served from Maven Central. Only the members the app calls are here.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public Task() {
    }

    /** The listener is called on the main thread once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();
}
