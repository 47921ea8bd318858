/*
 * Prepares images for sharing. An avatar loads into a circular view through Glide, and a share
 * thumbnail is built from a URL. The image is downloaded and recompressed as JPEG until it fits
 * MAX_THUMB_BYTES. If the URL is empty or the download fails, the app launcher icon is used
 * instead.
 */
package cn.com.evsano.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.com.evsano.R;

import com.bumptech.glide.RequestManager;
import com.umeng.socialize.media.UMImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareImageHelper {
    /**
     * 32768 bytes, the size a thumbnail must not exceed to be used.
     */
    public static final int MAX_THUMB_BYTES = 32 * 1024;

    public static void loadCircleImage(RequestManager requestManager, final CircleImageView target,
                                       String avatarUrl) {
        // Falls back to icon_check_in when avatarUrl is null, and skips the fade so the image
        // appears at once.
        requestManager.load(avatarUrl).fallback(R.drawable.icon_check_in).dontAnimate().into(target);
    }

    public static UMImage buildShareImage(Context context, String thumbUrl) {
        UMImage result = null;
        if (TextUtils.isEmpty(thumbUrl)){
            result=new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }else {
            // Null from a failed download and an oversize result both lead to the launcher icon
            // below, so the method never returns null.
            byte[] thumbData = downloadJpegBytes(thumbUrl);
            if (thumbData != null && thumbData.length <= MAX_THUMB_BYTES) {
                result = new UMImage(context, BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length));
            }

            if (result ==null){
                result=new UMImage(context, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            }
        }

        return result;
    }

    public static byte[] downloadJpegBytes(String thumbUrl) {
        byte[] result = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(thumbUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bmp = BitmapFactory.decodeStream(is);
            is.close();

            //compress jpeg
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses at quality 100 first, and stops at once if the result already fits.
            int quality = 100;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            // Each pass recompresses at the current quality and then lowers it by 10. The
            // qualities tried run 100, 90 and so on down to 20, and the loop ends when quality
            // reaches 10. If the image is still over 32768 bytes at 20, the oversize bytes are
            // returned and the caller rejects them.
            while (baos.toByteArray().length > MAX_THUMB_BYTES && quality != 10) {
                baos.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                quality -= 10;
            }

            bmp.recycle();

            result=baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Null when the URL is malformed, the connection fails or the stream cannot be decoded.
        return result;
    }

}
