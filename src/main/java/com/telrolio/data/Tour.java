package com.telrolio.data;

/**
 * One tour of a cemetery, as read from GET Cemeteries/{id}/Tours.
 */
public class Tour {

	private int id;
	private String title;
	private String description;
	private boolean isActive;

	public static Tour favoritesTour() {
		Tour tour = new Tour();
		tour.title = "My Favorites";
		return tour;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isActive() {
		return isActive;
	}
}
