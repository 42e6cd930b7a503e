/*
 * Geometry helpers for points given as two-element arrays or as WKT text; geoDistance takes index
 * 1 as latitude in degrees. dot, cross and distance work on raw planar coordinates. linePointDist
 * uses dot to decide whether the nearest point of segment AB to C is an endpoint or the
 * perpendicular foot from osztopont, then measures that distance in metres with geoDistance.
 * isPointInPolygon, isPointInPolyline and pointPointDistance parse WKT strings and run vertex
 * pairs through linePointDist to find the smallest edge distance; the polygon method also counts
 * ray crossings to decide inside or outside.
 */
package com.sl.orderclient.functions;

public class DistanceCalculator {

    /**
     * Dot product of AB and BC; it is positive when C lies past B in the direction from A to B.
     */
    public static double dot(double[] A, double[] B, double[] C) {
        double[] AB = new double[2];
        double[] BC = new double[2];
        AB[0] = B[0] - A[0];
        AB[1] = B[1] - A[1];
        BC[0] = C[0] - B[0];
        BC[1] = C[1] - B[1];
        return AB[0] * BC[0] + AB[1] * BC[1];
    }

    /**
     * Z component of AB × AC: positive when C is left of the directed line AB, in squared input
     * units.
     */
    public static double cross(double[] A, double[] B, double[] C) {
        double[] AB = new double[2];
        double[] AC = new double[2];
        AB[0] = B[0] - A[0];
        AB[1] = B[1] - A[1];
        AC[0] = C[0] - A[0];
        AC[1] = C[1] - A[1];
        return AB[0] * AC[1] - AB[1] * AC[0];
    }

    public static double distance(double[] A, double[] B) {
        double d1 = A[0] - B[0];
        double d2 = A[1] - B[1];

        return Math.sqrt(d1 * d1 + d2 * d2);
    }


    /**
     * Example with A=(0,0), B=(4,0): C=(5,1) gives dot(A,B,C)=4>0, so B is nearest; C=(1,3) fails
     * both tests and is measured to the foot E=(1,0). When A equals B, E and the result are NaN.
     */
    public static double linePointDist(double[] A, double[] B, double[] C) {
        double[] E = osztopont(A, B, C);
        if (dot(A, B, C) > 0) {
            return geoDistance(B, C);
        }
        if (dot(B, A, C) > 0) {
            return geoDistance(A, C);
        }
        return Math.abs(geoDistance(E, C));
    }


    public static double[] osztopont(double[] A, double[] B, double[] C) {
        double[] E = new double[2];
        double dAB = distance(A, B);
        // part is the length of AC projected onto AB and r = rest/dAB, so E = A + (B−A)·part/dAB
        // is the foot of the perpendicular from C. For A=(0,0), B=(4,0), C=(1,3): part=1, rest=3,
        // r=0.75, E=(1,0).
        double part = -dot(B, A, C) / dAB;
        double rest = dAB - part;
        double r = rest / (part + rest);
        E[0] = A[0] * r + B[0] * (1 - r);
        E[1] = A[1] * r + (1 - r) * B[1];
        return E;
    }


    public static double maximum(double x, double y) {
        if (x > y) {
            return x;
        } else {
            return y;
        }
    }

    public static double minimum(double x, double y) {
        if (x < y) {
            return x;
        } else {
            return y;
        }
    }


    public static double rad2deg(double rad) {
        return rad / Math.PI * 180.0;
    }

