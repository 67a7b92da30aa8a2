/*
 * Meters electrical energy by polling a UPS-style device over a serial port and logging samples to
 * a binary file. main picks a serial driver from the protocol text in the preferences and hands it
 * the shared VirtualVUps object vu. The background run loop reads vu every poll interval, appends
 * a 13-byte record to the log, adds to the energy and cost totals, updates the digit counters and
 * feeds the time series that the chart windows plot. save writes the preferences to KWHMetro.xml
 * and load reads them back, both in one fixed order. The record button starts the loop, the stop
 * button ends it by clearing running, and playMode switches the controls between the two states.
 */
package Janus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.awt.DigitCounter;
import com.galberio.awt.Framer;
import com.galberio.awt.Splash;
import com.galberio.data.VirtualVUps;
import com.galberio.nsio.CommStatus;
import com.galberio.nsio.GPSER;
import com.galberio.nsio.SENTR;
import com.galberio.swing.JPrefDialog;
import com.galberio.swing.JPrefPanel;
import com.galberio.util.ExampleFileFilter;
import com.galberio.util.OsType;
import com.galberio.util.SpeedChooser;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * The frame is also the Runnable that the monitor thread executes, so run and the Swing handlers
 * share the fields below.
 */
public class KWHMetro extends JFrame implements Runnable {

    static String AppName = "KWHMeter";
    static String version = "1.0";
    /**
     * Static and shared: main passes it to the serial driver, and run only reads its load, nominal
     * and voltage fields.
     */
    private static VirtualVUps vu = new VirtualVUps();
    private Thread mon;
    /**
     * Set true by run once logging begins and cleared by the stop button; the loop checks it only
     * between polls, so a stop takes effect after the current sleep.
     */
    private boolean running = false;
    /**
     * Running energy cost, raised on each poll at a price factor of 0.2 per kWh; resetLog sets it
     * back to zero.
     */
    private float cost = 0;
    /**
     * Energy accumulated as load percent times nominal watts times seconds, in hundredths of a
     * watt-second; dividing by 360000000 gives kWh.
     */
    private long kwhelapsed = 0;
    /**
     * Chart series, all filled together by run; each holds at most the 100 newest samples, because
     * run drops the oldest point once w exceeds 100 items.
     */
    private TimeSeries va;
    private TimeSeries v1;
    private TimeSeries v2;
    private TimeSeries v3;
    private TimeSeries euro;
    private TimeSeries w;
    private TimeSeries kwh;
    private TimeSeries wnominal;
    private TimeSeries vanominal;
    /**
     * Last chart window opened; each show method replaces this reference and leaves earlier
     * windows open.
     */
    private ChartFrame wc;
    /**
     * Number of 13-byte records in the current log file; it drives the log-size display and the
     * trimming threshold in run.
     */
    private int counterSize = 0;
    private JPrefDialog pref;
    private PrefComm prefComm;
    private PrefLog prefLog;
    /**
     * run rewrites these three fields on each poll, and showKWH places them in its window, so an
     * open window shows live values.
     */
    private JTextField endLogField = new JTextField();
    private JTextField logSizeField = new JTextField();
    private JTextField averageKwField = new JTextField();

