/*
 * Base type for a player. It holds the ID, the nickname, a running flag and the vehicle being
 * driven, and it declares the callbacks through which server events reach a concrete player such
 * as Player. A change of nickname also calls Tools.updatePlayersList, which covers the rename sent
 * by a client with code 21004.
 */
package com.calvania.player;

import com.calvania.Tools;
import com.calvania.vehicle.VehicleObject;

public abstract class PlayerObject
	{
		private String id, nickname;
		/**
		 * Starts true; Player sets it to false on a kick, on client code 20002, or when onUpdate
		 * finds the socket closed.
		 */
		private boolean running = true;
		private VehicleObject drivingVehicle;
		
		public abstract void kick(String reason);
		public abstract void onUpdate();
		public abstract void onStart(int clientTickRate);
		public abstract void onPlayerConnect();
		public abstract void updatePlayersList(String encodedPlayersList);
		public abstract void sendNodes(String sentVehicleNodes);
		public abstract void onVehicleRemoved(String vehicleID);
		public abstract void onVehicleSpawned(String encodedVehicleMap);
		
		public PlayerObject(String id, String nickname) {
			this.id = id;
			this.nickname = nickname;
		}
		
		public void setID(String id) {
			this.id = id;
		}
		
		public String getID() {
			return this.id;
		}
		
		public void setNickname(String nickname) {
			this.nickname = nickname;
			Tools.updatePlayersList();
		}
		
		public String getNickname() {
			return this.nickname;
		}
		
		public boolean getRunning() {
			return this.running;
		}
		
		public void setRunning(boolean running) {
			this.running = running;
		}
		
		public void setDrivingVehicle(VehicleObject vehicle){
			this.drivingVehicle = vehicle;
		}
		
		public VehicleObject getDrivingVehicle() {
			return this.drivingVehicle;
		}
		
	}
