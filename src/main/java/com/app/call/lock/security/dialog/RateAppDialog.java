/*
 * Asks the user to rate the app, with a rate button, a decline button and a do-not-ask checkbox.
 * Either button first records the checkbox choice, then closes the dialog, then calls the matching
 * callback. An unchecked box writes nothing, so an earlier stored preference stays as it was.
 */
package com.app.call.lock.security.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.call.lock.security.R;
import com.app.call.lock.security.utils.PreferenceUtils;

public class RateAppDialog extends Dialog implements View.OnClickListener {

    private TextView tvRate, tvNot;
    private CheckBox cbDontAsk;
    private EventButtonClicked event;
    private Context context;

    public RateAppDialog(@NonNull Context context, EventButtonClicked event) {
        super(context);
        this.context = context;
        this.event = event;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_app);

        tvRate = findViewById(R.id.tv_rate_ok);
        tvNot = findViewById(R.id.tv_not);
        cbDontAsk = findViewById(R.id.cb_dont_ask);

        tvRate.setOnClickListener(this);
        tvNot.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_rate_ok:
                // A checked box stores false for showing the rate prompt; nothing here ever sets
                // it back to true.
                if (cbDontAsk.isChecked())
                    PreferenceUtils.setShowRate(false, context);
                dismiss();
                event.rateClicked();
                break;
            case R.id.tv_not:
                if (cbDontAsk.isChecked())
                    PreferenceUtils.setShowRate(false, context);
                dismiss();
                event.cancelClicked();
                break;
        }
    }

    /**
     * rateClicked follows the rate button and cancelClicked the decline button; neither fires when
     * the dialog closes by the back key or an outside tap.
     */
    public interface EventButtonClicked {
        public void rateClicked();

        public void cancelClicked();
    }
}
