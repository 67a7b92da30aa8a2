/*
 * Draws a gauge whose filled part grows from one chosen side as its value rises, inside any shape,
 * with optional gloss and shadow overlays. setValue turns the value into the empty rectangle, and
 * paint subtracts that rectangle from the shape before filling it, either with the plain paint or,
 * for a Color, with a shaded image clipped to the same area. Changing the shape, minimum or
 * maximum only affects the fill after the next setValue call. The egloss area is shared working
 * state that the overlay methods rewrite on each repaint.
 */
package com.galberio.sunvision.guifx;

import com.jhlabs.image.LinearColormap;
import com.jhlabs.image.ShapeFilter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.ImagePainter;
import org.jdesktop.swingx.painter.MattePainter;
import org.jdesktop.swingx.painter.Painter;

/**
 * Gauge filled from one side according to its value, in an arbitrary shape.
 */
public class ShapeGauge extends JComponent
{

    /**
     * Read only once, at the end of the default constructor, to decide whether the outline
     * animation thread is started.
     */
    boolean highlight = false;

    private boolean showLightArc = true;
    private boolean showShadowBack = false;
    private boolean showShadowArc = false;
    private boolean showOpaqueShadow = true;

    public enum Bottom
    {

        DOWN, UP, RIGHT, LEFT
    }
    Bottom orientation = Bottom.DOWN;
    int maximum = 100;
    int minimum = 0;

    /**
     * Outline stroke width; it is static, so the animation thread of any instance changes it for
     * every gauge.
     */
    static int ssize = 2;
    Shape shape = new Ellipse2D.Double(0, 0, maximum, maximum);
    Paint paint = Color.RED;
    /**
     * Unfilled part of the gauge, in coordinates starting at 0,0; paint and shadowArc subtract it
     * from the shape. Its initial height of 50 stands until setValue or setOrientation runs.
     */
    Rectangle empty = new Rectangle(0, 0, 0, 50);
    /**
     * Working area for the overlays: shadowArc and shadowBack replace it, while lightArc subtracts
     * from whatever it already holds, so its result depends on earlier calls.
     */
    Area egloss = new Area(new Rectangle(0, 0, maximum, maximum));

