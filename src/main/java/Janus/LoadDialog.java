package Janus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.awt.Framer;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Dialog to choose a time range of a log file and show its graphs
 */
public class LoadDialog extends JDialog {

	/**
	 * Path of the binary log; the nominal file name is this plus ".nominal.xml".
	 */
	String fileName;

	/**
	 * Both stay null when viewSize fails, which the constructor tests before building any UI.
	 */
	SpinnerDateModel from, to;

	JCheckBox showW, showVA, showEuro, showV, showkWh;

	JLabel resolMsg = new JLabel();

	/**
	 * Opened by viewSize only to read the two bounding timestamps; loadRecord opens its own
	 * handle.
	 */
	RandomAccessFile in;

	/**
	 * Target upper bound on plotted points per window, used as a divisor in calcResolution.
	 */
	public static final int NUM_RECORDS = 3000;

	public LoadDialog(Frame owner, final String fileName) {
		super(owner, KWHMetro.AppName, false);
		this.fileName = fileName;
		// Must run before the layout, because the spinners wrap the models it creates; it returns
		// the polling interval.
		final int calcIntervallo = viewSize();
		if (from == null) { // the files could not be read: the error is shown
			dispose();
			return;
		}
		// The dialog is non-modal, so closing it only hides it.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				setVisible(false);
			}
		});
		JButton b = new JButton("View");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the spinner values at click time, so changes to "to" take effect here.
				loadRecord((Date) from.getValue(), (Date) to.getValue());
			}
		});

		FormLayout layout = new FormLayout("50dlu,5dlu,60dlu",
				""); // lines
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.append("View Record");
		builder.nextLine();
		builder.append("From:", new JSpinner(from));
		builder.append("To:", new JSpinner(to));
		builder.nextLine();
		// Span all three columns, so each row uses the 50dlu column, the gap and the 60dlu column.
		builder.append(resolMsg, 3);
		builder.append(showW = new JCheckBox("Show W"), 3);
		builder.append(showVA = new JCheckBox("Show VA"), 3);
		builder.append(showEuro = new JCheckBox("Show \ufffd"), 3);
		builder.append(showV = new JCheckBox("Show V"), 3);
		builder.append(showkWh = new JCheckBox("Show kWh"), 3);
		JPanel p = new JPanel();
		p.add(b);
		builder.append(p, 3);
		getContentPane().add(builder.getPanel());

		// Sets the initial label text; later updates come from the listener on "from" and from
		// each View press.
		calcResolution(calcIntervallo);

		Framer.center(this, 270, 330);
		setVisible(true);
	}


	private int viewSize() {
		try {
			XMLDecoder inx;
			inx = new XMLDecoder(new BufferedInputStream(new FileInputStream(
					fileName + ".nominal.xml")));
			// nominal W and VA are not needed here
			((Integer) inx.readObject()).intValue();
			((Integer) inx.readObject()).intValue();
			// The third integer is the polling interval; the first two are read only to advance
			// the decoder.
			int calcIntervallo = ((Integer) inx.readObject()).intValue();
			inx.close();
			in = new RandomAccessFile(fileName, "r");
			Date start = null;
			Date record = null;
			start = new Date(in.readLong());
			// After the first 8 bytes, skipping length-21 lands at length-13, the start of the
			// last record. For example, in a 130-byte file: 8+109=117=130-13.
			in.skipBytes((int) (in.length() - 21));
			record = new Date(in.readLong());
			System.out.println(start);
			System.out.println(record);
			// Both spinners are limited to [first, last] timestamp; "from" starts at the first and
			// "to" at the last.
			from = new SpinnerDateModel(start, start, record, Calendar.MINUTE);
			to = new SpinnerDateModel(record, start, record, Calendar.MINUTE);

			from.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					calcResolution(calcIntervallo);
				}

			});
			return calcIntervallo;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error: can't load " + fileName,
					KWHMetro.AppName, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			// Returning 0 leaves "from" null, so the constructor disposes the dialog.
			return 0;
		}
	}


	private int calcResolution(int dimPolling) {
		// calcolo la risoluzione reale, non voglio più di LoadDialog.NUM_RECORDS
		// record
		int secFinestra = (int) ((to.getDate().getTime() - from.getDate()
				.getTime()) / 1000);
		// A 7-day window (604800 s) with 10 s polling gives 604800/30000=20, so 20 records are
		// skipped after each kept one and the label reads 21. Windows shorter than dimPolling*3000
		// seconds give 0, meaning no skipping.
		int resolution = secFinestra / (dimPolling * LoadDialog.NUM_RECORDS);
		System.out.println("Current resolution: " + (resolution + 1)
				+ " second(s)");
		resolMsg.setText("Current resolution: " + (resolution + 1)
				+ " second(s)");
		return resolution;

	}


	private void loadRecord(Date fromD, Date toD) {
		try {
			XMLDecoder inx = new XMLDecoder(new BufferedInputStream(
					new FileInputStream(fileName + ".nominal.xml")));
			int nominalw = ((Integer) inx.readObject()).intValue();
			int nominalva = ((Integer) inx.readObject()).intValue();
			int calcIntervallo = ((Integer) inx.readObject()).intValue();

			inx.close();

			RandomAccessFile in = new RandomAccessFile(fileName, "r");
			// Integer division drops any trailing partial record.
			long numrec = in.length() / 13;
			int numskip = calcResolution(calcIntervallo);

			// riga empirica per il conteggio automatico del kwh
			int secondiDurataUnitaKWH = calcType((numskip + 1) * calcIntervallo);
			int countUnitKWH = calcStart((numskip + 1) * calcIntervallo, secondiDurataUnitaKWH,
					from.getDate());

			Date start = null;
			Date record = null;
			// The first element is the window start Date; each completed unit appends one Double
			// in kWh.
			Vector<Object> kwhgraph = new Vector<Object>();
			kwhgraph.add(from.getDate());
			TimeSeries eurox = new TimeSeries("Energy cost", Second.class);
			TimeSeries wx = new TimeSeries("Watt load", Second.class);
			TimeSeries wnominalx = new TimeSeries("Watt load", Second.class);
			TimeSeries vax = new TimeSeries("VA load", Second.class);
			TimeSeries vanominalx = new TimeSeries("VA load", Second.class);
			TimeSeries v1x = new TimeSeries("Input voltage (line 1)",
					Second.class);
			TimeSeries v2x = new TimeSeries("Input voltage (line 2)",
					Second.class);
			TimeSeries v3x = new TimeSeries("Input voltage (line 3)",
					Second.class);
			float costx = 0;
			long kwhelapsedx = 0;
			int load = 0;
			int vaxr = 0;
			int v1xr = 0;
			int v2xr = 0;
			int v3xr = 0;
			Second s;
			// Set to the epoch second, so the first in-range record never matches it.
			Second oldS = new Second(new Date(0));
			while (numrec > 0) {
				Date d = new Date(in.readLong());
				s = new Second(d);

				// The timestamp is already read, so only the 5 payload bytes remain to skip.
				if (fromD.after(d) || toD.before(d)) {
					in.skipBytes(5);
					oldS = s;
					numrec--;
				} else {
					// Only the first record in each wall-clock second is used, so every Second is
					// added at most once to each TimeSeries.
					if (!oldS.equals(s = new Second(d))) {
						load = in.read();
						vaxr = in.read();
						v1xr = in.read();
						v2xr = in.read();
						v3xr = in.read();

						// load*nominalw/100 is watts; multiplying by the interval in seconds gives
						// W·s, and dividing by 3.6E06 gives kWh, so both divisors fold into
						// 3.6E08. For example, load 50, 1000 W and 10 s give 500000/3.6E08≈0.00139
						// kWh, times 0.200 ≈0.00028.
						costx += load * nominalw * calcIntervallo * 0.200
								/ 3.6E08;
						kwhelapsedx += load * nominalw * calcIntervallo;

						// Counts plotted points in the current unit, starting from the calcStart
						// offset. Once the count passes the unit length, the accumulated energy is
						// emitted and both the count and the energy reset.
						if (++countUnitKWH > secondiDurataUnitaKWH) {
							countUnitKWH = 0;
							kwhgraph.add(new Double(kwhelapsedx / 3.6E08));
							kwhelapsedx = 0;
						}

						if (showEuro.isSelected()) {
							eurox.add(s, costx);
						}
						if (showW.isSelected()) {

							// Integer arithmetic truncates the watts; the nominal line is plotted
							// alongside the load.
							wx.add(s, load * nominalw / 100);
							wnominalx.add(s, nominalw);
						}
						if (showVA.isSelected()) {
							vax.add(s, vaxr * nominalva / 100);
							vanominalx.add(s, nominalva);
						}
						if (showV.isSelected()) {
							v1x.add(s, v1xr);
							v2x.add(s, v2xr);
							v3x.add(s, v3xr);
						}
						oldS = s;

						// Accounts for the kept record plus the numskip records consumed below.
						numrec--;
						numrec -= numskip;
						// skipped records still count for cost and energy
						for (int i = 0; i < numskip; i++) {
							// Each skipped record is 8+1+4=13 bytes. It adds energy and cost but
							// no plot point, and it does not advance countUnitKWH.
							in.skipBytes(8);
							load = in.read();
							in.skipBytes(4);
							costx += load * nominalw * calcIntervallo * 0.200
									/ 3.6E08;
							kwhelapsedx += load * nominalw * calcIntervallo;
						}
					} else {
						in.skipBytes(5);
						oldS = s;
						numrec--;
					}
				}

			}
			// Emits the last partial unit if any points were counted since the last reset.
			if (countUnitKWH != 0) {
				kwhgraph.add(new Double(kwhelapsedx / 3.6E08));
			}

			if (showW.isSelected()) {
				TimeSeriesCollection date = new TimeSeriesCollection(wnominalx);
				date.addSeries(wx);
				// The W axis is fixed from 0 to 1.5 times the nominal value.
				finishGraph(makeGraph("Power Watt", "Time", "W", date),
						(int) (nominalw * 1.5), 0);

			}

			if (showEuro.isSelected()) {
				TimeSeriesCollection date = new TimeSeriesCollection(eurox);
				// Passing max 0 keeps automatic ranging.
				finishGraph(makeGraph("Energy cost", "Time", "\ufffd", date), 0, 0);
			}

			if (showkWh.isSelected()) {
				new LoadKWH(kwhgraph, (numskip + 1) * calcIntervallo);
			}

			if (showVA.isSelected()) {
				TimeSeriesCollection date = new TimeSeriesCollection(vanominalx);
				date.addSeries(vax);
				finishGraph(makeGraph("Power VA", "Time", "VA", date),
						(int) (nominalva * 1.5), 0);
			}

			if (showV.isSelected()) {
				TimeSeriesCollection date = new TimeSeriesCollection(v1x);
				date.addSeries(v2x);
				date.addSeries(v3x);
				// The voltage axis is fixed to 180–260.
				finishGraph(makeGraph("Input voltage", "Time", "V", date), 260,
						180);
			}

		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Error: can't load " + fileName,
					KWHMetro.AppName, JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Calculates the starting offset of the first unit of the measurement 
	 * depending on the selection
	 * i.e.: the first unit starts always at 00:00   
	 */
	private int calcStart(final int calcIntervallo, final int unitKWH,
			final Date date) {
		// getTimezoneOffset is UTC minus local time in minutes, so this gives local seconds, and
		// the modulo below aligns to local boundaries. Weeks are counted from the epoch, a
		// Thursday, so week units start at local Thursday 00:00.
		long time = (date.getTime() / 1000) - date.getTimezoneOffset() * 60;
		long periodFromStart = 0;
		// Uses the same thresholds as calcType. For example, with a 10 s step at local 14:25:30,
		// 1530 s into the hour, 153 points of the unit have already elapsed.
		if (calcIntervallo > 200) {
			// weeks
			periodFromStart = time % (7 * 24 * 3600);
		} else if (calcIntervallo > 30) {
			// days
			periodFromStart = time % (24 * 3600);

		} else {
			// hours
			periodFromStart = time % (3600);
		}
		// since it iterates every calcIntervallo seconds
		return (int) periodFromStart / calcIntervallo;
	}

	/**
	 * Number of samples in one kWh unit (hour, day or week)
	 */
	private int calcType(final int calcIntervallo) {
		// The thresholds are on step seconds. For example, 300 gives 2016 per week, 60 gives 1440
		// per day and 10 gives 360 per hour.
		if (calcIntervallo > 200) {
			// weeks
			return (7 * 24 * 3600) / calcIntervallo;
		} else if (calcIntervallo > 30) {
			// days
			return (24 * 3600) / calcIntervallo;
		} else {
			// hours
			return 3600 / calcIntervallo;
		}
	}

	private JFreeChart makeGraph(final String title, final String domain,
			final String range, final TimeSeriesCollection date) {

		JFreeChart chart = ChartFactory.createTimeSeriesChart(title, /*
																			 * chart
																			 * title
																			 */
		domain, /* domain axis label */
		range, /* range axis label */
		date, /* data */
		true, /* include legend */
		true, /* tooltips */
		true /* urls */
		);
		// Diagonal gradient from white to light gray that repeats every 100 pixels.
		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white, 100, 100,
				Color.lightGray, true));
		return chart;
	}


	private void finishGraph(JFreeChart chart, int max, int min) {
		XYPlot plot = (XYPlot) chart.getXYPlot();
		NumberAxis axis = (NumberAxis) plot.getRangeAxis();
		// min is applied only together with a nonzero max.
		if (max != 0) {
			axis.setUpperBound(max);
			axis.setLowerBound(min);
		}

		ChartFrame cf = new ChartFrame("", chart);
		Framer.center(cf, 400, 200);
		cf.setVisible(true);

	}

}
