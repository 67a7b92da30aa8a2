/*
 * Builds request frames for a serial device, parses its replies, and copies the decoded readings
 * into a shared VirtualVUps. Each frame starts with 0xAA 0xAA, has control codes at bytes 6 and 7
 * and a data length at byte 8, and ends with two bytes handed to Integrity. accept takes the
 * request just sent and the incoming stream, locates one reply frame, checks it and passes it to
 * decode, which fills fields of vu or returns text chosen by the reply's codes. Registration runs
 * through shared state: a 0x00/0x80 reply writes the device's serial number into the static
 * sAddress frame that sendAddress returns.
 */
package com.galberio.nsio;

import com.galberio.data.VirtualVUps;

import java.io.BufferedInputStream;
import java.io.PrintStream;

public class SISER extends Protocol 
{

  /**
   * Receives the values decoded from 0x01/0x82 and 0x01/0x83 replies.
   */
  protected VirtualVUps vu;
  private String temp;

  /**
   * Only serialType 0 creates the port here, but setParams is called for every type, with
   * System.out as its stream.
   */
  public SISER(String port,int speed, PrintStream log, VirtualVUps vu,int serialType)  throws SerialException
  {
    this.vu=vu;
    if (serialType == 0)
      serial=new Serial(port,speed,8,1,0,true,this,log,20,50,true);   
    serial.setParams(20,50,System.out,true);
  }
  
  byte[]bresp=new byte[200];
  
  // Looks for the 0xAA 0xAA frame header, reads up to the length byte and
  // then extracts and checks the whole frame.
  @Override
  public int accept(byte[]data,BufferedInputStream buffer) 
  {
    int i=0;
    int slen=0;
    boolean found=false;
    int len=0;
    int lstart=0;

    // The request built by reRegistration has codes 0x00/0x04, and no reply is read for it: the
    // method waits one second and returns 0.
    if(data[6]==0x00&&data[7]==0x04)
    {
      try 
      {
        Thread.sleep(1000);
      }
      catch(java.lang.InterruptedException ie) {}
      return 0;
    }
    try 
    {
      // Rewinds to the mark left by an earlier call that returned before extracting a frame, so
      // scanning restarts from the same first byte; mark(500) lets up to 500 bytes be reread by
      // the later reset.
      try
      {
        if(marked)
          buffer.reset();
        else 
          marked=true;
      }
      catch(Exception e)
      {
      }
      buffer.mark(500);
      // Returns 1 while too few bytes are available, 0 for a reply that passes the checksum, and 2
      // for a failed checksum or any exception.
      if(buffer.available()==0)
        return 1;
      do
      {
        while(true)
        {
         if(found) 
            break;
         // slen counts bytes from the mark; when two consecutive 0xAA bytes are read, lstart
         // records the offset of the first of them.
         do
         {
           i=buffer.read();
           if(i!=0xAA)
             break;
           if(buffer.available()==0)
             return 1;
           i=buffer.read();
           if(i==0xAA)
           {
            found=true;
            lstart=slen++;
           }
           break;
         }
         while(true);
         slen++;
         if(buffer.available()<8)
           return 1;
        }  
        found=false;
        do
        {
          while(!found)
          {
            // Reads on through offset 8, with the header at offsets 0 and 1, so len ends as the
            // data length byte; the frame then needs len data bytes plus two trailing bytes
            // available.
            for(;slen<(9);slen++)
              len=buffer.read();
            if(buffer.available()<len+2)
              return 1;
            found=false;
            do
            {
              if(found)
                break;
              if(len>0)
              {
                // i is the frame end measured from the mark: 9 header bytes, len data bytes and 2
                // check bytes. For len 11, as in sAddress, i is 22, and the frame read after
                // skipping lstart bytes is 22 - lstart bytes long.
                i=(slen+len)+2;
                byte[] bresp=new byte[i-lstart];
                buffer.reset();
                marked=false;
                buffer.skip(lstart);
                buffer.read(bresp,0,i-lstart);
                // commResumed is called as soon as a full frame is read, before the checksum is
                // checked and whatever its result.
                commStatus.commResumed();
                if(checkIntegrity(bresp, i - lstart))
                {
                  System.out.println(this.decode(data, bresp));
                  return 0;
                }
                return 2;
              }
              slen++;
            }while(buffer.available()!=0);
            return 1;
          }
        } while(buffer.available()>=8);
        return 1;
      } while(buffer.available()>=8);
		} catch (Exception e) {
			// Replies too short for the offsets decode reads end up here and return 2.
			e.printStackTrace();
		}
		return 2;
	}

	private boolean checkIntegrity(byte[] b, int size) {
		return Integrity.checkcheckSumPhoenixtec(b, size);
	}

	private void integrity(byte[] b) {
		Integrity.checkSumPhoenixtec(b);
	}

