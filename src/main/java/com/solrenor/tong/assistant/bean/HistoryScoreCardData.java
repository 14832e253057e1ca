/*
 * Holds one page of score card history: a code, a message, a total and rows. Each row carries card
 * settings, timing and its players, and each player carries per-hole Score entries. Rows, Player
 * and Score are marked Serializable and each declares its own fixed serialVersionUID.
 */
package com.solrenor.tong.assistant.bean;

import java.io.Serializable;
import java.util.List;

public class HistoryScoreCardData {
	public String code;
	public String msg;
	public List<Rows> rows;
	public String total;
	public class Rows implements Serializable{
		/**
		 * A fixed serialVersionUID keeps the stream version constant when fields change; changing
		 * it makes earlier serialized data unreadable as this class.
		 */
		private static final long serialVersionUID = -7060210544600464481L;
		public String id;
		public String group;				// 组
		public String count_member;			// 参加成员
		public String status;				// 删除状态
		public String mid;					// 会员id
		public String create_time;			//创建时间
		public String create_time_friendly;	// 创建时间
		public String last_update_time;		// 最后更新时间	
		public String nickname;				// 球员
		public String card_name;			// 球场名称
		/**
		 * Each row embeds its full player list, and each player embeds its scores, as nested
		 * lists.
		 */
		public List<Player> player;
		public String score_model;			// 计分方式
		public String match_type;			// 玩法
		public String playing_method;		// 比赛方式
		public String match_start;			// 开始时间
		public String match_end;			// 结束时间
		public String rule;					// 规则
		public String start_hole;			// 开始洞
		
	}
	public class Player implements Serializable{
		private static final long serialVersionUID = 459156506193003040L;
		public String id;					// 成员球员球包id
		public String group;				// 组
		public String sort;					// 场
		public String course_match_id;		// 单场比赛id
		public String match_member_id;		// 赛事组成员id
		public String status;				// 删除状态
		public String mid;					// 会员id
		public String tee;
		public String create_time;			//创建时间
		public String create_time_friendly;	// 创建时间
		public String last_update_time;		// 最后更新时间	
		public String nickname;				// 球员
		public List<Score> score;
	}
	public class Score  implements Serializable{
		private static final long serialVersionUID = 3832330359979446286L;
		public String hole_sort;			// 洞序
		public String user_par;				// 用户杆数
		public String hole_no;				// 洞id
	}
}
