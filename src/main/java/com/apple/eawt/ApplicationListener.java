/*
 * Declares the callbacks an application listener implements, one per application event (about,
 * open, open file, preferences, print, quit, reopen), each receiving an ApplicationEvent.
 */
package com.apple.eawt;

/**
 * Mac OS only
 *
 */

public interface ApplicationListener  {
   public void handleAbout(ApplicationEvent e);
   public void handleOpenApplication(ApplicationEvent e);
   public void handleOpenFile(ApplicationEvent e);
   public void handlePreferences(ApplicationEvent e);
   public void handlePrintFile(ApplicationEvent e);
   public void handleQuit(ApplicationEvent e);
   public void handleReOpenApplication(ApplicationEvent e);
}
