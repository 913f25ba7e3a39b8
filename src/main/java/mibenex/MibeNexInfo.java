/*
 * Builds an undecorated, always-on-top dialog with a logo button beside a left-placed tabbed pane,
 * then fills that pane from a JSON object. The constructor lays out the empty components once
 * through initComponents. After that, setJSONData replaces every tab with one per entry of the
 * "info" array, each tab a scrolling one-column grid of links built from that entry's "valores".
 * Texts and icons come from the resource map of the MibeNexApp application context, so that
 * application must be available when either method runs.
 */
package mibenex;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLink;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.json.JSONException;
import org.json.JSONObject;

public class MibeNexInfo extends JDialog {

    public MibeNexInfo(Frame parent) {
        super(parent);
        initComponents();
    }


    private void initComponents() {
        tabPanel = new JTabbedPane();
        btn_logo = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        ResourceBundle bundle = ResourceBundle.getBundle("mibenex/resources/MibeNexApp");
        setTitle(bundle.getString("Application.title"));
        setAlwaysOnTop(true);
        // The window never takes focus, so showing it does not pull keyboard input away from other
        // windows.
        setFocusableWindowState(false);
        // Modal dialogs of the application do not block this window.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setName("Form");
        setResizable(false);
        setUndecorated(true);

        ResourceMap resourceMap = Application.getInstance(MibeNexApp.class).getContext().getResourceMap(MibeNexInfo.class);
        tabPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("tabPanel.border.title"))); // NOI18N
        tabPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabPanel.setTabPlacement(JTabbedPane.LEFT);
        tabPanel.setName("tabPanel"); // NOI18N

        btn_logo.setIcon(resourceMap.getIcon("btn_logo.icon")); // NOI18N
        btn_logo.setText(resourceMap.getString("btn_logo.text")); // NOI18N
        btn_logo.setToolTipText(resourceMap.getString("btn_logo.toolTipText")); // NOI18N
        btn_logo.setCursor(new Cursor(Cursor.HAND_CURSOR));
        btn_logo.setFocusPainted(false);
        btn_logo.setName("btn_logo"); // NOI18N

        // The logo keeps a fixed preferred width of 73 pixels, while the tab pane starts at 300
        // pixels and absorbs any extra width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(btn_logo, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabPanel, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabPanel, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
            .addComponent(btn_logo, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
        );

        // Sizes the dialog from the preferred sizes: about 73 plus a small gap plus 300 pixels
        // wide, and 111 pixels high.
        pack();
    }

    /**
     * A null argument leaves the dialog untouched. A missing key or a wrong type throws
     * JSONException, which can happen after some tabs have already been replaced.
     */
    public void setJSONData (JSONObject json) throws JSONException{
        if (json!=null){
            ResourceMap resourceMap = Application.getInstance(MibeNexApp.class).getContext().getResourceMap(MibeNexInfo.class);
            // Clears earlier tabs so that repeated calls do not pile them up.
            this.tabPanel.removeAll();
            this.tabPanel.setBorder(BorderFactory.createTitledBorder(json.getString("nombre")));
            for (int i=0; i < json.getJSONArray("info").length(); i++){
                JPanel panel = new JPanel();
                JScrollPane scrollp = new JScrollPane(panel);
                // There is one grid row per value. For example, three values give a 3x1 grid, and
                // an empty "valores" gives GridLayout(0,1), which is accepted because the column
                // count is nonzero.
                panel.setLayout(new GridLayout(json.getJSONArray("info").getJSONObject(i).getJSONArray("valores").length(), 1));
                this.tabPanel.add(json.getJSONArray("info").getJSONObject(i).getString("tipo"), scrollp);
                for (int j=0; j < json.getJSONArray("info").getJSONObject(i).getJSONArray("valores").length(); j++){
                    // Builds an HTML label from "text" and "value", with the value shown bold in
                    // brackets: "Tel" and "5" render as "Tel: [5]". The "url" field is passed as
                    // the second argument.
                    JLink link = new JLink("<html>" + json.getJSONArray("info").getJSONObject(i).getJSONArray("valores").getJSONObject(j).getString("text")+ ": <b>[" + json.getJSONArray("info").getJSONObject(i).getJSONArray("valores").getJSONObject(j).getString("value")+ "]</b></html>",
                            json.getJSONArray("info").getJSONObject(i).getJSONArray("valores").getJSONObject(j).getString("url"));
                    link.setIcon(resourceMap.getIcon("logoLink.icon"));
                    link.setToolTipText(json.getJSONArray("info").getJSONObject(i).getJSONArray("valores").getJSONObject(j).getString("title"));
                    panel.add(link);
                }
            }
        }
    }

    /**
     * Standalone preview that builds the dialog on the event thread with a throwaway JFrame as
     * owner. Closing the window ends the JVM.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                MibeNexInfo dialog = new MibeNexInfo(new JFrame());
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }


    /**
     * Both fields are assigned in initComponents, so they are set before any other method can run.
     */
    private JButton btn_logo;
    private JTabbedPane tabPanel;


    public JButton getBtn_logo() {
        return btn_logo;
    }
}
