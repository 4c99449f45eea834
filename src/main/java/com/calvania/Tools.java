package com.calvania;

import com.calvania.logger.Log;
import com.calvania.player.PlayerHandler;
import com.calvania.player.PlayerObject;
import com.calvania.vehicle.Vehicle;
import com.calvania.vehicle.VehicleHandler;
import com.calvania.vehicle.VehicleObject;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

public class Tools {
	private static Gson gson = new Gson();
	
	/**
	 * @category return string array
	 * */
	public static String[] jsonDecode(String data) {
		Type type = new TypeToken<String[]>(){}.getType();
		String[] dataMap = new String[0];
		try {
			dataMap = gson.fromJson(data, type);
		} catch(JsonSyntaxException | IllegalStateException e) {
			return null;
		}	
		return dataMap;
	}

	/**
	 * @category return string tree map
	 * */
	@SuppressWarnings("unchecked")
	public static LinkedTreeMap<String,String> jsonDecodeMap(String data) {
		Type type = new TypeToken<LinkedTreeMap<String, String>>(){}.getType();
		LinkedTreeMap<String, String> dataMap;
		try {
			dataMap = gson.fromJson(data, type);
		} catch(JsonSyntaxException | IllegalStateException e) {
			return null;
		}	
		return dataMap;
	}
	
	/**
	 * @category build player map for playersList
	 * */
	private static TreeMap<String,String> getPlayersMap(){
		// build players map
		TreeMap<String,String> playersMap = new TreeMap<String,String>();
		
		for(int i=0;i<PlayerHandler.object.size();i++) {
   			PlayerObject tempPlayer = PlayerHandler.object.get(i);
   			playersMap.put(tempPlayer.getID(), tempPlayer.getNickname());
   		}
		
		return playersMap;
	}
	
	/**
	 * @category generate a new random Server Vehicle ID
	 * */
	private static String newVehicleID() {
		Random rd = new Random();
		int id = -19999+rd.nextInt(9999);
		boolean foundId = false;
		
		if(VehicleHandler.object.size()>0) {
			while(!foundId) {
				for(int i=0;i<VehicleHandler.object.size();i++) {
					VehicleObject tempVehicle = VehicleHandler.object.get(i);
						
					if(Integer.parseInt(tempVehicle.getServerID()) == id) {
						foundId = false;
						id = -19999+rd.nextInt(9999);
						break;
					} else { 
						foundId = true; 
					}
				}
			}
		}
		
		return String.valueOf(id);
	}
	
	/**
	 * @category return VehicleObject by serverID
	 * */
	public static VehicleObject getVehicleByID(String id) {
		for(int i=0;i<VehicleHandler.object.size();i++) {
			VehicleObject tempVehicle = VehicleHandler.object.get(i);
			if(tempVehicle.getServerID().equals(id)) {
				return tempVehicle;
			}
		}
		return null;
	}
	
	/**
	 * @category send playersList to all players
	 * */
	public static void updatePlayersList() {
		// build players map
		String playersJsonString = gson.toJson(getPlayersMap());
		
		// send json to the player
		for(int i=0;i<PlayerHandler.object.size();i++) {
   			PlayerObject tempPlayer = PlayerHandler.object.get(i);
   			tempPlayer.updatePlayersList(playersJsonString);
   		}
	}
	
	/**
	 * @category send playersList to players in specific vehicles
	 * @param vehicles -> vehicles whose players get the list
	 * */
	public static void updatePlayersVehicleList(VehicleObject[] vehicles) {
		// build players map
		TreeMap<String,String> playersMap = getPlayersMap();
		
		for(int i=0;i<vehicles.length;i++) {
			VehicleObject tempVehicle = vehicles[i];
			if(tempVehicle != null) {
				TreeMap<String,String> tempMap = new TreeMap<String,String>(playersMap);

				List<PlayerObject> vehiclePlayersList = tempVehicle.getPlayersList();
				
				for(PlayerObject tempPlayer: vehiclePlayersList) {
	    			if(tempVehicle.getHost().getID() == tempPlayer.getID()) { // driver
	    				tempMap.put(tempPlayer.getID(), tempPlayer.getNickname() + " [Driver]");
	    			} else { // passenger
	    				tempMap.put(tempPlayer.getID(), tempPlayer.getNickname() + " [Passenger]");
	    			}
				}
				
				// json encode
				String playersJsonString = gson.toJson(tempMap);
				
				// send to every player
				for(PlayerObject tempPlayer: vehiclePlayersList) {
					tempPlayer.updatePlayersList(playersJsonString);
				}
				tempMap.clear();
			}
		}
	}
	
