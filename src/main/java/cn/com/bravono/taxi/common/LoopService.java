/*
 * Keeps, per name, a self-rescheduling Runnable and its first delay on a Handler bound to the main
 * looper. start posts every registered task with its first delay. stop removes all pending posts
 * but keeps the tasks, so a later start runs them again from their first delay. Registering under
 * a name already in use replaces the earlier task, and a throw from handle goes to error without
 * ending the loop.
 */
package cn.com.bravono.taxi.common;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Named repeating tasks on the main thread. A task registered while the service runs starts
 * after its first delay and then repeats at its LoopCallback's period; registered while stopped,
 * it starts with start(). start's state is the taxi state, handed to each task.
 */
public class LoopService {
	private static LoopService instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Runnable> tasks = new HashMap<String, Runnable>();
	private final Map<String, Long> firstDelays = new HashMap<String, Long>();
	private boolean running;
	private int state;

	public static synchronized LoopService getInstance(Application app) {
		if (instance == null) {
			instance = new LoopService();
		}
		return instance;
	}

	public void start(int state) {
		// The state is updated even when the service is already running, so running tasks read the
		// new value on their next run without being posted again.
		this.state = state;
		if (!running) {
			running = true;
			for (String name : tasks.keySet()) {
				handler.postDelayed(tasks.get(name), firstDelays.get(name));
			}
		}
	}

	public void registListener(String name, final LoopCallback<Object> callback, long firstDelay) {
		unRegistListener(name);
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// The int state is boxed to an Integer to fit the LoopCallback<Object>
					// parameter.
					callback.handle(state);
				} catch (Throwable e) {
					callback.error(e);
				}
				// Rescheduled only after handle or error returns, so the period counts from the
				// end of one run to the start of the next.
				handler.postDelayed(this, callback.period);
			}
		};
		tasks.put(name, task);
		firstDelays.put(name, firstDelay);
		if (running) {
			handler.postDelayed(task, firstDelay);
		}
	}

	public void unRegistListener(String name) {
		Runnable task = tasks.remove(name);
		firstDelays.remove(name);
		if (task != null) {
			handler.removeCallbacks(task);
		}
	}

	public void stop() {
		running = false;
		for (Runnable task : tasks.values()) {
			handler.removeCallbacks(task);
		}
	}
}
