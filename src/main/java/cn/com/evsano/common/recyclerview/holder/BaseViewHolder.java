/*
 * A RecyclerView holder whose subclasses fill their item view for the given adapter position.
 */
package cn.com.evsano.common.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);
}
