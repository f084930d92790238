/*
 * Every hook except handle has a default: error prints the stack trace, and the two-argument error
 * drops the code and delegates to the one-argument form, so overriding either one is enough.
 */
package cn.com.bravono.taxi.common;

/**
 * The callback of a load: onStart, then handle or error, then complete, all on the main thread.
 */
public abstract class LoadCallback<T> {

	public abstract void handle(T param);

	public void onStart() {
	}

	public void error(Throwable e) {
		e.printStackTrace();
	}

	/** The code is the server's error code, or -1 for a transport failure. */
	public void error(Throwable e, int errorCode) {
		error(e);
	}

	public void complete() {
	}
}
