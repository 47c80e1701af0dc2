/*
 * Runs the main screen of a two-column dictionary: the search box queries a table in the local
 * SQLite helper on every keystroke, and the button above it both shows and chooses which table is
 * active. The button's text is the single source for the active table name; it is restored from
 * preferences in onCreate, applied to the database helper by SelectTableUse, and saved back after
 * DatabaseActivity returns. InitMode then switches between a normal search mode and an empty mode
 * that disables the box and shows import instructions. From the menu, a .txt file in the import
 * folder can be merged into or replace the active table on a background thread, which posts its
 * results back to the UI.
 */
package com.melrizo.ladictionary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the screen's state in fields, because the dialog listeners and the import thread read and
 * write them after the methods that set them have returned.
 */
public class MainActivity extends AppCompatActivity {

    SharedPreferences shrSetting;
    EditText edtnSearch;
    Button btnnDataBase;
    ListView lvwnLista;
    /**
     * True while the empty-table mode is shown; it blocks the floating button from clearing the
     * box and stops onActivityResult from restoring the old search.
     */
    boolean blnIndication;
    /**
     * Holds the search text captured just before DatabaseActivity opens, so it can be searched
     * again when that screen returns.
     */
    String strSearchWord;
    /**
     * Import folder on external storage; .txt files are listed from here, and .log files for
     * over-long entries are written here.
     */
    String strImportPath = Environment.getExternalStorageDirectory() + "/LA-LADictionary/";
    /**
     * Set by the file-picker dialog before CallReadProcess runs; both the charset check and the
     * import thread read the file named here.
     */
    String strFileName;
    String strLogFileName;
    String line;
    /**
     * Set by the import thread when at least one translation was too long to insert, which
     * triggers writing the log file and the later notice.
     */
    boolean blnUpMax = false;
    /**
     * Search result cap: when a query matches more rows than this, a single notice row is shown
     * instead of the matches.
     */
    int intMaxDataShow = 150;
    /**
     * Number of rows the last import actually inserted; zero makes the finishing toast say all the
     * data already exists.
     */
    int intCount = 0;
    int intLineNow = 0;
    clsSQLite dbWrite;
    private String blockCharacterSet = "'";
    boolean blnDecodeError = false;

