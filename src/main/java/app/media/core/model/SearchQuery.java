package app.media.core.model;

import java.io.Serializable;

/**
 * One saved web search: the text with its filters, as stored in the web-search table.
 */
public class SearchQuery implements Serializable {
    /** Row id (_id) of the saved search. */
    public String key;
    public String query;
    public String excludeWords;
    public String site;
    public String fileType;
    public boolean define;
    public boolean weather;
    public boolean exactPhrase;
    /** Index into the search-type spinner. */
    public int searchType;
    /** Index into the time spinner. */
    public int timeRange;
}
