// Decodes local image files for Picasso, sampled down to the target size: the photo picker's thumbnails and pages.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.BitmapFactory;

public class ScaledFileRequestHandler extends RequestHandler {
    /** Target width in pixels. */
    public int targetWidth;
    /** Target height in pixels. */
    public int targetHeight;

    public ScaledFileRequestHandler(Context context) {
    }

    @Override
    public boolean canHandleRequest(Request data) {
        // Only file URIs; other schemes are left to Picasso's other handlers.
        return "file".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        String path = request.uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds. calculateInSampleSize turns them and the target
        // size into the sample size for the second decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        calculateInSampleSize(targetWidth, targetHeight, options, request);
        return new Result(BitmapFactory.decodeFile(path, options), Picasso.LoadedFrom.DISK);
    }
}
