// Stand-in for Google Play services maps: a plain placeholder map. It fills itself with one
// colour, draws its GoogleMap's markers as dots placed around the camera target (flat projection,
// 256 dp for the world at zoom 0), writes the target's coordinates, and passes taps to the map
// click listener as the point under the finger.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class MapView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    public void onResume() {
        invalidate();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * Latitude and longitude share one scale here, a flat projection; Google Maps uses Web
     * Mercator, where a degree of latitude stretches taller away from the equator.
     */
    private double pixelsPerDegree() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.cameraPosition.zoom) / 360;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        LatLng target = map.cameraPosition.target;
        double scale = pixelsPerDegree();
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.rgb(0xD9, 0x30, 0x25));
        for (Marker marker : map.markers) {
            float x = (float) (getWidth() / 2f + (marker.getPosition().longitude - target.longitude) * scale);
            float y = (float) (getHeight() / 2f - (marker.getPosition().latitude - target.latitude) * scale);
            canvas.drawCircle(x, y, 8 * density, paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.format(Locale.US, "%.5f, %.5f", target.latitude, target.longitude),
                8 * density, getHeight() - 8 * density, paint);
    }

    /**
     * Unlike Google Maps, which pans and zooms on drags and pinches, touches never move the camera
     * here; each ACTION_UP, even one ending a drag, becomes a map click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null || map.onMapClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            LatLng target = map.cameraPosition.target;
            double scale = pixelsPerDegree();
            map.onMapClickListener.onMapClick(new LatLng(
                    target.latitude - (event.getY() - getHeight() / 2f) / scale,
                    target.longitude + (event.getX() - getWidth() / 2f) / scale));
        }
        return true;
    }
}
