package com.renrira.ssms.Interfaces;

/**
 * Lets a dialog show its progress on the screen that opened it and report how its job ended.
 */
public interface IProgressIndicator {

    void showProgress(String message);

    void hideProgress();

    void callback(boolean success);
}
