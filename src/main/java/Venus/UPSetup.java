/*
 * Runs a Swing editor for UPS monitoring settings: it reads upsmon.ini, jupsmon.ini, jobs.ini and
 * groups.ser into a tabbed window, lets the user edit system, device, SNMP, action, mail and
 * schedule settings, and writes them all back when the user confirms a save. Startup in loading()
 * has a fixed order: common defaults, then the resource bundle, then widget construction, then the
 * loaders, because most loaders fill widgets or table models that initComponents creates. The
 * device list in utb is shared by both device tables, the configuration dialogs and the save code,
 * while currentRiu and editRiu track the selected and the edited entry. Group settings live in
 * paralleli and the static parallelBoolean, which are loaded, handed to the group dialog and saved
 * again. main checks a key code before the window is shown and exits if none is valid.
 */
package Venus;

import com.galberio.InstalledUps;
import com.galberio.VirtualUps;
import com.galberio.awt.Framer;
import com.galberio.graph.AboutWindow;
import com.galberio.graph.AclDialog;
import com.galberio.graph.Batch;
import com.galberio.graph.ConfiGruppi;
import com.galberio.graph.Message;
import com.galberio.graph.ScheduleDialog;
import com.galberio.graph.SchedulerTableModel;
import com.galberio.graph.SnmpConfTM;
import com.galberio.graph.UPSConf;
import com.galberio.graph.UpsTableModel;
import com.galberio.util.FullCode;
import com.galberio.util.OnlineHelp;
import com.galberio.util.UpsApp;
import com.lanrotor.util.ConfigFile;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Main window of the setup tool; it owns every widget, the device and schedule models and the
 * loaders and savers that map them to the configuration files.
 */
public class UPSetup extends UpsApp {
	/**
	 * Passed to the About window as the shown release.
	 */
	public static final String release="1.0";    

/**
 * When showSplash is true the splash window is built at once but made visible later on the event
 * thread, while loading() continues on the calling thread and hides it at the end; main passes
 * false.
 */
public UPSetup(boolean showSplash) {
	// The title is looked up before loading() runs, so it follows the locale in effect when the
	// window is constructed.
	super(java.util.ResourceBundle.getBundle("i18n/ups").getString("title")); //NOI18N
	if(showSplash) {	// Flag of show splash screen
		createSplashScreen();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				splashScreen.setVisible(true);
			}
		});
	}
	loading();
}

/**
 * Builds and fills the whole window; a failure in any step inside the try skips the remaining
 * loaders, but the window is still centred and the splash still hidden.
 */
private void loading() {
	System.out.println("Checking OS: "+System.getProperty("os.name"));
	System.out.println("Checking version: "+System.getProperty("os.version"));
	System.out.println("Checking L&F: "+UIManager.getSystemLookAndFeelClassName());
	System.out.println("Loading common defaults...");
        try{
        	ConfigFile cf = new ConfigFile("upsmon.ini");
        	ConfigFile cfj = new ConfigFile("jupsmon.ini");
        	ConfigFile job =new ConfigFile("jobs.ini");

        	// Runs before the bundle lookup below, which reads Locale.getDefault() at that moment.
        	loadCommonDefaults(cfj);
		   
        	System.out.println("Locale setted: "+Locale.getDefault());
        	loc=ResourceBundle.getBundle("i18n/ups",Locale.getDefault());
        	// Must come after loc is set, since every label text comes from loc, and before
        	// loadDefaults, which writes into the fields created here.
        	initComponents();
            loadDefaults(cf);
						
		loadUPS(cf);
		loadACL(cfj);
		// Needs the Batch created in initComponents, because it writes into batch.command and
		// links the mail panel to it.
		loadJob(job); // Actions associate to ups
		loadGroup();
		// Appends into the vector of the scheduler model installed by initComponents.
		loadSchedule(cf);
		
        } catch(Exception e){e.printStackTrace();}
	
	Framer.center(this,500,540);
		
	hideSplash();

}
/**
 * Bundle for the current default locale; every label and dialog text is read from it, so it must
 * be set before initComponents.
 */
