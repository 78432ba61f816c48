package com.lanmerix.cine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.lanmerix.cine.activities.ComplejosActivity;

import com.lanmerix.cine.daos.ComplejosDAO;
import com.lanmerix.cine.daos.EntradasDAO;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.NotificacionesDAO;
import com.lanmerix.cine.daos.NotificacionesGeofenceDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.daos.PushMessageDAO;
import com.lanmerix.cine.daos.VentasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.CinexoAPI;
import com.lanmerix.cine.remote.CinexoCorpAPI;
import com.lanmerix.cine.remote.ComplejosAPI;
import com.lanmerix.cine.remote.FcmAPI;
import com.lanmerix.cine.remote.VersionAPI;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import retrofit2.Retrofit;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the stand-in of the cinema's servers once and points the app's host settings at it;
 * holds the steps the tests share.
 */
public abstract class StandInTestBase {
    /**
     * Static, so one server is shared by every test in the JVM.
     */
    protected static StandInServer server;
    protected Context mContext;
    /** Background parts of AsyncTasks held back by retenerTareas(). */
    private static final List<Runnable> TAREAS = new ArrayList<>();

    static {
        // Retrofit hands replies to the main thread, as on a device, only when it sees a Dalvik VM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        // Retrofit picks its platform once, on first use. This Builder fixes that choice before
        // any Factory builds a client.
        new Retrofit.Builder();
        // The name is put back so that other code sees the real VM.
        System.setProperty("java.vm.name", vm);
    }

    @Before
    public void apuntarAlServidor() {
        if (server == null) {
            // Port 0 takes any free port; getBaseUrl reports the one chosen.
            server = StandInServer.start(0);
        }
        mContext = RuntimeEnvironment.getApplication();
        olvidarDaos();
        apuntar(mContext, server.getBaseUrl());
    }

