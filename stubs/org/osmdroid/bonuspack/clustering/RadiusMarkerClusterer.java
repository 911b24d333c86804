// Stand-in for osmdroid-bonuspack's clustering, which no registry here serves: an overlay that
// groups its markers by distance on the screen. At zoom levels up to the max clustering zoom, the
// markers within the radius (pixels) of a marker join its cluster, shown as the cluster icon with
// the count; above it, and for a cluster of one, the marker itself is shown.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

public class RadiusMarkerClusterer extends Overlay {

    public float mAnchorU = Marker.ANCHOR_CENTER, mAnchorV = Marker.ANCHOR_CENTER;
    public float mTextAnchorU = Marker.ANCHOR_CENTER, mTextAnchorV = Marker.ANCHOR_CENTER;

    private final Context context;
    private final List<Marker> items = new ArrayList<Marker>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<StaticCluster> clusters = new ArrayList<StaticCluster>();
    private Bitmap clusterIcon;
    private int radius = 100;
    private double maxClusteringZoomLevel = 17;

    public RadiusMarkerClusterer(Context context) {
        this.context = context;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void add(Marker marker) {
        items.add(marker);
    }

    public void setIcon(Bitmap icon) {
        clusterIcon = icon;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setMaxClusteringZoomLevel(int zoom) {
        maxClusteringZoomLevel = zoom;
    }

    public void setRadius(int pixels) {
        radius = pixels;
    }

    /** Groups the markers as the map shows them now. */
    public List<StaticCluster> clusterer(MapView mapView) {
        List<StaticCluster> result = new ArrayList<StaticCluster>();
        List<Marker> left = new ArrayList<Marker>(items);
        boolean merge = mapView.getZoomLevelDouble() <= maxClusteringZoomLevel;
        Projection projection = mapView.getProjection();
        while (!left.isEmpty()) {
            Marker first = left.remove(0);
            StaticCluster cluster = new StaticCluster(first.getPosition());
            cluster.add(first);
            if (merge) {
                Point p = projection.toPixels(first.getPosition(), null);
                for (int i = 0; i < left.size(); i++) {
                    Point q = projection.toPixels(left.get(i).getPosition(), null);
                    if (Math.hypot(p.x - q.x, p.y - q.y) <= radius) cluster.add(left.remove(i--));
                }
            }
            cluster.setMarker(cluster.getSize() == 1 ? first : buildClusterMarker(cluster, mapView));
            result.add(cluster);
        }
        return result;
    }

    /** A marker at the cluster's position: the cluster icon with the count written on it. */
    public Marker buildClusterMarker(StaticCluster cluster, MapView mapView) {
        Marker m = new Marker(mapView);
        m.setPosition(cluster.getPosition());
        m.setAnchor(mAnchorU, mAnchorV);
        m.setInfoWindow(null);
        if (clusterIcon != null) {
            Bitmap icon = clusterIcon.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(icon);
            float y = icon.getHeight() * mTextAnchorV - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(cluster.getSize()), icon.getWidth() * mTextAnchorU, y, textPaint);
            m.setIcon(new BitmapDrawable(context.getResources(), icon));
        }
        return m;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) return;
        clusters = clusterer(mapView);
        for (StaticCluster cluster : clusters) cluster.getMarker().draw(canvas, mapView.getProjection());
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        for (int i = clusters.size() - 1; i >= 0; i--) {
            if (clusters.get(i).getMarker().onSingleTapConfirmed(event, mapView)) return true;
        }
        return false;
    }
}
