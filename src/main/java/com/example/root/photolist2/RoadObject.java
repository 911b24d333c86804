/*
 * Runs the form for one road object: onCreate wires the views, then starts a blank object from
 * MainActivity's edit fields or fills the form via load_object_from_xml from the object's .xml or
 * encrypted .data file, found through its RoadObject row. saveObject validates and serializes the
 * form with create_xml, writes or moves the database rows, then writes the file into objRoot.
 * Photos are <guid>_N_<random>.jpg files in objRoot, numbered by ImageNumber, listed by
 * loadPhotoList and renumbered by delete_photo. Child screens report back through
 * onActivityResult, which redraws a table or fills a text field. Public static fields outlive an
 * instance, so a new object resets them first.
 */
package com.example.root.photolist2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.riyagayasen.easyaccordion.AccordionExpansionCollapseListener;
import com.riyagayasen.easyaccordion.AccordionView;
import com.warkiz.widget.IndicatorSeekBar;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import org.osmdroid.util.GeoPoint;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Form for one roadside object (a "section"): location, pillar, power point, parking, threats and
 * roadway items. It can be filled for a new object, opened for an existing one, or loaded from the
 * central copy through the section search.
 *
 * Activity for one road object's form. Its static fields are shared by every instance in the
 * process and keep their values after an instance is destroyed.
 */
public class RoadObject extends FragmentActivity {
    /**
     * Number of minutes during which a recent sync_status entry blocks loading the same object
     * through the section search. The search multiplies it by 60000 to get milliseconds, so the
     * value 5 gives a window of 300000 ms before the current time; entries older than that no
     * longer block the load.
     */
    private int WAIT_CENTER_TIMEOUT_LENGTH = 5;
    /**
     * Joins address, number and name into one suggestion string in update_search_list_content, and
     * the search click handler splits the chosen suggestion on the same character in the same
     * order. A value that itself contains this character would shift the pieces, so both sides
     * must keep using this one field.
     */
    private String GUI_SEPARATOR = ":";
    /**
     * Set to true only after load_object_from_xml finishes or saveObject has written the file.
     * Until then every photo button refuses with a toast, and Back closes the screen without
     * offering to save, because an unsaved object has no folder for photos or a file to update.
     */
    private Boolean objCreated = false;
    /**
     * Written as object_type_id when saveObject inserts or rewrites the row of a brand-new object;
     * create_xml writes the same value 3 as a literal in the type element, so the two must be
     * changed together.
     */
    private Integer CurObjType = 3;

    /**
     * Helper used for logging, spinner index lookups, directory creation, file and folder copies
     * and bitmap scaling; some of the same helpers are also called statically through Globals
     * elsewhere in this class.
     */
    private final Globals glb = new Globals();

    private int[] spinnerImages;
    private String[] spinnerDescr;
    private String[] spinnerTitles;

    private EditText ed_number;
    private EditText ed_line_id;
    /**
     * Complex coordinates, saved as the lat and lon elements. They and the other coordinate fields
     * below are public and static, so they always refer to the views of the most recently created
     * instance, and they keep pointing at those views after that instance is gone.
     */
    public static EditText ed_lat;
    public static EditText ed_lon;
    /**
     * Measured line coordinates. saveObject stores them as the row's lat and lon, the distance
     * button uses them as its first point, and the GPS line button fills them from the current
     * fix.
     */
    public static EditText ed_lat_measured;
    public static EditText ed_lon_measured;
    /**
     * Power point coordinates, the second point of the distance button and validated in the same
     * latitude and longitude ranges as the other pairs.
     */
    public static EditText ed_power_point_lat;
    public static EditText ed_power_point_lon;
    private EditText ed_complex;
    private EditText ed_addr;
    private EditText ed_distance_between_complex_and_point;
    private EditText ed_descr_detail;

    /**
     * Meter panel coordinates, filled only by their own GPS button or by typing, and saved and
     * loaded like the power point pair.
     */
    public static EditText ed_power_point_electricity_lat;
    public static EditText ed_power_point_electricity_lon;
    private EditText ed_power_point_electricity_meter_panel_descr;

    private EditText ed_descr_threatments;
    /**
     * The place and road fields take their suggestions from the reference database's place and
     * road names; the direction spinners show or hide them and clear their text, and create_xml
     * saves their text as direction_place and direction_road.
     */
    private AutoCompleteTextView ed_search_road;
    private AutoCompleteTextView ed_search_place;
    /**
     * Section search over objects received from the center. It is visible only while a new object
     * is being created, and saveObject hides it on every save attempt so a saved object cannot be
     * swapped for another one.
     */
    private AutoCompleteTextView ed_search_lane;
    private EditText ed_pillar_type_descr;


    private ScrollView scroll;


    /**
     * Count of the current object's photos and also the number the next photo file gets. With
     * photos 0, 1 and 2 on disk it is 3, so createImageFile names the next one
     * <guid>_3_<random>.jpg; delete_photo lowers it and moves the highest photo into the freed
     * number so the numbers stay 0 to count minus one.
     */
    public static Integer ImageNumber = 0;
    /**
     * GUID of the object on screen, used in photo, caption and XML file names and in the row
     * updates. It is empty for a new object until saveObject assigns one, and load_object_from_xml
     * sets it from EditGUID before reading anything.
     */
    public static String objGUID = "";

    private ImageButton btnSaveObject;

    private Button btnApply;

    /**
     * Azimuth text remembered when a touch on the empty azimuth swaps in 90.
     */
    private String SpinnerPrevValue;

    private Spinner spinner_locality;
    private Spinner spinner_mount_site;
    private Spinner spinner_direction_name;
    private Spinner spinner_direction_name2;
    private Spinner spinner_directions_quantity;
    private Spinner spinner_emergency_access;
    private Spinner spinner_road_verge_distance_toward;
    private Spinner spinner_road_verge_distance_backward;
    private Spinner spinner_traffic_barrier;
    private Spinner spinner_traffic_barrier_type;
    private Spinner spinner_traffic_barrier_h;
    private Spinner spinner_traffic_barrier_w;
    private Spinner spinner_support_overhang;
    private Spinner spinner_artificial_lighting;
    private Spinner spinner_direction_lane;
    private Spinner spinner_distance_from_fixation_direction;
    private Spinner spinner_special_vehicle_parking_lane;
    private Spinner spinner_special_vehicle_parking_place;

    private Spinner spinner_pillar_type;
    private Spinner spinner_camera_mounting_heigth;
    private Spinner spinner_camera_imitation;
    private Spinner spinner_computer_mounting_height;
    private Spinner spinner_accum;

    private Spinner spinner_power_point_electricity_meter_panel;

    private static String complex_number;

    private TextView tv_direction_lane;

    private Button btnRoadSectionCoords;
    private Button btnTakePhotoLocation;
    private Button btnTakePhotoRoadway;
    private Button btnCalcDistance;
    private Button btnVoiceDescPillardescr;
    private Button btnVoiceDescrDangers;
    private Button btnVoiceDescrMeterPanel;
    private Button btnVoiceDescrDetail;


    private Button btn_add_road_sign;
    private Button btn_add_road_lane;

    private Button btnGetGPS4Line;
    private Button btnGetGPS4PP;
    private Button btnGetGPS4PPElectricity;

    private Button btn_add_roadway_pillar;
    private Button btn_add_roadway_bump;
    private Button btn_add_roadway_crosswalk;
    private Button btn_add_roadway_trafficlight;
    private Button btn_add_roadway_bottleneck;

    private Button btn_take_photo_roadway_pillar;
    private Button btn_take_photo_roadway_bump;
    private Button btn_take_photo_roadway_crosswalk;
    private Button btn_take_photo_roadway_trafficlight;
    private Button btn_take_photo_roadway_bottleneck;

    private Button btnTakePhotoDangers;
    private Button btnTakePhotoParking;
    private Button btnTakePhotoPP;
    private Button btnTakePhotoPillar;

    /**
     * Sign and lane lists are static, so they outlive the activity. onCreate clears them for a new
     * object and load_object_from_xml clears them before parsing; without that, items of a
     * previously edited object would be shown and saved into this one.
     */
    public static List<RoadSign> RoadSignsList = new ArrayList<>();
    public static List<RoadLane> RoadLanesList = new ArrayList<>();

    /**
     * Each direction spinner listener skips its first selection event, which the spinner delivers
     * after layout. That keeps the initial or loaded selection from resetting the dependent place,
     * road and lane inputs; the section search sets these flags again depending on whether its
     * load changed the selection.
     */
    private boolean first_load_direction = true;
    private boolean first_load_direction2 = true;


    /**
     * Roadway item lists belong to this instance. Each has a table that is redrawn from the list
     * after every add or delete, and create_xml writes the items in list order, which after a load
     * is the order they had in the file.
     */
    private List<RoadBump> BumpsList = new ArrayList<>();
    private List<RoadPillar> PillarsList = new ArrayList<>();
    private List<RoadCrosswalk> CWsList = new ArrayList<>();
    private List<RoadTrafficlight> TLsList = new ArrayList<>();
    private List<RoadBottleneck> BottlenecksList = new ArrayList<>();

    private List<String> RoadMarkingSigns = new ArrayList<>();
    private List<String> RoadMarkingSignsDescr = new ArrayList<>();

    /**
     * Set by load_object_from_xml from the row's path_to_files and by saveObject for new or moved
     * objects. loadPhotoList, createImageFile and the final file write all use it, so it must name
     * an existing folder before any of them runs.
     */
    public static File objRoot; // путь к данным каталога объекта

    /**
     * True while the form holds an object loaded through the section search from the center copy.
     * The next save then copies its folder to local storage, keeps a backup row and repoints the
     * working row, and clears the flag again.
     */
    public static Boolean move_from_center_to_local_storage = false;

    /**
     * GUID to load: taken from MainActivity.CurEditObjectGUID in onCreate, or replaced by the GUID
     * of the row picked in the section search. Empty means a new object.
     */
    private String EditGUID = "";

    /**
     * Target of the next speech result. Each voice button writes its own key here before starting
     * the recognizer, and onActivityResult reads it to choose which text field receives the
     * recognized text.
     */
    private String cur_input_field = "";

    private View.OnFocusChangeListener ofcListener;
    private View prevView;

