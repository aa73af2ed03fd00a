/*
 * Keeps a ring buffer of integer samples and draws them as bars, with the newest sample at the
 * left edge and older samples further right. The maximum bar is red, the minimum bar is green, and
 * grey grid lines are labelled with their values. push and onDraw share data, ti, n, min and max.
 * The first onDraw resizes the buffer to the view width and discards anything pushed before it.
 */
package com.sysavel.lightmeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BarChartView extends View {
	Paint paint = new Paint();
	boolean init = false;
	int n = 1;
	int w, h, ti;
	int max = 0;
	int min = 1000000;
	int [] data =  {5, 10, 15, 20, 15, 10, 5};
	int barW = 4;
	
	public BarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Stores v at slot ti and advances ti around the n slots.
	 */
	public void push(int v)
	{
		if(v>max) max = v;
		if(v<min) min = v;
		int p = data[ti];
		data[ti] = v;
		ti = (ti+1)%n;
		// The overwritten value may have been the only copy of an extreme, so both are recomputed
		// from the whole buffer. Example: data [3,9] with max 9, then 5 replaces 9, and the rescan
		// gives max 5.
		if(p==min || p==max)//need to update min or max
		{
			min = 1000000;
			max = 0;
			for(int i=0; i<n; i++){
				if(data[i]>max)max = data[i];
				if(data[i]<min)min = data[i];
			}
		}				
	}

	@Override
	protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLUE);
        if(!init)
        {
        	init = true;
    		w = getWidth();
    		h = getHeight();
    		// Example: a width of 410 gives (410-10)/4 = 100 bars of 4 px.
    		n=(w-10)/barW;
    		data = new int [n];
    		ti=0;
    		max = 0;
    		min = 1000000;
        }
        
        // draw bars from the newest value backwards
        int bi = ti-1;
        // The scale never drops below 100. Example: h=400 and max 50 give r=4, so a value of 25 is
        // drawn from y=300 down to y=400.
        double rm = Math.max(max,100);        	
        double r = h/rm;        	
        for(int i=0;i<n;i++)
        {
        	if(bi<0)bi = n-1;
        	int v = data[bi];
        	int y = h - (int) (v*r);
        	if(v==max)paint.setColor(Color.RED);
        	if(v==min)paint.setColor(Color.GREEN);
        	canvas.drawRect((barW)*i,y,barW*i+barW-1,h,paint);
        	if(v==max)paint.setColor(Color.BLUE);
        	if(v==min)paint.setColor(Color.BLUE);
        	bi--;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        // Lines fall at each quarter of rm, e.g. 25, 50, 75 and 100.
        int s = (int)(rm/4);
        for(int i=s;i<=rm;i=i+s)
        {
        	int y = h - (int) (i*r);
        	if(y>=0)
        	{
        		canvas.drawLine(0, y, w, y, paint);
        		canvas.drawText(""+i, 20,y+16, paint);
        	}
        	else break;
        }
	}
}
