/*
 * Drives the kiosk payment-choice screen. initialize stores the app and the catalogue scene and
 * paints the background in the kiosk colour. Both actions then swap the scene shown in the app's
 * JavaFX panel. initialize must run first, because showSummary and returnToCatalog use the stored
 * fields.
 */
package com.telvozo.controllers.borne;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.pos.util.LogToFile;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;

/**
 * Choix du mode de paiement ; le choix ouvre le recapitulatif de la commande.
 */
public class PaymentOrdercontroller {

    @FXML
    VBox main_pane;

    private JRootApp m_App;
    private Scene catalogScene;

    public void initialize(JRootApp m_App, Scene catalogScene) {
        this.m_App = m_App;
        this.catalogScene = catalogScene;
        main_pane.setStyle("-fx-background-color: " + ColorUtils.getColor(AppLocal.color_borne) + ";");
    }

    /**
     * Paiement choisi (carte ou especes au comptoir) : afficher le recapitulatif de la commande
     */
    public void showSummary() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/summaryOrder_page.fxml"));
            Parent rootNode = loader.load();
            SummaryOrdercontroller controller = loader.getController();

            // The summary scene is sized to the full screen dimensions.
            Scene summaryScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth(),
                    AppVarUtils.getScreenDimension().getHeight());
            summaryScene.getStylesheets().add("/styles/styles.css");
            summaryScene.getStylesheets().add("/styles/app.css");

            // The summary controller gets the same catalogue scene object, not a newly built one.
            controller.initialize(m_App, this.catalogScene);
            this.m_App.getFxPanel().setScene(summaryScene);
        } catch (Exception ex) {
            // If the load fails, only a log entry is written and the payment screen stays on
            // display.
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Retour au catalogue
     */
    public void returnToCatalog() {
        // Shows the stored catalogue scene again, so whatever state that scene held is still
        // there.
        this.m_App.getFxPanel().setScene(this.catalogScene);
    }
}
