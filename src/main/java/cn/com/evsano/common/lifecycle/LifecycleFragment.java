/*
 * Fragment counterpart of the lifecycle activity. It owns a TaskQueue from onAttach to onDetach
 * and forwards each dispatcher call to it, so transactions commit while the fragment is resumed
 * and wait in the queue after onPause or onSaveInstanceState. onResume flushes what waited, in the
 * order it was added. It also offers a helper that runs code on the main thread.
 */
package cn.com.evsano.common.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class LifecycleFragment extends Fragment implements TaskDispatcher, ResumeAware {

    private final Handler mainHandler = new Handler();

    /**
     * Starts true, so dispatches before the first onPause() run at once.
     */
    private boolean resumed = true;

    private TaskQueue<? extends LifecycleFragment> taskQueue;

    @Override
    public boolean isHostResumed() {
        return resumed;
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        // A queue from an earlier onAttach(Context) is released before a new one is made.
        if (taskQueue != null) {
            taskQueue.release();
        }
        taskQueue = new TaskQueue<>(this);
        super.onAttach(context);
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // flush checks isHostResumed, so the flag must be true before this call or nothing is
        // committed.
        flush();
    }

    @CallSuper
    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // After onSaveInstanceState(Bundle), dispatches are queued rather than run.
        resumed = false;
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public void onDetach() {

        // Dropping the queue turns every later dispatcher call on this fragment into a no-op until
        // the next onAttach.
        if (taskQueue != null) {
            taskQueue.release();
            taskQueue = null;
        }

        super.onDetach();
    }

    public final void runOnMainThread(Runnable runnable) {
        // Off the main thread the runnable is posted through mainHandler and runs later; on the
        // main thread it runs before this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @UiThread
    @Override
    public void flush() {
        if (this.taskQueue != null) {
            this.taskQueue.flush();
        }
    }

    @UiThread
    @Override
    public void dispatch(final FragmentTransaction transaction) {
        if (this.taskQueue != null) {
            this.taskQueue.dispatch(transaction);
        }
    }

    @UiThread
    @Override
    public void enqueue(final FragmentTransaction transaction) {
        if (this.taskQueue != null) {
            this.taskQueue.enqueue(transaction);
        }
    }

    @UiThread
    @Override
    public void replaceWith(final FragmentTransaction transaction) {
        if (taskQueue != null) {
            taskQueue.replaceWith(transaction);
        }
    }

    @UiThread
    @Override
    public void setPending(final FragmentTransaction transaction) {
        if (this.taskQueue != null) {
            this.taskQueue.setPending(transaction);
        }
    }

    public String getClassName(){
        // Returns the fully qualified name of the runtime subclass, not LifecycleFragment's.
        return getClass().getName();
    }
}