private ResourceBundle loc;
private void initComponents() {
	
	// The look and feel is chosen and applied only while defaultLook is still null.
	if(defaultLook==null) {
		defaultLook=UIManager.getSystemLookAndFeelClassName();
		look();
	}

    menuBar = new JMenuBar();
    fileMenu = new JMenu();
    saveMenuItem = new JMenuItem();
    exitMenuItem = new JMenuItem();
    editMenu = new JMenu();
    cutMenuItem = new JMenuItem();
    copyMenuItem = new JMenuItem();
    pasteMenuItem = new JMenuItem();
    deleteMenuItem = new JMenuItem();
    helpMenu = new JMenu();
    contentsMenuItem = new JMenuItem();
    aboutMenuItem = new JMenuItem();
    jTabbedPane12 = new JTabbedPane();
    jPanel4 = new JPanel();
    jLabel1 = new JLabel();
    jLabel2 = new JLabel();
    jLabel3 = new JLabel();
    jLabel4 = new JLabel();
    jCheckBox1 = new JCheckBox();
    jCheckBox2 = new JCheckBox();
    jTextField1 = new JTextField();
    jTextField2 = new JTextField();
    jTextField4 = new JTextField();
    jComboBox3 = new JComboBox<>();
    jLabel5 = new JLabel();
    jTextField5 = new JTextField();
    jLabel6 = new JLabel();
    jLabel7 = new JLabel();
    jTextField6 = new JTextField();
    jLabel8 = new JLabel();
    jLabel9 = new JLabel();
    jTextField7 = new JTextField();
    jLabel10 = new JLabel();
    jPanel7 = new JPanel();
    jPanel8 = new JPanel();
    jPanelSched = new JPanel();
    jLabel12 = new JLabel();
    jTextField8 = new JTextField();
    jLabel13 = new JLabel();
    jLabel14 = new JLabel();
    jCheckBox3 = new JCheckBox();
    jCheckBox4 = new JCheckBox();
    jCheckBox5 = new JCheckBox();
    jCheckBox6 = new JCheckBox();
    jCheckBox7 = new JCheckBox();
    jPanel5 = new JPanel();
    jScrollPane2 = new JScrollPane();
    jScrollPane3 = new JScrollPane();
    jScrollPane4 = new JScrollPane();
    jTable1 = new JTable();
    jTable2 = new JTable();
    jTableSched = new JTable();
    jButton4 = new JButton();
    jButton5 = new JButton();
    jButton6 = new JButton();
    // this.batch is still null here the first time, because the Batch is created further down;
    // loadJob later links the two through jPanel6.b.
    jPanel6 = new Message(this.batch);
    jButton1 = new JButton();
    jButton2 = new JButton();

    fileMenu.setText(loc.getString("File")); //NOI18N

    saveMenuItem.setText(loc.getString("Save")); //NOI18N
    saveMenuItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
        	UPSetup.this.wantsave();
        }
    });
    
    fileMenu.add(saveMenuItem);

    exitMenuItem.setText(loc.getString("Exit")); //NOI18N
    exitMenuItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
        	UPSetup.this.exitMenuItemActionPerformed();
        }
    });
    
    fileMenu.add(exitMenuItem);

    menuBar.add(fileMenu);

    helpMenu.setText(loc.getString("Help")); //NOI18N
    contentsMenuItem.setText(loc.getString("Contents")); //NOI18N
    contentsMenuItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
			OnlineHelp.showHelp();
        }
    });
    
    helpMenu.add(contentsMenuItem);
    
    aboutMenuItem.setText(loc.getString("About")); //NOI18N
    aboutMenuItem.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
        	UPSetup.this.aboutMenuItemActionPerformed();
        }
    });
    helpMenu.add(aboutMenuItem);
    menuBar.add(helpMenu);

    // All panels use null layouts with absolute setBounds, so resizing any widget means adjusting
    // the neighbouring bounds by hand.
    getContentPane().setLayout(null);

    // The window never closes on its own; closing goes through exitForm and its confirmation.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent evt) {
        	UPSetup.this.exitForm();
        }
    });
    createLookAndFeelMenu(menuBar);

    jPanel4.setLayout(null);
    
    jLabel1.setText(loc.getString("Systemname")); //NOI18N
    jPanel4.add(jLabel1);
    jLabel1.setBounds(10, 10, 150, 20);

    jLabel2.setText(loc.getString("Systemlocation")); //NOI18N
    jPanel4.add(jLabel2);
    jLabel2.setBounds(10, 30, 150, 20);

    jLabel3.setText(loc.getString("systemcontact")); //NOI18N
    jPanel4.add(jLabel3);
    jLabel3.setBounds(10, 50, 150, 20);

    jLabel4.setText(loc.getString("Language")); //NOI18N
    jPanel4.add(jLabel4);
    jLabel4.setBounds(10, 80, 160, 20);

    jCheckBox1.setText(loc.getString("eventlog")); //NOI18N
    jPanel4.add(jCheckBox1);
    jCheckBox1.setBounds(10, 110, 160, 20);

    jCheckBox2.setText(loc.getString("datalog")); //NOI18N
    jPanel4.add(jCheckBox2);
    jCheckBox2.setBounds(10, 140, 160, 20);
    jPanel4.add(jTextField1);
    jTextField1.setBounds(180, 10, 170, 20);
    jPanel4.add(jTextField2);
    jTextField2.setBounds(180, 30, 170, 20);
    jPanel4.add(jTextField4);
    jTextField4.setBounds(180, 50, 170, 20);


    // Selecting a language changes the JVM default locale; the bundle already loaded is not
    // reloaded, so the new language shows only after a restart.
    jComboBox3.addItemListener(new ItemListener() {
          @Override
          public void itemStateChanged(ItemEvent evt) {
              changeLanguage(evt);
          }
      });


    jPanel4.add(jComboBox3);
    jComboBox3.setBounds(180, 80, 170, 20);

    jLabel5.setText(loc.getString("lograte")); //NOI18N
    jPanel4.add(jLabel5);
    jLabel5.setBounds(180, 130, 110, 20);
    jPanel4.add(jTextField5);
    jTextField5.setBounds(300, 130, 60, 20);

    jLabel6.setText(loc.getString("sec")); //NOI18N
    jPanel4.add(jLabel6);
    jLabel6.setBounds(370, 130, 70, 20);

    jLabel7.setText(loc.getString("minsize")); //NOI18N
    jPanel4.add(jLabel7);
    jLabel7.setBounds(180, 150, 110, 20);
    jPanel4.add(jTextField6);
    jTextField6.setBounds(300, 150, 60, 20);

    jLabel8.setText(loc.getString("hour")); //NOI18N
    jPanel4.add(jLabel8);
    jLabel8.setBounds(370, 150, 60, 20);

    jLabel9.setText(loc.getString("maxsize")); //NOI18N
    jPanel4.add(jLabel9);
    jLabel9.setBounds(180, 170, 110, 20);
    jPanel4.add(jTextField7);
    jTextField7.setBounds(300, 170, 60, 20);

    jLabel10.setText(loc.getString("hour")); //NOI18N
    jPanel4.add(jLabel10);
    jLabel10.setBounds(370, 170, 50, 20);

    jPanel7.setLayout(null);

    jPanel7.setBorder(new TitledBorder(loc.getString("Network"))); //NOI18N
    jLabel12.setText(loc.getString("checkrate")); //NOI18N
    jPanel7.add(jLabel12);
    jLabel12.setBounds(10, 20, 90, 20);
    jPanel7.add(jTextField8);
    jTextField8.setBounds(110, 20, 50, 20);

    jLabel13.setText(loc.getString("sec")); //NOI18N
    jPanel7.add(jLabel13);
    jLabel13.setBounds(170, 20, 50, 20);

    jCheckBox3.setText(loc.getString("serverenabled")); //NOI18N

    jCheckBox4.setText(loc.getString("tcpipenabled")); //NOI18N
    jPanel7.add(jCheckBox4);
    jCheckBox4.setBounds(10, 50, 180, 20);

    jCheckBox5.setText(loc.getString("snmpenabled")); //NOI18N
    jCheckBox5.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent evt) {
              // Tab index 2 is the SNMP tab (tabs are added in the order Main, UPS, SNMP, Actions,
              // email, Scheduler), so unchecking SNMP greys out that tab.
              jTabbedPane12.setEnabledAt(2,jCheckBox5.isSelected());
          }
      });

    jPanel7.add(jCheckBox5);
    jCheckBox5.setBounds(10, 70, 180, 20);

    jCheckBox6.setText(loc.getString("httpenabled")); //NOI18N
    jPanel7.add(jCheckBox6);
    jCheckBox6.setBounds(10, 90, 180, 20);

    jCheckBox7.setText(loc.getString("wapenabled")); //NOI18N
    jPanel7.add(jCheckBox7);
    jCheckBox7.setBounds(10, 110, 180, 20);

    jPanel4.add(jPanel7);
    jPanel7.setBounds(10, 230, 460, 140);

    jTabbedPane12.addTab(loc.getString("Main"), jPanel4); //NOI18N

    jPanel5.setLayout(null);

    jPanel5.add(jScrollPane2);
    jScrollPane2.setBounds(10, 10, 450, 220);

    jScrollPane2.getViewport().add(this.jTable1, null);

    jScrollPane2.setBorder(new TitledBorder(loc.getString("Devices")));
    // Replaces the model created by the field initializer; stb is rebuilt below around this new
    // one so both tables share the same device list.
    jTable1.setModel(utb = new UpsTableModel());
    jTable1.getTableHeader().setReorderingAllowed(true);
    jTable1.getTableHeader().setResizingAllowed(true);
    jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    jButton4.setText(loc.getString("Add")); //NOI18N
    jButton4.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              config(false);
          }       
      });

    jPanel5.add(jButton4);
    jButton4.setBounds(13, 270, 130, 50);

    jButton5.setText(loc.getString("Delete")); //NOI18N
    jButton5.addActionListener(new ActionListener() {
        @Override
		public void actionPerformed(ActionEvent e) {
			// checkEmptySelection(true) shows an error and returns true when no row is selected;
			// only a selected row that the user confirms with OK is removed, after which both
			// table models are rebuilt.
			if(checkEmptySelection(true)==true) return; // Controllo selezione vuota
            if(JOptionPane.showConfirmDialog(UPSetup.this,loc.getString("areyousure"),"UPSetup", //NOI18N
	            JOptionPane.OK_CANCEL_OPTION)!=JOptionPane.OK_OPTION) return; // Conferma cancellazione
			utb.removeEntry(jTable1.getSelectedRow());
			resizeUpsTable();
		UPSetup.this.repaint();}
		});
	{
	// salva l'oggetto correntemente selezionato
	ListSelectionModel rowSM = jTable1.getSelectionModel();
    // Tracks the selected device in editRiu; intermediate events while the selection is still
    // moving are skipped, and an empty selection leaves editRiu unchanged.
    rowSM.addListSelectionListener(new ListSelectionListener() 
	    {
		public void valueChanged(ListSelectionEvent e) 
			{
    		//Ignora l'evento che oscilla
        	if(e.getValueIsAdjusting()) return;

			ListSelectionModel lsm=(ListSelectionModel)e.getSource();
	        // Controllo selezione vuota
		    if(!lsm.isSelectionEmpty())
				editRiu=utb.getSelectedInstalledUps(jTable1.getSelectedRow());
			}
		});
	}
    jPanel5.add(jButton5);
    jButton5.setBounds(323, 270, 130, 50);

    jButton6.setText(loc.getString("Edit")); //NOI18N
    jButton6.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              config(true);
          }
      });

    jPanel5.add(jButton6);
    jButton6.setBounds(168, 270, 130, 50);
    JButton paral=new JButton(loc.getString("funzpar")); //NOI18N
    paral.setBounds(150, 340, 170, 35);
    jPanel5.add(paral);
    paral.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              // The group dialog works directly on the shared device model, the paralleli vector
              // and the static parallelBoolean, so its changes are what saveDefaults and saveGroup
              // write later.
              ConfiGruppi cg=new ConfiGruppi(UPSetup.this,true,utb,paralleli,parallelBoolean);
              cg.setTitle(loc.getString("configruppi")); //NOI18N
              Framer.center(cg,370,390);
              cg.setVisible(true);
          }
      });

      jPanel8.setLayout(null);

      jPanel8.add(jScrollPane3);

      jPanel8.add(jLabel14);
      jLabel14.setText(loc.getString("warningsnmp"));
      jLabel14.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel14.setBounds(10, 240, 450, 30);

	  JButton jbutacl=new JButton(loc.getString("Acl")); //NOI18N
	  jbutacl.setBounds(120, 280, 200, 50);
	  jbutacl.addActionListener(new ActionListener() {
              @Override
              public void actionPerformed(ActionEvent e) {
                  configureACL();
              }
	  });
      
      jPanel8.add(jbutacl);

      jScrollPane3.setBounds(10, 10, 450, 220);

      jScrollPane3.getViewport().add(jTable2, null);

      jScrollPane3.setBorder(new TitledBorder(loc.getString("Devices"))); //NOI18N
      jTable2.setModel(stb=new SnmpConfTM(utb));
      jTable2.getTableHeader().setReorderingAllowed(true);
      jTable2.getTableHeader().setResizingAllowed(true);
      jTable2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      jPanelSched.setLayout(null);

      jPanelSched.add(jScrollPane4);

      jScrollPane4.setBounds(10, 10, 450, 220);

      jScrollPane4.getViewport().add(jTableSched, null);

      jScrollPane4.setBorder(new TitledBorder(loc.getString("listsched"))); //NOI18N
      jTableSched.setModel(new SchedulerTableModel());
      jTableSched.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      JButton jb;
      (jb=new JButton(loc.getString("Add"))).setBounds(10, 280, 100, 50); //NOI18N
      jb.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              configureSchedule(false);
          }
      });

      jPanelSched.add(jb);

      (jb=new JButton(loc.getString("Configure"))).setBounds(120, 280, 100, 50); //NOI18N
      jb.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              configureSchedule(true);
          }
      });

      jPanelSched.add(jb);

      (jb=new JButton(loc.getString("Delete"))).setBounds(230, 280, 100, 50); //NOI18N
      jb.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {

              // getSelectedRow() returns -1 when nothing is selected.
              if(jTableSched.getSelectedRow()==-1) { // Controllo selezione vuota
                  JOptionPane.showMessageDialog(null,loc.getString("selectaction"),"UPSetup",JOptionPane.ERROR_MESSAGE); //NOI18N
              }else{
                  // The row is removed from the model's own vector, and a fresh model is built
                  // around that same vector so the table redraws with the shorter list.
                  Vector<String> v=((SchedulerTableModel) jTableSched.getModel()).v;
                  v.removeElementAt(jTableSched.getSelectedRow());
                  jTableSched.setModel(new SchedulerTableModel(v));
              }
          }
      });

      jPanelSched.add(jb);

    jTabbedPane12.addTab(loc.getString("upsconnect"), jPanel5); //NOI18N

    jTabbedPane12.addTab(loc.getString("snmpconnect"), jPanel8);

    // The Batch is created here and given the mail panel; the Actions tab must exist before
    // loadJob and saveJob touch batch.command.
    jTabbedPane12.addTab(loc.getString("Actions"),this.batch=new Batch(jPanel6)); //NOI18N

    jTabbedPane12.addTab(loc.getString("email"), jPanel6); //NOI18N

    jTabbedPane12.addTab(loc.getString("Scheduler"), jPanelSched); //NOI18N

    getContentPane().add(jTabbedPane12);
    jTabbedPane12.setBounds(0, 0, 490, 420);

    jButton1.setText(loc.getString("OK")); //NOI18N
    jButton1.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              wantsave();
          }
      });

    getContentPane().add(jButton1);
    jButton1.setBounds(280, 430, 90, 40);

    jButton2.setText(loc.getString("Cancel")); //NOI18N
    jButton2.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
              exitForm();
          }
      });

    getContentPane().add(jButton2);
    jButton2.setBounds(380, 430, 100, 40);
    
    setJMenuBar(menuBar);
}

