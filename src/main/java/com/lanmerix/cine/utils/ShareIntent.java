/*
 * Builds an ACTION_SEND intent for sharing one movie: a text line with the movie name, app title
 * and a link to its page, optionally upgraded to carry the movie's first image. mostrarShareIntent
 * stores the context and movie, sets the text intent at once and may start an asynchronous Picasso
 * load. When the bitmap arrives, handleLoadedBitmap saves it to a file and pelicualaShareIntent
 * replaces the shareIntent field with an image intent. Both builders read mContext and mPelicula,
 * so those fields must be set first, as mostrarShareIntent does.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Pelicula;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareIntent extends AppCompatActivity {
    private Context mContext;
    private Intent shareIntent;
    /**
     * Kept in a field because Picasso holds its Target only weakly, and without this strong
     * reference the target could be collected before the bitmap arrives. It is created once and
     * reused on later loads.
     */
    private Target loadtarget;
    private Pelicula mPelicula;

    public ShareIntent() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Returns the text-only intent of this pelicula. On the image path, the image share replaces
     * the field later, when Picasso delivers the bitmap; an empty url, a failed load or a JSON
     * error keep the text-only intent.
     */
    public Intent mostrarShareIntent(Context context, Pelicula pelicula) {
        mPelicula = pelicula;
        mContext = context;

        simpleShareIntent();
        try {
            JSONArray json = new JSONArray(mPelicula.getImagenes());
            // Only the first image is used. An empty array makes getJSONObject(0) throw
            // JSONException, and a missing url key makes getString throw, so both cases land in
            // the catch.
            JSONObject imageObjet = json.getJSONObject(0);
            String imagenUrl = imageObjet.getString(Constants.JSON_IMAGE_URL_NAME);
            if(!imagenUrl.isEmpty()) {
                sharedAndLoadImageDetallePelicula(imagenUrl);
            }

        }catch (JSONException e) {
            // Rebuilds the same text-only intent already set above, so the returned value is
            // unchanged by the error.
            simpleShareIntent();
        }
        return shareIntent;
    }

    public void sharedAndLoadImageDetallePelicula(String url) {
        if (loadtarget == null) {
            loadtarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        handleLoadedBitmap(bitmap);
                    }catch (IOException e) {
                        simpleShareIntent();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
        }
        // Starts the load and returns at once; onBitmapLoaded runs later on the main thread.
        Picasso.with(mContext).load(url).into(loadtarget);
    }

    public Uri handleLoadedBitmap(Bitmap bitmap) throws IOException {
        // The timestamp in the name gives every saved bitmap its own file in the public Downloads
        // directory.
        File file = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"share_image_" + System.currentTimeMillis()+".jpg");
        // With a null bitmap nothing is written and the intent is left alone, yet the Uri of the
        // uncreated file is still returned.
        if (bitmap != null) {
            Log.i("Data","=>"+bitmap);
            // Creates the directory if it is absent, so the FileOutputStream can open the file.
            file.getParentFile().mkdirs();
            FileOutputStream outPutStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outPutStream);
            outPutStream.close();
            pelicualaShareIntent(Uri.fromFile(file)) ;
        }
        return Uri.fromFile(file);
    }

    public void pelicualaShareIntent(Uri uri) {
        String tituloApp = mContext.getResources().getString(R.string.app_title);
        String mas_informacion = mContext.getResources().getString(R.string.text_cartelera);
        String DOMINIO = ApplicationData.getDominio(mContext);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // For a movie named N with code 42 this yields "N - <app title> | <cartelera text> -
        // <domain>/Pelicula.php?idDB=42".
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                mPelicula.getNombre()
                        + " - "
                        + tituloApp + " | "
                        + mas_informacion + " - "
                        + DOMINIO
                        + "/Pelicula.php?idDB="
                        + String.valueOf(mPelicula.getCodigo()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        this.shareIntent = shareIntent;
    }

    public void simpleShareIntent() {
        String tituloApp = mContext.getResources().getString(R.string.app_title);
        String mas_informacion = mContext.getResources().getString(R.string.text_cartelera);
        String DOMINIO = ApplicationData.getDominio(mContext);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                mPelicula.getNombre()
                        + " - "
                        + tituloApp + " | "
                        + mas_informacion + " - "
                        + DOMINIO
                        + "/Pelicula.php?idDB="
                        + String.valueOf(mPelicula.getCodigo()));
        this.shareIntent = shareIntent;
    }
}
