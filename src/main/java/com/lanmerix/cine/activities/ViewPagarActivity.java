/*
 * Takes a ticket and combo order from the launching intent, encodes it as a form body, posts it on
 * a background task to the payment API, and shows the returned HTML in a WebView. onCreate reads
 * the extras into fields, builds mQueryString from them, and starts SubmitPostData. That task
 * reads mQueryString and mUrlApiPago and, on success, writes mRespuestaPago. The page is loaded
 * with the API URL as its base, and verMiWeb then routes each navigation: receipt links leave the
 * app, start-page links open MainActivity, and the rest stay in the WebView. mRespuestaPago
 * survives recreation, so the post is not sent again.
 */
package com.lanmerix.cine.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class ViewPagarActivity extends AppCompatActivity {

    private WebView mWebView;

    /**
     * Stays -1 when the extra is absent, and the title then uses the singular label, because only
     * values above 1 take the plural.
     */
    private int cantEntradas = -1;
    private int codPelicula = -1;
    /**
     * Comma-separated ticket counts, sent as cantidadEntradas[] entries in the same order as the
     * pieces of mTarifas.
     */
    private String mCantidadEntradas = "";
    private String mTarifas = "";
    private String mButacasElegidas = "";
    private String mTotalMonto = "";
    private String mIdFuncion = "";
    private String mEmailComprador = "";

    private String mComplejoId = "";
    private String mTitulo = "";
    private String mFecha = "";

    private String mCombosIds = "";
    private String mCombosCantidades = "";
    /**
     * JSON text of an array that holds one inner array per combo. It must parse and have as many
     * entries as mCombosIds and mCombosCantidades, or no combo data is sent.
     */
    private String mCombosPreferenciasJsonArray = "";
    private String mTotalCandy = "";

    private View progressBar = null;

    private String mFinalUrlApiPago = "public/mp/RegistrarNuevaVentaMP.php";
    private String mFinalUrlComprobante = "public/compras/code/html/image.php";
    private String mFinalUrlInicio = "index.php";

    /**
     * Built in onCreate. mUrlApiPago is both the POST target and the base URL for the returned
     * HTML, so relative links in that page resolve against the API.
     */
    private String mUrlApiPago = "";
    /**
     * Form body that SubmitPostData posts. It must be complete before the task starts, because the
     * task reads it on the background thread.
     */
    private String mQueryString = "";
    private String mUrlComprobante = "";
    private String mUrlInicioCinexo = "";
    private String mUrlInicio = "";
    /**
     * HTML from a successful post. It is null until then and is saved in onSaveInstanceState so a
     * recreated screen can show it.
     */
    private String mRespuestaPago = null;
    private CinexoCorpActivity cinexoCorpActivity;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cinexoCorpActivity = (CinexoCorpActivity) getApplication();

        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        setContentView(R.layout.activty_view_pagar);

        // The API URL uses the configured payments base. The receipt URL and one start URL use a
        // fixed host, and the other start URL is the configured domain plus a slash.
        mUrlApiPago = ApplicationData.getUrlPagos(getApplicationContext()) + mFinalUrlApiPago;
        mUrlComprobante = "http://www.portal-pagos.example/api/" + mFinalUrlComprobante;
        mUrlInicioCinexo = "http://www.portal-pagos.example/" + mFinalUrlInicio;
        mUrlInicio = ApplicationData.getDominio(getApplicationContext()) + "/" + mFinalUrlInicio;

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
                // WebView reports progress from 0 to 100, while the window progress bar runs from
                // 0 to 10000, so 50 becomes 5000.
                setProgress(progress * 100);
                if (progress == 100) {
                    setProgressBarIndeterminateVisibility(false);
                    setProgressBarVisibility(false);
                }
            }
        });
        // While the post runs, the progress layout is shown and the WebView hidden. onPageFinished
        // swaps them back, and the failure branch of onPostExecute only hides the progress layout.
        progressBar = findViewById(R.id.layout_progress);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }

        // Each extra is read only when its key is present, so a missing key keeps the field's
        // default of "" or -1.
        if (getIntent().getExtras() != null) {

            Bundle mBundle = getIntent().getExtras();

            if(mBundle.containsKey("complejo_id")) {
                mComplejoId = mBundle.getString("complejo_id");
            }
            if(mBundle.containsKey("cod_pelicula")) {
                codPelicula = mBundle.getInt("cod_pelicula");
            }
            if(mBundle.containsKey("cant_entradas")) {
                cantEntradas = mBundle.getInt("cant_entradas");
            }
            if(mBundle.containsKey("cant_entradas_array")) {
                mCantidadEntradas = mBundle.getString("cant_entradas_array");
            }
            if(mBundle.containsKey("tarifas")) {
                mTarifas = mBundle.getString("tarifas");
            }
            if(mBundle.containsKey("butacas_elegidas")) {
                mButacasElegidas = mBundle.getString("butacas_elegidas");
            }
            if(mBundle.containsKey("total_monto_entradas")) {
                mTotalMonto = mBundle.getString("total_monto_entradas");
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
            if(mBundle.containsKey("array_combos_id")) {
                mCombosIds = mBundle.getString("array_combos_id");
            }
            if(mBundle.containsKey("array_combos_cantidades")) {
                mCombosCantidades = mBundle.getString("array_combos_cantidades");
            }
            if(mBundle.containsKey("array_combos_preferencias")) {
                mCombosPreferenciasJsonArray = mBundle.getString("array_combos_preferencias");
            }
            if(mBundle.containsKey("total_candy")) {
                mTotalCandy = mBundle.getString("total_candy");
            }
        }

        if (getSupportActionBar() != null) {
            ActionBar mActionBar = getSupportActionBar();
            mActionBar.setDisplayHomeAsUpEnabled(true);

            if(cantEntradas > 1){
                mActionBar.setTitle(getResources().getString(R.string.title_view_pagar) + " - " + String.valueOf(cantEntradas) + " " + getResources().getString(R.string.text_entradas_plural));
            }
            else{
                mActionBar.setTitle(getResources().getString(R.string.title_view_pagar) + " - " + String.valueOf(cantEntradas) + " " + getResources().getString(R.string.text_entrada_singular));
            }

            mActionBar.setSubtitle(mEmailComprador);
        }

        // A candy total of "0.0" is sent as "0". Any other text, including "" when the extra is
        // missing, passes through unchanged.
        if(mTotalCandy.equals("0.0")) {

            mTotalCandy = "0";

        }

        // Only the email, and later the uuid and combo preferences, go through Uri.encode; the
        // other values are inserted as they arrive. With show 12, complex 3, total 500, seat A1
        // and candy "0", this starts idFuncion=12&complejo_id=3&emailComprador=... and ends
        // &totalEntradas=500&butacasElegidas=A1&totalCandy=0&ventaMovil=1.
        mQueryString+= "idFuncion="+mIdFuncion+"&complejo_id="+mComplejoId+"&emailComprador="+Uri.encode(mEmailComprador)+"" +
                "&totalEntradas=" + mTotalMonto + "&butacasElegidas=" + mButacasElegidas + "" +
                "&totalCandy=" + mTotalCandy + "&ventaMovil=1";

        // The uuid is the stored user id, or the buyer's email when that id is empty. It is added
        // only if the result is non-empty.
        String mUserID = ApplicationData.getFcmUserId(getApplicationContext());

        if(mUserID.isEmpty()) {

            mUserID = mEmailComprador;

        }

        if(mUserID!=null && !mUserID.isEmpty()) {

            mQueryString+="&uuid="+Uri.encode(mUserID);

        }

        // String.split always returns at least one element, so an empty extra still yields one
        // empty entry. For example, "2,1" gives &cantidadEntradas[]=2&cantidadEntradas[]=1.
        String[] mCantEntradas = mCantidadEntradas.split(",");
        String mParamCantEntradas = "";

        for (int i = 0; i < mCantEntradas.length; i++) {

            mParamCantEntradas+="&cantidadEntradas[]=" + mCantEntradas[i];

        }

        String[] mParamTarifas = mTarifas.split(",");
        String mTarifasParam = "";

        for (int i = 0; i < mParamTarifas.length; i++) {

            mTarifasParam+="&tarifas[]=" + mParamTarifas[i];

        }

        // Fares are appended before ticket counts. Each loop runs at least once, so both strings
        // are non-empty by this point.
        if(!mTarifasParam.isEmpty()) {

            mQueryString +=mTarifasParam;

        }

        if(!mParamCantEntradas.isEmpty()) {

            mQueryString +=mParamCantEntradas;

        }

        // Any parse failure, such as empty preference text or an element that is not an array,
        // jumps to the catch before mParamCombos is appended. The body then carries no combo
        // entries at all.
        try {
            String []mCombosArray = mCombosIds.split(",");
            String []mCombosCantidadesArray = mCombosCantidades.split(",");
            JSONArray mCombosContenidoPreferencias = new JSONArray(mCombosPreferenciasJsonArray);

            String mParamCombos = "";

            // With ids "5,0", counts "2,0" and preferences [[],["x"]], this yields
            // &combos[]=5&cantCombos[]=2&preferenciasCombos[]='' and then &combos[]=&cantCombos[]=
            // followed by the encoded ["x"].
            if(mCombosContenidoPreferencias.length() == mCombosArray.length && mCombosArray.length == mCombosCantidadesArray.length) {

                // Each combo adds its id, quantity and preferences in sequence
                for (int i = 0; i < mCombosContenidoPreferencias.length(); i++) {

                    String mComboId = "";
                    String mComboCantidad = "";

                    // A "0" id or count is sent as an empty value rather than dropped, so the
                    // entry keeps its position in all three arrays.
                    if(!mCombosArray[i].equals("0")) {

                        mComboId = mCombosArray[i];

                    }

                    mParamCombos += "&combos[]=" + mComboId;

                    if(!mCombosCantidadesArray[i].equals("0")) {

                        mComboCantidad = mCombosCantidadesArray[i];

                    }

                    mParamCombos +="&cantCombos[]="+mComboCantidad;

                    String mStringJsonArray = mCombosContenidoPreferencias.getJSONArray(i).toString();

                    // An empty preference array is sent as two single quotes instead of [].
                    if(mStringJsonArray.equals("[]")) {

                        mStringJsonArray = "''";

                    }

                    mParamCombos +="&preferenciasCombos[]="+Uri.encode(mStringJsonArray);

                }
            }

            if(!mParamCombos.isEmpty()) {

                mQueryString +=mParamCombos;

            }

        }
        catch (Exception e) {

            e.printStackTrace();

        }

        Log.i("QUERY_STRING", mQueryString);

        // A recreated screen does not post the purchase again: it shows the page that the one post returned.
        if (savedInstanceState == null)
            new SubmitPostData().execute();
        else {
            // If the earlier post had not returned, the restored value is null. Nothing is then
            // loaded, and the progress layout stays up.
            mRespuestaPago = savedInstanceState.getString("respuesta_pago");
            if (mRespuestaPago != null)
                mWebView.loadDataWithBaseURL(mUrlApiPago, mRespuestaPago, "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("respuesta_pago", mRespuestaPago);
    }

    @Override
    public void onBackPressed() {

        // The back action is reported to the application object on every press, whether or not the
        // WebView has history.
        cinexoCorpActivity.ecomerceTransaction(
                getResources().getString(R.string.trans_terms_back),this.getClass().getSimpleName()
        );
        // Back first steps through pages the WebView has visited. When none are left, MainActivity
        // starts in a new task that clears the current one.
        if (mWebView.canGoBack()) {
            mWebView.goBack();

        }
        else {

            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back, and any other item is left unhandled by
        // returning false.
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

            // The first finished page reveals the WebView, and later pages repeat the same
            // visibility calls.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Receipt links are tested before the start URLs and always open outside the app
            // through ACTION_VIEW. Here getClass() is the inner client, so the reported name is
            // verMiWeb.
            if (url.startsWith(mUrlComprobante)) {
                cinexoCorpActivity.ecomerceTransaction(
                        getResources().getString(R.string.trans_ecomerce_failure),this.getClass().getSimpleName()
                );
                Intent mComprobante = new Intent(Intent.ACTION_VIEW);
                mComprobante.setData(Uri.parse(url));
                startActivity(mComprobante);
                return true;

            }

            // Either start URL opens MainActivity on top of this activity without finishing it.
            if (url.startsWith(mUrlInicio) || url.startsWith(mUrlInicioCinexo)) {
                cinexoCorpActivity.ecomerceTransaction(
                        getResources().getString(R.string.trans_ecomerce_succes),this.getClass().getSimpleName()
                );
                startActivity(new Intent(ViewPagarActivity.this, MainActivity.class));
                return true;

            }

            // Any other link is loaded into this same WebView. Returning true stops the default
            // handling.
            cinexoCorpActivity.ecomerceTransaction(
                    getResources().getString(R.string.trans_voucher),this.getClass().getSimpleName()
            );
            view.loadUrl(url);

            return true;

        }

    }

    /**
     * Runs the purchase POST off the main thread and hands the page to the UI in onPostExecute,
     * which runs on the main thread.
     */
    private class SubmitPostData extends AsyncTask<Void,Void,Void> {

        /**
         * Set from the return value of comprarViaPOST. It is null after a failed post, which sends
         * onPostExecute to the error branch.
         */
        String response="";

        @Override
        protected Void doInBackground(Void... voids) {
            response = comprarViaPOST();
            return null;
        }

        /**
         * Posts mQueryString as a form body to mUrlApiPago and returns the response text. It
         * returns null on any exception, including error statuses, where getInputStream throws.
         */
        public String comprarViaPOST(){

            HttpURLConnection connection=null;
            DataOutputStream outputStream;
            InputStream inputStream;

            String urlParameters =mQueryString;
            try{
                URL url = new URL(mUrlApiPago);

                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length is counted in UTF-8 bytes, the same encoding written below, so
                // multi-byte characters still match the header.
                connection.setRequestProperty("Content-Length", "" +
                Integer.toString(urlParameters.getBytes("UTF-8").length));
                connection.setRequestProperty("Content-Language", "en-US");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Above API level 13, the request asks the server to close the connection after
                // this response.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){

                    connection.setRequestProperty("Connection", "close");
                }

                //Send request
                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(urlParameters.getBytes("UTF-8"));
                outputStream.flush ();
                outputStream.close ();

                //Get Response
                inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                // This local buffer shadows the task's response field; the field is set from the
                // returned string instead.
                StringBuffer response = new StringBuffer();
                String line;
                // readLine drops line endings, and each line gets '\r' appended, so lines in the
                // HTML end with carriage returns.
                while((line = reader.readLine()) != null){
                    response.append(line);
                    response.append('\r');
                }
                reader.close();
                return response.toString();



            }catch (Exception e){

                e.printStackTrace();

            }finally {
                // The connection is released on both success and failure.
                if(connection!=null) {

                    connection.disconnect();

                }
            }
            return null;
        }//end of comprarViaPost method

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(response !=null){

               // Keeping the HTML here lets onSaveInstanceState carry it to a recreated screen.
               mRespuestaPago = response;
               mWebView.loadDataWithBaseURL(mUrlApiPago, response, "text/html", "UTF-8", null);

            }
            else {
                // The post failed: the error replaces the progress screen.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                Snackbar.make(mWebView, getResources().getString(R.string.msg_error_pago), Snackbar.LENGTH_INDEFINITE).show();
            }
        }

    }//end of subClass
}
