package com.example.root.photolist2;

import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.xmlpull.v1.XmlPullParser;

/**
 * Activity holding the road object form. The object lists and some coordinate fields are static,
 * so they are shared by every instance of this class and outlive any single activity.
 */
public class RoadObject extends FragmentActivity{

    /**
     * Static coordinate fields. load_object_from_xml writes to them directly, so they must be
     * bound to views before it runs.
     */
    public static EditText ed_lat, ed_lon, ed_lat_measured, ed_lon_measured;
    public static EditText ed_power_point_lat, ed_power_point_lon, ed_power_point_electricity_lat, ed_power_point_electricity_lon;

    public static String objGUID = "";
    public static File objRoot;

    /**
     * These lists are cleared at the start of each load and refilled from the object's file.
     * Contents left over from an earlier object never survive a load that gets past the clearing
     * step.
     */
    public static List<RoadSign> RoadSignsList = new ArrayList<>();
    public static List<RoadLane> RoadLanesList = new ArrayList<>();
    /**
     * Only ever set to true in the code shown. See the road_section_coords_point text handler for
     * when that happens.
     */
    public static boolean RoadSectionCoordinatesExists = false;

    private AutoCompleteTextView ed_search_place, ed_search_road;
    private EditText ed_number, ed_line_id, ed_addr, ed_distance_between_complex_and_point, ed_descr_detail, ed_descr_threatments, ed_complex;
    private EditText ed_pillar_type_descr, ed_power_point_electricity_meter_panel_descr;

    private TextView tv_direction_lane;

    private Spinner spinner_direction_name;
    private Spinner spinner_direction_name2;
    private Spinner spinner_direction_lane;
    private Spinner spinner_locality;
    private Spinner spinner_directions_quantity;
    private Spinner spinner_azimuth;
    private Spinner spinner_camera_mounting_heigth;
    private Spinner spinner_support_overhang;
    private Spinner spinner_computer_mounting_height;
    private Spinner spinner_emergency_access;
    private Spinner spinner_artificial_lighting;
    private Spinner spinner_pillar_type;
    private Spinner spinner_mount_site;
    private Spinner spinner_distance_from_fixation_direction;
    private Spinner spinner_accum;
    private Spinner spinner_power_point_electricity_meter_panel;
    private Spinner spinner_special_vehicle_parking_place;
    private Spinner spinner_special_vehicle_parking_lane;
    private Spinner spinner_traffic_barrier;
    private Spinner spinner_traffic_barrier_type;
    private Spinner spinner_traffic_barrier_w;
    private Spinner spinner_traffic_barrier_h;
    private Spinner spinner_camera_imitation;
    private Spinner spinner_road_verge_distance_backward;
    private Spinner spinner_road_verge_distance_toward;

    /**
     * Becomes true only after a load reaches its end without an exception. Every early return
     * leaves it unchanged.
     */
    private Boolean objCreated = false;
    private List<RoadBump> BumpsList = new ArrayList<>();
    private List<RoadPillar> PillarsList = new ArrayList<>();
    private List<RoadCrosswalk> CWsList = new ArrayList<>();
    private List<RoadTrafficlight> TLsList = new ArrayList<>();
    private List<RoadBottleneck> BottlenecksList = new ArrayList<>();

    private final Globals glb = new Globals();

    /**
     * Key of the object being edited. It is used both as the database key and as the base name of
     * the .xml or .data file.
     */
    private String EditGUID = "";

