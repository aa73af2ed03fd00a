/*
 * Checks BarChartView's pixels on a 410 by 400 px view drawn into bitmaps. Bars sit 4 px apart
 * with the newest at the left, and each grows up from the bottom row. The scale is the larger of
 * 100 and the biggest value. The largest value is red, the smallest green and any other blue. The
 * second test fills the 100-bar ring so that first the maximum, then the minimum, drops out.
 */
package com.sysavel.lightmeter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarChartViewTest {
    static final int H = 400;
    BarChartView chart;

    @Before
    public void layOutAndDrawOnce() {
        chart = new BarChartView(RuntimeEnvironment.getApplication(), null);
        // Exact specs fix the view at 410 by 400 px, which the pixel arithmetic in assertBar
        // relies on, since 100 bars 4 px apart need 400 px.
        chart.measure(MeasureSpec.makeMeasureSpec(410, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(H, MeasureSpec.EXACTLY));
        chart.layout(0, 0, 410, H);
        // This draws an empty chart once, before any test pushes a value.
        draw();
    }

    Bitmap draw() {
        // A new bitmap starts fully transparent, so any pixel the chart leaves unpainted reads 0.
        Bitmap bitmap = Bitmap.createBitmap(410, H, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Bar i (0 = newest, leftmost) has this colour from the bottom row up to height px, and nothing above. */
    static void assertBar(Bitmap bitmap, int i, int height, int color) {
        // Bar i is read at column 4i + 1, e.g. column 9 for bar 2. H - height is the bar's top
        // row, so a 220 px bar spans rows 180 to 399.
        int x = 4 * i + 1;
        assertEquals(color, bitmap.getPixel(x, H - 1));
        assertEquals(color, bitmap.getPixel(x, H - height));
        assertEquals(0, bitmap.getPixel(x, H - height - 1));
    }

    @Test
    public void newestBarIsLeftmostScaledAndColouredByRank() {
        chart.push(30);
        chart.push(80);
        chart.push(55);
        Bitmap bitmap = draw();
        // max 80 < 100: 100 is the scale, 4 px a unit
        assertBar(bitmap, 0, 220, Color.BLUE);
        assertBar(bitmap, 1, 320, Color.RED);
        assertBar(bitmap, 2, 120, Color.GREEN);

        chart.push(200);
        chart.push(70);
        bitmap = draw();
        // max 200 > 100: 200 is the scale, 2 px a unit
        assertBar(bitmap, 0, 140, Color.BLUE);
        assertBar(bitmap, 4, 60, Color.GREEN);
    }

    @Test
    public void pushingOutTheMaxOrMinFindsThemAgain() {
        chart.push(90);
        chart.push(10);
        for (int i = 0; i < 98; i++) {
            chart.push(45);
        }
        chart.push(60); // the ring holds 100 bars: 90, the max, is pushed out
        Bitmap bitmap = draw();
        // 60 is now the largest of 60, 45 and 10, so it is red at 4 px a unit: 240 px. The oldest
        // bar, 10, stays green at 40 px.
        assertBar(bitmap, 0, 240, Color.RED);
        assertBar(bitmap, 1, 180, Color.BLUE);
        assertBar(bitmap, 99, 40, Color.GREEN);

        chart.push(20); // 10, the min, is pushed out
        bitmap = draw();
        // 20 is the new minimum, so it is green at 80 px, and 60 is still the maximum.
        assertBar(bitmap, 0, 80, Color.GREEN);
        assertBar(bitmap, 1, 240, Color.RED);
    }
}
