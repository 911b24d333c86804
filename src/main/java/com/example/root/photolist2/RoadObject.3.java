package com.example.root.photolist2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class RoadObject extends FragmentActivity {

    private EditText ed_addr;
    private EditText ed_number;
    private EditText ed_complex;
    private EditText ed_distance_between_complex_and_point;
    private EditText ed_pillar_type_descr;
    private EditText ed_power_point_electricity_meter_panel_descr;
    public static EditText  ed_power_point_electricity_lat;
    public static EditText ed_power_point_electricity_lon;
    private EditText ed_descr_detail;
    private EditText ed_descr_threatments;
    private String GUI_SEPARATOR = ":";
    private AutoCompleteTextView  ed_search_place;
    private AutoCompleteTextView   ed_search_road;
    private AutoCompleteTextView ed_search_lane;
    public static EditText ed_lat;
    public static EditText ed_lon;
    public static EditText  ed_lat_measured;
    public static EditText  ed_lon_measured;
    public static EditText ed_power_point_lat;
    public static EditText ed_power_point_lon;
    private List<RoadBump> BumpsList = new ArrayList<RoadBump>();
    private List<RoadPillar> PillarsList = new ArrayList<RoadPillar>();
    private List<RoadCrosswalk> CWsList = new ArrayList<RoadCrosswalk>();
    private List<RoadTrafficlight> TLsList = new ArrayList<RoadTrafficlight>();
    private List<RoadBottleneck> BottlenecksList = new ArrayList<RoadBottleneck>();
    private final Globals glb = new Globals();


    /**
     * Rebuilds the bump table from BumpsList, one row per entry holding direction, distance and a
     * delete button. It must run after every change to BumpsList, because each button is bound to
     * its row's position at build time.
     */
    private void updateTableWithRoadBumps() {
        TableLayout tl = (TableLayout) findViewById(R.id.table_roadway_bumps);
        // Clears old rows first, so calling this repeatedly never duplicates rows. An empty list
        // leaves an empty table.
        tl.removeAllViews();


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
     * Binds a delete-with-confirmation action to the button for the bump at position idx. The
     * index is captured when the table is built, so it stays valid only until the list next
     * changes.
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
                        // Removes by position, not by object, so idx must still match the row that
                        // was tapped.
                        BumpsList.remove(idx);
                        // Rebuilding right after the removal re-binds every later button to its
                        // shifted index. Without it, tapping a row below the removed one would
                        // delete the wrong entry or go out of bounds.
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
     * Same as the bump table, but rows show only direction and a delete button. It must be re-run
     * after any change to PillarsList.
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
     * idx is the pillar's position when the table was built. The confirm handler removes that
     * position and rebuilds, so the remaining buttons get fresh indices.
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
     * Rebuilds the crosswalk rows from CWsList. It must follow every change to CWsList, because
     * delete buttons hold positional indices.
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
     * Deletes the crosswalk at position idx after confirmation, then rebuilds so later rows'
     * indices stay aligned.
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
     * Rebuilds the traffic light rows from TLsList. Delete buttons hold positional indices, so
     * this must follow every change to the list.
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
     * Deletes the traffic light at position idx after confirmation, then rebuilds so later rows'
     * indices stay aligned.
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
     * Rebuilds the bottleneck rows from BottlenecksList. Delete buttons hold positional indices,
     * so this must follow every change to the list.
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
     * Deletes the bottleneck at position idx after confirmation, then rebuilds so later rows'
     * indices stay aligned.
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
     * Every listed field must already be bound to its view. A field still null here throws
     * NullPointerException.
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

        // The status value is concatenated straight into the SQL, so only rows whose status equals
        // STATUS_FROM_CENTER's string form are listed.
        Cursor rs2  = MainActivity.DB.rawQuery("SELECT name, number, address FROM RoadObject WHERE status = " + Globals.STATUS_FROM_CENTER.toString(), null);

        // On an empty result getCount() is 0, so the loop never reads from the cursor and the
        // suggestion list stays empty.
        rs2.moveToFirst();
        for (int i = 0; i < rs2.getCount(); i++) {
            // Columns are joined in reverse of the SELECT order. For example, address "A", number
            // "5" and name "N" give "A:5:N". A value that itself contains ":" makes the entry
            // ambiguous to split back.
            ObjAddresses.add(rs2.getString(2)+GUI_SEPARATOR+rs2.getString(1)+GUI_SEPARATOR+rs2.getString(0));
            rs2.moveToNext();
        }
        // The strings were already copied into ObjAddresses, so the cursor can be closed before
        // the adapter is built.
        rs2.close();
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
        try {
            // The reference database is read from a "center" folder under the app's external
            // pictures directory.
            String FilesPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)+ "/center/";
            String inv_reference = FilesPath + "inv_reference.db";

            // openOrCreateDatabase creates an empty file if none exists. In that case the first
            // query fails on a missing table and control jumps to the catch.
            SQLiteDatabase inv_reference_DB = openOrCreateDatabase(inv_reference, android.content.Context.MODE_PRIVATE, null);

            List<String> list;

            list=new ArrayList<String>();
            Cursor rs2  = inv_reference_DB.rawQuery("SELECT sid, name FROM ref_place", null);
            rs2.moveToFirst();
            for (int i = 0; i < rs2.getCount(); i++) {
                // Only the name column goes into the suggestions; sid is selected but not used.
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

            // A new list is created so the place adapter keeps its own data instead of sharing it
            // with the road adapter.
            list=new ArrayList<String>();
            rs2  = inv_reference_DB.rawQuery("SELECT sid, name, ident FROM ref_road", null);
            rs2.moveToFirst();
            for (int i = 0; i < rs2.getCount(); i++) {
                // Only the road name is offered as a suggestion; sid and ident are read but not
                // used.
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
            // Any failure is only logged. Adapters set before the failure stay in place, and later
            // ones are skipped.
            Globals.logmsg("recreate: "+e.getMessage(), 10);
        }
    }
}