/**
 * Hands the shared managers list to the ACL dialog; whatever that list holds afterwards is what
 * saveACL writes.
 */
private void configureACL() {
	AclDialog d=new AclDialog(this,loc.getString("Managers"),true,managers); //NOI18N
	Framer.center(d,480,400);
	d.setVisible(true);
}

/**
 * Replaces the scheduler table model with one built on the given vector, refreshing the table.
 */
public void updateSchedule(Vector<String> v) {
	this.jTableSched.setModel(new SchedulerTableModel(v));
}

/**
 * Passes the scheduler's own vector, the edit flag and the selected row, which is -1 when nothing
 * is selected.
 */
private void configureSchedule(boolean edit) {
	
	ScheduleDialog d=new ScheduleDialog(this,loc.getString("parschedule"),true,((SchedulerTableModel)jTableSched.getModel()).v,this,edit,jTableSched.getSelectedRow(),utb); //NOI18N
	Framer.center(d,480,400);
	d.setVisible(true);

}
	
/**
 * The loop moves every locale that has a country to the front of x in its original order, matching
 * the order loadDefaults used to fill the combo box, so the combo index picks the same locale; for
 * example available locales [en, en_US, fr, fr_FR] compact to [en_US, fr_FR, ...] and index 1
 * selects fr_FR.
 */
