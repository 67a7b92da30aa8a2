package com.galberio.nsio;

/**
 * Allows to classes to receive Messages from com.galberio.nsio.
 */
public interface Messager {

    public void message(String mString);

}
