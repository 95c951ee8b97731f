// Stand-in for Play Core in-app review (com.google.android.play:core), used because the real library is
// not served from Maven Central. Only the members the app calls are here.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {

    public Task() {
    }

    /** The listener is called on the main thread once the task is complete. */
    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();
}