    // Loads the object EditGUID from its .xml (or encrypted .data) file, fills the form
    // and the object lists, then refreshes the tables.
    private void load_object_from_xml() {
        // Any Throwable that escapes the inner handler is passed to rethrow$, and whatever that
        // returns is thrown.
        try {

        // Set before the database lookup, so objGUID holds EditGUID even when the load stops
        // early.
        objGUID = EditGUID;
        glb.logmsg("load_object_from_xml, " + EditGUID, 10);
        // Clearing happens before the lookup, so a failed or aborted load leaves every list empty
        // rather than holding the previous object. This includes the map's section points in
        // MapWithObjects.
        RoadSignsList.clear();
        RoadLanesList.clear();
        BumpsList.clear();
        PillarsList.clear();
        CWsList.clear();
        TLsList.clear();
        BottlenecksList.clear();
        MapWithObjects.RoadSectionPointsList.clear();

        try {

            // The GUID is bound as a parameter. The status constant is concatenated into the SQL.
            // Rows with status STATUS_FROM_CENTER_BKP are excluded, so such a row never counts
            // toward the uniqueness check below.
            Cursor c = MainActivity.DB.rawQuery("SELECT object_guid, create_timestamp, path_to_files FROM RoadObject WHERE "+
                    "   (object_guid = ?)and (status != " + glb.STATUS_FROM_CENTER_BKP + ")", new String[]{String.valueOf(EditGUID)});

            // Exactly one row is required. Zero rows and duplicate rows both end here with the
            // same message, and nothing is loaded into the form.
            if (c.getCount() != 1)
            {
                Toast.makeText(findViewById(R.id.StartLayer).getContext(), "load_object_from_xml: сбой - не уникальные занчения!", Toast.LENGTH_LONG).show();
                glb.logmsg("load_object_from_xml: сбой - не уникальные занчения!", 10);
                return;
            }

            c.moveToFirst();

            // Column 2 is path_to_files, the folder that holds the object's files. objRoot keeps
            // it for later use.
            String WorkingFolder = c.getString(2).toString();
            c.close();
            objRoot = new File(WorkingFolder);

            // -----загружаем------
            XmlPullParser xpp = Xml.newPullParser();

            FileInputStream ifile = null;
            // CRYPTO_MODE picks the source file. When on, it reads <folder>/<GUID>.data, which
            // holds encrypted text. When off, it reads <folder>/<GUID>.xml, which holds plain XML.
            // A missing file returns after the lists were cleared, with the form untouched.
            if (MainActivity.CRYPTO_MODE) {
                File f = new File(WorkingFolder + "/" + EditGUID + ".data");
                if (!f.exists()) {
                    glb.logmsg("file .data not found", 10);
                    return;
                }
                ifile = new FileInputStream(f);

                // The encrypted file is read as UTF-8 text, line by line. readLine strips the line
                // terminators, and each line is rejoined with '\n'. So the string passed to
                // decrypt always ends with '\n', and "\r\n" becomes "\n".
                BufferedReader br = new BufferedReader(new InputStreamReader(ifile, "UTF-8"));
                String str_crypto;

                // try-with-resources closes the reader, and through it the FileInputStream, once
                // the text is read.
                try (BufferedReader buffer = br) {
                    StringBuilder builder = new StringBuilder();

                    String line;
                    while ((line = buffer.readLine()) != null) {
                        builder.append(line).append('\n');
                    }
                    str_crypto = builder.toString();

                }

                // Decrypted with MainActivity.secretKey. The resulting text is what the parser
                // reads.
                AesCipher cr = AesCipher.decrypt(MainActivity.secretKey, str_crypto);

                if (cr.hasError()) {
                    glb.logmsg("load_object_from_xml: decrypt fail", 10);
                }

                // The decrypted string is turned back into UTF-8 bytes because the parser takes a
                // stream. Passing null as the encoding to setInput lets the parser detect it from
                // the bytes or the XML declaration.
                InputStream is = new ByteArrayInputStream(cr.getData().getBytes(StandardCharsets.UTF_8));

                // Namespace processing is off, so getName returns tag names exactly as written,
                // including any prefix. The string comparisons below depend on that.
                xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xpp.setInput(is, null);
            } else {
                File f = new File(WorkingFolder + "/" + EditGUID + ".xml");
                if (!f.exists()) {
                    glb.logmsg("file .xml not found", 10);
                    return;
                }
                ifile = new FileInputStream(f);
                // Same parser settings as the encrypted branch, so both sources are handled
                // identically from here on.
                xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xpp.setInput(ifile, null);
            }

            // cur_tag names the most recently opened element. It is reset to "" at every end tag,
            // so whitespace after a closing tag is not written into the field of that tag.
            String text = "", cur_tag = "";

            // Placeholder items so the field setters below never see null. Each is replaced at the
            // start tag of its item and appended at its end tag. Fields that appear before any
            // item start tag go into a placeholder that is never added to a list.
            RoadSign new_sign = new RoadSign();
            RoadLane new_lane = new RoadLane();
            RoadBump new_bump = new RoadBump();
            RoadPillar new_pillar = new RoadPillar();
            RoadCrosswalk new_cw = new RoadCrosswalk();
            RoadTrafficlight new_tl = new RoadTrafficlight();
            RoadBottleneck new_bottleneck = new RoadBottleneck();
            // Starts at (0, 0). A point whose lat or lon tag is missing keeps 0 for that
            // coordinate.
            GeoPoint new_road_section_point = new GeoPoint(0, 0);

            // The event is read at the top of the loop and advanced by next() at the bottom.
            // next() merges adjacent text and resolved entities into one TEXT event, so each value
            // arrives whole. Malformed XML makes next() throw, and the exception goes to the catch
            // below.
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xpp.getEventType()) {
                    // Начало документа
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    // Начало тэга
                    case XmlPullParser.START_TAG:
                        cur_tag = xpp.getName();
                        // A new object is created for each item start tag. Because of this, list
                        // entries never share one instance, even though the same variable is
                        // reused.
                        if (xpp.getName().equals("sign")) {
                            new_sign = new RoadSign();
                        } else if (xpp.getName().equals("roadway_lane")) {
                            new_lane = new RoadLane();
                        } else if (xpp.getName().equals("artificial_bumps_item")) {
                            new_bump = new RoadBump();
                        } else if (xpp.getName().equals("pilar_item")) {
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
                        // Items are appended only when their end tag is seen. An item whose end
                        // tag never arrives is not added.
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
                        // An element with empty content, such as <addr></addr>, produces no TEXT
                        // event. Its field is not touched at all, rather than being set to "".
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

                        if (cur_tag.equals("direction_name")) {
                            // Position 0 counts as "nothing chosen" throughout this parser. Only a
                            // non-zero selection turns the spinner green. A position 0 selection
                            // leaves the current background unchanged.
                            spinner_direction_name.setSelection(glb.getIndex(spinner_direction_name, text));

                            if(spinner_direction_name.getSelectedItemPosition()!=0){
                                spinner_direction_name.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_direction_name.setBackgroundResource(R.color.colorGreen);
                            }
                            // Visibility follows the selected position. Position 2 shows the
                            // second direction spinner. Positions 3 and 4 show the place field.
                            // Positions 5 and 6 show the place and road fields. All other
                            // positions hide them all. The lane widgets are always hidden here,
                            // and the direction_name2 handler may show them again.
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
                        // This tag only changes visibility when direction_name is already at
                        // position 2. That holds only if direction_name appears before
                        // direction_name2 in the file. If the order is reversed, the layout from
                        // direction_name wins.
                        if (cur_tag.equals("direction_name2")) {
                            spinner_direction_name2.setSelection(glb.getIndex(spinner_direction_name2, text));

                            if(spinner_direction_name2.getSelectedItemPosition()!=0){
                                spinner_direction_name2.setPopupBackgroundResource(R.color.colorGreen);
                                spinner_direction_name2.setBackgroundResource(R.color.colorGreen);
                            }
                            if (spinner_direction_name.getSelectedItemPosition() == 2) {
                                int selected = spinner_direction_name2.getSelectedItemPosition();
                                // Positions 1 and 2 show the place field and the lane widgets.
                                // Positions 3 and 4 also show the road field. Positions 5 and 6
                                // show only the lane widgets. Position 0 and anything else hide
                                // them all.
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
                        // This fires only if a TEXT event, such as indentation whitespace, comes
                        // right after the opening tag and before its first child. A compact
                        // <road_section_coords_point><road_section_coords_point_lon> never sets
                        // the flag.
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

                            // For text fields, a non-empty value counts as filled in and turns the
                            // field green. This matches the position 0 rule used for spinners.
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

                        // Item fields go into the current item object. That object is already in
                        // its list once its end tag has passed, so a stray item field after the
                        // end tag changes the last listed item.
                        if (cur_tag.equals("sign_id")) {new_sign.sid = text;}
                        if (cur_tag.equals("sign_type")) {new_sign.sign_type = text;}
                        if (cur_tag.equals("sign_podd")) {new_sign.podd = text;}
                        if (cur_tag.equals("sign_layout")) {new_sign.sign_layout = text;}
                        if (cur_tag.equals("sign_descr")) {new_sign.descr = text;}
                        if (cur_tag.equals("sign_size")) {new_sign.sign_size = text;}
                        if (cur_tag.equals("sign_lon")) {new_sign.sign_lon = text;}
                        if (cur_tag.equals("sign_lat")) {new_sign.sign_lat = text;}
                        if (cur_tag.equals("sign_nominal")) {new_sign.nominal = text;}
                        // sign_photo may repeat inside a sign. Each occurrence is appended, so the
                        // photo order follows the file.
                        if (cur_tag.equals("sign_photo")) {new_sign.PhotoList.add(text);}

                        if (cur_tag.equals("roadway_lane_id")) {new_lane.lane_sid = text;}
                        if (cur_tag.equals("roadway_lane_type")){ new_lane.lane_type = text;}
                        if (cur_tag.equals("roadway_lane_width")) {new_lane.lane_width = text;}
                        if (cur_tag.equals("roadway_lane_podd")) {new_lane.lane_podd = text;}
                        if (cur_tag.equals("roadway_lane_marking_state")) {new_lane.lane_marking_state = text;}
                        if (cur_tag.equals("roadway_lane_surface")) {new_lane.lane_marking_surface = text;}
                        if (cur_tag.equals("roadway_lane_order")) {new_lane.lane_marking_order = text;}
                        // Marking names repeat the same way, and each is appended in file order.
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

                        // Double.parseDouble throws on empty or non-numeric text. That aborts the
                        // whole load into the catch block, with the lists partly filled, the
                        // tables not refreshed and objCreated still false.
                        if (cur_tag.equals("road_section_coords_point_lon")) {new_road_section_point.setLongitude(Double.parseDouble(text));}
                        if (cur_tag.equals("road_section_coords_point_lat")) {new_road_section_point.setLatitude(Double.parseDouble(text));}

                        break;
                    }
                    default:
                        break;
                }
                xpp.next();
            }

            // The tables are rebuilt only after the whole document has parsed, so they never show
            // a partly read object.
            updateRoadLanesTable();
            updateRoadSignsTable();
            updateTableWithRoadBumps();
            updateTableWithRoadBottlenecks();
            updateTableWithRoadCroswalks();
            updateTableWithRoadPillars();
            updateTableWithRoadTrafficlights();

            loadPhotoList(true);

            // Reached only when parsing and the table refresh finished without an exception.
            objCreated = true;

        } catch (Exception e) {
            Log.i("load info", e.getMessage());
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        } catch (Throwable undeclared$) {
            // Whatever rethrow$ returns is thrown, so the method itself declares no checked
            // exceptions.
            throw rethrow$(undeclared$);
        }
    }

}
