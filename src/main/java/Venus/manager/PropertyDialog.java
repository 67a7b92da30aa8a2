/*
 * Edits the connection, maintenance and identification details of one SNMP tree node belonging to
 * the manager window. The constructor builds three tabs and the OK and Cancel buttons through
 * initComponents. setNode then copies the node's fields into the widgets and reads the maintenance
 * dates from DBManutenzione, so it must run before the dialog is confirmed. Listeners on the
 * version, auth-type, privacy-type and port widgets enable or disable the related inputs. OK
 * validates the inputs, writes them back into the same node, calls updateNodeData and notifies the
 * owning ManagerUI, while Cancel only disposes. setNode, the handlers and OK all use the same
 * fixed mapping between combo indices and strings or type codes.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.graph.ComboBoxRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The dialog used to modify node properties From the Manager window.
 *
 */
public class PropertyDialog extends JDialog {

    /**
     * Owning manager window. After a successful OK it is asked to refresh device connections and
     * to mark its tree as modified. It is assigned in the constructor after initComponents, which
     * causes no problem because only the OK handler reads it.
     */
    ManagerUI mui;
    /**
     * Node being edited, null until setNode runs. The OK handler dereferences it, so setNode must
     * be called before OK can be pressed. setNode only reads from the node; every write happens in
     * the OK handler, and only after validation passes.
     */
    SnmpTreeNode node;

    /**
     * Holds the default-port and custom-port radio buttons, so selecting one deselects the other.
     */
    private ButtonGroup buttonGroup1;
    /**
     * Cancel button; it disposes the dialog without touching the node.
     */
    private JButton jButton1;
    /**
     * OK button; runs validation and then saves into the node.
     */
    private JButton jButton2;
    /**
     * Device type chooser. Its indices 0, 1 and 2 correspond to objectType 10, 11 and 12 in both
     * setNode and the OK handler. This relies on the entry order built in getTypes.
     */
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    /**
     * Default-port choice; when it is selected on OK the stored port is 161.
     */
    private JRadioButton jRadioButton1;
    /**
     * Custom-port choice; when it is selected on OK the stored port comes from the spinner.
     */
    private JRadioButton jRadioButton2;
    private JScrollPane jScrollPane1;
    /**
     * Custom SNMP port. It is editable only while the custom-port button is selected, and its
     * value is ignored on OK otherwise.
     */
    private JSpinner jSpinner1;
    private JTabbedPane jTabbedPane1;
    /**
     * Free-text description, copied to the node with setDescription on OK.
     */
    private JTextArea jTextArea1;
    /**
     * Object name. On OK, slashes and backslashes are replaced with dashes before the name is
     * stored.
     */
    private JTextField jTextField1;
    /**
     * Hostname or address text. On OK it must not be blank; it is stored as typed and also
     * resolved into fastIp.
     */
    private JTextField jTextField2;
    /**
     * Public community string, enabled only while SNMPv1 or SNMPv2c is selected.
     */
    private JTextField jTextField3;
    /**
     * Private community string, enabled on the same condition as the public one.
     */
    private JTextField jTextField4;

    private JLabel jLabelSnmpProtocol;
    /**
     * Items at indices 0, 1 and 2 are SNMPv1, SNMPv2c and SNMPv3. setNode, the version handler and
     * the OK handler each translate between index and string by hand, so the items array in
     * initComponents must keep this order.
     */
    private JComboBox jComboSnmpProtocol;
    private JLabel jLabelSnmpUsername;
    private JTextField jTextSnmpUsername;
    private JLabel jLabelSnmpAuthType;
    /**
     * Indices 0, 1 and 2 are None, MD5 and SHA, translated by hand in setNode, the auth handler
     * and OK.
     */
    private JComboBox jComboSnmpAuthType;
    private JLabel jLabelAuthPassword;
    /**
     * Read back with getText on OK, so the node receives the password as a plain String.
     */
    private JPasswordField jTextSnmpAuthPassword;
    private JLabel jLabelSnmpPrivType;
    /**
     * Indices 0 to 4 are None, DES, AES128, AES192 and AES256, translated by hand in setNode, the
     * privacy handler and OK.
     */
    private JComboBox jComboSnmpPrivType;
    private JLabel jLabelPrivPassword;
    private JPasswordField jTextSnmpPrivPassword;
    private JLabel jLabelSnmpContextEngineID;
    private JTextField jTextSnmpContextEngineID;
    private JLabel jLabelSnmpContextName;
    private JTextField jTextSnmpContextName;

    /**
     * Creates new dialog used to modify node properties from the ManagerUI
     *
     * @param parent the ManagerUI instance
     * @param modal modal flag
     */
    public PropertyDialog(ManagerUI parent, boolean modal) {
        // The widgets are built first; the owner reference is stored afterwards because nothing
        // during construction uses it.
        super(parent, modal);
        initComponents();
        mui = parent;
    }

