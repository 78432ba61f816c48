// Stand-in for the AQuery library (com.androidquery): only the image-loading chain the app
// calls, handed on to Picasso 2.5.2.
package com.androidquery;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AQuery {

    private final Context mContext;
    private View mView;
    private int mProgressId;

    public AQuery(Context context) {
        mContext = context;
    }

    public AQuery id(View view) {
        mView = view;
        mProgressId = 0;
        return this;
    }

    /** The drawable shown while the image loads. */
    public AQuery progress(int id) {
        // AQuery takes the id of a progress view here and shows and hides that view. This stub
        // instead uses the id as a placeholder drawable, and only when it is an app resource id.
        mProgressId = id;
        return this;
    }

    /** Loads url into the current ImageView; fallbackId is shown on failure when it is a resource id. */
    public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId) {
        ImageView imageView = (ImageView) mView;
        boolean fallback = isResId(fallbackId);
        if (TextUtils.isEmpty(url)) {
            if (fallback) imageView.setImageResource(fallbackId);
            return this;
        }
        RequestCreator rc = Picasso.with(mContext).load(url);
        if (!memCache) rc.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        if (!fileCache) rc.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        if (targetWidth > 0) rc.resize(targetWidth, 0).onlyScaleDown();
        if (isResId(mProgressId)) rc.placeholder(mProgressId);
        else if (fallback) rc.placeholder(fallbackId);
        if (fallback) rc.error(fallbackId);
        rc.into(imageView);
        return this;
    }

    // App resource ids live in package 0x7f; colour ints and 0 are not ids.
    private static boolean isResId(int id) {
        return id > 0 && (id >>> 24) == 0x7f;
    }
}
