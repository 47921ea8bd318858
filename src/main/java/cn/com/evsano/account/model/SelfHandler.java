/*
 * An Android Handler that also carries an alive flag, which callers set and query.
 */
package cn.com.evsano.account.model;

import android.os.Handler;

public class SelfHandler extends Handler{
    private boolean alive;

    public boolean isAlive() {
        return alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

}
