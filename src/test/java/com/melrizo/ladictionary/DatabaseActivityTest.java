/*
 * Robolectric tests of the table-picking screen, which the main screen's btnDataBase button opens
 * for a result. Tables are seeded beforehand with MainActivityTest.table(), which writes through
 * clsSQLite into the app's database, so they show up when the screen loads. The list always starts
 * with the new-table entry, then DEFAULT_DB, then the other tables by name, and the tests rely on
 * those positions. click() presses a button on the newest dialog and runs the main looper, so
 * taps, long presses and typed names can be chained like a user's steps. result() reads the table
 * name the screen hands back when it finishes.
 */
package com.melrizo.ladictionary;

import static com.melrizo.ladictionary.MainActivityTest.launch;
import static com.melrizo.ladictionary.MainActivityTest.rows;
import static com.melrizo.ladictionary.MainActivityTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseActivityTest {

    // La pantalla de tablas tal como la abre el botón btnDataBase de la pantalla principal.
    static DatabaseActivity open(MainActivity main) {
        main.findViewById(R.id.btnDataBase).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1 is the code the main screen uses when it opens the picker.
        assertEquals(1, started.requestCode);
        return Robolectric.buildActivity(DatabaseActivity.class, started.intent).setup().get();
    }

    static List<String> listed(DatabaseActivity tables) {
        ListView lvwList = tables.findViewById(R.id.lvwList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lvwList.getCount(); i++) names.add(lvwList.getItemAtPosition(i).toString());
        return names;
    }

    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work the dialog posted, so the next dialog or assertion sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPress(DatabaseActivity tables, int pos) {
        ListView lvwList = tables.findViewById(R.id.lvwList);
        // The listener is called directly with a null view and the position as id, so it must work
        // from the position alone. Position 0 is the new-table entry and 1 is DEFAULT_DB.
        lvwList.getOnItemLongClickListener().onItemLongClick(lvwList, null, pos, pos);
    }

    // Escribe un nombre letra a letra en el campo del diálogo y lo acepta.
    static void typeName(DatabaseActivity tables, String strName) {
        EditText edtText = tables.edtnText;
        edtText.getText().clear();
        // Characters are appended one at a time, like keystrokes, rather than set at once.
        for (char c : strName.toCharArray()) edtText.getText().append(c);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    static String result(DatabaseActivity tables) {
        // A name only comes back once the screen finishes with RESULT_OK, under the "result"
        // extra.
        assertTrue(tables.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tables).getResultCode());
        return shadowOf(tables).getResultIntent().getStringExtra("result");
    }

    @Test
    public void listsNewThenDefaultThenTablesByName() throws Exception {
        clsSQLite db = new clsSQLite(RuntimeEnvironment.getApplication());
        // dbCreate() is what makes DEFAULT_DB exist.
        db.dbCreate();
        assertTrue(db.tblExist("DEFAULT_DB"));
        // zeta is created before alfa, so the expected order proves the list is sorted by name and
        // not by creation.
        table("zeta").close();
        table("alfa").close();
        DatabaseActivity tables = open(launch());
        assertEquals(List.of(tables.getString(R.string.ext_new_database), "DEFAULT_DB", "alfa", "zeta"), listed(tables));
    }

    @Test
    public void newTableIsCreatedAndDefaultNameRefused() throws Exception {
        table("alfa").close();
        DatabaseActivity tables = open(launch());
        // Position 2 is alfa. Positive opens the rename prompt and negative dismisses it, so
        // nothing changes and the screen stays open.
        longPress(tables, 2);
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_NEGATIVE);
        shadowOf((ListView) tables.findViewById(R.id.lvwList)).performItemClick(0);
        // The lowercase name is refused too, so the check against the default name ignores case;
        // the screen stays open and shows the error dialog.
        typeName(tables, "default_db");
        assertFalse(tables.isFinishing());
        assertEquals(tables.getString(R.string.para_same_default_database_name_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf((ListView) tables.findViewById(R.id.lvwList)).performItemClick(0);
        typeName(tables, "Fru-tas 1");
        // "Fru-tas 1" comes back as "Frutas": the hyphen, space and digit do not survive.
        assertEquals("Frutas", result(tables));
        assertTrue(tables.dbWrite.tblExist("Frutas"));
    }

    @Test
    public void tapReturnsTableAndMainScreenUsesIt() throws Exception {
        table("DEFAULT_DB", "猫", "gato").close();
        table("frutas", "苹果", "manzana").close();
        MainActivity main = launch();
        ((EditText) main.findViewById(R.id.edtSearch)).setText("manz");
        DatabaseActivity tables = open(main);
        // Position 2 is frutas, after the new-table entry and DEFAULT_DB.
        shadowOf((ListView) tables.findViewById(R.id.lvwList)).performItemClick(2);
        // Hands the picker's result intent to the main screen, as the platform would when the
        // picker closes.
        shadowOf(main).receiveResult(new Intent(main, DatabaseActivity.class), Activity.RESULT_OK, shadowOf(tables).getResultIntent());
        assertEquals("frutas", ((Button) main.findViewById(R.id.btnDataBase)).getText().toString());
        assertEquals("manz", ((EditText) main.findViewById(R.id.edtSearch)).getText().toString());
        // The kept query is run again on the new table: "manz" finds manzana, listed with its
        // Chinese word indented below.
        assertEquals("> manzana|  苹果;", MainActivityTest.listed(main));
        // A fresh launch still shows frutas, so the choice was stored.
        assertEquals("frutas", ((Button) launch().findViewById(R.id.btnDataBase)).getText().toString());
    }

    @Test
    public void cancelKeepsTableOrFallsBackToDefault() throws Exception {
        table("frutas").close();
        // Stores frutas as the chosen table under the "DataBase" key in the "Settings"
        // preferences, so the main screen opens on it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit().putString("DataBase", "frutas").commit();
        MainActivity main = launch();
        DatabaseActivity tables = open(main);
        tables.onBackPressed();
        assertTrue(tables.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tables).getResultCode());
        assertEquals(R.anim.close_enter_intent, shadowOf(tables).getPendingTransitionEnterAnimationResourceId());
        // A cancel with no data keeps the current table.
        shadowOf(main).receiveResult(new Intent(main, DatabaseActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("frutas", ((Button) main.findViewById(R.id.btnDataBase)).getText().toString());

        tables = open(main);
        shadowOf(tables).clickMenuItem(android.R.id.home);
        assertTrue(tables.isFinishing());
        // frutas is deleted before the second cancel, so the main screen falls back to DEFAULT_DB
        // because the stored table no longer exists.
        tables.dbWrite.tblDelete("frutas");
        shadowOf(main).receiveResult(new Intent(main, DatabaseActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("DEFAULT_DB", ((Button) main.findViewById(R.id.btnDataBase)).getText().toString());
    }

    @Test
    public void longPressOnDefaultClearsIt() throws Exception {
        table("DEFAULT_DB", "猫", "gato").close();
        DatabaseActivity tables = open(launch());
        // Long-pressing DEFAULT_DB at position 1 clears its rows after a positive answer, and
        // shows a toast.
        longPress(tables, 1);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(tables.getString(R.string.frase_clear_success), ShadowToast.getTextOfLatestToast());
        assertFalse(tables.dbWrite.tblHasValue());
    }

    @Test
    public void longPressRenamesOrRemovesTable() throws Exception {
        table("alfa", "猫", "gato").close();
        table("beta").close();
        DatabaseActivity tables = open(launch());
        // Position 3 is beta. Neutral chooses removal and positive confirms it.
        longPress(tables, 3);
        click(DialogInterface.BUTTON_NEUTRAL);
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(tables.dbWrite.tblExist("beta"));
        // The list is refreshed in place without beta.
        assertEquals(List.of(tables.getString(R.string.ext_new_database), "DEFAULT_DB", "alfa"), listed(tables));

        // alfa is at position 2. Positive opens the rename prompt, and accepting a name closes the
        // screen with the new name.
        longPress(tables, 2);
        click(DialogInterface.BUTTON_POSITIVE);
        typeName(tables, "animales");
        assertEquals("animales", result(tables));
        assertFalse(tables.dbWrite.tblExist("alfa"));
        tables.dbWrite.setTABLE_NAME("animales");
        // The row stored under alfa is found under the new name, so renaming keeps the data.
        assertEquals("猫=gato;", rows(tables.dbWrite));
    }
}
