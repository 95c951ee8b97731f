/*
 * Displays one image, whose address comes from the "img_url" extra, in a PhotoView; the toolbar
 * back button finishes the activity. The bitmap is fetched synchronously by Picasso on a
 * background thread and then set on the UI thread.
 */
package com.ixrotix.coinnow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.github.chrisbanes.photoview.PhotoView;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.base.ThemedActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;

public final class PhotoViewActivity extends ThemedActivity {
    private HashMap<Integer, View> viewCache;

    /**
     * Lazy id-to-view cache; a null lookup is stored but repeated on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        ((AppCompatImageButton) findCachedViewById(R.id.btn_toolbar_back)).setOnClickListener(view -> finish());

        // Picasso's get() blocks until the image is loaded, so the load runs off the main thread.
        new Thread(() -> {
            Picasso picasso = Picasso.with(PhotoViewActivity.this);
            Intent intent = PhotoViewActivity.this.getIntent();
            Bundle extras = intent.getExtras();
            final Bitmap bitmap;
            try {
                bitmap = picasso.load(extras.getString("img_url")).get();
            } catch (IOException e) {
                // After an IOException the stack trace is printed and the PhotoView is left
                // without an image.
                e.printStackTrace();
                return;
            }

            // View changes must run on the UI thread, so the bitmap is handed back with
            // runOnUiThread.
            PhotoViewActivity.this.runOnUiThread(() ->
                    ((PhotoView) findCachedViewById(R.id.photo_view)).setImageBitmap(bitmap));
        }).start();
    }
}
