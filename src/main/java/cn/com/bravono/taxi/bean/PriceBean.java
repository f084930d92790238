/*
 * Holds five int values with plain accessors and no checks or computed results; as primitives,
 * fields that are never set read 0, not null.
 */
package cn.com.bravono.taxi.bean;

public class PriceBean {
	private int qbj;
	private int lcf;
	private int dsf;
	private int ytf;
	private int yjf;

	public int getQbj() {
		return qbj;
	}

	public void setQbj(int qbj) {
		this.qbj = qbj;
	}

	public int getLcf() {
		return lcf;
	}

	public void setLcf(int lcf) {
		this.lcf = lcf;
	}

	public int getDsf() {
		return dsf;
	}

	public void setDsf(int dsf) {
		this.dsf = dsf;
	}

	public int getYtf() {
		return ytf;
	}

	public void setYtf(int ytf) {
		this.ytf = ytf;
	}

	public int getYjf() {
		return yjf;
	}

	public void setYjf(int yjf) {
		this.yjf = yjf;
	}
}
