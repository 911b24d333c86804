/*
 * Opens or creates the app's SQLite tables, loads the settings rows into public static fields, and
 * lists the road objects in the database. Most of the app's state sits in these public statics:
 * the database handle, the SQL filter, the GUID of the chosen object, the settings and the latest
 * location fixes. onCreate must open the database before load_settings reads from it, and must
 * build the list adapter before onResume calls update_list. A tap on a row stores that row's GUID
 * and opens RoadObject; a long press opens ObjectEditor instead.
 */
package com.example.root.photolist2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The launcher: opens the local database, loads the settings, follows the location and lists the
 * road objects that CurSqlWhere lets through.
 */
public class MainActivity extends Activity {

    public static SQLiteDatabase DB;
    /**
     * This fragment is joined into the query in update_list as it stands, so it must always be a
     * complete SQL condition; "AND" follows it directly.
     */
    public static String CurSqlWhere = "(deleted = 0) ";

    /**
     * Read by the screens started from the list. The new-object button sets it to "" before it
     * opens RoadObject.
     */
    public static String CurEditObjectGUID = "";
    public static String CurEditAddr = "";
    public static String CurEditName = "";
    public static String CurEditNumber = "";

    public static String CurUserId = "";
    public static String CurFtpUser = "";
    public static String CurFtpPwd = "";
    public static String CurFtpAddr = "";
    public static String CurFtpPort = "";
    public static String CurFtpFolder = "";
    public static String CurHttpAddr = "";
    public static String CurUserSurname = "";
    public static String CurUserFirstname = "";
    public static String CurUserSecondname = "";
    /**
     * These defaults stay in place unless AppSettings has a line_radius or tile_source row.
     */
    public static String CurLineRadius = "1";
    public static String CurTileSourceName = "OSM";

    public static String APP_VERSION = "1.0";
    public static int WND_WIDTH = 480;
    public static int MAP_MODE = 1;
    public static TextToSpeech TTS;

    // GPS provider fix, and the network provider's.
    public static String GEO_LAT_Y_GPS = "";
    public static String GEO_LON_X_GPS = "";
    public static String GEO_LAT_Y = "";
    public static String GEO_LON_X = "";

    public static boolean DEBUG_MODE = false;
    public static boolean CRYPTO_MODE = false;
    public static String secretKey = "pHoToLiSt2-KeY16";

    private final List<String> listGuids = new ArrayList<String>();
    private ArrayAdapter<String> listAdapter;

