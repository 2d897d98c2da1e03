/*
 * Parses a JSON array of markup shapes off the UI thread and paints pencil strokes, rectangles,
 * ovals and lines on the layout's own canvas. It also adds one AnnotationView child per parsed
 * entry, placed in onLayout from its dimension box. loadAnnotations sets mScale and starts an
 * AnnotationLoadTask, whose background step fills the shared annotations list and whose UI-thread
 * step adds the child views and asks for a redraw. Pencil points are scaled once while parsing,
 * while other shapes are scaled each time they are drawn or laid out. Each line and review entry
 * gains a Comment entry that marks its start.
 */
package com.quanenia.robomateplus.learning.subjectiveanswer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.robomateplus.holyheart.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationLayout extends RelativeLayout {

    /**
     * A new list replaces this on each non-empty parse. Because it is copy-on-write, onDraw can
     * iterate a snapshot while the background task is still adding entries.
     */
    CopyOnWriteArrayList<ShapeAnnotation> annotations;
    /**
     * onMeasure reads this only when a measure mode is UNSPECIFIED, so it must be assigned before
     * such a pass.
     */
    protected Point defaultSize;
    /**
     * Multiplier from annotation source coordinates to view pixels; 1 keeps them as given.
     */
    private float mScale = 1.0f;

    /**
     * ViewGroups skip onDraw by default. Clearing the will-not-draw flag in every constructor lets
     * the shapes below be painted.
     */
    public AnnotationLayout(Context context) {
        super(context);
        setWillNotDraw(false); //Needed for some reasons if you are extending ViewGroup
    }

    public AnnotationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false); //Needed for some reasons if you are extending ViewGroup
    }

    public AnnotationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false); //Needed for some reasons if you are extending ViewGroup
    }

    public void loadAnnotations(final String annotationJson, float scale) {

        // Stored before the task starts, because parsePoints reads mScale on the background thread
        // to scale pencil points.
        mScale = scale;

        // A new task is made per call. AsyncTask must be created and executed on the UI thread,
        // which is also where onPostExecute then adds the views.
        AnnotationLoadTask task = new AnnotationLoadTask();
        task.execute(annotationJson);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (annotations != null && annotations.size() > 0) {

            for (ShapeAnnotation ann : annotations) {
                // A fresh Paint per annotation keeps stroke settings such as round joins from
                // carrying over to the next shape.
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                try {
                    // A stroke style that Color cannot parse falls back to red rather than
                    // aborting the draw.
                    paint.setColor(Color.parseColor(ann.getStrokeStyle()));
                } catch (Exception e) {
                    paint.setColor(Color.RED);
                }
                paint.setStrokeWidth(ann.getLineWidth());

                // Types other than pencil, rectangle, circle and line, including the Comment
                // entries made during parsing, are not painted here and appear only as child
                // views.
                if (ann.getType().equalsIgnoreCase("pencil")) {

                    Path drawPath = new Path();
                    // Pencil points were already multiplied by mScale in parsePoints, so the
                    // stored path is copied with an identity matrix and drawn unscaled.
                    drawPath.addPath(ann.getPath(), new Matrix());
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    canvas.drawPath(drawPath, paint);
                } else if (ann.getType().equalsIgnoreCase("rectangle")) {

                    // Rectangles scale all four values. For example, x 10, y 20, width 50 and
                    // height 30 at scale 2 draw from (20, 40) to (120, 100).
                    float xv = (ann.getDimension().getX()) * mScale;
                    float yv = (ann.getDimension().getY()) * mScale;
                    float xvWidth = (ann.getDimension().getWidth()) * mScale;
                    float xvHeight = (ann.getDimension().getHeight()) * mScale;

                    canvas.drawRect(xv, yv, xvWidth + xv, xvHeight + yv, paint);

                } else if (ann.getType().equalsIgnoreCase("circle")) {

                    float xv = (ann.getDimension().getX()) * mScale;
                    float yv = (ann.getDimension().getY()) * mScale;
                    float xvWidth = (ann.getDimension().getWidth()) * mScale;
                    float xvHeight = (ann.getDimension().getHeight()) * mScale;

                    // Circles are drawn as the oval inscribed in the same scaled box, so unequal
                    // width and height give an ellipse.
                    RectF oval1 = new RectF(xv, yv, xvWidth + xv, xvHeight + yv);
                    canvas.drawOval(oval1, paint);

                } else if (ann.getType().equalsIgnoreCase("line")) {

                    // For a line, the dimension's x and y are the end point and StartX and StartY
                    // are the start, both scaled.
                    float xv = (ann.getDimension().getX()) * mScale;
                    float yv = (ann.getDimension().getY()) * mScale;
                    float startX = ann.getStartX() * mScale;
                    float startY = ann.getStartY() * mScale;

                    canvas.drawLine(startX, startY, xv, yv, paint);
                }

            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Each child is placed at its annotation's box, with width and height added to left and
        // top. For example, x 10 and width 50 at scale 2 give left 20 and right 120.
        for (int i = 0; i < getChildCount(); i++) {
            // The cast means every child of this layout must be an AnnotationView.
            AnnotationView view = (AnnotationView) getChildAt(i);
            Annotation ann = view.getData();

            float left = 0;
            float top = 0;
            float right = 0;
            float bottom = 0;

            if (ann.getType().equalsIgnoreCase("pencil")) {

                // Pencil bounds were computed from already scaled points, so they are used here
                // without mScale.
                left = ann.getDimension().getX();
                top = ann.getDimension().getY();
                right = ann.getDimension().getWidth();
                bottom = ann.getDimension().getHeight();

            } else {

                left = ann.getDimension().getX() * mScale;
                top = ann.getDimension().getY() * mScale;
                right = ann.getDimension().getWidth() * mScale;
                bottom = ann.getDimension().getHeight() * mScale;

            }

            getChildAt(i)
                    .layout(
                            Math.round(left),
                            Math.round(top), Math.round(left + right),
                            Math.round(top + bottom));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth;
        int measureHeight;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // UNSPECIFIED falls back to defaultSize, while EXACTLY and AT_MOST both take the offered
        // size as is.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            measureWidth = defaultSize.x;
        } else {
            measureWidth = widthSize;
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            measureHeight = defaultSize.y;
        } else {
            measureHeight = heightSize;
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }


    public class AnnotationLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * Both sizes are read when the task is constructed on the calling thread, and they
         * position the Comment icons made during parsing.
         */
        int halfIconSize = (int) (getContext().getResources().getDimension(R.dimen.markup_icon_size) / 2);
        float iconSize = getContext().getResources().getDimension(R.dimen.markup_icon_size);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            return parseAnnotations(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            addAnnotationViews(result);
        }

        /**
         * Reads MouseX and MouseY of each element, then scales and rounds them: 12.3 at scale 2
         * becomes 24.6, stored as 25. Any failure stops the loop and returns the points read so
         * far.
         */
        private ArrayList<Point> parsePoints(JSONArray jsonArray) {
            ArrayList<Point> points = new ArrayList<Point>();


            try {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject object = (JSONObject) jsonArray.get(j);
                    Point point = new Point();

                    int x = Math.round(BigDecimal.valueOf(object.getDouble("MouseX")).floatValue() * mScale);
                    int y = Math.round(BigDecimal.valueOf(object.getDouble("MouseY")).floatValue() * mScale);

                    point.x = x;
                    point.y = y;

                    points.add(point);
                }
            } catch (Exception e) {
            }

            return points;
        }

        protected Void parseAnnotations(String... params) {

            // Null or empty input skips parsing and leaves the current list as it is. Otherwise a
            // new list is started before any entry is read.
            if (!TextUtils.isEmpty(params[0])) {
                annotations = new CopyOnWriteArrayList<ShapeAnnotation>();
                JSONArray jsonArray;
                try {
                    // Malformed top-level JSON is caught below, after the list has already been
                    // replaced, so nothing is drawn from it.
                    jsonArray = new JSONArray(params[0]);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // Each entry has its own try, so one bad entry is skipped while the
                            // rest still load.
                            JSONObject obj = jsonArray.getJSONObject(i);
                            ShapeAnnotation ann = new ShapeAnnotation();
                            ///initialize objects
                            ann.setDimension(new AnnotationDimension());
                            ann.setIcon(new AnnotationIcon());
                            ann.getIcon().setIconColor(new IconColor());
                            //fill values
                            if (hasField(obj, "Type")) {
                                ann.setType(obj.getString("Type"));
                            }
                            if (hasField(obj, "HorizontalOffset")) {
                                ann.setHorizontalOffset(obj.getDouble("HorizontalOffset"));
                            }
                            if (hasField(obj, "VerticalOffset")) {
                                ann.setVerticalOffset(obj.getDouble("VerticalOffset"));
                            }
                            if (hasField(obj, "Xend")) {
                                ann.setXend(obj.getDouble("Xend"));
                            }
                            if (hasField(obj, "Yend")) {
                                ann.setYend(obj.getDouble("Yend"));
                            }
                            if (hasField(obj, "Xmiddle")) {
                                ann.setXmiddle(obj.getDouble("Xmiddle"));
                            }
                            if (hasField(obj, "Ymiddle")) {
                                ann.setYmiddle(obj.getDouble("Ymiddle"));
                            }
                            // For x, y, width and height the R-prefixed key is read first, and the
                            // plain key, read after it, wins when both are present.
                            if (hasField(obj, "RMouseX")) {
                                ann.getDimension().setX((float) obj.getDouble("RMouseX"));
                            }
                            if (hasField(obj, "MouseX")) {
                                ann.getDimension().setX((float) obj.getDouble("MouseX"));
                            }
                            if (hasField(obj, "RMouseY")) {
                                ann.getDimension().setY((float) obj.getDouble("RMouseY"));
                            }
                            if (hasField(obj, "MouseY")) {
                                ann.getDimension().setY((float) obj.getDouble("MouseY"));
                            }
                            if (hasField(obj, "RWidth")) {
                                ann.getDimension().setWidth((float) obj.getDouble("RWidth"));
                            }
                            if (hasField(obj, "Width")) {
                                ann.getDimension().setWidth((float) obj.getDouble("Width"));
                            }
                            if (hasField(obj, "RHeight")) {
                                ann.getDimension().setHeight((float) obj.getDouble("RHeight"));
                            }
                            if (hasField(obj, "Height")) {
                                ann.getDimension().setHeight((float) obj.getDouble("Height"));
                            }

                            if (hasField(obj, "Text")) {

                                ann.getIcon().setIconText(obj.getString("Text"));
                            }
                            if (hasField(obj, "LineJoin")) {
                                ann.setLineJoin(obj.getString("LineJoin"));
                            }
                            if (hasField(obj, "LineCap")) {
                                ann.setLineCape(obj.getString("LineCap"));
                            }
                            if (hasField(obj, "StrokeStyle")) {
                                ann.setStrokeStyle(obj.getString("StrokeStyle"));
                            }
                            if (hasField(obj, "LineWidth")) {
                                ann.setLineWidth((float) obj.getDouble("LineWidth"));
                            }

                            if (hasField(obj, "Flag")) {

                                ann.setFlag(obj.getInt("Flag"));
                            }

                            if (hasField(obj, "Comment")) {

                                ann.setComment(obj.getString("Comment"));
                            }

                            if (hasField(obj, "RfillStyle")) {
                                ann.getIcon().getIconColor().setBackground(obj.getString("RfillStyle"));
                            }

                            if (hasField(obj, "StartX")) {
                                ann.setStartX((float) obj.getDouble("StartX"));
                            }

                            if (hasField(obj, "StartY")) {
                                ann.setStartY((float) obj.getDouble("StartY"));
                            }
                            //Parse points
                            if (ann.getType().equalsIgnoreCase("pencil")) {

                                // Pencil entries must carry a Mouse array, or getJSONArray throws
                                // and the entry is dropped. The built path's rounded bounds then
                                // become the dimension, already in view pixels.
                                JSONArray mouse = obj.getJSONArray("Mouse");
                                //set point list
                                ann.setPointList(parsePoints(mouse));
                                //generate path
                                Path path = buildPath(ann.getPointList());
                                //set path
                                ann.setPath(path);
                                //set bounds
                                RectF bounds = new RectF();
                                path.computeBounds(bounds, true);
                                ann.getDimension().setX(Math.round(bounds.left));
                                ann.getDimension().setY(Math.round(bounds.top));

                                float width = bounds.right - bounds.left;
                                float height = bounds.bottom - bounds.top;

                                ann.getDimension().setWidth(Math.round(width));
                                ann.getDimension().setHeight(Math.round(height));
                            }

                            // The shape is added before its marker, so each line or review entry
                            // is followed directly by its Comment entry.
                            annotations.add(ann);

                            //line and review annotations get a comment icon at the beginning of the shape
                            if (ann.getType().equalsIgnoreCase("line") || ann.getType().equalsIgnoreCase("review")) {

                                // The marker is an iconSize square centred on the start point for
                                // a line, or on the top-left corner for a review. For example,
                                // start (100, 60) with iconSize 24 gives a box at (88, 48). These
                                // values are unscaled, so onLayout multiplies the icon by mScale
                                // too.
                                ShapeAnnotation review = new ShapeAnnotation();
                                review.setDimension(new AnnotationDimension());
                                review.setIcon(new AnnotationIcon());
                                review.setType("Comment");
                                review.getIcon().setIconColor(new IconColor());

                                if (ann.getType().equalsIgnoreCase("line")) {
                                    review.getDimension().setX(ann.getStartX() - halfIconSize);
                                    review.getDimension().setY(ann.getStartY() - halfIconSize);
                                } else {
                                    review.getDimension().setX(ann.getDimension().getX() - halfIconSize);
                                    review.getDimension().setY(ann.getDimension().getY() - halfIconSize);
                                }

                                review.getDimension().setWidth(iconSize);
                                review.getDimension().setHeight(iconSize);
                                // Only the comment text is copied from the shape.
                                review.setComment(ann.getComment());
                                annotations.add(review);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after parsing. Every entry, markers included, becomes an
         * AnnotationView, and postInvalidate is called even when nothing was added, so onDraw
         * still repaints.
         */
        protected void addAnnotationViews(Void unused) {
            if (annotations != null && annotations.size() > 0) {
                for (Annotation ann : annotations) {
                    AnnotationView view = new AnnotationView(getContext());
                    view.setData(ann);
                    addView(view);
                }
            }
            postInvalidate();
        }


        /**
         * For a JSONObject this is a key check, which is also true when the key maps to JSON null;
         * the following getter then throws and the entry is dropped. For a JSONArray the field
         * name is ignored and any non-empty array counts.
         */
        private boolean hasField(Object obj, String field) {

            if (obj instanceof JSONObject && ((JSONObject) obj).has(field)) {
                return true;
            }
            if (obj instanceof JSONArray && ((JSONArray) obj).length() > 0) {
                return true;
            }

            return false;
        }

        /**
         * Smooths the stroke. After moving to the first point, each later point at least
         * RESOLUTION away on either axis from the last kept point adds a quadratic curve, with
         * that kept point as control and their integer midpoint as end; nearer points are skipped.
         * For (0,0), (2,1), (10,0) this gives moveTo(0,0), skips (2,1), then quadTo(0,0,5,0). An
         * empty list gives an empty path.
         */
        public Path buildPath(ArrayList<Point> points) {
            Path path = new Path();
            int RESOLUTION = 4;  //Use it so that smoothening works fine
            ArrayList<Point> normalizedPoints = new ArrayList<Point>();

            for (int i = 0; i < points.size(); i++) {
                normalizedPoints.add(new Point(points.get(i).x, points.get(i).y));
            }

            int x = 0;
            int y = 0;
            for (int i = 0; i < normalizedPoints.size(); i++) {

                Point np = normalizedPoints.get(i);
                //On first point just move to that point.
                if (i == 0) {
                    x = np.x;
                    y = np.y;
                    path.moveTo(x, y);
                    continue;
                }

                float dx = Math.abs(np.x - x);
                float dy = Math.abs(np.y - y);

                if (dx >= RESOLUTION || dy >= RESOLUTION) {
                    // Each curve ends at a midpoint, so the path never reaches the final point
                    // itself.
                    path.quadTo(x, y, (np.x + x) / 2, (np.y + y) / 2);
                    x = np.x;
                    y = np.y;
                }
            }

            return path;

        }
    }
}