private void changeLanguage(ItemEvent evt) {
        JComboBox cb=(JComboBox)evt.getSource();
        int loc=cb.getSelectedIndex();
        Locale []x=Locale.getAvailableLocales();
        
       int i=0;
       for(int j=0;j < x.length;j++)
        if(!x[j].getCountry().equals("")) {x[i]=x[j];i++;}
        
        Locale.setDefault(x[loc]);
        x=Locale.getAvailableLocales();
	}

private void aboutMenuItemActionPerformed() {
	    new AboutWindow(UpsApp.personalization,this,release,1).setVisible(true);
	}

private void exitMenuItemActionPerformed() {
    // Only YES disposes the window; NO and CANCEL both leave it open.
    if(JOptionPane.showConfirmDialog(this,loc.getString("wantexit"),"Upsetup",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION) dispose();
}

private void exitForm() {
// Richiesta uscita dal programma
 if(JOptionPane.showConfirmDialog(this,loc.getString("wantexit"),"Upsetup",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION) dispose();
}

/**
 * Always refreshes currentRiu from the selected row. With edit false it never blocks, so Add
 * starts from whatever row is selected; with edit true it reports an error and returns true when
 * the lookup yields null.
 */
private boolean checkEmptySelection(boolean edit) {

	currentRiu=utb.getSelectedInstalledUps(jTable1.getSelectedRow());
    
	if(!edit) return false;
	if(currentRiu==null) {
		JOptionPane.showMessageDialog(this,loc.getString("selectaups"),"UPSetup",JOptionPane.ERROR_MESSAGE); //NOI18N
		return true;
	}
    
	return false;

}

/**
 * Edits a copy (editRiu) rather than the listed entry; for Add with no row selected the copy is
 * made from a new empty InstalledUps, while with a row selected Add starts from a copy of that
 * row.
 */
private void config(boolean edit) {
// Inizializza la finestra di configurazione ups

	// Controllo se la scelta effettuata è corretta
	if(checkEmptySelection(edit)) return;

	if(currentRiu==null) currentRiu=new InstalledUps();
	editRiu=new InstalledUps(currentRiu);
	UPSConf u=new UPSConf(this,loc.getString("upsconf"),editRiu,true,edit); //NOI18N
	Framer.center(u,680,530);
	u.setVisible(true);
}

/**
 * On YES every saver fills its ConfigFile first, then the three ini files are written, then
 * groups.ser; any exception shows its text and keeps the window open, while success warns that a
 * restart is advised and closes the window.
 */
private void wantsave() {
// Richiesta salvataggio dati

    if(JOptionPane.showConfirmDialog(this,loc.getString("wantsave"),"Upsetup",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE)==JOptionPane.YES_OPTION) {
		try {
	 	  	  ConfigFile cf= new ConfigFile("upsmon.ini");
              ConfigFile cfj= new ConfigFile("jupsmon.ini");
              ConfigFile job= new ConfigFile("jobs.ini");
              saveCommonDefaults(cfj);
              saveDefaults(cf);
			  saveUPS(cf);
			  saveACL(cfj);
				
				// Sezione di salvataggio delle actions
				
			  saveJob(job);
	  		  saveSchedule(cf);
				
              cf.save("upsmon.ini"," Multi-platform section");
              cfj.save("jupsmon.ini"," Java section");
              job.save("jobs.ini"," Job section");
              saveGroup();
		}catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,e.toString(),"Upsetup",JOptionPane.ERROR_MESSAGE); //NOI18N
			return;
		}
	JOptionPane.showMessageDialog(this,loc.getString("betterrestart"),"Upsetup",JOptionPane.WARNING_MESSAGE); //NOI18N

    dispose();
    }
}

