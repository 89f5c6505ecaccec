package jp.co.cyberagent.applipromotion;

/**
 * Conversions of loosely typed values, such as those parsed from the server's answers. null
 * stays null (or gives failedValue); a value that can't be converted throws
 * IllegalArgumentException when throwsError is set, and gives failedValue otherwise.
 */
abstract class Cast {

	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}

	public static Integer toInteger(Object value) {
		return forceInteger(value, true, null);
	}

	public static Integer forceInteger(Object value, boolean throwsError, Integer failedValue) {
		if(value == null) {
			return failedValue;
		}
		if(value instanceof Number) {
			return ((Number)value).intValue();
		}
		try {
			return Integer.valueOf(value.toString().trim());
		} catch(NumberFormatException e) {
			if(throwsError) {
				throw new IllegalArgumentException(SyntaxSugar.S("not an integer: ", value), e);
			}
			return failedValue;
		}
	}

	public static Boolean toBoolean(Object value) {
		return forceBoolean(value, true, null);
	}

	public static Boolean forceBoolean(Object value, boolean throwsError, Boolean failedValue) {
		if(value == null) {
			return failedValue;
		}
		if(value instanceof Boolean) {
			return (Boolean)value;
		}
		String s = value.toString().trim();
		if(s.equalsIgnoreCase("true")) {
			return Boolean.TRUE;
		}
		if(s.equalsIgnoreCase("false")) {
			return Boolean.FALSE;
		}
		if(throwsError) {
			throw new IllegalArgumentException(SyntaxSugar.S("not a boolean: ", value));
		}
		return failedValue;
	}
}
