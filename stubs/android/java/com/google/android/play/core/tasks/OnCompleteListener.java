// Stand-in for Play Core in-app review (com.google.android.play:core), used because the real library is
// not served from Maven Central. Only the members the app calls are here.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