    public static double geoDistance(double[] A, double[] B) {
        // Spherical law of cosines with index 1 as latitude and index 0 as longitude, both in
        // degrees. The central angle in degrees times 60 gives nautical miles, times 1.1515
        // statute miles and times 1.609344 kilometres, and the return turns kilometres into
        // metres.
        double f1 = deg2rad(A[1]);
        double f2 = deg2rad(B[1]);
        double dp = deg2rad(A[0] - B[0]);


        double dist = Math.sin(f1) * Math.sin(f2) + Math.cos(f1) * Math.cos(f2) * Math.cos(dp);
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;
        //metert ad vissza
        return dist * 1000;

    }


    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    // Returns the distance to the nearest edge, negative when the point lies inside the polygon.
    public static double isPointInPolygon(String sPoint, String sPolygon) {


        // inside counts the edges crossed by a ray from the point toward increasing x; n becomes
        // the vertex count.
        int n = 0, inside = 0;

        // Only the WKT wrapper is removed, leaving "x y" pairs separated by commas, each pair
        // split at its first space.
        String strPolygon = sPolygon.replace("POLYGON((", "");
        strPolygon = strPolygon.replace("))", "");

        double x = 0.0, y = 0.0, xi = 0.0, yi = 0.0, xj = 0.0, yj = 0.0, Extreme = 0.0;

        // vertex list with a trailing separator, read again from the start for every edge
        String strVertices = strPolygon + ",";

        int count = 0;
        int inProcessing = strPolygon.indexOf(',');
        String inString = strPolygon.substring(0, inProcessing);
        int indexSpace = inString.indexOf(' ');
        String strX = inString.substring(0, indexSpace);
        String strY = inString.substring(indexSpace + 1);
        // xj,yj start at the first vertex, so the first edge checked runs from vertex 0 to itself.
        xj = Double.valueOf(strX);
        yj = Double.valueOf(strY);
        sPoint = sPoint.toUpperCase().trim();
        sPoint = sPoint.replace("POINT(", "").replace(")", "");

        x = Double.valueOf(sPoint.split(" ")[0]);
        y = Double.valueOf(sPoint.split(" ")[1]);


        // Counts the commas, so n = count + 1 is the number of listed vertices, including the
        // closing copy of the first vertex that WKT rings carry.
        while (inProcessing > 0) {
            count++;
            strPolygon = strPolygon.substring(++inProcessing);
            inProcessing = strPolygon.indexOf(',');
        }
        n = count + 1;

        double dist = 0.0f;
        int mod = 1;
        Double distance = null;

        // t runs up to n inclusive and mod = t % n wraps back to vertex 0, so the last edge joins
        // the final vertex to the first. Each pass rescans strVertices from the start and leaves
        // vertex mod in xi,yi.
        for (int t = 0; t <= n; t++) {

            mod = t % n;
            String strRemaining = strVertices;
            int tt = 0;
            while (tt <= mod) {
                tt++;
                int currentInProcessing = strRemaining.indexOf(',');
                inString = strRemaining.substring(0, currentInProcessing);
                int currentIndexSpace = inString.indexOf(' ');
                String currentX = inString.substring(0, currentIndexSpace);
                String currentY = inString.substring(currentIndexSpace + 1);
                xi = Double.valueOf(currentX);
                yi = Double.valueOf(currentY);
                strRemaining = strRemaining.substring(++currentInProcessing);

            }

            dist = 0;


            double[] A = new double[2];
            A[0] = xj;
            A[1] = yj;


            double[] B = new double[2];
            B[0] = xi;
            B[1] = yi;


            double[] C = new double[2];
            C[0] = x;
            C[1] = y;

            dist = linePointDist(A, B, C);
            // A NaN distance, as from an edge whose ends coincide (the t=0 pass and a closed
            // ring's closing edge), is skipped; once stored, a NaN would make every later
            // comparison false.
            if (!(dist + "").equals("NaN")) {
                if (distance == null) {
                    distance = dist;

                } else {
                    if (dist < distance) {
                        distance = dist;
                    }
                }
            }


            ////////////// alkalmas egyenesre??
            Extreme = minimum(yj, yi);

            // The edge counts when y lies in (min, max] of its end y values and x is at or left of
            // where the edge meets that y; horizontal edges never pass. For the square
            // (0,0),(2,0),(2,2),(0,2) and point (1,1), only the edge at x=2 counts, so inside=1,
            // which is odd, and the result is negative.
            if (y > Extreme) {
                Extreme = maximum(yj, yi);

                if (y <= Extreme) {
                    Extreme = maximum(xj, xi);
                    if (x <= Extreme) {

                        double xIntersection = 0.0;
                        if (yj != yi) {
                            xIntersection = (y - yj) * (xi - xj) / (yi - yj) + xj;
                        }
                        if (xj == xi || x <= xIntersection) {
                            inside++;
                        }


                    }

                }
            }
            xj = xi;
            yj = yi;
        }

        boolean insideBoolean = inside % 2 != 0;

        distance = Math.abs(distance);
        if (insideBoolean){
            distance=-distance;
        }
        return distance;
    }

