/*
 * A label that works as a link: it shows a hand cursor, and on each mouse click it asks the
 * desktop to open the fixed url in the browser, printing any failure to standard error.
 */
package javax.swing;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Etiqueta que funciona como enlace: al hacer clic abre la url en el navegador del escritorio.
 */
public class JLink extends JLabel {

    public JLink(String text, final String url) {
        super(text);
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // The url is parsed on every click, so a malformed url only shows up when
                    // clicked, as a URISyntaxException caught below.
                    Desktop.getDesktop().browse(new URI(url));
                } catch (IOException | URISyntaxException | UnsupportedOperationException ex) {
                    System.err.println("No se pudo abrir el enlace: " + ex.getMessage());
                }
            }
        });
    }
}
