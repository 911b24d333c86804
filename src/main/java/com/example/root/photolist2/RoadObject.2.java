package com.example.root.photolist2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.riyagayasen.easyaccordion.AccordionExpansionCollapseListener;
import com.riyagayasen.easyaccordion.AccordionView;
import com.warkiz.widget.IndicatorSeekBar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Form for one roadside object (a "section"): location, pillar, power point, parking, threats and
 * roadway items. It can be filled for a new object, opened for an existing one, or loaded from the
 * central copy through the section search.
 */
public class RoadObject extends FragmentActivity {

    /**
     * Azimuth value remembered by the touch listener before it substitutes "90". It stays null
     * until the azimuth is first touched while at position 0.
     */
    private String SpinnerPrevValue;

    public static EditText ed_lat;
    public static EditText ed_lon;
    public static EditText ed_lat_measured;
    public static EditText ed_lon_measured;

    private EditText ed_line_id;

    public static EditText ed_power_point_lat;
    public static EditText ed_power_point_lon;

    public static EditText ed_power_point_electricity_lat;
    public static EditText ed_power_point_electricity_lon;

    private EditText ed_pillar_type_descr;
    private EditText ed_power_point_electricity_meter_panel_descr;

    private AutoCompleteTextView ed_search_lane;
    private AutoCompleteTextView ed_search_place;
    private AutoCompleteTextView ed_search_road;

    private EditText ed_distance_between_complex_and_point;

    private EditText ed_descr_detail;
    private EditText ed_descr_threatments;


    private ImageButton btnSaveObject;
    private Button btnApply;
    private Button btnGetGPS4Line;
    private Button btnGetGPS4PP;
    private Button btnGetGPS4PPElectricity;
    private Button btnRoadSectionCoords;
    private Button btnTakePhotoPillar;
    private Button btnTakePhotoRoadway;
    private Button btnTakePhotoPP;
    private Button btnTakePhotoLocation;
    private Button btnTakePhotoParking;
    private Button btnTakePhotoDangers;
    private Button btn_add_road_sign;
    private Button btn_add_road_lane;
    private Button btn_take_photo_roadway_bump;
    private Button btn_add_roadway_bump;
    private Button btn_take_photo_roadway_pillar;
    private Button btn_add_roadway_pillar;
    private Button btn_take_photo_roadway_crosswalk;
    private Button btn_add_roadway_crosswalk;
    private Button btn_take_photo_roadway_trafficlight;
    private Button btn_add_roadway_trafficlight;
    private Button btn_take_photo_roadway_bottleneck;
    private Button btn_add_roadway_bottleneck;

    private Button btnCalcDistance;

    private Button btnVoiceDescPillardescr;
    private Button btnVoiceDescrMeterPanel;

    private Button btnVoiceDescrDetail;
    private Button btnVoiceDescrDangers;

    private EditText ed_number;
    private EditText ed_complex;
    private EditText ed_addr;

    private Spinner spinner_camera_imitation;

    private Spinner spinner_direction_name;
    private Spinner spinner_direction_name2;
    private Spinner spinner_direction_lane;
    private TextView tv_direction_lane;

    private Spinner spinner_pillar_type;
    private Spinner spinner_mount_site;
    private Spinner spinner_power_point_electricity_meter_panel;

    private Spinner spinner_distance_from_fixation_direction;
    private Spinner spinner_camera_mounting_heigth;
    private Spinner spinner_locality;
    private Spinner spinner_artificial_lighting;
    private Spinner spinner_road_verge_distance_toward;
    private Spinner spinner_road_verge_distance_backward;

    private Spinner spinner_support_overhang;
    private Spinner spinner_computer_mounting_height;
    private Spinner spinner_emergency_access;
    private Spinner spinner_traffic_barrier;
    private Spinner spinner_traffic_barrier_type;
    private Spinner spinner_traffic_barrier_w;
    private Spinner spinner_traffic_barrier_h;
    private Spinner spinner_accum;
    private Spinner spinner_special_vehicle_parking_place;
    private Spinner spinner_special_vehicle_parking_lane;

    private Spinner spinner_directions_quantity;
    private Spinner spinner_azimuth;


    private ScrollView scroll;
    /**
     * Minutes a section stays locked after a status 1 sync; multiplied by 60000 to get
     * milliseconds.
     */
    private int WAIT_CENTER_TIMEOUT_LENGTH=5;
    /**
     * Separator between address, number and name in the section search entries.
     */
    private String GUI_SEPARATOR = ":";

