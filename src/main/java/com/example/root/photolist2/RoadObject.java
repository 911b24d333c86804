package com.example.root.photolist2;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for one road object's form. Its static fields are shared by every instance in the
 * process and keep their values after an instance is destroyed.
 */
public class RoadObject extends FragmentActivity {
    private int WAIT_CENTER_TIMEOUT_LENGTH = 5;
    private String GUI_SEPARATOR = ":";
    private Boolean objCreated = false;
    private Integer CurObjType = 3;

    /**
     * A new Globals object is made for each activity instance, not shared between them.
     */
    private final Globals glb = new Globals();

    private int[] spinnerImages;
    private String[] spinnerDescr;
    private String[] spinnerTitles;

    private EditText ed_number;
    private EditText ed_line_id;
    /**
     * Static, so other classes can reach these coordinate fields without a reference to the
     * activity. Only the views last assigned here are reachable.
     */
    public static EditText ed_lat;
    public static EditText ed_lon;
    public static EditText ed_lat_measured;
    public static EditText ed_lon_measured;
    public static EditText ed_power_point_lat;
    public static EditText ed_power_point_lon;
    private EditText ed_complex;
    private EditText ed_addr;
    private EditText ed_distance_between_complex_and_point;
    private EditText ed_descr_detail;

    public static EditText ed_power_point_electricity_lat;
    public static EditText ed_power_point_electricity_lon;
    private EditText ed_power_point_electricity_meter_panel_descr;

    private EditText ed_descr_threatments;
    private AutoCompleteTextView ed_search_road;
    private AutoCompleteTextView ed_search_place;
    private AutoCompleteTextView ed_search_lane;
    private EditText ed_pillar_type_descr;


    private ScrollView scroll;


    public static Integer ImageNumber = 0;
    public static String objGUID = "";

    private ImageButton btnSaveObject;

    private Button btnApply;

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
     * Static, so signs and lanes added here stay in the list across activity instances until the
     * list is cleared.
     */
    public static List<RoadSign> RoadSignsList = new ArrayList<>();
    public static List<RoadLane> RoadLanesList = new ArrayList<>();

    private boolean first_load_direction = true;
    private boolean first_load_direction2 = true;


    /**
     * Unlike the sign and lane lists, these lists belong to one instance and start empty on each
     * creation.
     */
    private List<RoadBump> BumpsList = new ArrayList<>();
    private List<RoadPillar> PillarsList = new ArrayList<>();
    private List<RoadCrosswalk> CWsList = new ArrayList<>();
    private List<RoadTrafficlight> TLsList = new ArrayList<>();
    private List<RoadBottleneck> BottlenecksList = new ArrayList<>();

    private List<String> RoadMarkingSigns = new ArrayList<>();
    private List<String> RoadMarkingSignsDescr = new ArrayList<>();

    public static File objRoot; // путь к данным каталога объекта

    public static Boolean move_from_center_to_local_storage = false;

    private String EditGUID = "";

    private String cur_input_field = "";

    private View.OnFocusChangeListener ofcListener;
    private View prevView;

    static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * A support FragmentActivity accepts only request codes that fit in the lower 16 bits, so new
     * codes must stay within 0 to 65535.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;

    static final int REQUEST_IMAGE_CAPTURE = 1;
    private String mCurrentPhotoPath;

    /**
     * Results are told apart by request code, so each new editor code needs a value not already
     * used here.
     */
    static final int LANE_EDITOR_INTENT = 46;
    static final int SIGN_EDITOR_INTENT = 45;

    static final int PHOTO_INTENT = 47;

    public static boolean RoadSectionCoordinatesExists = false;

}
