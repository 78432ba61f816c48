/*
 * Static helpers with no shared state: duration text from minutes, login checks, copying an
 * Estreno into a Pelicula, email and version strings, date differences and YouTube id extraction.
 * Each method reads only its arguments, Context resources or ApplicationData.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.models.Pelicula;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {


    public static String minutosToHorasString(Context context, int minutos) {
        // Splits the input into whole hours and a remainder. For example, 125 gives 2 and 5,
        // rendered as "2 <horas> 5 <minutos>" with the plural strings, and a value of 1 picks the
        // singular string. An input of 0 or any negative number gives "", since neither part is
        // above zero.
        int horas = minutos / 60;
        int minutes = minutos % 60;

        String res = "";

        if (horas > 0) {
            if (horas > 1)
                res = String.valueOf(horas) + " " + context.getResources().getString(R.string.text_duracion_horas);
            else
                res = String.valueOf(horas) + " " + context.getResources().getString(R.string.text_duracion_hora);
        }

        // Adds the separator whenever an hour part exists, so an exact hour such as 60 returns the
        // hour text followed by a space.
        if (!res.isEmpty())
            res += " ";

        if (minutes > 0)
            if (minutes > 1)
                res += String.valueOf(minutes) + " " + context.getResources().getString(R.string.text_duracion_minutos);
            else
                res += String.valueOf(minutes) + " " + context.getResources().getString(R.string.text_duracion_minuto);

        return res;
    }


    /**
     * Mediante esta función se valida si se debería iniciar sesión en base a:
     * 1- Si el dispositivo no tiene google play services disponibles, no se debería mostrar.
     * 2- El usuario ya completó o saltó el inicio de sesión?
     */
    public static boolean shouldLogIn(Context context){
        // playservices
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        boolean isAvailable = result == ConnectionResult.SUCCESS;
        // Login is offered only when Play Services report SUCCESS and the stored registration
        // email is empty; any other status suppresses it.
        boolean sinEmailRegistro = ApplicationData.getRegistrationEmail(context).equals("");

        return isAvailable && sinEmailRegistro;
    }

    /**
     * Mediante esta función se valida si el usuario completo el inicio de sesión o ingreso un email.
     */
    public static boolean isLogIn(Context context){
        return ApplicationData.getUserEmail(context)!=null && !ApplicationData.getUserEmail(context).isEmpty();
    }

    public static Pelicula estrenoToPelicula(Estreno estreno){
        Pelicula peli = null;
        // A null Estreno yields null. Otherwise ten fields are copied and every other Pelicula
        // field keeps its default.
        if (estreno != null) {
            peli = new Pelicula();
            peli.setCartelera(estreno.getCartelera());
            peli.setClasificacion(estreno.getClasificacion());
            peli.setTipo(estreno.getTipo());
            peli.setNombre(estreno.getNombre());
            peli.setImagenes(estreno.getImagenes());
            peli.setSinopsis(estreno.getSinopsis());
            peli.setCodigo(estreno.getCodigo());
            peli.setGenero(estreno.getGenero());
            peli.setDuracion(estreno.getDuracion());
            peli.setUrlTrailer(estreno.getUrlTrailer());
        }
        return peli;
    }

    public static boolean isEmailValid(String email) {

        // Null and empty input return false before Android's EMAIL_ADDRESS pattern is matched
        // against the whole string.
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getAppVersion(Context mContext) {
        PackageInfo pInfo = null;
        String version = "";

        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Gives "v" plus versionName, such as "v1.4"; if the lookup fails the result stays "".
            version = "v" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // The result is positive when date2 is later. TimeUnit.convert truncates toward zero, so
        // 36 hours converted to DAYS gives 1.
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    public static String getYoutubeVideoId(String youtubeUrl)
    {

        String video_id="";
        try {
            // The lookbehind patterns return everything after the prefix, query included, so a
            // watch link ending "v=abc&t=5" yields "abc&t=5". The embed form is tried first. With
            // no match, or a null url whose matcher throws, the result is "".
            String expression = "(?<=www.youtube.com/embed/).*";

            String expressionEs = "(?<=www.youtube.com/watch\\?v=).*";

            Pattern compiledPattern = Pattern.compile(expression);

            Pattern compiledPattern2 = Pattern.compile(expressionEs);

            Matcher matcher = compiledPattern.matcher(youtubeUrl);

            Matcher matcher2 = compiledPattern2.matcher(youtubeUrl);


            if(matcher.find()){
                video_id = matcher.group(0);
            } else if(matcher2.find()) {
                video_id = matcher2.group(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return video_id;
    }


}
