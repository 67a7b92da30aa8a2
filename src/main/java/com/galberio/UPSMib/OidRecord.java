/*
 * Holds one variable's name, dotted OID, label and the name of its successor.
 */
package com.galberio.UPSMib;

public class OidRecord {
	
		String name;
		String oid;
		String label;
		String nextOid;
		
		public OidRecord(String name,String oid,String label, String nextOid){
			this.name=name;
			this.oid=oid;
			this.label=label;
			this.nextOid=nextOid;
		}
		
	
	
}
