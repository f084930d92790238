/*
 * Kept in EventBus lists; data is whatever the notifier passed, and it may be null.
 */
package cn.com.bravono.taxi.eventbus;

/**
 * Receives the events it was added for. update runs on the thread that notified.
 */
public interface EventObserver {
	void update(Object data);
}
