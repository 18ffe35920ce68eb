// Stand-in for the Picasso image library's local-file decoder, under the name the app's code calls: decodes a file down to a target size.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class aa {
    /** Target width in pixels. */
    public int naanznn;
    /** Target height in pixels. */
    public int nzahahaas;

    public aa(Context context) {
    }

    Bitmap decode(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int sample = 1;
        while (naanznn > 0 && nzahahaas > 0
                && bounds.outWidth / (sample * 2) >= naanznn && bounds.outHeight / (sample * 2) >= nzahahaas) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
