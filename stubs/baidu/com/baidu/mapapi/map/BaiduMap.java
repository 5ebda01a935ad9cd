// Stand-in for the Baidu map SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The map behind a MapView, kept in memory: its status (centre, zoom), its overlays and its
 * listeners. Status set by code is reported to the status listener on the main looper, status
 * changed by dragging the view is reported as the finger moves. Positions are projected with
 * spherical Mercator, 256 px per world at zoom 0.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);
        void onMapStatusChange(MapStatus status);
        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
        /**
         * This stub never calls this method because it has no labelled places to tap, while
         * Baidu's map calls it when the user taps one.
         */
        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12f;
    private boolean myLocationEnabled;
    private boolean loaded;
    private boolean destroyed;

    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener touchListener;
    private OnMapLoadedCallback loadedCallback;

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The flag is only stored in this stub and nothing on the map changes, whereas Baidu's map
     * shows its location layer once it is enabled and location data are set.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public MapStatus getMapStatus() {
        int w = width(), h = height();
        double cx = worldX(target.longitude, zoom), cy = worldY(target.latitude, zoom);
        LatLng ne = new LatLng(latAt(cy - h / 2.0, zoom), lngAt(cx + w / 2.0, zoom));
        LatLng sw = new LatLng(latAt(cy + h / 2.0, zoom), lngAt(cx - w / 2.0, zoom));
        return new MapStatus(target, zoom, new LatLngBounds(ne, sw));
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /** Applied at once; listeners hear of it as of a finished animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private void apply(MapStatusUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            double dx = Math.abs(worldX(b.northeast.longitude, 0) - worldX(b.southwest.longitude, 0));
            double dy = Math.abs(worldY(b.northeast.latitude, 0) - worldY(b.southwest.latitude, 0));
            // Keep a margin so markers at the edge stay fully on screen.
            double fx = dx > 0 ? width() * 0.8 / dx : Double.MAX_VALUE;
            double fy = dy > 0 ? height() * 0.8 / dy : Double.MAX_VALUE;
            double f = Math.min(fx, fy);
            zoom = clampZoom(f == Double.MAX_VALUE ? MAX_ZOOM : (float) (Math.log(f) / Math.log(2)));
            target = b.getCenter();
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = clampZoom(update.zoom);
            }
        }
        redraw();
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusListener;
                if (l != null && !destroyed) {
                    MapStatus status = getMapStatus();
                    l.onMapStatusChangeStart(status);
                    l.onMapStatusChange(status);
                    l.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        redraw();
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay o : overlays) {
            o.map = null;
        }
        overlays.clear();
        redraw();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** Called once the view has a size; at once (posted) when it already has one. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            postLoaded(callback);
        }
    }

    /** Draws the map as it stands into a bitmap (null while the view has no size). */
    public void snapshotScope(Rect rect, final SnapshotReadyCallback callback) {
        int w = view.getWidth(), h = view.getHeight();
        Bitmap bitmap = null;
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap), w, h);
            if (rect != null) {
                bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            }
        }
        final Bitmap snapshot = bitmap;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onSnapshotReady(snapshot);
                }
            }
        });
    }

    // ---- used by MapView ----

    void onViewSized() {
        if (!loaded && view.getWidth() > 0 && view.getHeight() > 0) {
            loaded = true;
            postLoaded(loadedCallback);
        }
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    void redraw() {
        view.invalidate();
    }

    boolean onTouch(MotionEvent event) {
        if (destroyed) {
            return false;
        }
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        float x = event.getX(), y = event.getY();
        // This stub handles only one-finger drags and taps, so pinch zoom and rotation do nothing
        // here, unlike in Baidu's map.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!uiSettings.scrollGesturesEnabled) {
                    break;
                }
                if (!dragging && Math.hypot(x - downX, y - downY)
                        > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    lastX = downX;
                    lastY = downY;
                    if (statusListener != null) {
                        statusListener.onMapStatusChangeStart(getMapStatus());
                    }
                }
                if (dragging) {
                    double cx = worldX(target.longitude, zoom) + (lastX - x);
                    double cy = worldY(target.latitude, zoom) + (lastY - y);
                    target = new LatLng(latAt(cy, zoom), lngAt(cx, zoom));
                    lastX = x;
                    lastY = y;
                    redraw();
                    if (statusListener != null) {
                        statusListener.onMapStatusChange(getMapStatus());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (statusListener != null) {
                        statusListener.onMapStatusChangeFinish(getMapStatus());
                    }
                } else {
                    tap(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (statusListener != null) {
                        statusListener.onMapStatusChangeFinish(getMapStatus());
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    void draw(Canvas canvas, int w, int h) {
        // This stub draws a flat colour and a grid where Baidu's map draws its map tiles.
        canvas.drawColor(0xFFF2EFE9);
        double left = worldX(target.longitude, zoom) - w / 2.0;
        double top = worldY(target.latitude, zoom) - h / 2.0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A faint grid that moves with the map, so a drag shows.
        paint.setColor(0xFFDDD8CC);
        paint.setStrokeWidth(1);
        for (double gx = Math.ceil(left / 128) * 128 - left; gx < w; gx += 128) {
            canvas.drawLine((float) gx, 0, (float) gx, h, paint);
        }
        for (double gy = Math.ceil(top / 128) * 128 - top; gy < h; gy += 128) {
            canvas.drawLine(0, (float) gy, w, (float) gy, paint);
        }
        float density = view.getResources().getDisplayMetrics().density;
        for (Overlay o : byZIndex()) {
            if (o instanceof Polyline) {
                Polyline line = (Polyline) o;
                Path path = new Path();
                boolean first = true;
                for (LatLng p : line.getPoints()) {
                    float sx = (float) (worldX(p.longitude, zoom) - left);
                    float sy = (float) (worldY(p.latitude, zoom) - top);
                    if (first) {
                        path.moveTo(sx, sy);
                    } else {
                        path.lineTo(sx, sy);
                    }
                    first = false;
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                canvas.drawPath(path, paint);
            } else if (o instanceof Marker) {
                Marker m = (Marker) o;
                float sx = (float) (worldX(m.getPosition().longitude, zoom) - left);
                float sy = (float) (worldY(m.getPosition().latitude, zoom) - top);
                Bitmap icon = m.icon != null ? m.icon.getBitmap(view.getContext()) : null;
                if (icon != null) {
                    canvas.drawBitmap(icon, sx - icon.getWidth() / 2f, sy - icon.getHeight(), null);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0xFFE53935);
                    canvas.drawCircle(sx, sy, 8 * density, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2 * density);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(sx, sy, 8 * density, paint);
                }
            }
        }
    }

    // ---- helpers ----

    private void tap(float x, float y) {
        if (markerClickListener != null) {
            Marker hit = markerAt(x, y);
            if (hit != null) {
                markerClickListener.onMarkerClick(hit);
                return;
            }
        }
        if (mapClickListener != null) {
            double left = worldX(target.longitude, zoom) - width() / 2.0;
            double top = worldY(target.latitude, zoom) - height() / 2.0;
            mapClickListener.onMapClick(new LatLng(latAt(top + y, zoom), lngAt(left + x, zoom)));
        }
    }

    private Marker markerAt(float x, float y) {
        double left = worldX(target.longitude, zoom) - width() / 2.0;
        double top = worldY(target.latitude, zoom) - height() / 2.0;
        float r = 12 * view.getResources().getDisplayMetrics().density;
        List<Overlay> ordered = byZIndex();
        for (int i = ordered.size() - 1; i >= 0; i--) {
            if (!(ordered.get(i) instanceof Marker)) {
                continue;
            }
            Marker m = (Marker) ordered.get(i);
            double sx = worldX(m.getPosition().longitude, zoom) - left;
            double sy = worldY(m.getPosition().latitude, zoom) - top;
            Bitmap icon = m.icon != null ? m.icon.getBitmap(view.getContext()) : null;
            boolean hit = icon != null
                    ? Math.abs(x - sx) <= icon.getWidth() / 2.0 && y <= sy && y >= sy - icon.getHeight()
                    : Math.hypot(x - sx, y - sy) <= r;
            if (hit) {
                return m;
            }
        }
        return null;
    }

    private List<Overlay> byZIndex() {
        List<Overlay> ordered = new ArrayList<Overlay>(overlays);
        Collections.sort(ordered, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        return ordered;
    }

    private void postLoaded(final OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    /** The view's size, or the screen's while the view is not laid out yet. */
    private int width() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
    }

    private int height() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    private static double worldSize(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double lng, double zoom) {
        return (lng + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double lat, double zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double lngAt(double x, double zoom) {
        return x / worldSize(zoom) * 360 - 180;
    }

    static double latAt(double y, double zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize(zoom)))));
    }
}
