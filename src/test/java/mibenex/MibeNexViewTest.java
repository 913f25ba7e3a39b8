/*
 * Runs the whole application against the stub intranet server. A single setup copies the stub user
 * data to a temporary folder, starts the server as a child process on a free port, routes HTTP
 * through it as a proxy, points user.dir at the folder and launches the app. The tests run in
 * @Order sequence on that one shared app, and each starts from the login window by logging out if
 * needed. The static helpers act on the event thread, find widgets by name or through reflection
 * on MibeNexView's private fields, and poll until background tasks finish.
 */
package mibenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.Timer;

import org.jdesktop.application.Application;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * La aplicación lanzada como se lanza a sí misma, contra el sustituto de la intranet de stubs/.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MibeNexViewTest {

    /**
     * Temporary folder set as user.dir; the tests read notificador.properties and notificador.key
     * from it.
     */
    static File dir;
    /**
     * Copy of the stub user data that tests append to; the server reads it on every request, so
     * new lines affect later answers without a restart.
     */
    static File datos;
    static Process intranet;
    static MibeNexView view;
    static JFrame frame;

    @BeforeAll
    static void lanzar() throws Exception {
        dir = Files.createTempDirectory("mibenex").toFile();
        datos = new File(dir, "usuarios.txt");
        Files.copy(Paths.get("stubs/intranet/usuarios.txt"), datos.toPath());
        int port;
        // Binding port 0 lets the system pick a free port; the socket closes before the server
        // starts, so the server can bind it.
        try (ServerSocket libre = new ServerSocket(0)) {
            port = libre.getLocalPort();
        }
        // Starts the stub as a single-file source program on the same JDK, with the port and data
        // file as arguments; stderr is merged into stdout so the line read below also catches
        // startup errors.
        intranet = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/intranet/IntranetServer.java", String.valueOf(port), datos.getPath())
                .redirectErrorStream(true).start();
        // The server prints its line only after start, so waiting for it keeps the app from
        // connecting before the server listens.
        new BufferedReader(new InputStreamReader(intranet.getInputStream())).readLine();
        // Making the stub the HTTP proxy sends the app's plain HTTP requests to it, whatever host
        // they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Set before launch, because the tests expect the app's settings and key files in dir.
        System.setProperty("user.dir", dir.getPath());
        Application.launch(MibeNexApp.class, new String[0]);
        // An empty task run with invokeAndWait waits until the startup work that launch queued on
        // the event thread has run, so getMainView returns the built view.
        onEdt(() -> { });
        view = (MibeNexView) MibeNexApp.getApplication().getMainView();
        frame = view.getFrame();
        waitFor(frame::isVisible);
    }

    @AfterAll
    static void terminar() {
        intranet.destroy();
    }

    @BeforeEach
    void enLaVentanaDeInicio() throws Exception {
        // A hidden frame means an earlier test left a session open; logging out is expected to
        // show the login window again.
        if (!frame.isVisible()) {
            onEdt(() -> item("logoutItem").doClick());
        }
    }

    @Test
    @Order(2)
    void iniciarSesion() throws Exception {
        // anota lo que se repinta fuera del hilo de eventos
        Set<String> fueraDelHilo = new CopyOnWriteArraySet<>();
        // This replaces the global repaint manager for the rest of the run. Any component marked
        // dirty off the event thread is recorded by name, and the last assertion expects none
        // across every login below.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!EventQueue.isDispatchThread()) {
                    fueraDelHilo.add(c.getName());
                }
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        // login waits for the task to finish, so status() reads the final message.
        login("", "", false);
        assertEquals("Nombre de usuario o contraseña no especificado.", status());
        login("ana", "mala", false);
        assertEquals("Usuario o contraseña incorrectos.", status());
        assertTrue(frame.isVisible());

        // The stub groups a user's six-field lines by type in file order, so the tabs follow the
        // order of ana's lines in the data file.
        login("ana", "clave123", false);
        assertFalse(frame.isVisible());
        JTabbedPane tabs = (JTabbedPane) find(infoBox(), "tabPanel");
        assertEquals(2, tabs.getTabCount());
        assertEquals("Correo", tabs.getTitleAt(0));
        assertEquals("Tareas", tabs.getTitleAt(1));
        assertEquals("<html>Mensajes sin leer: <b>[3]</b></html>",
                link(tabs, 0, 0).getText());

        onEdt(() -> item("logoutItem").doClick());
        // marta is expected to have nothing pending: the session opens, but neither the frame nor
        // the notification box shows.
        login("marta", "sinpendientes", false);
        assertTrue(view.isConect());
        assertFalse(frame.isVisible());
        assertFalse(infoBox().isVisible());

        // un token con "+" en Base64 tiene que llegar entero a la intranet
        onEdt(() -> item("logoutItem").doClick());
        // Three fields form a stub login line (user, password, display name); with no six-field
        // lines, this user has nothing pending.
        Files.write(datos.toPath(), "σοφία|clave|Sofía\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        login("σοφία", "clave", false);
        assertTrue(view.isConect());
        // Checked last, so every login above ran under the recording repaint manager.
        assertEquals("[]", fueraDelHilo.toString());
    }

    @Test
    @Order(3)
    void revisarDeNuevoYMostrarUOcultar() throws Exception {
        // Saved so the data file can be restored after the extra line is used.
        byte[] original = Files.readAllBytes(datos.toPath());
        login("ana", "clave123", false);
        // A six-field line adds one value (user, type, text, value, url, title); a new type is
        // expected to become a third tab after the existing two.
        Files.write(datos.toPath(), "ana|Avisos|Avisos nuevos|4|http://portal.example/|Avisos\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        onEdt(() -> item("checkStatusItem").doClick());
        JTabbedPane tabs = (JTabbedPane) find(infoBox(), "tabPanel");
        assertEquals(3, tabs.getTabCount());
        assertEquals("Avisos", tabs.getTitleAt(2));
        Files.write(datos.toPath(), original);

        assertTrue(infoBox().isVisible());
        // The logo button toggles the box, and the tray menu item's text is expected to follow its
        // state.
        onEdt(() -> infoBox().getBtn_logo().doClick());
        assertFalse(infoBox().isVisible());
        assertEquals("Mostrar notificación", item("showHideItem").getText());
        onEdt(() -> infoBox().getBtn_logo().doClick());
        assertTrue(infoBox().isVisible());
        assertEquals("Ocultar notificación", item("showHideItem").getText());
    }

    @Test
    @Order(4)
    void recordarContrasena() throws Exception {
        // With remember checked, the user is expected to be stored in plain text and the password
        // encrypted with the key file in dir.
        login("ana", "clave123", true);
        Properties p = properties();
        assertEquals("ana", p.getProperty("user"));
        assertEquals("clave123", CryptoUtils.decrypt(p.getProperty("pwd"), new File(dir, "notificador.key")));

        onEdt(() -> item("logoutItem").doClick());
        // Logging in again without remember is expected to clear both stored values to empty
        // strings.
        login("ana", "clave123", false);
        p = properties();
        assertEquals("", p.getProperty("user"));
        assertEquals("", p.getProperty("pwd"));
    }

    @Test
    @Order(5)
    void opcionesDeLaBarraYDeLaBandeja() throws Exception {
        login("marta", "sinpendientes", false);
        // mnt30 is a menu bar option. The test expects the tray's matching mp30 item to be
        // selected, the choice saved and the timer delay set to 30 × 60 × 1000 = 1,800,000 ms.
        onEdt(() -> ((AbstractButton) find(frame, "mnt30")).doClick());
        JMenu mpTimers = (JMenu) field("mpTimers");
        assertTrue(((AbstractButton) find(mpTimers, "mp30")).isSelected());
        assertEquals("30", properties().getProperty("timer"));
        assertEquals(30 * 60 * 1000, ((Timer) field("checkStatus")).getDelay());

        // mntSH toggles showing the dialog; its tray counterpart mpSH must follow, and the setting
        // is saved as false.
        onEdt(() -> ((AbstractButton) find(frame, "mntSH")).doClick());
        assertFalse(((AbstractButton) field("mpSH")).isSelected());
        assertEquals("false", properties().getProperty("showDialog"));
    }

    @Test
    @Order(6)
    void cerrarSesion() throws Exception {
        login("marta", "sinpendientes", true);
        assertTrue(((Timer) field("checkStatus")).isRunning());
        // en X11 el menú de la bandeja se abre al pulsar el botón derecho
        TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
        // Calls the icon's first mouse listener directly, on the event thread, with a synthetic
        // right-button press flagged as a popup trigger.
        onEdt(() -> icon.getMouseListeners()[0].mousePressed(
                new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, true, MouseEvent.BUTTON3)));
        assertTrue(((JPopupMenu) field("popup")).isVisible());
        onEdt(() -> item("logoutItem").doClick());
        // Logout is expected to empty both fields, show the login window and stop the periodic
        // check.
        assertEquals("", ((JTextField) find(frame, "user_txt")).getText());
        assertEquals(0, ((JPasswordField) find(frame, "pass_txt")).getPassword().length);
        assertTrue(frame.isVisible());
        assertFalse(((Timer) field("checkStatus")).isRunning());
    }

    /** Escribe usuario y contraseña, pulsa "Iniciar" y espera a que termine la tarea. */
    static void login(String user, String pass, boolean remember) throws Exception {
        // All four actions run in one event-thread task, so the click sees the fields already
        // filled.
        onEdt(() -> {
            ((JTextField) find(frame, "user_txt")).setText(user);
            ((JPasswordField) find(frame, "pass_txt")).setText(pass);
            ((AbstractButton) find(frame, "chk_pass")).setSelected(remember);
            ((AbstractButton) find(frame, "btn_ini")).doClick();
        });
        // The click starts the login as a task in the app's TaskService; an empty task list means
        // it has ended.
        waitFor(() -> view.getApplication().getContext().getTaskService().getTasks().isEmpty());
        // One more event-thread pass lets the task's completion updates, queued on the event
        // thread, finish before the caller asserts.
        onEdt(() -> { });
    }

    static String status() {
        return ((JLabel) find(frame, "statusMessageLabel")).getText();
    }

    /** El enlace i de la pestaña tab del cuadro de notificaciones. */
    static JLabel link(JTabbedPane tabs, int tab, int i) {
        // Each tab holds a scroll pane whose view is a container of links; i indexes that
        // container's children in order.
        return (JLabel) ((Container) ((JScrollPane) tabs.getComponentAt(tab)).getViewport().getView()).getComponent(i);
    }

    static MibeNexInfo infoBox() {
        // Window.getWindows also lists hidden windows, so the box is found whether it is showing
        // or not.
        for (Window w : Window.getWindows()) {
            if (w instanceof MibeNexInfo) {
                return (MibeNexInfo) w;
            }
        }
        throw new AssertionError("no hay cuadro de notificaciones");
    }

    static Object field(String name) throws Exception {
        // The name must match a field declared in MibeNexView exactly, or NoSuchFieldException is
        // thrown.
        Field f = MibeNexView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    static JMenuItem item(String name) {
        try {
            // Wraps checked reflection failures, so item can be called inside Runnable lambdas.
            return (JMenuItem) field(name);
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    static Properties properties() throws IOException {
        Properties p = new Properties();
        // Reads the file again on each call, so the result reflects what the app last wrote.
        try (FileReader r = new FileReader(new File(dir, "notificador.properties"))) {
            p.load(r);
        }
        return p;
    }

    /** Busca un componente por el nombre que le da initComponents, también dentro de los menús. */
    static Component find(Container c, String name) {
        // A JMenu keeps its items in its popup, not as children, so getMenuComponents is needed to
        // reach them.
        Component[] hijos = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component h : hijos) {
            // Depth-first search, so the first match in child order wins; with no match the result
            // is null, and callers then fail at first use.
            if (name.equals(h.getName())) {
                return h;
            }
            Component encontrado = h instanceof Container ? find((Container) h, name) : null;
            if (encontrado != null) {
                return encontrado;
            }
        }
        return null;
    }

    static void onEdt(Runnable r) throws Exception {
        // Blocks the test thread until r has run on the event thread; an exception thrown in r
        // comes back wrapped in InvocationTargetException.
        EventQueue.invokeAndWait(r);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 tries, 50 ms apart, give a condition about 10 seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("la condición no se cumplió a tiempo");
    }
}
