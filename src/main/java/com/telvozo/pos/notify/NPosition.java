/*
 * Where NotifyWindow places a toast: screen center or top-right corner.
 */
package com.telvozo.pos.notify;

public enum NPosition {
    CENTER, TOP_RIGHT
}
