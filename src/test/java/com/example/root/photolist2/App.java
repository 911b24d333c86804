/*
 * Drives the app under Robolectric for the tests. reset puts the shared statics back to their
 * starting values, main starts MainActivity with location and camera permissions granted, and
 * follow picks up each activity the app starts and builds it with the same intent. object inserts
 * a RoadObject row and writes its XML file into a folder under the app's external Pictures
 * directory; xml builds that file's text. Rows inserted after main appear only once update_list
 * runs again, so open calls backToMain before it taps a row.
 */
package com.example.root.photolist2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Spinner;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Test helpers: the app's statics reset, activities followed as the app starts them, data made. */
final class App {

    /** The radius MainActivity starts with, read before any test changes it. */
    private static final String START_RADIUS = MainActivity.CurLineRadius;

    static void reset() {
        // Closes the previous test's database before main opens a new one.
        if (MainActivity.DB != null) MainActivity.DB.close();
        // FileProvider keeps the roots of the first test's folders; each test has folders of its own.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of leaving stale roots in the cache.
            throw new AssertionError(e);
        }
        // These values match the field initialisers in MainActivity, so each test starts from the
        // same state however the previous test left it.
        MainActivity.CurSqlWhere = "(deleted = 0) ";
        MainActivity.CurEditObjectGUID = "";
        MainActivity.CurEditAddr = "";
        MainActivity.CurEditName = "";
        MainActivity.CurEditNumber = "";
        MainActivity.CurLineRadius = START_RADIUS;
        MainActivity.CurTileSourceName = "OSM";
        MainActivity.CRYPTO_MODE = false;
        MainActivity.GEO_LAT_Y_GPS = "";
        MainActivity.GEO_LON_X_GPS = "";
        RoadObject.objGUID = "";
        RoadObject.ImageNumber = 0;
        RoadObject.RoadSignsList.clear();
        RoadObject.RoadLanesList.clear();
        RoadObject.move_from_center_to_local_storage = false;
        MapWithObjects.RoadSectionPointsList.clear();
        MapWithObjects.coords_category = 0;
        Globals.CurObjectPosition = null;
        SignEditor.CurObject = null;
        LaneEditor.CurObject = null;
    }

    /**
     * Kept so that backToMain can pause and resume the same activity later.
     */
    private static ActivityController<MainActivity> main;

    static MainActivity main() {
        reset();
        // With the permissions already granted, start_location_updates registers listeners instead
        // of requesting permissions and returning early.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** The main screen shown again, as on return from the screen above it. */
    static MainActivity backToMain() {
        // onResume runs update_list, which picks up rows that object inserted after the activity
        // was created.
        main.pause().resume();
        return main.get();
    }

    /** The next activity that the app started, taken from both of the host's records of it. */
    static ShadowActivity.IntentForResult next(Activity from) {
        // This discards the entry in the plain record so that the two records stay in step, and
        // the next call returns the next start from both.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    static ShadowActivity.IntentForResult followed;

    /** Builds the activity that `from` started next, with its intent (kept in `followed`). */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Kept so callers can read the request code and reuse the intent.
        followed = next(from);
        assertEquals(cls.getName(), followed.intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views are ready on
        // return.
        return Robolectric.buildActivity(cls, followed.intent).setup().get();
    }

    /** Taps row `position` of the main list: RoadObject opens on it. */
    static RoadObject open(int position) {
        // Row 0 is the newest object, since update_list orders by create_timestamp descending.
        MainActivity m = backToMain();
        ListView list = m.findViewById(R.id.list_objects);
        // The click runs MainActivity's item listener, which sets CurEditObjectGUID before
        // RoadObject starts.
        list.performItemClick(null, position, 0);
        return follow(m, RoadObject.class);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs work posted to the main looper, such as dialogs shown or lists redrawn by the
        // click.
        ShadowLooper.idleMainLooper();
    }

    /** Chooses a spinner item and lets the screen lay out, so that its listener hears of it. */
    static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // The spinner reports a selection through a posted callback, so the looper is advanced by
        // a second for that callback to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Lets `button` start the camera (a camera app registered, free space reported) and answers with a JPEG. */
    static File shoot(Activity a, int button, File into) throws IOException {
        // Reports space for the Pictures directory, so a free-space check made there sees room for
        // the photo.
        ShadowStatFs.registerStats(pictures(), 100000, 100000, 100000);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Without a matching ResolveInfo, no activity would resolve the capture intent under
        // Robolectric.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(a, button);
        Intent capture = next(a).intent;
        assertEquals(capture.toString(), MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File shot = null;
        // Takes the empty .jpg that the click left in `into`; if several match, the last one
        // listed wins. If none match, shot stays null and jpeg throws.
        for (File f : into.listFiles()) if (f.getName().endsWith(".jpg") && f.length() == 0) shot = f;
        jpeg(shot, 40, 30);
        // The result has no data intent, so the picture exists only in the file written above.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        return shot;
    }

    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static File pictures() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** A RoadObject row with its folder under Pictures/<place>/ holding <guid>.xml. */
    static File object(String guid, int status, String place, String number, String name, String address, String xml) throws IOException {
        // The folder is named 100_<guid>. For example, guid g1 and place local give
        // Pictures/local/100_g1.
        File dir = new File(pictures(), place + "/100_" + guid);
        dir.mkdirs();
        // object_type_id is 3, and deleted takes its default of 0, so the row passes the default
        // CurSqlWhere. It still shows only if status is not 3. create_timestamp is in seconds, as
        // getDate4User expects.
        MainActivity.DB.execSQL("INSERT INTO RoadObject (object_guid, create_timestamp, path_to_files, name, number, address, object_type_id, status, lon, lat) VALUES (?, ?, ?, ?, ?, ?, 3, ?, 37.6, 55.7)",
                new Object[]{guid, System.currentTimeMillis() / 1000L, dir.getPath(), name, number, address, status});
        write(new File(dir, guid + ".xml"), xml);
        return dir;
    }

    static void write(File f, String text) throws IOException {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    /** A JPEG of the given size: its shape tells the photos apart. */
    static void jpeg(File f, int width, int height) throws IOException {
        // The bitmap is blank, so the stored photos differ from one another only in size.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** An object document as create_xml writes it, with one item of each list. */
    static String xml(String number, String name, String address) {
        // number, name and address are joined into the XML without escaping, so they must not
        // contain '<', '>' or '&'.
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><road_object date=\"1\">"
                + "<type>3</type><number>" + number + "</number><name>" + name + "</name><addr>" + address + "</addr>"
                + "<line_id>L-7</line_id><direction_name>в одну сторону</direction_name><direction_name2>к дороге</direction_name2>"
                + "<direction_place>Жуковский</direction_place><direction_road>М-5</direction_road><direction_lane_number>2</direction_lane_number>"
                + "<geo_position><lat>55.75</lat><lon>37.61</lon><lat_measured>55.751</lat_measured><lon_measured>37.612</lon_measured></geo_position>"
                + "<principal_information><locality>населённый пункт</locality><azimuth>90</azimuth></principal_information>"
                + "<pillar><pillar_type>консоль</pillar_type><pillar_type_descr>серая</pillar_type_descr></pillar>"
                + "<power_point><power_point_lat>55.752</power_point_lat><power_point_lon>37.613</power_point_lon>"
                + "<distance_between_complex_and_point>120</distance_between_complex_and_point><accum>да</accum></power_point>"
                + "<signs><sign><sign_id>0</sign_id><sign_type>6.2</sign_type><sign_podd>да</sign_podd><sign_layout>слева</sign_layout>"
                + "<sign_descr>знак</sign_descr><sign_size>II</sign_size><sign_lat>55.7</sign_lat><sign_lon>37.6</sign_lon>"
                + "<sign_nominal>60</sign_nominal><sign_photos></sign_photos></sign></signs>"
                + "<roadway><roadway_lane><roadway_lane_id>0</roadway_lane_id><roadway_lane_type>основная</roadway_lane_type>"
                + "<roadway_lane_order>2</roadway_lane_order><roadway_lane_marking><roadway_lane_marking_name>1.5</roadway_lane_marking_name>"
                + "</roadway_lane_marking></roadway_lane></roadway>"
                + "<road_section_coords><road_section_coords_point><road_section_coords_point_lon>37.6</road_section_coords_point_lon>"
                + "<road_section_coords_point_lat>55.7</road_section_coords_point_lat></road_section_coords_point>"
                + "<road_section_coords_point><road_section_coords_point_lon>37.62</road_section_coords_point_lon>"
                + "<road_section_coords_point_lat>55.71</road_section_coords_point_lat></road_section_coords_point></road_section_coords>"
                + "<artificial_bumps><artificial_bumps_item><artificial_bump_id>0</artificial_bump_id><artificial_bump_distance>до 10 м</artificial_bump_distance>"
                + "<artificial_bump_direction_type>попутное</artificial_bump_direction_type></artificial_bumps_item></artificial_bumps>"
                + "<pillars><pilar_item><pillar_item_id>0</pillar_item_id><pillar_item_direction_type>встречное</pillar_item_direction_type></pilar_item></pillars>"
                + "<crosswalks><cw_item><cw_item_id>0</cw_item_id><cw_item_direction_type>попутное</cw_item_direction_type></cw_item></crosswalks>"
                + "<trafficlights><tl_item><tl_item_id>0</tl_item_id><tl_item_direction_type>оба направления</tl_item_direction_type></tl_item></trafficlights>"
                + "<bottlenecks><bottleneck_item><bottleneck_item_id>0</bottleneck_item_id><bottleneck_item_direction_type>встречное</bottleneck_item_direction_type></bottleneck_item></bottlenecks>"
                + "<descr_detail>подробно</descr_detail><descr_threatments>угроз нет</descr_threatments></road_object>";
    }

    private App() { }
}
