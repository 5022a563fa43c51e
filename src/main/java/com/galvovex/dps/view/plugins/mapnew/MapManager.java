/*
 * A lazily created singleton that holds the one map currently opened; it resets the previous map
 * when a different one is inserted, and resets the current map when destoryMap runs.
 */
package com.galvovex.dps.view.plugins.mapnew;

/**
 * 地图管理者
 */
public class MapManager
{

	private static MapManager instance = null;

	private TianDiTu currentMap;

	public static MapManager getInstance()
	{
		if (instance == null)
		{
			instance = new MapManager();

		}
		return instance;
	}

	public void insertMap(TianDiTu map)
	{
		if (currentMap != null && currentMap != map)
			currentMap.reset();
		currentMap = map;
	}

	public void destoryMap()
	{
		if (currentMap != null)
			currentMap.reset();
	}

}
