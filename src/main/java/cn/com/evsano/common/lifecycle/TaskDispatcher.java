/*
 * Shared operations for committing fragment transactions now or holding them, implemented by
 * TaskQueue and by the hosts that forward to it.
 */
package cn.com.evsano.common.lifecycle;

import android.support.v4.app.FragmentTransaction;

interface TaskDispatcher {

    void flush();

    void dispatch(final FragmentTransaction transaction);

    void enqueue(final FragmentTransaction transaction);

    void replaceWith(final FragmentTransaction transaction);

    void setPending(final FragmentTransaction transaction);

}
