package mibenex;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskMonitor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application's main frame.
 */
public class MibeNexView extends FrameView {

    public MibeNexView(SingleFrameApplication app) {
        super(app);

        initComponents();
        /*
         * Estableciendo boton por defecto.
         */
        this.getRootPane().setDefaultButton(btn_ini);
        /*
         * Se inician los principales cargadores de recurso y obtiene la instancia del recurso,
         * lo que facilitará la lectura en algunos casos.
         */
        ResourceMap resourceMap = getResourceMap();
        /*
        *Seteando el tamaño y el icono de la ventana.
         */
        getFrame().setPreferredSize(new Dimension(540,300));
        getFrame().setResizable(false);
        getFrame().setIconImage(resourceMap.getImageIcon("applogo.icon").getImage());

        String wd = System.getProperty("user.dir");
        KEY_FILE = wd+"/notificador.key";
        PWD_FILE = wd+"/notificador.properties";

        // status bar initialization - message timeout, idle icon and busy animation, etc
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");

        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);
        /**
         * Defining checkmail timer, this timer checks for new notifications
         * every 15 min by default, or at the interval chosen in the timers menu.
         */
        checkStatus = new Timer( 15*60*1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                trayIcon.setImage(getResourceMap().getImageIcon("logoLoading.icon").getImage());
                //notify if the information box is visible and closing it if its true.
                if(infoBox!=null){
                    infoBox.setVisible(false);
                    toggleInfo();
                    if(closeStatus.isRunning())
                        closeStatus.stop();
                }
                //Checking the new information.
                String men = Conectar();
                //if the connection success fail then notify the failure to the user.
                if(!isConect()){
                    trayIcon.displayMessage("Notificador de la intranet",men, TrayIcon.MessageType.ERROR);
                    trayIcon.setImage(getResourceMap().getImageIcon("logo.icon").getImage());
                }
            }
        });

        /*
         * when the information is shown (if showed), this timer define the time for the window
         * to be shown before closure automaticaly.
         */
        closeStatus = new Timer( 40000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(infoBox!=null && infoBox.isVisible()){
                    infoBox.setVisible(false);
                    toggleInfo();
                }
            }
        });
        closeStatus.setRepeats(false);

        // slides the information box up from the bottom of the screen
        openStatus = new Timer(10, new ActionListener() {
            public void actionPerformed(ActionEvent e) {                
                int heightFinal = Toolkit.getDefaultToolkit().getScreenSize().height- infoBox.getHeight()-120;
                int height = infoBox.getY()-3;
                infoBox.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width-infoBox.getWidth()-20,height);
                if(heightFinal>height){
                    closeStatus.start();
                    openStatus.stop();
                }
            }
        });


        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String)(evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    int value = (Integer)(evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });

        /*
         * Se inicia una lectura de las propiedades almacenadas y que contienen las preferencias
         * de almacenamiento del nombre de usuario y su respectiva contraseña.
         */
        if(getPropertiesNotificador()){
            chk_pass.setSelected(true);
            btn_ini.doClick();
        }else{
            try {
                setPropertiesNotificador();
                getPropertiesNotificador();
            } catch (GeneralSecurityException ex) {
                Logger.getLogger(MibeNexView.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(MibeNexView.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = MibeNexApp.getApplication().getMainFrame();
            aboutBox = new MibeNexAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
            aboutBox.setPreferredSize(new Dimension(101, 79));
        }
        MibeNexApp.getApplication().show(aboutBox);
    }

    /**
     * Method to show the information when the application have some notifications for
     * the actual user.
     * @param json Object containing all information about the notification.
     * @throws JSONException
     */
    public void showInfoBox(JSONObject json) throws JSONException{
        if (infoBox == null) {
            JFrame mainFrame = MibeNexApp.getApplication().getMainFrame();
            infoBox = new MibeNexInfo(mainFrame);
            infoBox.setLocationRelativeTo(mainFrame);
            infoBox.setPreferredSize(new Dimension(450, 130));
            infoBox.pack();
            infoBox.setTitle(mainFrame.getTitle());
            infoBox.getBtn_logo().addActionListener(showHideItem.getActionListeners()[0]);
        }
        //enviando información
        infoBox.setJSONData(json);
        //visibilidad de la información
        infoBox.setVisible(mntSH.isSelected() || !primeravez);
        if(!mntSH.isSelected() && primeravez){
            infoBox.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width-infoBox.getWidth()-20,
                    Toolkit.getDefaultToolkit().getScreenSize().height-infoBox.getHeight()-120);
        }else{
            primeravez=true;
            infoBox.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width-infoBox.getWidth()-20,
                    Toolkit.getDefaultToolkit().getScreenSize().height);
            MibeNexApp.getApplication().show(infoBox);
            openStatus.start();
        }
        toggleInfo();
    }

    private boolean isSetTrayIcon = false;

    /**
     * Method to show the application in the system tray, these is done defining the
     * animated icon shown to the user when a sucessfull connection and with mails
     * pendings is holded.
     */
    private void showTrayIcon(){
        showTrayIcon("logoAnimado.icon",true);
    }

    /**
     * Method to show the tray icon the the system tray, receiving the name of the
     * icon to define ones the connection is probed.
     * @param logoTrayIcon String containing the mapping name of the icon in the
     * resource properties file.
     * @param allmenus Boolean to est visibility of the "Show Message" menu option.
     */
    private void showTrayIcon(final String logoTrayIcon,final boolean allmenus){
        //Checking if the system tray is suported and if the icon is not shown yet.
        if(SystemTray.isSupported() && !isSetTrayIcon){
            //obtiene la instancia que apunta a la bandeja del sistema.
            SystemTray tray = SystemTray.getSystemTray();
            //definiendo los recursos de la aplicación para usar posteriormente en las entradas
            ResourceMap resourceMap = getResourceMap();
            //definiendo las accioens de la aplicación.
            ActionMap actionMap = MibeNexApp.getInstance(MibeNexApp.class).getContext()
                    .getActionMap(MibeNexView.class, this);
            //definiendo objetos de menus y otros.
            popup = new JPopupMenu();
            logoutItem = new JMenuItem("Cerrar sesión");
            closeItem = new JMenuItem();
            checkStatusItem = new JMenuItem();
            showHideItem = new JMenuItem("Ocultar notificación");
            showHideItem.setVisible(allmenus);
            JMenuItem aboutItem = new JMenuItem();
            mpOpt = new JMenu();
            mpTimers = new JMenu();
            mpSH = new JCheckBoxMenuItem();
            JRadioButtonMenuItem mp15 = new JRadioButtonMenuItem();
            JRadioButtonMenuItem mp30 = new JRadioButtonMenuItem();
            JRadioButtonMenuItem mp45 = new JRadioButtonMenuItem();
            JRadioButtonMenuItem mp60 = new JRadioButtonMenuItem();
            final ButtonGroup mpBG = new ButtonGroup();
            ActionListener showHideListener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if(infoBox!=null){
                        infoBox.setVisible(!infoBox.isVisible());
                        toggleInfo();
                        if(closeStatus.isRunning())
                            closeStatus.stop();
                    }
                }
            };
            ActionListener logoutListener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    btn_ini.setEnabled(true);
                    if(infoBox!=null){
                        infoBox.setVisible(false);
                        infoBox.dispose();
                    }
                    trayIcon.setImage(getResourceMap().getImageIcon("logo.icon").getImage());
                    user_txt.setText("");
                    pass_txt.setText("");
                    chk_pass.setSelected(false);
                    getFrame().setVisible(true);
                    logoutItem.setEnabled(false);
                    checkStatusItem.setEnabled(false);
                    showHideItem.setEnabled(false);
                    checkStatus.stop();
                }
            };
            MouseListener mouseListener = new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    // en X11 el menú emergente se dispara al pulsar, no al soltar
                    mouseReleased(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        popup.setLocation(e.getX(), e.getY());
                        popup.setInvoker(popup);
                        popup.setVisible(true);
                    }
                }
            };
            //Configurando las nuevas opciones.
            mpOpt.setText(resourceMap.getString("mntOpt.text")); // NOI18N
            mpOpt.setName("mntOpt");
            mpOpt.setIcon(resourceMap.getIcon("btn_opt_bar.icon"));
            mpOpt.setToolTipText(resourceMap.getString("mntOpt.toolTipText"));

            mpSH.setSelected(mntSH.isSelected());
            mpSH.setText(resourceMap.getString("mntSH.text")); // NOI18N
            mpSH.setActionCommand(resourceMap.getString("mntSH.actionCommand"));
            mpSH.setName("mpSH");
            mpSH.addActionListener(mntSH.getActionListeners()[0]);
            mpOpt.add(mpSH);


            mpTimers.setText(resourceMap.getString("mntTimers.text")); // NOI18N
            mpTimers.setName("mntTimers");

            mpBG.add(mp15);
            mp15.setSelected(mnt15.isSelected());
            mp15.setText(resourceMap.getString("mnt15.text")); // NOI18N
            mp15.setActionCommand(resourceMap.getString("mnt15.actionCommand"));
            mp15.setName("mp15");
            mp15.addActionListener(mnt15.getActionListeners()[0]);
            mpTimers.add(mp15);

            mpBG.add(mp30);
            mp30.setSelected(mnt30.isSelected());
            mp30.setText(resourceMap.getString("mnt30.text")); // NOI18N
            mp30.setActionCommand(resourceMap.getString("mnt30.actionCommand"));
            mp30.setName("mp30");
            mp30.addActionListener(mnt30.getActionListeners()[0]);
            mpTimers.add(mp30);

            mpBG.add(mp45);
            mp45.setSelected(mnt45.isSelected());
            mp45.setText(resourceMap.getString("mnt45.text")); // NOI18N
            mp45.setActionCommand(resourceMap.getString("mnt45.actionCommand"));
            mp45.setName("mp45");
            mp45.addActionListener(mnt45.getActionListeners()[0]);
            mpTimers.add(mp45);

            mpBG.add(mp60);
            mp60.setSelected(mnt60.isSelected());
            mp60.setText(resourceMap.getString("mnt60.text")); // NOI18N
            mp60.setActionCommand(resourceMap.getString("mnt60.actionCommand"));
            mp60.setName("mp60");
            mp60.addActionListener(mnt60.getActionListeners()[0]);
            mpTimers.add(mp60);
            mpOpt.add(mpTimers);

            aboutItem.setAction(actionMap.get("showAboutBox")); // NOI18N
            aboutItem.setIcon(resourceMap.getIcon("aboutMenuItem.icon")); // NOI18N
            aboutItem.setText(resourceMap.getString("aboutMenuItem.text")); // NOI18N
            aboutItem.setToolTipText(resourceMap.getString("aboutMenuItem.toolTipText")); // NOI18N
            closeItem.setAction(actionMap.get("quit")); // NOI18N
            closeItem.setIcon(resourceMap.getIcon("exitMenuItem.icon")); // NOI18N
            closeItem.setToolTipText("Cierra la sesión actual");
            closeItem.setText("Salir");
            logoutItem.setIcon(resourceMap.getIcon("log_out.icon")); // NOI18N
            logoutItem.setToolTipText("Salir la aplicación");
            logoutItem.addActionListener(logoutListener);
            checkStatusItem.addActionListener(checkStatus.getActionListeners()[0]);
            checkStatusItem.setIcon(resourceMap.getIcon("btn_ini.icon")); // NOI18N
            checkStatusItem.setToolTipText("Verificar si hay nuevas notificaciones.");
            checkStatusItem.setText("<html><b>Revisar Notificaciones</b></html>");
            showHideItem.setIcon(resourceMap.getIcon("showhide.icon")); // NOI18N
            showHideItem.addActionListener(showHideListener);
            //agregando todas las entadas modificadas/definidas al menu emergente.
            popup.add(checkStatusItem);
            popup.add(showHideItem);
            popup.add(logoutItem);
            popup.add(new JSeparator());
            popup.add(mpOpt);
            popup.add(aboutItem);
            popup.add(new JSeparator());
            popup.add(closeItem);
            //definiendo el objeto tray icon con una imagen por defecto (cambia cada ves que se "conecta").
            trayIcon = new TrayIcon(resourceMap.getImageIcon(logoTrayIcon).getImage(),"Notificador de la intranet");
            trayIcon.setImageAutoSize(true);
            //agregando los listeners para el icono.
            trayIcon.addActionListener(checkStatus.getActionListeners()[0]);
            trayIcon.addMouseListener(mouseListener);
            try {
                //mostradno el icono en la bandeja del sistema
                tray.add(trayIcon);
                getFrame().setVisible(false);
                isSetTrayIcon = true;
                //iniciando la tarea de verificación del estado cada cierto tiempo.
                checkStatus.start();
            } catch (AWTException e) {
                System.err.println("TrayIcon could not be added.");
            }

        } else if(isSetTrayIcon && trayIcon!=null){
            getFrame().setVisible(false);
            checkStatus.stop();
            checkStatus.start();
            logoutItem.setEnabled(true);
            checkStatusItem.setEnabled(true);
            showHideItem.setEnabled(true);
            trayIcon.setImage(getResourceMap().getImageIcon(logoTrayIcon).getImage());
        }else{//En caso contrario, muestra un mensaje de error en consola
            System.err.println("System tray no es soportado.");
        }
    }

    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
          sb.append((char) cp);
        }
        return sb.toString();
    }

    public static org.json.JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            return new JSONObject(readAll(rd));
        } finally {
            is.close();
        }
    }

    /**
     * @var Boolean Esta variable muestra si el último intento de conexión del usuario a la intranet
     * fue exitoso o fallido.
     */
    private boolean Conect = false;
    /**
     * Metodo publico get para acceder a la variable "private" Conect.
     * @return boolean valor reportado con el último intento de conexión a la
     * intranet.
     */
    public boolean isConect() {
        return Conect;
    }

    /**
     * Método para guardar el nombre de usuario y contraseña (encriptada) en archivos.
     * La forma de utilización es facil, solo es necesario identificar los
     * archivos a donde se guardarán los datos de usuario y contraseña.
     * @throws GeneralSecurityException excepción que se presenta cuando se
     * cuando hay un problema con la librería de seguirdad de Java
     * @throws IOException excepcion que indica que han habido problemas generales al
     * momento de escritura de los archivos de configuracion.
     */
    private void setPropertiesNotificador() throws GeneralSecurityException, IOException{
        setPropertiesNotificador(user_txt.getText(), String.valueOf(pass_txt.getPassword()).trim(),mntTimers.getActionCommand(),String.valueOf(mntSH.getState()));
    }


    private void setPropertiesNotificador(final String user, final String pass) throws IOException, GeneralSecurityException {
        setPropertiesNotificador(user,pass,mntTimers.getActionCommand(),String.valueOf(mntSH.getState()));
    }

    private void setPropertiesNotificador(final String user,final String pass,final String time,final String showDialog) throws GeneralSecurityException, IOException {
        Properties p1 = new Properties();
        p1.put("user", user);
        if(pass.isEmpty()){
            p1.put("pwd", "");
        }else{
            p1.put("pwd", CryptoUtils.encrypt(pass, new File(KEY_FILE)));
        }
        p1.put("timer",time);
        p1.put("showDialog", showDialog);
        try (FileWriter fw = new FileWriter(PWD_FILE)) {
            p1.store(fw,"");
        }

    }

    /**
     * Método que recupera los datos del nombre de nombre de usuario y la ultima
     * contraseña que se aya utilizado, utilizando las mismas llaves que se
     * hayan configurado en el metodo setPropertiesNotificador
     * @return Boolean verdadero si se leyeron un usuario y una contraseña no vacíos.
     */
    private boolean getPropertiesNotificador(){
        Properties p2 = new Properties();
        try {
            try (FileReader fr = new FileReader(PWD_FILE)) {
                p2.load(fr);
            }
            user_txt.setText(p2.getProperty("user"));
            pass_txt.setText(CryptoUtils.decrypt(p2.getProperty("pwd"), new File(KEY_FILE)));
            mntTimers.setActionCommand(p2.getProperty("timer"));
            for(int i=0;i<mntTimers.getItemCount();i++){
                if(mntTimers.getItem(i).getActionCommand().equals(p2.getProperty("timer"))){
                    mntTimers.getItem(i).doClick();
                    break;
                }
            }
            mntSH.setState(p2.getProperty("showDialog").equals("true"));
            return !user_txt.getText().isEmpty() && !String.valueOf(pass_txt.getPassword()).isEmpty();
        } catch (GeneralSecurityException ex) {
            return false;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Método para alternar el texto de los menúes y la notificación del estado de "oculto"
     * del singleton "infoBox".
     */
    private void toggleInfo(){
        if(infoBox!=null){
            if(infoBox.isVisible()){
                showHideItem.setText("Ocultar notificación");
                showHideItem.setToolTipText("Oculta el cuadro de dialogo de las notificaciones.");
            } else {
                showHideItem.setText("Mostrar notificación");
                showHideItem.setToolTipText("Muestra el cuadro de dialogo de las notificaciones.");
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        user_txt = new javax.swing.JTextField();
        pass_txt = new javax.swing.JPasswordField();
        btn_ini = new javax.swing.JButton();
        chk_pass = new javax.swing.JCheckBox();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        mntOpt = new javax.swing.JMenu();
        mntSH = new javax.swing.JCheckBoxMenuItem();
        mntTimers = new javax.swing.JMenu();
        mnt15 = new javax.swing.JRadioButtonMenuItem();
        mnt30 = new javax.swing.JRadioButtonMenuItem();
        mnt45 = new javax.swing.JRadioButtonMenuItem();
        mnt60 = new javax.swing.JRadioButtonMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        statusPanel = new javax.swing.JPanel();
        javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
        statusMessageLabel = new javax.swing.JLabel();
        statusAnimationLabel = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        buttonGroup = new javax.swing.ButtonGroup();

        mainPanel.setMaximumSize(new java.awt.Dimension(500, 150));
        mainPanel.setMinimumSize(new java.awt.Dimension(500, 150));
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new java.awt.Dimension(500, 150));

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(mibenex.MibeNexApp.class).getContext().getResourceMap(MibeNexView.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        user_txt.setText(resourceMap.getString("user_txt.text")); // NOI18N
        user_txt.setName("user_txt"); // NOI18N

        pass_txt.setText(resourceMap.getString("pass_txt.text")); // NOI18N
        pass_txt.setName("pass_txt"); // NOI18N

        org.jdesktop.application.ApplicationActionMap actionMap = org.jdesktop.application.Application.getInstance(mibenex.MibeNexApp.class).getContext().getActionMap(MibeNexView.class, this);
        btn_ini.setAction(actionMap.get("iniciar")); // NOI18N
        btn_ini.setIcon(resourceMap.getIcon("btn_ini.icon")); // NOI18N
        btn_ini.setText(resourceMap.getString("btn_ini.text")); // NOI18N
        btn_ini.setToolTipText(resourceMap.getString("btn_ini.toolTipText")); // NOI18N
        btn_ini.setName("btn_ini"); // NOI18N

        chk_pass.setText(resourceMap.getString("chk_pass.text")); // NOI18N
        chk_pass.setName("chk_pass"); // NOI18N

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGap(301, 301, 301)
                        .addComponent(btn_ini, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addGap(97, 97, 97)
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, mainPanelLayout.createSequentialGroup()
                                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE)
                                    .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(pass_txt, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(mainPanelLayout.createSequentialGroup()
                                        .addGap(1, 1, 1)
                                        .addComponent(user_txt))))
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 180, GroupLayout.PREFERRED_SIZE)
                                .addComponent(chk_pass)))))
                .addGap(102, 102, 102))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE))
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(user_txt)
                        .addGap(18, 18, 18)
                        .addComponent(pass_txt)))
                .addGap(18, 18, 18)
                .addComponent(chk_pass, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(btn_ini, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(25, 25, 25))
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setIcon(resourceMap.getIcon("exitMenuItem.icon")); // NOI18N
        exitMenuItem.setText(resourceMap.getString("exitMenuItem.text")); // NOI18N
        exitMenuItem.setToolTipText(resourceMap.getString("exitMenuItem.toolTipText")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        mntOpt.setText(resourceMap.getString("mntOpt.text")); // NOI18N
        mntOpt.setToolTipText(resourceMap.getString("mntOpt.toolTipText")); // NOI18N
        mntOpt.setName("mntOpt"); // NOI18N

        mntSH.setSelected(true);
        mntSH.setText(resourceMap.getString("mntSH.text")); // NOI18N
        mntSH.setActionCommand(resourceMap.getString("mntSH.actionCommand")); // NOI18N
        mntSH.setName("mntSH"); // NOI18N
        mntSH.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeSH(evt);
            }
        });
        mntOpt.add(mntSH);

        mntTimers.setText(resourceMap.getString("mntTimers.text")); // NOI18N
        mntTimers.setActionCommand(resourceMap.getString("mntTimers.actionCommand")); // NOI18N
        mntTimers.setName("mntTimers"); // NOI18N

        buttonGroup.add(mnt15);
        mnt15.setSelected(true);
        mnt15.setText(resourceMap.getString("mnt15.text")); // NOI18N
        mnt15.setActionCommand(resourceMap.getString("mnt15.actionCommand")); // NOI18N
        mnt15.setName("mnt15"); // NOI18N
        mnt15.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chageTimer(evt);
            }
        });
        mntTimers.add(mnt15);

        buttonGroup.add(mnt30);
        mnt30.setText(resourceMap.getString("mnt30.text")); // NOI18N
        mnt30.setActionCommand(resourceMap.getString("mnt30.actionCommand")); // NOI18N
        mnt30.setName("mnt30"); // NOI18N
        mnt30.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chageTimer(evt);
            }
        });
        mntTimers.add(mnt30);

        buttonGroup.add(mnt45);
        mnt45.setText(resourceMap.getString("mnt45.text")); // NOI18N
        mnt45.setActionCommand(resourceMap.getString("mnt45.actionCommand")); // NOI18N
        mnt45.setName("mnt45"); // NOI18N
        mnt45.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chageTimer(evt);
            }
        });
        mntTimers.add(mnt45);

        buttonGroup.add(mnt60);
        mnt60.setText(resourceMap.getString("mnt60.text")); // NOI18N
        mnt60.setActionCommand(resourceMap.getString("mnt60.actionCommand")); // NOI18N
        mnt60.setName("mnt60"); // NOI18N
        mnt60.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chageTimer(evt);
            }
        });
        mntTimers.add(mnt60);

        mntOpt.add(mntTimers);

        menuBar.add(mntOpt);

        helpMenu.setIcon(resourceMap.getIcon("helpMenu.icon")); // NOI18N
        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setIcon(resourceMap.getIcon("aboutMenuItem.icon")); // NOI18N
        aboutMenuItem.setText(resourceMap.getString("aboutMenuItem.text")); // NOI18N
        aboutMenuItem.setToolTipText(resourceMap.getString("aboutMenuItem.toolTipText")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 330, Short.MAX_VALUE)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusAnimationLabel)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(statusMessageLabel)
                    .addComponent(statusAnimationLabel)
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(3, 3, 3))
        );

        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }// </editor-fold>

    /**
     * Evento usado para cambiar el intervalo de tiempo para la revisión de correos de la intranet
     * @param evt evento disparado desde el menu con el que se desea cmbiar el intervalo de revición de correos.
     */
    private void chageTimer(ActionEvent evt) {
        if(((JRadioButtonMenuItem)evt.getSource()).getName()
                .equals("mnt"+evt.getActionCommand()) && mpTimers!=null){
            for(int i=0;i<mpTimers.getItemCount();i++){
                if(mpTimers.getItem(i).getActionCommand().equals(evt.getActionCommand())){
                    mpTimers.getItem(i).setSelected(true);
                    mntTimers.setActionCommand(evt.getActionCommand());
                    break;
                }
            }
        }else{
            for(int i=0;i<mntTimers.getItemCount();i++){
                if(mntTimers.getItem(i).getActionCommand().equals(evt.getActionCommand())){
                    mntTimers.getItem(i).setSelected(true);
                    mntTimers.setActionCommand(evt.getActionCommand());
                    break;
                }
            }
        }
        boolean running = checkStatus.isRunning();
        if(running){
            checkStatus.stop();
        }
        checkStatus.setInitialDelay(Integer.parseInt(evt.getActionCommand())*60*1000);
        checkStatus.setDelay(Integer.parseInt(evt.getActionCommand())*60*1000);
        if(running){
            checkStatus.start();
        }
        try {
            setPropertiesNotificador();
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(MibeNexView.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(MibeNexView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Método para configurar si el usuario desea o no mostar la información de los mails
     * apenas fue detectado el ingreso del nuevo mensaje.
     * @param evt Evento recibido del menú para especificar la información de comportamiento de visibilidad
     * de la información de la intranet.
     */
    private void changeSH(ActionEvent evt) {
        if(((JCheckBoxMenuItem)evt.getSource()).getName().equals("mntSH")){
            if (mpSH !=null)
                mpSH.setState(mntSH.isSelected());
        }else{
            mntSH.setState(mpSH.isSelected());
        }
        try {
            setPropertiesNotificador();
        } catch (GeneralSecurityException ex) {
            Logger.getLogger(MibeNexView.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(MibeNexView.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private boolean started = false;

// Variables declaration - do not modify
    private javax.swing.JButton btn_ini;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JCheckBox chk_pass;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JRadioButtonMenuItem mnt15;
    private javax.swing.JRadioButtonMenuItem mnt30;
    private javax.swing.JRadioButtonMenuItem mnt45;
    private javax.swing.JRadioButtonMenuItem mnt60;
    private javax.swing.JMenu mntOpt;
    private javax.swing.JCheckBoxMenuItem mntSH;
    private javax.swing.JMenu mntTimers;
    private javax.swing.JPasswordField pass_txt;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel statusAnimationLabel;
    private javax.swing.JLabel statusMessageLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JTextField user_txt;
    // End of variables declaration

    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean b) {
        boolean old = isStarted();
        this.started = b;
        firePropertyChange("started", old, isStarted());
    }

    private String Conectar(){
        Conect = false;
        String men = "No se pudo conectar, intente de nuevo";
        String user = user_txt.getText();
        String pass = it.sauronsoftware.base64.Base64.encode(String.valueOf(pass_txt.getPassword()).trim(),"UTF-8");
        //verificar que el usuario y la contraseña no estén vacíos.
        if(!user.trim().isEmpty() && !String.valueOf(pass_txt.getPassword()).isEmpty()){
            //iniciando sesión
            try {
                //deshabilitar botón.
                btn_ini.setEnabled(false);
                //armando la url
                user = it.sauronsoftware.base64.Base64.encode(user+"&"+pass,"UTF-8");
                JSONObject json = readJsonFromUrl("http://portal.example/index.php?option=com_webservices&task=intranetInfo&token="+URLEncoder.encode(user,"UTF-8")+"&rnd="+(Math.random()*100)+"&version="+version);
                if(json.get("status").equals(1)){
                    Conect = true;
                    //Si hay mensajes nuevos, mostrar el ventana.
                    if(Integer.parseInt(json.getString("total"))>0){
                        showTrayIcon();
                        showInfoBox(json);
                        trayIcon.displayMessage("Notificador de la intranet","¡Hay mensajes pendientes! --> ["+json.getString("total")+"]", TrayIcon.MessageType.WARNING);
                    } else {
                        showTrayIcon("logo.icon",false);
                        trayIcon.displayMessage("Notificador de la intranet","No hay mensajes pendientes.", TrayIcon.MessageType.INFO);
                    }
                    //si la casilla de la contraseña está marcada se deben guardar los datos
                    if(chk_pass.isSelected()){
                        setPropertiesNotificador(user_txt.getText(), String.valueOf(pass_txt.getPassword()).trim());
                    }else{
                        setPropertiesNotificador("","");
                    }
                } else {
                    men = json.getString("error");
                }
            } catch (GeneralSecurityException ex) {
                Logger.getLogger(MibeNexView.class.getName()).log(Level.SEVERE, null, ex);
            }catch (IOException ex){
                System.out.println("Error IO:"+ex.getMessage());
            }catch (JSONException ex){
                System.out.println("Error IO:"+ex.getMessage());
            }
        } else {
            men = "Nombre de usuario o contraseña no especificado.";
        }
        //Establecer nuevamente el botón.
        btn_ini.setEnabled(true);
        return men;
    }

    @Action(selectedProperty = "started")
    public Task iniciar() {
        return new IniciarTask(getApplication());
    }

    private class IniciarTask extends org.jdesktop.application.Task<Object, Void> {

        IniciarTask(org.jdesktop.application.Application app) {
            super(app);
        }

        @Override
        protected Object doInBackground() throws Exception {
            firePropertyChange("message", statusMessageLabel.getText(), "Iniciando sesión...");
            //Conectar modifica la ventana y la bandeja, por eso se ejecuta en el hilo de eventos.
            final String[] men = new String[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    men[0] = Conectar();
                }
            });
            return men[0];
        }

        @Override
        protected void succeeded(Object result) {
            if(result!=null)
                firePropertyChange("message", statusMessageLabel.getText(), result.toString());
        }
    }


    private final Icon[] busyIcons = new Icon[15];

    private int busyIconIndex = 0;

    private JDialog aboutBox;
    private MibeNexInfo infoBox;

    private JPopupMenu popup;
    private JMenuItem checkStatusItem;
    private JMenuItem showHideItem;
    private JMenuItem logoutItem;
    private JMenuItem closeItem;
    private TrayIcon trayIcon;
    private final Timer checkStatus;
    private final Timer closeStatus;
    private final Timer openStatus;

    private final String KEY_FILE;
    private final String PWD_FILE;

    private Properties appProperties;
    private javax.swing.JMenu mpOpt;
    private javax.swing.JMenu mpTimers;
    private javax.swing.JCheckBoxMenuItem mpSH;

    private boolean primeravez = false;
    /**
     * Constante que contiene la versión del "cliente" del servicio de la intranet,
     * enviada en cada llamada al servicio.
     */
    private final String version = "1.3";
}
