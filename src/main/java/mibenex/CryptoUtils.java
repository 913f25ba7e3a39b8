package mibenex;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado AES de la contraseña recordada, con la llave guardada en un archivo.
 */
public class CryptoUtils {

    private static final String ALGORITMO = "AES/GCM/NoPadding";
    private static final int IV_BYTES = 12;

    /**
     * Cifra el valor con la llave del archivo; si el archivo no existe crea en él una llave AES
     * aleatoria.
     * @return el vector inicial y el texto cifrado en Base64, apto para un archivo .properties.
     */
    public static String encrypt(String value, File keyFile) throws GeneralSecurityException, IOException {
        if (!keyFile.exists()) {
            KeyGenerator generador = KeyGenerator.getInstance("AES");
            generador.init(128);
            Files.write(keyFile.toPath(), generador.generateKey().getEncoded());
        }
        byte[] iv = new byte[IV_BYTES];
        new SecureRandom().nextBytes(iv);
        byte[] cifrado = cipher(Cipher.ENCRYPT_MODE, keyFile, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + cifrado.length).put(iv).put(cifrado).array());
    }

    /**
     * Descifra un valor de encrypt con la llave del archivo; "" da "". Falla si el archivo no
     * existe o guarda otra llave.
     */
    public static String decrypt(String value, File keyFile) throws GeneralSecurityException, IOException {
        if (value.isEmpty()) {
            return "";
        }
        byte[] datos = Base64.getDecoder().decode(value);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, keyFile, Arrays.copyOf(datos, IV_BYTES));
        return new String(cipher.doFinal(datos, IV_BYTES, datos.length - IV_BYTES), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int modo, File keyFile, byte[] iv) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(ALGORITMO);
        cipher.init(modo, new SecretKeySpec(Files.readAllBytes(keyFile.toPath()), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
