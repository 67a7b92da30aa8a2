package com.galberio.nsio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Simple network connection function: a serial line reached through a
 * serial-over-IP adapter, named "host" or "host:port" (default port 4001).
 */

public class NETConnector
{
  Socket socket;

  public NETConnector(String host) throws IOException
  {
    int port = 4001;
    int i = host.lastIndexOf(':');
    if (i > 0)
    {
      port = Integer.parseInt(host.substring(i + 1));
      host = host.substring(0, i);
    }
    socket = new Socket(host, port);
  }

  public InputStream getInputStream() throws IOException
  {
    return socket.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException
  {
    return socket.getOutputStream();
  }

}
