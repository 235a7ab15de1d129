/*
 * Tests the borne ordering screens on an app whose in-memory database, filled before each test,
 * holds categories, products with ingredients, option groups and a menu with one course of two
 * choices. Each test opens the borne with an order type, then presses buttons found by their text,
 * as a customer would. The tests check labels, the pane shown, prices and the lines of the ticket
 * held in AppLocal.ticketBorne. The button search walks the scene graph, including scroll pane
 * content and the buttons of the category list, which are not ordinary children. All scene work
 * runs on the JavaFX thread through onFx.
 */
package com.telvozo.controllers.borne;

import static com.telvozo.TestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.TestSupport;
import com.telvozo.components.CatalogCatagory;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.TicketInfo;

import java.awt.Window;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CatalogueControllerTest {

    private JRootApp app;
    private Scene scene;

    @BeforeEach
    void catalogue() throws Exception {
        app = TestSupport.newApp("color.borne", "rgb(192, 57, 43)");
        // In this data, Sous is a child category of Sandwichs holding Jus, and Cola is the only
        // product with moment TRUE. Burger has the ingredients Salade and Pain and the Sauces
        // group (1 to 2 choices, from 0.5 to 0.7 each). Menu has one course, Boisson, offering
        // Cola or Jus.
        TestSupport.sql(app,
                "INSERT INTO categories (id, name, parent_id) VALUES (1, 'Sandwichs', NULL), (2, 'Boissons', NULL), (3, 'Sous', 1)",
                "INSERT INTO products (id, name, price_sell, tax_id, category_id, moment, option_free, is_menu) VALUES (1, 'Cola', 2.5, 1, 2, TRUE, 0, FALSE),"
                        + " (2, 'Burger', 8, 1, 1, FALSE, 1, FALSE), (3, 'Menu', 12, 1, 1, FALSE, 0, TRUE), (4, 'Jus', 3, 1, 3, FALSE, 0, FALSE)",
                "INSERT INTO ingredients (id, name) VALUES (1, 'Salade'), (2, 'Pain')",
                "INSERT INTO product_ingredients VALUES (2, 1, TRUE), (2, 2, FALSE)",
                "INSERT INTO supplements (id, name, min_options, max_options, free_able) VALUES (1, 'Sauces', 1, 2, TRUE)",
                "INSERT INTO supplement_items (id, supplement_id, name, price) VALUES (1, 1, 'Ketchup', 0.5), (2, 1, 'Mayo', 0.5), (3, 1, 'Barbecue', 0.7)",
                "INSERT INTO product_supplements (product_id, supplement_id) VALUES (2, 1)",
                "INSERT INTO cartes (id, product_id, name) VALUES (1, 3, 'Boisson')",
                "INSERT INTO carte_products VALUES (1, 1, 0), (1, 4, 1)");
    }

    private void start(String type) throws Exception {
        // The order type is pressed in the same task that shows the borne. The returned scene is
        // later compared by identity to tell whether the screen changed.
        scene = onFx(() -> {
            app.showBorne();
            click(type);
            return app.getFxPanel().getScene();
        });
    }

    /** le premier bouton dont le texte, ou un libelle de son image, commence par text */
    private static Button find(Node node, String text) {
        // Search is depth first. A button matches on its own text or on any label in its graphic,
        // and the first match in child order is returned, or null.
        if (node instanceof Button b && (starts(b.getText(), text) || shows(b.getGraphic(), text))) {
            return b;
        }
        return children(node).stream().map(c -> find(c, text)).filter(b -> b != null).findFirst().orElse(null);
    }

    private static boolean shows(Node node, String text) {
        // && binds tighter than ||, so this is true for a matching label or for any descendant
        // that shows the text.
        return node instanceof Label l && starts(l.getText(), text) || children(node).stream().anyMatch(c -> shows(c, text));
    }

    private static List<Node> children(Node node) {
        // ScrollPane content and ListView items are not reached through getChildrenUnmodifiable,
        // so they are followed directly; each list item is cast to CatalogCatagory and its button
        // is searched.
        return node instanceof ScrollPane s ? List.of(s.getContent())
                : node instanceof ListView<?> l ? l.getItems().stream().map(c -> (Node) ((CatalogCatagory) c).getButton()).toList()
                : node instanceof Parent p ? p.getChildrenUnmodifiable() : List.of();
    }

    private static boolean starts(String value, String text) {
        // Matching ignores case and only needs a prefix, so "Burger\nX1" matches a basket button
        // whose text goes on with the price; null text never matches.
        return value != null && value.toUpperCase().startsWith(text.toUpperCase());
    }

    private void click(String text) {
        Button b = find(app.getFxPanel().getScene().getRoot(), text);
        // Fails the test with the missing text as the message.
        assertNotNull(b, text);
        b.fire();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only finds fields declared by the object's own class, not inherited
        // ones.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private Node node(String id) {
        scene.getRoot().applyCss(); // les skins : contenu des ScrollPane
        return scene.lookup("#" + id);
    }

    private String text(String id) {
        return ((Label) node(id)).getText();
    }

    private String shown() {
        // The first child of pane_order is taken as the visible pane, and its id names it, such as
        // "catalog_pane".
        return ((GridPane) node("pane_order")).getChildren().get(0).getId();
    }

    private static String euros(double value) {
        // Expected amounts use the app's currency format, so the checks don't depend on locale.
        return Formats.CURRENCY.formatValue(value);
    }

    private static TicketInfo ticket() {
        return AppLocal.ticketBorne;
    }

    @Test
    void catalogueShowsCategoriesMomentProductsTypeAndTotal() throws Exception {
        start("Sur Place");
        onFx(() -> {
            assertEquals("Ma commande  : Sur Place", text("label_type_order"));
            assertEquals("Total : " + euros(0), text("label_total_order"));
            // Only the two categories with parent_id NULL are listed; Sous, a child of Sandwichs,
            // is not.
            assertEquals(List.of("Boissons", "Sandwichs"), ((ListView<?>) node("listCategories")).getItems().stream().map(c -> ((CatalogCatagory) c).getButton().getText()).toList());
            Node products = node("button_products");
            // At the start, only Cola, the one product with moment TRUE, is shown.
            assertEquals(1, ((FlowPane) products).getChildren().size());
            // assertSame shows that the name and the price are in the same button.
            assertSame(find(products, "Cola"), find(products, euros(2.5)));
            assertEquals("catalog_pane", shown());
            return null;
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void categoryButtonShowsItsProductsWithPrices() throws Exception {
        start("A Emporter");
        onFx(() -> {
            click("Sandwichs");
            Node products = node("button_products");
            // Sandwichs shows Burger and Menu; Jus belongs to its child category Sous.
            assertEquals(2, ((FlowPane) products).getChildren().size());
            assertSame(find(products, "Menu"), find(products, euros(12)));

            // image liberee par le ramasse-miettes (SoftReference videe) : rechargee
            Object controller = field(find(products, "Menu").getOnAction(), "this$0");
            ((Map<?, SoftReference<?>>) field(controller, "refProducts")).values().forEach(SoftReference::clear);
            click("Boissons");
            click("Sandwichs");
            // Switching away and back rebuilds the Menu button, whose graphic still has its three
            // children after the cache was cleared.
            assertEquals(3, ((GridPane) find(node("button_products"), "Menu").getGraphic()).getChildren().size());
            return null;
        });
    }

    @Test
    void sameSimpleProductGoesToTheBasketAndRaisesItsQuantity() throws Exception {
        start("A Emporter");
        onFx(() -> {
            click("Cola");
            click("Cola");
            // Two clicks on Cola give one line of quantity 2, totalling 2 x 2.5 = 5.
            assertEquals(1, ticket().getLinesCount());
            assertEquals("Total : " + euros(5), text("label_total_order"));
            assertEquals("Cola\nX2\n" + euros(5), find(node("button_products_panier"), "Cola").getText());
            return null;
        });
    }

    @Test
    void optionGridIngredientsMinimumMaximumFreeOptionsAndCourses() throws Exception {
        // The extra data adds an Extras group (0 to 1 choice) and a Formule with 20 courses, Plat
        // 11 to Plat 30 from SYSTEM_RANGE(11, 30); Plat 11 offers Cola and the others offer Jus.
        TestSupport.sql(app, "INSERT INTO supplements (id, name, min_options, max_options, free_able) VALUES (2, 'Extras', 0, 1, TRUE)",
                "INSERT INTO supplement_items (id, supplement_id, name, price) VALUES (4, 2, 'Oignons', 0.3), (5, 2, 'Cornichons', 0.4)",
                "INSERT INTO product_supplements (product_id, supplement_id, position) VALUES (2, 2, -1)",
                // une formule a plus de plats qu'une page de groupes : la page suivante commence par un plat
                "INSERT INTO products (id, name, price_sell, tax_id, category_id, is_menu) VALUES (5, 'Formule', 15, 1, 1, TRUE)",
                "INSERT INTO cartes (id, product_id, name, index_carte) SELECT X, 5, 'Plat ' || X, X FROM SYSTEM_RANGE(11, 30)",
                "INSERT INTO carte_products SELECT X, CASE WHEN X = 11 THEN 1 ELSE 4 END, 0 FROM SYSTEM_RANGE(11, 30)");
        start("A Emporter");
        onFx(() -> {
            click("Sandwichs");
            click("Burger");
            assertEquals(euros(8), text("price_product"));
            // Pain is not offered as a removable ingredient, while Salade is.
            assertNull(find(scene.getRoot(), "Pain"));
            click("Salade");
            click("Suivant");
            click("Suivant"); // Extras
            click("Suivant"); // aucune sauce, minimum 1 : refuse
            assertEquals("options_pane", shown());
            assertEquals(0, ticket().getLinesCount());
            return null;
        });
        SwingUtilities.invokeAndWait(() -> { }); // NotifyWindow s'affiche par invokeLater
        // The empty task runs after the one queued by invokeLater, so the NotifyWindow is already
        // visible when it returns.
        assertTrue(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof NotifyWindow && w.isVisible()));
        onFx(() -> {
            click("Ketchup"); // gratuite : option_free 1
            click("Mayo");
            // Ketchup takes the one free option, and Mayo adds 0.5, so 8 becomes 8.5.
            assertEquals(euros(8.5), text("price_product"));
            click("Barbecue"); // maximum 2 : remplace Mayo
            // Barbecue replaces Mayo, so 8 + 0.7 = 8.7.
            assertEquals(euros(8.7), text("price_product"));
            assertEquals("Sans Salade -Ketchup -Barbecue+" + euros(0.7) + " ", text("options_product"));
            click("Extras");
            click("Oignons");
            click("Sauces"); // groupe plein : Mayo remplace Barbecue, Oignons reste
            click("Mayo");
            click("Suivant");
            assertEquals("catalog_pane", shown());
            // The line keeps Ketchup free, Mayo at 0.5 and Oignons at 0.3: 8 + 0.5 + 0.3 = 8.8.
            assertEquals(8.8, ticket().getLine(0).getPrice(), 1e-9);

            click("Menu");
            click("Jus");
            assertEquals(euros(13), text("price_product"));
            click("Suivant");
            assertEquals("Jus", ticket().getLine(1).getListProducts().get(0).getNameProduct());
            // The total is the Burger line's 8.8 plus the menu's 13, which is 21.8.
            assertEquals("Total : " + euros(21.8), text("label_total_order"));
            click("Menu");
            click("Cola"); // autre plat : une autre ligne
            click("Suivant");
            // Choosing Cola instead of Jus gives a separate line, so there are three lines in all.
            assertEquals(3, ticket().getLinesCount());

            // The search is limited to the product pane because the basket also holds a button
            // starting with Burger.
            find(node("button_products"), "Burger").fire();
            click("Suivant"); // Extras
            click("Oignons"); // gratuite
            click("Cornichons"); // maximum 1 : remplace Oignons et reste gratuite
            // The price stays at 8 because the free option moves to Cornichons.
            assertEquals(euros(8), text("price_product"));
            assertEquals("-Cornichons ", text("options_product"));

            click("Annuler");
            click("Formule");
            // Only one child is left, so the Burger's option grid was cleared when Formule opened.
            assertEquals(1, ((GridPane) node("pane_grid_option")).getChildren().size()); // la grille du Burger est partie
            assertNotNull(find(scene.getRoot(), "Cola"));
            // The next-page button has no text, so it is found by its arrow image.
            Button next = (Button) scene.getRoot().lookupAll(".button").stream()
                    .filter(b -> ((Button) b).getGraphic() instanceof ImageView v && v.getImage().getUrl().endsWith("1rightarrow.png")).findFirst().get();
            next.fire(); // page suivante des groupes : les produits de son premier plat
            assertNotNull(find(scene.getRoot(), "Jus"));
            assertNull(find(scene.getRoot(), "Cola"));

            click("Annuler");
            click("Formule");
            // 19 presses, for Plat 12 to Plat 30, each showing the next course.
            for (int i = 12; i <= 30; i++) { // Suivant au bout de chaque page de groupes : la page suivante
                click("Suivant");
                assertNotNull(find(node("pane_grid_option"), "Plat " + i), "Plat " + i);
            }
            return null;
        });
    }

    @Test
    void basketLineDetailQuantityModificationAndDelete() throws Exception {
        start("A Emporter");
        onFx(() -> {
            click("Sandwichs");
            click("Burger");
            click("Suivant");
            click("Ketchup");
            click("Suivant");
            click("Burger\nX1");
            assertEquals("detail_line_pane", shown());
            assertNotNull(find(node("detail_line"), "Ketchup"));
            click("+");
            click("+");
            click("-");
            // Starting from 1, two presses on + and one on - leave 2.
            assertEquals("2", text("qtt"));
            click("Terminer");
            // Ketchup is free, so the total is 2 x 8 = 16.
            assertEquals("Total : " + euros(16), text("label_total_order"));

            click("Burger\nX2");
            click("Modifier");
            click("Suivant");
            click("Mayo"); // l'option gratuite est deja prise
            click("Suivant");
            assertEquals("detail_line_pane", shown());
            // Mayo adds 0.5, so each unit costs 8.5 and the total is 2 x 8.5 = 17.
            assertEquals(8.5, ticket().getLine(0).getPrice(), 1e-9);
            click("Terminer");
            assertEquals("Total : " + euros(17), text("label_total_order"));

            click("Menu"); // la grille d'options d'un autre produit
            click("Jus");
            click("Suivant");
            click("Burger\nX2");
            click("Modifier");
            click("Suivant");
            click("Barbecue"); // groupe plein : remplace Mayo
            assertTrue(find(scene.getRoot(), "Mayo").getStyleClass().contains("cell_borne"));
            click("Suivant");
            // Ketchup stays free and Barbecue adds 0.7, giving 8.7.
            assertEquals(8.7, ticket().getLine(0).getPrice(), 1e-9);
            click("Modifier");
            click("Suivant");
            click("Ketchup"); // l'option offerte passe a Barbecue
            click("Annuler"); // la ligne reste telle quelle
            // Annuler keeps the line's two supplements as they were before the edit.
            assertEquals(2, ticket().getLine(0).getListSupplements().size());
            click("Modifier");
            click("Suivant");
            click("Suivant");
            assertEquals(8.7, ticket().getLine(0).getPrice(), 1e-9);
            click("Terminer");

            click("Burger\nX2");
            click("Supprimer");
            // Only the menu line remains.
            assertEquals(1, ticket().getLinesCount());
            return null;
        });
    }

    @Test
    void commanderShowsAdditionalsThenPaymentThenSummary() throws Exception {
        start("A Emporter");
        onFx(() -> {
            click("Cola");
            click("Commander"); // sans produit additionnel : paiement
            assertNotNull(find(app.getFxPanel().getScene().getRoot(), "Carte bancaire"));
            click("Retour");
            assertSame(scene, app.getFxPanel().getScene());
            return null;
        });
        // Adding an additional product after the start makes the next Commander show the
        // additional pane.
        TestSupport.sql(app, "INSERT INTO products (id, name, price_sell, tax_id, additional) VALUES (5, 'Cookie', 2, 1, TRUE)");
        onFx(() -> {
            click("Commander");
            assertEquals("additionnal_pane", shown());
            GridPane cookie = (GridPane) ((FlowPane) node("button_additional")).getChildren().get(0);
            Button choice = (Button) cookie.getChildren().get(0);
            // Three presses select, remove and select again, so the Cookie ends up selected.
            for (int i = 0; i < 3; i++) {
                choice.fire(); // choisi, retire, choisi
            }
            assertTrue(cookie.getStyleClass().contains("cell_additionnal_selected"));
            click("Continuer");
            assertEquals("Cookie", ticket().getLine(1).getNameProduct());
            Scene payment = app.getFxPanel().getScene();
            assertNotSame(scene, payment);
            click("Carte bancaire");
            assertNotSame(payment, app.getFxPanel().getScene());
            ((Button) app.getFxPanel().getScene().lookup("#btn_update")).fire(); // Modifier du recapitulatif
            click("Commander");
            click("Continuer"); // sans rien toucher : pas de second Cookie
            // Going back through the summary and continuing without a change adds no second
            // Cookie.
            assertEquals(2, ticket().getLinesCount());
            return null;
        });
    }

    @Test
    void cancelOrderGoesBackToCatalogueOrToTheWelcome() throws Exception {
        start("A Emporter");
        onFx(() -> {
            click("Cola");
            click("Annuler la commande");
            click("Non");
            // Non keeps the same scene and the Cola line.
            assertSame(scene, app.getFxPanel().getScene());
            assertEquals(1, ticket().getLinesCount());
            click("Annuler la commande");
            click("Oui");
            // Oui leaves the catalogue for a screen that shows the order type buttons again.
            assertNotNull(find(app.getFxPanel().getScene().getRoot(), "Sur Place"));
            return null;
        });
    }
}
