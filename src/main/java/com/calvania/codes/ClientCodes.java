/*
 * Names three client actions with fixed integer codes, read back through code().
 */
package com.calvania.codes;

public enum ClientCodes {
	Kick(400),
	SpawnVehicle(250),
	RemoveVehicle(325)
	;

	
	int code;
	ClientCodes(int code){
		this.code = code;
	}
	public int code(){
		return code;
	}
}
