/*
 * Passes named events inside the process through one singleton that maps each event name to a list
 * of observers. addObserver and deleteObserver lock the instance. notifyObservers copies the list
 * under the same lock and calls update outside it, so an observer may post to the bus again from
 * inside update without a deadlock or a ConcurrentModificationException; the notify observers do
 * this when they post book_state_change_UI.
 */
package cn.com.bravono.taxi.eventbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named events within the process. Observers are called in the order they were added, on the
 * notifying thread; one may add or remove observers while it is being called.
 */
public class EventBus {

	private static final EventBus instance = new EventBus();

	private final Map<String, List<EventObserver>> observers = new HashMap<String, List<EventObserver>>();

	public static EventBus getInstance() {
		return instance;
	}

	/**
	 * Adding the same observer to the same event again has no effect.
	 */
	public synchronized void addObserver(String name, EventObserver o) {
		List<EventObserver> list = observers.get(name);
		if (list == null) {
			list = new ArrayList<EventObserver>();
			observers.put(name, list);
		}
		// contains uses equals, so two observers that are equal by equals count as one.
		if (!list.contains(o)) {
			list.add(o);
		}
	}

	public synchronized void deleteObserver(String name, EventObserver o) {
		List<EventObserver> list = observers.get(name);
		if (list != null) {
			// The list stays in the map even when it is empty; a later notify then loops over
			// nothing.
			list.remove(o);
		}
	}

	public void notifyObservers(String name) {
		notifyObservers(name, null);
	}

	public void notifyObservers(String name, Object data) {
		List<EventObserver> copy;
		synchronized (this) {
			List<EventObserver> list = observers.get(name);
			if (list == null) {
				return;
			}
			// Changes made during delivery take effect at the next notify; an observer removed
			// mid-loop is still called this time.
			copy = new ArrayList<EventObserver>(list);
		}
		for (EventObserver o : copy) {
			// An exception from update stops delivery to the remaining observers and goes back to
			// the notifier.
			o.update(data);
		}
	}
}
