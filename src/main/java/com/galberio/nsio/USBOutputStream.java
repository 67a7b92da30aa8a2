/*
 * Gathers written bytes into frames that start at 0x02 and end at 0x03, passing each finished
 * frame to the shared USB connector.
 */
package com.galberio.nsio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Simple USB stream function.
 */


public class USBOutputStream extends OutputStream
{
  byte txPointer;
  byte[] txBuffer = new byte[100];
  USBConnector usb;

  USBOutputStream(USBConnector usb)
  {
    this.usb = usb;
  }

  public void write(int b)  throws IOException
  {
  if (b == 0x02)
  {
    txBuffer[0] = (byte)b;
    txPointer = 1;
  }
  else
  {
    txBuffer[txPointer] = (byte)b;
    txPointer++;
  }

  // The end byte is stored first, so 02 41 03 reaches usb.write with length 3.
  if (b == 0x03)
    usb.write(txBuffer, (int)txPointer);

  }
}
