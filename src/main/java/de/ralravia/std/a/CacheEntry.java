package de.ralravia.std.a;

/**
 * Ein Eintrag in der Cache-Datenbank
 * 
 *
 */
public final class CacheEntry {

	private String url;
	private long rowId;
	
	public CacheEntry(String url, long rowId) {
		this.url = url;
		this.rowId = rowId;
	}

	/**
	 * @return the url
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * @return the rowId
	 */
	public final long getRowId() {
		return rowId;
	}
	
	
	
}
