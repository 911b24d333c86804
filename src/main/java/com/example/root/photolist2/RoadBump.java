/*
 * Holds a bump's direction and distance as text; the two-argument constructor also sets sid to
 * "0".
 */
package com.example.root.photolist2;

public class RoadBump {
    public String sid;
    public String direction;
    public String distance;

    RoadBump(String arg_dir, String arg_distance) {
        this.direction = arg_dir;
        this.distance = arg_distance;
        this.sid = "0";
    }

    RoadBump() { }
}
