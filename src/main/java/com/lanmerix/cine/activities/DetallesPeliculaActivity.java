/*
 * Shows the details of one movie, picked by the integer extra "cod_pelicula". LoadPelicula reads
 * the movie through PeliculasDAO off the main thread, then setupUI sets the toolbar title and adds
 * DetallePeliculaFragment with it. The share menu item runs checkPermissions, which calls
 * sharePelicula at once or after EasyPermissions reports a grant. sharePelicula picks an image URL
 * and Picasso loads it into the shared loadtarget, whose callback writes the bitmap to a file in
 * the public Pictures folder and hands its Uri to share, which opens a send chooser. mPelicula
 * stays null until the load finishes, and mCurrentTask is cancelled in onStop and restarted in
 * onResume.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.DetallePeliculaFragment;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Pelicula;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

public class DetallesPeliculaActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private static final String DETALLES_FRAGMENT_TAG = "detalles_pelicula_fragment";
    /**
     * Must match the authority of a FileProvider declared for the app, or getUriForFile in
     * handleLoadedBitmap throws.
     */
    private static final String AUTHORITY = "com.lanmerix.emax.provider";
    /**
     * Passed with the permission request; the grant and deny callbacks ignore it.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Storage access is asked for before sharing, since the shared image is written to the public
     * Pictures directory.
     */
    public static final String[] ACCESS_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Toolbar mToolbar;

    private TextView tvToolbarTitle;

    private FloatingActionButton mFabSharePelicula;

    /**
     * Null until LoadPelicula finishes, and stays null if the DAO found nothing; setupUI,
     * sharePelicula and playTrailer check for null, and share is only reached through
     * sharePelicula's check.
     */
    private Pelicula mPelicula;

    private View mParentLayout;

    /**
     * The running load, kept so onStop can cancel it and onResume can restart it with the same
     * movie code.
     */
    private AsyncTask mCurrentTask = null;

    /**
     * Shared by shareDefaultImage and shareAndLoadImage: whichever runs first creates it and both
     * reuse it. It is held in a field because Picasso keeps only a weak reference to a Target,
     * which could otherwise be collected before the bitmap arrives.
     */
    private Target loadtarget;

    @Override
    public void onCreate(Bundle bundle){
        // Nothing is restored: the fragment is built again once the movie loads, and a restored
        // one would come back without its movie.
        super.onCreate(null);

        setContentView(R.layout.activity_detalle_pelicula);

        mParentLayout = findViewById(R.id.detalle_parent_layout);

        // Revisamos si tiene datos de la pelìcula seleccionada en el intent
        int codPelicula = -1;
        // -1 marks no movie, so an extra that holds -1 also takes the error path.
        if(getIntent().hasExtra("cod_pelicula"))
            codPelicula = getIntent().getExtras().getInt("cod_pelicula");

        if(codPelicula != -1){
            mCurrentTask = new LoadPelicula(codPelicula).execute();
        }else{
            // Mensaje de error al tratar de cargar la pelìcula
            snackErrorCargarPelicula();
        }
    }

    /**
     * Called when the load ends, even if the movie is null: the title then falls back to the
     * default string and the fragment gets a null movie.
     */
    private void setupUI(){

        mToolbar = (Toolbar) findViewById(R.id.toolbar_detalle_pelicula);

        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);

        String tituloDefault = getResources().getString(R.string.title_pelicula_default);

        String titulo = mPelicula != null
                && mPelicula.getNombre() != null
                ? mPelicula.getNombre()
                : tituloDefault;

        tvToolbarTitle.setText(titulo);

        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        DetallePeliculaFragment detallePeliculaFragment = new DetallePeliculaFragment();
        detallePeliculaFragment.setData(mPelicula);

        FragmentManager fm = getSupportFragmentManager();
        // Back finishes the activity directly (see onBackPressed), so the back key does not pop
        // this back stack entry.
        fm.beginTransaction()
                .add(R.id.detalles_container, detallePeliculaFragment, DETALLES_FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.detalle_peli_estreno_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        // Up and back both just finish, returning to the activity that started this one.
        if(id == android.R.id.home){
            finish();
        }

        // Sharing needs storage permissions, so it goes through checkPermissions rather than
        // straight to sharePelicula.
        if(id == R.id.action_share){
            checkPermissions();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        finish();
    }

    /**
     * <p>Muestra el mensaje de error cuando sucede un error al cargar la película actual</p>
     */
    private void snackErrorCargarPelicula(){
        Snackbar.make(mParentLayout,
                getResources().getString(R.string.msg_error_cargar_peli),
                Snackbar.LENGTH_INDEFINITE).show();
    }

    /**
     * Reads the movie with the given code off the main thread; onPostExecute then runs on the main
     * thread, stores it and builds the UI.
     */
    private class LoadPelicula extends AsyncTask<Void, Void, Void> {

        private int mCodPelicula = -1;
        private Pelicula pelicula = null;

        public LoadPelicula(int codPelicula){
            mCodPelicula = codPelicula;
        }

        @Override
        protected Void doInBackground(Void... voids){
            PeliculasDAO peliculasDAO = PeliculasDAO.getInstance(getApplicationContext());
            pelicula = peliculasDAO.getPelicula(mCodPelicula);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid){
            super.onPostExecute(aVoid);

            mPelicula = pelicula;

            if(mPelicula == null){
                snackErrorCargarPelicula();
            }

            setupUI();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();

        // Only a running task is cancelled; onPostExecute does not run after a cancel, so no UI is
        // built for a stopped activity. onResume starts it again.
        if(mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING){
            mCurrentTask.cancel(true);
        }
    }

    /**
     * Does nothing while no movie is loaded. The cinema complex is stored as JSON text; if none is
     * stored, the name stays empty and the app restarts from SplashActivity with a cleared task
     * instead of sharing. A complex whose name is null skips that check, and the share goes ahead.
     */
    private void sharePelicula(){
        if(mPelicula != null){
            String tituloApp = getResources().getString(R.string.app_title);

            String nombreComplejo = "";

            Gson gson = new Gson();

            String strComplejo = ApplicationData.getComplejoActual(getApplicationContext());
            if(!strComplejo.isEmpty()){
                Complejo complejo = gson.fromJson(strComplejo, Complejo.class);
                nombreComplejo = complejo.getNombre();
            }

            if(nombreComplejo != null && nombreComplejo.isEmpty()){
                Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);
                splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(splashIntent);
                return;
            }

            // The image URL is the "url" of the first object in the movie's image JSON array, e.g.
            // [{"url":"a.jpg"}] gives a.jpg. An empty URL or any failure (bad JSON, empty array,
            // missing key) shares the bundled placeholder instead.
            try{
                String url = new JSONArray(mPelicula.getImagenes())
                        .getJSONObject(0)
                        .getString("url");

                if(!url.isEmpty()){
                    shareAndLoadImage(url);
                }else{
                    shareDefaultImage();
                }

            }catch(Exception e){
                e.printStackTrace();

                shareDefaultImage();
            }
        }
    }

    /**
     * Comparte la imágen default de la aplicación
     */
    private void shareDefaultImage(){
        if(loadtarget == null){
            loadtarget = new Target(){
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from){
                    try{
                        handleLoadedBitmap(bitmap);
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }

                // A failed load shares nothing and shows no message.
                @Override
                public void onBitmapFailed(Drawable errorDrawable){
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable){
                }
            };
        }

        // Loads the app's placeholder drawable; onBitmapLoaded then writes it to a file and shares
        // it.
        Picasso.with(getApplicationContext())
                .load(R.drawable.placeholder)
                .into(loadtarget);
    }

    /**
     * Its View parameter fits the signature of a click handler set from a layout.
     */
    public void playTrailer(View v){
        // A missing (null) or empty trailer URL shows the error message.
        if(mPelicula == null || mPelicula.getUrlTrailer() == null || mPelicula.getUrlTrailer().isEmpty()){
            // Mensaje de error al leer la url del trailer
            Snackbar.make(mParentLayout,
                    getResources().getString(R.string.msg_error_trailer),
                    Snackbar.LENGTH_LONG).show();
        }else{
            // Opens the trailer URL in an app that handles ACTION_VIEW; the catch covers cases
            // such as no app being able to open it.
            try{
                Intent videoIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(mPelicula.getUrlTrailer()));

                startActivity(videoIntent);
            }catch(Exception e){
                // Mensaje de error al leer la url del trailer
                Snackbar.make(mParentLayout,
                        getResources().getString(R.string.msg_error_trailer),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shares at once when both storage permissions are held. Otherwise EasyPermissions shows the
     * rationale and asks, and the answer comes back through onRequestPermissionsResult to
     * onPermissionsGranted or onPermissionsDenied.
     */
    public void checkPermissions(){
        if(EasyPermissions.hasPermissions(this, ACCESS_PERMISSIONS)){
            sharePelicula();
        }else{
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_required_message),
                    REQUEST_PERMISSIONS, ACCESS_PERMISSIONS);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms){
        // Runs after the user grants, so the share already asked for goes ahead without a second
        // tap.
        sharePelicula();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms){
        //do nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what lets EasyPermissions call the grant and deny callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Works like shareDefaultImage but loads from the URL; since loadtarget is reused, its
     * callback is whichever of the two was created first, and both do the same thing.
     */
    private void shareAndLoadImage(String imageUrl){
        if(loadtarget == null){
            loadtarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from){
                    try{
                        handleLoadedBitmap(bitmap);
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable){
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable){
                }
            };
        }

        Picasso.with(getApplicationContext())
                .load(imageUrl)
                .into(loadtarget);
    }

    /**
     * Writes the bitmap to a new file named compartido_ plus the current time in milliseconds
     * under the public Pictures directory, so each share gets its own file, then shares its Uri. A
     * null bitmap writes and shares nothing and returns null.
     */
    private Uri handleLoadedBitmap(Bitmap bitmap) throws IOException{
        String path = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+
                         "/compartido_" + System.currentTimeMillis() + ".jpg";
        Uri bmpUri = null;
        File file = new File(path);
        if(bitmap != null){
            Log.i("Data", "=>"+bitmap);
            // Creates the Pictures directory if it is missing, since opening the output stream
            // would fail without it.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // Stored as PNG data; PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                bmpUri = FileProvider.getUriForFile(this, AUTHORITY, file);
            }else{
                bmpUri = Uri.fromFile(file);
            }

            share(bmpUri);
        }

        return bmpUri;
    }

    /**
     * Builds an ACTION_SEND intent with the movie name, app title, a fixed text and a link, e.g.
     * code 42 gives dominio + "/Pelicula.php?idDB=42", plus the image as EXTRA_STREAM.
     */
    public void share(Uri imageFileUri){
        String tituloApp = getResources().getString(R.string.app_title);
        String texto = getResources().getString(R.string.text_cartelera);
        String dominio = ApplicationData.getDominio(getApplicationContext());


        Intent shareIntent = new Intent();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // Lets the receiving app read the FileProvider content Uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                mPelicula.getNombre()+" - "+tituloApp+" | "+
                        texto+" - "+dominio+"/Pelicula.php?idDB="+String.valueOf(mPelicula.getCodigo()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_pelicula_via)));
    }

    @Override
    public void onResume(){
        super.onResume();
        // A load cancelled in onStop starts again.
        if(mCurrentTask != null && mCurrentTask.isCancelled()){
            // The cast recovers the movie code from the cancelled task.
            mCurrentTask = new LoadPelicula(((LoadPelicula) mCurrentTask).mCodPelicula).execute();
        }
    }
}
