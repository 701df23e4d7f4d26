/*
 * Holds one article's strings, which are filled through setters, as FavoriteActivity does from the
 * favorite table; a getter returns null for any field that was never set.
 */
package mobi.lanrivan.antenna;

/** One article of a feed. */
public class Item {
	/**
	 * All eight fields start null; FavoriteActivity sets only title, link and site, so the other
	 * fields stay null for bookmarks.
	 */
	private String title,link,site,cate,tag,thumb,pubDate,acc;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getCate() {
		return cate;
	}

	public String getTag() {
		return tag;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setAcc(String acc) {
		this.acc = acc;
	}
}
