/*
 * Holds a single volatile long, so a write from one thread is visible to reads on other threads.
 */
package u.a.j2.a;

public class e {
    public volatile long sequenceNumber;
}
