/*
 * Shows energy per hour, day or week as a 3D bar chart, plus the total kWh on two digit counters.
 * The constructor takes the vector built by LoadDialog.loadRecord, a start Date followed by one
 * kWh Double per unit. It strips the Date to find the first period, sums the values for the
 * counters and labels each bar by stepping the period forward once per value.
 */
package Janus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.awt.DigitCounter;
import com.galberio.awt.Framer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.event.WindowAdapter;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Week;

/**
 * Display of kWh measurement
 */
public class LoadKWH extends JFrame {

	/**
	 * Shows the integer part of the total kWh.
	 */
	DigitCounter counter = new DigitCounter(4,0);
	/**
	 * Shows the four fractional digits of the total.
	 */
	DigitCounter deciCounter = new DigitCounter(4,1);
	
	public LoadKWH(final Vector<Object> data, final int calcIntervallo){
		super(KWHMetro.AppName);
		
		// Must run before the loops: it removes the leading Date, so every remaining element casts
		// to Double.
		RegularTimePeriod tp = timePeriod(calcIntervallo, data);

		double[] datal = new double[data.size()];
		double value = 0;
		for (int i = 0; i < data.size(); i++) {
			datal[i] = (Double)data.elementAt(i);
			value+=datal[i];
		}
		counter.setValue((int) value);
		// Example: a total of 12.34567 gives 12 on the first counter and (int)(123456.7) % 10000 =
		// 3456 on the second.
		deciCounter.setValue(((int)(value*10000))%10000);
		
		double[][] dataf = { datal };
		String labelTime[] = new String[data.size()];
		String domain = null;
		// Only one branch matches per pass because next() keeps the period type; hours are
		// labelled by hour of day, days by day of month.
		for (int i = 0; i < data.size(); i++) {
			if (tp instanceof Hour) {
				labelTime[i] = tp.getStart().getHours()+"";
				tp = (Hour)tp.next();
				domain = "Hour";
			}
			if (tp instanceof Day) {
				labelTime[i] = tp.getStart().getDate()+"";
				tp = (Day)tp.next();
				domain = "Day";
			}
			if (tp instanceof Week) {
				// Weeks are labelled by 1-based month number, so weeks in the same month share a
				// label.
				labelTime[i] = (tp.getStart().getMonth()+1)+"";
				tp = (Week)tp.next();
				domain = "Month";
			}
		}
		addWindowListener(new WindowAdapter() {
		});

		// Single-row category dataset: one series with a bar per period label.
		final JFreeChart chart = ChartFactory.createBarChart3D(
				"kWh",// chart title
				domain,
				"kWh", // range axis label
				DatasetUtilities.createCategoryDataset(new String[] { 
						"Watt load" }, labelTime, dataf),
				PlotOrientation.VERTICAL, 
				true, // include legend
				true, // tooltips
				true // urls
			);
		chart.setBackgroundPaint(new GradientPaint(0, 0, Color.white,
				100, 100, Color.lightGray, true));

		ChartPanel cf = new ChartPanel(chart);

		JPanel panekwh = new JPanel();
		panekwh.add(counter);
		JLabel l = new JLabel(",");
		l.setFont(new Font("Dialog", Font.BOLD, 24));
		panekwh.add(l);
		panekwh.add(deciCounter);

		FormLayout layout = new FormLayout(
				"50dlu,5dlu,60px,0px,270dlu",
				""); // lines
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.append(cf, 5);
		builder.nextLine();
		builder.append("kWh", counter, deciCounter);
		getContentPane().add(builder.getPanel());

		Framer.center(this, 750, 500);
		setVisible(true);

	}


	/**
	 * The thresholds match LoadDialog.calcType, so the period type agrees with how the values were
	 * bucketed.
	 */
	private RegularTimePeriod timePeriod(final int calcIntervallo,
			final Vector<Object> date) {
		Date d = (Date) date.remove(0);
		if (calcIntervallo > 200) {
			// weeks
			return new Week(d);
		} else if (calcIntervallo > 30) {
			// days
			return new Day(d);

		} else {
			// hours
			return new Hour(d);
		}

	}

}
