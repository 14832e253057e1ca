/*
 * Holds marks, each pairing a course id with a list of sort marks.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class HoleJson {
	public List<Mark> mark;
	public class Mark{
		public String course_id;
		public List<String> sort_mark;
	}
}
