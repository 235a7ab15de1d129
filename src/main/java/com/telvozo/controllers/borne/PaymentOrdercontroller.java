package com.telvozo.controllers.borne;

import com.telvozo.pos.forms.JRootApp;

import javafx.scene.Scene;

/**
 * Choix du mode de paiement ; le choix ouvre le recapitulatif de la commande.
 */
public class PaymentOrdercontroller {

    public void initialize(JRootApp m_App, Scene catalogScene) {
        throw new UnsupportedOperationException("issue 3: Kiosk catalogue");
    }
}
