/*
 * Detects and removes script-like fragments in strings. stripXSS first canonicalizes the input
 * with JavaScriptDecoder, then deletes every match of the patterns in allScrips, repeating until a
 * whole pass changes nothing, and finally trims the result. isDirty tests the input against the
 * same list but matches it as given, without canonicalizing. Both methods rely on the static list
 * that is filled once when the class loads.
 */
package de.seldadex.xmlpipe.admintool.filter;

import de.seldadex.xmlpipe.security.codec.JavaScriptDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class XSSRequestFilter {

    // Avoid anything in a <script></script> tag
    public static final Pattern scriptPattern =
            Pattern.compile("<script>(.*?)</script>", Pattern.CASE_INSENSITIVE);

    // Avoid anything in a src='...' type of expression
    public static final Pattern srcPattern = Pattern.compile("src[\r\n]*=[\r\n]*\\\'(.*?)\\\'",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Same as srcPattern, but for values in double quotes.
     */
    public static final Pattern srcPattern2 = Pattern.compile("src[\r\n]*=[\r\n]*\\\"(.*?)\\\"",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    // Remove any lonesome </script> tag
    public static final Pattern lonesomeEndScript = Pattern.compile("</script>",
            Pattern.CASE_INSENSITIVE);

    // Remove any lonesome <script ...> tag
    public static final Pattern lonesomeStartScript = Pattern.compile("<script(.*?)>",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    // Avoid eval(...) expressions
    public static final Pattern evalScript = Pattern.compile("eval\\((.*?)\\)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    // Avoid expression(...) expressions
    public static final Pattern expressionScript = Pattern.compile("expression\\((.*?)\\)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    // Avoid javascript:... expressions
    public static final Pattern javaScript = Pattern.compile("javascript:",
            Pattern.CASE_INSENSITIVE);

    // Avoid vbscript:... expressions
    public static final Pattern vbScript = Pattern.compile("vbscript:",
            Pattern.CASE_INSENSITIVE);

    // Avoid onload= expressions
    public static final Pattern onloadScript = Pattern.compile("onload(.*?)=",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * List order is the order of removal within each pass; complete script blocks are removed,
     * with their content, before the lone tag patterns run.
     */
    protected static List<Pattern> allScrips = new ArrayList<Pattern>();

    static {
        allScrips.add(scriptPattern);
        allScrips.add(srcPattern);
        allScrips.add(srcPattern2);
        allScrips.add(lonesomeEndScript);
        allScrips.add(lonesomeStartScript);
        allScrips.add(evalScript);
        allScrips.add(expressionScript);
        allScrips.add(javaScript);
        allScrips.add(vbScript);
        allScrips.add(onloadScript);
    }

    /**
     * Not instantiable; all use is through the static methods.
     */
    private XSSRequestFilter() {
    };

    public static String stripXSS(String javascript) {
        // Null, empty or whitespace-only input is returned unchanged, so a null input stays null.
        if (StringUtils.isBlank(javascript)) {
            return javascript;
        }
        String result = "";
        String javascriptCanon = JavaScriptDecoder.canonicalize(javascript);
        result = replaceAll(javascriptCanon);
        if (StringUtils.isBlank(result)) {
            return result;
        } else {
            return result.trim();
        }
    }

    public static boolean isDirty(String content) {
        if (StringUtils.isBlank(content)) {
            return false;
        }

        // Returns true at the first pattern that finds a match anywhere in the content.
        for (Pattern pat : allScrips) {
            if (pat.matcher(content).find()) {
                return true;
            }
        }

        return false;
    }

    private static String replaceAll(String javascriptCanon) {
        String previous;
        // One pass can create a new match. For example, "<scr<script>ipt>" loses its inner
        // "<script>" in the first pass and leaves "<script>". The second pass removes that too,
        // and the third pass changes nothing, so the loop ends.
        do {
            previous = javascriptCanon;
            for (Pattern pat : allScrips) {
                javascriptCanon = pat.matcher(javascriptCanon).replaceAll("");
            }
        } while (!javascriptCanon.equals(previous));
        return javascriptCanon;
    }
}
