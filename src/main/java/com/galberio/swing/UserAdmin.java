package com.galberio.swing;

import com.lanrotor.util.ConfigFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * The users of PowerNETGuard and the holder of its licence.
 * The users are kept in users.p7c beside the settings (ConfigFile.defPath),
 * as the serialized Vector of LoginUser followed by the index of the default user.
 */
public class UserAdmin
{
    /** The administrator the store starts with (password "admin"); the login proposes its name. */
    public static LoginUser root = new LoginUser("admin", "Network:", "Administrator",
                                                 "admin".toCharArray(), true, true, true,
                                                 true, true, true, true, true);
    public static int defaultUserI;
    private static Vector<LoginUser> users;

    /**
     * The constructor flags leave these two out, so root is also allowed to add and delete users;
     * once saved, the stored copy keeps them.
     */
    static
    {
        root.canDelete = true;
        root.canAdd = true;
    }

    /** The users, read from the store the first time; the root user alone while no store exists. */
    @SuppressWarnings("unchecked")
    public static Vector<LoginUser> getLoginUsers()
    {
        // The store is read only once; every later call returns this same Vector, even after a
        // failed read.
        if (users == null)
        {
            users = new Vector<LoginUser>();
            File f = new File(ConfigFile.defPath + "users.p7c");
            if (!f.exists())
            {
                // With no store yet, root is the only user and the default, so the login always
                // has someone to propose.
                users.add(root);
                defaultUserI = 0;
            }
            else
            {
                try
                {
                    ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
                    // The read order (the Vector, then the int) must match the write order in
                    // saveUsers.
                    users.addAll((Vector<LoginUser>) in.readObject());
                    defaultUserI = in.readInt();
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // If readInt fails after the Vector was read, the read users stay and only the
                    // default falls back to index 0. Root is added only when nothing was read.
                    if (users.isEmpty()) users.add(root);
                    defaultUserI = 0;
                }
            }
        }
        return users;
    }

    public static LoginUser getDefaultUser()
    {
        // defaultUserI must index into the users, or elementAt throws
        // ArrayIndexOutOfBoundsException.
        return getLoginUsers().elementAt(defaultUserI);
    }

    /** A copy of the users to edit, apart from the ones in use. */
    @SuppressWarnings("unchecked")
    public static Vector<LoginUser> cloneUser()
    {
        try
        {
            // A serialize and deserialize round trip gives a deep copy, so edits to the returned
            // LoginUsers leave the ones in use untouched. If the copy fails, the caller gets an
            // empty Vector.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(b);
            out.writeObject(getLoginUsers());
            out.close();
            return (Vector<LoginUser>) new ObjectInputStream(
                new ByteArrayInputStream(b.toByteArray())).readObject();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new Vector<LoginUser>();
        }
    }

    /** Puts the edited users in use and writes them to the store. */
    public static void saveUsers(Vector<LoginUser> v, int defaultUser)
    {
        // Loads first, so that the load does not overwrite these edits later.
        getLoginUsers();
        // The same Vector is refilled rather than replaced, so references handed out before see
        // the new users.
        users.clear();
        users.addAll(v);
        // defaultUser must be an index into v.
        defaultUserI = defaultUser;
        try
        {
            // The whole store is rewritten: the Vector, then the default index, in the order
            // getLoginUsers reads them.
            ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(ConfigFile.defPath + "users.p7c"));
            out.writeObject(users);
            out.writeInt(defaultUserI);
            out.close();
        }
        catch (Exception e)
        {
            // If the write fails, the new users stay in use in memory while the file keeps its old
            // content.
            e.printStackTrace();
        }
    }

    // The licence holder. The tree has no licence store and no key scheme
    // (see PremiumLicense): no licence is ever installed, so these answer
    // "no licence" and create nothing.

    public static String getLicense()
    {
        return "";
    }

    public static String getLicensedUser()
    {
        return "";
    }

    public static String getLicensedCompany()
    {
        return "";
    }

    /** 0 starter, 10 premium, 50 enterprise, 70 unlimited, 100 ultimate. */
    public static int getLicenseLevel()
    {
        return 0;
    }
}
