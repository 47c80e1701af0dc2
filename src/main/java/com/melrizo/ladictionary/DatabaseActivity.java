/*
 * Lets the user pick, create, rename, remove or clear tables in the dictionary database, and
 * returns the chosen table name to the caller. The list always starts with two fixed rows, index 0
 * for creating a new table and index 1 for the default table, followed by the other tables in name
 * order. Taps and long taps store the row in intPosition and open a chain of dialogs that read it
 * back later, together with blnRename and edtnText. Each path that settles on a table ends in
 * CloseDBActivity, which returns the name as the "result" extra with RESULT_OK.
 */
package com.melrizo.ladictionary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class DatabaseActivity extends AppCompatActivity {

    /**
     * Database helper; its TABLE_NAME is set before tblReset to create or empty a specific table.
     */
    clsSQLite dbWrite;

    ListView lvwnLista;
    /**
     * Backing list of aadList; its indexes match ListView positions, so
     * arlList.remove(intPosition) drops the row the user pressed.
     */
    ArrayList<String> arlList;
    ArrayAdapter<String> aadList;

    /**
     * Label of row 0, read from resources in onCreate; it is shown in the list but is not a table
     * name.
     */
    String strNewTable = "";
    /**
     * Row last tapped or long-tapped; dialog callbacks run later and use it to look up the table
     * name, so it must stay unchanged while a dialog chain is open.
     */
    int intPosition = 0;
    /**
     * True only between choosing Rename and confirming the input dialog; it tells the input
     * dialog's OK handler to rename instead of creating a table.
     */
    boolean blnRename = false;
    /**
     * Kept as a field so the input dialog's button listener can read the typed text.
     */
    EditText edtnText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);

        //Cambiar icono de Actionbar por el logo de la app.
        ActionBar aB = getSupportActionBar();
        aB.setLogo(R.mipmap.ic_launcher);
        aB.setDisplayShowHomeEnabled(true);
        aB.setDisplayUseLogoEnabled(true);

        //Permitir retornar hacia atras en ActionBar.
        aB.setDisplayHomeAsUpEnabled(true);
        aB.setSubtitle(getString(R.string.creator_info));


        //Cambiar color a NavigationBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorMelriZo));
        }


        ShowAds();


        lvwnLista = findViewById(R.id.lvwList);
        dbWrite = new clsSQLite(this);
        // Returns null when the database file does not exist yet; the list then holds only the two
        // fixed rows.
        Cursor cusData = dbWrite.getAllTablesNamesOrder();
        strNewTable = getResources().getString(R.string.ext_new_database);
        arlList = new ArrayList<String>();
        aadList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arlList);
        // Order matters: the new-table row must be index 0 and the default table index 1, because
        // the click handlers test those positions.
        arlList.add(strNewTable);
        arlList.add(dbWrite.TABLE_NAME_DEFAULT);

        if (cusData != null) {
            for (cusData.moveToFirst(); !cusData.isAfterLast(); cusData.moveToNext()) {
                String strCellData = cusData.getString(0);
                // Skips android_metadata, which the Android database layer adds itself, and the
                // default table already placed at index 1. Example: tables android_metadata,
                // DEFAULT_DB, Nouns, Verbs give rows new, DEFAULT_DB, Nouns, Verbs.
                if (!(strCellData.equals("android_metadata") || strCellData.equals(dbWrite.TABLE_NAME_DEFAULT))) {
                    arlList.add(strCellData);
                }
            }
            cusData.close();
        }
        lvwnLista.setAdapter(aadList);

        lvwnLista.setOnItemClickListener(lvwnOnItemClick);
        lvwnLista.setOnItemLongClickListener(lvwnOnItemLongClick);
    }

    private void ShowAds() {
        // Failures while setting up or loading the banner are caught and ignored, so the list
        // still works without an ad.
        try {
            AdView adsBanner = findViewById(R.id.adsBanner);
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            AdRequest adrRequest = new AdRequest.Builder().build();
            adsBanner.loadAd(adrRequest);
        } catch (Exception exc) {

        }
    }


    AdapterView.OnItemClickListener lvwnOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            intPosition = pos;
            // Row 0 opens an empty input dialog in create mode; any other row returns its text as
            // the chosen table.
            if (intPosition == 0) {
                blnRename = false;
                showInputMessage("");
            } else {
                CloseDBActivity(lvwnLista.getAdapter().getItem(intPosition).toString());
            }
        }
    };

    AdapterView.OnItemLongClickListener lvwnOnItemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
            intPosition = pos;
            // Row 1 can only be cleared, rows above 1 may be renamed or removed, and row 0 does
            // nothing; returning true in every case consumes the long press.
            if (intPosition == 1) {
                showClearMessage();
            } else if (intPosition > 1) {
                showActionMessage();
            }
            return true;
        }
    };


    /**
     * Puts the table name in the "result" extra, sets RESULT_OK and finishes with the close
     * animation; the caller reads the name from its activity result.
     */
    public void CloseDBActivity(String strData) {
        Intent intent = new Intent();
        intent.putExtra("result", strData);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.close_enter_intent, R.anim.close_exit_intent);
    }


    public void showMessage(String title, String message) {
        DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface Dialog, int which) {
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.char_accept), dc);
        builder.show();
    }

    public void showInputMessage(String strValue) {
        DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface Dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The typed text is upper-cased before comparing, so "default_db" or
                        // "Default_Db" is refused just like "DEFAULT_DB".
                        if (edtnText.getText().toString().toUpperCase().equals(dbWrite.TABLE_NAME_DEFAULT)) {
                            showMessage(getResources().getString(R.string.char_error), getResources().getString(R.string.para_same_default_database_name_error));
                        } else {
                            if (blnRename) {
                                blnRename = false;
                                // Renames the table shown at intPosition to the typed name; the
                                // old name is read from the adapter, so intPosition must still be
                                // the long-pressed row.
                                dbWrite.tblRename(lvwnLista.getAdapter().getItem(intPosition).toString(), edtnText.getText().toString());
                            } else {
                                // Create mode: point the helper at the new name, then tblReset
                                // drops any table with that name and creates it empty. Typing
                                // Verbs when Verbs already exists leaves an empty Verbs table.
                                dbWrite.setTABLE_NAME(edtnText.getText().toString());
                                dbWrite.tblReset();
                            }
                            // Both modes return the typed name, so the caller switches to the new
                            // or renamed table.
                            CloseDBActivity(edtnText.getText().toString());
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // These margins are in pixels and keep the text field from touching the dialog edges.
        params.leftMargin = 75;
        params.rightMargin = 75;

        edtnText = new EditText(this);
        edtnText.setGravity(Gravity.LEFT | Gravity.TOP);
        edtnText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // setLines and setMaxLines of 1 keep the field on one line despite the multi-line flag.
        edtnText.setLines(1);
        edtnText.setMaxLines(1);
        edtnText.setLayoutParams(params);
        edtnText.setText(strValue);

        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String strMatcher = "[a-zA-Z_]+";
                // An empty source, as on deletion, is let through before the regex test, which
                // needs at least one character.
                if (source.equals("")) {
                    return source;
                }
                if (source.toString().matches(strMatcher)) {
                    return source;
                } else {
                    return "";
                }
            }
        };

        edtnText.setFilters(new InputFilter[]{filter});
        container.addView(edtnText);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.char_ask));
        builder.setMessage(getResources().getString(R.string.para_database_name_restrict));
        builder.setPositiveButton(getResources().getString(R.string.char_accept), dc);
        builder.setNegativeButton(getResources().getString(R.string.char_cancel), dc);
        builder.setView(container);
        builder.show();
    }

    public void showActionMessage() {
        DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface Dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        blnRename = true;
                        // Rename reuses the input dialog, pre-filled with the current name;
                        // blnRename is set first so OK renames instead of creating.
                        showInputMessage(lvwnLista.getAdapter().getItem(intPosition).toString());
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    // The neutral button is Remove and leads to a second confirmation in
                    // showAskMessage before anything is dropped.
                    case DialogInterface.BUTTON_NEUTRAL:
                        showAskMessage();
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.char_ask));
        builder.setMessage(getResources().getString(R.string.para_ask_database_rename_or_remove, lvwnLista.getAdapter().getItem(intPosition).toString()));
        builder.setPositiveButton(getResources().getString(R.string.char_rename), dc);
        builder.setNeutralButton(getResources().getString(R.string.char_remove), dc);
        builder.show();
    }

    public void showAskMessage() {
        DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface Dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The table name is read from the adapter before arlList.remove; in the
                        // other order it would drop the table of the row that moved into this
                        // position.
                        dbWrite.tblDelete(lvwnLista.getAdapter().getItem(intPosition).toString());
                        arlList.remove(intPosition);
                        // Refreshes the ListView so the removed row disappears and later rows
                        // shift up one position.
                        aadList.notifyDataSetChanged();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.char_ask));
        builder.setMessage(getResources().getString(R.string.para_ask_database_remove, lvwnLista.getAdapter().getItem(intPosition).toString()));
        builder.setPositiveButton(getResources().getString(R.string.char_accept), dc);
        builder.setNegativeButton(getResources().getString(R.string.char_cancel), dc);
        builder.show();
    }

    public void showClearMessage() {
        DialogInterface.OnClickListener dc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface Dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Clearing targets the default table: TABLE_NAME is set back to it and
                        // tblReset drops and recreates it empty; the activity stays open.
                        dbWrite.setTABLE_NAME(dbWrite.TABLE_NAME_DEFAULT);
                        dbWrite.tblReset();
                        Toast.makeText(DatabaseActivity.this, getResources().getString(R.string.frase_clear_success), Toast.LENGTH_SHORT).show();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.char_ask));
        builder.setMessage(getResources().getString(R.string.para_ask_database_clear, dbWrite.TABLE_NAME_DEFAULT));
        builder.setPositiveButton(getResources().getString(R.string.char_yes), dc);
        builder.setNegativeButton(getResources().getString(R.string.char_no), dc);
        builder.show();
    }


    //ArrowBar arriba y atras.
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes without setResult, so the caller gets a cancelled result;
        // the close animation is applied afterwards.
        super.onBackPressed();
        overridePendingTransition(R.anim.close_enter_intent, R.anim.close_exit_intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow behaves like back: finish with no result and the same close
                // animation.
                finish();
                overridePendingTransition(R.anim.close_enter_intent, R.anim.close_exit_intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
