/*
 * Kiosk order-summary screen that shows the current basket and, on confirmation, saves the order
 * and sends it to the printers. initialize reads display and print flags from the application
 * properties, builds the working lists, then fills the list view from AppLocal.ticketBorne.
 * AddOrder computes net and tax amounts per line, lets prepareTicketCuisine collect kitchen
 * printers and lines, saves the ticket, and then prints the kitchen tickets on a background
 * thread, the labels and a customer receipt. The printer and line lists are fields shared between
 * the preparation methods and the print calls, so preparation must run before the matching print.
 */
package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.format.Formats;
import com.telvozo.models.HBoxLine;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.AppUser;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.printer.Decreaser;
import com.telvozo.pos.printer.PrinterHelper;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.pos.util.LogToFile;
import com.telvozo.qrcode.QrCodeHelper;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.FlowPane;

public class SummaryOrdercontroller {

    /**
     * Scene of the product catalog, kept so that updateOrder can switch back to it.
     */
    private Scene catalogScene;
    @FXML
    ListView list_detail;
    @FXML
    Label total_order_label;
    @FXML
    FlowPane main_pane;
    @FXML
    Button btn_update;

    private JRootApp m_App;
    private DataLogicSales dlSales;
    /**
     * Distinct kitchen printers for the current order, refilled by prepareTicketCuisine and read
     * by the background print task.
     */
    private List<PrinterInfo> printers;
    /**
     * Distinct label printers, rebuilt by prepareLabel on each printLabel call.
     */
    protected List<PrinterInfo> printersLabel;
    /**
     * Lines to print on kitchen tickets now. The list can also hold empty marker lines flagged as
     * next.
     */
    private List<TicketLineInfo> productToSend;
    /**
     * Take-away lines that sortLines moves out of productToSend when the order is eaten in.
     */
    private List<TicketLineInfo> productLater;
    private boolean printFond;
    private boolean isSeparate;
    private boolean displayNumOrder;
    private boolean displayQuantity;
    private boolean displayNameServeur;
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

    /**
     * Must run before any other method, because it creates the lists and fetches dlSales. Both the
     * pane and the update button get the kiosk background colour.
     */
    public void initialize(JRootApp m_App, Scene scene) throws BasicException {
        this.m_App = m_App;
        String color_hex = ColorUtils.getColor(AppLocal.color_borne);
        main_pane.setStyle("-fx-background-color: " + color_hex + ";");
        btn_update.setStyle("-fx-background-color: " + color_hex + ";");

        this.printFond = false;
        this.isSeparate = false;
        this.displayQuantity = false;

        // Server name is shown only when the property is exactly "yes"; a missing value means
        // false.
        if (m_App.getProperties().getProperty("display.nameServeur") != null && "yes".equals(m_App.getProperties().getProperty("display.nameServeur"))) {
            this.displayNameServeur = true;
        } else {
            this.displayNameServeur = false;
        }

        // The order number is shown unless the property is exactly "no", so a missing value means
        // true.
        if (m_App.getProperties().getProperty("display.numberOrder") != null && "no".equals(m_App.getProperties().getProperty("display.numberOrder"))) {
            this.displayNumOrder = false;
        } else {
            this.displayNumOrder = true;
        }

        if (m_App.getProperties().getProperty("print.fondNoir") != null && "yes".equals(m_App.getProperties().getProperty("print.fondNoir"))) {
            this.printFond = true;
        }

        if (m_App.getProperties().getProperty("separate.option") != null && "yes".equals(m_App.getProperties().getProperty("separate.option"))) {
            this.isSeparate = true;
        }

        // Quantity display is on by default and turned off only by deactive.quantity=yes.
        if (m_App.getProperties().getProperty("deactive.quantity") != null && "yes".equals(m_App.getProperties().getProperty("deactive.quantity"))) {
            this.displayQuantity = false;
        } else {
            this.displayQuantity = true;
        }

        catalogScene = scene;
        printers = new ArrayList<>();
        printersLabel = new ArrayList<>();
        productToSend = new ArrayList<>();
        productLater = new ArrayList<>();
        dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");

        // The basket is drawn at once, so the FXML fields must already be injected when this is
        // called.
        loadPanier();
    }

