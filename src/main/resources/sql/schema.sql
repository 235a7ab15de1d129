-- Schema de la caisse, cree au premier demarrage (JRootApp)

-- Utilisateurs, roles et permissions
CREATE TABLE roles (id VARCHAR(10) PRIMARY KEY, name VARCHAR(100) NOT NULL);
CREATE TABLE permissions (id VARCHAR(10) PRIMARY KEY, name VARCHAR(100) NOT NULL);
CREATE TABLE people (
    id VARCHAR(64) PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    password VARCHAR(100),
    email VARCHAR(200),
    role VARCHAR(10) NOT NULL REFERENCES roles(id),
    updated_by VARCHAR(64)
);
CREATE TABLE people_permissions (
    people_id VARCHAR(64) NOT NULL REFERENCES people(id) ON DELETE CASCADE,
    permission_id VARCHAR(10) NOT NULL REFERENCES permissions(id),
    PRIMARY KEY (people_id, permission_id)
);

-- Sessions de caisse (une ouverte : date_end nulle)
CREATE TABLE cash_sessions (id VARCHAR(64) PRIMARY KEY, date_start TIMESTAMP NOT NULL, date_end TIMESTAMP);

-- Societe (entete des tickets)
CREATE TABLE company (
    id INT PRIMARY KEY, company VARCHAR(200), adresse1 VARCHAR(200), zip_code VARCHAR(20), city VARCHAR(100),
    country VARCHAR(100), siret VARCHAR(50), code_naf VARCHAR(20), intra_tva VARCHAR(50)
);

-- Imprimantes ticket reseau
CREATE TABLE printers (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100), host VARCHAR(100) NOT NULL, port INT NOT NULL);

-- Catalogue (prix TTC, taux de taxe en fraction)
CREATE TABLE taxes (id INT PRIMARY KEY, name VARCHAR(100), rate DOUBLE NOT NULL);
CREATE TABLE categories (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100) NOT NULL, parent_id INT REFERENCES categories(id), position INT DEFAULT 0);
CREATE TABLE products (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    price_sell DOUBLE NOT NULL,
    tax_id INT NOT NULL REFERENCES taxes(id),
    category_id INT REFERENCES categories(id),
    is_menu BOOLEAN DEFAULT FALSE,
    option_free INT DEFAULT 0,
    printer_id INT DEFAULT -1,
    printer_label INT DEFAULT -1,
    path VARCHAR(200),
    ref_web VARCHAR(100),
    moment BOOLEAN DEFAULT FALSE,
    additional BOOLEAN DEFAULT FALSE,
    position INT DEFAULT 0
);
-- ingredients d'un produit ; removable : le client peut le retirer
CREATE TABLE ingredients (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100) NOT NULL, path VARCHAR(200), ref_web VARCHAR(100));
CREATE TABLE product_ingredients (
    product_id INT NOT NULL REFERENCES products(id),
    ingredient_id INT NOT NULL REFERENCES ingredients(id),
    removable BOOLEAN DEFAULT TRUE,
    PRIMARY KEY (product_id, ingredient_id)
);
-- groupes d'options et leurs options
CREATE TABLE supplements (
    id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100) NOT NULL, min_options INT DEFAULT 0, max_options INT DEFAULT 1,
    has_options BOOLEAN DEFAULT TRUE, free_able BOOLEAN DEFAULT FALSE, is_bold BOOLEAN DEFAULT FALSE,
    separate BOOLEAN DEFAULT FALSE, path VARCHAR(200)
);
CREATE TABLE supplement_items (
    id INT AUTO_INCREMENT PRIMARY KEY, supplement_id INT NOT NULL REFERENCES supplements(id), name VARCHAR(100) NOT NULL,
    price DOUBLE DEFAULT 0, path VARCHAR(200), ref_web VARCHAR(100)
);
CREATE TABLE product_supplements (
    product_id INT NOT NULL REFERENCES products(id),
    supplement_id INT NOT NULL REFERENCES supplements(id),
    position INT DEFAULT 0,
    PRIMARY KEY (product_id, supplement_id)
);
-- plats d'un menu et leurs produits (price : supplement dans ce plat)
CREATE TABLE cartes (
    id INT AUTO_INCREMENT PRIMARY KEY, product_id INT NOT NULL REFERENCES products(id), name VARCHAR(100) NOT NULL,
    index_carte INT DEFAULT 0, ref_web VARCHAR(100)
);
CREATE TABLE carte_products (
    carte_id INT NOT NULL REFERENCES cartes(id),
    product_id INT NOT NULL REFERENCES products(id),
    price DOUBLE DEFAULT 0,
    PRIMARY KEY (carte_id, product_id)
);

