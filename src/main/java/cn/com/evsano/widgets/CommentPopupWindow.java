/*
 * A full-width comment input popup that toggles the soft keyboard as it is built and passes the
 * typed text to CommentListener each time it is dismissed. The send button is wired straight to
 * the caller's click listener. The popup closes itself in two cases: when a touch is released
 * above the input container, or when the edit box's on-screen position returns to its recorded
 * anchor after at least two earlier layout changes.
 */
package cn.com.evsano.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.evsano.R;

public class CommentPopupWindow extends PopupWindow {
    private AppCompatEditText editText;
    private View contentView;
    private InputMethodManager inputMethodManager;

    private Context context;
    private Button sendButton;
    private LinearLayout container;
    public CommentPopupWindow(Context context, View.OnClickListener sendListener, CommentListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_input_comment, null);

        container = (LinearLayout) contentView.findViewById(R.id.layout_comment_pop);
        editText = (AppCompatEditText) contentView.findViewById(R.id.edit_comment);
        sendButton = (Button) contentView.findViewById(R.id.btn_send_comment);
        // The edit box's position is read before the popup is shown and kept in anchorY; if that
        // reads 0, the layout listener records the first later position as the anchor instead.
        int[] location = new int[2];
        editText.getLocationOnScreen(location);
        anchorY = location[1];

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility, so a keyboard that is closed when the
        // popup is built is opened here.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可获得焦点
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //点击输入框区域上方时关闭弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int top = container.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, not only the closing
                // ACTION_UP.
                return true;
            }
        });

        sendButton.setOnClickListener(sendListener);

        //输入框回到初始位置（软键盘收起）时关闭弹出框
        editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The first two layout passes never dismiss; from the third on, a return to
                // anchorY does. Example: anchor 1800, the box moves to 1100 and then back to 1800
                // on the third pass, and the popup closes.
                layoutChangeCount++;
                int[] location = new int[2];
                editText.getLocationOnScreen(location);
                int y = location[1];
                if (anchorY == 0) {
                    anchorY = y;
                }else if (layoutChangeCount > 2 && y == anchorY) {
                    dismiss();
                }
            }
        });
    }
    /**
     * Declared after the constructor, but like every field initializer it runs before the
     * constructor body, which then overwrites anchorY.
     */
    private int anchorY = 0;
    private int layoutChangeCount = 0;
    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setCommentText(String text) {
        editText.setText(text);
        // Focus is requested after the text is set so that the edit box takes keyboard input.
        editText.requestFocus();
    }
    public String getCommentText() {
        return editText.getText().toString();
    }
    public InputMethodManager getInputMethodManager() {
        return inputMethodManager;
    }

    private CommentListener listener;
    @Override
    public void dismiss() {
        // Every dismissal (a touch above the container, the layout listener or the caller) hands
        // the current text to listener first, so listener must be non-null.
        listener.onComment(editText.getText().toString());
        // The keyboard is hidden with the edit box's window token while the popup is still
        // showing, before super.dismiss() removes it.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.dismiss();
    }

    public interface CommentListener {
        void onComment(String content);
    }

}
