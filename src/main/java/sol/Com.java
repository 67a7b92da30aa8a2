/*
 * Connects to COM1 through a SISER object that writes into a VirtualVUps, then serves that same
 * object through an HttpServer. Setup and read commands are registered before the communication
 * loop starts on its own thread.
 */
package sol;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.CommStatus;
import com.galberio.nsio.SISER;
import com.galberio.server.web.HttpServer;
import com.galberio.util.OsType;
import com.galberio.util.SpeedChooser;

public class Com
{
    public static void main(String[] args) throws Exception
    {
       // This one instance goes to both SISER and HttpServer, so it is the state they share.
       VirtualVUps vu=new VirtualVUps();
       final SISER siser =  new SISER("COM1",SpeedChooser.chooseSpeed("SISER19601RU"),System.out,vu,OsType.getSerialType());
       // Every callback is empty, so status changes trigger nothing here.
       siser.setCommStatus(new CommStatus(){

				public void batteryDepleted() {
				}

				public void batteryNormal() {
				}

				public void bypass() {
				}

				public void commLost() {
				}

				public void commResumed() {
				}

				public void inverter() {
				}

				public void onBattery() {
				}

				public void onLine() {
				}

				public void upsNorload() {
				}

				public void upsOverload() {
				}
    	   
       });
	    siser.preInitExecute(siser.reRegistration());
	    siser.preInitExecute(siser.offlineEnquiry());
	    siser.preInitExecute(siser.sendAddress());
	    siser.scheduleCommand(siser.readDescription(), 1);
	    siser.scheduleCommand(siser.readWriteDescription(), 1);
	    siser.scheduleCommand(siser.readOnlyDescription(), 1);
	    siser.scheduleCommand(siser.readID(), 1);
	    siser.scheduleCommand(siser.readSet(), 1);
	    // startComm runs on a separate thread so main can go on to start the HTTP server.
	    Thread t=new Thread(new Runnable(){
	        public void run()
	        {
	            siser.startComm();
	        }
	    });
	    t.start();
	    HttpServer hts = new HttpServer(vu);
	    hts.start();

    }	
}
