/*
 * A serializable bean for one page: a path set at construction and three flags, all starting false
 * and changed only through the setters.
 */
package com.simpelapp.entity;

import java.io.Serializable;

/**
 * One page of a document: the path of its JPEG and the flags of the screens that list it.
 */
public class Photo_item implements Serializable {
	/**
	 * A fixed serial version, so a stored page still reads back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String path;
	// show: the thumbnail's delete and move handles show
	private boolean show;
	// selected: the page the document screen shows
	private boolean selected;
	// check: ticked in the page grid
	private boolean check;

	public Photo_item(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The check flag's accessors are named getIsCheck and setIsCheck, not isCheck.
	 */
	public boolean getIsCheck() {
		return check;
	}

	public void setIsCheck(boolean check) {
		this.check = check;
	}
}