    /**
     * set the SNMPTreeNode for this instance of the Property Dialog
     *
     * @param node the node to be set
     */
    public void setNode(SnmpTreeNode node) {
        // Copies the node into the widgets without changing the node, so a later Cancel leaves it
        // as it was. snmpProtocol, snmpAuthType and snmpPrivType have equals called on them, so
        // each must be non-null or a NullPointerException escapes from this method.
        this.node = node;
        jLabel18.setText(node.upsIdentManufacturer);
        jLabel19.setText(node.upsIdentModel);
        jLabel20.setText(node.upsIdentUPSSoftwareVersion);
        jLabel21.setText(node.upsIdentAgentSoftwareVersion);
        jLabel22.setText(node.upsIdentName);
        jLabel23.setText(node.upsIdentAttachedDevices);
        // Numeric output values become label text by concatenating an empty string; for example,
        // 1500 shows as "1500".
        jLabel26.setText(node.upsOutputVA + "");
        jLabel28.setText(node.upsOutputPower + "");
        // The description and name are shown as stored; the name is only sanitised when OK saves
        // it.
        jTextArea1.setText(node.description);
        jTextField1.setText(node.getName());
        // objectType 10, 11 and 12 select the first, second and third type entry. Any other value
        // leaves the current selection, which is index 0 on a fresh dialog.
        if (node.objectType == 10) {
            jComboBox1.setSelectedIndex(0);
        }
        if (node.objectType == 11) {
            jComboBox1.setSelectedIndex(1);
        }
        if (node.objectType == 12) {
            jComboBox1.setSelectedIndex(2);
        }
        // Shows the stored address text as is; the resolved fastIp is not shown.
        jTextField2.setText(node.getIp());
        // setSelectedIndex notifies the combo's action listeners, so choosing the version here
        // also runs jComboSnmpProtocolActionPerformed and sets which fields are enabled. A version
        // string outside the three known ones selects nothing new.
        if (node.snmpProtocol.equals("SNMPv1")) {
            jComboSnmpProtocol.setSelectedIndex(0);
        }
        if (node.snmpProtocol.equals("SNMPv2c")) {
            jComboSnmpProtocol.setSelectedIndex(1);
        }
        if (node.snmpProtocol.equals("SNMPv3")) {
            jComboSnmpProtocol.setSelectedIndex(2);
        }
        jTextSnmpUsername.setText(node.snmpUsername);
        // Same pattern for the authentication type. Selecting the index also runs the auth-type
        // handler, which enables or disables the auth password field.
        if (node.snmpAuthType.equals("None")) {
            jComboSnmpAuthType.setSelectedIndex(0);
        }
        if (node.snmpAuthType.equals("MD5")) {
            jComboSnmpAuthType.setSelectedIndex(1);
        }
        if (node.snmpAuthType.equals("SHA")) {
            jComboSnmpAuthType.setSelectedIndex(2);
        }
        jTextSnmpAuthPassword.setText(node.snmpAuthPassword);
        // Same pattern for privacy. Selecting the index runs the privacy handler, which enables
        // the privacy password for every choice except None.
        if (node.snmpPrivType.equals("None")) {
    		   jComboSnmpPrivType.setSelectedIndex(0);
    	       }
        if (node.snmpPrivType.equals("DES")) {
    		   jComboSnmpPrivType.setSelectedIndex(1);
    	       }
        if (node.snmpPrivType.equals("AES128")) {
    		   jComboSnmpPrivType.setSelectedIndex(2);
    	       }
        if (node.snmpPrivType.equals("AES192")) {
    		   jComboSnmpPrivType.setSelectedIndex(3);
    	       }
        if (node.snmpPrivType.equals("AES256")) {
    		   jComboSnmpPrivType.setSelectedIndex(4);
    	       }
             // The stored SNMPv3 secrets and context values are shown unchanged, even when the
             // node uses SNMPv1 or SNMPv2c.
             jTextSnmpPrivPassword.setText(node.snmpPrivPassword);
    	jTextSnmpContextEngineID.setText(node.snmpContextEngineID);
    	jTextSnmpContextName.setText(node.snmpContextName);
        // Community strings are always filled in, even for SNMPv3 nodes, where the version handler
        // has just disabled them.
        jTextField3.setText(node.publicComm);
        jTextField4.setText(node.privateComm);
        // Select SNMP port type
        if (node.port == 161) {
            // setSelected on a radio button fires no action event, so the port listeners do not
            // run. The custom branch therefore enables the spinner itself. For example, a node on
            // port 1161 shows the custom option with 1161, while port 161 selects the default
            // option.
            jRadioButton1.setSelected(true);
        } else {
            jRadioButton2.setSelected(true);
            jSpinner1.setEnabled(true);
            jSpinner1.setValue(node.port);
        }
        // Formats dates in the default style for the default locale.
        DateFormat d = DateFormat.getDateInstance();

        // All three maintenance values share one try block. If any lookup or format throws, every
        // label is reset to N/A, including ones already filled. For example, when the install time
        // and frequency succeed but the last-intervention lookup fails, all three show N/A.
        try {
            jLabel4.setText(d.format(DBManutenzione.getInstallTime(node).getTime()));
            jLabel5.setText(DBManutenzione.getFrequency(node) + ""); // convert to string by appending empty string
            jLabel6.setText(d.format(DBManutenzione.getLastIntervento(node).getTime()));
        } catch (Exception e) {
            jLabel4.setText("N/A");
            jLabel5.setText("N/A");
            jLabel6.setText("N/A");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // Every widget is created before the listener and layout code below refers to it.
        buttonGroup1 = new ButtonGroup();
        jLabel27 = new JLabel();
        jTabbedPane1 = new JTabbedPane();
        jPanel2 = new JPanel();
        jLabel7 = new JLabel();
        jTextField1 = new JTextField();
        jLabel8 = new JLabel();
        jComboBox1 = new JComboBox();
        jLabel9 = new JLabel();
        jTextField2 = new JTextField();
        jLabel10 = new JLabel();
        jTextField3 = new JTextField();
        jLabel11 = new JLabel();
        jTextField4 = new JTextField();
        jRadioButton1 = new JRadioButton();
        jRadioButton2 = new JRadioButton();
        jSpinner1 = new JSpinner();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jLabel29 = new JLabel();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jPanel3 = new JPanel();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        jLabel14 = new JLabel();
        jLabel15 = new JLabel();
        jLabel16 = new JLabel();
        jLabel17 = new JLabel();
        jLabel18 = new JLabel();
        jLabel19 = new JLabel();
        jLabel20 = new JLabel();
        jLabel21 = new JLabel();
        jLabel22 = new JLabel();
        jLabel23 = new JLabel();
        jLabel24 = new JLabel();
        jLabel25 = new JLabel();
        jLabel26 = new JLabel();
        jLabel28 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        
        jLabelSnmpProtocol = new JLabel();
        // This order defines the version index mapping used throughout the dialog. The listener is
        // added only after construction, so the initial index-0 selection made by the array
        // constructor does not run the handler.
        String[] snmpProtocolItems = {"SNMPv1", "SNMPv2c", "SNMPv3"};
        jComboSnmpProtocol = new JComboBox(snmpProtocolItems);
        jComboSnmpProtocol.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboSnmpProtocolActionPerformed(evt);
            }
        });
        jLabelSnmpUsername = new JLabel();
        jTextSnmpUsername = new JTextField();
        jLabelSnmpAuthType = new JLabel();
        // The listener is added after construction, so the auth handler first runs on a later
        // selection, such as the one made in setNode.
        String[] snmpAuthTypeItems = {"None", "MD5", "SHA"};
        jComboSnmpAuthType = new JComboBox(snmpAuthTypeItems);
        jComboSnmpAuthType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboSnmpAuthTypeActionPerformed(evt);
            }
        });
        jLabelAuthPassword = new JLabel();
        jTextSnmpAuthPassword = new JPasswordField();
        jLabelSnmpPrivType = new JLabel();
        // Index order here must match the privacy string mapping in setNode and OK.
        String[] snmpPrivTypeItems = {"None", "DES", "AES128", "AES192", "AES256"};
        jComboSnmpPrivType = new JComboBox(snmpPrivTypeItems);
        jComboSnmpPrivType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboSnmpPrivTypeActionPerformed(evt);
            }
        });
        jLabelPrivPassword = new JLabel();
        jTextSnmpPrivPassword = new JPasswordField();
        jLabelSnmpContextEngineID = new JLabel();
        jTextSnmpContextEngineID = new JTextField();
        jLabelSnmpContextName = new JLabel();
        jTextSnmpContextName = new JTextField();

        jLabel27.setText("jLabel27");

        // Closing through the window frame disposes the dialog just as Cancel does, leaving the
        // node untouched.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Properties
        ResourceBundle bundle = ResourceBundle.getBundle("i18n/ManagerBundle");
        // Every caption comes from the ManagerBundle resource bundle. A missing key throws
        // MissingResourceException while the dialog is being built.
        setTitle(bundle.getString("properties"));

        jLabel7.setText(bundle.getString("name"));

        // Defaults for a dialog that has not yet received a node: a generic name, a placeholder
        // host and the public and private community strings. setNode overwrites all of them.
        jTextField1.setText("New Object");

        jLabel8.setText(bundle.getString("type"));

        jComboBox1.setModel(this.getTypes());
        jComboBox1.setRenderer(new ComboBoxRenderer());

        jLabel9.setText(bundle.getString("hostname"));

        // Placeholder host text; the OK check accepts it because it only rejects blank input.
        jTextField2.setText(getDefaultRemoteIPAddress());

        jLabelSnmpProtocol.setText(bundle.getString("snmpVersion"));

        jLabelSnmpUsername.setText(bundle.getString("snmpUsername"));
        jTextSnmpUsername.setText("");
        
        jLabel10.setText(bundle.getString("pubcomm"));

        jTextField3.setText("public");

        jLabel11.setText(bundle.getString("prcomm"));

        jTextField4.setText("private");

        jLabelAuthPassword.setText(bundle.getString("snmpUsername"));
        jTextSnmpAuthPassword.setText("");

        jLabelSnmpAuthType.setText(bundle.getString("snmpAuthType"));
        jLabelAuthPassword.setText(bundle.getString("snmpAuthPassword"));
        jTextSnmpAuthPassword.setText("");
        jLabelSnmpPrivType.setText(bundle.getString("snmpPrivType"));
        jLabelPrivPassword.setText(bundle.getString("snmpPrivPassword"));

        jTextSnmpPrivPassword.setText("");
        jLabelSnmpContextEngineID.setText(bundle.getString("snmpContextEngineId"));

        jTextSnmpContextEngineID.setText("");
        jLabelSnmpContextName.setText(bundle.getString("snmpContextName"));

        jTextSnmpContextName.setText("");
        
        buttonGroup1.add(jRadioButton1);
        // The default port is preselected, which is why the spinner is disabled a few lines below.
        jRadioButton1.setSelected(true);
        jRadioButton1.setText(bundle.getString("defport"));
        jRadioButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButton1ActionPerformed(evt);
            }
        });

        buttonGroup1.add(jRadioButton2);
        jRadioButton2.setText(bundle.getString("cusport"));
        jRadioButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButton2ActionPerformed(evt);
            }
        });

        // The spinner starts at 8085 and steps by 1. The int arguments make the model hold Integer
        // values, which the OK handler relies on when it casts.
        jSpinner1.setModel(new SpinnerNumberModel(8085, 0, 65635, 1));
        // The "#" pattern shows the number without grouping separators, so 8085 appears as 8085
        // rather than 8,085.
        jSpinner1.setEditor(new JSpinner.NumberEditor(jSpinner1, "#"));
        jSpinner1.setEnabled(false);

        // The description area is five rows tall inside jScrollPane1; its width comes from the
        // layout rather than the single-column hint.
        jTextArea1.setColumns(1);
        jTextArea1.setRows(5);
        jScrollPane1.setViewportView(jTextArea1);

        jLabel29.setText(bundle.getString("Description"));

        // Connection tab layout. The labels sit in one column and the inputs in a second,
        // separated by a fixed 74-pixel gap (76 for the name and description rows). Vertically,
        // each label and its input share a baseline row, spaced 18 pixels apart, and the two port
        // choices come last.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup()
                .addComponent(jRadioButton2, GroupLayout.PREFERRED_SIZE, 166, GroupLayout.PREFERRED_SIZE)
                .addGap(31, 31, 31)
                .addComponent(jSpinner1, GroupLayout.DEFAULT_SIZE, 138, Short.MAX_VALUE))
                .addComponent(jRadioButton1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel8)
                .addComponent(jLabel9)
                .addComponent(jLabelSnmpProtocol)
                .addComponent(jLabel10)
                .addComponent(jLabel11)
                .addComponent(jLabelSnmpUsername)
                .addComponent(jLabelSnmpAuthType)
                .addComponent(jLabelAuthPassword)
                .addComponent(jLabelSnmpPrivType)
                .addComponent(jLabelPrivPassword)
                .addComponent(jLabelSnmpContextEngineID)
                .addComponent(jLabelSnmpContextName))
                .addGap(74, 74, 74)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jTextField4, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                .addComponent(jComboBox1, 0, 142, Short.MAX_VALUE)
                .addComponent(jComboSnmpProtocol, 0, 142, Short.MAX_VALUE)       
                .addComponent(jTextField2, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                .addComponent(jTextField3, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                .addComponent(jTextSnmpUsername, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                .addComponent(jComboSnmpAuthType)
                .addComponent(jTextSnmpAuthPassword, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                .addComponent(jComboSnmpPrivType)
                .addComponent(jTextSnmpPrivPassword, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                .addComponent(jTextSnmpContextEngineID, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                .addComponent(jTextSnmpContextName, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                ))
                .addGroup(GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel7)
                .addComponent(jLabel29))
                .addGap(76, 76, 76)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 142, Short.MAX_VALUE))))
                .addContainerGap())
                );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel7)
                .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(41, 41, 41)
                .addComponent(jLabel29))
                .addGroup(jPanel2Layout.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel8)
                .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel9)
                .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelSnmpProtocol)
                .addComponent(jComboSnmpProtocol, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel10)
                .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel11)
                .addComponent(jTextField4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelSnmpUsername)
                .addComponent(jTextSnmpUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelSnmpAuthType)
                .addComponent(jComboSnmpAuthType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelAuthPassword)
                .addComponent(jTextSnmpAuthPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelSnmpPrivType)
                .addComponent(jComboSnmpPrivType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelPrivPassword)
                .addComponent(jTextSnmpPrivPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelSnmpContextEngineID)
                .addComponent(jTextSnmpContextEngineID, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabelSnmpContextName)
                .addComponent(jTextSnmpContextName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jRadioButton1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jRadioButton2)
                .addComponent(jSpinner1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(56, Short.MAX_VALUE))
                );

        // Tabs appear in this order: connection, maintenance, identification.
        jTabbedPane1.addTab(bundle.getString("connect"), jPanel2);

        jLabel1.setText(bundle.getString("installtime"));

        jLabel2.setText(bundle.getString("monthfreq"));

        jLabel3.setText(bundle.getString("lastintervent"));

        // The maintenance value labels use bold 11-point Tahoma (style 1 is Font.BOLD). They show
        // ??? until setNode fills them or falls back to N/A.
        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel4.setText("???");

        jLabel5.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel5.setText("???");

        jLabel6.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel6.setText("???");

        // Maintenance tab layout: three caption labels on the left and their bold values 74 pixels
        // to the right, one row per value.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel1)
                .addComponent(jLabel2)
                .addComponent(jLabel3))
                .addGap(74, 74, 74)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(15, Short.MAX_VALUE))
                );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(jLabel4))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel2)
                .addComponent(jLabel5))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel3)
                .addComponent(jLabel6))
                .addContainerGap(310, Short.MAX_VALUE))
                );

        jTabbedPane1.addTab(bundle.getString("mainteinance"), jPanel1);

        jLabel12.setText(bundle.getString("upsman"));

        jLabel13.setText(bundle.getString("model"));

        jLabel14.setText(bundle.getString("firmver"));

        jLabel15.setText(bundle.getString("agsw"));

        jLabel16.setText(bundle.getString("nam"));

        jLabel17.setText(bundle.getString("attdev"));

        // The identification value labels keep placeholder text until setNode replaces it with the
        // node's ident fields.
        jLabel18.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel18.setText("jLabel18");

        jLabel19.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel19.setText("jLabel19");

        jLabel20.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel20.setText("jLabel20");

        jLabel21.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel21.setText("jLabel21");

        jLabel22.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel22.setText("jLabel22");

        jLabel23.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel23.setText("jLabel23");

        jLabel24.setText(bundle.getString("outputva"));

        jLabel25.setText(bundle.getString("outputpw"));

        // Output VA and output power values, filled by setNode from numeric node fields.
        jLabel26.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel26.setText("jLabel26");

        jLabel28.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel28.setText("jLabel28");

        // Identification tab layout: captions in the left column and bold values beside them, one
        // baseline-aligned row per item, separated by the look-and-feel's unrelated-component gap.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(jLabel12, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                .addComponent(jLabel13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel14, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel15, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel16, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel17, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addComponent(jLabel24)
                .addComponent(jLabel25))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel28)
                .addComponent(jLabel26)
                .addComponent(jLabel18)
                .addComponent(jLabel19)
                .addComponent(jLabel20)
                .addComponent(jLabel21)
                .addComponent(jLabel22)
                .addComponent(jLabel23))
                .addContainerGap(151, Short.MAX_VALUE))
                );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel12)
                .addComponent(jLabel18))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel13)
                .addComponent(jLabel19))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel14)
                .addComponent(jLabel20))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel15)
                .addComponent(jLabel21))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel16)
                .addComponent(jLabel22))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel17)
                .addComponent(jLabel23))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel24)
                .addComponent(jLabel26))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel25)
                .addComponent(jLabel28))
                .addContainerGap(199, Short.MAX_VALUE))
                );

        jTabbedPane1.addTab(bundle.getString("identdata"), jPanel3);

        // jButton1 is Cancel and jButton2 is OK; their captions are looked up separately in the
        // bundle.
        jButton1.setText(bundle.getString("cancel"));
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText(bundle.getString("OK"));
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        // Content pane layout: the tab pane fills the width, and the OK and Cancel buttons sit
        // beneath it, aligned to the trailing edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jTabbedPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jButton2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton1)))
                .addContainerGap())
                );

        // Forces both buttons to the same width, so OK and Cancel match whatever their translated
        // captions are.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{jButton1, jButton2});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jButton1)
                .addComponent(jButton2))
                .addContainerGap())
                );

        // pack sizes the dialog from the preferred sizes the layouts compute; resizing is then
        // switched off so that size is kept.
        pack();
        setResizable(false);
    }
    // Changing SNMP Port. Enable or disable the spinner

    /**
     * Event handler
     *
     * @param evt event
     */
    private void jRadioButton1ActionPerformed(ActionEvent evt) {
        // Default port chosen: the spinner is disabled but keeps its value. On OK the port becomes
        // 161 whatever the spinner shows.
        jSpinner1.setEnabled(false);
    }

    /**
     * Event handler
     *
     * @param evt event
     */
    private void jRadioButton2ActionPerformed(ActionEvent evt) {
        // Custom port chosen: the spinner becomes editable, and its value is what OK stores.
        jSpinner1.setEnabled(true);
    }

    /**
     * Event handler
     *
     * @param evt event
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        // Nothing is written to the node here, so every edit made in the widgets is discarded.
        dispose();
    }

    /**
     * Event handler
     *
     * @param evt event
     */
    private void jComboSnmpProtocolActionPerformed(ActionEvent evt) {
        // SNMP Protocol selected
        String sSnmpProtocol_selected = "SNMPv1";
        // Maps the selected index to a version string. With no selection (index -1) the initial
        // SNMPv1 remains and the SNMPv1/SNMPv2c branch runs.
        if (jComboSnmpProtocol.getSelectedIndex() == 0) {
            sSnmpProtocol_selected = "SNMPv1";
        }
        if (jComboSnmpProtocol.getSelectedIndex() == 1) {
            sSnmpProtocol_selected = "SNMPv2c";
        }
        if (jComboSnmpProtocol.getSelectedIndex() == 2) {
            sSnmpProtocol_selected = "SNMPv3";
        }

        // if SNMPv1 or SNMPv2c, SNMPv3 PSK parameters should be disabled
        // if SNMPv3 VACM parameters should be enabled
        if (sSnmpProtocol_selected.equals("SNMPv1") || sSnmpProtocol_selected.equals("SNMPv2c")) {
            // Disabling only greys the widgets out. Their text stays, and the OK handler still
            // copies the SNMPv3 fields into the node.
            jLabel10.setEnabled(true); // public community
            jTextField3.setEnabled(true);
            jLabel11.setEnabled(true); // private community
            jTextField4.setEnabled(true); //SNMPv3 PSK authentication and encryption parameters
            jLabelSnmpUsername.setEnabled(false);
            jTextSnmpUsername.setEnabled(false);
            jLabelSnmpAuthType.setEnabled(false);
            jComboSnmpAuthType.setEnabled(false);
            jComboSnmpAuthType.setEnabled(false);
            jLabelAuthPassword.setEnabled(false);
            jTextSnmpAuthPassword.setEnabled(false);
            jLabelSnmpPrivType.setEnabled(false);
            jComboSnmpPrivType.setEnabled(false);
            jLabelPrivPassword.setEnabled(false);
            jTextSnmpPrivPassword.setEnabled(false); //SNMPv3 VACM parameters
            jLabelSnmpContextEngineID.setEnabled(false);
            jTextSnmpContextEngineID.setEnabled(false);
            jLabelSnmpContextName.setEnabled(false);
            jTextSnmpContextName.setEnabled(false);
        } else { // allow SNMPv3 parameters
            // SNMPv3 branch. It also enables both password fields whatever auth and privacy types
            // are selected; the type handlers adjust them only when their own selection changes.
            jLabel10.setEnabled(false); // public community
            jTextField3.setEnabled(false);
            jLabel11.setEnabled(false); // private community
            jTextField4.setEnabled(false); //SNMPv3 PSK authentication and encryption parameters
            jLabelSnmpUsername.setEnabled(true);
            jTextSnmpUsername.setEnabled(true);
            jLabelSnmpAuthType.setEnabled(true);
            jComboSnmpAuthType.setEnabled(true);
            jComboSnmpAuthType.setEnabled(true);
            jLabelAuthPassword.setEnabled(true);
            jTextSnmpAuthPassword.setEnabled(true);
            jLabelSnmpPrivType.setEnabled(true);
            jComboSnmpPrivType.setEnabled(true);
            jLabelPrivPassword.setEnabled(true);
            jTextSnmpPrivPassword.setEnabled(true); //SNMPv3 VACM parameters
            jLabelSnmpContextEngineID.setEnabled(true);
            jTextSnmpContextEngineID.setEnabled(true);
            jLabelSnmpContextName.setEnabled(true);
            jTextSnmpContextName.setEnabled(true);
        }
    }

    // Enable the SNMPv3 auth password only when an auth type is chosen
    private void jComboSnmpAuthTypeActionPerformed(java.awt.event.ActionEvent evt) {
        // SNMPv3 authentication type selected
        String sSnmpAuthType_selected = "None";
        // Index 0, or -1 with no selection, leaves None and disables the password. MD5 (1) and SHA
        // (2) enable it.
        if (jComboSnmpAuthType.getSelectedIndex() == 0) {
            sSnmpAuthType_selected = "None";
        }
        if (jComboSnmpAuthType.getSelectedIndex() == 1) {
            sSnmpAuthType_selected = "MD5";
        }
        if (jComboSnmpAuthType.getSelectedIndex() == 2) {
            sSnmpAuthType_selected = "SHA";
        }

        // Check Snmpv3 authentication type. If None, disable the password field
        if (sSnmpAuthType_selected.equals("None")) {
            jLabelAuthPassword.setEnabled(false);
            jTextSnmpAuthPassword.setEnabled(false);
        } else {
            jLabelAuthPassword.setEnabled(true);
            jTextSnmpAuthPassword.setEnabled(true);
        }
    }

    // SNMPv3 privacy type selected
    private void jComboSnmpPrivTypeActionPerformed(java.awt.event.ActionEvent evt) {
        String sSnmpPrivType_selected = "None";
        // Index 0, or -1 with no selection, leaves None. DES, AES128, AES192 and AES256 each
        // enable the privacy password.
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
        // if selected "None" privacy, disable password field. Else, enable it
        if (sSnmpPrivType_selected.equals("None")) {
            jLabelPrivPassword.setEnabled (false);
            jTextSnmpPrivPassword.setEnabled (false);
        } else {
        	jLabelPrivPassword.setEnabled (true);
            jTextSnmpPrivPassword.setEnabled (true);
        }
        
    }
    /**
     * Event handler
     *
     * @param evt event
     */
    private void jButton2ActionPerformed(ActionEvent evt) { // Click OK
    	
        // Validation comes first and returns at the first failing check, before anything is
        // written to the node. A failing field gets a red line border, an error message and the
        // focus; a field that passes has its border reset to the look-and-feel text field border.
        // Hostname input made only of spaces trims to empty and is rejected; any non-blank text
        // passes this check.
        String test_ipv4_device_address = jTextField2.getText();
        // check for an empty hostname or address
        if (test_ipv4_device_address.trim().length() == 0) {
                // Mark the hostname field as invalid
                jTextField2.setBorder(BorderFactory.createLineBorder(Color.red));
                JOptionPane.showMessageDialog(this, "Please type Hostname or IP address",
                        "Target", JOptionPane.ERROR_MESSAGE);
                jTextField2.requestFocus();
                return;
        }
        else {
        	// Reset from red border to default
        	jTextField2.setBorder(UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));
        }
        // Starts from the node's current version, so an index outside 0 to 2 keeps the stored
        // value. This local value drives the SNMPv3 checks and reaches the node only after they
        // pass.
        String snmpProtocol = this.node.snmpProtocol;
        if (jComboSnmpProtocol.getSelectedIndex() == 0) {
            snmpProtocol = "SNMPv1";
        }
        if (jComboSnmpProtocol.getSelectedIndex() == 1) {
            snmpProtocol = "SNMPv2c";
        }
        if (jComboSnmpProtocol.getSelectedIndex() == 2) {
            snmpProtocol = "SNMPv3";
        }
        // check for SNMPv3 parameters
        if (snmpProtocol.equals("SNMPv3")) { // SNMPv3 selected
        	
            		// The SNMPv3 username must be 1 to 32 characters, counted without trimming.
            		// For example, 33 characters are rejected, 32 are accepted, and a single space
            		// passes.
            		String testSnmpv3Username = jTextSnmpUsername.getText();
                    if (testSnmpv3Username.length() < 1) {
                    	jTextSnmpUsername.setBorder(BorderFactory.createLineBorder(Color.red));
                    	JOptionPane.showMessageDialog(this, "Username cannot be empty, please set a Username",
                                "SNMP Protocol", JOptionPane.ERROR_MESSAGE);
                        jTextSnmpUsername.requestFocus();
                        return;
                    }
                    else {
                        // Reset from red border to default
                        jTextSnmpUsername.setBorder(UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));
                    }
                    // Check for max characters SNMPv3 Username
                    if (testSnmpv3Username.length() > 32) {
                    	jTextSnmpUsername.setBorder(BorderFactory.createLineBorder(Color.red));
                    	JOptionPane.showMessageDialog(this, "Username can be up to 32 chars, please shorten it",
                                "SNMP Protocol", JOptionPane.ERROR_MESSAGE);
                        jTextSnmpUsername.requestFocus();
                        return;
                    }
                    else {
                        // Reset from red border to default
                        jTextSnmpUsername.setBorder(UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));
                    }  
                    // Check SNMPv3 authentication password requirements
                    String testSnmpv3AuthPass = jTextSnmpAuthPassword.getText();
                    // The auth password needs at least 8 characters only when an auth type other
                    // than None is selected (index above 0); with None it may be empty. For
                    // example, MD5 with a 7-character password is rejected.
                    if (jComboSnmpAuthType.getSelectedIndex() > 0 && testSnmpv3AuthPass.length() < 8) {
                    	jTextSnmpAuthPassword.setBorder(BorderFactory.createLineBorder(Color.red));
                    	JOptionPane.showMessageDialog(this, "Authentication Password must be at least 8 chars, please correct",
                                "SNMP Protocol", JOptionPane.ERROR_MESSAGE);
                        jTextSnmpAuthPassword.requestFocus();
                        return;
                    }
                    else {
                        // Reset from red border to default
                        jTextSnmpAuthPassword.setBorder(UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));
                    }
                    // Check SNMPv3 Privacy / Encryption password requirements
                    String testSnmpv3PrivPass = jTextSnmpPrivPassword.getText();
                    // Same rule for the privacy password: at least 8 characters when any cipher is
                    // selected. For example, AES128 with an empty password is rejected, while None
                    // with an empty password passes.
                    if (jComboSnmpPrivType.getSelectedIndex() > 0 && testSnmpv3PrivPass.length() < 8) {
                    	jTextSnmpPrivPassword.setBorder(BorderFactory.createLineBorder(Color.red));
                    	JOptionPane.showMessageDialog(this, "Privacy Password must be at least 8 chars, please correct",
                                "SNMP Protocol", JOptionPane.ERROR_MESSAGE);
                        jTextSnmpPrivPassword.requestFocus();
                        return;
                    }
                    else {
                        // Reset from red border to default
                        jTextSnmpPrivPassword.setBorder(UIManager.getLookAndFeel().getDefaults().getBorder("TextField.border"));
                    }
           
        } // end SNMPv3 checks
        // Reached only after every check has passed; from here on the node is updated in place,
        // one field after another.
        this.node.snmpProtocol = snmpProtocol;

        String name = jTextField1.getText();
        // slashes and backslashes are replaced by dashes
         name = name.replaceAll("/", "-");
        // The regex matches a single backslash, so after both replacements a name typed as a/b\c
        // is stored as a-b-c.
        name = name.replaceAll("\\\\", "-");
        this.node.setName(name);

        // Set description
        this.node.setDescription(jTextArea1.getText());
        // Set type
        if (jComboBox1.getSelectedIndex() == 0) {
            // Reverses the mapping in setNode. An index outside 0 to 2 keeps the node's existing
            // objectType.
            this.node.objectType = 10;
        }
        if (jComboBox1.getSelectedIndex() == 1) {
            this.node.objectType = 11;
        }
        if (jComboBox1.getSelectedIndex() == 2) {
            this.node.objectType = 12;
        }

        jComboBox1.getSelectedIndex();

        // IP address, SNMP community and port numbers
        this.node.ip = jTextField2.getText();
        try {
            // getByName may perform a DNS lookup on the event thread. If resolution fails, the
            // stack trace is printed, fastIp keeps its previous value and saving continues with
            // the unresolved text in ip.
            this.node.fastIp = InetAddress.getByName(node.ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        this.node.publicComm = jTextField3.getText();
        this.node.privateComm = jTextField4.getText();

        // The radio choice decides the port: the default option stores 161, and the custom option
        // stores the spinner's Integer value.
        if (jRadioButton1.isSelected()) {
            this.node.port = 161; //Standard SNMP port
        } else {
            this.node.port = (Integer) jSpinner1.getValue();

        }
        // Set SNMPv3 connection parameters, even if SNMPv1 or SNMPv2c are selected
        this.node.snmpUsername = jTextSnmpUsername.getText();
        // Reverses the auth-type mapping; an index outside 0 to 2 keeps the node's previous auth
        // type.
        if (jComboSnmpAuthType.getSelectedIndex() == 0) {
            this.node.snmpAuthType = "None";
        }
        if (jComboSnmpAuthType.getSelectedIndex() == 1) {
            this.node.snmpAuthType = "MD5";
        }
        if (jComboSnmpAuthType.getSelectedIndex() == 2) {
            this.node.snmpAuthType = "SHA";
        }
        // The password text is stored even when the auth type is None.
        this.node.snmpAuthPassword = jTextSnmpAuthPassword.getText();
        // Reverses the privacy mapping; an index outside 0 to 4 keeps the node's previous privacy
        // type.
        if (jComboSnmpPrivType.getSelectedIndex() == 0) {
            this.node.snmpPrivType = "None";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 1) {
            this.node.snmpPrivType = "DES";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 2) {
            this.node.snmpPrivType = "AES128";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 3) {
            this.node.snmpPrivType = "AES192";
        }
        if (jComboSnmpPrivType.getSelectedIndex() == 4) {
            this.node.snmpPrivType = "AES256";
        }
        this.node.snmpPrivPassword = jTextSnmpPrivPassword.getText();
        this.node.snmpContextEngineID = jTextSnmpContextEngineID.getText();
        this.node.snmpContextName = jTextSnmpContextName.getText();

        // Every node field is set before updateNodeData runs. The code after dispose still
        // executes: it refreshes the manager's connections, repaints the owner window (the
        // dialog's parent) and marks the tree as modified.
        this.node.updateNodeData();
        dispose();
        mui.refreshConnectionsWithDevices(); // Refresh connections
        getParent().repaint(); // Refresh screen
        mui.modifiedTree(); // make it dirty
    }

    /**
     * Returns a DefaultComboBoxModel for the Manager GUI Type
     *
     * @return the model
     */
    private DefaultComboBoxModel getTypes() {
        // Each entry is a two-element array of a label and an icon, drawn by the ComboBoxRenderer
        // set in initComponents. The entry order defines indices 0, 1 and 2, which map to
        // objectType 10, 11 and 12 elsewhere. The UPS and EATON entries load the same icon
        // resource.
        DefaultComboBoxModel c = new DefaultComboBoxModel();

        // The relative path is resolved against the UPSnmp class's package, so the img/32 folder
        // must sit beside that class on the classpath.
        c.addElement(new Object[]{"UPS",
                    new ImageIcon(UPSnmp.class.getResource("img/32/ups.png"))});

        c.addElement(new Object[]{"EATON",
                    new ImageIcon(UPSnmp.class.getResource("img/32/ups.png"))});

        c.addElement(new Object[]{"IRMS",
                    new ImageIcon(UPSnmp.class.getResource("img/32/irms.png"))});
        return c;
    }
    // default remote IP address
    private String getDefaultRemoteIPAddress () {

        String sIPAddress;

        // The placeholder host for a new dialog; it is the very address isValidIPv4_Address
        // rejects.
        sIPAddress = "0.0.0.0";

        return sIPAddress;
        }
    // check if a string is a valid IP address
    private boolean isValidIPv4_Address(String ip) {
    	try {
    		// Returns true only for four dot-separated decimal parts, each from 0 to 255, other
    		// than 0.0.0.0. Null or empty input returns false immediately.
    		if (ip == null || ip.isEmpty()) {
    			return false;
    		}
    		// split drops trailing empty strings, so 10.0.0.1. still yields four parts; the
    		// endsWith test below is what rejects it. An empty middle part, as in 1..2.3, makes
    		// parseInt throw instead.
    		String[] parts = ip.split( "\\." );
    		if (parts.length != 4) {
    			return false;
    		}
    		for ( String s : parts ) {
    			// A minus sign parses, so -1 is caught by the range test. Leading zeros are
    			// accepted, so 010 counts as 10.
    			int i = Integer.parseInt( s );
    			if ( (i < 0) || (i > 255) ) {
    				return false;
    			}
    		}
    		// Check validity of last point
    		if ( ip.endsWith(".") ){
    			return false;
    		}
    		// Exclude default IP
    		if (ip.equals("0.0.0.0")) {
    			return false;
    		}
    		return true;
    	} catch ( NumberFormatException nfe ) {
    		// Any part that is not a decimal integer ends up here; for example, 1.2.x.4 returns
    		// false.
    		return false;
    	}
    }
    
}
