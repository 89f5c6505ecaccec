package jp.co.cyberagent.applipromotion;

enum Key {
	command,
	interval,
	link,
	name,
	appKey,
	appendix,
	type,
	
	text,
	show,
	hide,
	
	marketUrl,
	
	/** it's mean that didn't match any keys. */
	Unknown,
	;
	
	/**
	 * Maps a raw key name to its constant; any name that is not an exact, case-sensitive match,
	 * and null too, yields Unknown instead of throwing.
	 */
	static Key create(String key) {
		Key k;
		try {
			k = Key.valueOf(key);
		} catch(Throwable t) {
			k = Unknown;
		}
		return k;
	}
}
