/*
 * Data holder for one news item; the date is kept as already-formatted text, so its setter takes a
 * Date while its getter returns a String.
 */
package com.zenrerix.thoitrangvalamdep.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class News {
	private int id;
	private String name;
	private String image;
	private String description;
	private String date; // created date, as text
	private int hit;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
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

	public String getDate() {
		return date;
	}

	public void setDateCre(Date dateCre) {
		// Formats as two-digit day and month, four-digit year, and 24-hour hours and minutes,
		// using the device's default locale.
		this.date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(dateCre);
	}

	public void setHit(int hit) {
		this.hit = hit;
	}
}
