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
import com.telvozo.pos.ticket.TicketInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Donnees de vente : catalogue, options, menus, taxes, imprimantes et commandes.
 */
public class DataLogicSales {

    private static final String PRODUCT_COLUMNS = "p.id, p.name, p.price_sell, p.tax_id, p.is_menu, p.option_free, p.printer_id, p.printer_label, p.path, p.ref_web";
    private static final String ITEM_COLUMNS = "id, name, price, supplement_id, path, ref_web";

    private final Connection m_con;
    private DataLogicItems dlItems;

    private interface Row<T> {
        T read(ResultSet rs) throws SQLException;
    }

    public DataLogicSales(Connection con) {
        m_con = con;
    }

    public void setDlItems(DataLogicItems dlItems) {
        this.dlItems = dlItems;
    }

    private <T> List<T> list(String sql, Row<T> row, Object... params) throws BasicException {
        try (PreparedStatement ps = m_con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<T> result = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(row.read(rs));
                }
            }
            return result;
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }

    private <T> T find(String sql, Row<T> row, Object... params) throws BasicException {
        List<T> result = list(sql, row, params);
        return result.isEmpty() ? null : result.get(0);
    }

    private static ProductInfoExt product(ResultSet rs) throws SQLException {
        return new ProductInfoExt(rs.getInt(1), rs.getString(2), rs.getDouble(3), rs.getInt(4), rs.getBoolean(5),
                rs.getInt(6), rs.getInt(7), rs.getInt(8), rs.getString(9), rs.getString(10));
    }

    private static SupplementItemInfo item(ResultSet rs) throws SQLException {
        return new SupplementItemInfo(rs.getInt(1), rs.getString(2), rs.getDouble(3), rs.getInt(4), rs.getString(5), rs.getString(6));
    }

    private static SupplementItemInfo ingredient(ResultSet rs) throws SQLException {
        return new SupplementItemInfo(rs.getInt(1), rs.getString(2), 0.0, -1, rs.getString(3), rs.getString(4));
    }

    private static SupplementProduct supplement(ResultSet rs) throws SQLException {
        return new SupplementProduct(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4), rs.getBoolean(5),
                rs.getBoolean(6), rs.getBoolean(7), rs.getBoolean(8), rs.getString(9));
    }

    public List<ProductInfoExt> getMomentProducts() throws BasicException {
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
        return find("SELECT " + PRODUCT_COLUMNS + " FROM products p WHERE p.id = ?", DataLogicSales::product, id);
    }

    /**
     * @return les ingredients que le client peut retirer
     */
    public List<SupplementItemInfo> getIngredientsByProductsPop(int productId) throws BasicException {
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
        return list("SELECT id, name, index_carte, ref_web FROM cartes WHERE product_id = ? ORDER BY index_carte, id",
                rs -> new CarteOrderInfo(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getString(4)), productId);
    }

    /**
     * @return les produits du plat, leur prix etant le supplement dans ce plat
     */
    public List<ProductInfoExt> getProductsByPlat(int carteId) throws BasicException {
        return list("SELECT p.id, p.name, cp.price, p.tax_id, p.is_menu, p.option_free, p.printer_id, p.printer_label, p.path, p.ref_web "
                + "FROM products p JOIN carte_products cp ON cp.product_id = p.id WHERE cp.carte_id = ? ORDER BY p.position, p.name",
                DataLogicSales::product, carteId);
    }

    public List<ProductInfoExt> getAdditionnalProducts() throws BasicException {
        return list("SELECT " + PRODUCT_COLUMNS + " FROM products p WHERE p.additional ORDER BY p.position, p.name", DataLogicSales::product);
    }

    public TaxInfo getTaxById(int taxId) throws BasicException {
        return find("SELECT rate FROM taxes WHERE id = ?", rs -> new TaxInfo(rs.getDouble(1)), taxId);
    }

    public PrinterInfo getPrinterByID(int id) throws BasicException {
        return find("SELECT id, name, host, port FROM printers WHERE id = ?",
                rs -> new PrinterInfo(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4)), id);
    }

    public MarqueNFC getMarqueNF() throws BasicException {
        return find("SELECT company, adresse1, zip_code, city, country, siret, code_naf, intra_tva FROM company ORDER BY id",
                rs -> new MarqueNFC(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
                        rs.getString(6), rs.getString(7), rs.getString(8)));
    }

    /**
     * Enregistre la commande et ses lignes (options, ingredients retires, produits des menus) et lui donne son
     * numero de commande.
     */
    public void saveTicketAttente(TicketInfo ticket, String location, boolean pending) throws BasicException {
        throw new UnsupportedOperationException("issue 4: Order summary, saving and printing");
    }
}
