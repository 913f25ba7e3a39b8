/*
 * Feeds MibeNexInfo hand-written JSON and inspects the resulting Swing tree. The test expects the
 * name to appear as the tab panel's titled border, one tab per info entry and one link label per
 * value, showing the text plus the value in bold brackets, with the title as tooltip. A null
 * argument must leave the tabs unchanged, and JSON without info must throw JSONException.
 */
package mibenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MibeNexInfoTest {

    @Test
    void unaPestanaPorTipoYUnEnlacePorValor() {
        MibeNexInfo info = new MibeNexInfo(new JFrame());
        JTabbedPane tabs = (JTabbedPane) MibeNexViewTest.find(info, "tabPanel");
        // Two types, with two values and one value, so the test expects two tabs and two links in
        // the first tab.
        info.setJSONData(new JSONObject("{\"nombre\":\"Ana\",\"info\":["
                + "{\"tipo\":\"Correo\",\"valores\":[" + valor("Nuevos", "3") + "," + valor("Marcados", "1") + "]},"
                + "{\"tipo\":\"Tareas\",\"valores\":[" + valor("Asignadas", "2") + "]}]}"));
        assertEquals("Ana", ((TitledBorder) tabs.getBorder()).getTitle());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Correo", tabs.getTitleAt(0));
        assertEquals(2, ((Container) ((JScrollPane) tabs.getComponentAt(0)).getViewport().getView()).getComponentCount());
        JLabel link = MibeNexViewTest.link(tabs, 0, 0);
        assertEquals("<html>Nuevos: <b>[3]</b></html>", link.getText());
        assertEquals("título Nuevos", link.getToolTipText());

        info.setJSONData(null);
        assertEquals(2, tabs.getTabCount());
        assertThrows(JSONException.class, () -> info.setJSONData(new JSONObject("{\"nombre\":\"Ana\"}")));
    }

    /**
     * Builds one value object; every value gets the same url and a title of "título " plus its
     * text, which the tooltip assertion relies on.
     */
    private static String valor(String text, String value) {
        return "{\"text\":\"" + text + "\",\"value\":\"" + value + "\",\"url\":\"http://portal.example/\",\"title\":\"título " + text + "\"}";
    }
}
