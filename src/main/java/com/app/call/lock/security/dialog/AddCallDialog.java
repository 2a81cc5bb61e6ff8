/*
 * Asks for a number and reports the user's choice through OnButtonChoosed. Ok passes the trimmed
 * text, while cancel and contacts pass only a signal. Every button dismisses the dialog first and
 * then calls back.
 */
package com.app.call.lock.security.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.call.lock.security.R;

/**
 * Takes a number to protect, typed in or picked from the contacts. An empty number is not
 * reported.
 */
public class AddCallDialog extends Dialog implements View.OnClickListener {

    private EditText edtNumber;
    private TextView tvOk, tvCancel, tvContacts;
    /**
     * The listener is called with no null check, so the constructor must be given a non-null one.
     */
    private OnButtonChoosed event;

    public AddCallDialog(@NonNull Context context, OnButtonChoosed event) {
        super(context);
        this.event = event;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after setContentView, so they are looked up here, when the dialog
        // is first shown.
        setContentView(R.layout.dialog_add_call);
        edtNumber = findViewById(R.id.edt_number);
        tvOk = findViewById(R.id.tv_ok);
        tvCancel = findViewById(R.id.tv_cancel);
        tvContacts = findViewById(R.id.tv_contacts);

        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvContacts.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                // The text is read before dismiss. Trimming turns an input of only spaces into "",
                // so it counts as empty.
                String number = edtNumber.getText().toString().trim();
                dismiss();
                // An empty number closes the dialog with no callback at all, so the listener hears
                // neither okPressed nor cancelPressed.
                if (!number.equals("")) {
                    event.okPressed(number);
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                event.cancelPressed();
                break;
            case R.id.tv_contacts:
                dismiss();
                event.contactPressed();
                break;
        }
    }

    /**
     * One method per button; exactly one runs per click, except ok with an empty number.
     */
    public interface OnButtonChoosed {
        public void okPressed(String number);

        public void cancelPressed();

        public void contactPressed();
    }
}
