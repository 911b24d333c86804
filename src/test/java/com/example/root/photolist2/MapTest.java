/*
 * Exercises MapWithObjects in its three modes through Robolectric and the osmdroid overlays it
 * adds. Helpers find an overlay by type, turn a GeoPoint into a pixel through the map's
 * projection, and hand synthetic MotionEvents straight to an overlay, then drain the main looper
 * so posted work and dialogs appear. Mode one opens from the main screen and covers clustering,
 * opening a tapped object and spoken nearest-object reports as GPS fixes arrive. Mode two builds a
 * road section from taps, and mode three picks one point. Much of the state that is checked is
 * static: MainActivity.MAP_MODE, MapWithObjects.RoadSectionPointsList and
 * Globals.CurObjectPosition.
 */
package com.example.root.photolist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Timer;

/** The map's three modes, opened from the button or field that opens each. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    private static MapView map(MapWithObjects m) {
        return m.findViewById(R.id.map);
    }

    /**
     * Keeps overwriting found, so it returns the last overlay of that type in the list rather than
     * the first, or null if there is none.
     */
    private static <T> T overlay(MapWithObjects m, Class<T> type) {
        T found = null;
        for (Overlay o : map(m).getOverlays()) if (type.isInstance(o)) found = type.cast(o);
        return found;
    }

    /**
     * Down time and event time are both now and meta state is 0; x and y are map pixels.
     */
    private static MotionEvent event(int action, Point p) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, p.x, p.y, 0);
    }

    /**
     * Passing null makes the projection allocate the returned Point, in the map view's pixel
     * space.
     */
    private static Point pixel(MapWithObjects m, GeoPoint g) {
        return map(m).getProjection().toPixels(g, null);
    }

    /** A tap on the map at that point, as the map's event overlay gets it. */
    private static void tap(MapWithObjects m, GeoPoint g) {
        // The tap goes to the activity's MapEventsOverlay as an already confirmed single tap, so
        // no gesture detection has to run first.
        overlay(m, MapEventsOverlay.class).onSingleTapConfirmed(event(MotionEvent.ACTION_UP, pixel(m, g)), map(m));
        ShadowLooper.idleMainLooper();
    }

    private static void choose(int item) {
        // Clicks the list item at that index in the most recent AlertDialog, then drains the
        // looper so the choice takes effect before the next step.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    private static Canvas canvas(MapWithObjects m) {
        // Overlays are drawn onto this off-screen bitmap, sized like the map, so that their screen
        // positions are current before a tap is hit-tested.
        return new Canvas(Bitmap.createBitmap(map(m).getWidth(), map(m).getHeight(), Bitmap.Config.ARGB_8888));
    }

    private static void locate(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix goes through the shadowed LocationManager to whatever listener the map
        // registered, and idling the looper delivers it.
        shadowOf((LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    private static String spoken() {
        // After clearLastSpokenText this is null until the next utterance, which is how the tests
        // detect that nothing was said.
        return shadowOf(MainActivity.TTS).getLastSpokenText();
    }

    @Test
    public void modeOneClustersOpensATappedObjectAndSpeaksTheNearestOne() throws Exception {
        MainActivity main = App.main();
        String insert = "INSERT INTO RoadObject (object_guid, create_timestamp, name, number, address, status, lon, lat) VALUES (?, 1, ?, ?, ?, 1, ?, ?)";
        // g1 gets a folder with an XML description and a photo, and its latitude is then set to
        // 55.740, so g1 and g2 at 55.742 sit close together and g3 is far away.
        File dir = App.object("g1", Globals.STATUS_NEW, "local", "77", "Рубеж", "г.о. Жуковский, ул. Мира", App.xml("77", "Рубеж", "г.о. Жуковский, ул. Мира"));
        File photo = new File(dir, "g1_0_1.jpg");
        App.jpeg(photo, 40, 30);
        MainActivity.DB.execSQL("UPDATE RoadObject SET lat = 55.740 WHERE object_guid = 'g1'");
        MainActivity.DB.execSQL(insert, new Object[]{"g2", "Второй", "78", "Шоссе", 37.605, 55.742});
        MainActivity.DB.execSQL(insert, new Object[]{"g3", "Дальний", "79", "Поле", 38.300, 55.400});
        App.click(main, R.id.btn_map);
        ActivityController<MapWithObjects> shown = Robolectric.buildActivity(MapWithObjects.class, App.next(main).intent).setup();
        MapWithObjects m = shown.get();
        assertEquals(1, MainActivity.MAP_MODE);
        RadiusMarkerClusterer clusterer = overlay(m, RadiusMarkerClusterer.class);

        // At the starting zoom the two close objects form one cluster of 2 with an icon and the
        // far one stands alone; at zoom 14 all three separate.
        List<StaticCluster> clusters = clusterer.clusterer(map(m));
        assertEquals(2, clusters.size());
        assertEquals(2, clusters.get(0).getSize());
        assertEquals(1, clusters.get(1).getSize());
        assertTrue(clusters.get(0).getMarker().getIcon() != null);
        map(m).getController().setZoom(14.0);
        assertEquals(3, clusterer.clusterer(map(m)).size());

        map(m).getController().setCenter(new GeoPoint(55.74, 37.60));
        clusterer.draw(canvas(m), map(m), false);
        Point p = pixel(m, new GeoPoint(55.740, 37.600));
        // The tap is moved 5 pixels up, which still lands inside g1's drawn marker.
        p.y -= 5;
        clusterer.onSingleTapConfirmed(event(MotionEvent.ACTION_UP, p), map(m));
        // Tapping the object asks for confirmation first; the positive answer opens the RoadObject
        // form for g1.
        App.answer(DialogInterface.BUTTON_POSITIVE);
        RoadObject ro = App.follow(m, RoadObject.class);
        assertEquals("g1", MainActivity.CurEditObjectGUID);
        // Opening from the map sets the flag for moving the object from central to local storage,
        // yet saving leaves the photo's byte length unchanged.
        assertTrue(RoadObject.move_from_center_to_local_storage);
        long size = photo.length();
        App.click(ro, R.id.btn_apply);
        assertEquals("Сохранено. ", ShadowToast.getTextOfLatestToast());
        assertEquals(size, photo.length());

        // The fix lies 0.0001 degrees from g1; the positive button of the first dialog shown in
        // this test is then pressed directly, after which the map reports the nearby object.
        locate(55.7401, 37.6001);
        ((AlertDialog) ShadowAlertDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        try {
            // Speech arrives later from other work, so the test polls up to 50 times at 100 ms
            // each, about 5 seconds, and drains the main looper on every pass.
            for (int i = 0; i < 50 && spoken() == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // The spoken text lowercases the name and spells out the address abbreviations, and
            // the map recentres on the fix at 55.7401.
            assertEquals("Рядом с вами рубеж номер 77 по адресу округ жуковский улица мира", spoken());
            assertEquals(55.7401, map(m).getMapCenter().getLatitude(), 1e-3);
            shadowOf(MainActivity.TTS).clearLastSpokenText();
            // Calling timerTask.run directly performs one tick without waiting: with the same
            // nearby object nothing new is said, while a fix far from every object gives the
            // no-object message and moves the centre.
            m.timerTask.run();
            assertNull(spoken());
            locate(55.9, 37.9);
            m.timerTask.run();
            assertEquals("Рядом с вами нет рубежей", spoken());
            assertEquals(55.9, map(m).getMapCenter().getLatitude(), 1e-3);
        } finally {
            // Pausing, stopping and destroying the activity must cancel its timer, which the block
            // below checks.
            shown.pause().stop().destroy();
        }
        // The timer field is private, so reflection reads it; scheduling on a cancelled
        // java.util.Timer throws IllegalStateException with exactly this message.
        Field timer = MapWithObjects.class.getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            ((Timer) timer.get(m)).schedule(m.timerTask, 0);
            fail("the tracking timer outlives the map");
        } catch (IllegalStateException cancelled) {
            assertEquals("Timer already cancelled.", cancelled.getMessage());
        }
    }

    @Test
    public void modeTwoDrawsSavesAndResetsTheRoadSection() throws Exception {
        App.main();
        File dir = App.object("g1", Globals.STATUS_NEW, "local", "N1", "Имя", "Адрес", App.xml("N1", "Имя", "Адрес"));
        RoadObject ro = App.open(0);
        App.click(ro, R.id.btn_road_section_coords);
        // The section button speaks its prompt, and the map opens with a Polyline whose points
        // equal the static section list, centred near latitude 55.71.
        assertEquals("Укажите начало и конец участка", spoken());
        MapWithObjects m = App.follow(ro, MapWithObjects.class);
        assertEquals(MapWithObjects.RoadSectionPointsList, overlay(m, Polyline.class).getPoints());
        assertEquals(55.71, map(m).getMapCenter().getLatitude(), 1e-3);

        // This is the baseline overlay count; three chosen points end up adding four overlays to
        // it.
        int before = map(m).getOverlays().size();
        GeoPoint start = new GeoPoint(55.70, 37.58), via = new GeoPoint(55.72, 37.60), end = new GeoPoint(55.71, 37.64);
        // Item 0 marks a start, item 1 an end and item 2 a point in between; an end chosen before
        // any start adds nothing, so the count stays at the baseline.
        tap(m, end);
        choose(1);
        assertEquals(before, map(m).getOverlays().size());
        tap(m, start);
        choose(0);
        tap(m, via);
        choose(2);
        tap(m, end);
        choose(1);
        assertEquals(before + 4, map(m).getOverlays().size());
        // The line runs through start, via and end, which gives three points.
        assertEquals(3, overlay(m, Polyline.class).getPoints().size());
        // Reset removes every overlay added since the baseline.
        App.click(m, R.id.btn_line_reset);
        assertEquals(before, map(m).getOverlays().size());

        tap(m, start);
        choose(0);
        tap(m, end);
        choose(1);
        // Confirming btn_line_new stores the two chosen points in RoadSectionPointsList, with the
        // end point second.
        App.click(m, R.id.btn_line_new);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, MapWithObjects.RoadSectionPointsList.size());
        assertEquals(end.getLongitude(), MapWithObjects.RoadSectionPointsList.get(1).getLongitude(), 1e-4);

        // Saving the form after returning from the map writes the new end longitude into the
        // object's XML.
        App.click(ro, R.id.btn_apply);
        assertEquals("Сохранено. ", ShadowToast.getTextOfLatestToast());
        String xml = new String(Files.readAllBytes(new File(dir, "g1.xml").toPath()), "UTF-8");
        assertTrue(xml.contains("<road_section_coords_point_lon>" + MapWithObjects.RoadSectionPointsList.get(1).getLongitude()));
    }

    /**
     * Draws the marker so it has a screen position, long-presses 5 pixels above from, moves to 5
     * pixels above to and releases. It returns where the marker ended up, and the long press must
     * be consumed or no drag starts.
     */
    private static GeoPoint drag(MapWithObjects m, GeoPoint from, GeoPoint to) {
        Marker marker = overlay(m, Marker.class);
        marker.draw(canvas(m), map(m).getProjection());
        Point p = pixel(m, from);
        p.y -= 5;
        assertTrue(marker.onLongPress(event(MotionEvent.ACTION_DOWN, p), map(m)));
        Point q = pixel(m, to);
        q.y -= 5;
        marker.onTouchEvent(event(MotionEvent.ACTION_MOVE, q), map(m));
        marker.onTouchEvent(event(MotionEvent.ACTION_UP, q), map(m));
        return marker.getPosition();
    }

    @Test
    public void modeThreePicksOnePointForTheSignAndForACoordinatePair() throws Exception {
        App.main();
        App.object("g1", Globals.STATUS_NEW, "local", "N1", "Имя", "Адрес", App.xml("N1", "Имя", "Адрес"));
        RoadObject ro = App.open(0);
        App.click(ro, R.id.btn_add_road_sign);
        SignEditor se = App.follow(ro, SignEditor.class);
        App.click(se, R.id.btn_get_coords_via_map);
        MapWithObjects m = App.follow(se, MapWithObjects.class);
        assertEquals(3, MainActivity.MAP_MODE);
        GeoPoint first = new GeoPoint(55.75, 37.60);
        // Mode three keeps only the first tap: a second tap elsewhere leaves
        // Globals.CurObjectPosition at the first point.
        tap(m, first);
        tap(m, new GeoPoint(55.70, 37.50));
        assertEquals(first.getLatitude(), Globals.CurObjectPosition.getLatitude(), 1e-3);
        // Dragging the marker moves the point; it lands within 0.01 degrees of the target and
        // becomes CurObjectPosition.
        GeoPoint dropped = drag(m, first, new GeoPoint(55.73, 37.63));
        assertEquals(55.73, dropped.getLatitude(), 1e-2);
        assertEquals(dropped, Globals.CurObjectPosition);
        // The map's result is delivered to the sign editor with result code 0, and the editor
        // copies CurObjectPosition into its latitude and longitude fields.
        shadowOf(se).receiveResult(App.followed.intent, 0, null);
        assertEquals(String.valueOf(dropped.getLatitude()), ((TextView) se.findViewById(R.id.ed_lat)).getText().toString());
        assertEquals(String.valueOf(dropped.getLongitude()), ((TextView) se.findViewById(R.id.ed_lon)).getText().toString());
        // The road object form keeps its measured latitude of 55.751 while the sign point is being
        // picked.
        assertEquals("55.751", ((TextView) ro.findViewById(R.id.ed_lat_measured)).getText().toString());

        // A long press on a measured coordinate field opens the map centred on the stored point;
        // one tap fills both measured fields from CurObjectPosition, and ed_lat stays 55.75.
        ro.findViewById(R.id.ed_lon_measured).performLongClick();
        MapWithObjects pick = App.follow(ro, MapWithObjects.class);
        assertEquals(55.751, map(pick).getMapCenter().getLatitude(), 1e-3);
        tap(pick, new GeoPoint(55.76, 37.62));
        assertEquals(String.valueOf(Globals.CurObjectPosition.getLatitude()), ((TextView) ro.findViewById(R.id.ed_lat_measured)).getText().toString());
        assertEquals(String.valueOf(Globals.CurObjectPosition.getLongitude()), ((TextView) ro.findViewById(R.id.ed_lon_measured)).getText().toString());
        assertEquals("55.75", ((TextView) ro.findViewById(R.id.ed_lat)).getText().toString());
    }
}
