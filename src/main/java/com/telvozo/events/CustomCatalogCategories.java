package com.telvozo.events;

import com.telvozo.components.CatalogCatagory;

import javafx.scene.control.ListCell;

public class CustomCatalogCategories extends ListCell<CatalogCatagory> {

    @Override
    protected void updateItem(CatalogCatagory item, boolean empty) {
        throw new UnsupportedOperationException("issue 3: Kiosk catalogue");
    }
}
