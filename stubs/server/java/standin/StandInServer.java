// Stand-in of the cinema's web servers: the API, each complex's site, the push-key registry, the
// payment portal and the poster images, all on one local port. Answers from stubs/server/data.
package standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /**
     * One request: its method, path, the base URL the client used, the complex whose site it
     * reached (null outside any) and its form fields.
     */
    static class Peticion {
        String metodo;
        String ruta;
        String base;
        String complejo;
        String crudo;
        Map<String, List<String>> form;

        String campo(String nombre) {
            List<String> v = form.get(nombre);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }
    }

    /** One answer: status, content type and body. */
    static class Respuesta {
        final int estado;
        final String tipo;
        final byte[] cuerpo;

        Respuesta(int estado, String tipo, byte[] cuerpo) {
            this.estado = estado;
            this.tipo = tipo;
            this.cuerpo = cuerpo;
        }

        static Respuesta json(JsonElement e) {
            return new Respuesta(200, "application/json; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Respuesta html(String s) {
            return new Respuesta(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A path on a complex's site: /<id_ultracine>/... */
    private static final Pattern SITIO = Pattern.compile("/(\\d+)(/.*)");

    private final HttpServer server;
    private final ExecutorService hilos = Executors.newCachedThreadPool();
    private final Api api;
    private final Paginas paginas;

    // In-memory state: push keys by user code, clients by email, held seats and tickets.
    final Map<String, String> clavesFcm = new ConcurrentHashMap<>();
    final Map<String, Map<String, String>> clientes = new ConcurrentHashMap<>();
    final Map<Integer, Set<String>> butacasReservadas = new ConcurrentHashMap<>();
    final Map<String, Integer> entradasReservadas = new ConcurrentHashMap<>();
    volatile Map<String, List<String>> ultimoPago;

    private StandInServer(int port) throws IOException {
        Datos datos = new Datos(new File("stubs/server/data"));
        api = new Api(this, datos);
        paginas = new Paginas(this, datos, api);
        api.cargarClientes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(hilos);
        server.createContext("/", this::atender);
        server.start();
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        hilos.shutdownNow();
    }

    /** The push keys registered through registrar_clave_gcm.php and not deleted since. */
    public Set<String> getFcmKeys() {
        return Collections.unmodifiableSet(new HashSet<>(clavesFcm.values()));
    }

    /** The clients by email, each with the fields last sent by client/updateClient. */
    public Map<String, Map<String, String>> getClientes() {
        return Collections.unmodifiableMap(clientes);
    }

    /** The fields of the last POST to the payment portal, or null before the first. */
    public Map<String, List<String>> getUltimoPago() {
        return ultimoPago;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + s.getBaseUrl());
        Thread.currentThread().join();
    }

    private void atender(HttpExchange ex) throws IOException {
        Respuesta r;
        try {
            Peticion p = new Peticion();
            p.metodo = ex.getRequestMethod();
            p.ruta = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            p.base = host != null ? "http://" + host : getBaseUrl();
            p.crudo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            p.form = campos(query == null ? "" : query);
            p.form.putAll(campos(p.crudo));
            r = despachar(p);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Respuesta(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (r == null) {
            r = new Respuesta(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.tipo);
        ex.sendResponseHeaders(r.estado, r.cuerpo.length == 0 ? -1 : r.cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.cuerpo);
        }
    }

    private Respuesta despachar(Peticion p) throws IOException {
        String ruta = p.ruta;
        boolean post = p.metodo.equals("POST");
        boolean get = p.metodo.equals("GET");
        // Each complex's site is at its dominio, the base URL followed by the complex's id.
        Matcher sitio = SITIO.matcher(ruta);
        if (sitio.matches() && api.complejo(sitio.group(1), p.base) != null) {
            p.complejo = sitio.group(1);
            ruta = sitio.group(2);
        }
        if (post && ruta.startsWith("/api/") && !ruta.startsWith("/api/public/")) {
            return api.cinexo(ruta.substring(5), p);
        }
        if (get && ruta.startsWith("/api/complejos/") && ruta.endsWith(".php")) {
            return Respuesta.json(api.complejos(ruta.substring(15, ruta.length() - 4), p));
        }
        if (p.complejo != null && ruta.startsWith("/mobile/")) {
            return api.corp(ruta.substring(8), post, p);
        }
        // The push-key registry is only under the version's path.
        String push = "/" + api.version(p).get("version").getAsString() + "app/datos/consultas/notificaciones_push/";
        if (post && ruta.startsWith(push)) {
            return api.fcm(ruta.substring(push.length()), p);
        }
        if (get && ruta.equals("/configTv.php")) {
            return Respuesta.json(api.version(p));
        }
        if (get && ruta.startsWith("/img/") && ruta.endsWith(".png")) {
            return paginas.imagen(ruta.substring(5, ruta.length() - 4));
        }
        return paginas.pagina(ruta, post, p);
    }

    /** Splits a form body or query string; repeated names keep every value in order. */
    static Map<String, List<String>> campos(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        for (String par : s.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int i = par.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
            String v = URLDecoder.decode(i < 0 ? "" : par.substring(i + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }
}
