/*
 * RMI contract through which a client reads the server's tree model, login users, comm-lost flag,
 * loading progress and timeout, and selects an entry by position.
 */
package Venus;

import com.galberio.swing.LoginUser;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

interface RemoteInterface extends Remote {
	public DefaultTreeModel getTreeModel() throws java.rmi.RemoteException;
	public Vector<LoginUser> getLoginUsers() throws java.rmi.RemoteException;
	public void select(int pos) throws java.rmi.RemoteException;
	public boolean getCommlost() throws java.rmi.RemoteException;
	public int getLoadingProgress() throws java.rmi.RemoteException;
	public int getTimeout() throws java.rmi.RemoteException;	
}
