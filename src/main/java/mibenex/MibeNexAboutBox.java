/*
 * Builds a fixed-size About dialog whose texts all come from the resource map for this class. It
 * shows a bold, enlarged title, a two-column grid of caption and value rows, an HTML description
 * and a close button tied to the closeAboutBox action. The constructor builds everything first and
 * then makes that button the root pane's default, so pressing Enter closes the dialog.
 */
package mibenex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Cuadro "Acerca de": título, versión, fabricante, página y descripción de la aplicación.
 */
public class MibeNexAboutBox extends JDialog {

    public MibeNexAboutBox(Frame parent) {
        super(parent);
        initComponents();
        // This must follow initComponents, because closeButton stays null until that method
        // creates it.
        getRootPane().setDefaultButton(closeButton);
    }

    /**
     * The application framework registers this method under its name, which initComponents looks
     * up in the action map to drive the close button, so renaming it breaks that lookup.
     */
    @Action
    public void closeAboutBox() {
        dispose();
    }

    private void initComponents() {
        ResourceMap resourceMap = Application.getInstance(MibeNexApp.class).getContext().getResourceMap(MibeNexAboutBox.class);
        setTitle(resourceMap.getString("title"));
        setName("aboutBox"); // NOI18N
        setResizable(false);

        JLabel appTitleLabel = new JLabel(resourceMap.getString("Application.title"));
        // This is deriveFont(style, size): the label's default size plus 4, so 12 becomes 16, and
        // bold.
        appTitleLabel.setFont(appTitleLabel.getFont().deriveFont(Font.BOLD, appTitleLabel.getFont().getSize() + 4));
        appTitleLabel.setName("appTitleLabel"); // NOI18N

        // Zero rows with two columns lets the grid add a row for every pair of labels, with a 10
        // px horizontal gap and a 4 px vertical gap.
        JPanel infoPanel = new JPanel(new GridLayout(0, 2, 10, 4));
        // Each pair is a caption key and then a value key, added in that order so the caption
        // lands in the left column.
        String[][] rows = {{"versionLabel.text", "Application.version"},
            {"vendorLabel.text", "Application.vendor"}, {"homepageLabel.text", "Application.homepage"}};
        for (String[] row : rows) {
            infoPanel.add(new JLabel(resourceMap.getString(row[0])));
            infoPanel.add(new JLabel(resourceMap.getString(row[1])));
        }

        JLabel appDescLabel = new JLabel("<html>" + resourceMap.getString("Application.description") + "</html>");
        appDescLabel.setName("appDescLabel"); // NOI18N

        closeButton = new JButton();
        // The button gets its text and handler from the action, so it is created empty.
        closeButton.setAction(Application.getInstance(MibeNexApp.class).getContext().getActionMap(MibeNexAboutBox.class, this).get("closeAboutBox")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(appTitleLabel, BorderLayout.NORTH);
        panel.add(infoPanel, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout(0, 10));
        south.add(appDescLabel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.add(closeButton);
        south.add(buttonPanel, BorderLayout.SOUTH);
        panel.add(south, BorderLayout.SOUTH);
        getContentPane().add(panel);
        // This runs last, so the dialog is sized to the preferred size of the finished layout.
        pack();
    }

    private JButton closeButton;
}