    /**
     * Any exception stops the whole sequence and is only logged; in that case the kiosk screen is
     * not shown again.
     */
    public void AddOrder() {
        try {
            for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
                // Lines flagged as next are skipped here and in every loop below.
                if (!line.isNext()) {
                    // Splits the tax-inclusive unit price into a net part: with price 12, discount
                    // 0 and taxRate 0.2, ht is 10; with multiply 2, the net amount is 20 and the
                    // tax is (12 - 10) * 2 = 4.
                    Double ht = (line.getPrice() - line.getDiscount()) / (1 + line.getTaxRate());
                    line.setHtAmount(ht * line.getMultiply());
                    line.setTaxAmount((line.getPrice() - line.getDiscount() - ht) * line.getMultiply());
                }
            }
            AppLocal.ticketBorne.setActiveCash(m_App.getActiveCashIndex());
            AppLocal.ticketBorne.setDate(new Date());
            // The returned user supplies the id and name stored on the ticket.
            AppUser user = this.m_App.login("123666");

            // Runs before the save, so the printer ids it writes onto the lines are part of the
            // saved ticket.
            prepareTicketCuisine();
            AppLocal.ticketBorne.setUser(new UserInfo(user.getId(), user.getName()));
            AppLocal.ticketBorne.setAddress(-1);
           
            dlSales.saveTicketAttente(AppLocal.ticketBorne, m_App.getInventoryLocation(), true);
            // The receipt is printed from this clone, taken after the save. Kitchen and label
            // printing keep reading the shared AppLocal.ticketBorne.
            TicketInfo ticketInfo = AppLocal.ticketBorne.clone();
            // Returns at once; the kitchen tickets print on their own thread while the label and
            // receipt steps below go on.
            printKitchen(AppLocal.ticketBorne.getType());
            printLabel();
            printTicketCaisse(ticketInfo);
            m_App.showBorne();
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Adds each line's ingredient list from the database, then collects, without duplicates by id,
     * the label printer of every product that has one. A value of -1 means no label printer.
     */
    public void prepareLabel() {
        printersLabel.clear();
        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
            if (!line.isNext()) {
                try {
                    // A failure on one line is logged, and the loop goes on with the next line.
                    ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                    List<SupplementItemInfo> ingredients = dlSales.getIngredientsByProducts(line.getProductID());
                    line.setListIngredientsIN(ingredients);
                    if (productTmp != null && productTmp.getPrinterLabel() != -1) {
                        line.setPrinterLabel(productTmp.getPrinterLabel());
                        PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterLabel());
                        
                        // Linear duplicate check by printer id; found stays -1 only when no
                        // collected printer has the same id.
                        int found = -1;
                        for (PrinterInfo printer : printersLabel) {
                            if (printer.getId() == printerTmp.getId()) {
                                found = 1;
                            }
                        }

                        if (found == -1) {
                            printersLabel.add(printerTmp);
                        }
                    }
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }
        }

    }
    
    
    /**
     * Label printing always rebuilds printersLabel first, so it reflects the current lines.
     */
    public void printLabel() {
        prepareLabel();
        PrinterHelper printer = new PrinterHelper();
        try {
            // The Decreaser gets the ticket id, the "Etiquette" tag and the order number, and is
            // passed on to the label printer helper.
            Decreaser decreaser = new Decreaser(dlSales, AppLocal.ticketBorne.getId(), "Etiquette", null, AppLocal.ticketBorne.getNumero_order());
            printer.printLabel(AppLocal.ticketBorne, "PAYEE", printersLabel, decreaser);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Clears and refills printers, productToSend and productLater. Lines flagged diver are ignored
     * completely, and lines flagged next become empty marker lines in productToSend.
     */
    public void prepareTicketCuisine() {
        printers.clear();
        productToSend.clear();
        productLater.clear();
        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
            if (!line.isDiver()) {
                if (!line.isNext()) {
                    // A menu line is sent if any of its sub-products or the menu product itself
                    // has a printer (-1 means none). It is added only once, and each printer found
                    // is added to printers if its id is new.
                    if (line.isMenu()) {
                        boolean sendProduct = false;
                        try {
                            for (ProductTicket product : line.getListProducts()) {
                                if (product.getPrinterID() != -1) {
                                    sendProduct = true;
                                    PrinterInfo printerTmp = dlSales.getPrinterByID(product.getPrinterID());

                                    int found = -1;
                                    for (PrinterInfo printer : printers) {
                                        if (printer.getId() == printerTmp.getId()) {
                                            found = 1;
                                        }
                                    }

                                    if (found == -1) {
                                        printers.add(printerTmp);
                                    }
                                }
                            }

                            // printer of the menu product itself
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());
                            // The line records only the menu product's own printer id; the
                            // printers of its sub-products go only into the printers list.
                            if (productTmp.getPrinterID() != -1) {
                                sendProduct = true;
                                line.setPrinterID(productTmp.getPrinterID());
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());

                                int found = -1;
                                for (PrinterInfo printer : printers) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }

                                if (found == -1) {
                                    printers.add(printerTmp);
                                }
                            }

                            // The line is added after all its printers are collected, so a menu
                            // with several printers still appears once in productToSend.
                            if (sendProduct) {
                                productToSend.add(line);
                            }

                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }
                    } else {
                        // A plain product is sent only when it has a kitchen printer, and that
                        // printer id is copied onto the line.
                        try {
                            ProductInfoExt productTmp = dlSales.getProductInfoById(line.getProductID());

                            if (productTmp.getPrinterID() != -1) {
                                line.setPrinterID(productTmp.getPrinterID());
                                productToSend.add(line);
                                PrinterInfo printerTmp = dlSales.getPrinterByID(productTmp.getPrinterID());

                                int found = -1;
                                for (PrinterInfo printer : printers) {
                                    if (printer.getId() == printerTmp.getId()) {
                                        found = 1;
                                    }
                                }

                                if (found == -1) {
                                    printers.add(printerTmp);
                                }
                            }

                        } catch (Exception ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }
                    }

                } else {
                    // A fresh line carrying only the next flag stands in productToSend where the
                    // original next line was.
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }
        }
    }

    /**
     * The type is written onto the shared ticket before the task starts. The task itself calls
     * sortLines, so the line split is done on the print thread.
     */
    public void printKitchen(final String type) {
        AppLocal.ticketBorne.setType(type);

        // A single-thread executor runs exactly one task here, so the calling UI thread is not
        // blocked while printing.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                PrinterHelper printer = new PrinterHelper();
                Decreaser decreaser = new Decreaser(dlSales, AppLocal.ticketBorne.getId(), "Ticket cuisine", null, AppLocal.ticketBorne.getNumero_order());
                SummaryOrdercontroller.this.sortLines();
                printer.printKitchenTickets(AppLocal.ticketBorne, type, printers, productToSend, productLater, displayQuantity, printFond, isSeparate, displayNumOrder, displayNameServeur, decreaser);
            }
        });
        executor.shutdown(); // le thread se termine apres l'impression
    }

    /**
     * Builds a QR code image from the ticket and a header filled with the company details from
     * getMarqueNF, the ticket date, line count and id, and the app header and footer. Any failure
     * is only logged.
     */
    private void printTicketCaisse(TicketInfo ticketInfo) {
        try {
            BufferedImage result = QrCodeHelper.orderToImageQrCode(ticketInfo);
            MarqueNFC marqueNF = this.dlSales.getMarqueNF();

            EnteteInfo entetTicket = new EnteteInfo("", "0", "4.1.52", 0,
                    marqueNF.getCompany(), marqueNF.getAdresse1(),
                    marqueNF.getZipCode(), marqueNF.getCity(),
                    marqueNF.getCountry(), marqueNF.getSiret(),
                    marqueNF.getCodeNAF(), marqueNF.getIntraTVA(), ticketInfo.getDate(),
                    "Commande", ticketInfo.getLinesCount(), ticketInfo.getId(),
                    AppLocal.header, AppLocal.footer, "pending", "");
            PrinterHelper printer = new PrinterHelper();
            // Passes 1L and no final object to the helper, together with the header and the QR
            // image.
            printer.printTicketBorneCustomer(ticketInfo, entetTicket, 1L, result, null);
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    /**
     * Does nothing when there is no current kiosk ticket; otherwise it replaces all rows of the
     * list view with rows rebuilt from the ticket.
     */
    public void loadPanier() {
        if (AppLocal.ticketBorne != null) {
            this.total_order_label.setText(AppLocal.ticketBorne.printTotal());
            this.list_detail.getItems().clear();
            List<HBoxLine> list = new ArrayList<HBoxLine>();
            for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
                if (!line.isNext()) {
                    HBoxLine componentLine = new HBoxLine(line);
                    list.add(componentLine);
                    for (OptionItemOrder supplement : line.getListSupplements()) {
                        // Only supplements with product id -1 get their own "+" row. Their price
                        // is left blank when it is zero (see printPrice).
                        if (supplement.getIdProduct() == -1) {
                            HBoxLine componentLineOption = new HBoxLine("+" + supplement.getNameSupplement(), printPrice(supplement.getPrice().doubleValue()));
                            list.add(componentLineOption);
                        }
                    }
                    
                    for (ItemOrderInfo ingredient : line.getListIngredients()) {                                               
                        // Removed ingredients with product id -1 are shown as " sans " followed by
                        // the name, with no price.
                        if (ingredient.getIdProduct() == -1) {
                            HBoxLine componentLineIngredient = new HBoxLine(" sans " + ingredient.getNameSupplement());
                            list.add(componentLineIngredient);
                        }
                      
                    }
                                        
                    for (ProductTicket item : line.getListProducts()) {

                        // Sub-products of a menu get the line quantity in front when it is above
                        // 1: with multiply 2 the row reads " 2 " and the product name.
                        if (line.getMultiply() > 1.0) {
                            HBoxLine componentLineItem = new HBoxLine(" " + printQuantity(line.getMultiply()) + " " + item.getNameProduct(), item.printPrice());
                            list.add(componentLineItem);
                        } else {
                            HBoxLine componentLineItem = new HBoxLine(" " + item.getNameProduct(), item.printPrice());
                            list.add(componentLineItem);
                        }

                    }
                }
            }

            ObservableList observableList = FXCollections.observableArrayList();
            observableList.setAll(list);
            this.list_detail.setItems(observableList);
        }
    }

    /**
     * Zero gives an empty string, so free items show no price instead of a formatted zero.
     */
    public String printPrice(double price) {
        if (price != 0) {
            return Formats.CURRENCY.formatValue(price);
        }
        return "";
    }

    public String printQuantity(double multiply) {
        // Whole values use the integer format (2.0 gives "2"); others, such as 1.5, use the
        // decimal format.
        if (multiply == Math.round(multiply)) {
            return Formats.INT.formatValue(multiply);
        }
        return Formats.DOUBLE.formatValue(multiply);
    }

    /**
     * Goes back to the catalog scene stored by initialize without changing the basket.
     */
    public void updateOrder() {
        m_App.getFxPanel().setScene(catalogScene);
    }

    /**
     * Only for "Sur Place" orders that contain at least one line served "A Emporter", it splits
     * productToSend: copies of the take-away lines go to productLater and copies of the rest stay
     * in productToSend. With three lines of which one is take-away, productLater gets 1 and
     * productToSend keeps 2. In every other case both lists stay untouched.
     */
    private void sortLines() {
        List<TicketLineInfo> linesSP = new ArrayList<>();
        boolean printLater = AppLocal.ticketBorne.getType().equals("Sur Place");

        if (printLater) {
            int found_take_away = -1;
            for (TicketLineInfo line : productToSend) {
                // The null check comes first, because lines without a serving place, including
                // next markers, have none.
                if (line.getPlace_served() != null && line.getPlace_served().equals("A Emporter")) {
                    found_take_away = 1;
                    break;
                }
            }
            
            if (found_take_away == -1) {
                printLater = false;
            }
        }
        
        if (printLater) {
            for (TicketLineInfo line : productToSend) {
                TicketLineInfo newLine = new TicketLineInfo(line);
                // The printer id is set again on each copy, so the line keeps the printer chosen
                // in prepareTicketCuisine.
                newLine.setPrinterID(line.getPrinterID());
                if (line.getPlace_served() != null && line.getPlace_served().equals("A Emporter")) {
                    productLater.add(newLine);
                } else {
                    linesSP.add(newLine);
                }
            }
            // The list is refilled in place rather than replaced, because the print call that
            // follows reads this same field.
            productToSend.clear();
            productToSend.addAll(linesSP);
        }

    }

}
