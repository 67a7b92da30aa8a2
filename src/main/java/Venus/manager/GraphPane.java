/*
 * Builds a Swing panel that opens time-series charts of the selected device's readings, clears
 * those readings, and starts or stops log recording through a UPSnmp manager. Every child sits at
 * fixed bounds inside three titled subpanels. setManager must be called before setLog or any
 * button handler, because they all read m.getSelected(). setLog must also run before a view button
 * is pressed, because it creates the frames those buttons show. It builds each dataset and frame
 * once, and on later calls only refills the datasets with the current device's series, so existing
 * frames keep their chart objects.
 */
package Venus.manager;

import Venus.UPSnmp;

import com.galberio.awt.Framer;
import com.galberio.util.UpsApp;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Layout is null here and in every subpanel, so each component's place and size come only from its
 * setBounds call, and resizing the panel moves nothing.
 */
public class GraphPane extends javax.swing.JPanel
{
	/**
	 * Static flag that gates the console messages printed when setLog first builds an
	 * input-voltage frame in either branch.
	 */
	static boolean debug_Active = false;
	/**
	 * Gates the console line that prints the record icon path in initComponents; while false
	 * nothing is printed.
	 */
	boolean debug_TrapAlarms = false; 

   	/**
   	 * Manager set by setManager and null until then; setLog, stopLog and every button handler
   	 * dereference it.
   	 */
   	UPSnmp m;

	/**
	 * Frames opened by the view buttons, all null until setLog builds them; chartInV and chartLoad
	 * are repointed on each setLog call to the UPS or non-UPS variant.
	 */
	ChartFrame  	      chartInV;
	ChartFrame  	      chartInFreq;
	ChartFrame  	      chartOutV;
	ChartFrame  	      chartOutFreq;
	ChartFrame  	      chartBypV;
	ChartFrame  	      chartBypFreq;
	ChartFrame  	      chartLoad;
	ChartFrame  	      chartBattV;
	/**
	 * Hold the UPS and non-UPS variants of the input-voltage and load frames, so switching between
	 * device types reuses the frame built earlier instead of making a new one.
	 */
	private ChartFrame chartInVUps, chartLoadUps, chartInVIrms, chartLoadIrms;
	/**
	 * Scratch reference to the chart just built in setLog; each frame keeps its own chart, so
	 * overwriting this field later loses nothing.
	 */
	private JFreeChart chart;
	/**
	 * d1 to d8 back the UPS charts and di1, di2 the non-UPS ones; each is created on first use and
	 * afterwards emptied and refilled in place.
	 */
	TimeSeriesCollection    d1, d2, d3, d4, d5, d6, d7, d8, di1, di2;

	private javax.swing.JButton jButton9;
	private javax.swing.JButton jButton8;
	private javax.swing.JButton jButton7;
	private javax.swing.JButton jButton6;
	private javax.swing.JButton jButton5;
	private javax.swing.JButton jButton4;
	private javax.swing.JButton jButton3;
	private javax.swing.JButton jButton2;
	private javax.swing.JButton jButton1;
   private JButton stop;
	private JButton salva;
	/**
	 * Passed to startWriteLog when recording starts; it is made visible when recording begins and
	 * hidden again by the stop button and stopLog.
	 */
	private JLabel lenghtRecording;
	/**
	 * Slider for the record length, limited to 10 to 100 in steps of 10; dynFix enables it only
	 * while rangeFix is selected.
	 */
	public  JSlider ampiezzaLog;
	private ButtonGroup buttonGroup1;
	/**
	 * Selected by default; its state alone decides whether ampiezzaLog is enabled.
	 */
	public  JRadioButton rangeFix;
	private JRadioButton rangeDyn;

	/**
	 * Builds only the widgets; the manager still has to be supplied through setManager before the
	 * buttons or setLog can do anything.
	 */
	public GraphPane() 
	{
   		initComponents();
   }

