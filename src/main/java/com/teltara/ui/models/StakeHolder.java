package com.teltara.ui.models;

import org.eclipse.swt.graphics.Color;

/**
 * An author of text regions. The ID is persisted in settings and reports.
 */
public class StakeHolder implements IStakeHolder {
	/**
	 * Seeded with the seconds since 1970, so IDs from newStakeholder differ from the small IDs
	 * already stored and from those of earlier sessions.
	 */
	private static int lastID = (int) (System.currentTimeMillis() / 1000);

	private int id;
	private String name;
	private Color color;

	public StakeHolder(int id, String name, Color color) {
		this.id = id;
		this.name = name;
		this.color = color;
	}

	public static StakeHolder newStakeholder(String name, Color color) {
		return new StakeHolder(++lastID, name, color);
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Color getColor() {
		return color;
	}

	@Override
	public void setColor(Color color) {
		this.color = color;
	}
}
