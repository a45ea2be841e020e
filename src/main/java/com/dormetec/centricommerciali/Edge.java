/*
 * A one-way link of the graph: computePaths adds weight to the distance when crossing to target.
 */
package com.dormetec.centricommerciali;

/**
 * A corridor or an escalator from one node of the map to target.
 */
public class Edge {
	public final Vertex target;
	public final double weight;

	public Edge(Vertex target, double weight) {
		this.target = target;
		this.weight = weight;
	}
}
