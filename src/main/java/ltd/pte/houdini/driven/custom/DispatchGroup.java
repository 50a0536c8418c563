/*
 * Tracks pending work with enter and leave. Whenever leave or notify finds the count at or below
 * zero, it runs the stored callback on the calling thread while holding the lock.
 */
package ltd.pte.houdini.driven.custom;

public class DispatchGroup {
    private int count = 0;
    private Runnable runnable;

    public DispatchGroup() {
        count = 0;
    }

    public synchronized void enter() {
        count++;
    }

    public synchronized void leave() {
        count--;
        notifyGroup();
    }

    public synchronized void notify(Runnable runnable) {
        this.runnable = runnable;
        notifyGroup();
    }

    private void notifyGroup() {
        if (count <= 0 && runnable != null) {
            runnable.run();
        }
    }
}
