/*
 * Holds a score card id and players that pair a player_id with a new nickname.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class ModifyPlayerNameJson {
	public String score_card_id;
	public List<Player> player;
	
	public class Player{
		public String player_id;
		public String nickname;
	}
}
