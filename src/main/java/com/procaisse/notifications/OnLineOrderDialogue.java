package com.procaisse.notifications;

import com.telvozo.pos.forms.AppView;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Fenetre des commandes en ligne (popup FXML, PopUpOnLineOrder).
 */
public class OnLineOrderDialogue extends JDialog {

    public OnLineOrderDialogue(Frame owner, AppView app) {
        super(owner, "Commandes en ligne", false);
        throw new UnsupportedOperationException("issue 6: Online orders window");
    }
}
