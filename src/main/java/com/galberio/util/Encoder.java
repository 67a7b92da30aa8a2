/*
 * Writes name.enc when encoding and name.bmp when decoding, where name is the path minus its last
 * four characters. Each byte gets a position-dependent offset added or subtracted.
 */
package com.galberio.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Encoder {

	static void encode(String file) {
		String name=file.substring(0,file.length()-4);
		try {
			FileInputStream in=new FileInputStream(file);
			FileOutputStream out=new FileOutputStream(name+".enc");
			int c=in.read(); int counter=1; int val=0;
			while (c!=-1) {
				counter++;
				// The first byte sees counter 2, so its offset is 1; counters 150 and 151 both
				// give 0+75. write keeps only the low 8 bits, so decode's subtraction reverses any
				// overflow.
				val=c+(counter%150)/2;
				if ((counter%150)<2) val+=75;
				out.write(val);
				c=in.read();
			}
		}catch (Exception e){e.printStackTrace();}
	}

	static void decode(String file) {
		String name=file.substring(0,file.length()-4);
		try {
			FileInputStream in=new FileInputStream(file);
			FileOutputStream out=new FileOutputStream(name+".bmp");
			int c=in.read(); int counter=1; int val=0;
			while (c!=-1) {
				counter++;
				val=c-(counter%150)/2;
				if ((counter%150)<2) val-=75;
				out.write(val);
				c=in.read();
			}
		}catch (Exception e){e.printStackTrace();}
	}
}
