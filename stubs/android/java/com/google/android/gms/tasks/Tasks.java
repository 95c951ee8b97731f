// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), used because the
// real library is not served from Maven Central. Only the members the app calls are here.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {
    private Tasks() {
    }

    /** A task that has already succeeded with {@code result}. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;

        CompletedTask(TResult result) {
            this.result = result;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(CompletedTask.this);
                }
            });
            return this;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public TResult getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return null;
        }
    }
}
