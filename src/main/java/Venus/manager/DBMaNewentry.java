/*
 * Shows a modal-style dialog for adding a maintenance entry: a device picked from the non-dummy
 * tree nodes, an install date and a frequency in months. On OK it passes them to the owning
 * DBManutenzPanel through addEntry and disposes itself. Window size and margins are scaled to the
 * screen: calculateScreenSize sets a reference width and pixel aspect ratio, and
 * calculateWindowSize and translateMargins turn thousandths of that width into pixels. show() then
 * enlarges the packed dialog to at least that computed size and centres it.
 */
package Venus.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

public class DBMaNewentry
    extends JDialog
  {
    private JComboBox    combobox1;
    private JSpinner     spinner1;
    private JSpinner     spinner2;
    private JButton      okButton;
    private JButton      cancelButton;
    private JPanel       panel1;
    private JPanel       panel2;
    private JPanel       panel9;
    private JPanel       panel8;
    private JLabel       label1;
    private JLabel       label2;
    private JLabel       label3;
    private JPanel       panel7;
    private JPanel       panel6;
    private JPanel       panel5;
    private JPanel       panel3;
    private JPanel       panel4;

    // width / height
    private static final double ASPECT_RATIO=1.6551724137931034;

    // fraction of the screen area taken by the window
    private static final double SCREEN_AREA_RATIO=0.05139612268518518;
    
    private String titleText;
    /**
     * Reference width in pixels; every margin and the window size are derived from it.
     */
    private int screenSize;
    /**
     * Ratio used to stretch vertical sizes and shrink horizontal ones; it is 1.0 except on a
     * 1280x1024 screen.
     */
    private double pixelAspectRatio;
    private Dimension windowSize;
    
    /**
     * initialize() must run first because it creates the components that the code below wires up.
     */
    public DBMaNewentry(final DBManutenzPanel owner)
      {
        initialize();
        this.setTitle("PowerNETGuard");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel1, BorderLayout.CENTER);
        
        // Dummy nodes are skipped, so the combo lists only real tree entries, in enumeration
        // order.
        Enumeration<SnmpTreeNode> en = ManagerUI.listTree().elements();
        while (en.hasMoreElements())
          {
            SnmpTreeNode e = en.nextElement();
            if (!e.isDummy())
              combobox1.addItem(e);
          }
        cancelButton.addActionListener(
        new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                DBMaNewentry.this.dispose();
              }
          });
        okButton.addActionListener(
        new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                // Keeps only the calendar day. Year is offset from 1900, month is zero-based in
                // both APIs, and the three-argument GregorianCalendar gets midnight in the default
                // time zone.
                Date d = (Date)spinner1.getValue();
                // If the combo is empty, getSelectedItem returns null and that null is passed on.
                // The cast of spinner2 holds because its model uses Integer values.
                owner.addEntry(
                (SnmpTreeNode)combobox1.getSelectedItem(),
                new GregorianCalendar(
                d.getYear() + 1900,
                d.getMonth(),
                d.getDate()),
                (Integer)spinner2.getValue());
                DBMaNewentry.this.dispose();
              }
          });
        // Models are installed after the listeners, which is fine because the listeners read
        // values only on click. The frequency starts at 6 and stays within 1 to 100 in steps of 1.
        spinner1.setModel(
          new SpinnerDateModel());
        spinner2.setModel(
          new SpinnerNumberModel(6, 1, 100, 1));
      }

    /**
     * Packs to the preferred size, then grows each dimension to at least the screen-derived size
     * and never shrinks it, before centring on the screen.
     */
    public void show()
    	{
    	pack();

    	setSize(
    			new Dimension(Math.max(getWidth(), windowSize.width), 
    			Math.max(getHeight(), windowSize.height)));

    	setLocationRelativeTo(null);
    	super.show();
    	}
    
    /**
     * "Title" is fixed text, "UPS" is read from the i18n/ups bundle under "Device", and any other
     * key comes from ManagerBundle. A missing key throws MissingResourceException.
     */
    private String getLocalizedText(String text)
      {
        if (text.equals("Title"))
          return "PowerNETGuard";
        if (text.equals("UPS"))
          return
          ResourceBundle.
          getBundle("i18n/ups").
          getString("Device");
        return
          ResourceBundle.
          getBundle("i18n/ManagerBundle").
          getString(text);
      }
    
    /**
     * The order is required: screen size must be known before the window size and margins are
     * computed, and components must exist before their text and layout are set.
     */
    private void initialize()
      {
    	titleText = getLocalizedText("Title");
    	calculateScreenSize();
    	calculateWindowSize();
    	createComponents();  	
		initComponents();
		layoutComponents();
      }

    private void createComponents()
      {
        panel1=new JPanel();
        panel2=new JPanel();
        panel9=new JPanel();
        panel8=new JPanel();
        label1=new JLabel();
        combobox1= new JComboBox<SnmpTreeNode>();
        label2=new JLabel();
        spinner1=new JSpinner();
        label3=new JLabel();
        spinner2 =new JSpinner();
        panel7=new JPanel();
        panel6=new JPanel();
        panel5=new JPanel();
        panel3=new JPanel();
        okButton =new JButton();
        cancelButton=new JButton();
        panel4=new JPanel();
      }

    private void initComponents()
      {
        panel1.setLayout(new GridBagLayout());
        panel2.setLayout(new GridBagLayout());
        
        // Zero-size fillers with weight 1 absorb spare space, which keeps the form rows and
        // buttons centred.
        panel9.setPreferredSize(new Dimension(0, 0));
        panel8.setPreferredSize(new Dimension(0, 0));

        label1.setText(getLocalizedText("UPS"));
        label2.setText(getLocalizedText("installtime"));
        label3.setText(getLocalizedText("monthfreq"));

        panel7.setPreferredSize(new Dimension(0, 0));
        panel6.setPreferredSize(new Dimension(0, 0));
        
        panel5.setLayout(new GridBagLayout());

        panel3.setPreferredSize(new Dimension(0, 0));

        okButton.setText(getLocalizedText("OK"));
        cancelButton.setText(getLocalizedText("cancel"));

        panel4.setPreferredSize(new Dimension(0, 0));
      }

    /**
     * Margins are in thousandths of screenSize. panel2 takes all spare height, while the button
     * row panel5 stays at the bottom with a bottom margin of 5 thousandths.
     */
    private void layoutComponents()
      {
        panel1.add(panel2, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
        panel1.add(panel5, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,5,0), 0, 0));
        panel2.add(panel9, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
        panel2.add(panel8, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
        panel2.add(label1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,30,2,2), 0, 0));
        panel2.add(combobox1, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2,2,2,25), 0, 0));
        panel2.add(label2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,30,2,2), 0, 0));
        panel2.add(spinner1, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2,2,2,25), 0, 0));
        panel2.add(label3, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,30,2,2), 0, 0));
        panel2.add(spinner2, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, translateMargins(2,2,2,25), 0, 0));
        panel2.add(panel7, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
        panel2.add(panel6, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
        panel5.add(panel3, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
        panel5.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
        panel5.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(2,2,2,2), 0, 0));
        panel5.add(panel4, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, translateMargins(0,0,0,0), 0, 0));
      }
    
    private void calculateScreenSize()
	{
		// For a 1920x1080 screen, 1080*4/3 = 1440 is below 1920, so screenSize is 1440. For
		// 1280x1024, 1365 is capped to 1280.
		Dimension screenDim=Toolkit.getDefaultToolkit().getScreenSize();

		// schermo qualsiasi normale (4/3 pxel / 1024x768)
		screenSize=Math.min((int)(screenDim.height*4/3),screenDim.width);
		pixelAspectRatio=1.0;
		
		// schermo 1280x1024
		if(screenDim.height==1024 && screenDim.width==1280) {
			// Only this exact resolution gets a non-square pixel ratio of 16/15.
			pixelAspectRatio=16.0/15.0;
		}		
	}
    

    
    /**
     * Rounds screenSize*value/1000 to whole pixels with integer division, then scales vertical
     * insets up and horizontal insets down by the pixel ratio. For example, at 1280 with ratio
     * 16/15, left 30 gives (38400+500)/1000 = 38, then 38/1.0667 = 35.6, which becomes 35.
     */
    private Insets translateMargins(int top, int left, int bottom, int right)
    	{
    	int topPixels = (int)(((screenSize*top)+500)/1000*pixelAspectRatio);
    	int bottomPixels = (int)(((screenSize*bottom)+500)/1000*pixelAspectRatio);
    	
    	int leftPixels = (int)(((screenSize*left)+500)/1000/pixelAspectRatio);
    	int rightPixels = (int)(((screenSize*right)+500)/1000/pixelAspectRatio);
    	
		return new Insets(topPixels, leftPixels, bottomPixels, rightPixels);
    	}
    
	/**
	 * width*height equals screenSize² times the area fraction, and width/height equals the aspect
	 * ratio, with the pixel ratio applied as in translateMargins. At screenSize 1440 and ratio 1
	 * this gives about 420 by 253.
	 */
	private void calculateWindowSize()
		{
			int width = (int)((screenSize * Math.sqrt(SCREEN_AREA_RATIO * ASPECT_RATIO)) / pixelAspectRatio);
			int height = (int)((screenSize * Math.sqrt(SCREEN_AREA_RATIO / ASPECT_RATIO)) * pixelAspectRatio);

			windowSize = new Dimension(width, height);
		}
    
    /**
     * Wraps a JSeparator so that it fills its cell along its orientation; 0 is JSeparator's
     * horizontal value.
     */
    private static class CustomSeparator
      extends JComponent
      {
        public CustomSeparator(int orientation)
          {
            setLayout(new GridBagLayout());
            int o;
            if (orientation == 0)
              o = GridBagConstraints.HORIZONTAL;
            else
              o = GridBagConstraints.VERTICAL;
            add(new JSeparator(orientation),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER,
                o,
                new Insets(0, 0, 0, 0), 0, 0));
          }
      }
  }
