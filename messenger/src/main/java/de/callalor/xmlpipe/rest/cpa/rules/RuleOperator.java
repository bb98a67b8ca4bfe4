/*
 * Lists the rule comparison operators with their stored names, and resolves a stored name back to
 * a constant through a static map.
 */
package de.callalor.xmlpipe.rest.cpa.rules;

import java.util.HashMap;
import java.util.Map;

public enum RuleOperator {
    GREATER_THAN("GreaterThan"),
    LESS_THAN("LessThan"),
    NOT_EQUAL("NotEqual"),
    EQUAL("Equal"),
    CONTAINS("Contains"),
    CONTAINS_NOT("ContainsNot"),
    STARTS_WITH("StartsWith"),
    ENDS_WITH("EndsWith");

    private final String name;
    private static final Map<String, RuleOperator> nameLookup;

    RuleOperator(String name) {
        this.name = name;
    }

    static {
        nameLookup = new HashMap<>();
        for (RuleOperator ruleOperator : RuleOperator.values()) {
            nameLookup.put(ruleOperator.getName(), ruleOperator);
        }
    }

    public String getName() {
        return name;
    }

    public static RuleOperator of(String name) {
        // Lookup is exact and case-sensitive; e.g. "equal" returns null, while "Equal" returns
        // EQUAL.
        return nameLookup.get(name);
    }
}
