package cn.com.evsano.common.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.am;
import android.support.v4.app.Fragment;
import android.support.v4.app.al;

/**
 * Same queuing as LifecycleActivity, driven by this fragment's own resumed flag.
 */
public class LifecycleFragment extends Fragment implements TaskDispatcher, ResumeAware {

    /**
     * Bound to the looper of the constructing thread, so posts reach the main thread only when the
     * fragment is built there.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Starts true, so dispatches before the first L() run at once.
     */
    private boolean resumed = true;

    private TaskQueue<? extends LifecycleFragment> taskQueue;

    @Override
    public boolean isResumed() {
        return resumed;
    }

    @CallSuper
    @Override
    public void a(Context context) {
        // A queue from an earlier a(Context) is released before a new one is made.
        if (taskQueue != null) {
            taskQueue.release();
        }
        taskQueue = new TaskQueue<>(this);
        super.a(context);
    }

    @CallSuper
    @Override
    public void K() {
        super.K();
        resumed = true;
        // The flag is set before flush because TaskQueue.flush does nothing while not resumed.
        flush();
    }

    @CallSuper
    @Override
    public void L() {
        resumed = false;
        super.L();
    }

    @CallSuper
    @Override
    public void e(Bundle outState) {
        // After e(Bundle), dispatches are queued rather than run.
        resumed = false;
        super.e(outState);
    }

    @CallSuper
    @Override
    public void g() {

        // With the queue null, every dispatch method below becomes a no-op.
        if (taskQueue != null) {
            taskQueue.release();
            taskQueue = null;
        }

        super.g();
    }

    public final void runOnMainThread(Runnable runnable) {
        // Off the main thread the runnable is posted and runs later; on it, it runs before this
        // method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @am
    @Override
    public void flush() {
        if (this.taskQueue != null) {
            this.taskQueue.flush();
        }
    }

    @am
    @Override
    public void dispatch(final al transaction) {
        if (this.taskQueue != null) {
            this.taskQueue.dispatch(transaction);
        }
    }

    @am
    @Override
    public void enqueue(final al transaction) {
        if (this.taskQueue != null) {
            this.taskQueue.enqueue(transaction);
        }
    }

    @am
    @Override
    public void replaceWith(final al transaction) {
        if (taskQueue != null) {
            taskQueue.replaceWith(transaction);
        }
    }

    @am
    @Override
    public void setPending(final al transaction) {
        if (this.taskQueue != null) {
            this.taskQueue.setPending(transaction);
        }
    }

    public String getClassName(){
        return getClass().getName();
    }
}
