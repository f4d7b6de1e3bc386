/*
 * Extends the osmdroid tile source factory with three SkyVector source fields, which stay null
 * until something assigns them.
 */
package ixsavio.osm;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/**
 * Источники плиток SkyVector (ссылки "link_Hi/Lo/VFR"); источники osmdroid 5.6.5 доступны через предка.
 */
public class TileSourceFactory extends org.osmdroid.tileprovider.tilesource.TileSourceFactory {
    public static OnlineTileSourceBase SkyVector_Hi, SkyVector_Lo, SkyVector_VFR;
}
