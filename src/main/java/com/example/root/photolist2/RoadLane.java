/*
 * Holds one lane's attributes as text and its list of marking codes. Both constructors start
 * MarkingList as an empty ArrayList; the no-argument one leaves every string field null.
 */
package com.example.root.photolist2;

import java.util.ArrayList;
import java.util.List;

public class RoadLane {
    public String lane_sid;
    public String lane_type;
    public String lane_width;
    public String lane_podd;
    public String lane_marking_state;
    public String lane_marking_surface;

    public String lane_marking_order;
    /**
     * LaneEditor adds codes here and removes them by position, so order is kept and duplicates are
     * allowed.
     */
    public List<String> MarkingList;

    RoadLane(String arg_sid, String arg_type, String arg_width, String arg_podd, String arg_marking_state,
             String arg_surface, String arg_order) {
        this.MarkingList = new ArrayList<String>();

        this.lane_sid = arg_sid;
        this.lane_type = arg_type;
        this.lane_width = arg_width;
        this.lane_podd = arg_podd;
        this.lane_marking_state = arg_marking_state;
        this.lane_marking_surface = arg_surface;
        this.lane_marking_order = arg_order;
    }

    RoadLane() {
        this.MarkingList = new ArrayList<String>();
    }
}
