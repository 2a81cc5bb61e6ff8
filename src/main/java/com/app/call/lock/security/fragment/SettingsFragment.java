/*
 * Settings screen that turns the call lock service on and off, lets the user re-create the current
 * secret or switch between PIN and pattern, and opens store pages. Turning protection on runs a
 * permission chain: usage access from Lollipop, then overlay permission from Marshmallow. Each
 * settings screen is launched for a result, and onActivityResult picks up the chain before the
 * service starts. The saved service state and type code in PreferenceUtils are the state that the
 * toggle, the type label and the result handler all read and write.
 */
package com.app.call.lock.security.fragment;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.app.call.lock.security.R;
import com.app.call.lock.security.activities.CreatePatternActivity;
import com.app.call.lock.security.activities.CreatePinActivity;
import com.app.call.lock.security.dialog.PermissionDialog;
import com.app.call.lock.security.dialog.SelectPasswordTypeDialog;
import com.app.call.lock.security.services.MyService;
import com.app.call.lock.security.utils.PreferenceUtils;
import com.app.call.lock.security.utils.Utils;

public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Request codes for the creation screens opened from the type dialog when the picked type has
     * no stored value yet; onActivityResult switches on them.
     */
    private static final int CREATE_PIN_REQUEST_CODE_FROM_DIALOG = 11;
    private static final int CREATE_PATTERN_REQUEST_CODE_FROM_DIALOG = 12;

    /**
     * Request codes for the overlay and usage access settings screens in the enable chain.
     */
    private static final int
            OVERLAY_PERMISSION_REQUEST_CODE = 1,
            ACCESS_SETTING_REQUEST_CODE = 2,
            PERMISSION_REQUEST_CODE = 3;

    private RelativeLayout
            layoutEnableProtect,
            layoutChangeSelfPin,
            layoutPasswordType,
            layoutRateApp,
            layoutMoreApp;
    private ToggleButton toggleProtect;
    private ImageView imPassType;
    private TextView tvPassType;
    /**
     * Application context taken once in onCreate and used for preferences, toasts and starting or
     * stopping the service, so these calls do not hold the host activity.
     */
    private Context mContext;
    /**
     * Custom enter animation options reused by the creation screens launched from the type dialog.
     */
    private Bundle anim;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        anim = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_btt_1, R.anim.enter_btt_2).toBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up, labelled and then wired, in that order. initAction must run last
        // because its setChecked call can fire onCheckedChanged, which uses every field.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        initView(v);
        declareUI();
        initAction();
        return v;
    }

    private void initView(View v) {
        layoutEnableProtect = v.findViewById(R.id.layout_enable_protect);
        toggleProtect = v.findViewById(R.id.toggle_protect);
        layoutChangeSelfPin = v.findViewById(R.id.layout_change_self_pin);
        layoutPasswordType = v.findViewById(R.id.layout_password_type);
        imPassType = v.findViewById(R.id.im_pass_type);
        tvPassType = v.findViewById(R.id.tv_pass_type);
        layoutRateApp = v.findViewById(R.id.layout_rate_app);
        layoutMoreApp = v.findViewById(R.id.layout_more_app);
    }

    private void declareUI() {
        // Type code 0 means PIN; any other value shows the pattern label and icon.
        if (PreferenceUtils.getTypeCode(mContext) == 0) {
            tvPassType.setText(mContext.getString(R.string.pin_code));
            imPassType.setImageResource(R.drawable.ic_pin_code);
        } else {
            tvPassType.setText(mContext.getString(R.string.pattern));
            imPassType.setImageResource(R.drawable.ic_pattern);
        }
    }

    private void initAction() {
        toggleProtect.setOnCheckedChangeListener(this);
        layoutEnableProtect.setOnClickListener(this);
        layoutRateApp.setOnClickListener(this);
        layoutMoreApp.setOnClickListener(this);
        layoutChangeSelfPin.setOnClickListener(this);
        layoutPasswordType.setOnClickListener(this);
        // This runs after the listener is attached. Restoring a saved on state therefore fires
        // onCheckedChanged, which re-checks permissions and starts the service; the listener fires
        // only when the saved value differs from the layout's initial checked state.
        toggleProtect.setChecked(PreferenceUtils.getServiceState(mContext));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_change_self_pin:
                // Re-creates the secret of the currently selected type. The new screen starts in a
                // new task with the custom enter animation.
                if (PreferenceUtils.getTypeCode(mContext) == 0) {
                    Bundle anim = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_btt_1, R.anim.enter_btt_2).toBundle();
                    Intent i = new Intent(getActivity(), CreatePinActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(i, anim);
                } else {
                    Bundle anim = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_btt_1, R.anim.enter_btt_2).toBundle();
                    Intent i = new Intent(getActivity(), CreatePatternActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(i, anim);
                }
                break;

            case R.id.layout_enable_protect:
                // Tapping the row flips the toggle, which runs onCheckedChanged just as a direct
                // tap on the toggle would.
                if (toggleProtect.isChecked())
                    toggleProtect.setChecked(false);
                else
                    toggleProtect.setChecked(true);
                break;

            case R.id.layout_more_app:
                // The market scheme opens the store app. If no app handles it, the
                // ActivityNotFoundException branch opens the store's web page for the same
                // publisher.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:Acme%20Apps")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/developer?id=Acme%20Apps")));
                }
                break;

            case R.id.layout_password_type:
                // The dialog reports the picked type through onPressed: 0 for PIN, any other value
                // for pattern.
                SelectPasswordTypeDialog typeDialog = new SelectPasswordTypeDialog(getActivity(), new SelectPasswordTypeDialog.OnButtonClicked() {
                    @Override
                    public void onPressed(int type) {
                        // When both a PIN and a pattern are stored, the pick is saved and the
                        // label and icon update at once.
                        if (!(PreferenceUtils.getPinCode(mContext).equals("")) && !(PreferenceUtils.getPattern(mContext).equals(""))) {
                            PreferenceUtils.setTypeCode(type, mContext);
                            if (type == 0) {
                                tvPassType.setText(mContext.getString(R.string.pin_code));
                                imPassType.setImageResource(R.drawable.ic_pin_code);
                            } else {
                                tvPassType.setText(mContext.getString(R.string.pattern));
                                imPassType.setImageResource(R.drawable.ic_pattern);
                            }
                        } else {
                            // Otherwise nothing is saved here. The creation screen for the picked
                            // type opens only when that type has no stored value, and
                            // onActivityResult sets the type after it returns. For example, with a
                            // PIN stored and no pattern, picking pattern opens
                            // CreatePatternActivity.
                            if (type == 0) {
                                if (PreferenceUtils.getPinCode(mContext).equals("")) {
                                    Intent pinIntent = new Intent(mContext, CreatePinActivity.class);
                                    getActivity().startActivityForResult(pinIntent, CREATE_PIN_REQUEST_CODE_FROM_DIALOG, anim);
                                }
                            } else {
                                if (PreferenceUtils.getPattern(mContext).equals("")) {
                                    Intent patternIntent = new Intent(mContext, CreatePatternActivity.class);
                                    getActivity().startActivityForResult(patternIntent, CREATE_PATTERN_REQUEST_CODE_FROM_DIALOG, anim);
                                }
                            }
                        }
                    }
                });
                // A transparent window background lets only the dialog's own layout show.
                typeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                typeDialog.show();
                break;

            case R.id.layout_rate_app:
                Utils.rateApp(mContext);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.toggle_protect:
                // Enabling starts the service only once every permission this API level needs is
                // present. Until then the toggle stays checked while a settings screen is open,
                // and the result handler finishes the job.
                if (isChecked) {
                    // Before Lollipop there is no usage access or overlay check, so the service
                    // starts directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mContext.startService(new Intent(mContext, MyService.class));
                        PreferenceUtils.setServiceState(true, mContext);
                    } else if (Utils.hasUsageAccess(mContext)) {
                        // From Marshmallow the overlay permission is also needed, and it is
                        // checked only after usage access.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (Settings.canDrawOverlays(mContext)) {
                                mContext.startService(new Intent(mContext, MyService.class));
                                PreferenceUtils.setServiceState(true, mContext);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getActivity().getPackageName()));
                                // Launched through the activity with
                                // OVERLAY_PERMISSION_REQUEST_CODE. The service is not started
                                // until the result handler finds the permission granted.
                                getActivity().startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                            }
                        } else {

                            mContext.startService(new Intent(mContext, MyService.class));
                            PreferenceUtils.setServiceState(true, mContext);
                        }
                    } else {
                        // Shown when Utils.hasUsageAccess is false. OK leads to usage access
                        // settings, and the answer comes back as ACCESS_SETTING_REQUEST_CODE.
                        PermissionDialog dialog = new PermissionDialog(getActivity(), new PermissionDialog.OnOkClicked() {
                            @Override
                            public void okClicked() {
                                getActivity().startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), ACCESS_SETTING_REQUEST_CODE);
                            }
                        });
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        // Neither the back key nor taps outside dismiss it.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                } else {
                    // Unchecking stops the service and saves the state as off. This also runs
                    // when a denied permission resets the toggle.
                    mContext.stopService(new Intent(mContext, MyService.class));
                    PreferenceUtils.setServiceState(false, mContext);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read in any case. Each branch asks the system for the permission, or
        // reads the stored value from preferences, again.
        switch (requestCode) {
            case OVERLAY_PERMISSION_REQUEST_CODE:
                // Below Marshmallow this request is never launched, so this case does nothing
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(mContext)) {
                        Toast.makeText(mContext, mContext.getString(R.string.overlay_permission_denied),
                                Toast.LENGTH_SHORT).show();
                        // Unchecking the toggle fires onCheckedChanged with false, which stops the
                        // service and saves the off state.
                        toggleProtect.setChecked(false);
                    } else {
                        mContext.startService(new Intent(mContext, MyService.class));
                        PreferenceUtils.setServiceState(true, mContext);
                    }
                }

                break;

            case ACCESS_SETTING_REQUEST_CODE:
                // With usage access granted, the chain goes on to the overlay check on Marshmallow
                // and later, which may open one more settings screen under
                // OVERLAY_PERMISSION_REQUEST_CODE.
                if (Utils.hasUsageAccess(mContext)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(mContext)) {
                            mContext.startService(new Intent(mContext, MyService.class));
                            PreferenceUtils.setServiceState(true, mContext);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getActivity().getPackageName()));
                            getActivity().startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                        }
                    } else {
                        mContext.startService(new Intent(mContext, MyService.class));
                        PreferenceUtils.setServiceState(true, mContext);
                    }
                } else {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.access_setting_permission_denied),
                            Toast.LENGTH_SHORT).show();
                    toggleProtect.setChecked(false);
                }
                break;

            case CREATE_PIN_REQUEST_CODE_FROM_DIALOG:
                // An empty stored PIN means the screen closed without saving. The type is then
                // left unchanged and no message is shown.
                if (!PreferenceUtils.getPinCode(mContext).equals("")) {
                    PreferenceUtils.setTypeCode(0, mContext);
                    tvPassType.setText(mContext.getString(R.string.pin_code));
                    imPassType.setImageResource(R.drawable.ic_pin_code);
                }
                break;

            // Each type is selected only if the creation screen actually stored its value.
            case CREATE_PATTERN_REQUEST_CODE_FROM_DIALOG:
                if (PreferenceUtils.getPattern(mContext).equals("")) {
                    Toast.makeText(mContext, mContext.getString(R.string.pattern_has_been_not_setup), Toast.LENGTH_SHORT).show();
                } else {
                    PreferenceUtils.setTypeCode(1, mContext);
                    tvPassType.setText(mContext.getString(R.string.pattern));
                    imPassType.setImageResource(R.drawable.ic_pattern);
                }
                break;

            default:
                // Any other request code goes to the default Fragment handling.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
