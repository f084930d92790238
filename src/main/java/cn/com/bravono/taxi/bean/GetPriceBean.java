/*
 * Holds five int values with plain getters and setters and no validation or derived values; being
 * primitives, any field never set reads 0 rather than null.
 */
package cn.com.bravono.taxi.bean;

public class GetPriceBean {
	private int gsf;
	private int tcf;
	private int qtf;
	private int glf;
	private int zfy;
	
	public int getGsf() {
		return gsf;
	}
	public void setGsf(int gsf) {
		this.gsf = gsf;
	}
	public int getTcf() {
		return tcf;
	}
	public void setTcf(int tcf) {
		this.tcf = tcf;
	}
	public int getQtf() {
		return qtf;
	}
	public void setQtf(int qtf) {
		this.qtf = qtf;
	}
	public int getGlf() {
		return glf;
	}
	public void setGlf(int glf) {
		this.glf = glf;
	}
	public int getZfy() {
		return zfy;
	}
	public void setZfy(int zfy) {
		this.zfy = zfy;
	}
}
