package com.midalor.androidversion;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.midalor.androidversion.activity.CheckPermissionActivity;
import com.midalor.androidversion.utils.DBHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program starts at the login screen (and, on a first run, its registration screen). */
public class StartTest extends AppTestBase {

    @Test
    public void startsAtTheLoginScreen() throws Exception {
        AccountSteps.grantPermissions();
        launch(new Intent(app(), CheckPermissionActivity.class));
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = launch(next);
        assertTrue(login.findViewById(R.id.userEditText) instanceof EditText);
        assertTrue(login.findViewById(R.id.pwdEditText) instanceof EditText);

        // the copied database holds its tables
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                "/data/data/com.hctest.androidversion/databases/mobilePos.db", null, SQLiteDatabase.OPEN_READONLY);
        List<String> tables = new ArrayList<>();
        Cursor c = db.rawQuery("select lower(name) from sqlite_master where type = 'table'", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        db.close();
        assertTrue(tables.toString(), tables.contains("wareinfo") && tables.contains("posusers")
                && tables.contains("tmp_possale_m"));

        // a first run opens the registration screen over the login
        Activity last = login;
        Intent register = shadowOf(app()).getNextStartedActivity();
        if (register != null) {
            assertEquals(UserRegisterActivity.class.getName(), register.getComponent().getClassName());
            last = launch(register);
        }
        System.out.println("Screen: " + last.getClass().getSimpleName());
        for (String text : screenTexts(last)) {
            System.out.println(text);
        }
    }

    /**
     * An older database (version 18) that lacks a table of a column group still gets the group's
     * other columns when the upgrade runs.
     */
    @Test
    public void upgradeAddsTheColumnsAfterOneThatFails() throws Exception {
        waitForDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                "/data/data/com.hctest.androidversion/databases/mobilePos.db", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("drop table tmp_waremove");
        db.execSQL("alter table tmp_waremove_m drop column mark");
        db.execSQL("alter table bill_waremove_d drop column memo");
        DBHelper.getInstance(app()).onUpgrade(db, 18, DBHelper.DATABASE_VERSION);
        List<String> columns = new ArrayList<>();
        for (String table : new String[]{"tmp_waremove_m", "bill_waremove_d"}) {
            Cursor c = db.rawQuery("select name from pragma_table_info(?)", new String[]{table});
            while (c.moveToNext()) {
                columns.add(table + "." + c.getString(0).toLowerCase());
            }
            c.close();
        }
        db.close();
        assertTrue(columns.toString(), columns.contains("tmp_waremove_m.mark") && columns.contains("bill_waremove_d.memo"));
    }
}
