/*
 * Result callback: handle must be implemented, while error by default ignores the throwable.
 */
package cn.com.bravono.taxi.common;

public abstract class Callback<T> {

	public abstract void handle(T param);

	public void error(Throwable e) {
	}
}
