/*
 * Shows each ContactObject of the list as a row with its name, number and photo. Each row's remove
 * button deletes that number from DBManager and then from the list. The constructor stores the
 * caller's list itself, not a copy, so a removal here also changes the caller's list.
 */
package com.app.call.lock.security.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.call.lock.security.R;
import com.app.call.lock.security.database.DBManager;
import com.app.call.lock.security.models.ContactObject;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Lists the protected numbers. Removing a row deletes its number from DBManager.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {

    /**
     * Used only for its application context in Glide, so image loads follow the app's lifetime
     * rather than the activity's.
     */
    private Activity mActivity;
    private ArrayList<ContactObject> list;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName, tvPhone, tvRemove;
        private ImageView imContact;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_contact_name);
            tvPhone = itemView.findViewById(R.id.tv_contact_phone);
            tvRemove = itemView.findViewById(R.id.tv_remove);
            imContact = itemView.findViewById(R.id.im_contact);
        }
    }

    public ContactAdapter(Activity mActivity, ArrayList<ContactObject> list) {
        this.mActivity = mActivity;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies item_contact's layout params, and
        // leaves attaching the row to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ContactObject contact = list.get(position);
        holder.tvName.setText(contact.getContactName());
        holder.tvPhone.setText(contact.getContactPhone());
        // Numbers without a contact photo keep the placeholder.
        if (contact.getAvtUri() == null || contact.getAvtUri().equals("")) {
            holder.imContact.setImageResource(R.drawable.ic_contact);
        } else {
            Glide.with(mActivity.getApplicationContext()).load(contact.getAvtUri()).asBitmap()
                    .placeholder(R.drawable.ic_contact).into(holder.imContact);
        }
        // The listener reads the holder's position at click time instead of capturing position.
        // After row 0 is removed, the old row 1 is at position 0 without being bound again, so a
        // captured value would be off by one.
        holder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION comes while the row is being removed, for example on a second fast
                // tap; using it would index -1.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The entry is read before list.remove drops it, and the database is changed
                // before the list.
                DBManager.INSTANCE.removeNumber(list.get(pos));
                list.remove(pos);
                // Only this row is removed and animated; the other holders stay bound and find
                // their new positions through getAdapterPosition.
                notifyItemRemoved(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
