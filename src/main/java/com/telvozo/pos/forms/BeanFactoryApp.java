/*
 * JRootApp.getBean calls init first, then caches what getBean returns instead of the factory.
 */
package com.telvozo.pos.forms;

public interface BeanFactoryApp {

    void init(AppView app) throws BeanFactoryException;

    Object getBean();
}
