/*
 * Drives a JavaFX popup that lists the online orders queued in the shared
 * AppVarUtils.QUEUED_ONLINE_ORDERS map. init must run first: it sets up the FXML table, colours
 * each row by order status, keeps the selected order in document, and fills the table through
 * loadDocuments. Choosing a date empties the shared map, asks OrderOnLineService to update
 * unsynchronized orders for that date, and reloads. cancel and printTicketPrincipal take the
 * selected order out of the shared map and reload. Printing builds a ticket header from the brand
 * info in DataLogicSales and passes the order to PrinterHelper.
 */
package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.beans.DateUtils;
import com.telvozo.beans.OrderOnLine;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppView;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.service.OrderOnLineService;
import com.procaisse.notifications.OnLineOrderDialogue;
import com.procaisse.notifications.OnLineOrderView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

public class PopUpOnLineOrder {

    @FXML
    TableView tableViewOnLine;
    @FXML
    TableColumn num_order;
    @FXML
    TableColumn date_order;
    @FXML
    TableColumn date_delivry;
    @FXML
    TableColumn type_order;
    @FXML
    TableColumn type_payement;
    @FXML
    TableColumn customerName;

    @FXML
    TableColumn customerAdress;

    @FXML
    TableColumn etat_order;
    @FXML
    TableColumn totalOrder;

    @FXML
    Button btn_caisse;
    @FXML
    Button btn_cancel;
    @FXML
    GridPane footer_print_pane;

    @FXML
    private DatePicker datePickerFilter;

    @FXML
    GridPane footer_btns;
    @FXML
    GridPane footer_cancel;
    @FXML
    GridPane pane_main;
    @FXML
    FlowPane pane_raison;
    @FXML
    TextArea raison;

    /**
     * One static formatter is shared by every instance; it renders order and delivery dates in the
     * table as, for example, 2024-03-05 14:30.
     */
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");

    @FXML
    TableColumn customerTel;
    @FXML
    TableColumn commandNum;

    private AppView app;
    private Date date;
    protected DataLogicSales dlSales;
    List<TicketLineInfo> productToSend;
    /**
     * Snapshot of the shared map's values taken by loadDocuments; the selection listener searches
     * it to find the order behind a row.
     */
    private List<OrderOnLine> documents;
    /**
     * The selected order, or null when none is chosen; cancel, printTicket and
     * printTicketPrincipal do nothing while it is null.
     */
    private OrderOnLine document;
    /**
     * Index of the last selected row, or -1 before any selection.
     */
    int row = -1;
    private static double widthPane = 700.0;

    private OnLineOrderDialogue parent;

    private String idOnlineServer;

