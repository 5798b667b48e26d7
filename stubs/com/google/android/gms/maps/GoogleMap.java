// Stand-in for GoogleMap of com.google.android.gms.maps (play-services-maps), whose renderer needs
// Google Play services; nothing draws here. Handed out by the SupportMapFragment stand-in, it keeps
// what the app sets: the markers added (addMarker returns each Marker, kept in getMarkers()), the
// info-window adapter and the listener given to the obscured g(GoogleMap.c_2), the flag given to the
// obscured h(Boolean), and the camera position, which animateCamera and the obscured
// e(CameraUpdate) move. getUiSettings() gives its UiSettings.
package com.google.android.gms.maps;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    /** The marker's info window: the app overrides both members under the obscured names a/b. */
    public interface InfoWindowAdapter {
        @Nullable
        View a(@NonNull Marker marker);

        @Nullable
        View b(@NonNull Marker marker);
    }

    /** A marker listener, given to the obscured g(...); the app overrides a(marker). */
    public interface c_2 {
        void a(@NonNull Marker marker);
    }

    /** Told when an animateCamera move is done. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition;
    private InfoWindowAdapter infoWindowAdapter;
    private c_2 markerListener;
    private boolean h;

    GoogleMap() {
    }

    @NonNull
    public Marker addMarker(@NonNull MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The markers added, in order (stand-in only: the served map keeps them on screen). */
    @NonNull
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void setInfoWindowAdapter(@Nullable InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void g(@Nullable c_2 listener) {
        markerListener = listener;
    }

    public void h(boolean enabled) {
        h = enabled;
    }

    @NonNull
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The camera's position, or null before anything moved it. */
    @Nullable
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void e(@NonNull CameraUpdate update) {
        move(update);
    }

    private void move(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public void animateCamera(@NonNull CameraUpdate update, int durationMs,
                              @Nullable CancelableCallback callback) {
        move(update);
        if (callback != null) {
            callback.onFinish();
        }
    }
}
