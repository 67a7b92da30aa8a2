/*
 * Builds the pages of a UPS web monitor. A desktop page is made by walking an SNMP tree from a
 * home folder down a slash-separated path and placing folder and UPS icons by their stored
 * percentages. A header shows counts of nodes by alarm colour. Per-UPS, status and solar pages
 * come from an Updater. start() creates one thread whose run() calls the base server's start. Each
 * accepted socket then goes through handleRequest to one shared ConnectionThread.
 */
package com.galberio.server.web;

import Venus.UPSnmp;
import Venus.manager.ManagerUI;
import Venus.manager.SnmpTreeNode;

import com.galberio.data.VirtualVUps;
import com.lanrotor.util.ConfigFile;

import java.io.IOException;
import java.net.Socket;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpServer extends BaseServer implements Runnable {

    private Thread thread = null;

    private Updater upd;
    public static byte[] mainPageMM = new byte[14576];
    public static byte[] mainPageTM = new byte[15806];
    public static byte[] mainPageTT = new byte[15863];
    public static byte[] nominalData = new byte[12841];
    public static byte[] sole = new byte[9764];

    UPSnmp upsnmp;

    String charEncoding;

    public static int version = 0;

    public static SnmpTreeNode getRootNode(String homeFolder) {
        return ManagerUI.userDisplayedTree.getNode(homeFolder);
    }
    
     /**
      * Any unknown folder on the path, or an unknown home folder, yields an empty HTML page. The
      * tokenizer skips empty segments, so "a//b/" walks the same folders as "a/b".
      */
     public byte[] getDesktop(String homeFolder,String currentPath) {       
        String shtml,shtmlFolders="",shtmlUPS="";
        
        SnmpTreeNode root = getRootNode(homeFolder);
        StringTokenizer st = new StringTokenizer(currentPath, "/");
        String nextToken = null;
        
        // walk down the folder path; an unknown folder leaves root null
        while (st.hasMoreTokens()) {           
          
           // Checked before taking the next token, so the walk stops at the first folder that is
           // not found.
           if (root==null) break;           
            
           nextToken = st.nextToken();
           
           root=root.moveToChildrenFolder(nextToken);
           
        }
        
        
              
        if (root==null) return "<html><body></body></html>".getBytes();
        
        SnmpTreeNode[] childrenFolder = root.getChildrenFolder();
        Vector<SnmpTreeNode> childrenUPS = root.getChildrenUPS();
        
        
               
        // The page reloads itself every 10 seconds. The node's image is inlined as a base64 JPEG
        // stretched to fill the page.
        shtml="<html><meta http-equiv=\"Refresh\" content=\"10\"><body style=\"background:url(data:image/jpg;base64,"+DesktopLoader.convertTo64(root.img)+");background-size:100% 100%;\">";
         
        for (SnmpTreeNode folder: childrenFolder) {
            
                shtmlFolders=shtmlFolders+"<div onclick=\"location.href='./"+folder.getName()+"';\" onMouseOver=\"this.style.cursor='hand'\" style=\"background:url(data:image/png;base64,";
               // Red wins over yellow, so a folder holding both kinds of alarm shows the emergency
               // icon.
               if (folder.containsRed()) shtmlFolders=shtmlFolders+DesktopLoader.getFolderEmergency();
               else if (folder.containsYellow()) shtmlFolders=shtmlFolders+DesktopLoader.getFolderWarning();
                   else shtmlFolders=shtmlFolders+DesktopLoader.getFolderBlu();
             // Folder coordinates are scaled by 0.852, so percentY 50 gives top:42.6%. The name
             // label sits 4 points lower, at 46.6%.
             shtmlFolders=shtmlFolders+");background-size:100% 100%;width:32px;height:32px;position:absolute;top:"+folder.percentY*0.852f+"%;left:"+folder.percentX*0.852f+"%\"></div>";
            shtmlFolders=shtmlFolders+"<div style=\"position:absolute;top:"+(folder.percentY*0.852f+4f)+"%;left:"+folder.percentX*0.852f+"%\">"+folder.getName()+"</div>";                     
              
        }     
        
        for (SnmpTreeNode ups: childrenUPS) {
              
             // Clicking a UPS leaves this server for the device's own address over plain http.
             shtmlUPS=shtmlUPS+"<div onclick=\"location.href='http://"+ups.getIp()+"';\" onMouseOver=\"this.style.cursor='hand'\" style=\"background:url(data:image/png;base64,";
            
               // Any status other than 0, 2, 3 or 9 (1, for example) gets the normal icon.
               switch (ups.status) {
                   case 0: shtmlUPS=shtmlUPS+DesktopLoader.getUndefined();break; 
                   case 2: shtmlUPS=shtmlUPS+DesktopLoader.getUPSWarning();break;
                   case 3: shtmlUPS=shtmlUPS+DesktopLoader.getUPSEmergency();break;
                   case 9: shtmlUPS=shtmlUPS+DesktopLoader.getUPSCommLost();break;
                   default: shtmlUPS=shtmlUPS+DesktopLoader.getUPSNormal(); 
               }      
               // Unlike folders, UPS coordinates are used unscaled.
               shtmlUPS=shtmlUPS+");background-size:100% 100%;width:32px;height:32px;position:absolute;top:"+ups.percentY+"%;left:"+ups.percentX+"%\"></div>";
               
              shtmlUPS=shtmlUPS+"<div style=\"position:absolute;top:"+(ups.percentY+4f)+"%;left:"+ups.percentX+"%\"></div>";
               
            }
             
        shtml=shtml+shtmlFolders+shtmlUPS+"</body></html>" ;  
        
         // Encoded with the platform default charset.
         return shtml.getBytes();
    }

    public byte[] getHeader(String homeFolder) {
        // Looks up the root node three times, once per count. The labels come from the i18n/ups
        // bundle, and the title links the desktop into the frame named DesktopFrame.
        return ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\"><meta http-equiv=\"Refresh\" content=\"10\"><title>PowerNETGuard welcome</title><style type = \"text/css\">td{border-style:ridge; border-width:0; background-repeat: repeat-x; background-position: center; }</style></head><body bgcolor=#FFFFFF>"
                + "<div align=center><p><h1><a href=\"../v5/desktop/\" target=\"DesktopFrame\">PowerNETGuard UPS web monitor</a></h1></p><table width=500><tr><td><img src=img/commlost.png> " + HttpServer.getRootNode(homeFolder).howManyBlue() + " Comm lost</td><td><img src=img/emergency.png> " + HttpServer.getRootNode(homeFolder).howManyRed() + " " + ResourceBundle.getBundle("i18n/ups").getString("alarml1") + "/" + ResourceBundle.getBundle("i18n/ups").getString("alarml2") + "</td><td><img src=img/warning.png> " + HttpServer.getRootNode(homeFolder).howManyYellow() + " " + ResourceBundle.getBundle("i18n/ups").getString("alarml3") + "</td></tr></table></body></html>").getBytes();
    }

    public byte[] getMainPage(SnmpTreeNode ups) {
        return upd.updatePage(ups);
    }

    public byte[] getSolarPage() {
        return upd.updateSolarPage();
    }

    public byte[] getStatusPage(SnmpTreeNode ups) {
        return upd.updateNominalPage(ups);
    }

    /**
     * Setting the static version affects every instance. If jupsmon.ini cannot be read, the stack
     * trace is printed and charEncoding stays null.
     */
    public HttpServer(UPSnmp upsnmp, int version) {
        HttpServer.version = version;
        this.upsnmp = upsnmp;
        ConfigFile configFile;

        upd = new Updater();
        try {
            configFile = new ConfigFile("jupsmon.ini");
            this.charEncoding = configFile.getProperty("Network", "WEBcharencoding");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The VirtualVUps argument is not kept, and upsnmp stays null, so only the Updater-backed
     * pages and the fixed encoding are set up.
     */
    public HttpServer(VirtualVUps vu) {
        upd = new Updater();
        this.charEncoding = "windows-1252";
    }

    @Override
    public void start() {
        // Ensures at most one server thread per instance on repeated calls.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * One instance is reused for every connection.
     */
    private ConnectionThread connectionThread = new ConnectionThread();

    @Override
    protected void handleRequest(Socket client) {

        // run() is called directly, so the request is handled on the calling thread rather than a
        // new one.
        connectionThread.setConnection(client, this);
        connectionThread.run();

    }

    @Override
    public synchronized void run() {
        // Runs the base server's start on this thread while holding this object's monitor.
        super.start();
    }

}
