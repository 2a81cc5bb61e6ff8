/*
 * Puts a two-person fake in place of the phone's contacts provider and drives the call-protect
 * page. The tests cover the switches that need protection on, typing numbers in, picking a contact
 * and removing a row. Each test checks both the rows shown and what DBManager stores.
 */
package com.app.call.lock.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.app.call.lock.security.activities.MainActivity;
import com.app.call.lock.security.database.DBManager;
import com.app.call.lock.security.fragment.CallFragment;
import com.app.call.lock.security.models.ContactObject;
import com.app.call.lock.security.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16-J19: the Call protect tab, with the phone's contacts. */
public class CallProtectTest extends AppTestCase {

    /** The phone's contacts: number, name, photo; rows are also the picker's data/phones/1..n. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds a number, a name and a photo URI, in that order. Bob has no photo.
         */
        static final String[][] PEOPLE = {
                {"0901234567", "Alice", "content://com.android.contacts/contacts/1/photo"},
                {"0907654321", "Bob", null}};

        /**
         * Answers two kinds of URI. A phone_lookup/<number> URI matches a row by number, with
         * spaces removed, so "090 123 4567" finds Alice. Any other URI matches the row whose
         * 1-based index is its last segment, so data/phones/2 gives Bob.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};
            // With no projection, all three columns are returned.
            MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
            List<String> path = uri.getPathSegments();
            for (int i = 0; i < PEOPLE.length; i++) {
                // getPathSegments decodes the segment, so a number sent through Uri.encode is
                // compared in its plain form.
                boolean match = path.get(0).equals("phone_lookup")
                        ? PEOPLE[i][0].equals(path.get(1).replace(" ", ""))
                        : path.get(path.size() - 1).equals(String.valueOf(i + 1));
                if (match) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    for (String column : projection == null ? columns : projection) {
                        // Each requested column is mapped to its index in columns. Only these
                        // three columns can be asked for; any other gives index -1.
                        row.add(column, PEOPLE[i][java.util.Arrays.asList(columns).indexOf(column)]);
                    }
                }
            }
            // With no match the cursor is empty, which Utils.lookUp turns into null and
            // getContactName into "".
            return cursor;
        }

        /**
         * Only reads are served; the other operations return empty or zero results.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity main;
    private RecyclerView list;

    @Before
    public void contactsAndTab() {
        // Registered under the contacts authority, so content resolver queries to
        // com.android.contacts reach this fake. It runs after the base class's @Before.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    private void openTab() {
        main = startMain().get();
        // Index 2 selects the page that holds rv_contact.
        main.<ViewPager>findViewById(R.id.view_paper_ac_main).setCurrentItem(2);
        list = main.findViewById(R.id.rv_contact);
    }

    private Dialog openAddDialog() {
        main.findViewById(R.id.btn_add_contact).performClick();
        // The add button shows an AddCallDialog, and the latest dialog is that one.
        return ShadowDialog.getLatestDialog();
    }

    private void addTyped(String number) {
        Dialog dialog = openAddDialog();
        ((EditText) dialog.findViewById(R.id.edt_number)).setText(number);
        dialog.findViewById(R.id.tv_ok).performClick();
        // Idling runs the work posted by the ok tap, so the new row is laid out before it is read.
        idle(10);
    }

    private String rowText(int position, int id) {
        return text(list.findViewHolderForAdapterPosition(position).itemView.findViewById(id));
    }

    @Test
    public void switchesNeedProtectionEnabled() {
        openTab();
        ToggleButton call = main.findViewById(R.id.toggle_protect_call);
        ToggleButton all = main.findViewById(R.id.toggle_protect_all);
        // With the service off, the tap shows the toast, and a tap on the second switch changes
        // nothing either.
        main.findViewById(R.id.layout_call_protect).performClick();
        assertEquals(app.getString(R.string.enable_protect_first), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.layout_protect_all).performClick();
        assertFalse(call.isChecked() || all.isChecked());
        assertFalse(PreferenceUtils.isProtectCall(app) || PreferenceUtils.isProtectAllCall(app));

        // Once the service state is on, both taps switch their toggles and preferences on.
        PreferenceUtils.setServiceState(true, app);
        main.findViewById(R.id.layout_call_protect).performClick();
        main.findViewById(R.id.layout_protect_all).performClick();
        assertTrue(call.isChecked() && all.isChecked());
        assertTrue(PreferenceUtils.isProtectCall(app) && PreferenceUtils.isProtectAllCall(app));
    }

    @Test
    public void typedNumberIsAddedWithTheContactsNameAndPhotoOnce() {
        openTab();
        // The number is Alice's, so her name and photo URI are copied from the provider into the
        // stored entry.
        addTyped("0901234567");
        ContactObject alice = DBManager.INSTANCE.getAllContactProtected().get(0);
        assertEquals("Alice", alice.getContactName());
        assertEquals(Contacts.PEOPLE[0][2], alice.getAvtUri());
        assertEquals("Alice", rowText(0, R.id.tv_contact_name));

        // The spaced form of Alice's number is rejected as already protected, and a toast says so.
        addTyped("090 123 4567");
        assertEquals(app.getString(R.string.number_has_proteced), ShadowToast.getTextOfLatestToast());
        // An empty number closes the dialog with no callback, so the store still holds one entry.
        addTyped("");
        assertEquals(1, DBManager.INSTANCE.getAllContactProtected().size());

        // A number no contact has is still stored, with an empty name; its row shows the number.
        addTyped("0111");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("", DBManager.INSTANCE.getAllContactProtected().get(1).getContactName());
        assertEquals("0111", rowText(1, R.id.tv_contact_phone));
    }

    @Test
    public void pickedContactIsAddedThroughMainActivity() {
        openTab();
        // The contacts button closes the dialog, and the activity starts a pick for a result with
        // request code 40.
        openAddDialog().findViewById(R.id.tv_contacts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(40, pick.requestCode);
        // The result goes to MainActivity, which hands it on to the call page. The data URI ends
        // in 2, so the fake provider answers with Bob's row.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/2")));
        idle(10);
        ContactObject bob = DBManager.INSTANCE.getAllContactProtected().get(0);
        // The number comes from the picked row and the name from the lookup, so Bob appears with
        // both.
        assertEquals("0907654321", bob.getContactPhone());
        assertEquals("Bob", bob.getContactName());
        assertEquals("Bob", rowText(0, R.id.tv_contact_name));
    }

    @Test
    public void listShowsStoredNumbersAndRemovesOne() {
        // Stored before the tab opens, so the list loads them from the database in insertion
        // order.
        DBManager.INSTANCE.addContact(new ContactObject("0901", "Ann"));
        DBManager.INSTANCE.addContact(new ContactObject("0902", "Ben"));
        openTab();
        assertEquals("Ann", rowText(0, R.id.tv_contact_name));
        assertEquals("0902", rowText(1, R.id.tv_contact_phone));
        // Removing Ann's row deletes her number from the database, and Ben moves up to position 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_remove).performClick();
        idle(10);
        assertFalse(DBManager.INSTANCE.checkContactProtected("0901"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ben", rowText(0, R.id.tv_contact_name));
        // After the view is rebuilt the list still has one row, so the removal was kept in the
        // database and not only in the adapter.
        rebuildView(main, CallFragment.class);
        assertEquals(1, main.<RecyclerView>findViewById(R.id.rv_contact).getAdapter().getItemCount());
    }
}
