package net.jallenex.doodlecast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch handler of the drawing area. Each stroke is drawn into a bitmap of the area's size, in the
 * current colour and stroke size, and goes to the receiver as a press followed by its moves.
 */
public class DrawHandler implements View.OnTouchListener {

    private final GameMessageHandler gameMessageHandler;
    private final ImageView drawingArea;
    private final Paint paint = new Paint();
    private Bitmap drawing;
    private Canvas canvas;
    private float lastX;
    private float lastY;

    public DrawHandler(GameMessageHandler gameMessageHandler, ImageView drawingArea) {
        this.gameMessageHandler = gameMessageHandler;
        this.drawingArea = drawingArea;
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        paint.setStrokeCap(Paint.Cap.ROUND);
        drawingArea.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gameMessageHandler.sendPress(x, y);
            getCanvas().drawPoint(x, y, paint);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            gameMessageHandler.sendMove(x, y);
            getCanvas().drawLine(lastX, lastY, x, y, paint);
        } else {
            return true;
        }
        lastX = x;
        lastY = y;
        drawingArea.invalidate();
        return true;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setStrokeSize(int strokeSize) {
        paint.setStrokeWidth(strokeSize);
    }

    public void clear() {
        getCanvas().drawColor(Color.WHITE);
        drawingArea.invalidate();
    }

    /**
     * Null until the area is first touched or cleared.
     */
    public Bitmap getDrawing() {
        return drawing;
    }

    /**
     * The bitmap is made at the first touch, when the area has its size.
     */
    private Canvas getCanvas() {
        if (canvas == null) {
            drawing = Bitmap.createBitmap(drawingArea.getWidth(), drawingArea.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(drawing);
            canvas.drawColor(Color.WHITE);
            drawingArea.setImageBitmap(drawing);
        }
        return canvas;
    }
}