	/**
	 * Dispatches on the control code in resp[6] and the function code in resp[7]; byte 9 is the
	 * first data byte. accept prints the returned text.
	 */
	private String decode(byte[] req, byte[] resp) {
		String s = new String();
		String risp = new String(resp);
		System.out.println("RISP: " + risp);

		switch (resp[6]) {

			case 0x0: {
				switch (resp[7]) {

					case (byte) 0x80: {
						s = s + "serial number:" + risp.substring(9, 19) + "\n";
						// Bytes 9..18 of the reply replace the same range of sAddress, which is
						// then passed through integrity again, so sendAddress sends this serial
						// number.
						System.arraycopy(resp, 9, SISER.sAddress, 9, 10);
						integrity(sAddress);
					}
					break;

					case (byte) 0x81: {
						// A data byte of 6 is taken as success.
						if (resp[9] == 6) {
							return "ACK indirizzo, registrazione completata!";
						}
						else {
							return "Errore nella registrazione!";
						}
					}

				}
				break;
			}

			case 0x01: {
				switch (resp[7]) {

					case (byte) 0x80: {

					}
					break;

					case (byte) 0x81: {

					}
					break;

					case (byte) 0x82: {
						// Each value is a big-endian word built from two bytes. The two 32-bit
						// values join two words as high << 16 plus low, so the words 0x0001 and
						// 0x0002 give 65538. A reply shorter than 49 bytes throws here.
						vu.SYSTEMTEMP = word(resp[9], resp[10]);
						vu.OUTPUTVOLTAGE = word(resp[11], resp[12]);
						vu.CURRENTTOGRID = word(resp[13], resp[14]);
						vu.INPUTVOLTAGE = word(resp[15], resp[16]);
						vu.INPUTFREQUENCY = word(resp[17], resp[18]);
						vu.OUTPUTLOAD = word(resp[19], resp[20]);
						vu.GRIDIMPEDANCE = word(resp[21], resp[22]);
						vu.BATTERYESTCHARG = (word(resp[23], resp[24]) << 16)
								+ (word(resp[25], resp[26]));
						vu.BATTERYESTTIME = (word(resp[27], resp[28]) << 16)
								+ (word(resp[29], resp[30]));
						// STATUSCODE and B11..B14 take raw single bytes: the low byte of the word
						// at 31..32 and the bytes at 45..48.
						vu.STATUSCODE[0] = resp[32];
						vu.B11 = resp[45];
						vu.B12 = resp[46];
						vu.B13 = resp[47];
						vu.B14 = resp[48];
						System.out.println("temp: " + word(resp[9], resp[10]));
						System.out.println("PV Voltage: " + word(resp[11], resp[12]));
						System.out.println("Current to grid: "
										+ word(resp[13], resp[14]));
						System.out.println("Grid voltage: "
										+ word(resp[15], resp[16]));
						System.out.println("Grid frequency: "
										+ word(resp[17], resp[18]));
						System.out.println("Power to grid: "
										+ word(resp[19], resp[20]));
						System.out.println("Grid impedance: "
										+ word(resp[21], resp[22]));
						System.out.println("Total energy to grid(H): "
										+ word(resp[23], resp[24]));
						System.out.println("Total energy to grid(L): "
										+ word(resp[25], resp[26]));
						System.out.println("Total operation hours(H): "
										+ word(resp[27], resp[28]));
						System.out.println("Total operation hours(L): "
										+ word(resp[29], resp[30]));
						System.out.println("Mode: " + word(resp[31], resp[32]));
						System.out.println("GV Fault Value: "
										+ word(resp[33], resp[34]));
						System.out.println("GF Fault Value: "
										+ word(resp[35], resp[36]));
						System.out.println("GZ Fault Value: "
										+ word(resp[37], resp[38]));
						System.out.println("Tmp Fault Value: "
										+ word(resp[39], resp[40]));
						System.out.println("PV Fault Value: "
										+ word(resp[41], resp[42]));
						System.out.println("GFCI Fault Value: "
										+ word(resp[43], resp[44]));
						System.out.println("Error msg H: "
										+ word(resp[45], resp[46]));
						System.out.println("Error msg L: "
										+ word(resp[47], resp[48]));
					}
					break;

					case (byte) 0x83: {
						// Text fields are cut from risp by byte offset, which assumes one char per
						// byte; the reply must be at least 73 bytes long.
						s = s + "Phase number:" + (char) resp[9] + "\n";
						s = s + "VA Rating:" + risp.substring(10, 16) + "\n";
						s = s + "FW version:" + risp.substring(16, 21) + "\n";
						s = s + "Model name:" + risp.substring(21, 36) + "\n";
						s = s + "Manufacturer:" + risp.substring(36, 52) + "\n";
						s = s + "Serial number:" + risp.substring(52, 69) + "\n";
						s = s + "Nom_Vpv:" + risp.substring(69, 73) + "\n";
						vu.IOCONFIGURATION = (char)resp[9];
						vu.UPSSWVERSION = risp.substring(16, 21);
						vu.UPSMODEL = risp.substring(21, 36);
						vu.TESTNUMBER = risp.substring(52, 69);
					}
					break;

					case (byte) 0x84: {
						// Eight settings words at bytes 9..24 are returned as text only; vu is
						// left unchanged.
						s = s + "Vpv-start:" + word(resp[9], resp[10]) + "\n";
						s = s + "T-Start:" + word(resp[11], resp[12]) + "\n";
						s = s + "Vac-Min:" + word(resp[13], resp[14]) + "\n";
						s = s + "Vac-Maxta:" + word(resp[15], resp[16]) + "\n";
						s = s + "Fac-Min:" + word(resp[17], resp[18]) + "\n";
						s = s + "Fac-Max:" + word(resp[19], resp[20]) + "\n";
						s = s + "Zac-Max:" + word(resp[21], resp[22]) + "\n";
						s = s + "Dzac:" + word(resp[23], resp[24]) + "\n";
					}
					break;

					case (byte) 0x85: {

					}
					break;

				}
				break;
			}

			// These codes are tested on resp[6], the same position as the 0x00 and 0x01 groups.
			case (byte) 0x43:
				s = s + "Comando accettato!";
				break;

			case (byte) 0x44:
				switch (resp[4]) {
					case (byte) 0x53:

						break;
				}
				break;

			case (byte) 0x53:

				break;
		}

		return s;

	}

