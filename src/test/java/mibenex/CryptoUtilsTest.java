/*
 * Unit tests of CryptoUtils, each using its own temporary folder. One test checks that values
 * encrypted with one key file decrypt back and that an empty string decrypts to an empty string.
 * The other checks that a different key gives a GeneralSecurityException and a missing key file
 * gives an IOException.
 */
package mibenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoUtilsTest {

    @TempDir
    File dir;

    @Test
    void cifraYDescifraConLaMismaLlave() throws Exception {
        File key = new File(dir, "notificador.key");
        String primero = CryptoUtils.encrypt("contraseña secreta", key);
        String segundo = CryptoUtils.encrypt("otra", key);
        assertEquals("contraseña secreta", CryptoUtils.decrypt(primero, key));
        assertEquals("otra", CryptoUtils.decrypt(segundo, key));
        assertEquals("", CryptoUtils.decrypt("", key));
    }

    @Test
    void fallaConOtraLlaveOSinLlave() throws Exception {
        String cifrado = CryptoUtils.encrypt("clave", new File(dir, "a.key"));
        File otra = new File(dir, "b.key");
        // Encrypting here creates b.key with its own random key, so the next failure comes from
        // the wrong key and not from a missing file.
        CryptoUtils.encrypt("x", otra);
        assertThrows(GeneralSecurityException.class, () -> CryptoUtils.decrypt(cifrado, otra));
        assertThrows(IOException.class, () -> CryptoUtils.decrypt(cifrado, new File(dir, "falta.key")));
    }
}
