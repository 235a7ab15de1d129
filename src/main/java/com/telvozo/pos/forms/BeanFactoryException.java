/*
 * Wraps any cause from bean creation or initialization as a BasicException.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;

public class BeanFactoryException extends BasicException {

    public BeanFactoryException(Throwable cause) {
        super(cause);
    }
}
