/*
 * Opens the payment page as a plain GET in a WebView. onCreate reads the ticket count, show id and
 * email from the intent, appends them as an encoded query to the domain's payment path, and loads
 * the result. verMiWeb then sends receipt links out of the app and start-page links to
 * MainActivity, and keeps every other link in the WebView. No state is saved, so each onCreate
 * loads the URL again.
 */
package com.lanmerix.cine.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;

public class ViewPagarViejaActivity extends AppCompatActivity {

    private WebView mWebView;

    private String mCantidadEntradas = "";
    private String mIdFuncion = "";
    private String mEmailComprador = "";
    private String mTitulo = "";
    private String mFecha = "";

    private View progressBar = null;

    private String mDominio = "";
    /**
     * Each path begins with a slash and is joined to the domain with no separator.
     */
    private String mFinalUrlApiPago = "/mp/RegistrarNuevaVentaMP.php";
    private String mFinalUrlComprobante = "/compras/code/html/image.php";
    private String mFinalUrlInicio = "/index.php";

    private String mUrlApiPago = "";
    private String mUrlComprobante = "";
    private String mUrlInicio = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_view_pagar_vieja);

        mDominio = ApplicationData.getDominio(getApplicationContext());
        mUrlApiPago = mDominio + mFinalUrlApiPago;
        mUrlComprobante = mDominio + mFinalUrlComprobante;
        mUrlInicio = mDominio + mFinalUrlInicio;

        setProgressBarIndeterminateVisibility(true);
        setProgressBarVisibility(true);

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.clearCache(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new verMiWeb());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                System.out.println(progress);
                setProgress(progress * 100);
                if (progress == 100) {
                    setProgressBarIndeterminateVisibility(false);
                    setProgressBarVisibility(false);
                }
            }
        });
        progressBar = findViewById(R.id.layout_progress);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }

        if (getIntent().getExtras() != null) {

            Bundle mBundle = getIntent().getExtras();

            // Here the ticket count arrives as a string extra and is parsed below.
            if(mBundle.containsKey("cant_entradas")) {
                mCantidadEntradas = mBundle.getString("cant_entradas");
            }
            if(mBundle.containsKey("email_comprador")) {
                mEmailComprador = mBundle.getString("email_comprador");
            }
            if(mBundle.containsKey("id_funcion")) {
                mIdFuncion = mBundle.getString("id_funcion");
            }
            if(mBundle.containsKey("titulo_pagar")) {
                mTitulo = mBundle.getString("titulo_pagar");
            }
            if(mBundle.containsKey("fecha_pagar")) {
                mFecha = mBundle.getString("fecha_pagar");
            }
        }

        // A missing or non-numeric count leaves -1, so the title takes the singular label; "3"
        // gives the plural.
        int mCant = -1;

        try {
            mCant = Integer.parseInt(mCantidadEntradas);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The title starts with the date, followed by the count as given and its label.
        if(mCant > 1){
            getSupportActionBar().setTitle(mFecha + " - " + mCantidadEntradas + " " +
                    getResources().getString(R.string.text_entradas_plural));
        }
        else{
            getSupportActionBar().setTitle(mFecha + " - " + mCantidadEntradas + " " +
                    getResources().getString(R.string.text_entrada_singular));
        }

        getSupportActionBar().setSubtitle(mEmailComprador);

        mUrlApiPago+= "?cantidadEntradas=" + Uri.encode(mCantidadEntradas) +  "&idFuncion=" + Uri.encode(mIdFuncion) +
                "&emailComprador=" + Uri.encode(mEmailComprador);

        // The uuid is always the email, so it is left out only when the email is null or empty.
        String mUserID = mEmailComprador;

        if(mUserID!=null && !mUserID.isEmpty()) {

            mUrlApiPago+="&uuid="+Uri.encode(mUserID);

        }

        // The same URL is loaded on every onCreate, including after recreation.
        mWebView.loadUrl(mUrlApiPago);

    }

    @Override
    public void onBackPressed() {

        // Back walks the WebView history first. When none is left, MainActivity starts in a new
        // task that clears this one.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {

            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    private class verMiWeb extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Receipt links are tested before the start URL and open outside the app, and no event
            // is reported here.
            if (url.startsWith(mUrlComprobante)) {
                Intent mComprobante = new Intent(Intent.ACTION_VIEW);
                mComprobante.setData(Uri.parse(url));
                startActivity(mComprobante);
                return true;

            }

            // The start page opens MainActivity without finishing this activity, and any other
            // link loads in place.
            if (url.startsWith(mUrlInicio)) {
                startActivity(new Intent(ViewPagarViejaActivity.this, MainActivity.class));
                return true;
            }

            view.loadUrl(url);

            return true;

        }

    }
}