    public ShapeGauge()
    {
        shape = new Ellipse2D.Double(0, 0, maximum, maximum);
        // Cycles the outline width 2, 3 up to 10 and then back to 2, repainting every 20 ms; the
        // loop has no exit, and an interrupt is only logged.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (true) {
                    ssize++;
                    if (ssize > 10) {
                        ssize = 2;
                    }
                    try {
                        Thread.sleep(20);
                        repaint();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ShapeGauge.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        if (highlight) {
            t.start();
        }
    }

    /**
     * Assigns the shape directly instead of through setShape, so no preferred size is set here;
     * setOrientation then computes a full fill.
     */
    public ShapeGauge(Shape shape, Bottom orientation)
    {
        this.shape = shape;
        setOrientation(orientation);
    }

    /**
     * Only the preferred size follows the new shape; the empty rectangle keeps the old shape's
     * size until setValue is called.
     */
    public void setShape(Shape shape)
    {
        this.shape = shape;
        setPreferredSize(new Dimension(shape.getBounds().width, shape.getBounds().height));
    }

    public Shape getShape()
    {
        return shape;
    }

    public void setPaint(Paint paint)
    {
        this.paint = paint;
    }

    public void setValue(int value)
    {
        // Both offsets are taken before the minimum is clamped, so a negative minimum still counts
        // here and is reset only for later calls. A maximum equal to the minimum makes tmax zero,
        // and the integer divisions below then throw ArithmeticException.
        int tmax = maximum - minimum;
        int tvalue = value - minimum;
        if (minimum < 0) {
            minimum = 0;
        }
        // Multiplying before dividing keeps integer truncation to under one pixel. Example with a
        // 100x100 shape, range 0 to 100 and value 30: DOWN gives an empty rectangle 100 wide and
        // 70 high at the top, leaving the bottom 30 filled; UP starts the empty part at y 30,
        // leaving the top 30 filled.
        switch (orientation) {
            case DOWN:
                empty.setBounds(
                        0,
                        0,
                        shape.getBounds().width,
                        shape.getBounds().height - shape.getBounds().height * tvalue / tmax
                );
                break;
            case UP:
                empty.setBounds(
                        0,
                        shape.getBounds().height * tvalue / tmax,
                        shape.getBounds().width,
                        shape.getBounds().height
                );
                break;
            // In the same example, RIGHT empties the left 70 pixels so the fill grows from the
            // right edge; LEFT empties from x 30 onward so the fill grows from the left edge.
            case RIGHT:
                empty.setBounds(
                        0,
                        0,
                        shape.getBounds().width - shape.getBounds().width * tvalue / tmax,
                        shape.getBounds().height
                );
                break;
            case LEFT:
                empty.setBounds(
                        shape.getBounds().width * tvalue / tmax,
                        0,
                        shape.getBounds().width,
                        shape.getBounds().height
                );
                break;
        }

    }

    /**
     * Sets the side the fill starts from and resets the fill to the maximum
     *
     * @param orientation
     */
    public void setOrientation(Bottom orientation)
    {
        this.orientation = orientation;
        setValue(maximum);
    }

    /**
     * Sets the maximum value (for the fill)
     *
     * @param maximum
     */
    public void setMaximum(int maximum)
    {
        // Neither this nor setMinimum recomputes the empty rectangle; the new range applies from
        // the next setValue call.
        this.maximum = maximum;
    }

    /**
     * Sets the minimum value (for the fill)
     *
     * @param minimum
     */
    public void setMinimum(int minimum)
    {
        this.minimum = minimum;
    }

    public void setFX(boolean lightArc, boolean shadowArc, boolean opaqueShadow)
    {
        showLightArc = lightArc;
        showShadowArc = shadowArc;
        // Every call switches the back shadow off, whatever the other flags are.
        showShadowBack = false;
        showOpaqueShadow = opaqueShadow;
    }

    @Override
    public void paint(Graphics graphics)
    {
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // A fresh area is built on each paint because subtracting the empty part changes it in
        // place.
        Area fill = new Area(shape);

        if (showOpaqueShadow && paint instanceof Color) {
            // The shape is rendered solid into an image the size of its bounds. ShapeFilter then
            // shades each pixel by its distance inside the shape, through a colormap that runs
            // from 0 to the paint colour, which gives the shaded body.
            BufferedImage image = new BufferedImage(shape.getBounds().width, shape.getBounds().height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gx = image.createGraphics();
            gx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gx.fill(fill);
            ShapeFilter f = new ShapeFilter();
            f.setFactor(2f);
            f.setColormap(new LinearColormap(0, ((Color) paint).getRGB()));
            image = f.filter(image, null);
            ImagePainter ip = new ImagePainter(image);
            // Overlay gradient from the paint colour at (40,40) to the same colour fully
            // transparent at (60,60); these are fixed pixel points, not scaled to the shape.
            MattePainter gp = new MattePainter(new GradientPaint(
                    40f, 40f, (Color) paint,
                    60f, 60f, new Color(((Color) paint).getRed(), ((Color) paint).getGreen(), ((Color) paint).getBlue(), 0))
            );
            CompoundPainter cp = new CompoundPainter(new Painter[]{ip, gp});
            fill.subtract(new Area(empty));
            // Clipping to the shape minus the empty part keeps both painters inside the filled
            // portion. The clip is cleared afterwards so the outline and overlays are not cut.
            g.setClip(fill);
            cp.paint(g, null, shape.getBounds().width, shape.getBounds().height);
            g.setClip(null);
        } else {
            g.setPaint(paint);
            fill.subtract(new Area(empty));
            g.fill(fill);
        }

        // The outline follows the whole shape regardless of the value and uses the current ssize
        // width.
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(ssize));
        g.draw(new Area(shape));

        if (showLightArc) {
            lightArc(g);
        }
        if (showShadowBack) {
            shadowBack(g);
        }
        if (showShadowArc) {
            shadowArc(g);
        }
    }

    private void lightArc(Graphics2D g)
    {
        g.setPaint(new GradientPaint(
                0, 0,
                Color.WHITE, 0, shape.getBounds().height,
                new Color(255, 255, 255, 0)));
        Area bling = new Area(shape);
        // Scaling is about the origin, so the 1.3 copy extends right and down, and what remains of
        // the shape is a crescent along its top-left edge. For a 100x100 circle at 0,0, the
        // crescent is then shrunk to 90 and moved by 5,5 so it sits inside the outline.
        egloss.subtract(bling.createTransformedArea(AffineTransform.getScaleInstance(1.3, 1.3)));
        bling.intersect(egloss);
        g.fill(
                bling.createTransformedArea(AffineTransform.getScaleInstance(0.9, 0.9)).createTransformedArea(
                        AffineTransform.getTranslateInstance(shape.getBounds().width * .05, shape.getBounds().height * .05))
        );
    }

    private void shadowArc(Graphics2D g)
    {
        g.setPaint(
                new GradientPaint(
                        0, 0,
                        new Color(0, 0, 0, 0),
                        0, shape.getBounds().height / 2,
                        Color.BLACK
                )
        );
        Area bling = new Area(shape);
        egloss = new Area(
                new Rectangle(
                        0, 0,
                        (int) shape.getBounds().getWidth(),
                        (int) shape.getBounds().getHeight()
                )
        );
        // The 1.3 copy is shifted back by 30% of the width and height, so it covers the top-left
        // and leaves a crescent along the bottom-right. Subtracting empty afterwards keeps the
        // shadow on the filled part only.
        egloss.subtract(
                bling.createTransformedArea(AffineTransform.getScaleInstance(1.3, 1.3)).createTransformedArea(
                        AffineTransform.getTranslateInstance(shape.getBounds().width * -.3, shape.getBounds().height * -.3)
                )
        );
        bling.intersect(egloss);
        bling.transform(AffineTransform.getScaleInstance(0.9, 0.9));
        bling.transform(AffineTransform.getTranslateInstance(shape.getBounds().width * .05, shape.getBounds().height * .05));
        bling.subtract(new Area(empty));
        g.fill(bling);
    }

    private void shadowBack(Graphics2D g)
    {
        // A fixed 50x50 circle at the origin, not scaled to the shape; the shape minus this circle
        // is filled with a gradient that darkens toward the bottom.
        Area shape3 = new Area(
                new Ellipse2D.Double(
                        0, 0,
                        50, 50
                )
        );
        g.setPaint(new GradientPaint(
                0, 0,
                new Color(0, 0, 0, 0),
                0, shape.getBounds().height,
                Color.BLACK)
        );
        Area bling = new Area(shape);
        egloss = new Area(
                new Rectangle(
                        0, 0,
                        (int) shape.getBounds().getWidth(),
                        (int) shape.getBounds().getHeight()
                )
        );
        egloss.subtract(
                shape3
        );
        bling.intersect(egloss);
        g.fill(bling);
    }
}
