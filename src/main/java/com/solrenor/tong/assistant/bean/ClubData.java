/*
 * Holds a code, a message and a list of club rows, with every field kept as a String.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class ClubData {
	public String code;
	public String msg;
	public List<Rows> rows;
	public class Rows{
		public String id;
		public String name;
		public String bgimage;
		public String logo;
		public String create_time;
		public String last_update_time;
		public String mid;
	}
}
