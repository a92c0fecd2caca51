package com.teltara.ui.models;

import com.teltara.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Color manager responsible for handling color objects.
 * 
 */
public final class Colors {

    private Colors() {
    }

    /**
     * Cache keyed by device and hex text, so one hex on two devices gives two Color objects. It is
     * created on the first getColor call, and entries are never removed.
     */
    private static Map<Pair<Device, String>, Color> colors;

    /**
     * Convert a hex string to color.
     * 
     * @param d
     * @param hex
     * @return The color.
     */
    public static Color getColor(Device d, String hex) {
        if (colors == null)
            colors = new HashMap<Pair<Device, String>, Color>();
        var key = Pair.create(d, hex);
        Color result = colors.get(key);
        if (result == null) {
            // Only "#rrggbb" is accepted: "#fff" or "ff0000" throws, and non-hex digits throw from
            // Integer.valueOf. Failing input is never cached.
            if (!hex.startsWith("#") || hex.length() != 7) {
                throw new NumberFormatException("Cannot convert '" + hex + "' to Color");
            }
            // Example: "#1a2b3c" gives r=26, g=43, b=60.
            int r = Integer.valueOf(hex.substring(1, 3), 16);
            int g = Integer.valueOf(hex.substring(3, 5), 16);
            int b = Integer.valueOf(hex.substring(5, 7), 16);
            result = new Color(d, r, g, b);
            colors.put(key, result);
        }

        return result;
    }

    /**
     * Gives two lowercase digits for 0..255, zero-padded (10 gives "0a"). Values above 255, or
     * negative ones, give more digits and throw.
     */
    private final static String writeHex(int i) {
        String result = Integer.toHexString(i);
        if (result.length() == 1) {
            return "0" + result;
        } else if (result.length() == 2) {
            return result;
        } else {
            throw new NumberFormatException("Cannot convert " + i + " to hex, result was '" + result + "'");
        }

    }

    /**
     * Convert a color to a hex string.
     * 
     * @param color
     * @return The hex string.
     */
    public static String toHex(Color color) {
        return "#" + writeHex(color.getRed()) + writeHex(color.getGreen()) + writeHex(color.getBlue());
    }

    public static String toHex(RGB rgb) {
        return "#" + writeHex(rgb.red) + writeHex(rgb.green) + writeHex(rgb.blue);
    }

    /**
     * Convert an RGB to a Color.
     * 
     * @param d
     * @param rgb
     * @return The color.
     */
    public static Color getColor(Display d, RGB rgb) {
        // Going through hex lets RGB and hex lookups share entries. Keys are case-sensitive, so
        // "#FF0000" and "#ff0000" are cached apart.
        return getColor(d, toHex(rgb));
    }
}
