/*
 * A loading dialog that shows an indeterminate spinner, drawn with progress_large, on a padded
 * black frame. The view is built in onCreate, so it is created when the dialog is first shown, not
 * in the constructor.
 */
package cn.com.evsano.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.evsano.R;

public class LoadingDialog extends android.support.v7.app.AlertDialog {


    private Context context;
    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(lp);
        // These padding values are in pixels: 35 left and right, 20 top and bottom.
        frameLayout.setPadding(35, 20, 35, 20);
        frameLayout.setBackgroundColor(Color.BLACK);

        ProgressBar progressBar = new ProgressBar(context);

        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_large));

        progressBar.setIndeterminate(true);
        progressBar.setScrollBarFadeDuration(1000);
        frameLayout.addView(progressBar);
        frameLayout.addView(new ImageView(context));
        setContentView(frameLayout);
    }
}
