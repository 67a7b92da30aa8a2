/*
 * Provides an application object whose listener registration does nothing, and getApplication
 * builds a new instance on every call.
 */
package com.apple.eawt;

/**
 * Mac OS only
 *
 */
public class Application {
   // dummy
   public void    addApplicationListener(ApplicationListener handleOpenFile) { }
   public static Application getApplication() { return new Application(); }

}
