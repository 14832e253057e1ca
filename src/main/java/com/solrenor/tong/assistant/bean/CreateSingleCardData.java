/*
 * Holds a code, a message, one Data object carrying the score card id, and a list of players, each
 * with per-hole Score entries. Each toString builds a bracketed listing of fields. The outer
 * toString reaches data's and each player's toString through string concatenation, so printing it
 * shows the whole nested tree.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class CreateSingleCardData {
	
	public String code;
	public String msg;
	public Data data;
	public List<Player> player;
	
	@Override
	public String toString() {
		// Null fields print as "null", because concatenation converts them with String.valueOf.
		return "CreateCardData [code=" + code + ", msg=" + msg + ", data="
				+ data + ", player=" + player + "]";
	}
	
	public class Data{
		public String score_card_id;
		@Override
		public String toString() {
			return "Data [score_card_id=" + score_card_id + "]";
		}
	}
	public class Player{
		public String id;
		public String group;
		public String mid;					// 用户id
		public String nickname;				// 用户昵称
		public String course_match_id;		// 每场id
		public String score_card_id;		// 记分卡id
		public String match_number_id;
		public List<Score> score;
		public String status;				// 状态
		
		@Override
		public String toString() {
			return "Player [mid=" + mid + ", nickname=" + nickname
					+ ", course_match_id=" + course_match_id
					+ ", score_card_id=" + score_card_id + ", match_number_id="
					+ match_number_id + ", score=" + score + ", status="
					+ status + ", group=" + group + ", id=" + id + "]";
		}
	}
	public class Score{
		public String hole_sort;
		public String user_par;
		public String hole_no;
		@Override
		public String toString() {
			return "Score [hole_no=" + hole_no + ", hole_sort=" + hole_sort
					+ ", user_par=" + user_par + "]";
		}
	}
}
