package com.telrolio.data;

import java.util.Comparator;

public class DistanceComparator implements Comparator<Person>{

	@Override
	public int compare(Person person, Person otherPerson) {
	      Double lastName = person.getDistance();
	      Double otherLastName = otherPerson.getDistance();
	 
	      return lastName.compareTo(otherLastName);
	}

}
