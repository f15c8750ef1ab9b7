// Stand-in for Luban (top.zibin.luban), which is not served here: writes a smaller JPEG copy (long
// side at most 1280 px, quality 80) into the cache directory on one background thread, so results
// come back on the main thread in the order the compressions were launched. A path that is no local
// file (such as a picture's URL) comes back as it is.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Luban {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "luban");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final Context context;
    private File file;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        final File source = file;
        final OnCompressListener l = listener;
        final File cacheDir = context.getCacheDir();
        l.onStart();
        EXECUTOR.execute(() -> {
            try {
                final File out = compress(source, cacheDir);
                main.post(() -> l.onSuccess(out));
            } catch (final Throwable e) {
                main.post(() -> l.onError(e));
            }
        });
    }

    private static File compress(File source, File cacheDir) throws IOException {
        if (!source.isFile()) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            throw new IOException("cannot decode " + source);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longSide / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        File out = new File(cacheDir, "luban_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    private static Bitmap decode(File source, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(source))) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
