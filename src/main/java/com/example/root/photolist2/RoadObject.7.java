package com.example.root.photolist2;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlSerializer;

/**
 * Form screen for one road object. create_xml validates the entered fields and serialises them,
 * together with the sign, lane and section-point lists, into a single road_object XML document.
 */
public class RoadObject extends FragmentActivity {

    private final Globals glb = new Globals();

    private Spinner spinner_camera_mounting_heigth;
    private Spinner spinner_support_overhang;
    private Spinner spinner_mount_site;
    private Spinner spinner_distance_from_fixation_direction;
    private Spinner spinner_computer_mounting_height;
    private Spinner spinner_emergency_access;
    private Spinner spinner_artificial_lighting;
    private Spinner spinner_pillar_type;
    public static EditText ed_power_point_lat;
    public static EditText ed_power_point_lon;
    public static EditText ed_power_point_electricity_lat;
    public static EditText ed_power_point_electricity_lon;
    private Spinner spinner_power_point_electricity_meter_panel;
    private Spinner spinner_accum;
    private Spinner spinner_traffic_barrier;
    private Spinner spinner_traffic_barrier_type;
    private Spinner spinner_traffic_barrier_w;
    private Spinner spinner_traffic_barrier_h;
    private Spinner spinner_special_vehicle_parking_place;
    private Spinner spinner_special_vehicle_parking_lane;


    private Spinner spinner_direction_name2;
    private Spinner spinner_locality;
    private Spinner spinner_direction_name;
    private Spinner spinner_direction_lane;
    private Spinner spinner_directions_quantity;
    private Spinner spinner_azimuth;
    public static EditText ed_lat;
    public static EditText ed_lon;
    public static EditText ed_lat_measured;
    public static EditText ed_lon_measured;
    private EditText ed_number;
    private EditText ed_addr;
    private EditText ed_complex;
    private EditText ed_line_id;
    private AutoCompleteTextView ed_search_place;
    private AutoCompleteTextView ed_search_road;


    private EditText ed_pillar_type_descr;
    private EditText ed_power_point_electricity_meter_panel_descr;
    private EditText ed_distance_between_complex_and_point;
    private EditText ed_descr_detail;
    private EditText ed_descr_threatments;

    /**
     * Static, so every instance of this activity shares one list. Whatever it holds when
     * create_xml runs is written under signs, even entries added on an earlier screen.
     */
    public static List<RoadSign> RoadSignsList = new ArrayList<RoadSign>();
    /**
     * Static and shared across instances, the same as RoadSignsList. Its content is written under
     * roadway.
     */
    public static List<RoadLane> RoadLanesList = new ArrayList<RoadLane>();
    private List<RoadBump> BumpsList = new ArrayList<RoadBump>();
    private List<RoadPillar> PillarsList = new ArrayList<RoadPillar>();
    private List<RoadCrosswalk> CWsList = new ArrayList<RoadCrosswalk>();
    private List<RoadTrafficlight> TLsList = new ArrayList<RoadTrafficlight>();
    private List<RoadBottleneck> BottlenecksList = new ArrayList<RoadBottleneck>();

    /* создание xml строки */
    private String[] create_xml() {
        glb.logmsg("create_xml", 10);
        String res_xml = "";
        String res_error_msg = "";

        // Result layout: [0] is the error message and [1] the XML. [2], [3] and [4] echo number,
        // complex name and address. An empty [0] means success. On any early return [1] stays ""
        // and [2] to [4] stay null, because they are only filled on the success path.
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
            res_error_msg="Введите хотя бы номер / название / адрес рубежа. Что-то одно - обязательно!";
            resStr[0] = res_error_msg;
            return resStr;
        }
        // 2. если spinner_direction_name (направленность) не указан - возврат с ошибкой
        if (spinner_direction_name.getSelectedItem().toString().equals("не указано")) {
            res_error_msg="Укажите направление для рубежа";
            resStr[0] = res_error_msg;
            return resStr;
        }

