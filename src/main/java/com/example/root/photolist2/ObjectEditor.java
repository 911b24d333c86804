/*
 * Shows one stored road object: its database row becomes a text summary, and each photo in its
 * folder becomes a table row holding the picture and its comment. The object's GUID comes from
 * MainActivity.CurEditObjectGUID and is used both as the query parameter and to name the comment
 * files. Photos and comments are paired by the number between the first two underscores of the
 * photo's name.
 */
package com.example.root.photolist2;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ObjectEditor extends Activity {

    private String GUID;

    // Called when the activity is first created.
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.object_editor);

        Globals glb = new Globals();
        String str, path;
        String photoFile;
        String t, comment;
        Integer num;

        // Must be set before this activity starts; it is bound as a query parameter, not spliced
        // into the SQL.
        GUID = MainActivity.CurEditObjectGUID;

        Cursor rs = MainActivity.DB.rawQuery(
                "SELECT object_guid, create_timestamp, path_to_files, object_type_id, area_id," +
                        " gps_location_method, status, lon, lat" +
                        " FROM RoadObject WHERE object_guid = ?", new String[]{GUID});
        // Assumes the GUID has a row. Columns are read by position, so the numbers below follow
        // the SELECT order; for example 4 is area_id, and 7 and 8 are lon and lat.
        rs.moveToFirst();
        str = "Район: " + Globals.getAreaNameById(rs.getString(4).toString());
        str = str + "\nОбъект: " + Globals.getObjectNameById(rs.getString(3).toString());
        str = str + "\nДата создания: " + glb.getDate4User(rs.getString(1).toString());
        str = str + "\nИсточник координат: " + rs.getString(5).toString();
        str = str + "\nГеокоординаты: " + rs.getString(7).toString() + ", " + rs.getString(8).toString();
        path = rs.getString(2).toString();
        rs.close();

        TextView tv = (TextView)findViewById(R.id.object_info);
        tv.setText(str);

        // перебираем фото
        TableLayout tl = (TableLayout) findViewById(R.id.table_images);
        tl.removeAllViews();

        // A child path of "/" resolves to the folder itself.
        File objDir = new File(path , "/");
        File[] files = objDir.listFiles();
        // A missing or unreadable folder lists as null: the object's details are shown alone.
        if (files == null) return;
        for (File f : files) {
            if (f.isFile()) {
                String name = f.getName();

                // Requires "jpg" after the first character of the name, so a name starting with it
                // is skipped, and a name containing it anywhere else, not only at the end, is
                // taken.
                if (name.indexOf("jpg") > 0) {
                    // Keeps the digits between the first and second underscores: "abc_12_x.jpg"
                    // gives 12. A name without that shape is left unchanged by replaceFirst, and
                    // Integer.valueOf then throws.
                    num = Integer.valueOf(name.replaceFirst("^[^_]*_(\\d+)_.*$", "$1"));
                    photoFile = path + "/" + name;

                    ImageView ivPic = new ImageView(this);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    Bitmap bitmap;
                    // With a window width of 1080, the picture is scaled for 540 pixels and the
                    // view is capped at 540 by 540.
                    int imgWidth = MainActivity.WND_WIDTH / 2; // полширины экрана

                    File imgFile = new File(photoFile);
                    // A missing file leaves the ImageView empty, but the row is still added.
                    if (imgFile.exists()) {
                        bitmap = BitmapFactory.decodeFile(photoFile, options);
                        bitmap = glb.getResizedBitmap(bitmap, imgWidth);
                        ivPic.setImageBitmap(bitmap);
                    }

                    // setAdjustViewBounds keeps the aspect ratio while the view shrinks to fit
                    // within the maximums.
                    ivPic.setAdjustViewBounds(true);
                    ivPic.setMaxHeight(imgWidth);
                    ivPic.setMaxWidth(imgWidth);

                    TextView tvComment = new TextView(this);
                    // The comment is matched by the number in the photo's name: GUID_1_<random>.jpg
                    // reads GUID_1.txt, whatever order listFiles returns.
                    File textFile = new File(path + "/" + GUID + "_" + num.toString() + ".txt");

                    if (textFile.exists()) {
                        comment = "";
                        try {
                            FileInputStream is = new FileInputStream(textFile);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            // Lines are joined with no separator, so a comment with the lines "a"
                            // and "b" shows as "ab".
                            t = reader.readLine();
                            while (t != null) {
                                comment = comment + t;
                                t = reader.readLine();
                            }
                            reader.close();
                            tvComment.setText(comment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else tvComment.setText("");

                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    tr.addView(ivPic);
                    tr.addView(tvComment);
                    tl.addView(tr, new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                }
            }
        }
    }
}
