/*
 * A null body becomes an empty array, so getBody never returns null; an array passed in is kept as
 * is, not copied.
 */
package cn.com.bravono.taxi.common;

/**
 * A UDP message to the server: its command (Const) and body. The channel adds the taxi id.
 */
public class SendMsgBean {
	private int cmd;
	private byte[] body;

	public SendMsgBean(int cmd, byte[] body) {
		this.cmd = cmd;
		this.body = body == null ? new byte[0] : body;
	}

	public int getCmd() {
		return cmd;
	}

	public byte[] getBody() {
		return body;
	}
}
