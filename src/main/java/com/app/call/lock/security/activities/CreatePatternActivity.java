/*
 * Lets the user set or change the lock pattern in up to three steps, shown by three step icons. If
 * a pattern is saved, the user first redraws it, then draws a new one, then draws it again to
 * confirm. Progress is held in the flags hasOldPattern and reDraw and the strings oldPattern and
 * tempPattern. Every finished drawing arrives in one onComplete callback, which picks its branch
 * from those flags. Each branch gives feedback at once (vibration, colour, shake) and changes the
 * step in a delayed task. The new pattern is written to preferences only after the confirming
 * drawing matches.
 */
package com.app.call.lock.security.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.app.call.lock.security.R;
import com.app.call.lock.security.utils.Ads;
import com.app.call.lock.security.utils.PreferenceUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

public class CreatePatternActivity extends AppCompatActivity {
    private ImageView imBack;
    private PatternLockView patternLockView;
    private Vibrator vibrator;
    /**
     * True while the saved pattern still has to be redrawn. It is cleared only by the delayed task
     * after a correct redraw, which moves the flow to step two.
     */
    private boolean hasOldPattern = false;
    /**
     * True during step three, where the next drawing is compared with tempPattern. It is set by
     * the delayed task after a valid new pattern and cleared at once on a mismatch.
     */
    private boolean reDraw = false;
    private TextView tvMessage;
    /**
     * oldPattern holds the saved pattern for the step-one check. tempPattern holds the step-two
     * candidate until it is confirmed or discarded.
     */
    private String oldPattern = "", tempPattern = "";
    private ImageView imStep1, imStep2, imStep3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested only on KitKat and later. Older versions keep the default window
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        setContentView(R.layout.activity_create_pattern);

