package com.telvozo.controllers.borne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.TestSupport;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SummaryOrdercontrollerTest {

    // imprimantes 1 Cuisine, 2 Bar, 3 Etiquettes, et l'imprimante principale
    private final TestSupport.Printer cuisine = new TestSupport.Printer();
    private final TestSupport.Printer bar = new TestSupport.Printer();
    private final TestSupport.Printer etiquettes = new TestSupport.Printer();
    private final TestSupport.Printer caisse = new TestSupport.Printer();
    private JRootApp app;

    SummaryOrdercontrollerTest() throws Exception {
    }

    @AfterEach
    void close() throws Exception {
        for (TestSupport.Printer printer : List.of(cuisine, bar, etiquettes, caisse)) {
            printer.close();
        }
    }

    private void start(String... settings) throws Exception {
        List<String> all = new ArrayList<>(List.of("printer.main", caisse.hostPort(), "footer", "A bientot"));
        all.addAll(List.of(settings));
        app = TestSupport.newApp(all.toArray(new String[0]));
        TestSupport.sql(app, "INSERT INTO printers (name, host, port) VALUES ('Cuisine', '127.0.0.1', " + cuisine.getPort()
                + "), ('Bar', '127.0.0.1', " + bar.getPort() + "), ('Etiquettes', '127.0.0.1', " + etiquettes.getPort() + ")",
                "INSERT INTO products (id, name, price_sell, tax_id, is_menu, printer_id, printer_label) VALUES "
                + "(1, 'Burger', 12, 1, FALSE, 1, 3), (2, 'Coca', 3, 1, FALSE, 2, -1), (3, 'Menu', 15, 1, TRUE, -1, -1), (4, 'Frites', 0, 1, FALSE, 1, -1)",
                "INSERT INTO ingredients (id, name) VALUES (1, 'Pain'), (2, 'Oignons')",
                "INSERT INTO product_ingredients (product_id, ingredient_id) VALUES (1, 1), (1, 2)");
    }

    // ligne construite comme CatalogueController.addTicketLine
    private TicketLineInfo line(int productId, double price, String placeServed, List<OptionItemOrder> options,
            List<ItemOrderInfo> sans, List<ProductTicket> products) throws Exception {
        DataLogicSales dl = (DataLogicSales) app.getBean("com.telvozo.dao.DataLogicSales");
        ProductInfoExt product = dl.getProductInfoById(productId);
        TaxInfo tax = dl.getTaxById(product.getTaxCategoryID());
        return new TicketLineInfo(product, 1, price, tax, sans, options, product.isMenu(), tax.getRate(), products,
                placeServed, null, 0, null, false, null, null, null);
    }

    // Sur Place : Burger (+Cheddar gras payant, +Sauce offerte "separee", sans Oignons), Coca, 2 Menus (Frites, Coca +0,50)
    private void order(String cocaPlace, boolean suite) throws Exception {
        AppLocal.ticketBorne = new TicketInfo();
        AppLocal.ticketBorne.setType("Sur Place");
        AppLocal.ticketBorne.addLine(line(1, 13, null, new ArrayList<>(List.of(
                new OptionItemOrder(-1, -1, 10, "Cheddar", null, null, 1, true, 1.0, -1, 0, false, false, null, 5),
                new OptionItemOrder(-1, -1, 11, "Sauce", null, null, 1, false, 0.0, -1, 1, true, false, null, 6))),
                new ArrayList<>(List.of(new ItemOrderInfo(-1, -1, 2, "Oignons", null, null, -1, null))), new ArrayList<>()));
        if (suite) {
            TicketLineInfo next = new TicketLineInfo();
            next.setNext(true);
            AppLocal.ticketBorne.addLine(next);
        }
        AppLocal.ticketBorne.addLine(line(2, 3, cocaPlace, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        TicketLineInfo menu = line(3, 15.5, null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(List.of(
                new ProductTicket(1, "Plat", 4, "Frites", 1, 0, 1, 0, null, null, -1),
                new ProductTicket(2, "Boisson", 2, "Coca", 1, 0.5, 2, 1, null, null, -1))));
        menu.setMultiply(2);
        AppLocal.ticketBorne.addLine(menu);
    }

    // la page chargee comme PaymentOrdercontroller la charge
    private SummaryOrdercontroller open(Scene catalog) throws Exception {
        return TestSupport.onFx(() -> {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/summaryOrder_page.fxml"));
            Scene scene = new Scene(loader.load(), 1080, 1920);
            scene.getStylesheets().addAll("/styles/styles.css", "/styles/app.css");
            SummaryOrdercontroller controller = loader.getController();
            controller.initialize(app, catalog);
            app.getFxPanel().setScene(scene);
            return controller;
        });
    }

    private void addOrder() throws Exception {
        SummaryOrdercontroller controller = open(null);
        TestSupport.onFx(() -> {
            controller.AddOrder();
            return null;
        });
    }

    private static String p(double price) {
        return Formats.CURRENCY.formatValue(price);
    }

    @Test
    void summaryListsLinesOptionsRemovedIngredientsMenuProductsTotalAndModifierGoesBack() throws Exception {
        start();
        order(null, false);
        Scene catalog = TestSupport.onFx(() -> new Scene(new Pane()));
        SummaryOrdercontroller controller = open(catalog);

        List<String> rows = TestSupport.onFx(() -> ((List<?>) controller.list_detail.getItems()).stream()
                .map(row -> ((HBox) row).getChildren().stream().filter(n -> n instanceof Label)
                        .map(n -> ((Label) n).getText()).collect(Collectors.joining("|")))
                .collect(Collectors.toList()));
        assertEquals(List.of("1|Burger|" + p(13), "+Cheddar|" + p(1), "+Sauce|", " sans Oignons|", "1|Coca|" + p(3),
                "2|Menu|" + p(31), " 2 Frites|", " 2 Coca|" + p(0.5)), rows);
        assertEquals(p(47), controller.total_order_label.getText());

        assertSame(catalog, TestSupport.onFx(() -> {
            controller.btn_update.fire();
            return app.getFxPanel().getScene();
        }));
    }

    @Test
    void validerSavesTheOrderAndPrintsKitchenTicketsLabelAndCustomerTicket() throws Exception {
        start();
        order(null, false);
        addOrder();

        assertEquals(List.of("1"), TestSupport.query(app, "SELECT numero_order FROM tickets WHERE people_id = '1' AND active_cash IS NOT NULL"));
        assertEquals(List.of("13.0", "3.0", "31.0"), TestSupport.query(app, "SELECT ROUND(ht_amount + tax_amount, 2) FROM ticket_lines ORDER BY line"));
        assertEquals(List.of("Cheddar", "Sauce"), TestSupport.query(app, "SELECT name FROM ticket_line_options ORDER BY name"));
        assertEquals(List.of("Oignons"), TestSupport.query(app, "SELECT name FROM ticket_line_ingredients"));
        assertEquals(List.of("Coca", "Frites"), TestSupport.query(app, "SELECT name FROM ticket_line_products ORDER BY name"));

        // cuisine : le Burger et les Frites du menu ; bar : le Coca et celui du menu ; reglages par defaut
        String k = cuisine.jobs(1).get(0);
        for (String text : List.of("Commande N\u00b0 1", "1 x Burger", "\u001BE\u0001Cheddar", ", \u001BE\u0000Sauce", "sans Oignons", "2 x Menu", "  2 x Frites")) {
            assertTrue(k.contains(text), text);
        }
        assertFalse(k.contains("Coca") || k.contains("Serveur") || k.contains("\u001DB\u0001") || k.contains("A Emporter"));
        String b = bar.jobs(1).get(0);
        assertTrue(b.contains("1 x Coca") && b.contains("2 x Menu") && b.contains("  2 x Coca"));
        assertFalse(b.contains("Burger") || b.contains("Frites"));

        String e = etiquettes.jobs(1).get(0);
        for (String text : List.of("1 x Burger", "Commande N\u00b0 1 - Sur Place - PAYEE", "Ingredients : Oignons, Pain", "Cheddar", "sans Oignons")) {
            assertTrue(e.contains(text), text);
        }
        assertFalse(e.contains("Coca"));

        String t = caisse.jobs(1).get(0);
        for (String text : List.of("Mon Restaurant", "Commande N\u00b0 1", "1 x Burger", "    + Cheddar", "2 x Menu", "    Coca", "TOTAL", "47,00", "A bientot", "\u001Dv0")) {
            assertTrue(t.contains(text), text);
        }
        assertFalse(t.contains("+ Sauce"));

        // fin des envois enregistree par les Decreaser
        List<String> prints = List.of();
        for (int i = 0; i < 50 && prints.size() < 2; i++, Thread.sleep(100)) {
            prints = TestSupport.query(app, "SELECT CONCAT_WS(':', label, jobs, failed, numero_order) FROM ticket_prints ORDER BY label");
        }
        assertEquals(List.of("Etiquette:1:0:1", "Ticket cuisine:2:0:1"), prints);
        assertEquals(List.of(), TestSupport.executorThreads()); // le thread d'impression cuisine se termine
    }

    @Test
    void displayFlagsSuiteTakeAwaySplitAndNumberWithinTheCashSession() throws Exception {
        start("display.numberOrder", "no", "display.nameServeur", "yes", "deactive.quantity", "yes",
                "print.fondNoir", "yes", "separate.option", "yes");
        TestSupport.sql(app, "INSERT INTO cash_sessions (id, date_start, date_end) VALUES ('old', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)",
                "INSERT INTO tickets (id, numero_order, active_cash) VALUES ('a', 99, 'old'), ('b', 41, '" + app.getActiveCashIndex() + "')");
        order("A Emporter", true);
        addOrder();

        assertEquals(List.of("42"), TestSupport.query(app, "SELECT numero_order FROM tickets WHERE id = '" + AppLocal.ticketBorne.getId() + "'"));
        assertTrue(caisse.jobs(1).get(0).contains("Commande N\u00b0 42"));

        String k = cuisine.jobs(1).get(0);
        for (String text : List.of("\u001DB\u0001 Sur Place", "Serveur : Borne", "\u001BE\u0001Cheddar\u001BE\u0000\n", "    + Sauce\n", "----- suite -----", "Menu\n", "  Frites\n")) {
            assertTrue(k.contains(text), text);
        }
        assertFalse(k.contains("N\u00b0") || k.contains(" x ") || k.contains("A Emporter"));

        // le Coca a emporter d'une commande sur place vient apres les autres lignes, sous "A Emporter"
        String b = bar.jobs(1).get(0);
        int later = b.indexOf("\u001DB\u0001 A Emporter ");
        assertTrue(later > b.indexOf("  Coca\n") && b.indexOf("  Coca\n") > b.indexOf("Menu\n"), b);
        assertTrue(b.indexOf("\u001BE\u0001Coca") > later, b);
    }
}
