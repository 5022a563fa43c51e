// Stand-in for the cocos2d engine's GL resource helper (not served; the engine is not rebuilt):
// keeps each resource's loader (to reload after a GL context loss) and a queue of GL tasks.
package org.cocos2d.opengl;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GLResourceHelper {
	public interface Resource {
	}

	public interface GLResourceLoader {
		void load(Resource res);
	}

	public interface GLResorceTask {
		void perform();
	}

	private static final GLResourceHelper shared = new GLResourceHelper();
	private final ConcurrentLinkedQueue<GLResorceTask> taskQueue = new ConcurrentLinkedQueue<GLResorceTask>();
	private final Map<Resource, GLResourceLoader> reloadMap = new WeakHashMap<Resource, GLResourceLoader>();

	public static GLResourceHelper sharedHelper() {
		return shared;
	}

	synchronized void register(Resource res, GLResourceLoader loader) {
		reloadMap.put(res, loader);
	}
}
