/*
 * Writes a list of map points into a KML file. The file is a fixed header that opens one Placemark
 * with a tessellated LineString, then one coordinate line per point in list order, then the
 * closing tags. The try-with-resources closes the writer even if a write fails.
 */
package com.sl.orderclient.utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Locale;

/**
 * Writes a route as a KML document with one LineString.
 */
public class KMLHelper {

    public void writeKMLFile(File file, List<LatLng> points) throws IOException {
        try (Writer writer = new FileWriter(file)) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"
                    + "<Document>\n<name>route</name>\n<Placemark>\n<name>route</name>\n"
                    + "<LineString>\n<tessellate>1</tessellate>\n<coordinates>\n");
            // KML wants longitude first
            for (LatLng point : points) {
                // Locale.US keeps the decimal point a dot, since a decimal comma would run into
                // KML's comma separator; for example (47.5, 19.05) becomes 19.050000,47.500000,0.
                writer.write(String.format(Locale.US, "%.6f,%.6f,0\n", point.longitude, point.latitude));
            }
            writer.write("</coordinates>\n</LineString>\n</Placemark>\n</Document>\n</kml>\n");
        }
    }
}
