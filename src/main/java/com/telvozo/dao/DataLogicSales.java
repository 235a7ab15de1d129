/*
 * Reads the kiosk data: categories, products, removable and label ingredients, option groups and
 * their items, menu courses with their products, taxes, printers and the company record. It also
 * writes orders. Static row mappers read columns by position, so each SELECT must list its columns
 * in the order its mapper expects. saveTicketAttente runs its numbering and all its inserts in one
 * transaction and stores the order number on the ticket only after commit. savePrintEnd adds one
 * record per print run.
 */
package com.telvozo.dao;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Donnees de vente : catalogue, options, menus, taxes, imprimantes et commandes.
 */
public class DataLogicSales extends DataLogic {

    /**
     * Feeds product() by position, from column 1 (id) to column 10 (ref_web).
     */
    private static final String PRODUCT_COLUMNS = "p.id, p.name, p.price_sell, p.tax_id, p.is_menu, p.option_free, p.printer_id, p.printer_label, p.path, p.ref_web";
    /**
     * Column order matched by item(), shared by the three supplement_items queries.
     */
    private static final String ITEM_COLUMNS = "id, name, price, supplement_id, path, ref_web";

    private DataLogicItems dlItems;

    public DataLogicSales(Connection con) {
        super(con);
    }

    public void setDlItems(DataLogicItems dlItems) {
        this.dlItems = dlItems;
    }

    private static ProductInfoExt product(ResultSet rs) throws SQLException {
        // Per JDBC, a NULL numeric column reads as 0 and a NULL boolean column reads as false.
        return new ProductInfoExt(rs.getInt(1), rs.getString(2), rs.getDouble(3), rs.getInt(4), rs.getBoolean(5),
                rs.getInt(6), rs.getInt(7), rs.getInt(8), rs.getString(9), rs.getString(10));
    }

    private static SupplementItemInfo item(ResultSet rs) throws SQLException {
        return new SupplementItemInfo(rs.getInt(1), rs.getString(2), rs.getDouble(3), rs.getInt(4), rs.getString(5), rs.getString(6));
    }

    private static SupplementItemInfo ingredient(ResultSet rs) throws SQLException {
        // Ingredients have no price or option group, so the price is fixed at 0.0 and the
        // supplement id at -1. Path and ref_web come from columns 3 and 4 here.
        return new SupplementItemInfo(rs.getInt(1), rs.getString(2), 0.0, -1, rs.getString(3), rs.getString(4));
    }

