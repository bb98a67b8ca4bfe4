/*
 * Rewrites SQL issued by Hibernate on Oracle by inserting an optimizer INDEX hint after the
 * leading keyword of a few fixed statement shapes; all other SQL passes through unchanged. inspect
 * caches results per SQL string. addHint skips leading whitespace and comments via statementStart,
 * then applies the first rule whose keyword and pattern match.
 */
package de.seldadex.xmlpipe.messenger.database;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.hibernate.resource.jdbc.spi.StatementInspector;

public class OracleQueryHints
implements StatementInspector
{
	private static final long serialVersionUID = 1L;

	/**
	 * keyword is a cheap prefix test before the regex, which must match the whole statement
	 * case-sensitively.
	 */
	private record Rule(Pattern statement, String keyword, String hint) {

		static Rule of(final String keyword, final String regex, final String hint)
		{
			return new Rule(Pattern.compile(regex), keyword, hint);
		}
	};

	private static final List<Rule> RULES = List.of(
			Rule.of("select",
					"select m1_0\\.\\w+(,m1_0\\.\\w+)* from MESSAGE m1_0 where m1_0\\.ID=\\?",
					"INDEX(m1_0 PK_MESSAGE)"),
			Rule.of("select",
					"select cr1_0\\.ID,cr1_0\\.CONVERSATION_ID from CONVERSATION cr1_0 where cr1_0\\.ID=\\?",
					"INDEX(cr1_0 PK_CONVERSATION)"),
			Rule.of("delete",
					"delete from ARCHIVE_QUEUE aq1_0 where aq1_0\\.MESSAGE_ID=\\?",
					"INDEX(aq1_0 PK_ARCHIVE_QUEUE)"),
			Rule.of("update",
					"update ARCHIVE_QUEUE aq1_0 set .* where aq1_0\\.STATUS=\\? and aq1_0\\.MESSAGE_ID=\\?",
					"INDEX(aq1_0 PK_ARCHIVE_QUEUE)"),
			Rule.of("delete",
					"delete from INBOUND_QUEUE iq1_0 where iq1_0\\.MESSAGE_ID=\\?",
					"INDEX(iq1_0 PK_INBOUND_QUEUE)")
	);

	/**
	 * Once 2000 distinct statements are stored, new ones are still rewritten but no longer cached.
	 */
	private static final int MAX_CACHED = 2000;
	private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

	@Override
	public String inspect(final String sql)
	{
		// Null and statements over 1000 characters bypass both rewriting and the cache.
		if (sql == null || sql.length() > 1000)
			return sql;

		var cached = CACHE.get(sql);
		if (cached != null)
			return cached;

		var result = addHint(sql);

		if (CACHE.size() < MAX_CACHED)
			CACHE.put(sql, result);

		return result;
	}

	private static String addHint(final String sql)
	{
		var start = statementStart(sql);
		if (start < 0)
			return sql;

		var statement = start == 0 ? sql :sql.substring(start);
		for (var rule : RULES)
		{
			if (statement.startsWith(rule.keyword()) && rule.statement().matcher(statement).matches())
				return sql.substring(0, start) + rule.keyword() + " /*+ " + rule.hint() + " */" + statement.substring(rule.keyword().length());
		}

		return sql;
	}

	// Skips leading whitespace and block comments; returns -1 if a comment is not terminated.
	private static int statementStart(final String sql)
	{
		int index = 0;
		while (index < sql.length())
		{
			if (Character.isWhitespace(sql.charAt(index)))
			{
				index++;
				continue;
			}

			if (!sql.startsWith("/*", index))
				break;

			var end = sql.indexOf("*/", index + 2);
			if (end < 0)
				return -1;

			index = end + 2;
		}

		return index;
	}
}
