/*
 * Runnable that calls execute() on its owner's pendingAction when run. Both kind values take the
 * same path, so kind does not change what runs. The field is read at run time, so whatever action
 * the owner holds at that moment is the one executed.
 */
package app.camera2;

/**
 * Runs the pending action of a {@link CameraController2}.
 */
public final class DelayedTaskRunnable implements Runnable {

    public final int kind;

    public final CameraController2 owner;

    public DelayedTaskRunnable(CameraController2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                this.owner.pendingAction.execute();
                return;
            }
            default: {
                this.owner.pendingAction.execute();
                return;
            }
        }
    }
}
