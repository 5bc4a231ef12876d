/*
 * Shows a full-width confirmation dialog with a given title and message and reports the user's
 * choice through a DeleteItemsResponse. The confirm button calls onDelete(true) and then
 * dismisses; cancel, back or an outside touch only dismisses. Every dismissal, including the one
 * after confirming, ends in onClose through the dismiss listener set in onCreate.
 */
package com.dravelin.screenmirroring.ads.dialoge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravelin.screenmirroring.R;

public class DeleteDialog extends Dialog {

    Context mContext;
    TextView txttitle, txt_message, btn_save, txtcancel;
    DeleteItemsResponse deleteItemsResponse;
    String title, message;

    public DeleteDialog(Context context, String title, String message, DeleteItemsResponse deleteItemsResponse) {
        super(context);
        this.mContext = context;
        this.deleteItemsResponse = deleteItemsResponse;
        this.title = title;
        this.message = message;
    }



    /**
     * Needs setContentView to have run first, since the views are looked up in the inflated
     * delete_dialog_box layout.
     */
    private void init() {
        txttitle = findViewById(R.id.txttitle);
        txt_message = findViewById(R.id.txt_message);
        btn_save = findViewById(R.id.btn_save);
        txtcancel = findViewById(R.id.txtcancel);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDelete runs before dismiss, so the caller sees onDelete followed by onClose.
                deleteItemsResponse.onDelete(true);
                dismiss();
            }
        });

        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss reaches onClose through the dismiss listener below.
                dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_dialog_box);
        init();
        Window window = getWindow();
        // The changed width, height, animation and dim take effect only when the attributes are
        // passed back through setAttributes; a dimAmount of 0.9 darkens the screen behind almost
        // fully.
        WindowManager.LayoutParams wlp = window.getAttributes();
        setCancelable(true);
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.windowAnimations = R.style.dialog_animation;
        wlp.dimAmount = 0.9F;
        window.setAttributes(wlp);

        txttitle.setText(title);
        txt_message.setText(message);

        setOnDismissListener(dialog -> {
            deleteItemsResponse.onClose();
        });
    }
}
