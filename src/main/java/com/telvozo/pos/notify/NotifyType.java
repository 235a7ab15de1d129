/*
 * Toast colour in NotifyWindow: success is green, any other type red.
 */
package com.telvozo.pos.notify;

public enum NotifyType {
    SUCCESS_NOTIFICATION, ERROR_NOTIFICATION
}
