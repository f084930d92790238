/*
 * Callback that DeltaUpdate invokes on the main thread with download progress.
 */
package cn.com.bravono.taxi.deltaupdate;

public interface DownloadListener {
	void update(DownloadInfo dInfo);
}
