/*
 * Holds one ranking entry: avatar, course count, organization name, row position and user name. A
 * plain mutable holder built by the full constructor or left empty for setters. RowId is the only
 * numeric field.
 */
package com.ln.data;

public class PHBBean {
private String Avatar;
private String CourseNum;
private String PartyOrganizationName;
/**
 * As an int, RowId is 0 rather than null when the no-argument constructor is used and no setter
 * follows.
 */
private int RowId;
private String UserName;
public PHBBean(String avatar, String courseNum,
		String partyOrganizationName, int rowId, String userName) {
	super();
	Avatar = avatar;
	CourseNum = courseNum;
	PartyOrganizationName = partyOrganizationName;
	RowId = rowId;
	UserName = userName;
}
public PHBBean() {
	super();
}
public String getAvatar() {
	return Avatar;
}
public void setAvatar(String avatar) {
	Avatar = avatar;
}
public String getCourseNum() {
	return CourseNum;
}
public void setCourseNum(String courseNum) {
	CourseNum = courseNum;
}
public String getPartyOrganizationName() {
	return PartyOrganizationName;
}
public void setPartyOrganizationName(String partyOrganizationName) {
	PartyOrganizationName = partyOrganizationName;
}
public int getRowId() {
	return RowId;
}
public void setRowId(int rowId) {
	RowId = rowId;
}
public String getUserName() {
	return UserName;
}
public void setUserName(String userName) {
	UserName = userName;
}
@Override
public String toString() {
	return "PHBBean [Avatar=" + Avatar + ", CourseNum=" + CourseNum
			+ ", PartyOrganizationName=" + PartyOrganizationName + ", RowId="
			+ RowId + ", UserName=" + UserName + "]";
}

}
