// Stand-in of the cinema's servers: the data they answer from. Reads the JSON files of
// stubs/server/data and fills in their placeholders at answer time, so dates never go stale.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Placeholders in string values:
 * {base} the server's base URL as the client reached it;
 * {hoy+N:pattern} today plus N days; {ahora+N:pattern} the current hour (minutes cut) plus N
 * minutes, so that it stays the same for a whole hour and is always in the future for N > 60;
 * {dia+N:pattern} the cinema day of that moment: shows from 00:00 to 05:59 belong to the day before.
 */
class Datos {

    private static final Pattern MARCA = Pattern.compile("\\{(hoy|ahora|dia)([+-]\\d+)?:([^}]+)\\}");

    private final Map<String, JsonElement> archivos = new HashMap<>();

    Datos(File dir) {
        File[] lista = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (lista == null) {
            throw new UncheckedIOException(new IOException("No data directory: " + dir.getAbsolutePath()));
        }
        Gson gson = new Gson();
        for (File f : lista) {
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                archivos.put(f.getName().replace(".json", ""), gson.fromJson(r, JsonElement.class));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** A copy of a data file with its placeholders filled in for this request. */
    JsonElement get(String nombre, String base) {
        return expandir(archivos.get(nombre), base, LocalDateTime.now().withMinute(0).withSecond(0).withNano(0));
    }

    JsonObject objeto(String nombre, String base) {
        return get(nombre, base).getAsJsonObject();
    }

    JsonArray lista(String nombre, String base) {
        return get(nombre, base).getAsJsonArray();
    }

    private static JsonElement expandir(JsonElement e, String base, LocalDateTime hora) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(expandir(x, base, hora));
            }
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                o.add(x.getKey(), expandir(x.getValue(), base, hora));
            }
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(texto(e.getAsString(), base, hora));
        }
        return e;
    }

    static String texto(String s, String base, LocalDateTime hora) {
        s = s.replace("{base}", base);
        Matcher m = MARCA.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
            DateTimeFormatter f = DateTimeFormatter.ofPattern(m.group(3));
            String tipo = m.group(1);
            String v = tipo.equals("hoy") ? LocalDate.now().plusDays(n).format(f)
                    : hora.plusMinutes(tipo.equals("dia") ? n - 360 : n).format(f);
            m.appendReplacement(sb, Matcher.quoteReplacement(v));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