    public void init(Scene scene, AppView app, OnLineOrderDialogue parent)
            throws BasicException {
        this.parent = parent;
        this.app = app;
        // online.id is read only when online.enabled is exactly "yes"; otherwise idOnlineServer
        // stays null and is passed to OrderOnLineService as it is.
        if (app.getProperties().getProperty("online.enabled") != null && "yes".equals(app.getProperties().getProperty("online.enabled"))) {
            if (app.getProperties().getProperty("online.id") != null) {
                this.idOnlineServer = app.getProperties().getProperty("online.id");
            }
        }

        this.dlSales = (DataLogicSales) this.app.getBean("com.telvozo.dao.DataLogicSales");
        productToSend = new ArrayList<>();
        // The footer grid gets its button before switchToBtns places that grid in the footer.
        loadPaneFooter();
        switchToBtns();
        // The main pane is cleared so the table is its only child, at cell 0,0.
        pane_main.getChildren().clear();
        pane_main.add(tableViewOnLine, 0, 0);
        tableViewOnLine.setFixedCellSize(40);
        document = null;
        tableViewOnLine.setRowFactory(new Callback<TableView<OnLineOrderView>, TableRow<OnLineOrderView>>() {
            @Override
            public TableRow<OnLineOrderView> call(TableView<OnLineOrderView> param) {
                return new TableRow<OnLineOrderView>() {
                    @Override
                    public void updateItem(OnLineOrderView item, boolean empty) {
                        super.updateItem(item, empty);
                        getStyleClass().removeAll("bg-white", "bg-red", "bg-green"); // la ligne est reutilisee pour d'autres commandes

                        if (item != null) {
                            setAlignment(Pos.BASELINE_CENTER);
                            this.setStyle("");
                            // Status comes from loadDocuments: 1 for a removed order (red), 2 when
                            // the order's status flag is true (green), otherwise 0 (white).
                            if (item.getStatus() == 1) {
                                getStyleClass().remove("bg-white");
                                getStyleClass().add("bg-red");
                            } else if (item.getStatus() == 2) {
                                getStyleClass().add("bg-green");
                            } else {
                                getStyleClass().add("bg-white");
                            }

                        } else {

                            // Empty rows get an inline white style instead of a status class.
                            this.setStyle("-fx-background-color: white; -fx-border-color: #89d3d6; -fx-border-width: 0 0 0 0;");

                        }
                    }
                };
            }
        });
        tableViewOnLine.getSelectionModel().selectedItemProperty().addListener((observableValue, oldValue, newValue) -> {
            // Clearing the selection fires this listener with index -1; the branch is skipped, so
            // document and the footer stay unchanged.
            if (tableViewOnLine.getSelectionModel().getSelectedIndex() != -1) {
                row = tableViewOnLine.getSelectionModel().getSelectedIndex();
                if (row != -1) {
                    for (OrderOnLine doc : documents) { // la commande de la ligne choisie, meme si le tableau est trie
                        // Rows hold the order id as text in commandNum, so the id is turned into a
                        // string to compare. If no order matches, document keeps its previous
                        // value.
                        if ((doc.getId() + "").equals(((OnLineOrderView) newValue).getCommandNum())) {
                            document = doc;
                        }
                    }
                    switchToBtns();

                }

            }
        });

        Calendar calToday = Calendar.getInstance();
        date = DateUtils.getToday();

        datePickerFilter.setShowWeekNumbers(false);
        datePickerFilter.setValue(LocalDate.now());

        datePickerFilter.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                LocalDate datePickerValue = datePickerFilter.getValue();
                // The shared queue is replaced by an empty map before the service call.
                // loadDocuments then shows whatever the map holds after updateUnsynchronizedOrders
                // has run for the picked date.
                AppVarUtils.QUEUED_ONLINE_ORDERS = new HashMap<>();
                OrderOnLineService onLineService = new OrderOnLineService(idOnlineServer);
                onLineService.updateUnsynchronizedOrders(com.telvozo.pos.util.DateUtils.asDate(datePickerValue));
                loadDocuments();
                // Each action toggles the picker popup: it opens it when closed and hides it when
                // open.
                if (!datePickerFilter.isShowing()) {
                    datePickerFilter.show();
                } else {
                    datePickerFilter.hide();
                }
            }
        });
        // Each PropertyValueFactory name must match a property or getter on OnLineOrderView, such
        // as commandNum and getCommandNum; a mismatch leaves that column blank.
        commandNum.setCellValueFactory(new PropertyValueFactory("commandNum"));
        customerTel.setCellValueFactory(new PropertyValueFactory("customerTel"));
        date_order.setCellValueFactory(new PropertyValueFactory("dateOrder"));
        date_delivry.setCellValueFactory(new PropertyValueFactory("dateDelivry"));

        type_order.setCellValueFactory(new PropertyValueFactory("typeOrder"));
        customerName.setCellValueFactory(new PropertyValueFactory("customerName"));
        customerAdress.setCellValueFactory(new PropertyValueFactory("customerAdress"));
        totalOrder.setCellValueFactory(new PropertyValueFactory("totalOrder"));
        type_payement.setCellValueFactory(new PropertyValueFactory("typePayement"));
        // Before the end-of-day hour, the working day is still the previous one
        if (calToday.getTime().getHours() >= 0 && calToday.getTime().getHours() <= AppLocal.dateEnd) {
            // Example: with AppLocal.dateEnd at 4 and the clock at 02:30, date goes from today to
            // yesterday; at 05:00 it stays today.
            calToday.setTime(date);
            calToday.add(Calendar.DATE, -1);
            date = calToday.getTime();
        }

        loadDocuments();
    }

    private void loadDocuments() {

        // When the shared map is null the table keeps its current rows and document is not reset.
        if (AppVarUtils.QUEUED_ONLINE_ORDERS != null) {
            document = null;
            // Row order follows the map's iteration order, and any existing selection is dropped
            // by clearing document.
            this.documents = new ArrayList<>(AppVarUtils.QUEUED_ONLINE_ORDERS.values());
            List<OnLineOrderView> items = new ArrayList<>();
            for (OrderOnLine doc : documents) {
                items.add(new OnLineOrderView(doc.getId() + "", dateFormatter.format(doc.getDateCmd()),
                        dateFormatter.format(doc.getDateDelevery()), doc.getType(), doc.getClientName(),
                        doc.getClientTel(), Formats.CURRENCY.formatValue(doc.getTotal()), doc.getTypePayment(),
                        doc.getJsonOrder().getBoolean("removed") ? 1
                                : doc.getJsonOrder().getBoolean("status") ? 2 : 0,
                        doc.getAdresse()));
            }
            ObservableList data = FXCollections.observableArrayList(items);
            tableViewOnLine.setItems(data);
        }

    }

    public void cancel() {
        if (document != null) {
            // The map is keyed by Integer order id, so the id is boxed to match the stored key.
            AppVarUtils.QUEUED_ONLINE_ORDERS.remove(Integer.valueOf(document.getId()));
            loadDocuments();
            document = null;
        }
    }

    public void printTicket() {
        if (document != null) {
            try {
                MarqueNFC marqueNF = dlSales.getMarqueNF();
                // The header takes the company, address and tax fields from DataLogicSales and the
                // date and id from the selected order.
                EnteteInfo entetTicket = new EnteteInfo("", "0", "4.1.52", 0, marqueNF.getCompany(),
                        marqueNF.getAdresse1(), marqueNF.getZipCode(), marqueNF.getCity(), marqueNF.getCountry(),
                        marqueNF.getSiret(), marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), document.getDateCmd(),
                        "Commande", -1, document.getId() + "", AppLocal.header, AppLocal.footer, "pending", "");
                PrinterHelper helper = new PrinterHelper();
                helper.printOnLineOrder(document, entetTicket, null);
            } catch (BasicException ex) {
                // A failure to read the brand info is logged at SEVERE and nothing is printed.
                Logger.getLogger(PopUpOnLineOrder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void printTicketPrincipal() {
        if (document != null) {
            AppVarUtils.QUEUED_ONLINE_ORDERS.remove(Integer.valueOf(document.getId()));
            // The order is copied into a final local because document is set to null on this
            // thread below, possibly before the background task runs.
            final OrderOnLine order = document;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // meme impression que printTicket, pour la commande gardee (document est vide ensuite)
                    PopUpOnLineOrder impression = new PopUpOnLineOrder();
                    impression.dlSales = dlSales;
                    impression.document = order;
                    impression.printTicket();
                }
            });
            executor.shutdown(); // le thread se termine apres l'impression
            try {
                // The calling thread pauses 3 seconds before the table is reloaded.
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                // If the pause is interrupted, the interruption is logged and the reload still
                // happens.
                LogToFile.log("sever", null, ex);
            }
            loadDocuments();
            document = null;
        }
    }

    public void switchToBtns() {
        // The footer shows one grid at a time in cell 0,0; clearing it first keeps the action
        // buttons and the cancel pane from stacking.
        footer_print_pane.getChildren().clear();
        footer_print_pane.add(footer_btns, 0, 0);
    }

    public void switchToCancel() {
        footer_print_pane.getChildren().clear();
        footer_print_pane.add(footer_cancel, 0, 0);
    }

    private void loadPaneFooter()
            throws BasicException {
        footer_btns.getChildren().clear();
        // The footer button grid holds only btn_caisse, placed in column 1.
        footer_btns.add(btn_caisse, 1, 0);
    }

    public void closePopUp() {
        // Closing goes through the owning dialogue passed to init, so init must have run first.
        parent.dispose();
    }
}
