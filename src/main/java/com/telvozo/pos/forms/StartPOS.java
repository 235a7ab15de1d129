/*
 * On the Swing event thread, loads the settings file as UTF-8, then builds JRootApp and a
 * maximized frame whose Caisse menu switches between the borne, user management behind a password
 * prompt, and the online orders dialog. A startup failure is logged, shown, and ends the process
 * with status 1. A failure inside a menu action is logged and shown, but the application stays up.
 * The JavaFX panel stays empty until Borne is chosen.
 */
package com.telvozo.pos.forms;

import com.procaisse.notifications.OnLineOrderDialogue;
import com.telvozo.pos.admin.UserPanel;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;

import java.awt.BorderLayout;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Demarrage de la caisse : java StartPOS [fichier de parametres], telvozo.properties par defaut.
 */
public class StartPOS {

    public static void main(String[] args) {
        // With no argument, the file is looked up relative to the working directory.
        String file = args.length > 0 ? args[0] : "telvozo.properties";
        SwingUtilities.invokeLater(() -> {
            try {
                Properties props = new Properties();
                // Reading through a UTF-8 Reader keeps accented values intact, whereas
                // Properties.load on a raw stream assumes ISO-8859-1.
                try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    props.load(in);
                }
                // Any failure from here on, such as an unreachable database or a bad date.end,
                // reaches the catch below, as does a missing or unreadable settings file.
                JRootApp app = new JRootApp(props);
                JFrame frame = new JFrame("Telvozo POS");
                JMenu menu = new JMenu("Caisse");
                menu.add(item("Borne", () -> app.showBorne()));
                menu.add(item("Gestion des utilisateurs", () -> showUsers(frame, app)));
                menu.add(item("Commandes en ligne", () -> new OnLineOrderDialogue(frame, app).setVisible(true)));
                JMenuBar bar = new JMenuBar();
                bar.add(menu);
                frame.setJMenuBar(bar);
                frame.getContentPane().add(app, BorderLayout.CENTER);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
                frame.setSize(AppVarUtils.getScreenDimension());
                frame.setVisible(true);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
                JOptionPane.showMessageDialog(null, ex.getMessage(), "Telvozo POS", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
        });
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so showUsers and the other lambdas
     * fit item.
     */
    private interface Action {
        void run() throws Exception;
    }

    private static JMenuItem item(String title, Action action) {
        JMenuItem item = new JMenuItem(title);
        // Every Exception is caught here, so a failing action shows an error titled with the menu
        // item instead of reaching the event thread.
        item.addActionListener(e -> {
            try {
                action.run();
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
                JOptionPane.showMessageDialog(null, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
            }
        });
        return item;
    }

    /**
     * Gestion des utilisateurs, apres connexion par mot de passe.
     */
    private static void showUsers(JFrame frame, JRootApp app) throws Exception {
        JPasswordField password = new JPasswordField(15);
        JOptionPane pane = new JOptionPane(password, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
            @Override
            public void selectInitialValue() {
                super.selectInitialValue();
                password.requestFocusInWindow(); // le mot de passe se tape directement
            }
        };
        // The dialog is modal, so this call blocks until it closes.
        pane.createDialog(frame, "Mot de passe").setVisible(true);
        // getValue equals OK_OPTION only when OK was pressed; Cancel or closing the window (null)
        // returns without a login.
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) {
            return;
        }
        // A successful login also becomes the application's current user, as returned by getUser.
        if (app.login(new String(password.getPassword())) == null) {
            JOptionPane.showMessageDialog(frame, "Mot de passe incorrect.", "Connexion", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // getBean caches the panel, so each visit reuses the same instance; activate runs before
        // the panel replaces the borne, and a throw there leaves the screen unchanged.
        JPanelView view = (JPanelView) app.getBean(UserPanel.class.getName());
        view.activate();
        // This removes the JFXPanel; showBorne puts it back.
        app.removeAll();
        app.add(view.getComponent(), BorderLayout.CENTER);
        app.revalidate();
        app.repaint();
    }
}
