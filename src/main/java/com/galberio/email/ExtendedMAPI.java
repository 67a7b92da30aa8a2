/*
 * Declares three native mail operations that JNI code outside Java must implement.
 */
package com.galberio.email;

public class ExtendedMAPI {

    public native void initMAPI();

    public native boolean sendMail(String mitt, String dest, String subject, String msg);

    public native void closeMAPI();

}
