/*
 * Reads an int setting from a system property and falls back to the default when the property is
 * unset or not a whole number.
 */
package ice.util;

/**
 * Reads settings from the system properties.
 */
public class Defs {

    /**
     * Returns the named system property as an int.
     *
     * @return the default when the property is absent or not a number
     */
    public static int intProperty(String name, int defaultValue) {
        String value = System.getProperty(name);
        if (value == null) return defaultValue;
        try {
            // Surrounding spaces are trimmed, so " 8 " reads as 8, while "8.5" or "8px" give the
            // default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
