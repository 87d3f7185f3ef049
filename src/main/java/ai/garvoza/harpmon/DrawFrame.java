/*
 * Paints detection results over an ImageView as green rectangles with captions, drawn on a fresh
 * bitmap the size of the view that then replaces the view's image. The constructor fixes the view
 * size and the view-to-bitmap ratios, and draw() multiplies every box coordinate by them. The
 * response id chooses how each caption is built from type, confidence and label.
 */
package ai.garvoza.harpmon;

import ai.garvoza.harpmon.response.DetectResponse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DrawFrame {
    private ImageView imageView;
    /**
     * View pixels per source-bitmap pixel across; a 1080-wide view over a 540-wide bitmap gives
     * 2.0. scaleHeight is the same ratio down.
     */
    private float scaleWidth;
    private float scaleHeight;
    private int imageWidth;
    private int imageHeight;
    /**
     * Groups thousands and keeps at most two decimals, so a confidence of 0.8765 prints as 0.88
     * and 0.5 as 0.5.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###,###.##");

    /**
     * Reads the view's current size, so the view must already be laid out; a zero width or height
     * makes the overlay bitmap in draw() impossible to create.
     */
    public DrawFrame(ImageView imageView,  Bitmap bitmap) {
        this.imageView = imageView;
        imageWidth  = imageView.getWidth();
        imageHeight = imageView.getHeight();
        scaleWidth = (float) imageView.getWidth() / bitmap.getWidth();
        scaleHeight = (float) imageView.getHeight() / bitmap.getHeight();
    }

    public void draw(DetectResponse detectResponse) {
        List<String> types = new ArrayList<>();
        List<RectF> rects = new ArrayList<>();
        List<String> conf = new ArrayList<>();
        List<String> label = new ArrayList<>();

        if(detectResponse.getObjects()!=null) {
            for (DetectResponse.Objects object : detectResponse.getObjects()) {
                if(object.getType()!=null)
                    types.add(object.getType().toString());
                else types.add("");
                // Holds x, y, w, h; right and bottom are derived when drawing
                RectF rectF = new RectF();
                rectF.set(object.getX().floatValue(), object.getY().floatValue(), object.getW().floatValue(), object.getH().floatValue());
                rects.add(rectF);
                if(object.getConfidence()!=null)
                    conf.add(decimalFormat.format(object.getConfidence()));
                else conf.add("");
                label.add(object.getLabel());
            }
        }
        // The overlay matches the view, not the source bitmap, so scaled coordinates land directly
        // on it; each call starts from a new, fully transparent bitmap.
        Bitmap overlay = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.GREEN);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(5);
        Paint typePaint = new Paint();
        typePaint.setColor(Color.GREEN);
        typePaint.setTextSize(50);
        // Index i addresses all four lists together. Each object adds one entry to every list, an
        // empty or null one for a missing field, so they stay in step.
        for(int i=0; i<types.size(); i++) {
            float left = rects.get(i).left * scaleWidth;
            float top = rects.get(i).top * scaleHeight;
            // Right edge is x plus width, then scaled: x 10, width 30 and scale 2 give left 20 and
            // right 80.
            float right = (rects.get(i).left+rects.get(i).right) * scaleWidth;
            float bottom = (rects.get(i).top+rects.get(i).bottom) * scaleHeight;
            canvas.drawRect(left, top, right, bottom, rectPaint);
            // Takes the smaller edge so the caption stays at the box's top-left corner even when a
            // negative width or height puts right before left.
            float typeLeft = right < left? right:left;
            float typeTop = bottom < top? bottom:top;
            String type = types.get(i);
            // Ids 1 and 4 map types 1 to 6 to colour names and id 3 maps types 1 to 4 to shape
            // names; any unmatched type, and every other id, keeps the raw type text.
            if(detectResponse.getId()==1 || detectResponse.getId()==4) {
                if(types.get(i).equals("1"))
                    type="1. Red";
                else if(types.get(i).equals("2"))
                    type="2. Yellow";
                else if(types.get(i).equals("3"))
                    type="3. Green";
                else if(types.get(i).equals("4"))
                    type="4. Blue";
                else if(types.get(i).equals("5"))
                    type="5. Purple";
                else if(types.get(i).equals("6"))
                    type="6. Black";
            } else if(detectResponse.getId()==3) {
                if(types.get(i).equals("1"))
                    type="1. 圓形";
                else if(types.get(i).equals("2"))
                    type="2. 矩形";
                else if(types.get(i).equals("3"))
                    type="3. 正三角形";
                else if(types.get(i).equals("4"))
                    type="4. 五邊形";
            } else if(detectResponse.getId()==9 || detectResponse.getId()==11) {
                type = types.get(i)+"("+conf.get(i)+")";
            } else if(detectResponse.getId()==14) {
                // Type 0 gives A and a, so type 2 with confidence 0.91 reads "Cc(2)(0.91)"; a type
                // that is not an integer throws NumberFormatException.
                char cap = (char)((Integer.parseInt(types.get(i)))+'A');
                char small = (char)((Integer.parseInt(types.get(i)))+'a');
                type = cap+""+small+"("+types.get(i)+")("+conf.get(i)+")";

            } else if(detectResponse.getId()==17) {
                type = label.get(i)+"("+types.get(i)+")";
            } else if(detectResponse.getId()==30 || detectResponse.getId()==31) {
                if(label.get(i)!=null)
                    type = label.get(i)+"("+types.get(i)+")("+conf.get(i)+")";
                else type = types.get(i)+"("+conf.get(i)+")";
            }
            canvas.drawText(type, typeLeft, typeTop-10, typePaint);
        }
        imageView.setImageBitmap(overlay);
    }
}
