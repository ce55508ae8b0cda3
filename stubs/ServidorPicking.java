// Stand-in for the company server (not the real one), written for this app's tests and tries; the JDK alone.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Runs as `java stubs/ServidorPicking.java DATOS.json PUERTO`, on 127.0.0.1. GET /picking answers
 * the content of DATOS.json; each POST is appended, one line "path body", to DATOS.json.recibidos
 * and answered 200; any request without empresa or clave is answered 403.
 */
public class ServidorPicking {

    public static void main(String[] args) throws IOException {
        HttpServer servidor = iniciar(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("ServidorPicking en http://127.0.0.1:" + servidor.getAddress().getPort());
    }

    /**
     * Starts the stand-in on 127.0.0.1; puerto 0 takes a free port.
     */
    public static HttpServer iniciar(final Path datos, int puerto) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/picking", ex -> responder(ex, datos));
        servidor.start();
        return servidor;
    }

    private static void responder(HttpExchange ex, Path datos) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String ruta = ex.getRequestURI().getPath();
        byte[] respuesta = new byte[0];
        int codigo = 200;
        if (!tiene(query, "empresa") || !tiene(query, "clave")) {
            codigo = 403;
        } else if (ex.getRequestMethod().equals("POST")) {
            String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Files.write(Paths.get(datos + ".recibidos"), (ruta + " " + cuerpo.replace("\n", " ") + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } else if (ruta.equals("/picking")) {
            respuesta = Files.readAllBytes(datos);
        } else {
            codigo = 404;
        }
        ex.sendResponseHeaders(codigo, respuesta.length == 0 ? -1 : respuesta.length);
        ex.getResponseBody().write(respuesta);
        ex.close();
    }

    // A query parameter that is there and not empty
    private static boolean tiene(String query, String nombre) {
        if (query == null) return false;
        for (String par : query.split("&")) {
            if (par.startsWith(nombre + "=") && par.length() > nombre.length() + 1) return true;
        }
        return false;
    }
}
