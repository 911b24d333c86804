// Stand-in for osmdroid-bonuspack's clustering, which no registry here serves: one cluster of
// markers, placed at the position of the marker that started it.
package org.osmdroid.bonuspack.clustering;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

public class StaticCluster {
    private final GeoPoint center;
    private final List<Marker> items = new ArrayList<Marker>();
    private Marker marker;

    public StaticCluster(GeoPoint center) {
        this.center = center;
    }

    public void add(Marker item) {
        items.add(item);
    }

    public int getSize() {
        return items.size();
    }

    public Marker getItem(int index) {
        return items.get(index);
    }

    public GeoPoint getPosition() {
        return center;
    }

    public Marker getMarker() {
        return marker;
    }

    void setMarker(Marker marker) {
        this.marker = marker;
    }
}
