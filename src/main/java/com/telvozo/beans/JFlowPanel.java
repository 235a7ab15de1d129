/*
 * Lays components out left to right in rows that wrap at the width of the enclosing scroll
 * viewport, so the panel grows only downward. The panel tracks the viewport width but not its
 * height. The custom FlowLayout works out the height the wrapped rows need. Layout then queues a
 * second pass when the height the scroll pane read no longer matches.
 */
package com.telvozo.beans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * Panneau dont les composants passent a la ligne dans la largeur d'un JScrollPane.
 */
public class JFlowPanel extends JPanel implements Scrollable {

    public JFlowPanel() {
        super(new FlowLayout(FlowLayout.LEFT) {
            // hauteur des lignes pour la largeur de la vue (comme FlowLayout les place)
            @Override
            public Dimension preferredLayoutSize(Container target) {
                synchronized (target.getTreeLock()) {
                    Insets insets = target.getInsets();
                    int width = target.getParent() == null ? 0 : target.getParent().getWidth();
                    // With no parent, or a parent not laid out yet (width 0), there is no limit
                    // and all components fit on one row.
                    int maxWidth = width == 0 ? Integer.MAX_VALUE : width - insets.left - insets.right - getHgap() * 2;
                    int x = 0, rowHeight = 0, height = 0, rowsWidth = 0;
                    for (Component c : target.getComponents()) {
                        Dimension d = c.getPreferredSize();
                        // A row wraps only if it already holds something, so a component wider
                        // than maxWidth gets a row of its own. Example: with maxWidth 300, hgap 5
                        // and widths 120 and 200, x becomes 120; since 120 + 200 > 300, the row
                        // wraps and the new row starts with x = 200.
                        if (x > 0 && x + d.width > maxWidth) {
                            height += rowHeight + getVgap();
                            x = 0;
                            rowHeight = 0;
                        }
                        x += (x > 0 ? getHgap() : 0) + d.width;
                        rowHeight = Math.max(rowHeight, d.height);
                        rowsWidth = Math.max(rowsWidth, x);
                    }
                    // Adds hgap and vgap twice each, for the outer margin FlowLayout leaves on
                    // both sides.
                    return new Dimension(rowsWidth + insets.left + insets.right + getHgap() * 2,
                            height + rowHeight + insets.top + insets.bottom + getVgap() * 2);
                }
            }

            // le JScrollPane a lu la hauteur avant de donner la nouvelle largeur : second passage
            @Override
            public void layoutContainer(Container target) {
                super.layoutContainer(target);
                // Revalidation is deferred so that it does not start inside the current layout. It
                // stops once the laid-out height equals the computed one.
                if (target.getParent() instanceof JViewport && target.getHeight() != preferredLayoutSize(target).height) {
                    SwingUtilities.invokeLater(target::revalidate);
                }
            }
        });
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 20;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // One block scroll moves by a full visible page.
        return visibleRect.height;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
