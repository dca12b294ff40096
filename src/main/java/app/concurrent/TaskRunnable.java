/*
 * Packs several unrelated deferred actions into one Runnable, chosen by an integer type; the
 * meaning of target and extra depends on that type. Type 0 hands a finished future's outcome to a
 * callback. Types 1 and 2 pass the target on to picture selector objects. Types 3 to 5 run a pool
 * task or finish a BackgroundTask. Any other type shows a short toast. Each type must be given the
 * object classes its branch casts to, or run throws ClassCastException.
 */
package app.concurrent;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelectorFragment;
import com.luck.picture.lib.PictureSelectorPreviewFragment;
import com.luck.picture.lib.magical.MagicalView;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import app.bridge.ActionDispatcher;
import app.render.CameraRenderHolder;
import auth.AuthFormState;
import com.google.common.util.concurrent.Futures;
import internal.FailureAccess;
import tasks.BackgroundTask;
import threading.NamedThreadFactory;
import toast.ToastManager;

public final class TaskRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object extra;
    public TaskRunnable(int type, Object target, Object extra) {
        this.type = type;
        this.target = target;
        this.extra = extra;
    }
    public TaskRunnable(int type, Object extra, boolean flag, Object target) {
        this.type = type;
        this.extra = extra;
        this.target = target;
    }
    @Override
    public final void run() {
        switch (type) {
            case 0:
                ListenableFuture future;
                FeedbackState callback = (FeedbackState) extra;
                // A future that can report its failure directly sends that failure to the callback
                // without calling getDone and catching an exception.
                if ((future = (ListenableFuture) target) instanceof FailureAccess)
                {
                    Throwable failure = ((FailureAccess) future).tryGetFailure();
                    if (failure != null) {
                        callback.onFailure(failure);
                        return;
                    }
                }
                Object obj = null;
                try {
                    // Futures.getDone requires a completed future. An ExecutionException is
                    // unwrapped so the callback receives the task's own cause. Any other
                    // throwable, for example a cancellation, is passed through unchanged.
                    obj = Futures.getDone(future);
                } catch (ExecutionException exception) {
                    callback.onFailure(exception.getCause());
                    return;
                } catch (Throwable throwable1) {
                    callback.onFailure(throwable1);
                    return;
                }
                // onSuccess is called outside the try, so an exception thrown by the callback is
                // not reported as a failure of the future.
                callback.onSuccess(obj);
                break;

            case 1:
                ((PictureSelectorFragment) extra).J((ArrayList) target);
                break;
            case 2:
                MagicalView magicalView = ((PictureSelectorPreviewFragment) extra).s;
                // The target must hold at least two ints; the first and second are passed in that
                // order.
                int[] values = (int[]) target;
                magicalView.j(values[0], values[1]);
                break;
            case 3:
                NamedThreadFactory factory = (NamedThreadFactory) extra;
                // When the flag is set, this thread's StrictMode policy makes any network access
                // kill the process. The policy is installed before the task runs.
                if (factory.preventNetworkOperations) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }
                try {
                    ((Runnable) target).run();
                } catch (Throwable t) {
                    // Throwables from the task are only logged, and only when the tag is loggable
                    // at error level, so they never leave run.
                    if (Log.isLoggable("GlideExecutor", Log.ERROR)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", t);
                    }
                }
                break;
            case 4:
                BackgroundTask task = (BackgroundTask) extra;
                // onResult is called with the target, then onDone. The failure branch below also
                // calls onDone but never calls onResult.
                task.onResult(target);
                task.onDone();
                break;
            case 5:
                BackgroundTask failedTask = (BackgroundTask) extra;
                // The target must be a Throwable here; it is logged before completion is
                // signalled.
                Log.e("ThreadUtils", "onFail: ", (Throwable) target);
                failedTask.onDone();
                break;

            default:
                ToastManager.getInstance();
                // The toast uses the target's application context, and its text is then kept in a
                // static field as the last message shown.
                Toast.makeText(((Context) target).getApplicationContext(), (String) extra, Toast.LENGTH_SHORT).show();
                AuthFormState.lastToastMessage = (String) extra;
                break;
        }
    }

    @Override
    public String toString() {
        // Only type 0 gets a custom description, built around the callback; every other type uses
        // Object.toString.
        switch (type) {
            case 0:
				CameraRenderHolder helper = new CameraRenderHolder(TaskRunnable.class.getSimpleName());
				ActionDispatcher valueHolder = new ActionDispatcher(2, false);
				((ActionDispatcher)helper.tertiary).extra = valueHolder;
				helper.tertiary = valueHolder;
				valueHolder.target = (FeedbackState)extra;
				return helper.toString();
        }
        return super.toString();
    }
}
