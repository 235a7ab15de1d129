/*
 * Record of one option chosen for an order line, tied to a course or to the main product through
 * idCarte, idProduct and index_carte, with a group id, display flags and a price. Most fields are
 * final; only price and number_free can change after construction, through their setters.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;

/**
 * Option choisie pour une ligne (idCarte / idProduct = -1 pour le produit principal).
 */
public class OptionItemOrder {

    private final int idCarte;
    private final int idProduct;
    private final int supplement;
    private final String nameSupplement;
    private final int numberOption;
    private final boolean isBold;
    /**
     * A boxed Double, so it can hold null, unlike the primitive prices of ProductInfoExt and
     * ProductTicket.
     */
    private Double price;
    private final int index_carte;
    private int number_free;
    private final boolean separate;
    private final int idGroupe;

    public OptionItemOrder(int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct,
            String nameCarte, int numberOption, boolean isBold, Double price, int indexCarte, int numberFree,
            boolean separate, boolean sent, String refWeb, int idGroupe) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.numberOption = numberOption;
        this.isBold = isBold;
        this.price = price;
        this.index_carte = indexCarte;
        this.number_free = numberFree;
        this.separate = separate;
        this.idGroupe = idGroupe;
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

    public int getNumberOption() {
        return numberOption;
    }

    // lu par PrinterHelper (option en gras sur le ticket cuisine)
    public boolean getIsBold() {
        return isBold;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * TicketLineInfo's copy constructor copies its option list but not the options themselves. A
     * price or number_free set here is therefore seen by every line copy that holds this object,
     * including the lines of a cloned TicketInfo.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    public int getNumber_free() {
        return number_free;
    }

    public void setNumber_free(int numberFree) {
        this.number_free = numberFree;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    // lu par PrinterHelper (option sur sa propre ligne)
    public boolean isSeparate() {
        return separate;
    }

    // lu par CatalogueController.chooseOption (groupe plein : son dernier choix est remplace)
    public int getIdGroupe() {
        return idGroupe;
    }

    /**
     * Uses the same Formats.CURRENCY formatter as ProductInfoExt.printPriceSell and
     * TicketInfo.printTotal, so option prices print in the same currency format as totals.
     */
    public String printPrice() {
        return Formats.CURRENCY.formatValue(price);
    }
}
