/*
 * Edits one road sign held in the static CurObject, or creates a new one on the first save when
 * CurObject is null. The form is filled from CurObject, and save_road_sign writes it back. Photos
 * follow a fixed chain: take_a_photo checks free space, dispatchTakePictureIntent has
 * createImageFile make a temp file and record its path in CurPhotoFileName, and onActivityResult
 * shows a preview. The user then confirms with save_photo, which stores the JPEG as Base64 in
 * CurObject.PhotoList, or cancels, and either choice deletes the temp file. Coordinates come from
 * MainActivity's GPS strings or from a map activity, and the description can be filled by speech
 * recognition.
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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SignEditor extends Activity
{
    private Spinner spinner_layout, spinner_nominal, spinner_podd, spinner_size;
    private EditText ed_descr;
    private EditText ed_lon;
    private EditText ed_lat;
    private Button btnSave;
    private Button btnVoiceDescrInput;
    private Button btnTakePhoto;
    private Button btnSavePhoto;
    private Button btnCancelPhoto;
    private ImageView ivNewPhoto;
    private Button btnGetGPS;
    private Button btnGetCoordsViaMap;
    private Spinner spinner_sign_type;
    private String RoadSignTypeCurVal;
    private String[] spinnerTitles;
    private String[] spinnerDescr;
    private int[] spinnerImages;
    /**
     * Set by the caller before the activity starts; null means a new sign, and save_road_sign then
     * points it at the newly added list element so later saves and photos use it.
     */
    public static RoadSign CurObject; //Редактируемый объект
    private String CurPhotoFileName; //имя текущей фотки
    /**
     * Sent with the camera intent and matched in onActivityResult; speech recognition uses the
     * literal 1234 in both places instead of a constant.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1; //код запроса съемки фото
    /**
     * onActivityResult checks this code before looking at resultCode, so the map's position is
     * read whatever result the map activity returns.
     */
    static final int MAP_INTENT = 47; //код на выбор координат
    private String cur_input_field; //имя текущего текстового поля, в которое пользователь надиктовывает голосом информацию
    private final Globals glb = new Globals();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_editor);
        //включить спиннер, на котором настроить типы знаков:
        create_images_spinner();
        //привязать элементы окна с классами в коде:
        bind_gui_controls();
        // Order matters: bind_gui_controls has just enabled the photo button, and the else branch
        // below must run after it to disable the button again for a new sign, because save_photo
        // adds to CurObject.PhotoList and needs a saved object.
        if (CurObject != null)
        {
            //если передан объект, который редактировать:

            //Заполнить описание:
            ed_descr.setText(CurObject.descr);

            //найти индекс типа знака:
            int pos_idx = Arrays.asList(spinnerTitles).indexOf(CurObject.sign_type);

            //выбрать в спиннере нужный:
            spinner_sign_type.setSelection(pos_idx);

            // glb.getIndex maps each stored string back to a position in its spinner's list; the
            // sign type above uses plain indexOf on spinnerTitles, and its selection listener then
            // copies the code into RoadSignTypeCurVal.
            spinner_layout.setSelection(glb.getIndex(spinner_layout,CurObject.sign_layout));
            spinner_nominal.setSelection(glb.getIndex(spinner_nominal,CurObject.nominal));
            spinner_podd.setSelection(glb.getIndex(spinner_podd,CurObject.podd));
            spinner_size.setSelection(glb.getIndex(spinner_size,CurObject.sign_size));

            //заполнить координаты:
            ed_lat.setText(CurObject.sign_lat);
            ed_lon.setText(CurObject.sign_lon);

            //заполнить фотографии:
            updateTableWithPhotos();
        }
        else
        {
            //если был вызван для создания нового объекта то делаем кнопку сделать фото неактивной:
            btnTakePhoto.setEnabled(false);
        }

        //при нажатии на кнопку "Сохранить":
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Saving from this button keeps the editor open; only the back-button dialog saves
                // and then leaves.
                new AlertDialog.Builder(SignEditor.this)
                        .setTitle("Сохранение")
                        .setMessage("Сохранить изменения?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                save_road_sign();
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        //при нажатии на кнопку "сделать фото":
        btnTakePhoto.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                take_a_photo();
            }
        });

        //если нажали на кнопку "Сохранить фотографию":
        btnSavePhoto.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // save_photo reads the file named by CurPhotoFileName, so it must run before the
                // GUI reset, which clears the preview and re-enables the camera button.
                save_photo();
                switchGUItoConfirmPhotoMode(false);
            }
        });

        //если нажали кнопку "отменить фотографию":
        btnCancelPhoto.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The cancelled shot's temp file is not kept.
                new File(CurPhotoFileName).delete();
                // Returns to the idle state: camera enabled, confirm and cancel disabled, preview
                // cleared.
                switchGUItoConfirmPhotoMode(false);
            }
        });

        //если нажата кнопка "Ввод голосом" для поля "Описание":
        btnVoiceDescrInput = (Button)findViewById(R.id.btn_voice_descr);
        btnVoiceDescrInput.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // onActivityResult reads this marker to decide which field gets the recognised
                // text.
                cur_input_field = "descr";
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Asks the recogniser for the device's current language, as a BCP 47 tag such as
                // "ru-RU".
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Теперь говорите...");//это сообщение будет показано в модальном окне при распознавании голоса
                try
                {
                    // The result comes back in onActivityResult under request code 1234.
                    startActivityForResult(intent, 1234);
                }
                catch(ActivityNotFoundException a)
                {
                    // If no speech recogniser is installed, the click only writes a log line and
                    // the field is left unchanged.
                    glb.logmsg("activity not found",10);
                }
            }
        });

        //если нажата кнопка "получить координаты через GPS":
        btnGetGPS = (Button)findViewById(R.id.btn_get_coords_via_gps);
        btnGetGPS.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Copies whatever strings MainActivity last stored for the GPS fix; nothing here
                // checks whether a fix exists.
                ed_lon.setText(MainActivity.GEO_LON_X_GPS);
                ed_lat.setText(MainActivity.GEO_LAT_Y_GPS);
            }
        });

        //если нажата кнопка "получить координаты через карту":
        btnGetCoordsViaMap = (Button)findViewById(R.id.btn_get_coords_via_map);
        btnGetCoordsViaMap.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //Запустить Activity для выбора точки на карте:
                //устанавливам режим работы меню с картой в режим "Выбор точки на карте":
                MainActivity.MAP_MODE = 3;
                // No pair of RoadObject's is to be filled from this pick.
                MapWithObjects.coords_category = 0;
                Intent intentMap = new Intent(SignEditor.this, MapWithObjects.class);
                // The picked point comes back through glb.CurObjectPosition, which
                // onActivityResult reads under MAP_INTENT.
                startActivityForResult(intentMap,MAP_INTENT);
            }
        });

    }

    //режим отображения GUI когда пользовать сфотографировал и ему надо выбрать: "окей" или "переснять"?
    private void switchGUItoConfirmPhotoMode(boolean confirm_photo)
    {
        // true is used after the camera returns: only save or cancel can be pressed. false is the
        // idle state used at start-up, after save or cancel, and after a new sign is first saved.
        if(confirm_photo == true)
        {
            //блокируем кнопку, которая вызывает камеру:
            btnTakePhoto.setEnabled(false);
            //кнопку "ок, сохранить" разблокируем:
            btnSavePhoto.setEnabled(true);
            //разблокируем кнопку "отменить":
            btnCancelPhoto.setEnabled(true);
        }
        else
        {
            //позволить пользователю сделать фотку:
            btnTakePhoto.setEnabled(true);

            //скрыть картинку с фоткой:
            ivNewPhoto.setImageResource(0);
            // setImageResource(0) removes the preview image; the confirm and cancel buttons stay
            // disabled until the next shot.
            btnSavePhoto.setEnabled(false);
            btnCancelPhoto.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Both dialog buttons close the activity, with or without saving. Dismissing the dialog
        // without pressing a button leaves the editor open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Сохранение знака");
        builder.setMessage("Сохранить изменения?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                //Сохраняем:
                save_road_sign();
                // Runs after save_road_sign, so CurObject and the sign list are updated before the
                // activity finishes.
                SignEditor.super.onBackPressed();
            }
        });
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                //без сохранения:
                SignEditor.super.onBackPressed();
            }
        });
        // Show the AlertDialog
        builder.show();
    }

    private void save_road_sign()
    {
        // A new sign is added to RoadObject.RoadSignsList only on its first save. After that
        // CurObject is set, so later saves take the edit branch and the sign is not added twice.
        if(CurObject == null)
        {
            //Надо добавить новый объект а не редактировать (создали изначально):
            RoadSign S = new RoadSign(
                    "0",
                    spinner_podd.getSelectedItem().toString(),
                    ed_descr.getText().toString(),
                    RoadSignTypeCurVal,
                    spinner_nominal.getSelectedItem().toString(),
                    spinner_layout.getSelectedItem().toString(),
                    spinner_size.getSelectedItem().toString(),
                    ed_lon.getText().toString(),
                    ed_lat.getText().toString());

            // The sign type comes from RoadSignTypeCurVal, which the type spinner's listener keeps
            // up to date; the other values are read straight from the widgets.
            RoadObject.RoadSignsList.add(S);

            //Надо обновить объект RoadSign на нужный (обновить PhotoList во всяком случае надо)
            CurObject = RoadObject.RoadSignsList.get(RoadObject.RoadSignsList.size() - 1);

            // Re-enables the camera button, which onCreate disabled for a new sign, now that
            // photos have an object to attach to.
            switchGUItoConfirmPhotoMode(false);
        }
        else
        {
            // Writes straight into the CurObject instance, so any holder of the same reference
            // sees the changes at once.
            CurObject.descr = ed_descr.getText().toString();
            CurObject.sign_type = RoadSignTypeCurVal;
            CurObject.sign_layout = spinner_layout.getSelectedItem().toString();
            CurObject.sign_lon = ed_lon.getText().toString();
            CurObject.sign_lat = ed_lat.getText().toString();
            CurObject.podd = spinner_podd.getSelectedItem().toString();
            CurObject.nominal = spinner_nominal.getSelectedItem().toString();
            CurObject.sign_size = spinner_size.getSelectedItem().toString();
        }
    }

    /**
     * Must run before onCreate fills the form or attaches listeners, because those steps use the
     * fields it sets.
     */
    private void bind_gui_controls()
    {
        spinner_layout = (Spinner)findViewById(R.id.spinner_layout);
        spinner_nominal = (Spinner)findViewById(R.id.spinner_sign_nominal);
        spinner_podd = (Spinner)findViewById(R.id.spinner_podd);
        spinner_size = (Spinner)findViewById(R.id.spinner_size);
        ed_descr = (EditText)findViewById(R.id.ed_descr);
        ed_lon = (EditText)findViewById(R.id.ed_lon);
        ed_lat = (EditText)findViewById(R.id.ed_lat);
        btnSave = (Button)findViewById(R.id.btn_save_sign);
        btnTakePhoto = (Button)findViewById(R.id.btn_take_photo);
        ivNewPhoto = (ImageView)findViewById(R.id.iv_new_photo);
        btnSavePhoto = (Button)findViewById(R.id.btn_save_photo);
        btnCancelPhoto = (Button)findViewById(R.id.btn_cancel_photo);

        //после открытия Активити для каждого знака мы должны переходить в режим "кнопка фото активна и кнопки сохранить и отменить не активны":
        switchGUItoConfirmPhotoMode(false);
    }

    /**
     * The three arrays are parallel: spinner position i has code spinnerTitles[i], image
     * spinnerImages[i] and text spinnerDescr[i]. Adding a sign type means adding to all three at
     * the same index.
     */
    private void create_images_spinner()
    {
        spinner_sign_type = (Spinner) findViewById(R.id.spinner_sign_type);

        //Коды типов знаков:
        spinnerTitles = new String[] {"3.24", "6.2", "8.2.1", "8.4.3", "8.23"};

        //Список текстовых пояснений (длинных):
        spinnerDescr = new String[] {"Ограничение максимальной скорости", "Рекомендуемая скорость", "Зона действия", "Вид транспортного средства", "Фотовидеофиксация"};


        //массив с картинками:
        spinnerImages = new int[] {R.drawable.sign_3_24, R.drawable.sign_6_2, R.drawable.sign_8_2_1, R.drawable.sign_8_4_3, R.drawable.sign_8_23};

        CustomAdapter mCustomAdapter = new CustomAdapter(this, spinnerTitles, spinnerImages, spinnerDescr);
        spinner_sign_type.setAdapter(mCustomAdapter);

        spinner_sign_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Stores the code rather than the position; for example, position 2 gives "8.2.1",
                // which save_road_sign writes into sign_type.
                RoadSignTypeCurVal = spinnerTitles[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    /**
     * Only reachable through the confirm button, which is enabled only after a camera result, so
     * CurPhotoFileName names a captured file and CurObject is non-null.
     */
    private void save_photo()
    {
        Bitmap bm = BitmapFactory.decodeFile(CurPhotoFileName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the full-size capture as JPEG at quality 50 on the 0–100 scale to keep the
        // stored Base64 string smaller.
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos );//Compression higher
        // Base64.DEFAULT inserts line breaks every 76 characters; updateTableWithPhotos decodes
        // with the same flag.
        String photo_b64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        CurObject.PhotoList.add(photo_b64);
        // The photo is kept as Base64 in the sign, so its temp file goes.
        new File(CurPhotoFileName).delete();
        // Rebuilds the table so the new photo appears as the last row.
        updateTableWithPhotos();
    }

    /**
     * Clears the table and builds one row per PhotoList entry, each with a thumbnail whose longer
     * side is 200 px and a delete button.
     */
    public void updateTableWithPhotos()
    {
        //Сначала удалить все фотки из таблицы и закинуть заново (для простоты):
        TableLayout tl = (TableLayout) findViewById(R.id.table_pictures);
        tl.removeAllViews();

        for (int i=0; i<CurObject.PhotoList.size(); i++)
        {
            // Each stored photo is decoded from Base64 and then from JPEG every time the table is
            // rebuilt.
            byte[] decodedString = Base64.decode(CurObject.PhotoList.get(i), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            Bitmap decodedByteResized = getResizedBitmap(decodedByte,200); //Сжать

            ImageView ivPhoto = new ImageView(this);
            ivPhoto.setImageBitmap(decodedByteResized);

            Button tvBtnDelete = new Button(this);
            tvBtnDelete.setText("удалить");
            // The row index i is captured in the delete button. This stays correct only because
            // every add or removal rebuilds the whole table and renumbers the buttons.
            setOnDeletePhotoClick(tvBtnDelete,i); //назначить кнопку "Удалить фотку"

            TableRow tr = new TableRow(this);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full table width, height fitted to the
            // content.
            tr.setLayoutParams(new TableLayout.LayoutParams(-1, -2));
            tr.addView(ivPhoto);
            tr.addView(tvBtnDelete);
            tl.addView(tr, new TableLayout.LayoutParams(-1, -2));
        }
    }

    /**
     * idx is fixed when the button is made. It matches PhotoList only until the list changes,
     * which is why the removal below rebuilds the table.
     */
    public void setOnDeletePhotoClick(Button btn, final int idx)
    {
        glb.logmsg("setOnDeleteSignClick",10);
        btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(SignEditor.this);
                builder.setTitle("Удаление фото");
                builder.setMessage("Удалить?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener()
                {
                    // Removing by position shifts the later photos down by one. For example,
                    // removing index 1 of three makes the old index 2 become 1, and the rebuild
                    // gives the buttons matching indices.
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        //Удалить:
                        SignEditor.CurObject.PhotoList.remove(idx);
                        updateTableWithPhotos(); //перерисовать
                    }
                });
                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                builder.show();
            }
        });
    }

    private void take_a_photo()
    {
        //Проверить есть ли еще место для сохранения фото (если меньше 20 Мб, то прекратить):
        File test_f = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/");
        StatFs stat = new StatFs(test_f.getPath());
        long bytesAvailable;
        // The long-returning StatFs methods exist from API 18. Older devices use the int versions,
        // cast to long before multiplying so the product cannot overflow int.
        if (Build.VERSION.SDK_INT >= 18)
        {
            // For example, 4096-byte blocks × 5000 free blocks = 20,480,000 bytes, about 19.5 MiB,
            // so the check below refuses the shot.
            bytesAvailable = (long)stat.getBlockSizeLong() *(long)stat.getAvailableBlocksLong();
        }
        else
        {
            bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
        }
        // Divides by 1024×1024 to get MiB, so the threshold is 20 MiB of free space in the app's
        // external pictures directory.
        if((bytesAvailable/(1024.f*1024.f))<20.f)
        {
            // The toast gets its context from the StartLayer view in this activity's layout.
            Toast.makeText(((View) findViewById(R.id.StartLayer)).getContext(),"Недостаточно места на SD-карте!",Toast.LENGTH_LONG).show();

            glb.logmsg("Недостаточно места на SD-карте!", 10);
        }
        else
        {
            Log.i("my_test_app","btn_photo");
            dispatchTakePictureIntent();
        }
    }

    private void dispatchTakePictureIntent() {
        // Ensure that there's a camera activity to handle the intent
        glb.logmsg("dispatchTakePictureIntent",10);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE; that
        // case is only logged.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // Create the File where the photo should go
            File photoFile = null;
            try
            {
                // createImageFile also sets CurPhotoFileName, which the later result, save and
                // cancel steps all read.
                photoFile = createImageFile();
            }
            catch (IOException ex)
            {
                // Error occurred while creating the File
                glb.logmsg("dispatchTakePictureIntent: Error occurred while creating the File",10);
            }
            // Continue only if the File was successfully created
            if (photoFile != null)
            {
                try
                {
                    // FileProvider turns the file path into a content URI that the camera app can
                    // write to. The authority string must match a provider declared in the app
                    // manifest, or this call throws and the catch below logs it.
                    Uri photoURI = FileProvider.getUriForFile(
                            this,
                            "com.example.android.fileprovider"
                            , photoFile);
                    // With EXTRA_OUTPUT the camera writes the full image to the file, so the
                    // returned intent is not used for the picture.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
                catch(Exception ex)
                {
                    glb.logmsg("dispatchTakePictureIntent,err: " + ex.getMessage(), 10);
                }
            }
        }
        else
        {
            glb.logmsg("dispatchTakePictureIntent, takePictureIntent is null!",10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        glb.logmsg("onActivityResult",10);
        // The map branch ignores resultCode and data; it reads the position the map screen left in
        // glb.CurObjectPosition.
        if(requestCode == SignEditor.MAP_INTENT)
        {
            //вернулись из активити запущенного для задания точки на карте:
            //выбрали положение:
            ed_lon.setText(String.valueOf(glb.CurObjectPosition.getLongitude()));
            ed_lat.setText(String.valueOf(glb.CurObjectPosition.getLatitude()));
        }
        else if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_IMAGE_CAPTURE)
            {
                //сфоткали:
                Bitmap imageBitmap = getResizedBitmap(BitmapFactory.decodeFile(CurPhotoFileName), 400);
                ivNewPhoto.setImageBitmap(imageBitmap);
                ivNewPhoto.setVisibility(View.VISIBLE);
                switchGUItoConfirmPhotoMode(true); //переключить режим GUI
            }
            else if (requestCode == 1234)
            {
                //Выполнено распознавание голоса:
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The recogniser returns its hypotheses best first, so index 0 is the most likely
                // transcription.
                String voiceInput = result.get(0);

                //надиктовали информацию для ввода в поле описание:
                if(cur_input_field == "descr")
                    ed_descr.setText(voiceInput);
            }
            // Reached only for RESULT_OK; other non-map results are logged in the else branch
            // below.
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
            glb.logmsg("onActivityResult err, " + requestCode + ", " + resultCode,10);
    }

    /**
     * Creates the temp directory if needed. createTempFile adds a unique generated part between
     * "temp_sign_picture" and ".jpg", so a second shot does not overwrite the first.
     */
    private File createImageFile() throws IOException
    {
        glb.logmsg("createImageFile",10);
        // Create an image file in the temp directory
        glb.createDir(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/temp");
        File temp_dir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/temp");
        File image = File.createTempFile(
                "temp_sign_picture",   // prefix
                ".jpg",                  // suffix
                temp_dir            // directory
        );
        // Records the absolute path for the camera result, save and cancel steps.
        CurPhotoFileName = image.getAbsolutePath();
        return image;
    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio. Smaller images are
     * scaled up to that size as well.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxSize)
    {
        glb.logmsg("getResizedBitmap",10);
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio;

        bitmapRatio = (float) width / (float) height;

        // For example, 4000×3000 with maxSize 400 gives a ratio of 1.333, so the result is
        // 400×300. A portrait 3000×4000 has a ratio of 0.75 and gives 300×400, and a square goes
        // to the else branch and gives 400×400.
        if (bitmapRatio > 1)
        {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        }
        else
        {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        // The filter flag true gives bilinear filtering for smoother scaled images.
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 100 is handled as the camera permission. Once it is granted, take_a_photo
        // runs again so the user does not have to press the button a second time.
        if (requestCode == 100)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                take_a_photo();
            }
            else
            {
                Toast.makeText(this, "Внимание! Нет прав доступа на камеру!", Toast.LENGTH_LONG).show();
                glb.logmsg("MY_CAMERA_PERMISSION_CODE denied", 10);
            }
        }
    }

}
