// Stand-in for osmdroid-bonuspack's routing, which no registry here serves: a source of roads
// through waypoints, and the line that shows a road.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

public abstract class RoadManager {

    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    public static Polyline buildRoadOverlay(Road road) {
        Polyline line = new Polyline();
        line.setPoints(road.mRouteHigh);
        return line;
    }
}
