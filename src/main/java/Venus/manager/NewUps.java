/*
 * Opens a window that collects the settings of a new SNMP-managed device and adds it to the
 * manager as an SnmpTreeNode. initComponents builds every widget, wires its listeners and lays
 * them out with a JGoodies DefaultFormBuilder. It then calls updateValuesObjects so the enabled
 * fields match the initially selected SNMP version. The version, auth-type and priv-type combos
 * turn groups of fields on or off as the user changes them. The Create button runs create, which
 * checks the inputs, maps combo indexes to strings and numbers, builds the node, hands it to the
 * ManagerUI frame and to the MapPane when one was given, and closes the window.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.SNMP.SMI;
import com.galberio.graph.ComboBoxRenderer;
import com.galberio.graph.MapPane;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class display a Frame for add an UPS 
 */
public class NewUps extends javax.swing.JFrame {
    /**
     * Supplies the window title, field labels and button text from the bundle
     * "i18n/ManagerBundle". It is loaded when the instance is created, so a missing bundle or key
     * fails while the form is being built.
     */
    private ResourceBundle loc= ResourceBundle.getBundle("i18n/ManagerBundle");
    /**
     * The Destination address 
     */
    private javax.swing.JTextField jTextFieldAddress;
    
    /**
     * These two radio buttons share the group sport. create reads the port from jsPort only when
     * jRadioOtherport is selected; otherwise it uses 161.
     */
    private javax.swing.JRadioButton jRadioDefaultPort;
    private javax.swing.JRadioButton jRadioOtherport;
    /**
     * Holds the custom agent port and stays disabled until jRadioOtherport is chosen.
     */
    private javax.swing.JSpinner jsPort;
    /**
     * Each item is an Object[] of a label and an icon, drawn by ComboBoxRenderer. create reads
     * only the selected index, not the item itself.
     */
    private javax.swing.JComboBox jcomboType; 
    /**
     * The UPS name
     */
    private javax.swing.JTextField jTextField4;
    /**
     * The Text description 
     */
    private javax.swing.JTextArea jTextarea;
    private javax.swing.JButton createButton;
    private javax.swing.JButton cancelButton;
    /**
     * Makes the two port radio buttons mutually exclusive, so exactly one of them stays selected
     * after the default is set.
     */
    private javax.swing.ButtonGroup sport; 
    /**
     * The frame that receives the new node and refreshes its node pane. create dereferences it
     * without a check, so it must be non-null by the time Create is pressed.
     */
    private ManagerUI f;
    
    /**
     * Optional map that also receives the node. It is null when the window is built with the
     * ManagerUI constructor, and create then skips the map step.
     */
    private MapPane map;
    
    /**
     * Choices in the order SNMPv1, SNMPv2c, SNMPv3. Both create and updateValuesObjects turn the
     * selected index back into these names, so they depend on this order.
     */
    private javax.swing.JComboBox jComboSnmpProtocol;
    /**
     * Community strings used by SNMPv1 and SNMPv2c. They are disabled while SNMPv3 is selected,
     * but create still reads them and stores them in the node.
     */
    private javax.swing.JTextField jTextPub;
    private javax.swing.JTextField jTextPr;
    /**
     * SNMPv3 settings. They are enabled only while SNMPv3 is selected, yet create copies all of
     * them into the node whatever version is chosen.
     */
    private javax.swing.JTextField jTextSnmpUsername;
    private javax.swing.JComboBox jComboSnmpAuthType;
    private javax.swing.JPasswordField jTextSnmpAuthPassword;
    private javax.swing.JComboBox jComboSnmpPrivType;
    private javax.swing.JPasswordField jTextSnmpPrivPassword;
    private javax.swing.JTextField jTextSnmpContextEngineID;
    private javax.swing.JTextField jTextSnmpContextName;
    

    /**
     * Creates new form NewUps
     * @param f The ManagerUI frame
     */
    public NewUps(ManagerUI f) {
        // The title is set before initComponents and f is assigned after it; initComponents never
        // reads f, so this order is harmless.
        setTitle(loc.getString("newsnmpobject"));
        initComponents(); 
        this.f=f;

    }

