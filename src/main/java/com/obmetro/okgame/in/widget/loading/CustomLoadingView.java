/*
 * Draws a spinning loading indicator made of two pairs of opposing arcs on concentric circles. The
 * pair on the larger circle is turned 90 degrees from the other and drawn in a lighter grey. An
 * animator started at construction feeds angles through setRotateValue, which stores the angle and
 * redraws, and onDraw rotates the canvas about the view centre by that angle.
 */
package com.obmetro.okgame.in.widget.loading;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CustomLoadingView extends View {

    public Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int outerColor = Color.parseColor("#BDBDBD");
    public int innerColor = Color.parseColor("#E0E0E0");

    public int arcSize;
    public int centerX, centerY;

    public float rotateAngle = 0;
    public RectF outerArcRect, innerArcRect;

    {
        // Runs after super() in every constructor, so the animation starts as soon as the view
        // exists and turns 0 to 360 degrees every 1200ms without end.
        arcPaint.setStrokeWidth(dpToPx(3));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // ObjectAnimator finds the setter by the property name, so renaming setRotateValue stops
        // the rotation.
        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(this, "rotateValue", 0, 360);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimation.start();
    }

    public void setRotateValue(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Translating, rotating and translating back turns the drawing about the view centre
        // rather than the top-left corner.
        canvas.translate(centerX, centerY);
        canvas.rotate(rotateAngle);
        canvas.translate(-centerX, -centerY);
        arcPaint.setColor(outerColor);
        // Each arc sweeps 150 degrees, so the two arcs of a pair leave two 30-degree gaps. The
        // second pair's start angles are offset by 90 degrees.
        canvas.drawArc(outerArcRect, 195, 150, false, arcPaint);
        canvas.drawArc(outerArcRect, 15, 150, false, arcPaint);
        arcPaint.setColor(innerColor);
        canvas.drawArc(innerArcRect, 285, 150, false, arcPaint);
        canvas.drawArc(innerArcRect, 105, 150, false, arcPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is made a square of the smaller offered dimension.
        int minSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        arcSize = minSize;
        setMeasuredDimension(arcSize, arcSize);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Both rects depend on arcSize from onMeasure. For arcSize 300, outerArcRect has radius 15
        // and innerArcRect radius 20.
        float outerRadius = arcSize / 20f;
        float innerRadius = arcSize / 15f;
        outerArcRect = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        innerArcRect = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
    }
}
