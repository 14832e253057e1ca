/*
 * Holds a score card id and players, each with scores that pair hole_no with user_par.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class ScoreJson {
	public List<Player> player ;
	public String score_card_id;
	public class Player{
		public String player_id;
		public List<Score> score;
	}
	public class Score{
		public String hole_no;
		public String user_par;
	}
}
