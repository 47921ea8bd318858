package cn.com.evsano.common.lifecycle;

import android.support.v4.app.al;

/**
 * Implemented by TaskQueue and by the hosts that forward to it.
 */
interface TaskDispatcher {

    void flush();

    void dispatch(final al transaction);

    void enqueue(final al transaction);

    void replaceWith(final al transaction);

    void setPending(final al transaction);

}
