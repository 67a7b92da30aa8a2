package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.PrintStream;

// classe contenente i codici di comando utilizzati nella serie di protocolli

public abstract class Protocol {

	// codici ASCII di comando generici
        public static final byte STX = 0x02;  // inizio frame
        public static final byte ETX = 0x03;	 // fine frame
        public static final byte ACK = 0x06; // comando accettato
        public static final byte NAK = 0x15;  // comando non accettato

        public static final byte COD = 0x30;

        public static final byte AA = (byte)0xAA;

        // codici ASCII
	public static final byte ZER = 0x30;

        public static final byte UNO = 0x31;

        public static final byte DUE = 0x32;

	public static final byte TRE = 0x33;
	public static final byte QUA = 0x34; 	
	public static final byte CIN = 0x35;
	public static final byte SEI = 0x36;
        public static final byte SET = 0x37;
        public static final byte OTT = 0x38;
        public static final byte NOV = 0x39;

	
        public static final byte A = 0x41;
        public static final byte B = 0x42;
        public static final byte C = 0x43;
        public static final byte D = 0x44;
        public static final byte E = 0x45;
        public static final byte G = 0x47;
        public static final byte H = 0x48;
        public static final byte I = 0x49;
        public static final byte K = 0x4b;
        public static final byte M = 0x4D;
        public static final byte N = 0x4E;
	public static final byte P = 0x50;
	public static final byte R = 0x52;
	public static final byte S = 0x53;
	public static final byte T = 0x54;

        Messager messager = new Messager() {   public void message(String message){System.out.println(message);} };

	CommStatus commStatus;
        
	boolean marked=false;

	Serial serial;

    private int toleranceTimeout = 3;
    private int toleranceBadMessages = 0;

    Protocol() {}
        
    public void setParams(int msDelayTime,int secondsTimeout,PrintStream log,boolean notifyOptionalTimeout){
        serial.setParams(msDelayTime, secondsTimeout, log, notifyOptionalTimeout);
    }

    // da implementare per gestire la lettura della risposta e restituire il codice della gestione
    // esiti possibili: 0 comando evaso con successo
    // 1: serve altra lettura (termina e torna in lettura)
    // 2: risposta non valida

    abstract public int accept(byte[] response, BufferedInputStream bs);

    public void scheduleCommand(byte[][] command, int comtype) throws Exception {
        for(int i=0;i<command.length;i++) serial.scheduleCommand(command[i],comtype);
    }

    public void preInitExecute(byte[] command) throws Exception {
        serial.preInitExecute(command);
    }

    public void scheduleCommand(byte[] command, int comtype) throws Exception {
        serial.scheduleCommand(command,comtype);
    }

    public void asyncExecute(byte[][] command) throws Exception {
        for(int i=0;i<command.length;i++){
            serial.asyncExecute(command[i]);
        }
    }
    public void asyncExecute(byte[] command) throws Exception {
        serial.asyncExecute(command);
    }

    public void syncExecute(byte[][] command) throws Exception {
        for(int i=0;i<command.length;i++) serial.syncExecute(command[i]);
    }
    public void syncExecute(byte[] command) throws Exception {
        serial.syncExecute(command);
    }


    public void syncExecuteOnce(byte[][] command) throws Exception {
        for(int i=0;i<command.length;i++) serial.syncExecuteOnce(command[i]);
    }
    public void syncExecuteOnce(byte[] command) throws Exception {
        serial.syncExecuteOnce(command);
    }

    // initializes the initialization phase
    public void startComm(){serial.startComm();}

    // return the current status of initialization
    // 100% when initialization phase is over successfully
    public  int getInitProgress(){return serial.getInitProgress();}
    public  int getAsyncProgress(){return serial.getAsyncProgress();}


    // to notify the application about communication timeout
    public void commTimeout(){
        commStatus.commLost();
    }

    public void endComm(){
        serial.endComm();
    }

    public boolean isFinishedInit(){return serial.finishedInit;}

    public void setMessager(Messager mess) {
        messager = mess;
    }

    public void setCommStatus(CommStatus commStatus) {
        this.commStatus = commStatus;
    }

    public void message(String message){
        messager.message(message);
    }


    // routine comuni di decodifica /parsing di dati di risposta

    String decodeASCII(byte[] b,int quantity){
        // ogni carattere e' composto dai nibble bassi di due byte consecutivi
        String s="";
        for(int i=0;i<(4*quantity);i++){
            byte c=(byte)(((b[7+i]&0x0f)<<4)+(b[7+(++i)]&0x0f));
            s+=(char)(c);
        }
        s=s.trim();
        return s;
    }

    int decodeBinary(byte[] b,int ind,int numByte){
        int i,r;
        r=0;
        for(i=0;i<numByte;i++){
            r+=(b[ind+i]&0x0f)<<(4*((numByte-i-1)));
        }
        return r;
    }

    // legge un dato binario a tre byte mappato su 4 + 2 byte
    int decodeTripleBinary(byte[] b,int ind){
        int r1=decodeBinary(b,ind,4);
        int r2=decodeBinary(b,ind+6,2);
        r2&=0xff;
        return (r2<<16)+r1;
    }

    // legge un dato binario a tre byte mappato su 4 + 2 byte
    int decodeTripleASCII(byte[] b,int ind){
        int r1=decodeBinary(b,ind,4)-48;
        int r2=decodeBinary(b,ind+6,2)-48;
        r2&=0xff;
        return (r2<<16)+r1;
    }
}