/**
 * Numeric fields that do not parse are stored as 0, so "" or "abc" in the rate field saves
 * DataLogRate as 0.
 */
private void saveDefaults(ConfigFile cf) {
 // Salva le impostazioni del programma
  	cf.setProperty("System","Name",jTextField1.getText());
 	cf.setProperty("System","Location",jTextField2.getText());
	cf.setProperty("System","Contact",jTextField4.getText());
	cf.setProperty("System","EventLog",jCheckBox1.isSelected());
	cf.setProperty("System","DataLog",jCheckBox2.isSelected());
	try {
		cf.setProperty("System","DataLogRate",Integer.parseInt(jTextField5.getText()));
	}catch(Exception e) {cf.setProperty("System","DataLogRate",0);}
        
	try {
		cf.setProperty("System","DataLogMin",Integer.parseInt(jTextField6.getText()));
	}catch(Exception e) {cf.setProperty("System","DataLogMin",0);}

	try {
		cf.setProperty("System","DataLogMax",Integer.parseInt(jTextField7.getText()));
	}catch(Exception e) {cf.setProperty("System","DataLogMax",0);}
        
        // SaveFiles is always written as false, whatever was loaded.
        cf.setProperty("System","SaveFiles",false);
	cf.setProperty("System","KeyCode",keycode);
	cf.setProperty("System","SerialNumber",serialNumber);
	cf.setProperty("System","LicenceNumber",licenseNumber);
    // parallelBoolean must have been set by loadDefaults (or by the group dialog) before a save
    // reaches this point.
    cf.setProperty("System","EnabledGroups",parallelBoolean.EnabledGroups);
    cf.setProperty("System","DeviceActions",parallelBoolean.DeviceActions);
    cf.setProperty("System","LostCommRaiseAlarm",parallelBoolean.LostCommRaiseAlarm);

        try {
        	cf.setProperty("Network","CheckRate",Integer.parseInt(jTextField8.getText()));
        }catch(Exception e) {cf.setProperty("Network","CheckRate",0);}
        
        cf.setProperty("Network","Server",jCheckBox3.isSelected());
        cf.setProperty("Network","UDP",jCheckBox4.isSelected());
        cf.setProperty("Network","SNMP",jCheckBox5.isSelected());
        cf.setProperty("Network","HTTP",jCheckBox6.isSelected());
        cf.setProperty("Network","WAP",jCheckBox7.isSelected());
        
}	

private void saveGroup() {
	try {
		ObjectOutput s = new ObjectOutputStream(new FileOutputStream("groups.ser"));
		s.writeObject (paralleli);
		s.flush();
		s.close();
		}catch(Exception e) { e.printStackTrace(); }
}

/**
 * Always writes exactly ten sections, Job_00 to Job_09, one per entry of batch.command, so that
 * array must hold at least ten commands.
 */
private void saveJob(ConfigFile cf) {
	String section;
	int conta=0;
    
	cf.rmPropertiesStar("Job_0");
    for(Batch.Command command[]=batch.command;conta < 10;conta++) {
    	section="Job_0"+conta;
		
        cf.setProperty(section,"Execute",command[conta].active);
        cf.setProperty(section,"File",command[conta].exe);
        cf.setProperty(section,"Email",command[conta].email);
        cf.setProperty(section,"Dest",command[conta].dest);
        cf.setProperty(section,"Msg",command[conta].msg);
        }
}

/**
 * Sections are numbered from 0 in list order, so three entries give Schedule_00 to Schedule_02; an
 * eleventh entry would be Schedule_010.
 */
private void saveSchedule(ConfigFile cf) {
		Iterator<String> i=((SchedulerTableModel)jTableSched.getModel()).v.iterator();
		int conta=0;
		String s; 
		cf.rmPropertiesStar("Schedule_0");
		
    for(String section;i.hasNext();) {
		section="Schedule_0"+conta;
		conta++;
		s=i.next();
		
        cf.setProperty(section,"Data",s);        		
	}
}

/**
 * One section per device in list order, named UPS_00, UPS_01 and so on; currentRiu is left
 * pointing at the last device written.
 */
