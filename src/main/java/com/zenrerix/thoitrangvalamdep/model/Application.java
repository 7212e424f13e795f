/*
 * Plain data holder for an application entry; the grid adapter reads only name and description,
 * and image and category can be set but have no getter.
 */
package com.zenrerix.thoitrangvalamdep.model;

public class Application {
	private String name;
	private String image;
	private String description;
	private String category;
	private String link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
