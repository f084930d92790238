/*
 * Public fields only, with no logic; whoever handles the offer fills and reads them directly.
 */
package cn.com.bravono.taxi.bean;

/**
 * The update the server offers. patchUrl may be empty, and then the full APK is downloaded.
 */
public class Update {
	public String fullUrl;
	public String patchUrl;
	public int newVersion;
	public boolean force;
	public String msg;
}
