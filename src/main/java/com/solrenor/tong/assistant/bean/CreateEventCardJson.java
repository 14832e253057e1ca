/*
 * Holds a course match id and players, each given by id and group.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class CreateEventCardJson {
	public String course_match_id;
	public List<Player> player;
	public class Player{
		public String id;
		public String group;
	}
}
