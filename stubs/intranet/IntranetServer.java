/*
 * Sustituto del servicio web de la intranet (intranetInfo), que aquí no se tiene. Lo escucha en
 * 127.0.0.1 y el programa llega a él con -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PUERTO.
 * Uso: java stubs/intranet/IntranetServer.java PUERTO [ARCHIVO_DE_DATOS]
 * El archivo de datos (por omisión stubs/intranet/usuarios.txt) se lee en cada petición.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IntranetServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path datos = Path.of(args.length > 1 ? args[1] : "stubs/intranet/usuarios.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getRawQuery(), datos).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Intranet de prueba en 127.0.0.1:" + port);
    }

    /** Responde a la consulta; el token es Base64(usuario + "&" + Base64(contraseña)). */
    static String answer(String query, Path datos) throws IOException {
        String token = "";
        for (String param : query.split("&")) {
            if (param.startsWith("token=")) {
                token = URLDecoder.decode(param.substring(6), StandardCharsets.UTF_8);
            }
        }
        String decoded = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
        int amp = decoded.lastIndexOf('&');
        String user = decoded.substring(0, amp);
        String pass = new String(Base64.getDecoder().decode(decoded.substring(amp + 1)), StandardCharsets.UTF_8);
        String nombre = null;
        Map<String, List<String[]>> tipos = new LinkedHashMap<>();
        for (String line : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (line.startsWith("#") || !f[0].equals(user)) {
                continue;
            }
            if (f.length == 3 && f[1].equals(pass)) {
                nombre = f[2];
            } else if (f.length == 6) {
                tipos.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
            }
        }
        if (nombre == null) {
            return "{\"status\":0,\"error\":\"Usuario o contraseña incorrectos.\"}";
        }
        int total = 0;
        StringBuilder info = new StringBuilder();
        for (Map.Entry<String, List<String[]>> tipo : tipos.entrySet()) {
            StringBuilder valores = new StringBuilder();
            for (String[] v : tipo.getValue()) {
                total += Integer.parseInt(v[3]);
                valores.append(valores.length() > 0 ? "," : "").append("{\"text\":").append(quote(v[2]))
                        .append(",\"value\":").append(quote(v[3])).append(",\"url\":").append(quote(v[4]))
                        .append(",\"title\":").append(quote(v[5])).append('}');
            }
            info.append(info.length() > 0 ? "," : "").append("{\"tipo\":").append(quote(tipo.getKey()))
                    .append(",\"valores\":[").append(valores).append("]}");
        }
        return "{\"status\":1,\"total\":\"" + total + "\",\"nombre\":" + quote(nombre) + ",\"info\":[" + info + "]}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
