/*
 * Preferences page for log size limits, polling interval and log restart. It uses the same
 * snapshot cycle as the communication page: load and okButton copy the widget values into the
 * l-prefixed fields, and cancelButton writes them back. Unlike that page, okButton calls no save
 * here.
 */
package Janus;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.galberio.swing.JPrefPanel;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  
 * Preferences panel of log write
 * 
 */
public class PrefLog extends JPrefPanel{

	KWHMetro kwHMetro;
	/**
	 * Snapshot of the last accepted widget values, restored by cancelButton.
	 */
	int lsizeMax, lsizeMin, lpollFreq;
	boolean lrestartLog;
	
	
	public String getName() {
		return "Log";
	}

	JTextField textMin= new JTextField();
	JTextField textMax= new JTextField();
	JSlider sizeMax=new JSlider();
	JSlider sizeMin=new JSlider();
	JSpinner pollFreq=new JSpinner();
	JCheckBox restartLog=new JCheckBox("Start log on next run");

	public PrefLog(KWHMetro kwHMetro){
		super();
		this.kwHMetro=kwHMetro;

		// Each slider mirrors its value into its text field as "N Mb"; the text changes only when
		// the slider value changes.
		sizeMax.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				textMax.setText(sizeMax.getValue()+" Mb");
				
			}});
		sizeMin.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				textMin.setText(sizeMin.getValue()+" Mb");
				
			}});
		
		// Sliders span 0 to 400 with the default minimum of 0.
		sizeMax.setMaximum(400);
		sizeMin.setMaximum(400);
		// Interval spinner starts at 1 and ranges from 0 to 3600 seconds in steps of 1.
		pollFreq.setModel(new SpinnerNumberModel(1,0,3600,1));
		
		FormLayout layout = new FormLayout("30dlu,5dlu,130dlu,5dlu,24dlu",
		"");		// lines
		
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();
		builder.appendSeparator("Max file size");
		builder.append(sizeMax,3);
		builder.append(textMax);
		builder.appendSeparator("Min file size");
		builder.append(sizeMin,3);
		builder.append(textMin);
		builder.appendSeparator("Polling frequency");
		builder.append(pollFreq,new JLabel("sec."));
		builder.nextRow();
		builder.append(restartLog,3);
		builder.nextLine();
		add(builder.getPanel());
	}

	@Override
	public void okButton() {
		lpollFreq=((Integer)pollFreq.getValue()).intValue();
		lrestartLog=restartLog.isSelected();
		lsizeMax=sizeMax.getValue();
		lsizeMin=sizeMin.getValue();
	}

	@Override
	public void cancelButton() {
		// Setting the slider values fires their listeners, so the Mb text fields follow the
		// restored values.
		pollFreq.setValue(new Integer(lpollFreq));
		restartLog.setSelected(lrestartLog);
		sizeMax.setValue(lsizeMax);
		sizeMin.setValue(lsizeMin);	
	}

	@Override
	public void load() {
		lpollFreq=((Integer)pollFreq.getValue()).intValue();
		lrestartLog=restartLog.isSelected();
		lsizeMax=sizeMax.getValue();
		lsizeMin=sizeMin.getValue();
	}

}
