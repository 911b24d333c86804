package com.example.root.photolist2;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Spinner;

import org.osmdroid.util.GeoPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Helpers and shared values of the app: logging, spinner lookup, the area and object type names,
 * dates, pictures, files and distances.
 */
public class Globals {

    // Values of RoadObject.status.
    public static Integer STATUS_NEW = 1;
    public static Integer STATUS_FROM_CENTER = 2;
    public static Integer STATUS_FROM_CENTER_BKP = 3;

    // The point picked on the map in mode 3.
    public static GeoPoint CurObjectPosition;

    // Names by id: area_id and object_type_id are the positions in these arrays.
    private static final String[] AREA_NAMES = {"не указан", "Раменский", "Люберецкий", "Подольский", "Одинцовский", "Мытищинский"};
    private static final String[] OBJECT_NAMES = {"не указан", "Комплекс фотовидеофиксации", "Камера", "Рубеж"};

    public static void logmsg(String msg, int level) {
        Log.println(level >= 10 ? Log.INFO : Log.DEBUG, "photolist2", msg);
    }

    // Position of the item whose text equals value; 0, the unchosen item, when there is none.
    public int getIndex(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) return i;
        }
        return 0;
    }

    public List<String> get_area_list() {
        return new ArrayList<String>(Arrays.asList(AREA_NAMES));
    }

    public List<String> get_obj_list() {
        return new ArrayList<String>(Arrays.asList(OBJECT_NAMES));
    }

    public static String getAreaNameById(String id) {
        return nameById(AREA_NAMES, id);
    }

    public static String getObjectNameById(String id) {
        return nameById(OBJECT_NAMES, id);
    }

    private static String nameById(String[] names, String id) {
        try {
            return names[Integer.parseInt(id.trim())];
        } catch (RuntimeException e) {
            return id;
        }
    }

    // create_timestamp is in seconds since the epoch.
    public String getDate4User(String seconds) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(Long.parseLong(seconds.trim()) * 1000L));
    }

    // Scales so the longer side becomes maxSize, keeping the aspect ratio.
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        if (image == null) return null;
        int width = image.getWidth();
        int height = image.getHeight();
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

    public File createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public void copyFile(String from, String to) throws IOException {
        // A file copied onto itself stays as it is (opening it for writing would empty it).
        if (new File(from).getCanonicalPath().equals(new File(to).getCanonicalPath())) return;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    public void copyDirectoryOneLocationToAnotherLocation(File from, File to) throws IOException {
        if (from.isDirectory()) {
            createDir(to.getPath());
            for (String name : from.list()) {
                copyDirectoryOneLocationToAnotherLocation(new File(from, name), new File(to, name));
            }
        } else {
            copyFile(from.getPath(), to.getPath());
        }
    }

    // Distance in metres between two points given in degrees, with their heights in metres.
    public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        final double EARTH_RADIUS_KM = 6371;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double flat = EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 1000;
        double height = el1 - el2;
        return Math.sqrt(flat * flat + height * height);
    }
}
