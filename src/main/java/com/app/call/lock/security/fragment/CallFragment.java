/*
 * Runs the call-protection screen: two switches stored through PreferenceUtils and a list of
 * protected phone numbers kept in DBManager. onCreateView runs initUI, initRecyclerView, declareUI
 * and then initAction, so the stored switch values are applied before any listener exists. A
 * number can be added in two ways: typed into AddCallDialog, or picked from contacts, with the
 * pick result handled under PICK_CONTACT_CODE. Both paths skip a number that DBManager already
 * reports as protected. Otherwise they store a ContactObject and then reload the whole list from
 * the database. Turning either switch on needs PreferenceUtils.getServiceState to be true.
 */
package com.app.call.lock.security.fragment;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.app.call.lock.security.R;
import com.app.call.lock.security.adapter.ContactAdapter;
import com.app.call.lock.security.database.DBManager;
import com.app.call.lock.security.dialog.AddCallDialog;
import com.app.call.lock.security.models.ContactObject;
import com.app.call.lock.security.utils.PreferenceUtils;
import com.app.call.lock.security.utils.Utils;

import java.util.ArrayList;

public class CallFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Each switch has a matching row layout, and a click on that row flips the switch.
     */
    private ToggleButton toggleProtectCall, toggleProtectAll;
    private RelativeLayout layoutCallProtect, layoutProtectAll, layoutSelectNumber;
    private RecyclerView rvContact;
    private View btnAddContact;

    /**
     * Shared with ContactAdapter and only ever cleared and refilled from DBManager, never
     * reassigned.
     */
    private ArrayList<ContactObject> list = new ArrayList<>();
    private ContactAdapter adapter;

    /**
     * Request code for the contact picker; onActivityResult sends only this code to contactPicked
     * and passes every other code to super.
     */
    private static final int PICK_CONTACT_CODE = 40;

    /**
     * Built once in onCreate and passed when the contact picker is launched, so the picker opens
     * with the enter_btt animations.
     */
    private Bundle anim;

    private Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        anim = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_btt_1, R.anim.enter_btt_2).toBundle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_protect, container, false);

        initUI(view);
        initRecyclerView(view);
        declareUI();
        initAction();

        return view;
    }

    private void initUI(View v){
        layoutCallProtect = v.findViewById(R.id.layout_call_protect);
        layoutProtectAll = v.findViewById(R.id.layout_protect_all);
        toggleProtectCall = v.findViewById(R.id.toggle_protect_call);
        toggleProtectAll = v.findViewById(R.id.toggle_protect_all);
        layoutSelectNumber = v.findViewById(R.id.layout_select_number);

        btnAddContact = v.findViewById(R.id.btn_add_contact);
    }

    private void initRecyclerView(View v){
        rvContact = v.findViewById(R.id.rv_contact);
        // Read synchronously from the database on the main thread, in place of what an earlier
        // view of this fragment showed.
        list.clear();
        // Runs each time the view is created, so the list always reflects the database at that
        // moment.
        list.addAll(DBManager.INSTANCE.getAllContactProtected());

        adapter = new ContactAdapter(getActivity(), list);

        rvContact.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rvContact.setHasFixedSize(true);
        rvContact.getItemAnimator().setChangeDuration(0);
        rvContact.setAdapter(adapter);
    }

    private void declareUI(){
        // Applied while no listener is attached, so restoring these values writes nothing back and
        // runs no service check.
        toggleProtectCall.setChecked(PreferenceUtils.isProtectCall(mContext));
        toggleProtectAll.setChecked(PreferenceUtils.isProtectAllCall(mContext));
    }

    private void initAction(){
        toggleProtectCall.setOnCheckedChangeListener(this);
        toggleProtectAll.setOnCheckedChangeListener(this);

        layoutCallProtect.setOnClickListener(this);
        layoutProtectAll.setOnClickListener(this);

        btnAddContact.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            // If the service state is false, setChecked(false) calls this method again with
            // isChecked false, which stores false; the toggle_protect_call case below works the
            // same way.
            case R.id.toggle_protect_all:
                if(isChecked){
                    if(PreferenceUtils.getServiceState(mContext)){
                        PreferenceUtils.setProtectAllCall(true, mContext);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.enable_protect_first), Toast.LENGTH_SHORT).show();
                        toggleProtectAll.setChecked(false);
                    }
                } else {
                    PreferenceUtils.setProtectAllCall(false, mContext);
                }
                break;
            case R.id.toggle_protect_call:
                if(isChecked){
                    if(PreferenceUtils.getServiceState(mContext)){
                        PreferenceUtils.setProtectCall(true, mContext);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.enable_protect_first), Toast.LENGTH_SHORT).show();
                        toggleProtectCall.setChecked(false);
                    }
                } else {
                    PreferenceUtils.setProtectCall(false, mContext);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add_contact:
                // okPressed gets a typed number, contactPressed launches the picker, and
                // cancelPressed does nothing.
                AddCallDialog dialog = new AddCallDialog(getActivity(), new AddCallDialog.OnButtonChoosed() {
                    @Override
                    public void okPressed(String number) {
                        // A duplicate number only shows a toast; nothing is stored and the list is
                        // left unchanged.
                        if(DBManager.INSTANCE.checkContactProtected(number)){
                            Toast.makeText(mContext, mContext.getString(R.string.number_has_proteced), Toast.LENGTH_SHORT).show();
                        } else {
                            // An empty name means no contact matched. For example, a typed number
                            // with no contact is stored as ContactObject(number, "") with no
                            // photo. A matched contact gets its photo URI, or "" when it has no
                            // photo.
                            String name = Utils.getContactName(number, mContext);
                            if(name.equals("")){
                                DBManager.INSTANCE.addContact(new ContactObject(number, ""));
                            } else {
                                if(Utils.hasContactPhoto(mContext, number)){
                                    DBManager.INSTANCE.addContact(new ContactObject(number, name, Utils.getPhotoUri(number, mContext)));
                                } else {
                                    DBManager.INSTANCE.addContact(new ContactObject(number, name, ""));
                                }
                            }

                            // The list is rebuilt from the database instead of appending one row,
                            // so the adapter ends up with getAllContactProtected's full set in its
                            // order.
                            list.clear();
                            adapter.notifyDataSetChanged();
                            list.addAll(DBManager.INSTANCE.getAllContactProtected());
                            adapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void cancelPressed() {}

                    @Override
                    public void contactPressed() {
                        // Picking from phone data rows makes the returned Uri point to one phone
                        // row, which has the NUMBER column that contactPicked reads.
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        // Because the request is started on the activity, the result arrives in
                        // the activity's onActivityResult; this fragment's onActivityResult sees
                        // it only if the activity passes it on.
                        getActivity().startActivityForResult(contactPickerIntent, PICK_CONTACT_CODE, anim);
                    }
                });
                // A transparent window background leaves only the dialog layout's own drawing
                // visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // With outside touches ignored, the dialog closes only through its own buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.layout_call_protect:
                if(toggleProtectCall.isChecked()){
                    toggleProtectCall.setChecked(false);
                } else {
                    toggleProtectCall.setChecked(true);
                }
                break;
            case R.id.layout_protect_all:
                if(toggleProtectAll.isChecked()){
                    toggleProtectAll.setChecked(false);
                } else {
                    toggleProtectAll.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case PICK_CONTACT_CODE:
                // resultCode is not checked; a cancelled pick can give null data, which fails
                // inside contactPicked and is caught there.
                contactPicked(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void contactPicked(Intent data) {
        try {
            Uri uri = data.getData();
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            // Only the first row of the cursor is read.
            cursor.moveToFirst();
            final int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            final int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            String phone =  cursor.getString(phoneIndex);
            String name = cursor.getString(nameIndex);
            // Shows the picked number before the duplicate check, so it appears even when the
            // number is already protected.
            Toast.makeText(mContext, "" + phone, Toast.LENGTH_SHORT).show();

            // Uses the same duplicate rule as the typed-number path in okPressed.
            if(DBManager.INSTANCE.checkContactProtected(phone)){
                Toast.makeText(mContext, mContext.getString(R.string.number_has_proteced), Toast.LENGTH_SHORT).show();
            } else {
                if(Utils.hasContactPhoto(mContext, phone)){
                    DBManager.INSTANCE.addContact(new ContactObject(phone, name, Utils.getPhotoUri(phone, mContext)));
                } else {
                    // A contact without a photo is stored with the two-argument constructor, so it
                    // gets no photo URI.
                    DBManager.INSTANCE.addContact(new ContactObject(phone, name));
                }

                list.clear();
                adapter.notifyDataSetChanged();
                list.addAll(DBManager.INSTANCE.getAllContactProtected());
                adapter.notifyDataSetChanged();
            }

            cursor.close();

        } catch(Exception e){
            // Any failure, such as null data or an empty cursor, is printed and nothing is added
            // to the database or the list.
            e.printStackTrace();
        }
    }
}
