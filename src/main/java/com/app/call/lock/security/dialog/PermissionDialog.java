/*
 * Shows two instruction screenshots chosen by the device locale, plus a button that closes the
 * dialog and then notifies the caller. Nothing is stored here, and the back key or an outside tap
 * closes it without any callback.
 */
package com.app.call.lock.security.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.call.lock.security.R;

import java.util.Locale;

public class PermissionDialog extends Dialog {

    private OnOkClicked event;
    private ImageView imSS1, imSS2;
    private TextView tvOk;
    private Context mContext;

    public PermissionDialog(@NonNull Context context, OnOkClicked event) {
        super(context);
        this.mContext = context;
        this.event = event;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);

        imSS1 = findViewById(R.id.im_ss_1);
        imSS2 = findViewById(R.id.im_ss_2);
        tvOk = findViewById(R.id.tv_ok);

        // Locale.toString() gives language_COUNTRY. The ss_*_tv images are used only when that
        // string equals "vi_VN", otherwise the ss_*_ta images.
        if (Locale.getDefault().toString().equals("vi_VN")) {
            imSS1.setImageResource(R.drawable.ss_1_tv);
            imSS2.setImageResource(R.drawable.ss_2_tv);
        } else {
            imSS1.setImageResource(R.drawable.ss_1_ta);
            imSS2.setImageResource(R.drawable.ss_2_ta);
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before the callback, so whatever the callback opens appears after
                // this dialog is gone.
                dismiss();
                event.okClicked();
            }
        });
    }

    /**
     * Callback supplied by whoever creates the dialog; it takes no arguments and fires only from
     * the OK button.
     */
    public interface OnOkClicked {
        public void okClicked();
    }
}