        Ads.f(this);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        initUI();
        // An empty stored pattern means none has been set, so the flow skips the check and starts
        // at step two. Otherwise it starts at step one with the saved value in oldPattern.
        if (PreferenceUtils.getPattern(this).equals("")) {
            hasOldPattern = false;
            imStep1.setImageResource(R.drawable.ic_one_normal);
            imStep2.setImageResource(R.drawable.ic_two_selected);
            imStep3.setImageResource(R.drawable.ic_three_normal);
        } else {
            hasOldPattern = true;
            oldPattern = PreferenceUtils.getPattern(this);
            tvMessage.setText(getString(R.string.draw_old_pattern));
            imStep1.setImageResource(R.drawable.ic_one_selected);
            imStep2.setImageResource(R.drawable.ic_two_normal);
            imStep3.setImageResource(R.drawable.ic_three_normal);
        }
        initPatternView();
    }

    private void initUI() {
        patternLockView = findViewById(R.id.pattern_lock_view);
        tvMessage = findViewById(R.id.tv_pattern_message);
        imBack = findViewById(R.id.im_back_pattern);
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.exit_btt_1, R.anim.exit_btt_2);
            }
        });
        imStep1 = findViewById(R.id.im_step_1);
        imStep2 = findViewById(R.id.im_step_2);
        imStep3 = findViewById(R.id.im_step_3);

    }

    private void initPatternView() {
        // This is a 3 by 3 grid. PatternLockUtils turns each dot into one digit, so the length of
        // the string built in onComplete equals the number of dots drawn.
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize(50);
        patternLockView.setDotSelectedSize(100);
        patternLockView.setPathWidth(20);
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS);
        patternLockView.setDotAnimationDuration(250);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.colorYellow));
        patternLockView.setWrongStateColor(ResourceUtils.getColor(this, R.color.colorRed));
        patternLockView.setInStealthMode(false);
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // Every finished drawing comes through here. reDraw is tested first and
                // hasOldPattern second, which selects step three, step one or step two.
                String patternString = PatternLockUtils.patternToString(patternLockView, pattern);
                if (!reDraw) {
                    if (hasOldPattern) {
                        //Kiểm tra vẽ có đúng hình cũ hay không
                        if (patternString.equals(oldPattern)) {
                            // A matching redraw gets a short buzz and the correct colour. The step
                            // changes only when the task below runs 200 ms later.
                            vibrator.vibrate(50);
                            patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag flips here and not at once. Until this task runs, a
                                    // further drawing is still checked against the old pattern.
                                    hasOldPattern = false;
                                    tvMessage.setText(getString(R.string.draw_new_pattern));
                                    patternLockView.clearPattern();

                                    imStep1.setImageResource(R.drawable.ic_one_normal);
                                    imStep2.setImageResource(R.drawable.ic_two_selected);
                                    imStep3.setImageResource(R.drawable.ic_three_normal);
                                }
                            }, 200);


                        } else {
                            // A wrong redraw leaves hasOldPattern true. The shake, long vibration
                            // and wrong colour show the error, and after 500 ms the grid clears
                            // for another try at step one.
                            tvMessage.setText(getString(R.string.old_password_wrong));
                            vibrator.vibrate(500);
                            YoYo.with(Techniques.Shake)
                                    .duration(300)
                                    .repeat(1)
                                    .playOn(findViewById(R.id.tv_pattern_message));
                            patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tvMessage.setText(getString(R.string.draw_old_pattern));
                                    patternLockView.clearPattern();
                                    imStep1.setImageResource(R.drawable.ic_one_selected);
                                    imStep2.setImageResource(R.drawable.ic_two_normal);
                                    imStep3.setImageResource(R.drawable.ic_three_normal);
                                }
                            }, 500);

                        }
                    } else {
                        // Rejects patterns of three dots or fewer, since the length is the dot
                        // count. For example, a drawing of 0-3-6 gives "036" and fails, while
                        // 0-3-6-7 gives "0367" and passes.
                        if (patternString.length() <= 3) {
                            tvMessage.setText(getString(R.string.pattern_min));
                            vibrator.vibrate(500);
                            YoYo.with(Techniques.Shake)
                                    .duration(300)
                                    .repeat(1)
                                    .playOn(findViewById(R.id.tv_pattern_message));
                            patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The flow stays at step two. Only the prompt changes, asking
                                    // for another attempt.
                                    tvMessage.setText(getString(R.string.draw_pattern_again));
                                    patternLockView.clearPattern();
                                    imStep1.setImageResource(R.drawable.ic_one_normal);
                                    imStep2.setImageResource(R.drawable.ic_two_selected);
                                    imStep3.setImageResource(R.drawable.ic_three_normal);
                                }
                            }, 500);
                        } else {
                            vibrator.vibrate(50);
                            // The candidate is stored at once, but reDraw becomes true only in the
                            // delayed task, so step three starts 300 ms later.
                            tempPattern = patternString;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    reDraw = true;
                                    tvMessage.setText(getString(R.string.re_draw_pattern));
                                    patternLockView.clearPattern();
                                    imStep1.setImageResource(R.drawable.ic_one_normal);
                                    imStep2.setImageResource(R.drawable.ic_two_normal);
                                    imStep3.setImageResource(R.drawable.ic_three_selected);
                                }
                            }, 300);

                        }
                    }
                } else {
                    // Step three: the confirming drawing must equal the step-two candidate
                    // exactly, with the same dots in the same order.
                    if (patternString.equals(tempPattern)) {
                        vibrator.vibrate(50);
                        patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                        tvMessage.setText(getString(R.string.change_pattern_success));
                        // This is the only place the pattern is saved. The screen closes 200 ms
                        // later with the exit animation.
                        PreferenceUtils.setPattern(tempPattern, CreatePatternActivity.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                overridePendingTransition(R.anim.exit_btt_1, R.anim.exit_btt_2);
                            }
                        }, 200);

                    } else {
                        // A mismatch drops the candidate and clears reDraw at once, so the next
                        // drawing counts as a fresh step-two pattern. The delayed task only resets
                        // the view.
                        tempPattern = "";
                        patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                        tvMessage.setText(getString(R.string.pattern_was_incorrectly));
                        vibrator.vibrate(500);
                        YoYo.with(Techniques.Shake)
                                .duration(300)
                                .repeat(1)
                                .playOn(findViewById(R.id.tv_pattern_message));
                        reDraw = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                patternLockView.clearPattern();
                                tvMessage.setText(getString(R.string.draw_new_pattern));
                                imStep1.setImageResource(R.drawable.ic_one_normal);
                                imStep2.setImageResource(R.drawable.ic_two_selected);
                                imStep3.setImageResource(R.drawable.ic_three_normal);
                            }
                        }, 300);

                    }
                }

            }

            @Override
            public void onCleared() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same exit animation used by the back icon and by a successful save.
        overridePendingTransition(R.anim.exit_btt_1, R.anim.exit_btt_2);
    }
}
