/*
 * Static helpers for terse construction: S joins values into a string, A and L wrap varargs as an
 * array or ArrayList, and M and OM build hash or key-sorted maps whose $ puts an entry and returns
 * the map for chaining.
 */
package jp.co.cyberagent.applipromotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

abstract class SyntaxSugar {
	
	/**
	 * Each value goes through StringBuilder.append(Object), so a null element adds "null"; only a
	 * null array yields "".
	 */
	public static String S(Object... values) {
		if(values!=null) {
			StringBuilder b = new StringBuilder();
			for(Object v : values) {
				b.append(v);
			}
			return b.toString();
		} else {
			return "";
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T>T[] A(T...v) {
		// A null array becomes a one-element array holding null, not an empty array.
		if(v==null) {
			return (T[])new Object[1];
		}else {
			return v;
		}
	}
	
	public static <T>List<T> L(T...v) {
		List<T> l = new ArrayList<T>();
		// A null array makes this loop throw NullPointerException.
		for(T r : v) {
			l.add(r);
		}
		return l;
	}
	
	public static <K,V>M<K,V> M() {
		return new M<K, V>();
	}
	
	public static <K,V>M<K,V> M(K key, V value) {
		// M() here infers Object types, so the chained result is cast back to M<K,V>.
		return (M<K, V>) M().$(key, value);
	}
	
	public static <K,V>OM<K,V> OM() {
		return new OM<K, V>();
	}
	
	public static <K,V>OM<K,V> OM(K key, V value) {
		return (OM<K, V>) OM().$(key, value);
	}
	
	public static class M<K,V> extends HashMap<K, V> {
		public M() {
		}
		
		// '$' because 'put' is already defined by HashMap.
		@SuppressWarnings("unchecked")
		public<T>M<K,V> $(K key, T value) {
			put(key, (V)value);
			return this;
		}
		
		public String asString(K key) {
			return Cast.toString(get(key));
		}
		
		public Integer asInteger(K key) {
			return Cast.toInteger(get(key));
		}
		
		public Integer asInteger(K key, Integer failedValue) {
			return Cast.forceInteger(get(key), false, failedValue);
		}
		
		public Boolean asBoolean(K key) {
			return Cast.toBoolean(get(key));
		}
		
		public Boolean asBoolean(K key, Boolean failedValue) {
			return Cast.forceBoolean(get(key), false, failedValue);
		}
	}
	
	public static class OM<K,V> extends TreeMap<K, V> {
		public OM() {
		}
		
		private static final long serialVersionUID = -4279628749187817949L;

		// '$' because 'put' is already defined by TreeMap.
		@SuppressWarnings("unchecked")
		public<T>OM<K,V> $(K key, T value) {
			put(key, (V)value);
			return this;
		}

	}

	
}
