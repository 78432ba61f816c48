// Stand-in of the cinema's servers: the JSON endpoints (the API, each complex's /mobile/ queries,
// the app version and the push-key registry), answered by filtering the data on the request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Api {

    private final StandInServer server;
    private final Datos datos;

    Api(StandInServer server, Datos datos) {
        this.server = server;
        this.datos = datos;
    }

    void cargarClientes() {
        for (Map.Entry<String, JsonElement> c : datos.objeto("clientes", "").entrySet()) {
            Map<String, String> campos = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : c.getValue().getAsJsonObject().entrySet()) {
                campos.put(x.getKey(), x.getValue().getAsString());
            }
            server.clientes.put(c.getKey(), campos);
        }
    }

    /** POST <base>/api/<ruta>: the endpoints of CinexoAPI. */
    StandInServer.Respuesta cinexo(String ruta, StandInServer.Peticion p) {
        String complejo = p.campo("complejo_id");
        JsonObject r = new JsonObject();
        switch (ruta) {
            case "funcion/obtenerDatosPorId":
                return StandInServer.Respuesta.json(tarifas(p.campo("funcion_id"), complejo, p.base));
            case "butaca/obtenerDisponiblesPorFuncion":
                return StandInServer.Respuesta.json(butacas(p.campo("funcion_id"), complejo, p.base));
            case "combo/obtenerPorComplejo":
                r.add("aaData", combos(complejo, p.base));
                break;
            case "combo/obtenerPreferenciasPorCombo":
                JsonArray prefs = new JsonArray();
                if (buscar(combos(complejo, p.base), "id", p.campo("idCombo")) != null) {
                    prefs = hijo(datos.objeto("preferencias", p.base), p.campo("idCombo"));
                }
                r.add("preferencias", prefs);
                break;
            case "cupon/obtenerPorComplejo":
                JsonElement deCliente = datos.objeto("cupones", p.base).get(p.campo("email_cliente"));
                r.add("cupones", deCliente == null ? new JsonArray() : hijo(deCliente.getAsJsonObject(), complejo));
                break;
            case "promocion/obtenerPorComplejo":
                r.add("promociones", hijo(datos.objeto("promociones", p.base), complejo));
                break;
            case "client/getclient":
                boolean existe = server.clientes.containsKey(p.campo("email_client"));
                r.addProperty("error", !existe);
                r.addProperty("mensaje", existe ? "El cliente existe." : "El cliente no existe.");
                break;
            case "client/updateClient":
                String email = p.campo("email_client");
                if (email.isEmpty()) {
                    r.addProperty("error", true);
                    r.addProperty("mensaje", "Falta el email del cliente.");
                    break;
                }
                Map<String, String> campos = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> x : p.form.entrySet()) {
                    campos.put(x.getKey(), x.getValue().get(0));
                }
                boolean actualiza = server.clientes.put(email, campos) != null;
                r.addProperty("error", false);
                r.addProperty("mensaje", actualiza ? "El cliente se Actualizo." : "El cliente se Registro.");
                break;
            default:
                return null;
        }
        return StandInServer.Respuesta.json(r);
    }

    /** GET <base>/api/complejos/<empresa>.php */
    JsonObject complejos(String empresa, StandInServer.Peticion p) {
        JsonObject r = new JsonObject();
        r.add("complejos", hijo(datos.objeto("complejos", p.base), empresa));
        return r;
    }

    /** The complex with this id, in any company's list, or null. */
    JsonObject complejo(String id, String base) {
        for (Map.Entry<String, JsonElement> empresa : datos.objeto("complejos", base).entrySet()) {
            JsonObject c = buscar(empresa.getValue().getAsJsonArray(), "id_ultracine", id);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** <dominio>/mobile/<ruta>: the endpoints of CinexoCorpAPI, from the data of the dominio's complex. */
    StandInServer.Respuesta corp(String ruta, boolean post, StandInServer.Peticion p) {
        JsonObject r = new JsonObject();
        if (post && ruta.equals("consultasRemotas/ventas/ObtenerPorEmail.php")) {
            JsonElement compras = datos.objeto("compras", p.base).getAsJsonObject(p.complejo).get(p.campo("email"));
            r.add("ventas", compras == null ? new JsonArray() : compras.getAsJsonObject().get("ventas"));
            r.add("entradas", compras == null ? new JsonArray() : compras.getAsJsonObject().get("entradas"));
            return StandInServer.Respuesta.json(r);
        }
        if (post) {
            return null;
        }
        switch (ruta) {
            case "consultas/banners/ObtenerTodos.php":
                r.add("datos", hijo(datos.objeto("anuncios", p.base), p.complejo));
                break;
            case "consultas/funciones/Funciones.php":
                r.add("funciones", funciones(p.complejo, p.base));
                break;
            case "consultas/peliculas/PeliculasConFunciones.php":
                Set<String> conFunciones = new HashSet<>();
                for (JsonElement f : funciones(p.complejo, p.base)) {
                    conFunciones.add(f.getAsJsonObject().get("funciones_pelicula").getAsString());
                }
                JsonArray peliculas = new JsonArray();
                for (JsonElement x : datos.lista("peliculas", p.base)) {
                    if (conFunciones.contains(x.getAsJsonObject().get("peliculas_codigo").getAsString())) {
                        peliculas.add(x);
                    }
                }
                r.add("peliculas", peliculas);
                break;
            case "consultas/peliculas/Estrenos.php":
                r.add("estrenos", hijo(datos.objeto("estrenos", p.base), p.complejo));
                break;
            default:
                return null;
        }
        return StandInServer.Respuesta.json(r);
    }

    /** GET <ipServer>/configTv.php */
    JsonObject version(StandInServer.Peticion p) {
        JsonObject r = new JsonObject();
        r.add("version", datos.objeto("sitio", p.base).get("version"));
        return r;
    }

    /** POST <ipServer><version>app/datos/consultas/notificaciones_push/<archivo>: answers 1 or 0. */
    StandInServer.Respuesta fcm(String archivo, StandInServer.Peticion p) {
        String codigo = p.campo("codigo");
        int hecho;
        if (archivo.equals("registrar_clave_gcm.php")) {
            hecho = codigo.isEmpty() || p.campo("clave_gcm").isEmpty() ? 0 : 1;
            if (hecho == 1) {
                server.clavesFcm.put(codigo, p.campo("clave_gcm"));
            }
        } else if (archivo.equals("eliminar_clave_gcm.php")) {
            hecho = server.clavesFcm.remove(codigo) != null ? 1 : 0;
        } else {
            return null;
        }
        return StandInServer.Respuesta.json(new JsonPrimitive(hecho));
    }

    /** The ticket types of the complex sold for this showtime (2D or 3D) and the showtime's data. */
    private JsonObject tarifas(String funcionId, String complejo, String base) {
        JsonObject r = new JsonObject();
        JsonArray tarifas = new JsonArray();
        JsonArray lista = new JsonArray();
        JsonObject funcion = funcion(funcionId, complejo, base);
        if (funcion != null) {
            JsonObject pelicula = pelicula(funcion.get("funciones_pelicula").getAsString(), base);
            JsonObject sala = sala(funcion);
            boolean es3d = pelicula.get("peliculas_tipo").getAsString().contains("3D");
            for (JsonElement x : hijo(datos.objeto("tarifas", base), complejo)) {
                JsonObject t = x.getAsJsonObject();
                if (t.get(es3d ? "_3d" : "_2d").getAsInt() == 1) {
                    t.addProperty("vend", 0);
                    t.addProperty("temp", server.entradasReservadas.getOrDefault(funcionId + ":" + t.get("_id").getAsString(), 0));
                    tarifas.add(t);
                }
            }
            int capacidad = 0;
            for (JsonElement fila : sala.getAsJsonArray("filas")) {
                capacidad += fila.getAsString().replace(".", "").length();
            }
            JsonObject dato = new JsonObject();
            dato.addProperty("id", funcion.get("funciones_codigo").getAsLong());
            dato.addProperty("fecha", funcion.get("funciones_fecha").getAsString() + " " + funcion.get("funciones_hora").getAsString() + ":00");
            dato.addProperty("pelicula", pelicula.get("peliculas_nombre").getAsString());
            dato.addProperty("is3d", es3d ? 1 : 0);
            dato.addProperty("vendeNumeradas", sala.get("numerada").getAsInt());
            dato.addProperty("entradasDisponibles", capacidad - ocupadasEnDatos(funcionId).size());
            dato.addProperty("vende_candy", combos(complejo, base).size() > 0 ? 1 : 0);
            lista.add(dato);
        }
        r.add("tarifas", tarifas);
        r.add("datos", lista);
        return r;
    }

    /** The room map of the showtime, with the seats sold in the data and those held since. */
    private JsonObject butacas(String funcionId, String complejo, String base) {
        JsonObject r = new JsonObject();
        JsonArray butacas = new JsonArray();
        JsonObject funcion = funcion(funcionId, complejo, base);
        int columnas = 0;
        int filas = 0;
        if (funcion != null) {
            JsonObject sala = sala(funcion);
            JsonArray mapa = sala.getAsJsonArray("filas");
            filas = mapa.size();
            for (JsonElement fila : mapa) {
                columnas = Math.max(columnas, fila.getAsString().length());
            }
            Set<String> ocupadas = ocupadas(funcionId);
            for (int i = 0; i < filas; i++) {
                String fila = mapa.get(i).getAsString();
                String letra = String.valueOf((char) ('A' + i));
                for (int j = 0; j < fila.length(); j++) {
                    if (fila.charAt(j) == '.') {
                        continue;
                    }
                    JsonObject b = new JsonObject();
                    b.addProperty("butaca", letra + (j + 1));
                    b.addProperty("fila", i + 1);
                    b.addProperty("columna", j + 1);
                    b.addProperty("libre", ocupadas.contains(letra + (j + 1)) ? 0 : 1);
                    b.addProperty("letra", letra);
                    b.addProperty("filas", filas);
                    b.addProperty("columnas", columnas);
                    b.addProperty("tipo_butaca_id", fila.charAt(j) - '0');
                    b.addProperty("vendeNumeradas", sala.get("numerada").getAsInt());
                    b.addProperty("invertida", 0);
                    butacas.add(b);
                }
            }
        }
        r.addProperty("filas", filas);
        r.addProperty("columnas", columnas);
        r.add("butacas", butacas);
        return r;
    }

    /** The showtimes of the complex that have not started yet. */
    JsonArray funciones(String complejo, String base) {
        JsonArray r = new JsonArray();
        LocalDateTime ahora = LocalDateTime.now();
        for (JsonElement x : hijo(datos.objeto("funciones", base), complejo)) {
            JsonObject f = x.getAsJsonObject();
            LocalTime hora = LocalTime.parse(f.get("funciones_hora").getAsString());
            LocalDate dia = LocalDate.parse(f.get("funciones_fecha").getAsString());
            // Shows from 00:00 to 05:59 are the late-night shows of the day before.
            if (LocalDateTime.of(hora.getHour() < 6 ? dia.plusDays(1) : dia, hora).isAfter(ahora)) {
                r.add(f);
            }
        }
        return r;
    }

    JsonObject funcion(String id, String complejo, String base) {
        return buscar(hijo(datos.objeto("funciones", base), complejo), "funciones_codigo", id);
    }

    JsonObject pelicula(String codigo, String base) {
        return buscar(datos.lista("peliculas", base), "peliculas_codigo", codigo);
    }

    JsonObject sala(JsonObject funcion) {
        return datos.objeto("butacas", "").getAsJsonObject("salas").getAsJsonObject(funcion.get("funciones_sala").getAsString());
    }

    JsonArray combos(String complejo, String base) {
        return hijo(datos.objeto("combos", base), complejo);
    }

    JsonArray tarifasDe(String complejo, String base) {
        return hijo(datos.objeto("tarifas", base), complejo);
    }

    /** Seats sold in the data plus those held by orders sent to the payment portal. */
    Set<String> ocupadas(String funcionId) {
        Set<String> r = new HashSet<>(ocupadasEnDatos(funcionId));
        try {
            r.addAll(server.butacasReservadas.getOrDefault(Integer.parseInt(funcionId), new HashSet<>()));
        } catch (NumberFormatException e) {
            // Not a showtime id: nothing held.
        }
        return r;
    }

    private Set<String> ocupadasEnDatos(String funcionId) {
        Set<String> r = new HashSet<>();
        for (JsonElement b : hijo(datos.objeto("butacas", "").getAsJsonObject("ocupadas"), funcionId)) {
            r.add(b.getAsString());
        }
        return r;
    }

    /** The list under a key, or an empty list. */
    static JsonArray hijo(JsonObject o, String clave) {
        JsonElement e = o.get(clave);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    /** The first object of the list whose field has this value, or null. */
    static JsonObject buscar(JsonArray lista, String campo, String valor) {
        for (JsonElement x : lista) {
            JsonElement v = x.getAsJsonObject().get(campo);
            if (v != null && v.getAsString().equals(valor)) {
                return x.getAsJsonObject();
            }
        }
        return null;
    }
}
