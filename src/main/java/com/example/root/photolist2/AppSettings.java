/*
 * Shows and edits the app's settings, kept as name/value rows in the AppSettings table of the
 * shared MainActivity.DB. onCreate fills the form from those rows and puts the device's Android ID
 * in a locked field. Save asks for confirmation, then deletes every row and inserts one row per
 * setting. It then copies the same values into MainActivity's static Cur* fields, so the running
 * app uses them without reading the table again. onCreate reads MainActivity.DB directly, so that
 * database has to be set up before this screen opens.
 */
package com.example.root.photolist2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.List;

public class AppSettings extends Activity {

    /**
     * Bound once in onCreate; the click handlers read their current text when Save is confirmed.
     */
    private EditText edDevId, edFtpUser, edFtpPwd, edFtpPort, edFtpAddr, edHttpAddr, edFtpFolder;
    private EditText edUserSurname, edUserFirstname, edUserSecondname;
    private Spinner spinnerLineRadius, spinnerTileSource;
    private Button btnSave;

    /**
     * Static, so one adapter is shared by every instance of this screen and replaced on each
     * onCreate.
     */
    private static ArrayAdapter<String> adapter_area;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_settings);

        edDevId = (EditText) findViewById(R.id.user_name);
        edFtpUser = (EditText) findViewById(R.id.ftp_user_name);
        edFtpPwd = (EditText) findViewById(R.id.ftp_password);
        edFtpPort = (EditText) findViewById(R.id.ftp_port);
        edFtpAddr = (EditText) findViewById(R.id.ftp_address);
        edHttpAddr = (EditText) findViewById(R.id.http_address);
        edFtpFolder = (EditText) findViewById(R.id.ftp_folder);

        edUserSurname = (EditText) findViewById(R.id.user_surname);
        edUserFirstname = (EditText) findViewById(R.id.user_firstname);
        edUserSecondname = (EditText) findViewById(R.id.user_secondname);

        spinnerLineRadius = (Spinner) findViewById(R.id.spinner_line_radius);
        spinnerTileSource = (Spinner) findViewById(R.id.spinner_tile_source);


        btnSave = (Button) findViewById(R.id.btn_save_settings);

        // The load loop below has no branch for user_id, so this field always shows the live
        // Android ID rather than the stored one; disabling it keeps the saved user_id equal to the
        // device ID.
        edDevId.setText(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        edDevId.setEnabled(false);

        Globals glb = new Globals();
        List<String> list_area = glb.get_area_list();
        // A presized array makes toArray fill it in place and return the same array.
        String[] arr_area = new String[list_area.size()];
        list_area.toArray(arr_area);
        adapter_area = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, arr_area);



        // Each row holds one setting; rows can come in any order, and names with no branch
        // (user_id, app_version) are skipped.
        Cursor rs = MainActivity.DB.rawQuery("SELECT param_name, param_value FROM AppSettings", null);
        // The loop runs getCount times and advances with moveToNext; an empty table gives zero
        // passes, so the fields keep their layout defaults.
        rs.moveToFirst();
        for (int i = 0; i < rs.getCount(); i++) {
            String par = rs.getString(0);
            String val = rs.getString(1);
            // Names are matched exactly and case-sensitively; the two spinners take the position
            // that glb.getIndex returns for the stored text.
            if (par.equals("ftp_addr")) edFtpAddr.setText(val);
            else if (par.equals("ftp_port")) edFtpPort.setText(val);
            else if (par.equals("ftp_pwd")) edFtpPwd.setText(val);
            else if (par.equals("ftp_user")) edFtpUser.setText(val);
            else if (par.equals("ftp_folder")) edFtpFolder.setText(val);
            else if (par.equals("http_addr")) edHttpAddr.setText(val);
            else if (par.equals("user_surname")) edUserSurname.setText(val);
            else if (par.equals("user_firstname")) edUserFirstname.setText(val);
            else if (par.equals("user_secondname")) edUserSecondname.setText(val);
            else if (par.equals("line_radius")) spinnerLineRadius.setSelection(glb.getIndex(spinnerLineRadius, val));
            else if (par.equals("tile_source")) spinnerTileSource.setSelection(glb.getIndex(spinnerTileSource, val));
            rs.moveToNext();
        }
        // Released once all rows are read; nothing below uses the cursor.
        rs.close();




        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Nothing is written unless the user picks yes; the no button has a null listener
                // and just closes the dialog.
                new AlertDialog.Builder(AppSettings.this)
                        .setTitle("Сохранение")
                        .setMessage("Сохранить настройки?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // When the database is closed, only the error toast shows, and
                                // neither the table nor the Cur* fields change.
                                if (MainActivity.DB.isOpen()) {
                                    // The table is fully rewritten: the delete clears it, then 13
                                    // inserts follow, one per setting name, so no name ends up
                                    // duplicated.
                                    MainActivity.DB.execSQL("DELETE FROM AppSettings;");
                                    // Bound arguments store the field text as typed, including
                                    // empty strings.
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('user_id', ?);", new Object[]{edDevId.getText().toString()});
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('ftp_addr', ?);", new Object[]{edFtpAddr.getText().toString()});
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('ftp_port', ?);", new Object[]{edFtpPort.getText().toString()});
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('ftp_user', ?);", new Object[]{edFtpUser.getText().toString()});
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('ftp_pwd', ?);", new Object[]{edFtpPwd.getText().toString()});
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('ftp_folder', ?);", new Object[]{edFtpFolder.getText().toString()});
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('http_addr', ?);", new Object[]{edHttpAddr.getText().toString()});
                                    // app_version is taken from MainActivity.APP_VERSION on every
                                    // save, not from the form.
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('app_version', '" + MainActivity.APP_VERSION + "');");
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('user_surname', ?);", new Object[]{edUserSurname.getText().toString()});
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('user_firstname', ?);", new Object[]{edUserFirstname.getText().toString()});
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('user_secondname', ?);", new Object[]{edUserSecondname.getText().toString()});
                                    // The spinners store their displayed item text, which the load
                                    // loop turns back into a position through glb.getIndex.
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('line_radius', '" + spinnerLineRadius.getSelectedItem().toString() + "');");
                                    MainActivity.DB.execSQL("INSERT INTO AppSettings (param_name, param_value) VALUES('tile_source', '" + spinnerTileSource.getSelectedItem().toString() + "');");

                                    // These static copies give other screens the new values at
                                    // once; the port stays a String here as well.
                                    MainActivity.CurFtpUser = edFtpUser.getText().toString();
                                    MainActivity.CurFtpPwd = edFtpPwd.getText().toString();
                                    MainActivity.CurFtpAddr = edFtpAddr.getText().toString();
                                    MainActivity.CurHttpAddr = edHttpAddr.getText().toString();
                                    MainActivity.CurFtpPort = edFtpPort.getText().toString();
                                    MainActivity.CurFtpFolder = edFtpFolder.getText().toString();
                                    MainActivity.CurUserSurname = edUserSurname.getText().toString();
                                    MainActivity.CurUserFirstname = edUserFirstname.getText().toString();
                                    MainActivity.CurUserSecondname = edUserSecondname.getText().toString();
                                    MainActivity.CurLineRadius = spinnerLineRadius.getSelectedItem().toString();
                                    MainActivity.CurTileSourceName = spinnerTileSource.getSelectedItem().toString();

                                    Toast.makeText(AppSettings.this, "Сохранено", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(AppSettings.this, "Нет подключения к локальной БД", Toast.LENGTH_LONG).show();
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        // Keeps the soft keyboard closed when the screen opens, so the form is not covered until a
        // field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
