/*
 * Holds a code, a message and rows for the players of one course match. Each row has member,
 * contact, caddy and timestamp fields, all kept as Strings.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class EventPlayerData {
	public String code;
	public String msg;
	public List<Rows> rows;
	public class Rows{
		public String id;
		public String caddy_mid;			// 球童每场ID
		public String course_match_id;		// 每场id
		public String mid;					// 用户ID
		public String last_update_time;		// 最后更改时间
		public String nickname;				// 用户昵称
		public String create_time;			// 创建时间
		public String caddyname;
		public String create_time_friendly;	// 创建时间
		public String status;				// 状态
		public String phone;				// 手机号
		public String caddy_num;
	}
}
