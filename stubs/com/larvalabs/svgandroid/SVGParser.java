// Stand-in for svg-android's SVGParser: a plain one that reads the size of the root <svg> element (its viewBox, else
// its width and height) and draws none of the shapes, handing back an empty picture of that size.
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SVGParser {

    private SVGParser() {
    }

    /** The colour swap applies to the shapes' colours; this stand-in draws no shapes. */
    public static SVG getSVGFromInputStream(InputStream svgData, int searchColor, int replaceColor) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(svgData, null);
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new RuntimeException("No <svg> element");
                }
            }
            RectF limits = new RectF();
            String viewBox = parser.getAttributeValue(null, "viewBox");
            if (viewBox != null) {
                String[] box = viewBox.trim().split("[\\s,]+");
                float left = Float.parseFloat(box[0]);
                float top = Float.parseFloat(box[1]);
                limits.set(left, top, left + Float.parseFloat(box[2]), top + Float.parseFloat(box[3]));
            } else {
                limits.set(0, 0, length(parser.getAttributeValue(null, "width")), length(parser.getAttributeValue(null, "height")));
            }
            Picture picture = new Picture();
            picture.beginRecording(Math.round(limits.width()), Math.round(limits.height()));
            picture.endRecording();
            return new SVG(picture, limits);
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            throw new RuntimeException("Could not parse the SVG", e);
        }
    }

    /** A length such as "120", "120px" or "120.5pt", in user units; 0 when absent. */
    private static float length(String value) {
        if (value == null) {
            return 0;
        }
        return Float.parseFloat(value.replaceAll("[a-z%]+$", "").trim());
    }
}
