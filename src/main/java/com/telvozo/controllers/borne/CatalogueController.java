package com.telvozo.controllers.borne;

import com.telvozo.basic.BasicException;
import com.telvozo.components.CatalogCatagory;
import com.telvozo.dao.DataLogicItems;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.events.CustomCatalogCategories;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.forms.JRootApp;
import com.telvozo.pos.notify.NPosition;
import com.telvozo.pos.notify.NotifyType;
import com.telvozo.pos.notify.NotifyWindow;
import com.telvozo.pos.ticket.CarteOrderInfo;
import com.telvozo.pos.ticket.CategoryInfo;
import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.ticket.ProductInfoExt;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.SupplementProduct;
import com.telvozo.pos.ticket.TaxInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.util.AppVarUtils;
import com.telvozo.pos.util.ColorUtils;
import com.telvozo.pos.util.FilerUtils;
import com.telvozo.pos.util.LogToFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;

import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;

public class CatalogueController {

    @FXML
    Label label_type_order;
    @FXML
    Label label_total_order;
    @FXML
    ListView listCategories;
    @FXML
    FlowPane button_products;
    @FXML
    GridPane pane_order ;
    @FXML
    GridPane options_pane;
    @FXML
    GridPane catalog_pane;
    @FXML
    GridPane detail_line_pane;
    @FXML
    GridPane pane_grid_option;
    @FXML
    GridPane additionnal_pane;
    @FXML
    FlowPane button_additional;
    @FXML
    Label qtt;
    @FXML
    FlowPane detail_line;
    @FXML
    ImageView pic;
    @FXML
    ImageView pic_product;
    @FXML
    Label name_line_product;
    @FXML
    ImageView pic_line;
    @FXML
    Label name_product;
    @FXML
    GridPane pane_name_product;
    @FXML
    FlowPane button_products_panier;
    @FXML
    GridPane pane_line;
    @FXML
    GridPane info_product;
    @FXML
    GridPane center_pane;
    @FXML
    Label price_product;
    @FXML
    Label options_product;
    @FXML
    GridPane first_pane;
    @FXML
    GridPane pane_info_order;
    @FXML
    Label title_dessert;
    @FXML
    Button btn_delete;
    @FXML
    Button btn_finish;
    @FXML
    Button btn_update;
    @FXML
    Button btn_cancel;
    @FXML
    Button btn_cancel_option;
    @FXML
    Button btn_retour;
    @FXML
    ScrollPane  scroll_products_panier;
    @FXML
    ScrollPane  scroll_detail_line;

    @FXML
    GridPane first_page_product;
    @FXML
    GridPane first_page_catalog;

    @FXML
    Label label_recette;

    /**
     * Kind of the first group of the product being configured ("ingredients", "options" or
     * "plats"), chosen by loadAll in that priority order and passed to loadFirst.
     */
    private String firstElement;


    
    /**
     * Root application: the source of the DAO beans and of the FX panel whose scene is swapped
     * when moving to the payment or cancel page.
     */
    private JRootApp m_App;
    private Scene scene;
    /**
     * Products shown on the catalog when the screen opens, before any category is tapped; fetched
     * once in initialize.
     */
    private List<ProductInfoExt> momentProducts;
    /**
     * Running sum of preferred heights in the line-detail view, 40 per group header and 50 per
     * item button, compared in showDetailLine with the visible height to pick the content width.
     */
    private double heightDetailLineReal;
    /**
     * Ticket line opened from the basket; quantity changes, removeLine, validateUpdate and
     * showUpdate all act on it, so it must be set by showDetailLine first.
     */
    private TicketLineInfo currentLine;
    /**
     * CatalogCatagory rows built from categories, one per root category, in the same order.
     */
    private List<CatalogCatagory> listItemsCategories;
    private ObservableList observableListCategories;
    private DataLogicSales dlSales;
    private DataLogicItems dlItems;
    /**
     * Root categories read once in initialize; loadCategories rebuilds the list view from this
     * list.
     */
    private List<CategoryInfo> categories;
    /**
     * Maps a page number of group tabs to the kind of group in that page's first slot, so paging
     * can load that group's items.
     */
    private HashMap<Integer, String> firstElementOfPage;
    /**
     * Maps a page number to the option group placed in that page's first slot, if the slot holds
     * an option group.
     */
    private HashMap<Integer, SupplementProduct> firstGOptions;
    /**
     * Maps a global group index to its option group; nextOption reads it to validate the current
     * group and to load the next one.
     */
    private HashMap<Integer, SupplementProduct> groupeOption;
    /**
     * Maps a global group index to its menu course, read by nextOption when the next group is a
     * course.
     */
    private HashMap<Integer, CarteOrderInfo> groupePlat;
    /**
     * Flow pane that shows the items of whichever group is selected; every loadItem* call clears
     * it and fills it again.
     */
    private FlowPane paneOptions;
    /**
     * Header row that holds the tab page currently shown; paging replaces its single child.
     */
    private GridPane paneGOptions;
    /**
     * Maps a page number to the course placed in that page's first slot.
     */
    private HashMap<Integer, CarteOrderInfo> firstPlat;
    /**
     * Maps an option group id to its tab button, so a group's tab can be highlighted when its
     * items are loaded.
     */
    private HashMap<Integer, Button> goButtons;
    /**
     * Maps a course id to its tab button, used the same way as goButtons.
     */
    private HashMap<Integer, Button> platButtons;
    /**
     * Maps each global group index to "ingredients", "options" or "plat"; nextOption switches on
     * these exact strings.
     */
    private HashMap<Integer, String> allGroupe;
    /**
     * Global index of the group whose items are showing; tab clicks, nextOption and paging keep it
     * in step with the screen.
     */
    private int indexAllG;
    /**
     * Tab for the ingredient group; it stays null unless the product has ingredients, and
     * selectButton and deselectButton accept that null.
     */
    private Button btnGIngredient;
    /**
     * Product being configured; it is set to null after the line is added, and getProductPrice
     * then falls back to currentLine.
     */
    private ProductInfoExt productCurrent;
    /**
     * Additional products the customer has ticked on the upsell page; paymentStep turns each one
     * into its own ticket line.
     */
    private List<ProductInfoExt> listChoiceAdditionnals;
    /**
     * Additional products offered on the upsell page, fetched each time nextStep runs.
     */
    private List<ProductInfoExt> itemsAdditionnals;
    /**
     * Options chosen for the product being configured, each with the price actually charged (0.0
     * when it is counted as free).
     */
    private List<OptionItemOrder> listChoiceSupplement;
    /**
     * Number of free options still available for this product: chooseOption lowers it when a paid,
     * free-able option is taken at no charge, and dropping a free one raises it again.
     */
    private int optionFree; 
    /**
     * Maps a chosen option item id to its button, so that chooseOption can restyle the chosen
     * button it evicts when a group is full.
     */
    private HashMap<Integer, Button> buttonOptions;
    /**
     * Ingredients removed from the product being configured ("Sans ..." entries).
     */
    private List<ItemOrderInfo> listChoiceIngredient;
    /**
     * Option groups of the product being configured, fetched in chooseProduct or showUpdate.
     */
    private List<SupplementProduct> options;
    /**
     * Menu courses of the product being configured.
     */
    private List<CarteOrderInfo> plats;
    /**
     * Products chosen in the menu courses; their prices are added to the line price.
     */
    private List<ProductTicket> listProducts;
    /**
     * Removable ingredients of the product being configured.
     */
    private List<SupplementItemInfo> ingredients;
    private int pageGO;// page paneOptions page courante contenant toutes les options
    private int indexGroupe;// index all groupe dans la paneOptions
    private int indexHelp;
    private int rowSupported;// row support contient la nombre de "groupe" supporter dans la grid pane
    private GridPane paneOptionsHeader;
    /**
     * Index into panes of the page that loadAll fills; reset to 0 before and after loadAll, which
     * advances it by one.
     */
    private int indexPane;
    /**
     * Number of option panes built by showGridOption; it is always set to 1, so panes has one
     * element.
     */
    private int numberPage;
    private GridPane []panes;
    private Timer timer;
    private TimerTask task;
    private List<PhotoDispaly> listPhoto;
    private int x;
    /**
     * Decoding height for setImageSize: 15% of the screen height, e.g. 162 on a 1080-pixel screen.
     */
    private double heightPub; 
    /**
     * Decoding width for setImageSize: the full screen width.
     */
    private double widthPub; 
    /**
     * Screen size read when the controller is constructed; product and additional button widths
     * are derived from it.
     */
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    private boolean update;
    /**
     * Resolves relative image paths such as "images/products/..." into files.
     */
    private FilerUtils m_FilerUtils = null;
    private static final int SCALE_FACTOR = 6;
    /**
     * Property key under which each group tab stores its global group index, read back by the
     * tab's click handler.
     */
    private final String DATA_KEY_INDEX = "KEY_INDEX";
    /**
     * Main theme color as a CSS hex string, used in every inline style that marks a selection.
     */
    private String color_hex;
    /**
     * Lighter theme color, used as the background of the options summary label.
     */
    private String color_light_hex;
    private Color color_light;
    /**
     * Maps an option group id to soft references of its item images, kept in the order of the
     * alphabetical item list, so a position in that list finds its image.
     */
    private HashMap<Integer, List<SoftReference>> refOptions;
    /**
     * Soft cache of product images by product id; the GC may clear a reference, so every read
     * checks get() for null before use.
     */
    private HashMap<Integer, SoftReference> refProducts;
    /**
     * Soft cache of course product images by product id.
     */
    private HashMap<Integer, SoftReference> refPlats;
    /**
     * Soft cache of option group tab images by group id.
     */
    private HashMap<Integer, SoftReference> refGOptions;
    /**
     * Soft cache of additional product images by product id.
     */
    private HashMap<Integer, SoftReference> refAdditionals;
    private Label labelText;
    /**
     * Heights of the item images of the last option group loaded, used to give every item button
     * the same height.
     */
    private List<Double> image_heights;
    /**
     * Heights of the option group tab images, used by loadAll to give every tab the same height.
     */
    private List<Double> image_goption_heights;
    /**
     * Item buttons built for the current option group; they are held here until their height is
     * known and are then added to paneOptions.
     */
    private List<Button> buttonItems;
    /**
     * Number of tab pages, derived in loadAll from the number of groups and the tabs per page.
     */
    private int numberPageGO;
    /**
     * One GridPane per tab page, each a single row of group tabs.
     */
    private GridPane []panesGO;

    /**
     * Initialisation de la page
     * @param app
     * @param scene
     * @throws BasicException 
     */
    public void initialize(JRootApp app, Scene scene) throws BasicException {
        // Must run once, after the FXML is loaded and before any handler fires, because it creates
        // every map and list the other methods use and gets the DAO beans from the app.
        this.m_App = app;
       
        this.refOptions = new HashMap<>();
        this.refProducts = new HashMap<>();
        this.refPlats = new HashMap<>();
        this.refGOptions = new HashMap<>();
        this.refAdditionals = new HashMap<>();
        this.image_heights = new ArrayList<>();
        this.image_goption_heights = new ArrayList<>();
        this.buttonItems = new ArrayList<>();

        // Theme colors come from app settings and are turned into hex strings for the inline CSS
        // below.
        this.color_hex = ColorUtils.getColor(AppLocal.color_borne);
        this.color_light_hex = ColorUtils.getColor(AppLocal.color_light_borne);

        // Headers and action buttons take the theme color here; selected items get the same color
        // later, so the screen matches the configured theme.
        first_pane.setStyle("-fx-background-color: " + this.color_hex+";");
        pane_info_order.setStyle("-fx-background-color: " + this.color_hex+";");
        this.label_recette.setStyle("-fx-background-color: " + this.color_hex+";");
        this.name_product.setStyle("-fx-background-color: " + this.color_hex+";");
        this.pane_name_product.setStyle("-fx-background-color: " + this.color_hex+";");
        this.price_product.setStyle("-fx-text-fill: " +this.color_hex + ";");
        this.options_product.setStyle("-fx-text-fill: white ; -fx-background-color: " + this.color_light_hex + ";");
        this.options_product.setWrapText(true);
        this.title_dessert.setStyle("-fx-text-fill: " +this.color_hex + ";");
        this.btn_delete.setStyle("-fx-border-color: " +this.color_hex + "; -fx-text-fill: " +this.color_hex + ";");
        this.btn_update.setStyle("-fx-border-color: " +this.color_hex + "; -fx-text-fill: " +this.color_hex + ";");
        this.btn_cancel.setStyle("-fx-border-color: " +this.color_hex + "; -fx-text-fill: " +this.color_hex + ";");
        this.btn_cancel_option.setStyle("-fx-border-color: " +this.color_hex + "; -fx-text-fill: " +this.color_hex + ";");
        this.btn_retour.setStyle("-fx-border-color: " +this.color_hex + "; -fx-text-fill: " +this.color_hex + ";");
        this.scroll_products_panier.setStyle("-fx-border-color: " +this.color_hex+";");

        // Group and tab maps start empty; loadAll clears and fills them again for each product.
        this.firstGOptions = new HashMap<>();
        this.groupeOption = new HashMap<>();
        this.groupePlat = new HashMap<>();
        this.firstElementOfPage = new HashMap<>();
        this.firstPlat = new HashMap<>();
        this.goButtons = new HashMap<>();
        this.allGroupe = new HashMap<>();
        this.platButtons = new HashMap<>();
        this.m_FilerUtils = FilerUtils.getInstance();
        // Pub image area is 15% of the screen height by its full width.
        this.heightPub = ( this.dim.getHeight() *0.15);
        this.widthPub = this.dim.getWidth();
        this.scene = scene;
        // Both DAOs are looked up by class name; dlSales receives dlItems before any query runs
        // through it.
        this.dlSales = (DataLogicSales) m_App.getBean("com.telvozo.dao.DataLogicSales");
        this.dlItems = (DataLogicItems) m_App.getBean("com.telvozo.dao.DataLogicItems");
        this.dlSales.setDlItems(dlItems);
        this.buttonOptions = new HashMap<>();
        // Moment products are read before the catalog is shown so that loadMomentProduct at the
        // end can fill the product area.
        this.momentProducts = this.dlSales.getMomentProducts();

        // Puts the logo page and the catalog pane on screen; it does not touch the lists created
        // below.
        showCatalog();// affichage de la page principale
        this.productCurrent = null;

        // Working lists start empty so the first handlers can add to them.
        observableListCategories = FXCollections.observableArrayList();
        this.listItemsCategories = new ArrayList<>();
        this.listChoiceSupplement = new ArrayList<>();
        this.listChoiceIngredient = new ArrayList<>();
        this.listChoiceAdditionnals = new ArrayList<>();
        this.itemsAdditionnals = new ArrayList<>();

        this.categories = this.dlSales.getRootCategories();        
        
        // Each row of the category list is drawn by a CustomCatalogCategories cell.
        listCategories.setCellFactory(new Callback<ListView<CatalogCatagory>, ListCell<CatalogCatagory>>() {

            @Override
            public CustomCatalogCategories call(ListView<CatalogCatagory> listView) {
                return new CustomCatalogCategories();
            }
        });

        // Categories, order header and moment products are filled last, once every collection
        // above exists.
        loadCategories();// charger la liste de categories
        loadInfoOrder();// charger les info de la commande
        loadMomentProduct();// charger les produit de moment
        
    }

