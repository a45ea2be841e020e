/*
 * Graph node whose ordering by minDistance drives the priority queue in Dijkstra. Its distance and
 * previous fields are overwritten on every computePaths run that reaches it.
 */
package com.dormetec.centricommerciali;

import android.graphics.Point;

/**
 * A node of the corridor graph. minDistance and previous hold the last Dijkstra.computePaths run.
 */
public class Vertex implements Comparable<Vertex> {
	public final String name;
	public Point coordinate;
	public Edge[] adjacencies;
	public double minDistance = Double.POSITIVE_INFINITY;
	public Vertex previous;

	public Vertex(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(Vertex other) {
		// minDistance must not change while the vertex sits in a PriorityQueue, so computePaths
		// removes it before changing it.
		return Double.compare(minDistance, other.minDistance);
	}
}
