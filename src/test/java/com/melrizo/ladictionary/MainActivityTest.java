/*
 * Robolectric tests of the main dictionary screen, plus helpers that the other screen tests also
 * use. launch() starts whichever activity the manifest names as launcher, with storage permission
 * already granted. table() and rows() seed and read clsSQLite tables, and listed() turns the
 * search results into text. importFile() writes UTF-16LE files into the import folder, and
 * importByMenu() drives the import dialogs and waits for the reading threads to finish. The tests
 * cover search rules and limits, the clear button, importing with merge, replace and error
 * logging, and the rate and share prompts shown on the hundredth and thousandth start.
 */
package com.melrizo.ladictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // La pantalla principal tal como la abre el lanzador, con el permiso de almacenamiento ya concedido.
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission first means no permission request interrupts start-up.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is looked up from the manifest instead of being named directly, so
        // the cast below fails if the launcher is not MainActivity.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(app, info.activityInfo.name);
        return (MainActivity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
    }

    static clsSQLite table(String strTable, String... pairs) {
        clsSQLite db = new clsSQLite(RuntimeEnvironment.getApplication());
        db.getWritableDatabase();
        db.setTABLE_NAME(strTable);
        // Each call starts from the state tblReset() leaves the named table in, then adds the
        // given pairs.
        db.tblReset();
        // The arguments are read two at a time as original and translation, so table("DEFAULT_DB",
        // "猫", "gato") inserts one row. An odd count runs past the end of the array.
        for (int i = 0; i < pairs.length; i += 2) {
            db.insertData(pairs[i], pairs[i + 1]);
        }
        return db;
    }

    /**
     * Builds "original=translation;" for each row, in the order getAllData() returns them.
     */
    static String rows(clsSQLite db) {
        StringBuilder sb = new StringBuilder();
        Cursor cursor = db.getAllData();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            sb.append(cursor.getString(0)).append('=').append(cursor.getString(1)).append(';');
        }
        return sb.toString();
    }

    static String listed(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.lvwLista)).getAdapter();
        // A null adapter means nothing is listed, as after the search text is emptied.
        if (adapter == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is a map whose "original" and "traduction" values are the two lines of one
            // result.
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            sb.append(row.get("original")).append('|').append(row.get("traduction")).append(';');
        }
        return sb.toString();
    }

    static File importFile(String strName, boolean blnBom, String... lines) throws Exception {
        // The file goes into the LA-LADictionary folder on external storage, the same folder as
        // main.strImportPath.
        File file = new File(Environment.getExternalStorageDirectory() + "/LA-LADictionary/", strName);
        file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // FF FE is the UTF-16 little-endian byte order mark, and the import refuses files
            // without it.
            if (blnBom) fos.write(new byte[]{(byte) 0xFF, (byte) 0xFE});
            // Lines are joined with CRLF, with no break after the last one.
            fos.write(String.join("\r\n", lines).getBytes(StandardCharsets.UTF_16LE));
        }
        return file;
    }

    // Elige el archivo en el menú itmIntegration y pulsa el botón de cada pregunta que sigue.
    static void importByMenu(MainActivity main, String strFile, int... buttons) throws Exception {
        shadowOf(main).clickMenuItem(R.id.itmIntegration);
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter names = files.getListView().getAdapter();
        for (int i = 0; i < names.getCount(); i++) {
            // The file is chosen by its shown name; if no name matches, nothing is clicked and
            // later button presses find no question.
            if (names.getItem(i).toString().equals(strFile)) shadowOf(files).clickOnItem(i);
        }
        // Each button goes to the newest dialog, and the looper runs after each so the following
        // question exists.
        for (int button : buttons) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The import reads on thrRead threads. Joining them lets their database writes finish,
            // and the final idle delivers the results they posted back to the main thread.
            if (thread instanceof MainActivity.thrRead) thread.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        MainActivity main = launch();
        assertEquals(main.getString(R.string.creator_info), main.getSupportActionBar().getSubtitle());
        assertEquals("DEFAULT_DB", ((Button) main.findViewById(R.id.btnDataBase)).getText().toString());
        assertNotNull(main.findViewById(R.id.edtSearch));
        assertNotNull(main.findViewById(R.id.lvwLista));
        assertNotNull(main.findViewById(R.id.fabButton));
        assertNotNull(main.findViewById(R.id.adsBanner));
        Menu menu = shadowOf(main).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.itmIntegration));
        assertNotNull(menu.findItem(R.id.itmAbout));
        // Launching creates the import folder.
        assertTrue(new File(main.strImportPath).isDirectory());
    }

    @Test
    public void emptyTableDisablesSearchAndFabDoesNothing() throws Exception {
        MainActivity main = launch();
        EditText edtSearch = main.findViewById(R.id.edtSearch);
        assertFalse(edtSearch.isEnabled());
        // An empty table disables search and shows a message in yellow that names the import
        // folder.
        assertEquals(main.getString(R.string.para_database_no_thing, main.strImportPath), edtSearch.getText().toString());
        assertEquals(main.getColor(R.color.colorYellow), edtSearch.getCurrentTextColor());
        // The clear button leaves that message in place.
        main.findViewById(R.id.fabButton).performClick();
        assertEquals(main.getString(R.string.para_database_no_thing, main.strImportPath), edtSearch.getText().toString());
    }

    @Test
    public void searchLatinInSpanishAndChineseInChinese() throws Exception {
        table("DEFAULT_DB", "你好", "hola", "谢谢", "gracias").close();
        MainActivity main = launch();
        EditText edtSearch = main.findViewById(R.id.edtSearch);
        assertTrue(edtSearch.isEnabled());
        // Latin letters search the Spanish side, so "ol" finds hola, listed first with "> " and
        // its Chinese word indented below.
        edtSearch.setText("ol");
        assertEquals("> hola|  你好;", listed(main));
        TextView txvOriginal = ((ListView) main.findViewById(R.id.lvwLista)).getAdapter().getView(0, null, null).findViewById(R.id.txvOriginal);
        assertEquals("> hola", txvOriginal.getText().toString());
        // Chinese characters search the Chinese side, so the Chinese word comes first.
        edtSearch.setText("谢");
        assertEquals("> 谢谢|  gracias;", listed(main));
        edtSearch.setText("");
        assertNull(listed(main));
    }

    @Test
    public void searchLimitAndQuoteFilter() throws Exception {
        clsSQLite db = table("DEFAULT_DB");
        // Adds 150 matching rows, exactly the most the list will show.
        for (int i = 0; i < 150; i++) db.insertData("字" + i, "palabra" + i);
        db.close();
        MainActivity main = launch();
        EditText edtSearch = main.findViewById(R.id.edtSearch);
        edtSearch.setText("palabra");
        assertEquals(150, ((ListView) main.findViewById(R.id.lvwLista)).getAdapter().getCount());
        // A 151st match is added and the query changed, so the search runs again.
        main.dbWrite.insertData("字", "palabra");
        edtSearch.setText("palabr");
        // Over the limit, the list shows a single row with an empty original and the limit message
        // with "150".
        assertEquals("|" + main.getString(R.string.para_too_long_not_show, "150") + ";", listed(main));
        edtSearch.setText("");
        edtSearch.getText().append("'");
        // The field drops the apostrophe when it is typed.
        assertEquals("", edtSearch.getText().toString());
    }

    @Test
    public void fabClearsAndFocusesSearch() throws Exception {
        table("DEFAULT_DB", "你好", "hola").close();
        MainActivity main = launch();
        EditText edtSearch = main.findViewById(R.id.edtSearch);
        edtSearch.setText("hola");
        // Focus is moved away first, so the check below proves the clear button gives it back.
        main.findViewById(R.id.btnDataBase).requestFocus();
        main.findViewById(R.id.fabButton).performClick();
        assertEquals("", edtSearch.getText().toString());
        assertTrue(edtSearch.hasFocus());
    }

    @Test
    public void importIntoEmptyTableWritesPairsAndLogsLongOnes() throws Exception {
        StringBuilder strLong = new StringBuilder();
        // 255 letters make the third line's translation long enough to be logged instead of
        // imported.
        for (int i = 0; i < 255; i++) strLong.append('a');
        File file = importFile("palabras.txt", true, "[你好],[hola]", "[谢谢],[it's]", "[长],[" + strLong + "]");
        MainActivity main = launch();
        importByMenu(main, "palabras.txt", DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.para_integration_success, "2"), ShadowToast.getTextOfLatestToast());
        // Only two pairs are stored, and the apostrophe in "it's" is stored as a double quote.
        assertEquals("你好=hola;谢谢=it\"s;", rows(main.dbWrite));
        EditText edtSearch = main.findViewById(R.id.edtSearch);
        assertTrue(edtSearch.isEnabled());
        assertEquals("", edtSearch.getText().toString());
        // A drawable on the right side of the search field is set once the table has data.
        assertNotNull(edtSearch.getCompoundDrawables()[2]);
        File log = new File(file.getParent(), "palabras.log");
        // Rejected lines go, unchanged, to a UTF-8 log with the same base name and a ".log"
        // extension.
        assertEquals("[长],[" + strLong + "]\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        assertEquals(main.getString(R.string.para_data_save_to_log, main.strImportPath, "palabras.log"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void integrateSkipsExistingPairsAndReplaceEmptiesFirst() throws Exception {
        table("DEFAULT_DB", "你好", "hola", "猫", "gato").close();
        importFile("nuevo.txt", true, "[你好],[hola]", "[谢谢],[gracias]");
        MainActivity main = launch();
        // 你好 already exists, so the first import adds only 谢谢 and reports 1.
        importByMenu(main, "nuevo.txt", DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.para_integration_success, "1"), ShadowToast.getTextOfLatestToast());
        importByMenu(main, "nuevo.txt", DialogInterface.BUTTON_POSITIVE);
        // A second import of the same file finds nothing new and says so.
        assertEquals(main.getString(R.string.para_all_data_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("你好=hola;猫=gato;谢谢=gracias;", rows(main.dbWrite));
        // Neutral picks replacement and positive confirms it; the table is emptied first, so 猫 is
        // gone.
        importByMenu(main, "nuevo.txt", DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE);
        assertEquals("你好=hola;谢谢=gracias;", rows(main.dbWrite));
    }

    @Test
    public void fileWithoutBomIsRefused() throws Exception {
        importFile("sinbom.txt", false, "[你好],[hola]");
        MainActivity main = launch();
        // Without the byte order mark the file cannot be decoded, so an error dialog names it and
        // nothing is written.
        importByMenu(main, "sinbom.txt", DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.para_file_decode_error, "sinbom.txt"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(main.dbWrite.tblHasValue());
        new File(main.strImportPath, "sinbom.txt").delete();
        // With the file and folder removed, the file list opens empty instead of failing.
        new File(main.strImportPath).delete();
        shadowOf(main).clickMenuItem(R.id.itmIntegration);
        assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void hundredthStartOffersRateAndThousandthShare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start counter is set to 99, so this launch raises it to 100 and asks for a rating;
        // positive opens the store page.
        app.getSharedPreferences("LA-Preferences", 0).edit().putInt("LA-UseTime", 99).commit();
        MainActivity main = launch();
        assertEquals(100, app.getSharedPreferences("LA-Preferences", 0).getInt("LA-UseTime", 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.melrizo.ladictionary", rate.getDataString());

        // Resetting the dialog record shows that the 101st start asks nothing.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // At 999 the next launch reaches 1000 and asks again; negative here opens the share
        // chooser.
        app.getSharedPreferences("LA-Preferences", 0).edit().putInt("LA-UseTime", 999).commit();
        main = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
