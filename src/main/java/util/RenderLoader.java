package util;

import callback.RenderCallback;

import dispatch.ResultDispatcher;

import render.RenderResult;

import task.ResourceTask;
import task.TaskRunner;

import android.content.Context;

public final class RenderLoader extends ResourceTask {

    public final int type;

    public final Context context;

    public final String digest;

    public final RenderCallback renderCallback;

    public RenderLoader(Context context, String digest, RenderCallback renderCallback, int type) {
        this.type = type;
        this.context = context;
        this.digest = digest;
        this.renderCallback = renderCallback;
    }

    @Override
    public final Object doInBackground() {
        // Type 0 calls s, and every other value, not just 1, calls x.
        switch (this.type) {
            case 0:
                return com.sensetime.renderlib.a_2.s(this.context, this.digest);
            default:
                return com.sensetime.renderlib.a_2.x(this.context, this.digest);
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        // Both branches register this task, then deliver. The result must be a RenderResult and
        // renderCallback a ResultDispatcher, or a ClassCastException is thrown.
        switch (this.type) {
            case 0:
                RenderResult renderResult = (RenderResult) obj;
                TaskRunner.register(this);
                ((ResultDispatcher) this.renderCallback).deliver(renderResult);
                return;
            default:
                RenderResult renderResult2 = (RenderResult) obj;
                TaskRunner.register(this);
                ((ResultDispatcher) this.renderCallback).deliver(renderResult2);
                return;
        }
    }
}
