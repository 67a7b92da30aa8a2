/*
 * Builds small AWT dialogs that ask for confirmation, ask for a line of text, or show a message,
 * with their labels taken from the i18n/ups resource bundle. The confirm and question panes each
 * get a new Frame as owner and are shown modally. The caller then polls the instance's responded
 * flag every 50 ms until a button or the window close sets it, and reads the stored answer.
 * Message panes use the static owner instead, so setOwner must run before showMessagePane.
 */
package com.galberio.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

public class StandardPane extends Dialog {
	
	/**
	 * Shared owner for message panes only; while it is null, showMessagePane prints an error and
	 * ends the process.
	 */
	private static Frame owner;	
	/**
	 * Set by every listener in the two asking constructors; the polling loops wait on it.
	 */
	private boolean responded=false;
	private boolean response;
	private String respString;
	
	public final static boolean OK_RESPONSE=true;
	public final static boolean CANCEL_RESPONSE=false;
	
	public static boolean showOKCancelPane(String msg)
	{
		StandardPane s=new StandardPane(msg,new Frame());
		// Width grows 5 px per character, so a 20-character message gives 300 px wide by 80 high.
		int w=200+msg.length()*5;
		Framer.center(s,w,80);
		s.setVisible(true);
		
		// Waits until a listener records an answer, sleeping 50 ms between checks.
		while(!s.responded){
			try { Thread.sleep(50); } catch (Exception e) {e.printStackTrace();}
		}
		return s.response;
	}
	
	private StandardPane(String msg,Frame owner)
	{
		super(owner,msg+": "+ResourceBundle.getBundle("i18n/ups").getString("areyousure"),true);
		// Same formula as the caller, so the Cancel button at w-70 sits near the right edge, for
		// example x=230 when w is 300.
		int w=200+msg.length()*5;
		// Closing the window counts as Cancel.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				response=false;
				responded=true;
				setVisible(false);
			}
		});
		Button okbutton=new Button(ResourceBundle.getBundle("i18n/ups").getString("OK"));
		okbutton.setBounds(20,40,50,20);
		okbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				response=true;
				responded=true;
				setVisible(false);
			}
		});
		Button cancbutton=new Button(ResourceBundle.getBundle("i18n/ups").getString("Cancel"));
		cancbutton.setBounds(w-70,40,50,20);
		cancbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				response=false;
				responded=true;
				setVisible(false);
			}
		});
	
		// With no layout manager, the setBounds positions above place the buttons.
		setLayout(null);
		add(okbutton);
		add(cancbutton);
	}
	
	public static String showQuestionPane(String msg)
	{
		// The (Frame, String) argument order selects the question constructor rather than the
		// (String, Frame) confirm one.
		StandardPane s=new StandardPane(new Frame(),msg);
		int w=150+msg.length()*5;
		Framer.center(s,w,120);
		s.setVisible(true);
		
		while(!s.responded){
			try { Thread.sleep(50); } catch (Exception e) {e.printStackTrace();}
		}
		// Null after Cancel or close, otherwise the typed text, which may be empty.
		return s.respString;
	}		
	
	private StandardPane(Frame owner,String question)
	{
		super(owner,question,true);
		int w=150+question.length()*5;
		TextField textField=new TextField();
		// The field runs from x=50 to w-50, for example 50 to 250 when w is 300.
		textField.setBounds(50,40,w-100,20);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				respString=null;
				responded=true;
				setVisible(false);
			}
		});
		Button okbutton=new Button(ResourceBundle.getBundle("i18n/ups").getString("OK"));
		okbutton.setBounds(20,80,50,20);
		okbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				respString=textField.getText();
				responded=true;
				setVisible(false);
			}
		});
		Button cancbutton=new Button(ResourceBundle.getBundle("i18n/ups").getString("Cancel"));
		cancbutton.setBounds(w-70,80,50,20);
		cancbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				respString=null;
				responded=true;
				setVisible(false);
			}
		});
	
		setLayout(null);
		add(textField);
		add(okbutton);
		add(cancbutton);
	}
	
	public static void showMessagePane(String message)
	{
		if(owner==null){System.out.println("Window error!");System.exit(0);}
		else{
			StandardPane s=new StandardPane(owner,message,true);
			s.pack();
			// Width allows 8 px per character, so a 25-character message gives 200 px.
			Framer.center(s,message.length()*8,55);
			System.out.println(message);
			s.setVisible(true);
			s.requestFocus();
		}
	}
	
	public static void showMessagePane(String message,int deathTime)
	{
		if(owner==null){System.out.println("Window error!");System.exit(0);}
		else{
			// Non-modal, so setVisible returns at once and this thread sleeps deathTime
			// milliseconds before hiding the pane.
			StandardPane s=new StandardPane(owner,message,false);
			s.pack();
			Framer.center(s,message.length()*8,55);
			System.out.println(message);
			s.setVisible(true);
			s.requestFocus();
			try{Thread.sleep(deathTime);}catch(Exception e){e.printStackTrace();}
			s.setVisible(false);
		}
	}
		
	private StandardPane(Frame owner,String message,boolean modal)
	{
		// Modal or not comes from the caller; the title is always the localized Message string.
		super(owner,ResourceBundle.getBundle("i18n/ups").getString("Message"),modal);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e)
			{ setVisible(false); }});
		
		Button okbutton=new Button(ResourceBundle.getBundle("i18n/ups").getString("OK"));
		okbutton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) { setVisible(false); }});
		
		Label l=new Label(message);
		// Dialog's default BorderLayout puts the label in the centre and the OK button below it.
		add(l,BorderLayout.CENTER);
		l.setBounds(20,25,200,25);
		
		add(okbutton,BorderLayout.SOUTH);
	}
	
	/**
	 * Call before either showMessagePane overload.
	 */
	public static void setOwner(Frame f) { owner=f; }
	
}
