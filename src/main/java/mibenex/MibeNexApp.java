package mibenex;

import java.awt.Window;
import java.io.IOException;
import java.net.ServerSocket;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * La clase principal de aplicación.
 */
public class MibeNexApp extends SingleFrameApplication {

    /** Mantiene ocupado el puerto mientras dure la aplicación; local, el recolector lo cerraría. */
    private static ServerSocket ss;

    @Override
    protected void startup() {
        show(new MibeNexView(this));
    }

    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * Un punto de acceso conveniente para este
     * @return una instancia del MibeNexApp
     */
    public static MibeNexApp getApplication() {
        return Application.getInstance(MibeNexApp.class);
    }

    /**
     * Método principal.
     * @param args argumentos pasados por linea de comandos.
     */
    public static void main(String[] args) {
        try{
            // el puerto ocupado impide lanzar una segunda instancia
            ss = new ServerSocket(1982);
            // Reached only after the port was bound.
            launch(MibeNexApp.class, args);
        } catch (IOException ex){
            // Any IOException from binding is taken as a running instance, so launch is skipped
            // and the process just ends.
            ss = null;
            System.out.println("Ya hay una instancia de la aplicación, cerrando...");
        }
    }
    
    
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Cloning always fails, keeping the one instance that getInstance returns.
        throw new CloneNotSupportedException();
    }
    
}
