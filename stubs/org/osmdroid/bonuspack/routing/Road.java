// Stand-in for osmdroid-bonuspack's routing, which no registry here serves: a road as the list of
// its points.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class Road {
    public ArrayList<GeoPoint> mRouteHigh;

    public Road(ArrayList<GeoPoint> points) {
        mRouteHigh = new ArrayList<GeoPoint>(points);
    }
}
