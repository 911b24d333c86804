/*
 * Holds a traffic light's direction; the one-argument constructor also sets sid to "0".
 */
package com.example.root.photolist2;

public class RoadTrafficlight {
    public String sid;
    public String direction;

    RoadTrafficlight(String arg_dir) {
        this.direction = arg_dir;
        this.sid = "0";
    }

    RoadTrafficlight() { }
}
