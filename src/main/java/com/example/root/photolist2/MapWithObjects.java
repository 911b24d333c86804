/*
 * Shows an osmdroid map whose behaviour is chosen by MainActivity.MAP_MODE, read once in onCreate.
 * In mode 1 it clusters every RoadObject row from MainActivity.DB and can track the GPS position,
 * speaking the nearest object every five seconds. In mode 2 the user picks start, optional via and
 * end points, a MapQuest road is drawn between them, and its points can be stored in the static
 * RoadSectionPointsList. In mode 3 one draggable marker fills RoadObject's coordinate fields.
 * mapTunning runs before the mode setup, creating my_location and the base overlays that route
 * markers are stacked above.
 */
package com.example.root.photolist2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.clustering.StaticCluster;
import org.osmdroid.bonuspack.routing.MapQuestRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.gridlines.LatLonGridlineOverlay;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class MapWithObjects extends Activity implements MapEventsReceiver {

    /**
     * Static, so the saved route outlives this activity and is drawn again the next time the map
     * opens in mode 2; on save it is replaced by a copy of curve_points rather than added to.
     */
    public static List<GeoPoint> RoadSectionPointsList = new ArrayList<GeoPoint>();
    private MapEventsOverlay evOverlay;
    private GeoPoint startPoint;
    private GeoPoint viaPoint;
    private GeoPoint endPoint;
    private GeoPoint cur_point;
    private Drawable MarkerDeparture, MarkerDestination, MarkerVia;
    private ArrayList<GeoPoint> curve_points;
    private ImageButton btnLineNew, btnLineReset;

    /**
     * Tracking compares the nearest object's distance in km against this value. It is reset from
     * MainActivity.CurLineRadius when tracking starts, and a value of zero or below makes
     * get_closed_cplx return an empty phrase.
     */
    public Double SEARCH_RADIUS = 2.0;  // в километрах

    public static Double MAP_CENTER_LAT = 55.7462485754695;
    public static Double MAP_CENTER_LON = 37.60561350781251;
    /**
     * Picks which pair of RoadObject edit fields set_object_position fills: 1, 2 and 3 each name a
     * pair, and any other value fills none, so only Globals.CurObjectPosition is updated.
     */
    public static int coords_category = 0;

    private double DEFAULT_ZOOM = 10;
    /**
     * Applied on every tracking tick that has a fix, so manual zooming is undone every five
     * seconds while tracking runs.
     */
    private double CLOSE_ZOOM = 15;

    private MapView map;
    /**
     * Marker bitmaps are scaled to 40 by 40 pixels whatever the size of the drawable resource.
     */
    private static final int ICON_WIDTH = 40;
    private static final int ICON_HEIGHT = 40;
    private ArrayList<OverlayItem> poi_items = new ArrayList<OverlayItem>();
    /**
     * Maps the decimal string of a marker's or overlay item's hashCode to the object_guid of the
     * RoadObject row it was built from; click handlers rebuild the same key to find which object
     * to edit.
     */
    private Hashtable<String, String> hUid2Guid = new Hashtable<String, String>();
    private RadiusMarkerClusterer mPOIOverlayCluster;

    /**
     * cur_cplx holds the latest phrase from get_closed_cplx and prev_cplx the last one spoken;
     * prev_cplx starts empty, so the first non-empty phrase is spoken.
     */
    private String  cur_cplx = "", prev_cplx = "";

    private Timer timer;
    private MyLocationNewOverlay my_location;

    private GeoPoint CurGeoPoint;
    /**
     * Created by the first mode 3 tap and kept afterwards, so later taps add no second marker and
     * only dragging moves it.
     */
    private Marker MarkerCurPOIPosition;

    private final Globals glb = new Globals();

    /**
     * Runs on the Timer thread, so all map and speech work is posted to the UI thread.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // getMyLocation is null until GPS has a fix, and then the tick does nothing.
                    if (my_location.getMyLocation() != null) {
                        map.getController().setCenter(my_location.getMyLocation());
                        map.getController().setZoom(CLOSE_ZOOM);
                        Log.d("coords: ",my_location.getMyLocation().toString());
                        // Scans every RoadObject row on each tick; the phrase is spoken only when
                        // it differs from the last one, and QUEUE_FLUSH drops any speech still
                        // queued.
                        cur_cplx = get_closed_cplx(my_location.getMyLocation());
                        if (!prev_cplx.equals(cur_cplx)) {
                            MainActivity.TTS.speak(cur_cplx, TextToSpeech.QUEUE_FLUSH, null);
                            prev_cplx = cur_cplx;
                        }
                    }
                }
            });
        }
    };

    /**
     * Called by the MapEventsOverlay for a confirmed single tap; returning true tells osmdroid the
     * tap is consumed. Modes other than 2 and 3 do nothing here.
     */
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        if ((MainActivity.MAP_MODE == 3) && (MarkerCurPOIPosition == null)) {
            // показать Маркер на карте. Функциональность для координат POI
            MarkerCurPOIPosition = new Marker(map);
            MarkerCurPOIPosition.setPosition(p);
            // Anchor (0.5, 1.0) puts the bottom centre of the icon on the tapped point, so the pin
            // tip marks the position.
            MarkerCurPOIPosition.setAnchor(0.5f, 1.0f);
            MarkerCurPOIPosition.setTitle("Вы указали это местоположение для объекта");
            map.getOverlays().add(MarkerCurPOIPosition);
            MarkerCurPOIPosition.setDraggable(true);
            // Writes the position at once, so the target fields are filled even if the marker is
            // never dragged.
            set_object_position(MarkerCurPOIPosition.getPosition());
            MarkerCurPOIPosition.setOnMarkerDragListener(new Marker.OnMarkerDragListener() {
                @Override
                public void onMarkerDrag(Marker marker) {

                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    // Only the end of a drag updates the position; intermediate moves are ignored.
                    CurGeoPoint = marker.getPosition();
                    set_object_position(marker.getPosition());
                }

                @Override
                public void onMarkerDragStart(Marker marker) {
                }
            });
        }

        if (MainActivity.MAP_MODE == 2) {
            // Once an end point exists the route is finished, and further taps are ignored until
            // the reset button clears the points.
            if (endPoint != null) {
                return true;
            }
            // Kept in a field because the choice dialog calls back after this method has returned.
            cur_point = p;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Выбор точки рубежа");
            // The items are start, end and via, so the callback's index 'which' is 0, 1 or 2 in
            // that order.
            String animals[] = {"начало", "конец", "через"};
            builder.setItems(animals, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The marker is built before the branch but added to the map only when the
                    // chosen point is accepted.
                    Marker m = new Marker(map);
                    switch (which) {
                        case 0:
                            if (startPoint == null)
                            {
                                m.setTextLabelBackgroundColor(Color.RED);
                                m.setTextLabelFontSize(LatLonGridlineOverlay.fontSizeDp);
                                m.setTextLabelForegroundColor(Color.WHITE);
                                m.setTitle("начало рубежа");
                                m.setIcon(MarkerDeparture);
                                m.setPosition(new GeoPoint(cur_point));
                                // Markers are appended at the top of the overlay list; the reset
                                // button relies on route markers and the route line being the last
                                // overlays.
                                map.getOverlays().add(map.getOverlays().size(), m);
                                startPoint = cur_point;
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MapWithObjects.this);
                                builder.setMessage("Вы уже указали начало рубежа")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            break;
                        case 1:
                            if (endPoint == null) {
                                m.setTextLabelBackgroundColor(Color.BLUE);
                                m.setTextLabelFontSize(LatLonGridlineOverlay.fontSizeDp);
                                m.setTextLabelForegroundColor(Color.WHITE);
                                m.setTitle("конец рубежа");
                                m.setIcon(MarkerDestination);
                                m.setPosition(new GeoPoint(cur_point));
                                map.getOverlays().add(map.getOverlays().size(), m);
                                endPoint = cur_point;
                                // Setting the end point triggers routing at once, so a via point
                                // has to be picked before the end.
                                draw_route_curve();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MapWithObjects.this);
                                builder.setMessage("Вы уже указали конец рубежа")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                            break;
                        case 2:
                            if (viaPoint == null) {
                                // Via is accepted only while no end exists, because once the end
                                // is set the route has already been computed without it.
                                if (endPoint == null) {
                                    m.setTextLabelBackgroundColor(Color.RED);
                                    m.setTextLabelFontSize(LatLonGridlineOverlay.fontSizeDp);
                                    m.setTextLabelForegroundColor(Color.WHITE);
                                    m.setTitle("промежуточная точка");
                                    m.setIcon(MarkerVia);
                                    m.setPosition(new GeoPoint(cur_point));
                                    map.getOverlays().add(map.getOverlays().size(), m);
                                    viaPoint = cur_point;
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MapWithObjects.this);
                                builder.setMessage("Вы уже указали промежуточную точку маршрута")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                            break;
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // Mode 3 also arrives here; the tap is reported as handled in every mode.
        return true;
    }

    /**
     * Keeps the picked point in Globals.CurObjectPosition and, when RoadObject asked for a pair of
     * its coordinates (coords_category 1, 2 or 3), writes the point into that pair.
     */
    private void set_object_position(GeoPoint p) {
        Globals.CurObjectPosition = p;
        EditText lat = null, lon = null;
        if (coords_category == 1) { lat = RoadObject.ed_lat; lon = RoadObject.ed_lon; }
        else if (coords_category == 2) { lat = RoadObject.ed_lat_measured; lon = RoadObject.ed_lon_measured; }
        else if (coords_category == 3) { lat = RoadObject.ed_power_point_lat; lon = RoadObject.ed_power_point_lon; }
        // lat and lon are assigned together, so a null lat means no category matched and neither
        // field is touched.
        if (lat == null) return;
        lat.setText(String.valueOf(p.getLatitude()));
        lon.setText(String.valueOf(p.getLongitude()));
    }

    /**
     * Returning false leaves the long press free for other overlays after the coordinate toast.
     */
    public boolean longPressHelper(GeoPoint p) {
        Toast.makeText(this, "Координаты: " + p.getLatitude()+","+p.getLongitude() + ")",Toast.LENGTH_SHORT).show();
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_with_objects);
        final Context ctx = getApplicationContext();

        // инициализировать OSMDroid конфигурацией
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        // osmdroid sends this value as the User-Agent of tile downloads.
        Configuration.getInstance().setUserAgentValue("com.example.root.photolist2");

        map = (MapView) findViewById(R.id.map);

        // "OSM" uses osmdroid's built-in Mapnik source; any other name builds an XY source, and a
        // name not listed below keeps the first default base URL.
        if ( MainActivity.CurTileSourceName.equals("OSM") ) {
            map.setTileSource(TileSourceFactory.MAPNIK);
        } else {
            String tile_src = "http://tile.openstreetmap.org/";

            if ( MainActivity.CurTileSourceName.equals("stamen") ) {
                tile_src = "http://c.tile.stamen.com/watercolor/";
            } else if ( MainActivity.CurTileSourceName.equals("stamen 2") ) {
                tile_src = "http://a.tile.stamen.com/toner/";
            } else if ( MainActivity.CurTileSourceName.equals("thunderforest") ) {
                tile_src = "http://tile.thunderforest.com/transport/";
            } else if ( MainActivity.CurTileSourceName.equals("wikimedia") ) {
                tile_src = "https://maps.wikimedia.org/osm-intl/";
            }

            // Tiles are 256-pixel PNGs, and this source serves zoom levels 10 to 18 only.
            ITileSource tileSource = new XYTileSource("maps",10,18,256,".png",
                    new String[] { tile_src });
            map.setTileSource(tileSource);
        }

        // Runs before the mode switch: it creates my_location, which the tracking task reads, and
        // adds the base overlays beneath the route markers of mode 2.
        mapTunning();
        btnLineNew = (ImageButton) findViewById(R.id.btn_line_new);
        btnLineReset = (ImageButton) findViewById(R.id.btn_line_reset);

        // MAP_MODE is read once here; any value other than 1, 2 or 3 leaves only the base map.
        switch (MainActivity.MAP_MODE) {
            case 1:
                showLinesClustering();
                // The line buttons only act in mode 2, so they are hidden here.
                btnLineNew.setVisibility(View.GONE);
                btnLineReset.setVisibility(View.GONE);
                // диалоговое окно - в режиме навигации
                AlertDialog.Builder dialog_complex = new AlertDialog.Builder(this);
                dialog_complex.setTitle("Навигатор").setMessage("Отслеживать местоположение?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // A missing or non-numeric CurLineRadius makes parsing throw,
                                    // and the radius falls back to 2 km.
                                    SEARCH_RADIUS = Double.parseDouble(MainActivity.CurLineRadius);
                                } catch (Exception e) {
                                    SEARCH_RADIUS = 2.0;
                                }
                                timer = new Timer();
                                // The first tick runs at once, then every 5000 ms; at a fixed
                                // rate, late ticks are caught up rather than spaced out.
                                timer.scheduleAtFixedRate(timerTask, 0, 5000);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                break;
            case 2:
                MarkerDeparture = getResources().getDrawable(R.drawable.marker_departure);
                MarkerDestination = getResources().getDrawable(R.drawable.marker_destination);
                MarkerVia = getResources().getDrawable(R.drawable.marker_via);

                btnLineNew.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving needs both ends. An end stays set only after routing has run, so
                        // curve_points has been filled when this branch runs.
                        if (startPoint != null && endPoint != null) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(MapWithObjects.this);
                            dialog.setTitle("Сохранение").setMessage("Сохранить изменения?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // A copy is stored, so the static list does not share
                                            // the polyline's point list.
                                            RoadSectionPointsList = new ArrayList<GeoPoint>(curve_points);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null).show();
                        } else {
                            Toast toast = Toast.makeText(map.getContext(),
                                    "Вы не указали координат рубежа!", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });
                btnLineReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (startPoint != null && endPoint != null) {
                            // Each route overlay was appended when placed, so the last three are
                            // the route line, the end marker and whichever of start or via was
                            // placed later; with a via point, the fourth removal takes the other
                            // one. A saved line drawn on entry sits lower and stays.
                            map.getOverlays().remove(map.getOverlays().size() - 1);
                            map.getOverlays().remove(map.getOverlays().size() - 1);
                            map.getOverlays().remove(map.getOverlays().size() - 1);
                            if (viaPoint != null) {
                                map.getOverlays().remove(map.getOverlays().size() - 1);
                            }
                            startPoint = null;
                            endPoint = null;
                            viaPoint = null;
                        }
                    }
                });

                evOverlay = new MapEventsOverlay(this, this);
                // Index 0 puts the events overlay first in the list; osmdroid hands touches to
                // overlays from the top of the list down, so markers see a tap before this overlay
                // passes it to singleTapConfirmedHelper.
                map.getOverlays().add(0, evOverlay);
                map.invalidate();

                // при запуске карты, если есть глобальная переменная RoadSectionPointsList,
                // нарисовать сохраненное ранее положение рубежа, а также центрировать по нему и зуммировать
                if (RoadSectionPointsList.size() > 0) {
                    Polyline line = new Polyline();
                    line.setPoints(RoadSectionPointsList);
                    line.setColor(Color.rgb(204, 0, 0));

                    map.getOverlayManager().add(line);
                    map.getController().setZoom(14);
                    // Centres on the middle stored point at zoom 14, for example index 4 of a
                    // 9-point list.
                    map.getController().setCenter(new GeoPoint(RoadSectionPointsList.get(RoadSectionPointsList.size() / 2)));
                    map.invalidate();
                }
                break;
            case 3:
                // при выборе координат нужно видеть только точку места расположения POI, а не рубеж
                btnLineNew.setVisibility(View.GONE);
                btnLineReset.setVisibility(View.GONE);

                evOverlay = new MapEventsOverlay(this, this);
                map.getOverlays().add(0, evOverlay);
                map.invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the road only when both start and end exist, with the optional via point inserted
     * between them. The road comes from MapQuest through osmdroid bonuspack, and its points are
     * kept in curve_points for the save button.
     */
    private void draw_route_curve() {

        if (startPoint == null || endPoint == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Вы не указали начало и конец!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // The end point, just placed without a start, is taken back, so taps reach the map
            // again.
            map.getOverlays().remove(map.getOverlays().size() - 1);
            endPoint = null;
            return;
        }

        RoadManager roadManager = new MapQuestRoadManager("YOUR_MAPQUEST_API_KEY");
        ArrayList<GeoPoint> waypoints = new ArrayList<>();
        waypoints.add(startPoint);

        if (viaPoint != null) {
            waypoints.add(viaPoint);
        }

        waypoints.add(endPoint);

        // Requests the road through the waypoints in order start, via, end.
        Road road = roadManager.getRoad(waypoints);

        Polyline roadOverlay = RoadManager.buildRoadOverlay(road);
        roadOverlay.setColor(Color.rgb(127, 0, 255));
        // Widens the line to 1.5 times the width the built overlay had.
        roadOverlay.setWidth(roadOverlay.getWidth() * (float)1.5);

        map.getOverlays().add(map.getOverlays().size(), roadOverlay);
        map.invalidate();
        // These points are what the save button copies into RoadSectionPointsList.
        curve_points = roadOverlay.getPoints();
    }

    /**
     * Loads every RoadObject row into markers inside a RadiusMarkerClusterer and adds that one
     * overlay to the map. Tapping a marker asks whether to edit the object and opens RoadObject
     * with its guid. If any row fails, a toast is shown and no cluster overlay is added, so the
     * map shows no objects.
     */
    private void showLinesClustering() {

        // Passing null keeps the clusterer off the map until all markers are added and its icon is
        // replaced below.
        mPOIOverlayCluster = createPointOfInterestOverlay(null);

        Cursor rs = null;
        try {
            // Create a cursor dataset containing a row of data with the search term
            String query_text = "SELECT object_guid, lon, lat, address, number, name FROM RoadObject ";
            // Column order is fixed by the SELECT: 0 guid, 1 longitude, 2 latitude, 3 address, 4
            // number, 5 name; the reads below rely on these indexes.
            rs = MainActivity.DB.rawQuery(query_text, null);

            rs.moveToFirst();

            // Driven by getCount with moveToNext, so an empty table yields no markers and no
            // error. A null column makes toString throw, which ends the whole load in the catch
            // block.
            for (int i = 0; i < rs.getCount(); i++) {
                String object_guid = rs.getString(0).toString();
                String lon = rs.getString(1).toString();
                String lat = rs.getString(2).toString();
                String address = rs.getString(3).toString();
                String number = rs.getString(4).toString();
                String name = rs.getString(5).toString();

                Marker m = new Marker(map);
                Drawable dr_marker = getResources().getDrawable(R.drawable.icon_complex);
                Bitmap bitmap = ((BitmapDrawable) dr_marker).getBitmap();
                // add marker icon;
                Drawable marker_icon = new BitmapDrawable(getResources(),
                        Bitmap.createScaledBitmap(bitmap, ICON_WIDTH, ICON_HEIGHT, true));
                m.setIcon(marker_icon);
                // GeoPoint takes latitude first, so column 2 is passed before column 1.
                m.setPosition(new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon)));
                m.setTextLabelBackgroundColor(Color.rgb(120, 50, 70));
                // The title joins name, address and number with commas and is used in the edit
                // question.
                m.setTitle(name + ", " + address + ", " + number);
                // добавить ключ-значение в хэш guid-hash_of_text
                hUid2Guid.put(String.valueOf(m.hashCode()), object_guid);

                // функция по тапу на маркер
                m.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {

                        // The key is rebuilt from the clicked marker's hashCode, matching the key
                        // stored when the marker was created.
                        final String hval = String.valueOf(marker.hashCode());

                        new AlertDialog.Builder(MapWithObjects.this)
                                .setTitle("")
                                .setMessage("Редактировать рубеж " + marker.getTitle() + "?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The flag and the guid pass to RoadObject through static
                                        // fields, both set before startActivity so the new screen
                                        // sees them.
                                        RoadObject.move_from_center_to_local_storage = true;
                                        MainActivity.CurEditObjectGUID = hUid2Guid.get(hval);
                                        Intent intentEditObject = new Intent(MapWithObjects.this, RoadObject.class);
                                        startActivity(intentEditObject);
                                    }
                                })
                                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();

                        return false;  // false, могут состоятся другие маркер-клики
                    }
                });

                // Add this marker to the POI overlay, not to map
                mPOIOverlayCluster.add(m);

                rs.moveToNext();
            }

            rs.close();
        } catch (Exception e1) {
            // Closes the cursor on failure too; the return skips the clusterer setup, so markers
            // already built are dropped.
            if (rs != null) rs.close();
            Toast toast = Toast.makeText(map.getContext(),
                    "Не прочитаны рубежи из ЛБД", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // Получить все наложения
        List<Overlay> overlays = map.getOverlays();

        // ограничить зум кластера - после этого зума маркеры не кластеризуются
        mPOIOverlayCluster.setMaxClusteringZoomLevel(12);

        // установить иконку кластера
        Drawable clusterIconD = getResources().getDrawable(R.drawable.marker_cluster);
        Bitmap clusterIcon = ((BitmapDrawable) clusterIconD).getBitmap();
        // This icon replaces the one set in createPointOfInterestOverlay.
        mPOIOverlayCluster.setIcon(clusterIcon);
        overlays.add(mPOIOverlayCluster);

    }

    /**
     * Builds the clusterer with a cluster marker that takes the related object of its first item,
     * and sets the size and position of the count label. The clusterer is added to overlays only
     * when a list is given.
     */
    private RadiusMarkerClusterer createPointOfInterestOverlay(List<Overlay> overlays) {
        RadiusMarkerClusterer poiMarkers = new RadiusMarkerClusterer(this) {
            @Override
            public Marker buildClusterMarker(StaticCluster cluster, MapView mapView) {
                Marker result = super.buildClusterMarker(cluster, mapView);
                if (cluster.getSize() > 0)
                    result.setRelatedObject(cluster.getItem(0).getRelatedObject());
                return result;
            }
        };

        Drawable clusterIconD = getResources().getDrawable(R.drawable.googleg_disabled_color_18);
        Bitmap clusterIcon = ((BitmapDrawable) clusterIconD).getBitmap();
        poiMarkers.setIcon(clusterIcon);
        // Count text is 12 pixels high, placed 70% across and 27% down the icon, with the icon's
        // bottom on the cluster position.
        poiMarkers.getTextPaint().setTextSize(12.0f);
        poiMarkers.mAnchorV = Marker.ANCHOR_BOTTOM;
        poiMarkers.mTextAnchorU = 0.70f;
        poiMarkers.mTextAnchorV = 0.27f;

        if (overlays != null) {
            overlays.add(poiMarkers);
        }
        return poiMarkers;
    }

    /**
     * Non-clustered variant: builds one OverlayItem per RoadObject row into poi_items and shows
     * them through an ItemizedOverlayWithFocus. A tap asks whether to edit the object in
     * RoadObject; a long press opens ObjectEditor directly.
     */
    private void showLines() {
        Cursor rs = null;
        try {
            // Create a cursor dataset containing a row of data with the search term
            String query_text = "SELECT object_guid, lon, lat, address, number, name FROM RoadObject ";
            rs = MainActivity.DB.rawQuery(query_text, null);
            rs.moveToFirst();

            for (int i = 0; i < rs.getCount(); i++) {
                String object_guid = rs.getString(0).toString();
                String lon = rs.getString(1).toString();
                String lat = rs.getString(2).toString();
                String address = rs.getString(3).toString();
                String number = rs.getString(4).toString();
                String name = rs.getString(5).toString();

                // Create new marker
                Drawable dr_marker = getResources().getDrawable(R.drawable.icon_complex);
                Bitmap bitmap = ((BitmapDrawable) dr_marker).getBitmap();
                // add marker icon;
                Drawable marker = new BitmapDrawable(getResources(),
                        Bitmap.createScaledBitmap(bitmap, ICON_WIDTH, ICON_HEIGHT, true));

                // OverlayItem takes title, snippet and position; the number is the title, and
                // "name, address" is the snippet used in the edit question.
                OverlayItem olItem = new OverlayItem(number, name + ", " + address,
                        new GeoPoint(Double.parseDouble(lat), Double.parseDouble(lon)));
                olItem.setMarker(marker);

                // добавить ключ-значение в хэш guid-hash_of_text
                hUid2Guid.put(String.valueOf(olItem.hashCode()), object_guid);

                // добавление marker в arraylist poi_items
                poi_items.add(olItem);

                rs.moveToNext();
            }
            rs.close();
        } catch (Exception e1) {
            if (rs != null) rs.close();
            Toast toast = Toast.makeText(map.getContext(),
                    "Не прочитаны рубежи из ЛБД", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        ItemizedOverlayWithFocus<OverlayItem> mOverlay = new ItemizedOverlayWithFocus<OverlayItem>(
                this, poi_items,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {

                        new AlertDialog.Builder(MapWithObjects.this)
                                .setTitle(item.getTitle())
                                .setMessage("Редактировать рубеж " + item.getSnippet() + "?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        RoadObject.move_from_center_to_local_storage = true;
                                        MainActivity.CurEditObjectGUID = hUid2Guid.get(String.valueOf(item.hashCode()));
                                        Intent intentEditObject = new Intent(MapWithObjects.this, RoadObject.class);
                                        startActivity(intentEditObject);
                                    }
                                })
                                .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                        // Returning true marks the tap as handled, so it goes no further down the
                        // overlays.
                        return true;
                    }

                    @Override
                    public boolean onItemLongPress(final int index, final OverlayItem item) {

                        MainActivity.CurEditObjectGUID = hUid2Guid.get(String.valueOf(item.hashCode()));
                        Intent intentEditor = new Intent(MapWithObjects.this, ObjectEditor.class);
                        startActivity(intentEditor);
                        // Returns the result of onSingleTapUpHelper, true, so the long press is
                        // consumed as well.
                        return onSingleTapUpHelper(index, item);
                    }
                });
        // A tap also focuses the item, which ItemizedOverlayWithFocus then draws as focused.
        mOverlay.setFocusItemsOnTap(true);
        map.getOverlays().add(map.getOverlays().size(), mOverlay);
    }

    @Override
    public void onBackPressed() {
        // Calling finish after the default back handling ends the activity, which leads to
        // onDestroy and stops the timer.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Tracking ends with the screen, so the timer no longer moves a map that is gone or
        // speaks over other screens.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * Sets the controls and starting view, then adds the overlays used in every mode: location,
     * rotation gestures and a scale bar, in that order.
     */
    private void mapTunning() {

        // работа с картой
        map.setBuiltInZoomControls(true);
        map.setMultiTouchControls(true);
        
        // Starts at zoom 10, centred on the static MAP_CENTER_LAT and MAP_CENTER_LON, which can be
        // changed before the activity starts.
        map.getController().setZoom(DEFAULT_ZOOM);
        map.getController().setCenter(new GeoPoint(MAP_CENTER_LAT, MAP_CENTER_LON));

        // A black background with green grid lines shows where tiles are still loading.
        map.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(Color.BLACK);
        map.getOverlayManager().getTilesOverlay().setLoadingLineColor(Color.argb(255, 0, 255, 0));

        // директория кэша osmdroid при обращении к карте
        final File f1 = Configuration.getInstance().getOsmdroidBasePath();
        final File f2 = Configuration.getInstance().getOsmdroidTileCache();
        final String basePathName = f1.getName();
        final String tileCacheName = f2.getName();

        // Location
        my_location = new MyLocationNewOverlay(new GpsMyLocationProvider(this), map);
        // Starts location updates; getMyLocation stays null until the first fix, which the
        // tracking task checks for.
        my_location.enableMyLocation();

        //на карту будет добавлен маркер с текущим местоположением
        map.getOverlays().add(my_location);

        // вращение карты жестами
        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(this, map);
        mRotationGestureOverlay.setEnabled(true);

        // включить мультитач
        map.setMultiTouchControls(true);

        // добавить оверлей вращения
        map.getOverlays().add(mRotationGestureOverlay);

        // настроить шкалу масштаба
        final DisplayMetrics dm = this.getResources().getDisplayMetrics();
        ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(map);
        mScaleBarOverlay.setCentred(true);
        // The offset is half the screen width and 10 pixels down, for example 540 pixels on a
        // screen 1080 pixels wide.
        mScaleBarOverlay.setScaleBarOffset(dm.widthPixels / 2, 10);
        map.getOverlays().add(mScaleBarOverlay);
    }

    // обработчик тапа на рубеже, всегда возвращает true
    public boolean onSingleTapUpHelper(final int index, final OverlayItem item) {
        return true;
    }

    // вычисление расстояния между двумя точками (широта-долгота) в KM
    private double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        // Uses the spherical law of cosines: the central angle between the points is turned into
        // degrees, each degree counts as 60 nautical miles, and 1.1515 converts the result to
        // statute miles.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) +
                Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Example: two points 1 degree apart in latitude on one meridian give an angle of 1
        // degree; 60 times 1.1515 is 69.09 miles, and unit 'K' turns that into 111.19 km.
        dist = dist * 60 * 1.1515;
        // 'K' gives kilometres and 'N' nautical miles; any other char leaves statute miles.
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Turns an address into text for speech: lower case, no commas or brackets, single spaces, and
     * Russian abbreviations written out. Order matters: "д." followed by digits becomes "дом"
     * before a plain "д." becomes "деревня", and "г.о." and "г.п." are replaced before "г.".
     */
    private String make_nice_addr(final String in_str) {

        // Example: "Ул. Садовая, д.5" becomes "ул. садовая д.5", then "улица садовая д.5", then
        // "улица садовая дом 5". A distance mark such as "12км+300м" becomes "12 километр плюс 300
        // метров".
        return in_str
                .toLowerCase()
                .replaceAll(",","")
                .replaceAll("\\(","")
                .replaceAll("\\)","")
                .replaceAll(" {2,}"," ")
                .replaceAll("(\\d+)км\\+(\\d+)м","$1 километр плюс $2 метров")
                .replaceAll("(\\d+)\\+(\\d+)","$1 километр плюс $2 метров")
                .replaceAll("(\\d+)\\s*км\\s*\\+\\s*(\\d+)\\s*м","$1 километр плюс $2 метров")
                .replaceAll("н\\.п\\.","населенный пункт")
                .replaceAll("г\\.о\\.","округ")
                .replaceAll("г\\.п\\.","поселение")
                .replaceAll("г\\.","город")
                .replaceAll("ул\\.","улица")
                .replaceAll("а\\/д","автодорога")
                .replaceAll("ммк","малое кольцо")
                .replaceAll("мбк","большое кольцо")
                .replaceAll("пр\\.","проезд")
                .replaceAll("пр\\-т","проспект")
                .replaceAll("д\\.(\\d+)","дом $1")
                .replaceAll("д\\.","деревня")
                .replaceAll("дер\\.","деревня")
                .replaceAll("мкр\\.","микрорайон")
                .replaceAll("ш\\.","шоссе")
                .replaceAll("вбл\\.","вблизи")
                .replaceAll("стр\\.","строение");

    }

    /**
     * Scans all RoadObject rows and keeps the one closest to p. The phrase names its number and
     * address when it lies within SEARCH_RADIUS km, and says nothing is nearby otherwise. Any
     * failing row gives an error phrase, and a radius of zero or below gives an empty string.
     */
    private String get_closed_cplx(GeoPoint p) {

        String res_addr = "";
        String res_line_number = "";
        String query_text = "";
        // The starting distance is larger than any distance on Earth, so any row with a valid
        // distance replaces it; with no rows it stays, and the phrase says nothing is nearby.
        double lon_db, lat_db, res_distance = 500000000;

        Cursor rs = null;
        try {
            // Create a cursor dataset containing a row of data with the search term
            query_text = "SELECT object_guid, lon, lat, address, number, name FROM RoadObject ";
            rs = MainActivity.DB.rawQuery(query_text, null);
            rs.moveToFirst();

            for (int i = 0; i < rs.getCount(); i++) {
                // В БД в поле lat хранится широта, в поле lon долгота
                String lon = rs.getString(1).toString();
                String lat = rs.getString(2).toString();
                String address = rs.getString(3).toString();
                String line_number = rs.getString(4).toString();

                lat_db = Double.parseDouble(lat);
                lon_db = Double.parseDouble(lon);

                // Row coordinates go first and the current location second; swapping them does not
                // change the result.
                final double result_km = distance(lat_db, lon_db, p.getLatitude(), p.getLongitude(), 'K');
                // Strict less-than keeps the earlier row when two distances tie.
                if ( result_km < res_distance ) {
                    res_distance = result_km;
                    res_addr = address;
                    res_line_number = line_number;
                }

                rs.moveToNext();
            }

            // закрыть курсор
            rs.close();
        } catch (Exception e) {
            if (rs != null) rs.close();
            // This phrase differs from normal phrases, so the tracking task speaks it when it
            // first appears.
            return "Ошибка в координатах";
        }

        // Example: with a radius of 2.0 and the nearest object 1.3 km away, the phrase names that
        // object; at 2.4 km it says nothing is nearby.
        if ( SEARCH_RADIUS > 0 ) {
            if ( res_distance < SEARCH_RADIUS ) {
                return "Рядом с вами рубеж номер " + res_line_number + " по адресу " + make_nice_addr(res_addr);
            } else {
                return "Рядом с вами нет рубежей";
            }
        }

        // An empty result matches an empty prev_cplx, so the tracking task stays silent.
        return "";
    }

}
