/*
 * Every URL is SERVER plus a path, so changing SERVER moves them all; CATE_URL and SEARCH_URL end
 * in an open query parameter that callers complete with an encoded value.
 */
package mobi.lanrivan.antenna;

/**
 * The antenna server's URLs. SERVER is the setting: it points at the stand-in server on this machine
 * (stubs/server).
 */
public class Define {
	/**
	 * Every concatenation below needs the trailing slash; the tests start their server on port
	 * 8765 to match this one.
	 */
	public static final String SERVER = "http://127.0.0.1:8765/";

	public static final String feedURL = SERVER + "feed";
	public static final String feedURL_pop = SERVER + "pop";
	public static final String CATELIST_XML = SERVER + "catelist";
	public static final String CATE_URL = SERVER + "cate?name=";
	public static final String SEARCH_URL = SERVER + "search?q=";
	public static final String BLOGLIST_URL = SERVER + "bloglist";
	public static final String WIDGET_FLG_URL = SERVER + "flag";
	public static final String APPLI_URL = SERVER + "apps";
	public static final String AD_HEADER = SERVER + "ad/header";
	public static final String AD_FOOTER = SERVER + "ad/footer";
	public static final String FACEBOOK = SERVER + "facebook";
}
