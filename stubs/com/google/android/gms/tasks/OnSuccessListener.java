// A stand-in for Google Play services' OnSuccessListener: Task calls it on the main looper.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
