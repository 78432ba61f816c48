// Stand-in of the cinema's servers: the HTML pages (terms, home, the legacy sale page, the payment
// portal's order page) and the plain placeholder images of posters, banners and combos.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class Paginas {

    /** The app's return page: it intercepts this URL and goes back to its main screen. */
    private static final String VOLVER_APP = "http://www.portal-pagos.example/index.php";

    private final StandInServer server;
    private final Datos datos;
    private final Api api;
    private final AtomicInteger ordenes = new AtomicInteger();

    Paginas(StandInServer server, Datos datos, Api api) {
        this.server = server;
        this.datos = datos;
        this.api = api;
    }

    /** A solid placeholder PNG whose colour comes from the name; banners are wide, the rest tall. */
    StandInServer.Respuesta imagen(String nombre) throws IOException {
        boolean ancha = nombre.startsWith("banner");
        BufferedImage img = new BufferedImage(ancha ? 640 : 240, ancha ? 320 : 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((nombre.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return new StandInServer.Respuesta(200, "image/png", png.toByteArray());
    }

    StandInServer.Respuesta pagina(String ruta, boolean post, StandInServer.Peticion p) {
        if (post && p.complejo == null && ruta.equals("/api/public/mp/RegistrarNuevaVentaMP.php")) {
            return StandInServer.Respuesta.html(portal(p));
        }
        // The other pages are each complex's own, on its site.
        if (post || p.complejo == null) {
            return null;
        }
        switch (ruta) {
            case "/Terminos.php":
                StringBuilder t = new StringBuilder();
                for (JsonElement x : Api.hijo(datos.objeto("sitio", p.base).getAsJsonObject("terminos"), p.complejo)) {
                    t.append("<p>").append(esc(x.getAsString())).append("</p>");
                }
                return StandInServer.Respuesta.html(html("Terminos y condiciones", t.toString()));
            case "/index.php":
                String nombre = api.complejo(p.complejo, p.base).get("nombre").getAsString();
                return StandInServer.Respuesta.html(html(nombre, "<p>Volviendo a la aplicacion.</p>"));
            case "/mp/RegistrarNuevaVentaMP.php":
                return StandInServer.Respuesta.html(ventaVieja(p));
            default:
                return null;
        }
    }

    /** The legacy sale page (GET with the quantity, showtime and email): shows the order unpaid. */
    private String ventaVieja(StandInServer.Peticion p) {
        JsonObject funcion = api.funcion(p.campo("idFuncion"), p.complejo, p.base);
        String inicio = p.base + "/" + p.complejo + "/index.php";
        if (funcion == null) {
            return html("Funcion inexistente", volver(inicio));
        }
        String cuerpo = funcionHtml(funcion, p.base)
                + "<p>Entradas: " + esc(p.campo("cantidadEntradas")) + "</p>"
                + "<p>Email: " + esc(p.campo("emailComprador")) + "</p>"
                + "<p><b>Estado: PENDIENTE DE PAGO</b></p>"
                + volver(inicio);
        return html("Tu compra", cuerpo);
    }

    /**
     * The payment portal's answer to a new order (its form body): prices the tickets and combos
     * from the data, holds the chosen seats and tickets, and shows the order as unpaid with links
     * back to the app. Nothing is marked paid.
     */
    private String portal(StandInServer.Peticion p) {
        server.ultimoPago = p.form;
        String complejo = p.campo("complejo_id");
        String funcionId = p.campo("idFuncion");
        JsonObject funcion = api.funcion(funcionId, complejo, p.base);
        if (funcion == null) {
            return html("Orden rechazada", "<p>La funcion " + esc(funcionId) + " no existe.</p>" + volver(VOLVER_APP));
        }
        StringBuilder lineas = new StringBuilder();
        double total = 0;
        Map<String, Integer> entradas = new LinkedHashMap<>();
        List<String> tarifas = lista(p, "tarifas[]");
        List<String> cantidades = lista(p, "cantidadEntradas[]");
        for (int i = 0; i < tarifas.size() && i < cantidades.size(); i++) {
            int cantidad = entero(cantidades.get(i));
            JsonObject tarifa = Api.buscar(api.tarifasDe(complejo, p.base), "_id", tarifas.get(i));
            if (cantidad > 0 && tarifa != null) {
                double precio = tarifa.get("precio").getAsDouble();
                entradas.put(tarifas.get(i), cantidad);
                total += precio * cantidad;
                lineas.append(linea(tarifa.get("descripcion").getAsString(), cantidad, precio, ""));
            }
        }
        if (entradas.isEmpty()) {
            return html("Orden rechazada", "<p>La orden no tiene entradas.</p>" + volver(VOLVER_APP));
        }
        List<String> combos = lista(p, "combos[]");
        List<String> cantCombos = lista(p, "cantCombos[]");
        List<String> preferencias = lista(p, "preferenciasCombos[]");
        for (int i = 0; i < combos.size() && i < cantCombos.size(); i++) {
            int cantidad = entero(cantCombos.get(i));
            JsonObject combo = Api.buscar(api.combos(complejo, p.base), "id", combos.get(i));
            if (cantidad > 0 && combo != null) {
                double precio = Double.parseDouble(combo.get("precio").getAsString());
                total += precio * cantidad;
                lineas.append(linea(combo.get("nombre").getAsString(), cantidad, precio,
                        i < preferencias.size() ? preferencias(preferencias.get(i)) : ""));
            }
        }
        String elegidas = p.campo("butacasElegidas");
        List<String> butacas = new ArrayList<>();
        if (!elegidas.isEmpty() && !elegidas.equals("null")) {
            for (String b : elegidas.split(",")) {
                butacas.add(b.trim());
            }
        }
        Set<String> ocupadas = api.ocupadas(funcionId);
        for (String b : butacas) {
            if (ocupadas.contains(b)) {
                return html("Orden rechazada", "<p>La butaca " + esc(b) + " ya no esta libre.</p>" + volver(VOLVER_APP));
            }
        }
        int numero = registrar(funcionId, butacas, entradas);
        String cuerpo = "<p>Orden " + numero + " - " + esc(p.campo("emailComprador")) + "</p>"
                + funcionHtml(funcion, p.base)
                + (butacas.isEmpty() ? "" : "<p>Butacas: " + esc(String.join(", ", butacas)) + "</p>")
                + "<table>" + lineas + "</table>"
                + "<p><b>Total: $" + String.format(java.util.Locale.ROOT, "%.2f", total) + "</b></p>"
                + "<p><b>Estado: PENDIENTE DE PAGO</b></p>"
                + volver(VOLVER_APP + "?orden=" + numero);
        return html("Pago de tu compra", cuerpo);
    }

    /** Holds the seats and the tickets of an order on its showtime. */
    private synchronized int registrar(String funcionId, List<String> butacas, Map<String, Integer> entradas) {
        server.butacasReservadas.computeIfAbsent(Integer.parseInt(funcionId), k -> ConcurrentHashMap.newKeySet()).addAll(butacas);
        for (Map.Entry<String, Integer> e : entradas.entrySet()) {
            server.entradasReservadas.merge(funcionId + ":" + e.getKey(), e.getValue(), Integer::sum);
        }
        return ordenes.incrementAndGet();
    }

    private String funcionHtml(JsonObject funcion, String base) {
        JsonObject pelicula = api.pelicula(funcion.get("funciones_pelicula").getAsString(), base);
        return "<h2>" + esc(pelicula.get("peliculas_nombre").getAsString()) + "</h2>"
                + "<p>Funcion " + funcion.get("funciones_codigo").getAsString() + ": "
                + esc(funcion.get("funciones_fecha").getAsString()) + " " + esc(funcion.get("funciones_hora").getAsString())
                + " - Sala " + funcion.get("funciones_sala").getAsString() + " - " + esc(funcion.get("funciones_subtitulada").getAsString()) + "</p>";
    }

    private static String linea(String nombre, int cantidad, double precio, String detalle) {
        return "<tr><td>" + esc(nombre) + (detalle.isEmpty() ? "" : " (" + esc(detalle) + ")") + "</td><td>" + cantidad
                + " x $" + String.format(java.util.Locale.ROOT, "%.2f", precio) + "</td></tr>";
    }

    /** The chosen preferences of a combo, from the JSON the app sends ('' when there are none). */
    private static String preferencias(String json) {
        List<String> r = new ArrayList<>();
        try {
            for (JsonElement producto : new Gson().fromJson(json, JsonArray.class)) {
                JsonElement prefs = producto.getAsJsonObject().get("preferencias");
                for (JsonElement x : prefs == null ? new JsonArray() : prefs.getAsJsonArray()) {
                    r.add(x.getAsJsonObject().get("cantidad_seleccionada").getAsString() + " " + x.getAsJsonObject().get("nombre").getAsString());
                }
            }
        } catch (RuntimeException e) {
            // '' or text that is not a list: no preferences.
        }
        return String.join(", ", r);
    }

    private static List<String> lista(StandInServer.Peticion p, String nombre) {
        return p.form.getOrDefault(nombre, new ArrayList<>());
    }

    private static int entero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String volver(String url) {
        return "<p><a href=\"" + url + "\">Volver a la aplicacion</a></p>";
    }

    private static String html(String titulo, String cuerpo) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(titulo) + "</title>"
                + "<style>body{font-family:sans-serif;color:rgb(40,40,40)}td{padding:4px}</style></head>"
                + "<body><h1>" + esc(titulo) + "</h1>" + cuerpo + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
