// Stand-in for Google Maps (Play services), which cannot run here: it draws nothing and only records what is added.
package com.google.android.gms.maps.model;

import java.net.URL;

/** A test calls getTileUrl(x, y, zoom) to see which tile file the map would load. */
public abstract class UrlTileProvider implements TileProvider {
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
