/*
 * Pairs each supported database name with its dialect string and maps either way, passing
 * unmatched input through.
 */
package de.seldadex.xmlpipe.config;

public enum Dialect {
	MSSQL("SQLServer2012"), MySQL("MySQL55"), Oracle("Oracle12c");

	private final String value;

	Dialect(String v) {
		this.value = v;
	}

	public String value() {
		return this.value;
	}

	/**
	 * Example: "MySQL" yields "MySQL55", while "mysql" matches nothing because the comparison is
	 * case-sensitive, so it is returned unchanged.
	 */
	public static String mapNameToDialect(String name) {
		for (Dialect c : Dialect.values()) {
			if (c.name().equals(name)) {
				return c.value();
			}
		}
		return name;
	}

	public static String mapDialectToName(String dialect) {
		for (Dialect c : Dialect.values()) {
			if (c.value.equals(dialect)) {
				return c.name();
			}
		}
		return dialect;
	}

}
