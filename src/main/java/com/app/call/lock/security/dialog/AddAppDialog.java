/*
 * Shows a prompt that names a newly installed app with its icon; on confirmation it stores the app
 * in the lock table and tells the caller. The constructor only keeps the context, the app and the
 * callback, and the views are looked up and filled in onCreate. "Later" just closes the dialog
 * without touching the database or the callback.
 */
package com.app.call.lock.security.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.call.lock.security.R;
import com.app.call.lock.security.database.DBManager;
import com.app.call.lock.security.models.AppObject;
import com.bumptech.glide.Glide;

public class AddAppDialog extends Dialog implements View.OnClickListener {

    private TextView tvAddAppMessage, tvLater, tvYes;
    private ImageView imApp;
    private Context mContext;
    private AppObject appObject;
    private OnButtonClick event;

    public AddAppDialog(@NonNull Context context, AppObject appObject, OnButtonClick event) {
        super(context);
        this.mContext = context;
        this.appObject = appObject;
        this.event = event;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_app);
        tvAddAppMessage = findViewById(R.id.tv_add_app_message);
        tvLater = findViewById(R.id.tv_later);
        tvYes = findViewById(R.id.tv_yes);
        imApp = findViewById(R.id.im_app);

        tvAddAppMessage.setText(appObject.getAppName() + " " + mContext.getString(R.string.has_been_install));

        // The stored icon string is parsed as a Uri and loaded by Glide as a bitmap into the image
        // view.
        Glide.with(mContext).load(Uri.parse(appObject.getAppIcon())).asBitmap().skipMemoryCache(false).into(imApp);

        tvLater.setOnClickListener(this);
        tvYes.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_later:
                dismiss();
                break;
            case R.id.tv_yes:
                // The row is written before the callback runs, so the receiver already sees the
                // app as locked; addAppLock skips the insert if the package is already stored.
                DBManager.INSTANCE.addAppLock(appObject);
                event.onYesClicked(appObject);
                dismiss();
                break;
        }
    }

    public interface OnButtonClick {
        public void onYesClicked(AppObject appObject);
    }
}
