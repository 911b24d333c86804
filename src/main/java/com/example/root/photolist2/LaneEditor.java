/*
 * Edits one road lane through six attribute spinners and a list of marking codes picked from an
 * image spinner. The lane being edited sits in the static CurObject. When it is set, the spinners
 * open on its stored values and its markings fill the table; when it is null, saving builds a new
 * RoadLane, appends it to RoadObject.RoadLanesList and makes it CurObject. Markings go straight
 * into CurObject.MarkingList on add or delete, while spinner values reach the lane only through
 * save_lane, called from the Save button or the back-press dialog.
 */
package com.example.root.photolist2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class LaneEditor extends Activity {
    private final Globals glb = new Globals();

    private Spinner spinner_order;
    private Spinner spinner_lane_type;
    private Spinner spinner_width;
    private Spinner spinner_podd;
    private Spinner spinner_state;
    private Spinner spinner_surface;
    private Spinner spinner_marking_type;
    private Button btnSave;
    private Button btnAppendMarking;

    private String[] spinnerTitles;
    private String[] spinnerDescr;
    private int[] spinnerImages;

    /**
     * Title of the most recently selected marking type, e.g. "1.3"; it is what the append button
     * adds, and it stays null until the spinner's listener first fires.
     */
    private String MarkingTypeCurVal;

    /**
     * Static, so it outlives this activity instance; null means the next save creates a new lane
     * rather than updating one.
     */
    public static RoadLane CurObject;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lane_editor);

        // Both binding steps must run before the CurObject check below, which reads the spinners
        // and disables btnAppendMarking.
        create_images_spinner();
        bind_gui_controls();

        if (CurObject != null) {
            // Each spinner is positioned at the index glb.getIndex returns for the stored text of
            // the matching lane field.
            spinner_lane_type.setSelection(glb.getIndex(spinner_lane_type, CurObject.lane_type));
            spinner_width.setSelection(glb.getIndex(spinner_width, CurObject.lane_width));
            spinner_podd.setSelection(glb.getIndex(spinner_podd, CurObject.lane_podd));
            spinner_state.setSelection(glb.getIndex(spinner_state, CurObject.lane_marking_state));
            spinner_surface.setSelection(glb.getIndex(spinner_surface, CurObject.lane_marking_surface));
            spinner_order.setSelection(glb.getIndex(spinner_order, CurObject.lane_marking_order));

            updateTableWithMarking();
        } else {
            // Appending needs a lane to hold the marking, so the button stays off until save_lane
            // creates one.
            btnAppendMarking.setEnabled(false);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(final View v) {
                new AlertDialog.Builder(LaneEditor.this)
                        .setTitle("Сохранение")
                        .setMessage("Сохранить изменения?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Saves without leaving the editor; a new lane becomes CurObject
                                // here, so later saves update it in place.
                                save_lane();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        btnAppendMarking.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(final View v) {
                // Entries are not checked for duplicates, so the same code added twice gives two
                // rows; the table is rebuilt at once so each delete button keeps the right
                // position.
                CurObject.MarkingList.add(MarkingTypeCurVal);
                updateTableWithMarking();
            }
        });
    }

    // Перехват нажатия кнопки «Назад»
    @Override public void onBackPressed() {
        // Both answers close the editor through the default back behaviour. Yes writes the spinner
        // values first; No leaves the lane's fields as last saved, though markings added or
        // deleted are already in its list.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Сохранение полосы");
        builder.setMessage("Сохранить изменения?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
                save_lane();
                LaneEditor.super.onBackPressed();
            }
        });
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LaneEditor.super.onBackPressed();
            }
        });
        builder.show();
    }

    /**
     * Copies the six spinner selections into the lane as their toString text. With no current lane
     * it constructs one with sid "0"; otherwise it overwrites CurObject's fields, and its
     * MarkingList needs no copying because edits go to it directly.
     */
    private void save_lane() {
        if (CurObject == null) {
            RoadLane L = new RoadLane("0",
                    spinner_lane_type.getSelectedItem().toString(),
                    spinner_width.getSelectedItem().toString(),
                    spinner_podd.getSelectedItem().toString(),
                    spinner_state.getSelectedItem().toString(),
                    spinner_surface.getSelectedItem().toString(),
                    spinner_order.getSelectedItem().toString());
            RoadObject.RoadLanesList.add(L);
            // Taking the last element picks up the lane just added, so the editor now works on the
            // object held in the shared list.
            CurObject = RoadObject.RoadLanesList.get(RoadObject.RoadLanesList.size() - 1);
            // Now that a lane exists, markings can be appended to it.
            btnAppendMarking.setEnabled(true);
        } else {
            CurObject.lane_type = spinner_lane_type.getSelectedItem().toString();
            CurObject.lane_width = spinner_width.getSelectedItem().toString();
            CurObject.lane_podd = spinner_podd.getSelectedItem().toString();
            CurObject.lane_marking_state = spinner_state.getSelectedItem().toString();
            CurObject.lane_marking_surface = spinner_surface.getSelectedItem().toString();
            CurObject.lane_marking_order = spinner_order.getSelectedItem().toString();
        }
    }

    /**
     * Looks up the six attribute spinners and both buttons; spinner_marking_type is bound in
     * create_images_spinner instead.
     */
    private void bind_gui_controls() {
        spinner_order = (Spinner) findViewById(R.id.spinner_lane_order);
        spinner_lane_type = (Spinner) findViewById(R.id.spinner_lane_type);
        spinner_width = (Spinner) findViewById(R.id.spinner_lane_width);
        spinner_podd = (Spinner) findViewById(R.id.spinner_lane_podd);
        spinner_state = (Spinner) findViewById(R.id.spinner_lane_state);
        spinner_surface = (Spinner) findViewById(R.id.spinner_lane_surface);
        btnSave = (Button) findViewById(R.id.btn_save_lane);
        btnAppendMarking = (Button) findViewById(R.id.btn_append);
    }

    /**
     * Fills the marking-type spinner from three parallel arrays of thirteen entries each: position
     * i shows spinnerTitles[i], spinnerImages[i] and spinnerDescr[i], so an entry added to one
     * array needs its partners at the same index in the other two.
     */
    private void create_images_spinner() {
        spinner_marking_type = (Spinner) findViewById(R.id.spinner_marking_type);
        spinnerTitles = new String[]{
                "1.1", "1.2.1", "1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "1.9", "1.10", "1.11", "1.12", "1.14.1"};
        spinnerDescr = new String[]{
                "Сплошная линия",
                "Сплошная линия.Наносится более широкой полосой, по сравнению с разметкой 1.1.",
                "Двойная сплошная полоса",
                "Полоса жёлтого цвета",
                "Прерывистая линия",
                "Прерывистая линия, длина полос которой в 3 раза больше промежутков между ними",
                "Линия состоит из коротких штрихов с равными им промежутками",
                "Широкая прерывистая линия",
                "Двойная линия",
                "Прерывистая линия, нанесённая на бордюр или край дороги жёлтого цвета",
                "Сплошная линия в сочетании с прерывистой",
                "Стоп-линия",
                "Зебра"
        };
        spinnerImages = new int[]{
                R.drawable.r1_1, R.drawable.r1_2_1, R.drawable.r1_3, R.drawable.r1_4, R.drawable.r1_5,
                R.drawable.r1_6, R.drawable.r1_7, R.drawable.r1_8, R.drawable.r1_9, R.drawable.r1_10, R.drawable.r1_11,
                R.drawable.r1_12, R.drawable.r1_14
        };

        CustomAdapter mCustomAdapter = new CustomAdapter(this, spinnerTitles, spinnerImages, spinnerDescr);
        spinner_marking_type.setAdapter(mCustomAdapter);

        spinner_marking_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                   @Override
                   public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                       // Maps the position back to its code; choosing position 2 stores "1.3".
                       MarkingTypeCurVal = spinnerTitles[i];
                   }

                   @Override public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Rebuilds the marking table from CurObject.MarkingList, one row per entry with the code in
     * bold pink and a delete button bound to that entry's position. CurObject must be non-null
     * here.
     */
    public void updateTableWithMarking() {
        TableLayout tl = (TableLayout) findViewById(R.id.table_marking);
        // Clearing first keeps the rows equal to the list; without it each call would add another
        // copy of every row.
        tl.removeAllViews();

        for(int i = 0; i < CurObject.MarkingList.size(); i++) {
            TextView tvName = new TextView(this);
            tvName.setText(CurObject.MarkingList.get(i));
            tvName.setPadding(10, 10, 10, 10);
            tvName.setTypeface(null, Typeface.BOLD);
            tvName.setTextColor(Color.parseColor("#f7347a"));

            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");
            // The button captures position i, which stays valid only until the list changes; every
            // add and delete calls this method again, so the captured positions are renumbered.
            setOnDeleteMarkingClick(tvBtnDelete, i);

            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            tr.addView(tvName);
            tr.addView(tvBtnDelete);
            tl.addView(tr, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Attaches a confirm-then-delete handler to btn for the marking at position idx. Example: with
     * markings "1.1", "1.5", "1.3", confirming on the row for idx 0 leaves "1.5", "1.3", and the
     * rebuilt rows take positions 0 and 1.
     */
    public void setOnDeleteMarkingClick(Button btn, final int idx) {
        final int i = idx;
        glb.logmsg("setOnDeleteMarkingClick", 10);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LaneEditor.this);

                builder.setTitle("Удаление разметки");
                builder.setMessage("Удалить?");

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        // i is an int, so List.remove(int) drops the entry at that position rather
                        // than the first equal string.
                        CurObject.MarkingList.remove(i);
                        updateTableWithMarking();
                    }
                });
                // No closes the dialog and leaves the list as it was.
                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
            }
        });
    }

}