    /**
     * Creates new form NewUps
     * @param map The Map to which add the node
     */
    public NewUps(MapPane map) {
        setTitle(loc.getString("newsnmpobject"));
        initComponents(); 
        this.map=map;
        // Reaches the owning frame by taking the parent of the map's root pane and casting it to
        // ManagerUI. This constructor therefore needs a MapPane shown directly inside a ManagerUI;
        // a map outside any window gives a null root pane, and any other parent makes the cast
        // throw ClassCastException.
        this.f=(ManagerUI) map.getRootPane().getParent();
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        
        
        jTextFieldAddress = new javax.swing.JTextField(getDefaultRemoteIPAddress());
        jRadioDefaultPort=new javax.swing.JRadioButton(loc.getString("defport"));
        jRadioOtherport=new javax.swing.JRadioButton(loc.getString("cusport"));
        jcomboType = new javax.swing.JComboBox();
        jTextField4=new javax.swing.JTextField(loc.getString("new"));
        jTextarea=new javax.swing.JTextArea(4,1);
        javax.swing.JScrollPane scrollPane=new javax.swing.JScrollPane(jTextarea);

        createButton = new javax.swing.JButton(loc.getString("create"));
        cancelButton = new javax.swing.JButton(loc.getString("cancel"));
        sport=new javax.swing.ButtonGroup();
        
        // Starts at 8085 and steps by 1. The "#" pattern shows the number without grouping
        // separators, so 8085 is not displayed as "8,085".
        jsPort=new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(8085,0, 65536, 1));                  
        jsPort.setEditor(new javax.swing.JSpinner.NumberEditor(jsPort, "#"));
    
        
        String[] snmpProtocolItems = {"SNMPv1", "SNMPv2c", "SNMPv3"};
        jComboSnmpProtocol = new javax.swing.JComboBox<String>(snmpProtocolItems);
        // Changing the version re-runs updateValuesObjects, which swaps between the community
        // fields and the SNMPv3 fields.
        jComboSnmpProtocol.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboSnmpProtocolActionPerformed(evt);
            }
        });
        jTextPub = new javax.swing.JTextField(SMI.PUBLIC);
        jTextPr = new javax.swing.JTextField(SMI.PRIVATE);
        
        
        jTextSnmpUsername = new javax.swing.JTextField(SMI.USERNAME);
        
        String[] snmpAuthTypeItems = {"None", "MD5", "SHA"};
        jComboSnmpAuthType = new javax.swing.JComboBox<String>(snmpAuthTypeItems);
        // Toggles the auth password field according to whether an auth type other than None is
        // selected.
        jComboSnmpAuthType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboSnmpAuthTypeActionPerformed(evt);
            }
        });
        jTextSnmpAuthPassword = new javax.swing.JPasswordField(SMI.AUTH_PASSWORD);
        
        String[] snmpPrivTypeItems = {"None", "DES", "AES128", "AES192", "AES256"};
        jComboSnmpPrivType = new javax.swing.JComboBox<String>(snmpPrivTypeItems);
        // Toggles the privacy password field in the same way, based on the privacy type.
        jComboSnmpPrivType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboSnmpPrivTypeActionPerformed(evt);
            }
        });
        jTextSnmpPrivPassword = new javax.swing.JPasswordField(SMI.PRIV_PASSWORD);
        jTextSnmpContextEngineID = new javax.swing.JTextField(SMI.ENGINE_ID);
        jTextSnmpContextName = new javax.swing.JTextField(SMI.CONTEXT_NAME);
        
        
        sport.add(jRadioDefaultPort);                                                                                                                                                           
        sport.add(jRadioOtherport);                                                                                                                                                             
        
        // The item order fixes the indexes that create maps to object types: 0 is UPS, 1 is EATON,
        // 2 is IRMS. Each icon is loaded as a resource relative to the UPSnmp class.
        jcomboType.addItem(new Object[]{"UPS",new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/ups.png"))});
        jcomboType.addItem(new Object[]{"EATON",new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/ups.png"))});
        jcomboType.addItem(new Object[]{"IRMS",new javax.swing.ImageIcon(UPSnmp.class.getResource("img/32/irms.png"))});
        jcomboType.setRenderer(new ComboBoxRenderer());
        
        
        // The default port starts selected, which matches the spinner being disabled further down.
        // Both radio listeners only switch the spinner's enabled state; create reads the choice
        // later.
        jRadioDefaultPort.setSelected(true);                                                                                                                                                    
        jRadioDefaultPort.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
        jsPort.setEnabled(false);                                                                                                                                                               
        }});                                                                                                                                                                                    
        jRadioOtherport.addActionListener(new ActionListener(){                                                                                                                                  
        public void actionPerformed(ActionEvent e){                                                                                                                                             
        jsPort.setEnabled(true);                                                                                                                                                                
        }});
        
        jsPort.setEnabled(false);  
        
        createButton.addActionListener(new ActionListener(){                                                                                                                                  
        public void actionPerformed(ActionEvent e){   
            create();
        }});
        
        cancelButton.addActionListener(new ActionListener(){                                                                                                                                  
        public void actionPerformed(ActionEvent e){                                                                                                                                             
          // Cancel closes the window without validating or creating anything.
          dispose();
        }});
  
        
    // Three columns: a label column, a 5dlu gap and a field column. The row spec is empty, so
    // DefaultFormBuilder adds rows as components are appended.
    com.jgoodies.forms.layout.FormLayout layout = new com.jgoodies.forms.layout.FormLayout(
		"100dlu, 5dlu, 100dlu",
                ""
		);

    // Create a builder that assists in adding components to the container.
    // Wrap the panel with a standardized border.
    com.jgoodies.forms.builder.DefaultFormBuilder builder = new com.jgoodies.forms.builder.DefaultFormBuilder(layout);
    builder.setDefaultDialogBorder();
    
    // Each labelled append fills the label column and the field column, and the builder wraps to a
    // new row once the last column is used.
    builder.append(loc.getString("name"), jTextField4);
    builder.append(loc.getString("Description"), scrollPane);
    builder.append(loc.getString("type"), jcomboType);

    // Separators split the form into a descriptive part, a connection part and a port part.
    builder.appendSeparator("Connection");
    builder.append(loc.getString("hostname"), jTextFieldAddress);
    builder.append(loc.getString("snmpVersion"), jComboSnmpProtocol);
    builder.append(loc.getString("pubcomm"), jTextPub);
    builder.append(loc.getString("prcomm"), jTextPr);
    builder.append(loc.getString("snmpUsername"), jTextSnmpUsername);
    builder.append(loc.getString("snmpAuthType"), jComboSnmpAuthType);
    builder.append(loc.getString("snmpAuthPassword"), jTextSnmpAuthPassword);
    builder.append(loc.getString("snmpPrivType"), jComboSnmpPrivType);
    builder.append(loc.getString("snmpPrivPassword"), jTextSnmpPrivPassword);
    builder.append(loc.getString("snmpContextEngineId"), jTextSnmpContextEngineID);
    builder.append(loc.getString("snmpContextName"), jTextSnmpContextName);

    builder.appendSeparator("SNMP Port");
    builder.append(jRadioDefaultPort);
    builder.nextLine();
    // Puts the custom-port radio button in the label column and the spinner in the field column of
    // the same row.
    builder.append(jRadioOtherport,jsPort);                                                                                                                                                                                                                                                                                                          
    builder.nextLine();
    
 
    JPanel p= new JPanel();
    p.add(createButton);
    p.add(new JLabel("     "));
    p.add(cancelButton);                                                                                                                                                                           
    // The button panel spans all three columns, so Create and Cancel sit centred under the fields.
    builder.append(p,3); 
            
        
        
        this.getContentPane().add(builder.getPanel());
        this.setResizable(false);
        // Must run after every field exists, because it enables or disables them according to the
        // initial version selection. That selection is index 0, SNMPv1, so the community fields
        // start enabled and every SNMPv3 field starts disabled.
        this.updateValuesObjects();
         
    }

    
    /**
     * Validates in a fixed order: the address first, then, for SNMPv3 only, the username, the auth
     * password and the privacy password. The first failing check marks its field with a red
     * border, shows an error, moves focus there and returns with the window still open. Each
     * passing check restores the look-and-feel's default text field border, which clears a red
     * border left by an earlier attempt.
     */
    private void create(){
        
        // Test the system IP address
        String test_ipv4_device_address = jTextFieldAddress.getText();
        if (test_ipv4_device_address.trim().length() == 0) {
            jTextFieldAddress.setBorder(BorderFactory.createLineBorder(Color.red));
            
            JOptionPane.showMessageDialog(this, "Please type Hostname or IP address", "Target", JOptionPane.ERROR_MESSAGE);
            jTextFieldAddress.requestFocus();
            return;
        } else {
            jTextFieldAddress.setBorder(javax.swing.UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));                                                                                                                                                   
        }
        
        
        // SNMP Protocol only when ipv4 is ok
         String snmpVersion="SNMPv1";
        if (jComboSnmpProtocol.getSelectedIndex() == 0) {
            snmpVersion = "SNMPv1";
        }
        if (jComboSnmpProtocol.getSelectedIndex() == 1) {
            snmpVersion = "SNMPv2c";
        }
        if (jComboSnmpProtocol.getSelectedIndex() == 2) {
            snmpVersion = "SNMPv3";
        }
        //do test only SNMPv3 is selected 
        if (snmpVersion.equals("SNMPv3") ) {
            //test the SNMPv3 username
            String testSnmpv3Username = jTextSnmpUsername.getText();
            // The length is counted without trimming, so a username of three spaces passes. The
            // allowed range is 1 to 32 characters; a 33-character name is rejected by the next
            // check.
            if (testSnmpv3Username.length() < 1) {
                jTextSnmpUsername.setBorder(BorderFactory.createLineBorder(Color.red));
                JOptionPane.showMessageDialog(this, "Username cannot be empty, please set a Username", "SNMP Protocol", JOptionPane.ERROR_MESSAGE);
                jTextSnmpUsername.requestFocus();
                return;
            } else {
                jTextSnmpUsername.setBorder(javax.swing.UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));                                                                                                                                                   
            }
            if (testSnmpv3Username.length() > 32) {
                jTextSnmpUsername.setBorder(BorderFactory.createLineBorder(Color.red));
                JOptionPane.showMessageDialog(this, "Username can be up to 32 chars, please shorten it", "SNMP Protocol", JOptionPane.ERROR_MESSAGE);
                jTextSnmpUsername.requestFocus();
                return;
            } else {
                jTextSnmpUsername.setBorder(javax.swing.UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));                                                                                                                                                   
            }

            String testSnmpv3AuthPass = jTextSnmpAuthPassword.getText();
            // test AuthPassword only if another Auth type is selected : 1=MD5 or 2=SHA
            if (jComboSnmpAuthType.getSelectedIndex()> 0 && testSnmpv3AuthPass.length() < 8) {
                jTextSnmpAuthPassword.setBorder(BorderFactory.createLineBorder(Color.red));
                JOptionPane.showMessageDialog(this, "Authentication Password must be at least 8 chars, please correct", "SNMP Protocol", JOptionPane.ERROR_MESSAGE);
                jTextSnmpAuthPassword.requestFocus();
                return;
            } else {
                jTextSnmpAuthPassword.setBorder(javax.swing.UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));                                                                                                                                                   
            }

            String testSnmpv3PrivPass = jTextSnmpPrivPassword.getText();
            // test PrivPassword only if another Priv type is selected : 1=DES  2=AES128  3=AES192  4=AES256
            if (jComboSnmpPrivType.getSelectedIndex() > 0 && testSnmpv3PrivPass.length() < 8) {
                jTextSnmpPrivPassword.setBorder(BorderFactory.createLineBorder(Color.red));
                JOptionPane.showMessageDialog(this, "Privacy Password must be at least 8 chars, please correct", "SNMP Protocol", JOptionPane.ERROR_MESSAGE);
                jTextSnmpPrivPassword.requestFocus();
                return;
            } else {
                jTextSnmpPrivPassword.setBorder(javax.swing.UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));                                                                                                                                                   
            }
        }
        
        String name = jTextField4.getText();
        // Slashes and backslashes in the name become hyphens; for example "rack/1\a" becomes
        // "rack-1-a". The doubled escaping is a regex that matches one backslash.
        name=name.replaceAll("/", "-");
        name=name.replaceAll("\\\\", "-");
        
        String ip= jTextFieldAddress.getText();
        InetAddress fastIp=null;
        try {
            // Resolves the text as either a host name or a literal address. On
            // UnknownHostException the stack trace is printed, fastIp stays null and the node is
            // still built with it. The raw text is kept separately in ip.
            fastIp= InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        
        String description = jTextarea.getText();
        // 161 and 162 are the standard SNMP agent and trap ports. Only the agent port can be
        // overridden by the spinner; the trap port is always 162.
        int port = 161;
        int trapport = 162;

        String publicComm = jTextPub.getText();
        String privateComm = jTextPr.getText();
        
        String snmpUsername = jTextSnmpUsername.getText();
        String snmpAuthType = "None";
        if (jComboSnmpAuthType.getSelectedIndex() == 0) {
            snmpAuthType = "None";
        }
        if (jComboSnmpAuthType.getSelectedIndex() == 1) {
            snmpAuthType = "MD5";
        }
        if (jComboSnmpAuthType.getSelectedIndex() == 2) {
            snmpAuthType = "SHA";
        }
        String snmpAuthPassword = jTextSnmpAuthPassword.getText();
        
        String snmpPrivType = "None";
        if (jComboSnmpPrivType.getSelectedIndex() == 0) {
            snmpPrivType = "None";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 1) {
            snmpPrivType = "DES";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 2) {
            snmpPrivType = "AES128";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 3) {
            snmpPrivType = "AES192";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 4) {
            snmpPrivType = "AES256";
        }
        String snmpPrivPassword = jTextSnmpPrivPassword.getText();
        String snmpContextEngineID = jTextSnmpContextEngineID.getText();
        String snmpContextName = jTextSnmpContextName.getText();
        

        
        if (jRadioOtherport.isSelected()){                                                                                                                                                            
         // The spinner's SpinnerNumberModel was built from int values, so its value is an Integer
         // and the cast unboxes directly.
         port =((Integer)jsPort.getValue());                                                                                                                                             
        }
        
        // Maps the type index to a number: index 0 gives 10, index 1 gives 11, index 2 gives 12.
        int objectType=10;
        if (jcomboType.getSelectedIndex()==1){
            objectType=11;
        }
        if (jcomboType.getSelectedIndex()==2){
            objectType=12;
        }
        
        // After fastIp, the constructor receives null and a run of zero values, followed by the
        // collected communities, type number and SNMPv3 settings.
        SnmpTreeNode stn=new SnmpTreeNode(name, description, ip, port, trapport, fastIp, null,
                0, 0, 0.0F, 0.0F, 0, 0, 0, 0, publicComm, privateComm, objectType, snmpVersion,
                snmpUsername, snmpAuthType, snmpAuthPassword, snmpPrivType, snmpPrivPassword, snmpContextEngineID, snmpContextName);
        // The node goes to the manager first, then to the map if one exists. The window is
        // disposed before refreshNodePane is called with that same node.
        f.addRielloTreeNode(stn);
        if (map!=null){
            map.addRielloTreeNode(stn);
        }
        this.dispose();
        f.refreshNodePane(stn);
    }
    
    
    /**
     * When the choicebox Protocol change the box can be update and the value can be set
     */
    private void updateValuesObjects() {
        
        // SNMPProtocol box value
        String sSnmpProtocol_selected = "SNMPv1";
        // Turns the version index into its name, then checks the name. For SNMPv1 and SNMPv2c it
        // enables the community fields and disables every SNMPv3 field; for SNMPv3 it does the
        // reverse. Switching to SNMPv3 enables both password fields whatever auth or privacy type
        // is currently selected.
        if (jComboSnmpProtocol.getSelectedIndex() == 0) {
            sSnmpProtocol_selected = "SNMPv1";
        }
        if (jComboSnmpProtocol.getSelectedIndex() == 1) {
            sSnmpProtocol_selected = "SNMPv2c";
        }
        if (jComboSnmpProtocol.getSelectedIndex() == 2) {
            sSnmpProtocol_selected = "SNMPv3";
        }

        if (sSnmpProtocol_selected.equals("SNMPv1")
                || sSnmpProtocol_selected.equals("SNMPv2c")) {
            jTextPub.setEnabled(true);
            jTextPr.setEnabled(true);
            
            jTextSnmpUsername.setEnabled(false);
            jComboSnmpAuthType.setEnabled(false);
            
            jComboSnmpAuthType.setEnabled(false);
            jTextSnmpAuthPassword.setEnabled(false);
            jComboSnmpPrivType.setEnabled(false);
            jTextSnmpPrivPassword.setEnabled(false);
            jTextSnmpContextEngineID.setEnabled(false);
            jTextSnmpContextName.setEnabled(false);
        } else {
            jTextPub.setEnabled(false);
            jTextPr.setEnabled(false);
            
            jTextSnmpUsername.setEnabled(true);
            jComboSnmpAuthType.setEnabled(true);
            
            jComboSnmpAuthType.setEnabled(true);
            jTextSnmpAuthPassword.setEnabled(true);
            jComboSnmpPrivType.setEnabled(true);
            jTextSnmpPrivPassword.setEnabled(true);
            jTextSnmpContextEngineID.setEnabled(true);
            jTextSnmpContextName.setEnabled(true);
        }
    }

    private void jComboSnmpProtocolActionPerformed(ActionEvent evt) {
        // Handler for the version combo; it simply delegates to updateValuesObjects.
        updateValuesObjects();
    }
    
    private void jComboSnmpAuthTypeActionPerformed(ActionEvent evt) {
        // Maps the index to a name, then enables the auth password only when that name is not
        // None. For example, index 2 (SHA) enables the field and index 0 disables it.
        String sSnmpAuthType_selected = "None";
        if (jComboSnmpAuthType.getSelectedIndex() == 0) {
            sSnmpAuthType_selected = "None";
        }
        if (jComboSnmpAuthType.getSelectedIndex() == 1) {
            sSnmpAuthType_selected = "MD5";
        }
        if (jComboSnmpAuthType.getSelectedIndex() == 2) {
            sSnmpAuthType_selected = "SHA";
        }
        
        if (sSnmpAuthType_selected.equals("None")) {
            jTextSnmpAuthPassword.setEnabled(false);
        }
        else {
            jTextSnmpAuthPassword.setEnabled(true);
        }
    }
    
    private void jComboSnmpPrivTypeActionPerformed(ActionEvent evt) {
        // Same pattern for the privacy type: indexes 1 to 4 enable the privacy password and index
        // 0 disables it.
        String sSnmpPrivType_selected = "None";
        if (jComboSnmpPrivType.getSelectedIndex() == 0) {
            sSnmpPrivType_selected = "None";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 1) {
            sSnmpPrivType_selected = "DES";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 2) {
            sSnmpPrivType_selected = "AES128";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 3) {
            sSnmpPrivType_selected = "AES192";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 4) {
            sSnmpPrivType_selected = "AES256";
        }
        
        if (sSnmpPrivType_selected.equals("None")) {
            jTextSnmpPrivPassword.setEnabled(false);
        }
        else {
            jTextSnmpPrivPassword.setEnabled(true);
        }
    }
    
    private String getDefaultRemoteIPAddress() {
        String sIPAddress = "0.0.0.0";
        
        return (sIPAddress);
    }
    
    private boolean isValidIPv4_Address(String ip) {
        try {
            if (ip == null || ip.isEmpty()) {
                return false;
            }

            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }

            for (String s : parts) {
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
            if (ip.endsWith(".")) {
                return false;
            }
            
            if (ip.equals("0.0.0.0")) {
                return false;
            }

            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

}
