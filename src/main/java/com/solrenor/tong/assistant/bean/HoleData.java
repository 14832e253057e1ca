/*
 * Holds a code, a message and rows that pair a hole value with a list of strings.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class HoleData {
	public String code;
	public String msg;
	public List<Rows> rows;
	public class Rows{
		public String hole;
		public List<String> data;
	}
}
