/*
 * Pairs a name with a learn count, both kept as strings, for a ranking entry. A plain mutable
 * holder.
 */
package com.ln.data;

public class PHBClassBean {
	private String LearnNum;
	private String Name;
	
	public PHBClassBean(String learnNum, String name) {
		super();
		LearnNum = learnNum;
		Name = name;
	}
	public PHBClassBean() {
		super();
	}
	public String getLearnNum() {
		return LearnNum;
	}
	public void setLearnNum(String learnNum) {
		LearnNum = learnNum;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	@Override
	public String toString() {
		return "PHBClassBean [LearnNum=" + LearnNum + ", Name=" + Name + "]";
	}
	
}
