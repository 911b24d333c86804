/*
 * Checks the sign and lane editors end to end. Each test opens one object whose XML holds one sign
 * and one lane, adds a new entry through the editor, opens it again from its row in RoadObject,
 * then applies and reopens the object to check the entry as loaded again. editor records the
 * request code and intent that RoadObject used, and back answers that request once the editor
 * closes, before the test reads RoadObject's tables. The assertSame checks show that the editors
 * change the same RoadSign and RoadLane objects that RoadObject's lists hold.
 */
package com.example.root.photolist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The sign and lane editors, opened from RoadObject's buttons. */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    private static RoadObject openObject() throws Exception {
        App.main();
        // The XML gives the object one sign and one lane, so anything the editors add is at index
        // 1 of the lists.
        App.object("g1", Globals.STATUS_NEW, "local", "N1", "Имя", "Адрес", App.xml("N1", "Имя", "Адрес"));
        return App.open(0);
    }

    private static TableRow row(Activity a, int table, int index) {
        return (TableRow) ((TableLayout) a.findViewById(table)).getChildAt(index);
    }

    private static String cell(TableRow row, int index) {
        return ((TextView) row.getChildAt(index)).getText().toString();
    }

    private static void saveInDialog(Activity a, int button) {
        App.click(a, button);
        App.answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static Intent editorIntent;

    /** Starts the editor that `button` of RoadObject opens for result `code`. */
    private static <T extends Activity> T editor(RoadObject ro, View button, int code, Class<T> cls) {
        // The button must start the editor with startActivityForResult, because follow reads the
        // "for result" record.
        button.performClick();
        T editor = App.follow(ro, cls);
        assertEquals(code, App.followed.requestCode);
        editorIntent = App.followed.intent;
        return editor;
    }

    /** RoadObject hears that the editor has closed. */
    private static void back(RoadObject ro) {
        // RESULT_CANCELED with no data, as a closing editor sends, so anything RoadObject then
        // shows must come from the shared lists the editor changed.
        shadowOf(ro).receiveResult(editorIntent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void signIsAddedWithPhotosEditedInPlaceAndSaved() throws Exception {
        RoadObject ro = openObject();
        SignEditor se = editor(ro, ro.findViewById(R.id.btn_add_road_sign), 45, SignEditor.class);
        Spinner type = se.findViewById(R.id.spinner_sign_type);
        // Five sign types; the one at position 4 is 8.23, the one this test chooses.
        assertEquals(5, type.getAdapter().getCount());
        View item = type.getAdapter().getView(4, null, type);
        assertTrue(((ImageView) item.findViewById(R.id.spinner_image)).getDrawable() != null);
        assertEquals("8.23", ((TextView) item.findViewById(R.id.spinner_title)).getText().toString());
        assertEquals("Фотовидеофиксация", ((TextView) item.findViewById(R.id.spinner_descr)).getText().toString());
        // Photos can't be taken until the sign has been saved once.
        assertFalse(se.findViewById(R.id.btn_take_photo).isEnabled());

        App.select(se, R.id.spinner_sign_type, 4);
        App.select(se, R.id.spinner_layout, 1);
        App.select(se, R.id.spinner_sign_nominal, 3);
        ((TextView) se.findViewById(R.id.ed_descr)).setText("над въездом");
        // A GPS fix set by hand; btn_get_coords_via_gps copies it into the sign's coordinates.
        MainActivity.GEO_LAT_Y_GPS = "55.71";
        MainActivity.GEO_LON_X_GPS = "37.52";
        App.click(se, R.id.btn_get_coords_via_gps);
        saveInDialog(se, R.id.btn_save_sign);
        // One sign from the XML plus the new one makes two.
        assertEquals(2, RoadObject.RoadSignsList.size());
        RoadSign sign = RoadObject.RoadSignsList.get(1);
        assertEquals("55.71", sign.sign_lat);
        assertEquals("37.52", sign.sign_lon);

        File temp = new File(App.pictures(), "temp");
        // Two shots, each saved, so that one can be deleted and one left.
        for (int i = 0; i < 2; i++) {
            App.shoot(se, R.id.btn_take_photo, temp);
            assertTrue(se.findViewById(R.id.btn_save_photo).isEnabled());
            App.click(se, R.id.btn_save_photo);
        }
        assertEquals(2, sign.PhotoList.size());
        assertEquals(2, ((TableLayout) se.findViewById(R.id.table_pictures)).getChildCount());
        // The second cell of a picture row deletes that photo once the dialog is confirmed, and
        // the table shrinks with the list.
        row(se, R.id.table_pictures, 0).getChildAt(1).performClick();
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, sign.PhotoList.size());
        assertEquals(1, ((TableLayout) se.findViewById(R.id.table_pictures)).getChildCount());

        // The negative answer to the back dialog still closes the editor, and the sign saved
        // earlier stays in the list.
        se.onBackPressed();
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(se.isFinishing());
        back(ro);
        TableRow shown = row(ro, R.id.table_road_signs, 2);
        assertTrue(((ImageView) shown.getChildAt(0)).getDrawable() != null);
        assertEquals("60", cell(shown, 1));
        assertEquals("справа", cell(shown, 2));
        assertEquals("над въездом", cell(shown, 3));

        // Cell 5 of the sign's row opens the editor again on that sign, with the same request code
        // 45.
        SignEditor edit = editor(ro, shown.getChildAt(5), 45, SignEditor.class);
        assertSame(sign, SignEditor.CurObject);
        assertEquals(4, ((Spinner) edit.findViewById(R.id.spinner_sign_type)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) edit.findViewById(R.id.spinner_sign_nominal)).getSelectedItemPosition());
        assertEquals("55.71", ((TextView) edit.findViewById(R.id.ed_lat)).getText().toString());
        ((TextView) edit.findViewById(R.id.ed_descr)).setText("над выездом");
        saveInDialog(edit, R.id.btn_save_sign);
        assertEquals(2, RoadObject.RoadSignsList.size());
        assertEquals("над выездом", sign.descr);
        assertEquals("37.52", sign.sign_lon);

        // Apply writes the object out; open reloads it, so the sign and its one photo must come
        // back from what was saved.
        App.click(ro, R.id.btn_apply);
        App.open(0);
        RoadSign loaded = RoadObject.RoadSignsList.get(1);
        assertEquals("8.23", loaded.sign_type);
        assertEquals("над выездом", loaded.descr);
        assertEquals("55.71", loaded.sign_lat);
        assertEquals(sign.PhotoList, loaded.PhotoList);
    }

    @Test
    public void laneIsAddedWithMarkingsReopenedAndSaved() throws Exception {
        RoadObject ro = openObject();
        LaneEditor le = editor(ro, ro.findViewById(R.id.btn_add_road_lane), 46, LaneEditor.class);
        // Markings can't be appended before the lane has been saved once.
        assertFalse(le.findViewById(R.id.btn_append).isEnabled());
        App.select(le, R.id.spinner_lane_type, 2);
        App.select(le, R.id.spinner_lane_order, 3);
        saveInDialog(le, R.id.btn_save_lane);
        assertEquals(2, RoadObject.RoadLanesList.size());
        RoadLane lane = RoadObject.RoadLanesList.get(1);
        assertTrue(le.findViewById(R.id.btn_append).isEnabled());

        Spinner marking = le.findViewById(R.id.spinner_marking_type);
        // The marking spinner has at least 13 items, and item 12 has a picture.
        assertTrue(((ImageView) marking.getAdapter().getView(12, null, marking).findViewById(R.id.spinner_image)).getDrawable() != null);
        App.select(le, R.id.spinner_marking_type, 2);
        App.click(le, R.id.btn_append);
        App.select(le, R.id.spinner_marking_type, 4);
        App.click(le, R.id.btn_append);
        assertEquals(2, ((TableLayout) le.findViewById(R.id.table_marking)).getChildCount());
        // Row 0 is the marking at position 2, appended first; removing it leaves position 4's
        // marking, 1.5.
        row(le, R.id.table_marking, 0).getChildAt(1).performClick();
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[1.5]", lane.MarkingList.toString());
        assertEquals("1.5", cell(row(le, R.id.table_marking, 0), 0));

        // The negative answer closes the editor and keeps the saved lane.
        le.onBackPressed();
        App.answer(DialogInterface.BUTTON_NEGATIVE);
        back(ro);
        TableRow shown = row(ro, R.id.table_road_lanes, 2);
        // Lane type position 2 shows as "переходно-скоростная", and order position 3 shows as "3".
        assertEquals("переходно-скоростная", cell(shown, 0));
        assertEquals("3", cell(shown, 1));

        // Cell 3 of the lane's row reopens the editor on that lane with request code 46, and the
        // editor rebuilds its marking table from the lane.
        LaneEditor edit = editor(ro, shown.getChildAt(3), 46, LaneEditor.class);
        assertSame(lane, LaneEditor.CurObject);
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinner_lane_type)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) edit.findViewById(R.id.spinner_lane_order)).getSelectedItemPosition());
        assertEquals(1, ((ViewGroup) edit.findViewById(R.id.table_marking)).getChildCount());

        // The reloaded lane must keep its type, order and the single marking that remained.
        App.click(ro, R.id.btn_apply);
        App.open(0);
        RoadLane loaded = RoadObject.RoadLanesList.get(1);
        assertEquals("переходно-скоростная", loaded.lane_type);
        assertEquals("3", loaded.lane_marking_order);
        assertEquals("[1.5]", loaded.MarkingList.toString());
    }
}
