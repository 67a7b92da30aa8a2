/*
 * Preferences panel for alarm email notifications. It keeps one recipient list per alarm level,
 * indexed by the selected entry of the alarm level combo, and lets the user add, add to all
 * levels, edit or remove entries through PrefEmailInputDialog. It also edits the SMTP settings and
 * the subject and message templates. okButton copies the values into the shared ActionHandler and
 * writes them in a fixed order to ConfigEmail.xml. Both load methods read that order back, drop
 * empty recipients, and fall back to defaults when the last three values are missing. The test
 * button fills the template placeholders with sample values and sends one message per recipient
 * shown in the list.
 */
package Venus.manager;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.email.EmailMessager;
import com.galberio.swing.ActionHandler;
import com.galberio.swing.JPrefPanel;
import com.lanrotor.util.ConfigFile;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PrefEmail extends JPrefPanel {

/**
 * Diagnostic switches: debug_TrapAlarms prints combo selection changes; debug_Active prints
 * test-send parameters and dumps the device tree when the fields dialog opens.
 */
static boolean debug_Active = false;
static boolean debug_TrapAlarms = false;

private ActionHandler ah;
/**
 * Recipient lists, one per alarm level; slot i belongs to combo index i. The test send takes the
 * text before the first "|" of each entry as the address. After okButton or load, ah.alemail
 * refers to this same array, so later add, edit or remove calls also change the lists seen through
 * ah.
 */
private Vector<String>[] al=new Vector[7];
/**
 * Shows only the list for the alarm level currently selected in jc; each handler that changes al
 * calls setListData again to refresh it.
 */
private JList jList2=new JList();
private JComboBox authentication;
private JLabel labelSmtpPort;
private JTextField smtpPort;


private JTextField jTextFieldServer= new JTextField();
private JTextField jTextFieldSender= new JTextField();
/**
 * Alarm level selector, built from ActionHandler.gravity; its selected index picks the slot of al
 * that is shown and edited.
 */
private JComboBox jc= new JComboBox(ActionHandler.gravity);
private JTextField username = new JTextField();
private JPasswordField password = new JPasswordField();
private JTextField customEmailSubject = new JTextField();
private JLabel customEmailMessageLabel = new JLabel("Email message: ");
private JTextArea customEmailMessage = new javax.swing.JTextArea(4,10);
/**
 * Wraps the message area so a long template scrolls inside the form.
 */
private  JScrollPane customEmailMessageContainter = new javax.swing.JScrollPane(customEmailMessage);

	
	
	/**
	 * Curly-brace tokens are placeholders; the test send replaces them through
	 * ReplaceEmailFields_Test. The message uses CRLF line breaks, the same form load produces from
	 * the stored placeholder tokens.
	 */
	public static final String DEFAULT_EMAIL_SUBJECT = "UPS alarm notification from {DEVICE_NAME}";
	public static final String DEFAULT_EMAIL_MESSAGE = "The following alarm condition has been detected:\r\n{ALARM_CONDITION}\r\nfrom device:\r\n{DEVICE_NAME}/{DEVICE_IP}\r\nwith given description\r\n{DEVICE_DESCRIPTION}\r\n\r\n\r\n---PowerNETGuard\r\n";
	/**
	 * Port used when the saved file holds no port value; the port field starts at the same text.
	 */
	public static final String DEFAULT_EMAIL_PORT = "25";

	
    public String getName() {
	return "Email";
    }

    /**
     * Tree path choices handed to the recipient dialog: "* (All)" first, then the paths from
     * CollectAllNodesFromTree. It is filled once, at the end of the constructor.
     */
    private Vector<String> stringVector_AllNodesInTree = new Vector<>();


    /**
     * Builds the form and wires every button. The al vectors are created first, because the combo
     * listener and the list handlers index into them. The device tree is walked at the end so that
     * the path list exists before any add or edit dialog can open.
     */
    PrefEmail(ActionHandler ah, final UserDisplayedTree userDisplayedTree) {
	this.ah=ah;
	for(int i=0;i<al.length;i++)
	    al[i]=new Vector<String>();
	// Each change of alarm level swaps the list data to that level's vector, so the add, remove
	// and edit handlers act on the list the user sees.
	jc.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
		if(debug_TrapAlarms) System.out.println("MY_DEBUG: jc.getSelectedIndex() = "+jc.getSelectedIndex());
		if(debug_TrapAlarms) System.out.println("MY_DEBUG: al[jc.getSelectedIndex()] = "+al[jc.getSelectedIndex()]);
		jList2.setListData(al[jc.getSelectedIndex()]);
	    }});
	JScrollPane jScrollPane2= new JScrollPane();
        jScrollPane2.setPreferredSize(new Dimension(1000, 120));
	jScrollPane2.setViewportView(jList2);
	TabListCellRenderer renderer=new TabListCellRenderer();
	jList2.setCellRenderer(renderer);
	// Show Authentication Combo
	authentication = new JComboBox(new String [] {"SMTP", "SMTP-AUTH","Extended MAPI","SMTP-SSL","SMTP-TLS"});

	// Show label and field for smpt Port
	labelSmtpPort = new JLabel("Port:", JLabel.RIGHT);
	
	smtpPort = new JTextField("25");

	JButton  jButton3 = new JButton(ResourceBundle.getBundle("i18n/ups").getString("add"));
	jButton3.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){jButton3ActionPerformed();}});

	JButton  jButton4 = new JButton(ResourceBundle.getBundle("i18n/ups").getString("remove"));
	jButton4.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){jButton4ActionPerformed();}});
	
	JButton  jButton5 = new JButton(ResourceBundle.getBundle("i18n/ManagerBundle").getString("addall"));
	jButton5.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){addAllActionPerformed();}});
	
	JButton  jButton6 = new JButton(ResourceBundle.getBundle("i18n/ups").getString("edit"));
	jButton6.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent evt){editActionPerformed();}});
	
	customEmailMessageLabel.setVerticalTextPosition(JLabel.TOP);
	customEmailMessage.setLineWrap(true);
	JButton testB = new JButton(ResourceBundle.getBundle("i18n/ups").getString("test1"));
	// Test send. It needs a server name, even for Extended MAPI. It builds the subject and message
	// once, then sends to each entry of the list currently shown. With an empty list nothing is
	// sent and no message is shown.
	testB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
            String testEmailSubject = "";
            String testEmailMessage = "";
	        String sMailTo = "";
	        
            if (jTextFieldServer.getText().length()==0) {
                JOptionPane.showMessageDialog(null, "Please specify SMTP Server parameter");
            } else {
            	// The subject gets a test marker. The message is turned into placeholder form
            	// before the fields are filled and back into CRLF after, so "a\nb" ends up as
            	// "a\r\nb".
            	testEmailSubject = customEmailSubject.getText() + " - THIS IS A TEST";
            	testEmailMessage = customEmailMessage.getText();
            	testEmailMessage = ManageLineBreaks_CrLf_to_NewLinePlaceHolder(testEmailMessage);
            	
            	testEmailSubject = ReplaceEmailFields_Test(testEmailSubject);
            	// Line breaks are removed from the subject after substitution, so a multi-line
            	// subject becomes a single line.
            	testEmailSubject = RemoveLineBreaks(testEmailSubject);
            	testEmailMessage = ReplaceEmailFields_Test(testEmailMessage);
            	testEmailMessage = ManageLineBreaks_NewLinePlaceHolder_to_CrLf(testEmailMessage);
            	
            	String sMailCombo = "";
            	
		        for (int i = 0; i < jList2.getModel().getSize(); i++) {
		        	sMailCombo = jList2.getModel().getElementAt(i).toString();
		        	String[] emailCombo_SplitArray;
		        	// The recipient address is the part before the first "|"
		        	emailCombo_SplitArray = sMailCombo.split(Pattern.quote("|"));
				if (emailCombo_SplitArray.length > 0)
					sMailTo = emailCombo_SplitArray[0];
		        	
	            	// Extended MAPI passes only sender, recipient, subject and message; server,
	            	// port and credentials are not used on this path.
	            	if(authentication.getSelectedIndex() == 2)   {// Case Ectended-MAPI
	            		EmailMessager myEmailMessager = new EmailMessager();
	    		         myEmailMessager.sendEmail(jTextFieldSender.getText(), sMailTo, testEmailSubject, testEmailMessage);
	            	} else {
		            	if(debug_Active) System.out.println("authentication.getSelectedIndex(): "+authentication.getSelectedIndex());
		            	if(debug_Active) System.out.println("smtpPort.getText(): "+smtpPort.getText());
		            	EmailMessager myEmailMessager = new EmailMessager();
		            	// The SMTP variants pass the authentication index, the port as text, the
		            	// server and the credentials, and EmailMessager chooses the protocol from
		            	// the index.
		            	myEmailMessager.sendEmail(authentication.getSelectedIndex(), smtpPort.getText(), jTextFieldServer.getText(),  jTextFieldSender.getText(), sMailTo, testEmailSubject, testEmailMessage, username.getText(), password.getText());
	            	}
		        }
            }
	    }});
	
	// Shows the list of placeholders the templates may use. When debug_Active is set, it also
	// dumps the device tree in both printed and collected form.
	JButton showFieldsForEmail = new JButton(new String("(...Fields...)"));
	showFieldsForEmail.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    	String textAllFieldsAvailable = "Fields available:";
	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {ALARM_CONDITION} = (Alarm) Name for Alarm condition";
	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {GRAVITY} = (Alarm) Alarm level gravity";
	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {DEVICE_NAME} = Name of the Device";
	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {DEVICE_IP} = IP address of the Device";
	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {DEVICE_DESCRIPTION} = Description given for device";

	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {TREE_PARENT_PATH} = (Tree) Parent Path of the Device in the tree";
	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {TREE_PATH} = (Tree) Path of the Device in the tree";


	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {HH} = (Time) Hour of the event";
	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {MM} = (Time) Minute of the event";
	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {SS} = (Time) Seconds of the event";

	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {DAY} = (Date) Day of the event";
	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {MONTH} = (Date) Month of the event";
	    	textAllFieldsAvailable = textAllFieldsAvailable + "\n   {YEAR} = (Date) Year of the event";
			textAllFieldsAvailable = textAllFieldsAvailable + "\n";

			// The root node is looked up by the display text of the JTree root.
			SnmpTreeNode rootTreeNode = userDisplayedTree.getNode(userDisplayedTree.getDisplayedJTree().getRoot().toString());
			if(debug_Active) {
				System.out.println("Root = "+rootTreeNode.toString());
				PrintAllNodesFromTree(rootTreeNode, "");
			}

			if(debug_Active) {
				Vector<String> stringVector_AllNodesInTree = new Vector<>();
				stringVector_AllNodesInTree.add("* (All)");
				CollectAllNodesFromTree(rootTreeNode, "", stringVector_AllNodesInTree);
				for (String strOut : stringVector_AllNodesInTree) {
					System.out.println("+" + strOut);
				}
			}

	    	JOptionPane.showMessageDialog(null, textAllFieldsAvailable, "PowerNETGuard", JOptionPane.INFORMATION_MESSAGE);
	    }});
	
	// Restores both templates to the defaults and moves the caret to the top so the message opens
	// at its first line.
	JButton resetSubjectMessageToDefault = new JButton(new String("Reset subject  & message"));
	resetSubjectMessageToDefault.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	    	customEmailSubject.setText(DEFAULT_EMAIL_SUBJECT);
	    	customEmailMessage.setText(DEFAULT_EMAIL_MESSAGE);
	    	customEmailMessage.setCaretPosition(0);
	    }});

	// Eight columns with pixel widths: four field columns separated by gap columns. The span
	// arguments of append count gap columns too, so a span of 5 runs from the third column to the
	// end of the row.
	FormLayout layout = new FormLayout("112,10,113,10,123,10,123,0");
	DefaultFormBuilder builder = new DefaultFormBuilder(layout);
	builder.setDefaultDialogBorder();
	builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("alarmlevel"),jc,6);
	builder.nextLine();
	builder.appendSeparator(ResourceBundle.getBundle("i18n/ups").getString("email"));
	builder.nextLine();
	builder.append(jScrollPane2,7);
	builder.nextLine();
	builder.append(jButton3);
        builder.append(jButton5);
	builder.append(jButton4);
	builder.append(jButton6);
	builder.nextLine();
	builder.append(ResourceBundle.getBundle("i18n/ups").getString("smtpsender"),jTextFieldSender, 5);
	builder.nextLine();
	builder.append(ResourceBundle.getBundle("i18n/ups").getString("smtpserver"),jTextFieldServer, 5);
	// Field for Authentication
	builder.nextLine();
	builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("authentication"),authentication, 1);
	// Field for port
	builder.append(labelSmtpPort, 1);
	builder.append(smtpPort, 1);
	
	builder.nextLine();
	builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("username"),username, 5);
	builder.nextLine();
	builder.append(ResourceBundle.getBundle("i18n/ManagerBundle").getString("password"),password, 5);
	builder.nextLine();
	builder.append("Email Subject:", customEmailSubject, 5);
	builder.nextLine();
	builder.append(customEmailMessageLabel);
	builder.append(customEmailMessageContainter, 5);
	builder.nextLine();
    builder.append(showFieldsForEmail);
	builder.append(resetSubjectMessageToDefault, 3);
	builder.append(testB);
	setAutoscrolls(true);
	add(builder.getPanel());
	
	// Builds the tree path choices used by the add and edit dialogs; see CollectAllNodesFromTree.
	SnmpTreeNode rootTreeNode = userDisplayedTree.getNode(userDisplayedTree.getDisplayedJTree().getRoot().toString());
	stringVector_AllNodesInTree.add("* (All)");
	CollectAllNodesFromTree(rootTreeNode, "", stringVector_AllNodesInTree);
	}

	/**
	 * Debug twin of CollectAllNodesFromTree that prints each path instead of storing it.
	 */
	public void PrintAllNodesFromTree(SnmpTreeNode nodeToExamine, String prefixName) {
		String currentTreeNodePath = "";

		// A node named "Network:" adds nothing to the prefix, so its children's paths start at
		// their own names.
		if (nodeToExamine.getName().equals("Network:") == false) {
			currentTreeNodePath = prefixName + nodeToExamine.getName() + "/";
			System.out.println(currentTreeNodePath);
		}

		for (SnmpTreeNode childF : nodeToExamine.getChildrenUPS()) {
			System.out.println(currentTreeNodePath + childF.getName());
		}

		for (SnmpTreeNode childF : nodeToExamine.getChildrenFolder()) {
			PrintAllNodesFromTree(childF, currentTreeNodePath);
		}
	}


	/**
	 * Depth-first walk. Each folder adds "prefix + name/", each UPS child adds "prefix + name"
	 * with no trailing slash, and then the walk recurses into subfolders with the longer prefix.
	 * Example: a root "Network:" holding folder "Building T" with UPS "UPS1" yields "Building T/"
	 * and then "Building T/UPS1".
	 */
	public void CollectAllNodesFromTree(SnmpTreeNode nodeToExamine, String prefixName, Vector<String> stringVector_AllNodesInTree) {
		String currentTreeNodePath = "";

		if (nodeToExamine.getName().equals("Network:") == false) {
			currentTreeNodePath = prefixName + nodeToExamine.getName() + "/";
			stringVector_AllNodesInTree.add(currentTreeNodePath);
		}

		for (SnmpTreeNode childF : nodeToExamine.getChildrenUPS()) {
			stringVector_AllNodesInTree.add(currentTreeNodePath + childF.getName());
		}

		for (SnmpTreeNode childF : nodeToExamine.getChildrenFolder()) {
			CollectAllNodesFromTree(childF, currentTreeNodePath, stringVector_AllNodesInTree);
		}
	}

    /**
     * Applies the panel to ah and saves it. The writes must stay in the order the load methods
     * read: lists, server, sender, authentication index, username, password, subject, message,
     * port. The last three are read with fallbacks, so a new value belongs at the end. Only
     * FileNotFoundException is caught; in that case ah has already been updated but nothing is
     * saved.
     */
    public void okButton() {
	ah.alemail=al;
	ah.smtp=jTextFieldServer.getText();
	ah.sender=jTextFieldSender.getText();
	ah.emailautentication=authentication.getSelectedIndex();
	ah.emailusername=username.getText();
	ah.emailpassword=password.getText();
	ah.customEmailSubject=customEmailSubject.getText();
	ah.customEmailMessage=customEmailMessage.getText();
	ah.emailPort=smtpPort.getText();
	try {
	 XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new  	                         FileOutputStream(ConfigFile.defPath+"ConfigEmail.xml")));
	 	e.writeObject(al);
		e.writeObject(jTextFieldServer.getText());
		e.writeObject(jTextFieldSender.getText());
		// Save authentication Index
		e.writeObject(authentication.getSelectedIndex());
		e.writeObject(username.getText());
		e.writeObject(password.getText());
		e.writeObject(customEmailSubject.getText());
		// The message is saved in placeholder form, with line breaks replaced by tokens; the
		// loaders turn the tokens back into CRLF.
		e.writeObject(ManageLineBreaks_CrLf_to_NewLinePlaceHolder(customEmailMessage.getText()));
		// Save SMTP Port
		e.writeObject(smtpPort.getText());
		e.close();
	} catch (FileNotFoundException e) {e.printStackTrace();}
    }

    /**
     * Nothing is reverted here: the fields keep their edits and ah keeps the last applied values.
     */
    public void cancelButton(){}
    
    /**
     * Static copy of the warning, for the static load, which has no panel instance; it is shown
     * once for each empty entry removed.
     */
    public static void Static_AlertMessage_EmailRecipientEmpty(){
		String msg = "Warning/Configuration Data: found empty recipient email set in the Email Preferences.\n" +
				" An empty email recipient has been found in a list: now it is  temporarily removed.\n" +
				" Please check email recipients set in the lists and Save the configuration again.";
		JOptionPane.showMessageDialog(null, msg, "PowerNETGuard", JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Warning used by the instance load; shown once for each empty recipient removed.
     */
    public void NonStatic_AlertMessage_EmailRecipientEmpty(){
		String msg = "Warning/Configuration Data: found empty recipient email set in the Email Preferences.\n" +
				" An empty email recipient has been found in a list: now it is  temporarily removed.\n" +
				" Please check email recipients set in the lists and Save the configuration again.";
		JOptionPane.showMessageDialog(null, msg, "PowerNETGuard", JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Fills ah straight from the file without building the panel. The array is extended to seven
     * slots and any null slot gets an empty vector. Empty recipient strings are dropped with a
     * warning. A missing file or a failure on any of the first six values stops the load, and any
     * values already read stay set in ah.
     */
    public static void load(ActionHandler ah) {
		try {
		 XMLDecoder d = new  XMLDecoder(new BufferedInputStream(new 	                          FileInputStream(ConfigFile.defPath+"ConfigEmail.xml")));
		 ah.alemail=(Vector[])d.readObject();
		 String sEmail;
		 
		 //Static check for blank emails
		 if(ah.alemail.length<7) ah.alemail=Arrays.copyOf(ah.alemail, 7);
		 for(int ia=0;ia<7;ia++) {
			 if(ah.alemail[ia]==null) ah.alemail[ia]=new Vector<String>();
			 // Walks each list backwards so that removing an element does not shift entries still
			 // to be visited.
			 for(int ib=ah.alemail[ia].size()-1;ib>=0;ib--) {
				 	sEmail = ah.alemail[ia].get(ib).toString();
				 	if (sEmail.length() == 0) {
				 		ah.alemail[ia].remove(ib);
				 		Static_AlertMessage_EmailRecipientEmpty();
				 	}
			 }
		 }
			
		 ah.smtp=(String)d.readObject();
		 ah.sender=(String)d.readObject();
		 
		 ah.emailautentication=(Integer)d.readObject();
		 ah.emailusername=(String)d.readObject();
		 ah.emailpassword=(String)d.readObject();

			// XMLDecoder.readObject throws once the file has no more objects, so a file that ends
			// after the password takes the default subject, message and port.
			try {
				ah.customEmailSubject = (String)d.readObject();
			} catch (Exception e) {
				ah.customEmailSubject = DEFAULT_EMAIL_SUBJECT;
			}

			try {
				ah.customEmailMessage = (String)d.readObject();
				// Turns the stored placeholder tokens back into CRLF line breaks.
				ah.customEmailMessage = ManageLineBreaks_NewLinePlaceHolder_to_CrLf(ah.customEmailMessage);
			} catch (Exception e) {
				ah.customEmailMessage = DEFAULT_EMAIL_MESSAGE;
			}
			try {
				// Read Smtp Port
				ah.emailPort=(String)d.readObject();
			}catch (Exception e) {
				ah.emailPort = DEFAULT_EMAIL_PORT;
			}
		 d.close();
		}catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Loads the file into the panel and then copies the panel's values into ah, the same way
     * okButton does but without writing the file. Any exception in the first six reads stops the
     * rest of the load, including the copy into ah.
     */
    public void load() {
	try {
	 XMLDecoder d = new  XMLDecoder(new BufferedInputStream(new 	                          FileInputStream(ConfigFile.defPath+"ConfigEmail.xml")));
		al=(Vector[])d.readObject();
		
		// Pad to seven groups when the file holds fewer
		if(al.length<7 || al[6]==null){
			// The array is extended to seven slots, and slot 6 gets an empty vector when it is
			// missing.
			al = Arrays.copyOf(al, 7);
			al[6]=new Vector<String>();
		}
		
		String sEmail;
		for(int ia=0;ia<7;ia++) {
			for(int ib=al[ia].size()-1;ib>=0;ib--) {
				sEmail = al[ia].get(ib);
				if (sEmail.length() == 0) {
					al[ia].remove(ib);
					NonStatic_AlertMessage_EmailRecipientEmpty();
				}
			}
		}
		
		// Shows group 0 whatever alarm level the combo currently shows.
		jList2.setListData(al[0]);
		jTextFieldServer.setText((String)d.readObject());
		jTextFieldSender.setText((String)d.readObject());
		// Read Authenticate Index
		authentication.setSelectedIndex((Integer)d.readObject());
		username.setText((String)d.readObject());
		password.setText((String)d.readObject());
			try {
				customEmailSubject.setText((String)d.readObject());
			} catch (Exception e) {
				customEmailSubject.setText(DEFAULT_EMAIL_SUBJECT);
			}

			try {
				customEmailMessage.setText(ManageLineBreaks_NewLinePlaceHolder_to_CrLf((String)d.readObject()));
			} catch (Exception e) {
				customEmailMessage.setText(DEFAULT_EMAIL_MESSAGE);
			}
			// read SMTP Port
			try {
				smtpPort.setText((String)d.readObject());
			} catch (Exception e) {
				smtpPort.setText(DEFAULT_EMAIL_PORT);
			}
			ah.alemail=al;
			ah.smtp=jTextFieldServer.getText();
			ah.sender=jTextFieldSender.getText();
			ah.emailautentication=authentication.getSelectedIndex();
			ah.emailusername=username.getText();
			ah.emailpassword=password.getText();
			ah.customEmailSubject=customEmailSubject.getText();
			ah.customEmailMessage=customEmailMessage.getText();
			ah.emailPort=smtpPort.getText();
			d.close();
		}catch(Exception e) {e.printStackTrace();}	
	}
    
    /**
     * Add: the dialog starts empty and offers the tree paths. A null result means the dialog was
     * cancelled and is ignored; an empty result is refused with a warning. Duplicate entries are
     * accepted.
     */
    private void jButton3ActionPerformed() {
    	String email = PrefEmailInputDialog.showInputDialog("", stringVector_AllNodesInTree);
		if(email!=null) {
			if(email.length()>0) {
				al[jc.getSelectedIndex()].addElement(email);
				jList2.setListData(al[jc.getSelectedIndex()]);
			}
			else {
				JOptionPane.showMessageDialog(null, "Email recipient left empty: operation ignored.", "PowerNETGuard", JOptionPane.WARNING_MESSAGE);
			}
		}
    }
    
    /**
     * Appends the same entry to every slot of al, not only the shown level, and then refreshes the
     * list on view.
     */
    private void addAllActionPerformed() {
    	String email = PrefEmailInputDialog.showInputDialog("", stringVector_AllNodesInTree);
		if(email!=null) {
			if(email.length()>0) {
				for (int i = 0; i< al.length; i++) {
				al[i].addElement(email);
				}
				jList2.setListData(al[jc.getSelectedIndex()]);
			}
			else {
				JOptionPane.showMessageDialog(null, "Email recipient left empty: operation ignored.", "PowerNETGuard", JOptionPane.WARNING_MESSAGE);
			}
		}
    }
    
   /**
    * Edit: needs a selected row. It opens the dialog with that row's text and replaces the row in
    * place, so the entry keeps its position.
    */
   private void editActionPerformed() {
		if(jList2.getSelectedIndex()==-1) return;
		String email = PrefEmailInputDialog.showInputDialog(al[jc.getSelectedIndex()].get(jList2.getSelectedIndex()), stringVector_AllNodesInTree);
		if(email!=null) {
			if(email.length()>0){
				al[jc.getSelectedIndex()].set(jList2.getSelectedIndex(), email);
				jList2.setListData(al[jc.getSelectedIndex()]);
			}
			else {
				JOptionPane.showMessageDialog(null, "Email recipient left empty: operation ignored.", "PowerNETGuard", JOptionPane.WARNING_MESSAGE);
			}
		}
    }
    
    /**
     * Removes by value: the first entry equal to the selected text is taken out. With no selection
     * nothing is removed, but the list is still refreshed.
     */
    private void jButton4ActionPerformed() {
		String s=(String)jList2.getSelectedValue();
		if(s!=null)al[jc.getSelectedIndex()].removeElement(s);
		jList2.setListData(al[jc.getSelectedIndex()]);
	}
    
    /**
     * Fills every template field with fixed sample values, except the time and date fields, which
     * use the current clock. The field {MM} takes minutes (pattern "mm") and {MONTH} takes the
     * month (pattern "MM"); at 14:05:09, "{HH}:{MM}:{SS}" becomes "14:05:09".
     */
    private String ReplaceEmailFields_Test(String stringInput) {
 	   
 	   String stringOutput = stringInput;

 	   stringOutput = stringOutput.replace("{ALARM_CONDITION}", "Test Email Alarm");
 	   stringOutput = stringOutput.replace("{DEVICE_NAME}", "Test UPS");
 	   stringOutput = stringOutput.replace("{DEVICE_IP}", "1.2.3.4");
 	   stringOutput = stringOutput.replace("{DEVICE_DESCRIPTION}", "This is a UPS device");
 	   
		   DateFormat dateFormat_HH = new SimpleDateFormat("HH");
		   DateFormat dateFormat_MM = new SimpleDateFormat("mm");
		   DateFormat dateFormat_SS = new SimpleDateFormat("ss");
		   
		   DateFormat dateFormat_DAY = new SimpleDateFormat("dd");
		   DateFormat dateFormat_MONTH = new SimpleDateFormat("MM");
		   DateFormat dateFormat_YEAR = new SimpleDateFormat("yyyy");
		   
		   String now_HH = dateFormat_HH.format(new Date()).toString();
		   String now_MM = dateFormat_MM.format(new Date()).toString();
		   String now_SS = dateFormat_SS.format(new Date()).toString();

		   String now_DAY = dateFormat_DAY.format(new Date()).toString();
		   String now_MONTH = dateFormat_MONTH.format(new Date()).toString();
		   String now_YEAR = dateFormat_YEAR.format(new Date()).toString();
 	   
 	   stringOutput = stringOutput.replace("{HH}", now_HH );
 	  stringOutput = stringOutput.replace("{MM}", now_MM );
 	 stringOutput = stringOutput.replace("{SS}", now_SS );
 	
 	stringOutput = stringOutput.replace("{DAY}", now_DAY );
	stringOutput = stringOutput.replace("{MONTH}", now_MONTH );
	stringOutput = stringOutput.replace("{YEAR}", now_YEAR );
 	   
 	   // The sample tree paths have the shape CollectAllNodesFromTree produces: a parent path
 	   // ending in "/" and a full path to the device.
 	   stringOutput = stringOutput.replace("{TREE_PARENT_PATH}", "Building T/");
 	   stringOutput = stringOutput.replace("{TREE_PATH}", "Building T/UPS MainTest");
 	   stringOutput = stringOutput.replace("{GRAVITY}", "No Alarm");
 	   
       return stringOutput;
    }
    
    
    /**
     * Removes every CR and LF without putting a space in their place, so "a\r\nb" becomes "ab".
     */
    private String RemoveLineBreaks(String stringInput) {
    	String stringOuput = stringInput;
    	stringOuput = stringOuput.replaceAll("\r","").replaceAll("\n", ""); 
    	return stringOuput;
    }
    
    
    /**
     * Each CR and each LF becomes its own token, and two pair-collapsing passes follow. Example:
     * "a\r\nb" gives two tokens, which collapse into one. "a\r\n\r\nb" gives four tokens, which
     * the first pass cuts to two and the second to one. Six tokens, as in the default message's
     * run of three CRLFs, end as two.
     */
    private static String ManageLineBreaks_CrLf_to_NewLinePlaceHolder(String stringInput) {
    	String stringOuput = stringInput;
    	// Each CR and LF becomes a placeholder, then doubled placeholders are collapsed
    	stringOuput = stringOuput.replace("\r", "_#NEWLINE#_").replace("\n", "_#NEWLINE#_");

    	stringOuput = stringOuput.replace("_#NEWLINE#__#NEWLINE#_", "_#NEWLINE#_"); 

    	stringOuput = stringOuput.replace("_#NEWLINE#__#NEWLINE#_", "_#NEWLINE#_"); 
    	return stringOuput;
    }
        
    /**
     * Reverses the token form. Because both CR and LF were tokenised, any line break saved this
     * way comes back as CRLF.
     */
    private static String ManageLineBreaks_NewLinePlaceHolder_to_CrLf(String stringInput) {
    	String stringOuput = stringInput;
    	// Each placeholder becomes a CRLF line break
    	stringOuput = stringOuput.replace("_#NEWLINE#_", "\r\n");
    	return stringOuput;
    }
    
    
}
