/*
 * Adds only a fixed repeat period to LoadCallback; LoopService's task re-posts itself with this
 * period after every run.
 */
package cn.com.bravono.taxi.common;

/**
 * A LoopService task: handle is called on the main thread every period milliseconds.
 */
public abstract class LoopCallback<T> extends LoadCallback<T> {
	public final long period;

	public LoopCallback(long period) {
		this.period = period;
	}
}
