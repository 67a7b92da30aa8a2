/*
 * Serializable record of one account: name, home folder, description, password characters and a
 * set of permission flags, all public and mutable. toString returns name, which is how a JComboBox
 * shows each entry.
 */
package com.galberio.swing;

import java.io.Serializable;

public class LoginUser implements Serializable
{
    public String name;
    public String homeFolder;
    public String description;
    /**
     * LoginDialog.login and PNGLoginService.authenticate compare this as a string against the
     * typed password.
     */
    public char[] password;
    public boolean canMonitor;
    public boolean canControl;
    public boolean canDefine;
    public boolean canChange;
    public boolean canShow;
    public boolean canClear;
    public boolean canAdminUser;
    public boolean isAdmin;
    /**
     * The constructor does not set canDelete or canAdd, so both start false until assigned
     * directly.
     */
    public boolean canDelete;
    public boolean canAdd;

    public LoginUser(String name, String homeFolder, String description,
                     char[] password, boolean canMonitor,
                     boolean canControl, boolean canDefine,
                     boolean canChange, boolean canShow,
                     boolean canClear, boolean canAdminUser,
                     boolean isAdmin)
    {
        this.name = name;
        this.homeFolder = homeFolder;
        this.description = description;
        // The array reference itself is stored, so later changes to the caller's array show up
        // here.
        this.password = password;
        this.canMonitor = canMonitor;
        this.canControl = canControl;
        this.canDefine = canDefine;
        this.canChange = canChange;
        this.canShow = canShow;
        this.canClear = canClear;
        this.canAdminUser = canAdminUser;
        this.isAdmin = isAdmin;
    }

    public String toString()
    {
        return name;
    }
}
