/*
 * An immutable media entry; getTimestamp and timestampSeconds return the same stored value.
 */
package c.a.m.c;

/** A photo or video found on the device: its file, size, time (seconds) and rank among look-alike photos. */
public class PhotoItem implements PhotoBase {
    private final String path;
    private final long size;
    private final long timestamp;
    private final double score;

    /**
     * Nothing is checked: a null path or a negative size is stored as given.
     */
    public PhotoItem(String path, long size, long timestamp, double score) {
        this.path = path;
        this.size = size;
        this.timestamp = timestamp;
        this.score = score;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long timestampSeconds() {
        return timestamp;
    }

    public double getScore() {
        return score;
    }
}