-- Commandes
CREATE TABLE tickets (
    id VARCHAR(64) PRIMARY KEY, numero_order INT NOT NULL, type VARCHAR(20), date_order TIMESTAMP,
    active_cash VARCHAR(64), people_id VARCHAR(64), address INT, location VARCHAR(100), total DOUBLE, pending BOOLEAN
);
CREATE TABLE ticket_lines (
    ticket_id VARCHAR(64) NOT NULL REFERENCES tickets(id), line INT NOT NULL, product_id INT, name VARCHAR(100),
    multiply DOUBLE, price DOUBLE, tax_rate DOUBLE, ht_amount DOUBLE, tax_amount DOUBLE, place_served VARCHAR(20),
    PRIMARY KEY (ticket_id, line)
);
CREATE TABLE ticket_line_options (
    ticket_id VARCHAR(64) NOT NULL, line INT NOT NULL, supplement_id INT, name VARCHAR(100), price DOUBLE,
    number_option INT, number_free INT, id_carte INT, id_product INT, index_carte INT
);
CREATE TABLE ticket_line_ingredients (
    ticket_id VARCHAR(64) NOT NULL, line INT NOT NULL, ingredient_id INT, name VARCHAR(100), id_carte INT,
    id_product INT, index_carte INT
);
CREATE TABLE ticket_line_products (
    ticket_id VARCHAR(64) NOT NULL, line INT NOT NULL, carte_id INT, product_id INT, name VARCHAR(100), price DOUBLE,
    printer_id INT, index_carte INT
);
-- fin de l'envoi des impressions d'une commande (Decreaser) : "Ticket cuisine" / "Etiquette"
CREATE TABLE ticket_prints (
    ticket_id VARCHAR(64) NOT NULL, numero_order INT, label VARCHAR(50), jobs INT, failed INT, date_end TIMESTAMP
);

-- Lignes de base
INSERT INTO roles (id, name) VALUES ('0', 'Super administrateur'), ('1', 'Manager'), ('2', 'Caissier'), ('3', 'Serveur');
INSERT INTO permissions (id, name) VALUES ('0', 'Ouverture terroir caisse'), ('1', 'Deverrouillage caisse'),
    ('2', 'Ajouter promotion'), ('3', 'Annulation commande'), ('4', 'Transferer commande'),
    ('5', 'Recevoir les statistique par email');
-- mots de passe : admin / 123666 (borne)
INSERT INTO people (id, name, password, email, role) VALUES
    ('0', 'Administrateur', 'pbkdf2:100000:ESVtHwCM12DaXCt9sWVs0Q:1bv5jkNhSWt3sYVfViard+Y7we9Jk4jmrXIEvhkpQMY', '', '0'),
    ('1', 'Borne', 'pbkdf2:100000:9c1a/pCxsDFoWBJkeRFtWA:xPlbTSroeFICSQHZuRu9MRoJQM15BzAvWdJ1KviYFq8', '', '2');
INSERT INTO people_permissions (people_id, permission_id) VALUES ('1', '1');
INSERT INTO taxes (id, name, rate) VALUES (1, 'TVA 10%', 0.1);
INSERT INTO company (id, company, adresse1, zip_code, city, country, siret, code_naf, intra_tva)
    VALUES (1, 'Mon Restaurant', '1 rue de la Paix', '75001', 'Paris', 'France', '00000000000000', '5610A', 'FR00000000000');