    /**
     * Request codes let onActivityResult tell child screens apart. The sign editor (45), lane
     * editor (46) and photo screen (47) are handled before the result code is checked; the camera
     * (1) and speech (1234) results are used only with RESULT_OK.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    private static final int CAMERA_REQUEST = 1888;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;

    static final int REQUEST_IMAGE_CAPTURE = 1;
    private String mCurrentPhotoPath;

    static final int LANE_EDITOR_INTENT = 46;
    static final int SIGN_EDITOR_INTENT = 45;

    static final int PHOTO_INTENT = 47;

    public static boolean RoadSectionCoordinatesExists = false;

    private Spinner spinner_azimuth;

    final static private int SPEECH_REQUEST_CODE = 1234;

    /**
     * Order matters here: the direction spinner listeners are attached before any load, every view
     * the loader fills is looked up before load_object_from_xml runs near the end, and the button
     * listeners only act on later clicks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.road_object_layout);

        IndicatorSeekBar.with(this)
                .max(8)
                .min(4)
                .progress(53)
                .tickCount(7)
                .showTickMarksType(1)
                .tickMarksSize(13)
                .showTickTexts(true)
                .tickTextsColor(getResources().getColor(R.color.colorAccent))
                .tickTextsSize(13)
                .tickTextsTypeFace(Typeface.MONOSPACE)
                .showIndicatorType(2)
                .indicatorColor(getResources().getColor(R.color.colorKostya1))
                .indicatorTextColor(Color.parseColor("#ffffff"))
                .indicatorTextSize(13)
                .thumbSize(14)
                .trackProgressSize(4)
                .trackBackgroundColor(getResources().getColor(R.color.colorKostya1))
                .trackBackgroundSize(2)
                .onlyThumbDraggable(false)
                .build();


        // Read once at creation; later changes to MainActivity.CurEditObjectGUID do not affect
        // this screen, while the section search may replace EditGUID with the GUID of the object
        // it loads.
        EditGUID = MainActivity.CurEditObjectGUID;
        glb.logmsg("create object, " + EditGUID, 10);

        // The status strip color shows the location source: the green line when MainActivity has a
        // GPS longitude string, the blue line when it only has the other longitude, and the red
        // line otherwise.
        View[] views = { findViewById(R.id.v_location_status_object)};
        int i=0;
        if (MainActivity.GEO_LON_X_GPS != "") {
            views[i].setBackgroundResource(R.drawable.green_line);
        } else if (MainActivity.GEO_LON_X != "") {
            views[i].setBackgroundResource(R.drawable.blue_line);
        } else {
            views[i].setBackgroundResource(R.drawable.red_line);
        }


        View.OnLongClickListener olcListen = null;




        List<String> list_area = glb.get_area_list();
        String[] arr_area = new String[list_area.size()];
        list_area.toArray(arr_area);

        List<String> list_obj = glb.get_obj_list();
        String[] arr_obj = new String[list_obj.size()];
        list_obj.toArray(arr_obj);

        scroll = (ScrollView) findViewById(R.id.scroll_main);

        // A single listener instance; in this class it is attached only to the section search
        // field, where it hides the soft keyboard when that field loses focus.
        ofcListener = new MyFocusChangeListener();

        btnApply = (Button) findViewById(R.id.btn_apply);
        btnSaveObject = (ImageButton) findViewById(R.id.btn_save_object);
        btnCalcDistance = (Button) findViewById(R.id.btn_calc_distance);

        ed_number = (EditText) findViewById(R.id.ed_number);
        ed_complex = (EditText) findViewById(R.id.ed_complex);
        ed_addr = (EditText) findViewById(R.id.ed_addr);

        ed_line_id = (EditText) findViewById(R.id.ed_line_id);
        spinner_direction_name = (Spinner) findViewById(R.id.spinner_direction_name);
        spinner_direction_name2 = (Spinner) findViewById(R.id.spinner_direction_name2);
        spinner_direction_lane = (Spinner) findViewById(R.id.spinner_direction_lane);
        tv_direction_lane =(TextView) findViewById(R.id.tv_direction_lane);

        // Second direction spinner. It acts only while the first spinner is on its third item,
        // position 2, and decides which of place, road and lane inputs appear: positions 1 and 2
        // show place and lane, 3 and 4 show place, road and lane, 5 and 6 only the lane, and
        // anything else hides all of them.
        spinner_direction_name2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if(first_load_direction2)
                {
                    first_load_direction2=false;
                    return;
                }
                if (spinner_direction_name.getSelectedItemPosition()!=2) return; //только при третьем пункте spinner_direction_name

                switch (position) {
                    case 0:
                        ed_search_place.setVisibility(View.GONE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                        break;
                    case 1:
                        ed_search_place.setVisibility(View.VISIBLE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.VISIBLE);
                        spinner_direction_lane.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        ed_search_place.setVisibility(View.VISIBLE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.VISIBLE);
                        spinner_direction_lane.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        ed_search_place.setVisibility(View.VISIBLE);
                        ed_search_road.setVisibility(View.VISIBLE);
                        tv_direction_lane.setVisibility(View.VISIBLE);
                        spinner_direction_lane.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        ed_search_place.setVisibility(View.VISIBLE);
                        ed_search_road.setVisibility(View.VISIBLE);
                        tv_direction_lane.setVisibility(View.VISIBLE);
                        spinner_direction_lane.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        ed_search_place.setVisibility(View.GONE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.VISIBLE);
                        spinner_direction_lane.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        ed_search_place.setVisibility(View.GONE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.VISIBLE);
                        spinner_direction_lane.setVisibility(View.VISIBLE);
                        break;
                    default:
                        ed_search_place.setVisibility(View.GONE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                }
                // Every change clears the dependent inputs, so a place, road or lane chosen for
                // the previous option is not saved under the new one; the lane spinner goes back
                // to its first item.
                ed_search_place.setText("");
                ed_search_road.setText("");
                spinner_direction_lane.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });



        // First direction spinner. Position 2 reveals the second spinner, positions 3 and 4 the
        // place field, 5 and 6 place and road, and 0, 1, 7, 8 or any other hide all of them. The
        // lane spinner stays hidden here, because only the second spinner ever shows it.
        spinner_direction_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                if(first_load_direction)
                {
                    first_load_direction=false;
                    return;
                }


                switch (position) {
                    case 0:
                        spinner_direction_name2.setVisibility(View.GONE);
                        ed_search_place.setVisibility(View.GONE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                        break;
                    case 1:
                        spinner_direction_name2.setVisibility(View.GONE);
                        ed_search_place.setVisibility(View.GONE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                        break;
                    case 2:
                        spinner_direction_name2.setVisibility(View.VISIBLE);
                        ed_search_place.setVisibility(View.GONE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                        break;
                    case 3:
                        spinner_direction_name2.setVisibility(View.GONE);
                        ed_search_place.setVisibility(View.VISIBLE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                        break;
                    case 4:
                        spinner_direction_name2.setVisibility(View.GONE);
                        ed_search_place.setVisibility(View.VISIBLE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                        break;
                    case 5:
                        spinner_direction_name2.setVisibility(View.GONE);
                        ed_search_place.setVisibility(View.VISIBLE);
                        ed_search_road.setVisibility(View.VISIBLE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                        break;
                    case 6:
                        spinner_direction_name2.setVisibility(View.GONE);
                        ed_search_place.setVisibility(View.VISIBLE);
                        ed_search_road.setVisibility(View.VISIBLE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                        break;
                    case 7:
                        spinner_direction_name2.setVisibility(View.GONE);
                        ed_search_place.setVisibility(View.GONE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                        break;
                    case 8:
                        spinner_direction_name2.setVisibility(View.GONE);
                        ed_search_place.setVisibility(View.GONE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                        break;
                    default:
                        spinner_direction_name2.setVisibility(View.GONE);
                        ed_search_place.setVisibility(View.GONE);
                        ed_search_road.setVisibility(View.GONE);
                        tv_direction_lane.setVisibility(View.GONE);
                        spinner_direction_lane.setVisibility(View.GONE);
                }
                // Every dependent input is reset, including the second spinner, so the XML written
                // later holds only values that belong to the newly chosen direction.
                spinner_direction_name2.setSelection(0);
                ed_search_place.setText("");
                ed_search_road.setText("");
                spinner_direction_lane.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        ed_search_lane = (AutoCompleteTextView) findViewById(R.id.ed_search);
        // The focus listener only reacts to this field's id, hiding the keyboard once the search
        // loses focus.
        ed_search_lane.setOnFocusChangeListener(ofcListener);

        ed_search_place = (AutoCompleteTextView) findViewById(R.id.ed_search_place);
        ed_search_road = (AutoCompleteTextView) findViewById(R.id.ed_search_road);

        // An object opened for editing never offers the section search. A new object gets the
        // suggestion list and the handler below, which replaces the blank form with a chosen
        // center object.
        if (!EditGUID.equals("")) {
            ed_search_lane.setVisibility(View.GONE);

        } else {
            ed_search_lane.setVisibility(View.VISIBLE);
            update_search_list_content();

            ed_search_lane.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                    // The suggestion text is address, number and name joined by GUI_SEPARATOR, so
                    // the pieces come back as address at index 0, number at 1 and name at 2, and
                    // the three values are then matched against rows column by column.
                    List<String> cols = Arrays.asList(ed_search_lane.getText().toString().split(GUI_SEPARATOR));
                    String name = cols.get(2);
                    String number = cols.get(1);
                    String address = cols.get(0);

                    // A sync_status row with status 1 for the same name, number and address whose
                    // sync_timestamp lies after the cutoff means an earlier change is still
                    // pending at the center. The cutoff is now minus WAIT_CENTER_TIMEOUT_LENGTH
                    // minutes in milliseconds, e.g. at now = 1,000,000,000 it is 999,700,000.
                    String query_find = "SELECT name, number, address FROM sync_status WHERE (status = 1) " +
                            " AND (sync_timestamp > " + String.valueOf(System.currentTimeMillis() - WAIT_CENTER_TIMEOUT_LENGTH * 60000) + ")" +
                            " AND (name = ?) AND (number = ?) AND (address = ?)";

                    Cursor rs1 = MainActivity.DB.rawQuery(query_find, new String[]{name, number, address});
                    rs1.moveToFirst();
                    if (rs1.getCount() > 0) {
                        Toast toast = Toast.makeText(RoadObject.this, "Подождите применения изменений в центральной базе по этому рубежу", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        View view = toast.getView();
                        view.setBackgroundColor(Color.rgb(240, 80, 100));
                        toast.show();
                    } else {
                        // Only rows still marked as received from the center are candidates. The
                        // first match supplies the GUID, and load_object_from_xml then stops
                        // unless exactly one non-backup row carries that GUID.
                        Cursor rs2 = MainActivity.DB.rawQuery("SELECT name, number, address, object_guid FROM RoadObject WHERE (status = " + glb.STATUS_FROM_CENTER.toString() + ") and (name = ?)" +
                                "and (number = ?)" +
                                "and (address = ?)", new String[]{name, number, address});
                        rs2.moveToFirst();
                        if (rs2.getCount() > 0) {
                            EditGUID = rs2.getString(3);
                            // Positions before the load, compared afterwards to decide whether
                            // each listener must skip its next event.
                            int direction = spinner_direction_name.getSelectedItemPosition(), direction2 = spinner_direction_name2.getSelectedItemPosition();
                            load_object_from_xml();
                            // The load's own selection changes reach the listeners on the next
                            // layout; they are skipped as on first load, so the loaded fields stay.
                            first_load_direction = spinner_direction_name.getSelectedItemPosition() != direction;
                            first_load_direction2 = spinner_direction_name2.getSelectedItemPosition() != direction2;
                            // Set after the load, so the next save copies this object's folder
                            // from center to local storage instead of treating it as a new object.
                            // The name, number and address fields are then overwritten with the
                            // row's values, which take precedence over the file's.
                            move_from_center_to_local_storage = true;
                            ed_complex.setText(rs2.getString(0));
                            ed_number.setText(rs2.getString(1));
                            ed_addr.setText(rs2.getString(2));
                        }
                        rs2.close();
                    }
                    rs1.close();
                }
            });

        }


        // Place and road suggestions are loaded for every object, new or edited, since both the
        // new form and a loaded direction can show those fields.
        update_search_list_dictionaries_content();


        ed_search_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                String name = ed_search_place.getText().toString();

                // ref_place is in the reference database the suggestions came from, not in DB.
                SQLiteDatabase inv_reference_DB = openOrCreateDatabase(getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        + "/center/inv_reference.db", android.content.Context.MODE_PRIVATE, null);
                Cursor rs2 = inv_reference_DB.rawQuery("SELECT sid, name FROM ref_place " +
                        "WHERE   (name = ?)", new String[]{name});

                rs2.moveToFirst();

                rs2.close();
                inv_reference_DB.close();
            }
        });


        // Long-pressing either complex coordinate field opens the map, centered on the values
        // typed there, as category 1; the measured pair and the power point pair below do the same
        // with categories 2 and 3.
        ed_lat = (EditText) findViewById(R.id.ed_lat);
        olcListen = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                get_coordinates_from_map(1);
                return true;
            }
        };
        ed_lat.setOnLongClickListener(olcListen);
        ed_lon = (EditText) findViewById(R.id.ed_lon);
        ed_lon.setOnLongClickListener(olcListen);

        ed_lat_measured = (EditText) findViewById(R.id.ed_lat_measured);
        olcListen = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                get_coordinates_from_map(2);
                return true;
            }
        };
        ed_lat_measured.setOnLongClickListener(olcListen);
        ed_lon_measured = (EditText) findViewById(R.id.ed_lon_measured);
        ed_lon_measured.setOnLongClickListener(olcListen);


        // Spinners are saved as the text of their selected item, not their position, and loading
        // selects an item again by looking that text up with glb.getIndex.
        spinner_locality = (Spinner) findViewById(R.id.spinner_locality);
        spinner_directions_quantity = (Spinner) findViewById(R.id.spinner_directions_quantity);
        spinner_azimuth = (Spinner) findViewById(R.id.spinner_azimuth);
        spinner_azimuth.setOnTouchListener(new View.OnTouchListener() {
            // при первом касании пустого азимута подставляется 90
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (spinner_azimuth.getSelectedItemPosition() == 0) {
                    SpinnerPrevValue = spinner_azimuth.getSelectedItem().toString();
                    spinner_azimuth.setSelection(glb.getIndex(spinner_azimuth, "90"));
                }
                // Returning false lets the spinner still handle the touch and open its list, now
                // positioned on 90.
                return false;
            }
        });

        spinner_azimuth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                Log.d("Selected item : ", "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

                if (SpinnerPrevValue != spinner_azimuth.getSelectedItem().toString())
                    spinner_azimuth.setSelection(glb.getIndex(spinner_azimuth, SpinnerPrevValue));

            }
        });

        spinner_camera_mounting_heigth = (Spinner) findViewById(R.id.spinner_camera_mounting_heigth);
        spinner_support_overhang = (Spinner) findViewById(R.id.spinner_support_overhang);
        spinner_computer_mounting_height = (Spinner) findViewById(R.id.spinner_computer_mounting_height);
        spinner_emergency_access = (Spinner) findViewById(R.id.spinner_emergency_access);
        spinner_artificial_lighting = (Spinner) findViewById(R.id.spinner_artificial_lighting);
        spinner_artificial_lighting = (Spinner) findViewById(R.id.spinner_artificial_lighting);
        spinner_distance_from_fixation_direction = (Spinner) findViewById(R.id.spinner_distance_from_fixation_direction);
        spinner_mount_site = (Spinner) findViewById(R.id.spinner_mount_site);
        spinner_pillar_type = (Spinner) findViewById(R.id.spinner_pillar_type);


        ed_power_point_lat = (EditText) findViewById(R.id.ed_power_point_lat);
        olcListen = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                get_coordinates_from_map(3);
                return true;
            }
        };
        ed_power_point_lat.setOnLongClickListener(olcListen);
        ed_power_point_lon = (EditText) findViewById(R.id.ed_power_point_lon);
        ed_power_point_lon.setOnLongClickListener(olcListen);

        ed_power_point_electricity_lon = (EditText) findViewById(R.id.ed_power_point_electricity_lon);
        ed_power_point_electricity_lat = (EditText) findViewById(R.id.ed_power_point_electricity_lat);
        spinner_power_point_electricity_meter_panel = (Spinner) findViewById(R.id.spinner_power_point_electricity_meter_panel);
        ed_power_point_electricity_meter_panel_descr = (EditText) findViewById(R.id.ed_power_point_electricity_meter_panel_descr);

        ed_pillar_type_descr = (EditText) findViewById(R.id.ed_pillar_type_descr);
        ed_distance_between_complex_and_point = (EditText) findViewById(R.id.ed_distance_between_complex_and_point);
        // Starts at 0 so the distance always passes create_xml's numeric check even if the
        // distance button was never pressed; a loaded file replaces it only when its element
        // contains text.
        ed_distance_between_complex_and_point.setText("0");
        spinner_accum = (Spinner) findViewById(R.id.spinner_accum);

        spinner_special_vehicle_parking_place = (Spinner) findViewById(R.id.spinner_special_vehicle_parking_place);
        spinner_special_vehicle_parking_lane = (Spinner) findViewById(R.id.spinner_special_vehicle_parking_lane);

        ed_descr_detail = (EditText) findViewById(R.id.ed_descr_detail);
        ed_descr_threatments = (EditText) findViewById(R.id.ed_descr_threatments);

        spinner_traffic_barrier = (Spinner) findViewById(R.id.spinner_traffic_barrier);
        spinner_traffic_barrier_type = (Spinner) findViewById(R.id.spinner_traffic_barrier_type);
        spinner_traffic_barrier_w = (Spinner) findViewById(R.id.spinner_traffic_barrier_w);
        spinner_traffic_barrier_h = (Spinner) findViewById(R.id.spinner_traffic_barrier_h);
        spinner_road_verge_distance_toward = (Spinner) findViewById(R.id.spinner_road_verge_distance_toward);
        spinner_road_verge_distance_backward = (Spinner) findViewById(R.id.spinner_road_verge_distance_backward);

        spinner_camera_imitation = (Spinner) findViewById(R.id.spinner_camera_imitation);


        btnGetGPS4PP = (Button) findViewById(R.id.btn_get_gps_for_power_point);
        // Each GPS button copies MainActivity's last GPS longitude and latitude strings into one
        // coordinate pair, replacing whatever was typed there; the three buttons differ only in
        // the pair they fill.
        btnGetGPS4PP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_power_point_lon.setText(MainActivity.GEO_LON_X_GPS);
                ed_power_point_lat.setText(MainActivity.GEO_LAT_Y_GPS);
            }
        });

        btnGetGPS4PPElectricity = (Button) findViewById(R.id.btn_get_gps_for_power_point_electricity);
        btnGetGPS4PPElectricity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_power_point_electricity_lon.setText(MainActivity.GEO_LON_X_GPS);
                ed_power_point_electricity_lat.setText(MainActivity.GEO_LAT_Y_GPS);
            }
        });

        btnGetGPS4Line = (Button) findViewById(R.id.btn_get_gps_for_line);
        btnGetGPS4Line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_lon_measured.setText(MainActivity.GEO_LON_X_GPS);
                ed_lat_measured.setText(MainActivity.GEO_LAT_Y_GPS);
            }
        });

        // Opens the map in mode 2 to pick the road section points. create_xml reads them from
        // MapWithObjects.RoadSectionPointsList and refuses to save with fewer than two; the prompt
        // is spoken through MainActivity's shared TextToSpeech, flushing anything still queued.
        btnRoadSectionCoords = (Button) findViewById(R.id.btn_road_section_coords);
        btnRoadSectionCoords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.MAP_MODE = 2;  //рисовать путь
                Intent intentMap = new Intent(RoadObject.this,
                        MapWithObjects.class);
                startActivity(intentMap);
                MainActivity.TTS.speak("Укажите начало и конец участка", TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        // Each photo button tags the next photo with a category label through the static
        // TakePhoto.CurTypeVal and starts TakePhoto. An object that was never saved or loaded is
        // refused, because objCreated stays false until a folder and file exist.
        btnTakePhotoPillar = (Button) findViewById(R.id.btn_take_photo_pillar);
        btnTakePhotoPillar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objCreated) {
                    TakePhoto.CurTypeVal = "Опора";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }


            }
        });

        btnTakePhotoRoadway = (Button) findViewById(R.id.btn_take_photo_roadway);
        btnTakePhotoRoadway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objCreated) {
                    TakePhoto.CurTypeVal = "Проезжая часть";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }

            }
        });


        btnTakePhotoPP = (Button) findViewById(R.id.btn_take_photo_pp);
        btnTakePhotoPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objCreated) {
                    TakePhoto.CurTypeVal = "Точка подключения";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        btnTakePhotoParking = (Button) findViewById(R.id.btn_take_photo_parking);
        btnTakePhotoParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (objCreated) {
                    TakePhoto.CurTypeVal = "Размещение вышки";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        btnTakePhotoLocation = (Button) findViewById(R.id.btn_take_photo_location);
        btnTakePhotoLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objCreated) {
                    TakePhoto.CurTypeVal = "Местность";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        btnTakePhotoDangers = (Button) findViewById(R.id.btn_take_photo_dangers);
        btnTakePhotoDangers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (objCreated) {
                    TakePhoto.CurTypeVal = "Угрозы";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        // Each voice button records its target in cur_input_field before launching the recognizer,
        // because the result arrives later in onActivityResult with only the request code. The
        // device's default language is requested, and a device without a recognizer only gets a
        // log entry.
        btnVoiceDescPillardescr = (Button) findViewById(R.id.btn_voice_pillar_type_descr_descr);
        btnVoiceDescPillardescr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur_input_field = "pillar_type";
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Теперь говорите...");
                try {
                    startActivityForResult(intent, SPEECH_REQUEST_CODE);
                } catch (ActivityNotFoundException a) {
                    glb.logmsg("activity not found", 10);
                }
            }
        });


        btnVoiceDescrMeterPanel = (Button) findViewById(R.id.btn_voice_meter_panel_descr);
        btnVoiceDescrMeterPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur_input_field = "meter_panel";
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Теперь говорите...");
                try {
                    startActivityForResult(intent, SPEECH_REQUEST_CODE);
                } catch (ActivityNotFoundException a) {
                    glb.logmsg("activity not found", 10);
                }
            }
        });


        btnVoiceDescrDetail = (Button) findViewById(R.id.btn_voice_descr_detail);
        btnVoiceDescrDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur_input_field = "descr_detail";
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Теперь говорите...");
                try {
                    startActivityForResult(intent, SPEECH_REQUEST_CODE);
                } catch (ActivityNotFoundException a) {
                    glb.logmsg("activity not found", 10);
                }
            }
        });


        btnVoiceDescrDangers = (Button) findViewById(R.id.btn_voice_descr_dangers);
        btnVoiceDescrDangers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur_input_field = "dangers";
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Теперь говорите...");
                try {
                    startActivityForResult(intent, SPEECH_REQUEST_CODE);
                } catch (ActivityNotFoundException a) {
                    glb.logmsg("activity not found", 10);
                }
            }
        });


        if (EditGUID.equals("")) {
            // A new object starts empty, not with the statics left by the object edited before.
            objGUID = "";
            ImageNumber = 0;
            RoadSignsList.clear();
            RoadLanesList.clear();
            MapWithObjects.RoadSectionPointsList.clear();
            move_from_center_to_local_storage = false;
            // Coordinates come from the GPS fix when there is one, otherwise from MainActivity's
            // other coordinates; the complex, measured and power point pairs all start at the same
            // point, and the meter panel pair stays empty.
            if (MainActivity.GEO_LAT_Y_GPS != "") {
                ed_lat.setText(MainActivity.GEO_LAT_Y_GPS);
                ed_lon.setText(MainActivity.GEO_LON_X_GPS);

                ed_lat_measured.setText(MainActivity.GEO_LAT_Y_GPS);
                ed_lon_measured.setText(MainActivity.GEO_LON_X_GPS);
                ed_power_point_lon.setText(MainActivity.GEO_LON_X_GPS);
                ed_power_point_lat.setText(MainActivity.GEO_LAT_Y_GPS);
            } else {
                ed_lat.setText(MainActivity.GEO_LAT_Y);
                ed_lon.setText(MainActivity.GEO_LON_X);

                ed_lat_measured.setText(MainActivity.GEO_LAT_Y);
                ed_lon_measured.setText(MainActivity.GEO_LON_X);
                ed_power_point_lon.setText(MainActivity.GEO_LON_X);
                ed_power_point_lat.setText(MainActivity.GEO_LAT_Y);
            }

            // Debug mode fills sample values with random suffixes from 0 to 999, then lets any
            // non-empty name, number or address passed from MainActivity replace them; outside
            // debug mode the passed values are copied as they are, empty or not.
            if (MainActivity.DEBUG_MODE) {
                Random rand = new Random();
                ed_complex.setText("R000743_" + (rand.nextInt(1000)));
                ed_number.setText("12345_" + (rand.nextInt(1000)));
                ed_addr.setText("г.Раменское, ул. №" + (rand.nextInt(1000)));
                if (!MainActivity.CurEditAddr.equals("")) ed_addr.setText(MainActivity.CurEditAddr);
                if (!MainActivity.CurEditName.equals(""))
                    ed_complex.setText(MainActivity.CurEditName);
                if (!MainActivity.CurEditNumber.equals(""))
                    ed_number.setText(MainActivity.CurEditNumber);
            } else {
                ed_complex.setText(MainActivity.CurEditName);
                ed_number.setText(MainActivity.CurEditNumber);
                ed_addr.setText(MainActivity.CurEditAddr);
            }

        } else {
            // Editing an existing object: the form fields, the sign, lane and roadway item lists,
            // the section points and the photo table all come from its file and folder.
            this.load_object_from_xml();
        }

        btnCalcDistance.setText("вычислить расстояние");
        btnCalcDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseDouble throws NumberFormatException on an empty or non-numeric field; the
                // user is then told to fill the four coordinates.
                try {
                    // Globals.distance receives lat1, lat2, lon1, lon2 and then two zeros; the
                    // measured line point is point 1 and the power point is point 2, and the meter
                    // panel pair is not used.
                    double lon1 = Double.parseDouble(ed_lon_measured.getText().toString());
                    double lat1 = Double.parseDouble(ed_lat_measured.getText().toString());
                    double lon2 = Double.parseDouble(ed_power_point_lon.getText().toString());
                    double lat2 = Double.parseDouble(ed_power_point_lat.getText().toString());


                    // Rounds the distance to whole metres: 123.46 gives 123.
                    int dist = (int) Math.round(Globals.distance(lat1, lat2, lon1, lon2, 0.0, 0.0));
                    ed_distance_between_complex_and_point.setText(String.valueOf(dist));
                } catch (NumberFormatException e) {
                    Toast.makeText(RoadObject.this, "Укажите координаты рубежа и точки подключения", Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_add_road_sign = (Button) findViewById(R.id.btn_add_road_sign);
        btn_add_road_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so SignEditor is not handed the sign from an earlier edit;
                // setOnEditSignClick sets it to a list element instead. When the editor returns,
                // onActivityResult redraws the sign table from RoadSignsList.
                SignEditor.CurObject=null;
                Intent intentSignEditor = new Intent(RoadObject.this, SignEditor.class);
                startActivityForResult(intentSignEditor, SIGN_EDITOR_INTENT);
            }
        });

        btn_add_road_lane = (Button) findViewById(R.id.btn_add_road_lane);
        btn_add_road_lane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as for signs: null for a new lane, the list element for an edit,
                // and the lane table is redrawn from RoadLanesList when the editor returns.
                LaneEditor.CurObject=null;
                Intent intentLaneEditor = new Intent(RoadObject.this, LaneEditor.class);
                startActivityForResult(intentLaneEditor, LANE_EDITOR_INTENT);
            }
        });

        btn_take_photo_roadway_bump = (Button) findViewById(R.id.btn_take_photo_roadway_bump);
        btn_take_photo_roadway_bump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objCreated) {
                    TakePhoto.CurTypeVal = "Искусств.неровность";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_add_roadway_bump = (Button) findViewById(R.id.btn_add_roadway_bump);
        btn_add_roadway_bump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A bump is the pair of the two spinners' current items, direction first and
                // distance second. Pillars, crosswalks, traffic lights and bottlenecks below store
                // only a direction; each add is followed by a full table rebuild.
                Spinner sp_direction = (Spinner) findViewById(R.id.spinner_roadway_bump);
                Spinner sp_dist = (Spinner) findViewById(R.id.spinner_roadway_bump_distance);
                BumpsList.add(new RoadBump(sp_direction.getSelectedItem().toString(),
                        sp_dist.getSelectedItem().toString()));
                updateTableWithRoadBumps();

            }
        });

        btn_take_photo_roadway_pillar = (Button) findViewById(R.id.btn_take_photo_roadway_pillar);
        btn_take_photo_roadway_pillar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (objCreated) {
                    TakePhoto.CurTypeVal = "Опора";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        btn_add_roadway_pillar = (Button) findViewById(R.id.btn_add_roadway_pillar);
        btn_add_roadway_pillar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Spinner sp_direction = (Spinner) findViewById(R.id.spinner_roadway_pillar);
                PillarsList.add(new RoadPillar(sp_direction.getSelectedItem().toString()));
                updateTableWithRoadPillars();

            }
        });


        btn_take_photo_roadway_crosswalk = (Button) findViewById(R.id.btn_take_photo_roadway_crosswalk);
        btn_take_photo_roadway_crosswalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objCreated) {
                    TakePhoto.CurTypeVal = "Пешеходный переход";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_add_roadway_crosswalk = (Button) findViewById(R.id.btn_add_roadway_crosswalk);
        btn_add_roadway_crosswalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Spinner sp_direction = (Spinner) findViewById(R.id.spinner_roadway_crosswalk);
                CWsList.add(new RoadCrosswalk(sp_direction.getSelectedItem().toString()));
                updateTableWithRoadCroswalks();

            }
        });

        btn_take_photo_roadway_trafficlight = (Button) findViewById(R.id.btn_take_photo_roadway_trafficlight);
        btn_take_photo_roadway_trafficlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objCreated) {
                    TakePhoto.CurTypeVal = "Светофор";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_add_roadway_trafficlight = (Button) findViewById(R.id.btn_add_roadway_trafficlight);
        btn_add_roadway_trafficlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Spinner sp_direction = (Spinner) findViewById(R.id.spinner_roadway_trafficlight);
                TLsList.add(new RoadTrafficlight(sp_direction.getSelectedItem().toString()));
                updateTableWithRoadTrafficlights();

            }
        });

        btn_take_photo_roadway_bottleneck = (Button) findViewById(R.id.btn_take_photo_roadway_bottleneck);
        btn_take_photo_roadway_bottleneck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objCreated) {
                    TakePhoto.CurTypeVal = "Сужения";
                    Intent intentTakePhoto = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentTakePhoto, PHOTO_INTENT);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_add_roadway_bottleneck = (Button) findViewById(R.id.btn_add_roadway_bottleneck);
        btn_add_roadway_bottleneck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Spinner sp_direction = (Spinner) findViewById(R.id.spinner_roadway_bottleneck);
                BottlenecksList.add(new RoadBottleneck(sp_direction.getSelectedItem().toString()));
                updateTableWithRoadBottlenecks();

            }
        });


        // The text button and the image button run the same save with no extra message; only Back
        // passes a message, about saving without photos.
        btnApply.setText("Сохранить рубеж");
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveObject("");
            }
        });

        btnSaveObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveObject("");
            }
        });

        // The soft keyboard stays hidden when the screen opens, even if a text field takes focus
        // at start.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // Every accordion section calls clearfocus_from_all_edittexts on both expand and collapse,
        // so after any section toggles none of the listed text fields holds the focus.
        AccordionView accview_descr = (AccordionView) findViewById(R.id.accview_descr);
        accview_descr.setOnExpandCollapseListener(new AccordionExpansionCollapseListener() {
            @Override
            public void onExpanded(AccordionView view) {
                clearfocus_from_all_edittexts();
            }

            @Override
            public void onCollapsed(AccordionView view) {
                clearfocus_from_all_edittexts();
            }
        });

        AccordionView accview_coords = (AccordionView) findViewById(R.id.accview_coords);
        accview_coords.setOnExpandCollapseListener(new AccordionExpansionCollapseListener() {
            @Override
            public void onExpanded(AccordionView view) {
                clearfocus_from_all_edittexts();
            }

            @Override
            public void onCollapsed(AccordionView view) {
                clearfocus_from_all_edittexts();
            }
        });

        AccordionView accview_info = (AccordionView) findViewById(R.id.accview_info);
        accview_info.setOnExpandCollapseListener(new AccordionExpansionCollapseListener() {
            @Override
            public void onExpanded(AccordionView view) {
                clearfocus_from_all_edittexts();
            }

            @Override
            public void onCollapsed(AccordionView view) {
                clearfocus_from_all_edittexts();
            }
        });

        AccordionView accview_pillar = (AccordionView) findViewById(R.id.accview_pillar);
        accview_pillar.setOnExpandCollapseListener(new AccordionExpansionCollapseListener() {
            @Override
            public void onExpanded(AccordionView view) {
                clearfocus_from_all_edittexts();
            }

            @Override
            public void onCollapsed(AccordionView view) {
                clearfocus_from_all_edittexts();
            }
        });

        AccordionView accview_power_point = (AccordionView) findViewById(R.id.accview_power_point);
        accview_power_point.setOnExpandCollapseListener(new AccordionExpansionCollapseListener() {
            @Override
            public void onExpanded(AccordionView view) {
                clearfocus_from_all_edittexts();
            }

            @Override
            public void onCollapsed(AccordionView view) {
                clearfocus_from_all_edittexts();
            }
        });

        AccordionView accview_parking = (AccordionView) findViewById(R.id.accview_parking);
        accview_parking.setOnExpandCollapseListener(new AccordionExpansionCollapseListener() {
            @Override
            public void onExpanded(AccordionView view) {
                clearfocus_from_all_edittexts();
            }

            @Override
            public void onCollapsed(AccordionView view) {
                clearfocus_from_all_edittexts();
            }
        });

        AccordionView accview_detail_descr = (AccordionView) findViewById(R.id.accview_detail_descr);
        accview_detail_descr.setOnExpandCollapseListener(new AccordionExpansionCollapseListener() {
            @Override
            public void onExpanded(AccordionView view) {
                clearfocus_from_all_edittexts();
            }

            @Override
            public void onCollapsed(AccordionView view) {
                clearfocus_from_all_edittexts();
            }
        });

        AccordionView accview_threatments = (AccordionView) findViewById(R.id.accview_threatments);
        accview_threatments.setOnExpandCollapseListener(new AccordionExpansionCollapseListener() {
            @Override
            public void onExpanded(AccordionView view) {
                clearfocus_from_all_edittexts();
            }

            @Override
            public void onCollapsed(AccordionView view) {
                clearfocus_from_all_edittexts();
            }
        });


    }


    /**
     * Hides the soft keyboard when the section search field loses focus; focus changes on any
     * other view and focus gains are ignored.
     */
    class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (v.getId() == R.id.ed_search) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }


    /**
     * Rebuilds the bump table from BumpsList after removing every row: one row per bump with its
     * direction, its distance and a delete button that carries the bump's index.
     */
    private void updateTableWithRoadBumps() {
        TableLayout tl = (TableLayout) findViewById(R.id.table_roadway_bumps);
        tl.removeAllViews();


        // Indices are assigned afresh on every rebuild. Since each removal is followed by a full
        // rebuild, every delete button's index again matches the list position.
        for (int i=0; i<BumpsList.size(); i++) {

            TextView tvDir = new TextView(this);
            tvDir.setText(BumpsList.get(i).direction);
            tvDir.setPadding(10, 10, 10, 10);

            TextView tvDist = new TextView(this);
            tvDist.setText(BumpsList.get(i).distance);
            tvDist.setPadding(10, 10, 10, 10);


            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");
            setOnDeleteBumpClick(tvBtnDelete, i);


            TableRow tr = new TableRow(this);
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            tr.setLayoutParams(layoutParams);

            tr.addView(tvDir);
            tr.addView(tvDist);
            tr.addView(tvBtnDelete);
            tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Binds a confirmation dialog to a bump row's delete button; Yes removes the bump at idx and
     * redraws the table, No does nothing. E.g. with bumps A, B and C, deleting B at index 1 leaves
     * A and C, and the rebuild gives C index 1.
     */
    public void setOnDeleteBumpClick(Button btn, final int idx) {

        Globals.logmsg("setOnDeleteLaneClick", 10);

        btn.setOnClickListener(new View.OnClickListener()  {

            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(RoadObject.this);
                builder.setTitle("Удаление");
                builder.setMessage("Удалить?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        BumpsList.remove(idx);
                        updateTableWithRoadBumps();
                    }

                });


                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                builder.show();

            }
        });
    }

    /**
     * Pillar table: same row layout as the bump table without the distance column, built from
     * PillarsList with a delete button per row.
     */
    private void updateTableWithRoadPillars() {
        TableLayout tl = (TableLayout) findViewById(R.id.table_roadway_pillars);
        tl.removeAllViews();


        for (int i=0; i<PillarsList.size(); i++) {

            TextView tvDir = new TextView(this);
            tvDir.setText(PillarsList.get(i).direction);
            tvDir.setPadding(10, 10, 10, 10);


            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");
            setOnDeletePillarClick(tvBtnDelete, i);


            TableRow tr = new TableRow(this);
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            tr.setLayoutParams(layoutParams);

            tr.addView(tvDir);
            tr.addView(tvBtnDelete);
            tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Same confirm-and-remove flow as for bumps, applied to PillarsList and followed by a pillar
     * table rebuild.
     */
    public void setOnDeletePillarClick(Button btn, final int idx) {

        btn.setOnClickListener(new View.OnClickListener()  {

            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(RoadObject.this);
                builder.setTitle("Удаление");
                builder.setMessage("Удалить?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        PillarsList.remove(idx);
                        updateTableWithRoadPillars();
                    }

                });


                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                builder.show();

            }
        });
    }

    /**
     * Crosswalk table: direction and delete button per row, built from CWsList.
     */
    private void updateTableWithRoadCroswalks() {
        TableLayout tl = (TableLayout) findViewById(R.id.table_roadway_crosswalk);
        tl.removeAllViews();


        for (int i=0; i<CWsList.size(); i++) {

            TextView tvDir = new TextView(this);
            tvDir.setText(CWsList.get(i).direction);
            tvDir.setPadding(10, 10, 10, 10);


            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");
            setOnDeleteCrosswalkClick(tvBtnDelete, i);


            TableRow tr = new TableRow(this);
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            tr.setLayoutParams(layoutParams);

            tr.addView(tvDir);
            tr.addView(tvBtnDelete);
            tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Same confirm-and-remove flow, applied to CWsList and followed by a crosswalk table rebuild.
     */
    public void setOnDeleteCrosswalkClick(Button btn, final int idx) {

        btn.setOnClickListener(new View.OnClickListener()  {

            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(RoadObject.this);
                builder.setTitle("Удаление");
                builder.setMessage("Удалить?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        CWsList.remove(idx);
                        updateTableWithRoadCroswalks();
                    }

                });


                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                builder.show();

            }
        });
    }

    /**
     * Traffic light table: direction and delete button per row, built from TLsList.
     */
    private void updateTableWithRoadTrafficlights() {
        TableLayout tl = (TableLayout) findViewById(R.id.table_roadway_trafficlight);
        tl.removeAllViews();


        for (int i=0; i<TLsList.size(); i++) {

            TextView tvDir = new TextView(this);
            tvDir.setText(TLsList.get(i).direction);
            tvDir.setPadding(10, 10, 10, 10);


            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");
            setOnDeleteTLClick(tvBtnDelete, i);


            TableRow tr = new TableRow(this);
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            tr.setLayoutParams(layoutParams);

            tr.addView(tvDir);
            tr.addView(tvBtnDelete);
            tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Same confirm-and-remove flow, applied to TLsList and followed by a traffic light table
     * rebuild.
     */
    public void setOnDeleteTLClick(Button btn, final int idx) {

        btn.setOnClickListener(new View.OnClickListener()  {

            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(RoadObject.this);
                builder.setTitle("Удаление");
                builder.setMessage("Удалить?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        TLsList.remove(idx);
                        updateTableWithRoadTrafficlights();
                    }

                });


                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                builder.show();

            }
        });
    }



    /**
     * Bottleneck table: direction and delete button per row, built from BottlenecksList.
     */
    private void updateTableWithRoadBottlenecks() {
        TableLayout tl = (TableLayout) findViewById(R.id.table_roadway_bottleneck);
        tl.removeAllViews();


        for (int i=0; i<BottlenecksList.size(); i++) {

            TextView tvDir = new TextView(this);
            tvDir.setText(BottlenecksList.get(i).direction);
            tvDir.setPadding(10, 10, 10, 10);


            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");
            setOnDeleteBottleneckClick(tvBtnDelete, i);


            TableRow tr = new TableRow(this);
            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            tr.setLayoutParams(layoutParams);

            tr.addView(tvDir);
            tr.addView(tvBtnDelete);
            tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    /**
     * Same confirm-and-remove flow, applied to BottlenecksList and followed by a bottleneck table
     * rebuild.
     */
    public void setOnDeleteBottleneckClick(Button btn, final int idx) {

        btn.setOnClickListener(new View.OnClickListener()  {

            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(RoadObject.this);
                builder.setTitle("Удаление");
                builder.setMessage("Удалить?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int whichButton)
                    {
                        BottlenecksList.remove(idx);
                        updateTableWithRoadBottlenecks();
                    }

                });


                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });

                builder.show();

            }
        });
    }


    /**
     * Called from every accordion listener. Only the fields named here lose focus, so a text field
     * added to the form must also be added to this list to behave the same way.
     */
    private void clearfocus_from_all_edittexts() {
                ed_addr.clearFocus();
                ed_complex.clearFocus();
                ed_descr_detail.clearFocus();
                ed_descr_threatments.clearFocus();
                ed_distance_between_complex_and_point.clearFocus();
                ed_number.clearFocus();
                ed_power_point_electricity_meter_panel_descr.clearFocus();
                ed_pillar_type_descr.clearFocus();
                ed_search_lane.clearFocus();
                ed_search_place.clearFocus();
                ed_search_road.clearFocus();
                ed_lat.clearFocus();
                ed_lat_measured.clearFocus();
                ed_lon.clearFocus();
                ed_lon_measured.clearFocus();
                ed_power_point_lat.clearFocus();
                ed_power_point_lon.clearFocus();
                ed_power_point_electricity_lat.clearFocus();
                ed_power_point_electricity_lon.clearFocus();

    }

    // Fills the lane search suggestions with "address:number:name" of objects received from the center
    private void update_search_list_content() {
        Globals.logmsg("update_search_list_content", 10);
        List<String> ObjAddresses = new ArrayList<String>();

        // Only rows with status STATUS_FROM_CENTER are offered. Once such an object is moved to
        // local storage, its working row becomes STATUS_NEW and its backup STATUS_FROM_CENTER_BKP,
        // so it no longer appears in the search.
        Cursor rs2  = MainActivity.DB.rawQuery("SELECT name, number, address FROM RoadObject WHERE status = " + Globals.STATUS_FROM_CENTER.toString(), null);

        rs2.moveToFirst();
        for (int i = 0; i < rs2.getCount(); i++) {
            ObjAddresses.add(rs2.getString(2)+GUI_SEPARATOR+rs2.getString(1)+GUI_SEPARATOR+rs2.getString(0));
            rs2.moveToNext();
        }
        rs2.close();
        // The joined address, number and name string is both the suggestion shown and the text put
        // into the field when an entry is picked, which is what the click handler splits.
        FilterWithSpaceAdapter<String> adapter_special = new FilterWithSpaceAdapter<String>
                (this,
                        R.layout.custom_item,
                        R.id.autoCompleteItem,
                        ObjAddresses
                );
        ed_search_lane.setAdapter(adapter_special);

    }

    // Fills the place and road search suggestions from the reference database
    private void update_search_list_dictionaries_content() {
        SQLiteDatabase inv_reference_DB = null;
        try {
            // The reference database is opened at the external pictures folder plus
            // /center/inv_reference.db. openOrCreateDatabase creates an empty database when the
            // file is missing, and the query on a table it lacks then throws, which the catch logs
            // before closing the database.
            String FilesPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ "/center/";
            String inv_reference = FilesPath + "inv_reference.db";

            inv_reference_DB = openOrCreateDatabase(inv_reference, android.content.Context.MODE_PRIVATE, null);

            List<String> list;

            list=new ArrayList<String>();
            Cursor rs2  = inv_reference_DB.rawQuery("SELECT sid, name FROM ref_place", null);
            rs2.moveToFirst();
            for (int i = 0; i < rs2.getCount(); i++) {
                list.add(rs2.getString(1));
                rs2.moveToNext();
            }
            rs2.close();
            FilterWithSpaceAdapter<String> adapter_special = new FilterWithSpaceAdapter<String>
                    (this,
                            R.layout.custom_item,
                            R.id.autoCompleteItem,
                            list
                    );
            ed_search_place.setAdapter(adapter_special);

            list=new ArrayList<String>();
            // Road suggestions use only the name column of ref_road; sid and ident are selected
            // but not listed.
            rs2  = inv_reference_DB.rawQuery("SELECT sid, name, ident FROM ref_road", null);
            rs2.moveToFirst();
            for (int i = 0; i < rs2.getCount(); i++) {
                list.add(rs2.getString(1));
                rs2.moveToNext();
            }
            rs2.close();
            adapter_special = new FilterWithSpaceAdapter<String>
                    (this,
                            R.layout.custom_item,
                            R.id.autoCompleteItem,
                            list
                    );
            ed_search_road.setAdapter(adapter_special);

            inv_reference_DB.close();
        } catch (Exception e) {
            Globals.logmsg("recreate: "+e.getMessage(), 10);
            if (inv_reference_DB != null) inv_reference_DB.close();
        }
    }

    // Loads the object EditGUID from its .xml (or encrypted .data) file, fills the form
    // and the object lists, then refreshes the tables.
    private void load_object_from_xml() {
        // objGUID takes the loaded GUID before anything can fail, so photos and later saves refer
        // to this object even when the load stops early.
        objGUID = EditGUID;
        glb.logmsg("load_object_from_xml, " + EditGUID, 10);
        // Every list, including the map's section points, is emptied first so a load never merges
        // with the items of a previous object.
        RoadSignsList.clear();
        RoadLanesList.clear();
        BumpsList.clear();
        PillarsList.clear();
        CWsList.clear();
        TLsList.clear();
        BottlenecksList.clear();
        MapWithObjects.RoadSectionPointsList.clear();

        try {

            // The backup row kept when an object is moved from the center carries the same GUID,
            // so it is excluded here. Zero rows or more than one remaining row stop the load with
            // a toast before any file is touched.
            Cursor c = MainActivity.DB.rawQuery("SELECT object_guid, create_timestamp, path_to_files FROM RoadObject WHERE "+
                    "   (object_guid = ?)and (status != " + glb.STATUS_FROM_CENTER_BKP + ")", new String[]{String.valueOf(EditGUID)});

            if (c.getCount() != 1)
            {
                c.close();
                Toast.makeText(findViewById(R.id.StartLayer).getContext(), "load_object_from_xml: сбой - не уникальные занчения!", Toast.LENGTH_LONG).show();
                glb.logmsg("load_object_from_xml: сбой - не уникальные занчения!", 10);
                return;
            }

            c.moveToFirst();

            // path_to_files names the object's folder, which becomes objRoot for the photo table,
            // new photos and the next save.
            String WorkingFolder = c.getString(2).toString();
            c.close();
            objRoot = new File(WorkingFolder);

            // -----загружаем------
            XmlPullParser xpp = Xml.newPullParser();

            FileInputStream ifile = null;
            // In crypto mode the file is <guid>.data holding encrypted text; otherwise <guid>.xml
            // is parsed directly. A missing file only logs and returns, leaving the form unfilled
            // and objCreated false.
            if (MainActivity.CRYPTO_MODE) {
                File f = new File(WorkingFolder + "/" + EditGUID + ".data");
                if (!f.exists()) {
                    glb.logmsg("file .data not found", 10);
                    return;
                }
                ifile = new FileInputStream(f);

                BufferedReader br = new BufferedReader(new InputStreamReader(ifile, "UTF-8"));
                String str_crypto;

                // Each line is appended with a newline, so the text handed to AesCipher.decrypt
                // always ends with one newline more than the last line.
                try (BufferedReader buffer = br) {
                    StringBuilder builder = new StringBuilder();

                    String line;
                    while ((line = buffer.readLine()) != null) {
                        builder.append(line).append('\n');
                    }
                    str_crypto = builder.toString();

                }

                AesCipher cr = AesCipher.decrypt(MainActivity.secretKey, str_crypto);

                // Nothing is parsed from a file that did not decrypt.
                if (cr.hasError()) {
                    glb.logmsg("load_object_from_xml: decrypt fail", 10);
                    Toast.makeText(this, "load_object_from_xml: decrypt fail", Toast.LENGTH_LONG).show();
                    return;
                }

                // The decrypted text is turned back into UTF-8 bytes, so the parser reads it
                // exactly like the plain file.
                InputStream is = new ByteArrayInputStream(cr.getData().getBytes(StandardCharsets.UTF_8));

                xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xpp.setInput(is, null);
            } else {
                File f = new File(WorkingFolder + "/" + EditGUID + ".xml");
                if (!f.exists()) {
                    glb.logmsg("file .xml not found", 10);
                    return;
                }
                ifile = new FileInputStream(f);
                xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xpp.setInput(ifile, null);
            }

            // cur_tag holds the name of the element just opened, and END_TAG clears it, so text
            // between a closing tag and the next opening tag matches no field.
            String text = "", cur_tag = "";

            // One pending item per kind: the START_TAG of an item element starts a fresh object,
            // its child text fills the fields, and its END_TAG appends it to its list, so items
            // keep the order they have in the file.
            RoadSign new_sign = new RoadSign();
            RoadLane new_lane = new RoadLane();
            RoadBump new_bump = new RoadBump();
            RoadPillar new_pillar = new RoadPillar();
            RoadCrosswalk new_cw = new RoadCrosswalk();
            RoadTrafficlight new_tl = new RoadTrafficlight();
            RoadBottleneck new_bottleneck = new RoadBottleneck();
            GeoPoint new_road_section_point = new GeoPoint(0, 0);

            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xpp.getEventType()) {
                    // Начало документа
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    // Начало тэга
                    case XmlPullParser.START_TAG:
                        cur_tag = xpp.getName();
                        if (xpp.getName().equals("sign")) {
                            new_sign = new RoadSign();
                        } else if (xpp.getName().equals("roadway_lane")) {
                            new_lane = new RoadLane();
                        } else if (xpp.getName().equals("artificial_bumps_item")) {
                            new_bump = new RoadBump();
                        } else if (xpp.getName().equals("pilar_item")) {
                            // The pillar item element is spelled pilar_item here and in
                            // create_xml; renaming it in only one of the two places would drop
                            // every pillar on the next load.
                            new_pillar = new RoadPillar();
                        } else if (xpp.getName().equals("cw_item")) {
                            new_cw = new RoadCrosswalk();
                        } else if (xpp.getName().equals("tl_item")) {
                            new_tl = new RoadTrafficlight();
                        } else if (xpp.getName().equals("bottleneck_item")) {
                            new_bottleneck = new RoadBottleneck();
                        } else if (xpp.getName().equals("road_section_coords_point")) {
                            new_road_section_point = new GeoPoint(0, 0);
                        }

                        break;

                    // Конец тэга
                    case XmlPullParser.END_TAG: {
                        if (xpp.getName().equals("sign")) {
                            RoadSignsList.add(new_sign);
                        } else if (xpp.getName().equals("roadway_lane")) {
                            RoadLanesList.add(new_lane);
                        } else if (xpp.getName().equals("artificial_bumps_item")) {
                            BumpsList.add(new_bump);
                        } else if (xpp.getName().equals("pilar_item")) {
                            PillarsList.add(new_pillar);
                        } else if (xpp.getName().equals("cw_item")) {
                            CWsList.add(new_cw);
                        } else if (xpp.getName().equals("tl_item")) {
                            TLsList.add(new_tl);
                        } else if (xpp.getName().equals("bottleneck_item")) {
                            BottlenecksList.add(new_bottleneck);
                        } else if (xpp.getName().equals("road_section_coords_point")) {
                            MapWithObjects.RoadSectionPointsList.add(new_road_section_point);
                        }
                        cur_tag = "";
                        break;
                    }

                    // Содержимое тэга
                    case XmlPullParser.TEXT: {
                        // An empty element produces no text event, so a field whose element is
                        // empty keeps its current value, e.g. the distance field keeps the 0 set
                        // in onCreate.
                        text = xpp.getText();

                        if (cur_tag.equals("number")) {
                            ed_number.setText(text);
                        }
                        if (cur_tag.equals("name")) {
                            ed_complex.setText(text);
                        }
                        if (cur_tag.equals("line_id")) {
                            ed_line_id.setText(text);
                        }

                        // The visibility switch repeats the first direction spinner's listener
                        // here, because during onCreate that listener skips its first event and
                        // would not apply the loaded selection.
                        if (cur_tag.equals("direction_name")) {
                            spinner_direction_name.setSelection(glb.getIndex(spinner_direction_name, text));

                            // Spinners that load any item other than the first are painted green
                            // to mark what the file filled; the text fields below turn green when
                            // their loaded text is non-empty.
                            if(spinner_direction_name.getSelectedItemPosition()!=0){
                                spinner_direction_name.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_direction_name.setBackgroundResource(R.color.colorGreen);
                            }
                            int selected = spinner_direction_name.getSelectedItemPosition();
                            switch (selected) {
                                case 0:
                                    spinner_direction_name2.setVisibility(View.GONE);
                                    ed_search_place.setVisibility(View.GONE);
                                    ed_search_road.setVisibility(View.GONE);
                                    tv_direction_lane.setVisibility(View.GONE);
                                    spinner_direction_lane.setVisibility(View.GONE);
                                    break;
                                case 1:
                                    spinner_direction_name2.setVisibility(View.GONE);
                                    ed_search_place.setVisibility(View.GONE);
                                    ed_search_road.setVisibility(View.GONE);
                                    tv_direction_lane.setVisibility(View.GONE);
                                    spinner_direction_lane.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    spinner_direction_name2.setVisibility(View.VISIBLE);
                                    ed_search_place.setVisibility(View.GONE);
                                    ed_search_road.setVisibility(View.GONE);
                                    tv_direction_lane.setVisibility(View.GONE);
                                    spinner_direction_lane.setVisibility(View.GONE);
                                    break;
                                case 3:
                                    spinner_direction_name2.setVisibility(View.GONE);
                                    ed_search_place.setVisibility(View.VISIBLE);
                                    ed_search_road.setVisibility(View.GONE);
                                    tv_direction_lane.setVisibility(View.GONE);
                                    spinner_direction_lane.setVisibility(View.GONE);
                                    break;
                                case 4:
                                    spinner_direction_name2.setVisibility(View.GONE);
                                    ed_search_place.setVisibility(View.VISIBLE);
                                    ed_search_road.setVisibility(View.GONE);
                                    tv_direction_lane.setVisibility(View.GONE);
                                    spinner_direction_lane.setVisibility(View.GONE);
                                    break;
                                case 5:
                                    spinner_direction_name2.setVisibility(View.GONE);
                                    ed_search_place.setVisibility(View.VISIBLE);
                                    ed_search_road.setVisibility(View.VISIBLE);
                                    tv_direction_lane.setVisibility(View.GONE);
                                    spinner_direction_lane.setVisibility(View.GONE);

                                    break;
                                case 6:
                                    spinner_direction_name2.setVisibility(View.GONE);
                                    ed_search_place.setVisibility(View.VISIBLE);
                                    ed_search_road.setVisibility(View.VISIBLE);
                                    tv_direction_lane.setVisibility(View.GONE);
                                    spinner_direction_lane.setVisibility(View.GONE);
                                    break;
                                case 7:
                                    spinner_direction_name2.setVisibility(View.GONE);
                                    ed_search_place.setVisibility(View.GONE);
                                    ed_search_road.setVisibility(View.GONE);
                                    tv_direction_lane.setVisibility(View.GONE);
                                    spinner_direction_lane.setVisibility(View.GONE);
                                    break;
                                case 8:
                                    spinner_direction_name2.setVisibility(View.GONE);
                                    ed_search_place.setVisibility(View.GONE);
                                    ed_search_road.setVisibility(View.GONE);
                                    tv_direction_lane.setVisibility(View.GONE);
                                    spinner_direction_lane.setVisibility(View.GONE);
                                    break;
                                default:
                                    spinner_direction_name2.setVisibility(View.GONE);
                                    ed_search_place.setVisibility(View.GONE);
                                    ed_search_road.setVisibility(View.GONE);
                                    tv_direction_lane.setVisibility(View.GONE);
                                    spinner_direction_lane.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        // The second direction only shapes the inputs while the first direction is
                        // on position 2. create_xml writes direction_name before direction_name2,
                        // so the first spinner is already set when this text arrives.
                        if (cur_tag.equals("direction_name2")) {
                            spinner_direction_name2.setSelection(glb.getIndex(spinner_direction_name2, text));

                            if(spinner_direction_name2.getSelectedItemPosition()!=0){
                                spinner_direction_name2.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_direction_name2.setBackgroundResource(R.color.colorGreen);
                            }
                            if (spinner_direction_name.getSelectedItemPosition() == 2) {
                                int selected = spinner_direction_name2.getSelectedItemPosition();
                                switch (selected) {
                                    case 0:
                                        ed_search_place.setVisibility(View.GONE);
                                        ed_search_road.setVisibility(View.GONE);
                                        tv_direction_lane.setVisibility(View.GONE);
                                        spinner_direction_lane.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        ed_search_place.setVisibility(View.VISIBLE);
                                        ed_search_road.setVisibility(View.GONE);
                                        tv_direction_lane.setVisibility(View.VISIBLE);
                                        spinner_direction_lane.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        ed_search_place.setVisibility(View.VISIBLE);
                                        ed_search_road.setVisibility(View.GONE);
                                        tv_direction_lane.setVisibility(View.VISIBLE);
                                        spinner_direction_lane.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        ed_search_place.setVisibility(View.VISIBLE);
                                        ed_search_road.setVisibility(View.VISIBLE);
                                        tv_direction_lane.setVisibility(View.VISIBLE);
                                        spinner_direction_lane.setVisibility(View.VISIBLE);

                                        break;
                                    case 4:
                                        ed_search_place.setVisibility(View.VISIBLE);
                                        ed_search_road.setVisibility(View.VISIBLE);
                                        tv_direction_lane.setVisibility(View.VISIBLE);
                                        spinner_direction_lane.setVisibility(View.VISIBLE);
                                        break;
                                    case 5:
                                        ed_search_place.setVisibility(View.GONE);
                                        ed_search_road.setVisibility(View.GONE);
                                        tv_direction_lane.setVisibility(View.VISIBLE);
                                        spinner_direction_lane.setVisibility(View.VISIBLE);

                                        break;
                                    case 6:
                                        ed_search_place.setVisibility(View.GONE);
                                        ed_search_road.setVisibility(View.GONE);
                                        tv_direction_lane.setVisibility(View.VISIBLE);
                                        spinner_direction_lane.setVisibility(View.VISIBLE);
                                        break;
                                    default:
                                        ed_search_place.setVisibility(View.GONE);
                                        ed_search_road.setVisibility(View.GONE);
                                        tv_direction_lane.setVisibility(View.GONE);
                                        spinner_direction_lane.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        }
                        if (cur_tag.equals("direction_place")) {
                            ed_search_place.setText(text);
                        }
                        if (cur_tag.equals("direction_road")) {
                            ed_search_road.setText(text);
                        }
                        if (cur_tag.equals("direction_lane_number")) {
                            spinner_direction_lane.setSelection(glb.getIndex(spinner_direction_lane, text));

                            if(spinner_direction_lane.getSelectedItemPosition()!=0){
                                spinner_direction_lane.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_direction_lane.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("addr")) {
                            ed_addr.setText(text);
                        }
                        if (cur_tag.equals("lat_measured")) {
                            ed_lat_measured.setText(text);
                        }
                        if (cur_tag.equals("lon_measured")) {
                            ed_lon_measured.setText(text);
                        }
                        if (cur_tag.equals("lat")) {
                            ed_lat.setText(text);
                        }
                        if (cur_tag.equals("lon")) {
                            ed_lon.setText(text);
                        }
                        if (cur_tag.equals("road_section_coords_point")) {
                            RoadSectionCoordinatesExists = true;
                        }
                        if (cur_tag.equals("locality")) {
                            spinner_locality.setSelection(glb.getIndex(spinner_locality, text));

                            if(spinner_locality.getSelectedItemPosition()!=0){
                                spinner_locality.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_locality.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("directions_quantity")) {
                            spinner_directions_quantity.setSelection(glb.getIndex(spinner_directions_quantity, text));

                            if(spinner_directions_quantity.getSelectedItemPosition()!=0){
                                spinner_directions_quantity.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_directions_quantity.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("azimuth")) {
                            spinner_azimuth.setSelection(glb.getIndex(spinner_azimuth, text));

                            if(spinner_azimuth.getSelectedItemPosition()!=0){
                                spinner_azimuth.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_azimuth.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("camera_mounting_heigth")) {
                            spinner_camera_mounting_heigth.setSelection(glb.getIndex(spinner_camera_mounting_heigth, text));

                            if(spinner_camera_mounting_heigth.getSelectedItemPosition()!=0){
                                spinner_camera_mounting_heigth.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_camera_mounting_heigth.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("support_overhang")) {
                            spinner_support_overhang.setSelection(glb.getIndex(spinner_support_overhang, text));

                            if(spinner_support_overhang.getSelectedItemPosition()!=0){
                                spinner_support_overhang.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_support_overhang.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("computer_mounting_height")) {
                            spinner_computer_mounting_height.setSelection(glb.getIndex(spinner_computer_mounting_height, text));

                            if(spinner_computer_mounting_height.getSelectedItemPosition()!=0){
                                spinner_computer_mounting_height.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_computer_mounting_height.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("emergency_access")) {
                            spinner_emergency_access.setSelection(glb.getIndex(spinner_emergency_access, text));

                            if(spinner_emergency_access.getSelectedItemPosition()!=0){
                                spinner_emergency_access.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_emergency_access.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("artificial_lighting")) {
                            spinner_artificial_lighting.setSelection(glb.getIndex(spinner_artificial_lighting, text));

                            if(spinner_artificial_lighting.getSelectedItemPosition()!=0){
                                spinner_artificial_lighting.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_artificial_lighting.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("pillar_type")) {
                            spinner_pillar_type.setSelection(glb.getIndex(spinner_pillar_type, text));

                            if(spinner_pillar_type.getSelectedItemPosition()!=0){
                                spinner_pillar_type.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_pillar_type.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("pillar_type_descr")) {
                            ed_pillar_type_descr.setText(text);

                            if(!text.equals("")){
                                ed_pillar_type_descr.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("mount_site")) {
                            spinner_mount_site.setSelection(glb.getIndex(spinner_mount_site, text));

                            if(spinner_mount_site.getSelectedItemPosition()!=0){
                                spinner_mount_site.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_mount_site.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("distance_from_fixation_direction")) {
                            spinner_distance_from_fixation_direction.setSelection(glb.getIndex(spinner_distance_from_fixation_direction, text));

                            if(spinner_distance_from_fixation_direction.getSelectedItemPosition()!=0){
                                spinner_distance_from_fixation_direction.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_distance_from_fixation_direction.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("power_point_lat")) {
                            ed_power_point_lat.setText(text);
                            if(!text.equals("")){
                                ed_power_point_lat.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("power_point_lon")) {
                            ed_power_point_lon.setText(text);
                            if(!text.equals("")){
                                ed_power_point_lon.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("power_point_electricity_meter_panel_descr")) {
                            ed_power_point_electricity_meter_panel_descr.setText(text);
                            if(!text.equals("")){
                                ed_power_point_electricity_meter_panel_descr.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("distance_between_complex_and_point")) {
                            ed_distance_between_complex_and_point.setText(text);
                            if(!text.equals("")){
                                ed_distance_between_complex_and_point.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("power_point_electricity_lat")) {
                            ed_power_point_electricity_lat.setText(text);
                            if(!text.equals("")){
                                ed_power_point_electricity_lat.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("power_point_electricity_lon")) {
                            ed_power_point_electricity_lon.setText(text);
                            if(!text.equals("")){
                                ed_power_point_electricity_lon.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("power_point_electricity_meter_panel")) {
                            spinner_power_point_electricity_meter_panel.setSelection(glb.getIndex(spinner_power_point_electricity_meter_panel, text));

                            if(spinner_power_point_electricity_meter_panel.getSelectedItemPosition()!=0){
                                spinner_power_point_electricity_meter_panel.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_power_point_electricity_meter_panel.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("accum")) {
                            spinner_accum.setSelection(glb.getIndex(spinner_accum, text));

                            if(spinner_accum.getSelectedItemPosition()!=0){
                                spinner_accum.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_accum.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("descr_detail")) {
                            ed_descr_detail.setText(text);
                            if(!text.equals("")){
                                ed_descr_detail.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("descr_threatments")) {
                            ed_descr_threatments.setText(text);
                            if(!text.equals("")){
                                ed_descr_threatments.setBackgroundResource(R.color.colorGreen);
                            }

                        }
                        if (cur_tag.equals("special_vehicle_parking_place")) {
                            spinner_special_vehicle_parking_place.setSelection(glb.getIndex(spinner_special_vehicle_parking_place, text));

                            if(spinner_special_vehicle_parking_place.getSelectedItemPosition()!=0){
                                spinner_special_vehicle_parking_place.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_special_vehicle_parking_place.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("special_vehicle_parking_lane")) {
                            spinner_special_vehicle_parking_lane.setSelection(glb.getIndex(spinner_special_vehicle_parking_lane, text));

                            if(spinner_special_vehicle_parking_lane.getSelectedItemPosition()!=0){
                                spinner_special_vehicle_parking_lane.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_special_vehicle_parking_lane.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("traffic_barrier_presence")) {
                            spinner_traffic_barrier.setSelection(glb.getIndex(spinner_traffic_barrier, text));
                            if(spinner_traffic_barrier.getSelectedItemPosition()!=0){
                                spinner_traffic_barrier.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_traffic_barrier.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("traffic_barrier_type")) {
                            spinner_traffic_barrier_type.setSelection(glb.getIndex(spinner_traffic_barrier_type, text));

                            if(spinner_traffic_barrier_type.getSelectedItemPosition()!=0){
                                spinner_traffic_barrier_type.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_traffic_barrier_type.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("traffic_barrier_width")) {
                            spinner_traffic_barrier_w.setSelection(glb.getIndex(spinner_traffic_barrier_w, text));

                            if(spinner_traffic_barrier_w.getSelectedItemPosition()!=0){
                                spinner_traffic_barrier_w.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_traffic_barrier_w.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("traffic_barrier_height")) {
                            spinner_traffic_barrier_h.setSelection(glb.getIndex(spinner_traffic_barrier_h, text));

                            if(spinner_traffic_barrier_h.getSelectedItemPosition()!=0){
                                spinner_traffic_barrier_h.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_traffic_barrier_h.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("camera_imitation")) {
                            spinner_camera_imitation.setSelection(glb.getIndex(spinner_camera_imitation, text));
                            if(spinner_camera_imitation.getSelectedItemPosition()!=0){
                                spinner_camera_imitation.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_camera_imitation.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("road_verge_distance_toward")) {
                            spinner_road_verge_distance_toward.setSelection(glb.getIndex(spinner_road_verge_distance_toward, text));
                            if(spinner_road_verge_distance_toward.getSelectedItemPosition()!=0){
                                spinner_road_verge_distance_toward.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_road_verge_distance_toward.setBackgroundResource(R.color.colorGreen);
                            }
                        }
                        if (cur_tag.equals("road_verge_distance_backward")) {
                            spinner_road_verge_distance_backward.setSelection(glb.getIndex(spinner_road_verge_distance_backward, text));
                            if(spinner_road_verge_distance_backward.getSelectedItemPosition()!=0){
                                spinner_road_verge_distance_backward.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_road_verge_distance_backward.setBackgroundResource(R.color.colorGreen);
                            }
                        }

                        // Sign, lane and roadway item child elements fill the pending object
                        // opened by their START_TAG; sign photo names and lane marking names are
                        // appended, so repeated elements build lists.
                        if (cur_tag.equals("sign_id")) {new_sign.sid = text;}
                        if (cur_tag.equals("sign_type")) {new_sign.sign_type = text;}
                        if (cur_tag.equals("sign_podd")) {new_sign.podd = text;}
                        if (cur_tag.equals("sign_layout")) {new_sign.sign_layout = text;}
                        if (cur_tag.equals("sign_descr")) {new_sign.descr = text;}
                        if (cur_tag.equals("sign_size")) {new_sign.sign_size = text;}
                        if (cur_tag.equals("sign_lon")) {new_sign.sign_lon = text;}
                        if (cur_tag.equals("sign_lat")) {new_sign.sign_lat = text;}
                        if (cur_tag.equals("sign_nominal")) {new_sign.nominal = text;}
                        if (cur_tag.equals("sign_photo")) {new_sign.PhotoList.add(text);}

                        if (cur_tag.equals("roadway_lane_id")) {new_lane.lane_sid = text;}
                        if (cur_tag.equals("roadway_lane_type")){ new_lane.lane_type = text;}
                        if (cur_tag.equals("roadway_lane_width")) {new_lane.lane_width = text;}
                        if (cur_tag.equals("roadway_lane_podd")) {new_lane.lane_podd = text;}
                        if (cur_tag.equals("roadway_lane_marking_state")) {new_lane.lane_marking_state = text;}
                        if (cur_tag.equals("roadway_lane_surface")) {new_lane.lane_marking_surface = text;}
                        if (cur_tag.equals("roadway_lane_order")) {new_lane.lane_marking_order = text;}
                        if (cur_tag.equals("roadway_lane_marking_name")) {new_lane.MarkingList.add(text);}

                        if (cur_tag.equals("artificial_bump_id")) {new_bump.sid = text;}
                        if (cur_tag.equals("artificial_bump_distance")) {new_bump.distance = text;}
                        if (cur_tag.equals("artificial_bump_direction_type")) {new_bump.direction = text;}

                        if (cur_tag.equals("pillar_item_id")) {new_pillar.sid = text;}
                        if (cur_tag.equals("pillar_item_direction_type")) {new_pillar.direction = text;}

                        if (cur_tag.equals("cw_item_id")) {new_cw.sid = text;}
                        if (cur_tag.equals("cw_item_direction_type")) {new_cw.direction = text;}

                        if (cur_tag.equals("tl_item_id")) {new_tl.sid = text;}
                        if (cur_tag.equals("tl_item_direction_type")) {new_tl.direction = text;}

                        if (cur_tag.equals("bottleneck_item_id")) {new_bottleneck.sid = text;}
                        if (cur_tag.equals("bottleneck_item_direction_type")) {new_bottleneck.direction = text;}

                        // Section point coordinates are parsed with parseDouble. Non-numeric text
                        // throws, the outer catch shows the message, and the tables, photo list
                        // and objCreated are then left as they were before the load.
                        if (cur_tag.equals("road_section_coords_point_lon")) {new_road_section_point.setLongitude(Double.parseDouble(text));}
                        if (cur_tag.equals("road_section_coords_point_lat")) {new_road_section_point.setLatitude(Double.parseDouble(text));}

                        break;
                    }
                    default:
                        break;
                }
                xpp.next();
            }
            ifile.close();

            // Tables are redrawn only after the whole document has been read, so each shows the
            // complete list.
            updateRoadLanesTable();
            updateRoadSignsTable();
            updateTableWithRoadBumps();
            updateTableWithRoadBottlenecks();
            updateTableWithRoadCroswalks();
            updateTableWithRoadPillars();
            updateTableWithRoadTrafficlights();

            // The photos are counted anew, so a second load does not add them again.
            ImageNumber = 0;
            loadPhotoList(true);

            // Only a load that reaches this point enables the photo buttons and the save dialog on
            // Back.
            objCreated = true;

        } catch (Exception e) {
            Log.i("load info", String.valueOf(e.getMessage()));
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


   /**
    * Deletes photo number img_number of object guid and keeps the numbers contiguous by moving the
    * highest-numbered photo and its caption into the freed number. E.g. with photos 0, 1 and 2,
    * deleting 1 copies photo 2 to the deleted file's name and guid_2.txt to guid_1.txt, removes
    * photo 2's files, and ImageNumber goes from 3 to 2.
    */
   private void delete_photo(String guid, String img_number){
        // Детектируем исходный каталог
        // Вытащить из БД path_to_files
        Cursor rs = MainActivity.DB.rawQuery("SELECT object_guid, create_timestamp, path_to_files FROM RoadObject WHERE " +
                "   object_guid = ?", new String[]{guid});
        rs.moveToFirst();
        // The folder comes from path_to_files of the first row carrying this GUID, which may be
        // the moved object's backup row as well as the working row.
        String path = rs.getString(2).toString();
        rs.close();
        int max_jpg_number = 0;
        int jpg_number;

        String old_file = "";
        String old_file_txt = "";

        String new_file = "";
        // The freed slot's comment name, whether or not the deleted photo had a comment.
        String new_file_txt = path + '/' + guid + "_" + img_number + ".txt";


        java.io.File dir = new java.io.File(path);
        if (!dir.exists()) {
            Toast.makeText(RoadObject.this, "Каталог не найден", Toast.LENGTH_LONG).show();
            return;
        }

        try {


            // One pass over the folder does two jobs: it finds the highest photo number with its
            // file, and deletes the jpg and caption of img_number. Names are read before deletion,
            // so the deleted photo can itself be the highest.
            for (java.io.File file : dir.listFiles()) {

                java.lang.String name = file.getName();

                if (!file.isDirectory() && name.indexOf("jpg") > 0) {
                    String jpg_number_str = name;
                    // The number between '<guid>_' and the next underscore is extracted, e.g.
                    // 'ab_4_99.jpg' gives 4. A jpg whose name does not fit the pattern stays
                    // unchanged, parseInt throws, and the catch reports the error and ends the
                    // deletion there.
                    jpg_number_str = jpg_number_str.replaceFirst("^.*"+ guid +"_(\\d+)_.*jpg$", "$1");
                    jpg_number = Integer.parseInt(jpg_number_str);
                    if (jpg_number > max_jpg_number) {
                        max_jpg_number = jpg_number;
                        old_file = path + '/' + name;
                    }
                }

                // The trailing underscore in the pattern keeps number 1 from matching photos 11 or
                // 12. The deleted jpg's full path is kept as the target name for the rename that
                // follows.
                java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(".*" + guid + "_" + img_number + "_.*jpg");
                java.util.regex.Matcher matcher = pattern.matcher(name);
                if (matcher.find()) {
                    new_file = path + '/' + name;
                    file.delete();
                    glb.logmsg("Deleted JPEG",10);
                }
                pattern = java.util.regex.Pattern.compile(".*"+ guid + "_" + img_number + "\\.txt");
                matcher = pattern.matcher(name);
                if (matcher.find()) {
                    new_file_txt = path + "/" + name;
                    file.delete();
                    glb.logmsg("Deleted text",10);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(RoadObject.this, "Удаление с ошибкой:" + ex.getMessage(), Toast.LENGTH_LONG).show();
            glb.logmsg("Удаление с ошибкой:" + ex.getMessage(),10);
            return;
        }
        // The comment of the last photo, known only once every jpg has been seen.
        old_file_txt = path + '/' + guid + "_" + max_jpg_number + ".txt";

        // Deleting the highest number needs no rename. Otherwise the highest photo moves into the
        // deleted photo's file name, which the loop stored in new_file, and its caption follows
        // when it has one.
        if (Integer.parseInt(img_number) != max_jpg_number) { // Переименование последнего фото на место удалённого

            try {
                glb.copyFile(old_file, new_file);
                // A photo without a comment (a cancelled shot) has no text file to move.
                if (new java.io.File(old_file_txt).exists()) glb.copyFile(old_file_txt, new_file_txt);

                java.io.File f1 = new java.io.File(old_file);
                f1.delete();

                java.io.File f2 = new java.io.File(old_file_txt);
                f2.delete();
            } catch (Exception ex) {
                Toast.makeText(RoadObject.this, "Перекопирование: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                glb.logmsg("Перекопирование:" + ex.getMessage(),10);
                // The count stays and no success is shown; the list shows what the folder holds.
                this.loadPhotoList(false);
                return;
            }
        };
        // ImageNumber drops by one in both cases; after the table rebuild, photo_exists of the
        // current object's row is set to the new count.
        ImageNumber--;
        Toast.makeText(RoadObject.this, "Фото удалено успешно", Toast.LENGTH_LONG).show();
        glb.logmsg("Фото удалено успешно",10);

        this.loadPhotoList(false);
        MainActivity.DB.execSQL("UPDATE RoadObject SET photo_exists = " + ImageNumber + " WHERE object_guid = ?;", new Object[]{objGUID});
   }


   /**
    * Flow: create_xml validates and serializes, then the rows are written for one of three cases
    * (move from the center, brand-new object, existing object), and finally the XML or its
    * encrypted form goes to objRoot. Every failure returns after a toast and leaves objCreated
    * unchanged.
    */
   private void saveObject(String aux_msg) {
      // Saving is refused when nothing identifies the object: no move from the center is pending,
      // no GUID was passed in from MainActivity and none has been assigned yet.
      if ((move_from_center_to_local_storage == false) && (MainActivity.CurEditObjectGUID == "") && (objGUID == "")) {
         Toast.makeText(this, "Создание новых рубежей временно заблокировано", Toast.LENGTH_LONG).show();
         glb.logmsg("Создание новых рубежей временно заблокировано",10);
         return;
      }

      glb.logmsg("saveObject, " + aux_msg + ", " + move_from_center_to_local_storage.toString() + ", " + EditGUID + ", " + objGUID, 10);

      // The section search is hidden as soon as a save is attempted, even when validation then
      // fails.
      ed_search_lane.setVisibility(View.GONE);

      // create_xml returns an array of error, xml, number, name and address; on any error only
      // index 0 is filled, and the early return below keeps the null entries unused.
      String[] res = create_xml();
      String err_msg = res[0];
      String xml_str = res[1];
      String cplx_number = res[2];
      String cplx_name = res[3];
      String addr = res[4];

        if (err_msg!="") {
            Toast toast = Toast.makeText(this, err_msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            View view = toast.getView();
            view.setBackgroundColor(Color.rgb(252,209,36));
            toast.show();
            glb.logmsg("create_xml: " + err_msg,10);
            return;
        };

      try {
          // Create base dir
          String obj_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
          glb.createDir(obj_path);
          obj_path += "/local";
          glb.createDir(obj_path);
          String lat;
          String lon;

          if (move_from_center_to_local_storage) {
             String createFolderTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);
             // The row's lat and lon come from the measured fields with whitespace removed. If
             // either does not parse, both become 0, e.g. lat '55.7' with an empty lon stores 0
             // and 0.
             lat = ed_lat_measured.getText().toString().replaceAll("\\s+","");
             lon = ed_lon_measured.getText().toString().replaceAll("\\s+","");
             try {
                Float.parseFloat(lat);
                Float.parseFloat(lon);
             } catch (NumberFormatException e) {
                lat = "0";
                lon = "0";
             }

             objGUID = EditGUID;
             // The flag is cleared right away, so a later save does not repeat the move from the
             // center; only a failed copy sets it again.
             move_from_center_to_local_storage = false;

             Cursor rs;
              rs = MainActivity.DB.rawQuery("SELECT  path_to_files FROM RoadObject WHERE (object_guid = ?)", new String[]{String.valueOf(objGUID)});
              rs.moveToFirst();
              if (rs.getCount() > 0) {
                  // The local path is the center path with every occurrence of 'center' replaced
                  // by 'local', e.g. .../center/171_ab becomes .../local/171_ab, and the old
                  // folder is copied there.
                  String new_location = rs.getString(0).replaceAll("center", "local");

                  String old_location = rs.getString(0);
                  try {
                      glb.copyDirectoryOneLocationToAnotherLocation(new java.io.File(old_location), new java.io.File(new_location));
                  } catch (Exception ex) {
                      Toast.makeText(RoadObject.this, "Сбой при копировании", Toast.LENGTH_LONG).show();
                      glb.logmsg("saveObject, " + ex.getMessage(), 10);
                      // Nothing is repointed at an incomplete copy; the next save tries the move
                      // again.
                      rs.close();
                      move_from_center_to_local_storage = true;
                      return;
                  }
                  rs.close();

                  objRoot = new java.io.File(new_location);
                  // The INSERT copies the row as a backup with status STATUS_FROM_CENTER_BKP
                  // before the UPDATE runs. The UPDATE skips that status, so only the working row
                  // gets the local path, STATUS_NEW, the new coordinates and photo_exists 0;
                  // swapping the two statements would make the backup a copy of the updated row.
                  MainActivity.DB.execSQL(
                          "INSERT INTO RoadObject (object_guid, " +
                          "create_timestamp, path_to_files, name, number, address, object_type_id, status, lon, lat, photo_exists, " +
                          "deleted, sync_timestamp, up_date" +
                          ") " +
                          "SELECT object_guid, create_timestamp, path_to_files, name, number, address, object_type_id, " +
                          glb.STATUS_FROM_CENTER_BKP.toString() + ", " +
                          "lon, lat, photo_exists," +
                          "deleted, sync_timestamp, up_date FROM RoadObject WHERE (object_guid = ?)",
                          new Object[]{objGUID}
                          );
                  // Обновляем со статусом new
                  MainActivity.DB.execSQL("UPDATE RoadObject SET create_timestamp = " + createFolderTimestamp + ", "+
                          "path_to_files = ?, number = ?, name = ?," +
                          "address = ?, status = " + glb.STATUS_NEW.toString() +
                          ",lon = " + lon + ",lat = " + lat + ", photo_exists = 0" +
                          " WHERE    (deleted = 0) and (status <> " + glb.STATUS_FROM_CENTER_BKP.toString() + ") " +
                          "AND (     (object_guid = ?))",
                          new Object[]{new_location, cplx_number, cplx_name, addr, objGUID});

              } else {
                 // Without a row there is no folder to copy; the save still continues below and
                 // writes the file into the current objRoot.
                 rs.close();
                 Toast.makeText(RoadObject.this, "Внимание! Не найдена информация по файлам для рубежа!", Toast.LENGTH_LONG).show();
                 glb.logmsg("Внимание! Не найдена информация по файлам для рубежа!",10);
              }
          } else {
              // Объект не переносится из центра
              if ((EditGUID.equals("")) && (objGUID == "")) {
              // Проверим по номеру комплекса и адресу
                  objGUID = UUID.randomUUID().toString();
                  objGUID = objGUID.replace("-", "");
                  String createFolderTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                  obj_path += "/" + createFolderTimestamp + "_" + objGUID;

                  objRoot = glb.createDir(obj_path);

                  lat = ed_lat_measured.getText().toString().replaceAll("\\s+","");
                  lon = ed_lon_measured.getText().toString().replaceAll("\\s+","");

                  // With nothing passed from MainActivity a fresh row is inserted; otherwise every
                  // non-deleted row whose address, name or number equals one of the passed values
                  // is rewritten with the new GUID, folder and form values. Double.valueOf on an
                  // empty coordinate throws, and the outer catch turns that into a toast.
                  if ((MainActivity.CurEditAddr.equals("")) && (MainActivity.CurEditName.equals("")) && (MainActivity.CurEditNumber.equals(""))) {

                      MainActivity.DB.execSQL("INSERT INTO RoadObject (object_guid, " +
                              "create_timestamp, path_to_files, object_type_id, number, name, address, status, lon, lat, photo_exists ) " +
                              "VALUES (?, " + createFolderTimestamp + ", ?, " + String.valueOf(CurObjType) +
                              ", ?, ?, ?, " + glb.STATUS_NEW.toString() + ", ?, ?, 0);",
                              new Object[]{objGUID, obj_path, cplx_number, cplx_name, addr,
                                      Double.valueOf(lon), Double.valueOf(lat)});
                  } else {
                  // Обновляем со статусом new
                      MainActivity.DB.execSQL("UPDATE RoadObject SET " +
                              "object_guid = ?," +
                              "create_timestamp = " + createFolderTimestamp + ", "+
                              "path_to_files = ?, object_type_id = " + String.valueOf(CurObjType)+", number = ?, name = ?,"+
                              "address = ?, status = " + glb.STATUS_NEW.toString() +",lon = ?,lat = ?, photo_exists = 0" +
                              " WHERE    (deleted = 0) AND (     (address = ?) or (name = ?) or (number = ?))",
                              new Object[]{objGUID, obj_path, cplx_number, cplx_name, addr,
                                      Double.valueOf(lon), Double.valueOf(lat),
                                      MainActivity.CurEditAddr, MainActivity.CurEditName, MainActivity.CurEditNumber});
                  };
              }
          };

          // Every save with a known GUID refreshes number, name, address and up_date in seconds,
          // so edits to an existing object reach its row.
          if (objGUID != "" ) {
              String updateTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);
              MainActivity.DB.execSQL("UPDATE RoadObject SET number = ?, name = ?, up_date = " + updateTimestamp + ", address = ? "
                      + " WHERE object_guid = ?", new Object[]{cplx_number, cplx_name, addr, objGUID});
          }
      } catch (Exception e) {
         Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
          glb.logmsg("save error: " + e.getMessage(), 10);
          return;
      }

      // The file is written only after the rows, into objRoot as <guid>.data when encrypted or
      // <guid>.xml otherwise. load_object_from_xml picks the name by the same CRYPTO_MODE flag, so
      // a file saved under one setting is not found under the other.
      if (MainActivity.CRYPTO_MODE) {
          AesCipher encrypted = AesCipher.encrypt(MainActivity.secretKey, xml_str);
          java.io.File xml_file = new java.io.File(objRoot, objGUID + ".data");
          try {
              FileWriter writer = new FileWriter(xml_file);
              writer.append(encrypted.getData());
              writer.flush();
              writer.close();
          } catch (IOException e) {
              e.printStackTrace();
              Toast.makeText(this, "Encrypt: " + e.getMessage(), Toast.LENGTH_LONG).show();
              glb.logmsg("Encrypt: " + e.getMessage(),10);
              return;
          }
      } else {
          // FileWriter uses the platform default charset, UTF-8 on Android, which matches the
          // encoding declared in the XML by create_xml.
          java.io.File xml_file = new java.io.File(objRoot, objGUID + ".xml");

          try {
              FileWriter writer = new FileWriter(xml_file);
              writer.append(xml_str);
              writer.flush();
              writer.close();
          } catch (IOException e) {
              e.printStackTrace();
              Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
              return;
          }
      }

       // Reached only when the file was written; from here photos can be added and Back offers to
       // save.
       objCreated = true;
       Toast.makeText(this, "Сохранено. " + aux_msg, Toast.LENGTH_LONG).show();
   }



    /**
     * Binds a confirmation dialog to a lane row's delete button. The index is valid because
     * updateRoadLanesTable rebuilds every row after each removal.
     */
    public void setOnDeleteLaneClick(Button btn, final int idx){

        glb.logmsg("setOnDeleteLaneClick", 10);

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RoadObject.this);
                builder.setTitle("Удаление полосы");
                builder.setMessage("Удалить?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        RoadObject.RoadLanesList.remove(idx);
                        updateRoadLanesTable();
                    }
                });

                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.show();

            }
        });
    }

    /**
     * Binds a confirmation dialog to a sign row's delete button; the sign table is rebuilt after
     * each removal, so indices stay in step with RoadSignsList.
     */
    public void setOnDeleteSignClick(Button btn, final int idx){

        glb.logmsg("setOnDeleteSignClick", 10);

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RoadObject.this);
                builder.setTitle("Удаление знака");
                builder.setMessage("Удалить?");

                builder.setIcon(android.R.drawable.ic_dialog_alert);

                builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        RoadObject.RoadSignsList.remove(idx);
                        updateRoadSignsTable();
                    }
                });

                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.show();


            }
        });
    }

    /**
     * The editor receives the list element itself through SignEditor.CurObject, taken straight
     * from the list here, and onActivityResult redraws the table when the editor returns.
     */
    public void setOnEditSignClick(Button btn, final int idx){

        glb.logmsg("setOnEditSignClick", 10);

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                SignEditor.CurObject = RoadObject.RoadSignsList.get(idx);
                Intent intentSignEditor = new Intent(RoadObject.this, SignEditor.class);
                startActivityForResult(intentSignEditor, SIGN_EDITOR_INTENT);
            }
        });

    }

    /**
     * Same hand-over for lanes through LaneEditor.CurObject; the lane table is redrawn on return.
     */
    public void setOnEditLaneClick(Button btn, final int idx){

        glb.logmsg("setOnEditLaneClick", 10);

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                LaneEditor.CurObject= RoadObject.RoadLanesList.get(idx);
                Intent intentLaneEditor = new Intent(RoadObject.this, LaneEditor.class);
                startActivityForResult(intentLaneEditor, LANE_EDITOR_INTENT);
            }
        });

    }


    /**
     * A photo row's delete button asks for confirmation and then passes the GUID and number
     * captured when the row was built to delete_photo; loadPhotoList then rebuilds all rows, so
     * the numbers stay in step with the files.
     */
    public void setOnDeleteClick(Button btn, final String guid,
                                 final String img_number) {

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new AlertDialog.Builder(RoadObject.this)
                        .setTitle("Удаление")
                        .setMessage("Удалить фотографию?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        glb.logmsg("setOnDeleteClick," + guid
                                                + "," + img_number, 10);
                                        delete_photo(guid, img_number);
                                    }
                                }).setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });
    }

    /**
     * Header row with type, number and two empty cells over the buttons, then per lane its type,
     * its order number, and delete and edit buttons that both carry the lane's index.
     */
    private void updateRoadLanesTable(){

        glb.logmsg("updateRoadLanesTable", 10);

        TableLayout tl = (TableLayout) findViewById(R.id.table_road_lanes);
        tl.removeAllViews();

        TextView tvTypeTitle = new TextView(this);
        tvTypeTitle.setText("ТИП");
        tvTypeTitle.setPadding(5, 10, 5, 10);
        tvTypeTitle.setTypeface(null, Typeface.BOLD);
        tvTypeTitle.setTextColor(Color.parseColor("#f7347a"));

        TextView tvOrderTitle = new TextView(this);
        tvOrderTitle.setText("НОМЕР");
        tvOrderTitle.setPadding(5, 10, 5, 10);
        tvOrderTitle.setTypeface(null, Typeface.BOLD);
        tvOrderTitle.setTextColor(Color.parseColor("#f7347a"));

        TextView tvEmptyTitle = new TextView(this);
        tvEmptyTitle.setText("");

        TextView tvEmptyTitle2 = new TextView(this);
        tvEmptyTitle2.setText("");

        TableRow tr_title = new TableRow(this);
        tr_title.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tr_title.addView(tvTypeTitle);
        tr_title.addView(tvOrderTitle);
        tr_title.addView(tvEmptyTitle);
        tr_title.addView(tvEmptyTitle2);

        tl.addView(tr_title, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        for (int i=0; i<RoadLanesList.size(); i++) {

            TextView tvType = new TextView(this);
            tvType.setText(RoadLanesList.get(i).lane_type);

            TextView tvOrder = new TextView(this);
            tvOrder.setText(RoadLanesList.get(i).lane_marking_order); tvOrder.setPadding(10, 10, 10, 10);

            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");

            setOnDeleteLaneClick(tvBtnDelete, i);

            Button tvBtnEdit = new Button(this);
            tvBtnEdit.setText("править");

            setOnEditLaneClick(tvBtnEdit, i);

            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tr.addView(tvType);
            tr.addView(tvOrder);
            tr.addView(tvBtnDelete);
            tr.addView(tvBtnEdit);


            tl.addView(tr, new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        }

    }

    /**
     * Header of six cells (type, value, place, description and two blanks over the buttons), then
     * per sign its picture, nominal value, layout, description and the two buttons.
     */
    public void updateRoadSignsTable(){

        TableLayout tl = (TableLayout) findViewById(R.id.table_road_signs);
        tl.removeAllViews();

        TextView tvSignTitle = new TextView(this);
        tvSignTitle.setText("ТИП");
        tvSignTitle.setPadding(5, 10, 5, 10);
        tvSignTitle.setTypeface(null, Typeface.BOLD);
        tvSignTitle.setTextColor(Color.parseColor("#f7347a"));

        TextView tvNominalTitle = new TextView(this);
        tvNominalTitle.setText("ЗНАЧ");
        tvNominalTitle.setPadding(5, 10, 5, 10);
        tvNominalTitle.setTypeface(null, Typeface.BOLD);
        tvNominalTitle.setTextColor(Color.parseColor("#f7347a"));

        TextView tvLayoutTitle = new TextView(this);
        tvLayoutTitle.setText("МЕСТО");
        tvLayoutTitle.setPadding(5, 10, 5, 10);
        tvLayoutTitle.setTypeface(null, Typeface.BOLD);
        tvLayoutTitle.setTextColor(Color.parseColor("#f7347a"));

        TextView tvDescTitle = new TextView(this);
        tvDescTitle.setText("ОПИСАНИЕ");
        tvDescTitle.setPadding(5, 10, 5, 10);
        tvDescTitle.setTypeface(null, Typeface.BOLD);
        tvDescTitle.setTextColor(Color.parseColor("#f7347a"));

        TextView tvEmptyTitle = new TextView(this);
        tvEmptyTitle.setText("");

        TextView tvEmptyTitle2 = new TextView(this);
        tvEmptyTitle2.setText("");

        TableRow tr_title = new TableRow(this);
        tr_title.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tr_title.addView(tvSignTitle);
        tr_title.addView(tvNominalTitle);
        tr_title.addView(tvLayoutTitle);
        tr_title.addView(tvDescTitle);
        tr_title.addView(tvEmptyTitle);
        tr_title.addView(tvEmptyTitle2);

        tl.addView(tr_title, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        for (int i=0; i<RoadSignsList.size(); i++) {

            TextView tvSign = new TextView(this); tvSign.setPadding(5, 10, 5, 10);
            tvSign.setText(RoadSignsList.get(i).sign_type);

            ImageView ivSignType = new ImageView(this);

            // A picture is shown for five sign codes only; any other code leaves the ImageView
            // empty in the first column.
            if (RoadSignsList.get(i).sign_type.equals("3.24"))
                ivSignType.setImageResource(R.drawable.sign_3_24);
            else if (RoadSignsList.get(i).sign_type.equals("8.23"))
                ivSignType.setImageResource(R.drawable.sign_8_23);
            else if (RoadSignsList.get(i).sign_type.equals("6.2"))
                ivSignType.setImageResource(R.drawable.sign_6_2);
            else if (RoadSignsList.get(i).sign_type.equals("8.2.1"))
                ivSignType.setImageResource(R.drawable.sign_8_2_1);
            else if (RoadSignsList.get(i).sign_type.equals("8.4.3"))
                ivSignType.setImageResource(R.drawable.sign_8_4_3);


            TextView tvNominal = new TextView(this); tvNominal.setPadding(5, 10, 5, 10);
            tvNominal.setText(RoadSignsList.get(i).nominal);

            TextView tvLayout = new TextView(this); tvLayout.setPadding(5, 10, 5, 10);
            tvLayout.setText(RoadSignsList.get(i).sign_layout);

            TextView tvDescr = new TextView(this); tvDescr.setPadding(5,10,5,10);
            tvDescr.setText(RoadSignsList.get(i).descr);

            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");

            setOnDeleteSignClick(tvBtnDelete, i);

            Button tvBtnEdit = new Button(this);
            tvBtnEdit.setText("править");

            setOnEditSignClick(tvBtnEdit, i);


            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tr.addView(ivSignType);
            tr.addView(tvNominal);
            tr.addView(tvLayout);
            tr.addView(tvDescr);
            tr.addView(tvBtnDelete);
            tr.addView(tvBtnEdit);


            tl.addView(tr, new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        }

    }


    /**
     * Redraws the photo table from the files in objRoot. With increase_numeration true, used only
     * by load_object_from_xml, it also counts the photos into ImageNumber; all other callers pass
     * false and leave the count alone.
     */
    private void loadPhotoList(boolean increase_numeration) {

        glb.logmsg("loadPhotoList", 10);

        String path = objRoot.getPath();

        TableLayout tl = (TableLayout) findViewById(R.id.table_images);
        tl.removeAllViews();

        File yourDir = new File(path, "/");
        Integer num = 0;

        // Photo rows are tied to the number in the file name, <guid>_N_<random>.jpg, whatever order
        // listFiles gives: that jpg gets caption file objGUID_N.txt and a delete button carrying N.
        // objRoot must name an existing directory, otherwise listFiles returns null and this loop
        // throws.
        for (File f : yourDir.listFiles()) {
            if (f.isFile()) {
                String name = f.getName();
                // A name counts as a photo when 'jpg' occurs after its first character; the number
                // is taken between the first and second underscores, e.g. 'ab12_3_555.jpg' gives
                // 3.
                if (name.indexOf("jpg") > 0) {
                    num = Integer.valueOf(name.replaceFirst("^[^_]*_(\\d+)_.*$", "$1"));

                    if (EditGUID != "" && increase_numeration) {
                        ImageNumber++;
                    };

                    String photoFile = path + "/" + name;

                    final ImageView ivPic = new ImageView(this);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // Thumbnails are scaled to half the window width on their longer side, and the
                    // view is capped at that size in both directions.
                    int imgWidth = MainActivity.WND_WIDTH / 2;

                    File imgFile = new File(photoFile);

                    if (imgFile.exists()) {

                        Bitmap bitmap = BitmapFactory.decodeFile(
                                photoFile, options);

                        bitmap = glb.getResizedBitmap(bitmap, imgWidth);
                        ivPic.setImageBitmap(bitmap);

                    }

                    ivPic.setAdjustViewBounds(true);
                    ivPic.setMaxHeight(imgWidth);
                    ivPic.setMaxWidth(imgWidth);

                    TextView tvComment = new TextView(this);

                    // The caption file is named by the photo's number, objGUID_N.txt. Its lines
                    // are joined without separators after a heading line, so lines 'a' and 'b'
                    // show as 'ab' under the heading.
                    File textFile = new File(path + "/" + objGUID + "_"
                            + num.toString() + ".txt");
                    if (textFile.exists()) {

                        try {

                            FileInputStream is = new FileInputStream(textFile);

                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(is));

                            String line = reader.readLine();
                            String comment = "Описание:\n";
                            while (line != null) {
                                comment = comment + line;
                                line = reader.readLine();
                            }
                            reader.close();
                            tvComment.setText(comment);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else
                        tvComment.setText("");

                    Button tvBtnDelete = new Button(this);
                    tvBtnDelete.setText("удалить");

                    // guid and number are captured now. delete_photo receives the number from the
                    // file name.
                    setOnDeleteClick(tvBtnDelete, objGUID, num.toString());

                    // Each photo takes two table rows: picture with caption, then its delete
                    // button.
                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    tr.addView(ivPic);
                    tr.addView(tvComment);

                    tl.addView(tr, new TableLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                    TableRow tr2 = new TableRow(this);
                    tr2.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    tr2.addView(tvBtnDelete);

                    tl.addView(tr2, new TableLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                }
            }
        }
    }


    /* создание xml строки */
    private String[] create_xml() {
        // Checks run in a fixed order and the first failure returns with only the error set, so
        // the user sees one problem at a time.
        glb.logmsg("create_xml", 10);
        String res_xml = "";
        String res_error_msg = "";

        String[] resStr = new String[5];
        resStr[0] = "";  // error message
        resStr[1] = "";  // result xml
        // Всяческие проверки
        // 0. если точек участка меньше двух - возврат с ошибкой
        if (MapWithObjects.RoadSectionPointsList.size() < 2) {
            res_error_msg="Укажите координаты участка в блоке Координаты";
            resStr[0] = res_error_msg;
            return resStr;
        }
        // 1. если  номер и комплекс и адрес пустые - возврат с ошибкой
        if (ed_number.getText().length()<2 && ed_complex.getText().length()<2 && ed_addr.getText().length()<2)
        {
            // All three shorter than two characters fails, e.g. number '7' with empty name and
            // address; one field of two or more characters is enough.
            res_error_msg="Введите хотя бы номер / название / адрес рубежа. Что-то одно - обязательно!";
            resStr[0] = res_error_msg;
            return resStr;
        }
        // 2. если spinner_direction_name (направленность) не указан - возврат с ошибкой
        if (spinner_direction_name.getSelectedItem().toString().equals("не указано")) {
            // The check compares the item text, so it depends on the spinner's placeholder entry
            // having exactly this label.
            res_error_msg="Укажите направление для рубежа";
            resStr[0] = res_error_msg;
            return resStr;
        }

        // 6. ограничение на длину в EditText-ах
        if (ed_power_point_electricity_meter_panel_descr.getText().length() > 200) {
            // Three free-text fields are limited to 200 characters each; the first one over the
            // limit is named in the message.
            res_error_msg="Слишком длинный текст в поле ed_power_point_electricity_meter_panel_descr";
            resStr[0] = res_error_msg;
            return resStr;
        }
        if (ed_descr_detail.getText().length() > 200) {
            res_error_msg="Слишком длинный текст в поле ed_descr_detail";
            resStr[0] = res_error_msg;
            return resStr;
        }
        if (ed_descr_threatments.getText().length() > 200) {
            res_error_msg="Слишком длинный текст в поле ed_descr_threatments";
            resStr[0] = res_error_msg;
            return resStr;
        }

        // 8. если какие-нибудь из полей с точками имеют не числое значение или за пределами
        // ed_lat
        try{
            // Coordinate checks strip all whitespace, skip an empty field, and require a float
            // within range: latitudes 50 to 60 and longitudes 30 to 40 inclusive, e.g. '55.75'
            // passes and '61' is rejected.
            String strlat=ed_lat.getText().toString().replaceAll("\\s+","");
            strlat=strlat.replaceAll("\\n+","");
            strlat=strlat.replace("\n","").replace("\r","");
            if (strlat.length()>0) {
                float lat=Float.parseFloat(strlat);
            }
        }
        catch (NumberFormatException e) {
            res_error_msg="Некорректное значение в поле ed_lat";
            resStr[0] = res_error_msg;
            return resStr;
        }
        try{
            String strlat=ed_lat.getText().toString().replaceAll("\\s+","");
            strlat=strlat.replaceAll("\\n+","");
            strlat=strlat.replace("\n","").replace("\r","");
            if (strlat.length()>0) {
                float lat=Float.parseFloat(strlat);
                if ((lat < 50) || (lat > 60)) {
                    res_error_msg="Некорректные координаты комплекса (плашка)";
                    resStr[0] = res_error_msg;
                    return resStr;
                }
            }
        }
        catch (NumberFormatException e) {
            // значение уже проверено выше
        }
        // ed_lon
        try{
            String strlon=ed_lon.getText().toString().replaceAll("\\s+","");
            strlon=strlon.replaceAll("\\n+","");
            strlon=strlon.replace("\n","").replace("\r","");
            if (strlon.length()>0) {
                float lon=Float.parseFloat(strlon);
                if ((lon < 30) || (lon > 40)) {
                    res_error_msg="Некорректные координаты комплекса (плашка)";;
                    resStr[0] = res_error_msg;
                    return resStr;
                }
            }
        }
        catch (NumberFormatException e) {
            res_error_msg="Некорректное значение в поле ed_lon";
            resStr[0] = res_error_msg;
            return resStr;
        }

        // ed_lat_measured
        try{
            String strlat=ed_lat_measured.getText().toString().replaceAll("\\s+","");
            strlat=strlat.replaceAll("\\n+","");
            strlat=strlat.replace("\n","").replace("\r","");
            if (strlat.length()>0) {
                float lat=Float.parseFloat(strlat);
                if ((lat < 50) || (lat > 60)) {
                    res_error_msg="Некорректные координаты рубежа";
                    resStr[0] = res_error_msg;
                    return resStr;
                }
            }
        }
        catch (NumberFormatException e) {
            res_error_msg="Некорректное значение в поле ed_lat_measured";
            resStr[0] = res_error_msg;
            return resStr;
        }
        // ed_lon_measured
        try{
            String strlon=ed_lon_measured.getText().toString().replaceAll("\\s+","");
            strlon=strlon.replaceAll("\\n+","");
            strlon=strlon.replace("\n","").replace("\r","");
            if (strlon.length()>0) {
                float lon=Float.parseFloat(strlon);
                if ((lon < 30) || (lon > 40)) {
                    res_error_msg="Некорректные координаты рубежа";
                    resStr[0] = res_error_msg;
                    return resStr;
                }
            }
        }
        catch (NumberFormatException e) {
            res_error_msg="Некорректное значение в поле ed_lon_measured";
            resStr[0] = res_error_msg;
            return resStr;
        }
        // ed_power_point_lat
        try{
            String strlon=ed_power_point_lat.getText().toString().replaceAll("\\s+","");
            strlon=strlon.replaceAll("\\n+","");
            strlon=strlon.replace("\n","").replace("\r","");
            if (strlon.length()>0) {
                float lon=Float.parseFloat(strlon);
                if ((lon < 50) || (lon > 60)) {
                    res_error_msg="Некорректные координаты точки подключения";
                    resStr[0] = res_error_msg;
                    return resStr;
                }
            }
        }
        catch (NumberFormatException e) {
            res_error_msg="Некорректное значение в поле ed_power_point_lat";
            resStr[0] = res_error_msg;
            return resStr;
        }
        // ed_power_point_lon
        try{
            String strlon=ed_power_point_lon.getText().toString().replaceAll("\\s+","");
            strlon=strlon.replaceAll("\\n+","");
            strlon=strlon.replace("\n","").replace("\r","");
            if (strlon.length()>0) {
                float lon=Float.parseFloat(strlon);
                if ((lon < 30) || (lon > 40)) {
                    res_error_msg="Некорректные координаты точки подключения";
                    resStr[0] = res_error_msg;
                    return resStr;
                }
            }
        }
        catch (NumberFormatException e) {
            res_error_msg="Некорректное значение в поле ed_power_point_lon";
            resStr[0] = res_error_msg;
            return resStr;
        }
        // ed_power_point_electricity_lat
        try{
            String strlon=ed_power_point_electricity_lat.getText().toString().replaceAll("\\s+","");
            strlon=strlon.replaceAll("\\n+","");
            strlon=strlon.replace("\n","").replace("\r","");
            if (strlon.length()>0) {
                float lon=Float.parseFloat(strlon);
                if ((lon < 50) || (lon > 60)) {
                    res_error_msg="Некорректные координаты ЩУ";
                    resStr[0] = res_error_msg;
                    return resStr;
                }
            }
        }
        catch (NumberFormatException e) {
            res_error_msg="Некорректное значение в поле ed_power_point_lat";
            resStr[0] = res_error_msg;
            return resStr;
        }
        // ed_power_point_electricity_lon
        try{
            String strlon=ed_power_point_electricity_lon.getText().toString().replaceAll("\\s+","");
            strlon=strlon.replaceAll("\\n+","");
            strlon=strlon.replace("\n","").replace("\r","");
            if (strlon.length()>0) {
                float lon=Float.parseFloat(strlon);
                if ((lon < 30) || (lon > 40)) {
                    res_error_msg="Некорректные координаты ЩУ";
                    resStr[0] = res_error_msg;
                    return resStr;
                }
            }
        }
        catch (NumberFormatException e) {
            res_error_msg="Некорректное значение в поле ed_power_point_lon";
            resStr[0] = res_error_msg;
            return resStr;
        }
        // ed_distance_between_complex_and_point
        try{
            // The distance only has to parse as a number; no range applies.
            String strlon=ed_distance_between_complex_and_point.getText().toString().replaceAll("\\s+","");
            strlon=strlon.replaceAll("\\n+","");
            strlon=strlon.replace("\n","").replace("\r","");
            if (strlon.length()>0) {
                float lon=Float.parseFloat(strlon);
            }
        }
        catch (NumberFormatException e) {
            res_error_msg="Некорректное значение в поле Дистанция между комплексом и ЩУ";
            resStr[0] = res_error_msg;
            return resStr;
        }
        glb.logmsg("create_xml: the checkings have gone",10);
        // 9. по завершению валидации - обрамляем все это дело в XML тэги - возвращаем строку
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "road_object");
            String curTime = String.valueOf(System.currentTimeMillis() / 1000L);
            // The date attribute is the save time in seconds.
            xmlSerializer.attribute("", "date", curTime);

            xmlSerializer.startTag("", "user_device_id");
            xmlSerializer.text(MainActivity.CurUserId);
            xmlSerializer.endTag("", "user_device_id");

            xmlSerializer.startTag("", "user_surname");
            xmlSerializer.text(MainActivity.CurUserSurname);
            xmlSerializer.endTag("", "user_surname");

            xmlSerializer.startTag("", "user_firstname");
            xmlSerializer.text(MainActivity.CurUserFirstname);
            xmlSerializer.endTag("", "user_firstname");

            xmlSerializer.startTag("", "user_secondname");
            xmlSerializer.text(MainActivity.CurUserSecondname);
            xmlSerializer.endTag("", "user_secondname");

            // The type element is always 3, the same value as CurObjType.
            xmlSerializer.startTag("", "type");
            xmlSerializer.text("3");
            xmlSerializer.endTag("", "type");

            xmlSerializer.startTag("", "number");
            xmlSerializer.text(ed_number.getText().toString());
            xmlSerializer.endTag("", "number");

            xmlSerializer.startTag("", "name");
            xmlSerializer.text(ed_complex.getText().toString());
            xmlSerializer.endTag("", "name");

            xmlSerializer.startTag("", "addr");
            xmlSerializer.text(ed_addr.getText().toString());
            xmlSerializer.endTag("", "addr");

            xmlSerializer.startTag("", "line_id");
            xmlSerializer.text(ed_line_id.getText().toString());
            xmlSerializer.endTag("", "line_id");

            xmlSerializer.startTag("", "direction_name");
            xmlSerializer.text(spinner_direction_name.getSelectedItem().toString());
            xmlSerializer.endTag("", "direction_name");

            xmlSerializer.startTag("", "direction_name2");
            xmlSerializer.text(spinner_direction_name2.getSelectedItem().toString());
            xmlSerializer.endTag("", "direction_name2");

            xmlSerializer.startTag("", "direction_place");
            xmlSerializer.text(ed_search_place.getText().toString());
            xmlSerializer.endTag("", "direction_place");

            xmlSerializer.startTag("", "direction_road");
            xmlSerializer.text(ed_search_road.getText().toString());
            xmlSerializer.endTag("", "direction_road");

            xmlSerializer.startTag("", "direction_lane_number");
            xmlSerializer.text(spinner_direction_lane.getSelectedItem().toString());
            xmlSerializer.endTag("", "direction_lane_number");

            // Blok Coords

            xmlSerializer.startTag("", "geo_position");
            xmlSerializer.startTag("", "lat");
            // The coordinates are written as validation parsed them, with whitespace stripped.
            xmlSerializer.text(ed_lat.getText().toString().replaceAll("\\s+",""));
            xmlSerializer.endTag("", "lat");
            xmlSerializer.startTag("", "lon");
            xmlSerializer.text(ed_lon.getText().toString().replaceAll("\\s+",""));
            xmlSerializer.endTag("", "lon");
            xmlSerializer.startTag("", "lat_measured");
            xmlSerializer.text(ed_lat_measured.getText().toString().replaceAll("\\s+",""));
            xmlSerializer.endTag("", "lat_measured");
            xmlSerializer.startTag("", "lon_measured");
            xmlSerializer.text(ed_lon_measured.getText().toString().replaceAll("\\s+",""));
            xmlSerializer.endTag("", "lon_measured");
            xmlSerializer.endTag("", "geo_position");

            // principal_information
            xmlSerializer.startTag("", "principal_information");

            xmlSerializer.startTag("", "locality");
            xmlSerializer.text(spinner_locality.getSelectedItem().toString());
            xmlSerializer.endTag("", "locality");

            xmlSerializer.startTag("", "directions_quantity");
            xmlSerializer.text(spinner_directions_quantity.getSelectedItem().toString());
            xmlSerializer.endTag("", "directions_quantity");

            xmlSerializer.startTag("", "azimuth");
            xmlSerializer.text(spinner_azimuth.getSelectedItem().toString());
            xmlSerializer.endTag("", "azimuth");

            xmlSerializer.startTag("", "camera_mounting_heigth");
            xmlSerializer.text(spinner_camera_mounting_heigth.getSelectedItem().toString());
            xmlSerializer.endTag("", "camera_mounting_heigth");

            xmlSerializer.startTag("", "support_overhang");
            xmlSerializer.text(spinner_support_overhang.getSelectedItem().toString());
            xmlSerializer.endTag("", "support_overhang");

            xmlSerializer.startTag("", "computer_mounting_height");
            xmlSerializer.text(spinner_computer_mounting_height.getSelectedItem().toString());
            xmlSerializer.endTag("", "computer_mounting_height");

            xmlSerializer.startTag("", "emergency_access");
            xmlSerializer.text(spinner_emergency_access.getSelectedItem().toString());
            xmlSerializer.endTag("", "emergency_access");

            xmlSerializer.startTag("", "artificial_lighting");
            xmlSerializer.text(spinner_artificial_lighting.getSelectedItem().toString());
            xmlSerializer.endTag("", "artificial_lighting");

            xmlSerializer.endTag("", "principal_information");

            // pillar
            xmlSerializer.startTag("", "pillar");
            xmlSerializer.startTag("", "pillar_type");
            xmlSerializer.text(spinner_pillar_type.getSelectedItem().toString());
            xmlSerializer.endTag("", "pillar_type");

            xmlSerializer.startTag("", "pillar_type_descr");
            xmlSerializer.text(ed_pillar_type_descr.getText().toString());
            xmlSerializer.endTag("", "pillar_type_descr");

            xmlSerializer.startTag("", "mount_site");
            xmlSerializer.text(spinner_mount_site.getSelectedItem().toString());
            xmlSerializer.endTag("", "mount_site");

            xmlSerializer.startTag("", "distance_from_fixation_direction");
            xmlSerializer.text(spinner_distance_from_fixation_direction.getSelectedItem().toString());
            xmlSerializer.endTag("", "distance_from_fixation_direction");
            xmlSerializer.endTag("", "pillar");

            // power_point
            xmlSerializer.startTag("", "power_point");
            xmlSerializer.startTag("", "power_point_lat");
            xmlSerializer.text(ed_power_point_lat.getText().toString().replaceAll("\\s+",""));
            xmlSerializer.endTag("", "power_point_lat");

            xmlSerializer.startTag("", "power_point_lon");
            xmlSerializer.text(ed_power_point_lon.getText().toString().replaceAll("\\s+",""));
            xmlSerializer.endTag("", "power_point_lon");

            xmlSerializer.startTag("", "power_point_electricity_lat");
            xmlSerializer.text(ed_power_point_electricity_lat.getText().toString().replaceAll("\\s+",""));
            xmlSerializer.endTag("", "power_point_electricity_lat");

            xmlSerializer.startTag("", "power_point_electricity_lon");
            xmlSerializer.text(ed_power_point_electricity_lon.getText().toString().replaceAll("\\s+",""));
            xmlSerializer.endTag("", "power_point_electricity_lon");

            xmlSerializer.startTag("", "power_point_electricity_meter_panel_descr");
            xmlSerializer.text(ed_power_point_electricity_meter_panel_descr.getText().toString());
            xmlSerializer.endTag("", "power_point_electricity_meter_panel_descr");

            xmlSerializer.startTag("", "distance_between_complex_and_point");
            xmlSerializer.text(ed_distance_between_complex_and_point.getText().toString().replaceAll("\\s+",""));
            xmlSerializer.endTag("", "distance_between_complex_and_point");

            xmlSerializer.startTag("", "power_point_electricity_meter_panel");
            xmlSerializer.text(spinner_power_point_electricity_meter_panel.getSelectedItem().toString());
            xmlSerializer.endTag("", "power_point_electricity_meter_panel");

            xmlSerializer.startTag("", "accum");
            xmlSerializer.text(spinner_accum.getSelectedItem().toString());
            xmlSerializer.endTag("", "accum");
            xmlSerializer.endTag("", "power_point");

            // road_separation - Разделение проезжей части
            xmlSerializer.startTag("", "road_separation");
            xmlSerializer.startTag("", "traffic_barrier_presence");
            xmlSerializer.text(spinner_traffic_barrier.getSelectedItem().toString());
            xmlSerializer.endTag("", "traffic_barrier_presence");

            xmlSerializer.startTag("", "traffic_barrier_type");
            xmlSerializer.text(spinner_traffic_barrier_type.getSelectedItem().toString());
            xmlSerializer.endTag("", "traffic_barrier_type");

            xmlSerializer.startTag("", "traffic_barrier_width");
            xmlSerializer.text(spinner_traffic_barrier_w.getSelectedItem().toString());
            xmlSerializer.endTag("", "traffic_barrier_width");

            xmlSerializer.startTag("", "traffic_barrier_height");
            xmlSerializer.text(spinner_traffic_barrier_h.getSelectedItem().toString());
            xmlSerializer.endTag("", "traffic_barrier_height");

            xmlSerializer.startTag("", "camera_imitation");
            xmlSerializer.text(spinner_camera_imitation.getSelectedItem().toString());
            xmlSerializer.endTag("", "camera_imitation");

            xmlSerializer.startTag("", "road_verge_distance_toward");
            xmlSerializer.text(spinner_road_verge_distance_toward.getSelectedItem().toString());
            xmlSerializer.endTag("", "road_verge_distance_toward");

            xmlSerializer.startTag("", "road_verge_distance_backward");
            xmlSerializer.text(spinner_road_verge_distance_backward.getSelectedItem().toString());
            xmlSerializer.endTag("", "road_verge_distance_backward");
            xmlSerializer.endTag("", "road_separation");

            // parking
            xmlSerializer.startTag("", "parking");
            xmlSerializer.startTag("", "special_vehicle_parking_place");
            xmlSerializer.text(spinner_special_vehicle_parking_place.getSelectedItem().toString());
            xmlSerializer.endTag("", "special_vehicle_parking_place");

            xmlSerializer.startTag("", "special_vehicle_parking_lane");
            xmlSerializer.text(spinner_special_vehicle_parking_lane.getSelectedItem().toString());
            xmlSerializer.endTag("", "special_vehicle_parking_lane");
            xmlSerializer.endTag("", "parking");

            //Signs
            xmlSerializer.startTag("", "signs");
            // Null string fields of signs are written as empty text, so a later load sets them to
            // empty rather than leaving them null.
            for (int i=0; i<RoadSignsList.size(); i++){
                xmlSerializer.startTag("", "sign");
                xmlSerializer.startTag("", "sign_id");
                xmlSerializer.text(RoadSignsList.get(i).sid);
                xmlSerializer.endTag("", "sign_id");
                xmlSerializer.startTag("", "sign_type");
                if (RoadSignsList.get(i).sign_type != null) {
                    xmlSerializer.text(RoadSignsList.get(i).sign_type);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "sign_type");
                xmlSerializer.startTag("", "sign_podd");
                if (RoadSignsList.get(i).podd != null) {
                    xmlSerializer.text(RoadSignsList.get(i).podd);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "sign_podd");
                xmlSerializer.startTag("", "sign_layout");
                if (RoadSignsList.get(i).sign_layout != null) {
                    xmlSerializer.text(RoadSignsList.get(i).sign_layout);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "sign_layout");
                xmlSerializer.startTag("", "sign_descr");
                if (RoadSignsList.get(i).descr != null) {
                    xmlSerializer.text(RoadSignsList.get(i).descr);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "sign_descr");
                xmlSerializer.startTag("", "sign_size");
                if (RoadSignsList.get(i).sign_size != null) {
                    xmlSerializer.text(RoadSignsList.get(i).sign_size);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "sign_size");
                xmlSerializer.startTag("", "sign_lat");
                if (RoadSignsList.get(i).sign_lat != null) {
                    xmlSerializer.text(RoadSignsList.get(i).sign_lat);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "sign_lat");
                xmlSerializer.startTag("", "sign_lon");
                if (RoadSignsList.get(i).sign_lon != null) {
                    xmlSerializer.text(RoadSignsList.get(i).sign_lon);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "sign_lon");
                xmlSerializer.startTag("", "sign_nominal");
                if (RoadSignsList.get(i).nominal != null) {
                    xmlSerializer.text(RoadSignsList.get(i).nominal);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "sign_nominal");
                // photos
                xmlSerializer.startTag("", "sign_photos");
                for (int j=0; j<RoadSignsList.get(i).PhotoList.size(); j++){
                    xmlSerializer.startTag("", "sign_photo");
                    xmlSerializer.text(RoadSignsList.get(i).PhotoList.get(j));
                    xmlSerializer.endTag("", "sign_photo");
                }
                xmlSerializer.endTag("", "sign_photos");
                xmlSerializer.endTag("", "sign");
            }
            xmlSerializer.endTag("", "signs");  // signs

            // Lanes
            xmlSerializer.startTag("", "roadway");
            for (int i=0; i<RoadLanesList.size(); i++){
                xmlSerializer.startTag("", "roadway_lane");
                xmlSerializer.startTag("", "roadway_lane_id");
                xmlSerializer.text(RoadLanesList.get(i).lane_sid);
                xmlSerializer.endTag("", "roadway_lane_id");
                xmlSerializer.startTag("", "roadway_lane_type");
                if (RoadLanesList.get(i).lane_type != null) {
                    xmlSerializer.text(RoadLanesList.get(i).lane_type);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "roadway_lane_type");
                xmlSerializer.startTag("", "roadway_lane_width");
                if (RoadLanesList.get(i).lane_width != null) {
                    xmlSerializer.text(RoadLanesList.get(i).lane_width);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "roadway_lane_width");
                xmlSerializer.startTag("", "roadway_lane_podd");
                if (RoadLanesList.get(i).lane_podd != null) {
                    xmlSerializer.text(RoadLanesList.get(i).lane_podd);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "roadway_lane_podd");
                xmlSerializer.startTag("", "roadway_lane_marking_state");
                if (RoadLanesList.get(i).lane_marking_state != null) {
                    xmlSerializer.text(RoadLanesList.get(i).lane_marking_state);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "roadway_lane_marking_state");
                xmlSerializer.startTag("", "roadway_lane_surface");
                if (RoadLanesList.get(i).lane_marking_surface != null) {
                    xmlSerializer.text(RoadLanesList.get(i).lane_marking_surface);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "roadway_lane_surface");
                xmlSerializer.startTag("", "roadway_lane_order");
                if (RoadLanesList.get(i).lane_marking_order != null) {
                    xmlSerializer.text(RoadLanesList.get(i).lane_marking_order);
                } else { xmlSerializer.text(""); }
                xmlSerializer.endTag("", "roadway_lane_order");
                xmlSerializer.startTag("", "roadway_lane_marking");
                for (int j=0; j<RoadLanesList.get(i).MarkingList.size(); j++) {
                    xmlSerializer.startTag("", "roadway_lane_marking_name");
                    xmlSerializer.text(RoadLanesList.get(i).MarkingList.get(j));
                    xmlSerializer.endTag("", "roadway_lane_marking_name");
                }
                xmlSerializer.endTag("", "roadway_lane_marking");

                xmlSerializer.endTag("", "roadway_lane");
            }
            xmlSerializer.endTag("", "roadway");  // roadway

            // road_section_coords
            // RoadSectionPointsList
            xmlSerializer.startTag("", "road_section_coords");
            // Section points are written longitude first, as String.valueOf of the doubles, and
            // the loader parses them back with parseDouble.
            for (int i=0; i<MapWithObjects.RoadSectionPointsList.size(); i++){
                xmlSerializer.startTag("", "road_section_coords_point");
                xmlSerializer.startTag("", "road_section_coords_point_lon");
                xmlSerializer.text(String.valueOf(MapWithObjects.RoadSectionPointsList.get(i).getLongitude()));
                xmlSerializer.endTag("", "road_section_coords_point_lon");
                xmlSerializer.startTag("", "road_section_coords_point_lat");
                xmlSerializer.text(String.valueOf(MapWithObjects.RoadSectionPointsList.get(i).getLatitude()));
                xmlSerializer.endTag("", "road_section_coords_point_lat");
                xmlSerializer.endTag("", "road_section_coords_point");
            }
            xmlSerializer.endTag("", "road_section_coords");

            // artificial_bumps
            xmlSerializer.startTag("", "artificial_bumps");
            for (int i=0; i<BumpsList.size(); i++){
                xmlSerializer.startTag("", "artificial_bumps_item");
                xmlSerializer.startTag("", "artificial_bump_id");
                xmlSerializer.text(BumpsList.get(i).sid);
                xmlSerializer.endTag("", "artificial_bump_id");
                xmlSerializer.startTag("", "artificial_bump_distance");
                xmlSerializer.text(BumpsList.get(i).distance);
                xmlSerializer.endTag("", "artificial_bump_distance");
                xmlSerializer.startTag("", "artificial_bump_direction_type");
                xmlSerializer.text(BumpsList.get(i).direction);
                xmlSerializer.endTag("", "artificial_bump_direction_type");
                xmlSerializer.endTag("", "artificial_bumps_item");
            }
            xmlSerializer.endTag("", "artificial_bumps");

            // pillars
            xmlSerializer.startTag("", "pillars");
            for (int i=0; i<PillarsList.size(); i++){
                // pilar_item must stay spelled as load_object_from_xml expects.
                xmlSerializer.startTag("", "pilar_item");
                xmlSerializer.startTag("", "pillar_item_id");
                xmlSerializer.text(PillarsList.get(i).sid);
                xmlSerializer.endTag("", "pillar_item_id");
                xmlSerializer.startTag("", "pillar_item_direction_type");
                xmlSerializer.text(PillarsList.get(i).direction);
                xmlSerializer.endTag("", "pillar_item_direction_type");
                xmlSerializer.endTag("", "pilar_item");
            }
            xmlSerializer.endTag("", "pillars");

            // crosswalks
            xmlSerializer.startTag("", "crosswalks");
            for (int i=0; i<CWsList.size(); i++){
                xmlSerializer.startTag("", "cw_item");
                xmlSerializer.startTag("", "cw_item_id");
                xmlSerializer.text(CWsList.get(i).sid);
                xmlSerializer.endTag("", "cw_item_id");
                xmlSerializer.startTag("", "cw_item_direction_type");
                xmlSerializer.text(CWsList.get(i).direction);
                xmlSerializer.endTag("", "cw_item_direction_type");
                xmlSerializer.endTag("", "cw_item");
            }
            xmlSerializer.endTag("", "crosswalks");

            // trafficlights
            xmlSerializer.startTag("", "trafficlights");
            for (int i=0; i<TLsList.size(); i++){
                xmlSerializer.startTag("", "tl_item");
                xmlSerializer.startTag("", "tl_item_id");
                xmlSerializer.text(TLsList.get(i).sid);
                xmlSerializer.endTag("", "tl_item_id");
                xmlSerializer.startTag("", "tl_item_direction_type");
                xmlSerializer.text(TLsList.get(i).direction);
                xmlSerializer.endTag("", "tl_item_direction_type");
                xmlSerializer.endTag("", "tl_item");
            }
            xmlSerializer.endTag("", "trafficlights");

            // bottlenecks
            xmlSerializer.startTag("", "bottlenecks");
            for (int i=0; i<BottlenecksList.size(); i++){
                xmlSerializer.startTag("", "bottleneck_item");
                xmlSerializer.startTag("", "bottleneck_item_id");
                xmlSerializer.text(BottlenecksList.get(i).sid);
                xmlSerializer.endTag("", "bottleneck_item_id");
                xmlSerializer.startTag("", "bottleneck_item_direction_type");
                xmlSerializer.text(BottlenecksList.get(i).direction);
                xmlSerializer.endTag("", "bottleneck_item_direction_type");
                xmlSerializer.endTag("", "bottleneck_item");
            }
            xmlSerializer.endTag("", "bottlenecks");

            // descr_detail
            xmlSerializer.startTag("", "descr_detail");
            xmlSerializer.text(ed_descr_detail.getText().toString());
            xmlSerializer.endTag("", "descr_detail");
            // descr_threatments
            xmlSerializer.startTag("", "descr_threatments");
            xmlSerializer.text(ed_descr_threatments.getText().toString());
            xmlSerializer.endTag("", "descr_threatments");

            xmlSerializer.endTag("", "road_object");
            xmlSerializer.endDocument();

            res_xml=writer.toString();
            res_error_msg="";
        }
        catch (Exception e) {
            res_error_msg="Ошибка создания XML: "+e.getMessage();
            glb.logmsg("create_xml: An error was happened for creating XML "+e.getMessage(),10);
            resStr[0] = res_error_msg;
            return resStr;
        }
        resStr[0] = res_error_msg;
        // Only on success are the form's number, name and address added, for saveObject to store
        // in the row.
        resStr[1] = res_xml;
        resStr[2] = ed_number.getText().toString();
        resStr[3] = ed_complex.getText().toString();
        resStr[4] = ed_addr.getText().toString();
        return resStr;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,     //code to identify the request in the code
                                           String permissions[],    // permissions asked for in this request
                                           int[] grantResults)  // results for the requested permissions
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera permission request is handled; other request codes pass through.
        switch (requestCode) {
            case MY_CAMERA_PERMISSION_CODE:   // camera permission request
                // an interrupted request delivers an empty result array
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(RoadObject.this, "camera permission granted", Toast.LENGTH_LONG).show();
                    // The camera writes the photo into the object's folder (EXTRA_OUTPUT), and
                    // REQUEST_TAKE_PHOTO's result counts and lists it.
                    dispatchTakePictureIntent();
                } else {
                    Toast.makeText(RoadObject.this, "Внимание! Нет прав доступа на камеру!", Toast.LENGTH_LONG).show();
                    Globals.logmsg("MY_CAMERA_PERMISSION_CODE denied", 10);
                }
                break;
            default:
                break;
        }
    } // public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)   {
        Globals.logmsg("onActivityResult", 10);
        // requestCode >> the int code you passed to startActivityForResult
        // resultCode >> result code from the child activity
        // data >> the Intent from the child activity

        if (requestCode == SIGN_EDITOR_INTENT) {
            // Editor and photo results redraw their tables whatever the result code; only the
            // camera and speech results require RESULT_OK.
            updateRoadSignsTable();
        } else if (requestCode == LANE_EDITOR_INTENT) {
            updateRoadLanesTable();
        }else if (requestCode == PHOTO_INTENT) {
            loadPhotoList(false);
        }else if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) { // the photo is in objRoot under ImageNumber
                // ImageNumber counts the new photo, and the row's photo_exists is set to that
                // count, e.g. from 2 to 3.
                ImageNumber++;
                MainActivity.DB.execSQL("UPDATE RoadObject SET photo_exists = ? WHERE object_guid = ?;", new Object[]{ImageNumber, objGUID});
                loadPhotoList(false);
            } else if (requestCode == SPEECH_REQUEST_CODE) { // speech recognition result
                // The first recognition candidate replaces the target field's text.
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String voiceInput = result.get(0);
                if (cur_input_field == "descr_detail" ) {
                    ed_descr_detail.setText(voiceInput);
                } else if (cur_input_field == "dangers" ) {
                    ed_descr_threatments.setText(voiceInput);
                } else if (cur_input_field == "meter_panel" ) {
                    ed_power_point_electricity_meter_panel_descr.setText(voiceInput );
                } else if (cur_input_field == "pillar_type" ) {
                    ed_pillar_type_descr.setText(voiceInput );
                }
            }
            //noinspection deprecation
            super.onActivityResult(requestCode, resultCode, data);
        }else {
            Globals.logmsg("onActivityResult err, " + requestCode + ", " + resultCode, 10);
        }
    }


    //********************************************************************************************************************************************
    //********************************************************************************************************************************************
    //*********************************************************** photo functions ***************************************************************
    //********************************************************************************************************************************************
    //********************************************************************************************************************************************
    //region photo functions

    private File createImageFile() throws IOException {
        Globals.logmsg("createImageFile", 10);
        // The prefix carries the current ImageNumber; createTempFile adds a unique part and '.jpg'
        // and creates the empty file in objRoot, e.g. 'ab12_3_' becomes 'ab12_3_<random>.jpg'.
        String imageFileName = objGUID + "_" + ImageNumber.toString() + "_";
        File image = File.createTempFile(imageFileName, ".jpg", objRoot);
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    private void dispatchTakePictureIntent() {
        Globals.logmsg("dispatchTakePictureIntent", 10);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app handles image capture, so nothing is launched
        // and no file is created.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            Globals.logmsg("dispatchTakePictureIntent, takePictureIntent is null!", 10);
        } else {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Globals.logmsg("dispatchTakePictureIntent, createImageFile: " + ex.getMessage(), 10);
                Toast.makeText(this, "Не удалось создать файл фото: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // A null file here means no camera is launched.
            if (photoFile != null) {
                try {
                    // Continue only if the File was successfully created
                    Uri photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                    // FileProvider turns the file into a content URI, which the camera app is
                    // allowed to write to.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                } catch (Exception ex) {
                    Globals.logmsg("dispatchTakePictureIntent,err: " + ex.getMessage(), 10);
                } // catch (Exception ex)
            } // if (photoFile != null)
        } // if (takePictureIntent.resolveActivity(getPackageManager()) == null)

    } // private void dispatchTakePictureIntent()

    /**
     * Scales so the longer side equals maxSize and keeps the aspect ratio: 4000x2000 with maxSize
     * 540 gives 540x270, 2000x4000 gives 270x540, and a square image takes the else branch and
     * becomes maxSize on both sides.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        Globals.logmsg("getResizedBitmap",10);
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    } // private Bitmap getResizedBitmap(Bitmap image, int maxSize)

    //endregion

    //********************************************************************************************************************************************
    //********************************************************************************************************************************************
    //*********************************************************** backpressstatic functions ******************************************************
    //********************************************************************************************************************************************
    //********************************************************************************************************************************************
    //region backpressstatic functions
    @Override
    public void onBackPressed() {
        // With an object loaded or saved, Back asks whether to save; either answer closes the
        // screen and clears MainActivity's edit GUID, name, number and address so the next form
        // starts as new. saveObject reports its own failures by toast, and the screen closes
        // either way.
        if (objCreated) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);

            builder.setTitle("Сохранение объекта");
            builder.setMessage("Сохранить изменения?");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String warning_msg = "";
                    // The save message mentions the missing photos when ImageNumber is 0.
                    if (ImageNumber == 0) {
                        saveObject("Объект сохранен без фото." + warning_msg);
                    } else {
                        saveObject("" + warning_msg);
                    }
                    RoadObject.super.onBackPressed();
                    MainActivity.CurEditObjectGUID = ""; MainActivity.CurEditAddr="";
                    MainActivity.CurEditName="";MainActivity.CurEditNumber="";
                }
            });
            builder.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    RoadObject.super.onBackPressed();
                    MainActivity.CurEditObjectGUID = ""; MainActivity.CurEditAddr="";
                    MainActivity.CurEditName="";MainActivity.CurEditNumber="";
                }
            });
            builder.show();
        } else { // if (objCreated)
            // Without a load or save there is nothing to keep; MainActivity's edit fields are left
            // as they are in this branch.
            Toast.makeText(this, "Отмена создания", Toast.LENGTH_LONG).show();
            this.finish();
        }
    } // public void onBackPressed()

    //endregion

    //region start map functions
    private void get_coordinates_from_map(Integer coords_category) {
        Globals.logmsg("get_coordinates_from_map", 5);
        try {
            // The category selects which fields center the map and goes to the map as
            // coords_category; an unknown category leaves the center unchanged.
            switch (coords_category) {
                case 1:// 1 is road obj coords
                    // parseDouble throws NumberFormatException when the field is empty or not a
                    // number; the map still opens then, so that the point can be picked on it.
                    MapWithObjects.MAP_CENTER_LAT = Double.parseDouble(ed_lat.getText().toString());
                    MapWithObjects.MAP_CENTER_LON = Double.parseDouble(ed_lon.getText().toString());
                    break;
                case 2: // 2 is measured coords
                    MapWithObjects.MAP_CENTER_LAT = Double.parseDouble(ed_lat_measured.getText().toString());
                    MapWithObjects.MAP_CENTER_LON = Double.parseDouble(ed_lon_measured.getText().toString());
                    break;
                case 3: // 3 is power point coords
                    MapWithObjects.MAP_CENTER_LAT = Double.parseDouble(ed_power_point_lat.getText().toString());
                    MapWithObjects.MAP_CENTER_LON = Double.parseDouble(ed_power_point_lon.getText().toString());
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // An empty or unparsable field leaves its part of the center as it was.
        }
        MapWithObjects.coords_category = coords_category;
        // MAP_MODE is set to 3 here, unlike the 2 set by the road section button, and
        // coords_category goes with it.
        MainActivity.MAP_MODE = 3;
        Intent intentMap = new Intent(this, MapWithObjects.class);
        startActivity(intentMap);
    }

    //endregion
}
