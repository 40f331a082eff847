/*
 * Keeps one process-wide LRU memory cache, capped at a sixteenth of the VM's maximum heap and
 * weighed by each bitmap's byte count, together with a three-thread download pool and a Handler on
 * the main looper. load tags the view with its url and shows a cached bitmap at once if there is
 * one. Otherwise it shows the placeholder and downloads on the pool. The downloaded bitmap is
 * cached and posted to the main thread, where it is set only if the view's tag still holds that
 * url.
 */
package base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from the web in image views: the placeholder at once, then the picture when it has been
 * downloaded. Pictures stay in memory for the next time.
 */
public class ImageLoader {
    private static final int TIMEOUT_MS = 15000;

    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Loads {@code url} into {@code view}. A view that is given another url before the download ends (a
     * recycled list row) keeps the newer one. An empty url, or a failed download, leaves the placeholder.
     *
     * @param placeholderRes the drawable shown until the picture is there
     */
    public static void load(Context context, final String url, final ImageView view, int placeholderRes) {
        // The tag is set first, even for an empty url, so a download still running for this view
        // from an earlier call finds a different tag and does not overwrite the view.
        view.setTag(R.id.image_loader_url, url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(placeholderRes);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                // The bitmap is cached even if the view has moved on, so the next request for this
                // url is served from memory.
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag(R.id.image_loader_url))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 gives null, and so does a body that
            // BitmapFactory.decodeStream cannot decode.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
