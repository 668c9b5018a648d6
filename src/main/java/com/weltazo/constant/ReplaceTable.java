package com.weltazo.constant;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Regex → replacement pairs applied to the sync payload before it is encoded. None by default.
 */
public class ReplaceTable {
    public static final Map<String, String> replacements = new LinkedHashMap<>();
}
