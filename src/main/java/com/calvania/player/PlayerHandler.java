/*
 * Holds the one static list of players shared by every instance and ticks each player on onUpdate.
 * The list is a CopyOnWriteArrayList, so a connection thread can add or remove players while the
 * list is being read.
 */
package com.calvania.player;

import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerHandler {
	public static volatile CopyOnWriteArrayList<PlayerObject> object = new CopyOnWriteArrayList<PlayerObject>();

	public void onUpdate() {
		for (int i = 0; i < object.size(); i++) {
			PlayerObject tempObject = object.get(i);
			tempObject.onUpdate();
		}
	}

	public void addObject(PlayerObject object) {
		PlayerHandler.object.add(object);
	}
	
	public void removeObject(PlayerObject object) {
		PlayerHandler.object.remove(object);
	}
}
