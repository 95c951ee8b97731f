// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), used because the
// real library is not served from Maven Central. Only the members the app calls are here.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
