// Stand-in for the HTML pilot's renderer: styles from the style and bgcolor attributes alone.
package ice.pilots.html4;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Computes the style of an element.
 */
class CSSMatcher {

    /**
     * Returns the element's style; a box without an element gets an empty one.
     */
    CSSStyle match(DElement e) {
        CSSStyle s = new CSSStyle();
        if (e == null) return s;
        if (e.name.equals("iframe") || e.name.equals("object") || e.name.equals("embed")) s.misc |= 1;
        if (e.getAttribute("bgcolor") != null) s.background = color(e.getAttribute("bgcolor"));
        String style = e.getAttribute("style");
        for (StringTokenizer t = new StringTokenizer(style == null ? "" : style, ";"); t.hasMoreTokens(); ) {
            String declaration = t.nextToken();
            int colon = declaration.indexOf(':');
            if (colon < 0) continue;
            String property = declaration.substring(0, colon).trim().toLowerCase();
            String value = declaration.substring(colon + 1).trim().toLowerCase();
            int px = px(value);
            if (property.equals("page-break-before")) s.pageBreak[0] = pageBreak(value);
            else if (property.equals("page-break-after")) s.pageBreak[1] = pageBreak(value);
            else if (property.equals("background-color")) s.background = color(value);
            else if (property.equals("border-top-width")) s.border_top_width = px;
            else if (property.equals("border-right-width")) s.border_right_width = px;
            else if (property.equals("border-bottom-width")) s.border_bottom_width = px;
            else if (property.equals("border-left-width")) s.border_left_width = px;
            else if (property.equals("border-width")) {
                s.border_top_width = s.border_right_width = s.border_bottom_width = s.border_left_width = px;
            }
        }
        return s;
    }

    /**
     * Returns the number that the value starts with, 0 when it starts with none.
     */
    static int px(String value) {
        int end = 0;
        while (end < value.length() && Character.isDigit(value.charAt(end))) end++;
        return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
    }

    /**
     * Returns 1 for always, 2 for avoid, else 0.
     */
    private static int pageBreak(String value) {
        return value.equals("always") ? 1 : value.equals("avoid") ? 2 : 0;
    }

    /**
     * Returns the colour of a #rrggbb value, null for another value.
     */
    private static Color color(String value) {
        try {
            return Color.decode(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
