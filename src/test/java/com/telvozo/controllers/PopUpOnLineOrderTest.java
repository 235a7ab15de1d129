/*
 * Opens the online orders dialog as the till does, against a local HTTP server and a test printer.
 * Before each test, the server answers /orders with three orders for 10 May 2024, and for any
 * other date with one unreadable entry and order 9. The app is pointed at that server and printer,
 * the shared order queue is reset, and the Swing dialog is shown, then its JavaFX scene is
 * fetched. Helpers choose a day, sort and select a row and press buttons on the JavaFX thread.
 * Tests check the queries sent, the order numbers listed, row style classes, printed tickets and
 * the shared queue.
 */
package com.telvozo.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.procaisse.notifications.OnLineOrderDialogue;
import com.procaisse.notifications.OnLineOrderView;
import com.sun.net.httpserver.HttpServer;
import com.telvozo.TestSupport;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.util.AppVarUtils;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * La fenetre des commandes en ligne ouverte comme le fait la caisse, face a un serveur HTTP de test.
 */
class PopUpOnLineOrderTest {

    /**
     * Query strings received by the server, in arrival order.
     */
    private final List<String> requetes = new ArrayList<>();
    private HttpServer server;
    private TestSupport.Printer printer;
    private OnLineOrderDialogue dialog;
    private Scene scene;

    /**
     * Builds one order's JSON. The id also goes into the client name and phone, so id 2 gives
     * "Client 2" and "060000002". The removed and status flags set the row colours checked later.
     */
    private static String commande(int id, boolean removed, boolean status) {
        return "{\"id\":" + id + ",\"date_cmd\":\"2024-05-10 12:05\",\"date_delivery\":\"2024-05-10 12:45\",\"type\":\"Livraison\","
                + "\"client_name\":\"Client " + id + "\",\"client_tel\":\"06000000" + id + "\",\"adresse\":\"3 rue des Lilas\","
                + "\"total\":23.5,\"type_payment\":\"Carte\",\"removed\":" + removed + ",\"status\":" + status
                + ",\"lines\":[{\"name\":\"Pizza Reine\",\"quantity\":2,\"price\":9.5},{\"name\":\"Tiramisu\",\"quantity\":1,\"price\":4.5}]}";
    }

