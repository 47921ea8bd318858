/*
 * Holds fragment transactions while its owner is not resumed and commits them later, in arrival
 * order. dispatch commits or queues depending on isHostResumed, and enqueue always queues.
 * replaceWith and setPending first drop everything waiting, and flush drains the queue once the
 * host is resumed. A null transaction, or one whose isEmpty() is true, is never committed or
 * stored.
 */
package cn.com.evsano.common.lifecycle;

import android.support.annotation.UiThread;
import android.support.v4.app.FragmentTransaction;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 宿主不在前台时暂存事务，回到前台后再依次执行
 */
public final class TaskQueue<T extends ResumeAware> implements TaskDispatcher {

    private final Queue<FragmentTransaction> queue = new LinkedList<>();

    /**
     * Only isHostResumed is read from the owner.
     */
    private T owner;

    public TaskQueue(T owner) {
        this.owner = owner;
    }

    @UiThread
    @Override
    public void flush() {
        if (owner.isHostResumed()) {
            // The state is checked again before each poll, so if the owner stops being resumed
            // partway through, the rest stays queued.
            while (owner.isHostResumed() && !this.queue.isEmpty()) {
                final FragmentTransaction transaction = this.queue.poll();
                // Null and isEmpty()-true entries are dropped here, not re-queued.
                if (transaction != null && !transaction.isEmpty()) {
                    transaction.commit();
                }
            }
        }
    }

    @UiThread
    @Override
    public void dispatch(final FragmentTransaction transaction) {
        // Example: while paused, dispatch(A) then dispatch(B) queues [A, B]; after resume, flush
        // commits A and then B.
        if (owner.isHostResumed()) {
            if (transaction != null && !transaction.isEmpty()) {
                transaction.commit();
            }
        } else {
            // Null or isEmpty()-true transactions are discarded there, so nothing is queued for them.
            enqueue(transaction);
        }
    }

    @UiThread
    @Override
    public void enqueue(final FragmentTransaction transaction) {
        if (transaction != null && !transaction.isEmpty()) {
            queue.add(transaction);
        }
    }

    /**
     * 清空等待中的事务，前台时直接执行，否则放入队列等待
     */
    @UiThread
    @Override
    public void replaceWith(final FragmentTransaction transaction) {
        // Example: with [A, B] waiting and the host paused, replaceWith(C) leaves [C]; with the
        // host resumed, it empties the queue and commits C.
        if (!this.queue.isEmpty()) {
            this.queue.clear();
        }
        if (!owner.isHostResumed()) {
            if (transaction != null && !transaction.isEmpty()) {
                this.queue.add(transaction);
            }
        } else {
            //已在前台，直接执行
            if (transaction != null && !transaction.isEmpty()) {
                transaction.commit();
            }
        }
    }

    @UiThread
    @Override
    public void setPending(final FragmentTransaction transaction) {
        if (!this.queue.isEmpty()) {
            this.queue.clear();
        }
        // Unlike replaceWith, this queues the transaction even when the host is resumed, so it
        // commits only on the next flush.
        if (transaction != null && !transaction.isEmpty()) {
            this.queue.add(transaction);
        }
    }

    /**
     * 放弃队列里面的所有delayed操作
     * <p/>
     * 一般是在对象销毁的时候调用
     */
    @UiThread
    public void release() {
        if (!this.queue.isEmpty()) {
            this.queue.clear();
            this.owner = null;
        }
    }
}
