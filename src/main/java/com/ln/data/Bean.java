/*
 * Plain mutable holder of four strings, read and written only through its getters and setters.
 * Every field stays null until its setter runs.
 */
package com.ln.data;

/**
 * 结对联系列表的条目实体类 (PartyPage, NoPartyPage)
 */
public class Bean {

	private String Name;
	private String Number;
	private String Img;
	private String Id;

	public Bean() {
		super();
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String Number) {
		this.Number = Number;
	}

	public String getImg() {
		return Img;
	}

	public void setImg(String Img) {
		this.Img = Img;
	}

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}
}
