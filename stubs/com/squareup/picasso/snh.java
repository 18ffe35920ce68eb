// Stand-in for the Picasso image library's loader, under the names the app's code calls: decodes files off the main thread into image views.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class snh {
    private final aa decoder;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<ImageView, File> pending = new WeakHashMap<>();

    private snh(aa decoder) {
        this.decoder = decoder;
    }

    /** The builder. */
    public static class naanznn_2 {
        private final Context context;
        private aa decoder;

        public naanznn_2(Context context) {
            this.context = context;
        }

        public naanznn_2 naanznn(aa decoder) {
            this.decoder = decoder;
            return this;
        }

        public snh naanznn() {
            return new snh(decoder != null ? decoder : new aa(context));
        }
    }

    /** A request for one file. */
    public class RequestCreator {
        private final File file;

        RequestCreator(File file) {
            this.file = file;
        }

        public void naanznn(final ImageView view) {
            pending.put(view, file);
            if (executor.isShutdown()) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decoder.decode(file);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && !executor.isShutdown() && pending.get(view) == file) {
                                pending.remove(view);
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    public RequestCreator naanznn(File file) {
        return new RequestCreator(file);
    }

    public void hnanhsnz() {
        executor.shutdownNow();
        pending.clear();
    }
}
