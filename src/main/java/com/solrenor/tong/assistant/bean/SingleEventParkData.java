/*
 * Holds a code, a message and rows of id, name and hole_sort. Both toString methods print the
 * fields in brackets, and the outer one nests each row's output.
 */
package com.solrenor.tong.assistant.bean;

import java.util.List;

public class SingleEventParkData {
	public String code;
	public String msg;
	public List<Rows> rows;
	@Override
	public String toString() {
		return "SingleEventParkData [code=" + code + ", msg=" + msg + ", rows="
				+ rows + "]";
	}
	public class Rows{
		public String id;
		public String name;
		public String hole_sort;
		@Override
		public String toString() {
			return "Rows [id=" + id + ", name=" + name + ", hole_sort="
					+ hole_sort + "]";
		}
	}
}
