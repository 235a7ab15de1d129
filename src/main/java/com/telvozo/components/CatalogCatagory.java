/*
 * Pairs a catalogue category with a fixed-size button that shows its name with wrapped text, and
 * exposes both for the list cell and the caller.
 */
package com.telvozo.components;

import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.util.ColorUtils;

import javafx.scene.control.Button;

/**
 * Bouton d'une categorie du catalogue.
 */
public class CatalogCatagory {

    private final CategoryInfo category;
    private final Button button;

    /**
     * @param category
     * @param index position de la categorie dans la liste
     */
    public CatalogCatagory(CategoryInfo category, int index) {
        this.category = category;
        this.button = new Button(category.getName());
        this.button.setPrefSize(400, 80);
        this.button.setWrapText(true);
        this.button.getStyleClass().add("cell_borne");
        // The inline text colour comes from the shared kiosk colour and is applied on top of the
        // cell_borne style class.
        this.button.setStyle("-fx-text-fill: " + ColorUtils.getColor(AppLocal.color_borne) + ";");
    }

    public Button getButton() {
        return button;
    }

    public CategoryInfo getCategory() {
        return category;
    }
}
