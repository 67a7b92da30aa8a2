/*
 * Serves single bytes from packets fetched through the USB connector. rxPointer counts bytes
 * already served from buf, and 0 means a new packet must be fetched.
 */
package com.galberio.nsio;

import java.io.IOException;
import java.io.InputStream;

/**
 * Simple USB stream function.
 */

public class USBInputStream extends InputStream
{
  USBConnector usb;
  int rxPointer;
  int lenght;
  byte[] buf;

  USBInputStream(USBConnector usb)
  {
    this.usb = usb;
  }

  public int read () throws IOException
  {
    try {
      if (rxPointer == 0)
      {
        if (usb.available() == 0)
         return -1;
        buf = usb.read();
        lenght = (int)buf.length;
      }
      if (rxPointer >= lenght)
       return -1;

      rxPointer++;
      // For a 3-byte packet, successive calls return buf[0], buf[1], then buf[2] as rxPointer
      // resets to 0, so the next call fetches again.
      if (rxPointer == lenght)
      {
        rxPointer = 0;
        return buf[lenght-1] & 0xff;
      }
      else
         return buf[rxPointer - 1] & 0xff;
    } catch (Exception ex) {ex.printStackTrace();}
    return -1; // undefined
  }

  public int available()
  {
    return usb.available();
  }
}
