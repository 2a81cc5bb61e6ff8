/*
 * Runs as a foreground service that covers locked apps and protected incoming calls with a
 * full-screen PIN or pattern overlay drawn through the WindowManager. onCreate inflates both
 * overlay views and the notification once. onStartCommand starts a 300 ms timer whose MainTask
 * posts to lockHandler, and registers a receiver for incoming-call, hide-incoming and new-package
 * broadcasts. lockHandler reads the foreground package and, when app protection is on, that
 * package is locked and it is not the one last unlocked, attaches the PIN or pattern view chosen
 * by the stored type code and wires its input through the init and declare methods. The viewAdded
 * flag is shared by the timer thread, the handler and the unlock and removal paths, and it pauses
 * polling while an overlay is up; unlockedPkgName lets a just-unlocked app run until another app
 * comes to the front. Incoming calls use their own declare methods, which hide the app name and
 * cancel button and leave unlockedPkgName untouched.
 */
package com.app.call.lock.security.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.app.call.lock.security.Manifest;
import com.app.call.lock.security.R;
import com.app.call.lock.security.activities.SplashActivity;
import com.app.call.lock.security.adapter.PinAdapter;
import com.app.call.lock.security.database.DBManager;
import com.app.call.lock.security.dialog.AddAppDialog;
import com.app.call.lock.security.interfaces.PinListener;
import com.app.call.lock.security.models.AppObject;
import com.app.call.lock.security.utils.MyIntent;
import com.app.call.lock.security.utils.PreferenceUtils;
import com.app.call.lock.security.utils.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class MyService extends Service {

    private WindowManager windowManager;
    private Context mContext;
    private WindowManager.LayoutParams params;
    /**
     * Each view is inflated once in onCreate and reused for every app lock and call, so the
     * getParent and getWindowToken checks below keep it from being added to the window manager
     * twice.
     */
    private View pinView, patternView;
    private Notification notification;
    private PatternLockView patternLockView;
    private Vibrator vibrator;
    private Timer timer;
    private TimerTask mainTask;
    /**
     * True while an overlay is attached; it is written on the main thread and read by MainTask on
     * the timer thread, and stops the poll from posting lock checks while a lock screen is
     * showing.
     */
    private boolean viewAdded = false;
    /**
     * Package the user last unlocked, or the last front package that needed no lock; it starts
     * empty, so no app counts as unlocked before the first check.
     */
    private String unlockedPkgName = "";
    private PinAdapter pinAdapter;
    private TextView tvAppNamePin, tvMessagePin, tvCancelPin,
            tvAppNamePattern, tvPatternMessage, tvPatternCancel;
    private ImageView imCircle0, imCircle1, imCircle2, imCircle3;
    private RecyclerView rvPin;
    private LinearLayout layoutDotCount;
    private BroadcastReceiver mReceiver;
    /**
     * Kept so the next pattern declare call can detach it before adding a fresh one, leaving a
     * single listener on patternLockView.
     */
    private PatternLockViewListener patternListener;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The base context is used for system services, inflation, preferences and receiver
        // registration throughout the service.
        mContext = getBaseContext();
        vibrator = (Vibrator) mContext.getSystemService(VIBRATOR_SERVICE);
        windowManager = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
        pinView = LayoutInflater.from(mContext).inflate(R.layout.layout_pin_protect, null);
        // Immersive flags hide the navigation bar over the overlay while keeping a stable layout;
        // the pattern view gets the same flags below.
        pinView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        patternView = LayoutInflater.from(mContext).inflate(R.layout.layout_pattern_protect, null);
        patternView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // One Timer lives for the whole service; onStartCommand schedules tasks on it and
        // onDestroy cancels it.
        timer = new Timer();
        Intent i = new Intent(mContext, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // makes a tap on the notification open the splash screen in a fresh task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT reuses request code 0 and refreshes any existing PendingIntent with
        // this intent.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // Built once here and posted by startForeground on each start; minimum priority keeps it
        // low in the notification shade.
        notification = new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_small_icon)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(mContext.getString(R.string.open_application))
                .setContentIntent(pi).setAutoCancel(true).setPriority(Notification.PRIORITY_MIN).build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Calling startForeground with the same id 111 on every start keeps the service in the
        // foreground and updates one notification instead of adding more.
        startForeground(111, notification);
        // A repeated start replaces the polling task and the receiver, so each runs once.
        if (mainTask != null) {
            mainTask.cancel();
        }
        mainTask = new MainTask();
        // Polls every 300 ms with no initial delay; each tick only posts to lockHandler, so
        // reading the front app and touching views run on the handler's thread.
        timer.scheduleAtFixedRate(mainTask, 0, 300);
        // The receiver listens for three app-defined actions: an incoming call, hiding the call
        // overlay, and a newly added package.
        IntentFilter filter = new IntentFilter(MyIntent.HAS_INCOMING);
        filter.addAction(MyIntent.HIDE_INCOMING);
        filter.addAction(MyIntent.PACKAGE_ADDED);
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case MyIntent.HAS_INCOMING:
                        // A call is covered only when call protection is on and either every call
                        // is protected or the NUMBER extra matches a protected contact in the
                        // database.
                        if (PreferenceUtils.isProtectCall(mContext) &&
                                (PreferenceUtils.isProtectAllCall(mContext) ||
                                        DBManager.INSTANCE.checkContactProtected(intent.getStringExtra("NUMBER")))) {
                            // Type code 0 selects the PIN overlay and any other value the pattern
                            // overlay; HIDE_INCOMING uses the same test to pick which view to
                            // remove.
                            if (PreferenceUtils.getTypeCode(mContext) == 0) {
                                // TYPE_SYSTEM_ERROR places the overlay above other windows, and
                                // the flags keep the screen on, wake it and dismiss the keyguard
                                // so the call screen is covered at once.
                                params = new WindowManager.LayoutParams(
                                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSPARENT);
                                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                // Call overlays are 80 percent opaque, unlike the fully opaque app
                                // lock set in lockHandler, so the call screen shows faintly
                                // beneath.
                                params.alpha = 0.8f;
                                // The view may already be attached by an app lock, and adding it
                                // again would throw, so it is added only when it has no parent;
                                // either way it is reconfigured for the call below.
                                if (pinView.getParent() == null)
                                    windowManager.addView(pinView, params);
                                // Setting viewAdded pauses the timer poll so lockHandler does not
                                // try to put an app lock over the call overlay.
                                viewAdded = true;
                                // initPinUI must run before declarePinUICall because the declare
                                // method writes to the view fields it looks up.
                                initPinUI(pinView);
                                declarePinUICall();
                            } else {
                                params = new WindowManager.LayoutParams(
                                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSPARENT);
                                params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                params.alpha = 0.8f;
                                if (patternView.getParent() == null)
                                    windowManager.addView(patternView, params);
                                viewAdded = true;
                                initPatternUI(patternView);
                                declarePatternUIWhenCall();
                            }
                        }
                        break;
                    // Removal throws when the view is not attached, for example after the call
                    // overlay was already unlocked; the exception is caught and logged so the
                    // receiver keeps working.
                    case MyIntent.HIDE_INCOMING:
                        if (PreferenceUtils.getTypeCode(mContext) == 0) {
                            try {
                                windowManager.removeViewImmediate(pinView);
                                viewAdded = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                windowManager.removeView(patternView);
                                viewAdded = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Builds an unprotected AppObject (the false argument) for the new package,
                    // with its name and icon from Utils, and offers to protect it through a
                    // dialog.
                    case MyIntent.PACKAGE_ADDED:
                        String pkgName = intent.getStringExtra("PACKAGE_NAME");
                        AppObject appObject = new AppObject(Utils.getAppName(pkgName, mContext), pkgName,
                                false, Utils.getAppIconUri(pkgName, mContext));
                        // The dialog is built on the application context because a service has no
                        // activity window for it.
                        AddAppDialog dialog = new AddAppDialog(getApplicationContext(), appObject, new AddAppDialog.OnButtonClick() {
                            @Override
                            public void onYesClicked(AppObject appObject) {
                                Toast.makeText(MyService.this, appObject.getAppName() + " " + mContext.getString(R.string.has_protected), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // TYPE_SYSTEM_ALERT lets the dialog appear from the service over whatever
                        // app is in front; the transparent background leaves only the dialog
                        // layout visible.
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        break;
                }
            }
        };
        // Only broadcasts whose sender holds the app's BROADCAST permission are delivered to this
        // receiver.
        mContext.registerReceiver(mReceiver, filter, Manifest.permission.BROADCAST, null);
        // START_NOT_STICKY means the system does not recreate the service after killing it; it has
        // to be started again explicitly.
        return START_NOT_STICKY;
    }

    /**
     * Looks up the PIN widgets on the given view and stores them in fields; because pinView is
     * reused, repeated calls find the same widgets.
     */
    private void initPinUI(View v) {
        tvAppNamePin = v.findViewById(R.id.tv_app_name_pin);
        rvPin = v.findViewById(R.id.rv_pin);
        layoutDotCount = v.findViewById(R.id.layout_dot_count);
        tvMessagePin = v.findViewById(R.id.tv_message_pin);
        tvCancelPin = v.findViewById(R.id.tv_cancel_pin);
        imCircle0 = v.findViewById(R.id.im_circle_0);
        imCircle1 = v.findViewById(R.id.im_circle_1);
        imCircle2 = v.findViewById(R.id.im_circle_2);
        imCircle3 = v.findViewById(R.id.im_circle_3);
    }

    /**
     * Prepares the PIN overlay for a locked app: shows the app name looked up from pkName and the
     * cancel button, empties the four dots, and installs a fresh four-digit PinAdapter so input
     * from an earlier lock is discarded.
     */
    private void declarePinUI(final String pkName) {
        tvMessagePin.setText(mContext.getString(R.string.enter_pin));
        tvMessagePin.setVisibility(View.VISIBLE);
        tvAppNamePin.setVisibility(View.VISIBLE);
        tvCancelPin.setVisibility(View.VISIBLE);
        tvAppNamePin.setText(DBManager.INSTANCE.getAppNameFromPkgName(pkName));
        setCircleCount(0);
        pinAdapter = new PinAdapter(mContext, 4, new PinListener() {
            @Override
            public void onCompleted(String pin) {
                // Fills all four dots before the check so the last digit stays visible during the
                // 500 ms delay that follows.
                setCircleCount(4);
                // The entered PIN must equal the stored PIN string; a match gives a short 50 ms
                // buzz and a 500 ms pause before the overlay goes.
                if (pin.equals(PreferenceUtils.getPinCode(mContext))) {
                    vibrator.vibrate(50);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                windowManager.removeViewImmediate(pinView);
                                // Recording pkName lets lockHandler skip this app on later ticks
                                // until another package comes to the front and replaces it.
                                unlockedPkgName = pkName;
                                viewAdded = false;
                            } catch (Exception e) {
                                unlockedPkgName = pkName;
                                viewAdded = false;
                            }
                        }
                    }, 500);
                } else {
                    // A wrong PIN gives a long 500 ms buzz, shakes the dot row (300 ms, repeated
                    // once), and after 500 ms asks again with the adapter and dots cleared.
                    vibrator.vibrate(500);
                    YoYo.with(Techniques.Shake)
                            .duration(300)
                            .repeat(1)
                            .playOn(layoutDotCount);
                    tvMessagePin.setText(mContext.getString(R.string.pin_incorrect));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvMessagePin.setText(mContext.getString(R.string.re_enter_pin));
                            pinAdapter.clearPin();
                            setCircleCount(0);
                        }
                    }, 500);
                }
            }

            @Override
            public void onEmpty() {
                setCircleCount(0);
            }

            @Override
            public void onPinLengthChanged(int pinLength, String pin) {
                setCircleCount(pinLength);
            }
        });
        // Three columns lay the keypad out as a grid, and a zero change duration stops keypad
        // items from animating when they change.
        rvPin.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        rvPin.setHasFixedSize(true);
        rvPin.getItemAnimator().setChangeDuration(0);
        rvPin.setAdapter(pinAdapter);
    }

    /**
     * Wires the cancel text of the app lock: it sends the user to the home screen and removes the
     * overlay 500 ms later, leaving unlockedPkgName unchanged so the locked app is locked again
     * the next time it comes to the front.
     */
    private void initPinAction() {
        tvCancelPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(startMain);
                // Removing the overlay only after the 500 ms delay keeps the locked app covered
                // while the home screen is brought up.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            windowManager.removeView(pinView);
                            viewAdded = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Fills the first passCount dots and leaves the rest as outlines; for example 2 gives solid,
     * solid, stroke, stroke, while 0, negative values or anything above 4 fall to the default and
     * show four outlines.
     */
    private void setCircleCount(int passCount) {
        switch (passCount) {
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

    /**
     * Looks up the pattern widgets on the reused pattern view; it must run before either pattern
     * declare method, since both use these fields.
     */
    private void initPatternUI(View v) {
        tvAppNamePattern = v.findViewById(R.id.tv_app_name_pattern);
        tvPatternMessage = v.findViewById(R.id.tv_pattern_message);
        tvPatternCancel = v.findViewById(R.id.tv_pattern_cancel);
        patternLockView = v.findViewById(R.id.pattern_lock_view);
    }

    /**
     * Prepares the pattern overlay for a locked app with a 3x3 grid, the app name and cancel
     * button visible, and a new listener that checks each drawn pattern against the stored one.
     */
    private void declarePatternUI(final String pkgName) {
        tvPatternMessage.setText(mContext.getString(R.string.draw_pattern));
        tvAppNamePattern.setVisibility(View.VISIBLE);
        tvPatternCancel.setVisibility(View.VISIBLE);
        tvAppNamePattern.setText(DBManager.INSTANCE.getAppNameFromPkgName(pkgName));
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
        // Detaching the previous listener first keeps a pattern from also being checked by the
        // listener of an earlier lock or call.
        patternLockView.removePatternLockListener(patternListener);
        patternLockView.addPatternLockListener(patternListener = new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // PatternLockUtils turns the drawn dots into a string, which must equal the stored
                // pattern string exactly.
                String patternString = PatternLockUtils.patternToString(patternLockView, pattern);
                // A match shows the correct-state color, buzzes 50 ms, and after 500 ms removes
                // the overlay and marks pkgName unlocked, even when removal throws.
                if (patternString.equals(PreferenceUtils.getPattern(mContext))) {
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    vibrator.vibrate(50);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                windowManager.removeView(patternView);
                                unlockedPkgName = pkgName;
                                viewAdded = false;
                            } catch (Exception e) {
                                unlockedPkgName = pkgName;
                                viewAdded = false;
                            }
                        }
                    }, 500);
                } else {
                    // A wrong pattern buzzes 500 ms, shakes the layout_shake container, shows the
                    // wrong-state color, and after 500 ms asks for a redraw and clears the grid.
                    vibrator.vibrate(500);
                    YoYo.with(Techniques.Shake)
                            .duration(300)
                            .repeat(1)
                            .playOn(patternView.findViewById(R.id.layout_shake));
                    tvPatternMessage.setText(mContext.getString(R.string.pattern_wrong));
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvPatternMessage.setText(mContext.getString(R.string.re_draw_pattern));
                            patternLockView.clearPattern();
                        }
                    }, 500);
                }
            }

            @Override
            public void onCleared() {
                tvPatternMessage.setText(mContext.getString(R.string.draw_pattern));
            }
        });
        // Clearing at the end drops any pattern or wrong-state mark left from the previous showing
        // of the reused view.
        patternLockView.clearPattern();
    }

    /**
     * Same as initPinAction for the pattern view: go home, then remove the overlay after 500 ms
     * without marking any app unlocked.
     */
    private void initPatternAction() {
        tvPatternCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(startMain);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            windowManager.removeView(patternView);
                            viewAdded = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Prepares the PIN overlay for an incoming call with no app name and no cancel button, so it
     * is left only by the right PIN or a HIDE_INCOMING broadcast.
     */
    private void declarePinUICall() {
        tvMessagePin.setText(mContext.getString(R.string.enter_pin));
        tvAppNamePin.setVisibility(View.GONE);
        tvCancelPin.setVisibility(View.GONE);
        setCircleCount(0);
        pinAdapter = new PinAdapter(mContext, 4, new PinListener() {
            @Override
            public void onCompleted(String pin) {
                setCircleCount(4);
                if (pin.equals(PreferenceUtils.getPinCode(mContext))) {
                    vibrator.vibrate(50);
                    // A correct PIN only removes the overlay; unlockedPkgName is untouched because
                    // no app was unlocked.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                windowManager.removeViewImmediate(pinView);
                                viewAdded = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                } else {
                    vibrator.vibrate(500);
                    YoYo.with(Techniques.Shake)
                            .duration(300)
                            .repeat(1)
                            .playOn(layoutDotCount);
                    tvMessagePin.setText(mContext.getString(R.string.pin_incorrect));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvMessagePin.setText(mContext.getString(R.string.re_enter_pin));
                            pinAdapter.clearPin();
                            setCircleCount(0);
                        }
                    }, 500);
                }
            }

            @Override
            public void onEmpty() {
                setCircleCount(0);
            }

            @Override
            public void onPinLengthChanged(int pinLength, String pin) {
                setCircleCount(pinLength);
            }
        });
        rvPin.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        rvPin.setHasFixedSize(true);
        rvPin.getItemAnimator().setChangeDuration(0);
        rvPin.setAdapter(pinAdapter);
    }

    /**
     * Call version of the pattern setup, with the app name and cancel button hidden, a shorter 150
     * ms dot animation, and removal 300 ms after a correct pattern rather than 500 ms.
     */
    private void declarePatternUIWhenCall() {
        tvPatternMessage.setText(mContext.getString(R.string.draw_pattern));
        tvAppNamePattern.setVisibility(View.GONE);
        tvPatternCancel.setVisibility(View.GONE);
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize(50);
        patternLockView.setDotSelectedSize(100);
        patternLockView.setPathWidth(20);
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(PatternLockView.AspectRatio.ASPECT_RATIO_HEIGHT_BIAS);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.colorYellow));
        patternLockView.setWrongStateColor(ResourceUtils.getColor(this, R.color.colorRed));
        patternLockView.setInStealthMode(false);
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        patternLockView.removePatternLockListener(patternListener);
        patternLockView.addPatternLockListener(patternListener = new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                String patternString = PatternLockUtils.patternToString(patternLockView, pattern);
                if (patternString.equals(PreferenceUtils.getPattern(mContext))) {
                    vibrator.vibrate(50);
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                windowManager.removeView(patternView);
                                viewAdded = false;
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 300);
                } else {
                    vibrator.vibrate(500);
                    YoYo.with(Techniques.Shake)
                            .duration(300)
                            .repeat(1)
                            .playOn(patternView.findViewById(R.id.layout_shake));
                    tvPatternMessage.setText(mContext.getString(R.string.pattern_wrong));
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvPatternMessage.setText(mContext.getString(R.string.re_draw_pattern));
                            patternLockView.clearPattern();
                        }
                    }, 500);
                }
            }

            @Override
            public void onCleared() {
                tvPatternMessage.setText(mContext.getString(R.string.draw_pattern));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the overlay flag, stops receiving broadcasts, and cancels the timer, which also
        // drops the scheduled MainTask.
        viewAdded = false;
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stores the stopped state in preferences before the service goes.
        PreferenceUtils.setServiceState(false, mContext);
        super.onDestroy();
    }

    /**
     * Runs every 300 ms on the Timer thread and only sends message 0 to lockHandler while no
     * overlay is up, so the front-app check pauses while a code is being entered.
     */
    private class MainTask extends TimerTask {
        public void run() {
            if (!viewAdded) {
                lockHandler.sendEmptyMessage(0);
            }
        }
    }


    // Finds the foreground app and shows the lock screen over it when it is locked
    private final Handler lockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // topPackageName stays empty when no front app is found, and the empty name is then
            // checked against the locked list like any other.
            String topPackageName = "";
            // Up to Lollipop (API 21) the first running process marked IMPORTANCE_FOREGROUND is
            // taken, using its process name as the package name; later releases read usage
            // statistics instead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningAppProcessInfo foregroundTaskInfo : am.getRunningAppProcesses()) {
                    if (foregroundTaskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        topPackageName = foregroundTaskInfo.processName;
                        break;
                    }
                }
            } else {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                long endTime = System.currentTimeMillis();
                // Looks back one minute: 60 * 1000 = 60000 ms before now.
                long beginTime = endTime - 60 * 1000;
                // INTERVAL_DAILY asks for daily buckets overlapping that minute, so apps used
                // earlier the same day can appear; sorting by last use still picks the latest.
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
                // A null or empty result leaves topPackageName empty.
                if (stats != null) {
                    // Keying a TreeMap by last-used time sorts the apps so lastKey is the most
                    // recent; for example entries used at 1000, 5000 and 3000 give the app at
                    // 5000. Two apps with the same time share a key, and the later one in the list
                    // replaces the earlier.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                    for (UsageStats usageStats : stats)
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    if (!mySortedMap.isEmpty())
                        topPackageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
            Log.d("unlock abcde", unlockedPkgName);
            Log.d("top abcde", topPackageName);
            // A lock is shown only when app protection is on, the front package is in the locked
            // list and it is not the package last unlocked.
            if (PreferenceUtils.isProtectApp(mContext) && DBManager.INSTANCE.checkAppLocked(topPackageName)
                    && !unlockedPkgName.equals(topPackageName)) {
                if (PreferenceUtils.getTypeCode(mContext) == 0) {
                    // A window token means the view is still attached, for instance by a call
                    // overlay, so this tick adds nothing.
                    if (pinView != null && pinView.getWindowToken() != null)
                        return;
                    params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSPARENT);
                    params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // App locks are fully opaque, so the locked app cannot be seen behind the PIN
                    // pad.
                    params.alpha = 1.0f;
                    windowManager.addView(pinView, params);
                    // Set before wiring the UI so the next timer ticks stop posting.
                    viewAdded = true;
                    // Lookup, then declare, then the cancel action: each later step uses the
                    // fields initPinUI fills in.
                    initPinUI(pinView);
                    declarePinUI(topPackageName);
                    initPinAction();
                } else {
                    if (patternView != null && patternView.getWindowToken() != null)
                        return;
                    params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSPARENT);
                    params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.alpha = 1.0f;
                    windowManager.addView(patternView, params);
                    viewAdded = true;
                    initPatternUI(patternView);
                    declarePatternUI(topPackageName);
                    initPatternAction();
                    Log.d("unlock abcde", unlockedPkgName);
                    Log.d("top abcde", topPackageName);
                }
            } else {
                // Any other front app, whether not in the locked list, already unlocked, or seen
                // with protection off, becomes the unlocked package; for example, unlocking A and
                // then switching to B sets it to B, so returning to A locks again.
                unlockedPkgName = topPackageName;
            }
        }
    };
}
