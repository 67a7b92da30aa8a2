/*
 * A dialog that creates or edits one schedule entry, stored as a fixed-layout hex string in the
 * shared actions vector, then hands the whole vector to UPSetup.updateSchedule. The entry combines
 * a date-time spinner, an action choice of six and one of four toggles whose mnemonic carries the
 * schedule type 1 to 4. In edit mode jbInit decodes the string at index to preselect the action,
 * the toggle and the time. Add_actionPerformed encodes the controls back into a string and either
 * replaces that entry or appends a new one. SchedulerTableModel reads the same layout.
 */
package com.galberio.graph;

import Venus.UPSetup;

import com.galberio.InstalledUps;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ScheduleDialog extends JDialog {

  JPanel panel1 = new JPanel();
  JPanel jPanel1 = new JPanel();
  Border border1;
  TitledBorder titledBorder1;
  JComboBox com,act,ups;
  JButton Add = new JButton();
  JButton Remove = new JButton();
  JButton OK = new JButton();
  ButtonGroup bg=new ButtonGroup();
  JToggleButton jt,jtw;
  Vector<String> actions;
  UPSetup u;
  ResourceBundle loc;
  boolean edit;
  int index;
  SpinnerDateModel sp=new SpinnerDateModel();
  UpsTableModel utb;

  public ScheduleDialog(Frame frame, String title, boolean modal,Vector<String> actions,UPSetup u,boolean edit,int index,UpsTableModel utb) {
    super(frame, title, modal);
    this.u=u;
    this.actions=actions;
    this.edit=edit;
    this.index=index;
    this.utb=utb;
    try  {
      loc=ResourceBundle.getBundle("i18n/ups");
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134));
    titledBorder1 = new TitledBorder(border1,loc.getString("partime"));
    panel1.setLayout(null);
    jPanel1.setBorder(titledBorder1);
    jPanel1.setBounds(new Rectangle(10, 46, 450, 279));
    jPanel1.setLayout(null);
    Add.setText(loc.getString("OK"));
    Add.setBounds(new Rectangle(10, 335, 102, 25));
    Add.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Add_actionPerformed(e);
      }
    });
    Remove.setText(loc.getString("Cancel"));
    Remove.setBounds(new Rectangle(152, 335, 102, 25));
    Remove.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    act=new JComboBox();
    act.addItem(loc.getString("act1"));
	act.addItem(loc.getString("act2"));
	act.addItem(loc.getString("act3"));
	act.addItem(loc.getString("act4"));
	act.addItem(loc.getString("act5"));
	act.addItem(loc.getString("act6"));
    act.setBounds(new Rectangle(10, 15, 150, 20));

    ups=new JComboBox();
 	// Lists the name of every installed UPS in utb.v, in vector order.
 	Enumeration<InstalledUps> en=utb.v.elements();
    while (en.hasMoreElements()) {
		InstalledUps riu=en.nextElement();
		ups.addItem(riu.name);
	}
    ups.setBounds(new Rectangle(250, 15, 150, 20));

    getContentPane().add(panel1);
    panel1.add(jPanel1, null);
    // the mnemonic of each toggle button holds the schedule type code
    jt=new JToggleButton(loc.getString("onetime"),true);
    jt.setBounds(new Rectangle(100, 80, 150, 30));
    jPanel1.add(jt, null);
    jt.setMnemonic(1);
    bg.add(jt);
    // jt is reused for the one-time, daily and monthly buttons, so the type is later read through
    // the ButtonGroup's selected mnemonic rather than through these references.
    jt=new JToggleButton(loc.getString("Daily"),false);
    jt.setBounds(new Rectangle(100, 120, 150, 30));
    jPanel1.add(jt, null);
    jt.setMnemonic(2);
    bg.add(jt);
    if (edit) {
      String selected=actions.elementAt(index);
      // Character 15 of an entry holds the schedule type; the ButtonGroup clears the default
      // one-time selection when another toggle is selected.
      if (selected.charAt(15)=='2')
	    jt.setSelected(true);
    }
    jtw=new JToggleButton(loc.getString("Weekly"),false);
    jtw.setBounds(new Rectangle(100, 160, 150, 30));
    jPanel1.add(jtw, null);
    jtw.setMnemonic(3);
    bg.add(jtw);
    if (edit) {
      String selected=actions.elementAt(index);
      if (selected.charAt(15)=='3')
	    jtw.setSelected(true);
    }


   JSpinner js=new JSpinner(sp);
    js.setBounds(20,20, 220, 30);
    jPanel1.add(js);
    js.addChangeListener(new ChangeListener() {
	  public void stateChanged(ChangeEvent e) {
	    // Date.getDay returns 0 for Sunday through 6 for Saturday, matching the order of the week
	    // array, so the weekly label names the chosen day.
	    Date d=((SpinnerDateModel)((JSpinner)e.getSource()).getModel()).getDate();
	    jtw.setText(loc.getString("Weekly")+" - "+week[d.getDay()]);
	  }
       });



    jt=new JToggleButton(loc.getString("Monthly"),false);
    jt.setBounds(new Rectangle(100, 200, 150, 30));
    jPanel1.add(jt, null);
    jt.setMnemonic(4);
    bg.add(jt);
    if (edit) {
      String selected=actions.elementAt(index);
      if (selected.charAt(15)=='4')
	    jt.setSelected(true);
    }



    panel1.add(Add, null);
    panel1.add(Remove, null);
    panel1.add (ups,null);
    panel1.add(act, null);
    if (edit) {
      String selected=actions.elementAt(index);
      // Character 13 holds the action code 1 to 6, so '3' selects combo index 2.
      act.setSelectedIndex(Integer.parseInt(selected.charAt(13)+"")-1);
      // The first eight characters are hex seconds since the epoch; setting the spinner fires its
      // listener when the value changes, which refreshes the weekly label.
      Date d=new Date(1000L*Long.parseLong(selected.substring(0,8),16));
      sp.setValue(d);
    }


  }

  String week[]={"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};

 void Add_actionPerformed(ActionEvent e) {
   Date d=sp.getDate();
   // Seconds are zeroed and the division below drops milliseconds, so entries are kept to the
   // minute.
   d.setSeconds(0);
   // The layout is hex seconds, then "00000", then the action code at position 13, then '0', then
   // the type at 15, then two parameter characters. For example, hex "5f5e1000" with action index
   // 2, weekly on day 2 gives "5f5e1000" + "00000" + "3" + "0" + "3" + "02".
   String value=Long.toHexString(d.getTime()/1000)+"00000"+(act.getSelectedIndex()+1)+"0"+bg.getSelection().getMnemonic();
   switch (bg.getSelection().getMnemonic()) {
     case 3:
        value+="0"+d.getDay();
        break;
     case 4:
        // A day of month from 1 to 31 fits in a byte; its hex form is padded to two digits, so 15
        // becomes "0f" and 31 becomes "1f".
        String day=Integer.toHexString((byte)d.getDate());
        if (day.length()==2)
           value+=day;
        else
           value+="0"+day;
        break;
     default:
        value+="00";
   }

   if (edit) {
    actions.setElementAt(value,index);
   }
   else {
    actions.addElement(value);
   }
   // The whole updated vector is passed on, not just the changed entry.
   u.updateSchedule(actions);
    dispose();
  }

}
