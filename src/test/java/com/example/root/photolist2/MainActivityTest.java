/*
 * Checks through Robolectric that a started main screen has a RoadObject table to insert into, and
 * that its list shows only rows not flagged as deleted, each shown as number, name and address.
 */
package com.example.root.photolist2;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startCreatesTablesAndListsOnlyLiveRows() {
        App.main();
        // The first row leaves deleted unset and must be listed; the second sets deleted to 1 and
        // must not be.
        MainActivity.DB.execSQL("INSERT INTO RoadObject (object_guid, create_timestamp, path_to_files, name, number, address, status, lon, lat) VALUES ('g1', 1, '/x', 'Live', '11', 'Addr', 1, 37.6, 55.7)");
        MainActivity.DB.execSQL("INSERT INTO RoadObject (object_guid, create_timestamp, path_to_files, name, number, address, status, lon, lat, deleted) VALUES ('g2', 2, '/y', 'Gone', '12', 'Addr', 1, 37.6, 55.7, 1)");
        ListView list = App.backToMain().findViewById(R.id.list_objects);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("11 Live, Addr", list.getAdapter().getItem(0));
    }
}