    @BeforeEach
    void ouvrir() throws Exception {
        // Port 0 picks a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/orders", ex -> {
            requetes.add(ex.getRequestURI().getQuery());
            // The response depends on the end of the query. Date 2024-05-10 gets order 1
            // (removed), order 2 (status) and order 3 (neither). Any other date gets an entry
            // holding only an id, then order 9.
            byte[] json = (ex.getRequestURI().getQuery().endsWith("2024-05-10")
                    ? "[" + commande(1, true, false) + "," + commande(2, false, true) + "," + commande(3, false, false) + "]"
                    : "[{\"id\":8}," + commande(9, false, false) + "]").getBytes(StandardCharsets.UTF_8); // 8 illisible
            ex.sendResponseHeaders(200, json.length);
            ex.getResponseBody().write(json);
            ex.close();
        });
        server.start();
        printer = new TestSupport.Printer();
        // online.id 7 shows up as restaurant=7 in the queries, and printer.main sends tickets to
        // the test printer.
        JRootApp app = TestSupport.newApp("online.enabled", "yes", "online.id", "7",
                "online.url", "http://127.0.0.1:" + server.getAddress().getPort(), "printer.main", printer.hostPort());
        // The queue is a static map, so replacing it stops orders from an earlier test leaking
        // into this one.
        AppVarUtils.QUEUED_ONLINE_ORDERS = new HashMap<>();
        // The dialog is a Swing window, so it is built and shown on the event dispatch thread;
        // invokeAndWait ensures it exists before its scene is read.
        SwingUtilities.invokeAndWait(() -> {
            dialog = new OnLineOrderDialogue(null, app);
            dialog.setVisible(true);
        });
        // The dialog's first content component is cast to the JFXPanel, and its scene is read on
        // the JavaFX thread.
        scene = TestSupport.onFx(() -> ((JFXPanel) dialog.getContentPane().getComponent(0)).getScene());
    }

    @AfterEach
    void fermer() throws Exception {
        // Stopping the server with no delay and closing the printer also ends its accept thread.
        SwingUtilities.invokeAndWait(dialog::dispose);
        server.stop(0);
        printer.close();
    }

    private void choisirJour(LocalDate jour) throws Exception {
        TestSupport.onFx(() -> {
            ((DatePicker) scene.lookup("#datePickerFilter")).setValue(jour);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private TableView<OnLineOrderView> table() {
        return (TableView<OnLineOrderView>) scene.lookup("#tableViewOnLine");
    }

    private List<String> numeros() throws Exception {
        return TestSupport.onFx(() -> table().getItems().stream().map(OnLineOrderView::getCommandNum).toList());
    }

    private Button bouton(String id) {
        return (Button) scene.lookup(id);
    }

    // jour du 10 mai 2024 choisi, tableau trie par numero decroissant (clic sur l'entete), selectionne la commande puis appuie sur le bouton
    private void appuyer(String numero, String id) throws Exception {
        choisirJour(LocalDate.of(2024, 5, 10));
        TestSupport.onFx(() -> {
            TableColumn<OnLineOrderView, ?> colonne = table().getColumns().get(0);
            colonne.setSortType(TableColumn.SortType.DESCENDING);
            // setAll makes the first column the only sort key, so the rows show in descending
            // number order, which later assertions see as 3, 2, 1.
            table().getSortOrder().setAll(List.of(colonne));
            // Every row whose number matches is selected.
            for (OnLineOrderView view : table().getItems()) {
                if (view.getCommandNum().equals(numero)) {
                    table().getSelectionModel().select(view);
                }
            }
            // fire runs the button's action at once, within this same JavaFX task, after the
            // selection.
            bouton(id).fire();
            return null;
        });
    }

    // classes de style de la ligne de chaque commande affichee
    @SuppressWarnings("unchecked")
    private Map<String, List<String>> classesParCommande() throws Exception {
        return TestSupport.onFx(() -> {
            // CSS and layout are applied first, so row cells exist and their style classes are
            // current before they are read.
            scene.getRoot().applyCss();
            scene.getRoot().layout();
            Map<String, List<String>> parCommande = new HashMap<>();
            for (Node node : scene.getRoot().lookupAll(".table-row-cell")) {
                // Empty rows have a null item and are skipped; for each number, the last row found
                // wins.
                OnLineOrderView item = ((TableRow<OnLineOrderView>) node).getItem();
                if (item != null) {
                    parCommande.put(item.getCommandNum(), new ArrayList<>(node.getStyleClass()));
                }
            }
            return parCommande;
        });
    }

    @Test
    void choisirUnJourDemandeSesCommandesAuServeurEtLesColoreParEtat() throws Exception {
        // a l'ouverture : les commandes d'aujourd'hui
        assertEquals(List.of("restaurant=7&date=" + LocalDate.now()), requetes);
        // At opening, the date is not 10 May 2024, so the unreadable entry is skipped and only
        // order 9 is listed.
        assertEquals(List.of("9"), numeros());
        choisirJour(LocalDate.of(2024, 5, 10));
        // Index 1 is the second query, after the one sent at opening.
        assertEquals("restaurant=7&date=2024-05-10", requetes.get(1));
        assertEquals(List.of("1", "2", "3"), numeros());
        Map<String, List<String>> classes = classesParCommande();
        assertTrue(classes.get("1").contains("bg-red"), "removed");
        assertTrue(classes.get("2").contains("bg-green"), "status");
        assertTrue(classes.get("3").contains("bg-white"));
        // Unsorted, the items follow the server's order 1, 2, 3, so index 1 is order 2.
        OnLineOrderView view = TestSupport.onFx(() -> table().getItems().get(1));
        assertEquals("2024-05-10 12:45", view.getDateDelivry());
        // The expected total is built with Formats.CURRENCY, so the check follows the app's
        // currency format.
        assertEquals("Client 2 060000002 3 rue des Lilas Livraison Carte " + Formats.CURRENCY.formatValue(23.5),
                String.join(" ", view.getCustomerName(), view.getCustomerTel(), view.getCustomerAdress(), view.getTypeOrder(),
                        view.getTypePayement(), view.getTotalOrder()));

        // un autre jour : la ligne reprise par la commande 9 perd la couleur de la commande 1
        choisirJour(LocalDate.of(2024, 5, 11));
        assertEquals(List.of("9"), numeros());
        List<String> classes9 = classesParCommande().get("9");
        assertTrue(classes9.contains("bg-white") && !classes9.contains("bg-red"), classes9.toString());

        // serveur injoignable : la liste du jour choisi est vide
        server.stop(0);
        choisirJour(LocalDate.of(2024, 5, 12));
        assertEquals(List.of(), numeros());
    }

    @Test
    void imprimerEnvoieLaCommandeALImprimantePrincipale() throws Exception {
        appuyer("2", "#btn_print");
        // Waits up to 10 seconds for a ticket; get(0) fails the test if none arrived.
        String ticket = printer.jobs(1).get(0);
        // The line amounts come from the server data: 2 x 9.5 gives 19,00 and 1 x 4.5 gives 4,50,
        // for a total of 23,50, written with a decimal comma.
        for (String attendu : new String[] {"Mon Restaurant", "1 rue de la Paix", "Commande N° 2", "Livraison", "Client 2",
            "060000002", "3 rue des Lilas", "2 x Pizza Reine", "19,00", "1 x Tiramisu", "4,50", "TOTAL", "23,50", "Carte"}) {
            assertTrue(ticket.contains(attendu), attendu + " dans " + ticket);
        }
        // Printing leaves the list untouched and in its sorted order.
        assertEquals(List.of("3", "2", "1"), numeros());
    }

    @Test
    void annulerRetireLaCommandeDeLaListe() throws Exception {
        appuyer("3", "#btn_cancel");
        // Cancel first asks for confirmation instead of removing the order.
        assertNotNull(bouton("#btn_confirm"));
        TestSupport.onFx(() -> {
            bouton("#btn_back").fire();
            return null;
        });
        // lookup returns null once the confirm button has left the scene.
        assertNull(bouton("#btn_confirm"));
        assertNotNull(bouton("#btn_caisse"));
        assertEquals(List.of("3", "2", "1"), numeros());

        // Cancel and confirm run in one task, because confirm only exists once cancel has been
        // pressed.
        TestSupport.onFx(() -> {
            bouton("#btn_cancel").fire();
            bouton("#btn_confirm").fire();
            return null;
        });
        assertEquals(List.of("1", "2"), numeros());
        // The order leaves the shared queue too, whose keys are order ids.
        assertFalse(AppVarUtils.QUEUED_ONLINE_ORDERS.containsKey(3));
    }

    @Test
    void envoyerEnCaisseRetireLaCommandeEtLImprimeEnArrierePlan() throws Exception {
        appuyer("1", "#btn_caisse");
        assertEquals(List.of("2", "3"), numeros());
        // Sending order 1 to the till removes it from both the table and the shared queue.
        assertFalse(AppVarUtils.QUEUED_ONLINE_ORDERS.containsKey(1));
        // imprimee pendant l'attente de 3 s du thread JavaFX
        List<String> tickets = printer.jobs(1);
        // Exactly one ticket shows the order is printed only once.
        assertEquals(1, tickets.size());
        assertTrue(tickets.get(0).contains("Commande N° 1"));
        // executorThreads waits up to 10 seconds, so an empty list means the printing thread
        // ended.
        assertEquals(List.of(), TestSupport.executorThreads()); // le thread d'impression se termine
    }

    @Test
    void fermerFermeLaFenetre() throws Exception {
        // isDisplayable stays true until the window is disposed, so false afterwards means the
        // close button disposed the dialog.
        assertTrue(dialog.isDisplayable());
        TestSupport.onFx(() -> {
            bouton("#btn_close").fire();
            return null;
        });
        assertFalse(dialog.isDisplayable());
    }
}
