/*
 * Checks that main refuses to start when local port 1982 is already bound. It captures stdout,
 * expects the already-running message and expects no frame to exist afterwards.
 */
package mibenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class MibeNexAppTest {

    @Test
    void segundaInstanciaNoArranca() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        try (ServerSocket ocupado = new ServerSocket(1982)) {
            System.setOut(new PrintStream(out, true, "UTF-8"));
            MibeNexApp.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        // Runs an empty task through the event queue, so any frame that main scheduled would
        // already exist before the frames are counted.
        EventQueue.invokeAndWait(() -> { });
        assertTrue(out.toString("UTF-8").contains("Ya hay una instancia de la aplicación, cerrando..."));
        assertEquals(0, Frame.getFrames().length);
    }
}
