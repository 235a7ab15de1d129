/*
 * Holds one row of the online-orders table as ready-to-show strings plus an int status. Every
 * field is final and set once in the constructor, and each getter only returns its field. The
 * dates and the total arrive as text, so any date or currency formatting is done by whoever builds
 * the row.
 */
package com.procaisse.notifications;

/**
 * Ligne du tableau des commandes en ligne.
 */
public class OnLineOrderView {

    private final String commandNum;
    private final String dateOrder;
    private final String dateDelivry;
    private final String typeOrder;
    private final String customerName;
    private final String customerTel;
    /**
     * Kept as text, so sorting this column in a table compares strings, not amounts.
     */
    private final String totalOrder;
    private final String typePayement;
    private final int status;
    private final String customerAdress;

    /**
     * Stores the values exactly as given, with no parsing or null checks, so a null argument comes
     * back as null from its getter.
     */
    public OnLineOrderView(String commandNum, String dateOrder, String dateDelivry, String typeOrder,
            String customerName, String customerTel, String totalOrder, String typePayement, int status,
            String customerAdress) {
        this.commandNum = commandNum;
        this.dateOrder = dateOrder;
        this.dateDelivry = dateDelivry;
        this.typeOrder = typeOrder;
        this.customerName = customerName;
        this.customerTel = customerTel;
        this.totalOrder = totalOrder;
        this.typePayement = typePayement;
        this.status = status;
        this.customerAdress = customerAdress;
    }

    public String getCommandNum() {
        return commandNum;
    }

    public String getDateOrder() {
        return dateOrder;
    }

    public String getDateDelivry() {
        return dateDelivry;
    }

    public String getTypeOrder() {
        return typeOrder;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public String getTotalOrder() {
        return totalOrder;
    }

    public String getTypePayement() {
        return typePayement;
    }

    /**
     * @return 1 annulee ("removed"), 2 validee ("status"), 0 sinon
     */
    public int getStatus() {
        return status;
    }

    public String getCustomerAdress() {
        return customerAdress;
    }
}
