/*
 * Keeps a full tree model, searched by node name, and a displayed model whose root node alone,
 * within that model, ends with objectType 1.
 */
package Venus.manager;

import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;

public class UserDisplayedTree {

    DefaultTreeModel root;
    DefaultTreeModel displayed;

    public DefaultTreeModel getRootJTree(){
	return root;
    }

    public DefaultTreeModel getDisplayedJTree(){
	return displayed;
    }

    public void setRootJTree(DefaultTreeModel root){
	this.root=root;
    }

    public void setDisplayedJTree(DefaultTreeModel displayed){
	this.displayed=displayed;
	// Clear objectType 1 from every node of the new model first, so a previously marked node loses
	// the mark.
	Enumeration<SnmpTreeNode> e=((SnmpTreeNode)displayed.getRoot()).preorderEnumeration();
	while(e.hasMoreElements()){
	    SnmpTreeNode s=e.nextElement();
	    if (s.objectType==1) s.objectType=0;
	}
	((SnmpTreeNode)displayed.getRoot()).objectType=1;
    }

    public SnmpTreeNode getNode(String nome){
	// Preorder walk returns the first match, or null.
	Enumeration<SnmpTreeNode> e=((SnmpTreeNode)root.getRoot()).preorderEnumeration();
	while(e.hasMoreElements()){
	    SnmpTreeNode s=e.nextElement();
	    if (s.getName().equals(nome)) return s;
	}
	return null;
    }
}
