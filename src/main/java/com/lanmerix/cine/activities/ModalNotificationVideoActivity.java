package com.lanmerix.cine.activities;

import android.view.View;
import android.webkit.WebView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.utils.VideoHelper;

/**
 * Modal de una notificación con video: como el de imagen, pero "key_video" es un enlace de
 * YouTube que se reproduce embebido en un WebView.
 */
public class ModalNotificationVideoActivity extends ModalNotificationImageActivity {

    @Override
    protected void mostrarMedia(String url) {
        // The layout is shared with the image modal, so the image view is hidden.
        findViewById(R.id.iv_modal_imagen).setVisibility(View.GONE);
        WebView webView = findViewById(R.id.wv_modal_video);
        webView.setVisibility(View.VISIBLE);
        // JavaScript is enabled for the embedded player.
        webView.getSettings().setJavaScriptEnabled(true);
        VideoHelper videoHelper = new VideoHelper();
        // When validateUrl returns null, nothing is loaded and the WebView stays empty.
        if (videoHelper.validateUrl(url) != null)
            webView.loadUrl(videoHelper.getUrlPlay());
    }
}
