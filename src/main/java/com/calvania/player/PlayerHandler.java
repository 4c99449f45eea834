package com.calvania.player;

import java.util.ArrayList;

public class PlayerHandler {
	public static volatile ArrayList<PlayerObject> object = new ArrayList<PlayerObject>();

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
