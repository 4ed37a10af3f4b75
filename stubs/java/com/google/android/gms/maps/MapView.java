// Stand-in for the Google Maps SDK's map view, which cannot be had here. It draws no map, only a
// cross at its centre; a tap is turned into a latitude/longitude around the centre, at a fixed
// number of degrees per pixel.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends View {

    public static final double DEGREES_PER_PIXEL = 0.01;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private LatLng center = new LatLng(0, 0);
    private OnMapClickListener listener;
    private final Paint paint = new Paint();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(170, 211, 223));
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(3);
    }

    public void setCenter(LatLng center) {
        this.center = center;
        invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.listener = listener;
    }

    /** Up is north: latitude grows upwards, longitude to the right; both are kept in range. */
    private LatLng pointAt(float x, float y) {
        double lat = center.latitude + (getHeight() / 2f - y) * DEGREES_PER_PIXEL;
        double lng = center.longitude + (x - getWidth() / 2f) * DEGREES_PER_PIXEL;
        lat = Math.max(-90, Math.min(90, lat));
        lng = ((lng + 540) % 360) - 180;
        return new LatLng(lat, lng);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) listener.onMapClick(pointAt(event.getX(), event.getY()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(cx - 20, cy, cx + 20, cy, paint);
        canvas.drawLine(cx, cy - 20, cx, cy + 20, paint);
    }
}
