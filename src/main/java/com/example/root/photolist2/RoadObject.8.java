package com.example.root.photolist2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RoadObject extends FragmentActivity {

    //=====================================================================================================
    //====================================== globalvars ===================================================
    //=====================================================================================================
    //region globalvars
    private final Globals glb = new Globals();
    private Boolean objCreated = false;
    private EditText ed_descr_detail, ed_descr_threatments, ed_pillar_type_descr;
    public static EditText ed_power_point_lat, ed_power_point_lon;
    public static EditText ed_lat_measured, ed_lon_measured;
    private EditText ed_power_point_electricity_meter_panel_descr;
    private String cur_input_field = "";//type for voice recog
    private String mCurrentPhotoPath;
    public static String objGUID = "";
    public static Integer ImageNumber = 0;
    public static File objRoot;
    public static EditText ed_lat;
    public static EditText ed_lon;//top coords

    //endregion


    @Override
    public void onRequestPermissionsResult(int requestCode,     //code to identify the request in the code
                                           String permissions[],    // permissions asked for in this request
                                           int[] grantResults)  // results for the requested permissions
    {
        // FragmentActivity passes permission results on to its fragments only through this super
        // call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:   // camera permission request
                // an interrupted request delivers an empty result array
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(RoadObject.this, "camera permission granted", Toast.LENGTH_LONG).show();
                    // No EXTRA_OUTPUT is set here, so the camera app returns at most a small
                    // thumbnail in the result extras.
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 1888);
                } else {
                    Toast.makeText(RoadObject.this, "Внимание! Нет прав доступа на камеру!", Toast.LENGTH_LONG).show();
                    Globals.logmsg("MY_CAMERA_PERMISSION_CODE denied", 10);
                }
                break;
            default:
                break;
        }
    } // public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)   {
        Globals.logmsg("onActivityResult", 10);
        // requestCode >> the int code you passed to startActivityForResult
        // resultCode >> result code from the child activity
        // data >> the Intent from the child activity

        if (requestCode == 45) {
            updateRoadSignsTable();
        } else if (requestCode == 46) {
            updateRoadLanesTable();
        }else if (requestCode == 47) {
            loadPhotoList(false);
        }else if (resultCode == RESULT_OK) {
            if (requestCode == 1234) { // speech recognition result
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Recognizer results are ordered by confidence; the first entry is the best match.
                String voiceInput = result.get(0);
                // cur_input_field names the EditText that should receive the recognized text.
                if (cur_input_field == "descr_detail" ) {
                    ed_descr_detail.setText(voiceInput);
                } else if (cur_input_field == "dangers" ) {
                    ed_descr_threatments.setText(voiceInput);
                } else if (cur_input_field == "meter_panel" ) {
                    ed_power_point_electricity_meter_panel_descr.setText(voiceInput );
                } else if (cur_input_field == "pillar_type" ) {
                    ed_pillar_type_descr.setText(voiceInput );
                }
            }
            //noinspection deprecation
            super.onActivityResult(requestCode, resultCode, data);
        }else {
            Globals.logmsg("onActivityResult err, " + requestCode + ", " + resultCode, 10);
        }
    }


    //********************************************************************************************************************************************
    //********************************************************************************************************************************************
    //*********************************************************** photo functions ***************************************************************
    //********************************************************************************************************************************************
    //********************************************************************************************************************************************
    //region photo functions
    class MyFocusChangeListener implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(View v, boolean hasFocus){
            switch(v.getId() /* to get touched control*/){
                case R.id.ed_search: // 'ed_search' - id of the EditText in the layout
                    // Only losing focus on ed_search hides the keyboard; other views are ignored.
                    if(hasFocus == false){
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // This will hide keyboard after the focus is removed
                    }
                    break;
            }
        }
    }

    private File createImageFile() throws IOException {
        Globals.logmsg("createImageFile", 10);
        // File.createTempFile adds a unique number between this prefix and ".jpg", so the file
        // name is objGUID_ImageNumber_<number>.jpg. The two underscores and the number keep the
        // prefix at the three characters createTempFile requires.
        String imageFileName = objGUID + "_" + ImageNumber.toString() + "_";
        File image = File.createTempFile(imageFileName, ".jpg", objRoot);
        // Kept so the saved photo can be found after the camera app returns.
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    private void dispatchTakePictureIntent() {
        Globals.logmsg("dispatchTakePictureIntent", 10);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Null means no installed app handles image capture; starting the intent would throw.
        if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
            Globals.logmsg("dispatchTakePictureIntent, takePictureIntent is null!", 10);
        } else {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) { }
            // createImageFile failures are swallowed above; a null file here means no camera is
            // launched and nothing is logged.
            if (photoFile != null) {
                try {
                    // Continue only if the File was successfully created
                    Uri photoURI = FileProvider.getUriForFile(this, "com.example.android.fileprovider", photoFile);
                    // With EXTRA_OUTPUT the camera app writes the full-size image into photoFile,
                    // so the result Intent need not carry the picture.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, 1);
                } catch (Exception ex) {
                    Globals.logmsg("dispatchTakePictureIntent,err: " + ex.getMessage(), 10);
                } // catch (Exception ex)
            } // if (photoFile != null)
        } // if (takePictureIntent.resolveActivity(getPackageManager()) == null)

    } // private void dispatchTakePictureIntent()

    /**
     * Scales so the longer side becomes maxSize, keeping the aspect ratio. Example: 4000x3000 with
     * maxSize 800 gives ratio 1.33, so 800x600; 3000x4000 gives 600x800. A square image takes the
     * else branch and becomes maxSize x maxSize. Images smaller than maxSize are scaled up.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        Globals.logmsg("getResizedBitmap",10);
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    } // private Bitmap getResizedBitmap(Bitmap image, int maxSize)

    //endregion

    //********************************************************************************************************************************************
    //********************************************************************************************************************************************
    //*********************************************************** backpressstatic functions ******************************************************
    //********************************************************************************************************************************************
    //********************************************************************************************************************************************
    //region backpressstatic functions
    @Override
    public void onBackPressed() {
        // Before the object exists there is nothing to save, so the screen closes without asking.
        if (objCreated) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);

            builder.setTitle("Сохранение объекта");
            builder.setMessage("Сохранить изменения?");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String warning_msg = "";
                    // ImageNumber 0 means no photo was taken; the save message then warns about
                    // it.
                    if (ImageNumber == 0) {
                        saveObject("Объект сохранен без фото." + warning_msg);
                    } else {
                        saveObject("" + warning_msg);
                    }
                    // saveObject runs first so the object is stored before the activity finishes.
                    // The MainActivity edit state is cleared on both buttons.
                    RoadObject.super.onBackPressed();
                    MainActivity.CurEditObjectGUID = ""; MainActivity.CurEditAddr="";
                    MainActivity.CurEditName="";MainActivity.CurEditNumber="";
                }
            });
            builder.setNegativeButton("Отменить", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    RoadObject.super.onBackPressed();
                    MainActivity.CurEditObjectGUID = ""; MainActivity.CurEditAddr="";
                    MainActivity.CurEditName="";MainActivity.CurEditNumber="";
                }
            });
            builder.show();
        } else { // if (objCreated)
            Toast.makeText(this, "Отмена создания", Toast.LENGTH_LONG).show();
            this.finish();
        }
    } // public void onBackPressed()

    //endregion

    //region start map functions
    private void get_coordinates_from_map(Integer coords_category) {
        Globals.logmsg("get_coordinates_from_map", 5);
        switch (coords_category) {
            case 1:// 1 is road obj coords
                // parseDouble throws NumberFormatException when the field is empty or not a
                // number, so the map is never opened then.
                MapWithObjects.MAP_CENTER_LAT = Double.parseDouble(ed_lat.getText().toString());
                MapWithObjects.MAP_CENTER_LON = Double.parseDouble(ed_lon.getText().toString());
                break;
            case 2: // 2 is measured coords
                MapWithObjects.MAP_CENTER_LAT = Double.parseDouble(ed_lat_measured.getText().toString());
                MapWithObjects.MAP_CENTER_LON = Double.parseDouble(ed_lon_measured.getText().toString());
                break;
            case 3: // 3 is power point coords
                MapWithObjects.MAP_CENTER_LAT = Double.parseDouble(ed_power_point_lat.getText().toString());
                MapWithObjects.MAP_CENTER_LON = Double.parseDouble(ed_power_point_lon.getText().toString());
                break;
            // Any other category leaves the previous map center unchanged.
            default:
                break;
        }
        // The map receives its center and category through these static fields, not intent extras.
        // They must be set before startActivity.
        MapWithObjects.coords_category = coords_category;
        Intent intentMap = new Intent(this, MapWithObjects.class);
        // Started without a result code, so onActivityResult is not called when the map closes.
        startActivity(intentMap);
    }

    //endregion
} // public class RoadObject extends FragmentActivity