    /** The DAO singletons keep the first test's database: each test starts, as a new install, with its own. */
    private static void olvidarDaos() {
        try {
            for (Class<?> dao : new Class<?>[]{ComplejosDAO.class, EntradasDAO.class, EstrenosDAO.class, FuncionesDAO.class,
                    NotificacionesDAO.class, NotificacionesGeofenceDAO.class, PeliculasDAO.class, PushMessageDAO.class, VentasDAO.class}) {
                for (Field f : dao.getDeclaredFields()) {
                    // Final statics are skipped, because setting them through reflection throws.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        // Null makes the next getInstance build a DAO on the current test's
                        // database.
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Settings of every host the app talks to, all on the stand-in server; the site is Complejo Centro's. */
    public static void apuntar(Context context, String base) {
        // Retrofit base URLs need the trailing "/". The dominio has none, because AnunciosResponse
        // adds "/" before each image path.
        ApplicationData.setUrlApi(context, base + "/api/");
        ApplicationData.setIpServer(context, base + "/");
        ApplicationData.setUrlPagos(context, base + "/api/");
        ApplicationData.setDominio(context, base + "/834");
        // The factories are reset after the settings change, so the next client reads the new
        // URLs.
        CinexoAPI.Factory.resetInstance(context);
        CinexoCorpAPI.Factory.resetInstance(context);
        ComplejosAPI.Factory.resetInstance(context);
        VersionAPI.Factory.resetInstance(context);
        FcmAPI.Factory.resetInstance(context);
    }

    /**
     * Runs the main looper, its clock going forward, until the condition holds: replies of the server
     * arrive on other threads, and some work is posted with a delay (Picasso's dispatcher batches).
     */
    public static void esperar(BooleanSupplier condicion) {
        // The wait gives up after 15 seconds of real time.
        long fin = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < fin) {
            // idleFor moves the paused looper's clock forward, so delayed posts run as well.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) {
                return;
            }
            try {
                // Real time for the threads that wait on the server's replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last check, so a condition that turns true at the very end still passes.
        assertTrue("timed out", condicion.getAsBoolean());
    }

    /** From now on the background part of each AsyncTask waits, unstarted, until correrTareas(). */
    protected static void retenerTareas() {
        // The list is static, so tasks held in an earlier test are dropped here.
        TAREAS.clear();
        // The executor only stores each task; nothing runs until correrTareas.
        ShadowPausedAsyncTask.overrideExecutor(TAREAS::add);
    }

    /** Runs the background parts that wait; false, so that esperar() goes on. */
    protected static boolean correrTareas() {
        while (!TAREAS.isEmpty()) {
            // Removing before running means a task queued by another task also runs here, in
            // order.
            TAREAS.remove(0).run();
        }
        // Passed as a condition, it runs the waiting tasks on every poll of esperar.
        return false;
    }

    /** The next activity the app starts. */
    protected static Intent siguiente() {
        final Intent[] intent = new Intent[1];
        // getNextStartedActivity consumes the intent. The array lets the lambda hand it out.
        esperar(() -> (intent[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Opens ComplejosActivity as the app does and waits for its list: while it downloads, the screen holds a choice back. */
    protected static ListView listaDeComplejos() {
        ComplejosActivity complejos = Robolectric.buildActivity(ComplejosActivity.class).setup().get();
        // The progress bar is gone once the download has ended.
        esperar(() -> complejos.findViewById(R.id.pb_complejos).getVisibility() == View.GONE);
        return complejos.findViewById(R.id.lv_complejos);
    }

    /** Chooses the complex in ComplejosActivity as the user does; returns the screen the app goes on to. */
    protected static Intent elegirComplejo(String nombre) {
        ListView lista = listaDeComplejos();
        for (int i = 0; i < lista.getCount(); i++) {
            // The item is compared with the name, so it matches only when the adapter's items are
            // equal Strings.
            if (nombre.equals(lista.getItemAtPosition(i))) {
                // The click gets a freshly built row view, with the position also passed as the
                // id.
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
                return siguiente();
            }
        }
        // A name not in the list fails the test, with the name as the message.
        throw new AssertionError(nombre);
    }

    /** The row at the position, once the list has it and is laid out. */
    protected static RecyclerView.ViewHolder fila(RecyclerView lista, int posicion) {
        esperar(() -> {
            // A detached RecyclerView does not lay itself out, so each poll measures it. 1080x5000
            // leaves room to bind the rows.
            lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            lista.layout(0, 0, 1080, 5000);
            return lista.findViewHolderForAdapterPosition(posicion) != null;
        });
        return lista.findViewHolderForAdapterPosition(posicion);
    }

    /** When the list has n rows, the row whose TextView id shows the text. */
    protected static View fila(RecyclerView lista, int n, int id, String texto) {
        // The wait is for the row count first; then each row is laid out and checked.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == n);
        for (int i = 0; i < n; i++) {
            RecyclerView.ViewHolder fila = fila(lista, i);
            if (texto.equals(texto(fila, id))) {
                return fila.itemView;
            }
        }
        throw new AssertionError(texto);
    }

    /** A list like the app's, in the screen's context, that shows the adapter. */
    protected static RecyclerView listaCon(Context pantalla, RecyclerView.Adapter<?> adaptador) {
        RecyclerView lista = new RecyclerView(pantalla);
        lista.setLayoutManager(new LinearLayoutManager(pantalla));
        lista.setAdapter(adaptador);
        return lista;
    }

    /** A new row of the list's adapter, bound to each position in turn as the list does when it reuses a row. */
    protected static RecyclerView.ViewHolder reusar(RecyclerView lista, int... posiciones) {
        // View type 0 is always asked for.
        return enlazar(lista, lista.getAdapter().createViewHolder(lista, 0), posiciones);
    }

    /** Binds the row again to each position in turn. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static RecyclerView.ViewHolder enlazar(RecyclerView lista, RecyclerView.ViewHolder fila, int... posiciones) {
        // Raw cast, because a wildcard adapter can't take the ViewHolder.
        for (int posicion : posiciones) ((RecyclerView.Adapter) lista.getAdapter()).bindViewHolder(fila, posicion);
        return fila;
    }

    /** The text of the row's TextView id. */
    protected static String texto(RecyclerView.ViewHolder fila, int id) {
        return ((TextView) fila.itemView.findViewById(id)).getText().toString();
    }

    /** The first view, in the tree from vista, that meets the condition. */
    protected static View buscarVista(View vista, Predicate<View> condicion) {
        if (condicion.test(vista)) return vista;
        // Depth-first: a view is tested before its children, and children in order.
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            View hallada = buscarVista(((ViewGroup) vista).getChildAt(i), condicion);
            if (hallada != null) return hallada;
        }
        return null;
    }

    /**
     * Opens the screen, and the user leaves it and comes back while its loads still wait; then
     * they run. Returns the screen.
     */
    protected static <T extends Activity> T salirYVolverDuranteLaCarga(Class<T> pantalla, Intent intent) {
        retenerTareas();
        // setup runs create, start and resume. The screen is then paused and stopped before any
        // held background part has run.
        ActivityController<T> controller = Robolectric.buildActivity(pantalla, intent).setup().pause().stop();
        // Only tasks queued during the first opening wait in TAREAS; the comeback runs with the
        // override lifted.
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.restart().resume();
        // The held loads finish after resume, on the screen that came back.
        correrTareas();
        return controller.get();
    }

    /** The view of the screen, snackbars included, that shows the text; null if none does. */
    protected static View textoEnPantalla(Activity actividad, String texto) {
        // Searching from the decor view includes snackbars. contentEquals matches styled text as
        // well as plain strings.
        return buscarVista(actividad.getWindow().getDecorView(),
                v -> v instanceof TextView && texto.contentEquals(((TextView) v).getText()));
    }

    /** Reads back with zxing the barcode or QR code the image shows. */
    protected static String leer(ImageView imagen, Reader lector) throws Exception {
        // The image must hold a BitmapDrawable; any other drawable makes this cast throw.
        Bitmap bmp = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
        int[] pixeles = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixeles, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        RGBLuminanceSource fuente = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixeles);
        // decode throws when it finds no code in the image.
        return lector.decode(new BinaryBitmap(new HybridBinarizer(fuente))).getText();
    }

    /** The code of the redeem dialog (CodigoCanjeFragment, tag "") open in the activity. */
    protected static String codigoMostrado(AppCompatActivity actividad) throws Exception {
        esperar(() -> actividad.getSupportFragmentManager().findFragmentByTag("") != null);
        ImageView barras = actividad.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.img_barcode);
        // The barcode view becomes visible only once the code has been drawn into it.
        esperar(() -> barras.getVisibility() == View.VISIBLE);
        return leer(barras, new MultiFormatReader());
    }
}
