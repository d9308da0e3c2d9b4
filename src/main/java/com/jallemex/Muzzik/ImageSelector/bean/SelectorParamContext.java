package com.jallemex.Muzzik.ImageSelector.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the image selector hands back to its caller as an extra: the paths of the chosen files, in
 * the order they were chosen.
 */
public class SelectorParamContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This list is never null: select() adds to the returned list directly.
	 */
	private ArrayList<String> selectedFile = new ArrayList<String>();

	public ArrayList<String> getSelectedFile() {
		return selectedFile;
	}
}