private void saveUPS(ConfigFile cf) {
	String section;
	int conta=0;

	cf.rmPropertiesStar("UPS_0");
	Iterator<InstalledUps> i=utb.v.iterator();
    for(;i.hasNext();) {
        section="UPS_0"+conta;
        conta++;
        currentRiu=i.next();
        cf.setProperty(section,"Name",currentRiu.name);
        cf.setProperty(section,"Type",currentRiu.type);
        cf.setProperty(section,"Connection",currentRiu.local);
        cf.setProperty(section,"Port",currentRiu.port);
        cf.setProperty(section,"Address",currentRiu.address);
        
		/* SNMP extension splitted */
        
        cf.setProperty(section,"IPAddress",currentRiu.ipaddress);

		// Device is stored as its decimal text.
		cf.setProperty(section,"Device",currentRiu.device+"");
        cf.setProperty(section,"Message",currentRiu.message);
        cf.setProperty(section,"MessageDelay",currentRiu.messagedelay);
        cf.setProperty(section,"MessageRate",currentRiu.messagerate);
        cf.setProperty(section,"Broadcast",currentRiu.broadcast);
        cf.setProperty(section,"EmailMessage",currentRiu.emailmessage);
        cf.setProperty(section,"SystemShutdown",currentRiu.syssd);
        cf.setProperty(section,"SystemShutdownDelayAllow",currentRiu.allowsyssddelay);
        cf.setProperty(section,"SystemShutdownDelay",currentRiu.syssddelay);
        cf.setProperty(section,"SystemShutdownLead",currentRiu.syssdlead);
        cf.setProperty(section,"UPSShutdown",currentRiu.upssd);
        cf.setProperty(section,"UPSShutdownDelay",currentRiu.upssddelay);
        cf.setProperty(section,"UPSReboot",currentRiu.upsreboot);
        cf.setProperty(section,"UPSRebootDelay",currentRiu.upsrebootdelay);
        
        cf.setProperty(section,"Snmpport",currentRiu.snmpport);
        cf.setProperty(section,"Snmptrapport",currentRiu.snmptrapport);
        cf.setProperty(section,"Window",currentRiu.window);
        }
}

private void saveACL(ConfigFile cf) {
	String s="";
	Iterator<String> i=managers.iterator();
    // Each manager is followed by a slash, so [a, b] is stored as "a/b/"; loadACL splits on
    // slashes again and the trailing one yields no empty entry.
    for(;i.hasNext();) s+=i.next()+"/";
	cf.setProperty("Java Acl","serverlist",s);
}


/**
 * Flags are read as true only when the stored value is exactly "1", so a missing or different
 * value unchecks the box.
 */
@Override
public void loadDefaults(ConfigFile cf) {
// Carica le impostazioni del programma
	jTextField1.setText(cf.getProperty("System","Name"));
	jTextField2.setText(cf.getProperty("System","Location"));
	jTextField4.setText(cf.getProperty("System","Contact"));
	// Controllo le lingue disponibili
	
	System.out.println("Checking available locales...");
	// The default locale is captured before the combo is filled, because adding the first item
	// selects it and notifies the item listener, which can switch the default locale during the
	// loop; the item is then selected by the original locale's display name, and a name not in the
	// list leaves the selection as it is.
	Locale temp=Locale.getDefault();
	Locale []x=Locale.getAvailableLocales();
       int j=x.length;
       for(j=0;j < x.length;j++)
        if(!x[j].getCountry().equals("")) this.jComboBox3.addItem(x[j].getDisplayName(x[j]));
        
    jComboBox3.setSelectedItem(new String(temp.getDisplayName(temp)));
        
	jCheckBox1.setSelected(cf.getProperty("System","EventLog").equals("1"));
	jCheckBox2.setSelected(cf.getProperty("System","DataLog").equals("1"));
	jTextField5.setText(cf.getProperty("System","DataLogRate"));
	jTextField6.setText(cf.getProperty("System","DataLogMin"));
	jTextField7.setText(cf.getProperty("System","DataLogMax"));
    // Creates the shared parallelBoolean that saveDefaults and the group dialog use.
    setParallelBoolean
    		(cf.getProperty("System","EnabledGroups").equals("1"),
             cf.getProperty("System","DeviceActions").equals("1"),
             cf.getProperty("System","LostCommRaiseAlarm").equals("1")
            );
        	cf.getProperty("System","SaveFiles");
        	System.out.println("Checking valid PRTK code");
        	keycode=cf.getProperty("System","KeyCode");

	// Only logs the result; main performs the real key check and prompt.
	if(UPSConf.checkPRTK(keycode))
		System.out.println("Valid keycode found.");
	else
		System.out.println("Missing or invalid keycode, need to be manually inserted.");
	
	serialNumber=cf.getProperty("System","SerialNumber");
	licenseNumber=cf.getProperty("System","LicenceNumber");
	
	System.out.println("Validating license data...");
	// fullVersion turns true only when the serial and licence numbers pass the check; otherwise it
	// keeps its prior value.
	if(FullCode.check(serialNumber,licenseNumber)) {
		System.out.println("Valid license, extra options enabled.");
		fullVersion=true;
	}else{System.out.println("Missing or invalid license, extra options disabled.");}

	
	// Tab della comunicazione di rete
        
        jTextField8.setText(cf.getProperty("Network","CheckRate"));
        // The server box is always checked on load, whatever the file says.
        jCheckBox3.setSelected(true);
        jCheckBox4.setSelected(cf.getProperty("Network","UDP").equals("1"));
        // A missing UDP value counts as enabled, while any other value but "1" counts as disabled.
        if(cf.getProperty("Network","UDP").equals("")) jCheckBox4.setSelected(true);
        
        jCheckBox5.setSelected(cf.getProperty("Network","SNMP").equals("1"));
        jCheckBox6.setSelected(cf.getProperty("Network","HTTP").equals("1"));
        jCheckBox7.setSelected(cf.getProperty("Network","WAP").equals("1")); 
        
        // Syncs the SNMP tab with the loaded checkbox, as the checkbox listener does for later
        // clicks.
        jTabbedPane12.setEnabledAt(2,jCheckBox5.isSelected());
}

/**
 * Any failure, including a missing groups.ser, is ignored and paralleli keeps its current
 * contents.
 */
private void loadGroup() {
 try {
	ObjectInput s=new ObjectInputStream(new FileInputStream("groups.ser"));
	paralleli=(Vector) s.readObject();
    s.close();
	}catch(Exception e) { }
}

