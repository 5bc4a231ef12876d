/*
 * The callback through which a list adapter reports a tapped row's position, implemented by both
 * audio activities.
 */
package com.dravelin.screenmirroring.gallery;

public interface ImageAdapterItemClick {
    void OnImageItemClick(int position);
}