    /**
     * A GPS fix goes into the *_GPS pair, and a fix from any other provider goes into the plain
     * pair. Both are kept as decimal strings.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                GEO_LAT_Y_GPS = String.valueOf(location.getLatitude());
                GEO_LON_X_GPS = String.valueOf(location.getLongitude());
            } else {
                GEO_LAT_Y = String.valueOf(location.getLatitude());
                GEO_LON_X = String.valueOf(location.getLongitude());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        open_database();
        load_settings();

        // Set on every onCreate, overwriting the 480 default.
        WND_WIDTH = getResources().getDisplayMetrics().widthPixels;
        TTS = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language is set only when the engine reports SUCCESS; on failure TTS keeps
                // its default language.
                if (status == TextToSpeech.SUCCESS) TTS.setLanguage(new Locale("ru"));
            }
        });
        start_location_updates();

        ListView list = (ListView) findViewById(R.id.list_objects);
        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up because update_list fills listGuids and the adapter in the
                // same loop.
                CurEditObjectGUID = listGuids.get(position);
                startActivity(new Intent(MainActivity.this, RoadObject.class));
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                CurEditObjectGUID = listGuids.get(position);
                startActivity(new Intent(MainActivity.this, ObjectEditor.class));
                return true;
            }
        });

        findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, AppSettings.class));
            }
        });
        findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FilterMainList.class));
            }
        });
        findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MAP_MODE = 1;
                startActivity(new Intent(MainActivity.this, MapWithObjects.class));
            }
        });
        findViewById(R.id.btn_new_object).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurEditObjectGUID = "";
                startActivity(new Intent(MainActivity.this, RoadObject.class));
            }
        });
    }

    /**
     * Rerunning the query on every resume makes changes made on other screens, such as a new
     * filter or a saved object, show when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        update_list();
    }

    private void open_database() {
        DB = openOrCreateDatabase("photolist2.db", MODE_PRIVATE, null);
        DB.execSQL("CREATE TABLE IF NOT EXISTS AppSettings (param_name TEXT, param_value TEXT)");
        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so columns added to this
        // statement never reach an older database file.
        DB.execSQL("CREATE TABLE IF NOT EXISTS RoadObject (object_guid TEXT, create_timestamp INTEGER, "
                + "path_to_files TEXT, name TEXT, number TEXT, address TEXT, object_type_id INTEGER, "
                + "area_id INTEGER DEFAULT 0, gps_location_method TEXT DEFAULT '', status INTEGER, "
                + "lon REAL, lat REAL, photo_exists INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, "
                + "sync_timestamp INTEGER, up_date INTEGER)");
        DB.execSQL("CREATE TABLE IF NOT EXISTS sync_status (name TEXT, number TEXT, address TEXT, "
                + "status INTEGER, sync_timestamp INTEGER)");
    }

    private void load_settings() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device's ANDROID_ID is only the default; a user_id row read below replaces it.
        CurUserId = androidId == null ? "" : androidId;
        Cursor rs = DB.rawQuery("SELECT param_name, param_value FROM AppSettings", null);
        // Unknown param_name values are ignored. If a name appears twice, the row read later wins.
        while (rs.moveToNext()) {
            String par = rs.getString(0);
            // A NULL value is stored as "", so the statics are never null after loading.
            String val = rs.getString(1) == null ? "" : rs.getString(1);
            if (par.equals("user_id")) CurUserId = val;
            else if (par.equals("ftp_addr")) CurFtpAddr = val;
            else if (par.equals("ftp_port")) CurFtpPort = val;
            else if (par.equals("ftp_user")) CurFtpUser = val;
            else if (par.equals("ftp_pwd")) CurFtpPwd = val;
            else if (par.equals("ftp_folder")) CurFtpFolder = val;
            else if (par.equals("http_addr")) CurHttpAddr = val;
            else if (par.equals("user_surname")) CurUserSurname = val;
            else if (par.equals("user_firstname")) CurUserFirstname = val;
            else if (par.equals("user_secondname")) CurUserSecondname = val;
            else if (par.equals("line_radius")) CurLineRadius = val;
            else if (par.equals("tile_source")) CurTileSourceName = val;
        }
        rs.close();
    }

    private void start_location_updates() {
        // On API 23 and later without fine location, this asks for location and camera permissions
        // and stops. onRequestPermissionsResult calls this method again once the first permission
        // is granted.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, 1);
            return;
        }
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Each provider is requested on its own, so a device without one of them still gets
        // updates from the other; a provider's RuntimeException is only logged, at INFO since
        // level 10 ≥ 10. Updates come at most every 1000 ms, with no minimum distance.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                lm.requestLocationUpdates(provider, 1000, 0, locationListener);
            } catch (RuntimeException e) {
                Globals.logmsg("no location provider " + provider + ": " + e.getMessage(), 10);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is ACCESS_FINE_LOCATION in the request above.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) start_location_updates();
    }

    private void update_list() {
        listGuids.clear();
        listAdapter.clear();
        // "IS NOT" keeps rows whose status is NULL, because NULL IS NOT '3' is true, whereas "!="
        // would drop them. Rows with status 3 (STATUS_FROM_CENTER_BKP) are hidden, and the newest
        // create_timestamp comes first.
        Cursor rs = DB.rawQuery("SELECT object_guid, number, name, address FROM RoadObject WHERE "
                + CurSqlWhere + " AND (status IS NOT ?) ORDER BY create_timestamp DESC",
                new String[]{Globals.STATUS_FROM_CENTER_BKP.toString()});
        while (rs.moveToNext()) {
            listGuids.add(rs.getString(0));
            // A NULL column shows as the text "null". A row with number N1, name Имя and address
            // Адрес reads "N1 Имя, Адрес".
            listAdapter.add(rs.getString(1) + " " + rs.getString(2) + ", " + rs.getString(3));
        }
        rs.close();
    }
}
