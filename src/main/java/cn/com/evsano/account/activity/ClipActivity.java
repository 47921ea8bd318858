/*
 * Lets the user crop a picture chosen earlier and returns the cropped image's path. The source
 * path arrives as the "head_path" extra. onCreate decodes it, corrects its rotation and scales it
 * before giving it to the clip view. On confirm, the clipped bitmap is saved to a file and copied
 * into the cache. The copy's path goes back under "head_path_over".
 */
package cn.com.evsano.account.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.evsano.R;
import cn.com.evsano.account.util.BitmapUtil;
import cn.com.evsano.account.view.ClipImageLayout;

public class ClipActivity extends AccountBaseActivity {

    private Button sureButton;
    private String headerPath;
    private ClipImageLayout clipLayout;
    private Button backButton;
    private LinearLayout backParent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_clip_view_layout);

        headerPath = getIntent().getStringExtra("head_path");

        initViews();

        //show the picked picture in the clip view
        if (!TextUtils.isEmpty(headerPath)) {
            // Each step replaces the previous reference: decode, then rotate, then scale. An empty
            // path skips all of them, so the clip view gets no bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(headerPath);
            bitmap = BitmapUtil.rotateBitmap(bitmap);
            bitmap = BitmapUtil.scaleBitmap(this, bitmap);
            clipLayout.setShowBitmap(bitmap);
        }

        expandTouchArea(backParent, backButton);

    }


    private void initViews() {

        clipLayout = (ClipImageLayout) findViewById(R.id.clip_parent_ll);
        backButton = (Button) findViewById(R.id.lifestyle_clip_image_back_button);
        sureButton = (Button) findViewById(R.id.sure_clip_image_button);

        backParent = (LinearLayout) findViewById(R.id.clip_back_parent);
    }


    @Override
    protected void onButtonClick(View v) {

        if (v == sureButton) {

            //get the localUrl for the clipped bitmap
            Bitmap clipBitmap = clipLayout.getClipBitmap();
            // Two files result, the saved clip and its cached copy. Only the copy's path is
            // returned to the caller.
            String headPath = BitmapUtil.saveBitmapToFile(clipBitmap);
            String headPathOver = BitmapUtil.copyImageToCache(this, headPath);

            Intent intent = new Intent();
            intent.putExtra("head_path_over", headPathOver);
            setResult(RESULT_OK, intent);
            finish();
        }


        if (v == backButton) {
            onBackPressed();
        }

    }
}
