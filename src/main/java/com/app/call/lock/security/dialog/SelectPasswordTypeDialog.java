/*
 * Lets the user pick between two lock types, PIN as code 0 and pattern as code 1, with the stored
 * type code pre-selected. The two radio buttons are kept exclusive by hand in onCheckedChanged,
 * which also updates currentType, and tapping either surrounding row checks its radio button. OK
 * passes currentType to the caller and Cancel closes without a callback. Nothing is saved here, so
 * storing the choice is up to the callback.
 */
package com.app.call.lock.security.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.call.lock.security.R;
import com.app.call.lock.security.utils.PreferenceUtils;

public class SelectPasswordTypeDialog extends Dialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView tvCancel, tvOk;
    private RadioButton radioPin, radioPattern;
    private Context mContext;
    private OnButtonClicked event;
    private RelativeLayout layoutPin, layoutPattern;
    /**
     * The type the OK button reports: 0 for PIN and 1 for pattern; it starts as the stored code.
     */
    int currentType;

    public SelectPasswordTypeDialog(@NonNull Context context, OnButtonClicked eventButtonClick) {
        super(context);
        this.mContext = context;
        this.event = eventButtonClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_lock_type);
        tvCancel = findViewById(R.id.tv_cancel);
        tvOk = findViewById(R.id.tv_ok);
        radioPin = findViewById(R.id.radio_pin);
        radioPattern = findViewById(R.id.radio_pattern);
        layoutPin = findViewById(R.id.layout_pin);
        layoutPattern = findViewById(R.id.layout_pattern);

        currentType = PreferenceUtils.getTypeCode(mContext);

        // Any stored code other than 0 shows pattern as checked, but currentType keeps the raw
        // stored value until the user changes the selection.
        if (PreferenceUtils.getTypeCode(mContext) == 0) {
            radioPin.setChecked(true);
            radioPattern.setChecked(false);
        } else {
            radioPin.setChecked(false);
            radioPattern.setChecked(true);
        }

        // The listeners are attached after the initial setChecked calls, so the pre-selection does
        // not run onCheckedChanged.
        radioPin.setOnCheckedChangeListener(this);
        radioPattern.setOnCheckedChangeListener(this);

        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        layoutPin.setOnClickListener(this);
        layoutPattern.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                event.onPressed(currentType);
                dismiss();
                break;
            // Tapping the row of a radio button that is already checked changes nothing, because
            // setChecked on a checked button fires no change event.
            case R.id.layout_pin:
                radioPin.setChecked(true);
                break;
            case R.id.layout_pattern:
                radioPattern.setChecked(true);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.radio_pin:
                if (isChecked) {
                    currentType = 0;
                    radioPattern.setChecked(false);
                }
                break;
            case R.id.radio_pattern:
                if (isChecked) {
                    currentType = 1;
                    radioPin.setChecked(false);
                }
                break;
        }
    }

    /**
     * onPressed receives 0 or 1 as picked, or the raw stored code if the user never changed the
     * selection.
     */
    public interface OnButtonClicked {
        public void onPressed(int typeCode);
    }
}
