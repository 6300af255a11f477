package app.dialog;

/** A screen that WebHandler in mode 1 reports scan results to. */
public interface HostCallback {
}
