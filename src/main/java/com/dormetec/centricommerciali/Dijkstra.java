/*
 * Runs Dijkstra's algorithm from one Vertex over the Edge arrays and stores each reachable
 * vertex's distance and predecessor in the vertex itself. getShortestPathTo then reads a route
 * back from those fields, so a route always reflects the latest computePaths call only.
 */
package com.dormetec.centricommerciali;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Shortest paths over the corridor graph.
 */
public class Dijkstra {

	public static void computePaths(Vertex source) {
		// azzera i nodi raggiungibili, cosi' un calcolo precedente sullo stesso grafo non conta
		HashSet<Vertex> visti = new HashSet<Vertex>();
		// Breadth-first pass that resets each reachable vertex once, since visti.add returns false
		// for a vertex already seen.
		ArrayDeque<Vertex> daVisitare = new ArrayDeque<Vertex>();
		visti.add(source);
		daVisitare.add(source);
		while (!daVisitare.isEmpty()) {
			Vertex u = daVisitare.poll();
			u.minDistance = Double.POSITIVE_INFINITY;
			u.previous = null;
			if (u.adjacencies != null)
				for (Edge e : u.adjacencies)
					if (visti.add(e.target))
						daVisitare.add(e.target);
		}

		// The source starts at 0, and the queue orders vertices by minDistance through
		// Vertex.compareTo.
		source.minDistance = 0;
		PriorityQueue<Vertex> coda = new PriorityQueue<Vertex>();
		coda.add(source);
		while (!coda.isEmpty()) {
			Vertex u = coda.poll();
			if (u.adjacencies == null)
				continue;
			for (Edge e : u.adjacencies) {
				// In the test graph with a-b 5, b-c 5 and a-c 20, c is first reached at 20 from a,
				// then lowered to 10 through b.
				double distanza = u.minDistance + e.weight;
				if (distanza < e.target.minDistance) {
					// PriorityQueue does not reorder an element whose key changes, so the target
					// leaves the queue before its distance drops and re-enters after.
					coda.remove(e.target);
					e.target.minDistance = distanza;
					e.target.previous = u;
					coda.add(e.target);
				}
			}
		}
	}

	/**
	 * Follows the previous links back from target and reverses them; an unreached target, or the
	 * source itself, gives a one-element list.
	 */
	public static List<Vertex> getShortestPathTo(Vertex target) {
		List<Vertex> path = new ArrayList<Vertex>();
		for (Vertex v = target; v != null; v = v.previous)
			path.add(v);
		Collections.reverse(path);
		return path;
	}
}
