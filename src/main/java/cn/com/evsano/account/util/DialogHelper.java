/*
 * Fills a caller-supplied Dialog with a two-button message layout and wires each button to a
 * listener from the caller. The title is removed, then the dialog is shown and made
 * non-cancelable, and only then gets the inflated view before its text and colours are set.
 */
package cn.com.evsano.account.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.evsano.R;

public class DialogHelper {
    public static void showDialog( Context context , Dialog dialog , String mLeftTx , String mRightTx , String mMessage , final View.OnClickListener mLeftClickListener , final View.OnClickListener mRightClickListener) {
        //使用layoutInflater将布局文件填充到Dialog中
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.simple_dialog_layout , null);
        //调用Dialog的接口
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);    //去除标题
        // The no-title feature is requested before show and setContentView, because Android
        // refuses window features once content has been added.
        dialog.show();
        // With cancelable off, the back key does not dismiss the dialog. This helper never
        // dismisses it either, so closing is left to the listeners the caller passes in.
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(view);
        //初始化Dialog的控件
        TextView messageTextView = (TextView) view.findViewById(R.id.dialog_message_textView);
        Button leftButton = (Button) view.findViewById(R.id.dialog_left_buttpn);
        Button rightButton = (Button) view.findViewById(R.id.dialog_right_buttpn);
        rightButton.setTextColor(Color.parseColor("#23d1da"));
        leftButton.setTextColor(Color.parseColor("#56666d"));
        messageTextView.setTextColor(Color.parseColor("#333333"));
        messageTextView.setText(mMessage);
        leftButton.setText(mLeftTx);
        rightButton.setText(mRightTx);
        //设置按钮的监听
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLeftClickListener.onClick(v);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRightClickListener.onClick(v);
            }
        });
    }
}
