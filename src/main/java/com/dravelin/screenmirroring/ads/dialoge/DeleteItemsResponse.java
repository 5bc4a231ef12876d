/*
 * Receives the outcome of a DeleteDialog: a confirm, and every closing.
 */
package com.dravelin.screenmirroring.ads.dialoge;

public interface DeleteItemsResponse {
    void onDelete(boolean isDeleted);
    void onClose();


}