    /**
     * Afficher la liste de categories
     */
    public void loadCategories() {
        // Prepares the list view, the row list and the observable list so the rows can be rebuilt
        // from categories.
        if (listCategories.getItems().isEmpty()) {
            listCategories.getItems().clear();
        }
        
        // Drops rows from an earlier call so categories are not listed twice.
        if (!this.listItemsCategories.isEmpty()) {
            this.listItemsCategories.clear();
        }
        
        if (!this.observableListCategories.isEmpty()) {
            this.observableListCategories.clear();
        }
        
        // Each row gets its position in categories as index.
        int index = 0;
        for (CategoryInfo category : this.categories) {
            CatalogCatagory componentLine = new CatalogCatagory(category, index);
            // Tapping a category shows its products; the handler cannot throw checked exceptions,
            // so errors are only logged and the product area keeps its previous content.
            componentLine.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        loadProductOfCategory(componentLine.getCategory());// charger les produit de la categorie choisie
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }

                }
            });
            listItemsCategories.add(componentLine);
            index++;
        }
        // setAll replaces the observable contents in one step before the list view is bound to it.
        this.observableListCategories.setAll(this.listItemsCategories);
        listCategories.setItems(observableListCategories);

    }

    /**
     * Chercher les produit de la catrgorie choisie par l'uilisateur et call
     * loadProducts
     *
     * @param category
     * @throws BasicException
     */
    public void loadProductOfCategory(CategoryInfo category) throws BasicException {
        // Catalog products are looked up by the category ID, then drawn by loadProducts, which
        // replaces whatever was shown.
        List<ProductInfoExt> products = this.dlSales.getProductCatalog(category.getID());
        loadProducts(products);

    }

    /**
     * Charger les produit dans la page
     *
     * @param products
     * @throws BasicException
     */
    public void loadProducts(List<ProductInfoExt> products) throws BasicException {
        // Products of the previous category or moment list are removed first.
        button_products.getChildren().clear();

        // Product area is 75% of the screen width less 40, split into two columns less 5 for the
        // gap, e.g. a 1920-wide screen gives 1400 and buttons 695 wide.
        double widthBtn = (this.dim.getWidth()*0.75) - 40;
        int numberColumn = 2;

        for (ProductInfoExt product : products) {
            Button btnProduct = new Button();
            btnProduct.setPrefWidth((widthBtn / numberColumn) - 5);
            // Fixed 300 height; addImageProduct lays out image, name and price inside it.
            btnProduct.setPrefHeight(300);
            btnProduct.setStyle("-fx-background-color: #ffffff; -fx-text-fill: #000000");
            try {
                // A failed image load is logged and the button keeps no graphic, so the product
                // still shows up.
                addImageProduct(btnProduct, product);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
            // Each handler captures its own loop product and passes it to chooseProduct.
            btnProduct.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        chooseProduct(product);
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }
            });
            button_products.getChildren().add(btnProduct);
        }
    }

    /**
     * Choisir le produit selectionne par l'utilisateur
     *
     * @param product
     * @throws BasicException
     * @throws URISyntaxException
     */
    public void chooseProduct(ProductInfoExt product) throws BasicException, URISyntaxException {
        // Working lists and the option button map are replaced, not cleared, so no choice from an
        // earlier product can carry over into this one.
        this.productCurrent = product;
        
        this.listChoiceSupplement = new ArrayList<>();
        this.listChoiceIngredient = new ArrayList<>();
        this.buttonOptions = new HashMap<>();
        this.listProducts = new ArrayList<>();

        // Ingredients, option groups, menu courses and the free option allowance of the product
        // are read before deciding which path to take.
        this.ingredients = this.dlSales.getIngredientsByProductsPop(product.getID());
        this.options = this.dlSales.getSupplementsByProduct(product.getID());
        this.plats = this.dlSales.getCartesByItem(product.getID());
        this.optionFree = product.getOption_free();

        // Product has nothing to configure, so it goes straight to the basket.
        if (this.ingredients.size() <= 0 && this.options.size() <= 0 && this.plats.size() <= 0) {

            // With all working lists empty, existProduct finds a line of the same product that
            // also has no choices, if there is one.
            int index = existProduct(); 

            if (index == -1) {
                // No matching line: a new line at the plain sell price with empty choice lists.
                addTicketLine(product, product.getM_dPriceSell(), this.listChoiceSupplement, this.listChoiceIngredient, this.listProducts);
            } else {
             
                // Matching line found: its quantity grows by one instead of adding a duplicate
                // line.
                AppLocal.ticketBorne.getLine(index).setMultiply( AppLocal.ticketBorne.getLine(index).getMultiply() +1);
            }
            
           
           loadPanier();// charger les produit dans panier

        } else {
            // Product has something to configure: show its name and price, then the group tabs and
            // the first group's items.
            showNameProduct(this.productCurrent);// affichger le nom de produit choisie
            showGridOption(); // affichage d'options de produit
        }

    }
    
    /**
     * Charger les info de la commande coude type et le total
     */
    public void loadInfoOrder() {

        // Order type and total are read from the shared ticket; loadPanier refreshes the total
        // after each basket change.
        label_type_order.setText("Ma commande  : " + AppLocal.ticketBorne.getType());
        label_total_order.setText("Total : " + AppLocal.ticketBorne.printTotal());
    }    

    /**
     * Ajouter une ligne dans le panier de la commande
     * 
     * @param product
     * @param price 
     * @param listChoiceSupplement 
     * @param listChoiceIngredient 
     * @param listProducts 
     * @throws BasicException
     */
    private void addTicketLine(ProductInfoExt product, double price, List<OptionItemOrder> listChoiceSupplement, List<ItemOrderInfo> listChoiceIngredient, List<ProductTicket> listProducts) throws BasicException {
       
        // Tax is found by the product's tax category and its rate is passed into the line.
        TaxInfo tax = this.dlSales.getTaxById(product.getTaxCategoryID());

        // Quantity starts at 1 and price is taken as given: the sell price for simple products, or
        // the sell price plus option and course prices when called from addProduct_Options.
        TicketLineInfo line = new TicketLineInfo(product, 1, price, tax, listChoiceIngredient, listChoiceSupplement ,product.isMenu(), tax.getRate(), listProducts, null, null,0,null,false,null, null, null);
        AppLocal.ticketBorne.addLine(line);// ajouter la ligne dans le panier
    }

    /**
     * Charger le panier avec les info de la commande
     */
    private void loadPanier() {
        
        // Basket buttons are rebuilt from the ticket's lines on every call, so they always match
        // the ticket.
        this.button_products_panier.getChildren().clear();
       
        this.button_products_panier.setVgap(2);
        this.button_products_panier.setHgap(2);
       
        // Button sizes come from the basket pane's preferred size set in the FXML.
        double heightLine= this.button_products_panier.getPrefHeight();
        double widthLine  =this.button_products_panier.getPrefWidth();

        // With at least one line, 30 is taken off the width used for the buttons.
        if(AppLocal.ticketBorne.getLinesCount()>0){
            widthLine=widthLine-30;
        }
        
        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {

            Button btnLine = new Button();
            // Two rows and six columns fill the pane, e.g. a pane of 930 by 200 gives buttons
            // (900/6)-2 = 148 wide and 98 high.
            btnLine.setPrefHeight((heightLine/2)-2);
            btnLine.setPrefWidth((widthLine/6)-2);
            btnLine.getStyleClass().add("btn_empty");
            btnLine.setStyle("-fx-border-color: " + this.color_hex +"; -fx-text-fill: " + this.color_hex +";");
            btnLine.setWrapText(true);
            // Text is the product name, "X" with the quantity, then the line value, one per row.
            btnLine.setText(line.getNameProduct() +"\n" +"X" + line.printMultiply() + "\n" + line.printValue());
            // Tapping a basket button opens that line's detail view for editing.
            btnLine.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        showDetailLine(line);// afficher le detail de la ligne
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }
            });
            
            this.button_products_panier.getChildren().add(btnLine);
        }
        
        this.label_total_order.setText("Total : " + AppLocal.ticketBorne.printTotal());
    }

    /**
     * Affichage de style panier si utilisateur choisie une ligne
     * @param line 
     */
    public void showDetailLine(TicketLineInfo line) throws BasicException {
        // From here on, finishing the option grid rewrites this line (validateUpdate) instead of
        // adding a new one, until removeLine or Terminer clears the flag.
        this.update = true;

        this.currentLine = line;

        // Product is read again by the line's product id and becomes productCurrent, so
        // getProductPrice starts from its sell price.
        ProductInfoExt produitLine = this.dlSales.getProductInfoById(line.getProductID());
        this.productCurrent = produitLine;
        showFirstPaneProduct(produitLine);

        // Detail content is rebuilt, and the height counter starts at 0 so the three loaders can
        // add to it.
        this.detail_line.getChildren().clear();
        this.heightDetailLineReal = 0;
        
        // Visible detail height is 80% of 90% of pane_line's preferred height, e.g. 500 gives 360.
        double heightDetail_line = this.pane_line.getPrefHeight()*0.8*0.9;

        // charger les ingredients
        if (line.getListIngredients().size() > 0) {
            // Each loader adds its own header and item buttons to detail_line and adds their
            // heights to heightDetailLineReal.
            loadIngredientsLine(line);
        }

        // charger les options
        if (line.getListSupplements().size() > 0) {
            loadSupplementLine(line);
        }

        // charger les plats
        if (line.getListProducts().size() > 0) {
            loadPlatLine(line);
        }

        // Content taller than the visible area gets 90 taken off the width instead of 60, leaving
        // room beside it.
        if(this.heightDetailLineReal > heightDetail_line){
            this.detail_line.setPrefWidth(this.detail_line_pane.getPrefWidth()-90);
        }else{
            this.detail_line.setPrefWidth(this.detail_line_pane.getPrefWidth()-60);
        }

        // A line with no ingredients, options or courses hides the scroll area entirely.
        if(line.getListIngredients().size() <= 0 && line.getListSupplements().size() <= 0 && line.getListProducts().size() <= 0){
            this.scroll_detail_line.setVisible(false);
        }else{
            this.scroll_detail_line.setVisible(true);
        }

        // Detail pane replaces whatever pane_order was showing.
        this.pane_order.getChildren().clear();
        this.pane_order.add(this.detail_line_pane, 0, 0);
        this.qtt.setText(line.printMultiply());
    }

    /**
     * Supprimer la line du panier et call la page d'affichage de la page
     * principale
     */
    public void removeLine() {
        // Leaving edit mode means the next finished grid adds a new line again.
        this.update = false;

        // Opened line is taken out of the ticket's line list, then the basket and total are
        // redrawn.
        AppLocal.ticketBorne.getLines().remove(this.currentLine);
        this.currentLine = null;
        loadPanier(); // charger le panier avec les info de la commande
        showCatalog();// show first page 
        this.pane_order.getChildren().clear();
        this.pane_order.add(this.catalog_pane, 0, 0);
    }

    /**
     * Retour menu principal 
     */
    public void Terminer() {
        // Closes the detail view without changing the line; edits to quantity were already written
        // to the line directly.
        this.update = false;

        loadPanier(); // charger le panier avec les info de la commande
        showCatalog();// show first page 
        this.pane_order.getChildren().clear();
        this.pane_order.add(this.catalog_pane, 0, 0);
    }
    
    /**
     * Augmenter la quantité
     */
    public void increaseQtt() {      
        // Quantity is changed on the line itself, so the basket shows it after the next
        // loadPanier; there is no upper limit.
        this.currentLine.setMultiply(this.currentLine.getMultiply() +1);
        this.qtt.setText(this.currentLine.printMultiply());
    }

    /**
     * Diminner la quantité
     */
    public void decreaseQtt() {
        // Quantity never drops below 1 here; removing a line goes through removeLine.
        if(this.currentLine.getMultiply() >1){
            this.currentLine.setMultiply(this.currentLine.getMultiply() -1);
            this.qtt.setText(this.currentLine.printMultiply());
        }      
    }

    /**
     * Afficher la page principale
     */
    public void showCatalog() {
      
        // Swaps the top area back to the logo and the main area back to the catalog, leaving any
        // working selection as it is.
        showFirstPaneCatalog();// afficher le premier pane
        this.pane_order.getChildren().clear();
        this.pane_order.add(this.catalog_pane, 0, 0);

    }
    
    /**
     * affichger le nom de produit choisie
     * @param product 
    */
    public void showNameProduct(ProductInfoExt product) {

        
        // Price shown includes current choices: at chooseProduct time the lists are empty, so it
        // is the sell price, while in showUpdate it includes the line's copied options and
        // courses.
        this.price_product.setText(printPrice(getProductPrice()));
        printName();
        showFirstPaneProduct(product);
     
    }

    /**
     * affichger le nom de produit choisie depuis le panier
     * @param produitLine 
    */
    public void showNameLine(ProductInfoExt produitLine) throws BasicException {
 
        // Shows a product's name and its sell price without adding any choices.
        showFirstPaneProduct(produitLine);
        this.price_product.setText(produitLine.printPriceSell());
        printName();
        
    }

    /**
     * affichage d'options de produit
     * @throws BasicException 
     * @throws URISyntaxException 
     */
    private void showGridOption() throws BasicException, URISyntaxException {

        // Builds a single pane sized at 70% of options_pane's height, fills it through loadAll,
        // then shows it in the main area.
        indexPane = 0;
        this.numberPage = 1;

        this.panes = new GridPane[numberPage];

        for (int i = 0; i <numberPage ; i++) {          
            this.panes[i] = new GridPane();
            this.panes[i].setPrefHeight(this.options_pane.getPrefHeight()*0.7);
            this.panes[i].setPrefWidth(this.options_pane.getPrefWidth());
        }

        // loadAll puts the tab header and item area into panes[indexPane] and advances indexPane,
        // so it is reset to 0 right after.
        loadAll(this.ingredients, this.options, this.plats);// charger toutes les options

        indexPane =0;
        // Grid of the previous product is removed before this product's pane is placed.
        this.pane_grid_option.getChildren().clear(); // la grille d'un produit annule avant
        this.pane_grid_option.add(this.panes[0], 0, 0);
        this.pane_order.getChildren().clear();
        this.pane_order.add(this.options_pane, 0, 0);

    }

    /**
     * sélectionnez l'ingrédient choisi
     * @param ingredient 
     * @param btnIngredient 
     */
    public void chooseIngredient(SupplementItemInfo ingredient, Button btnIngredient) {

        // Toggles an ingredient: adding it marks it as removed ("Sans"), tapping it again restores
        // it.
        if (existIngredient(ingredient) == -1) {// verifier la existance d'ingredient choisie dans liste selectionné
            // Ids of -1 mark an ingredient of the main product; printName lists only those before
            // the course products.
            this.listChoiceIngredient.add(new ItemOrderInfo(-1, -1, ingredient.getiD(), ingredient.getName(), null, null, -1, ingredient.getRef_web()));
            btnIngredient.setText("Sans " + ingredient.getName());
            btnIngredient.getStyleClass().remove("cell_borne");
            btnIngredient.getStyleClass().add("text-white");
            btnIngredient.setStyle("-fx-background-color: " + this.color_hex+";");
        } else {
            btnIngredient.setText(ingredient.getName());
            btnIngredient.getStyleClass().remove("text-white");
            btnIngredient.getStyleClass().add("cell_borne");
            btnIngredient.setStyle("-fx-background-color: #F2F1F1;");
            // Entry is removed by position, found again with existIngredient.
            this.listChoiceIngredient.remove(existIngredient(ingredient));
        }

        // Summary label is rebuilt after each toggle so it always shows the current choice.
        printName();// cahnger le nom de produit tout comme la liste d'ingredients selectionné
    }


    /**
     * Sélectionner une option choisie par l'utilisateur
     * @param optionItem
     * @param btnOption
     * @param option
     */
    public void chooseOption(SupplementItemInfo optionItem, Button btnOption, SupplementProduct option) {

        // Option not yet chosen: add it, first evicting one if its group is already full.
        if (existOption(optionItem) == -1) {// verifier la existance d'option choisie dans liste d'option selectionné

            if (this.listChoiceSupplement.size() > 0) {

                // Group full when its chosen count reaches the group's maximum, e.g. max 2 with A
                // and B chosen: tapping C evicts B, the last chosen item of that group in list
                // order.
                if (option.getMax_options() == sizeOptions(option)) {
                    OptionItemOrder itemToDelete = null;
                    for (OptionItemOrder item : this.listChoiceSupplement) { // le dernier choix du meme groupe
                        if (item.getIdGroupe() == option.getiD()) {
                            itemToDelete = item;
                        }
                    }

                    // Evicted item's button is found by supplement id and restyled as unselected,
                    // then dropped from buttonOptions.
                    this.buttonOptions.get(itemToDelete.getSupplement()).getStyleClass().remove("cell_borne_selected");
                    this.buttonOptions.get(itemToDelete.getSupplement()).setStyle("-fx-background-color: #F2F1F1;");
                    this.buttonOptions.get(itemToDelete.getSupplement()).getStyleClass().add("cell_borne");
                    this.buttonOptions.remove(itemToDelete.getSupplement());

                    this.listChoiceSupplement.remove(itemToDelete);
                    // If the evicted option was free, its free slot is given back so the new
                    // choice can use it.
                    if (itemToDelete.getNumber_free() > 0) { // l'option offerte revient au nouveau choix
                        this.optionFree = this.optionFree + 1;
                    }
                }
            }

            // Button is registered so a later eviction in this group can find it.
            this.buttonOptions.put(optionItem.getiD(), btnOption);            
        
            // Free-able group, priced item and a free slot left: the option is stored at 0.0 with
            // number_free 1 and uses up the slot. Example: optionFree 1, item at 1.50, so it is
            // stored at 0.0 and optionFree becomes 0; the next paid item is stored at 1.50.
            if(option.isFree_able() && optionItem.getPrice()>0 && this.optionFree > 0){
                this.listChoiceSupplement.add(new OptionItemOrder(-1, -1, optionItem.getiD(), optionItem.getName(), null, null, 1, option.getIsBold(), 0.0, -1, 1, option.isSeparate(),false,optionItem.getRef_web(), option.getiD()));
                this.optionFree = this.optionFree -1;
                
            }else{
                // Otherwise the item's own price is stored with number_free 0.
                this.listChoiceSupplement.add(new OptionItemOrder(-1, -1, optionItem.getiD(), optionItem.getName(), null, null, 1, option.getIsBold(),optionItem.getPrice(), -1, 0, option.isSeparate(),false,optionItem.getRef_web(), option.getiD()));
            }

            // Item label exists only when addImage drew an image; its text color follows the
            // selection.
            if(btnOption.getProperties().get("label") != null){
                this.selectLabelItem((Label) btnOption.getProperties().get("label"));

                for(String styleClas : ((Label)btnOption.getProperties().get("label")).getStyleClass()){
                    System.out.println("++++ styleClas : " + styleClas);
                }
            }

            // Chosen item takes the theme background and white text.
            btnOption.getStyleClass().remove("cell_borne");
            btnOption.getStyleClass().add("text-white");
            btnOption.setStyle("-fx-background-color: " + this.color_hex+";");

        } else {// dans le cas ou l'option existe dans la liste

            // Dropping a free option frees a slot, and calculFreeAfterDelete may hand it to
            // another paid option of a free-able group. Example: one slot, X chosen free and Y at
            // 1.50; dropping X makes Y free at 0.0.
            if(this.listChoiceSupplement.get(existOption(optionItem)).getNumber_free()>0){
                this.optionFree = this.optionFree +1;
                // Position is looked up again right before removal.
                this.listChoiceSupplement.remove(existOption(optionItem));    
                
                try {
                    calculFreeAfterDelete();
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }

            }else{

               this.listChoiceSupplement.remove(existOption(optionItem));    
            }
          
             
            // Unchosen item is removed from buttonOptions and restyled as unselected.
            this.buttonOptions.remove(optionItem.getiD());

            if(btnOption.getProperties().get("label") != null){
                this.deselectLabelItem((Label) btnOption.getProperties().get("label"));
            }

            btnOption.getStyleClass().remove("text-white");
            btnOption.setStyle("-fx-background-color: #F2F1F1;");
            btnOption.getStyleClass().add("cell_borne");
        }

        // Summary and price are refreshed together, since a toggle can change both.
        printName();
        System.out.println("+++++++++++ getProductPrice() : " + getProductPrice());
        this.price_product.setText(printPrice(getProductPrice()));
    }

    /**
     * printName : changer le nom de produit tout comme la liste d'ingredients 
     * selectionné
     */
    private void printName() {
        // Summary text is built from scratch out of the three working lists and set on
        // options_product.
        String infoProduct = "";

        // infos d'ingredients retirés
        for (ItemOrderInfo ingredient : this.listChoiceIngredient) {
            // Main product ingredients carry idProduct -1; those of course products are listed
            // under their course product below.
            if(ingredient.getIdProduct() == -1){// ingredient du produit principal (hors plats)
                infoProduct = infoProduct + "Sans " + ingredient.getNameSupplement() + " ";
            }          
        }

        // infos de supplement ajoutés
        for (OptionItemOrder option : this.listChoiceSupplement) {
            if(option.getIdProduct() == -1){// option du produit principal (hors plats)
        
                // Each option is listed once per unit of numberOption.
                for (int i = 0; i < option.getNumberOption(); i++) {
                    String nameOption = "";

                    // Priced option: the first number_free units are listed without a price and
                    // the rest with "+price", e.g. numberOption 2, number_free 1, price 1.00 gives
                    // "-Name -Name+1.00" (price as formatted by printPrice).
                    if(option.getPrice() != 0){
                        if(i< option.getNumber_free()){
                            nameOption = nameOption + "-" + option.getNameSupplement() + " ";
                        }else{
                            nameOption = nameOption + "-" + option.getNameSupplement() + "+" + option.printPrice() + " ";
                        }
    
                    }else{
                        nameOption = nameOption + "-" + option.getNameSupplement() + " ";
                    }
                   
                    infoProduct = infoProduct + nameOption ;
                }
            }
        }

        // Each chosen course product is listed, followed by its own ingredients and options,
        // matched on carte id, product id and carte index.
        for(ProductTicket product : this.listProducts) {
            infoProduct = infoProduct +"-"+product.getNameProduct() +" ";
                                            
            // infos d'ingredients retirés
            for (ItemOrderInfo ingredient : this.listChoiceIngredient) {
                if(ingredient.getIdCarte() == product.getIdCarte() && ingredient.getIdProduct() == product.getIdProduct() && ingredient.getIndex_carte() == product.getIndex_carte()){
                    infoProduct = infoProduct + "Sans " + ingredient.getNameSupplement() +" ";
                }          
            }

            // infos d'options ajoutés   
            for (OptionItemOrder option : this.listChoiceSupplement) { 
                if(option.getIdCarte() == product.getIdCarte() && option.getIdProduct() == product.getIdProduct() && option.getIndex_carte() == product.getIndex_carte()){
                    for (int i = 0; i < option.getNumberOption(); i++) {
                        String nameOption = "";
    
                        // Course options show "+price" whenever the price is above 0; no free
                        // count is applied here.
                        if(option.getPrice() > 0){
                            nameOption = nameOption + "-"+ option.getNameSupplement() + "+"+option.printPrice() +" ";
                        }else{
                            nameOption = nameOption + "-"+ option.getNameSupplement() +" ";
                        }
                       
                        infoProduct = infoProduct + nameOption;
                    }
                }                        
            }                            
        }

        this.options_product.setText(infoProduct);
    }

    /**
     * Hands remaining free slots to chosen options, in list order: each paid option of a free-able
     * group is set to 0.0 with number_free 1, until optionFree reaches 0.
     */
    private void calculFreeAfterDelete() throws BasicException{

        if(this.optionFree >0){

            for (OptionItemOrder supplement : this.listChoiceSupplement) {
                if(this.optionFree > 0){
                    // isFree runs database lookups for every option group, so the cheap checks on
                    // optionFree come first.
                    if(isFree(supplement)){
                        if(supplement.getNumber_free() == 0 && supplement.getPrice() > 0){
                            supplement.setPrice(0.0);
                            supplement.setNumber_free(1);
                            this.optionFree = this.optionFree -1 ;
                        }
                    }
                }
                
            }
        }
    }


    /**
     * Finds which of the current product's option groups contains the chosen item by loading each
     * group's items in turn, and returns that group's free-able flag; false when no group contains
     * it.
     */
    private boolean isFree(OptionItemOrder supplement) throws BasicException{
        

        for(SupplementProduct option : this.options){

            List<SupplementItemInfo> optionsItem = this.dlSales.getSuppelementsItem(option.getiD());

            for (SupplementItemInfo supplementTmp : optionsItem) {                
                if(supplement.getSupplement() == supplementTmp.getiD()){
                    return option.isFree_able();
                }
            }
        }

        return false;

    }

    /**
     *  vérifier l'existance d'un ingredient dans la liste d'ingredients selectionnés
     * @param ingredient
     * @return
     */
    public int existIngredient(SupplementItemInfo ingredient) {
        // Returns the position of the ingredient in listChoiceIngredient, or -1; the whole list is
        // scanned, so with duplicates the last position wins.
        int found = -1;
        int i = 0;

        for (ItemOrderInfo itemOrderInfo : this.listChoiceIngredient) {
            if (ingredient.getiD() == itemOrderInfo.getSupplement()) {
                found = i;
            }
            i++;
        }

        return found;
    }

    /**
     * Same scan as existIngredient, over listChoiceSupplement, matching on supplement id.
     */
    public int existOption(SupplementItemInfo optionItem) {

        int found = -1;
        int i = 0;

        for (OptionItemOrder optionItemOrder : this.listChoiceSupplement) {
            if (optionItem.getiD() == optionItemOrder.getSupplement()) {
                found = i;
            }
            i++;
        }

        return found;
    }

    /**
     * next suite a une vérification de valisité et d'erreur 
     * @throws BasicException 
     */
    public void nextOption() throws BasicException {
       

        // First branch: not on the last group, and the current group sits in the last slot of its
        // page, e.g. 4 tabs per page on page 0 at index 3; the next page is shown instead of the
        // next group.
        if (this.indexAllG < this.allGroupe.size() - 1 && this.indexAllG == this.rowSupported * (this.pageGO + 1) - 1) {

            nextPageGroupe();

        } else if (this.indexAllG < this.allGroupe.size() - 1) {

            // Second branch: there is a next group; the current group is checked when it is an
            // option group, then the next group's items are loaded.
            boolean valid = true;
            boolean validMin = true;
            boolean validMax = true;

            String oldtypeGroupe = this.allGroupe.get(this.indexAllG);
            // groupeOption holds an entry only for option groups; this one is used only when the
            // current kind is "options".
            SupplementProduct option = this.groupeOption.get(indexAllG);

            if (oldtypeGroupe.equals("options")) {// verification actuelle 

                // Min and max are enforced only for groups flagged has_options.
                if (option.getHas_options()) {
                    int number = 0;

                    // Count is the sum of numberOption over chosen options whose database record
                    // belongs to this group, one lookup per chosen option, e.g. two chosen with
                    // one unit each gives 2, which passes a min of 1 and a max of 3.
                    for (OptionItemOrder supplement : this.listChoiceSupplement) {
                        SupplementItemInfo optionDB = this.dlSales.getSuppelementById(supplement.getSupplement());
                        if (optionDB.getId_supplement() == option.getiD()) {
                            number = number + supplement.getNumberOption();
                        }
                    }

                    if (number < option.getMin_options()) {
                        valid = false;
                        validMin = false;
                    }

                    if (number > option.getMax_options()) {
                        valid = false;
                        validMax = false;
                    }
                }
            }

            // A message tailored to whichever bound failed is raised as an error notification at
            // the top right.
            if (valid == false) {

                if (validMin == false && validMax == false) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de prendre en consédiration le nombre minimum " + option.getMin_options() + " et maximum " + option.getMax_options() + " de groupe  d'option " + option.getName()+".", 1500, NPosition.TOP_RIGHT);
                }
                if (validMin == false && validMax == true) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de sélectionner le nombre minimum " + option.getMin_options() + " de groupe d'options " + option.getName()+".", 1500, NPosition.TOP_RIGHT);
                }
                if (validMin == true && validMax == false) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de ne pas dépasser le nombre maximum " + option.getMax_options() + " de groupe d'options " + option.getName()+".", 1500, NPosition.TOP_RIGHT);
                }
            }

            // Index is advanced and the next group loaded whether or not the check above passed.
            this.indexAllG = this.indexAllG + 1;
            
            String typeGroupe = this.allGroupe.get(this.indexAllG);
            
            // Values match those stored in allGroupe by loadAll, including "plat" for courses.
            switch (typeGroupe) {
                case "ingredients":
                    loadItemIngredient(this.ingredients, this.paneOptions);// charger les ingredients dans la liste de paneOptions
                    break;
                case "options":
                    loadItemOption(this.groupeOption.get(this.indexAllG), this.paneOptions);// charger les options dans la liste de paneOptions
                    break;
                case "plat":
                    loadItemPlat(this.groupePlat.get(this.indexAllG), this.paneOptions);// charger les plats dans la liste de paneOptions
                    break;
                default:
                    break;
            }

        } else {

            // Last branch: on the last group, every option group of the product is checked with
            // the same count before the product can be finished.
            boolean validG = true;
            boolean validMinG = true;
            boolean validMaxG = true;

            for (SupplementProduct option : this.options) {
             
                if (option.getHas_options()) {
                    int number = 0;

                    for (OptionItemOrder supplement : this.listChoiceSupplement) {
                        SupplementItemInfo optionDB = this.dlSales.getSuppelementById(supplement.getSupplement());
                        if (optionDB.getId_supplement() == option.getiD()) {
                            number = number + supplement.getNumberOption();
                        }
                    }

                    if (number < option.getMin_options()) {
                        validG = false;
                        validMinG = false;
                    }

                    if (number > option.getMax_options()) {
                        validG = false;
                        validMaxG = false;
                    }
                }
            }

            // All groups valid: the grid is cleared and either the opened line is rewritten or a
            // new line is added, depending on update.
            if (validG == true) {
                this.pane_grid_option.getChildren().clear();
                
                if(update){
                    validateUpdate();
                }else{
                    addProduct_Options();
                }        

            } else {

                // Generic messages here, as the failing group is not tracked across the loop.
                if (validMinG == false && validMaxG == false) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de prendre en consédiration le nombre minimum et maximum des option.", 1500, NPosition.TOP_RIGHT);
                }
                if (validMinG == false && validMaxG == true) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de sélectionner le nombre minimum des options.", 1500, NPosition.TOP_RIGHT);
                }
                if (validMinG == true && validMaxG == false) {
                    new NotifyWindow(new JFrame(), NotifyType.ERROR_NOTIFICATION, "merci de ne pas dépasser le nombre maximum des options.", 1500, NPosition.TOP_RIGHT);
                }
            }

        }

    }

    /**
     * Ajouter le produit choisi dans le panier
     * @throws BasicException
     */
    public void addProduct_Options() throws BasicException {

        // Adds the configured product to the ticket: a new line priced with its choices, or +1 on
        // an identical existing line.
        int index = existProduct(); // verifier la existance d'un même produit avec même liste d'options et ingredients 

        if (index== -1) {

            // Line price is the sell price plus each option's stored price (0.0 for free ones)
            // plus each course product price, e.g. 8.00 + 1.50 + 0.00 + 2.00 = 11.50.
            double price = this.productCurrent.getPriceSell();// recuperer le prix de produit choisi
            for (OptionItemOrder optionItemOrder : this.listChoiceSupplement) {
                price = price + optionItemOrder.getPrice();
            }

            for (ProductTicket item : this.listProducts) {
                price = price + item.getPriceProduct();
            }
        
            // copies des listes de choix
            List<OptionItemOrder> listSupplement = new ArrayList<OptionItemOrder>();
            List<ItemOrderInfo> listIngredient = new ArrayList<ItemOrderInfo>();
            List<ProductTicket> listPlat = new ArrayList<ProductTicket>();

            // Line gets its own lists; the working lists are replaced right after, so later
            // choices cannot reach it through these references.
            listSupplement.addAll(this.listChoiceSupplement);
            listIngredient.addAll(this.listChoiceIngredient);
            listPlat.addAll(this.listProducts);
            
            addTicketLine(this.productCurrent, price, listSupplement,listIngredient, listPlat);// ajouter une line dans le panier
          
        } else {
            // Identical configuration already in the basket: only its quantity grows.
            AppLocal.ticketBorne.getLine(index).setMultiply( AppLocal.ticketBorne.getLine(index).getMultiply() +1);
        }
        
        loadPanier();// charger les info de la comande
        
        // Working state is reset and the catalog shown, ready for the next product.
        this.listChoiceSupplement = new ArrayList<>();
        this.listChoiceIngredient = new ArrayList<>();
        this.listProducts = new ArrayList<>();

        this.productCurrent = null;
        showCatalog();// show first page 
    }

    /**
     * nextStep : function to presente le menu des produits additionnels s'ils existent sinon passe a choisir le mode de payment
     */
    public void nextStep() {
        
        // Additional products are read fresh each time the order moves to the next step.
        try {
            this.itemsAdditionnals = this.dlSales.getAdditionnalProducts();// recuperer les produits additionnels

            if (this.itemsAdditionnals.size() > 0) {// s'il ya aucun produit additionnel on va passer a choisir le mode de payment
                showAdditionnals();
            } else {
                choosePayment();
            }

        } catch (Exception ex) {
            // A failed lookup is only logged and the screen stays as it is.
            LogToFile.log("sever", ex.getMessage(), ex);
        }

    }

    /**
     * choisir le mode de payment
     */
    public void choosePayment() {
        
        FXMLLoader loader;
        Scene paymentScene;
        Parent rootNode;

        // Nothing happens while the ticket is empty, so payment can only be reached with at least
        // one line.
        if (AppLocal.ticketBorne.getLines().size() > 0) {

            // Catalog is put back first, so this screen already shows the catalog if the payment
            // page returns to it.
            showCatalog();// show first page 

            try {
                // Payment page is loaded from its FXML; its controller gets the same app and this
                // screen's scene before the panel switches to the new full-screen scene.
                loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/typePayment_page.fxml"));
                rootNode = loader.load();
                PaymentOrdercontroller controller = loader.getController();

                paymentScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() ,
                AppVarUtils.getScreenDimension().getHeight());
                paymentScene.getStylesheets().add("/styles/styles.css");
                paymentScene.getStylesheets().add("/styles/app.css");

                controller.initialize(m_App, this.scene);
                this.m_App.getFxPanel().setScene(paymentScene);


            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }

    }

    /**
     * afficher le menu des produit additionnels
     * @throws BasicException 
     */
    private void showAdditionnals() throws BasicException {
        // Additional products replace the main pane's content; loadAdditionnals then fills the
        // flow pane.
        this.pane_order.getChildren().clear();
        this.pane_order.add(this.additionnal_pane, 0, 0);
        loadAdditionnals();
    }    

    /**
     * Afficher le menu de produits additionnels
     *
     * @throws BasicException
     */
    public void loadAdditionnals() throws BasicException  {

        // Earlier ticks are dropped each time the page is drawn, so it always starts with nothing
        // chosen.
        this.button_additional.getChildren().clear();
        this.listChoiceAdditionnals.clear();


        // Five cards per row across the full width less 40, each less 4 for gaps, e.g.
        // (1920-40)/5-4 = 372 wide and 180 high.
        double widthBtn = (this.dim.getWidth())  - 40;

        for (ProductInfoExt product : this.itemsAdditionnals) {
        
            GridPane paneProduct = new GridPane();
            Button btnProduct = new Button();
            paneProduct.setPrefWidth((widthBtn / 5) - 4);
            paneProduct.setPrefHeight(180);

            // Price label is styled and sized here, then placed by addImageAdditional in the
            // card's last row.
            Label priceProduct = new Label(Formats.CURRENCY.formatValue(product.getPriceSell()));
            priceProduct.setStyle("-fx-text-fill: "+ this.color_hex +";");
            priceProduct.setAlignment(Pos.TOP_RIGHT);
            priceProduct.setPrefWidth(paneProduct.getPrefWidth());
            priceProduct.setPrefHeight(paneProduct.getPrefHeight()*0.05);

            paneProduct.getStyleClass().add("cell_additionnal");
            btnProduct.getStyleClass().add("cell_additionnal");
          
            try {
                addImageAdditional(product, btnProduct, paneProduct, priceProduct);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            } 

            // Tapping a card toggles it in listChoiceAdditionnals.
            btnProduct.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    chooseAdditionnal(product, paneProduct, btnProduct, priceProduct);
                }
            });
            this.button_additional.getChildren().add(paneProduct);
        }
    }

    /**
     * ajouter un nouveau prduit additionnel dans la liste de choix des produits
     * additionnels ou le supprimer s'il est déja selectionné
     *
     * @param product
     */
    public void chooseAdditionnal(ProductInfoExt product, GridPane paneProduct, Button btnProduct, Label priceProduct) {

        // Not yet ticked: add it and paint card, button and price in the selected colors.
        if (existAdditionnal(product) == -1) { // dans le cas ou on ajoute le produit à liste de choix

            this.listChoiceAdditionnals.add(product);
            paneProduct.getStyleClass().remove("cell_additionnal");
            paneProduct.getStyleClass().add("cell_additionnal_selected");
            paneProduct.setStyle("-fx-background-color: "+ this.color_hex+";");
            priceProduct.setStyle("-fx-text-fill: #ffffff;");


            btnProduct.getStyleClass().remove("cell_additionnal");
            btnProduct.getStyleClass().add("cell_additionnal_selected");
            btnProduct.setStyle("-fx-background-color: "+ this.color_hex+";");

        } else {// dans le cas ou on le supprime de la liste 
            // Already ticked: restore the white card and theme-colored price, then remove the
            // product by its position.
            priceProduct.setStyle("-fx-text-fill: "+ this.color_hex +";");
            paneProduct.getStyleClass().remove("cell_additionnal_selected");
            paneProduct.getStyleClass().add("cell_additionnal");

            btnProduct.getStyleClass().remove("cell_additionnal_selected");
            btnProduct.getStyleClass().add("cell_additionnal");
            btnProduct.setStyle("-fx-background-color: #ffffff;");
            paneProduct.setStyle("-fx-background-color: #ffffff;");
            this.listChoiceAdditionnals.remove(existAdditionnal(product));
        }
    }

    /**
     * existAdditionnal : verification de l'existance d'un produit additionnel
     * dans la liste de choix
     *
     * @param product
     * @return
     */
    public int existAdditionnal(ProductInfoExt product) {
        // Returns the position of the product in listChoiceAdditionnals by ID, or -1; the last
        // match wins.
        int found = -1;
        int i = 0;

        for (ProductInfoExt item : this.listChoiceAdditionnals) {
            if (item.getID() == product.getID()) {
                found = i;
            }
            i++;
        }

        return found;
    }

    /**
     * Ajouter les produit additionnels dans le panier avant de passer a
     * l'etape de choix mode de payment
     */
    public void paymentStep() {

        // Each ticked additional product becomes its own line at sell price with empty choice
        // lists, without merging into existing lines.
        if (this.listChoiceAdditionnals.size() > 0) {

            for (ProductInfoExt product : this.listChoiceAdditionnals) {

                // Fresh lists for every product keep the added lines from sharing list objects.
                this.listChoiceSupplement = new ArrayList<>();
                this.listChoiceIngredient = new ArrayList<>();
                this.listProducts = new ArrayList<>();

                try {
                    addTicketLine(product, product.getPriceSell(), this.listChoiceSupplement, this.listChoiceIngredient, this.listProducts);

                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }
            loadPanier();// charger les info de la comande

        }
        // Payment follows whether or not anything was ticked.
        choosePayment();
    }

    /**
     * chooseItem : selectionner un produits depuis le menu de plats
     * 
     * @param item
     * @param plat
     * @param paneItemPlat
     * @param btnItem
     * @param nameProduct
     */
    public void chooseItem(ProductInfoExt item, CarteOrderInfo plat, GridPane paneItemPlat, Button btnItem, Label nameProduct) {

        // Toggles one product inside a menu course; a product chosen in two courses is tracked
        // separately by carte id and carte index.
        if (existItem(item, plat) == -1) {

            btnItem.getStyleClass().remove("cell_borne");
            btnItem.getStyleClass().add("cell_borne_selected");
            btnItem.setStyle("-fx-background-color: " + this.color_hex+";");

            // Entry stores course and product ids and names, quantity 1, the product price,
            // printer data, carte index and both web refs.
            this.listProducts.add(new ProductTicket(plat.getId(), plat.getName(), item.getID(), item.getName(), 1, item.getPriceSell(), item.getPrinterID(), plat.getIndex_carte(), item.getRef_web(), plat.getRef_web(), item.getPrinterLabel()));

        } else {
            btnItem.getStyleClass().remove("cell_borne_selected");
            btnItem.setStyle("-fx-background-color: #F2F1F1;");
            btnItem.getStyleClass().add("cell_borne");
            this.listProducts.remove(existItem(item, plat));
        }

        // Price and summary follow each toggle.
        this.price_product.setText(printPrice(getProductPrice()));

        printName();
    }

    public int existItem(ProductInfoExt item, CarteOrderInfo plat) {

        // Position of the product in listProducts for this course (product id, carte id, carte
        // index), or -1; the last match wins.
        int found = -1;
        int i = 0;

        for (ProductTicket itemPlat : this.listProducts) {
            if (itemPlat.getIdProduct() == item.getID() && itemPlat.getIdCarte() == plat.getId() && itemPlat.getIndex_carte() == plat.getIndex_carte()) {
                found = i;
            }
            i++;
        }

        return found;
    }

    /**
     * charger ingredients de detail de panier
     *
     * @param line
     */
    private void loadIngredientsLine(TicketLineInfo line) throws BasicException {

        // Detail width leaves 90 for margins; a 40-high "Ingredients" header comes first, then a
        // 50-high button per removed ingredient, five per row.
        double width = this.detail_line_pane.getPrefWidth() - 90;
        this.detail_line.setPrefWidth(width);
        Label nameOption = new Label("Ingredients");
        nameOption.setPrefHeight(40);
        this.heightDetailLineReal = this.heightDetailLineReal +40;
        nameOption.setPrefWidth(width);
        this.detail_line.getChildren().add(nameOption);

        for (ItemOrderInfo ingredient : line.getListIngredients()) {

            Button btnOption = new Button(ingredient.getNameSupplement());
            btnOption.setPrefHeight(50);
            btnOption.getStyleClass().add("bg_d8d8d8");
            this.heightDetailLineReal = this.heightDetailLineReal +50;

            btnOption.setPrefWidth((width / 5) - 7);
            this.detail_line.getChildren().add(btnOption);
        }

    }

    /**
     * charger Supplements de detail de panier
     *
     * @param line
     */
    private void loadSupplementLine(TicketLineInfo line) throws BasicException {

        // Option groups come from the database so that chosen options can be shown under their
        // group names.
        List<SupplementProduct> optionsProduct = this.dlSales.getSupplementsByProduct(line.getProductID());
        

        for (SupplementProduct optionProduct : optionsProduct) {

            // For each group, gather the line's options whose database record names this group,
            // one lookup per option per group.
            int found = -1;
            List<OptionItemOrder> optionsLine = new ArrayList<>();

            for (OptionItemOrder supplement : line.getListSupplements()) {
                SupplementItemInfo supplementDB = this.dlSales.getSuppelementById(supplement.getSupplement());

                if (optionProduct.getiD() == supplementDB.getId_supplement()) {
                    found = 1;
                    optionsLine.add(supplement);
                }
            }

            // Header and buttons appear only for groups with at least one chosen option.
            if (found != -1) {
                double width = this.detail_line_pane.getPrefWidth() - 90;
                this.detail_line.setPrefWidth(width);
                Label nameOption = new Label(optionProduct.getName());
                nameOption.setPrefHeight(40);
                this.heightDetailLineReal = this.heightDetailLineReal +40;
                nameOption.setPrefWidth(width);
                this.detail_line.getChildren().add(nameOption);

                for (OptionItemOrder option : optionsLine) {
                    Button btnOption = new Button(option.getNameSupplement());
                    btnOption.setPrefHeight(50);
                    btnOption.getStyleClass().add("bg_d8d8d8");
                    this.heightDetailLineReal = this.heightDetailLineReal +50;

                    btnOption.setPrefWidth((width / 5) - 7);
                    this.detail_line.getChildren().add(btnOption);
                }
            }

        }

    }

    /**
     * charger Plats de detail de panier
     * @param line
     */
    private void loadPlatLine(TicketLineInfo line) throws BasicException {

        // Courses of the product, each listed with the line's products matched by carte id; no
        // database lookup per item is needed here.
        List<CarteOrderInfo> platsProduct = this.dlSales.getCartesByItem(line.getProductID());

        for (CarteOrderInfo platProduct : platsProduct) {

            int found = -1;
            List<ProductTicket> platLine = new ArrayList<>();

            for (ProductTicket item : line.getListProducts()) {

                if (platProduct.getId() == item.getIdCarte()) {
                    found = 1;
                    platLine.add(item);
                }

            }

            // Course header 40 high, then one 50-high button per chosen product, five per row
            // (width/5 - 5).
            if (found != -1) {
                double width = this.detail_line_pane.getPrefWidth() - 90;
                Label namePlat = new Label(platProduct.getName());
                namePlat.setPrefHeight(40);
                this.heightDetailLineReal = this.heightDetailLineReal + 40;
                namePlat.setPrefWidth(width);
                this.detail_line.getChildren().add(namePlat);

                for (ProductTicket itemPlat : platLine) {
                    Button btnPlat = new Button(itemPlat.getNameProduct());
                    btnPlat.setPrefHeight(50);
                    btnPlat.getStyleClass().add("bg_d8d8d8");
                    this.heightDetailLineReal = this.heightDetailLineReal +50;

                    btnPlat.setPrefWidth((width / 5) - 5);
                    this.detail_line.getChildren().add(btnPlat);
                }

            }

        }
    }

    /**
     * Loads the photo at position i from images/photosPub into pic, stretched to exactly widthPub
     * by heightPub (preserveRatio false); nothing changes if the file is missing.
     */
    private void setImageSize(int i){

        File image = this.m_FilerUtils.getFileFullPath("images/photosPub/" + this.listPhoto.get(i).getPath());

        if(image.exists()){

        Image imageFX = new Image(image.toURI().toString(), widthPub, heightPub, false, false);

        this.pic.setSmooth(true);                                                 
        this.pic.setPreserveRatio(true);
        this.pic.setCache(true);
        this.pic.setImage(imageFX);
        }
    }

    /**
     * Writes the working lists into the opened line and prices it with getProductPrice (the line
     * product's sell price plus options and courses), then redraws the detail view.
     */
    private void validateUpdate() throws BasicException{

        // Line takes the working lists themselves; showUpdate starts each later edit from fresh
        // copies.
        this.currentLine.setListIngredients(this.listChoiceIngredient);
        this.currentLine.setListProducts(this.listProducts);
        this.currentLine.setListSupplements(this.listChoiceSupplement);
        this.currentLine.setPrice(getProductPrice());

        showDetailLine(this.currentLine);
        
    }

    public void showUpdate(){

        // copies : Annuler laisse la ligne telle quelle, Suivant la met a jour (validateUpdate)
        this.listChoiceIngredient = new ArrayList<>(this.currentLine.getListIngredients());
        // Options are copied object by object so that calculFreeAfterDelete, which changes price
        // and free count in place, does not alter the line's own options before the edit is
        // confirmed.
        this.listChoiceSupplement = new ArrayList<>();
        for (OptionItemOrder option : this.currentLine.getListSupplements()) {
            this.listChoiceSupplement.add(new OptionItemOrder(option.getIdCarte(), option.getIdProduct(), option.getSupplement(), option.getNameSupplement(), null, null, option.getNumberOption(), option.getIsBold(), option.getPrice(), option.getIndex_carte(), option.getNumber_free(), option.isSeparate(), false, null, option.getIdGroupe()));
        }
        this.listProducts = new ArrayList<>(this.currentLine.getListProducts());

        try {
            // Product data and free allowance are reloaded for the line's product, as
            // chooseProduct would for a new one.
            ProductInfoExt produitLine = this.dlSales.getProductInfoById(this.currentLine.getProductID());
            this.ingredients = this.dlSales.getIngredientsByProductsPop(produitLine.getID());
            this.options = this.dlSales.getSupplementsByProduct(produitLine.getID());
            this.plats = this.dlSales.getCartesByItem(produitLine.getID());
            this.optionFree = produitLine.getOption_free();
            
            // Free slots already used by the line's main product options are deducted, e.g.
            // option_free 2 with one free option leaves 1.
            for(OptionItemOrder optionItemOrder : this.listChoiceSupplement){
                if(optionItemOrder.getIdProduct()==-1){
                    this.optionFree= this.optionFree - optionItemOrder.getNumber_free();
                }
            }

            // update is still true from showDetailLine, so finishing this grid goes to
            // validateUpdate.
            showNameProduct(produitLine);
            showGridOption();

        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }

       
    }

    /**
     * Puts the catalog back, then switches to the cancel page, whose controller receives the same
     * app and this screen's scene.
     */
    public void cancelOrder(){

        showCatalog();// show first page 

        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fx/templates/borne/cancelOrder_page.fxml"));
            Parent rootNode = loader.load();
            CancelOrdercontroller controller = loader.getController();

            Scene cancelScene = new Scene(rootNode, AppVarUtils.getScreenDimension().getWidth() ,
            AppVarUtils.getScreenDimension().getHeight());
           cancelScene.getStylesheets().add("/styles/styles.css");
           cancelScene.getStylesheets().add("/styles/app.css");  

            controller.initialize(m_App, this.scene);
            this.m_App.getFxPanel().setScene(cancelScene);

        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }
    }

    public void cancelLine(){
        try {

            // While editing, the working lists are discarded and the opened line is shown again
            // unchanged.
            if (this.update) {
                this.listChoiceSupplement = new ArrayList<>();
                this.listChoiceIngredient = new ArrayList<>();
                this.listProducts = new ArrayList<>();

                showDetailLine(this.currentLine);
                
            } else {

                // While adding, the basket is redrawn, the working state reset and the catalog
                // shown again.
                loadPanier(); // charger le panier avec les info de la commande
                this.listChoiceSupplement = new ArrayList<>();
                this.listChoiceIngredient = new ArrayList<>();
                this.listProducts = new ArrayList<>();

                this.productCurrent = null;
                showCatalog();// show first page 

            }
        } catch (Exception ex) {
            LogToFile.log("sever", ex.getMessage(), ex);
        }

    }

    /**
     * Finds the first ticket line of productCurrent whose choices match the working lists, or
     * returns -1.
     */
    private int existProduct(){

        int exist = 0;
        int index = -1;
        int j = 0;

        for (TicketLineInfo line : AppLocal.ticketBorne.getLines()) {
            int sameOption = 0;
            int sameIngredient = 0;
            int sameProduct = 0;

            if (this.productCurrent.getID() == line.getProductID()) {

                exist = 1;

                // Each pair of matching ingredients is counted (carte id, product id, supplement);
                // the same is done for options (also numberOption) and course products (carte id,
                // product id, carte index).
                for(ItemOrderInfo ingredientTicket : line.getListIngredients()){
                    
                    for(ItemOrderInfo ingredientNew : this.listChoiceIngredient){
                        if(ingredientNew.getIdCarte() == ingredientTicket.getIdCarte() && ingredientTicket.getIdProduct() == ingredientNew.getIdProduct() && ingredientTicket.getSupplement() == ingredientNew.getSupplement() ){
                            sameIngredient = sameIngredient + 1;
                        }
                    }
                }

                for(OptionItemOrder optionTicket : line.getListSupplements()){
                    
                    for(OptionItemOrder optionNew : this.listChoiceSupplement){
                        if(optionNew.getIdCarte() == optionTicket.getIdCarte() && optionTicket.getIdProduct() == optionNew.getIdProduct() && optionTicket.getSupplement() == optionNew.getSupplement() && optionTicket.getNumberOption() == optionNew.getNumberOption() ){
                            sameOption = sameOption + 1;
                        }
                    }
                }


                for(ProductTicket productTicket : line.getListProducts()){ // plats d'un menu
                    
                    for(ProductTicket productNew : this.listProducts){
                        if(productNew.getIdCarte() == productTicket.getIdCarte() && productTicket.getIdProduct() == productNew.getIdProduct() && productTicket.getIndex_carte() == productNew.getIndex_carte() ){
                            sameProduct = sameProduct + 1;
                        }
                    }
                }

                // Configuration is equal when each count equals both list sizes, so order does not
                // matter, e.g. options [A,B] on the line and [B,A] chosen give 2 = 2 = 2.
                if(sameOption == line.getListSupplements().size() && sameOption == this.listChoiceSupplement.size() && sameIngredient == line.getListIngredients().size() && sameIngredient == this.listChoiceIngredient.size() && sameProduct == line.getListProducts().size() && sameProduct == this.listProducts.size()){
                    exist = 1;
                }else{
                    exist = 0;
                }                
            }

            // A line is taken when exist is 1 and the ingredient and option list sizes agree; the
            // loop stops there.
            if (exist == 1 && line.getListIngredients().size() == this.listChoiceIngredient.size()&& line.getListSupplements().size() == this.listChoiceSupplement.size()) {

                index = j;
                break;
            }

            j++;
        }
        
        return index;

    }    

    /**
     * charger les produits de moments
     */
    private void loadMomentProduct() throws BasicException {
        // Moment products use the same layout as category products.
        loadProducts(this.momentProducts);
    }

  

    /**
     * ajouter l'image d'une option au bouton d'option
     *
     * @param btnOption
     * @param optionItem
     * @param first_load
     * @param index
     * @return le label du nom de l'option, ou null sans image
     */

    private Label addImage(Button btnOption, SupplementItemInfo optionItem, boolean first_load, int index) {

        // Uppercase name, with the formatted price on a second line when it is non-zero.
        String nameOption = optionItem.getName().toUpperCase();

        if (optionItem.getPrice() != 0) {
            nameOption = nameOption + "\n" + Formats.CURRENCY.formatValue(optionItem.getPrice());
        }

        boolean existImage = false;  

      
        double widthImage = (btnOption.getPrefWidth()) * 0.8;

        Label labelName = null;

        File image = null;
        
        Image image_option = null;

        // When the group was loaded before, the cached image at this item's position is tried
        // first.
        if(!first_load){

            if(this.refOptions.get(optionItem.getId_supplement()).get(index) != null){

                image_option = (Image) this.refOptions.get(optionItem.getId_supplement()).get(index).get();

            }
        }           

        if (image_option == null) {

            // Image path is relative to images/supplements; an item without a path goes straight
            // to the fallback.
            if (optionItem.getPath() != null) {
                image = this.m_FilerUtils.getFileFullPath("images/supplements/" + optionItem.getPath());
            }

            // Fallback: the bundled product.png is copied to a temporary file so it can be loaded
            // through a file URI like the others.
            if (image == null || !image.exists()) {

                try {
                    InputStream inputStream = this.getClass().getResourceAsStream("/com/telvozo/images/product.png");
                    image = new File("src/main/resources/targetFile.tmp");
                    FileUtils.copyInputStreamToFile(inputStream, image);
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }

            if (image.exists()) {

                image_option = new Image(image.toURI().toString());
                // Image is cached at this item's position on first load, or when the cached
                // reference was cleared.
                if(first_load || this.refOptions.get(optionItem.getId_supplement()).get(index) == null){
                    this.refOptions.get(optionItem.getId_supplement()).add(index, new SoftReference<>(image_option));
                }
                
            }
        }

        // Button graphic: a pane with the image at 70% of the height and the name label at 30%.
        if (image_option != null) {
            ImageView imageView = new ImageView();
            imageView.setImage(image_option);
            imageView.setFitWidth(widthImage);
            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);

            GridPane paneName = new GridPane();          
            paneName.setPrefHeight(btnOption.getPrefHeight());
            paneName.setPrefWidth(btnOption.getPrefWidth());

            labelName = new Label(nameOption);
            labelName.getStyleClass().add("padding-1");
            labelName.setAlignment(Pos.CENTER);
            labelName.setWrapText(true);

            Label labelImage = new Label();
            labelImage.setAlignment(Pos.CENTER);
            labelImage.setGraphic(imageView);

            labelName.setPrefHeight(paneName.getPrefHeight() * 0.3);
            labelName.setPrefWidth(paneName.getPrefWidth());
            labelImage.setPrefHeight(paneName.getPrefHeight() * 0.7);
            labelImage.setPrefWidth(paneName.getPrefWidth());

            paneName.add(labelImage, 0, 0);
            paneName.add(labelName, 0, 1);

            // Image label is kept on the button so loadItemOption can resize it once every image
            // height is known.
            btnOption.getProperties().put("image", labelImage);
            btnOption.setGraphic(paneName);

            // Height of the image fitted to 80% of the button width, used to give all item buttons
            // the height of the tallest.
            this.image_heights.add(imageView.getBoundsInLocal().getHeight());

            existImage = true;
        }

        // No image: plain wrapped text.
        if (existImage == false) {
            btnOption.setText(nameOption);
            btnOption.setWrapText(true);

        }

        // Returns the name label so chooseOption can change its color; null when no image was
        // drawn.
        return labelName;

    }

    /**
     *ajouter une image au plat
     * @param btnPlat
     * @param item
     */
    private void addImagePlat(Button btnPlat, ProductInfoExt item ) {

        // Same layout as addImage, for course products; the price is shown only when above 0 and
        // the images come from refPlats by product id.
        String nameItem = item.getName().toUpperCase();

        if (item.getPriceSell() > 0) {
            nameItem = nameItem + "\n" + Formats.CURRENCY.formatValue(item.getPriceSell());
        }

        boolean existImage = false;  

      
        double widthImage = (btnPlat.getPrefWidth()) * 0.8;

        File image = null;
        Image image_plat = null;

        // Cache hit only when an entry exists and its referent has not been cleared.
        if(this.refPlats.containsKey(item.getID())  && this.refPlats.get(item.getID()).get() != null){

            image_plat = (Image) this.refPlats.get(item.getID()).get();

        }else{

            if (item.getPath() != null) {
                image = this.m_FilerUtils.getFileFullPath("images/products/" + item.getPath());
            }

            if (image == null || !image.exists()) {

                try {
                    InputStream inputStream = this.getClass().getResourceAsStream("/com/telvozo/images/product.png");
                    image = new File("src/main/resources/targetFile.tmp");
                    FileUtils.copyInputStreamToFile(inputStream, image);
                } catch (Exception ex) {
                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }

            if (image.exists()) {
                image_plat = new Image(image.toURI().toString()); 
                // Reference is stored when absent, or replaced when cleared.
                if(!this.refPlats.containsKey(item.getID())){
                    this.refPlats.put(item.getID(),   new SoftReference<>(image_plat));
                }else if(this.refPlats.get(item.getID()).get() == null){
                    this.refPlats.replace(item.getID(), new SoftReference<>(image_plat));
                }
            }
        }       

        if (image_plat != null) {
            ImageView imageView = new ImageView();
            imageView.setImage(image_plat);
            imageView.setFitWidth(widthImage);
            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);

            GridPane paneName = new GridPane();
            paneName.setPrefHeight(btnPlat.getPrefHeight());
            paneName.setPrefWidth(btnPlat.getPrefWidth());

            Label labelName = new Label(nameItem);
            labelName.getStyleClass().add("padding-1");
            labelName.setAlignment(Pos.CENTER);
            labelName.setWrapText(true);

            Label labelImage = new Label();
            labelImage.setAlignment(Pos.CENTER);
            labelImage.setGraphic(imageView);

            labelName.setPrefHeight(paneName.getPrefHeight() * 0.3);
            labelName.setPrefWidth(paneName.getPrefWidth());
            labelImage.setPrefHeight(paneName.getPrefHeight() * 0.7);
            labelImage.setPrefWidth(paneName.getPrefWidth());


            paneName.add(labelImage, 0, 0);
            paneName.add(labelName, 0, 1);
            btnPlat.setGraphic(paneName);
            existImage = true;
        }

        if (existImage == false) {
            btnPlat.setText(nameItem);

        }

    }

    /**
     * ajouter l'image des group d'options
     * @param btnGOption
     * @param option
     */
    private void addImageGOption(Button btnGOption, SupplementProduct option ) {

        // Builds a group tab's graphic from images/options with the group name under it; no price
        // is shown.
        boolean existImage = false;  

      
        double widthImage = (btnGOption.getPrefWidth()) * 0.8;

        Image image_goption = null;
        File image = null;

        // Cache hit when an entry exists and has not been cleared.
        if(this.refGOptions.containsKey(option.getiD())  && this.refGOptions.get(option.getiD()).get() != null){
            image_goption = (Image) this.refGOptions.get(option.getiD()).get();
        }else{

            if (option.getPath() != null) {
                image = this.m_FilerUtils.getFileFullPath("images/options/" + option.getPath());
            }

            if (image == null || !image.exists()) {

                try {
                    InputStream inputStream = this.getClass().getResourceAsStream("/com/telvozo/images/product.png");
                    image = new File("src/main/resources/targetFile.tmp");
                    FileUtils.copyInputStreamToFile(inputStream, image);
                } catch (Exception ex) {

                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }

            if (image.exists()) {
                image_goption = new Image(image.toURI().toString());
                if(!this.refGOptions.containsKey(option.getiD())){
                    this.refGOptions.put(option.getiD(), new SoftReference<>(image_goption));
                }else if(this.refGOptions.get(option.getiD()).get() == null){
                    this.refGOptions.replace(option.getiD(), new SoftReference<>(image_goption));
                }                
     
            }
        }           

        if (image_goption != null) {
            ImageView imageView = new ImageView();
            imageView.setImage(image_goption);
            imageView.setFitWidth(widthImage);
            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);

            GridPane paneName = new GridPane();
            paneName.setPrefHeight(btnGOption.getPrefHeight());
            paneName.setPrefWidth(btnGOption.getPrefWidth());
            
            Label labelName = new Label(option.getName());
            labelName.setAlignment(Pos.CENTER);
            labelName.setWrapText(true);

            Label labelImage = new Label();
            labelImage.setAlignment(Pos.CENTER);
            labelImage.setGraphic(imageView);

            labelName.setPrefHeight(paneName.getPrefHeight() * 0.3);
            labelName.setPrefWidth(paneName.getPrefWidth());
            labelImage.setPrefHeight(paneName.getPrefHeight() * 0.7);
            labelImage.setPrefWidth(paneName.getPrefWidth());

            paneName.add(labelImage, 0, 0);
            paneName.add(labelName, 0, 1);

            // Fitted image height is recorded so loadAll can give every tab the height of the
            // tallest.
            this.image_goption_heights.add(imageView.getBoundsInLocal().getHeight());
            btnGOption.setGraphic(paneName);
            existImage = true;


        }

        // No image: the tab shows the group name only.
        if (existImage == false) {
            btnGOption.setText(option.getName());
        }

    }

    /**
     * ajouter l'image d'un produit
     * @param btnProduct
     * @param product
     */
    private void addImageProduct(Button btnProduct, ProductInfoExt product) {

        // Product card: the image fitted to 80% of the button width over a 75% row, then name at
        // 20% and price at 5%, e.g. a 695x300 button gives 225, 60 and 15.
        boolean existImage = false;

        GridPane paneProduct = new GridPane();
        paneProduct.setPrefHeight(btnProduct.getPrefHeight());
        paneProduct.setPrefWidth(btnProduct.getPrefWidth());

        double widthImage = btnProduct.getPrefWidth();

        // Price sits at the top right in the theme color.
        Label priceProduct = new Label(Formats.CURRENCY.formatValue(product.getPriceSell()));
        priceProduct.setStyle("-fx-text-fill: "+ this.color_hex +";");
        priceProduct.setAlignment(Pos.TOP_RIGHT);
        priceProduct.setPrefWidth(btnProduct.getPrefWidth());
        priceProduct.setPrefHeight(btnProduct.getPrefHeight()*0.05);

        Label nameProduct = new Label(product.getName());
        nameProduct.setAlignment(Pos.CENTER);
        nameProduct.setPrefWidth(paneProduct.getPrefWidth());

        Image image_product = null;
        File image = null;

        // Cached image is reused when the soft reference still holds it.
        if(this.refProducts.containsKey(product.getID()) && this.refProducts.get(product.getID()).get() != null){

            image_product = (Image) this.refProducts.get(product.getID()).get();

        }else{

            if (product.getPath() != null) {
                image = this.m_FilerUtils.getFileFullPath("images/products/" + product.getPath());
            }

            // Missing or unset file falls back to the bundled product.png, copied to a temporary
            // file.
            if (image == null || !image.exists()) {
                try {
                    InputStream inputStream = this.getClass().getResourceAsStream("/com/telvozo/images/product.png");
                    image = new File("src/main/resources/targetFile.tmp");
                    FileUtils.copyInputStreamToFile(inputStream, image);
                } catch (Exception ex) {

                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }

            if (image.exists()) {
                image_product = new Image(image.toURI().toString());

                if(!this.refProducts.containsKey(product.getID())){
                    this.refProducts.put(product.getID(), new SoftReference<>(image_product));
                }else if(this.refProducts.get(product.getID()).get() == null){
                    this.refProducts.replace(product.getID(), new SoftReference<>(image_product));
                }                
     
            }
        }            

        if (image_product != null) {
            ImageView imageView = new ImageView();
            imageView.setImage(image_product);
            imageView.setFitWidth(widthImage * 0.8);
            imageView.setPreserveRatio(true);
            imageView.setSmooth(true);
            imageView.setCache(true);

            Label labelImage = new Label();
            labelImage.setAlignment(Pos.CENTER);
            labelImage.setGraphic(imageView);
            labelImage.setPrefHeight(btnProduct.getPrefHeight() * 0.75);
            labelImage.setPrefWidth(btnProduct.getPrefWidth());
         

            nameProduct.setPrefHeight(btnProduct.getPrefHeight() * 0.2);

            paneProduct.add(labelImage, 0, 0);
            paneProduct.add(nameProduct, 0, 1);

            paneProduct.add(priceProduct, 0, 2);

            btnProduct.setGraphic(paneProduct);
            existImage = true;


        }
        
       // No image: the name takes 95% of the height with the price row below.
       if (existImage == false) {
           nameProduct.setPrefHeight(btnProduct.getPrefHeight() * 0.95);
           paneProduct.add(nameProduct,0,0);      
           paneProduct.add(priceProduct,0,1);
           btnProduct.setGraphic(paneProduct);
        }

    }

    /**
     * sizeOptions : compter combien d'option est selectionnée par l'utilisateur
     * dans un group d'options
     *
     * @param option
     * @return
     */
    private int sizeOptions(SupplementProduct option) {

        // Counts chosen entries that belong to the group by matching against its item list; each
        // entry counts once, whatever its numberOption.
        int size = 0;

        try {
            List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItemOrderAlpha(option.getiD());

            for (OptionItemOrder optionItem : this.listChoiceSupplement) {
                for (SupplementItemInfo supplement : optionsItem) {
                    if (optionItem.getSupplement() == supplement.getiD()) {
                        size = size + 1;
                    }
                }

            }

        } catch (Exception ex) {
            // On a failed lookup the count so far is returned, which may be 0.
            LogToFile.log("sever", ex.getMessage(), ex);
        }

        return size;

    }

    /**
     * loadItemOption : charger la liste d'options de produit
     * @param option
     * @param paneOptions
     * @throws BasicException
     */
    private void loadItemOption(SupplementProduct option, FlowPane paneOptions) throws BasicException {
       
        // Every tab is unselected first, then this group's tab is selected; a group first on its
        // page gets a white left border.
        deselectButton(this.btnGIngredient);
        deselectBtnOption();
        deselectBtnPlat();

        boolean first_option = isFirst_GOptions(option);

        selectButton(this.goButtons.get(option.getiD()),first_option);// selectionner le button current

        // Square buttons, five per row: a pane 1000 wide gives (1000/5)-5 = 195.
        double sizeIngredient = (paneOptions.getPrefWidth() / 5) - 5;
        paneOptions.getChildren().clear();
        this.buttonItems.clear();

        List<SupplementItemInfo> optionsItem = dlSales.getSuppelementsItemOrderAlpha(option.getiD());

        // First load when the group has no cache list yet; an empty list is created to be filled
        // in item order.
        boolean first_load = true;

        if(this.refOptions.containsKey(option.getiD())){
            first_load = false;
        }else{
            this.refOptions.put(option.getiD(), new ArrayList<SoftReference>());
            
        }
        int index = 0;
        // Heights from the previous group are cleared so only this group's images set the button
        // height.
        this.image_heights.clear();
        
        for (SupplementItemInfo optionItem : optionsItem) { // creation des buttons d'options
         
            Button btnItemOption = new Button();
            btnItemOption.setPrefHeight(sizeIngredient);
            btnItemOption.setPrefWidth(sizeIngredient);

            Label labelText = null;

            try {
             
                // Name label is stored under "label" for chooseOption to recolor; a failed image
                // leaves it null.
                labelText = addImage(btnItemOption,optionItem, first_load, index);
                btnItemOption.getProperties().put("label", labelText);

            } catch (Exception ex) {
               LogToFile.log("sever", ex.getMessage(), ex);
            }

            int size = btnItemOption.getChildrenUnmodifiable().size();

            // Items already chosen are drawn as chosen and re-registered in buttonOptions, since
            // new buttons replace those of the previous visit.
            if (existOption(optionItem) != -1) {
                this.buttonOptions.put(optionItem.getiD(), btnItemOption);
                btnItemOption.getStyleClass().add("text-white");

                if(labelText != null){
                    labelText.getStyleClass().add("text-white");
                }

                btnItemOption.setStyle("-fx-background-color: " + this.color_hex+";");
            
                if (size > 0) {
                    btnItemOption.getChildrenUnmodifiable().get(btnItemOption.getChildrenUnmodifiable().size()).getStyleClass().add("cell_borne_selected");
                }
            } else {
                btnItemOption.getStyleClass().add("cell_borne");

                if(labelText != null){
                    labelText.getStyleClass().add("text-black");
                }

                if (size > 0) {
                    btnItemOption.getChildrenUnmodifiable().get(btnItemOption.getChildrenUnmodifiable().size()).getStyleClass().add("cell_borne");
                }

            }

            btnItemOption.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                   chooseOption(optionItem, btnItemOption,option);
                }
            });

            this.buttonItems.add(btnItemOption);
            index = index +1;  

        }
        
        // When at least one image exists, every button gets the tallest image height divided by
        // 0.7, so the image fills 70% and the name 30%, e.g. tallest 140 gives buttons 200 high
        // with labels 60 high.
        double height_button = 0;

        if (this.image_heights.size() > 0) {

            height_button = grand_height(this.image_heights) / 0.7;

            for (Button buttonItem : this.buttonItems) {
                buttonItem.setPrefHeight(height_button);

                if(buttonItem.getProperties().get("label") != null){
                    ((Label) buttonItem.getProperties().get("label")).setPrefHeight(buttonItem.getPrefHeight() *0.3);
                }

                if(buttonItem.getProperties().get("image") != null){
                    ((Label) buttonItem.getProperties().get("image")).setPrefHeight(buttonItem.getPrefHeight() *0.7);
                }

            }

        }

        
          // Ajout des button au pane
          for(Button buttonItem : this.buttonItems){
              // Buttons are added only after sizing, in alphabetical order.
              paneOptions.getChildren().add(buttonItem);

          }

    }

    /**
     * loadItemPlat : charger la liste des plats de produit choisi
     *
     * @param plat
     * @param paneOptions
     * @throws BasicException
     */
    private void loadItemPlat(CarteOrderInfo plat, FlowPane paneOptions) throws BasicException {
       
        // Course tabs follow the same select and deselect rule as option groups.
        deselectButton(this.btnGIngredient);
        deselectBtnOption();
        deselectBtnPlat();

        boolean first_plat = isFirst_Plat(plat);
        selectButton(this.platButtons.get(plat.getId()),first_plat);// selectionner le button current

        double sizeBtnPlat = (paneOptions.getPrefWidth() / 5) - 5;
        paneOptions.getChildren().clear();

        // Products of the course come from the database in the order it returns them.
        List<ProductInfoExt> itemsPlat = this.dlSales.getProductsByPlat(plat.getId());

        for (ProductInfoExt item : itemsPlat) {

            GridPane paneItemPlat = new GridPane();

            String nameItem = item.getName();
            if (item.getPriceSell() > 0) {
                nameItem = nameItem + "\n" + Formats.CURRENCY.formatValue(item.getPriceSell());
            }            

            Button btnItem = new Button();
            Label nameProduct = new Label(nameItem);
            
            btnItem.setPrefHeight(sizeBtnPlat);
            btnItem.setPrefWidth(sizeBtnPlat);
    
            try {
                addImagePlat(btnItem, item);
            } catch (Exception ex) {
               LogToFile.log("sever", ex.getMessage(), ex);
            }

            // Products already chosen in this course are drawn selected.
            if (existItem(item, plat) != -1) {
                btnItem.getStyleClass().add("cell_borne_selected");
                btnItem.setStyle("-fx-background-color: " + this.color_hex+";");
            } else {
                btnItem.getStyleClass().add("cell_borne");
            }

            btnItem.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    chooseItem(item, plat,paneItemPlat,btnItem, nameProduct);
                }
            });

            paneOptions.getChildren().add(btnItem);

        }

    }

    /**
     * Ingredient tab is always selected with first set, giving it a white left border.
     */
    private void loadItemIngredient(List<SupplementItemInfo> ingredients, FlowPane paneOptions) throws BasicException {
       
     
        selectButton(this.btnGIngredient, true);
        deselectBtnOption();
        deselectBtnPlat();
      

        // Same square size as option items; the text is uppercase, prefixed "Sans" when already
        // removed.
        double sizeIngredient = (paneOptions.getPrefWidth() / 5) - 5;
        paneOptions.getChildren().clear();

        for (SupplementItemInfo ingredient : ingredients) {
            Button btnIngredient = new Button();
            btnIngredient.setPrefHeight(sizeIngredient);
            btnIngredient.setPrefWidth(sizeIngredient);
           
            btnIngredient.getStyleClass().add("padding-1");

            if (existIngredient(ingredient) != -1) { // cas de sans ingredient
                btnIngredient.setText("Sans " + ingredient.getName().toUpperCase());
                btnIngredient.getStyleClass().add("text-white");
                btnIngredient.setStyle("-fx-background-color: " + this.color_hex+";");
                
            } else { // ingredient non retiré
                btnIngredient.setText(ingredient.getName().toUpperCase());
                btnIngredient.getStyleClass().add("cell_borne");
            }

            btnIngredient.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    chooseIngredient(ingredient, btnIngredient);
                }
            });
            paneOptions.getChildren().add(btnIngredient);

        }

    }

    /**
     * getProductPrice : calculer le prix de produit selectionné + les options +
     * les plats selectionnés
     *
     * @return
     */
    private double getProductPrice() {

        // Base is productCurrent's sell price, or the opened line's product price when
        // productCurrent is null; chosen option and course product prices are then added, e.g.
        // 8.00 + 1.50 + 2.00 = 11.50.
        double price = 0;
        if (this.productCurrent != null) {
            price = this.productCurrent.getPriceSell();
        } else {
            price = this.currentLine.getPriceProduct(); // prix de base de la ligne, les options sont ajoutées après
        }
        System.out.println("++++++++++++ price 1 " + price);

        for (OptionItemOrder optionItemOrder : this.listChoiceSupplement) {
            price = price + optionItemOrder.getPrice();
        }
        System.out.println("++++++++++++ price 2 " + price);

        for (ProductTicket item : this.listProducts) {
            price = price + item.getPriceProduct();
        }
        System.out.println("++++++++++++ price 3 " + price);

        return price;
    }


    /**
     * Formats an amount with the app's currency format.
     */
    private String printPrice(double price) {
        return Formats.CURRENCY.formatValue(price);
    }

    /**
     * Afficher ttous les option de produit
     *
     * @param ingredients
     * @param options
     * @param plats
     * @throws URISyntaxException
     * @throws BasicException
     */
    private void loadAll(List<SupplementItemInfo> ingredients, List<SupplementProduct> options, List<CarteOrderInfo> plats) throws URISyntaxException, BasicException {

        // First group kind in the order ingredients, options, courses; if all are empty, the
        // previous value remains.
        if (ingredients.size() > 0) {
            this.firstElement = "ingredients";
        } else if (options.size() > 0) {
            this.firstElement = "options";
        } else if (plats.size() > 0) {
            this.firstElement = "plats";
        }

        // Tab maps from the previous product are cleared before new tabs are made.
        this.allGroupe.clear();
        this.firstGOptions.clear();
        this.firstElementOfPage.clear();
        this.goButtons.clear();
        this.firstPlat.clear();
        this.platButtons.clear();


        // Tab header takes 20% of the pane height and the item area below it 80%.
        this.paneGOptions = new GridPane();
        this.paneGOptions.setAlignment(Pos.CENTER);
        GridPane paneGOptionsWidthBtn = new GridPane();
        this.paneGOptions.setPrefHeight(this.panes[this.indexPane].getPrefHeight() *0.2);
        this.paneGOptions.setPrefWidth(this.panes[this.indexPane].getPrefWidth());

        paneGOptionsWidthBtn.setPrefHeight(this.panes[this.indexPane].getPrefHeight() *0.2);
        paneGOptionsWidthBtn.setPrefWidth(this.panes[this.indexPane].getPrefWidth());
        paneGOptionsWidthBtn.setStyle("-fx-background-color: #ffffff;");

        this.paneGOptions.setStyle("-fx-background-color: #ffffff;");

        int i = 0;

        ScrollPane scrollOption = new ScrollPane();
        scrollOption.setFitToHeight(true);
        scrollOption.setFitToWidth(true);
        scrollOption.setPrefHeight(this.panes[this.indexPane].getPrefHeight() * 0.8);
        scrollOption.setPrefWidth(this.panes[this.indexPane].getPrefWidth());
        scrollOption.setStyle("-fx-background-color: #F2F1F1;");
        scrollOption.setStyle("-fx-border-color: #F2F1F1;");

    
        // Item area is slightly smaller than the scroll area, with 5 gaps.
        this.paneOptions = new FlowPane();
        this.paneOptions.setPrefWidth(this.panes[this.indexPane].getPrefWidth()-5);
        this.paneOptions.setPrefHeight((this.panes[this.indexPane].getPrefHeight() * 0.8)-5);
        this.paneOptions.setHgap(5);
        this.paneOptions.setVgap(5);
        this.paneOptions.setAlignment(Pos.CENTER);
        this.paneOptions.setStyle("-fx-background-color: #F2F1F1;");
        this.paneOptions.setStyle("-fx-border-color: #F2F1F1;");

        // nombre total de groupes : ingredients, options et plats
        int sizeGO = (ingredients.size() > 0 ? 1 : 0) + options.size() + plats.size();
        // Groups count as one for all ingredients, plus one per option group and per course; tabs
        // are nominally 200 wide, tabs per page = ceil(width/200) and pages = ceil(groups/tabs per
        // page), e.g. width 1000 gives 5 per page and 12 groups give 3 pages.
        double widthGO = 200;
        int supportedGO = (int) Math.ceil(this.paneGOptions.getPrefWidth() / widthGO);
        this.numberPageGO = (int) Math.ceil((double) sizeGO / supportedGO);

        // With more groups than one page holds, the header loses 100 for the two 50-wide arrow
        // panes and tabs share the rest, e.g. (1000-100)/5 = 180.
        if (sizeGO >  supportedGO) {
            this.paneGOptions.setPrefWidth(this.panes[this.indexPane].getPrefWidth() - 100);
            widthGO = this.paneGOptions.getPrefWidth() / supportedGO;
        }

        this.panesGO = new GridPane[this.numberPageGO];

        this.paneOptionsHeader = new GridPane();
        this.paneOptionsHeader.setAlignment(Pos.CENTER);


        for (int j=0; j< this.numberPageGO; j++){
            this.panesGO[j] = new GridPane();
        }

        // Tabs per page; nextOption and the paging code use it to convert between a page and its
        // first global index.
        this.rowSupported = supportedGO;
        int rowGO = 0;

        // indexGO is the page being filled and rowGO the slot on it; both wrap after rowSupported
        // tabs.
        int indexGO = 0;
        this.pageGO = 0;
        this.indexGroupe = 0;

        if (ingredients.size() > 0) {

            this.btnGIngredient = new Button("Ingredients");
            this.btnGIngredient.setPrefHeight(this.paneGOptions.getPrefHeight());
            this.btnGIngredient.setPrefWidth(widthGO);
            this.btnGIngredient.getStyleClass().add("go-cell-borne");
            // Ingredient tab always has global index 0.
            this.btnGIngredient.getProperties().put(DATA_KEY_INDEX,0);

            this.btnGIngredient.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    try {

                        // Click loads the ingredients and points indexAllG at this tab.
                        int index = (int) CatalogueController.this.btnGIngredient.getProperties().get(DATA_KEY_INDEX);

                        loadItemIngredient(ingredients, CatalogueController.this.paneOptions);
                        CatalogueController.this.indexAllG = index;
                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }

                }
            });

            this.allGroupe.put(this.indexGroupe, "ingredients");
            this.panesGO[indexGO].add(this.btnGIngredient, rowGO, 0);

            // Slot 0 records what loadFirst should show when this page opens.
            if(rowGO == 0){
                this.firstElementOfPage.put(indexGO, "ingredients");
            }
            
            // reset index 
            if(this.rowSupported -1 == rowGO ){
                // Page full: the next tab starts a new page at slot 0.
                rowGO = 0;
                indexGO = indexGO +1;
            }else{
                rowGO = rowGO +1;
            }
           
            this.indexGroupe = this.indexGroupe +1;

        }

        // Heights are cleared before the option tabs record theirs.
        this.image_goption_heights.clear();


        for (SupplementProduct option : options) {

            Button btnGOption = new Button();
            btnGOption.setPrefHeight(this.paneGOptions.getPrefHeight());
            btnGOption.setPrefWidth(widthGO);

            try {
                addImageGOption(btnGOption, option);
            } catch (Exception ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }

            btnGOption.getStyleClass().add("go-cell-borne");
            // Global index stored on the tab, read back on click to set indexAllG.
            btnGOption.getProperties().put(DATA_KEY_INDEX,this.indexGroupe);

            btnGOption.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    try {

                        int index = (int) btnGOption.getProperties().get(DATA_KEY_INDEX);
                        loadItemOption(option, CatalogueController.this.paneOptions);
                        CatalogueController.this.indexAllG = index;

                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }

                }
            });

            // Global index maps to the kind, the group, and the group id to the tab.
            this.allGroupe.put(this.indexGroupe, "options");
            this.groupeOption.put(this.indexGroupe, option);
            this.goButtons.put(option.getiD(), btnGOption);

            if(rowGO == 0){
                // Option group in slot 0 becomes the group to load when this page opens.
                this.firstElementOfPage.put(indexGO, "options");
                this.firstGOptions.put(indexGO, option);
            }

            // ajout dans le pane des groupes
            this.panesGO[indexGO].add(btnGOption, rowGO , 0);
            
            // reset index 
            if(this.rowSupported -1 == rowGO ){
                rowGO = 0;
                indexGO = indexGO +1;
            }else{
                rowGO = rowGO +1;
            }
    
            this.indexGroupe = this.indexGroupe +1;

        }

        for (CarteOrderInfo plat : plats) {

            // Course tabs show the course name as wrapped text and never an image.
            Button btnPlat = new Button(plat.getName());
            btnPlat.setWrapText(true);
            btnPlat.setPrefHeight(this.paneGOptions.getPrefHeight());
            btnPlat.setPrefWidth(widthGO);

            btnPlat.getStyleClass().add("go-cell-borne");
            btnPlat.getProperties().put(DATA_KEY_INDEX,this.indexGroupe);


            btnPlat.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    try {
                        loadItemPlat(plat, CatalogueController.this.paneOptions);

                        int index = (int) btnPlat.getProperties().get(DATA_KEY_INDEX);
                        CatalogueController.this.indexAllG = index;

                    } catch (Exception ex) {
                        LogToFile.log("sever", ex.getMessage(), ex);
                    }
                }
            });

            // Stored as "plat", the value nextOption matches for courses.
            this.allGroupe.put(this.indexGroupe, "plat");
            this.groupePlat.put(this.indexGroupe, plat);
            this.platButtons.put(plat.getId(), btnPlat);

            if(rowGO == 0){
                // Course in slot 0 becomes the group to load when this page opens.
                this.firstElementOfPage.put(indexGO, "plats");
                this.firstPlat.put(indexGO, plat);
            }

            // ajout dans le pane des groupes
            this.panesGO[indexGO].add(btnPlat, rowGO , 0);
            
            // reset index 
            if(this.rowSupported -1 == rowGO ){
                rowGO = 0;
                indexGO = indexGO +1;
            }else{
                rowGO = rowGO +1;
            }
    
            this.indexGroupe = this.indexGroupe +1;

        }

        // When any option tab has an image, all tabs including ingredients and courses take the
        // tallest image height divided by 0.7.
        double height_button = 0;

        if (this.image_goption_heights.size() > 0) {
            height_button = grand_height(this.image_goption_heights) / 0.7;

            if (this.btnGIngredient != null) {
               this.btnGIngredient.setPrefHeight(height_button);
            }

            for (Button buttonItem : this.platButtons.values()) {
                buttonItem.setPrefHeight(height_button);
              
            }

            for (Button buttonItem : this.goButtons.values()) {
                buttonItem.setPrefHeight(height_button);
               
            }
        }

        // Page 0 is shown and its first group loaded; indexAllG 0 is that group's global index.
        this.paneGOptions.add(this.panesGO[this.pageGO],0,0);
        loadFirst(this.firstElement, this.paneOptions);// charger le premier element de liste de groupe de choix
       
        this.indexAllG = 0;

        // Arrow buttons appear only when there is more than one page.
        if ( sizeGO > supportedGO) {

            FlowPane paneNext = new FlowPane();
            paneNext.setPrefHeight(this.paneGOptions.getPrefHeight());
            paneNext.setPrefWidth(50);

            FlowPane panePrevious = new FlowPane();
            panePrevious.setPrefHeight(this.paneGOptions.getPrefHeight());
            paneNext.setAlignment(Pos.CENTER);
            panePrevious.setPrefWidth(50);

            Button btnNext = new Button();
            Button btnPrevious = new Button();

            panePrevious.setAlignment(Pos.CENTER);
            btnNext.setStyle("-fx-background-color: #ffffff;");
            btnPrevious.setStyle("-fx-background-color: #ffffff;");
            btnNext.setPrefWidth(50);
            btnNext.setPrefHeight(50);
            btnPrevious.setPrefWidth(50);
            btnPrevious.setPrefHeight(50);

            paneNext.getChildren().add(btnNext);
            panePrevious.getChildren().add(btnPrevious);
            

            // Arrow images are bundled resources decoded at 50x50.
            Image imageNext = new Image(getClass().getResource("/com/telvozo/images/1rightarrow.png").toURI().toString(), 50, 50, false, false);
            Image imagePrevious = new Image(getClass().getResource("/com/telvozo/images/1leftarrow.png").toURI().toString(), 50, 50, false, false);

            btnNext.setGraphic(new ImageView(imageNext));
            btnPrevious.setGraphic(new ImageView(imagePrevious));

            // Next arrow moves one page forward, but no further than the last page.
            btnNext.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    nextPageGroupe();
                }
            });
            
            btnPrevious.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    // Previous arrow moves one page back, loads that page's first group and sets
                    // indexAllG to its first global index, e.g. 5 per page on page 1 gives 5.
                    if (CatalogueController.this.pageGO > 0) {
                        CatalogueController.this.pageGO = CatalogueController.this.pageGO - 1;
                        CatalogueController.this.paneGOptions.getChildren().clear();
                        CatalogueController.this.paneGOptions.add(CatalogueController.this.panesGO[CatalogueController.this.pageGO],0,0);

                        try {
                            loadFirst(CatalogueController.this.firstElementOfPage.get(CatalogueController.this.pageGO), CatalogueController.this.paneOptions);
                        } catch (BasicException ex) {
                            LogToFile.log("sever", ex.getMessage(), ex);
                        }
                       

                        CatalogueController.this.indexAllG = CatalogueController.this.rowSupported*CatalogueController.this.pageGO;
                    }

                }
            });


            // Arrows flank the tab header in three columns.
            paneGOptionsWidthBtn.add(panePrevious,0,0);
            paneGOptionsWidthBtn.add(this.paneGOptions,1,0);
            paneGOptionsWidthBtn.add(paneNext, 2, 0);

        }else{
            paneGOptionsWidthBtn.add(this.paneGOptions,0,0);
        }

        scrollOption.setContent(this.paneOptions);

        // Tab header goes in row 0 and the scrolling items in row 1 of the pane.
        this.panes[this.indexPane].add(paneGOptionsWidthBtn, 0, 0);
        this.panes[this.indexPane].add(scrollOption, 0, 1);

        
        this.indexPane = this.indexPane +1;     

    }

   /**
    * Restores every option group tab to the unselected look.
    */
   private void deselectBtnOption(){

    for (Button btnGOption : this.goButtons.values()) {
        deselectButton(btnGOption);        
     }

     
   } 

   /**
    * Restores every course tab to the unselected look.
    */
   private void deselectBtnPlat(){

       for (Button btnPlat : this.platButtons.values()) {
           deselectButton(btnPlat);
        }

   }

   /**
    * Null is ignored; the style class is swapped and the border set in CSS order top, right,
    * bottom, left: theme on top and right, light gray at the bottom, and theme on the left unless
    * first, which makes it white.
    */
   private void selectButton(Button btn, boolean first){

    if(btn != null){
        if(btn.getStyleClass().contains("go-cell-borne")){
            btn.getStyleClass().remove("go-cell-borne");
        }
    
        if(!btn.getStyleClass().contains("go-cell-borne-selected")){
            btn.getStyleClass().add("go-cell-borne-selected");
        }    

        String border_left = this.color_hex;

        if(first){
            border_left = "#ffffff";
        }
   
        btn.setStyle("-fx-border-color: " + this.color_hex + " " + this.color_hex +" #F2F1F1 " + border_left +";");
 
    }

   }


   /**
    * Unselected look: white borders with a theme-colored bottom edge, giving an underline; null is
    * ignored.
    */
   private void deselectButton(Button btn){
      if(btn != null){
        if(btn.getStyleClass().contains("go-cell-borne-selected")){
            btn.getStyleClass().remove("go-cell-borne-selected");
        }
    
        if(!btn.getStyleClass().contains("go-cell-borne")){
            btn.getStyleClass().add("go-cell-borne");
        }

        btn.setStyle("-fx-border-color: #ffffff  #ffffff " + this.color_hex + " #ffffff;");
      }
   }

   /**
    * Loads the items of the group in the first slot of page pageGO, so pageGO must already point
    * at the page shown; null or empty kinds are ignored.
    */
   private void loadFirst(String firstElement, FlowPane paneOptions) throws BasicException{

       if(firstElement!= null && !firstElement.isEmpty()){

         switch (firstElement) {
                 case "ingredients":
                 loadItemIngredient(this.ingredients, paneOptions);
                 break;
                 case "options":
                 loadItemOption(this.firstGOptions.get(this.pageGO), paneOptions);
                 break;
                 case "plats":
                 loadItemPlat(this.firstPlat.get(this.pageGO), paneOptions);
                 break;
             default:
                 break;
         }
       }
   }    

    /**
     * Leaves the current screen for the catalog without touching the working lists.
     */
    public void returnToCatalog(){
        showCatalog();// show first page 
    }

    /**
     * Shows the product image in pic_product, decoded to fit 15% of the screen width by 10% of its
     * height with ratio kept; it falls back to the bundled product.png.
     */
    private void setImageProduct(ProductInfoExt product) {

        double widthImage = AppVarUtils.getScreenDimension().getWidth() *0.15;
        double heightImage = AppVarUtils.getScreenDimension().getHeight() *0.1;


        File image = null;

        if (product.getPath() != null) {
            image = this.m_FilerUtils.getFileFullPath("images/products/" + product.getPath());
        }

        if (image == null || !image.exists()) {

            try {
                InputStream inputStream = this.getClass().getResourceAsStream("/com/telvozo/images/product.png");
                image = new File("src/main/resources/targetFile.tmp");
                FileUtils.copyInputStreamToFile(inputStream, image);
            } catch (Exception ex) {

                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }

        if (image.exists()) {
            Image img_logo = new Image(image.toURI().toString(), widthImage, heightImage, true, true);
            this.pic_product.setSmooth(true);
            this.pic_product.setPreserveRatio(true);
            this.pic_product.setImage(img_logo);
        }

    }

    /**
     * Default logo is the bundled restau.png, replaced by images/logos/ under the user's home
     * folder when one is configured and the file exists.
     */
    private void setImageLogo() {

        Image img_logo = null;

        double widthImage = AppVarUtils.getScreenDimension().getWidth() *0.2;
        double heightImage = AppVarUtils.getScreenDimension().getHeight() *0.1;

        try {
            img_logo = new Image(getClass().getResource("/com/telvozo/images/restau.png").toURI().toString(), widthImage, heightImage, true, true);

            if (AppLocal.logo_main != null && !AppLocal.logo_main.isEmpty()) {
                String path = AppLocal.logo_main;

                File image_path = new File(new File(System.getProperty("user.home")), "images/logos/" + path);
                if (image_path.exists()) {
                    img_logo = new Image(image_path.toURI().toString(), widthImage, heightImage, true, true);
                }
            }

            this.pic.setSmooth(true);
            this.pic.setPreserveRatio(true);
            this.pic.setImage(img_logo);
        } catch (URISyntaxException ex) {
           LogToFile.log("sever", ex.getMessage(), ex);
        }

    }
    

    /**
     * Top area switches to the product page showing the given name.
     */
    private void showFirstPaneProduct(ProductInfoExt product){
        this.name_product.setText(product.getName());
        this.first_pane.getChildren().clear();
        this.first_pane.add(this.first_page_product,0,0);
    }

    /**
     * Top area switches to the catalog page with the logo reloaded.
     */
    private void showFirstPaneCatalog(){
        setImageLogo();
        this.first_pane.getChildren().clear();
        this.first_pane.add(this.first_page_catalog,0,0);

    }

    /**
     * Additional card: with an image, the button shows it at 80% of the card width in the top 75%,
     * then the name at 20% and the price, e.g. a 180-high card gives 135 and 36.
     */
    private void addImageAdditional(ProductInfoExt product, Button btnProduct, GridPane paneProduct, Label priceProduct ) {

        double widthImage = paneProduct.getPrefWidth()  ;

        boolean existImage = false;
        Image image_additional = null;
        File image = null;

        // Cached image is used if its soft reference still holds it.
        if(this.refAdditionals.get(product.getID()) != null){
            image_additional = (Image) this.refAdditionals.get(product.getID()).get();
        }

        if(image_additional == null){

            if (product.getPath() != null) {
                image = this.m_FilerUtils.getFileFullPath("images/products/" + product.getPath());
            }

            if (image == null || !image.exists()) {

                try {
                    InputStream inputStream = this.getClass().getResourceAsStream("/com/telvozo/images/product.png");
                    image = new File("src/main/resources/targetFile.tmp");
                    FileUtils.copyInputStreamToFile(inputStream, image);
                } catch (Exception ex) {

                    LogToFile.log("sever", ex.getMessage(), ex);
                }
            }

            if (image.exists()) {
                image_additional = new Image(image.toURI().toString());
                // Cached on first load by product id.
                if(!this.refAdditionals.containsKey(product.getID())){
                    this.refAdditionals.put(product.getID(), new SoftReference<>(image_additional));
                }else if(this.refAdditionals.get(product.getID()) == null){
                    this.refAdditionals.replace(product.getID(), new SoftReference<>(image_additional));
                }
            }
        }        
      

        if (image_additional != null) {
            ImageView image_back = new ImageView();
            image_back.setImage(image_additional);
            image_back.setFitWidth(widthImage*0.8);
            image_back.setPreserveRatio(true);
            image_back.setSmooth(true);
            image_back.setCache(true);
            btnProduct.setGraphic(image_back);

            Label nameProduct = new Label (product.getName());
            nameProduct.setPrefWidth(paneProduct.getPrefWidth());

            btnProduct.setPrefWidth(paneProduct.getPrefWidth());
            btnProduct.setPrefHeight(paneProduct.getPrefHeight() *0.75);

            nameProduct.setPrefHeight(paneProduct.getPrefHeight() * 0.2);
            nameProduct.setAlignment(Pos.CENTER);
        
            paneProduct.add(btnProduct, 0, 0);          
            paneProduct.add(nameProduct, 0, 1);          
            paneProduct.add(priceProduct, 0, 2);


        }else{
            btnProduct.setPrefWidth(paneProduct.getPrefWidth());
            btnProduct.setPrefHeight(paneProduct.getPrefHeight() * 0.95);
            btnProduct.setText(product.getName());
            paneProduct.add(btnProduct, 0, 0);   
            paneProduct.add(priceProduct, 0, 1);
        }
    }    

    /**
     * Largest value of a list that must not be empty, since it starts from the first element; both
     * callers check the size first.
     */
    private double grand_height(List<Double> heights){

        double max = heights.get(0);

        for(Double image_height : heights){
            if(max < image_height){
                max = image_height;
            }
        }

        return max;
    } 

    /**
     * Every "text-black" entry is counted, then removed one call at a time, since remove takes out
     * one occurrence per call and the list is not changed while being iterated; "text-white" is
     * then added.
     */
    private void selectLabelItem(Label labelText) {

        int number_black = 0;

        for(String styleClas : labelText.getStyleClass()){
            if(styleClas.equals("text-black")){
                number_black = number_black +1;
            }
        }

        for(int i = 0; i< number_black; i++){
            labelText.getStyleClass().remove("text-black");
        }

        labelText.getStyleClass().add("text-white");
    }

    /**
     * Mirror of selectLabelItem: every "text-white" entry is removed, then "text-black" is added.
     */
    private void deselectLabelItem(Label labelText) {

        int number_white = 0;

        for(String styleClas : labelText.getStyleClass()){
            if(styleClas.equals("text-white")){
                number_white = number_white +1;
            }
        }

        for(int i = 0; i< number_white; i++){
            labelText.getStyleClass().remove("text-white");
        }

        labelText.getStyleClass().add("text-black");
    }
    
    /**
     * Moves the tabs one page forward unless on the last page, loads that page's first group, and
     * sets indexAllG to the page's first global index, e.g. 5 per page on page 2 gives 10.
     */
    private void nextPageGroupe() {

        System.out.println("nextPageGroupe : " + this.pageGO +", "+this.numberPageGO + ", "+this.indexAllG);
        
        if (this.pageGO  < this.numberPageGO -1) {
            this.pageGO = this.pageGO +1;
            this.paneGOptions.getChildren().clear();
            this.paneGOptions.add(this.panesGO[this.pageGO],0,0);

            try {
                loadFirst(this.firstElementOfPage.get(this.pageGO), this.paneOptions);
            } catch (BasicException ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }

            this.indexAllG = this.rowSupported*this.pageGO;

        }
    }

    /**
     * True when the course sits in slot 0 of any page, compared by id.
     */
    private boolean isFirst_Plat(CarteOrderInfo plat){

        boolean found = false;

        for (CarteOrderInfo value : this.firstPlat.values()) {
            if(value.getId() == plat.getId()){
                found = true;
                break;
            }
        }

        return found;

    }
    /**
     * True when the option group sits in slot 0 of any page, compared by id.
     */
    private boolean isFirst_GOptions(SupplementProduct option){

        boolean found = false;

        for (SupplementProduct value : this.firstGOptions.values()) {
            if(value.getiD() == option.getiD()){
                found = true;
                break;
            }
        }

        return found;

    }




}
