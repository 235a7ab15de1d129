package com.telvozo.controllers.borne;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.ColorUtils;

import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.layout.VBox;

/**
 * Confirmation de l'annulation de la commande.
 */
public class CancelOrdercontroller {

    @FXML
    VBox main_pane;

    private JRootApp m_App;
    private Scene catalogScene;

    /**
     * Call this after FXML loading, once main_pane is injected. catalogScene is the scene restored
     * when the user refuses.
     */
    public void initialize(JRootApp m_App, Scene catalogScene) {
        this.m_App = m_App;
        this.catalogScene = catalogScene;
        main_pane.setStyle("-fx-background-color: " + ColorUtils.getColor(AppLocal.color_borne) + ";");
    }

    /**
     * Annulation confirmee : retour a l'accueil de la borne
     */
    public void confirmCancel() {
        this.m_App.showBorne();
    }

    /**
     * Annulation refusee : retour au catalogue
     */
    public void refuseCancel() {
        // Puts back the same catalog scene object instead of reloading the page.
        this.m_App.getFxPanel().setScene(this.catalogScene);
    }
}
