/*
 * Drives three jobs from the main screen through Robolectric: editing and saving settings,
 * filtering the object list, and opening the object view with a long tap. Each test starts the
 * main screen with App.main(), presses a button there and takes the activity it starts with
 * App.follow. It then checks both the views and the static state in MainActivity, such as its
 * settings fields and DB. Settings are checked a second time after two of those statics are
 * blanked and the screen is started again, so start-up has to reload them rather than keep them in
 * memory.
 */
package com.example.root.photolist2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Settings, the list filter and the object view, each from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Looks the list up again on each call, so after a return to the main screen it gives the
     * adapter in place at that moment.
     */
    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.list_objects);
    }

    @Test
    public void settingsAreSavedAndComeBackAfterARestart() {
        MainActivity main = App.main();
        // Before any settings are saved the tile source reads OSM; the later check for wikimedia
        // shows that the spinner choice changed it.
        assertEquals("OSM", MainActivity.CurTileSourceName);
        App.click(main, R.id.btn_settings);
        AppSettings settings = App.follow(main, AppSettings.class);
        // The radius spinner opens on the item equal to MainActivity.CurLineRadius, so the form
        // starts from the current value.
        assertEquals(MainActivity.CurLineRadius, ((Spinner) settings.findViewById(R.id.spinner_line_radius)).getSelectedItem());
        ((EditText) settings.findViewById(R.id.ftp_address)).setText("ftp.example");
        ((EditText) settings.findViewById(R.id.user_surname)).setText("Иванов");
        ((Spinner) settings.findViewById(R.id.spinner_line_radius)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.spinner_tile_source)).setSelection(4);
        // Saving asks for confirmation, and the positive answer confirms it; the asserts below
        // then read the values back from MainActivity's static fields.
        App.click(settings, R.id.btn_save_settings);
        App.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ftp.example", MainActivity.CurFtpAddr);
        // Radius spinner position 3 gives the text 5, and tile source position 4 gives wikimedia,
        // as checked after the restart.
        assertEquals("5", MainActivity.CurLineRadius);

        // Only the FTP address and surname are blanked, yet all four values are checked after the
        // new start, so each must come back from storage.
        MainActivity.CurFtpAddr = "";
        MainActivity.CurUserSurname = "";
        main = App.main();
        assertEquals("ftp.example", MainActivity.CurFtpAddr);
        assertEquals("Иванов", MainActivity.CurUserSurname);
        assertEquals("5", MainActivity.CurLineRadius);
        assertEquals("wikimedia", MainActivity.CurTileSourceName);
        App.click(main, R.id.btn_settings);
        AppSettings again = App.follow(main, AppSettings.class);
        assertEquals("ftp.example", ((EditText) again.findViewById(R.id.ftp_address)).getText().toString());
        // The reopened form is checked by positions, so the stored texts must be mapped back to
        // spinner positions 3 and 4.
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_line_radius)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) again.findViewById(R.id.spinner_tile_source)).getSelectedItemPosition());
    }

    @Test
    public void filterShowsOnlyMatchingRowsAndCancelShowsAll() {
        MainActivity main = App.main();
        // create_timestamp is in seconds, so now - 3 * 86400 is three days ago, which puts g2
        // outside the date filter chosen below.
        long now = System.currentTimeMillis() / 1000L;
        String insert = "INSERT INTO RoadObject (object_guid, create_timestamp, name, number, address, status) VALUES (?, ?, ?, ?, 'a', 1)";
        // The apostrophe in the names checks that a filter typed with one still matches; the
        // inserts bind the names as parameters.
        MainActivity.DB.execSQL(insert, new Object[]{"g1", now, "Lake's side", "A-17", });
        MainActivity.DB.execSQL(insert, new Object[]{"g2", now - 3 * 86400, "Lake's end", "A-18"});
        MainActivity.DB.execSQL(insert, new Object[]{"g3", now, "Hill", "A-19"});

        App.click(main, R.id.btn_filter);
        FilterMainList filter = App.follow(main, FilterMainList.class);
        ((EditText) filter.findViewById(R.id.ed_fltr_cplx_name)).setText("Lake's");
        ((EditText) filter.findViewById(R.id.ed_fltr_cplx_number)).setText("A-1");
        ((Spinner) filter.findViewById(R.id.spinner_date_filter)).setSelection(0);
        App.click(filter, R.id.btn_filter_apply);
        App.backToMain();
        // Only g1 meets all three conditions: g3 fails the name, and g2 matches the name and the
        // number prefix A-1 but is three days old.
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("A-17 Lake's side, a", list(main).getAdapter().getItem(0));

        App.click(main, R.id.btn_filter);
        FilterMainList reopened = App.follow(main, FilterMainList.class);
        // The filter form reopens with the texts last applied, so they are kept between openings.
        assertEquals("Lake's", ((EditText) reopened.findViewById(R.id.ed_fltr_cplx_name)).getText().toString());
        assertEquals("A-1", ((EditText) reopened.findViewById(R.id.ed_fltr_cplx_number)).getText().toString());
        App.click(reopened, R.id.btn_filter_cancel);
        App.backToMain();
        // Cancelling drops the filter, so all three rows come back.
        assertEquals(3, list(main).getAdapter().getCount());
    }

    @Test
    public void longTapShowsTheObjectWithEachPhotoBesideItsComment() throws Exception {
        MainActivity main = App.main();
        // Photos and comments are paired by the index after the guid: g7_0_999.jpg goes with
        // g7_0.txt and g7_1_555.jpg with g7_1.txt.
        File dir = new File(App.pictures(), "local/1_g7");
        dir.mkdirs();
        MainActivity.DB.execSQL("INSERT INTO RoadObject (object_guid, create_timestamp, path_to_files, object_type_id, area_id, gps_location_method, status, lon, lat, name, number, address) "
                + "VALUES ('g7', 1700000000, ?, 3, 1, 'GPS', 1, 37.61, 55.75, 'n', '7', 'a')", new Object[]{dir.getPath()});
        // The two photos differ in shape so each row can be identified: the 40 by 30 one is wider
        // and pairs with the g7_0 comment.
        App.jpeg(new File(dir, "g7_1_555.jpg"), 30, 40);
        App.jpeg(new File(dir, "g7_0_999.jpg"), 40, 30);
        // A comment file holds two lines, and the view shows them joined with no break, as in
        // первоеМестность.
        App.write(new File(dir, "g7_0.txt"), "первое\nМестность");
        App.write(new File(dir, "g7_1.txt"), "второе\nОпора");
        App.backToMain();
        ListView list = list(main);
        // The long-tap listener is called directly for position 0, the only row, with no item
        // view; App.follow then builds the activity it started.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ObjectEditor view = App.follow(main, ObjectEditor.class);

        String info = ((TextView) view.findViewById(R.id.object_info)).getText().toString();
        assertTrue(info, info.contains("Район: Раменский"));
        assertTrue(info, info.contains("Объект: Рубеж"));
        // The expected date is formatted with the app's own Globals.getDate4User, so the check
        // follows whatever format that method uses.
        assertTrue(info, info.contains("Дата создания: " + new Globals().getDate4User("1700000000")));
        assertTrue(info, info.contains("Источник координат: GPS"));
        assertTrue(info, info.contains("Геокоординаты: 37.61, 55.75"));
        TableLayout table = view.findViewById(R.id.table_images);
        assertEquals(2, table.getChildCount());
        // Rows may come in either order, so each is matched by its photo's shape: a photo wider
        // than tall must sit beside the g7_0 comment.
        for (int i = 0; i < 2; i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            Bitmap photo = ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap();
            String comment = ((TextView) row.getChildAt(1)).getText().toString();
            assertEquals(photo.getWidth() > photo.getHeight() ? "первоеМестность" : "второеОпора", comment);
        }

        // An object whose folder is gone shows its details and no photo.
        MainActivity.DB.execSQL("UPDATE RoadObject SET path_to_files = ?", new Object[]{new File(dir, "gone").getPath()});
        // The update had no WHERE clause, but g7 is the only row, so the same list position opens
        // the same object again.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ObjectEditor alone = App.follow(main, ObjectEditor.class);
        assertTrue(((TextView) alone.findViewById(R.id.object_info)).getText().toString().contains("Геокоординаты: 37.61, 55.75"));
        assertEquals(0, ((TableLayout) alone.findViewById(R.id.table_images)).getChildCount());
    }
}
