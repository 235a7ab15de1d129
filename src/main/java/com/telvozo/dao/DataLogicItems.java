package com.telvozo.dao;

import java.sql.Connection;

/**
 * Donnees des articles, remises a DataLogicSales.
 */
public class DataLogicItems extends DataLogic {

    /**
     * This class holds only the connection and adds no query of its own.
     */
    public DataLogicItems(Connection con) {
        super(con);
    }
}
