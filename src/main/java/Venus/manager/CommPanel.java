/*
 * Shows a status strip made of two stacked rows: a progress row (title label, progress bar and a
 * Stop button) and an alarm message box with an optional Clear button. Callers drive it through
 * setTitle, setValue and SetProgressState for the progress row, and through showMessage,
 * showMessageInfo or showMessageUni for the message box. Every message path sets the border
 * colour, background tint, label texts and Clear button visibility together. Clicking any of the
 * three message labels opens the alarm table through UPSnmp.g. Pressing Stop notifies the owning
 * ManagerUI and hides the progress row.
 */
package Venus.manager;

import Venus.UPSnmp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class CommPanel extends JPanel{
	    private JLabel jLabelFrom, jLabelDate, jLabelObject;
	    private JButton jButtonClear;
	    private JPanel jPanelRed, jPanelRedMain;
	    private JButton jButton1;
	    private JLabel jLabel1;
	    private JProgressBar jProgressBar1;
	    private JPanel jPanelUpdate;
	    
	    /**
	     * Sizes of the message box: the Clear button is three label rows tall plus 4, so 25*3+4 =
	     * 79 pixels, and the box uses that height in every state.
	     */
	    Integer iMsgLabelWidth = 600;
	    Integer iMsgLabelHeight = 25;
	    Integer iMsgButtonClearWidth = 100;
	    Integer iMsgButtonClearHeight = (iMsgLabelHeight*3)+4;
	
	    /**
	     * Owning manager window; only the Stop handler uses it, at click time.
	     */
	    ManagerUI u;

	    /**
	     * initComponents runs before u is assigned, which works because nothing during
	     * construction reads u.
	     */
	    public CommPanel(ManagerUI u) {
	        initComponents();
	        this.u = u;
	    }
	    
	    public void setTitle(String title) {
	        jLabel1.setText(title);
	    }
	        
	    public void setValue(int value) {
	        jProgressBar1.setValue(value);
	    }
	    
	    /**
	     * Builds both rows, puts the message box in its empty "No alarms" state, then stacks the
	     * progress row above the message row.
	     */
	    private void initComponents() {
	
	        jLabel1 = new JLabel();jLabel1.setText(" ");
	        jProgressBar1 = new JProgressBar();
	        
	        jButton1 = new JButton();
	        jButton1.setText("Stop");
	        jButton1.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent evt) {
	                jButton1ActionPerformed(evt);
	            }
	        });
	        
	        jPanelUpdate = new JPanel();
	        jPanelUpdate.setLayout(new BorderLayout(0, 0));
	        jPanelUpdate.setBorder(BorderFactory.createLineBorder(new Color(128, 128, 128), 1, true));
	        jPanelUpdate.setBackground(new Color(255, 255, 255));
	        // BEFORE_LINE_BEGINS and AFTER_LINE_ENDS follow component orientation, so in a
	        // left-to-right locale the title sits at the west and Stop at the east, while the bar
	        // takes the remaining width.
	        jPanelUpdate.add(jLabel1, BorderLayout.BEFORE_LINE_BEGINS);
	        jPanelUpdate.add(jProgressBar1, BorderLayout.CENTER);
	        jPanelUpdate.add(jButton1, BorderLayout.AFTER_LINE_ENDS);
	        
	        // All three labels share the same handler, so a release anywhere on the message text
	        // opens the alarm table.
	        jLabelFrom = new JLabel();jLabelFrom.setText("");jLabelFrom.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					UPSnmp.g.showAlarmTable();
				}
			});
	        jLabelDate = new JLabel();jLabelDate.setText("");
	        jLabelDate.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					UPSnmp.g.showAlarmTable();
				}
			});
	        jLabelObject = new JLabel();jLabelObject.setText("");jLabelObject.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					UPSnmp.g.showAlarmTable();
				}
			});
	            jPanelRed = new JPanel();
	            jPanelRed.setLayout(new BorderLayout());
	            jPanelRed.setBackground(new Color(255, 128, 128, 255));
	            // Stays non-opaque only until showMessage runs below, because showMessageUni sets
	            // it opaque with its own colours.
	            jPanelRed.setOpaque(false);
	            jPanelRed.add(jLabelFrom, BorderLayout.NORTH);
	            jPanelRed.add(jLabelDate, BorderLayout.CENTER);
	            jPanelRed.add(jLabelObject, BorderLayout.SOUTH);
	            jButtonClear = new JButton();
	            jButtonClear.setText("Clear");jButtonClear.setPreferredSize(new java.awt.Dimension(iMsgButtonClearWidth, iMsgButtonClearHeight));
	        jButtonClear.setVisible(false);jButtonClear.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent evt) {
	                clearMessage();
	            }
	        });
	        
	        // The wrapper is fully transparent, so the gradient painted by this panel shows around
	        // the box; default grid-bag constraints place the box and the Clear button next to
	        // each other in one row.
	        jPanelRedMain = new JPanel();jPanelRedMain.setBackground(new Color(0,0,0,0));jPanelRedMain.setOpaque(false);jPanelRedMain.setLayout(new GridBagLayout());jPanelRedMain.add(jPanelRed);jPanelRedMain.add(jButtonClear);
	        // Starts in the no-alarm state, with "No alarms" shown and the Clear button hidden.
	        showMessage("","","");
			
	        GridBagLayout layout = new GridBagLayout();
	        setLayout(layout);
	        setOpaque(false);
	        // One constraints object is reused for both rows because GridBagLayout copies it on
	        // add; any positive weightx lets the single column stretch to the panel width.
	        GridBagConstraints c=new GridBagConstraints();
	        c.fill=GridBagConstraints.HORIZONTAL;	c.weightx=3;	c.gridx=0; c.gridy=0;
	        add(jPanelUpdate, c);
	        c.gridx=0; c.gridy=1;
	        add(jPanelRedMain, c);
	        

	    }
	    
	    /**
	     * Order matters here: the manager is told to select its root folder and stop waiting, and
	     * only then is the progress row hidden.
	     */
	    private void jButton1ActionPerformed(ActionEvent evt) {
	        
	    	u.fakeClickOnRootFolder();
	    	u.stopWaiting();
	    	SetProgressState(false);
	    }
	    
	    /**
	     * Fills the whole panel with a vertical gradient from the background colour at the top to
	     * a darker shade at the bottom.
	     */
	    @Override
	    public void paintComponent(Graphics g) {
	                Graphics2D g2d = (Graphics2D) g;
	                Color color1 = getBackground();
	                Color color2 = color1.darker();
	                int w = getWidth();
	                int h = getHeight();
	                GradientPaint gp = new GradientPaint(0, 0, color1, 0, h,color2);
	                g2d.setPaint(gp);
	                g2d.fillRect(0, 0, w, h);
	        // The panel is non-opaque, so the superclass paint does not fill the background and
	        // the gradient stays visible beneath the children.
	        super.paintComponent(g);
	    }
	    
	    public void SetProgressState(boolean showProgressState) {
	    	jPanelUpdate.setVisible(showProgressState);
	    }
	    
	    /**
	     * An empty sFrom means no alarm: non-alarm colours, no Clear button and "No alarms". Any
	     * other value shows the red alarm box with Clear. sFrom must not be null, since equals is
	     * called on it.
	     */
	    public void showMessage(String sFrom, String sDate, String sObject) {
	    	if(sFrom.equals("")) { 
	    		showMessageUni(false, false, "", "","");
	      	} else { 
	      		showMessageUni(true, true, sFrom, sDate, sObject);
	      	}
		}
	    
	    /**
	     * Uses the non-alarm colours but always shows Clear. With an empty sFrom it shows "No
	     * alarms" next to the button.
	     */
	    public void showMessageInfo(String sFrom, String sDate, String sObject) {
	    	showMessageUni(false, true, sFrom, sDate, sObject);
		}	    
      
	    /**
	     * Same colours and texts as showMessage, with the widths the other way round: the empty
	     * case gets 600+100 = 700 with Clear hidden, and the alarm case gets 600 with Clear shown.
	     */
	    public void showMessage_ex(String sFrom, String sDate, String sObject) {
	        if(sFrom.equals("")) { 
	        	if(UPSnmp.USE_GREEN_FOR_OK) {
	        		jPanelRed.setBorder(BorderFactory.createLineBorder(new Color(0, 128, 0), 2, true));
	        		jPanelRed.setBackground(new Color(128, 255, 128, 64));
	        	}else {
	        		jPanelRed.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 128), 2, true));	            
	        		jPanelRed.setBackground(new Color(0, 175, 240, 64));
	        	}
	            jPanelRed.setOpaque(true);
	            jLabelFrom.setText("<html>No alarms</html>");
	            jLabelDate.setText("");
	            jLabelObject.setText("");
	
	            jButtonClear.setVisible(false);
	            jPanelRed.setPreferredSize(new java.awt.Dimension(iMsgLabelWidth + iMsgButtonClearWidth, iMsgButtonClearHeight));
	      	} else { 
	      		jPanelRed.setBorder(BorderFactory.createLineBorder(new Color(224, 0, 0), 2, true));
	            jPanelRed.setBackground(new Color(255, 192, 192, 128));
	            jPanelRed.setOpaque(true);
	            jLabelFrom.setText("<html>From: " + sFrom + "</html>");
	            jLabelDate.setText("<html>Date: " + sDate + "</html>");
	            jLabelObject.setText("<html>Object: " + sObject + "</html>");
	            jButtonClear.setVisible(true);
	            jPanelRed.setPreferredSize(new java.awt.Dimension(iMsgLabelWidth, iMsgButtonClearHeight));
	      	}
	    }
    
	    /**
	     * isAlarm picks only the colours, showClearButton picks only button visibility and width,
	     * and an empty sFrom alone picks the "No alarms" text, so the three can be combined
	     * freely.
	     */
	    public void showMessageUni(boolean isAlarm, boolean showClearButton, String sFrom, String sDate, String sObject) {
	    	if(!isAlarm) { 
	    		if(UPSnmp.USE_GREEN_FOR_OK) {
	    			jPanelRed.setBorder(BorderFactory.createLineBorder(new Color(0, 128, 0), 2, true));
	    			jPanelRed.setBackground(new Color(128, 255, 128, 64));
	    		}else {
	    			jPanelRed.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 128), 2, true));	            
	    			jPanelRed.setBackground(new Color(0, 175, 240, 64));
	    		}
	      	} else { 
	      		jPanelRed.setBorder(BorderFactory.createLineBorder(new Color(224, 0, 0), 2, true));
	            jPanelRed.setBackground(new Color(255, 192, 192, 128));
	      	}
	    	
	    	jPanelRed.setOpaque(true);
	    	
	    	if(showClearButton) {
	            jButtonClear.setVisible(true);
	            // With Clear shown the box becomes 600+100 = 700 by 79, and the 100-wide button
	            // sits beside it. Without the button the box is 600 by 79.
	            jPanelRed.setPreferredSize(new java.awt.Dimension(iMsgLabelWidth + iMsgButtonClearWidth, iMsgButtonClearHeight));
	    	}else {
	            jButtonClear.setVisible(false);
	            jPanelRed.setPreferredSize(new java.awt.Dimension(iMsgLabelWidth, iMsgButtonClearHeight));
	    	}
	
	    	if(sFrom.equals("")) { 
		    	jLabelFrom.setText("<html>No alarms</html>");
		        jLabelDate.setText("");
		        jLabelObject.setText("");
	    	} else { 
		        // The html wrapper makes JLabel render the text as HTML, so long values wrap
		        // instead of being cut off.
		        jLabelFrom.setText("<html>From: " + sFrom + "</html>");
		        jLabelDate.setText("<html>Date: " + sDate + "</html>");
		        jLabelObject.setText("<html>Object: " + sObject + "</html>");
	        }
	
	    }
    
	      
	    /**
	     * Returns to the no-alarm state with Clear hidden; the Clear button calls this.
	     */
	    public void clearMessage() {
	    	showMessage("","","");
	    }
	    
	    
	
}
