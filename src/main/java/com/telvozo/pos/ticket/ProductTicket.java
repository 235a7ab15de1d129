/*
 * Immutable record of one product picked within a course of a menu: course id and index_carte,
 * product id and name, its price and its kitchen printer id. TicketLineInfo holds a list of them
 * as listProducts.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;

/**
 * Produit choisi dans un plat d'un menu ; son prix est le supplement dans ce plat.
 */
public class ProductTicket {

    private final int idCarte;
    private final int idProduct;
    private final String nameProduct;
    private final double priceProduct;
    private final int printerID;
    private final int index_carte;

    public ProductTicket(int idCarte, String nameCarte, int idProduct, String nameProduct, int quantity,
            double priceProduct, int printerID, int indexCarte, String refWebProduct, String refWebCarte,
            int printerLabel) {
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.nameProduct = nameProduct;
        this.priceProduct = priceProduct;
        this.printerID = printerID;
        this.index_carte = indexCarte;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public double getPriceProduct() {
        return priceProduct;
    }

    public int getPrinterID() {
        return printerID;
    }

    public String printPrice() {
        // A zero price yields an empty string, so a product with no extra cost in its course
        // prints no amount. Any other value, negative included, goes through Formats.CURRENCY; for
        // example 0.0 gives "" while 1.5 is formatted.
        return priceProduct != 0 ? Formats.CURRENCY.formatValue(priceProduct) : "";
    }
}
