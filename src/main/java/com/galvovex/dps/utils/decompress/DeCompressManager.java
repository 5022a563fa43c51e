/*
 * Keeps one static registry of decompression services keyed by id. Callers register a service with
 * addItem, look it up or test for it by id, and drop it with removeItem once it is finished.
 */
package com.galvovex.dps.utils.decompress;

import java.util.HashMap;

/**
 * 解压管理类
 * @ClassName DeCompressManager
 */
public class DeCompressManager {
	// 解压线程管理
	public static HashMap<String, DeCompressService> deCompressListenerMap = new HashMap<String, DeCompressService>();

	public DeCompressManager() {
		super();
	}

	public static void addItem(String id, DeCompressService deCompressService) {
		// Putting an id that is already present replaces the earlier service.
		deCompressListenerMap.put(id, deCompressService);
	}

	public static void removeItem(String id) {
		DeCompressService deCompressService = deCompressListenerMap.remove(id);
		// Asks for a garbage collection after the map has released its reference.
		System.gc();
	}

	public static DeCompressService getItem(String id) {
		return deCompressListenerMap.get(id);
	}

	public static boolean itemIsExist(String id) {
		return deCompressListenerMap.containsKey(id);
	}
}
