/*
 * Acts as a lock screen that must be passed before MainActivity opens. The stored lock type picks
 * either a four-digit PIN pad or a 3x3 pattern grid, and the input is compared with the value in
 * PreferenceUtils. On a match it vibrates briefly, starts MainActivity with a slide animation and
 * finishes. When no PIN is stored, the PIN pad runs a two-step create flow instead: enter,
 * re-enter, then save. The currentPassEntered field holds the first entry between the two steps.
 * It also requests storage, phone and contact permissions on Android M and later. Back does
 * nothing, so only the cancel texts close the screen without unlocking.
 */
package com.app.call.lock.security.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.app.call.lock.security.R;
import com.app.call.lock.security.adapter.PinAdapter;
import com.app.call.lock.security.interfaces.PinListener;
import com.app.call.lock.security.utils.PreferenceUtils;
import com.app.call.lock.security.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These permissions are requested together as one group. Utils.checkPermission gives one
     * combined result for the whole group, which is compared with PERMISSION_GRANTED.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS
    } ;
    private static final int REQUEST_CODE = 16;
    /**
     * This animation bundle is built once in onCreate and passed to every startActivity call for
     * MainActivity.
     */
    private Bundle anim;
    private ImageView imStep1;
    private ImageView imStep2;
    private ImageView imCircle0;
    private ImageView imCircle1;
    private ImageView imCircle2;
    private ImageView imCircle3;
    private TextView tvMessage;
    private TextView tvSplashCancel;
    private TextView tvSplashCancelPattern;
    private TextView tvMessageSplashPattern;
    private PinAdapter pinAdapter;
    private RecyclerView rvPin;
    private RelativeLayout layoutSelfPassword;
    private RelativeLayout layoutSplashPattern;
    private LinearLayout layoutStep;
    private PatternLockView patternSplash;
    /**
     * An empty string means the first step of PIN creation is not done yet. Otherwise it holds the
     * first PIN, waiting to be matched by the second entry.
     */
    private String currentPassEntered = "";
    private Vibrator vibrator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the fullscreen flag on KitKat and later only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        anim = ActivityOptions.makeCustomAnimation(SplashActivity.this,
                R.anim.left_to_right, R.anim.right_to_left).toBundle();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // requestPermissions is asynchronous, so the layout setup below runs whatever the user
            // answers. Later answers arrive in onRequestPermissionsResult.
            if (Utils.checkPermission(PERMISSIONS, this) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            }
        }
        // A type code of 0 selects the PIN layout. Any other value selects the pattern layout.
        if (PreferenceUtils.getTypeCode(this) == 0) {
            setContentView(R.layout.activity_splash);
            initUIPin();
            declareUIPin();
            initActionPin();
            // After 1000 ms the PIN panel is made visible and its alpha fades from 0 to 1 over 300
            // ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutSelfPassword.setVisibility(View.VISIBLE);
                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(layoutSelfPassword, "alpha", 0f, 1f);
                    fadeIn.setDuration(300);
                    AnimatorSet mAnimationSet = new AnimatorSet();
                    mAnimationSet.play(fadeIn);
                    mAnimationSet.start();
                }
            }, 1000);
        } else {
            setContentView(R.layout.activity_splash_pattern);
            initUIPattern();
            declareUIPattern();
            initActionPattern();
            // This does the same 1000 ms delay and 300 ms fade as the PIN branch, but for the
            // pattern panel.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutSplashPattern.setVisibility(View.VISIBLE);
                    ObjectAnimator fadeIn = ObjectAnimator.ofFloat(layoutSplashPattern, "alpha", 0f, 1f);
                    fadeIn.setDuration(300);
                    AnimatorSet mAnimationSet = new AnimatorSet();
                    mAnimationSet.play(fadeIn);
                    mAnimationSet.start();
                }
            }, 1000);
        }
    }

    private void initUIPin() {
        layoutSelfPassword = findViewById(R.id.layout_self_password);
        tvSplashCancel = findViewById(R.id.tv_splash_cancel_pin);
        layoutStep = findViewById(R.id.layout_step);
        // The two-step indicator is shown only when no PIN is stored, which means the create flow.
        // It is INVISIBLE rather than GONE, so it still takes up its space in the layout.
        if (PreferenceUtils.getPinCode(SplashActivity.this).equals("")) {
            layoutStep.setVisibility(View.VISIBLE);
        } else {
            layoutStep.setVisibility(View.INVISIBLE);
        }
        imStep1 = findViewById(R.id.im_step_1);
        imStep2 = findViewById(R.id.im_step_2);
        imCircle0 = findViewById(R.id.im_circle_0);
        imCircle1 = findViewById(R.id.im_circle_1);
        imCircle2 = findViewById(R.id.im_circle_2);
        imCircle3 = findViewById(R.id.im_circle_3);
        tvMessage = findViewById(R.id.tv_message);
        rvPin = findViewById(R.id.rv_pin);
        // The adapter is built for a PIN of length 4. Its callbacks keep the circles in step with
        // the digits typed, and onCompleted decides between the create flow and the unlock check.
        pinAdapter = new PinAdapter(this, 4, new PinListener() {
            @Override
            public void onCompleted(String pin) {
                // All four circles are filled before checking, so the full entry shows while the
                // result is handled.
                declareCircle(4);
                // An empty stored PIN means create mode. Example: entering 1234 and then 1234
                // saves it and opens MainActivity, but 1234 followed by 1243 clears
                // currentPassEntered and returns to step 1.
                if ("".equals(PreferenceUtils.getPinCode(SplashActivity.this))) {
                    if (currentPassEntered.equals("")) {
                        // The first entry is kept here. After 200 ms the pad clears and the step
                        // icons move to step 2.
                        currentPassEntered = pin;
                        tvMessage.setText(getString(R.string.re_enter_pin));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pinAdapter.clearPin();
                                imStep1.setImageResource(R.drawable.ic_one_normal);
                                imStep2.setImageResource(R.drawable.ic_two_selected);
                            }
                        }, 200);

                    } else {
                        if (currentPassEntered.equals(pin)) {
                            vibrator.vibrate(50);
                            PreferenceUtils.setPinCode(pin, SplashActivity.this);
                            tvMessage.setText(getString(R.string.set_pin_success));
                            startActivity(new Intent(SplashActivity.this, MainActivity.class),
                                    anim);
                            finish();
                        } else {
                            // A 500 ms vibration on a failure is easy to tell apart from the 50 ms
                            // vibration on a success.
                            vibrator.vibrate(500);
                            YoYo.with(Techniques.Shake)
                                    .duration(300)
                                    .repeat(1)
                                    .playOn(findViewById(R.id.layout_shape));
                            tvMessage.setText(getString(R.string.pin_incorrect));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Both entries are thrown away, so creation restarts from the
                                    // first step.
                                    currentPassEntered = "";
                                    tvMessage.setText(getString(R.string.enter_new_pin));
                                    pinAdapter.clearPin();
                                    imStep1.setImageResource(R.drawable.ic_one_selected);
                                    imStep2.setImageResource(R.drawable.ic_two_normal);
                                }
                            }, 300);

                        }
                    }
                } else {
                    // Unlock mode: the entry must equal the stored PIN exactly.
                    if (pin.equals(PreferenceUtils.getPinCode(SplashActivity.this))) {
                        vibrator.vibrate(50);
                        tvMessage.setText(getString(R.string.pin_correct));
                        startActivity(new Intent(SplashActivity.this, MainActivity.class),
                                anim);
                        finish();
                    } else {
                        vibrator.vibrate(500);
                        YoYo.with(Techniques.Shake)
                                .duration(300)
                                .repeat(1)
                                .playOn(findViewById(R.id.layout_shape));
                        tvMessage.setText(getString(R.string.pin_incorrect));
                        // After 300 ms, the pad and circles reset so another attempt can begin.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvMessage.setText(getString(R.string.re_enter_pin));
                                pinAdapter.clearPin();
                                declareCircle(0);
                            }
                        }, 300);
                    }
                }
            }

            @Override
            public void onEmpty() {
                declareCircle(0);
            }

            @Override
            public void onPinLengthChanged(int pinLength, String pin) {
                declareCircle(pinLength);
            }
        });
        // The keypad is laid out as a grid of 3 columns.
        rvPin.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        rvPin.setHasFixedSize(true);
        // A change duration of zero stops key updates from playing a change animation.
        rvPin.getItemAnimator().setChangeDuration(0);
        rvPin.setAdapter(pinAdapter);
    }

    /**
     * Fills the first pinLength circles and leaves the rest outlined. For example, 2 fills circles
     * 0 and 1. Any value outside 0 to 4 shows all four as empty.
     */
    private void declareCircle(int pinLength) {
        switch (pinLength) {
            case 0:
                imCircle0.setImageResource(R.drawable.ic_circle_stroke);
                imCircle1.setImageResource(R.drawable.ic_circle_stroke);
                imCircle2.setImageResource(R.drawable.ic_circle_stroke);
                imCircle3.setImageResource(R.drawable.ic_circle_stroke);
                break;
            case 1:
                imCircle0.setImageResource(R.drawable.ic_circle_solid);
                imCircle1.setImageResource(R.drawable.ic_circle_stroke);
                imCircle2.setImageResource(R.drawable.ic_circle_stroke);
                imCircle3.setImageResource(R.drawable.ic_circle_stroke);
                break;
            case 2:
                imCircle0.setImageResource(R.drawable.ic_circle_solid);
                imCircle1.setImageResource(R.drawable.ic_circle_solid);
                imCircle2.setImageResource(R.drawable.ic_circle_stroke);
                imCircle3.setImageResource(R.drawable.ic_circle_stroke);
                break;
            case 3:
                imCircle0.setImageResource(R.drawable.ic_circle_solid);
                imCircle1.setImageResource(R.drawable.ic_circle_solid);
                imCircle2.setImageResource(R.drawable.ic_circle_solid);
                imCircle3.setImageResource(R.drawable.ic_circle_stroke);
                break;
            case 4:
                imCircle0.setImageResource(R.drawable.ic_circle_solid);
                imCircle1.setImageResource(R.drawable.ic_circle_solid);
                imCircle2.setImageResource(R.drawable.ic_circle_solid);
                imCircle3.setImageResource(R.drawable.ic_circle_solid);
                break;
            default:
                imCircle0.setImageResource(R.drawable.ic_circle_stroke);
                imCircle1.setImageResource(R.drawable.ic_circle_stroke);
                imCircle2.setImageResource(R.drawable.ic_circle_stroke);
                imCircle3.setImageResource(R.drawable.ic_circle_stroke);
                break;
        }
    }

    private void declareUIPin() {
        declareCircle(0);
        // The prompt depends on the same stored-PIN check used by the create flow: create a new
        // PIN, or enter the existing one.
        if ("".equals(PreferenceUtils.getPinCode(this))) {
            tvMessage.setText(getString(R.string.enter_new_pin));
        } else {
            tvMessage.setText(getString(R.string.enter_pin));
        }
    }

    private void initActionPin() {
        tvSplashCancel.setOnClickListener(this);
    }

    private void initUIPattern() {
        layoutSplashPattern = findViewById(R.id.layout_splash_pattern);
        tvSplashCancelPattern = findViewById(R.id.tv_splash_cancel_pattern);
        tvMessageSplashPattern = findViewById(R.id.tv_message_splash_pattern);
        patternSplash = findViewById(R.id.pattern_splash);
        // Sets up a 3x3 grid. Wrong attempts are drawn in red and correct ones in yellow, and
        // stealth mode is off, so the drawn path stays visible.
        patternSplash.setDotCount(3);
        patternSplash.setDotNormalSize(50);
        patternSplash.setDotSelectedSize(100);
        patternSplash.setPathWidth(20);
        patternSplash.setAspectRatioEnabled(true);
        patternSplash.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS);
        patternSplash.setDotAnimationDuration(150);
        patternSplash.setPathEndAnimationDuration(100);
        patternSplash.setCorrectStateColor(ResourceUtils.getColor(this, R.color.colorYellow));
        patternSplash.setWrongStateColor(ResourceUtils.getColor(this, R.color.colorRed));
        patternSplash.setInStealthMode(false);
        patternSplash.setTactileFeedbackEnabled(true);
        patternSplash.setInputEnabled(true);
        patternSplash.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // The drawn dots are turned into a string with the library's helper and compared
                // to the stored pattern string. A null stored value never matches, because equals
                // on null returns false.
                String patternString = PatternLockUtils.patternToString(patternSplash, pattern);

                if (patternString.equals(PreferenceUtils.getPattern(SplashActivity.this))) {
                    vibrator.vibrate(50);
                    tvMessageSplashPattern.setText(getString(R.string.pattern_corect));
                    patternSplash.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    startActivity(new Intent(SplashActivity.this, MainActivity.class),
                            anim);
                    finish();
                } else {
                    vibrator.vibrate(500);
                    YoYo.with(Techniques.Shake)
                            .duration(300)
                            .repeat(1)
                            .playOn(tvMessageSplashPattern);
                    tvMessageSplashPattern.setText(getString(R.string.pattern_wrong));
                    patternSplash.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    // After 500 ms the wrong pattern is cleared and the prompt asks the user to
                    // draw again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvMessageSplashPattern.setText(getString(R.string.re_draw_pattern));
                            patternSplash.clearPattern();
                        }
                    }, 500);
                }
            }

            @Override
            public void onCleared() {
                tvMessageSplashPattern.setText(getString(R.string.draw_pattern));
            }
        });
    }

    private void declareUIPattern() {
        // Cancel closes the screen through onClick. initActionPattern attaches the same listener
        // to the same view.
        tvSplashCancelPattern.setOnClickListener(this);
    }

    private void initActionPattern() {
        tvSplashCancelPattern.setOnClickListener(this);
    }

    /**
     * Both cancel texts finish the activity without starting MainActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_splash_cancel_pattern:
                finish();
                break;
            case R.id.tv_splash_cancel_pin:
                finish();
                break;

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // Asks again while the combined check is still not granted after the user
                // answers, unless every refused permission is set not to be asked again.
                boolean canAskAgain = false;
                for (String permission : PERMISSIONS) {
                    canAskAgain |= shouldShowRequestPermissionRationale(permission);
                }
                // For example, if storage is refused with "don't ask again" but contacts is
                // refused normally, the contacts rationale is true, so the whole group is
                // requested again.
                if (canAskAgain && Utils.checkPermission(PERMISSIONS, this) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(PERMISSIONS, REQUEST_CODE);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The body is empty so that back cannot dismiss the lock screen. Leaving is possible only by
     * unlocking or through a cancel text.
     */
    @Override
    public void onBackPressed() {

    }
}
