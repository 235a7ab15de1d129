/*
 * One order line: product id, name and unit price copied from a ProductInfoExt, the quantity in
 * multiply, the line price, a discount, the tax rate and amounts, printer routing, and four lists
 * for ingredients, options, menu products and listIngredientsIN entries. getValue derives the line
 * amount from price, discount and multiply, and TicketInfo.getTotal adds those amounts up.
 * Changing price or multiply through the setters therefore changes the ticket total at once.
 * TicketInfo.clone uses the copy constructor to give each copied ticket its own lines.
 */
package com.telvozo.pos.ticket;

import com.telvozo.format.Formats;

import java.util.ArrayList;
import java.util.List;

/**
 * Ligne d'une commande ; le prix est TTC, options et plats compris.
 */
public class TicketLineInfo {

    private int productID;
    private String nameProduct;
    /**
     * The product's selling price when the line was built. It is kept apart from price, which is
     * the line price that getValue uses.
     */
    private double priceProduct;
    /**
     * The quantity, held as a double so fractional quantities are possible; this is why
     * printMultiply checks for a whole number.
     */
    private double multiply;
    private double price;
    private double taxRate;
    private boolean menu;
    private List<ItemOrderInfo> listIngredients;
    private List<OptionItemOrder> listSupplements;
    private List<ProductTicket> listProducts;
    private List<SupplementItemInfo> listIngredientsIN;
    private String place_served;
    private String note;
    private double discount;
    private boolean diver;
    /**
     * Boxed and possibly null, like taxAmount. Nothing in this class derives them from price or
     * taxRate; they are only stored, set and copied.
     */
    private Double htAmount;
    private Double taxAmount;
    /**
     * Starts at -1, the same no-printer value ProductInfoExt documents. Only the copy constructor
     * and setPrinterID change it.
     */
    private int printerID = -1;
    private int printerLabel = -1;
    private boolean next;

    /**
     * Ligne vide : separateur "suite" du ticket cuisine.
     */
    public TicketLineInfo() {
        // All four lists start empty and the numeric fields stay at 0, so getValue returns 0 and
        // this line adds nothing to TicketInfo.getTotal.
        this.listIngredients = new ArrayList<>();
        this.listSupplements = new ArrayList<>();
        this.listProducts = new ArrayList<>();
        this.listIngredientsIN = new ArrayList<>();
    }

    /**
     * Each of the four lists becomes a new ArrayList with the same elements, so adding or removing
     * in one line leaves the other alone, while the element objects are shared. The source's lists
     * must be non-null, since new ArrayList rejects null.
     */
    public TicketLineInfo(TicketLineInfo line) {
        this.productID = line.productID;
        this.nameProduct = line.nameProduct;
        this.priceProduct = line.priceProduct;
        this.multiply = line.multiply;
        this.price = line.price;
        this.taxRate = line.taxRate;
        this.menu = line.menu;
        this.listIngredients = new ArrayList<>(line.listIngredients);
        this.listSupplements = new ArrayList<>(line.listSupplements);
        this.listProducts = new ArrayList<>(line.listProducts);
        this.listIngredientsIN = new ArrayList<>(line.listIngredientsIN);
        this.place_served = line.place_served;
        this.note = line.note;
        this.discount = line.discount;
        this.diver = line.diver;
        this.htAmount = line.htAmount;
        this.taxAmount = line.taxAmount;
        this.printerID = line.printerID;
        this.printerLabel = line.printerLabel;
        this.next = line.next;
    }

    public TicketLineInfo(ProductInfoExt product, double multiply, double price, TaxInfo tax,
            List<ItemOrderInfo> listIngredients, List<OptionItemOrder> listSupplements, boolean menu, double taxRate,
            List<ProductTicket> listProducts, String place_served, String note, double discount,
            List<SupplementItemInfo> listIngredientsIN, boolean diver, Double htAmount, Double taxAmount,
            Integer printerLabel) {
        // Only id, name and selling price are read from the product. Its printer ids are not, so
        // printerID keeps its -1 default here.
        this.productID = product.getID();
        this.nameProduct = product.getName();
        this.priceProduct = product.getPriceSell();
        this.multiply = multiply;
        this.price = price;
        this.taxRate = taxRate;
        this.menu = menu;
        // These three lists are stored as passed, so the caller and the line share them. Only
        // listIngredientsIN is replaced by an empty list when it is null.
        this.listIngredients = listIngredients;
        this.listSupplements = listSupplements;
        this.listProducts = listProducts;
        this.listIngredientsIN = listIngredientsIN == null ? new ArrayList<>() : listIngredientsIN;
        this.place_served = place_served;
        this.note = note;
        this.discount = discount;
        this.diver = diver;
        this.htAmount = htAmount;
        this.taxAmount = taxAmount;
        // A null Integer maps to -1, the no-printer value; any other value is unboxed as is.
        this.printerLabel = printerLabel == null ? -1 : printerLabel;
    }

    public int getProductID() {
        return productID;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public double getPrice() {
        return price;
    }

    // le prix de la ligne change quand ses choix sont modifies (CatalogueController.validateUpdate)
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * @return le prix du produit seul
     */
    public double getPriceProduct() {
        return priceProduct;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTaxRate() {
        return taxRate;
    }

    public double getMultiply() {
        return multiply;
    }

    public void setMultiply(double multiply) {
        this.multiply = multiply;
    }

    public String printMultiply() {
        // A whole quantity such as 2.0 equals Math.round(2.0) and goes through Formats.INT. A
        // quantity of 1.5 rounds to 2, differs from it, and goes through Formats.DOUBLE.
        return multiply == Math.round(multiply) ? Formats.INT.formatValue(multiply) : Formats.DOUBLE.formatValue(multiply);
    }

    /**
     * @return prix * quantite
     */
    public double getValue() {
        // The discount comes off the unit price before the quantity is applied. For example, price
        // 12.5, discount 2.5 and multiply 3 give (12.5 - 2.5) * 3 = 30.0; a discount above the
        // price gives a negative value.
        return (price - discount) * multiply;
    }

    public String printValue() {
        return Formats.CURRENCY.formatValue(getValue());
    }

    public Double getHtAmount() {
        return htAmount;
    }

    public void setHtAmount(Double htAmount) {
        this.htAmount = htAmount;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public boolean isDiver() {
        return diver;
    }

    public boolean isMenu() {
        return menu;
    }

    public String getPlace_served() {
        return place_served;
    }

    public String getNote() {
        return note;
    }

    public int getPrinterID() {
        return printerID;
    }

    public void setPrinterID(int printerID) {
        this.printerID = printerID;
    }

    public int getPrinterLabel() {
        return printerLabel;
    }

    public void setPrinterLabel(int printerLabel) {
        this.printerLabel = printerLabel;
    }

    public List<SupplementItemInfo> getListIngredientsIN() {
        return listIngredientsIN;
    }

    public void setListIngredientsIN(List<SupplementItemInfo> listIngredientsIN) {
        this.listIngredientsIN = listIngredientsIN;
    }

    public List<ItemOrderInfo> getListIngredients() {
        return listIngredients;
    }

    public void setListIngredients(List<ItemOrderInfo> listIngredients) {
        this.listIngredients = listIngredients;
    }

    public List<OptionItemOrder> getListSupplements() {
        return listSupplements;
    }

    public void setListSupplements(List<OptionItemOrder> listSupplements) {
        this.listSupplements = listSupplements;
    }

    public List<ProductTicket> getListProducts() {
        return listProducts;
    }

    public void setListProducts(List<ProductTicket> listProducts) {
        this.listProducts = listProducts;
    }
}
