package org.osmdroid.tileprovider;

import java.io.File;
import java.util.Collections;

import org.osmdroid.tileprovider.modules.DBTileModuleProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.DBTileSource;

/**
 * This is a special tile provider for individual files that itself creates its modular tile
 * provider array and returns the appropriate tiles. Note that it is assumed these files are in the
 * native file system. That is, directly retrievable via a file name.
 */
public class DBTileProvider extends MapTileProviderArray {
	
	public DBTileProvider(final File pFile) {
		// The source is built before the module list so that its zoom range and tile size, read
		// from the file, are known to the array.
		super(DBTileSource.createFromFile(pFile), null);

		// Only one module is registered, so every tile request is served from the database file
		// and never from the network.
		Collections.addAll(mTileProviderList, new MapTileModuleProviderBase[] { new DBTileModuleProvider((DBTileSource) getTileSource()),
		});
	}

}
