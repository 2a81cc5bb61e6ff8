/*
 * Drives the PIN setup screen from two flags and a saved first entry. accessOldPass is true once
 * no old PIN is left to check, either because none is stored or because it was just matched.
 * reEnter marks the confirming entry, and pass holds the first new entry. PinAdapter reports every
 * keypad change through PinListener: length changes fill the circles, and a completed entry runs
 * the step logic in onCompleted. Each step answers with vibration and text at once, then a task
 * posted 300 ms later resets the circles and the adapter.
 */
package com.app.call.lock.security.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.call.lock.security.R;
import com.app.call.lock.security.adapter.PinAdapter;
import com.app.call.lock.security.interfaces.PinListener;
import com.app.call.lock.security.utils.Ads;
import com.app.call.lock.security.utils.PreferenceUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Three-step flow for a PIN shown as four circles. The old PIN is checked if one exists, then
 * the new PIN is entered, then entered again. It is saved only when both entries match.
 */
public class CreatePinActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imCreateBack;
    private RecyclerView rvPinCreate;
    private TextView tvPinMessage;
    private ImageView imCircle0, imCircle1, imCircle2, imCircle3;
    private PinAdapter adapter;
    /**
     * Holds the first new PIN until the confirming entry matches or fails. It is reset to empty on
     * a mismatch.
     */
    private String pass = "";
    private Vibrator vibrator;
    /**
     * reEnter is true while the confirming entry is awaited. accessOldPass is false only while a
     * stored PIN still has to be typed.
     */
    private boolean reEnter = false, accessOldPass = false;
    private ImageView imStep1, imStep2, imStep3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        setContentView(R.layout.activity_create_pin);
        Ads.f(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // An empty stored PIN means there is nothing to verify, so the flow starts with the new
        // PIN. Otherwise the old PIN is asked for first.
        if (PreferenceUtils.getPinCode(this).equals("")) {
            accessOldPass = true;
        } else {
            accessOldPass = false;
        }
        initView();
        initAction();
    }

    private void initView() {
        imCreateBack = findViewById(R.id.im_create_back);
        tvPinMessage = findViewById(R.id.tv_pin_message);
        //Circle
        imCircle0 = findViewById(R.id.im_circle_c_0);
        imCircle1 = findViewById(R.id.im_circle_c_1);
        imCircle2 = findViewById(R.id.im_circle_c_2);
        imCircle3 = findViewById(R.id.im_circle_c_3);

        imStep1 = findViewById(R.id.im_step_1);
        imStep2 = findViewById(R.id.im_step_2);
        imStep3 = findViewById(R.id.im_step_3);

        // Must run after onCreate sets accessOldPass, because the prompt and step icons are chosen
        // from it.
        if (accessOldPass) {
            tvPinMessage.setText(getString(R.string.enter_new_pin));
            imStep1.setImageResource(R.drawable.ic_one_normal);
            imStep2.setImageResource(R.drawable.ic_two_selected);
            imStep3.setImageResource(R.drawable.ic_three_normal);
        } else {
            tvPinMessage.setText(getString(R.string.enter_old_pin));
            imStep1.setImageResource(R.drawable.ic_one_selected);
            imStep2.setImageResource(R.drawable.ic_two_normal);
            imStep3.setImageResource(R.drawable.ic_three_normal);
        }

        //PinAdapter
        rvPinCreate = findViewById(R.id.rv_pin_create);
        // The 4 passed here matches the four circles that setCircle can fill.
        adapter = new PinAdapter(this, 4, new PinListener() {
            @Override
            public void onCompleted(String pin) {
                // All four circles are filled before the checks, so the full entry stays visible
                // while the delayed reset is pending.
                setCircle(4);
                if (!accessOldPass) {
                    // Step one compares the entry with the stored PIN, read fresh from
                    // preferences. On a mismatch accessOldPass stays false, so the next entry is
                    // checked again.
                    if (!PreferenceUtils.getPinCode(CreatePinActivity.this).equals(pin)) {
                        tvPinMessage.setText(getString(R.string.old_pin_incorrect));
                        vibrator.vibrate(500);
                        YoYo.with(Techniques.Shake)
                                .duration(300)
                                .repeat(1)
                                .playOn(findViewById(R.id.layout_shake));

                        // The reset waits 300 ms so the shake and error text appear with full
                        // circles before the entry clears and the prompt asks again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imStep1.setImageResource(R.drawable.ic_one_selected);
                                imStep2.setImageResource(R.drawable.ic_two_normal);
                                imStep3.setImageResource(R.drawable.ic_three_normal);

                                tvPinMessage.setText(getString(R.string.re_enter_old_pin));
                                setCircle(0);
                                adapter.clearPin();
                            }
                        },300);



                    } else {
                        vibrator.vibrate(50);
                        // This flag is set at once, unlike the view reset, so any entry from now
                        // on takes the new-PIN branch.
                        accessOldPass = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvPinMessage.setText(getString(R.string.enter_new_pin));

                                imStep1.setImageResource(R.drawable.ic_one_normal);
                                imStep2.setImageResource(R.drawable.ic_two_selected);
                                imStep3.setImageResource(R.drawable.ic_three_normal);
                                setCircle(0);
                                adapter.clearPin();
                            }
                        }, 300);

                    }
                } else {

                    // The first new entry is stored in pass, and the flow moves to the confirming
                    // step without checking its content.
                    if (!reEnter) {
                        pass = pin;
                        reEnter = true;
                        vibrator.vibrate(50);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tvPinMessage.setText(getString(R.string.re_enter_pin));
                                imStep1.setImageResource(R.drawable.ic_one_normal);
                                imStep2.setImageResource(R.drawable.ic_two_normal);
                                imStep3.setImageResource(R.drawable.ic_three_selected);
                                setCircle(0);
                                adapter.clearPin();
                            }
                        }, 300);

                    } else {
                        // For example, 1234 followed by 1234 saves the PIN. 1234 followed by 1243
                        // clears pass and reEnter and returns to the first new entry.
                        if (pass.equals(pin)) {
                            tvPinMessage.setText(getString(R.string.set_new_pin_success));
                            vibrator.vibrate(50);
                            // This is the only place the PIN is saved. The screen closes 300 ms
                            // later.
                            PreferenceUtils.setPinCode(pin, CreatePinActivity.this);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    overridePendingTransition(R.anim.exit_btt_1, R.anim.exit_btt_2);
                                }
                            }, 300);

                        } else {
                            // Both values are reset at once, so the next completed entry counts as
                            // a fresh first entry. The delayed task only restores the view.
                            reEnter = false;
                            pass = "";
                            tvPinMessage.setText(getString(R.string.new_pin_incorrect));
                            vibrator.vibrate(500);
                            YoYo.with(Techniques.Shake)
                                    .duration(300)
                                    .repeat(1)
                                    .playOn(findViewById(R.id.layout_shake));

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imStep1.setImageResource(R.drawable.ic_one_normal);
                                    imStep2.setImageResource(R.drawable.ic_two_selected);
                                    imStep3.setImageResource(R.drawable.ic_three_normal);
                                    tvPinMessage.setText(getString(R.string.enter_new_pin));
                                    setCircle(0);
                                    adapter.clearPin();
                                }
                            }, 300);

                        }
                    }
                }
            }

            @Override
            public void onEmpty() {
                setCircle(0);
            }

            @Override
            public void onPinLengthChanged(int pinLength, String pin) {
                // Each keypress gives a 10 ms buzz and redraws the circles for the new length. For
                // example, a length of 2 fills the first two.
                vibrator.vibrate(10);
                setCircle(pinLength);
            }
        });

        // Three columns lay out the adapter's keys as a keypad grid, filled row by row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        rvPinCreate.setLayoutManager(gridLayoutManager);
        rvPinCreate.setHasFixedSize(true);
        // A zero change duration makes updated keys redraw at once instead of cross-fading.
        rvPinCreate.getItemAnimator().setChangeDuration(0);
        rvPinCreate.setAdapter(adapter);


    }

    private void initAction() {
        imCreateBack.setOnClickListener(this);
    }

    /**
     * Only the back icon is registered with this listener. It closes the screen with the exit
     * animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_create_back:
                finish();
                overridePendingTransition(R.anim.exit_btt_1, R.anim.exit_btt_2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.exit_btt_1, R.anim.exit_btt_2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests the same exit animation used by the other ways of closing this screen.
        overridePendingTransition(R.anim.exit_btt_1, R.anim.exit_btt_2);
    }

    /**
     * Fills the first length circles and outlines the rest. A value outside 0 to 4 matches no case
     * and leaves the circles unchanged.
     */
    private void setCircle(int length) {
        switch (length) {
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
        }
    }
}
