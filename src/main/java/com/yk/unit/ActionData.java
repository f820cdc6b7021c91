package com.yk.unit;

/** One action of a scene: device name, image, code set position (-1: none matched), status 1 on / 0 off. */
public class ActionData {
	private String name;
	private int scenceImage;
	/**
	 * -1 marks no matched code set; any other value is a position.
	 */
	private int position;
	/**
	 * Only 1 and 0 are used; the setter accepts any int.
	 */
	private int status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScenceImage() {
		return scenceImage;
	}

	public void setScenceImage(int scenceImage) {
		this.scenceImage = scenceImage;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
