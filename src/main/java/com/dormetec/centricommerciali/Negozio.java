/*
 * Plain holder of one store's floor, mapPosition key and rectangle. MappaView tests taps against x
 * to x+w and y to y+h for the stores on its current floor.
 */
package com.dormetec.centricommerciali;

/**
 * A store on the floor plan: its floor and its rectangle (butFrame), in plist units.
 */
public class Negozio {
	int piano;
	String mapPosition;
	int x, y, w, h;

	public Negozio(int piano, String mapPosition, int x, int y, int w, int h) {
		this.piano = piano;
		this.mapPosition = mapPosition;
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public String getMapPosition() {
		return mapPosition;
	}
}
