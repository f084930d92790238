/*
 * Records the progress of one download as plain mutable fields, shared between the thread that
 * fetches it and the UI that shows its progress. state and the two lengths are volatile, so each
 * side sees the other's latest single write without locking.
 */
package cn.com.bravono.taxi.deltaupdate;

/**
 * One download of DeltaUpdate. state: 0 connecting, 1 downloading, 2 stopped by the user,
 * 3 done, 4 failed; the download thread and the dialog both read and write it.
 */
public class DownloadInfo {
	private String filename;
	private String url;
	private String destPath;
	/**
	 * volatile makes each write visible but does not make a read followed by a write atomic; a
	 * check of state and a later set from two threads can interleave.
	 */
	private volatile int state;
	/**
	 * The fraction of bytes fetched is only meaningful when fullLength is above 0: 512 of 2048 is
	 * 25 percent.
	 */
	private volatile long currentLength;
	private volatile long fullLength;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}

	/** -1 when the server did not say. */
	public long getFullLength() {
		return fullLength;
	}

	public void setFullLength(long fullLength) {
		this.fullLength = fullLength;
	}
}
