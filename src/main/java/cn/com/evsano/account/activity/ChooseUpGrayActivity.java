/*
 * Shows a two-choice sheet whose meaning comes from the "content" extra. For "gender" the two
 * buttons return one of two gender values at once. For "picture" they start either a camera
 * capture into a new file or a gallery pick. The camera's target file is kept in photoFile and
 * saved in onSaveInstanceState, so onActivityResult can still find it if the screen is rebuilt.
 * onActivityResult turns either picture route into a path in headerPath, returns it under "header"
 * when it is non-empty, and finishes.
 */
package cn.com.evsano.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.com.evsano.R;
import cn.com.evsano.account.util.BitmapUtil;

import java.io.File;

public class ChooseUpGrayActivity extends AccountBaseActivity {

    /**
     * Request codes let onActivityResult tell the camera reply from the gallery reply.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PICK_IMAGE = 200;
    /**
     * Mode read once from the launching intent. The button labels and onButtonClick both depend on
     * it being "gender" or "picture".
     */
    private String content;
    private Button upButton;
    private Button belowButton;
    private Button cancelButton;
    private Activity activity;
    /**
     * Where the camera writes its photo. It is set before the camera starts and read back when the
     * camera answers.
     */
    private File photoFile;
    /**
     * Path sent back to the caller. It stays null or empty when a pick yields nothing, and then no
     * result is set.
     */
    private String headerPath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_message_choose_activity_layout);

        initViews();


        activity = this;
        // The camera's file outlives this screen when Android recreates it for the result.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }

        // The launching intent must supply this extra, because both checks below call equals on
        // it.
        content = getIntent().getStringExtra("content");

        if (content.equals("gender")) {
            upButton.setText("男");
            belowButton.setText("女");
        }

        if (content.equals("picture")) {
            upButton.setText("拍照");
            belowButton.setText("从手机相册选择");
        }
    }


    private void initViews() {

        upButton = (Button) findViewById(R.id.choose_up_button);
        belowButton = (Button) findViewById(R.id.choose_bellow_button);
        cancelButton = (Button) findViewById(R.id.cancle_button);

        upButton.setTextColor(Color.parseColor("#09BCC7"));
        belowButton.setTextColor(Color.parseColor("#09BCC7"));
    }


    @Override
    protected void onButtonClick(View v) {

        Intent intent = new Intent();
        if (content.equals("gender")) {

            if (v == upButton) {
                intent.putExtra("gender", "男");
            }

            if (v == belowButton) {
                intent.putExtra("gender", "女");
            }

            // Any tap in gender mode ends here with RESULT_OK. A tap that matched neither choice
            // returns an intent with no "gender" extra.
            setResult(RESULT_OK, intent);
            finish();

        }

        if (content.equals("picture")) {

            if (v == upButton) {

                // The file is created before the camera starts so its Uri can go in EXTRA_OUTPUT.
                // The camera then writes the full image there instead of returning it in the
                // intent.
                photoFile = BitmapUtil.createPhotoFile(activity);
                Uri uri = Uri.fromFile(photoFile);
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(takePhotoIntent, REQUEST_CAMERA);

            }

            if (v == belowButton) {

                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, REQUEST_PICK_IMAGE);

            }
        }

        if (v == cancelButton) {
            finish();
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Camera replies are handled the same way whether or not data is null, because the image
        // is in photoFile. A non-OK result returns without finishing.
        if (requestCode == REQUEST_CAMERA && data == null) {

            if (resultCode != RESULT_OK) {
                return;
            }

            headerPath = photoFile.getAbsolutePath();
        }

        if (requestCode == REQUEST_CAMERA && data != null) {

            if (resultCode != RESULT_OK) {
                return;
            }
            headerPath = photoFile.getAbsolutePath();
        }

        // A gallery reply without data means nothing was picked, so the screen stays open.
        if (requestCode == REQUEST_PICK_IMAGE && data == null) {
            return;
        }

        else if (requestCode == REQUEST_PICK_IMAGE && data != null) {

            if (data.getData() == null) {
                return;
            }

            //get the path of the selected picture
            Uri uri = data.getData();
            // Asks the media provider for the picked image's file path. A null cursor or an empty
            // result leaves headerPath as it was.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(proj[0]);
                headerPath = cursor.getString(columnIndex);
            }
            cursor.close();
        }


        // Only a non-empty path ends the screen with a result. Otherwise the user can choose
        // again.
        if (!TextUtils.isEmpty(headerPath)) {
            Intent intentResult = new Intent();
            intentResult.putExtra("header", headerPath);
            setResult(RESULT_OK, intentResult);
            finish();
        }

    }
}
