package com.telvozo.models;

import com.telvozo.pos.ticket.TicketLineInfo;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * Ligne du recapitulatif de commande : texte a gauche, prix a droite.
 */
public class HBoxLine extends HBox {

    /**
     * Ligne de la commande : quantite, produit et valeur de la ligne.
     */
    public HBoxLine(TicketLineInfo line) {
        // Builds the name and price labels, then inserts the quantity in front at index 0.
        this(line.getNameProduct(), line.printValue());
        Label quantity = new Label(line.printMultiply());
        // The fixed minimum width keeps product names aligned from one line to the next.
        quantity.setMinWidth(40);
        getChildren().add(0, quantity);
        setStyle("-fx-font-weight: bold;");
    }

    /**
     * Option, produit d'un menu : nom et prix (vide quand il est offert).
     */
    public HBoxLine(String name, String price) {
        super(10);
        Region space = new Region();
        // The growing spacer pushes the price to the right edge.
        HBox.setHgrow(space, Priority.ALWAYS);
        getChildren().addAll(new Label(name), space, new Label(price));
    }

    /**
     * Ingredient retire.
     */
    public HBoxLine(String name) {
        this(name, "");
    }
}
