package com.solrenor.tong.assistant.bean;

import java.util.List;

/**
 * Response listing events; all values, counts included, arrive as strings and need parsing before
 * arithmetic.
 */
public class EventListData {
	public String code;
	public String msg;
	public List<Rows> rows;
	public class Rows{
		public String count_number;			//比赛最大人数
		public String mid;					// 创建者id
		public String playing_method;		// 比赛方式
		public String sort;					// 比赛场次
		public String beria;				// 总杆数
		public String rule;					// 比赛规则
		public String match_mode;			// 赛制
		public String match_start;
		public String match_type;			// 比赛 类型
		public String create_time_friendly;	// 创建时间
		public String score_model;			// 计分模式
		public String match_end;
		public String member_limit;			// 球员限制
		public String id;					// 赛事比赛id
		public String status;				// 状态
		public String name;					// 赛事名称
		public String create_time;			// 创建时间
		public String last_update_time;		// 最后更新时间
	}
}
