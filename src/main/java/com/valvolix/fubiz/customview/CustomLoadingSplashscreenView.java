/*
 * Draws a splash-screen progress bar as two layers: a background colour over the whole view, then
 * a filled shape whose width is a percentage of the view width. Its right edge slants by 15 px.
 * The view ignores the size its parent offers and places and sizes itself as fractions of the
 * screen on a 1024 by 768 grid. set_pourcent stores the percentage and calls postInvalidate, which
 * can be used from a thread other than the UI thread.
 */
package com.valvolix.fubiz.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.valvolix.fubiz.R;
import com.valvolix.fubiz.grid.Layout;

/**
 * Loading bar shown on the splash screen, filled according to a percentage
 * **/

public class CustomLoadingSplashscreenView extends View {
    /**
     * The shape starts this far left of the view, and the same amount sets the slant of its right
     * edge.
     */
    private final int _decalage = -15;
    private final int _height = 22;
    private float _pourcent = 0;
    private int _width;
    private Context _context;
    private Path _wallPath = new Path();
    private Paint _backgroundLoadingMiniSplashscreen = new Paint(
            Paint.ANTI_ALIAS_FLAG);
    private Paint _backgroundLoadingSplashscreen = new Paint(
            Paint.ANTI_ALIAS_FLAG);

    public CustomLoadingSplashscreenView(Context context) {
        super(context);
        _context = context;
        initView();
    }

    public CustomLoadingSplashscreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        initView();
    }

    private void initView() {
        setFocusable(true);
        _backgroundLoadingMiniSplashscreen.setColor(getResources().getColor(R.color.loading_mini_splashscreen_background));
        _backgroundLoadingSplashscreen.setColor(getResources().getColor(R.color.loading_splashscreen_background));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // For example, a 306 px wide view at 50 percent gives a fill width of 153 px.
        float widthMiniLoading = (float) (getWidth() / 100.0 * _pourcent);

        canvas.drawPaint(_backgroundLoadingSplashscreen);
        _wallPath.reset();

        _wallPath.moveTo(_decalage, 0);
        // At 0 percent the shape lies at x -15 to 0, outside the view, so only the background
        // shows. Otherwise the top edge reaches 15 px past the fill width, 168 in the example
        // above, while the bottom stops at 153.
        if (widthMiniLoading == 0){
            _wallPath.lineTo(widthMiniLoading, 0);
        } else {
            _wallPath.lineTo(Math.abs(_decalage) + widthMiniLoading, 0);
        }
        _wallPath.lineTo(widthMiniLoading, getHeight());
        _wallPath.lineTo(_decalage, getHeight());
        _wallPath.lineTo(_decalage, 0);
        canvas.drawPath(_wallPath, _backgroundLoadingMiniSplashscreen);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Point screen_size = Layout.getScreenSize(_context);
        // Multiplies before dividing so integer math keeps precision. For example, on a 2048 px
        // wide screen the bar starts at x 700 and is 612 px wide.
        setX(screen_size.x * 350 / 1024);
        setY(screen_size.y * 495 / 768);
        _width = screen_size.x * 306 / 1024;
        setMeasuredDimension(_width, _height);
    }

    public float get_pourcent() {
        return _pourcent;
    }

    public void set_pourcent(float _pourcent) {
        this._pourcent = _pourcent;
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }
}
