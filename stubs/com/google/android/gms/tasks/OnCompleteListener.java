// Stand-in for Google Play services' task listener (used by the analytics back end's stand-in).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
