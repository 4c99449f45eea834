/*
 * Fixed integer codes that Player.send writes at the start of each outgoing line, ahead of any
 * data, taken from code().
 */
package com.calvania.codes;

public enum ServerCodes {

	onReady(1001) ,
	timeoutUpdate(1002),
	sendID(1003),
	pingRequest(1004),
	kick(1005),	
	firstPlayer(1010),
	playerConnect(1011),
	updatePlayersList(1012),
	vehicleSpawned(1020),
	vehicleRemoved(1121),
	sendNodes(1130),
	;

	
	
	int code;
	ServerCodes(int code){
		this.code = code;
	}
	public int code(){
		return code;
	}
	
}
