package com.renrira.ssms.util;

/**
 * Told when a paged view moves to another page.
 */
public interface PageChangeListener<T> {

    void onPageChange(T page);
}
