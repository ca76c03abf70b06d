// Stand-in for the Dropbox v1 SDK: transfer progress callback (never called here).
package com.dropbox.client2;

public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);
}
