/*
 * Lazily creates one process-wide thread pool shared by RequestManager instances, using
 * double-checked locking so concurrent first callers get the same instance.
 */
package xtom.frame.net;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 全局异步任务执行器
 */
public class TaskExecutor {
	
	static ThreadPoolExecutor pool = null;
	
	public static ThreadPoolExecutor getPool() {
		
		if (pool == null) {
			synchronized (TaskExecutor.class) {
				// SynchronousQueue holds nothing, so each task goes to an idle thread or a new one
				// up to 80; another task while 80 are busy is rejected by the default policy. Idle
				// threads above 4 end after 1 second.
				if (pool == null)
					pool = new ThreadPoolExecutor(4, 80, 1, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
			}
		}
		return pool;
	}
	
}