/**
 * Reads consecutive sections Job_00, Job_01, ... until one is missing, using the counter as the
 * index into batch.command; afterwards it selects the Actions section, gives the mail panel its
 * Batch and refreshes the mail list.
 */
private void loadJob(ConfigFile cf) {
	int conta=0;
	String section="Job_0"+conta;
	Batch.Command command[]=this.batch.command;
	
    for(;cf.hasSection(section);section="Job_0"+conta) {
        command[conta].exe=cf.getProperty(section,"File");
        command[conta].active=cf.getProperty(section,"Execute").equals("1");
        command[conta].email=cf.getProperty(section,"Email").equals("1");
        command[conta].dest=cf.getProperty(section,"Dest");
		command[conta].msg=cf.getProperty(section,"Msg");
        conta++;
       }
				
				
				// Selezione della sezione actions
				this.batch.select();
				// Associa il pannello delle mail al batch
				this.jPanel6.b=this.batch;
				// Update mail list
				jPanel6.updatelist();
	}

/**
 * Reads Schedule_00, Schedule_01, ... until the first missing section; entries are appended, so a
 * second call would duplicate them.
 */
private void loadSchedule(ConfigFile cf) {
	Vector<String> v=((SchedulerTableModel)jTableSched.getModel()).v;
	String section;
	int conta=0;
	section="Schedule_0"+conta;
    for(;cf.hasSection(section);) {
        v.addElement(cf.getProperty(section,"Data"));
        conta++;
		section="Schedule_0"+conta;
	}
}

/**
 * Reads UPS_00, UPS_01, ... until the first missing section, filling one reused currentRiu and
 * adding a copy of it per section.
 */
private void loadUPS(ConfigFile cf) {
	String section;
	int conta = 0;
       
currentRiu=new InstalledUps();		

	System.out.println("Loading UPS data...");
	section="UPS_0"+conta;
    // A section with a non-numeric field is logged and skipped, but the counter still advances so
    // later sections are read.
    for(;cf.hasSection(section);) {      
    	try {
    	currentRiu.name=cf.getProperty(section,"Name");
    	currentRiu.type=cf.getProperty(section,"Type");
        currentRiu.local=Integer.parseInt(cf.getProperty(section,"Connection"));
    	currentRiu.port=cf.getProperty(section,"Port");
    	currentRiu.address=Integer.parseInt(cf.getProperty(section,"Address"));
        
    	/* SNMP Extension */

            currentRiu.ipaddress=cf.getProperty(section,"IPAddress");

        currentRiu.device=Integer.parseInt(cf.getProperty(section,"Device"));
    	currentRiu.message=cf.getProperty(section,"Message").equals("1");
    	currentRiu.messagedelay=Integer.parseInt(cf.getProperty(section,"MessageDelay"));
    	currentRiu.messagerate=Integer.parseInt(cf.getProperty(section,"MessageRate"));
    	currentRiu.broadcast=cf.getProperty(section,"Broadcast").equals("1");
    	currentRiu.emailmessage=cf.getProperty(section,"EmailMessage").equals("1");
    	currentRiu.syssd=cf.getProperty(section,"SystemShutdown").equals("1");
        
    	currentRiu.allowsyssddelay=cf.getProperty(section,"SystemShutdownDelayAllow").equals("1");
    	currentRiu.syssddelay=Integer.parseInt(cf.getProperty(section,"SystemShutdownDelay"));
        
    	currentRiu.syssdlead=Integer.parseInt(cf.getProperty(section,"SystemShutdownLead"));
    	currentRiu.upssd=cf.getProperty(section,"UPSShutdown").equals("1");
        
		currentRiu.upssddelay=Integer.parseInt(cf.getProperty(section,"UPSShutdownDelay"));
    	currentRiu.upsreboot=cf.getProperty(section,"UPSReboot").equals("1");
    	currentRiu.upsrebootdelay=Integer.parseInt(cf.getProperty(section,"UPSRebootDelay"));
        
	    currentRiu.snmpport=Integer.parseInt(cf.getProperty(section,"Snmpport"));
    	currentRiu.snmptrapport=Integer.parseInt(cf.getProperty(section,"Snmptrapport"));
    	currentRiu.window=cf.getProperty(section,"Window").equals("1");
    	
    	// A copy is added so the next section's values do not overwrite the listed entry.
    	addUPS(new InstalledUps(currentRiu));
    	} catch(NumberFormatException e) { e.printStackTrace(); }
    	
        conta++;
		
    	section="UPS_0"+conta;
     }
}

private void loadACL(ConfigFile cf) {
	// Discards the last device left in currentRiu by loadUPS.
	currentRiu=new InstalledUps();
	String s=cf.getProperty("Java Acl","serverlist");
	// Slash-separated names such as "a/b/" yield a and b; they are appended to managers, so
	// existing names are kept.
	StringTokenizer st=new StringTokenizer(s,"/");
	for(;st.hasMoreTokens();) managers.addElement(st.nextToken());
}

/**
 * Replaces currentRiu in the model with the edited entry, makes the entry the new currentRiu and
 * selects the row that setEntry reports.
 */
public void updateUPS(InstalledUps entry) {
// Aggiorna la lista delle ups sul software
	
	int row=utb.setEntry(currentRiu,entry);
	currentRiu=entry;
  	jTable1.setRowSelectionInterval(row,row);
	repaint();
}

/**
 * Builds new models for both device tables from the current list and installs them, so both tables
 * redraw after entries are added or removed.
 */
void resizeUpsTable() {
	UpsTableModel temp=new UpsTableModel(utb);
	SnmpConfTM tempsnmp=new SnmpConfTM(utb);
	jTable1.setModel(temp);
	jTable2.setModel(tempsnmp);
	utb=temp;
	stb=tempsnmp;
}

/**
 * Adds the entry, selects the row addEntry returns and then rebuilds both table models.
 */