    /**
     * Static, so it outlives this activity and is visible to other classes.
     */
    public static Boolean move_from_center_to_local_storage = false;


    private Boolean objCreated=false;
    private boolean first_load_direction= true;
    private boolean first_load_direction2= true;



    /**
     * Roadway items collected for this object. Each list only grows here, one entry per add press.
     */
    private List<RoadBump> BumpsList = new ArrayList<RoadBump>();
    private List<RoadPillar> PillarsList = new ArrayList<RoadPillar>();
    private List<RoadCrosswalk> CWsList = new ArrayList<RoadCrosswalk>();
    private List<RoadTrafficlight> TLsList = new ArrayList<RoadTrafficlight>();
    private List<RoadBottleneck> BottlenecksList = new ArrayList<RoadBottleneck>();


    private final Globals glb = new Globals();
    /**
     * An empty EditGUID means a new object; otherwise it is the guid of the object loaded into the
     * form.
     */
    private String EditGUID = "";

    private View.OnFocusChangeListener ofcListener;
    private String cur_input_field = "";

    /**
     * Request code shared by all voice input buttons.
     */
    final static private int SPEECH_REQUEST_CODE = 1234;



    /**
     * The order here matters: views are bound and listeners attached before the form is filled,
     * either with defaults for a new object or with load_object_from_xml for an existing one.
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


        // The object to edit is taken from MainActivity when the screen is created. An empty value
        // starts a new object.
        EditGUID = MainActivity.CurEditObjectGUID;
        glb.logmsg("create object, " + EditGUID, 10);

        View[] views = { findViewById(R.id.v_location_status_object)};
        int i=0;
        // Status bar priority: a GPS fix gives green, otherwise a GEO_LON_X value gives blue, and
        // neither gives red.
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

        spinner_direction_name2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Skips the initial onItemSelected call for the same reason as
                // spinner_direction_name's handler. Only the user's later choices change
                // visibility.
                if(first_load_direction2)
                {
                    first_load_direction2=false;
                    return;
                }
                // spinner_direction_name2 is shown only when spinner_direction_name is at index 2,
                // so its choice matters only then.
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
                // Any change clears the place, the road and the lane, even for a field that stays
                // visible.
                ed_search_place.setText("");
                ed_search_road.setText("");
                spinner_direction_lane.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });



        spinner_direction_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Android fires onItemSelected once for the initial selection after layout.
                // Skipping that first call keeps the handler from resetting
                // spinner_direction_name2, the search fields and the lane spinner just after the
                // form is filled.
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
                // Every change of the main direction resets the dependent widgets, so no value
                // from the earlier choice stays hidden in the form. Resetting
                // spinner_direction_name2 to 0 triggers its own handler only if its position
                // changes, and that handler acts only at main index 2.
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

        ed_search_place = (AutoCompleteTextView) findViewById(R.id.ed_search_place);
        ed_search_road = (AutoCompleteTextView) findViewById(R.id.ed_search_road);

        // Editing an existing object hides the section search. Only a new object can be matched
        // against the section list and loaded from the central copy.
        if (!EditGUID.equals("")) {
            ed_search_lane.setVisibility(View.GONE);

        } else {
            ed_search_lane.setVisibility(View.VISIBLE);
            // The section list is filled only for new objects, since the search field is hidden
            // when editing.
            update_search_list_content();

            ed_search_lane.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                    // The picked text is split on GUI_SEPARATOR and read as address, number, name,
                    // in that order. Fewer than three parts throws IndexOutOfBoundsException, and
                    // a separator inside a value shifts every column after it.
                    List<String> cols = Arrays.asList(ed_search_lane.getText().toString().split(GUI_SEPARATOR));
                    String name = cols.get(2);
                    String number = cols.get(1);
                    String address = cols.get(0);

                    // Refuse to load a section that went to the central base less than
                    // WAIT_CENTER_TIMEOUT_LENGTH minutes ago. With 5 minutes the window is 5 *
                    // 60000 = 300000 ms, so at now = 1000000 only rows with sync_timestamp >
                    // 700000 count. Status must also be 1.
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
                        Cursor rs2 = MainActivity.DB.rawQuery("SELECT name, number, address, object_guid FROM RoadObject WHERE (status = " + glb.STATUS_FROM_CENTER.toString() + ") and (name = ?)" +
                                "and (number = ?)" +
                                "and (address = ?)", new String[]{name, number, address});
                        rs2.moveToFirst();
                        if (rs2.getCount() > 0) {
                            // EditGUID must be set before load_object_from_xml so the stored
                            // object with this guid is the one loaded. Only the first matching row
                            // is used.
                            EditGUID = rs2.getString(3);
                            load_object_from_xml();
                            // Marks that the loaded object came from the central copy. The flag is
                            // static, so it stays set past this activity until something resets
                            // it.
                            move_from_center_to_local_storage = true;
                            // The name, number and address are written after load_object_from_xml,
                            // so the matched database values are what the form ends up showing.
                            ed_complex.setText(rs2.getString(0));
                            ed_number.setText(rs2.getString(1));
                            ed_addr.setText(rs2.getString(2));
                        }
                        rs2.close();
                    }
                    // rs1 is closed on both branches; rs2 is closed only in the branch that opens
                    // it.
                    rs1.close();
                }
            });

        }


        // Dictionary lists for the place and road search fields are loaded for both new and edited
        // objects.
        update_search_list_dictionaries_content();


        ed_search_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

                String name = ed_search_place.getText().toString();

                Cursor rs2 = MainActivity.DB.rawQuery("SELECT sid, name FROM ref_place " +
                        "WHERE   (name = ?)", new String[]{name});

                rs2.moveToFirst();

                rs2.close();
            }
        });


        ed_lat = (EditText) findViewById(R.id.ed_lat);
        // One listener instance serves both the lat and the lon field of a pair. The argument
        // tells get_coordinates_from_map which pair to fill: 1 for the object, 2 for measured, 3
        // for the power point.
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
        // olcListen is reassigned only after the previous pair has its listener, so each pair
        // keeps its own map mode.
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


        spinner_locality = (Spinner) findViewById(R.id.spinner_locality);
        spinner_directions_quantity = (Spinner) findViewById(R.id.spinner_directions_quantity);
        spinner_azimuth = (Spinner) findViewById(R.id.spinner_azimuth);
        spinner_azimuth.setOnTouchListener(new View.OnTouchListener() {
            // при первом касании пустого азимута подставляется 90
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only an empty azimuth (position 0) is replaced by "90" on touch. The prior value
                // is kept in SpinnerPrevValue. Returning false lets the spinner still open its
                // list.
                if (spinner_azimuth.getSelectedItemPosition() == 0) {
                    SpinnerPrevValue = spinner_azimuth.getSelectedItem().toString();
                    spinner_azimuth.setSelection(glb.getIndex(spinner_azimuth, "90"));
                }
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

                // Puts back the value remembered by the touch listener when the selection is
                // cleared.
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
        // Starts at "0" so the distance field is never empty before a calculation.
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
        btnGetGPS4PP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current GPS fix as is, even when there is no fix yet.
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

        btnRoadSectionCoords = (Button) findViewById(R.id.btn_road_section_coords);
        btnRoadSectionCoords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MAP_MODE has to be set before startActivity so the map opens in path-drawing
                // mode. The spoken prompt uses QUEUE_FLUSH and cuts off any speech in progress.
                MainActivity.MAP_MODE = 2;  //рисовать путь
                Intent intentMap = new Intent(RoadObject.this,
                        MapWithObjects.class);
                startActivity(intentMap);
                MainActivity.TTS.speak("Укажите начало и конец участка", TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        btnTakePhotoPillar = (Button) findViewById(R.id.btn_take_photo_pillar);
        btnTakePhotoPillar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photos can be taken only after the object is saved. TakePhoto.CurTypeVal is a
                // static field that must be set before launch; it tells TakePhoto the photo
                // category. Every photo button uses request code 47.
                if (objCreated) {
                    TakePhoto.CurTypeVal = "Опора";
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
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
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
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
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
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
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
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
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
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
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Сохраните объект перед добавлением фотографий к нему",
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        btnVoiceDescPillardescr = (Button) findViewById(R.id.btn_voice_pillar_type_descr_descr);
        btnVoiceDescPillardescr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four voice buttons share SPEECH_REQUEST_CODE, so cur_input_field is the only
                // record of which text field the recognized speech belongs to. It must be set
                // before the recognizer starts.
                cur_input_field = "pillar_type";
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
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
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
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
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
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
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Теперь говорите...");
                try {
                    startActivityForResult(intent, SPEECH_REQUEST_CODE);
                } catch (ActivityNotFoundException a) {
                    glb.logmsg("activity not found", 10);
                }
            }
        });


        // A new object is prefilled from the GPS fix when one exists, otherwise from
        // GEO_LAT_Y/GEO_LON_X. The object, measured and power point pairs get the same point; the
        // electricity point is left empty.
        if (EditGUID.equals("")) {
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

            // Debug mode fills random test values (0..999 suffixes). Any non-empty CurEdit value
            // from MainActivity still overrides its random counterpart.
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
                // Outside debug mode the fields take the CurEdit values as they are, empty ones
                // included.
                ed_complex.setText(MainActivity.CurEditName);
                ed_number.setText(MainActivity.CurEditNumber);
                ed_addr.setText(MainActivity.CurEditAddr);
            }

        } else {
            this.load_object_from_xml();
        }

        btnCalcDistance.setText("вычислить расстояние");
        btnCalcDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseDouble throws NumberFormatException on an empty or non-numeric field, so
                // all four coordinates must hold numbers before this button is pressed.
                double lon1 = Double.parseDouble(ed_lon_measured.getText().toString());
                double lat1 = Double.parseDouble(ed_lat_measured.getText().toString());
                double lon2 = Double.parseDouble(ed_power_point_lon.getText().toString());
                double lat2 = Double.parseDouble(ed_power_point_lat.getText().toString());


                // Rounds the distance to one decimal and then to a whole number. For a distance of
                // 123.46: 1234.6 rounds to 1235, giving 123.5, which rounds to 124 rather than
                // 123.
                int dist = (int) Math.round(Math.round(Globals.distance(lat1, lat2, lon1, lon2, 0.0, 0.0) * 10) / 10d);
                ed_distance_between_complex_and_point.setText(String.valueOf(dist));
            }
        });

        btn_add_road_sign = (Button) findViewById(R.id.btn_add_road_sign);
        btn_add_road_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null CurObject opens SignEditor for a new sign rather than editing one. Signs
                // use request code 45, lanes use 46 and photos use 47.
                SignEditor.CurObject=null;
                Intent intentSignEditor = new Intent(RoadObject.this, SignEditor.class);
                startActivityForResult(intentSignEditor, 45);
            }
        });

        btn_add_road_lane = (Button) findViewById(R.id.btn_add_road_lane);
        btn_add_road_lane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaneEditor.CurObject=null;
                Intent intentLaneEditor = new Intent(RoadObject.this, LaneEditor.class);
                startActivityForResult(intentLaneEditor, 46);
            }
        });

        btn_take_photo_roadway_bump = (Button) findViewById(R.id.btn_take_photo_roadway_bump);
        btn_take_photo_roadway_bump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objCreated) {
                    TakePhoto.CurTypeVal = "Искусств.неровность";
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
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

                Spinner sp_direction = (Spinner) findViewById(R.id.spinner_roadway_bump);
                Spinner sp_dist = (Spinner) findViewById(R.id.spinner_roadway_bump_distance);
                // Each press appends a new entry from the spinners' current selections. Duplicates
                // are not checked, so pressing twice adds the same bump twice.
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
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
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
                // Same pattern as the bumps: one entry per press, no duplicate check, then the
                // table is redrawn.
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
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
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
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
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
                    Intent intentSignEditor = new Intent(RoadObject.this, TakePhoto.class);
                    startActivityForResult(intentSignEditor, 47);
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


        btnApply.setText("Сохранить рубеж");
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text button and the image button save the same way, both with an empty
                // argument.
                saveObject("");
            }
        });

        btnSaveObject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveObject("");
            }
        });

        // Keeps the keyboard closed when the form opens, even though edit fields are present.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        AccordionView accview_descr = (AccordionView) findViewById(R.id.accview_descr);
        accview_descr.setOnExpandCollapseListener(new AccordionExpansionCollapseListener() {
            @Override
            public void onExpanded(AccordionView view) {
                // Expanding or collapsing any section drops focus from the edit fields. This keeps
                // focus in a hidden field from scrolling the form or holding the keyboard open.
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
     * Hides the soft keyboard when the section search field loses focus. Other views are ignored.
     */
    class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (v.getId() == R.id.ed_search) {
                if (!hasFocus) {
                    // The window token of the view losing focus is needed to close the keyboard
                    // that view opened.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

}
