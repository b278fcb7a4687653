/*
 * The path and size that every photo list entry must give.
 */
package c.a.m.c;

/** A media file shown in a photo list: its path and size in bytes. */
public interface PhotoBase {
    String getPath();

    long getSize();
}
