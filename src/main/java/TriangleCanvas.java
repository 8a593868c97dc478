import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * TriangleCanvas -- Draw a triangle to the screen
 */
public abstract class TriangleCanvas extends Canvas{
    /**
     * Thin wrapper that fills the triangle in the graphics' current colour.
     */
    public final void drawTriangle(Graphics graphics, int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }
}
