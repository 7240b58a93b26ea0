/*
 * Sorts search results by full name with String.compareTo, which is case-sensitive: uppercase
 * letters come before lowercase, so "Baker" precedes "adams".
 */
package com.telrolio.data;

import com.telrolio.swagger.data.SearchResult;

import java.util.Comparator;

public class NameComparator implements Comparator<SearchResult>{

	@Override
	public int compare(SearchResult person, SearchResult otherPerson) {
	      String personName = person.getFullName();
	      String otherPersonName = otherPerson.getFullName(); 
              
	 
	      return personName.compareTo(otherPersonName);
	}

}
