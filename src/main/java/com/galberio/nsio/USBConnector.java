/*
 * Wraps a native USB link: loading the class loads the javausb library, building an instance opens
 * the link, and both streams share that one connector.
 */
package com.galberio.nsio;

/**
 * Simple USB connection function.
 */

public class USBConnector
{
  static
  {
    // Runs once at class load, before any native method can be called.
    System.loadLibrary("javausb");
  }
  public native int open();
  public native void close();
  public native int available();
  public native byte[] read();
  public native void write(byte[] array, int length);
  byte[] buffer = new byte[1200];

  public USBConnector()
  {
    open();
  }

  public USBInputStream getInputStream()
  {
    return new USBInputStream(this);
  }

  public USBOutputStream getOutputStream()
  {
    return new USBOutputStream(this);
  }

}