	/**
	 * Uses codes 0x00/0x04 in bytes 6 and 7; accept recognises this request and reads no reply for
	 * it.
	 */
	public byte[] reRegistration()  {
		// Requests a re-registration.
		byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,1,(byte)0,(byte)0,(byte)0,(byte)0,4,(byte)0,(byte)0,(byte)0};

		integrity(b);
		return b;
	}

	/**
	 * Uses codes 0x00/0x00 with no data; decode handles a 0x00/0x80 reply by storing the serial
	 * number it carries.
	 */
	public byte[] offlineEnquiry(){
		// Determine of UPS is off-line 
		byte[] b = new byte[]{(byte)0xAA,(byte)0xAA,(byte)0x01,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0};

		integrity(b);
		return b;

	}

	/**
	 * A 22-byte frame: length byte 0x0B gives 11 data bytes, bytes 9..18 hold the serial number
	 * written by decode, and byte 19 is 0x21, the value the description requests carry at byte 5.
	 */
	static byte[] sAddress = new byte[]{(byte) 0xAA, (byte) 0xAA, (byte) 0x01,
			(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0x01, (byte) 0x0B,
			(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
			(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0x21, (byte) 0, (byte) 0 };
	/**
	 * Returns the shared static array itself, so the caller sees later changes made by decode, and
	 * any change the caller makes reaches every later call.
	 */
	public byte[] sendAddress() {
		// Registration before start polling
		// UPS responds with serial number of UPS

		return SISER.sAddress;

		}

		/**
		 * This and the next four requests differ only in byte 7, which runs from 0x00 to 0x04;
		 * each has 0x21 at byte 5 and 0x01 at byte 6.
		 */
		public byte[] readDescription() {
		// reading description w/o permission
		// UPS responds from the model, manufacturer
		// and serial number of the testing protocol,
		byte[] b = new byte[]{(byte) 0xAA, (byte) 0xAA, (byte)0x01,
				(byte) 0, (byte) 0, (byte) 0x21, (byte)0x01, (byte)0x00, (byte)0,
				(byte) 0, (byte) 0};

		integrity(b);
		return b;

	}

	public byte[] readWriteDescription() {
		// reading description with permission R&W

		byte[] b = new byte[]{(byte) 0xAA, (byte) 0xAA, (byte)0x01,
				(byte) 0, (byte) 0, (byte) 0x21, (byte)0x01, (byte)0x01, (byte)0,
				(byte) 0, (byte) 0};

		integrity(b);
		return b;

	}

	public byte[] readOnlyDescription() {
		// reading description with permission read only

		byte[] b = new byte[]{(byte) 0xAA, (byte) 0xAA, (byte)0x01,
				(byte) 0, (byte) 0, (byte) 0x21, (byte)0x01, (byte)0x02, (byte)0,
				(byte) 0, (byte) 0};

		integrity(b);
		return b;

	}

	public byte[] readID() {

		byte[] b = new byte[]{(byte) 0xAA, (byte) 0xAA, (byte)0x01,
				(byte) 0, (byte) 0, (byte) 0x21, (byte)0x01, (byte)0x03, (byte)0,
				(byte) 0, (byte) 0};

		integrity(b);
		return b;
	}

	public byte[] readSet() {

		byte[] b = new byte[]{(byte) 0xAA, (byte) 0xAA, (byte)0x01,
				(byte) 0, (byte) 0, (byte) 0x21, (byte)0x01, (byte)0x04, (byte)0,
				(byte) 0, (byte) 0};

		integrity(b);
		return b;
	}

	/**
	 * Masks each byte to 0..255 before combining, so 0x01 and 0x2C give 300, and 0xFF 0xFF gives
	 * 65535 rather than a negative value.
	 */
	public int word(byte h, byte l) {
		int w = 0;

		w = (int) (h & 0xff) * 256 + (int) (l & 0xff);

		return w;
	}

}
