/*
 * Posted work for tap-to-focus, with two modes picked by kind. Kind 0 treats target as the
 * focus-circle ImageView. It puts the view back at the expected coordinates if something moved it,
 * then fades and scales it in over 200 ms; a kind-0 FocusCircleRunnable logs the end position. Any
 * other kind treats target as MainActivity and runs the long-press timer. It confirms the press is
 * still pending, then either resets manual parameters or moves the exposure and focus lock to the
 * pressed point.
 */
package com.melravel.reefcolor;

import android.view.KeyEvent;
import android.widget.ImageView;

import com.melravel.reefcolor.camera.CameraApi;
import app.camera.ActionRunnable;
import app.camera.ExposureFocusLockKt;
import com.melravel.reefcolor.camera.domain.FocusState;
import app.logging.RenderRegistry;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final KeyEvent.Callback target;
    public final float posX;
    public final float posY;

    public FocusRunnable(KeyEvent.Callback target, float posX, float posY, int kind) {
        this.kind = kind;
        this.target = target;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
            {
                    ImageView view = (ImageView) this.target;
                    RenderRegistry.logger.debug("Focus: In post block - final position check: (" + view.getX() + ", " + view.getY() + ")");

                    // The float comparison is exact, so any drift from the stored coordinates
                    // resets the view before the animation starts. The circle therefore always
                    // animates at posX, posY.
                    if (view.getX() != this.posX || view.getY() != this.posY) {
                        RenderRegistry.logger.info("Focus: Position was reset, setting again - expected (" + this.posX + ", " + this.posY + "), actual (" + view.getX() + ", " + view.getY() + ")");
                        view.setX(this.posX);
                        view.setY(this.posY);
                    }

                    // Animates to full opacity and scale 1.0. The starting alpha and scale are
                    // whatever the view held before this task ran.
                    view.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200L).withStartAction(new ActionRunnable(4)).withEndAction(new FocusCircleRunnable(view, 0)).start();
                }
                break;
            default:
            {
                MainActivity activity = (MainActivity) this.target;
                boolean hasWindowFocus = activity.getBinding().aspectRatioFrameLayout.hasWindowFocus();
                RenderRegistry.logger.debug("Focus: Long press timer triggered at (" + this.posX + ", " + this.posY + "), window focus: " + hasWindowFocus);

                // A null pendingLongPress means the press ended before the timer fired, as the log
                // states. The task then only logs, and longPressTriggered is left unchanged.
                if (activity.pendingLongPress == null) {
                    RenderRegistry.logger.debug("Focus: Long press was cancelled before execution");
                } else {
                    RenderRegistry.logger.debug("Focus: Long press confirmed at (" + this.posX + ", " + this.posY + ")");
                    // This flag is set before the branches below, so it is true even when the
                    // press is later ignored for its position.
                    activity.longPressTriggered = true;

                    // Manual focus mode takes priority. The press resets manual parameters, and no
                    // new lock is made wherever it landed.
                    if (activity.manualFocusMode) {
                        RenderRegistry.logger.debug("Focus: Long press while manual focus mode, resetting all parameters");

                        activity.resetManualParameters();
                    } else if (!activity.isAboveTakePicButton(this.posY, true)) {
                        RenderRegistry.logger.debug("Focus: Long press y=" + this.posY + " not above takePicButton, ignoring");
                    } else {
                        // The layout size is read when the timer fires, so lockFocusAt gets the
                        // frame's current dimensions.
                        int width = activity.getBinding().aspectRatioFrameLayout.getWidth();
                        int height = activity.getBinding().aspectRatioFrameLayout.getHeight();

                        // An existing lock is released before the new one is set. With no
                        // cameraApi the unlock is skipped, but the new lock still proceeds.
                        if (activity.focusLocked) {
                            RenderRegistry.logger.debug("Focus: Long press - unlocking previous lock before establishing new lock");
                            CameraApi camera = activity.cameraApi;
                            if (camera != null) {
                                ExposureFocusLockKt.unlockExposureAndFocus(camera);
                            }
                        }

                        // Clearing a remote AF/AE lock to IDLE keeps the remote state from still
                        // reporting AF_AE_LOCKED once the new lock replaces it.
                        if (activity.remoteFocusState == FocusState.AF_AE_LOCKED) {
                            RenderRegistry.logger.debug("Focus: Long press - resetting remote focus state");

                            activity.remoteFocusState = FocusState.IDLE;
                        }

                        RenderRegistry.logger.debug("Focus: Long press - entering lock mode at new position (" + this.posX + ", " + this.posY + ")");

                        MainActivity.lockFocusAt(activity, this.posX, this.posY, width, height, 32);
                    }
                }
            }
            break;
        }
    }
}
