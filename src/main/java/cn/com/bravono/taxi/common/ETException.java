/*
 * Unchecked, so callers need not declare it. errorCode stays 0 when only a message is given;
 * BookData's request fills it from the reply's error field.
 */
package cn.com.bravono.taxi.common;

/**
 * A failure the server reported (its message and error code), or one the app raises with a
 * message for the user.
 */
public class ETException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public int errorCode;

	public ETException(String msg) {
		super(msg);
	}

	public ETException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}
}
