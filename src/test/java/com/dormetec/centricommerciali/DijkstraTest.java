/*
 * Checks that a second computePaths run from another source ignores the first. From a, the route
 * to d is a, b, c, d at 11; from d, the route to a is the reverse at the same length.
 */
package com.dormetec.centricommerciali;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class DijkstraTest {

	private static void corridoio(Vertex a, Vertex b, double lunghezza) {
		// Missing arrays become empty, so each call can append one Edge in each direction by
		// copying into a longer array.
		a.adjacencies = a.adjacencies == null ? new Edge[0] : a.adjacencies;
		b.adjacencies = b.adjacencies == null ? new Edge[0] : b.adjacencies;
		a.adjacencies = Arrays.copyOf(a.adjacencies, a.adjacencies.length + 1);
		a.adjacencies[a.adjacencies.length - 1] = new Edge(b, lunghezza);
		b.adjacencies = Arrays.copyOf(b.adjacencies, b.adjacencies.length + 1);
		b.adjacencies[b.adjacencies.length - 1] = new Edge(a, lunghezza);
	}

	@Test
	public void ogniCalcoloContaSoloDallaSuaSorgente() {
		Vertex a = new Vertex("0"), b = new Vertex("1"), c = new Vertex("2"), d = new Vertex("3");
		corridoio(a, b, 5);
		corridoio(b, c, 5);
		corridoio(a, c, 20);
		corridoio(c, d, 1);
		Dijkstra.computePaths(a);
		assertEquals(11, d.minDistance, 0);
		assertEquals(Arrays.asList(a, b, c, d), Dijkstra.getShortestPathTo(d));
		// Without the reset pass, a would keep 0 from the first run, and the route to a would be
		// just a.
		Dijkstra.computePaths(d);
		assertEquals(11, a.minDistance, 0);
		assertEquals(0, d.minDistance, 0);
		assertEquals(Arrays.asList(d, c, b, a), Dijkstra.getShortestPathTo(a));
	}
}
