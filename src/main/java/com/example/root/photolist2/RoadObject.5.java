package com.example.root.photolist2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class RoadObject extends FragmentActivity {

   public static java.io.File objRoot;
   /**
    * Count of photos for the current object, shared through a static field.
    */
   public static Integer ImageNumber = 0;
   public static String objGUID = "";    // GUID текущего рубежа
   private Boolean objCreated = false;  // Признак того, что текущий рубеж сохранён
   private Integer CurObjType = 3;

   private final Globals glb = new Globals();

   public static EditText  ed_lat_measured;    // широта
   public static EditText ed_lon_measured;

   private AutoCompleteTextView ed_search_lane;

   public static Boolean move_from_center_to_local_storage = false;

   private String EditGUID = "";

   private void delete_photo(String guid, String img_number){
        // Детектируем исходный каталог
        // Вытащить из БД path_to_files
        Cursor rs = MainActivity.DB.rawQuery("SELECT object_guid, create_timestamp, path_to_files FROM RoadObject WHERE " +
                "   object_guid = ?", new String[]{guid});
        // The object must already have a row, because its path_to_files locates the photo folder.
        rs.moveToFirst();
        String path = rs.getString(2).toString();
        rs.close();
        int max_jpg_number = 0;
        int jpg_number;

        String old_file = "";
        String old_file_txt = "";

        String new_file = "";
        String new_file_txt = "";

        String number_str;
        int number;

        java.io.File dir = new java.io.File(path);
        if (!dir.exists()) {
            Toast.makeText(RoadObject.this, "Каталог не найден", Toast.LENGTH_LONG).show();
            return;
        }

        try {


            for (java.io.File file : dir.listFiles()) {

                java.lang.String name = file.getName();

                if (!file.isDirectory() && name.indexOf("jpg") > 0) {
                    String jpg_number_str = name;
                    // Takes the digits between the GUID and the next underscore, as in
                    // "<guid>_7_....jpg" giving 7. If a name does not fit this pattern, parseInt
                    // throws, and the catch below stops the whole deletion.
                    jpg_number_str = jpg_number_str.replaceFirst("^.*"+ guid +"_(\\d+)_.*jpg$", "$1");
                    jpg_number = Integer.parseInt(jpg_number_str);
                    if (jpg_number > max_jpg_number) {
                        max_jpg_number = jpg_number;
                        old_file = path + '/' + name;
                    }
                }

                if (!file.isDirectory() && name.indexOf("txt") > 0) {
                    String jpg_number_str = name;
                    number_str = jpg_number_str.replaceFirst("^.*"+ guid +"_(\\d+).*txt", "$1");
                    number = Integer.parseInt(number_str);
                    if (number == max_jpg_number) {
                        old_file_txt = path + '/' + name;
                    }
                }

                java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(".*" + guid + "_" + img_number + ".*jpg");
                java.util.regex.Matcher matcher = pattern.matcher(name);
                if (matcher.find()) {
                    new_file = path + '/' + name;
                    file.delete();
                    glb.logmsg("Deleted JPEG",10);
                }
                pattern = java.util.regex.Pattern.compile(".*"+ guid + "_" + img_number + ".*txt");
                matcher = pattern.matcher(name);
                if (matcher.find()) {
                    new_file_txt = path + "/" + name;
                    file.delete();
                    glb.logmsg("Deleted text",10);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(RoadObject.this, "Удаление с ошибкой:" + ex.getMessage(), Toast.LENGTH_LONG).show();
            glb.logmsg("Удаление с ошибкой:" + ex.getMessage(),10);
            return;
        }

        // Keeps photo numbers contiguous. If the deleted photo was not the highest-numbered one,
        // that last photo and its text file are moved into the freed slot. For example, with
        // photos 1..5, deleting 2 moves photo 5 into slot 2, leaving 1..4.
        if (Integer.parseInt(img_number) != max_jpg_number) { // Переименование последнего фото на место удалённого

            try {
                glb.copyFile(old_file, new_file);
                glb.copyFile(old_file_txt, new_file_txt);

                java.io.File f1 = new java.io.File(old_file);
                f1.delete();

                java.io.File f2 = new java.io.File(old_file_txt);
                f2.delete();
            } catch (Exception ex) {
                Toast.makeText(RoadObject.this, "Перекопирование: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                glb.logmsg("Перекопирование:" + ex.getMessage(),10);
            }

            ImageNumber--;
            Toast.makeText(RoadObject.this, "Фото удалено успешно", Toast.LENGTH_LONG).show();
            glb.logmsg("Фото удалено успешно",10);
        };

        this.loadPhotoList(false);
        // photo_exists holds the photo count kept in ImageNumber, written after the list is
        // reloaded.
        MainActivity.DB.execSQL("UPDATE RoadObject SET photo_exists = " + ImageNumber + " WHERE object_guid = ?;", new Object[]{objGUID});
   }


   private void saveObject(String aux_msg) {
      // With no move pending, no object being edited and no current GUID, saving would create a
      // new object, which is refused here.
      if ((move_from_center_to_local_storage == false) && (MainActivity.CurEditObjectGUID == "") && (objGUID == "")) {
         Toast.makeText(this, "Создание новых рубежей временно заблокировано", Toast.LENGTH_LONG).show();
         glb.logmsg("Создание новых рубежей временно заблокировано",10);
         return;
      }

      glb.logmsg("saveObject, " + aux_msg + ", " + move_from_center_to_local_storage.toString() + ", " + EditGUID + ", " + objGUID, 10);

      ed_search_lane.setVisibility(View.GONE);

      // create_xml returns [error, xml, number, name, address]. A non-empty error stops the save
      // before any file or row is touched.
      String[] res = create_xml();
      String err_msg = res[0];
      String xml_str = res[1];
      String cplx_number = res[2];
      String cplx_name = res[3];
      String addr = res[4];

        if (err_msg!="") {
            Toast toast = Toast.makeText(this, err_msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            View view = toast.getView();
            view.setBackgroundColor(Color.rgb(252,209,36));
            toast.show();
            glb.logmsg("create_xml: " + err_msg,10);
            return;
        };

      try {
          // Create base dir
          String obj_path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/";
          glb.createDir(obj_path);
          obj_path += "/local";
          glb.createDir(obj_path);
          String lat;
          String lon;

          if (move_from_center_to_local_storage) {
             String createFolderTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);
             lat = ed_lat_measured.getText().toString();
             lon = ed_lon_measured.getText().toString();
             try {
                // In the move case only, coordinates that do not parse as numbers are saved as 0.
                Float.parseFloat(lat);
                Float.parseFloat(lon);
             } catch (NumberFormatException e) {
                lat = "0";
                lon = "0";
             }

             objGUID = EditGUID;
             // The flag is cleared right away, so a later save does not repeat the move from the
             // center.
             move_from_center_to_local_storage = false;

             Cursor rs;
              rs = MainActivity.DB.rawQuery("SELECT  path_to_files FROM RoadObject WHERE (object_guid = ?)", new String[]{String.valueOf(objGUID)});
              rs.moveToFirst();
              if (rs.getCount() > 0) {
                  // The local folder path is the stored center path with "center" replaced by
                  // "local". The files are copied there before the database points at them.
                  String new_location = rs.getString(0).replaceAll("center", "local");

                  String old_location = rs.getString(0);
                  try {
                      glb.copyDirectoryOneLocationToAnotherLocation(new java.io.File(old_location), new java.io.File(new_location));
                  } catch (Exception ex) {
                      Toast.makeText(RoadObject.this, "Сбой при копировании", Toast.LENGTH_LONG).show();
                      glb.logmsg("saveObject, " + ex.getMessage(), 10);
                  }
                  rs.close();

                  objRoot = new java.io.File(new_location);
                  // Before the live row is changed, a copy of it is stored with status
                  // STATUS_FROM_CENTER_BKP, so the values that came from the center are kept. The
                  // UPDATE below skips that status, so it only rewrites the live row.
                  MainActivity.DB.execSQL(
                          "INSERT INTO RoadObject (object_guid, " +
                          "create_timestamp, path_to_files, name, number, address, object_type_id, status, lon, lat, photo_exists, " +
                          "deleted, sync_timestamp, up_date" +
                          ") " +
                          "SELECT object_guid, create_timestamp, path_to_files, name, number, address, object_type_id, " +
                          glb.STATUS_FROM_CENTER_BKP.toString() + ", " +
                          "lon, lat, photo_exists," +
                          "deleted, sync_timestamp, up_date FROM RoadObject WHERE (object_guid = ?)",
                          new Object[]{objGUID}
                          );
                  // Обновляем со статусом new
                  MainActivity.DB.execSQL("UPDATE RoadObject SET create_timestamp = " + createFolderTimestamp + ", "+
                          "path_to_files = ?, number = ?, name = ?," +
                          "address = ?, status = " + glb.STATUS_NEW.toString() +
                          ",lon = " + lon + ",lat = " + lat + ", photo_exists = 0" +
                          " WHERE    (deleted = 0) and (status <> " + glb.STATUS_FROM_CENTER_BKP.toString() + ") " +
                          "AND (     (object_guid = ?))",
                          new Object[]{new_location, cplx_number, cplx_name, addr, objGUID});

              } else {
                 Toast.makeText(RoadObject.this, "Внимание! Не найдена информация по файлам для рубежа!", Toast.LENGTH_LONG).show();
                 glb.logmsg("Внимание! Не найдена информация по файлам для рубежа!",10);
              }
          } else {
              // Объект не переносится из центра
              if ((EditGUID.equals("")) && (objGUID == "")) {
              // Проверим по номеру комплекса и адресу
                  objGUID = UUID.randomUUID().toString();
                  // The GUID is stored without dashes, and the folder name is "<seconds since
                  // epoch>_<guid>".
                  objGUID = objGUID.replace("-", "");
                  String createFolderTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                  obj_path += "/" + createFolderTimestamp + "_" + objGUID;

                  objRoot = glb.createDir(obj_path);

                  lat = ed_lat_measured.getText().toString();
                  lon = ed_lon_measured.getText().toString();

                  // When no edited address, name or number is set, a new row is inserted.
                  // Otherwise every non-deleted row matching any one of the three gets the new
                  // GUID and values.
                  if ((MainActivity.CurEditAddr.equals("")) && (MainActivity.CurEditName.equals("")) && (MainActivity.CurEditNumber.equals(""))) {

                      MainActivity.DB.execSQL("INSERT INTO RoadObject (object_guid, " +
                              "create_timestamp, path_to_files, object_type_id, number, name, address, status, lon, lat, photo_exists ) " +
                              "VALUES (?, " + createFolderTimestamp + ", ?, " + String.valueOf(CurObjType) +
                              ", ?, ?, ?, " + glb.STATUS_NEW.toString() + ", ?, ?, 0);",
                              new Object[]{objGUID, obj_path, cplx_number, cplx_name, addr,
                                      Double.valueOf(lon), Double.valueOf(lat)});
                  } else {
                  // Обновляем со статусом new
                      MainActivity.DB.execSQL("UPDATE RoadObject SET " +
                              "object_guid = ?," +
                              "create_timestamp = " + createFolderTimestamp + ", "+
                              "path_to_files = ?, object_type_id = " + String.valueOf(CurObjType)+", number = ?, name = ?,"+
                              "address = ?, status = " + glb.STATUS_NEW.toString() +",lon = ?,lat = ?, photo_exists = 0" +
                              " WHERE    (deleted = 0) AND (     (address = ?) or (name = ?) or (number = ?))",
                              new Object[]{objGUID, obj_path, cplx_number, cplx_name, addr,
                                      Double.valueOf(lon), Double.valueOf(lat),
                                      MainActivity.CurEditAddr, MainActivity.CurEditName, MainActivity.CurEditNumber});
                  };
              }
          };

          // Any save that leaves a GUID in place refreshes number, name, address and up_date,
          // whichever branch ran above.
          if (objGUID != "" ) {
              String updateTimestamp = String.valueOf(System.currentTimeMillis() / 1000L);
              MainActivity.DB.execSQL("UPDATE RoadObject SET number = ?, name = ?, up_date = " + updateTimestamp + ", address = ? "
                      + " WHERE object_guid = ?", new Object[]{cplx_number, cplx_name, addr, objGUID});
          }
      } catch (Exception e) {
         Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
          glb.logmsg("save error: " + e.getMessage(), 10);
          return;
      }

      // The XML is written next to the photos in objRoot, as "<guid>.data" encrypted with
      // MainActivity.secretKey, or as plain "<guid>.xml".
      if (MainActivity.CRYPTO_MODE) {
          AesCipher encrypted = AesCipher.encrypt(MainActivity.secretKey, xml_str);
          java.io.File xml_file = new java.io.File(objRoot, objGUID + ".data");
          try {
              FileWriter writer = new FileWriter(xml_file);
              writer.append(encrypted.getData());
              writer.flush();
              writer.close();
          } catch (IOException e) {
              e.printStackTrace();
              Toast.makeText(this, "Encrypt: " + e.getMessage(), Toast.LENGTH_LONG).show();
              glb.logmsg("Encrypt: " + e.getMessage(),10);
              return;
          }
      } else {
          java.io.File xml_file = new java.io.File(objRoot, objGUID + ".xml");

          try {
              FileWriter writer = new FileWriter(xml_file);
              writer.append(xml_str);
              writer.flush();
              writer.close();
          } catch (IOException e) {
              e.printStackTrace();
              Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
              return;
          }
      }

       // Set only after the XML file has been written; every earlier failure returns first.
       objCreated = true;
       Toast.makeText(this, "Сохранено. " + aux_msg, Toast.LENGTH_LONG).show();
   }


}
