package com.telvozo.models;

import com.telvozo.pos.ticket.TicketLineInfo;

import javafx.scene.layout.HBox;

/**
 * Ligne du recapitulatif de commande.
 */
public class HBoxLine extends HBox {

    private static final String TODO = "issue 4: Order summary, saving and printing";

    public HBoxLine(TicketLineInfo line) {
        throw new UnsupportedOperationException(TODO);
    }

    public HBoxLine(String name, String price) {
        throw new UnsupportedOperationException(TODO);
    }

    public HBoxLine(String name) {
        throw new UnsupportedOperationException(TODO);
    }
}
