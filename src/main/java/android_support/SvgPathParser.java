/*
 * Turns SVG-style path data strings into arrays of command nodes, each a letter plus its parsed
 * float arguments, and replays those nodes onto an android.graphics.Path. parsePathData cuts the
 * string at command letters with findCommandEnd, then parseFloatArgs and parseNumberSegment split
 * each piece into numbers. PathNode.toPath walks the nodes in order, and addCommand keeps a
 * six-float pen state (current point, last control point, subpath start) across nodes, so smooth
 * curves and close commands see what came before. Elliptical arcs become cubic Béziers through
 * drawArc and arcToBezier. deepCopyNodes, canMorph and updateNodes copy node arrays and overwrite
 * nodes of matching shape.
 */
package android_support;

import android.graphics.Path;
import android.util.Log;

import java.util.ArrayList;

class SvgPathParser {
    /**
     * Returns a new array holding original[start, end). If end runs past the source, the tail
     * stays zero: length 3, start 1, end 5 gives length 4, with two copied values followed by two
     * zeros. start greater than end throws IllegalArgumentException, and a negative start or one
     * past the length throws ArrayIndexOutOfBoundsException.
     */
    static float[] copyOfRange(float[] original, int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException();
        }
        int originalLength = original.length;
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = end - start;
        int copyLength = Math.min(resultLength, originalLength - start);
        float[] result = new float[resultLength];
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }

    /**
     * One path command: its letter in type and its arguments in params. params may hold several
     * argument groups, so "L1 2 3 4" is a single node that draws two lines. The fields are
     * package-visible and updateNodes rewrites them in place.
     */
    public static class PathNode {
        char type;
        float[] params;

        /**
         * Keeps the given array itself, so later writes to it show up in this node.
         */
        PathNode(char type, float[] params) {
            this.type = type;
            this.params = params;
        }

        /**
         * Gives the copy its own params array, so the copy and the source can be changed
         * independently.
         */
        PathNode(PathNode n) {
            this.type = n.type;
            this.params = SvgPathParser.copyOfRange(n.params, 0, n.params.length);
        }

        /**
         * Draws one node onto pa. current is pen state read on entry and written back on exit:
         * [0,1] current point, [2,3] last control point used for smooth reflection, [4,5] start of
         * the current subpath. val is consumed in groups of incr values, so "l 1 1 2 2" draws two
         * relative lines. previousCmd becomes cmd after the first group, so later groups of one
         * smooth command reflect against their own predecessor.
         */
        private static void addCommand(Path pa, float[] current, char previousCmd, char cmd, float[] val) {
            int incr = 2;
            float currentX = current[0];
            float currentY = current[1];
            float ctrlPointX = current[2];
            float ctrlPointY = current[3];
            float currentSegmentStartX = current[4];
            float currentSegmentStartY = current[5];
            int i;
            float reflectiveCtrlPointX;
            float reflectiveCtrlPointY;
            // Sets the argument count per group from the letter. An unknown letter keeps 2,
            // matches no case in the drawing switch below and draws nothing, but its values are
            // still stepped through.
            switch (cmd) {
                case 'A':
                case 'a':
                    incr = 7;
                    break;
                case 'C':
                case 'c':
                    incr = 6;
                    break;
                case 'H':
                case 'V':
                case 'h':
                case 'v':
                    incr = 1;
                    break;
                case 'L':
                case 'M':
                case 'T':
                case 'l':
                case 'm':
                case 't':
                    incr = 2;
                    break;
                case 'Q':
                case 'S':
                case 'q':
                case 's':
                    incr = 4;
                    break;
                case 'Z':
                case 'z':
                    // Closing is followed by a move to the subpath start, so later relative
                    // commands are measured from there, and the pen and control point are reset to
                    // it. A z node has no values, so the drawing loop does not run.
                    pa.close();
                    pa.moveTo(currentSegmentStartX, currentSegmentStartY);
                    currentX = currentSegmentStartX;
                    currentY = currentSegmentStartY;
                    ctrlPointX = currentSegmentStartX;
                    ctrlPointY = currentSegmentStartY;
                    incr = 2;
                    break;
            }
            i = 0;
            // A trailing partial group, such as 3 values for a cubic, indexes past val and throws
            // ArrayIndexOutOfBoundsException.
            while (i < val.length) {
                switch (cmd) {
                    case 'A':
                        // Absolute arc groups are rx, ry, x-axis rotation in degrees, large-arc
                        // flag, sweep flag, end x, end y, and any nonzero flag counts as true.
                        drawArc(pa, currentX, currentY, val[i + 5], val[i + 6], val[i + 0], val[i + 1], val[i + 2], val[i + 3] != 0.0f, val[i + 4] != 0.0f);
                        currentX = val[i + 5];
                        currentY = val[i + 6];
                        ctrlPointX = currentX;
                        ctrlPointY = currentY;
                        break;
                    case 'C':
                        pa.cubicTo(val[i + 0], val[i + 1], val[i + 2], val[i + 3], val[i + 4], val[i + 5]);
                        currentX = val[i + 4];
                        currentY = val[i + 5];
                        // Keeps the second control point so that a following S or s can mirror it.
                        ctrlPointX = val[i + 2];
                        ctrlPointY = val[i + 3];
                        break;
                    case 'H':
                        pa.lineTo(val[i + 0], currentY);
                        currentX = val[i + 0];
                        break;
                    case 'L':
                        pa.lineTo(val[i + 0], val[i + 1]);
                        currentX = val[i + 0];
                        currentY = val[i + 1];
                        break;
                    case 'M':
                        currentX = val[i + 0];
                        currentY = val[i + 1];
                        // Only the first pair in an M node moves and starts a new subpath; later
                        // pairs are lines. "M0 0 10 0" moves to (0,0), then draws a line to
                        // (10,0).
                        if (i <= 0) {
                            pa.moveTo(val[i + 0], val[i + 1]);
                            currentSegmentStartX = currentX;
                            currentSegmentStartY = currentY;
                            break;
                        } else {
                            pa.lineTo(val[i + 0], val[i + 1]);
                            break;
                        }
                    case 'Q':
                        pa.quadTo(val[i + 0], val[i + 1], val[i + 2], val[i + 3]);
                        ctrlPointX = val[i + 0];
                        ctrlPointY = val[i + 1];
                        currentX = val[i + 2];
                        currentY = val[i + 3];
                        break;
                    case 'S':
                        reflectiveCtrlPointX = currentX;
                        reflectiveCtrlPointY = currentY;
                        // The first control point mirrors the previous curve's second control
                        // point about the current point: current (10,10) and control (8,6) give
                        // (12,14). After any command that is not a cubic, the current point itself
                        // is used.
                        if (previousCmd == 'c' || previousCmd == 's' || previousCmd == 'C' || previousCmd == 'S') {
                            reflectiveCtrlPointX = (2.0f * currentX) - ctrlPointX;
                            reflectiveCtrlPointY = (2.0f * currentY) - ctrlPointY;
                        }
                        pa.cubicTo(reflectiveCtrlPointX, reflectiveCtrlPointY, val[i + 0], val[i + 1], val[i + 2], val[i + 3]);
                        ctrlPointX = val[i + 0];
                        ctrlPointY = val[i + 1];
                        currentX = val[i + 2];
                        currentY = val[i + 3];
                        break;
                    case 'T':
                        reflectiveCtrlPointX = currentX;
                        reflectiveCtrlPointY = currentY;
                        // Same mirroring as S, but against the last quadratic control point, so
                        // chained T commands keep a smooth tangent.
                        if (previousCmd == 'q' || previousCmd == 't' || previousCmd == 'Q' || previousCmd == 'T') {
                            reflectiveCtrlPointX = (2.0f * currentX) - ctrlPointX;
                            reflectiveCtrlPointY = (2.0f * currentY) - ctrlPointY;
                        }
                        pa.quadTo(reflectiveCtrlPointX, reflectiveCtrlPointY, val[i + 0], val[i + 1]);
                        // Stores the reflected point, because it is this curve's control point and
                        // the base for the next T.
                        ctrlPointX = reflectiveCtrlPointX;
                        ctrlPointY = reflectiveCtrlPointY;
                        currentX = val[i + 0];
                        currentY = val[i + 1];
                        break;
                    case 'V':
                        pa.lineTo(currentX, val[i + 0]);
                        currentY = val[i + 0];
                        break;
                    case 'a':
                        // Only the endpoint is relative; the radii, rotation and flags are taken
                        // as given.
                        drawArc(pa, currentX, currentY, val[i + 5] + currentX, val[i + 6] + currentY, val[i + 0], val[i + 1], val[i + 2], val[i + 3] != 0.0f, val[i + 4] != 0.0f);
                        currentX += val[i + 5];
                        currentY += val[i + 6];
                        ctrlPointX = currentX;
                        ctrlPointY = currentY;
                        break;
                    case 'c':
                        pa.rCubicTo(val[i + 0], val[i + 1], val[i + 2], val[i + 3], val[i + 4], val[i + 5]);
                        // Control points are stored in absolute terms by adding the current point
                        // from before the move, since reflection later works in absolute
                        // coordinates.
                        ctrlPointX = currentX + val[i + 2];
                        ctrlPointY = val[i + 3] + currentY;
                        currentX += val[i + 4];
                        currentY += val[i + 5];
                        break;
                    case 'h':
                        pa.rLineTo(val[i + 0], 0.0f);
                        currentX += val[i + 0];
                        break;
                    case 'l':
                        pa.rLineTo(val[i + 0], val[i + 1]);
                        currentX += val[i + 0];
                        currentY += val[i + 1];
                        break;
                    case 'm':
                        currentX += val[i + 0];
                        currentY += val[i + 1];
                        // Relative move for the first pair and relative lines for the rest,
                        // matching the M case. The subpath start is recorded in absolute terms for
                        // later closing.
                        if (i <= 0) {
                            pa.rMoveTo(val[i + 0], val[i + 1]);
                            currentSegmentStartX = currentX;
                            currentSegmentStartY = currentY;
                            break;
                        } else {
                            pa.rLineTo(val[i + 0], val[i + 1]);
                            break;
                        }
                    case 'q':
                        pa.rQuadTo(val[i + 0], val[i + 1], val[i + 2], val[i + 3]);
                        reflectiveCtrlPointX = currentX + val[i + 0];
                        reflectiveCtrlPointY = val[i + 1] + currentY;
                        currentX += val[i + 2];
                        currentY += val[i + 3];
                        ctrlPointX = reflectiveCtrlPointX;
                        ctrlPointY = reflectiveCtrlPointY;
                        break;
                    case 's':
                        reflectiveCtrlPointX = 0.0f;
                        reflectiveCtrlPointY = 0.0f;
                        // In relative form the reflected control point is the offset current minus
                        // last control: current (10,10) and control (8,6) give (2,4). With no
                        // preceding cubic the offset is (0,0), so the control point sits on the
                        // current point.
                        if (previousCmd == 'c' || previousCmd == 's' || previousCmd == 'C' || previousCmd == 'S') {
                            reflectiveCtrlPointX = currentX - ctrlPointX;
                            reflectiveCtrlPointY = currentY - ctrlPointY;
                        }
                        pa.rCubicTo(reflectiveCtrlPointX, reflectiveCtrlPointY, val[i + 0], val[i + 1], val[i + 2], val[i + 3]);
                        ctrlPointX = currentX + val[i + 0];
                        ctrlPointY = val[i + 1] + currentY;
                        currentX += val[i + 2];
                        currentY += val[i + 3];
                        break;
                    case 't':
                        reflectiveCtrlPointX = 0.0f;
                        reflectiveCtrlPointY = 0.0f;
                        if (previousCmd == 'q' || previousCmd == 't' || previousCmd == 'Q' || previousCmd == 'T') {
                            reflectiveCtrlPointX = currentX - ctrlPointX;
                            reflectiveCtrlPointY = currentY - ctrlPointY;
                        }
                        pa.rQuadTo(reflectiveCtrlPointX, reflectiveCtrlPointY, val[i + 0], val[i + 1]);
                        // Converts the relative reflected offset back to an absolute control
                        // point, so the next t or T can reflect it.
                        ctrlPointX = currentX + reflectiveCtrlPointX;
                        ctrlPointY = currentY + reflectiveCtrlPointY;
                        currentX += val[i + 0];
                        currentY = val[i + 1] + currentY;
                        break;
                    case 'v':
                        pa.rLineTo(0.0f, val[i + 0]);
                        currentY += val[i + 0];
                        break;
                }
                i += incr;
                // Groups after the first see this same command as their predecessor, so repeated s
                // or t groups chain their reflections.
                previousCmd = cmd;
            }
            // Writes the pen state back so that the next node in toPath continues from here.
            current[0] = currentX;
            current[1] = currentY;
            current[2] = ctrlPointX;
            current[3] = ctrlPointY;
            current[4] = currentSegmentStartX;
            current[5] = currentSegmentStartY;
        }

        /**
         * Converts an arc given by its endpoints and radii into centre form. Both endpoints are
         * rotated by -theta and divided by the radii, which turns the ellipse into a unit circle;
         * the centre then lies on the perpendicular bisector of the chord between them. Coincident
         * endpoints draw nothing and only log a warning.
         */
        private static void drawArc(Path pa, float x0, float y0, float x1, float y1, float a, float b, float theta, boolean isMoreThanHalf, boolean isPositiveArc) {
            double thetaD = Math.toRadians(theta);
            double cosTheta = Math.cos(thetaD);
            double sinTheta = Math.sin(thetaD);
            double x0p = ((x0 * cosTheta) + (y0 * sinTheta)) / a;
            double y0p = ((-x0 * sinTheta) + (y0 * cosTheta)) / b;
            double x1p = ((x1 * cosTheta) + (y1 * sinTheta)) / a;
            double y1p = ((-x1 * sinTheta) + (y1 * cosTheta)) / b;
            double dx = x0p - x1p;
            double dy = y0p - y1p;
            double xm = (x0p + x1p) / 2.0d;
            double ym = (y0p + y1p) / 2.0d;
            double dsq = (dx * dx) + (dy * dy);
            if (dsq == 0.0d) {
                Log.w("PathParser", " Points are coincident");
                return;
            }
            // For a unit circle the centre is sqrt(1 - d²/4) from the chord midpoint, and s times
            // (dx,dy) has exactly that length. disc goes negative when the chord d exceeds 2,
            // meaning the radii cannot span the endpoints.
            double disc = (1.0d / dsq) - 0.25d;
            if (disc < 0.0d) {
                Log.w("PathParser", "Points are too far apart " + dsq);
                // Scales both radii so that the chord becomes just under 2 in unit space, then
                // retries. dsq 9 (d = 3) gives adjust ≈ 1.500008, and the new chord is about
                // 1.99999.
                float adjust = (float) (Math.sqrt(dsq) / 1.99999d);
                drawArc(pa, x0, y0, x1, y1, a * adjust, adjust * b, theta, isMoreThanHalf, isPositiveArc);
                return;
            }
            double s = Math.sqrt(disc);
            double sdx = s * dx;
            double sdy = s * dy;
            double cx;
            double cy;
            // Two centres fit the chord; the flags pick the side. Equal flags offset by (-sdy,
            // sdx), different flags by (sdy, -sdx).
            if (isMoreThanHalf == isPositiveArc) {
                cx = xm - sdy;
                cy = ym + sdx;
            } else {
                cx = xm + sdy;
                cy = ym - sdx;
            }
            double eta0 = Math.atan2(y0p - cy, x0p - cx);
            double sweep = Math.atan2(y1p - cy, x1p - cx) - eta0;
            // Wraps the sweep by a full turn so its sign matches isPositiveArc: a sweep of -π/2
            // with a positive arc becomes 3π/2.
            if (isPositiveArc != (sweep >= 0.0d)) {
                if (sweep > 0.0d) {
                    sweep -= 6.283185307179586d;
                } else {
                    sweep += 6.283185307179586d;
                }
            }
            // Scale the center back to the radii and rotate it into the path's coordinate system
            double scaledCx = cx * a;
            double scaledCy = cy * b;
            arcToBezier(pa, (scaledCx * cosTheta) - (scaledCy * sinTheta), (scaledCx * sinTheta) + (scaledCy * cosTheta), a, b, x0, y0, thetaD, eta0, sweep);
        }

        /**
         * Splits the sweep into segments of at most π/4, ceil(|sweep|·4/π), so a sweep of 3π/2
         * gives 6 segments. For each segment it evaluates the endpoint and derivative of the
         * rotated ellipse at the next angle. Both control points are placed along the tangents,
         * scaled by alpha = sin(Δ)·(sqrt(4 + 3·tan²(Δ/2)) - 1)/3. Each segment starts at the
         * previous one's endpoint and tangent, beginning from the absolute start point e1x, e1y.
         */
        private static void arcToBezier(Path p, double cx, double cy, double a, double b, double e1x, double e1y, double theta, double start, double sweep) {
            int segments = (int) Math.ceil(Math.abs((sweep * 4.0d) / Math.PI));
            double cos2 = Math.cos(theta);
            double sin2 = Math.sin(theta);
            double eta1 = start;
            double sinEta1 = Math.sin(start);
            double cosEta1 = Math.cos(start);
            // ep1 is the ellipse derivative at the start angle, the tangent direction used for the
            // first control point.
            double ep1x = (((-a) * cos2) * sinEta1) - (b * sin2) * cosEta1;
            double ep1y = ((-a) * sin2 * sinEta1) + (b * cos2 * cosEta1);
            double anglePerSegment = sweep / segments;
            int i = 0;
            double e1x2 = e1x;
            double e1y2 = e1y;
            while (i < segments) {
                double eta2 = eta1 + anglePerSegment;
                double sinEta2 = Math.sin(eta2);
                double cosEta2 = Math.cos(eta2);
                double e2x = (cx + ((a * cos2) * cosEta2)) - (b * sin2) * sinEta2;
                double e2y = (cy + (a * sin2 * cosEta2)) + (b * cos2 * sinEta2);
                double ep2x = ((-a) * cos2 * sinEta2) - (b * sin2) * cosEta2;
                double ep2y = ((-a) * sin2 * sinEta2) + (b * cos2 * cosEta2);
                double tanDiff2 = Math.tan((eta2 - eta1) / 2.0d);
                double alpha = (Math.sqrt(((3.0d * tanDiff2) * tanDiff2) + 4.0d) - 1.0d) * Math.sin(eta2 - eta1) / 3.0d;
                p.rLineTo(0.0f, 0.0f);
                p.cubicTo((float) (e1x2 + (ep1x * alpha)), (float) (e1y2 + (ep1y * alpha)), (float) (e2x - (ep2x * alpha)), (float) (e2y - (ep2y * alpha)), (float) e2x, (float) e2y);
                eta1 = eta2;
                e1x2 = e2x;
                e1y2 = e2y;
                ep1x = ep2x;
                ep1y = ep2y;
                i++;
            }
        }

        public static void toPath(PathNode[] pathNodes, Path pa) {
            // Pen state starts at zero rather than being read from pa, so a first relative command
            // is measured from the origin. lastType starts as 'm', so a leading S or T finds no
            // curve to reflect.
            float[] current = new float[6];
            char lastType = 'm';
            for (int i = 0; i < pathNodes.length; i++) {
                addCommand(pa, current, lastType, pathNodes[i].type, pathNodes[i].params);
                lastType = pathNodes[i].type;
            }
        }
    }

    /**
     * null gives null. end starts at 1 so the command letter at index 0 is not taken as a
     * boundary, and each chunk from one letter to the next is trimmed and parsed. For "M1 2L3 4z"
     * the loop yields "M1 2" and "L3 4" and exits with start at the final z. The check after the
     * loop adds that lone trailing letter with no arguments. An empty string gives an empty array.
     */
    public static PathNode[] parsePathData(String pathData) {
        if (pathData == null) {
            return null;
        }
        int start = 0;
        int end = 1;
        ArrayList<PathNode> list = new ArrayList();
        while (end < pathData.length()) {
            end = findCommandEnd(pathData, end);
            String s = pathData.substring(start, end).trim();
            if (s.length() > 0) {
                float[] val = parseFloatArgs(s);
                addNode(list, s.charAt(0), val);
            }
            start = end;
            end++;
        }
        // Handles a final one-character command the loop never reaches. When the string ends in
        // digits, start equals the length and nothing is added.
        if (end - start == 1 && start < pathData.length()) {
            addNode(list, pathData.charAt(start), new float[0]);
        }
        return (PathNode[]) list.toArray(new PathNode[list.size()]);
    }

    /**
     * Each node gets its own params array through the copy constructor, so editing the copy leaves
     * source untouched.
     */
    public static PathNode[] deepCopyNodes(PathNode[] source) {
        if (source == null) {
            return null;
        }
        PathNode[] copy = new PathNode[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = new PathNode(source[i]);
        }
        return copy;
    }

    /**
     * True only when both arrays are non-null and the same length, and each pair of nodes shares a
     * command letter and argument count. The values themselves may differ.
     */
    public static boolean canMorph(PathNode[] first, PathNode[] second) {
        if (first == null || second == null || first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            if (first[i].type != second[i].type || first[i].params.length != second[i].params.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overwrites target in place and reuses its arrays. target and each of its params arrays must
     * be at least as long as source's, which canMorph confirms.
     */
    public static void updateNodes(PathNode[] target, PathNode[] source) {
        for (int i = 0; i < source.length; i++) {
            target[i].type = source[i].type;
            for (int j = 0; j < source[i].params.length; j++) {
                target[i].params[j] = source[i].params[j];
            }
        }
    }

    // Returns the index of the next command letter; 'e' and 'E' are exponent markers, not commands.
    private static int findCommandEnd(String s, int start) {
        int i = start;
        while (i < s.length()) {
            char c = s.charAt(i);
            // (c - 65)·(c - 90) ≤ 0 holds exactly for 'A'..'Z', and likewise 97..122 for 'a'..'z'.
            if (((c - 65) * (c - 90) <= 0 || (c - 97) * (c - 122) <= 0) && c != 'e' && c != 'E') {
                return i;
            }
            i++;
        }
        return i;
    }

    private static void addNode(ArrayList<PathNode> list, char cmd, float[] val) {
        list.add(new PathNode(cmd, val));
    }

    /**
     * Close commands take no numbers. results is sized to the chunk length, an upper bound because
     * each number uses at least one character. Scanning starts at 1 to skip the command letter.
     * For "l-1-2.5.5" the pieces are "-1", "-2.5" and ".5". Text that Float.parseFloat rejects is
     * rethrown as a RuntimeException naming the chunk.
     */
    private static float[] parseFloatArgs(String s) {
        if (s.charAt(0) == 'z' || s.charAt(0) == 'Z') {
            return new float[0];
        }
        try {
            float[] results = new float[s.length()];
            int count = 0;
            int startPosition = 1;
            NumberSegmentResult endPosition = new NumberSegmentResult();
            int totalLength = s.length();
            while (startPosition < totalLength) {
                parseNumberSegment(s, startPosition, endPosition);
                int segmentEndPosition = endPosition.endPosition;
                // Back-to-back separators give an empty segment, which is skipped rather than
                // counted.
                if (startPosition < segmentEndPosition) {
                    count++;
                    results[count - 1] = Float.parseFloat(s.substring(startPosition, segmentEndPosition));
                }
                // A '-' or a second '.' both ends one number and begins the next, so the scan
                // resumes on it. Spaces and commas are skipped.
                if (endPosition.startsNextNumber) {
                    startPosition = segmentEndPosition;
                } else {
                    startPosition = segmentEndPosition + 1;
                }
            }
            return copyOfRange(results, 0, count);
        } catch (NumberFormatException e) {
            throw new RuntimeException("error in parsing \"" + s + "\"", e);
        }
    }

    /**
     * Finds the end of one number starting at start. A space or comma ends it. A '-' ends it
     * unless it is the first character or follows e/E, so "1e-3" stays whole. A second '.' ends it
     * as well. Every other character is accepted, and Float.parseFloat judges the result.
     */
    private static void parseNumberSegment(String s, int start, NumberSegmentResult result) {
        // The result object is reused across calls, so the flag must be cleared each time.
        result.startsNextNumber = false;
        boolean eSeen = false;
        boolean dotSeen = false;
        int nextStart = start;
        while (nextStart < s.length()) {
            boolean ws = false;
            switch (s.charAt(nextStart)) {
                case ' ' :
                case ',' :
                    eSeen = false;
                    ws = true;
                    break;
                case '-' :
                    if (nextStart == start || eSeen) {
                        eSeen = false;
                        break;
                    }
                    eSeen = false;
                    ws = true;
                    result.startsNextNumber = true;
                    break;
                case '.' :
                    if (dotSeen) {
                        eSeen = false;
                        ws = true;
                        result.startsNextNumber = true;
                        break;
                    }
                    eSeen = false;
                    dotSeen = true;
                    break;
                case 'E' :
                case 'e' :
                    eSeen = true;
                    break;
                default :
                    eSeen = false;
                    break;
            }
            if (ws) {
                break;
            }
            nextStart++;
        }
        result.endPosition = nextStart;
    }

    // End of a number segment; startsNextNumber is set when the terminating character begins the next number.
    static class NumberSegmentResult {
        int endPosition;
        boolean startsNextNumber;

        NumberSegmentResult() {
        }
    }
}
