// Stand-in for Google Maps (Play services), which cannot run here: it draws nothing and only records what is added.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
