/*
 * Sustituto de la clase Base64 de la biblioteca javabase64 de Sauron Software, que Maven Central
 * no sirve. Solo tiene el método que usa MibeNexView y delega en java.util.Base64.
 */
package it.sauronsoftware.base64;

import java.nio.charset.Charset;

public class Base64 {

    /**
     * Codifica en Base64 estándar los bytes del texto en el juego de caracteres dado.
     */
    public static String encode(String text, String charset) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(Charset.forName(charset)));
    }
}
