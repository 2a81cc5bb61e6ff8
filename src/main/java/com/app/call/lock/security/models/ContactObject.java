/*
 * Plain holder for one contact's phone number, display name and avatar URI, built either from
 * given values or from the current row of a Cursor.
 */
package com.app.call.lock.security.models;

import android.database.Cursor;

public class ContactObject {
    private String contactPhone;
    private String contactName;
    private String avtUri;

    /**
     * With no avatar given, avtUri is set to an empty string rather than null.
     */
    public ContactObject(String contactPhone, String contactName) {
        this.contactPhone = contactPhone;
        this.contactName = contactName;
        this.avtUri = "";
    }

    public ContactObject(String contactPhone, String contactName, String avtUri) {
        this.contactPhone = contactPhone;
        this.contactName = contactName;
        this.avtUri = avtUri;
    }

    /**
     * Reads columns 0, 1 and 2 of the cursor's current row as phone, name and avatar URI. The
     * query projection must list them in that order, and the cursor must sit on a valid row.
     */
    public ContactObject(Cursor cursor) {
        this.contactPhone = cursor.getString(0);
        this.contactName = cursor.getString(1);
        this.avtUri = cursor.getString(2);
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getAvtUri() {
        return avtUri;
    }

    public void setAvtUri(String avtUri) {
        this.avtUri = avtUri;
    }
}
