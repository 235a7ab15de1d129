package com.telvozo.pos.printer;

import com.telvozo.basic.BasicException;
import com.telvozo.dao.DataLogicSales;
import com.telvozo.pos.util.LogToFile;

/**
 * Decompte des travaux d'impression d'une commande ("Ticket cuisine" ou "Etiquette") : PrinterHelper ajoute les
 * travaux qu'il va envoyer et decremente a chaque envoi ; au dernier, la fin est enregistree (table ticket_prints).
 */
public class Decreaser {

    private final DataLogicSales dlSales;
    private final String ticketId;
    private final String label;
    private final int numero_order;
    /**
     * jobs counts every job added, remaining those not yet reported, failed those the printer did
     * not take.
     */
    private int jobs;
    private int remaining;
    private int failed;

    /**
     * @param jobs travaux deja connus, null : aucun (PrinterHelper ajoute les siens)
     */
    public Decreaser(DataLogicSales dlSales, String ticketId, String label, Integer jobs, int numero_order) {
        this.dlSales = dlSales;
        this.ticketId = ticketId;
        this.label = label;
        this.numero_order = numero_order;
        if (jobs != null) {
            add(jobs);
        }
    }

    /**
     * Must be called before the matching sends; otherwise remaining can reach 0 early and record
     * the end too soon.
     */
    public void add(int jobs) {
        this.jobs += jobs;
        this.remaining += jobs;
    }

    /**
     * @param sent false : l'imprimante n'a pas repondu
     */
    public void decrease(boolean sent) {
        if (!sent) {
            failed++;
        }
        remaining--;
        // Example: 1 initial job plus add(2), with one failed send, records 3 jobs and 1 failed.
        // With no job added, decrease is never called and nothing is recorded.
        if (remaining == 0) {
            try {
                dlSales.savePrintEnd(ticketId, numero_order, label, jobs, failed);
            } catch (BasicException ex) {
                LogToFile.log("sever", ex.getMessage(), ex);
            }
        }
    }
}
