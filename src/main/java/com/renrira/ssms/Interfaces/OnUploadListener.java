package com.renrira.ssms.Interfaces;

/**
 * Told once an upload has finished; response is null when it failed.
 */
public interface OnUploadListener<T> {
    void onUploadFinished(boolean success, T response);
}
