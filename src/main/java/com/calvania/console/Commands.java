/*
 * Console command handlers that act on the shared player and vehicle lists in PlayerHandler and
 * VehicleHandler and report through Log.info. Each method takes the command already split into
 * words, with the command name at index 0 and its arguments after it. Targets are found by
 * comparing the ID string from the command with each object's ID.
 */
package com.calvania.console;

import com.calvania.Tools;
import com.calvania.logger.Log;
import com.calvania.player.PlayerHandler;
import com.calvania.player.PlayerObject;
import com.calvania.vehicle.VehicleHandler;
import com.calvania.vehicle.VehicleObject;

public class Commands {
	public void kick(String[] command) {
		
		String reason = "";
		
		// With only the command word there is no player ID, so nothing is kicked.
		if (command.length <= 1){
			Log.info("[kick] Incorrect syntax. kick <player ID> <reason>");
			return;
		} else {				
				if (command.length == 2){
					reason = "You have been kicked.";
				}  else  if (command.length > 2) {
					// Words from index 2 on are joined with single spaces, so "kick ab12 too slow"
					// gives the reason "too slow".
					for (int i = 2; i < command.length; i++){
						if (!reason.equals("")){
							reason = reason + " " + command[i];
						} else {
							reason = reason + command[i];
						}
					}   
				}		   
			}
			
			boolean playerFound = false;
			String playerToKickID = command[1];
			
			// The loop does not stop at the first match, so every player whose ID equals the
			// argument is kicked.
			for (int i = 0; i < PlayerHandler.object.size(); i++) {
				PlayerObject tempPlayer = PlayerHandler.object.get(i);
				if (tempPlayer.getID().equals(playerToKickID)){
					tempPlayer.kick(reason);
					playerFound = true;
				}
			}

			if (playerFound == false){
				Log.info("[kick] Player ID \"" + playerToKickID + "\" not found. Type list to see all players.");
			}
	}

	public void list() {
		if (PlayerHandler.object.size() == 0){
			Log.info("[List] No player connected.");
			return ;
		}
		for (int i = 0; i < PlayerHandler.object.size(); i++) {
			PlayerObject tempPlayer = PlayerHandler.object.get(i);
			Log.info("[list] ID : " + tempPlayer.getID() + " | Name : " + tempPlayer.getNickname());
		}
	}
	
	public void listV() {
		if (VehicleHandler.object.size() == 0){
			Log.info("[ListV] No vehicle spawned.");
			return ;
		}
		for (int i = 0; i < VehicleHandler.object.size(); i++) {
			VehicleObject tempVehicle = VehicleHandler.object.get(i);
			// Each line also shows the hosting player's nickname and ID, read through getHost().
			Log.info("[listV] ID : " + tempVehicle.getServerID() + " | Name : " + tempVehicle.getName() + " | Player : " + tempVehicle.getHost().getNickname() +  " (" + tempVehicle.getHost().getID() + ")");
		}
	}
	
	public void removeVehicle(String[] command) {		
			if (command.length == 1){
				Log.info("[removev] Incorrect syntax. removev <vehicle ID>");
				return;
			} else {
				
				boolean vehicleFound = false;
				String vehicleToRemoveID = command[1];
				
				// Every vehicle with a matching server ID is removed along with its host. Console
				// removals pass true as the third argument, while removals requested by a client
				// in Player pass false.
				for (int i = 0; i < VehicleHandler.object.size(); i++) {
					VehicleObject tempVehicle = VehicleHandler.object.get(i);
					if (tempVehicle.getServerID().equals(vehicleToRemoveID)){
						Tools.removeVehicle(tempVehicle, tempVehicle.getHost(), true);
						vehicleFound = true;
					}
				}

				if (vehicleFound == false){
					Log.info("[removev] Vehicle ID \"" + vehicleToRemoveID + "\" not found. Type listv to see all vehicles.");
				}
				
			}
	}
}