    public static double isPointInPolyline(String sPoint, String sPolyline) {


        int n = 0;

        // Removes the LINESTRING wrapper and every ')'. Each consecutive pair of vertices forms a
        // segment, with no wrap back to the first vertex.
        String strPolyline = sPolyline.replace("LINESTRING(", "");

        strPolyline = strPolyline.replace(")", "");

        double x = 0.0, y = 0.0, xi = 0.0, yi = 0.0, xj = 0.0, yj = 0.0;

        // vertex list with a trailing separator, read vertex by vertex below
        String strVertices = strPolyline + ",";

        int count = 0;
        int inProcessing = strPolyline.indexOf(',');

        String inString = strPolyline.substring(0, inProcessing);

        int indexSpace = inString.indexOf(' ');

        String strX = inString.substring(0, indexSpace);

        String strY = inString.substring(indexSpace + 1);

        xj = Double.valueOf(strX);
        yj = Double.valueOf(strY);

        sPoint = sPoint.toUpperCase().trim();
        sPoint = sPoint.replace("POINT(", "").replace(")", "");

        x = Double.valueOf(sPoint.split(" ")[0]);
        y = Double.valueOf(sPoint.split(" ")[1]);

        // Same comma count as for polygons: n vertices give n−1 segments, with t running from 1 to
        // n−1.
        while (inProcessing > 0) {
            count++;
            strPolyline = strPolyline.substring(++inProcessing);
            inProcessing = strPolyline.indexOf(',');
        }

        // Reads the first vertex again and moves past it in strVertices, so each pass below takes
        // the next single vertex as the segment end.
        int currentInProcessing = strVertices.indexOf(',');
        inString = strVertices.substring(0, currentInProcessing);
        int currentIndexSpace = inString.indexOf(' ');
        String currentX = inString.substring(0, currentIndexSpace);
        String currentY = inString.substring(currentIndexSpace + 1);
        xj = Double.valueOf(currentX);
        yj = Double.valueOf(currentY);
        strVertices = strVertices.substring(++currentInProcessing);
        n = count + 1;

        double dist = 0.0f;
        Double distance = null;

        for (int t = 1; t < n; t++) {

            int c = 0;
            while (c <= 0) {
                currentInProcessing = strVertices.indexOf(',');

                inString = strVertices.substring(0, currentInProcessing);
                currentIndexSpace = inString.indexOf(' ');
                currentX = inString.substring(0, currentIndexSpace);
                currentY = inString.substring(currentIndexSpace + 1);

                xi = Double.valueOf(currentX);
                yi = Double.valueOf(currentY);

                strVertices = strVertices.substring(++currentInProcessing);
                c++;
            }

            dist = 0;

            double[] A = new double[2];
            A[0] = xj;
            A[1] = yj;

            double[] B = new double[2];
            B[0] = xi;
            B[1] = yi;

            double[] C = new double[2];
            C[0] = x;
            C[1] = y;

            dist = linePointDist(A, B, C);

            if (!(dist + "").equals("NaN")) {
                if (distance == null) {
                    distance = dist;

                } else {
                    if (dist < distance) {
                        distance = dist;
                    }
                }
            }

            xj = xi;
            yj = yi;
        }
        // Absolute value of the smallest non-NaN segment distance in metres; unlike the polygon
        // method, this result carries no sign.
        return Math.abs(distance);

    }

    /**
     * Parses two WKT points, upper-casing so the POINT keyword may be any case, into [x, y] arrays
     * and returns their great-circle distance in metres.
     */
    public static double pointPointDistance(String a, String b){
        a = a.toUpperCase().trim();
        a = a.replace("POINT(", "").replace(")", "");

        double[] A = new double[2];
        A[0] = Double.valueOf(a.split(" ")[0]);
        A[1] = Double.valueOf(a.split(" ")[1]);

        b = b.toUpperCase().trim();
        b = b.replace("POINT(", "").replace(")", "");

        double[] B = new double[2];
        B[0] = Double.valueOf(b.split(" ")[0]);
        B[1] = Double.valueOf(b.split(" ")[1]);


       return geoDistance(A, B);
    }


}
