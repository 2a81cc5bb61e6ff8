/*
 * Shows one row per app in a RecyclerView with its name, icon and a lock toggle, and keeps each
 * AppObject's choose flag and DBManager.INSTANCE's lock store in step with that toggle. Flipping a
 * toggle, or tapping its row, adds or removes the app's lock, updates the flag, rebinds the row
 * and shows a toast. updateSelectAll locks or unlocks the whole list in one pass, chosen by
 * isSelectedAll, then calls the OnSelected callback given to the constructor.
 */
package com.app.call.lock.security.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.app.call.lock.security.R;
import com.app.call.lock.security.database.DBManager;
import com.app.call.lock.security.models.AppObject;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.MyViewHolder> {

    private Activity mActivity;
    /**
     * The constructor replaces this with the caller's list itself, so the setChoose calls below
     * change the caller's AppObjects.
     */
    private ArrayList<AppObject> appList = new ArrayList<>();

    /**
     * Called once at the end of every updateSelectAll.
     */
    private OnSelected event;

    //call-back
    public interface OnSelected {
        void selected();
    }

    //view holder
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNameApp;
        private ToggleButton toggleLock;
        private ImageView imgApp;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvNameApp = itemView.findViewById(R.id.tv_item_app);
            toggleLock = itemView.findViewById(R.id.toggle_item_lock);
            imgApp = itemView.findViewById(R.id.img_item_app);
        }
    }

    //construction
    public AppAdapter(Activity mActivity, ArrayList<AppObject> appList, OnSelected event) {
        this.mActivity = mActivity;
        this.appList = appList;
        this.event = event;
    }

    //on create
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new MyViewHolder(v);
    }

    //on bind
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvNameApp.setText(appList.get(position).getAppName());
        Glide.with(mActivity.getApplicationContext()).load(appList.get(position).getAppIcon()).asBitmap().skipMemoryCache(true).into(holder.imgApp);
        // The holder may come from another row, so its old listener is dropped before setChecked;
        // otherwise restoring the checked state would run that listener and lock or unlock an app.
        holder.toggleLock.setOnCheckedChangeListener(null);
        if (appList.get(position).isChoose()) {
            holder.toggleLock.setChecked(true);
        } else {
            holder.toggleLock.setChecked(false);
        }
        // Writes the lock change first, then the choose flag, then rebinds the row so the toggle
        // matches the flag and gets a fresh listener.
        holder.toggleLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DBManager.INSTANCE.addAppLock(appList.get(position));
                    appList.get(position).setChoose(true);
                    notifyItemChanged(position);
                    Toast.makeText(mActivity, appList.get(position).getAppName() + " " + mActivity.getString(R.string.locked), Toast.LENGTH_SHORT).show();
                } else {
                    DBManager.INSTANCE.removeAppLock(appList.get(position));
                    appList.get(position).setChoose(false);
                    notifyItemChanged(position);
                    Toast.makeText(mActivity, appList.get(position).getAppName() + " " + mActivity.getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A tap anywhere on the row flips the toggle, which fires the listener above, so row taps
        // and toggle taps take the same path to the database.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.toggleLock.isChecked()) {
                    holder.toggleLock.setChecked(false);
                } else {
                    holder.toggleLock.setChecked(true);
                }
            }
        });

    }

    //update select all app
    public void updateSelectAll() {
        // The choice rests on the database, not on the choose flags: if every listed package is
        // locked there, all are unlocked; otherwise all are locked, including ones already locked.
        // An empty list counts as all locked, so it changes nothing and still fires the callback.
        if (isSelectedAll()) {
            for (int i = 0; i < appList.size(); i++) {
                appList.get(i).setChoose(false);
                DBManager.INSTANCE.removeAppLock(appList.get(i));
            }
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < appList.size(); i++) {
                appList.get(i).setChoose(true);
                DBManager.INSTANCE.addAppLock(appList.get(i));
            }
            notifyDataSetChanged();
        }
        event.selected();
    }


    //check if all app locked
    public boolean isSelectedAll() {
        // Starts true and only turns false; every package is checked rather than stopping at the
        // first unlocked one.
        boolean allLocked = true;
        for (AppObject o : appList) {
            if (!DBManager.INSTANCE.checkAppLocked(o.getPackageName())) {
                allLocked = false;
            }
        }
        return allLocked;
    }

    //item count
    @Override
    public int getItemCount() {
        return appList.size();
    }
}
