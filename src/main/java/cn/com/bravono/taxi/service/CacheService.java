/*
 * Keeps values under string keys in a LinkedHashMap, with every method synchronized on the
 * instance. An entry with a non-zero expiry is hidden from get and values once that time has
 * passed. It stays in the map until a timer sweep or remove drops it, so memory is freed only
 * while start is running.
 */
package cn.com.bravono.taxi.service;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * An in-memory store kept in insertion order; an entry may expire at a given time. start(period)
 * sweeps expired entries every period ms.
 */
public class CacheService {

	private static class Entry {
		Object value;
		long expireAt;

		boolean expired(long now) {
			// An entry counts as expired from the very millisecond of expireAt; 0 or below never
			// expires.
			return expireAt > 0 && expireAt <= now;
		}
	}

	private final Map<String, Entry> map = new LinkedHashMap<String, Entry>();
	private Timer timer;

	/** expireAt: ms since the epoch, 0 for never. */
	public synchronized void put(String key, Object value, long expireAt) {
		Entry entry = new Entry();
		entry.value = value;
		entry.expireAt = expireAt;
		// Removing the key first moves a replaced key to the end, because LinkedHashMap keeps the
		// original position on a plain re-put.
		map.remove(key);
		map.put(key, entry);
	}

	public synchronized Object get(String key) {
		Entry entry = map.get(key);
		// An expired entry reads as null but stays in the map.
		return entry == null || entry.expired(System.currentTimeMillis()) ? null : entry.value;
	}

	public synchronized void remove(String key) {
		map.remove(key);
	}

	/** The live values whose keys start with the prefix, in insertion order. */
	public synchronized List<Object> values(String keyPrefix) {
		// Every entry is checked against the same instant, so one call gives a consistent view.
		long now = System.currentTimeMillis();
		List<Object> result = new ArrayList<Object>();
		for (Map.Entry<String, Entry> e : map.entrySet()) {
			if (e.getKey().startsWith(keyPrefix) && !e.getValue().expired(now)) {
				result.add(e.getValue().value);
			}
		}
		return result;
	}

	public synchronized void clearAll() {
		map.clear();
	}

	public synchronized void start(long period) {
		// Calling stop first means at most one timer ever runs.
		stop();
		// A daemon timer thread does not keep the process alive.
		timer = new Timer("CacheService", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sweep();
			}
		}, period, period);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Synchronized with the other methods, so a sweep never overlaps a put or a read.
	 */
	private synchronized void sweep() {
		long now = System.currentTimeMillis();
		for (Iterator<Entry> it = map.values().iterator(); it.hasNext();) {
			if (it.next().expired(now)) {
				it.remove();
			}
		}
	}

	/** Writes "key=value" lines (with the expiry when there is one) to the file; a failure is logged. */
	public synchronized void dump(String path) {
		try {
			Writer out = new FileWriter(path);
			try {
				for (Map.Entry<String, Entry> e : map.entrySet()) {
					out.write(e.getKey() + "=" + e.getValue().value
							+ (e.getValue().expireAt > 0 ? " (expires " + e.getValue().expireAt + ")" : "") + "\n");
				}
			} finally {
				// The writer is closed even when a write fails. The IOException is then printed
				// below.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