    /**
     * The frame is built first, so the load call in its constructor has already filled the
     * communication preferences read here.
     */
    public static void main(String args[]) {
        Locale.setDefault(Locale.ENGLISH);
        final KWHMetro k = new KWHMetro();
        new Splash(k, k.getClass().getResource("/img/KWHMetro.png"), 400, 256);
        Framer.center(k, 400, 150);
        k.setVisible(true);

        try {
            // The protocol text picks the driver: a value starting with GPSER in any letter case
            // uses GPSER, and anything else, including an empty field, uses SENTR.
            if (k.prefComm.textPRTK.getText().toUpperCase().startsWith("GPSER")) {
                final GPSER gpser = new GPSER((String) k.prefComm.comPorts.getSelectedItem(), SpeedChooser.chooseSpeed(k.prefComm.textPRTK.getText()), System.out, vu, OsType.getSerialType());
                // All status callbacks are empty; the program uses only the readings that the
                // driver stores in vu.
                gpser.setCommStatus(new CommStatus() {

                    @Override
                    public void upsOverload() {
                    }

                    @Override
                    public void upsNorload() {
                    }

                    @Override
                    public void onBattery() {
                    }

                    @Override
                    public void onLine() {
                    }

                    @Override
                    public void batteryDepleted() {
                    }

                    @Override
                    public void commResumed() {
                    }

                    @Override
                    public void commLost() {
                    }

                    @Override
                    public void batteryNormal() {
                    }

                    @Override
                    public void bypass() {
                    }

                    @Override
                    public void inverter() {
                    }
                });
                // The identification and nominal queries are registered to run before periodic
                // polling, and the status and debug requests are then scheduled with an argument
                // of 1.
                gpser.preInitExecute(gpser.getIdentification());
                gpser.preInitExecute(gpser.getNominal());
                gpser.scheduleCommand(gpser.requestStatus(), 1);
                gpser.scheduleCommand(gpser.debugStatus(), 1);
                // GPSER's communication runs on its own thread, while SENTR's startComm below is
                // called directly on the main thread.
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        gpser.startComm();
                    }
                });
                t.start();
            } else {
                final SENTR sentr = new SENTR((String) k.prefComm.comPorts.getSelectedItem(), System.out, vu);
                sentr.setCommStatus(new CommStatus() {

                    @Override
                    public void upsOverload() {
                    }

                    @Override
                    public void upsNorload() {
                    }

                    @Override
                    public void onBattery() {
                    }

                    @Override
                    public void onLine() {
                    }

                    @Override
                    public void batteryDepleted() {
                    }

                    @Override
                    public void commResumed() {
                    }

                    @Override
                    public void commLost() {
                    }

                    @Override
                    public void batteryNormal() {
                    }

                    @Override
                    public void bypass() {
                    }

                    @Override
                    public void inverter() {
                    }
                });
                sentr.scheduleCommand(sentr.binaryMessage(), 1);
                sentr.startComm();
            }
        } catch (Exception e) {
            // Any exception while creating or starting either driver, such as an unavailable port,
            // ends in this one error dialog, and the frame stays open.
            JOptionPane.showMessageDialog(k, "Serial port error", AppName, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The field initializers at the bottom of the class run before this body, so the text field,
     * buttons and counters exist when load and the layout use them.
     */
    private KWHMetro() {
        super(AppName);
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/img/kwhmeter.png")));
        pref = new JPrefDialog(this, "Preferences");
        Vector<JPrefPanel> panels = new Vector<JPrefPanel>();
        panels.add(prefComm = new PrefComm(this));
        panels.add(prefLog = new PrefLog(this));
        pref.addJPrefPanels(panels);
        Framer.center(pref, 700, 555);
        // load may start the monitor thread before the series below exist; run touches the series
        // only after its initial five-second pause.
        load();
        euro = new TimeSeries("Energy cost", "Time", "Legend", org.jfree.data.time.Second.class);
        kwh = new TimeSeries("kWh", "Time", "Legend", org.jfree.data.time.Second.class);
        w = new TimeSeries("Watt load", "Time", "Legend", org.jfree.data.time.Second.class);
        wnominal = new TimeSeries("Nominal power", "Time", "Legend", org.jfree.data.time.Second.class);
        va = new TimeSeries("VA Loat", "Time", "Legend", org.jfree.data.time.Second.class);
        vanominal = new TimeSeries("Nominal power", "Time", "Legend", org.jfree.data.time.Second.class);
        v1 = new TimeSeries("Input voltage (line 1)", "Time", "Legend", org.jfree.data.time.Second.class);
        v2 = new TimeSeries("Input voltage (line 2)", "Time", "Legend", org.jfree.data.time.Second.class);
        v3 = new TimeSeries("Input voltage (line 3)", "Time", "Legend", org.jfree.data.time.Second.class);
        JMenuItem m1 = new JMenuItem("View KWH");
        m1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showKWH();
            }
        });
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(m1);
        fileMenu.addSeparator();
        m1 = new JMenuItem("Exit");
        m1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        fileMenu.add(m1);
        JMenu options = new JMenu("Options");
        m1 = new JMenuItem("Preferences...");
        m1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                pref.setVisible(true);
            }
        });
        options.add(m1);
        JMenu help = new JMenu("Help");
        m1 = new JMenuItem("About");
        m1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                new Splash(KWHMetro.this, getClass().getResource("/img/KWHMetro.png"), 400, 256);
            }
        });
        help.add(m1);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(options);
        menuBar.add(help);
        setJMenuBar(menuBar);
        // View KWH starts disabled; run enables it once logging begins, and playMode disables it
        // again.
        getJMenuBar().getMenu(0).getItem(0).setEnabled(false);
        // Preferences are saved first, then the thread starts. resetLog and playMode run while the
        // thread is still in its initial pause, so the totals are cleared before the first sample.
        rec.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                save();
                mon = new Thread(KWHMetro.this);
                mon.start();
                resetLog();
                playMode(false);
            }
        });
        // Opens a LoadDialog for the file named in the text field.
        load.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                new LoadDialog(KWHMetro.this, textFileName.getText());
            }
        });
        // Only clears the flag; run sees it after its current sleep, closes the file and restores
        // the controls.
        stop.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                running = false;
            }
        });
        // Lets the user pick a file with the .log filter; the canonical path of the choice
        // replaces the file name text.
        ppp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser jf = new JFileChooser();
                ExampleFileFilter filter = new ExampleFileFilter();
                filter.addExtension("log");
                filter.setDescription(AppName + " data log");
                jf.setFileFilter(filter);
                int returnVal = jf.showOpenDialog(KWHMetro.this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    try {
                        textFileName.setText(jf.getSelectedFile().getCanonicalPath());
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // Five columns: label, gap, file name field, gap, browse button; the button row below
        // spans all five.
        FormLayout layout = new FormLayout(
                "30dlu,5dlu,120dlu,5dlu,24dlu",
                "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        builder.append("File name", textFileName, ppp);
        JPanel p = new JPanel();
        p.add(rec);
        p.add(new JLabel("     "));
        p.add(load);
        p.add(new JLabel("     "));
        p.add(stop);
        builder.append(p, 5);
        getContentPane().add(builder.getPanel());
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /**
     * Ends the JVM at once, without signalling the run loop or closing its log file.
     */
    private void close() {
        System.exit(0);
    }

    /**
     * Monitor loop. It reads the file name text and the log preferences, so those must be set
     * before the thread starts.
     */
    @Override
    public void run() {
        RandomAccessFile out = null;
        try {
            // The pause gives the serial driver time to fill vu's nominal values before they are
            // written to the side file.
            Thread.sleep(5000);
            // The side file named after the log with .nominal.xml added holds nominal watts,
            // nominal VA and the poll interval in seconds. The byte records depend on these
            // values, since they store load as percentages and carry no interval.
            XMLEncoder outx = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(textFileName.getText() + ".nominal.xml")));
            outx.writeObject(new Integer(vu.NOMINALPOWERW));
            outx.writeObject(new Integer(vu.NOMINALPOWERVA));
            outx.writeObject(new Integer(((Integer) prefLog.pollFreq.getValue()).intValue()));
            outx.close();
            // Any earlier log with this name is deleted, so each recording starts from an empty
            // file.
            File f = new File(textFileName.getText());
            f.delete();
            out = new RandomAccessFile(textFileName.getText(), "rw");
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error in creating file: " + textFileName.getText(), AppName, JOptionPane.ERROR_MESSAGE);
        } catch (InterruptedException e) {
        }
        // The limits are converted from megabytes to record counts: with sizeMax 2 and sizeMin 1,
        // maxSize is 2097152/13 = 161319 and minSize is 80659 records.
        int maxSize = (prefLog.sizeMax.getValue() * 1048576) / 13;
        int minSize = (prefLog.sizeMin.getValue() * 1048576) / 13;
        running = true;
        // Enables View KWH now that samples are about to arrive.
        getJMenuBar().getMenu(0).getItem(0).setEnabled(true);
        while (running) {
            try {
                // The poll interval in seconds is read again on each pass, so a change in the
                // preferences applies from the next sleep.
                Thread.sleep(((Integer) prefLog.pollFreq.getValue()).intValue() * 1000);
                Date d = new Date();
                long time = d.getTime();
                System.out.println(new Date(time) + " " + time);
                System.out.println(vu.OUTPUTLOADVAPERC * vu.NOMINALPOWERVA / 100);
                System.out.println(vu.OUTPUTLOADWPERC * vu.NOMINALPOWERW / 100);
                System.out.println(vu.INPUTVOLTAGE);
                System.out.println(vu.INPUTVOLTAGE2);
                System.out.println(vu.INPUTVOLTAGE3);
                // Record layout, 13 bytes: an 8-byte millisecond timestamp, then one byte each for
                // watt load percent, VA load percent and the three input voltages;
                // RandomAccessFile.write(int) keeps only the low-order 8 bits of each value.
                out.writeLong(time);
                out.write(vu.OUTPUTLOADWPERC);
                out.write(vu.OUTPUTLOADVAPERC);
                out.write(vu.INPUTVOLTAGE);
                out.write(vu.INPUTVOLTAGE2);
                out.write(vu.INPUTVOLTAGE3);
                Second s = new Second(d);
                // Percent times nominal watts times seconds is 100 times the watt-seconds, so
                // dividing by 360000000 gives kWh, and the factor 0.2 turns that into cost.
                // Example: 50 percent of a 1000 W nominal over a 5 s poll adds 50000*5 = 250000,
                // which is 0.000694 kWh and 0.000139 in cost.
                cost += ((vu.OUTPUTLOADWPERC * vu.NOMINALPOWERW) * ((Integer) prefLog.pollFreq.getValue()).intValue() * 0.2) / 360000000;
                // The same product, kept as a long in hundredths of a watt-second.
                kwhelapsed += ((vu.OUTPUTLOADWPERC * vu.NOMINALPOWERW) * ((Integer) prefLog.pollFreq.getValue()).intValue());
                // counter shows whole kWh, and deciCounter shows ten-thousandths of a kWh because
                // 360000000 / 36000 = 10000; a kwhelapsed of 720000000 gives 2 and 20000.
                counter.setValue((int) (kwhelapsed / 360000000));
                deciCounter.setValue((int) (kwhelapsed / 36000));
                // The summary fields are updated before this poll's sample is added, so End log
                // shows the previous sample's time; the item-count guard also keeps kwhCalc from
                // dividing by zero.
                if (w.getItemCount() > 0) {
                    endLogField.setText("" + w.getTimePeriod(w.getItemCount() - 1).getStart());
                    logSizeField.setText(DecimalFormat.getNumberInstance().format((counterSize * 13) / 1024f) + " Kb");
                    // kwhCalc returns the average watts over the retained series; dividing by 1000
                    // gives kW.
                    averageKwField.setText("" + kwhCalc() / 1000);
                }
                euro.add(s, new Float(cost));
                kwh.add(s, new Float(kwhelapsed / 360000000d));
                // Power in watts is load percent times nominal over 100, for example 50 * 1000 /
                // 100 = 500.
                w.add(s, new Integer((vu.OUTPUTLOADWPERC * vu.NOMINALPOWERW) / 100));
                wnominal.add(s, new Integer(vu.NOMINALPOWERW));
                va.add(s, new Integer((vu.OUTPUTLOADVAPERC * vu.NOMINALPOWERVA) / 100));
                vanominal.add(s, new Integer(vu.NOMINALPOWERVA));
                v1.add(s, new Integer(vu.INPUTVOLTAGE));
                v2.add(s, new Integer(vu.INPUTVOLTAGE2));
                v3.add(s, new Integer(vu.INPUTVOLTAGE3));
                // Only w's count is checked, because every series gains one point per poll;
                // deleting index 0 from each keeps all of them at the 100 newest points.
                if (w.getItemCount() > 100) {
                    kwh.delete(0, 0);
                    w.delete(0, 0);
                    wnominal.delete(0, 0);
                    vanominal.delete(0, 0);
                    euro.delete(0, 0);
                    va.delete(0, 0);
                    v1.delete(0, 0);
                    v2.delete(0, 0);
                    v3.delete(0, 0);
                }
                counterSize++;
                // When counterSize reaches maxSize, the file is rewritten and counterSize is set
                // to minSize to match the records kept, so trimming repeats every maxSize -
                // minSize polls.
                if (counterSize >= maxSize) {
                    // keep only the newest part of the log file
                    byte[] b = new byte[minSize * 13];
                    try {
                        FileInputStream in = new FileInputStream(textFileName.getText());
                        // Skips the oldest maxSize - minSize records, for example 161319 - 80659 =
                        // 80660 records or 1048580 bytes, and reads the rest into b.
                        in.skip((maxSize - minSize) * 13);
                        in.read(b);
                        in.close();
                        out.close();
                        FileOutputStream outx = new FileOutputStream(textFileName.getText());
                        outx.write(b);
                        outx.close();
                        // The RandomAccessFile was closed before the overwrite, so it is reopened
                        // and moved to the end so that later records follow the kept ones.
                        out = new RandomAccessFile(textFileName.getText(), "rw");
                        out.seek(out.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.out.println(new String(b));
                    counterSize = minSize;
                }
            } catch (IOException e) {
                // An IOException in a poll shows a dialog but does not end the loop; the next poll
                // tries again.
                JOptionPane.showMessageDialog(this, "Error in writing log file: " + e.getMessage(), AppName, JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Once the loop has ended, the record controls are enabled again and Stop is disabled.
        playMode(true);
    }

    /**
     * Reads KWHMetro.xml in exactly the order save writes it: file name, protocol text, port
     * index, maximum size, minimum size, poll interval, restart flag. A missing file or any
     * mismatch in type or count lands in the catch, which opens the preferences dialog instead.
     */
    private void load() {
        try {
            XMLDecoder in = new XMLDecoder(new BufferedInputStream(new FileInputStream("KWHMetro.xml")));
            textFileName.setText((String) in.readObject());
            prefComm.textPRTK.setText((String) in.readObject());
            prefComm.comPorts.setSelectedIndex(((Integer) in.readObject()).intValue());
            prefLog.sizeMax.setValue(((Integer) in.readObject()).intValue());
            prefLog.sizeMin.setValue(((Integer) in.readObject()).intValue());
            prefLog.textMax.setText(prefLog.sizeMax.getValue() + " Mb");
            prefLog.textMin.setText(prefLog.sizeMin.getValue() + " Mb");

            // The poll interval is stored as the raw value object, so it is set back without
            // conversion; run later casts it to Integer.
            prefLog.pollFreq.setValue(in.readObject());
            prefLog.restartLog.setSelected(((Boolean) in.readObject()).booleanValue());
            in.close();
            pref.load();
            // With restart enabled, logging starts during construction without pressing Record,
            // and run still deletes and recreates the log file.
            if (prefLog.restartLog.isSelected()) {
                mon = new Thread(this);
                mon.start();
                playMode(false);
            } else {
                playMode(true);
            }
        } catch (Exception e) {
            pref.setVisible(true);
        }
    }

    /**
     * Clears every chart series and the running totals; counterSize returns to 0 because run
     * starts a new file.
     */
    private void resetLog() {
        w.clear();
        wnominal.clear();
        kwh.clear();
        va.clear();
        vanominal.clear();
        v1.clear();
        v2.clear();
        v3.clear();
        euro.clear();
        cost = 0;
        kwhelapsed = 0;
        counterSize = 0;
    }

    /**
     * mode true means idle, with file name, browse, record and load enabled and stop disabled;
     * false is the reverse. View KWH is disabled in both cases, and only run enables it.
     */
    private void playMode(boolean mode) {
        textFileName.setEnabled(mode);
        ppp.setEnabled(mode);
        rec.setEnabled(mode);
        load.setEnabled(mode);
        stop.setEnabled(!mode);
        // The null check is needed because load calls this from the constructor before the menu
        // bar is installed.
        if (getJMenuBar() != null) {
            getJMenuBar().getMenu(0).getItem(0).setEnabled(false);
        }
    }

    /**
     * Writes the seven preference values in the order load reads them, so changing one order
     * without the other breaks loading; only FileNotFoundException is handled.
     */
    protected void save() {
        try {
            XMLEncoder out = new XMLEncoder(new BufferedOutputStream(new FileOutputStream("KWHMetro.xml")));
            out.writeObject(textFileName.getText());
            out.writeObject(prefComm.textPRTK.getText());
            out.writeObject(new Integer(prefComm.comPorts.getSelectedIndex()));
            out.writeObject(new Integer(prefLog.sizeMax.getValue()));
            out.writeObject(new Integer(prefLog.sizeMin.getValue()));
            out.writeObject(prefLog.pollFreq.getValue());
            out.writeObject(new Boolean(prefLog.restartLog.isSelected()));
            out.close();
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(this, "Error in saving file", AppName, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Each chart window plots the live series objects, so points that run adds appear in an open
     * chart, limited to the 100 newest.
     */
    private void showEuro() {
        TimeSeriesCollection date = new TimeSeriesCollection(euro);
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                "Energy cost", // chart title
                "Time", // x axis label
                "\ufffd", // y axis label
                date, // data
                true, // include legend
                true, // tooltips
                true // urls
                );
        chart.setBackgroundPaint(
                new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
        XYPlot plot = (XYPlot) chart.getXYPlot();
        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
        wc = new ChartFrame(AppName, chart);
        wc.pack();
        Framer.center(wc, 400, 200);
        wc.setVisible(true);
    }

    /**
     * Plots nominal watts together with the actual watt load on a fixed axis from 0 to 3450.
     */
    private void showW() {
        TimeSeriesCollection date = new TimeSeriesCollection(wnominal);
        date.addSeries(w);
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                "Power Watt", // chart title
                "Time", // x axis label
                "W", // y axis label
                date, // data
                true, // include legend
                true, // tooltips
                true // urls
                );
        chart.setBackgroundPaint(
                new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
        XYPlot plot = (XYPlot) chart.getXYPlot();
        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Auto-range is turned off so the bounds set next stay fixed while data arrive.
        axis.setAutoRange(false);
        axis.setUpperBound(3450);
        axis.setLowerBound(0);
        wc = new ChartFrame(AppName, chart);
        wc.pack();
        Framer.center(wc, 400, 200);
        wc.setVisible(true);
    }

    private void showkWh() {
        TimeSeriesCollection date = new TimeSeriesCollection(kwh);
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                "kWh", // chart title
                "Time", // x axis label
                "kWh", // y axis label
                date, // data
                true, // include legend
                true, // tooltips
                true // urls
                );
        chart.setBackgroundPaint(
                new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
        XYPlot plot = (XYPlot) chart.getXYPlot();
        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
        wc = new ChartFrame(AppName, chart);
        wc.pack();
        Framer.center(wc, 400, 200);
        wc.setVisible(true);
    }

    private void showVA() {
        TimeSeriesCollection date = new TimeSeriesCollection(vanominal);
        date.addSeries(va);
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                "Power VA", // chart title
                "Time", // x axis label
                "VA", // y axis label
                date, // data
                true, // include legend
                true, // tooltips
                true // urls
                );
        chart.setBackgroundPaint(
                new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
        XYPlot plot = (XYPlot) chart.getXYPlot();
        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        axis.setUpperBound(4950);
        axis.setLowerBound(0);
        wc = new ChartFrame(AppName, chart);
        wc.pack();
        Framer.center(wc, 400, 200);
        wc.setVisible(true);
    }

    /**
     * The three input-voltage lines share one fixed axis from 180 to 260, so readings outside that
     * range are drawn off-scale.
     */
    private void showV() {
        TimeSeriesCollection date = new TimeSeriesCollection(v1);
        date.addSeries(v2);
        date.addSeries(v3);
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                "Input voltage", // chart title
                "Time", // x axis label
                "V", // y axis label
                date, // data
                true, // include legend
                true, // tooltips
                true // urls
                );
        chart.setBackgroundPaint(
                new GradientPaint(0, 0, Color.white, 100, 100, Color.orange, true));
        XYPlot plot = (XYPlot) chart.getXYPlot();
        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
        axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        axis.setAutoRange(false);
        axis.setUpperBound(260);
        axis.setLowerBound(180);
        wc = new ChartFrame(AppName, chart);
        wc.pack();
        Framer.center(wc, 400, 200);
        wc.setVisible(true);
    }

    /**
     * Builds a new Collected data window on each call. Start log is the time of the oldest
     * retained point of w, which after 100 polls is no longer the start of the file.
     */
    private void showKWH() {
        JButton b1 = new JButton("Power W");
        b1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showW();
            }
        });
        JButton b2 = new JButton("Power VA");
        b2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showVA();
            }
        });
        JButton b3 = new JButton("Elapsed \ufffd");
        b3.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showEuro();
            }
        });
        JButton b4 = new JButton("kWh");
        b4.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showkWh();
            }
        });
        JButton b5 = new JButton("Input Voltage");
        b5.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showV();
            }
        });
        JPanel panekwh = new JPanel();
        ((FlowLayout) panekwh.getLayout()).setHgap(0);
        panekwh.add(counter);
        panekwh.add(deciCounter);
        JFrame jf = new JFrame("Collected data");
        FormLayout layout = new FormLayout(
                "60dlu,5dlu,100dlu",
                "");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.setDefaultDialogBorder();
        try {
            // With no samples yet, getTimePeriod(0) throws, so the user is asked to wait and no
            // window is shown.
            builder.append("Start log", new JTextField("" + w.getTimePeriod(0).getStart()));
        } catch (IndexOutOfBoundsException e) {
            JOptionPane.showMessageDialog(this, "Please wait a few seconds...", AppName, JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
            return;
        }
        // These shared fields are added to each new window, and a Swing component has only one
        // parent, so opening the window again moves them out of an earlier one.
        builder.append("End log", endLogField);
        builder.append("Log size", logSizeField);
        builder.append("Average kW", averageKwField);
        builder.append("kWh", panekwh);
        builder.append(b1);
        builder.nextLine();
        builder.append(b2);
        builder.nextLine();
        builder.append(b3);
        builder.nextLine();
        builder.append(b4);
        builder.nextLine();
        builder.append(b5);
        jf.getContentPane().add(builder.getPanel());
        Framer.center(jf, 400, 400);
        jf.setVisible(true);
    }

    /**
     * Mean of the watt series over its retained points, at most 100. Callers must make sure w is
     * not empty, because num would then be zero.
     */
    private float kwhCalc() {
        long avg = 0;
        int num = w.getItemCount();
        for (int i = 0; i < num; i++) {
            avg += ((Integer) w.getValue(i)).longValue();
        }
        // avg / num is long division, truncated before the float conversion: 1001 W over 2 points
        // gives 500, not 500.5.
        return (float) (avg / num);
    }
    /**
     * Log file path; run adds .nominal.xml to it for the side file, and save and load keep it
     * across runs.
     */
    private JTextField textFileName = new JTextField();
    private JButton ppp = new JButton("...");
    /**
     * theme selects the icon folder under /img for the three buttons; as an initializer above
     * them, it is set before they are created.
     */
    String theme = "SoftXP";
    private JButton rec = new JButton(new ImageIcon(getClass().getResource("/img/" + theme + "/Rec24.gif")));
    private JButton load = new JButton(new ImageIcon(getClass().getResource("/img/" + theme + "/Play24.gif")));
    private JButton stop = new JButton(new ImageIcon(getClass().getResource("/img/" + theme + "/Stop24.gif")));
    /**
     * Four-digit counters: run feeds counter whole kWh and deciCounter ten-thousandths of a kWh.
     */
    private DigitCounter counter = new DigitCounter(4, 0);
    private DigitCounter deciCounter = new DigitCounter(4, 1);
}
