package com.apple.eawt;

/**
 * Mac OS only
 *
 */
// dummy
public class ApplicationEvent {

   public String getFilename() { return null; }
    
}
