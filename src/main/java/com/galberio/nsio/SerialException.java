package com.galberio.nsio;

/** Simple class for the serial connector errors */

public class SerialException extends Exception
{
  SerialException(String string) { super(string); }
}
