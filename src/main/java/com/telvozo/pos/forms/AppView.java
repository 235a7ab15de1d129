/*
 * Application services: settings, beans looked up by class name, and the current user.
 */
package com.telvozo.pos.forms;

import java.util.Properties;

public interface AppView {

    Properties getProperties();

    Object getBean(String className) throws BeanFactoryException;

    AppUserView getAppUserView();
}
