// Stand-in for ProgressManager (me.jessyan.progressmanager): one report of a download's progress.
package me.jessyan.progressmanager.body;

public class ProgressInfo {
    private final long currentbytes;
    private final long contentLength;

    public ProgressInfo(long currentbytes, long contentLength) {
        this.currentbytes = currentbytes;
        this.contentLength = contentLength;
    }

    public long getCurrentbytes() {
        return currentbytes;
    }

    /** Whole percent read, 0 while the length is unknown. */
    public int getPercent() {
        return contentLength <= 0 ? 0 : (int) (currentbytes * 100 / contentLength);
    }
}
