// Stand-in for the Sketch image library's image view: loads a URL off the main thread, shows the options' failure image on failure.
package me.panpf.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.panpf.sketch.hnahszh.ahz;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SketchImageView extends ImageView {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ahz options = new ahz();
    private boolean showDownloadProgress;
    private Object pending;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ahz getOptions() {
        return options;
    }

    public void setOptions(ahz options) {
        this.options = options == null ? new ahz() : options;
    }

    public void setShowDownloadProgressEnabled(boolean enabled) {
        showDownloadProgress = enabled;
    }

    public void displayResourceImage(int resId) {
        pending = null;
        setImageResource(resId);
    }

    public void displayImage(final String url) {
        final Object request = new Object();
        pending = request;
        setImageDrawable(null);
        final ahz opts = options;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful()) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                if (bitmap != null && opts.processor != null) {
                    bitmap = opts.processor.process(bitmap);
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending != request) {
                            return;
                        }
                        pending = null;
                        if (result != null) {
                            setImageBitmap(result);
                        } else if (opts.errorImage != 0) {
                            setImageResource(opts.errorImage);
                        }
                        invalidate();
                    }
                });
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDownloadProgress && pending != null) {
            canvas.drawColor(0x33000000);
        }
    }
}
