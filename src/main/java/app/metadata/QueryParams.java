package app.metadata;

import java.util.Hashtable;

/**
 * A query with its named parameters: the media analytics config and dimensions, or the player's
 * request params.
 */
public class QueryParams {
    public String query;
    public Hashtable<String, ?> params = new Hashtable<String, Object>();

    public void setQuery(String query) {
        this.query = query;
    }

    public void setParams(Hashtable<String, ?> params) {
        this.params = params;
    }
}
