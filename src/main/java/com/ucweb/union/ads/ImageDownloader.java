/*
 * Fetches an image over HTTP, decodes the body into a Bitmap and passes the outcome to the
 * delegate through answer. A non-success status, a read or decode exception, bytes that
 * BitmapFactory cannot decode (it returns null) and a transport failure all end in onFail. Only a
 * decoded bitmap reaches onSuccess, wrapped in a BitmapDrawable built with the app's resources.
 */
package com.ucweb.union.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ucweb.union.net.HttpCallback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.HttpRequest;
import com.ucweb.union.net.HttpResponse;
import com.ucweb.union.net.SdkException;

/**
 * Downloads and decodes one image; the delegate hears the result on the main thread.
 */
public final class ImageDownloader {
    /**
     * The class has only static members and is not meant to be instantiated.
     */
    private ImageDownloader() {
    }

    public interface Delegate {
        void onSuccess(Drawable drawable);

        void onFail();
    }

    public static void downloadImage(final String url, final Delegate delegate) {
        new HttpClient().newCall(HttpRequest.newBuilder().url(url).build()).enqueue(new HttpCallback() {
            @Override
            public void onResponse(final HttpResponse response) {
                // Stays null on every failure path, and answer turns null into onFail.
                Bitmap bitmap = null;
                try {
                    if (response.isSuccessful()) {
                        final byte[] bytes = response.body.bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (final Exception e) {
                    // reported as a failure below
                }
                // Reached after both a success and a caught exception, so the delegate always
                // hears exactly one result for a response.
                answer(bitmap, delegate);
            }

            @Override
            public void onFailure(final HttpRequest request, final SdkException e) {
                answer(null, delegate);
            }
        });
    }

    private static void answer(final Bitmap bitmap, final Delegate delegate) {
        BannerAdListener.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    delegate.onFail();
                } else {
                    delegate.onSuccess(new BitmapDrawable(BannerAdListener.resources(), bitmap));
                }
            }
        });
    }
}
