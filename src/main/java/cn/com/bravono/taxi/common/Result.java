/*
 * The data constructor leaves error at 0, so ok holds; the error constructor leaves data null.
 */
package cn.com.bravono.taxi.common;

/**
 * A server answer: error 0 with its data, or an error code.
 */
public class Result<T> {
	private int error;
	private T data;

	public Result(T data) {
		this.data = data;
	}

	public Result(int error) {
		this.error = error;
	}

	public boolean ok() {
		return error == 0;
	}

	public T getData() {
		return data;
	}
}
