/*
 * Holds the single shared ClientHolder that passes download states to the main thread.
 */
package app.download;

public final class Dispatchers {
    public static final ClientHolder holder = new ClientHolder();
}
