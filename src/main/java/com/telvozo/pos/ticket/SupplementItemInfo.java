/*
 * Immutable option or ingredient entry: id, name, price, id_supplement, image path and ref_web.
 * TicketLineInfo keeps a list of these as listIngredientsIN, which none of its constructors leave
 * null.
 */
package com.telvozo.pos.ticket;

/**
 * Option d'un groupe d'options, ou ingredient d'un produit (sans groupe : -1).
 */
public class SupplementItemInfo {

    private final int iD;
    private final String name;
    private final double price;
    private final int id_supplement;
    private final String path;
    private final String ref_web;

    public SupplementItemInfo(int iD, String name, double price, int idSupplement, String path, String refWeb) {
        this.iD = iD;
        this.name = name;
        this.price = price;
        this.id_supplement = idSupplement;
        this.path = path;
        this.ref_web = refWeb;
    }

    public int getiD() {
        return iD;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getId_supplement() {
        return id_supplement;
    }

    public String getPath() {
        return path;
    }

    public String getRef_web() {
        return ref_web;
    }
}
