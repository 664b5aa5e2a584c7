/*
 * Holds a vector path as parallel lists: element types, a flat list of points, and one count per
 * closed subpath. The addElement overloads append elements; move, scale, rotate, fillInRect and
 * fitInRect rewrite the points and keep the viewBox in step; removeRelativePoint and flatten
 * rewrite relative and curved elements as absolute points and line runs. The polygon operations
 * (clip, offset, hole removal) send each closed subpath to the static native methods, run one
 * operation and rebuild a new JBPath from the result. Elements carry different numbers of points,
 * so every walker keeps its own point cursor in step with typeList.
 */
package com.privodex.lib.engine;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class JBPath {

    /**
     * Passed as the miter limit by createOffsetPath(delta), and the starting value of each
     * instance's clipperFloatPrecision.
     */
    public static final float defaultClipperFloatPrecision = 10.0f;
    public static final float defaultPathJoinMiterLimit = 2.0f;
    public static final double defaultFlattenPrecision = 10.0;
    /**
     * Static, so a change affects flatten on every instance. flatten multiplies each curve's
     * control-polygon length by it to get the sample count: a length of 3.5 at 10.0 gives 35
     * samples plus the exact end point.
     */
    public static double flattenPrecision = defaultFlattenPrecision;

    static {
        // Runs once when the class is initialised. If the library cannot be loaded, the load
        // throws UnsatisfiedLinkError and none of the native methods can run.
        System.loadLibrary("JBPath");
    }

    /**
     * Sent to native code through pathClipTypeConverter as 0 or 1, not through ordinal().
     */
    public enum PathClipType {
        Intersection,
        Difference
    }

    /**
     * Sent through pathFillRuleConverter. Positive is declared before Negative but maps to 3, and
     * Negative maps to 2, so changing the declaration order does not change the numbers sent.
     */
    public enum PathFillRule {
        EvenOdd,
        NonZero,
        Positive,
        Negative
    }

    public enum PathJoinType {
        Square,
        Round,
        Miter
    }

    public enum PathEndType {
        Square,
        Round,
        Butt,
        Closed
    }

    public enum PathUtilOption {
        FloatPrecision
    }

    /**
     * Sent with every polygon written to and read from the native side, and to nativeOffsetPath.
     * The copy constructor does not carry it, and results built by getResultFromNative start from
     * the default again.
     */
    private float clipperFloatPrecision = defaultClipperFloatPrecision;

    /**
     * Object variables
     */
    private ArrayList<pathElementType> typeList =  null;
    /**
     * Flat list of all element points in typeList order. A QUAD_TO owns two entries and a CUBIC_TO
     * owns three, so point index i is not element index i.
     */
    private ArrayList<PointF> points = null;
    /**
     * One entry per CLOSE: the number of addElement calls (or, in flatten, output elements) since
     * the previous CLOSE. getPolygon reads these entries as point counts, which only holds when
     * every element carries one point, as after flatten.
     */
    private ArrayList<Integer> numberOfLine = null;
    /**
     * Number of CLOSE elements recorded. getNumberOfLineArray and setPathToNative use it as their
     * length, so elements after the last CLOSE are never sent to native code.
     */
    private int numberOfSubPath = 0;

    /**
     * Count for the subpath still open. CLOSE moves it into numberOfLine and resets it to zero.
     */
    private int tempNumberOfLineCounter = 0;
    PointF beginPoint = null;

    /**
     * Reference frame for move, scale(width, height), fillInRect and fitInRect. The plain
     * constructors leave it null, so call setViewBox before those methods.
     */
    private RectF viewBox;


    /**
     * Path element types
     */
    public enum pathElementType {
        /**
         * As createAndroidPath reads them, MOVE_TO, LINE_TO and their relative forms each use one
         * point, QUAD_TO two (control, end), CUBIC_TO three, CIRCLE_TO two (centre, then a point
         * whose x is the radius), and CIRCLE_R and CLOSE none.
         */
        NONE, MOVE_TO, RMOVE_TO, LINE_TO, RLINE_TO, QUAD_TO, RQUAD_TO, CUBIC_TO, RCUBIC_TO, CIRCLE_TO, CIRCLE_R, CLOSE
    }

    /**
     * Initialize object.
     */
    public JBPath() {
        // Empty path with no subpaths and a null viewBox.
        this.typeList = new ArrayList<pathElementType>();
        this.points = new ArrayList<PointF>();
        this.numberOfLine = new ArrayList<Integer>();
        this.numberOfSubPath = 0;
    }

    public JBPath(RectF rectF) {
        this.typeList = new ArrayList<pathElementType>();
        this.points = new ArrayList<PointF>();
        this.numberOfLine = new ArrayList<Integer>();
        this.numberOfSubPath = 0;

        // Corners go top-left, top-right, bottom-right, bottom-left, then CLOSE, so the path holds
        // one subpath with a count of 4 that matches its 4 points. The viewBox is not set.
        this.addElement(pathElementType.MOVE_TO, new PointF(rectF.left, rectF.top));
        this.addElement(pathElementType.LINE_TO, new PointF(rectF.right, rectF.top));
        this.addElement(pathElementType.LINE_TO, new PointF(rectF.right, rectF.bottom));
        this.addElement(pathElementType.LINE_TO, new PointF(rectF.left, rectF.bottom));
        this.addElement(pathElementType.CLOSE);
    }

    public JBPath(JBPath sp) {
        // ArrayList's copy constructor is shallow: the lists are new, but the PointF objects are
        // shared with sp. Editing a point in place therefore changes both paths. The transforms
        // here build new PointF objects instead.
        this.typeList = new ArrayList<pathElementType>(sp.getTypeList());
        this.points = new ArrayList<PointF>(sp.getPoints());
        this.numberOfLine = new ArrayList<Integer>(sp.getNumberOfLine());
        this.numberOfSubPath = sp.getNumberOfSubPath();
        this.viewBox = new RectF(sp.viewBox);
    }

    /**
     * FloatPrecision is the only option; it replaces this instance's clipperFloatPrecision.
     */
    public void setOption(PathUtilOption option, Number value) {
        switch (option) {
            case FloatPrecision:
                clipperFloatPrecision = value.floatValue();
                break;
        }
    }

    public void setViewBox(RectF viewBox) {
        // Stores a copy, so later edits to the caller's RectF do not move this path's frame.
        this.viewBox = new RectF(viewBox);
    }

    public RectF getViewBoxF() {
        // Returns a copy, so callers such as scale can edit it freely before assigning it back.
        return new RectF(this.viewBox);
    }

    /**
     * Create copy object
     *
     * @return
     */
    public JBPath copy() {
        return new JBPath(this);
    }

    /**
     * Returns the live list: changes to it change this path, and the copy constructor relies on
     * it.
     */
    public ArrayList<pathElementType> getTypeList() {
        return this.typeList;
    }

    public ArrayList<PointF> getPoints() {
        return this.points;
    }

    /**
     * Builds a float[size][2] with one row per point, x in column 0 and y in column 1. Curve
     * control points and circle radius entries are included like any other point.
     */
    public float[][] getPointsArray() {
        int[] dimensions = { this.points.size(), 2 };
        float[][] pointsArray = (float[][]) Array.newInstance(
                float.class, dimensions);

        for (int i=0; i<pointsArray.length; i++) {
            pointsArray[i][0] = this.points.get(i).x;
            pointsArray[i][1] = this.points.get(i).y;
        }

        return pointsArray;
    }

    public ArrayList<Integer> getNumberOfLine() {
        return this.numberOfLine;
    }

    public int[] getNumberOfLineArray() {
        // Sized by numberOfSubPath, so counts for an unclosed trailing subpath are left out.
        int[] numberOfLineArray = new int[this.numberOfSubPath];
        for (int i=0; i<numberOfLineArray.length; i++) {
            numberOfLineArray[i] = this.numberOfLine.get(i).intValue();
        }
        return numberOfLineArray;
    }

    public int getNumberOfSubPath() {
        return this.numberOfSubPath;
    }

    /**
     * Finds the subpath's start by summing the counts of the subpaths before it, then copies that
     * many x or y values. With counts [4, 3], subpath 1 starts at point 4 and returns points 4 to
     * 6.
     */
    public float[] getPolygon(boolean getX, int subPathNumber) {
        int iter = 0;

        for (int i=0; i<subPathNumber; i++) {
            iter += getNumberOfLine().get(i).intValue();
        }

        int polygonSize = getNumberOfLine().get(subPathNumber);
        float[] polygon = new float[polygonSize];
        for (int i=iter; i<iter+polygonSize; i++) {
            if (getX) {
                polygon[i-iter] = (this.points.get(i).x);
            } else {
                polygon[i-iter] = (this.points.get(i).y);
            }
        }

        return polygon;
    }

    /**
     * @param type for CLOSE
     */
    public void addElement(pathElementType type) {
        // Only CLOSE is handled; any other type passed here is ignored. The open counter becomes
        // this subpath's count and starts again from zero.
        if (type == pathElementType.CLOSE) {
            // type add
            typeList.add(type);
            // line
            numberOfLine.add(tempNumberOfLineCounter);
            tempNumberOfLineCounter = 0;
            // counter
            numberOfSubPath++;
            beginPoint = null;
        }
    }

    /**
     * @param type MOVE_TO, RMOVE_TO, LINE_TO, RLINE_TO, CIRCLE_TO, CLOSE
     * @param p1 arrived position
     */
    public void addElement(pathElementType type, PointF p1) {
        // The counter rises by one per call, and each call adds one point.
        if (type == pathElementType.CLOSE) {
            addElement(type);
        } else {
            // type add
            typeList.add(type);

            if (type == pathElementType.MOVE_TO) {
                beginPoint = p1;
            }

            // line counter
            tempNumberOfLineCounter++;
            // points add
            points.add(p1);
        }
    }

    /**
     * @param type QUAD_TO, RQUAD_TO
     * @param pointList points[0] = control point, points[1] = arrived position
     */
    public void addElement(pathElementType type, ArrayList<PointF> pointList) {
        // The counter rises once per call even though several points are added, so a QUAD_TO
        // counts as 1 but stores 2 points. Paths built this way need flatten before getPolygon or
        // the native operations.
        if (type == pathElementType.CLOSE) {
            addElement(type);
        } else {
            // type add
            typeList.add(type);

            // beginPoint check
            if (type == pathElementType.MOVE_TO) {
                beginPoint = points.get(0);
            }

            // line counter
            tempNumberOfLineCounter++;
            // points add
            for (PointF p : pointList) {
                points.add(p);
            }
        }
    }

    /**
     * Min/max over every stored point, including curve control points and circle radius entries.
     * The final int casts truncate toward zero, so a left of -2.7 becomes -2 and a right of 9.9
     * becomes 9. An empty path gives an all-zero Rect.
     */
    public Rect getBounds() {
        if (points.size() <= 0) {
            return new Rect(0, 0, 0, 0);
        } else {
            RectF rf = new RectF();
            rf.left = points.get(0).x;
            rf.right = points.get(0).x;
            rf.top = points.get(0).y;
            rf.bottom = points.get(0).y;

            for (int i=1; i<points.size(); i++) {
                PointF p = points.get(i);

                if (p.x < rf.left) {
                    rf.left = p.x;
                }
                if (p.x > rf.right) {
                    rf.right = p.x;
                }
                if (p.y < rf.top) {
                    rf.top = p.y;
                }
                if (p.y > rf.bottom) {
                    rf.bottom = p.y;
                }
            }
            return new Rect((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom);
        }
    }

    /**
     * Same scan as getBounds but kept in float; an empty path gives an all-zero RectF.
     */
    public RectF getBoundsF() {
        RectF rf;

        if (points.size() <= 0) {
            rf = new RectF(0, 0, 0, 0);
        } else {
            rf = new RectF();
            rf.left = points.get(0).x;
            rf.right = points.get(0).x;
            rf.top = points.get(0).y;
            rf.bottom = points.get(0).y;

            for (int i=1; i<points.size(); i++) {
                PointF p = points.get(i);

                if (p.x < rf.left) {
                    rf.left = p.x;
                }
                if (p.x > rf.right) {
                    rf.right = p.x;
                }
                if (p.y < rf.top) {
                    rf.top = p.y;
                }
                if (p.y > rf.bottom) {
                    rf.bottom = p.y;
                }
            }
        }

        return rf;
    }

    /**
     * Offsets the path with a negative delta equal to a tenth of its bounding diagonal (round
     * joins, miter limit 2) and takes the centre of the offset result's bounds. A 30 by 40
     * bounding box has a diagonal of 50, so the delta is -5. This goes through setPathToNative and
     * getResultFromNative, so it relies on closed, point-counted subpaths and clears the native
     * result.
     */
    public PointF getCenter() {
        PointF center;
        if (points.size() <= 0) {
            center = new PointF(0, 0);
        } else {

            RectF rf = getBoundsF();
            float w = rf.width();
            float h = rf.height();
            float d = (float) Math.sqrt((w * w) + (h * h));
            float f = d / 10;

            JBPath p = createOffsetPath(-f, PathJoinType.Round, PathEndType.Square, 2);
            RectF pRf = p.getBoundsF();

            center = new PointF(pRf.centerX(), pRf.centerY());

            // An empty offset result has all-zero bounds, and a degenerate one can give NaN or
            // infinite values. In either case the plain bounding-box centre is used.
            if (pRf.width() <= 0 || pRf.height() <= 0 ||
                    Float.isNaN(center.x) || Float.isNaN(center.y) ||
                    Float.isInfinite(center.x) || Float.isInfinite(center.y)) {
                center = new PointF(rf.centerX(), rf.centerY());
            }
        }
        return center;
    }

    /**
     * Get path is or is not RectF
     *
     * @param r is save value RectF
     * @return
     */
    public boolean isRect(RectF r) {
        // Treats all points as one closed ring, including the edge from the last point back to the
        // first. Any edge that is neither vertical nor horizontal fails at once. A rectangle needs
        // exactly three changes of edge direction after the first edge. The flag is set true for
        // horizontal edges. For (0,0),(10,0),(10,10),(0,10) the edges run H,V,H,V, giving 3
        // changes, so the result is true.
        if (points.size() <= 0) {
            return false;
        } else {
            boolean result = true;

            int lineCounter = 0;
            boolean isPrevLineVertical = false;
            boolean isCurLineVertical = false;

            PointF prevP, currentP;
            prevP = points.get(0);
            // The loop runs one step past the last index so that the closing edge back to
            // points[0] is tested.
            for (int i=1; i<points.size()+1; i++) {
                if (i == points.size()) {
                    currentP = points.get(0);
                } else {
                    currentP = points.get(i);
                }

                isCurLineVertical = false;

                // Equal x also covers a zero-length edge from a repeated point, which is treated
                // like a vertical edge. A single point gives only such an edge, counts 0 changes
                // and returns false.
                if (currentP.x == prevP.x) { // vertical
                    if (i == 1) {
                        isPrevLineVertical = false;
                    } else {
                        isCurLineVertical = false;
                    }
                } else {
                    if (currentP.y == prevP.y) { // horizontal
                        if (i == 1) {
                            isPrevLineVertical = true;
                        } else {
                            isCurLineVertical = true;
                        }
                    } else { // is not Rect
                        result = false;
                        break;
                    }
                }

                // The first edge only seeds isPrevLineVertical; changes are counted from the
                // second edge on.
                if (i != 1) {
                    if (isPrevLineVertical != isCurLineVertical) {
                        isPrevLineVertical = isCurLineVertical;
                        lineCounter++;
                    }
                }

                prevP = currentP;
            }

            if (lineCounter != 3) {
                result = false;
            }

            // When r is given, it receives the bounds of a rectangle or zeros otherwise; a null r
            // only skips this step.
            if (r != null) {
                if (result) {
                    RectF rectF = getBoundsF();
                    r.left = rectF.left;
                    r.top = rectF.top;
                    r.right = rectF.right;
                    r.bottom = rectF.bottom;
                } else {
                    r.left = 0;
                    r.top = 0;
                    r.right = 0;
                    r.bottom = 0;
                }
            }

            return result;
        }
    }

    /**
     * Get android Path object.
     *
     * @return android path object
     */
    public Path createAndroidPath() {
        // Replays typeList against points with one cursor. An empty list of either kind gives an
        // empty Path.
        Path p;

        if (typeList.size() <= 0 || points.size() <= 0) {
            p = new Path();
        } else {
            p = new Path();

            int iter = 0;
            for (pathElementType type : typeList) {
                switch (type) {
                    case MOVE_TO:
                        // Java evaluates arguments left to right, so points.get(iter).x and
                        // points.get(iter++).y read the same point before the cursor moves on.
                        // Each pair of calls in the cases below follows this pattern.
                        p.moveTo(points.get(iter).x, points.get(iter++).y);
                        break;
                    case RMOVE_TO:
                        p.rMoveTo(points.get(iter).x, points.get(iter++).y);
                        break;
                    case LINE_TO:
                        p.lineTo(points.get(iter).x, points.get(iter++).y);
                        break;
                    case RLINE_TO:
                        p.rLineTo(points.get(iter).x, points.get(iter++).y);
                        break;
                    case QUAD_TO:
                        p.quadTo(points.get(iter).x, points.get(iter++).y, points.get(iter).x, points.get(iter++).y);
                        break;
                    case RQUAD_TO:
                        p.rQuadTo(points.get(iter).x, points.get(iter++).y, points.get(iter).x, points.get(iter++).y);
                        break;
                    case CUBIC_TO:
                        p.cubicTo(points.get(iter).x, points.get(iter++).y, points.get(iter).x, points.get(iter++).y, points.get(iter).x, points.get(iter++).y);
                        break;
                    case RCUBIC_TO:
                        p.rCubicTo(points.get(iter).x, points.get(iter++).y, points.get(iter).x, points.get(iter++).y, points.get(iter).x, points.get(iter++).y);
                        break;
                    case CIRCLE_TO:
                        // The centre comes from one point and the radius from the x of the next,
                        // so a CIRCLE_TO advances the cursor by two. Path.addCircle adds its own
                        // closed contour.
                        p.addCircle(points.get(iter).x, points.get(iter++).y, points.get(iter++).x, Path.Direction.CW);
                        break;
                    case CIRCLE_R:
                        break;
                    case CLOSE:
                        p.close();
                        break;
                }
            }
        }

        return p;
    }

    // 다항식 함수의 비례식 계산
    protected final static double bezierPoint(double tValue, double sPointValue, double ec1PointValue, double ec2PointValue, double ePointValue) {
        double result = 0;

        double p1 = 1;
        double p2 = 3 * ec1PointValue;
        double p3 = 3 * ec2PointValue;
        double p4 = ePointValue;

        double k1 = -sPointValue + p2 + -p3 + p4;
        double k2 = 3 * sPointValue + -2 * p2 + p3;
        double k3 = -3 * sPointValue + p2;
        double k4 = sPointValue;

        result = k1 * tValue * tValue * tValue + k2 * tValue * tValue + k3 * tValue + k4 * p1;

        return result;
    }

    /**
     * Quadratic Bezier in Bernstein form: (1−t)²·s + 2(1−t)t·c + t²·e. With s = 0, c = 10 and e =
     * 0, t = 0.5 gives 0 + 5 + 0 = 5.
     */
    protected final static double qudraticPoint(double tValue, double sPointValue, double cPointValue, double ePointValue) {
        double result = 0;

        double m01 = Math.pow((1-tValue), 2) * sPointValue;
        double m1 = cPointValue * 2 * (1 - tValue) * tValue;
        double m2 = Math.pow(tValue, 2) * ePointValue;

        result = m01 + m1 + m2;
        return result;
    }

    /**
     * Euclidean distance in double precision.
     */
    protected final static double getDistance(PointF p0, PointF p1) {
        return Math.sqrt(Math.pow((p0.x - p1.x), 2) + Math.pow((p0.y - p1.y), 2));
    }

    /**
     * Rewrites relative elements as absolute ones in place and returns this. Element count and
     * numberOfLine are unchanged, since each element keeps its type family and point count. The
     * running point starts at (0,0) and CLOSE does not reset it. Example: MOVE_TO(10,10),
     * RLINE_TO(5,0) becomes LINE_TO(15,10).
     */
    public JBPath removeRelativePoint() {
        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        } else {
            ArrayList<pathElementType> tempTypeList = new ArrayList<pathElementType>();
            ArrayList<PointF> tempPoints = new ArrayList<PointF>();
            int iter = 0;

            PointF absPrevPoint = new PointF();
            PointF absCurrentPoint = new PointF();

            for (int i=0; i<typeList.size(); i++) {
                pathElementType type = typeList.get(i);

                switch (type) {
                    case MOVE_TO:
                    case LINE_TO:
                        tempTypeList.add(type);
                        tempPoints.add(points.get(iter));

                        absPrevPoint = points.get(iter++);
                        break;
                    case RMOVE_TO:
                    case RLINE_TO:
                        if (type == pathElementType.RMOVE_TO) {
                            tempTypeList.add(pathElementType.MOVE_TO);
                        } else {
                            tempTypeList.add(pathElementType.LINE_TO);
                        }
                        float absX = absPrevPoint.x + points.get(iter).x;
                        float absY = absPrevPoint.y + points.get(iter).y;
                        absCurrentPoint = new PointF(absX, absY);
                        tempPoints.add(absCurrentPoint);

                        absPrevPoint = absCurrentPoint;
                        iter++;
                        break;
                    case QUAD_TO:
                        tempTypeList.add(type);
                        tempPoints.add(points.get(iter));
                        tempPoints.add(points.get(iter + 1));

                        absPrevPoint = points.get(iter + 1);
                        iter += 2;
                        break;
                    case RQUAD_TO:
                        tempTypeList.add(pathElementType.QUAD_TO);

                        // The running point moves after each converted point, so the end point is
                        // offset from the converted control point, not from the curve's start.
                        for (int j=0; j<2; j++) {
                            absX = absPrevPoint.x + points.get(iter + j).x;
                            absY = absPrevPoint.y + points.get(iter + j).y;
                            absCurrentPoint = new PointF(absX, absY);
                            tempPoints.add(absCurrentPoint);

                            absPrevPoint = absCurrentPoint;
                        }
                        iter += 2;
                        break;
                    case CUBIC_TO:
                        tempTypeList.add(type);
                        tempPoints.add(points.get(iter));
                        tempPoints.add(points.get(iter + 1));
                        tempPoints.add(points.get(iter + 2));

                        absPrevPoint = points.get(iter + 2);
                        iter += 3;
                        break;
                    case RCUBIC_TO:
                        tempTypeList.add(pathElementType.CUBIC_TO);

                        for (int j=0; j<3; j++) {
                            absX = absPrevPoint.x + points.get(iter + j).x;
                            absY = absPrevPoint.y + points.get(iter + j).y;
                            absCurrentPoint = new PointF(absX, absY);
                            tempPoints.add(absCurrentPoint);

                            absPrevPoint = absCurrentPoint;
                        }
                        iter += 3;
                        break;
                    case CIRCLE_R:
                    case CIRCLE_TO:
                        tempTypeList.add(type);
                        tempPoints.add(points.get(iter));

                        // Circle entries are copied unchanged, and their point becomes the base
                        // for any later relative element.
                        absPrevPoint = points.get(iter++);
                        break;
                    case CLOSE:
                        tempTypeList.add(type);
                        break;
                }
            } // end for: typeList

            typeList = tempTypeList;
            points = tempPoints;
        } // for points.size() check
        return this;
    }

    /**
     * Rebuilds numberOfLine while converting each curve into LINE_TO samples, so afterwards every
     * element carries one point and the counts equal point counts, which getPolygon and the native
     * operations need. Each curve reads its start from the point before the cursor, so a path must
     * not begin with a curve. Relative types have no case here, so convert them with
     * removeRelativePoint first.
     */
    public JBPath flatten() {
        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        } else {
            numberOfSubPath = 0;
            tempNumberOfLineCounter = 0;
            numberOfLine = new ArrayList<Integer>();

            ArrayList<pathElementType> tempTypeList = new ArrayList<pathElementType>();
            ArrayList<PointF> tempPoints = new ArrayList<PointF>();
            int iter = 0;

            for (pathElementType type : typeList) {
                switch (type) {
                    case MOVE_TO:
                    case LINE_TO:
                        tempNumberOfLineCounter++;
                        tempTypeList.add(type);
                        tempPoints.add(points.get(iter++));
                        break;
                    case QUAD_TO:
                        double length = 0;
                        // Length of the control polygon start→control→end, times flattenPrecision.
                        // For (0,0),(3,4),(6,0) that is (5 + 5) × 10 = 100, giving samples at t =
                        // 0, 0.01 … 0.99. A fractional length rounds up: 12.3 gives 13 samples.
                        // The first sample repeats the start point.
                        for (int i=iter-1; i<iter+1; i++) {
                            length = length + getDistance(points.get(i), points.get(i+1));
                        }
                        length *= flattenPrecision;

                        for (int i=0; i<length; i++) {
                            tempNumberOfLineCounter++;
                            double pointX = qudraticPoint((double) i / length, points.get(iter-1).x, points.get(iter).x, points.get(iter + 1).x);
                            double pointY = qudraticPoint((double) i / length, points.get(iter-1).y, points.get(iter).y, points.get(iter + 1).y);

                            tempTypeList.add(pathElementType.LINE_TO);
                            tempPoints.add(new PointF((float) pointX, (float) pointY));
                        }
                        // The exact end point is appended after sampling, so the run always ends
                        // where the curve did.
                        double closeX = points.get(iter + 1).x;
                        double closeY = points.get(iter + 1).y;
                        tempNumberOfLineCounter++;
                        tempTypeList.add(pathElementType.LINE_TO);
                        tempPoints.add(new PointF((float) closeX, (float) closeY));
                        iter += 2;
                        break;
                    case CUBIC_TO:
                        length = 0;
                        // Same sampling over the three control-polygon edges of a cubic.
                        for (int i=iter-1; i<iter+2; i++) {
                            length = length + getDistance(points.get(i), points.get(i+1));
                        }
                        length *= flattenPrecision;

                        for (int i=0; i<length; i++) {
                            tempNumberOfLineCounter++;
                            double pointX = bezierPoint((double) i / length, points.get(iter-1).x, points.get(iter).x, points.get(iter + 1).x, points.get(iter + 2).x);
                            double pointY = bezierPoint((double) i / length, points.get(iter-1).y, points.get(iter).y, points.get(iter + 1).y, points.get(iter + 2).y);

                            tempTypeList.add(pathElementType.LINE_TO);
                            tempPoints.add(new PointF((float) pointX, (float) pointY));
                        }
                        closeX = points.get(iter + 2).x;
                        closeY = points.get(iter + 2).y;
                        tempNumberOfLineCounter++;
                        tempTypeList.add(pathElementType.LINE_TO);
                        tempPoints.add(new PointF((float) closeX, (float) closeY));
                        iter += 3;
                        break;
                    // Circle entries are passed through with one point each and are not sampled.
                    case CIRCLE_TO:
                    case CIRCLE_R:
                        tempNumberOfLineCounter++;
                        tempTypeList.add(type);
                        tempPoints.add(points.get(iter++));
                        break;
                    case CLOSE:
                        // Each CLOSE records the point count of its subpath, which now matches the
                        // LINE_TO and MOVE_TO entries since the previous CLOSE.
                        numberOfLine.add(tempNumberOfLineCounter);
                        tempNumberOfLineCounter = 0;
                        numberOfSubPath++;
                        tempTypeList.add(type);
                        break;
                }
            } // end for: typeList

            typeList = tempTypeList;
            points = tempPoints;
        } // for points.size() check
        return this;
    }

    /**
     * Translates the points and the viewBox by (x, y). A point is left unshifted when the type at
     * the same index in typeList is CIRCLE_R. viewBox must be non-null here.
     */
    public JBPath move(float x, float y) {
        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        } else {
            ArrayList<PointF> tempPoints = new ArrayList<PointF>();

            for (int i=0; i<points.size(); i++) {
                if (typeList.size() > i && typeList.get(i) == pathElementType.CIRCLE_R) {
                    tempPoints.add(points.get(i));
                } else {
                    PointF currentPoint = points.get(i);
                    PointF movedPoint = new PointF();
                    movedPoint.x = currentPoint.x + x;
                    movedPoint.y = currentPoint.y + y;
                    tempPoints.add(movedPoint);
                }
            }

            points = tempPoints;
            // Shifting the viewBox along with the points keeps it centred on the shape, which
            // scale(width, height) needs because it scales about the viewBox centre.
            viewBox.left += x;
            viewBox.top += y;
            viewBox.right += x;
            viewBox.bottom += y;
        } // for points.size() check
        return this;
    }

    /**
     * Scales about the viewBox centre so the viewBox becomes width × height. Example: a viewBox of
     * (0,0,100,50) with width 200 and height 50 gives ratios 2 and 1 and centre (50,25); the point
     * (100,50) maps to (150,50) and the viewBox becomes (−50,0,150,50). A zero-width or
     * zero-height viewBox makes the ratio infinite or NaN.
     */
    public JBPath scale(float width, float height) {
        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        } else {
            RectF rectF = getViewBoxF();

            float wRatio = width / rectF.width();
            float hRatio = height / rectF.height();

            float wAnc = rectF.width() * wRatio / 2;
            float hAnc = rectF.height() * hRatio / 2;

            float centerX = rectF.centerX();
            float centerY = rectF.centerY();

            ArrayList<PointF> tempPoints = new ArrayList<PointF>();

            for (int i=0; i<points.size(); i++) {
                // Entries at a CIRCLE_R index are treated as sizes and multiplied by the ratios
                // without the centre offset.
                if (typeList.size() > i && typeList.get(i) == pathElementType.CIRCLE_R) {
                    PointF currentPoint = points.get(i);
                    PointF scaledPoints = new PointF();

                    scaledPoints.x = currentPoint.x * wRatio;
                    scaledPoints.y = currentPoint.y * hRatio;

                    tempPoints.add(scaledPoints);
                } else {
                    PointF currentPoint = points.get(i);
                    PointF scaledPoints = new PointF();

                    scaledPoints.x = (currentPoint.x - centerX) * wRatio + centerX;
                    scaledPoints.y = (currentPoint.y - centerY) * hRatio + centerY;

                    tempPoints.add(scaledPoints);
                }
            } // end for: points

            points = tempPoints;
            rectF.left = centerX - wAnc;
            rectF.top = centerY - hAnc;
            rectF.right = centerX + wAnc;
            rectF.bottom = centerY + hAnc;
            viewBox = rectF;
        } // for points.size() check
        return this;
    }


    /**
     * Maps preRect onto scaledRect: x' = (x − pre.left) × sW / pW + scaled.left, written as a
     * double division. When x equals pre.left, pW / 0 is infinity and sW / infinity is 0, so the
     * point still lands on scaled.left. Example: pre (0,0,10,10) and scaled (100,100,120,140) send
     * (5,5) to (110,120).
     */
    public JBPath scale(RectF preRect, RectF scaledRect) {
        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        } else {
            float sWidth = scaledRect.width();
            float sHeight = scaledRect.height();

            float pWidth = preRect.width();
            float pHeight = preRect.height();

            float wRatio = scaledRect.width() / preRect.width();

            ArrayList<PointF> tempPoints = new ArrayList<PointF>();

            for (int i=0; i<points.size(); i++) {
                if (typeList.size() > i && typeList.get(i) == pathElementType.CIRCLE_R) {
                    PointF currentPoint = points.get(i);
                    PointF scaledPoints = new PointF();

                    // CIRCLE_R entries use the width ratio on both axes, so a radius stays a
                    // single size.
                    scaledPoints.x = currentPoint.x * wRatio;
                    scaledPoints.y = currentPoint.y * wRatio;

                    tempPoints.add(scaledPoints);
                } else {
                    PointF currentPoint = points.get(i);
                    PointF scaledPoints = new PointF();

                    scaledPoints.x = sWidth / (pWidth / (currentPoint.x - preRect.left)) + scaledRect.left;
                    scaledPoints.y = sHeight / (pHeight / (currentPoint.y - preRect.top)) + scaledRect.top;

                    tempPoints.add(scaledPoints);
                }
            } // end for: points

            points = tempPoints;

            viewBox = new RectF(scaledRect.left, scaledRect.top, scaledRect.right, scaledRect.bottom);
        } // for points.size() check
        return this;
    }


    /**
     * Rotates every point except CIRCLE_R sizes about getCenter() by degree degrees, keeping its
     * distance to the center.
     * The center comes from the native offset and so replaces the native state.
     */
    public JBPath rotate(float degree) {
        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        } else {
            // Computed once before the loop so every point turns about the same centre.
            PointF center = getCenter();
            ArrayList<PointF> tempPoints = new ArrayList<PointF>();

            for (int i=0; i<points.size(); i++) {
                if (typeList.size() > i && typeList.get(i) == pathElementType.CIRCLE_R) {
                    tempPoints.add(points.get(i));
                } else {
                    PointF currentPoint = points.get(i);

                    float dist = (float) JBMath.getDistanceBetween(center, currentPoint);
                    float deg = (float) JBMath.getDegreeBetween(center, currentPoint);

                    // The angle is converted with Math.toRadians before being added to the value
                    // JBMath returns.
                    PointF rotatedPoint = JBMath.getPointFrom(center, dist, deg + Math.toRadians(degree));

                    tempPoints.add(rotatedPoint);
                }
            }

            points = tempPoints;
        } // for points.size() check
        return this;
    }

    public PointF getFillInRectRatio(RectF originRect, RectF targetRect) {
        // Per-axis ratio of origin size to target size; an origin 200 wide and a target 100 wide
        // give rX = 2.
        float rX = originRect.width() / targetRect.width();
        float rY = originRect.height() / targetRect.height();
        return new PointF(rX, rY);
    }

    /**
     * Stretches the viewBox to exactly fill targetRect, so the aspect ratio can change. Moving
     * first matters: scale works about the viewBox centre, so that centre must already sit on the
     * target's centre. Example: viewBox (0,0,10,10) and target (100,100,140,120) move by (115,105)
     * to (115,105,125,115), then scale to (100,100,140,120).
     */
    public JBPath fillInRect(RectF targetRect) {
        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        } else {
            RectF pathRect = getViewBoxF();
            move(-pathRect.centerX() + targetRect.centerX(), -pathRect.centerY() + targetRect.centerY());
            scale(targetRect.width(), targetRect.height());
        } // for points.size() check
        return this;
    }

    /**
     * Scales uniformly by the smaller of the two ratios and centres the result in targetRect.
     * Example: a viewBox of 100×50 and a target of 200×200 give ratios 2 and 4. The height is set
     * to 50 × 2 = 100 and the width stays 200, so the result is 200×100.
     */
    public JBPath fitInRect(RectF targetRect) {
        if (typeList.size() <= 0 || points.size() <= 0) {
            return this;
        } else {
            RectF pathRect = getViewBoxF();

            float wRatio = (targetRect.right - targetRect.left) / (pathRect.right - pathRect.left);
            float hRatio = (targetRect.bottom - targetRect.top) / (pathRect.bottom - pathRect.top);

            float targetWidth = targetRect.right - targetRect.left;
            float targetHeight = targetRect.bottom - targetRect.top;
            float pathWidth = targetWidth;
            float pathHeight = targetHeight;

            if (wRatio > hRatio) {
                pathWidth = (pathRect.right - pathRect.left) * hRatio;
            } else {
                pathHeight = (pathRect.bottom - pathRect.top) * wRatio;
            }

            // Moves the viewBox center onto the target's center; the scale then runs about it.
            move(-pathRect.centerX() + targetRect.centerX(), -pathRect.centerY() + targetRect.centerY());
            scale(pathWidth, pathHeight);
        } // for points.size() check
        return this;
    }

    /**
     * JBPath clipper library functions
     */
    public JBPath createClippedPath(JBPath otherPath) {
        // Defaults to an intersection with the even-odd rule for both inputs.
        return createClippedPath(otherPath, PathClipType.Intersection, PathFillRule.EvenOdd, PathFillRule.EvenOdd);
    }

    /**
     * Call order matters: this path is loaded as the target set, otherPath as the other set, then
     * the clip runs, and getResultFromNative reads and clears the result. Both paths need closed
     * subpaths whose counts equal their point counts, as after flatten.
     */
    public JBPath createClippedPath(JBPath otherPath, PathClipType clipType, PathFillRule fillRule1, PathFillRule fillRule2) {
        setPathToNative(true, this);
        setPathToNative(false, otherPath);

        nativeClipPath(pathClipTypeConverter(clipType), pathFillRuleConverter(fillRule1), pathFillRuleConverter(fillRule2));

        return getResultFromNative();
    }

    /**
     * Only the target set is loaded; the result comes back as a new path with closed polygons.
     */
    public JBPath createHoleRemovedPath() {
        setPathToNative(true, this);

        nativeRemoveHoleFromPath();

        return getResultFromNative();
    }

    /**
     * Uses miter joins and square ends, and passes defaultClipperFloatPrecision (10) as the miter
     * limit.
     */
    public JBPath createOffsetPath(float delta) {
        return createOffsetPath(delta, PathJoinType.Miter, PathEndType.Square, defaultClipperFloatPrecision);
    }

    /**
     * This instance's clipperFloatPrecision is passed to the offset as well as to the polygon
     * transfers.
     */
    public JBPath createOffsetPath(float delta, PathJoinType joinType, PathEndType endType, float miterLimit) {
        setPathToNative(true, this);
        nativeOffsetPath(delta, pathJoinTypeConverter(joinType), pathEndTypeConverter(endType), miterLimit, clipperFloatPrecision);
        return getResultFromNative();
    }


    /**
     * Rounds every corner of the point ring into a single closed subpath. The radius is capped at
     * half the shorter side of the bounds: bounds of 40×20 cap a radius of 15 to 10. Iteration i
     * handles the corner at point i+1, wrapping so that with 4 points, i = 3 uses points 3, 0 and
     * 1. A radius of 0 or less returns a copy.
     */
    public JBPath createRoundedPathWithRadius(float radius) {
        float r = radius;

        RectF rect = this.getBoundsF();
        float w = rect.width() > rect.height() ? rect.height() : rect.width();
        float mR = w / 2;

        if (r > mR) {
            r = mR;
        }

        if (r > 0) {
            JBPath path = new JBPath();

            for (int i=0; i<points.size(); i++) {
                int currentPointNum = i;
                int nextPointNum = (currentPointNum + 1 == points.size()) ? 0 : currentPointNum + 1;
                int nextNextPointNum = (nextPointNum + 1 == points.size()) ? 0 : nextPointNum + 1;

                PointF currentPoint = points.get(currentPointNum);
                PointF nextPoint = points.get(nextPointNum);
                PointF nextNextPoint = points.get(nextNextPointNum);

                // Both cut points are measured from the corner point nextPoint, one toward each
                // neighbour; the corner point itself is not emitted.
                PointF p1 = JBMath.getPointOnLineWithDistance(nextPoint, currentPoint, r);
                PointF p2 = JBMath.getPointOnLineWithDistance(nextPoint, nextNextPoint, r);

                if (i == 0) {
                    path.addElement(pathElementType.MOVE_TO, p1);
                } else {
                    path.addElement(pathElementType.LINE_TO, p1);
                }

                ArrayList<PointF> cubicPs = JBMath.makeCubicRoundPoints(p1, p2);

                ArrayList<PointF> elementPs = new ArrayList<PointF>();
                // Elements 1 to 3 of makeCubicRoundPoints become the CUBIC_TO points; the curve
                // starts from p1, added just before. Each CUBIC_TO counts as one in numberOfLine,
                // so flatten the result before native operations.
                elementPs.add(cubicPs.get(1));
                elementPs.add(cubicPs.get(2));
                elementPs.add(cubicPs.get(3));

                path.addElement(pathElementType.CUBIC_TO, elementPs);
            }

            path.addElement(pathElementType.CLOSE);

            return path;
        } else {
            return new JBPath(this);
        }
    }

    /**
     * Like the one-argument version, but only indices in roundingCorners are rounded, and index i
     * names the corner at point i+1. Other indices emit their current point followed by a LINE_TO
     * to the next point. Each index is found by a linear search of the array.
     */
    public JBPath createRoundedPathWithRadius(float radius, int[] roundingCorners) {
        float r = radius;

        RectF rect = this.getBoundsF();
        float w = rect.width() > rect.height() ? rect.height() : rect.width();
        float mR = w / 2;

        if (r > mR) {
            r = mR;
        }

        if (r > 0 && points.size() >= 1) {
            JBPath path = new JBPath();

            for (int i=0; i<points.size(); i++) {
                boolean isRoundingCorner = false;
                for (int j=0; j<roundingCorners.length; j++) {
                    if (i == roundingCorners[j]) {
                        isRoundingCorner = true;
                        break;
                    }
                }

                int currentPointNum = i;
                int nextPointNum = (currentPointNum + 1 == points.size()) ? 0 : currentPointNum + 1;
                int nextNextPointNum = (nextPointNum + 1 == points.size()) ? 0 : nextPointNum + 1;

                PointF currentPoint = points.get(currentPointNum);
                PointF nextPoint = points.get(nextPointNum);
                PointF nextNextPoint = points.get(nextNextPointNum);

                PointF p1 = JBMath.getPointOnLineWithDistance(nextPoint, currentPoint, r);
                PointF p2 = JBMath.getPointOnLineWithDistance(nextPoint, nextNextPoint, r);

                if (isRoundingCorner) {
                    if (i == 0) {
                        path.addElement(pathElementType.MOVE_TO, p1);
                    } else {
                        path.addElement(pathElementType.LINE_TO, p1);
                    }

                    ArrayList<PointF> cubicPs = JBMath.makeCubicRoundPoints(p1, p2);

                    ArrayList<PointF> elementPs = new ArrayList<PointF>();
                    elementPs.add(cubicPs.get(1));
                    elementPs.add(cubicPs.get(2));
                    elementPs.add(cubicPs.get(3));

                    path.addElement(pathElementType.CUBIC_TO, elementPs);
                } else {
                    if (i == 0) {
                        path.addElement(pathElementType.MOVE_TO, currentPoint);
                    } else {
                        path.addElement(pathElementType.LINE_TO, currentPoint);
                    }
                    path.addElement(pathElementType.LINE_TO, nextPoint);
                }
            }

            path.addElement(pathElementType.CLOSE);

            return path;
        } else {
            return new JBPath(this);
        }
    }

    /**
     * r = round / 2 goes to JBMath.getPointOnLine for both cut points, with no cap from the
     * bounds. Each corner point becomes the control point of a QUAD_TO ending at p2.
     */
    public JBPath createRoundedPath(float round) {
        float r = round / 2;

        if (r > 0 && points.size() >= 1) {
            JBPath path = new JBPath();

            for (int i=0; i<points.size(); i++) {
                int currentPointNum = i;
                int nextPointNum = (currentPointNum + 1 == points.size()) ? 0 : currentPointNum + 1;
                int nextNextPointNum = (nextPointNum + 1 == points.size()) ? 0 : nextPointNum + 1;

                PointF currentPoint = points.get(currentPointNum);
                PointF nextPoint = points.get(nextPointNum);
                PointF nextNextPoint = points.get(nextNextPointNum);

                PointF p1 = JBMath.getPointOnLine(nextPoint, currentPoint, r);
                PointF p2 = JBMath.getPointOnLine(nextPoint, nextNextPoint, r);

                if (i == 0) {
                    path.addElement(pathElementType.MOVE_TO, p1);
                } else {
                    path.addElement(pathElementType.LINE_TO, p1);
                }

                ArrayList<PointF> ps = new ArrayList<PointF>();
                ps.add(nextPoint);
                ps.add(p2);

                path.addElement(pathElementType.QUAD_TO, ps);
            }

            path.addElement(pathElementType.CLOSE);

            return path;
        } else {
            return new JBPath(this);
        }
    }

    /**
     * Only indices in roundingPoint get a QUAD_TO. Others emit a MOVE_TO only for index 0, then a
     * LINE_TO to the next point.
     */
    public JBPath createRoundedPath(float round, ArrayList<Integer> roundingPoint) {
        float r = round / 2;

        if (r > 0 && points.size() >= 1) {
            JBPath path = new JBPath();

            for (int i=0; i<points.size(); i++) {

                boolean isRoundingPoint = false;

                for (int j=0; j<roundingPoint.size(); j++) {
                    if (i == roundingPoint.get(j).intValue()) {
                        isRoundingPoint = true;
                        break;
                    }
                }

                int currentPointNum = i;
                int nextPointNum = (currentPointNum + 1 == points.size()) ? 0 : currentPointNum + 1;
                int nextNextPointNum = (nextPointNum + 1 == points.size()) ? 0 : nextPointNum + 1;

                PointF currentPoint = points.get(currentPointNum);
                PointF nextPoint = points.get(nextPointNum);
                PointF nextNextPoint = points.get(nextNextPointNum);

                PointF p1 = JBMath.getPointOnLine(nextPoint, currentPoint, r);
                PointF p2 = JBMath.getPointOnLine(nextPoint, nextNextPoint, r);

                if (isRoundingPoint) {
                    if (i == 0) {
                        path.addElement(pathElementType.MOVE_TO, p1);
                    } else {
                        path.addElement(pathElementType.LINE_TO, p1);
                    }

                    ArrayList<PointF> ps = new ArrayList<PointF>();
                    ps.add(nextPoint);
                    ps.add(p2);

                    path.addElement(pathElementType.QUAD_TO, ps);
                } else {
                    if (i == 0) {
                        path.addElement(pathElementType.MOVE_TO, currentPoint);
                    }
                    path.addElement(pathElementType.LINE_TO, nextPoint);
                }
            }

            path.addElement(pathElementType.CLOSE);

            return path;
        } else {
            return new JBPath(this);
        }
    }

    /**
     * Linear scan that stops at the first match and returns false for an empty list.
     */
    public static boolean arrayContainsInt(ArrayList<Integer> array, int value) {
        boolean isContains = false;

        for (int i=0; i<array.size(); i++) {
            if (value == array.get(i).intValue()) {
                isContains = true;
                break;
            }
        }

        return isContains;
    }


    /**
     * Rounds listed points with fixed fractions, and unlisted points with r only when neither
     * neighbour is listed. There is no check on r or on the point count: an empty path still gets
     * a CLOSE, so the result has one subpath with a count of 0.
     */
    public JBPath createRoundedPathForCurve(float round, ArrayList<Integer> roundingPoint) {
        float r = round / 2;

        JBPath path = new JBPath();

        for (int i=0; i<points.size(); i++) {
            boolean isRoundingPoint = arrayContainsInt(roundingPoint, i);

            int currentPointNum = i;
            int prevPointNum = (currentPointNum - 1 < 0) ? points.size() - 1 : currentPointNum - 1;
            int nextPointNum = (currentPointNum + 1 == points.size()) ? 0 : currentPointNum + 1;
            int nextNextPointNum = (nextPointNum + 1 == points.size()) ? 0 : nextPointNum + 1;

            PointF currentPoint = points.get(currentPointNum);
            PointF nextPoint = points.get(nextPointNum);
            PointF nextNextPoint = points.get(nextNextPointNum);

            if (isRoundingPoint) {
                // pr is 0.48 when the previous index is also listed and 0.98 otherwise. nr is 0.98
                // when neither next nor next-next is listed, 0.48 when next is listed, and 0.0
                // when only next-next is. With the list {1,2}, i = 1 gets pr = 0.98 and nr = 0.48.
                float pr = (arrayContainsInt(roundingPoint, prevPointNum)) ? 0.48f : 0.98f;
                float nr = (!arrayContainsInt(roundingPoint, nextPointNum) && !arrayContainsInt(roundingPoint, nextNextPointNum)) ? 0.98f :
                        (arrayContainsInt(roundingPoint, nextPointNum)) ? 0.48f : 0.0f;

                PointF p1 = JBMath.getPointOnLine(nextPoint, currentPoint, pr);
                PointF p2 = JBMath.getPointOnLine(nextPoint, nextNextPoint, nr);

                if (i == 0) {
                    path.addElement(pathElementType.MOVE_TO, p1);
                } else {
                    path.addElement(pathElementType.LINE_TO, p1);
                }

                ArrayList<PointF> ps = new ArrayList<PointF>();
                ps.add(nextPoint);
                ps.add(p2);

                path.addElement(pathElementType.QUAD_TO, ps);
            } else {
                boolean isNextPointRoundingPoint = arrayContainsInt(roundingPoint, nextPointNum);
                boolean isPrevPointRoundingPoint = arrayContainsInt(roundingPoint, prevPointNum);

                // The points.size() test always holds inside this loop; the deciding conditions
                // are r > 0 and two unlisted neighbours.
                if (r > 0 && points.size() >= 1 && !isNextPointRoundingPoint && !isPrevPointRoundingPoint) {
                    PointF p1 = JBMath.getPointOnLine(nextPoint, currentPoint, r);
                    PointF p2 = JBMath.getPointOnLine(nextPoint, nextNextPoint, r);

                    if (i == 0) {
                        path.addElement(pathElementType.MOVE_TO, p1);
                    } else {
                        path.addElement(pathElementType.LINE_TO, p1);
                    }

                    ArrayList<PointF> ps = new ArrayList<PointF>();
                    ps.add(nextPoint);
                    ps.add(p2);

                    path.addElement(pathElementType.QUAD_TO, ps);
                } else {
                    if (i == 0) {
                        path.addElement(pathElementType.MOVE_TO, currentPoint);
                    }
                    path.addElement(pathElementType.LINE_TO, nextPoint);
                }
            }
        }

        path.addElement(pathElementType.CLOSE);

        return path;
    }

    /**
     * Native Methods
     */
    private static native void nativeAddPolygon(boolean isTarget, float[] polygonX, float[] polygonY, float clipperFloatPrecision);
    /**
     * All native methods are static, so any state on the native side belongs to no single
     * instance. Each operation must run as add polygons, operate, read the result, clear, with no
     * other operation in between.
     */
    private static native void nativeClear();
    private static native void nativeClipPath(int clipType, int fillRule1, int fillRule2);
    private static native int nativeGetResultNumberOfPolygon();
    private static native int nativeGetResultNumberOfPointsInPolygon(int polygonNumber);
    private static native void nativeGetResultPolygon(int polygonNumber, float[] polygonX, float[] polygonY, float clipperFloatPrecision);
    private static native void nativeOffsetPath(float delta, int joinType, int endType, float miterLimit, float clipperFloatPrecision);
    private static native void nativeRemoveHoleFromPath();

    /**
     * Sends one polygon per closed subpath as separate X and Y arrays from getPolygon, using this
     * instance's precision even when jbPath is another path.
     */
    private void setPathToNative(boolean isTarget, JBPath jbPath) {
        for (int i=0; i<jbPath.getNumberOfSubPath(); i++) {
            nativeAddPolygon(isTarget, jbPath.getPolygon(true, i), jbPath.getPolygon(false, i), clipperFloatPrecision);
        }
    }

    /**
     * Sizes each pair of arrays from the native point count, lets native code fill them, and
     * rebuilds each polygon as MOVE_TO, LINE_TOs and CLOSE. The counts therefore equal point
     * counts, and the result can go straight into another native operation. Its viewBox is left
     * null.
     */
    private JBPath getResultFromNative() {
        JBPath path = new JBPath();

        int numberOfPolygon = nativeGetResultNumberOfPolygon();
        for (int i=0; i<numberOfPolygon; i++) {
            int numberOfPointsInPolygon = nativeGetResultNumberOfPointsInPolygon(i);

            float[] pointsX = new float[numberOfPointsInPolygon];
            float[] pointsY = new float[numberOfPointsInPolygon];

            nativeGetResultPolygon(i, pointsX, pointsY, clipperFloatPrecision);

            path.addElement(pathElementType.MOVE_TO, new PointF(pointsX[0], pointsY[0]));
            for (int j=1; j<numberOfPointsInPolygon; j++) {
                path.addElement(pathElementType.LINE_TO, new PointF(pointsX[j], pointsY[j]));
            }
            path.addElement(pathElementType.CLOSE);
        }

        // JBPath Clipper library native Object clear
        nativeClear();
        return path;
    }

    /**
     * Each constant has a case, so the initial 0 is only a default; a null argument makes the
     * switch throw NullPointerException.
     */
    private final static int pathClipTypeConverter(PathClipType clipType) {
        int number = 0;
        switch (clipType) {
            case Intersection: number = 0; break;
            case Difference: number = 1; break;
        }
        return number;
    }

    /**
     * These numbers, not the ordinals, reach native code; Negative and Positive map to 2 and 3,
     * the reverse of their declaration order.
     */
    private final static int pathFillRuleConverter(PathFillRule fillRule) {
        int number = 0;
        switch (fillRule) {
            case EvenOdd: number = 0; break;
            case NonZero: number = 1; break;
            case Negative: number = 2; break;
            case Positive: number = 3; break;
        }
        return number;
    }

    /**
     * Square, Round and Miter map to 0, 1 and 2, which here matches the declaration order.
     */
    private final static int pathJoinTypeConverter(PathJoinType joinType) {
        int number = 0;
        switch (joinType) {
            case Square: number = 0; break;
            case Round: number = 1; break;
            case Miter: number = 2; break;
        }
        return number;
    }

    /**
     * Square, Round, Butt and Closed map to 0 to 3, again matching the declaration order.
     */
    private final static int pathEndTypeConverter(PathEndType endType) {
        int number = 0;
        switch (endType) {
            case Square: number = 0; break;
            case Round: number = 1; break;
            case Butt: number = 2; break;
            case Closed: number = 3; break;
        }
        return number;
    }
}
