/*
 * Shows one movie and lets the user share it as an image with a link. onCreate takes the movie
 * code from a "cod_pelicula" extra or from a "PeliculaId" query parameter of the launch URI. If no
 * current complex name is stored, it sends the user to ComplejosActivity; otherwise a LoadPelicula
 * task fetches the movie off the main thread. onPostExecute stores the result in mPelicula and
 * calls setupUI, which sets the toolbar, the trailer and the schedule fragment; the share and
 * details actions check mPelicula first. Sharing goes from checkPermissions to sharePelicula, then
 * a Picasso load into loadtarget, then handleLoadedBitmap, which saves a file and calls share.
 */
package com.lanmerix.cine.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.CarteleraFragment;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.VideoHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

public class PeliculaActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Also sent as the "FIREBASE_ACTIVITY" extra when a notification launch is redirected to
     * complex selection.
     */
    public static final String TAG = "PELICULA_ACTIVITY";
    /**
     * On Android N and later, getUriForFile uses this authority, and FileProvider throws if no
     * provider is declared under it.
     */
    private static final String AUTHORITY = "com.lanmerix.emax.provider";
    /**
     * Tag under which setupUI adds the schedule fragment to R.id.horarios_container.
     */
    private static final String CARTELERA_FRAGMENT_TAG = "cartelera_fragment";

    private static final int REQUEST_PERMISSIONS_CODE = 1;
    /**
     * Both permissions are checked together, so sharing only runs when both are held.
     */
    public static final String[] ACCESS_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ProgressBar mProgressBar;
    private View mParentLayout;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private FloatingActionButton mFabSharePelicula;
    private Toolbar mToolbar;
    /**
     * Kept in a field because Picasso holds targets weakly, so a target in a local variable could
     * be collected before the bitmap arrives. It is created once and reused by both share paths.
     */
    private Target loadtarget;
    private WebView webView;
    private ImageView ivPlay,ivPreview;
    /**
     * Set by setVideo from VideoHelper, together with mPreview.
     */
    private String mVideo = "";
    private String mPreview = "";
    private Pelicula mPelicula = null;
    /**
     * Kept so onStop can cancel a load that is still running, and onResume start it again.
     */
    private AsyncTask mCurrentTask = null;
    /**
     * True when launched from a deep link with PeliculaId or with PUSH_NOTIFICATION set. It
     * changes the lookup in LoadPelicula, the redirect extra and back navigation.
     */
    private boolean notificationesInApp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing is restored: the schedule fragment is added again once the movie loads, and a
        // restored one would come back without its movie.
        super.onCreate(null);
        setContentView(R.layout.activity_pelicula);

        // -1 means no usable code was found; onCreate then shows only the error snackbar.
        int codPelicula = -1;

        mParentLayout = findViewById(R.id.peliculas_parent_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.pelicula_progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);

        // The explicit extra wins; the launch URI is only read when the extra is absent.
        if (getIntent().hasExtra("cod_pelicula")) {
            codPelicula = getIntent().getExtras().getInt("cod_pelicula");
        }else if(getIntent().getData() != null) {
            Uri data = getIntent().getData();
            if (data.getQueryParameter("PeliculaId") != null) {
                String codigo = data.getQueryParameter("PeliculaId");
                // At most 9 digits keeps Integer.valueOf within int range, since 999999999 is less
                // than 2^31-1. For example "0042" gives 42, while "12a" or the 10-digit
                // "1234567890" give -1.
                codPelicula = codigo.matches("\\d{1,9}") ? Integer.valueOf(codigo) : -1;

                /*Persistimos el PeliculaId para sus futuras consultas*/
                ApplicationData.setPeliculaIdMessaging(getApplicationContext(), codigo);

                notificationesInApp = true;
            }
        }

        // This extra only sets the flag; the code must still come from one of the sources above.
        if(getIntent().hasExtra("PUSH_NOTIFICATION")){
            boolean desdeNotificacion = getIntent().getExtras().getBoolean("PUSH_NOTIFICATION");
            if(desdeNotificacion)
                notificationesInApp = true;
        }

        // Obtenemos el objeto Complejo Actual
        Gson gson = new Gson();
        String nombreComplejo = "";
        // An empty string means no complex is stored, so nombreComplejo stays "" and the redirect
        // below happens.
        String complejoCad = ApplicationData.getComplejoActual(getApplicationContext());
        if (!complejoCad.isEmpty()) {
            Complejo complejoActual = gson.fromJson(complejoCad, Complejo.class);
            nombreComplejo = complejoActual.getNombre();
        }

        // validamos complejo
        if(nombreComplejo != null && nombreComplejo.isEmpty()) {
            Intent i = new Intent(getApplicationContext(), ComplejosActivity.class);

            if(notificationesInApp) {
                i.putExtra("FIREBASE_ACTIVITY", TAG);
            }
            // CLEAR_TASK drops the current task, this activity included, so returning here is
            // enough and no load starts.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

            return;
        }

        if (codPelicula != -1) {
            mCurrentTask =  new LoadPelicula(codPelicula, notificationesInApp).execute();
        } else {
            snackErrorCargarPelicula();
        }
    }

    /**
     * Runs only from onPostExecute, after mPelicula is set. Even with a null movie it hides the
     * progress bar and wires the share button.
     */
    private void setupUI() {
        mProgressBar.setVisibility(View.GONE);
        mFabSharePelicula = (FloatingActionButton) findViewById(R.id.fab_share_pelicula);
        mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.pelicula_collapsing);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_pelicula);
        webView = (WebView) findViewById(R.id.webView);
        ivPlay = findViewById(R.id.ivPlay);
        ivPreview = findViewById(R.id.ivPreview);

        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // With a null movie there is no title, trailer or schedule fragment; only the error
        // snackbar shows.
        if (mPelicula != null) {
            setVideo();
            if (mPelicula.getNombre() != null) {
                mCollapsingToolbar.setTitle(mPelicula.getNombre());
                // The font file must exist in assets, or createFromAsset throws.
                Typeface typeface = Typeface.createFromAsset(getAssets(),
                        "Product Sans Bold.ttf");
                mCollapsingToolbar.setCollapsedTitleTypeface(typeface);
                mCollapsingToolbar.setExpandedTitleTypeface(typeface);
            }
            mCollapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            mCollapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            CarteleraFragment carteleraFragment = new CarteleraFragment();
            // The fragment gets the movie code before it is added, so it is set before the
            // fragment runs.
            carteleraFragment.setCodPelicula(mPelicula.getCodigo());
            getSupportFragmentManager().beginTransaction().add(R.id.horarios_container, carteleraFragment, CARTELERA_FRAGMENT_TAG).addToBackStack(null).commit();
        }

        mFabSharePelicula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing always goes through the permission check first.
                checkPermissions();
            }
        });
    }


    /**
     * Called only when mPelicula is non-null, as checked in onOptionsItemSelected.
     */
    private void irDetallePelicula() {
        Intent intentDetalle = new Intent(PeliculaActivity.this, DetallesPeliculaActivity.class);
        intentDetalle.putExtra("cod_pelicula", mPelicula.getCodigo());
        startActivity(intentDetalle);
    }


    /**
     * LENGTH_INDEFINITE keeps the message visible until it is dismissed or replaced.
     */
    private void snackErrorCargarPelicula() {
        Snackbar.make(mParentLayout, getResources().getString(R.string.msg_error_cargar_peli), Snackbar.LENGTH_INDEFINITE).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pelicula_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the activity but still falls through to super.
        if(id == android.R.id.home) {
            finish();
        }

        // The details item does nothing until the movie has loaded.
        if (id == R.id.action_detalles_pelicula && mPelicula != null) {
            irDetallePelicula();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // When a notification launched this screen as the only activity in its task, MainActivity
        // opens in a fresh task so back does not leave the app.
        if(isTaskRoot() && notificationesInApp) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        finish();
    }

    public void checkPermissions() {
        if (EasyPermissions.hasPermissions(this, ACCESS_PERMISSIONS)) {
            sharePelicula();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_required_message),
                    REQUEST_PERMISSIONS_CODE, ACCESS_PERMISSIONS);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code is not checked; REQUEST_PERMISSIONS_CODE is the only one this activity
        // uses.
        sharePelicula();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what makes it call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only a running task is cancelled, which makes isCancelled() true for the check in
        // onResume. A finished task is left alone and is never restarted. A cancelled AsyncTask
        // does not run onPostExecute.
        if(mCurrentTask!= null &&  mCurrentTask.getStatus() == AsyncTask.Status.RUNNING){
            mCurrentTask.cancel(true);
        }
    }

    private void sharePelicula() {

        // Sharing is a no-op until the movie has loaded.
        if (mPelicula != null) {

            String appTitle = getResources().getString(R.string.app_title);

            // Validamos complejo
            Gson gson = new Gson();
            String nombreComplejo = "";
            String complejoCad = ApplicationData.getComplejoActual(getApplicationContext());
            if (!complejoCad.isEmpty()) {
                Complejo complejoActual = gson.fromJson(complejoCad, Complejo.class);
                nombreComplejo = complejoActual.getNombre();
            }
            // Same complex check as in onCreate, but it restarts from SplashActivity instead.
            if(nombreComplejo != null && nombreComplejo.isEmpty()) {
                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

                return;
            }

            // Expects a JSON array whose first object has a "url". Malformed JSON, an empty array
            // such as "[]", or a missing key all throw, and the placeholder is shared instead.
            String imagesJSON = mPelicula.getImagenes();

            try {
                JSONArray imagenes = new JSONArray(imagesJSON);

                String url = imagenes.getJSONObject(0).getString("url");
                if (!url.isEmpty()) {
                    shareAndLoadImage(url);
                } else {
                    shareDefaultImage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                shareDefaultImage();
            }
        }
    }

    private void shareDefaultImage() {

        // Whichever share path runs first creates the target; both create the same behaviour, so
        // later calls reuse it.
        if (loadtarget == null) {
            loadtarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                    try {
                        handleLoadedBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(final Drawable errorDrawable) {}

                @Override
                public void onPrepareLoad(final Drawable placeHolderDrawable) {}
            };
        }

        // The placeholder drawable goes through the same target, so it is saved and shared exactly
        // like a downloaded image.
        Picasso.with(getApplicationContext())
                .load(R.drawable.placeholder)
                .into(loadtarget);
    }

    private void shareAndLoadImage(final String url) {

        if (loadtarget == null) {
            loadtarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                    try {
                        handleLoadedBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(final Drawable errorDrawable) {}

                @Override
                public void onPrepareLoad(final Drawable placeHolderDrawable) {}
            };
        }

        Picasso.with(getApplicationContext())
                .load(url)
                .into(loadtarget);

    }

    /**
     * Writes the bitmap to the public Pictures directory under a timestamped name, then shares it.
     * A null bitmap writes nothing, shares nothing and returns null. An IOException goes to the
     * target, which logs it.
     */
    private Uri handleLoadedBitmap(final Bitmap bitmap) throws IOException {

        Uri resultUri = null;

        File saveFile = new File(android.os.Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath(), "compartido_" + System.currentTimeMillis() + ".jpg");

        if (bitmap != null) {
            Log.i("Data", "=>"+bitmap);

            // Creates the Pictures directory if it does not exist yet.
            saveFile.getParentFile().mkdirs();

            FileOutputStream outputStream = new FileOutputStream(saveFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.close();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                resultUri = FileProvider.getUriForFile(this, AUTHORITY, saveFile);
            } else {
                resultUri = Uri.fromFile(saveFile);
            }

            share(resultUri);
        }

        return resultUri;
    }

    /**
     * Share image and description
     */
    public void share(Uri uri) {

        String appTitle = getResources().getString(R.string.app_title);
        String appDescription = getResources().getString(R.string.text_cartelera);

        // The stored domain is the base of the link. For example, code 15 gives domain +
        // "/Pelicula.php?idDB=15".
        String baseURL    = ApplicationData.getDominio(getApplicationContext());

        Intent sendIntent = new Intent();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Reads mPelicula without a null check; share is only reached through sharePelicula, which
        // requires a loaded movie.
        sendIntent.putExtra(Intent.EXTRA_TEXT, mPelicula.getNombre() + " - " + appTitle + " | " + appDescription + " - " + baseURL + "/Pelicula.php?idDB=" + String.valueOf(mPelicula.getCodigo()));
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("image/*");

        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_pelicula_via)));
    }


    /**
     * onResume also runs right after onCreate, when the task is not cancelled yet, so nothing
     * starts twice.
     */
    public void onResume() {
        super.onResume();
        // A load cancelled in onStop starts again.
        if (mCurrentTask != null && mCurrentTask.isCancelled()) {
            LoadPelicula cancelada = (LoadPelicula) mCurrentTask;
            // An AsyncTask can only execute once, so a new one is built from the cancelled task's
            // code and flag.
            mCurrentTask = new LoadPelicula(cancelada.mCodPelicula, cancelada.mNotificacionInApp).execute();
        }
    }
    /**
     * When validateUrl returns null, the trailer views stay as the layout defines them.
     */
    private void setVideo() {

        VideoHelper videoHelper = new VideoHelper();
        if(videoHelper.validateUrl(mPelicula.getUrlTrailer())!=null){
            // These getters are read only after validateUrl has returned non-null.
            mPreview = videoHelper.getPreviewImage();
            mVideo = videoHelper.getUrlPlay();
            Picasso.with(this).load(mPreview).into(ivPreview);
                webView.setWebChromeClient(new WebChromeClient());
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.setWebViewClient(new WebViewClient());
                // JavaScript is enabled for the page at mVideo. The preview and play icon are
                // hidden, and the web view shows that URL directly.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new WebChromeClient());
                ivPlay.setVisibility(View.GONE);
                ivPreview.setVisibility(View.GONE);
                webView.loadUrl(mVideo);
                webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds its code and flag in fields so onResume can build a replacement after a cancel.
     */
    private class LoadPelicula extends AsyncTask<Void, Void, Void> {
        private int mCodPelicula = -1;
        private Pelicula pelicula = null;
        private boolean mNotificacionInApp;

        public LoadPelicula(int codPelicula, boolean notificacionInApp) {
            mCodPelicula = codPelicula;
            mNotificacionInApp = notificacionInApp;
        }


        @Override
        protected Void doInBackground(Void... params) {
            PeliculasDAO peliculasDatasource = PeliculasDAO.getInstance(getApplicationContext());

            // For notification launches, getPeliculaUltraId is tried first and getPelicula only if
            // it returns null; other launches use getPelicula alone.
            if(mNotificacionInApp) {
                /*Buscamos la pelicula con el horario vigente*/
                pelicula = peliculasDatasource.getPeliculaUltraId(mCodPelicula);

               /*Si no encontramos peliculas con horario vigente asociadas al identificador entonces volvemos a buscar*/
                if (pelicula == null) {
                    pelicula = peliculasDatasource.getPelicula(mCodPelicula);
                }
            }else{
                pelicula = peliculasDatasource.getPelicula(mCodPelicula);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Assigned before setupUI because setupUI and the menu actions read mPelicula.
            mPelicula = pelicula;

            if (pelicula == null) {
               snackErrorCargarPelicula();
            }

            setupUI();

            /*Limpiamos el identificador de mensajeria*/
            ApplicationData.setPeliculaIdMessaging(getApplicationContext(), null);
        }
    }

}
