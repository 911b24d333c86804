/*
 * Tests the RoadObject form: opening an object from plain XML or encrypted data, saving it back,
 * the checks that refuse a save, taking over an object from central storage, roadway item tables,
 * helper buttons and photos. localObject and App.object create objects on disk and in
 * MainActivity.DB, and App.open returns a RoadObject form for the object its argument chooses.
 * form() flattens every EditText, Spinner and TableLayout under StartLayer, plus the static road
 * section list, into one string so that two forms can be compared as a whole. Static fields such
 * as RoadObject.RoadSignsList, RoadObject.ImageNumber and MainActivity.CRYPTO_MODE carry state
 * across screens and are checked too.
 */
package com.example.root.photolist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The road object form, from the main screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class RoadObjectTest {

    /**
     * Starts the main screen and creates one new local object numbered N1, named Имя, at Адрес,
     * and returns that object's folder.
     */
    private static File localObject(String guid) throws Exception {
        App.main();
        return App.object(guid, Globals.STATUS_NEW, "local", "N1", "Имя", "Адрес", App.xml("N1", "Имя", "Адрес"));
    }

    /** Every field, spinner, visibility and table size of the form, as text. */
    private static String form(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Only the views under StartLayer are walked, so nothing outside that subtree is compared.
        dump(a.findViewById(R.id.StartLayer), sb);
        // The road section list is static rather than a view, so it is appended to catch changes
        // the form itself does not show.
        return sb.toString() + " section=" + MapWithObjects.RoadSectionPointsList;
    }

    private static void dump(View v, StringBuilder sb) {
        // A view with no id gets an empty name.
        String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        // Visibility is appended straight after each value, so a field that was hidden or shown
        // also shows up as a difference. TableLayout is tested before ViewGroup, so a table
        // contributes only its row count and its rows are not walked.
        if (v instanceof EditText) sb.append(id).append('=').append(((EditText) v).getText()).append(v.getVisibility()).append(';');
        else if (v instanceof Spinner) sb.append(id).append('=').append(((Spinner) v).getSelectedItemPosition()).append(v.getVisibility()).append(';');
        else if (v instanceof TableLayout) sb.append(id).append('#').append(((TableLayout) v).getChildCount()).append(';');
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void set(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static int rows(Activity a, int table) {
        return ((TableLayout) a.findViewById(table)).getChildCount();
    }

    /**
     * Presses save and returns the latest toast, which is either the success text or the reason
     * the save was refused.
     */
    private static String saveMessage(RoadObject ro) {
        App.click(ro, R.id.btn_apply);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens, edits, saves and reopens one object, then compares the whole form before and after.
     * In crypto mode the object exists only as g1.data encrypted with MainActivity.secretKey, the
     * XML is deleted, and the save happens through the back button's dialog.
     */
    private static void roundTrip(boolean crypto) throws Exception {
        File dir = localObject("g1");
        MainActivity.CRYPTO_MODE = crypto;
        if (crypto) {
            // The result of AesCipher.encrypt becomes the file body, so opening has to decrypt it
            // before the form can be filled.
            App.write(new File(dir, "g1.data"), AesCipher.encrypt(MainActivity.secretKey, App.xml("N1", "Имя", "Адрес")).getData());
            new File(dir, "g1.xml").delete();
        }
        RoadObject ro = App.open(0);
        assertEquals("Имя", text(ro, R.id.ed_complex));
        assertEquals("в одну сторону", ((Spinner) ro.findViewById(R.id.spinner_direction_name)).getSelectedItem());
        assertEquals("М-5", text(ro, R.id.ed_search_road));
        assertEquals(View.VISIBLE, ro.findViewById(R.id.ed_search_road).getVisibility());
        assertEquals("90", ((Spinner) ro.findViewById(R.id.spinner_azimuth)).getSelectedItem());
        assertEquals(2, rows(ro, R.id.table_road_signs));
        assertEquals(2, rows(ro, R.id.table_road_lanes));
        for (int t : new int[]{R.id.table_roadway_bumps, R.id.table_roadway_pillars, R.id.table_roadway_crosswalk,
                R.id.table_roadway_trafficlight, R.id.table_roadway_bottleneck}) assertEquals(1, rows(ro, t));
        assertEquals(2, MapWithObjects.RoadSectionPointsList.size());

        set(ro, R.id.ed_complex, "Новое имя");
        // The name and these three spinners are the edits that the reopened form has to reproduce.
        App.select(ro, R.id.spinner_camera_imitation, 2);
        App.select(ro, R.id.spinner_road_verge_distance_toward, 1);
        App.select(ro, R.id.spinner_road_verge_distance_backward, 4);
        String before = form(ro);
        if (crypto) {
            // Back followed by a positive answer saves and closes the form; the stored bytes must
            // not contain road_object as plain text.
            ro.onBackPressed();
            App.answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(ro.isFinishing());
            String stored = new String(Files.readAllBytes(new File(dir, "g1.data").toPath()), "UTF-8");
            assertFalse(stored.contains("road_object"));
        } else {
            assertEquals("Сохранено. ", saveMessage(ro));
            assertTrue(new String(Files.readAllBytes(new File(dir, "g1.xml").toPath()), "UTF-8").contains("<name>Новое имя</name>"));
        }
        // The reopened form must flatten to exactly the same string, static road section list
        // included.
        assertEquals(before, form(App.open(0)));
    }

    @Test
    public void savedObjectOpensAgainAsTheSameForm() throws Exception {
        roundTrip(false);
    }

    @Test
    public void encryptedObjectOpensAgainAsTheSameFormAfterBackAndSave() throws Exception {
        roundTrip(true);
    }

    @Test
    public void eachCheckOfCreateXmlStopsTheSave() throws Exception {
        localObject("g1");
        RoadObject ro = App.open(0);
        // With only one section point left, the save is refused before any field check; the form
        // is then opened, closed and opened again before the cases.
        MapWithObjects.RoadSectionPointsList.remove(1);
        assertEquals("Укажите координаты участка в блоке Координаты", saveMessage(ro));
        App.open(0).finish();
        ro = App.open(0);
        // Each case is a run of field id and value pairs followed by the toast the save must give:
        // 201 characters overflow ed_descr_detail, a comma decimal is refused, latitude 49.9 and
        // measured longitude 41 are refused as coordinates, and x is refused as a number.
        String[][] cases = {
                {"ed_number", "1", "ed_complex", "", "ed_addr", "a", "Введите хотя бы номер / название / адрес рубежа. Что-то одно - обязательно!"},
                {"ed_descr_detail", new String(new char[201]).replace('\0', 'x'), "Слишком длинный текст в поле ed_descr_detail"},
                {"ed_lat", "55,7", "Некорректное значение в поле ed_lat"},
                {"ed_lat", "49.9", "Некорректные координаты комплекса (плашка)"},
                {"ed_lon_measured", "41", "Некорректные координаты рубежа"},
                {"ed_power_point_electricity_lon", "x", "Некорректное значение в поле ed_power_point_lon"},
        };
        for (String[] c : cases) {
            String saved = form(ro);
            ArrayList<String> old = new ArrayList<>();
            // The loop stops before the last element, the expected message, and reads the pairs
            // two at a time.
            for (int i = 0; i + 1 < c.length; i += 2) {
                int id = ro.getResources().getIdentifier(c[i], "id", ro.getPackageName());
                old.add(text(ro, id));
                set(ro, id, c[i + 1]);
            }
            assertEquals(c[c.length - 1], saveMessage(ro));
            // Old values are restored by pair index i / 2, and the form must then match its state
            // before the case, so a refused save leaves the form unchanged.
            for (int i = 0; i + 1 < c.length; i += 2) set(ro, ro.getResources().getIdentifier(c[i], "id", ro.getPackageName()), old.get(i / 2));
            assertEquals(saved, form(ro));
        }
        ((Spinner) ro.findViewById(R.id.spinner_direction_name)).setSelection(0);
        assertEquals("Укажите направление для рубежа", saveMessage(ro));
    }

    /**
     * A new object is started from the main screen's new-object button, the same way the app
     * starts one.
     */
    private static RoadObject newForm() {
        MainActivity main = App.backToMain();
        App.click(main, R.id.btn_new_object);
        return App.follow(main, RoadObject.class);
    }

    private static void pick(RoadObject ro, String entry) {
        AutoCompleteTextView search = ro.findViewById(R.id.ed_search);
        search.setText(entry);
        // The suggestion listener is called directly for position 0 once the text is set, and the
        // looper is drained for any posted work.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void centerObjectIsTakenOverIntoLocalStorage() throws Exception {
        App.main();
        // An object with STATUS_FROM_CENTER in the center folder is offered as a suggestion
        // written address:number:name.
        File center = App.object("c1", Globals.STATUS_FROM_CENTER, "center", "77", "Рубеж", "Шоссе 5", App.xml("77", "Рубеж", "Шоссе 5"));
        App.jpeg(new File(center, "c1_0_1.jpg"), 40, 30);
        RoadObject ro = newForm();
        ListAdapter suggestions = ((AutoCompleteTextView) ro.findViewById(R.id.ed_search)).getAdapter();
        assertEquals("Шоссе 5:77:Рубеж", suggestions.getItem(0));
        pick(ro, "Шоссе 5:77:Рубеж");
        assertEquals("Рубеж", text(ro, R.id.ed_complex));
        assertEquals(2, rows(ro, R.id.table_road_signs));
        // A layout pass is requested and run before the place, road and lane fields are checked.
        ro.findViewById(R.id.StartLayer).requestLayout();
        ShadowLooper.idleMainLooper();
        assertEquals("Жуковский", text(ro, R.id.ed_search_place));
        assertEquals("М-5", text(ro, R.id.ed_search_road));
        assertEquals("2", ((Spinner) ro.findViewById(R.id.spinner_direction_lane)).getSelectedItem());

        // A copy that fails leaves the rows as they were, and the next save moves the object.
        File local = new File(center.getPath().replace("center", "local"));
        local.getParentFile().mkdirs();
        local.createNewFile();
        assertEquals("Сбой при копировании", saveMessage(ro));
        Cursor before = MainActivity.DB.rawQuery("SELECT path_to_files FROM RoadObject WHERE object_guid = 'c1'", null);
        before.moveToFirst();
        assertEquals(1, before.getCount());
        assertEquals(center.getPath(), before.getString(0));
        before.close();
        local.delete();

        // With the blocking file gone, the save copies the photo and the XML into the local
        // folder. Ordered by status, the two c1 rows are the new local row first and then the
        // center row kept as STATUS_FROM_CENTER_BKP.
        assertEquals("Сохранено. ", saveMessage(ro));
        assertTrue(new File(local, "c1_0_1.jpg").exists());
        assertTrue(new String(Files.readAllBytes(new File(local, "c1.xml").toPath()), "UTF-8").contains("<direction_place>Жуковский</direction_place>"));
        Cursor rs = MainActivity.DB.rawQuery("SELECT status, path_to_files FROM RoadObject WHERE object_guid = 'c1' ORDER BY status", null);
        assertEquals(2, rs.getCount());
        rs.moveToFirst();
        assertEquals((int) Globals.STATUS_NEW, rs.getInt(0));
        assertEquals(local.getPath(), rs.getString(1));
        rs.moveToNext();
        assertEquals((int) Globals.STATUS_FROM_CENTER_BKP, rs.getInt(0));
        assertEquals(center.getPath(), rs.getString(1));
        rs.close();
        // Reopening the first object shows the taken-over object's name.
        assertEquals("Рубеж", text(App.open(0), R.id.ed_complex));
    }

    @Test
    public void newFormRefusesAJustSentPickAndSavesNothingUnpicked() throws Exception {
        localObject("a1");
        App.object("c1", Globals.STATUS_FROM_CENTER, "center", "77", "Рубеж", "Шоссе 5", App.xml("77", "Рубеж", "Шоссе 5"));
        // A sync_status row matching the name, number and address, timestamped 60000 ms ago, marks
        // the center object as just sent.
        MainActivity.DB.execSQL("INSERT INTO sync_status (name, number, address, status, sync_timestamp) VALUES ('Рубеж', '77', 'Шоссе 5', 1, ?)",
                new Object[]{System.currentTimeMillis() - 60000});
        // One object is opened and left with a negative answer before the new form is started.
        RoadObject a = App.open(1);
        a.onBackPressed();
        App.answer(DialogInterface.BUTTON_NEGATIVE);

        RoadObject ro = newForm();
        // The new form starts with empty static sign and section lists, so nothing from the object
        // opened before carries over.
        assertTrue(RoadObject.RoadSignsList.isEmpty());
        assertTrue(MapWithObjects.RoadSectionPointsList.isEmpty());
        assertEquals(0, rows(ro, R.id.table_road_signs));
        pick(ro, "Шоссе 5:77:Рубеж");
        // Picking the just-sent object is refused with a toast, and the name field stays empty.
        assertEquals("Подождите применения изменений в центральной базе по этому рубежу", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(ro, R.id.ed_complex));
        set(ro, R.id.ed_number, "99");
        // With a number typed but nothing picked, the save is refused because creating new objects
        // is blocked.
        assertEquals("Создание новых рубежей временно заблокировано", saveMessage(ro));
        // a1 still holds number N1, so the refused save did not write into another row either.
        Cursor rs = MainActivity.DB.rawQuery("SELECT number FROM RoadObject WHERE object_guid = 'a1'", null);
        rs.moveToFirst();
        assertEquals("N1", rs.getString(0));
        rs.close();
    }

    @Test
    public void roadwayItemsAreAddedDeletedSavedAndComeBack() throws Exception {
        localObject("g1");
        RoadObject ro = App.open(0);
        // Each entry holds the spinner, add button and table for one roadway item kind.
        int[][] kinds = {
                {R.id.spinner_roadway_bump, R.id.btn_add_roadway_bump, R.id.table_roadway_bumps},
                {R.id.spinner_roadway_pillar, R.id.btn_add_roadway_pillar, R.id.table_roadway_pillars},
                {R.id.spinner_roadway_crosswalk, R.id.btn_add_roadway_crosswalk, R.id.table_roadway_crosswalk},
                {R.id.spinner_roadway_trafficlight, R.id.btn_add_roadway_trafficlight, R.id.table_roadway_trafficlight},
                {R.id.spinner_roadway_bottleneck, R.id.btn_add_roadway_bottleneck, R.id.table_roadway_bottleneck},
        };
        // For each kind, option 2 is added next to the one row already there; the last child of
        // the first row deletes it, a negative answer keeps the row and a positive one removes it.
        for (int[] k : kinds) {
            ((Spinner) ro.findViewById(k[0])).setSelection(2);
            App.click(ro, k[1]);
            assertEquals(2, rows(ro, k[2]));
            TableRow first = (TableRow) ((TableLayout) ro.findViewById(k[2])).getChildAt(0);
            first.getChildAt(first.getChildCount() - 1).performClick();
            App.answer(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(2, rows(ro, k[2]));
            first.getChildAt(first.getChildCount() - 1).performClick();
            App.answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(1, rows(ro, k[2]));
        }
        assertEquals("Сохранено. ", saveMessage(ro));
        RoadObject again = App.open(0);
        for (int[] k : kinds) {
            TableRow row = (TableRow) ((TableLayout) again.findViewById(k[2])).getChildAt(0);
            // The row left in every table shows встречное after the save and the reopen.
            assertEquals("встречное", ((TextView) row.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void formHelpersFillTheirFields() throws Exception {
        localObject("g1");
        // The reference database sits at center/inv_reference.db under the pictures folder, with
        // the ref_place and ref_road tables that the search fields draw on.
        File reference = new File(App.pictures(), "center/inv_reference.db");
        reference.getParentFile().mkdirs();
        SQLiteDatabase ref = SQLiteDatabase.openOrCreateDatabase(reference, null);
        ref.execSQL("CREATE TABLE ref_place (sid INTEGER, name TEXT)");
        ref.execSQL("CREATE TABLE ref_road (sid INTEGER, name TEXT, ident TEXT)");
        ref.execSQL("INSERT INTO ref_place VALUES (1, 'Жуковский'), (2, 'Раменское')");
        ref.execSQL("INSERT INTO ref_road VALUES (1, 'Ново Рязанское шоссе', 'М-5'), (2, 'Каширское шоссе', 'М-4')");
        ref.close();
        // The three GPS buttons below copy these two statics into their fields, so they are set
        // before the form opens.
        MainActivity.GEO_LAT_Y_GPS = "55.8";
        MainActivity.GEO_LON_X_GPS = "37.5";
        RoadObject ro = App.open(0);

        // An empty coordinate: the distance asks for it, and a long press still opens the map to pick it.
        set(ro, R.id.ed_power_point_lat, "");
        App.click(ro, R.id.btn_calc_distance);
        assertEquals("Укажите координаты рубежа и точки подключения", ShadowToast.getTextOfLatestToast());
        // A long press still opens MapWithObjects even when the field is empty.
        ro.findViewById(R.id.ed_power_point_lat).performLongClick();
        assertEquals(MapWithObjects.class.getName(), App.next(ro).intent.getComponent().getClassName());

        set(ro, R.id.ed_lat_measured, "55.75");
        set(ro, R.id.ed_lon_measured, "37.6");
        set(ro, R.id.ed_power_point_lat, String.valueOf(55.75 + Math.toDegrees(123.46 / 6371000.0)));
        set(ro, R.id.ed_power_point_lon, "37.6");
        App.click(ro, R.id.btn_calc_distance);
        assertEquals("123", text(ro, R.id.ed_distance_between_complex_and_point));

        App.click(ro, R.id.btn_get_gps_for_line);
        App.click(ro, R.id.btn_get_gps_for_power_point);
        App.click(ro, R.id.btn_get_gps_for_power_point_electricity);
        for (int id : new int[]{R.id.ed_lat_measured, R.id.ed_power_point_lat, R.id.ed_power_point_electricity_lat}) assertEquals("55.8", text(ro, id));
        for (int id : new int[]{R.id.ed_lon_measured, R.id.ed_power_point_lon, R.id.ed_power_point_electricity_lon}) assertEquals("37.5", text(ro, id));

        int[][] voice = {{R.id.btn_voice_descr_detail, R.id.ed_descr_detail}, {R.id.btn_voice_descr_dangers, R.id.ed_descr_threatments},
                {R.id.btn_voice_meter_panel_descr, R.id.ed_power_point_electricity_meter_panel_descr},
                {R.id.btn_voice_pillar_type_descr_descr, R.id.ed_pillar_type_descr}};
        // Each voice button starts a speech recognition intent, and the first result string sent
        // back fills the field paired with it.
        for (int[] v : voice) {
            App.click(ro, v[0]);
            Intent asked = App.next(ro).intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
            ArrayList<String> said = new ArrayList<>();
            said.add("сказано " + v[1]);
            shadowOf(ro).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
            assertEquals("сказано " + v[1], text(ro, v[1]));
        }

        // FilterWithSpaceAdapter matches fragments that start mid-word and contain a space: ское ш
        // matches both roads, ово ряз one road and ковс one place.
        assertEquals(2, suggest(ro, R.id.ed_search_road, "ское ш"));
        assertEquals(1, suggest(ro, R.id.ed_search_road, "ово ряз"));
        assertEquals(1, suggest(ro, R.id.ed_search_place, "ковс"));
        set(ro, R.id.ed_search_place, "Жуковский");
        ((AutoCompleteTextView) ro.findViewById(R.id.ed_search_place)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Жуковский", text(ro, R.id.ed_search_place));

        // When focus leaves the search field the soft keyboard is hidden, even though it was just
        // shown.
        InputMethodManager imm = (InputMethodManager) ro.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View search = ro.findViewById(R.id.ed_search);
        search.getOnFocusChangeListener().onFocusChange(search, true);
        imm.showSoftInput(search, 0);
        search.getOnFocusChangeListener().onFocusChange(search, false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /** How many suggestions the field's adapter keeps for the typed text. */
    private static int suggest(RoadObject ro, int field, String typed) {
        FilterWithSpaceAdapter<?> adapter = (FilterWithSpaceAdapter<?>) ((AutoCompleteTextView) ro.findViewById(field)).getAdapter();
        // Filter results are published through the main looper, so it is idled before the count is
        // read.
        adapter.getFilter().filter(typed);
        ShadowLooper.idleMainLooper();
        return adapter.getCount();
    }

    /**
     * Opens TakePhoto from the given button, shoots into RoadObject.objRoot, types the comment and
     * saves. It then hands RESULT_OK back to the form using the intent that opened TakePhoto, and
     * returns the file that was shot.
     */
    private static File photo(RoadObject ro, int button, String comment) throws Exception {
        App.click(ro, button);
        TakePhoto tp = App.follow(ro, TakePhoto.class);
        Intent toTakePhoto = App.followed.intent;
        File shot = App.shoot(tp, R.id.btn_photo, RoadObject.objRoot);
        assertEquals(View.VISIBLE, tp.findViewById(R.id.iv_new_photo).getVisibility());
        assertTrue(((ImageView) tp.findViewById(R.id.iv_new_photo)).getDrawable() != null);
        set(tp, R.id.ed_comment, comment);
        App.click(tp, R.id.btn_save_photo);
        shadowOf(ro).receiveResult(toTakePhoto, Activity.RESULT_OK, null);
        return shot;
    }

    /**
     * Native graphics mode lets the photo bitmaps be decoded and drawn as real images for the
     * previews.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosAreTakenListedAndDeletedWithRenumbering() throws Exception {
        File dir = localObject("g1");
        RoadObject ro = App.open(0);
        File first = photo(ro, R.id.btn_take_photo_pillar, "первое");
        // The comment file holds the typed text, with the category of the button used on a second
        // line; one photo gives two table rows.
        assertEquals("первое\nОпора", new String(Files.readAllBytes(new File(dir, "g1_0.txt").toPath()), "UTF-8"));
        assertEquals(2, rows(ro, R.id.table_images));
        File second = photo(ro, R.id.btn_take_photo_dangers, "второе");
        // The second photo gets index 1 in its file name and comment file, and photo_exists now
        // counts 2.
        assertTrue(second.getName().startsWith("g1_1_"));
        assertEquals("второе\nУгрозы", new String(Files.readAllBytes(new File(dir, "g1_1.txt").toPath()), "UTF-8"));
        assertEquals(2, photoExists("g1"));
        assertEquals(4, rows(ro, R.id.table_images));

        TableLayout table = ro.findViewById(R.id.table_images);
        // Whichever order the photos are listed in, this picks the row of the second photo, which
        // is then deleted.
        int row = ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString().contains("первое") ? 1 : 3;
        ((TableRow) table.getChildAt(row)).getChildAt(0).performClick();
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        assertFalse(new File(dir, "g1_1.txt").exists());
        assertTrue(first.exists());
        // After the delete, g1_0.txt holds this text and photo_exists falls to 1.
        assertEquals("второе\nУгрозы", new String(Files.readAllBytes(new File(dir, "g1_0.txt").toPath()), "UTF-8"));
        assertEquals(1, photoExists("g1"));
        assertEquals(2, rows(ro, R.id.table_images));

        // A cancelled camera leaves its empty file: a row with an empty image, on the form and in the view.
        App.click(ro, R.id.btn_take_photo_pillar);
        TakePhoto tp = App.follow(ro, TakePhoto.class);
        Intent toTakePhoto = App.followed.intent;
        App.click(tp, R.id.btn_photo);
        // The camera is cancelled and TakePhoto is left by back with a positive answer; the form
        // gets RESULT_CANCELED, yet the empty file still adds two rows.
        shadowOf(tp).receiveResult(App.next(tp).intent, Activity.RESULT_CANCELED, null);
        tp.onBackPressed();
        App.answer(DialogInterface.BUTTON_POSITIVE);
        shadowOf(ro).receiveResult(toTakePhoto, Activity.RESULT_CANCELED, null);
        assertEquals(4, rows(ro, R.id.table_images));

        App.open(0);
        ro = App.open(0);
        // Once reopened the form counts two photos, shows four rows, and the object view from the
        // main screen shows two rows.
        assertEquals(2, (int) RoadObject.ImageNumber);
        assertEquals(4, rows(ro, R.id.table_images));
        App.click(ro, R.id.btn_take_photo_pillar);
        // TakePhoto is opened and closed at once before the test goes back to the main screen.
        App.follow(ro, TakePhoto.class).finish();
        MainActivity main = App.backToMain();
        ListView list = main.findViewById(R.id.list_objects);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        TableLayout view = App.follow(main, ObjectEditor.class).findViewById(R.id.table_images);
        assertEquals(2, view.getChildCount());

        // The last photo, a cancelled one with no comment, moves whole into the freed slot.
        table = ro.findViewById(R.id.table_images);
        row = ((TextView) ((TableRow) table.getChildAt(0)).getChildAt(1)).getText().toString().contains("второе") ? 1 : 3;
        ((TableRow) table.getChildAt(row)).getChildAt(0).performClick();
        App.answer(DialogInterface.BUTTON_POSITIVE);
        // Listing the folder for the g1_ prefix finds a single file with index 0, and ImageNumber
        // falls to 1.
        String[] left = dir.list((d, name) -> name.startsWith("g1_"));
        assertEquals(1, left.length);
        assertTrue(left[0], left[0].startsWith("g1_0_"));
        assertEquals(1, (int) RoadObject.ImageNumber);
        assertEquals(2, rows(ro, R.id.table_images));
    }

    private static int photoExists(String guid) {
        // The guid must have a row, because the first row is read straight after moveToFirst.
        Cursor rs = MainActivity.DB.rawQuery("SELECT photo_exists FROM RoadObject WHERE object_guid = ?", new String[]{guid});
        rs.moveToFirst();
        int n = rs.getInt(0);
        rs.close();
        return n;
    }
}
