package com.telvozo.controllers.borne;

import com.telvozo.pos.forms.JRootApp;

import javafx.scene.Scene;

/**
 * Confirmation de l'annulation de la commande.
 */
public class CancelOrdercontroller {

    public void initialize(JRootApp m_App, Scene catalogScene) {
        throw new UnsupportedOperationException("issue 3: Kiosk catalogue");
    }
}
