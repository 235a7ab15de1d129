/*
 * Immutable settings of one option group of a product: id, name, the min_options and max_options
 * bounds, the has_options, free_able, isBold and separate flags, and an image path. Both bounds
 * are stored as given, with no check here that min_options is at most max_options. The isBold and
 * separate flags also appear on each OptionItemOrder.
 */
package com.telvozo.pos.ticket;

/**
 * Groupe d'options d'un produit.
 */
public class SupplementProduct {

    private final int iD;
    private final String name;
    private final int min_options;
    private final int max_options;
    private final boolean has_options;
    private final boolean free_able;
    private final boolean isBold;
    private final boolean separate;
    private final String path;

    public SupplementProduct(int iD, String name, int minOptions, int maxOptions, boolean hasOptions, boolean freeAble,
            boolean isBold, boolean separate, String path) {
        this.iD = iD;
        this.name = name;
        this.min_options = minOptions;
        this.max_options = maxOptions;
        this.has_options = hasOptions;
        this.free_able = freeAble;
        this.isBold = isBold;
        this.separate = separate;
        this.path = path;
    }

    public int getiD() {
        return iD;
    }

    public String getName() {
        return name;
    }

    public int getMin_options() {
        return min_options;
    }

    public int getMax_options() {
        return max_options;
    }

    public boolean getHas_options() {
        return has_options;
    }

    public boolean isFree_able() {
        return free_able;
    }

    public boolean getIsBold() {
        return isBold;
    }

    public boolean isSeparate() {
        return separate;
    }

    public String getPath() {
        return path;
    }
}
