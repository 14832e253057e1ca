/*
 * Holds a course match id and the players to add, each given by nickname.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class AddPlayerJson {
	public String course_match_id;
	public List<Player> player;
	public class Player{
		public String nickname;
	}
}
