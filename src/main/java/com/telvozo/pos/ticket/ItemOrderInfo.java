/*
 * Immutable record of one removed ingredient on an order line, keyed by idCarte, idProduct and
 * index_carte, with a supplement number and its label. TicketLineInfo keeps these in
 * listIngredients. Nothing here can change after construction, so copied lines that share the same
 * objects cannot affect each other through them.
 */
package com.telvozo.pos.ticket;

/**
 * Ingredient retire d'un produit (idCarte / idProduct = -1 pour le produit principal).
 */
public class ItemOrderInfo {

    private final int idCarte;
    private final int idProduct;
    private final int supplement;
    private final String nameSupplement;
    private final int index_carte;

    public ItemOrderInfo(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct,
            String nameCarte, int indexCarte, String refWeb) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.index_carte = indexCarte;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public int getSupplement() {
        return supplement;
    }

    public String getNameSupplement() {
        return nameSupplement;
    }

    public int getIndex_carte() {
        return index_carte;
    }
}
