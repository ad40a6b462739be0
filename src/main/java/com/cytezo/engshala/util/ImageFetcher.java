package com.cytezo.engshala.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images from URLs into ImageViews. Each load runs on a background thread: the bytes come
 * from the disk cache or are downloaded (and then written to the disk cache), decoded down to the
 * image size and kept in the memory cache. The ImageView shows the loading image meanwhile and
 * only gets the result if it still asks for that URL when the load finishes. A failed load leaves
 * the loading image in place.
 */
public class ImageFetcher {
    private static final String TAG = "ImageFetcher";

    /**
     * The load each ImageView currently waits for. Shared by all fetchers, because MainActivity can
     * replace its fetcher while the old one still has loads running. Only used on the main thread.
     */
    private static final Map<ImageView, LoadTask> sPendingLoads = new WeakHashMap<ImageView, LoadTask>();

    private final Resources mResources;
    private final ThreadPoolExecutor mExecutor;
    private final Object mPauseWorkLock = new Object();
    private boolean mPauseWork = false;           // guarded by mPauseWorkLock
    private volatile boolean mExitTasksEarly = false;
    private int mExitGeneration = 0;              // changes with mExitTasksEarly; main thread only
    private volatile int mImageSize;
    private volatile ImageCache mImageCache;
    private int mLoadingImageResId;

    /**
     * @param imageSize width and height in pixels that images are decoded down to
     */
    public ImageFetcher(Context context, int imageSize) {
        mResources = context.getResources();
        mImageSize = imageSize;
        // Each fetcher has its own threads, so loads left paused by a replaced fetcher cannot block
        // this one. Idle threads end after 10 seconds.
        mExecutor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /** Sets the size images are decoded down to by later loads. */
    public void setImageSize(int size) {
        mImageSize = size;
    }

    /** Sets the drawable resource shown while an image loads. */
    public void setLoadingImage(int resId) {
        mLoadingImageResId = resId;
    }

    /**
     * Attaches a cache built from the given parameters. The cache belongs to this fetcher; the
     * fragment manager is not needed for that and is ignored.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    /**
     * Shows the image at url in imageView. An image in the memory cache is set at once; otherwise
     * the loading image is shown and the image is loaded in the background. Main thread only.
     */
    public void loadImage(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        final int size = mImageSize;
        ImageCache cache = mImageCache;
        Bitmap bitmap = cache == null || url == null ? null : cache.getBitmapFromMemCache(size + "|" + url);
        if (bitmap != null) {
            cancelPendingLoad(imageView);
            imageView.setImageDrawable(new BitmapDrawable(mResources, bitmap));
            return;
        }
        if (mLoadingImageResId != 0) {
            imageView.setImageResource(mLoadingImageResId);
        }
        LoadTask pending = sPendingLoads.get(imageView);
        if (pending != null && pending.mFetcher == this && pending.mUrl.equals(url)
                && pending.mSize == size && pending.mGeneration == mExitGeneration) {
            return; // the same image is already on its way
        }
        cancelPendingLoad(imageView);
        if (url != null) {
            LoadTask task = new LoadTask(imageView, url, size);
            sPendingLoads.put(imageView, task);
            task.executeOnExecutor(mExecutor);
        }
    }

    /** While true, loads that have not started yet wait before reading or downloading anything. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            mPauseWorkLock.notifyAll();
        }
    }

    /**
     * While true, running loads end without setting their image, and paused loads are released so
     * they can end. The pause flag itself is left unchanged.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        if (mExitTasksEarly != exitTasksEarly) {
            // Loads started before the change may end without an image, so they must not stand in
            // for new requests of the same URL.
            mExitGeneration++;
        }
        synchronized (mPauseWorkLock) {
            mExitTasksEarly = exitTasksEarly;
            mPauseWorkLock.notifyAll();
        }
    }

    private static void cancelPendingLoad(ImageView imageView) {
        LoadTask pending = sPendingLoads.remove(imageView);
        if (pending != null) {
            pending.cancel(true);
        }
    }

    /**
     * Runs on a background thread. Decodes the bytes cached on disk, or else downloads them (and
     * caches them on disk if they decode). The result goes to the memory cache too. Null on failure.
     */
    private Bitmap fetchBitmap(String url, int size) {
        ImageCache cache = mImageCache;
        byte[] bytes = cache == null ? null : cache.getBytesFromDiskCache(url);
        Bitmap bitmap = bytes == null ? null : decodeSampledBitmap(bytes, size);
        if (bitmap == null && !mExitTasksEarly && (bytes = download(url)) != null) {
            bitmap = decodeSampledBitmap(bytes, size);
            if (bitmap != null && cache != null) {
                cache.addBytesToDiskCache(url, bytes);
            }
        }
        if (bitmap != null && cache != null) {
            cache.addBitmapToMemCache(size + "|" + url, bitmap);
        }
        return bitmap;
    }

    /** Returns the body of a successful GET of url, or null. */
    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e(TAG, "Download of " + url + " failed with HTTP " + code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return ImageCache.readFully(in);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Download of " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Decodes the bytes with the largest power-of-two inSampleSize that keeps both sides at least
     * size pixels. A size of 0 or less decodes at full size.
     */
    private static Bitmap decodeSampledBitmap(byte[] bytes, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = 1;
        while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** One load for one ImageView, which is held weakly so a load never keeps a screen alive. */
    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        final ImageFetcher mFetcher = ImageFetcher.this;
        final int mGeneration = mExitGeneration;
        final WeakReference<ImageView> mImageViewReference;
        final String mUrl;
        final int mSize;

        LoadTask(ImageView imageView, String url, int size) {
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mUrl = url;
            mSize = size;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !mExitTasksEarly && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (mExitTasksEarly || isCancelled() || mImageViewReference.get() == null) {
                return null;
            }
            return fetchBitmap(mUrl, mSize);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageViewReference.get();
            if (imageView == null || sPendingLoads.get(imageView) != this) {
                return; // the view now asks for another image
            }
            sPendingLoads.remove(imageView);
            if (bitmap != null && !mExitTasksEarly) {
                imageView.setImageDrawable(new BitmapDrawable(mResources, bitmap));
            }
        }
    }
}
