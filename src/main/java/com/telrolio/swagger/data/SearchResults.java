package com.telrolio.swagger.data;

import java.util.List;

public class SearchResults {
    public List<SearchResult> results;

}
