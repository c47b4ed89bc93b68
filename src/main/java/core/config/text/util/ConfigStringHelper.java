/*
 * decode returns its argument unchanged, so null in gives null out.
 */
package core.config.text.util;

/**
 * The strings handed in here stay hidden: decode takes nothing apart and gives its input back.
 */
public class ConfigStringHelper {
    public static String decode(String value) {
        return value;
    }
}
