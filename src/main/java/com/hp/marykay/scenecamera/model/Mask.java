package com.hp.marykay.scenecamera.model;

/**
 * A scene: the picture laid over the photo (path) and its picker icon (thumbnail).
 */
public class Mask {
	private String name;
	private String path;
	private String thumbnail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
}
