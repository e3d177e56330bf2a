// Stand-in for the AMap SDK (com.amap.api.maps): the map renderer. A plain View that draws its
// AMap's lines and markers as simple shapes on a blank ground, and hands taps on markers to the
// marker click listener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(this, null);
    }

    public MapView(Context context, AMapOptions options) {
        super(context);
        map = new AMap(this, options != null ? options.getCamera() : null);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here, while the AMap SDK's MapView needs them to create,
     * run and release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xfff2efe9);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : map.polylines) {
            Path path = new Path();
            for (LatLng p : line.getPoints()) {
                Point s = projection.toScreenLocation(p);
                if (path.isEmpty()) path.moveTo(s.x, s.y);
                else path.lineTo(s.x, s.y);
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffe53935);
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) continue;
            RectF r = bounds(marker, projection);
            BitmapDescriptor icon = marker.getIcon();
            if (icon != null) canvas.drawBitmap(icon.getBitmap(), null, r, null);
            else canvas.drawOval(r, paint);
        }
    }

    /** Where the marker's image sits; a marker without one is a dot of 16 dp. */
    private RectF bounds(Marker marker, Projection projection) {
        Point s = projection.toScreenLocation(marker.getPosition());
        BitmapDescriptor icon = marker.getIcon();
        float w = icon != null ? icon.getWidth() : 16 * getResources().getDisplayMetrics().density;
        float h = icon != null ? icon.getHeight() : w;
        float left = s.x - w * marker.getAnchorU(), top = s.y - h * marker.getAnchorV();
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            Projection projection = map.getProjection();
            List<Marker> markers = new ArrayList<>(map.markers);
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                if (marker.getPosition() == null || !bounds(marker, projection).contains(event.getX(), event.getY())) continue;
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                break;
            }
        }
        return true;
    }
}