	/**
	 * Builds three subpanels: jp1 holds the view and clear buttons, jp2 the range choice and
	 * slider, jp3 the record and stop controls and the length label.
	 */
	private void initComponents() 
	{
		JPanel jp1;
		jp1 = new JPanel();
		jp1.setLayout( null );
		// Every text is read from the i18n/ManagerBundle bundle; a missing key makes getString
		// throw MissingResourceException while the panel is being built.
		jp1.setBorder( new TitledBorder( ResourceBundle.getBundle("i18n/ManagerBundle").getString("view") ));
		jp1.setBounds( 20, 30, 200, 390 );
		setLayout( null );
		add( jp1 );

		// The nine buttons are stacked 40 pixels apart from y 30, so button k sits at y = 30 +
		// 40*(k-1): jButton9 lands at 350 and ends at 376, inside the 390-high panel.
		jButton1 = new JButton();
		jButton1.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt") );
		jButton1.setBounds( 10,30,180,26 );
		jButton1.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							jButton1ActionPerformed( evt );
						}
					} );
		jp1.add( jButton1 );

		jButton2 = new JButton();
		jButton2.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("infreq") );
		jButton2.setBounds( 10,70,180,26 );
		jButton2.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							jButton2ActionPerformed( evt );
						}
					} );
		jp1.add( jButton2 );

		jButton3 = new JButton();
		jButton3.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("outvolt") );
		jButton3.setBounds( 10,110,180,26 );
		jButton3.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							jButton3ActionPerformed( evt );
						}
					} );
		jp1.add( jButton3 );

		jButton4 = new JButton();
		jButton4.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("outfreq") );
		jButton4.setBounds( 10,150,180,26 );
		jButton4.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							jButton4ActionPerformed( evt );
						}
					} );
		jp1.add( jButton4 );

		jButton5 = new JButton();
		jButton5.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypvolt") );
		jButton5.setBounds( 10,190,180,26 );
		jButton5.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							jButton5ActionPerformed( evt );
						}
					} );
		jp1.add( jButton5 );

		jButton6 = new JButton();
		jButton6.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypfreq") );
		jButton6.setBounds( 10,230,180,26 );
		jButton6.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							jButton6ActionPerformed( evt );
						}
					} );
		jp1.add( jButton6 );

		jButton7 = new JButton();
		jButton7.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load") );
		jButton7.setBounds( 10,270,180,26 );
		jButton7.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							jButton7ActionPerformed( evt );
						}
					} );
		jp1.add( jButton7 );

		jButton8 = new JButton();
		jButton8.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt") );
		jButton8.setBounds( 10,310,180,26 );
		jButton8.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							jButton8ActionPerformed( evt );
						}
					} );
		jp1.add( jButton8 );

		jButton9 = new JButton();
		// Unlike the eight view handlers, the clear handler takes no event argument.
		jButton9.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("clear") );
		jButton9.setBounds( 10,350,180,26 );
		jButton9.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							jButton9ActionPerformed();
						}
					} );
		jp1.add( jButton9 );

		JPanel jp2;
		jp2 = new JPanel();
		jp2.setLayout( null );
		jp2.setBorder( new TitledBorder( ResourceBundle.getBundle("i18n/ManagerBundle").getString("recordlength") ));
		jp2.setBounds( 230, 30, 430, 200 );
		add( jp2 );

      // Both radio buttons share buttonGroup1, so selecting one deselects the other, and either
      // choice calls dynFix to update the slider.
      buttonGroup1 = new ButtonGroup();
		rangeDyn = new JRadioButton();
		rangeDyn.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("rangeDyn") );
		buttonGroup1.add( rangeDyn );
		rangeDyn.setBounds( 10,30,400,24 );
		rangeDyn.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							dynFix();
						}
					} );
		jp2.add( rangeDyn );

		rangeFix = new JRadioButton();
		rangeFix.setBounds( 10,70,400,24 );
		rangeFix.setText( ResourceBundle.getBundle("i18n/ManagerBundle").getString("rangeFix") );
		// Default choice; with the dynFix call at the end of this method it leaves the slider
		// enabled at start-up.
		rangeFix.setSelected( true );
		rangeFix.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
							dynFix();
						}
					} );
      buttonGroup1.add( rangeFix );
		jp2.add( rangeFix );

		// JSlider starts with range 0 to 100 and value 50; after the minimum is raised to 10 the
		// value stays 50. With ticks every 10 from 10 and snapping on, dragging to 47 settles on
		// 50.
		ampiezzaLog = new JSlider();
		ampiezzaLog.setBounds( 10,110,404,50 );
      ampiezzaLog.setMaximum( 100 );
      ampiezzaLog.setMinimum( 10 );
		ampiezzaLog.setMajorTickSpacing( 10 );
		ampiezzaLog.setPaintTicks( true );
		ampiezzaLog.setPaintLabels( true );
		ampiezzaLog.setSnapToTicks( true );
		jp2.add( ampiezzaLog );

		JPanel jp3;
		jp3 = new JPanel();
		jp3.setBounds( 230, 250, 430, 170 );
		jp3.setLayout( null );
		jp3.setBorder( new TitledBorder( ResourceBundle.getBundle("i18n/ManagerBundle").getString("filesave") ));
		add( jp3 );

		lenghtRecording = new JLabel();
		// Placed at x 230, to the right of the record and stop buttons, and ending at 430, the
		// width of jp3.
		lenghtRecording.setBounds( 230, 30, 200, 30 );
		jp3.add( lenghtRecording );

		salva = new JButton( ResourceBundle.getBundle("i18n/ManagerBundle").getString("record") );
		salva.setBounds( 10, 30, 200, 30 );
		if ( debug_TrapAlarms ) {
			 System.out.println( "MY_DEBUG: Looking for file: 'img/"+UpsApp.icontheme+"/Rec24.png'" );
		}
		// The icon path is built from the theme name in UpsApp.icontheme and resolved relative to
		// the UPSnmp class.
		salva.setIcon( new ImageIcon( UPSnmp.class.getResource ( "img/"+UpsApp.icontheme+"/Rec24.png" )));
		salva.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
			         // Starting a recording requires canClear; without it only an error dialog
			         // appears.
			         if (!ManagerUI.user.canClear) {
								JOptionPane.showMessageDialog(
									GraphPane.this
									,ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont")
									,"PowerNETGuard", JOptionPane.ERROR_MESSAGE);										
				         return;
									
							}
							String msg = ResourceBundle.getBundle("i18n/ManagerBundle").getString("rewritelog");
							int r=JOptionPane.showConfirmDialog(GraphPane.this,msg,"PowerNETGuard",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
							// r == 0 is JOptionPane.OK_OPTION, so only OK starts recording; Cancel
							// or closing the dialog does nothing. A UPS device passes 10 as the
							// third argument, any other device its own objectType.
							if (r==0) {
								// start recording
								if (m.getSelected().isUPS())
									m.startWriteLog( true, lenghtRecording, 10, false );
								else
									m.startWriteLog( true, lenghtRecording, m.getSelected().objectType, false );
								// The buttons switch only if m.isRecording() reports true after
								// the call, so a start that did not take leaves record enabled and
								// stop disabled.
								if (m.isRecording()) {
									lenghtRecording.setVisible(true);
									stop.setEnabled(true);
									salva.setEnabled(false);
								}
							}
						}
					} );
		jp3.add( salva );

		stop = new JButton( ResourceBundle.getBundle("i18n/ManagerBundle").getString("stop") );
		stop.setBounds( 10, 110, 200, 30 );
		stop.setIcon( new ImageIcon( UPSnmp.class.getResource ( "img/"+UpsApp.icontheme+"/Stop24.png" )));
	   // Stop begins disabled; from here on record and stop are enabled alternately, never both at
	   // once.
	   stop.setEnabled(false);
		stop.addActionListener(new ActionListener() {
						public void actionPerformed( ActionEvent evt ) {
			         // Stopping needs the same canClear permission as starting.
			         if (!ManagerUI.user.canClear) {
								JOptionPane.showMessageDialog(
									GraphPane.this
									,ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont")
									,"PowerNETGuard", JOptionPane.ERROR_MESSAGE);										
				         return;
									
							}
							String msg = ResourceBundle.getBundle("i18n/ManagerBundle").getString("suretostop");
							int r=JOptionPane.showConfirmDialog(GraphPane.this,msg,"PowerNETGuard",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
							if (r==0) {
								//stop
								m.startWriteLog( false, null, 0, false );
								lenghtRecording.setVisible(false);
								salva.setEnabled(true);
								stop.setEnabled(false);
							}
						}
					} );
		jp3.add( stop );
		// Run once so the slider state matches the default radio selection before any user action.
		dynFix();
	}

	public void setManager( UPSnmp m )
	{
		this.m = m;
	}

	/**
	 * Ends recording with the same call and button changes as the stop button, but with no
	 * permission check or confirmation, for callers that must stop directly.
	 */
	public void stopLog()
	{
		m.startWriteLog( false, null, 0, false );
		lenghtRecording.setVisible(false);
		salva.setEnabled(true);
		stop.setEnabled(false);
	}

   /**
    * Binds the chart datasets to the selected device's series. A non-UPS device gets only the
    * input-voltage and load charts; a UPS device gets all eight. Each chart is built only when its
    * dataset is still null; otherwise its dataset is emptied and refilled, so a frame already on
    * screen switches to the new device's data.
    */
   public void setLog()
   {
 		String title  = ResourceBundle.getBundle("i18n/ManagerBundle").getString("involt");
		String time   = ResourceBundle.getBundle("i18n/ManagerBundle").getString("time");
		String volt   = ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt");
	  // Non-UPS branch: it sets only chartInV and chartLoad and then returns, leaving the other
	  // frames as an earlier UPS call left them, or null.
	  if (!m.getSelected().isUPS()) {
			// First use builds dataset, chart and frame; later calls only repoint chartInV and
			// refill di1.
			if (di1 == null)
			{
				di1 = new TimeSeriesCollection(m.getSelected().ti1);
				di1.addSeries(m.getSelected().ti2);

				// Arguments are the title, time-axis label, value-axis label and dataset, then
				// three flags that turn on the legend, tooltips and URLs.
				chart = ChartFactory.createTimeSeriesChart(
               title,
               time,
               volt,
               di1,
               true,
               true,
               true    
				);
				// Cyclic gradient from white at (0,0) to orange at (100,100), repeating beyond
				// that span.
				chart.setBackgroundPaint( new GradientPaint( 0, 0, Color.white, 100, 100, Color.orange, true ));            
				XYPlot plot = (XYPlot) chart.getXYPlot();
				NumberAxis axis = (NumberAxis) plot.getRangeAxis();
				axis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
				// Auto range is off so the axis stays fixed at 180 to 260 as samples arrive;
				// readings outside that band fall off the plot.
				axis.setAutoRange(false);
				axis.setUpperBound(260.0);
				axis.setLowerBound(180.0);
				// The chained assignment keeps the non-UPS frame in chartInVIrms, so a later
				// non-UPS call can make it current again.
				chartInV = chartInVIrms = new ChartFrame("", chart);
				if (debug_Active) System.out.println("==== chartInV inizializzato 2...");
			} 
			else 
			{
				chartInV = chartInVIrms;
				// Removing all series before adding ti1 and ti2 keeps the collection from holding
				// series of a previously selected device.
				di1.removeAllSeries();
				di1.addSeries(m.getSelected().ti1);
				di1.addSeries(m.getSelected().ti2);
			}

	      title  = ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load");
			volt   = "%";

			if (di2 == null)
			{
				// ldi[0] is read directly, so ldi needs at least one element the first time; the
				// loop adds the rest, so an ldi of length 3 yields series 0, 1 and 2.
				di2 = new TimeSeriesCollection(m.getSelected().ldi[0]);
				for( int i = 1; i < m.getSelected().ldi.length; i ++ )
				   di2.addSeries(m.getSelected().ldi[i]);

				chart = ChartFactory.createTimeSeriesChart(
               title,
               time,
               volt,
               di2,
               true,
               true,
               true    
				);
				chart.setBackgroundPaint( new GradientPaint( 0, 0, Color.white, 100, 100, Color.orange, true ));            
				XYPlot plot = (XYPlot) chart.getXYPlot();
				NumberAxis axis = (NumberAxis) plot.getRangeAxis();
				axis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
				axis.setAutoRange(false);
				// The load axis runs 0 to 110 so that 100 percent is not drawn on the top edge.
				axis.setUpperBound(110.0);
				axis.setLowerBound(0.0);
				chartLoad = chartLoadIrms = new ChartFrame("", chart);
			} 
			else 
			{
				chartLoad = chartLoadIrms;
				di2.removeAllSeries();
				// Refill starts at index 0 because removeAllSeries also dropped the first series.
				for( int i = 0; i < m.getSelected().ldi.length; i ++ )
				   di2.addSeries(m.getSelected().ldi[i]);
			}
			// Skips all UPS datasets, so di1 and di2 are the only ones touched for a non-UPS
			// device.
			return;		 	
	  }
		// UPS branch: three input-voltage series, t1 to t3, in one chart.
		if (d1 == null)
		{
			d1 = new TimeSeriesCollection(m.getSelected().t1);
			d1.addSeries(m.getSelected().t2);
			d1.addSeries(m.getSelected().t3);

			chart = ChartFactory.createTimeSeriesChart(
               title,
               time,
               volt,
               d1,
               true,
               true,
               true    
			);
			chart.setBackgroundPaint( new GradientPaint( 0, 0, Color.white, 100, 100, Color.orange, true ));            
			XYPlot plot = (XYPlot) chart.getXYPlot();
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			axis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
			axis.setAutoRange(false);
			axis.setUpperBound(260.0);
			axis.setLowerBound(180.0);
			// The UPS frame is kept in chartInVUps so that switching back from a non-UPS device
			// restores it.
			chartInV = chartInVUps = new ChartFrame("", chart);
			if (debug_Active) System.out.println("==== chartInV inizializzato 1...");
		} 
		else 
		{
			chartInV = chartInVUps;
			d1.removeAllSeries();
			d1.addSeries(m.getSelected().t1);
			d1.addSeries(m.getSelected().t2);
			d1.addSeries(m.getSelected().t3);
		}

		title  = ResourceBundle.getBundle("i18n/ManagerBundle").getString("infreq");
		volt   = ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz");

		if (d2 == null)
		{
			// Single input-frequency series; chartInFreq has no non-UPS variant.
			d2 = new TimeSeriesCollection(m.getSelected().if1);
			

			chart = ChartFactory.createTimeSeriesChart(
               title,
               time,
               volt,
               d2,
               true,
               true,
               true    
			);
			chart.setBackgroundPaint( new GradientPaint( 0, 0, Color.white, 100, 100, Color.orange, true ));            
			XYPlot plot = (XYPlot) chart.getXYPlot();
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			axis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
			axis.setAutoRange(false);
			// Frequency charts share a fixed 48 to 62 Hz axis with integer ticks.
			axis.setUpperBound(62.0);
			axis.setLowerBound(48.0);
			chartInFreq = new ChartFrame("", chart);
		} 
		else 
		{
			d2.removeAllSeries();
			d2.addSeries(m.getSelected().if1);
		}

		title  = ResourceBundle.getBundle("i18n/ManagerBundle").getString("outvolt");
		volt   = ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt");

		if (d3 == null)
		{
			// Three output-voltage series sharing the same 180 to 260 axis as input voltage.
			d3 = new TimeSeriesCollection(m.getSelected().ov1);
			d3.addSeries(m.getSelected().ov2);
			d3.addSeries(m.getSelected().ov3);
	

			chart = ChartFactory.createTimeSeriesChart(
               title,
               time,
               volt,
               d3,
               true,
               true,
               true    
			);
			chart.setBackgroundPaint( new GradientPaint( 0, 0, Color.white, 100, 100, Color.orange, true ));            
			XYPlot plot = (XYPlot) chart.getXYPlot();
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			axis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
			axis.setAutoRange(false);
			axis.setUpperBound(260.0);
			axis.setLowerBound(180.0);
			chartOutV = new ChartFrame("", chart);
		} 
		else 
		{
			d3.removeAllSeries();
			d3.addSeries(m.getSelected().ov1);
			d3.addSeries(m.getSelected().ov2);
			d3.addSeries(m.getSelected().ov3);
		}
		
		title  = ResourceBundle.getBundle("i18n/ManagerBundle").getString("outfreq");
		volt   = ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz");

		if (d4 == null)
		{
			// Single output-frequency series on the shared 48 to 62 Hz axis.
			d4 = new TimeSeriesCollection(m.getSelected().of1);
			

			chart = ChartFactory.createTimeSeriesChart(
               title,
               time,
               volt,
               d4,
               true,
               true,
               true    
			);
			chart.setBackgroundPaint( new GradientPaint( 0, 0, Color.white, 100, 100, Color.orange, true ));            
			XYPlot plot = (XYPlot) chart.getXYPlot();
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			axis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
			axis.setAutoRange(false);
			axis.setUpperBound(62.0);
			axis.setLowerBound(48.0);
			chartOutFreq = new ChartFrame("", chart);
		} 
		else 
		{
			d4.removeAllSeries();
			d4.addSeries(m.getSelected().of1);
		}

		title  = ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypvolt");
		volt   = ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt");

		if (d5 == null)
		{
			// Three bypass-voltage series, again on the 180 to 260 axis.
			d5 = new TimeSeriesCollection(m.getSelected().byv1);
			d5.addSeries(m.getSelected().byv2);
			d5.addSeries(m.getSelected().byv3);
			

			chart = ChartFactory.createTimeSeriesChart(
               title,
               time,
               volt,
               d5,
               true,
               true,
               true    
			);
			chart.setBackgroundPaint( new GradientPaint( 0, 0, Color.white, 100, 100, Color.orange, true ));            
			XYPlot plot = (XYPlot) chart.getXYPlot();
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			axis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
			axis.setAutoRange(false);
			axis.setUpperBound(260.0);
			axis.setLowerBound(180.0);
			chartBypV = new ChartFrame("", chart);
		} 
		else 
		{
			d5.removeAllSeries();
			d5.addSeries(m.getSelected().byv1);
			d5.addSeries(m.getSelected().byv2);
			d5.addSeries(m.getSelected().byv3);
		}

		title  = ResourceBundle.getBundle("i18n/ManagerBundle").getString("bypfreq");
		volt   = ResourceBundle.getBundle("i18n/ManagerBundle").getString("hertz");

		if (d6 == null)
		{
			// Single bypass-frequency series on the 48 to 62 Hz axis.
			d6 = new TimeSeriesCollection(m.getSelected().byf1);
			

			chart = ChartFactory.createTimeSeriesChart(
               title,
               time,
               volt,
               d6,
               true,
               true,
               true    
			);
			chart.setBackgroundPaint( new GradientPaint( 0, 0, Color.white, 100, 100, Color.orange, true ));            
			XYPlot plot = (XYPlot) chart.getXYPlot();
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			axis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
			axis.setAutoRange(false);
			axis.setUpperBound(62.0);
			axis.setLowerBound(48.0);
			chartBypFreq = new ChartFrame("", chart);
		} 
		else 
		{
			d6.removeAllSeries();
			d6.addSeries(m.getSelected().byf1);
		}

		title  = ResourceBundle.getBundle("i18n/ManagerBundle").getString("Load");
		volt   = "%";

		if (d7 == null)
		{
			// Three load series ld1 to ld3 on the 0 to 110 percent axis.
			d7 = new TimeSeriesCollection(m.getSelected().ld1);
			d7.addSeries(m.getSelected().ld2);
			d7.addSeries(m.getSelected().ld3);
			

			chart = ChartFactory.createTimeSeriesChart(
               title,
               time,
               volt,
               d7,
               true,
               true,
               true    
			);
			chart.setBackgroundPaint( new GradientPaint( 0, 0, Color.white, 100, 100, Color.orange, true ));            
			XYPlot plot = (XYPlot) chart.getXYPlot();
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			axis.setStandardTickUnits( NumberAxis.createIntegerTickUnits() );
			axis.setAutoRange(false);
			axis.setUpperBound(110.0);
			axis.setLowerBound(0.0);
			// Same pattern as chartInV: chartLoadUps keeps the UPS variant for later reuse.
			chartLoad = chartLoadUps = new ChartFrame("", chart);
		} 
		else 
		{
			// Repoints chartLoad because a non-UPS call in between may have pointed it at
			// chartLoadIrms.
			chartLoad = chartLoadUps;
			d7.removeAllSeries();
			d7.addSeries(m.getSelected().ld1);
			d7.addSeries(m.getSelected().ld2);
			d7.addSeries(m.getSelected().ld3);
		}

		title  = ResourceBundle.getBundle("i18n/ManagerBundle").getString("batvolt");
		volt   = ResourceBundle.getBundle("i18n/ManagerBundle").getString("volt");

		if (d8 == null)
		{
			// Battery voltage is the one chart without a fixed range.
			d8 = new TimeSeriesCollection(m.getSelected().bav);
			

			chart = ChartFactory.createTimeSeriesChart(
               title,
               time,
               volt,
               d8,
               true,
               true,
               true    
			);
			chart.setBackgroundPaint( new GradientPaint( 0, 0, Color.white, 100, 100, Color.orange, true ));            
			XYPlot plot = (XYPlot) chart.getXYPlot();
			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			// Standard (not integer) tick units are used and auto range is left on, so this axis
			// follows the data.
			axis.setStandardTickUnits( NumberAxis.createStandardTickUnits() );
			chartBattV = new ChartFrame("", chart);
		} 
		else 
		{
			d8.removeAllSeries();
			d8.addSeries(m.getSelected().bav);
		}
	}

	// removes every item from the series
	private void delete( TimeSeries bt )
	{
		// Each pass removes the item at index 0 until none remain, so a series of n items takes n
		// calls, and an empty one takes none.
		while( bt.getItemCount() > 0 )
			bt.delete( 0, 0 );
	}

	/**
	 * Empties every series of the selected device, for both the UPS and non-UPS sets. The datasets
	 * hold these same series objects, so any chart built from them goes blank too.
	 */
	private void jButton9ActionPerformed( ) 
	{                                             
		delete( m.getSelected().ti1 );
		delete( m.getSelected().ti2 );
		// Covers every element of ldi, however many the device has.
		for( int i = 0; i < m.getSelected().ldi.length; i ++ )
		   delete( m.getSelected().ldi[i] );

		delete( m.getSelected().t1 );
		delete( m.getSelected().t2 );
		delete( m.getSelected().t3 );

		delete( m.getSelected().if1 );

		delete( m.getSelected().ov1 );
		delete( m.getSelected().ov2 );
		delete( m.getSelected().ov3 );

		delete( m.getSelected().of1 );

		delete( m.getSelected().byv1 );
		delete( m.getSelected().byv2 );
		delete( m.getSelected().byv3 );

		delete( m.getSelected().byf1 );

		delete( m.getSelected().ld1 );
		delete( m.getSelected().ld2 );
		delete( m.getSelected().ld3 );

		delete( m.getSelected().bav );
   }

	/**
	 * All eight view handlers follow this pattern: check canShow, pack the frame, place it with
	 * Framer.center using 400 and 200, then show it. The frame must already exist, so setLog must
	 * have run for a UPS device.
	 */
	private void jButton8ActionPerformed( ActionEvent evt )                                          
	{                                             
		if (ManagerUI.user.canShow) {
		chartBattV.pack();
		Framer.center( chartBattV, 400, 200 );
      chartBattV.setVisible( true );
		} else
 			JOptionPane.showMessageDialog( this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE );
	}                                            

	/**
	 * Shows whichever load frame, UPS or non-UPS, setLog made current on its last call.
	 */
	private void jButton7ActionPerformed( ActionEvent evt )                                          
	{                                             
		if (ManagerUI.user.canShow) {
		chartLoad.pack();
		Framer.center( chartLoad, 400, 200 );
      chartLoad.setVisible( true );
		} else
 			JOptionPane.showMessageDialog( this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE );
	}                                            

	/**
	 * chartBypFreq exists only after setLog has handled a UPS device.
	 */
	private void jButton6ActionPerformed( ActionEvent evt )                                          
	{                                             
		if (ManagerUI.user.canShow) {
		chartBypFreq.pack();
		Framer.center( chartBypFreq, 400, 200 );
      chartBypFreq.setVisible( true );
		} else
 			JOptionPane.showMessageDialog( this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE );
	}                                            

	/**
	 * chartBypV exists only after setLog has handled a UPS device.
	 */
	private void jButton5ActionPerformed( ActionEvent evt )                                          
	{                                             
		if (ManagerUI.user.canShow) {
		chartBypV.pack();
		Framer.center( chartBypV, 400, 200 );
      chartBypV.setVisible( true );
		} else
 			JOptionPane.showMessageDialog( this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE );
	}                                            

	/**
	 * chartOutFreq exists only after setLog has handled a UPS device.
	 */
	private void jButton4ActionPerformed( ActionEvent evt )                                          
	{                                             
		if (ManagerUI.user.canShow) {
		chartOutFreq.pack();
  		Framer.center( chartOutFreq, 400, 200 );
      chartOutFreq.setVisible( true );
		} else
 			JOptionPane.showMessageDialog( this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE );
	}                                            

	/**
	 * chartOutV exists only after setLog has handled a UPS device.
	 */
	private void jButton3ActionPerformed( ActionEvent evt )                                          
	{                                             
		if (ManagerUI.user.canShow) {
		chartOutV.pack();
		Framer.center( chartOutV, 400, 200 );
      chartOutV.setVisible( true );
		} else
 			JOptionPane.showMessageDialog( this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE );
	}                                            

	/**
	 * chartInFreq exists only after setLog has handled a UPS device.
	 */
	private void jButton2ActionPerformed( ActionEvent evt )                                          
	{                                             
		if (ManagerUI.user.canShow) {
		chartInFreq.pack();
  	  	Framer.center( chartInFreq, 400, 200 );
      chartInFreq.setVisible( true );
		} else
 			JOptionPane.showMessageDialog( this, ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"), "PowerNETGuard", JOptionPane.ERROR_MESSAGE );
	}                                            

	/**
	 * Shows whichever input-voltage frame, UPS or non-UPS, setLog made current on its last call.
	 */
	private void jButton1ActionPerformed( ActionEvent evt )                                          
	{                                             
		if (ManagerUI.user.canShow) {
			chartInV.pack();
			Framer.center( chartInV, 400, 200 );
  			chartInV.setVisible( true );
		} else
 			JOptionPane.showMessageDialog(
				this
				,ResourceBundle.getBundle("i18n/ManagerBundle").getString("youdont"),
				"PowerNETGuard", JOptionPane.ERROR_MESSAGE );
	}                                            

	/**
	 * The slider is enabled exactly when rangeFix is selected, so choosing rangeDyn greys it out
	 * and choosing rangeFix enables it again.
	 */
	private void dynFix()
	{
		ampiezzaLog.setEnabled( rangeFix.isSelected() );
	}
	
	/**
	 * With irmsON true, leaves only jButton1, jButton7 and jButton9 enabled; those first two show
	 * chartInV and chartLoad, the only frames the non-UPS branch of setLog sets. With false, all
	 * nine are enabled.
	 */
	public void irmsMode(boolean irmsON)
	{
		if (irmsON) {
			jButton2.setEnabled(false);
			jButton3.setEnabled(false);
			jButton4.setEnabled(false);
			jButton5.setEnabled(false);
			jButton6.setEnabled(false);
			jButton8.setEnabled(false);
		}
		else {
			jButton2.setEnabled(true);
			jButton3.setEnabled(true);
			jButton4.setEnabled(true);
			jButton5.setEnabled(true);
			jButton6.setEnabled(true);
			jButton8.setEnabled(true);
		}
	}
}
