package com.telvozo.pos.ticket;

/**
 * Holds only the rate. Lines keep their own taxRate copy, so changing a TaxInfo does not affect
 * existing lines.
 */
public class TaxInfo {

    private final double rate;

    /**
     * @param rate taux en fraction (0.1 pour 10 %)
     */
    public TaxInfo(double rate) {
        this.rate = rate;
    }

    public double getRate() {
        return rate;
    }
}
