/*
 * One callback, taking no arguments, to run once a permission is granted.
 */
package com.renrira.ssms.Interfaces;

public interface OnPermissionGrantedListener {

    void onPermissionGranted();
}
