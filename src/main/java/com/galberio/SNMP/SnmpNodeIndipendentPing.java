/*
 * Runs one background thread that pings each added SnmpTreeNode in turn through SNMPPing and
 * stores the result in the node's currentConnectionState. mainFlow holds the object's monitor and
 * calls wait with a timeout after every ping, so nodes are checked one by one with a pause between
 * them. stop interrupts the thread and clears thisThread, and the loop checks that field to exit.
 * An interrupt during a wait also ends the loop.
 */
package com.galberio.SNMP;

import Venus.manager.SnmpTreeNode;

import java.io.IOException;
import java.util.ArrayList;

public class SnmpNodeIndipendentPing implements Runnable
{
  static boolean debug_Active = false;
  static boolean debug_ShowPingMessagesInConsole = false;
  /**
   * Volatile so the null written by stop() is seen by the worker loop; while it is non-null,
   * start() will not create a second thread.
   */
  private volatile Thread thisThread;

  long wait_duration_milliseconds = 50000;

  /**
   * Pinged in insertion order; a node added twice is pinged twice per pass.
   */
  private java.util.ArrayList<SnmpTreeNode> nodes = new ArrayList();

  /**
   * Constructor
   **/
  public SnmpNodeIndipendentPing()
  {
    if(debug_Active==true)
      System.out.println("SnmpNodeIndipendentPing - Constructor");
  }

  public void add(SnmpTreeNode x)
  {
    nodes.add(x);
  }

  public void start()
  {
    if(debug_Active==true)
      System.out.println("SnmpNodeIndipendentPing - Start");
    if (thisThread == null)
    {
      thisThread = new Thread(this,"fooThreadName");
      thisThread.start();
    }
  }

  public void run()
  {
    if(debug_Active==true)
      System.out.println("SnmpNodeIndipendentPing - Run");
    try
    {
      mainFlow();
      if(debug_Active==true)
        System.out.println("SnmpNodeIndipendentPing - Exited from MainFlow/Run");
    }
    catch(IOException ioe)
    {
      System.err.println("SnmpNodeIndipendentPing - Run/Error");
    }
  }

  public void stop()
  {
    if(debug_Active==true)
      System.out.println("SnmpNodeIndipendentPing - Stop");
    if (thisThread != null)
    {
      // not Thread.stop(): killed inside snmp4j or a class initializer it would break them for the whole program
      thisThread.interrupt();
      thisThread = null;
    }
  }

  public synchronized void mainFlow() throws IOException
  {
    if(debug_Active==true)
      System.out.println("SnmpNodeIndipendentPing - Entering into MainFlow");

    while(true)
    {
      if (thisThread == null) return;
      // With no nodes, pause and then loop again to recheck the list.
      if (nodes.isEmpty())
      {
        try
        {
          wait(wait_duration_milliseconds);
        } catch (InterruptedException e) {
          return;
        }
      }
      for (SnmpTreeNode xNode: nodes)
      {
        if(debug_Active==true)
          System.out.println("SnmpNodeIndipendentPing - Esecuzione fra i wait()");

        SNMPPing snmpPingTest = new SNMPPing(xNode);
        boolean reachable=false;
        long start = System.nanoTime();
        try
        {
          // Any exception leaves reachable false, so a failed ping marks the node unreachable.
          reachable=snmpPingTest.executePing();
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
        catch (InterruptedException ex)
        {
          ex.printStackTrace();
        }
        long finish = System.nanoTime();
        // Nanoseconds to milliseconds with truncation, e.g. 2,900,000 ns gives 2 ms.
        long timeElapsed = (finish - start)/1000/1000;

        // After stop(), the result of a ping that may have been interrupted is not written.
        if (thisThread == null) return;
        xNode.currentConnectionState = reachable;

        if(debug_ShowPingMessagesInConsole==true)
        {
          if (xNode.currentConnectionState)
            System.out.println("SnmpNodeIndipendentPing - PING OK     " + padLeft("(" + timeElapsed + " ms)", 12) + "  " + padLeft(xNode.ip, 20) + "  " + xNode.getName());
          else
            System.err.println("SnmpNodeIndipendentPing - PING FAILED " + padLeft("(" + timeElapsed + " ms)", 12) + "  " + padLeft(xNode.ip, 20) + "  " + xNode.getName());
        }

        if(debug_Active==true)
          System.out.println("SnmpNodeIndipendentPing - wait before next...");

        try
        {
          // wait releases the monitor; at 50000 ms per node, three nodes take about 150 s per pass
          // plus ping time.
          wait(wait_duration_milliseconds);
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  public static String padRight(String s, int n)
  {
    return String.format("%-" + n + "s", s);
  }

  public static String padLeft(String s, int n)
  {
    // Right-aligns, e.g. padLeft("(3 ms)", 12) adds six leading spaces; longer strings are not
    // truncated.
    return String.format("%" + n + "s", s);
  }
}
