/*
 * Immutable catalogue product: id, name, selling price, tax category, menu flag, option_free
 * value, kitchen and label printer ids, image path and ref_web. When an order line is built,
 * TicketLineInfo copies only the id, name and selling price from it. A line therefore keeps those
 * values even if the catalogue entry is later replaced by a new instance.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;

/**
 * Produit du catalogue ; le prix de vente est TTC.
 */
public class ProductInfoExt {

    private final int m_ID;
    private final String m_sName;
    private final double m_dPriceSell;
    private final int taxCategoryID;
    private final boolean menu;
    private final int option_free;
    private final int printerID;
    private final int printerLabel;
    private final String path;
    private final String ref_web;

    public ProductInfoExt(int id, String name, double priceSell, int taxCategoryID, boolean menu, int optionFree,
            int printerID, int printerLabel, String path, String refWeb) {
        this.m_ID = id;
        this.m_sName = name;
        this.m_dPriceSell = priceSell;
        this.taxCategoryID = taxCategoryID;
        this.menu = menu;
        this.option_free = optionFree;
        this.printerID = printerID;
        this.printerLabel = printerLabel;
        this.path = path;
        this.ref_web = refWeb;
    }

    public int getID() {
        return m_ID;
    }

    public String getName() {
        return m_sName;
    }

    public double getPriceSell() {
        return m_dPriceSell;
    }

    /**
     * Second getter for the same field as getPriceSell; both return m_dPriceSell unchanged.
     */
    public double getM_dPriceSell() {
        return m_dPriceSell;
    }

    public String printPriceSell() {
        return Formats.CURRENCY.formatValue(m_dPriceSell);
    }

    public int getTaxCategoryID() {
        return taxCategoryID;
    }

    public boolean isMenu() {
        return menu;
    }

    public int getOption_free() {
        return option_free;
    }

    /**
     * @return l'imprimante cuisine, -1 sans
     */
    public int getPrinterID() {
        // -1 is also the default printerID of a TicketLineInfo. The line's product constructor
        // does not read this value, so a line keeps -1 until setPrinterID is called on it.
        return printerID;
    }

    /**
     * @return l'imprimante d'etiquettes, -1 sans
     */
    public int getPrinterLabel() {
        return printerLabel;
    }

    public String getPath() {
        return path;
    }

    public String getRef_web() {
        return ref_web;
    }
}
