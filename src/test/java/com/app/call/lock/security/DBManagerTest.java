/*
 * Checks DBManager through its singleton. Locked apps and protected numbers are kept at most once
 * per package or number and are read back field by field. An upgrade clears only the app locks.
 * Every test writes through INSTANCE and reads the same rows back, so each assertion covers a
 * write and a read together.
 */
package com.app.call.lock.security;

import com.app.call.lock.security.database.DBManager;
import com.app.call.lock.security.models.AppObject;
import com.app.call.lock.security.models.ContactObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The database rules that locking rests on: one row a package or number, reads by column. */
public class DBManagerTest extends AppTestCase {

    @Test
    public void appLocksAreKeptOnceAndReadBack() {
        AppObject bank = new AppObject("Bank", "com.example.bank", true, "android.resource://com.example.bank/7");
        DBManager.INSTANCE.addAppLock(bank);
        // A second add of the same package must not create a second row.
        DBManager.INSTANCE.addAppLock(bank);
        assertEquals(1, DBManager.INSTANCE.getAllApp().size());
        AppObject stored = DBManager.INSTANCE.getAllApp().get(0);
        assertEquals("com.example.bank", stored.getPackageName());
        assertTrue(stored.isChoose());
        assertEquals("android.resource://com.example.bank/7", stored.getAppIcon());
        assertEquals("Bank", DBManager.INSTANCE.getAppNameFromPkgName("com.example.bank"));
        // An unknown package yields an empty name rather than null.
        assertEquals("", DBManager.INSTANCE.getAppNameFromPkgName("com.example.other"));
        DBManager.INSTANCE.removeAppLock(bank);
        assertFalse(DBManager.INSTANCE.checkAppLocked("com.example.bank"));
    }

    @Test
    public void upgradeDropsOnlyTheAppLocks() {
        DBManager.INSTANCE.addAppLock(new AppObject("Bank", "com.example.bank", true, ""));
        DBManager.INSTANCE.addContact(new ContactObject("0901234567", "Alice"));
        DBManager.DatabaseHelper helper = new DBManager.DatabaseHelper(app);
        // Upgrading from version 1 to 2 empties the app-lock rows but keeps the contact.
        // Afterwards the app table still accepts new rows.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        assertTrue(DBManager.INSTANCE.getAllApp().isEmpty());
        DBManager.INSTANCE.addAppLock(new AppObject("Bank", "com.example.bank", true, ""));
        assertTrue(DBManager.INSTANCE.checkAppLocked("com.example.bank"));
        assertEquals(1, DBManager.INSTANCE.getAllContactProtected().size());
    }

    @Test
    public void numbersAreKeptOnceAndMatchedWithoutSpaces() {
        DBManager.INSTANCE.addContact(new ContactObject("0901234567", "Alice"));
        // A duplicate number keeps the name from the first add.
        DBManager.INSTANCE.addContact(new ContactObject("0901234567", "Again"));
        assertEquals(1, DBManager.INSTANCE.getAllContactProtected().size());
        assertEquals("Alice", DBManager.INSTANCE.getAllContactProtected().get(0).getContactName());
        // Spaces are ignored when matching, so the spaced form finds the stored number. Dashes are
        // not stripped, so the dashed form does not.
        assertTrue(DBManager.INSTANCE.checkContactProtected("090 123 4567"));
        assertFalse(DBManager.INSTANCE.checkContactProtected("090-123-4567"));
    }
}
