package com.teltara.ui.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Resembles a region in a document that is colored with a certain
 * stakeholder
 * 
 */
public class Region implements Comparable<Region> {
	public int start;
	public int length;
	public IStakeHolder stakeholder;

	public Region(int start, int length) {
		this(start, length, null);
	}
	
	public Region(int start, int length, IStakeHolder stakeholder) {
		this.start = start;
		this.length = length;
		this.stakeholder = stakeholder;
	}

	@Override
	public int compareTo(Region that) {
		// Orders by start, then by length, so at equal starts the shorter region comes first.
		int result = this.start - that.start;
		if (result == 0)
			result = this.length - that.length;
		return result;
	}

	@Override
	public String toString() {
		return "[" + start + " .. " + end() + "]";
	}

	public int end() {
		return start + length;
	}

	/**
	 * Equality and hash use only start and length, so regions with the same span but different
	 * stakeholders are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + length;
		result = prime * result + start;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Region other = (Region) obj;
		if (length != other.length)
			return false;
		if (start != other.start)
			return false;
		return true;
	}

	/**
	 * Makes the list non-overlapping. Touching or overlapping regions with the same stakeholder
	 * (compared by reference) merge. Otherwise newregion keeps its full span and the other region
	 * gives way. Each structural change restarts on a re-sorted list.
	 */
	public static void normalize(List<Region> rs, Region newregion) {
		// sort according to start idx
		Collections.sort(rs);

		// go through all pairs and cut overlapping parts
		for (int i = 0; i < rs.size() - 1; i++) {
			Region r1 = rs.get(i);
			Region r2 = rs.get(i + 1);
			if (r2.start < r1.start)
				throw new IllegalStateException("Sort order wrong!");
			if (r2.start <= r1.end()) {
				// overlap
				if (r1.stakeholder == r2.stakeholder) {
					// merge
					r1.length = Math.max(r1.length, r2.length + r2.start - r1.start);
					rs.remove(i + 1);
					normalize(rs, newregion);
					return; // ended recursively
				} else if (r2 == newregion) {
					if (r2.end() < r1.end()) {
						// split first region
						Region r3 = new Region(r2.end(), r1.end() - r2.end(), r1.stakeholder);
						rs.add(r3);
						r1.length = r2.start - r1.start;
						normalize(rs, newregion);
						return; // ended recursively
					}
					if (r2.start == r1.start) {
						// newregion covers the first region: delete it
						rs.remove(i);
						normalize(rs, newregion);
						return; // ended recursively
					}
					// trim first region
					r1.length = r2.start - r1.start;
				} else {
					if (r2.end() <= r1.end()) {
						// delete
						rs.remove(r2);
						normalize(rs, newregion);
						return; // ended recursively
					}
					// trim second region
					r2.length = r2.end() - r1.end();
					r2.start = r1.end();
				}
			}
		}
	}

	public static void add(List<Region> rs, Region r) {
		// simply add
		rs.add(r);

		// then perform normalization
		normalize(rs, r);
	}

	public static void remove(List<Region> rs, Region del) {
		// sort according to start idx
		Collections.sort(rs);

		// analyze
		List<Region> additions = new ArrayList<Region>();
		// Cuts del's span from every region, whatever its stakeholder. Split-off tails are
		// appended only after the loop, because only the iterator may change the list during
		// iteration, so the list can end unsorted.
		for (Iterator<Region> it = rs.iterator(); it.hasNext();) {
			Region old = it.next();
			if (old.start >= del.start) {
				if (old.end() <= del.end()) {
					// total overlap
					it.remove();
				} else {
					// partial overlap
					if (del.end() > old.start) {
						// cut overlapping part
						old.length = old.end() - del.end();
						old.start = del.end();
					}
				}
			} else {
				// old.start < del.start
				if (del.start < old.end()) {
					// partial overlap
					if (del.end() < old.end()) {
						// split
						additions.add(new Region(del.end(), old.end() - del.end(), old.stakeholder));
						old.length = del.start - old.start;
					} else {
						// cut overlapping part
						old.length = del.start - old.start;
					}
				}
			}
		}
		// addall
		rs.addAll(additions);
	}
}
