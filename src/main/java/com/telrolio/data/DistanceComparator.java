/*
 * Orders people by ascending distance via Double.compareTo, so the nearest come first and NaN
 * distances sort last.
 */
package com.telrolio.data;

import java.util.Comparator;

public class DistanceComparator implements Comparator<Person>{

	@Override
	public int compare(Person person, Person otherPerson) {
	      Double distance = person.getDistance();
	      Double otherDistance = otherPerson.getDistance();
	 
	      return distance.compareTo(otherDistance);
	}

}
