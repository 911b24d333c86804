package com.example.root.photolist2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This screen shows one road object: its photos from objRoot, plus tables of the signs and lanes
 * held in the static lists.
 */
public class RoadObject extends FragmentActivity {

    public static File objRoot; //размещение в файловой системе
    public static Integer ImageNumber = 0;
    public static String objGUID=""; //GUID для объекта данных
    /**
     * These static lists outlive any single instance of this activity. The edit and delete
     * handlers index into them directly.
     */
    public static List<RoadSign> RoadSignsList = new ArrayList<RoadSign>();
    public static List<RoadLane> RoadLanesList = new ArrayList<RoadLane>();

    private final Globals glb = new Globals();

    private String EditGUID = "";


    public void setOnDeleteLaneClick(Button btn, final int idx){

        glb.logmsg("setOnDeleteLaneClick", 10);

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RoadObject.this);
                builder.setTitle("Удаление полосы");
                builder.setMessage("Удалить?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // idx is valid only because the table is rebuilt right after each removal.
                        // Removing without the rebuild leaves the other buttons pointing at the
                        // wrong lanes.
                        RoadObject.RoadLanesList.remove(idx);
                        updateRoadLanesTable();
                    }
                });

                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.show();

            }
        });
    }

    public void setOnDeleteSignClick(Button btn, final int idx){

        glb.logmsg("setOnDeleteSignClick", 10);

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RoadObject.this);
                builder.setTitle("Удаление знака");
                builder.setMessage("Удалить?");

                builder.setIcon(android.R.drawable.ic_dialog_alert);

                builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // idx is valid only because the table is rebuilt right after each removal.
                        RoadObject.RoadSignsList.remove(idx);
                        updateRoadSignsTable();
                    }
                });

                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.show();


            }
        });
    }

    public void setOnEditSignClick(Button btn, final int idx){

        glb.logmsg("setOnEditSignClick", 10);

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The editor receives the list's own element through a static field, not a copy.
                // It must be set before the activity starts.
                SignEditor.CurObject = RoadObject.RoadSignsList.get(idx);
                Intent intentSignEditor = new Intent(RoadObject.this, SignEditor.class);
                // Request code 45 marks a sign editor result, apart from 46 for the lane editor.
                startActivityForResult(intentSignEditor, 45);
            }
        });

    }

    public void setOnEditLaneClick(Button btn, final int idx){

        glb.logmsg("setOnEditLaneClick", 10);

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                LaneEditor.CurObject= RoadObject.RoadLanesList.get(idx);
                Intent intentSignEditor = new Intent(RoadObject.this, LaneEditor.class);
                // Request code 46 marks a lane editor result.
                startActivityForResult(intentSignEditor, 46);
            }
        });

    }


    public void setOnDeleteClick(Button btn, final String guid,
                                 final String img_number) {

        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new AlertDialog.Builder(RoadObject.this)
                        .setTitle("Удаление")
                        .setMessage("Удалить фотографию?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        glb.logmsg("setOnDeleteClick," + guid
                                                + "," + img_number, 10);
                                        delete_photo(guid, img_number);
                                    }
                                }).setNegativeButton(android.R.string.no, null)
                        .show();
            }
        });
    }

    private void updateRoadLanesTable(){

        glb.logmsg("updateRoadLanesTable", 10);

        TableLayout tl = (TableLayout) findViewById(R.id.table_road_lanes);
        // The table is rebuilt from scratch on every call, so the header row is added again each
        // time.
        tl.removeAllViews();

        TextView tvTypeTitle = new TextView(this);
        tvTypeTitle.setText("ТИП");
        tvTypeTitle.setPadding(5, 10, 5, 10);
        tvTypeTitle.setTypeface(null, Typeface.BOLD);
        tvTypeTitle.setTextColor(Color.parseColor("#f7347a"));

        TextView tvOrderTitle = new TextView(this);
        tvOrderTitle.setText("НОМЕР");
        tvOrderTitle.setPadding(5, 10, 5, 10);
        tvOrderTitle.setTypeface(null, Typeface.BOLD);
        tvOrderTitle.setTextColor(Color.parseColor("#f7347a"));

        // The blank header cells line the header up with the delete and edit button columns.
        TextView tvEmptyTitle = new TextView(this);
        tvEmptyTitle.setText("");

        TextView tvEmptyTitle2 = new TextView(this);
        tvEmptyTitle2.setText("");

        TableRow tr_title = new TableRow(this);
        tr_title.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tr_title.addView(tvTypeTitle);
        tr_title.addView(tvOrderTitle);
        tr_title.addView(tvEmptyTitle);
        tr_title.addView(tvEmptyTitle2);

        tl.addView(tr_title, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        for (int i=0; i<RoadLanesList.size(); i++) {

            TextView tvType = new TextView(this);
            tvType.setText(RoadLanesList.get(i).lane_type);

            TextView tvOrder = new TextView(this);
            tvOrder.setText(RoadLanesList.get(i).lane_marking_order); tvOrder.setPadding(10, 10, 10, 10);

            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");

            // The index is fixed when the row is built. Deleting rebuilds the whole table, so the
            // rows below get their new, shifted indices. Any removal from RoadLanesList must be
            // followed by this rebuild.
            setOnDeleteLaneClick(tvBtnDelete, i);

            Button tvBtnEdit = new Button(this);
            tvBtnEdit.setText("править");

            setOnEditLaneClick(tvBtnEdit, i);

            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tr.addView(tvType);
            tr.addView(tvOrder);
            tr.addView(tvBtnDelete);
            tr.addView(tvBtnEdit);


            tl.addView(tr, new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        }

    }

    public void updateRoadSignsTable(){

        TableLayout tl = (TableLayout) findViewById(R.id.table_road_signs);
        tl.removeAllViews();

        TextView tvSignTitle = new TextView(this);
        tvSignTitle.setText("ТИП");
        tvSignTitle.setPadding(5, 10, 5, 10);
        tvSignTitle.setTypeface(null, Typeface.BOLD);
        tvSignTitle.setTextColor(Color.parseColor("#f7347a"));

        TextView tvNominalTitle = new TextView(this);
        tvNominalTitle.setText("ЗНАЧ");
        tvNominalTitle.setPadding(5, 10, 5, 10);
        tvNominalTitle.setTypeface(null, Typeface.BOLD);
        tvNominalTitle.setTextColor(Color.parseColor("#f7347a"));

        TextView tvLayoutTitle = new TextView(this);
        tvLayoutTitle.setText("МЕСТО");
        tvLayoutTitle.setPadding(5, 10, 5, 10);
        tvLayoutTitle.setTypeface(null, Typeface.BOLD);
        tvLayoutTitle.setTextColor(Color.parseColor("#f7347a"));

        TextView tvDescTitle = new TextView(this);
        tvDescTitle.setText("ОПИСАНИЕ");
        tvDescTitle.setPadding(5, 10, 5, 10);
        tvDescTitle.setTypeface(null, Typeface.BOLD);
        tvDescTitle.setTextColor(Color.parseColor("#f7347a"));

        // The blank header cells line the header up with the delete and edit button columns,
        // giving six columns to match each row.
        TextView tvEmptyTitle = new TextView(this);
        tvEmptyTitle.setText("");

        TextView tvEmptyTitle2 = new TextView(this);
        tvEmptyTitle2.setText("");

        TableRow tr_title = new TableRow(this);
        tr_title.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tr_title.addView(tvSignTitle);
        tr_title.addView(tvNominalTitle);
        tr_title.addView(tvLayoutTitle);
        tr_title.addView(tvDescTitle);
        tr_title.addView(tvEmptyTitle);
        tr_title.addView(tvEmptyTitle2);

        tl.addView(tr_title, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        for (int i=0; i<RoadSignsList.size(); i++) {

            TextView tvSign = new TextView(this); tvSign.setPadding(5, 10, 5, 10);
            tvSign.setText(RoadSignsList.get(i).sign_type);

            ImageView ivSignType = new ImageView(this);

            // sign_type must not be null. Any type outside these five leaves the image empty, and
            // the row then shows no type at all.
            if (RoadSignsList.get(i).sign_type.equals("3.24"))
                ivSignType.setImageResource(R.drawable.sign_3_24);
            else if (RoadSignsList.get(i).sign_type.equals("8.23"))
                ivSignType.setImageResource(R.drawable.sign_8_23);
            else if (RoadSignsList.get(i).sign_type.equals("6.2"))
                ivSignType.setImageResource(R.drawable.sign_6_2);
            else if (RoadSignsList.get(i).sign_type.equals("8.2.1"))
                ivSignType.setImageResource(R.drawable.sign_8_2_1);
            else if (RoadSignsList.get(i).sign_type.equals("8.4.3"))
                ivSignType.setImageResource(R.drawable.sign_8_4_3);


            TextView tvNominal = new TextView(this); tvNominal.setPadding(5, 10, 5, 10);
            tvNominal.setText(RoadSignsList.get(i).nominal);

            TextView tvLayout = new TextView(this); tvLayout.setPadding(5, 10, 5, 10);
            tvLayout.setText(RoadSignsList.get(i).sign_layout);

            TextView tvDescr = new TextView(this); tvDescr.setPadding(5,10,5,10);
            tvDescr.setText(RoadSignsList.get(i).descr);

            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");

            // The same rule as for lanes applies: after any removal from RoadSignsList, call
            // updateRoadSignsTable so every button's index matches the list again.
            setOnDeleteSignClick(tvBtnDelete, i);

            Button tvBtnEdit = new Button(this);
            tvBtnEdit.setText("править");

            setOnEditSignClick(tvBtnEdit, i);


            TableRow tr = new TableRow(this);
            tr.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tr.addView(ivSignType);
            tr.addView(tvNominal);
            tr.addView(tvLayout);
            tr.addView(tvDescr);
            tr.addView(tvBtnDelete);
            tr.addView(tvBtnEdit);


            tl.addView(tr, new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        }

    }


    /**
     * This rebuilds the photo table from the files in objRoot: one row with picture and caption,
     * then one row with a delete button.
     */
    private void loadPhotoList(boolean increase_numeration) {

        glb.logmsg("loadPhotoList", 10);

        String path = objRoot.getPath();

        TableLayout tl = (TableLayout) findViewById(R.id.table_images);
        tl.removeAllViews();

        File yourDir = new File(path, "/");
        Integer num = 0;

        // Photo rows are tied to their position among the listed jpg files, not to the file name:
        // the Nth jpg gets caption file objGUID_N.txt and a delete button carrying N. objRoot must
        // name an existing directory, otherwise listFiles returns null and this loop throws.
        for (File f : yourDir.listFiles()) {
            if (f.isFile()) {
                String name = f.getName();
                // This matches "jpg" anywhere after the first character, so "x.jpg" counts but a
                // name starting with "jpg" does not.
                if (name.indexOf("jpg") > 0) {

                    if (EditGUID != "" && increase_numeration) {
                        ImageNumber++;
                    };

                    String photoFile = path + "/" + name;

                    final ImageView ivPic = new ImageView(this);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // Thumbnails take half the window width, for example 1080 / 2 = 540 px. Max
                    // height uses the same value, so each image fits a square of that size.
                    int imgWidth = MainActivity.WND_WIDTH / 2;

                    File imgFile = new File(photoFile);

                    // A missing file still gets a row, with an empty image, so the numbering of
                    // the files after it does not shift.
                    if (imgFile.exists()) {

                        Bitmap bitmap = BitmapFactory.decodeFile(
                                photoFile, options);

                        bitmap = glb.getResizedBitmap(bitmap, imgWidth);
                        ivPic.setImageBitmap(bitmap);

                    }

                    ivPic.setAdjustViewBounds(true);
                    ivPic.setMaxHeight(imgWidth);
                    ivPic.setMaxWidth(imgWidth);

                    TextView tvComment = new TextView(this);

                    File textFile = new File(path + "/" + objGUID + "_"
                            + num.toString() + ".txt");
                    if (textFile.exists()) {

                        try {

                            FileInputStream is = new FileInputStream(textFile);

                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(is));

                            String line = reader.readLine();
                            String comment = "Описание:\n";
                            // Lines are joined with no separator, so the lines "a" and "b" display
                            // as "Описание:\nab".
                            while (line != null) {
                                comment = comment + line;
                                line = reader.readLine();
                            }
                            tvComment.setText(comment);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else
                        tvComment.setText("");

                    Button tvBtnDelete = new Button(this);
                    tvBtnDelete.setText("удалить");

                    // guid and number are captured now. delete_photo receives the position-based
                    // number, not the file name.
                    setOnDeleteClick(tvBtnDelete, objGUID, num.toString());

                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    tr.addView(ivPic);
                    tr.addView(tvComment);

                    tl.addView(tr, new TableLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                    TableRow tr2 = new TableRow(this);
                    tr2.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    tr2.addView(tvBtnDelete);

                    tl.addView(tr2, new TableLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                    // num grows only for jpg files, so caption numbering ignores every other file
                    // in the directory.
                    num++;
                }
            }
        }
    }

}
