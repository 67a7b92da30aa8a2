/*
 * Adapts a list of LoginUser accounts to the SwingX LoginService contract: authenticate looks for
 * an account whose name and password both match and passes it to ManagerGui.setUser before
 * returning true.
 */
package com.galberio.swing;

import Venus.manager.ManagerGui;

import java.util.Iterator;
import java.util.Vector;

import org.jdesktop.swingx.auth.LoginService;

public class PNGLoginService extends LoginService
{
    Vector<LoginUser> v;
    ManagerGui png;
    public PNGLoginService(Vector<LoginUser> v,ManagerGui png)
    {
        this.v = v;
        this.png = png;
    }
    /**
     * The server argument is not used; the first match in Vector order wins, and false is returned
     * when none matches.
     */
    public boolean authenticate(String name, char[] password, String server)
        throws Exception
    {
        Iterator<LoginUser> i = v.iterator();
        while(i.hasNext())
        {
            LoginUser l = i.next();
            if(l.name.equals(name)&&new String(l.password).equals(new String(password)))
            {
                png.setUser(l);
                return true;
            }
        }
        return false;
    }
}