	/**
	 * @category fire function on hosts to advert them that a new player have connected 
	 * @param id -> id of the new player
	 * */
	public static void playerConnected(String id) {
		for(int i=0;i<PlayerHandler.object.size();i++) {
   			PlayerObject tempPlayer = PlayerHandler.object.get(i);
   			if(!id.equals(tempPlayer.getID())) {
   				tempPlayer.onPlayerConnect();
   			}
   		}
	}
	
	/**
	 * @category send vehicle nodes to the server and dispatch to others players
	 * @param data -> nodes datas
	 * @param host -> Player who are owning the vehicle
	 * @param serverVehicleID -> vehicle server ID
	 * */
	public static void sendNodes(String data, String serverVehicleID, PlayerObject host) {
		// dispatch nodes to every players
		VehicleObject vehicle = getVehicleByID(serverVehicleID);
		if(vehicle!=null && vehicle.getHost().getID().equals(host.getID())) {
			for(int i=0;i<PlayerHandler.object.size();i++) {
				PlayerObject tempObject = PlayerHandler.object.get(i);
				
				if(!tempObject.getID().equals(host.getID())) {
					tempObject.sendNodes(data + serverVehicleID);
				}
			}
		} else {
			return;
		}
	}
	
	/**
	 * @category create new vehicle and dispatch it to others players
	 * @param data -> new vehicle data
	 * @param host -> vehicle host
	 * */
	@SuppressWarnings("null")
	public static void addVehicle(String data, PlayerObject host) {
		// get vehicle data
		// playerID[0] | gameID[1] | vehicleName[2] | vehicleConfig[3] | color[4] | colorPalette0[5] | colorPalette1[6] | oldServerID[7]
		String[] dataMap = jsonDecode(data);
		
		if(dataMap == null || dataMap.length < 8) {
			Log.warn("Received vehicle from player "+host.getNickname()+" contain error, closing connection.");
			host.kick("Received vehicle error");
			host.setRunning(false);
			return;
		}
		
		String playerID = dataMap[0];
		String gameID = dataMap[1];
		String vehicleName = dataMap[2];
		String vehicleConfig = dataMap[3];
		String color = dataMap[4];
		String colorPalette0 = dataMap[5];
		String colorPalette1 = dataMap[6];
		String serverID = newVehicleID();
		
		// verify if config is identical to another vehicle of this player and doesn't spawn it
		String oldServerID = dataMap[7];
		
		for(int i=0;i<VehicleHandler.object.size();i++) {
			VehicleObject tempObject = VehicleHandler.object.get(i);
			String[]tempConf = tempObject.getVehicleDataTable();
			
			if(!oldServerID.equals("")) {
				if(tempObject.getHost().getID().equals(host.getID()) && vehicleConfig.equals(tempConf[4]) && color.equals(tempConf[5]) && colorPalette0.equals(tempConf[6]) && colorPalette1.equals(tempConf[7])) {
					Log.info("Vehicle \""+vehicleName+"\" with ID "+tempConf[2]+" haven't been spawned because it already exist.");
					return;
				}
			}
		}
		
		if(!oldServerID.equals("")){
			for(int i=0;i<VehicleHandler.object.size();i++) {
				VehicleObject tempObject = VehicleHandler.object.get(i);
				
				if( tempObject.getServerID().equals(oldServerID) && !tempObject.getHost().getID().equals(host.getID())) {
					// WARNING
					Log.warn("Player "+playerID+" does not own this vehicle.");
					host.kick("You don't own this vehicle");
					return;
				}
			}
		}
		
		// if vehicle is already spawned delete it	 
		for(int i=0;i<VehicleHandler.object.size();i++) {
			VehicleObject tempObject = VehicleHandler.object.get(i);
			
			if(tempObject.getGameID().equals(gameID) && tempObject.getHost().getID().equals(host.getID())) {
				removeVehicle(tempObject, tempObject.getHost(), false);
				i--;
			}
		}
		
		// create vehicle
		Vehicle vehicleObject = new Vehicle(host,playerID, gameID, serverID, vehicleName, vehicleConfig, color, colorPalette0, colorPalette1);
		
		// add to vehicleHandler
		VehicleHandler.object.add(vehicleObject);
		
		Log.info("New vehicle \""+vehicleName+"\" with ID "+serverID+" created.");
		
		// spawn vehicle on every client
		String[] tempStringMap = new String[10];
		tempStringMap[0] = playerID;
		tempStringMap[1] = gameID;
		tempStringMap[2] = serverID;
		tempStringMap[3] = vehicleName;
		tempStringMap[4] = vehicleConfig;
		tempStringMap[5] = color;
		tempStringMap[6] = colorPalette0;
		tempStringMap[7] = colorPalette1;

		String vehicleMap = gson.toJson(tempStringMap);
		
		// dispatch vehicle spawn
		for(int i=0;i<PlayerHandler.object.size();i++) {
			PlayerObject tempObject = PlayerHandler.object.get(i);
			tempObject.onVehicleSpawned(vehicleMap);
		}
	}
	
