package app.media.core.util;

/**
 * Web address of a track cover.
 */
public class UrlBuilder {

	/**
	 * The cover query when it already is an http(s) address (a track's artwork URL), else null,
	 * which the caller's URL constructor rejects as malformed.
	 */
	public static String buildCoverUrl(String coverQuery) {
		return coverQuery != null && coverQuery.matches("(?i)https?://.+") ? coverQuery : null;
	}
}
