package com.telvozo.components;

import com.telvozo.pos.ticket.CategoryInfo;

import javafx.scene.control.Button;

/**
 * Bouton d'une categorie du catalogue.
 */
public class CatalogCatagory {

    private static final String TODO = "issue 3: Kiosk catalogue";

    public CatalogCatagory(CategoryInfo category, int index) {
        throw new UnsupportedOperationException(TODO);
    }

    public Button getButton() {
        throw new UnsupportedOperationException(TODO);
    }

    public CategoryInfo getCategory() {
        throw new UnsupportedOperationException(TODO);
    }
}