	/**
	 * @category remove a vehicle and dispatch it to others players
	 * @param vehicle -> vehicle to remove
	 * @param host -> vehicle host
	 * @param command -> for command
	 * */
	public static void removeVehicle(VehicleObject vehicle, PlayerObject host, boolean command) {
		if(vehicle == null) {
			return;
		}
		
		if(!vehicle.getHost().getID().equals(host.getID())) {
			// WARNING
			Log.warn("Player "+host.getID()+" is not allowed to remove vehicle "+ vehicle.getServerID()+".");
			host.kick("Not allowed to remove this vehicle.");
			return;
		}
		
		// dispatch removal of vehicle
		for(int i=0;i<PlayerHandler.object.size();i++) {
			PlayerObject tempObject = PlayerHandler.object.get(i);

			if(!tempObject.getID().equals(host.getID()) || command){
				tempObject.onVehicleRemoved(vehicle.getServerID());
			}
		}
		
		Log.info("Removing vehicle \""+vehicle.getName()+"\" with ID "+ vehicle.getServerID()+" from player "+ vehicle.getHost().getNickname()+"("+vehicle.getHost().getID()+").");
		
		// remove vehicle
		VehicleHandler.object.remove(vehicle);
	}
	
	/**
	 * @category update vehicles players list when players switch to a new vehicle
	 * @param player -> player object
	 * @param newVehicleID -> id of the new vehicle
	 * */
	public static void switchVehicle(PlayerObject player, String newVehicleID) {
		// get old vehicle
		VehicleObject oldVehicle = player.getDrivingVehicle();
		
		// get new vehicle
		VehicleObject newVehicle = getVehicleByID(newVehicleID);
		
		if(oldVehicle == null || newVehicle == null || oldVehicle.getServerID() != newVehicle.getServerID()) {
			// update driving vehicle
			player.setDrivingVehicle(newVehicle);
			
			// remove player on old vehicle playersList
			if(oldVehicle != null) {
				oldVehicle.removePlayer(player);
			}
			
			// add player on new vehicle playerList
			if(newVehicle != null) {
				newVehicle.addPlayer(player);
			}
			
			// update playerList on playingVehicles
			updatePlayersVehicleList(new VehicleObject[] {oldVehicle, newVehicle});
		}
	}
}
