package cn.com.bravono.taxi.common;

/**
 * A server answer: error 0 with its data, or an error code and message.
 */
public class Result<T> {
	private int error;
	private String msg;
	private T data;

	public Result(T data) {
		this.data = data;
	}

	public Result(int error, String msg) {
		this.error = error;
		this.msg = msg;
	}

	public boolean ok() {
		return error == 0;
	}

	public T getData() {
		return data;
	}
}
