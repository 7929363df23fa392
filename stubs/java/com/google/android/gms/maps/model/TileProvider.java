// Stand-in for Google Maps (Play services), which cannot run here: it draws nothing and only records what is added.
package com.google.android.gms.maps.model;

/** The real getTile(x, y, zoom) is left out: nothing draws tiles here. */
public interface TileProvider {
}
