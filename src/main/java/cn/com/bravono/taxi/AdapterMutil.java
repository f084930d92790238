/*
 * Contract with a single boolean query, isOnMesure, that implementers must answer.
 */
package cn.com.bravono.taxi;

public interface AdapterMutil {
	public boolean isOnMesure();
}