public void addUPS(InstalledUps entry) {
// Aggiunge una nuova ups alla lista
int row=utb.addEntry(entry);
jTable1.setRowSelectionInterval(row,row);

resizeUpsTable();
}

/**
 * Centres the splash on the screen: a 600x400 image on a 1920x1080 screen is placed at (660, 340).
 */
public void createSplashScreen() {
	splashLabel = new JLabel(loadIcon("splash3.jpg","Splash.accessible_description")); //NOI18N
	splashScreen = new JWindow();
	splashScreen.getContentPane().add(splashLabel);
	splashScreen.pack();
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	splashScreen.setLocation(screenSize.width/2 - splashScreen.getSize().width/2,screenSize.height/2 - splashScreen.getSize().height/2);
}

/**
 * Drops the reference after hiding, so a second call returns at once.
 */
public void hideSplash() {if(splashScreen==null) return;splashScreen.setVisible(false);splashScreen=null;}

/**
 * Builds the window without a splash, which also loads the key code from the files; if that code
 * fails the check the user is asked for one, and a code that still fails ends the program.
 */
public static void main(String args[]) {
	// Puts the lib directory in front of the existing java.library.path value.
	System.setProperty("java.library.path","lib"+System.getProperty("path.separator")+(System.getProperty("java.library.path")));
	UPSetup app=new UPSetup(false);
	if(!UPSConf.checkPRTK(keycode)) {
		keycode=JOptionPane.showInputDialog(app,"Insert key code","UPSetup",JOptionPane.QUESTION_MESSAGE); //NOI18N
	}
	
	if(!UPSConf.checkPRTK(keycode)) {
		JOptionPane.showMessageDialog(null,"Wrong keycode","Error",JOptionPane.ERROR_MESSAGE); //NOI18N
		System.exit(0);
	}else{
		// Applies the personalization tied to the valid key code before the window is shown.
		setPersonalization(UPSConf.getPersonalization(keycode));
		app.setVisible(true);
	}
}

private JMenuBar menuBar;
private JMenu fileMenu;
private JMenuItem saveMenuItem;
private JMenuItem exitMenuItem;
private JMenu editMenu;
private JMenuItem cutMenuItem;
private JMenuItem copyMenuItem;
private JMenuItem pasteMenuItem;
private JMenuItem deleteMenuItem;
private JMenu helpMenu;
private JMenuItem contentsMenuItem;
private JMenuItem aboutMenuItem;
private JTabbedPane jTabbedPane12;
private JPanel jPanel4;
private JLabel jLabel1;
private JLabel jLabel2;
private JLabel jLabel3;
private JLabel jLabel4;
private JCheckBox jCheckBox1;
private JCheckBox jCheckBox2;
private JTextField jTextField1;
private JTextField jTextField2;
private JTextField jTextField4;
private JComboBox<String> jComboBox3;
private JLabel jLabel5;
private JTextField jTextField5;
private JLabel jLabel6;
private JLabel jLabel7;
private JTextField jTextField6;
private JLabel jLabel8;
private JLabel jLabel9;
private JTextField jTextField7;
private JLabel jLabel10;
private JPanel jPanel7;
private JLabel jLabel12;
private JTextField jTextField8;
private JLabel jLabel13;
private JLabel jLabel14;
private JCheckBox jCheckBox3;
private JCheckBox jCheckBox4;
private JCheckBox jCheckBox5;
private JCheckBox jCheckBox6;
private JCheckBox jCheckBox7;
private JPanel jPanel5;
private JScrollPane jScrollPane2;
private JScrollPane jScrollPane3;
private JScrollPane jScrollPane4;
private JTable jTable1;
private JTable jTable2;
private JTable jTableSched;
private JButton jButton4;
private JButton jButton5;
private JButton jButton6;
private Message jPanel6;
private JButton jButton1;
private JButton jButton2;
private JPanel jPanel8;
private JPanel jPanelSched;

/**
 * Holds the ten action commands read by loadJob and written by saveJob; it is created in
 * initComponents.
 */
private Batch batch;

	/**
	 * Group data read from and written to groups.ser and edited by the group dialog.
	 */
	private Vector<Object> paralleli = new Vector<>();

private JLabel splashLabel;
private JWindow splashScreen = null;

public VirtualUps rvu;
    /**
     * Device list shared by the device table, the SNMP table, the dialogs and saveUPS;
     * resizeUpsTable replaces it with a rebuilt model.
     */
    UpsTableModel utb=new UpsTableModel();
    SnmpConfTM stb=new SnmpConfTM(utb);
/**
 * Set by checkEmptySelection, loadUPS, saveUPS, loadACL and updateUPS, so its value depends on
 * which of them ran last.
 */
public InstalledUps currentRiu;	// riferimento all'entry selezionata
public InstalledUps editRiu;	// riferimento all'entry che viene modificata

/**
 * SNMP manager names, filled by loadACL, edited by the ACL dialog and written by saveACL.
 */
public Vector<String> managers=new Vector<>();

	/**
	 * Static, so it is shared across all instances and replaced whole by setParallelBoolean.
	 */
	public static ParallelBoolean parallelBoolean;
	
	/**
	 * Replaces the shared group flags with a new object rather than changing the current one.
	 */
	public void setParallelBoolean(boolean enabledGroups,boolean deviceActions,boolean lostCommRaiseAlarm){
		parallelBoolean=new ParallelBoolean(enabledGroups,deviceActions,lostCommRaiseAlarm);
	}
	/**
	 * Three group flags written under the System section as EnabledGroups, DeviceActions and
	 * LostCommRaiseAlarm.
	 */
	public class ParallelBoolean{
		public boolean EnabledGroups, DeviceActions, LostCommRaiseAlarm;
		
		public ParallelBoolean(boolean enabledGroups, boolean deviceActions,
				boolean lostCommRaiseAlarm) {
			super();
			this.EnabledGroups = enabledGroups;
			this.DeviceActions = deviceActions;
			this.LostCommRaiseAlarm = lostCommRaiseAlarm;
		}
	}
}
