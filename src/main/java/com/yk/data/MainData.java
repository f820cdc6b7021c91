/*
 * Holds one device entry: a drawable id, a label, a color and the key that names it in stored
 * scene JSON.
 */
package com.yk.data;

public class MainData {
	public int scenceImage;
	public String text;
	public int color;
	/**
	 * Null when built with the three-argument constructor.
	 */
	public String sceneName;

	public MainData(int scenceImage, String text, int color) {
		super();
		this.scenceImage = scenceImage;
		this.text = text;
		this.color = color;
	}

	public MainData(int scenceImage, String text, int color, String sceneName) {
		super();
		this.scenceImage = scenceImage;
		this.text = text;
		this.color = color;
		this.sceneName = sceneName;
	}

}
