package cn.com.evsano.common.lifecycle;

import android.support.annotation.am;
import android.support.v4.app.al;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 宿主不在前台时暂存事务，回到前台后再依次执行
 */
public final class TaskQueue<T extends ResumeAware> implements TaskDispatcher {

    /**
     * FIFO, so queued transactions run in the order they arrived.
     */
    private final Queue<al> queue = new LinkedList<>();

    /**
     * Only isResumed is read from the owner.
     */
    private T owner;

    public TaskQueue(T owner) {
        this.owner = owner;
    }

    @am
    @Override
    public void flush() {
        if (owner.isResumed()) {
            // Rechecked every round, so if the owner stops being resumed mid-drain, the remaining
            // transactions stay queued.
            while (owner.isResumed() && !this.queue.isEmpty()) {
                final al transaction = this.queue.poll();
                // Null and o()-true entries are dropped here, not re-queued.
                if (transaction != null && !transaction.o()) {
                    transaction.h();
                }
            }
        }
    }

    @am
    @Override
    public void dispatch(final al transaction) {
        if (owner.isResumed()) {
            if (transaction != null && !transaction.o()) {
                transaction.h();
            }
        } else {
            // Null or o()-true transactions are discarded there, so nothing is queued for them.
            enqueue(transaction);
        }
    }

    @am
    @Override
    public void enqueue(final al transaction) {
        if (transaction != null && !transaction.o()) {
            queue.add(transaction);
        }
    }

    /**
     * 清空等待中的事务，前台时直接执行，否则放入队列等待
     */
    @am
    @Override
    public void replaceWith(final al transaction) {
        if (!this.queue.isEmpty()) {
            this.queue.clear();
        }
        if (!owner.isResumed()) {
            if (transaction != null && !transaction.o()) {
                this.queue.add(transaction);
            }
        } else {
            //已在前台，直接执行
            if (transaction != null && !transaction.o()) {
                transaction.h();
            }
        }
    }

    @am
    @Override
    public void setPending(final al transaction) {
        if (!this.queue.isEmpty()) {
            this.queue.clear();
        }
        // Unlike replaceWith, this always queues, even while resumed; the transaction waits for
        // the next flush.
        if (transaction != null && !transaction.o()) {
            this.queue.add(transaction);
        }
    }

    /**
     * 放弃队列里面的所有delayed操作
     * <p/>
     * 一般是在对象销毁的时候调用
     */
    @am
    public void release() {
        if (!this.queue.isEmpty()) {
            this.queue.clear();
            this.owner = null;
        }
    }
}
