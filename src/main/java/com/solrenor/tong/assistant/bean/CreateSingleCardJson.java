/*
 * Holds a score card id, players with id, group, nickname and phone, and hole groups that list
 * hole entries for each course and sort.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class CreateSingleCardJson {
	public List<Player> player;
	public String score_card_id;
	public List<HoleGroup> hole_group;
	
	public class Player{
		public String player_id;
		public String group;
		public String nickname;
		public String phone;
	}
	public class HoleGroup{
		public String sort;
		public List<String> hole_group;
		public String course_id;
	}
}
