/*
 * Activity base that routes fragment transactions through a TaskQueue. Transactions commit at once
 * while the activity is resumed; from onPause or onSaveInstanceState they are held until the next
 * onResume. The queue lives from onCreate to onDestroy, and outside that span every dispatcher
 * method does nothing.
 */
package cn.com.evsano.common.lifecycle;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class LifecycleActivity extends AppCompatActivity implements TaskDispatcher, ResumeAware {

    /**
     * Starts true, so dispatches before the first onPause commit immediately.
     */
    private boolean resumed = true;

    private TaskQueue<? extends LifecycleActivity> taskQueue;

    @Override
    public boolean isHostResumed() {
        return resumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The queue is built before super.onCreate, so dispatcher calls made during super.onCreate
        // already have a queue to reach.
        if (taskQueue != null) {
            taskQueue.release();
        }
        taskQueue = new TaskQueue<>(this);

        super.onCreate(savedInstanceState);
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The flag is set first because flush only commits while isHostResumed returns true.
        flush();
    }

    @CallSuper
    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @CallSuper
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The support library throws IllegalStateException on a commit after state is saved, so
        // later dispatches go to the queue instead.
        resumed = false;
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    protected void onDestroy() {

        if (taskQueue != null) {
            taskQueue.release();
            taskQueue = null;
        }

        super.onDestroy();
    }

    @Override
    @UiThread
    public void flush() {
        if (taskQueue != null) {
            taskQueue.flush();
        }
    }

    @UiThread
    @Override
    public void dispatch(final FragmentTransaction transaction) {
        if (taskQueue != null) {
            taskQueue.dispatch(transaction);
        }
    }

    @UiThread
    @Override
    public void enqueue(final FragmentTransaction transaction) {
        if (taskQueue != null) {
            taskQueue.enqueue(transaction);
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
        if (taskQueue != null) {
            taskQueue.setPending(transaction);
        }
    }
}