        // 6. ограничение на длину в EditText-ах
        if (ed_power_point_electricity_meter_panel_descr.getText().length() > 200) {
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
            // Whitespace is removed from anywhere in the text, not just the ends. So " 55.75\n"
            // becomes "55.75", and "55. 75" also parses as 55.75. An empty result after stripping
            // means the field is optional and is skipped.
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
        // Second pass over ed_lat, this time for the range. Non-numeric input already returned in
        // the block above, so this catch is left empty on purpose.
        try{
            String strlat=ed_lat.getText().toString().replaceAll("\\s+","");
            strlat=strlat.replaceAll("\\n+","");
            strlat=strlat.replace("\n","").replace("\r","");
            if (strlat.length()>0) {
                float lat=Float.parseFloat(strlat);
                // Latitude must be in 50..60 inclusive. 50.0 passes and 49.99 is rejected. The
                // same bounds apply to every latitude field below.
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
            // From here on, parsing and the range check share one block. A parse failure gives the
            // "incorrect value" message, and an out-of-range number gives the coordinates message.
            String strlon=ed_lon.getText().toString().replaceAll("\\s+","");
            strlon=strlon.replaceAll("\\n+","");
            strlon=strlon.replace("\n","").replace("\r","");
            if (strlon.length()>0) {
                float lon=Float.parseFloat(strlon);
                // Longitude must be in 30..40 inclusive. 40.0 passes and 40.01 is rejected. The
                // same bounds apply to every longitude field below.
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
            // The local is named strlon, but it holds ed_power_point_lat and is held to the
            // latitude bounds 50..60.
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
            // This block also holds a latitude despite the strlon name, and checks it against the
            // latitude bounds 50..60.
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
            // The distance is only required to parse as a number. No range applies, so 0 and
            // negative values are accepted.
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
        // Reached only when every check above passed. From here the only possible failure is an
        // exception during serialisation.
        glb.logmsg("create_xml: the checkings have gone",10);
        // 9. по завершению валидации - обрамляем все это дело в XML тэги - возвращаем строку
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            // The true argument writes standalone="yes" in the XML declaration.
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "road_object");
            // Whole seconds since the epoch. The division truncates, so 1234567 ms gives "1234".
            String curTime = String.valueOf(System.currentTimeMillis() / 1000L);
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

            xmlSerializer.startTag("", "type");
            xmlSerializer.text("3");
            xmlSerializer.endTag("", "type");

            // Tag names in this method make up the output format. Spellings such as
            // camera_mounting_heigth and pilar_item are part of it, so renaming a tag changes what
            // readers of the document receive.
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
            // This is the one spinner value guaranteed not to be the placeholder, because of the
            // earlier direction check.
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
            // The raw field text is written here, not the whitespace-stripped string parsed during
            // validation. Surrounding spaces or line breaks typed by the user end up in the XML.
            xmlSerializer.text(ed_lat.getText().toString());
            xmlSerializer.endTag("", "lat");
            xmlSerializer.startTag("", "lon");
            xmlSerializer.text(ed_lon.getText().toString());
            xmlSerializer.endTag("", "lon");
            xmlSerializer.startTag("", "lat_measured");
            xmlSerializer.text(ed_lat_measured.getText().toString());
            xmlSerializer.endTag("", "lat_measured");
            xmlSerializer.startTag("", "lon_measured");
            xmlSerializer.text(ed_lon_measured.getText().toString());
            xmlSerializer.endTag("", "lon_measured");
            xmlSerializer.endTag("", "geo_position");

            // principal_information
            xmlSerializer.startTag("", "principal_information");

            // Spinner values are written as their display text, so the document carries the
            // visible label rather than a position index.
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
            xmlSerializer.text(ed_power_point_lat.getText().toString());
            xmlSerializer.endTag("", "power_point_lat");

            xmlSerializer.startTag("", "power_point_lon");
            xmlSerializer.text(ed_power_point_lon.getText().toString());
            xmlSerializer.endTag("", "power_point_lon");

            xmlSerializer.startTag("", "power_point_electricity_lat");
            xmlSerializer.text(ed_power_point_electricity_lat.getText().toString());
            xmlSerializer.endTag("", "power_point_electricity_lat");

            xmlSerializer.startTag("", "power_point_electricity_lon");
            xmlSerializer.text(ed_power_point_electricity_lon.getText().toString());
            xmlSerializer.endTag("", "power_point_electricity_lon");

            xmlSerializer.startTag("", "power_point_electricity_meter_panel_descr");
            xmlSerializer.text(ed_power_point_electricity_meter_panel_descr.getText().toString());
            xmlSerializer.endTag("", "power_point_electricity_meter_panel_descr");

            xmlSerializer.startTag("", "distance_between_complex_and_point");
            xmlSerializer.text(ed_distance_between_complex_and_point.getText().toString());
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
            // One sign element per list entry. An empty list still produces an empty signs
            // element, so the container tag is always present.
            for (int i=0; i<RoadSignsList.size(); i++){
                xmlSerializer.startTag("", "sign");
                xmlSerializer.startTag("", "sign_id");
                xmlSerializer.text(RoadSignsList.get(i).sid);
                xmlSerializer.endTag("", "sign_id");
                xmlSerializer.startTag("", "sign_type");
                // Null optional fields become empty elements rather than being left out. Every
                // sign therefore has the same eight child tags in the same order.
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
                // One sign_photo per stored string, in list order. A sign with no photos still
                // gets an empty sign_photos element.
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
            // Lanes follow the same pattern as signs. Each lane always gets every child tag, with
            // empty text for null fields.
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
                // The field and tag names differ here. lane_marking_surface is written as
                // roadway_lane_surface, and lane_marking_order below as roadway_lane_order.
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
                // One roadway_lane_marking_name per MarkingList entry, all wrapped in a single
                // roadway_lane_marking element.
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
            // Each point is written longitude first, then latitude, both through String.valueOf.
            // The check at the top of the method ensured at least two points were present.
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
            // Bumps, pillars, crosswalks, traffic lights and bottlenecks all write an id and a
            // direction per item. Unlike signs and lanes, these values are passed to text()
            // without a null substitution. Each container element is written even when its list is
            // empty.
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
                // The item tag here is pilar_item, while its children use the pillar_ prefix.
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

            // The root element must be closed before endDocument. The serializer completes the
            // document there, and the writer's content is read only after that.
            xmlSerializer.endTag("", "road_object");
            xmlSerializer.endDocument();

            // Taken from the writer only after endDocument, so the string is the complete
            // document.
            res_xml=writer.toString();
            res_error_msg="";
        }
        catch (Exception e) {
            // Any exception during serialisation becomes a message with this prefix. [1] stays ""
            // in that case, so the caller can rely on [0] alone.
            res_error_msg="Ошибка создания XML: "+e.getMessage();
            glb.logmsg("create_xml: An error was happened for creating XML "+e.getMessage(),10);
            resStr[0] = res_error_msg;
            return resStr;
        }
        // Success path. [0] is set back to "" and all five slots are filled, [2] to [4] with the
        // same texts written as number, name and addr.
        resStr[0] = res_error_msg;
        resStr[1] = res_xml;
        resStr[2] = ed_number.getText().toString();
        resStr[3] = ed_complex.getText().toString();
        resStr[4] = ed_addr.getText().toString();
        return resStr;
    }

}
