// Stand-in for the Umeng share SDK's UMImage: the share thumbnail, from a URL or a bitmap.
// The stand-in share sends nothing, so the image is not kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }
}
