package com.telvozo.pos.printer;

import com.telvozo.dao.DataLogicSales;

public class Decreaser {

    public Decreaser(DataLogicSales dlSales, String ticketId, String label, String printerName, int numeroOrder) {
        throw new UnsupportedOperationException("issue 4: Order summary, saving and printing");
    }
}
