/*
 * Shows a screen with one switch that turns app protection on or off and a list of installed apps,
 * where apps can be marked one at a time or all at once. onCreateView runs three steps in order.
 * initView builds the list and its adapter over the shared appList and starts the background load.
 * initData sets the switch from stored preferences and sets the select-all label. initAction
 * attaches the listeners last. The switch only stays on while PreferenceUtils.getServiceState
 * returns true; otherwise a toast is shown and the switch is turned back off.
 */
package com.app.call.lock.security.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.app.call.lock.security.R;
import com.app.call.lock.security.adapter.AppAdapter;
import com.app.call.lock.security.models.AppObject;
import com.app.call.lock.security.utils.PreferenceUtils;
import com.app.call.lock.security.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private RelativeLayout layoutProtectApp;
    private ToggleButton toggleProtectApp;
    private TextView tvSelectAll;
    private RecyclerView rvApp;

    private AppAdapter appAdapter;
    /**
     * Handed to AppAdapter in initView and afterwards only cleared and refilled, never reassigned,
     * so the adapter and this fragment keep working on the same list object.
     */
    private ArrayList<AppObject> appList = new ArrayList<>();
    /**
     * Set in onCreate; every later method reads it for strings, preferences and the layout
     * manager, so onCreate must run before onCreateView.
     */
    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_protect, container, false);
        // initData must follow initView because it calls appAdapter.isSelectedAll. initAction must
        // come last so that restoring the stored switch value does not fire onCheckedChanged and
        // repeat the service check.
        initView(view);
        initData();
        initAction();
        return view;
    }

    private void initView(View v){
        layoutProtectApp = v.findViewById(R.id.layout_protect_app);
        toggleProtectApp = v.findViewById(R.id.toggle_protect_app);
        tvSelectAll = v.findViewById(R.id.tv_select_all);
        rvApp = v.findViewById(R.id.rv_app);
        rvApp.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rvApp.setHasFixedSize(true);
        // Called back by the adapter when the selection changes; the label reads cancel_all when
        // every app is selected and protect_all otherwise.
        appAdapter = new AppAdapter(getActivity(), appList, new AppAdapter.OnSelected() {
            @Override
            public void selected() {
                if(appAdapter.isSelectedAll()){
                    tvSelectAll.setText(mContext.getString(R.string.cancel_all));
                } else {
                    tvSelectAll.setText(mContext.getString(R.string.protect_all));
                }
            }
        });
        // A change duration of 0 makes item-change updates redraw without the change animation.
        rvApp.getItemAnimator().setChangeDuration(0);
        rvApp.setAdapter(appAdapter);

        // The installed-app list is built off the main thread, and only onPostExecute puts it in
        // place of the adapter's list and notifies the adapter.
        new AsyncTask<Void, Void, Void>(){
            // Filled only on the background thread and copied into appList on the main thread, so
            // appList is never written from two threads.
            private final ArrayList<AppObject> installedApps = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... params) {
                installedApps.addAll(Utils.getListAppInfor(mContext));
                // Plain String.compareTo is case-sensitive, so "Zoo" sorts before "apple" because
                // upper-case letters come before lower-case ones.
                Collections.sort(installedApps, new Comparator<AppObject>() {
                    @Override
                    public int compare(AppObject o1, AppObject o2) {
                        return o1.getAppName().compareTo(o2.getAppName());
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                appList.clear();
                appList.addAll(installedApps);
                appAdapter.notifyDataSetChanged();
                // Recomputed here because the selection state can change once the adapter holds
                // the loaded apps.
                if(appAdapter.isSelectedAll()){
                    tvSelectAll.setText(mContext.getString(R.string.cancel_all));
                } else {
                    tvSelectAll.setText(mContext.getString(R.string.protect_all));
                }
            }
        }.execute();
    }

    private void initData(){
        toggleProtectApp.setChecked(PreferenceUtils.isProtectApp(mContext));
        if(appAdapter.isSelectedAll()){
            tvSelectAll.setText(mContext.getString(R.string.cancel_all));
        } else {
            tvSelectAll.setText(mContext.getString(R.string.protect_all));
        }
    }

    private void initAction(){
        toggleProtectApp.setOnCheckedChangeListener(this);
        layoutProtectApp.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.toggle_protect_app:
                // If the service state is false, setChecked(false) calls this method again with
                // isChecked false, which stores setProtectApp(false).
                if(isChecked){
                    if(PreferenceUtils.getServiceState(mContext)){
                        PreferenceUtils.setProtectApp(true, mContext);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.enable_protect_first), Toast.LENGTH_SHORT).show();
                        toggleProtectApp.setChecked(false);
                    }
                } else {
                    PreferenceUtils.setProtectApp(false, mContext);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_protect_app:
                // Flipping the switch from a row click goes through onCheckedChanged, so the same
                // service-state check applies.
                if(toggleProtectApp.isChecked()){
                    toggleProtectApp.setChecked(false);
                } else {
                    toggleProtectApp.setChecked(true);
                }
                break;
            case R.id.tv_select_all:
                // The label is not set here; it changes only when the adapter invokes the
                // OnSelected callback.
                appAdapter.updateSelectAll();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
