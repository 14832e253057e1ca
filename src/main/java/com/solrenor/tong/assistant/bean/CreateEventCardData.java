/*
 * Holds a code, a message and one Rows object with a score card id and its players. Each player
 * carries identity, grouping and timestamp fields plus a list of per-hole Score entries. Rows,
 * Player and Score are non-static inner classes, so creating one in code needs an enclosing
 * CreateEventCardData instance.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class CreateEventCardData {
	public String code;
	public String msg;
	public Rows rows;
	public class Rows{
		public String score_card_id;
		public List<Player> player;
	}
	public class Player{
		public String id;					// 成员球员球包id
		public String group;				// 组
		public String sort;					// 场
		public String course_match_id;		// 单场比赛id
		public String match_mumber_id;		// 赛事组成员id
		public String status;				// 删除状态
		public String mid;					// 会员id
		public String tee;
		public String create_time;			//创建时间
		public String create_time_friendly;	// 创建时间
		public String last_update_time;		// 最后更新时间	
		public String nickname;				// 球员
		public String socre_card_id;		// 计分卡id
		public List<Score> score;
	}
	public class Score{
		public String hole_sort;			// 洞序
		public String user_par;				// 用户杆数
		public String hole_no;				// 洞id
	}
}
