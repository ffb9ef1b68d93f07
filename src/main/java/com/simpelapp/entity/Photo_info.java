/*
 * A serializable bean for one launcher cell, filled and read through plain getters and setters
 * that make no checks.
 */
package com.simpelapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A cell of the launcher's grid: a folder of documents or a document of pages. name is the stored
 * folder name, showname the name shown for it (through NameMaps).
 */
public class Photo_info implements Serializable {
	/**
	 * A fixed serial version, so stored cells still read back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String showname;
	private String name;
	private boolean folder;
	// documents in a folder, pages in a document
	private int image_num;
	private boolean check;
	// the page paths of a document, in page order
	private ArrayList<String> image_name = new ArrayList<String>();
	private String time;

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public int getImage_num() {
		return image_num;
	}

	public void setImage_num(int image_num) {
		this.image_num = image_num;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public ArrayList<String> getImage_name() {
		return image_name;
	}

	public void setImage_name(ArrayList<String> image_name) {
		this.image_name = image_name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
