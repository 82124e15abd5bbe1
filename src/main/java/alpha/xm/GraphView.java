package alpha.xm;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.afree.chart.AFreeChart;
import org.afree.graphics.geom.RectShape;

/**
 * A view that draws its chart over its whole area; it shows nothing until a chart is set.
 */
public class GraphView extends View {

    private AFreeChart chart;

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChart(AFreeChart chart) {
        this.chart = chart;
    }

    /**
     * Asks for the view to be drawn again, from any thread.
     */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart != null)
            chart.draw(canvas, new RectShape(0, 0, getWidth(), getHeight()));
    }
}
