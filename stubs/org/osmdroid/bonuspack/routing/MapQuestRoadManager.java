// Stand-in for osmdroid-bonuspack's MapQuest routing: the MapQuest server can't be had here, so
// the road it returns runs straight through the given waypoints, in their order.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class MapQuestRoadManager extends RoadManager {

    public MapQuestRoadManager(String apiKey) {
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        return new Road(waypoints);
    }
}
