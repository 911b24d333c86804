/*
 * Lets the user shoot a photo with the device camera app, add a comment (typed or dictated through
 * speech recognition) and a type chosen in a spinner, and save them for the current road object.
 * Photo and comment files are named from the static RoadObject.objGUID and RoadObject.ImageNumber
 * and placed in RoadObject.objRoot. take_a_photo checks free space and launches the camera through
 * dispatchTakePictureIntent, and createImageFile stores mCurrentPhotoPath for onActivityResult to
 * preview. save_photo then writes the text file, advances the number and resets the controls. The
 * user_has_saved_photo flag ties these steps to onBackPressed, which asks before leaving an
 * unsaved photo.
 */
package com.example.root.photolist2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class TakePhoto extends Activity {

    private EditText ed_comment;
    private ImageView iv_new_photo;
    private Spinner spinner_photo_type;
    private Button btn_voice;
    private Button btn_save_photo;
    private Button btn_photo;

    /**
     * Static, so it can be set before the activity starts; onCreate uses glb.getIndex to turn it
     * into the spinner's initial position.
     */
    public static String CurTypeVal;
    /**
     * onActivityResult compares against this to tell a camera result from the speech result, which
     * uses request code 1234.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Starts true so a fresh screen closes on back without a prompt; take_a_photo clears it and a
     * successful save_photo sets it again.
     */
    private boolean user_has_saved_photo = true;

    private final Globals glb = new Globals();
    /**
     * Written by createImageFile before the camera starts and read in onActivityResult, so the
     * preview shows the file the camera app filled.
     */
    private String mCurrentPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_photo);
        bind_gui_controls();
        // Keeps the soft keyboard closed on entry, because the comment field starts disabled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        spinner_photo_type.setSelection(glb.getIndex(spinner_photo_type, CurTypeVal));

        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                take_a_photo();
            }
        });

        btn_save_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_photo();
            }
        });

        btn_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free-form dictation in the device's default locale; the result comes back to
                // onActivityResult under request code 1234.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                        Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Теперь говорите...");
                try {
                    startActivityForResult(intent, 1234);
                } catch (ActivityNotFoundException a) {
                    Globals.logmsg("activity not found",10);
                }
            }
        });


    }

    private void bind_gui_controls() {
        ed_comment = findViewById(R.id.ed_comment);
        iv_new_photo = findViewById(R.id.iv_new_photo);
        spinner_photo_type = findViewById(R.id.spinner_photo_type);
        btn_voice = findViewById(R.id.btn_voice);
        btn_save_photo = findViewById(R.id.btn_save_photo);
        btn_photo = findViewById(R.id.btn_photo);
        // Initial state: only the photo button is usable, so voice, comment and save wait until a
        // photo has been started.
        ed_comment.clearFocus();
        btn_photo.setEnabled(true);
        btn_voice.setEnabled(false);
        ed_comment.setEnabled(false);
        btn_save_photo.setEnabled(false);
    }

    private void take_a_photo() {
        // StatFs measures the volume that holds the app's own pictures directory.
        File f = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/");
        StatFs stat = new StatFs(f.getPath());
        long bytesAvailable;
        // The long getters exist from API 18; the older path casts each int to long before
        // multiplying, so the product is computed in long arithmetic.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }
        // The division is on longs, so the fraction is dropped before the float: 20,971,519 bytes
        // gives 19, which is below 20 and refuses the photo.
        float megAvailable = (bytesAvailable / (1024 * 1024));
        if (megAvailable < 20) {
            Toast.makeText(this.findViewById(R.id.StartLayer).getContext(),
                    "Недостаточно места на SD-карте!",
                    Toast.LENGTH_LONG).show();

            Globals.logmsg(
                    "Недостаточно места на SD-карте!",
                    10);

        } else {
            Log.i("my_test_app", "btn_photo");
            // Controls flip to the editing state and the photo counts as unsaved before the camera
            // opens, so voice, comment and save are ready when the user returns.
            btn_photo.setEnabled(false);
            btn_voice.setEnabled(true);
            ed_comment.setEnabled(true);
            btn_save_photo.setEnabled(true);
            user_has_saved_photo = false;
            dispatchTakePictureIntent();
        }
    }

    private void dispatchTakePictureIntent() {
        Globals.logmsg(
                "dispatchTakePictureIntent",
                10);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Globals.logmsg("dispatchTakePictureIntent, createImageFile: " + ex.getMessage(), 10);
                Toast.makeText(this, "Не удалось создать файл фото: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // The content URI from this FileProvider authority lets the camera app write
                    // the full-size image into photoFile.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.example.android.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }catch (Exception ex){
                    Globals.logmsg(
                            "dispatchTakePictureIntent,err: "+ex.getMessage(),10);
                }
            }
        }else{
            Globals.logmsg(
                    "dispatchTakePictureIntent, takePictureIntent is null!",
                    10);
        }
    }

    private File createImageFile() throws IOException {
        Globals.logmsg(
                "createImageFile",
                10);
        // Create an image file name
        String  imageFileName = RoadObject.objGUID + "_" + RoadObject.ImageNumber.toString() + "_" ;
        // createTempFile creates an empty file and puts generated characters between the prefix
        // and ".jpg": with GUID g and number 3 the photo is g_3_<generated>.jpg, so retakes under
        // one number get different files.
        File image = File.createTempFile(imageFileName, ".jpg", RoadObject.objRoot);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void save_photo() {

        // The comment name has no generated part, so with GUID g and number 3 it is g_3.txt, and
        // ImageNumber then becomes 4.
        String PreCommentNameStr = RoadObject.objGUID + "_" + RoadObject.ImageNumber.toString() ;
        // Incremented before the try; a failed write of the comment takes it back.
        RoadObject.ImageNumber ++;
        String CommentNameStr = PreCommentNameStr + ".txt";
        String comment = "";
        String photo_type = "";

        try {
            File fileComment;
            // Line breaks are removed so the comment fills exactly the first line of the file and
            // the photo type the second.
            comment = ed_comment.getText().toString().replace("\n", "").replace("\r", "");
            photo_type = spinner_photo_type.getSelectedItem().toString();
            fileComment = new File(RoadObject.objRoot, CommentNameStr);
            FileWriter fileWriter;
            fileWriter = new FileWriter(fileComment);
            fileWriter.append(comment + "\n");
            fileWriter.append(photo_type);
            fileWriter.flush();
            fileWriter.close();

            // photo_exists receives the already incremented count, 4 in the example above.
            MainActivity.DB.execSQL("UPDATE RoadObject SET photo_exists = ? " +
                    "WHERE object_guid = ?;", new Object[]{RoadObject.ImageNumber, RoadObject.objGUID});
        } catch (IOException e) {
            Globals.logmsg(
                    "save_photo: "+ e.getMessage(),
                    10);
            // The photo stays unsaved, with its number, so that saving can be tried again.
            RoadObject.ImageNumber --;
            Toast.makeText(this, "Фото не сохранено: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // The controls are reset and the photo counts as saved once the comment is written.
        btn_photo.setEnabled(true);
        btn_voice.setEnabled(false);
        ed_comment.setEnabled(false);
        btn_save_photo.setEnabled(false);
        user_has_saved_photo = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Globals.logmsg("onActivityResult",10);
        // Cancelled or failed results from either request are only logged; the controls stay as
        // they are.
        if(resultCode == RESULT_OK){
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // Because EXTRA_OUTPUT was given, the image is read from the file at
                    // mCurrentPhotoPath rather than from the returned intent.
                    Bitmap imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
                    imageBitmap = getResizedBitmap(imageBitmap, 400);
                    iv_new_photo.setImageBitmap(imageBitmap);
                    iv_new_photo.setVisibility(View.VISIBLE);
            } else if (requestCode == 1234) {
                    // The recognizer lists candidates best first; the first one replaces whatever
                    // is in the comment field.
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String sSpeech = matches.get(0);
                    ed_comment.setText(sSpeech);
                }
            super.onActivityResult(requestCode, resultCode, data);
            }else{
                Globals.logmsg("onActivityResult err, " + requestCode + ", "
                        + resultCode, 10);
                }
        }

    /**
     * Scales the longer side to maxSize and keeps the ratio: 4000x3000 with 400 gives ratio 1.33,
     * so 400x300; 3000x4000 gives 0.75, so 300x400; a square has ratio 1, takes the else branch
     * and becomes 400x400.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        Globals.logmsg("getResizedBitmap", 10);
        int width = image.getWidth();
        int height = image.getHeight();

        // Scale the longer side down to maxSize, keeping the aspect ratio
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 is the camera permission; when it is granted, take_a_photo runs again
        // straight away.
        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                take_a_photo();
            } else {
                Toast.makeText(this, "Внимание! Нет прав доступа на камеру!", Toast.LENGTH_LONG).show();
                Globals.logmsg("MY_CAMERA_PERMISSION_CODE denied", 10);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a save after the last take, back opens a confirmation dialog; Yes leaves the
        // screen and No just closes the dialog.
        if (!user_has_saved_photo) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Сохранение");
            builder.setMessage("Вы не сохранили фото, хотите выйти?");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The qualified super reaches Activity.onBackPressed from inside the anonymous
                    // listener, skipping this override and its unsaved check.
                    TakePhoto.super.onBackPressed();
                }
            });
            builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }

            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

}
