/*
 * Concrete application class inheriting all setup from AbstractMainApplication.
 */
package com.pririmex.xm;

public class MainApplication extends AbstractMainApplication {
}