    private static SupplementProduct supplement(ResultSet rs) throws SQLException {
        return new SupplementProduct(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4), rs.getBoolean(5),
                rs.getBoolean(6), rs.getBoolean(7), rs.getBoolean(8), rs.getString(9));
    }

    public List<ProductInfoExt> getMomentProducts() throws BasicException {
        // Ties in position are broken by product name.
        return list("SELECT " + PRODUCT_COLUMNS + " FROM products p WHERE p.moment ORDER BY p.position, p.name", DataLogicSales::product);
    }

    public List<CategoryInfo> getRootCategories() throws BasicException {
        return list("SELECT id, name FROM categories WHERE parent_id IS NULL ORDER BY position, name",
                rs -> new CategoryInfo(rs.getInt(1), rs.getString(2)));
    }

    public List<ProductInfoExt> getProductCatalog(int categoryId) throws BasicException {
        return list("SELECT " + PRODUCT_COLUMNS + " FROM products p WHERE p.category_id = ? ORDER BY p.position, p.name", DataLogicSales::product, categoryId);
    }

    public ProductInfoExt getProductInfoById(int id) throws BasicException {
        // Returns null when no product has this id.
        return find("SELECT " + PRODUCT_COLUMNS + " FROM products p WHERE p.id = ?", DataLogicSales::product, id);
    }

    /**
     * @return les ingredients que le client peut retirer
     */
    public List<SupplementItemInfo> getIngredientsByProductsPop(int productId) throws BasicException {
        // Same query as getIngredientsByProducts plus the pi.removable filter.
        return list("SELECT i.id, i.name, i.path, i.ref_web FROM ingredients i JOIN product_ingredients pi ON pi.ingredient_id = i.id "
                + "WHERE pi.product_id = ? AND pi.removable ORDER BY i.name", DataLogicSales::ingredient, productId);
    }

    /**
     * @return tous les ingredients du produit (etiquettes)
     */
    public List<SupplementItemInfo> getIngredientsByProducts(int productId) throws BasicException {
        return list("SELECT i.id, i.name, i.path, i.ref_web FROM ingredients i JOIN product_ingredients pi ON pi.ingredient_id = i.id "
                + "WHERE pi.product_id = ? ORDER BY i.name", DataLogicSales::ingredient, productId);
    }

    /**
     * @return les groupes d'options du produit
     */
    public List<SupplementProduct> getSupplementsByProduct(int productId) throws BasicException {
        // Groups follow their position on this product, with the supplement id as tie-break.
        return list("SELECT s.id, s.name, s.min_options, s.max_options, s.has_options, s.free_able, s.is_bold, s.separate, s.path "
                + "FROM supplements s JOIN product_supplements ps ON ps.supplement_id = s.id WHERE ps.product_id = ? ORDER BY ps.position, s.id",
                DataLogicSales::supplement, productId);
    }

    public List<SupplementItemInfo> getSuppelementsItem(int supplementId) throws BasicException {
        return list("SELECT " + ITEM_COLUMNS + " FROM supplement_items WHERE supplement_id = ? ORDER BY id", DataLogicSales::item, supplementId);
    }

    public List<SupplementItemInfo> getSuppelementsItemOrderAlpha(int supplementId) throws BasicException {
        return list("SELECT " + ITEM_COLUMNS + " FROM supplement_items WHERE supplement_id = ? ORDER BY name", DataLogicSales::item, supplementId);
    }

    public SupplementItemInfo getSuppelementById(int id) throws BasicException {
        return find("SELECT " + ITEM_COLUMNS + " FROM supplement_items WHERE id = ?", DataLogicSales::item, id);
    }

    /**
     * @return les plats du menu
     */
    public List<CarteOrderInfo> getCartesByItem(int productId) throws BasicException {
        // Courses come in index_carte order, then by id.
        return list("SELECT id, name, index_carte, ref_web FROM cartes WHERE product_id = ? ORDER BY index_carte, id",
                rs -> new CarteOrderInfo(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getString(4)), productId);
    }

    /**
     * @return les produits du plat, leur prix etant le supplement dans ce plat
     */
    public List<ProductInfoExt> getProductsByPlat(int carteId) throws BasicException {
        // The same ten columns as PRODUCT_COLUMNS, except the third is cp.price. product()
        // therefore maps the course-specific price as the product price.
        return list("SELECT p.id, p.name, cp.price, p.tax_id, p.is_menu, p.option_free, p.printer_id, p.printer_label, p.path, p.ref_web "
                + "FROM products p JOIN carte_products cp ON cp.product_id = p.id WHERE cp.carte_id = ? ORDER BY p.position, p.name",
                DataLogicSales::product, carteId);
    }

    public List<ProductInfoExt> getAdditionnalProducts() throws BasicException {
        return list("SELECT " + PRODUCT_COLUMNS + " FROM products p WHERE p.additional ORDER BY p.position, p.name", DataLogicSales::product);
    }

    public TaxInfo getTaxById(int taxId) throws BasicException {
        // Returns null for an unknown tax id, and only the rate is loaded.
        return find("SELECT rate FROM taxes WHERE id = ?", rs -> new TaxInfo(rs.getDouble(1)), taxId);
    }

    public PrinterInfo getPrinterByID(int id) throws BasicException {
        return find("SELECT id, name, host, port FROM printers WHERE id = ?",
                rs -> new PrinterInfo(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4)), id);
    }

    public MarqueNFC getMarqueNF() throws BasicException {
        // Only the lowest-id company row is kept, and null is returned if the table is empty.
        return find("SELECT company, adresse1, zip_code, city, country, siret, code_naf, intra_tva FROM company ORDER BY id",
                rs -> new MarqueNFC(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
                        rs.getString(6), rs.getString(7), rs.getString(8)));
    }

    /**
     * Enregistre la commande et ses lignes (options, ingredients retires, produits des menus) et lui donne son
     * numero de commande.
     */
    public void saveTicketAttente(TicketInfo ticket, String location, boolean pending) throws BasicException {
        try {
            // With autocommit off, the numbering and every insert commit or roll back together.
            m_con.setAutoCommit(false);
            try {
                // numero suivant dans la session de caisse
                Integer numero = find("SELECT COALESCE(MAX(numero_order), 0) + 1 FROM tickets WHERE active_cash = ?",
                        rs -> rs.getInt(1), ticket.getActiveCash());
                execute("INSERT INTO tickets (id, numero_order, type, date_order, active_cash, people_id, address, location, total, pending) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", ticket.getId(), numero, ticket.getType(),
                        new Timestamp(ticket.getDate().getTime()), ticket.getActiveCash(), ticket.getUser().getId(),
                        ticket.getAddress(), location, ticket.getTotal(), pending);
                // i is the index in the ticket, skipped lines included, so stored line numbers can
                // have gaps. The option, ingredient and product rows use the same i to point at
                // their line.
                for (int i = 0; i < ticket.getLinesCount(); i++) {
                    TicketLineInfo line = ticket.getLine(i);
                    // les separateurs "suite" ne servent qu'au ticket cuisine
                    if (line.isNext()) {
                        continue;
                    }
                    execute("INSERT INTO ticket_lines (ticket_id, line, product_id, name, multiply, price, tax_rate, ht_amount, tax_amount, place_served) "
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", ticket.getId(), i, line.getProductID(), line.getNameProduct(),
                            line.getMultiply(), line.getPrice(), line.getTaxRate(), line.getHtAmount(), line.getTaxAmount(), line.getPlace_served());
                    for (OptionItemOrder option : line.getListSupplements()) {
                        // Each option row also records which menu course and product it belongs
                        // to, through id_carte, id_product and index_carte.
                        execute("INSERT INTO ticket_line_options (ticket_id, line, supplement_id, name, price, number_option, number_free, id_carte, id_product, index_carte) "
                                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", ticket.getId(), i, option.getSupplement(), option.getNameSupplement(),
                                option.getPrice(), option.getNumberOption(), option.getNumber_free(), option.getIdCarte(), option.getIdProduct(), option.getIndex_carte());
                    }
                    for (ItemOrderInfo ingredient : line.getListIngredients()) {
                        execute("INSERT INTO ticket_line_ingredients (ticket_id, line, ingredient_id, name, id_carte, id_product, index_carte) "
                                + "VALUES (?, ?, ?, ?, ?, ?, ?)", ticket.getId(), i, ingredient.getSupplement(), ingredient.getNameSupplement(),
                                ingredient.getIdCarte(), ingredient.getIdProduct(), ingredient.getIndex_carte());
                    }
                    for (ProductTicket product : line.getListProducts()) {
                        execute("INSERT INTO ticket_line_products (ticket_id, line, carte_id, product_id, name, price, printer_id, index_carte) "
                                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)", ticket.getId(), i, product.getIdCarte(), product.getIdProduct(),
                                product.getNameProduct(), product.getPriceProduct(), product.getPrinterID(), product.getIndex_carte());
                    }
                }
                // The number is set on the ticket only after a successful commit. On failure the
                // ticket keeps its previous value.
                m_con.commit();
                ticket.setNumero_order(numero);
            } catch (SQLException | BasicException ex) {
                // A BasicException from execute is rethrown unchanged. An SQLException reaches the
                // outer catch and is wrapped there.
                m_con.rollback();
                throw ex;
            } finally {
                // Autocommit is restored in every case, so later single-statement calls on the
                // shared connection commit on their own again.
                m_con.setAutoCommit(true);
            }
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }

    /**
     * Fin de l'envoi des impressions d'une commande (Decreaser) : travaux envoyes et en echec.
     */
    public void savePrintEnd(String ticketId, int numeroOrder, String label, int jobs, int failed) throws BasicException {
        // date_end is the local clock at the time of the call.
        execute("INSERT INTO ticket_prints (ticket_id, numero_order, label, jobs, failed, date_end) VALUES (?, ?, ?, ?, ?, ?)",
                ticketId, numeroOrder, label, jobs, failed, new Timestamp(System.currentTimeMillis()));
    }
}
