package com.telvozo.events;

import com.telvozo.components.CatalogCatagory;

import javafx.scene.control.ListCell;

/**
 * Cellule de la liste des categories : le bouton de la categorie.
 */
public class CustomCatalogCategories extends ListCell<CatalogCatagory> {

    @Override
    protected void updateItem(CatalogCatagory item, boolean empty) {
        super.updateItem(item, empty);
        setText(null);
        setStyle("-fx-background-color: white;");
        // Cells are reused, so empty or null cells must clear the graphic or they would keep an
        // old button.
        setGraphic(empty || item == null ? null : item.getButton());
    }
}
