/*
 * Builds a non-modal Swing window that hosts the online-orders JavaFX popup. The constructor sets
 * up the window, then queues the rest on the JavaFX thread. When the online.enabled property is
 * "yes", it first syncs today's unsynchronized orders for the online.id account. It then loads the
 * FXML, adds both stylesheets and hands the scene, app and this dialog to the controller's init.
 * Everything runs in one try, so if the sync throws, the FXML load is skipped and only a log entry
 * is written.
 */
package com.procaisse.notifications;

import com.telvozo.beans.DateUtils;
import com.telvozo.controllers.PopUpOnLineOrder;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.service.OrderOnLineService;

import java.awt.Frame;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

import javax.swing.JDialog;

/**
 * Fenetre des commandes en ligne (popup FXML, PopUpOnLineOrder). A l'ouverture, les nouvelles commandes du
 * jour rejoignent la file : le jour affiche est deja aujourd'hui, le choisir a nouveau ne demande rien au serveur.
 */
public class OnLineOrderDialogue extends JDialog {

    public OnLineOrderDialogue(Frame owner, AppView app) {
        super(owner, "Commandes en ligne", false);
        // Creating the JFXPanel starts the JavaFX runtime, so the Platform.runLater call below has
        // a thread to run on.
        JFXPanel fxPanel = new JFXPanel();
        getContentPane().add(fxPanel);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(1300, 700);
        setLocationRelativeTo(owner);
        // Scene graph work must run on the JavaFX application thread, not on the Swing thread that
        // runs this constructor.
        Platform.runLater(() -> {
            try {
                if ("yes".equals(app.getProperties().getProperty("online.enabled"))) {
                    new OrderOnLineService(app.getProperties().getProperty("online.id")).updateUnsynchronizedOrders(DateUtils.getToday());
                }
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/popUpOnLineOrder.fxml"));
                Parent rootNode = loader.load();
                Scene scene = new Scene(rootNode);
                scene.getStylesheets().add("/styles/styles.css");
                scene.getStylesheets().add("/styles/app.css");
                PopUpOnLineOrder controller = loader.getController();
                // The scene is set on the panel only after init returns, so the controller
                // prepares the scene before it is shown.
                controller.init(scene, app, this);
                fxPanel.setScene(scene);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        });
    }
}
