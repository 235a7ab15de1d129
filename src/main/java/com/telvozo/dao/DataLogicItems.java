package com.telvozo.dao;

import java.sql.Connection;

/**
 * Donnees des articles, remises a DataLogicSales.
 */
public class DataLogicItems {

    private final Connection m_con;

    public DataLogicItems(Connection con) {
        m_con = con;
    }
}