    /**
     * Input filter on the search box. Returning an empty string discards the inserted text, and
     * returning null keeps it unchanged. The test asks whether the inserted text is contained in
     * blockCharacterSet, so typing a lone apostrophe is dropped.
     */
    private InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && blockCharacterSet.contains(("" + source))) {
                return "";
            }return null;
        }
    };

    MenuItem itmnIntegration;

    /**
     * Permission, folder and action bar come first, then the views are bound. The database helper
     * is built before the text watcher is attached, because every text change calls SearchWord,
     * which reads dbWrite. The table choice and the mode are applied later, in
     * onCreateOptionsMenu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Request code 23 is used for the storage permission here and again in the menu handler.
        // The folder is created right after the request, without waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        23);
                File f = new File(strImportPath);
                if (!f.exists()){f.mkdirs();}
            }
        }

        //Agregar Logo a la barra de aplicaciones
        ActionBar ablActionBar = getSupportActionBar();
        ablActionBar.setLogo(R.mipmap.ic_launcher);
        ablActionBar.setDisplayShowHomeEnabled(true);
        ablActionBar.setDisplayUseLogoEnabled(true);
        ablActionBar.setDisplayShowTitleEnabled(true);
        ablActionBar.setSubtitle(getString(R.string.creator_info));

        // The navigation bar color can only be set on API 21 and above, so older devices keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorBlack));
        }

        ShowAds();
        UserUseTime();
        btnnDataBase = findViewById(R.id.btnDataBase);
        edtnSearch = findViewById(R.id.edtSearch);
        lvwnLista = findViewById(R.id.lvwLista);
        FloatingActionButton btnFloatButton = findViewById(R.id.fabButton);
        // While the empty mode is shown, the box holds the instruction text and is disabled, so
        // the clear action only runs in normal mode.
        btnFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!blnIndication){
                    edtnSearch.setText("");
                    edtnSearch.requestFocus();
                }
            }
        });
        dbWrite = new clsSQLite(this);
        edtnSearch.addTextChangedListener(textWatcherEditText);
        edtnSearch.setFilters(new InputFilter[] { filter });
        edtnSearch.requestFocus();
        btnnDataBase.setOnClickListener(lbtnnOnClick);


        File f = new File(strImportPath);
        if (!f.exists()){f.mkdirs();}

        //Carga SharedPreferences
        shrSetting = getSharedPreferences("Settings",
                Context.MODE_PRIVATE);
        // Shows the last used table name from the "Settings" preferences, or the helper's default
        // name on first launch; SelectTableUse later turns this text into the active table.
        btnnDataBase.setText(shrSetting.getString("DataBase", dbWrite.TABLE_NAME_DEFAULT));
    }

    /**
     * Loads the banner ad. Any failure is ignored, so the screen still works without it.
     */
    private void ShowAds(){
        try{
            AdView adsMain = findViewById(R.id.adsBanner);
            MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
            AdRequest adrRequest = new AdRequest.Builder().build();
            adsMain.loadAd(adrRequest);
        }catch (Exception e){
        }
    }

    /**
     * fncAumentUseTime returns a count. The rate-and-share dialog appears only when that value is
     * exactly 100, 1000 or 10000, so it comes up at most three times.
     */
    private void UserUseTime(){
        clsSharedPreferences shrPreferences = new clsSharedPreferences(this.getApplicationContext());
        switch(shrPreferences.fncAumentUseTime()){
            case 100:
                UseTimeAlert();
                break;
            case 1000:
                UseTimeAlert();
                break;
            case 10000:
                UseTimeAlert();
                break;
        }
    }

    /**
     * Modal rate-and-share prompt. It cannot be dismissed by back or an outside tap, so the user
     * must pick Cancel, Rate (opens the store page) or Share.
     */
    private void UseTimeAlert(){
        final AlertDialog.Builder bdlRateAndShare = new AlertDialog.Builder(this);
        bdlRateAndShare.setMessage(getResources().getString(R.string.para_want_share_app))
                .setCancelable(false)
                .setNeutralButton(getResources().getString(R.string.char_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.char_rate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // We do start the Google Play feature
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.melrizo.ladictionary"));
                        startActivity(rateIntent);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.char_share), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ShareApp();
                        dialog.cancel();
                    }
                });
        AlertDialog alert = bdlRateAndShare.create();
        alert.setTitle(getResources().getString(R.string.frase_rate_and_share));
        alert.show();
    }

    /**
     * Opens a chooser for a plain-text share of the app name and store link. Any exception is
     * ignored, so a failed share leaves the screen as it was.
     */
    private void ShareApp(){
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.para_about_share_app)+
                    "https://play.google.com/store/apps/details?id=com.melrizo.ladictionary");
            startActivity(Intent.createChooser(sendIntent,getString(R.string.frase_choose_app)));
        }catch(Exception e){
        }
    }


    //Menú
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built after onCreate has read the saved table name, so this is where that
        // name becomes the active table and the screen picks its mode from whether the table has
        // rows.
        getMenuInflater().inflate(R.menu.menu, menu);
        itmnIntegration = menu.findItem(R.id.itmIntegration);
        SelectTableUse();
        InitMode();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Normal mode (false) enables a one-line, editable search box and shows the keyboard. Empty
     * mode (true) turns the box into a read-only yellow message that names the import folder, and
     * hides the keyboard.
     */
    private void SelectGUIMode(boolean selection){
        //false: Normal, true: Empty
        if (!selection){
            edtnSearch.setEnabled(true);
            edtnSearch.setSingleLine(true);
            edtnSearch.setTextColor(getResources().getColor(R.color.colorBlack));
            edtnSearch.setBackground(ContextCompat.getDrawable(this,R.drawable.edittext_theme));
            edtnSearch.setText("");
            edtnSearch.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_search,0);
            blnIndication = false;
            setSoftKeyboardVisible(true);
        }else{
            //Empty.
            //Antes de resetear se inserta el valor de instrucción.
            dbWrite.insertData("SampleUser","SampleUser");
            // The sample row is inserted before tblReset is called, and this order is kept
            // whenever the empty mode is entered.
            dbWrite.tblReset();
            edtnSearch.setEnabled(false);
            edtnSearch.setSingleLine(false);
            edtnSearch.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            edtnSearch.setTextColor(getResources().getColor(R.color.colorYellow));
            edtnSearch.setBackgroundResource(0);
            // Setting this text also fires the text watcher, so SearchWord runs once on the
            // message text.
            edtnSearch.setText(getResources().getString(R.string.para_database_no_thing, strImportPath));
            edtnSearch.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            blnIndication = true;
            setSoftKeyboardVisible(false);
        }
    }

    /**
     * Sets the window's soft input mode as well as showing or hiding the keyboard now, so the
     * state holds when the window regains focus.
     */
    private void setSoftKeyboardVisible(boolean setVisible) {
        if (setVisible){
            getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.
                            SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            InputMethodManager imm =(InputMethodManager)this.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
        } else {
            getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.
                            SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager imm = (InputMethodManager)this.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edtnSearch.getWindowToken(), 0);
        }
    }

    /**
     * Returns whether the active table has rows, and applies the matching mode as a side effect;
     * onActivityResult uses the return value to decide whether to restore the search.
     */
    private boolean InitMode(){
        //Preguntar si tiene datos o no.
        if (!dbWrite.tblHasValue()){
            SelectGUIMode(true);
            return false;
        }else{
            SelectGUIMode(false);
            return true;
        }
    }

    //Resultado de un intento
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs when DatabaseActivity returns. The box is cleared first, then the table name is
        // settled, the mode is re-chosen, the name is saved, and last the earlier search is
        // restored.
        ClearText();

        // Only request code 1 (DatabaseActivity) changes the button text. OK takes the table name
        // from the "result" extra. Cancel keeps the current name unless tblExist says that table
        // is gone, in which case it falls back to the default table.
        switch(requestCode) {
            case(1):
                if (resultCode == Activity.RESULT_OK){
                    //Resultado Positivo.
                    String strResultTable = data.getStringExtra("result");
                    btnnDataBase.setText(strResultTable);
                }
                if (resultCode == Activity.RESULT_CANCELED){
                    //Cancelado.
                    if (!dbWrite.tblExist(btnnDataBase.getText().toString())){
                        btnnDataBase.setText(dbWrite.TABLE_NAME_DEFAULT);
                    }
                }
                break;
        }
        SelectTableUse();
        boolean blnhasValue = InitMode();
        // commit writes the preference synchronously, so the saved name matches the button before
        // the screen continues.
        SharedPreferences.Editor shrEditor = shrSetting.edit();
        shrEditor.putString("DataBase",btnnDataBase.getText().toString());
        shrEditor.commit();
        // Restores the search only when the table has rows and normal mode is shown. setText fires
        // the watcher, and SearchWord is then called once more directly.
        if (blnhasValue && !TextUtils.isEmpty(strSearchWord) && !blnIndication){
            edtnSearch.setText(strSearchWord);
            SearchWord();
        }
        // Selecting all the restored text lets the next keystroke replace it rather than append to
        // it.
        edtnSearch.requestFocus();
        edtnSearch.selectAll();
    }

    View.OnClickListener lbtnnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the current search before leaving, so onActivityResult can run it again
            // against the table the user picked.
            strSearchWord = edtnSearch.getText().toString();
            Intent intent = new Intent(MainActivity.this, DatabaseActivity.class);
            startActivityForResult(intent,1);
            overridePendingTransition(R.anim.open_enter_intent, R.anim.open_exit_intent);
            setSoftKeyboardVisible(false);
        }
    };

    /**
     * Copies the button's table name into the database helper; every later query and insert goes
     * to the table set here.
     */
    private void SelectTableUse(){
        if (btnnDataBase.getText().toString().equals(dbWrite.TABLE_NAME_DEFAULT)){
            dbWrite.setTABLE_NAME(dbWrite.TABLE_NAME_DEFAULT);
        }else{
            //Instrucción para seleccionar la base de datos que se va a usar.
            dbWrite.setTABLE_NAME(btnnDataBase.getText().toString());
        }
    }

    /**
     * The About item opens AboutActivity. Import needs storage permission: without it, a request
     * is made only when the system says a rationale should be shown, and with it, the file picker
     * opens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()){
            case R.id.itmAbout:
                GoActivityWithAnimationMove();
                return true;
            case R.id.itmIntegration:
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                23);
                    }
                }else{
                    SelectFile();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void GoActivityWithAnimationMove(){
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.open_enter_intent, R.anim.open_exit_intent);
    }

    /**
     * Empties the box, moves focus to it from the table button, and forces the keyboard open.
     */
    private void ClearText(){
        edtnSearch.setText("");
        btnnDataBase.clearFocus();
        edtnSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtnSearch, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Accepts only names ending in ".txt"; the check is case-sensitive, so "words.TXT" is left out
     * of the list.
     */
    FileFilter filefilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if(file.getName().endsWith(".txt")){
                return true;
            }return false;
        }
    };

    /**
     * Re-applies the table name, then lists the import folder's .txt files in a picker. If the
     * table already has rows, a second dialog asks whether to integrate the file or replace the
     * table. If it is empty, it only asks for confirmation. Either path stores the chosen name in
     * strFileName before reading.
     */
    private void SelectFile(){
        SelectTableUse();
        AlertDialog.Builder abdFile = new AlertDialog.Builder(this);
        abdFile.setTitle(getResources().getString(R.string.para_select_file, strImportPath));

        (new File(strImportPath)).mkdirs();
        // The directory is created just before listing, so a missing folder yields an empty
        // picker.
        File listFile[] = (new File(strImportPath)).listFiles(filefilter);
        final ArrayList<String> arynFileName = new ArrayList<>();

        for (File file : listFile) {
            arynFileName.add(file.getName());
        }

        if (dbWrite.tblHasValue()){
            abdFile.setItems(arynFileName.toArray(new CharSequence[arynFileName.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    strFileName = arynFileName.get(which);
                    DialogInterface.OnClickListener dclListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int iAction) {
                            switch (iAction){
                                // Integration (the positive button) imports into the existing
                                // rows. Replace (the neutral button) goes through one more
                                // confirmation first.
                                case DialogInterface.BUTTON_POSITIVE:
                                    SelectReplaceOrIntegration(false);
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    SelectReplaceOrIntegration(true);
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle(getResources().getString(R.string.char_ask));
                    alert.setMessage(getResources().getString(R.string.para_ask_data_integration_or_replace, btnnDataBase.getText()));
                    alert.setNeutralButton(getResources().getString(R.string.char_replace), dclListener);
                    alert.setPositiveButton(getResources().getString(R.string.char_integration), dclListener);
                    alert.show();
                }
            });
            abdFile.show();
        }else{
            abdFile.setItems(arynFileName.toArray(new CharSequence[arynFileName.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    strFileName = arynFileName.get(which);
                    DialogInterface.OnClickListener dclListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int iAction) {
                            switch (iAction){
                                case DialogInterface.BUTTON_POSITIVE:
                                    CallReadProcess();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle(getResources().getString(R.string.char_ask));
                    alert.setMessage(getResources().getString(R.string.para_ask_data_to_write, strFileName));
                    alert.setPositiveButton(getResources().getString(R.string.char_yes), dclListener);
                    alert.setNegativeButton(getResources().getString(R.string.char_no), dclListener);
                    alert.show();
                }
            });
            abdFile.show();
        }
    }

    /**
     * Replace asks once more, then calls tblReset before reading the file. Integration reads
     * straight away; duplicate pairs are skipped later, inside the import thread.
     */
    private void SelectReplaceOrIntegration(boolean replace){
        if (replace){
            DialogInterface.OnClickListener dclListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int iAction) {
                    switch (iAction){
                        case DialogInterface.BUTTON_POSITIVE:
                            dbWrite.tblReset();
                            CallReadProcess();
                            break;
                    }
                }
            };
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.char_ask));
            alert.setMessage(getResources().getString(R.string.para_ask_data_to_replace, btnnDataBase.getText()));
            alert.setPositiveButton(getResources().getString(R.string.char_yes),dclListener);
            alert.setNegativeButton(getResources().getString(R.string.char_no),dclListener);
            alert.show();
        }else{
            CallReadProcess();
        }
    }

    /**
     * Starts the import only when getCharset reports "Unicode", that is, when the file begins with
     * bytes FF FE. Any other result shows a decode error, and exceptions such as an unreadable
     * file are ignored.
     */
    private void CallReadProcess(){
        //Leer File.
        File fileImport = new File(strImportPath,strFileName);
        try {
            String strUnicode = getCharset(fileImport).toUpperCase();
            if (strUnicode.equals("UNICODE")){
                new thrRead().start();
            }else{
                showMessage(getResources().getString(R.string.char_error),
                    getResources().getString(R.string.para_file_decode_error, strFileName));
            }
        }catch (Exception e){}
    }

    /**
     * Reads up to 10 leading bytes and matches their hex form against byte-order marks. EF BB BF
     * gives UTF-8, FE FF 00 gives UTF-16BE, FF FE gives "Unicode", and anything else returns
     * "GBK". Example: a file starting FF FE 5B 00 gives "FFFE5B00…", which returns "Unicode".
     */
    private String getCharset(File file) throws IOException {
        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(file));
        byte[] buffer = new byte[10];
        bin.read(buffer, 0, buffer.length);
        bin.close();
        String head = toHex(buffer);
        String code = "GBK";
        if(head.startsWith("EFBBBF")){
            code = "UTF-8";
        }else if(head.startsWith("FEFF00")){
            code = "UTF-16BE";
        }else if(head.startsWith("FFFE")){
            code = "Unicode"; // UTF-16LE
        }
        return code;
    }

    /**
     * Builds two uppercase hex digits per byte. Java bytes are signed, so negatives are shifted up
     * by 256: byte -17 becomes 239, giving "EF". Values below 16 get a leading zero, so 5 becomes
     * "05".
     */
    public String toHex(byte[] bytes) {
        StringBuffer	 stringBuffer = new StringBuffer("");
        int l = bytes.length;
        for(int i = 0 ; i < l; i++){
            int v = bytes[i];
            if(v < 0){
                v += 256;
            }
            if(v < 16){
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toHexString(v));
        }
        return stringBuffer.toString().toUpperCase();
    }

    /**
     * Shows a cancelable message dialog whose OK button does nothing beyond closing it.
     */
    public void showMessage(String strTitle, String strMessage){
        DialogInterface.OnClickListener dclListener = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        AlertDialog.Builder msg = new AlertDialog.Builder(this);
        msg.setCancelable(true);
        msg.setTitle(strTitle);
        msg.setMessage(strMessage);
        msg.setPositiveButton(getResources().getString(R.string.char_accept),dclListener);
        msg.show();
    }

    /**
     * Import worker. It is built on the UI thread, so its Handler is bound to the main looper and
     * the spinner is shown before start(). run then reads the file off the UI thread and posts the
     * final UI work back through that Handler.
     */
    class thrRead extends Thread{
        Handler handler = new Handler();
        ProgressDialog process = new ProgressDialog(MainActivity.this);
        thrRead(){
            process.setMessage(getResources().getString(R.string.ext_writting_ellipses));
            process.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            process.setCancelable(false);
            process.show();
        }
        @Override
        public void run(){
            // The counters are reset on each run because they are fields shared with the UI. The
            // log name swaps the last extension, so "words.txt" becomes "words.log".
            try {
                blnUpMax = false;
                intCount = 0;
                strLogFileName = strFileName.substring(0,strFileName.lastIndexOf(".")) + ".log";
                File fileImport = new File(strImportPath,strFileName);
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(new FileInputStream(fileImport),"UNICODE"));
                // Each line must hold "[original],[translation]". For example, "[你好],[hola]"
                // yields group 1 "你好" and group 2 "hola". Lines with no match are skipped, and
                // only the first pair on a line is read.
                Pattern pattern  = Pattern.compile("\\[(.*?)\\],\\[(.*?)\\]");
                StringBuilder strSetUpMax = new StringBuilder();
                intLineNow = 0;
                while ((line=br.readLine())!=null){

                    Matcher matcher = pattern.matcher(line);
                    try {
                        if (matcher.find()) {
                            Cursor cursor;
                            String strOriginal = matcher.group(1);
                            String strTraduction = matcher.group(2);
                            // Apostrophes are turned into double quotes before both values are
                            // placed inside single-quoted SQL literals in the duplicate check.
                            strOriginal = strOriginal.replace('\'','\"');
                            strTraduction = strTraduction.replace('\'','\"');
                            // Translations of 255 characters or more are not inserted; the whole
                            // source line is collected for the .log file instead.
                            if (strTraduction.length() < 255){
                                cursor = dbWrite.getWhereData (dbWrite.CHINESE + "='" + strOriginal +
                                        "' AND " + dbWrite.SPANISH + "='" + strTraduction + "'");
                                // Inserts only when no row already has this exact pair, so
                                // repeating an import adds nothing; intCount counts only the new
                                // rows.
                                if (cursor == null) {
                                    intCount++;
                                    dbWrite.insertData(strOriginal, strTraduction);
                                } else {
                                    if (cursor.getCount() == 0) {
                                        intCount++;
                                        dbWrite.insertData(strOriginal, strTraduction);
                                    }
                                    cursor.close();
                                }
                            }else{
                                strSetUpMax.append(line).append("\n");
                                blnUpMax = true;
                            }
                        }
                    }catch (Exception e){
                        // A failure on one line is printed and the loop moves on, so the rest of
                        // the file is still imported.
                        e.printStackTrace();
                    }
                }
                br.close();
                // The log is written only when something was too long. FileOutputStream overwrites
                // any earlier log with the same name.
                if (blnUpMax){
                    File fileLog = new File(strImportPath, strLogFileName);
                    try {
                        fileLog.createNewFile();
                        FileOutputStream fosLog = new FileOutputStream(fileLog);
                        OutputStreamWriter oswrLog = new OutputStreamWriter(fosLog);
                        oswrLog.append(strSetUpMax.toString());
                        oswrLog.close();
                        fosLog.flush();
                        fosLog.close();
                    }catch (IOException ioe){

                    }
                }

                // Runs on the main thread. It closes the spinner, reports the insert count, leaves
                // empty mode when rows were added, and then points to the log if lines were left
                // out.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        process.dismiss();
                        if (intCount == 0){
                            Toast.makeText(MainActivity.this,
                                    getResources().getString(R.string.para_all_data_exist), Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(MainActivity.this,
                                    getResources().getString(R.string.para_integration_success, String.valueOf(intCount)), Toast.LENGTH_LONG).show();
                            SelectGUIMode(false);
                        }
                        if (blnUpMax){
                            showMessage(getResources().getString(R.string.frase_data_too_long),
                                    getResources().getString(R.string.para_data_save_to_log, strImportPath, strLogFileName));
                        }
                    }
                });
            }catch (IOException ioe){
                // A read failure closes the spinner without showing any toast or dialog.
                ioe.printStackTrace();
                process.dismiss();
            }
        }
    }

    /**
     * Only onTextChanged is used, so each edit, including programmatic setText calls, runs a new
     * search.
     */
    TextWatcher textWatcherEditText = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            SearchWord();
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Picks the column to match from the first character. If its code is 255 or lower, it searches
     * SPANISH. For example, 'h' (104) in "hola" goes to SPANISH, while '你' (20320) goes to
     * CHINESE. The matched column is selected first, so index 0 is always the language the user
     * typed.
     */
    private void SearchWord(){
        String strWord = edtnSearch.getText().toString();
        // An empty box clears the list instead of matching every row with LIKE '%%'.
        if (TextUtils.isEmpty(strWord)){
            lvwnLista.setAdapter(null);
            return;
        }
        // Escape single quotes for the SQL literal.
        String strQuery = strWord.replace("'", "''");
        Cursor cursor;
        // The query text is wrapped in % on both sides, so it matches anywhere within the stored
        // value.
        if (strWord.charAt(0) <= 255){
            cursor = dbWrite.getWhereDataDetail(dbWrite.SPANISH + "," + dbWrite.CHINESE, dbWrite.SPANISH + " LIKE '%" + strQuery + "%'");
        }else{
            cursor = dbWrite.getWhereDataDetail(dbWrite.CHINESE + "," + dbWrite.SPANISH, dbWrite.CHINESE + " LIKE '%" + strQuery + "%'");
        }
        if (cursor == null){return;}
        final ArrayList<HashMap<String,String>> arylList = new ArrayList<HashMap<String, String>>();
        // More than intMaxDataShow matches (for example, 151) shows a single notice row, and no
        // match rows are built.
        if (cursor.getCount() > intMaxDataShow){
            HashMap<String, String> mapList = new HashMap<String, String>();
            mapList.put("original","");
            mapList.put("traduction",getResources().getString(R.string.para_too_long_not_show, String.valueOf(intMaxDataShow)));
            arylList.add(mapList);
        }else{
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                HashMap<String, String> mapList = new HashMap<String, String>();
                // The "> " and "  " prefixes tell the typed-language line apart from its
                // translation in each list item.
                mapList.put("original","> " + cursor.getString(0).toString());
                mapList.put("traduction","  " + cursor.getString(1).toString());
                arylList.add(mapList);
            }
        }
        cursor.close();
        // The two map keys are bound, in order, to the two TextViews of view_item.
        SimpleAdapter adpterSimple = new SimpleAdapter(this,arylList,R.layout.view_item,
                new String[]{"original", "traduction"},
                new int[]{R.id.txvOriginal, R.id.txvTraduction});
        lvwnLista.setAdapter(adpterSimple);
    }
}
