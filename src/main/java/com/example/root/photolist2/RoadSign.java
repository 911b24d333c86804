/*
 * Holds a road sign's attributes and coordinates as text, plus a list of photo entries. Both
 * constructors start PhotoList as an empty ArrayList, and the no-argument one leaves every string
 * field null.
 */
package com.example.root.photolist2;

import java.util.ArrayList;
import java.util.List;

public class RoadSign {
    public String sid;
    public String podd,descr,sign_type,nominal,sign_layout,sign_size,sign_lon,sign_lat;
    public List<String> PhotoList;

    RoadSign(String arg_sid, String arg_podd, String arg_descr, String arg_type, String arg_nominal,
             String arg_layout, String arg_size, String arg_lon, String arg_lat) {
        this.PhotoList = new ArrayList<String>();

        this.sid = arg_sid;
        this.podd = arg_podd;
        this.descr = arg_descr;
        this.sign_type = arg_type;
        this.nominal = arg_nominal;
        this.sign_layout = arg_layout;
        this.sign_size = arg_size;
        this.sign_lon = arg_lon;
        this.sign_lat = arg_lat;
    }

    RoadSign() {
        this.PhotoList = new ArrayList<String>();
    }
}
