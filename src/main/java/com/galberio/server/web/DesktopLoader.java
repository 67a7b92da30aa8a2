/*
 * Preloads a fixed set of images from paths relative to the working directory into a static map of
 * Base64 strings when the class is first initialized, and hands them out through getters keyed by
 * those paths. Each image is decoded with ImageIO and re-encoded as PNG before Base64 encoding, so
 * the cache holds PNG data whatever format the file had. Any image that failed to load makes its
 * getter return null. Two getters pick a green or a blue variant from UPSnmp.USE_GREEN_FOR_OK,
 * read on every call.
 */
package com.galberio.server.web;

import Venus.UPSnmp;

import com.galberio.util.Base64;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class DesktopLoader {
    
     /**
      * Guards only the console traces of the looked-up path and of unreadable images; exceptions
      * are printed whether or not it is set.
      */
     static boolean debug_Active=false;
    
     /**
      * Keys are the exact path strings given to loadImage, so lookups must use the same spelling;
      * the static block fills it before any static getter of this class can run.
      */
     private static Hashtable<String,String> img64cache=new Hashtable<>();
     
     /**
      * Converts nothing: it only looks name up in the cache, so a path never passed to loadImage
      * yields null.
      */
     public static String convertTo64(String name) {
         return img64cache.get(name);
     }
    
     public static String getHomeicon() {
        return img64cache.get("html/v5/home_icon.png");
    }
     
     public static String getLogouticon() {
        return img64cache.get("html/v5/door_exit.png");
    }
     
     public static String getUndefined() {
        return img64cache.get("html/v5/symbol_questionmark.png");
    }
     
     public static String getUPSCommLost() {
        return img64cache.get("html/v5/sign_forbidden.png");
    }
     //Rosso=getFolderEmergency, Giallo=getFolderWarning, Blu/Verde=getFolderBlu
     public static String getFolderBlu() {
         // The flag is read on each call, so changing it switches the icon with no reload.
         if (UPSnmp.USE_GREEN_FOR_OK) return img64cache.get("html/v5/folder_verde.png");  else               
             return img64cache.get("html/v5/folder_blu.png");
    }
     
     public static String getFolderWarning() {
        return img64cache.get("html/v5/folder_giallo.png");
    }
     
     public static String getFolderEmergency() {
        return img64cache.get("html/v5/folder_rosso.png");
    }
    
     public static String getUPSNormal() {
        if (UPSnmp.USE_GREEN_FOR_OK) return img64cache.get("html/v5/bignormal-verde.png");  else 
            return img64cache.get("html/v5/bignormal.png");
    }
     
      public static String getUPSWarning() {
        return img64cache.get("html/v5/bigwarning.png");
    }
      
       public static String getUPSEmergency() {
        return img64cache.get("html/v5/bigemergency.png");
    }
    
           
      public static void loadImage(String name) {
        
        // Only the literal text "null" is skipped; a real null name throws NullPointerException
        // here, outside the try.
        if (name.equals("null")) return;
     
        try {
           
           if (debug_Active)  System.out.println(">>> File cercato in: "+System.getProperty("user.dir")+"/"+name);
                 
           File file = new File(name);
           // Returns null when no registered reader recognises the file, which leads to the else
           // branch; an unreadable file throws instead and lands in the catch.
           BufferedImage image = ImageIO.read(file);          
          
           if (image!=null){
     
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageIO.write(image, "png", os);        
            byte[] data = os.toByteArray();
            // Loading the same name again overwrites the earlier entry.
            img64cache.put(name, Base64.byteArrayToBase64(data));
           }
           else  {
             if (debug_Active)  System.out.println("!!! Errore loadImage() / Non trovata: "+System.getProperty("user.dir")+"/"+name);
           }
        } catch (Exception ex) {
            // The exception is logged and swallowed, so one bad image does not stop the remaining
            // loads in the static block.
            Logger.getLogger(DesktopLoader.class.getName()).log(Level.SEVERE, null, ex);
            System.out.println("!!! Errore loadImage() di: "+System.getProperty("user.dir")+"/"+name);
            
        }
       
        
    }
  
      static {
         // Each load is independent, so the order does not matter; folder.png, warning_folder.png
         // and the irms images have no getter here and are reachable only through convertTo64.
         loadImage("html/v5/home_icon.png");
         loadImage("html/v5/door_exit.png"); 
         loadImage("html/v5/sign_forbidden.png"); //Comm lost
         loadImage("html/v5/folder.png");
         loadImage("html/v5/warning_folder.png");
         loadImage("html/v5/symbol_questionmark.png"); //Undefined
         loadImage("html/v5/folder_rosso.png");
         loadImage("html/v5/folder_blu.png");
         loadImage("html/v5/folder_verde.png");
         loadImage("html/v5/folder_giallo.png");
         loadImage("html/v5/bignormal.png");
         loadImage("html/v5/bignormal-verde.png");
         loadImage("html/v5/bigwarning.png");
         loadImage("html/v5/bigemergency.png");
         loadImage("html/v5/irmsnormal.png");
         loadImage("html/v5/irmswarning.png");
         loadImage("html/v5/irmsemergency.png");        
     }
    
  
}
