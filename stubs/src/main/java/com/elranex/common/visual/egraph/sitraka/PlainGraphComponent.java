/*
 * Stand-in for the graph components of the commercial chart library that
 * VisualGraphFactory loads by name (see SitrakaEGraphProxyImpl): a plain
 * Java2D drawing of a visual data model. It draws the series of the 2D
 * models as lines, points, bars, areas, a pie or a radar; the 3D models as
 * projected points, a coloured contour map or a wire surface; grids and
 * matrices as cells of such plots; image models as their pictures. It shows
 * the page's selection, hover and paint (grading) colours, selects and hovers
 * points with the mouse, offers the popup menu of the visual, and renders
 * itself into an image for getImage.
 */
package com.elranex.common.visual.egraph.sitraka;

import com.elranex.common.gui.export.ExportDataDescriptor;
import com.elranex.common.i18n.IString;
import com.elranex.common.i18n.NumberUtils;
import com.elranex.common.utils.LongArrayList;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.visual.AbstractCoreGraphComponent;
import com.elranex.sdk.visual.Visual;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualContainer;
import com.elranex.sdk.visual.VisualDataModel;
import com.elranex.sdk.visual.VisualDataModel2D;
import com.elranex.sdk.visual.VisualDataModel3D;
import com.elranex.sdk.visual.VisualDataModelEvent;
import com.elranex.sdk.visual.VisualDataModelListener;
import com.elranex.sdk.visual.VisualEvent;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualFactory;
import com.elranex.sdk.visual.VisualFeedbackListener;
import com.elranex.sdk.visual.VisualImageSupport;
import com.elranex.sdk.visual.VisualOptions;
import com.elranex.sdk.visual.VisualPalette;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.VisualZoomFeedback;
import com.elranex.sdk.visual.datamodel.AVSDataBean;
import com.elranex.sdk.visual.options.AbstractVisualOptions;
import com.elranex.sdk.visual.options.AbstractVisualOptions2D;
import com.elranex.sdk.visual.options.LineVisualOptions;
import com.elranex.sdk.visual.options.OptionNotSetException;
import com.elranex.system.sdk.visual.ColorAnnotationImpl;
import com.elranex.system.sdk.visual.VisualDataModelEventImpl;
import com.elranex.system.sdk.visual.datamodel.Cells3DModelImpl;
import com.elranex.system.sdk.visual.datamodel.GridSeriesModelImpl;
import com.elranex.system.sdk.visual.datamodel.ImageModelImpl;
import com.elranex.system.sdk.visual.datamodel.Points3DModelImpl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PlainGraphComponent extends AbstractCoreGraphComponent implements VisualImageSupport
{
    private static final transient Class CLASS = PlainGraphComponent.class;

    // the kinds of graph (getGraphType)
    public static final int LINE = 0;
    public static final int AREA = 1;
    public static final int AREA_DISTRIBUTION = 2;
    public static final int SCATTER2 = 3;
    public static final int ARRAY = 4;
    public static final int VALUE = 5;
    public static final int HISTORY = 6;
    public static final int BAR = 7;
    public static final int RADAR = 8;
    public static final int PIE = 9;
    public static final int FREQUENCY = 10;
    public static final int CUMULATIVE = 11;
    public static final int PARETO = 12;
    public static final int CORRELATION = 13;
    public static final int RELATION_BAR = 14;
    public static final int SIX_SIGMA = 15;
    public static final int PARALLEL_COORDINATE = 16;
    public static final int MULTI_AXIS = 17;
    public static final int GRID_LINE = 18;
    public static final int GRID_SCATTER2 = 19;
    public static final int SCATTER3 = 20;
    public static final int CONTOUR = 21;
    public static final int SURFACE = 22;
    public static final int GRID_SCATTER3 = 23;
    public static final int GRID_CONTOUR = 24;
    public static final int GRID_SURFACE = 25;
    public static final int IMAGE = 26;

    private static final Color[] SERIES_COLORS = {
        new Color(31, 90, 200), new Color(210, 50, 40), new Color(40, 150, 60), new Color(240, 140, 20),
        new Color(140, 60, 170), new Color(20, 160, 170), new Color(120, 90, 40), new Color(200, 60, 150)};

    private int graphType;
    private final AVSDataBean overlay;
    private boolean batch = false;
    private boolean[] axisVisible = {true, true, true};
    private Color plotBackground = null;
    private int symbolSize = 6;
    private double zoom = 1.0;
    private double rotX = 30;
    private double rotZ = -35;

    /** screen positions of the points drawn last, for the mouse */
    private final List<double[]> hitPoints = new ArrayList<double[]>();

    private final VisualDataModelListener modelListener = new VisualDataModelListener()
    {
        public void visualDataModelChanged(VisualDataModelEvent event)
        {
            if (event instanceof VisualDataModelEventImpl
                && ((VisualDataModelEventImpl) event).getType() == VisualDataModelEventImpl.DATA_OUTDATED)
                refreshLater();
            else
                repaintUI();
        }
    };

    private final VisualFeedbackListener zoomListener = new VisualFeedbackListener()
    {
        public void feedbackChange()
        {
            VisualContainer c = getVisualContainer();
            VisualZoomFeedback.ZoomAction a = c == null ? null : c.getZoomAction();
            if (a == VisualZoomFeedback.ZoomAction.IN)
                zoom *= 0.8;
            else if (a == VisualZoomFeedback.ZoomAction.OUT)
                zoom /= 0.8;
            else if (a == VisualZoomFeedback.ZoomAction.RESET)
                zoom = 1.0;
            repaintUI();
        }
    };

    /**
     * The Swing side: paints the graph and forwards the mouse.
     */
    static class GraphPanel extends JComponent
    {
        PlainGraphComponent graph;

        GraphPanel()
        {
            setOpaque(true);
            setPreferredSize(new Dimension(420, 320));
        }

        protected void paintComponent(Graphics g)
        {
            if (graph != null)
                graph.paintGraph((Graphics2D) g, getWidth(), getHeight(), false);
        }
    }

    public PlainGraphComponent(VisualDataModel model, VisualOptions options, int graphType) throws VisualException
    {
        this(model, options, graphType, null);
    }

    public PlainGraphComponent(VisualDataModel model, VisualOptions options, int graphType, AVSDataBean overlay)
        throws VisualException
    {
        super(new GraphPanel(), options, model);
        this.graphType = graphType;
        this.overlay = overlay;
        GraphPanel panel = (GraphPanel) getVisualUI();
        panel.graph = this;
        if (model != null)
            model.addVisualDataModelListener(modelListener);
        MouseAdapter mouse = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    showPopup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                    showPopup(e);
            }

            public void mouseClicked(MouseEvent e)
            {
                if (SwingUtilities.isLeftMouseButton(e))
                    select(e);
            }

            public void mouseMoved(MouseEvent e)
            {
                if (isHoverEventsEnabled())
                    hover(e);
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
    }

    //-------------------------------------------------------------- refresh

    private void repaintUI()
    {
        JComponent ui = getVisualUI();
        if (ui != null && !batch)
            ui.repaint();
    }

    /**
     * New data: a shown graph fetches them on the event thread; one not shown
     * fetches when it is next painted.
     */
    private void refreshLater()
    {
        final JComponent ui = getVisualUI();
        if (ui == null || batch || !ui.isShowing())
            return;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ensureFetched();
                ui.repaint();
            }
        });
    }

    /**
     * Fetches the model when its data are out of date (not for a template).
     */
    void ensureFetched()
    {
        VisualDataModel m = getVisualDataModel();
        try
        {
            if (m != null && !isTemplateMode() && m.isDirty())
                m.fetch();
        }
        catch (VisualException e)
        {
            SysLog.log(Log.ERROR, e, new IString(CLASS, -1, "The data of a graph could not be read."));
        }
    }

    public void dispose() throws VisualException
    {
        VisualDataModel m = getVisualDataModel();
        if (m != null)
            m.removeVisualDataModelListener(modelListener);
        VisualContainer c = getVisualContainer();
        if (c != null)
            c.removeZoomFeedbackListener(zoomListener);
        super.dispose();
    }

    public void setVisualContainer(VisualContainer container)
    {
        VisualContainer old = getVisualContainer();
        if (old != null)
            old.removeZoomFeedbackListener(zoomListener);
        super.setVisualContainer(container);
        if (container != null)
            container.addZoomFeedbackListener(zoomListener);
    }

    //-------------------------------------------------------------- feedback

    protected void updateSelectionFeedback() throws VisualException
    {
        VisualContainer c = getVisualContainer();
        if (c != null && getVisualDataModel() != null)
            getVisualDataModel().setSelectedKeys(c.getSelectionPoints());
        repaintUI();
    }

    protected void updateHoverFeedback() throws VisualException
    {
        repaintUI();
    }

    protected void updatePaintFeedback() throws VisualException
    {
        repaintUI();
    }

    protected void updateRotation() throws VisualException
    {
        VisualContainer c = getVisualContainer();
        if (getVisualRotationFeedback() != null)
        {
            rotX = 30 + getVisualRotationFeedback().getXRotation();
            rotZ = -35 + getVisualRotationFeedback().getZRotation();
        }
        else if (c != null)
        {
            rotX = 30 + c.getXRotation();
            rotZ = -35 + c.getZRotation();
        }
        repaintUI();
    }

    protected void updateInteractionMode() throws VisualException
    {
        super.updateInteractionMode();
        VisualContainer c = getVisualContainer();
        if (c != null && getVisualUI() != null)
            getVisualUI().setCursor(c.getCursorAssociatedWithMode(getInteractionMode()));
    }

    protected void setBatchModeImpl(boolean b)
    {
        batch = b;
        if (!b)
        {
            JComponent ui = getVisualUI();
            if (ui != null)
                ui.repaint();
        }
    }

    /**
     * The graph's own popup items: none; the visual and the page add theirs.
     */
    public List getPopupMenuItems(VisualEvent event)
    {
        return new ArrayList();
    }

    public void placeLegend() throws VisualException
    {
        repaintUI();
    }

    public int getGraphType() throws VisualException
    {
        return graphType;
    }

    public void setGraphType(int type) throws VisualException
    {
        graphType = type;
        repaintUI();
    }

    public void setAxisVisible(int axis, boolean visible)
    {
        if (axis >= 0 && axis < axisVisible.length)
            axisVisible[axis] = visible;
        repaintUI();
    }

    public void setPlotBackground(Color color)
    {
        plotBackground = color;
        repaintUI();
    }

    public void setSymbolSize(int sym)
    {
        symbolSize = Math.max(1, sym);
        repaintUI();
    }

    //-------------------------------------------------------------- mouse

    private long nearestKey(Point p)
    {
        double best = 8 * 8;
        long key = 0;
        synchronized (hitPoints)
        {
            for (double[] h : hitPoints)
            {
                double d = (h[0] - p.x) * (h[0] - p.x) + (h[1] - p.y) * (h[1] - p.y);
                if (d <= best && h[2] != 0)
                {
                    best = d;
                    key = (long) h[2];
                }
            }
        }
        return key;
    }

    private void select(MouseEvent e)
    {
        long key = nearestKey(e.getPoint());
        setSelectedComponent();
        VisualContainer c = getVisualContainer();
        if (c == null)
            return;
        if (key == 0)
        {
            setSelectionPoints(new long[0]);
            return;
        }
        if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0)
        {
            LongArrayList l = new LongArrayList();
            boolean had = false;
            for (long k : c.getSelectionPoints())
            {
                if (k == key)
                    had = true;
                else
                    l.add(k);
            }
            if (!had)
                l.add(key);
            setSelectionPoints(l.toArray());
        }
        else if (getInteractionMode() == 1)
        {
            setPaintPoints(new long[] {key});
        }
        else
        {
            setSelectionPoints(new long[] {key});
        }
    }

    private void hover(MouseEvent e)
    {
        long key = nearestKey(e.getPoint());
        setHoverPoints(key == 0 ? new long[0] : new long[] {key});
    }

    private void showPopup(MouseEvent e)
    {
        try
        {
            long key = nearestKey(e.getPoint());
            VisualEvent ev = VisualFactory.createVisualEvent(e.getClickCount(), e.getModifiersEx(),
                new double[] {e.getX(), e.getY()}, key == 0 ? new long[0] : new long[] {key}, e.getPoint(),
                e.getButton(), this);
            setSelectedComponent();
            JPopupMenu menu = getPopupMenu(ev);
            if (menu != null)
                menu.show(e.getComponent(), e.getX(), e.getY());
        }
        catch (VisualException ex)
        {
            SysLog.log(Log.ERROR, ex);
        }
    }

    //-------------------------------------------------------------- images and export

    public byte[] getImage(int width, int height) throws VisualException
    {
        return getImage(width, height, "image/png");
    }

    public byte[] getImage(int width, int height, String mimeType) throws VisualException
    {
        return render(width, height, mimeType, false);
    }

    public byte[] getPrintableImage(int width, int height, String mimeType) throws VisualException
    {
        return render(width, height, mimeType, true);
    }

    private byte[] render(int width, int height, String mimeType, boolean printable) throws VisualException
    {
        String format = formatOf(mimeType);
        if (width <= 0 || height <= 0)
            throw new VisualException(new IString(CLASS, -1, "An image of {0} x {1} pixels cannot be made.",
                Integer.valueOf(width), Integer.valueOf(height)));
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try
        {
            ensureFetched();
            paintGraph(g, width, height, printable);
        }
        finally
        {
            g.dispose();
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(img, format, out))
                throw new VisualException(new IString(CLASS, -1, "No writer for images of type {0}.", mimeType));
            return out.toByteArray();
        }
        catch (java.io.IOException e)
        {
            throw new VisualException(e, new IString(CLASS, -1, "The image of the graph could not be written."));
        }
    }

    private static String formatOf(String mimeType) throws VisualException
    {
        if (mimeType == null)
            return "png";
        String m = mimeType.toLowerCase();
        if (m.endsWith("png"))
            return "png";
        if (m.endsWith("jpeg") || m.endsWith("jpg"))
            return "jpg";
        if (m.endsWith("gif"))
            return "gif";
        if (m.endsWith("bmp"))
            return "bmp";
        throw new VisualException(new IString(CLASS, -1, "Images of type {0} are not supported.", mimeType));
    }

    /**
     * The points of the graph as a table: series, key, label and values.
     */
    public ExportDataDescriptor getExportDataDescriptor() throws VisualException
    {
        ensureFetched();
        VisualDataModel m = getVisualDataModel();
        List<String> cols = new ArrayList<String>();
        cols.add("Series");
        cols.add("Key");
        cols.add("Label");
        cols.add("X");
        cols.add("Y");
        if (m instanceof VisualDataModel3D)
            cols.add("Z");
        ExportDataDescriptor d = new ExportDataDescriptor(m == null ? "" : m.getTitle(), cols);
        if (m instanceof VisualDataModel2D)
        {
            VisualDataModel2D m2 = (VisualDataModel2D) m;
            for (int s = 0; s < m2.getNumDataSeries(); s++)
            {
                VisualSeries vs = m2.getDataSeries(s);
                double[] x = vs.getValues(0);
                double[] y = vs.getValues(1);
                for (int i = 0; i < x.length; i++)
                    d.addRow(new Object[] {vs.getDisplayName(), Long.valueOf(vs.getKey(i)), vs.getPointLabels(i),
                        Double.valueOf(x[i]), Double.valueOf(y[i])});
            }
        }
        else if (m instanceof VisualDataModel3D)
        {
            VisualDataModel3D m3 = (VisualDataModel3D) m;
            double[] x = m3.getData(0);
            double[] y = m3.getData(1);
            double[] z = m3.getData(2);
            long[] k = m3.getKeys();
            for (int i = 0; i < k.length; i++)
                d.addRow(new Object[] {m.getTitle(), Long.valueOf(k[i]), null, Double.valueOf(x[i]), Double.valueOf(y[i]),
                    Double.valueOf(z[i])});
        }
        return d;
    }

    //-------------------------------------------------------------- options

    private boolean flag(String key, boolean dflt)
    {
        VisualOptions o = getVisualOptions();
        if (o instanceof AbstractVisualOptions)
        {
            try
            {
                return Boolean.valueOf(((AbstractVisualOptions) o).getGenericOption(key)).booleanValue();
            }
            catch (OptionNotSetException e)
            {
                return dflt;
            }
        }
        return dflt;
    }

    private int lineThickness()
    {
        VisualOptions o = getVisualOptions();
        if (o instanceof LineVisualOptions)
        {
            try
            {
                return Math.max(1, ((LineVisualOptions) o).getLineThickness());
            }
            catch (OptionNotSetException e)
            {
                return 1;
            }
        }
        return 1;
    }

    private double[] fixedBounds(boolean xAxis)
    {
        VisualOptions o = getVisualOptions();
        if (!(o instanceof AbstractVisualOptions2D))
            return null;
        try
        {
            AbstractVisualOptions2D o2 = (AbstractVisualOptions2D) o;
            if (o2.isAutoScaleAxis())
                return null;
            return xAxis ? o2.getBoundsXAxis() : o2.getBoundsYAxis();
        }
        catch (OptionNotSetException e)
        {
            return null;
        }
    }

    private boolean logAxis(boolean xAxis)
    {
        VisualOptions o = getVisualOptions();
        if (!(o instanceof AbstractVisualOptions2D))
            return false;
        try
        {
            AbstractVisualOptions2D o2 = (AbstractVisualOptions2D) o;
            return xAxis ? o2.isLogarithmicXAxis() : o2.isLogarithmicYAxis();
        }
        catch (OptionNotSetException e)
        {
            return false;
        }
    }

    //-------------------------------------------------------------- painting

    private Color paletteColor(String id, Color dflt)
    {
        VisualContainer c = getVisualContainer();
        VisualPalette p = c == null ? null : c.getVisualPalette();
        Color col = p == null ? null : p.getColorOf(VisualPalette.GRAPH_PALETTE, id);
        return col == null ? dflt : col;
    }

    private Set<Long> keySet(long[] keys)
    {
        Set<Long> s = new HashSet<Long>();
        if (keys != null)
        {
            for (long k : keys)
                s.add(Long.valueOf(k));
        }
        return s;
    }

    /**
     * The colour the page paints a key with (grading or painting), or null.
     */
    private Map<Long, Color> paintColors()
    {
        Map<Long, Color> r = new HashMap<Long, Color>();
        VisualContainer c = getVisualContainer();
        if (c == null || !flag("AllowRunGradeColorization", true))
            return r;
        Map m = c.getPaintPoints();
        if (m == null)
            return r;
        for (Iterator it = m.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            Object keys = e.getValue();
            if (!(e.getKey() instanceof Color) || !(keys instanceof LongArrayList))
                continue;
            LongArrayList l = (LongArrayList) keys;
            for (int i = 0; i < l.size(); i++)
                r.put(Long.valueOf(l.get(i)), (Color) e.getKey());
        }
        return r;
    }

    /**
     * Paints the whole graph in a w x h area.
     */
    void paintGraph(Graphics2D g, int w, int h, boolean printable)
    {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color bg = printable ? Color.white : paletteColor(VisualPalette.CHART_BACKGROUND, Color.white);
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        synchronized (hitPoints)
        {
            hitPoints.clear();
        }
        VisualDataModel m = getVisualDataModel();
        String title = "";
        try
        {
            title = m == null ? "" : m.getTitle();
        }
        catch (VisualException e)
        {
            // untitled
        }
        Visual parent = getVisualParent();
        if ((title == null || title.length() == 0) && parent != null)
            title = parent.getTitle();
        g.setFont(g.getFont().deriveFont(Font.BOLD, 13f));
        FontMetrics fm = g.getFontMetrics();
        g.setColor(paletteColor(VisualPalette.CHART_FOREGROUND, Color.black));
        if (title != null)
            g.drawString(title, Math.max(4, (w - fm.stringWidth(title)) / 2), fm.getAscent() + 4);
        g.setFont(g.getFont().deriveFont(Font.PLAIN, 11f));
        Rectangle area = new Rectangle(0, fm.getHeight() + 8, w, h - fm.getHeight() - 8);

        if (isTemplateMode())
        {
            message(g, area, "Template: no results are shown.");
            return;
        }
        if (!isValid())
        {
            message(g, area, "The variables of this visual are no longer valid.");
            return;
        }
        if (m == null)
            return;
        ensureFetched();
        try
        {
            switch (graphType)
            {
                case SCATTER3:
                case CONTOUR:
                case SURFACE:
                    paint3D(g, area, (Points3DModelImpl) m, graphType);
                    break;
                case GRID_SCATTER3:
                case GRID_CONTOUR:
                case GRID_SURFACE:
                    paintCells3D(g, area, (Cells3DModelImpl) m);
                    break;
                case GRID_LINE:
                case GRID_SCATTER2:
                    paintCells2D(g, area, (GridSeriesModelImpl) m);
                    break;
                case PIE:
                    paintPie(g, area, (VisualDataModel2D) m);
                    break;
                case RADAR:
                    paintRadar(g, area, (VisualDataModel2D) m);
                    break;
                case IMAGE:
                    paintImages(g, area, (ImageModelImpl) m);
                    break;
                default:
                    paintXY(g, area, (VisualDataModel2D) m, graphType, true);
                    break;
            }
        }
        catch (Exception e)
        {
            message(g, area, "The graph cannot be drawn: " + e.getMessage());
            SysLog.log(Log.ERROR, e);
        }
    }

    private void message(Graphics2D g, Rectangle r, String text)
    {
        g.setColor(Color.gray);
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, r.x + Math.max(4, (r.width - fm.stringWidth(text)) / 2), r.y + r.height / 2);
    }

    private static Color seriesColor(VisualSeries s, int index)
    {
        if (s.getAnnotation() instanceof ColorAnnotationImpl && ((ColorAnnotationImpl) s.getAnnotation()).getColor() != null)
            return ((ColorAnnotationImpl) s.getAnnotation()).getColor();
        return SERIES_COLORS[index % SERIES_COLORS.length];
    }

    /** a value range [min, max] that is never empty */
    private static double[] range(double min, double max)
    {
        if (Double.isNaN(min) || Double.isNaN(max))
            return new double[] {0, 1};
        if (min == max)
            return new double[] {min - (min == 0 ? 1 : Math.abs(min) * 0.1), max + (max == 0 ? 1 : Math.abs(max) * 0.1)};
        double pad = (max - min) * 0.05;
        return new double[] {min - pad, max + pad};
    }

    private double[] zoomed(double[] r)
    {
        double c = (r[0] + r[1]) / 2;
        double half = (r[1] - r[0]) / 2 * zoom;
        return new double[] {c - half, c + half};
    }

    /**
     * Series, axes, legend: every 2D kind but pies, radars, grids and images.
     */
    private void paintXY(Graphics2D g, Rectangle area, VisualDataModel2D m, int kind, boolean withLegend)
        throws VisualException
    {
        List<VisualSeries> all = new ArrayList<VisualSeries>();
        for (int i = 0; i < m.getNumDataSeries(); i++)
            all.add(m.getDataSeries(i));
        int numData = all.size();
        for (int i = 0; i < m.getNumUserSeries(); i++)
            all.add(m.getUserSeries(i));
        paintSeries(g, area, all, numData, kind, withLegend, axisTitle(m, VisualConfig.X, kind), axisTitle(m, VisualConfig.Y, kind));
    }

    private String axisTitle(VisualDataModel m, int dim, int kind)
    {
        try
        {
            if (dim == VisualConfig.X && !flag("ShowParameterOnXAxis", true))
                return null;
            if (dim == VisualConfig.Y && !flag("ShowParameterOnYAxis", true))
                return null;
            switch (kind)
            {
                case HISTORY:
                case BAR:
                    return dim == VisualConfig.X ? "Run" : names(m.getParameterList(VisualConfig.Y));
                case FREQUENCY:
                    return dim == VisualConfig.X ? names(m.getParameterList(VisualConfig.Y)) : "Count";
                case CUMULATIVE:
                    return dim == VisualConfig.X ? names(m.getParameterList(VisualConfig.Y)) : "Fraction";
                case PARETO:
                    return dim == VisualConfig.X ? "Term" : "Contribution (%)";
                case CORRELATION:
                case RELATION_BAR:
                    return dim == VisualConfig.X ? "Factor" : names(m.getParameterList(VisualConfig.Y));
                case VALUE:
                case PARALLEL_COORDINATE:
                    return null;
                case SIX_SIGMA:
                case AREA_DISTRIBUTION:
                    return dim == VisualConfig.X ? names(m.getParameterList(VisualConfig.X).isEmpty()
                        ? m.getParameterList(VisualConfig.Y) : m.getParameterList(VisualConfig.X)) : "Probability";
                default:
                    return names(m.getParameterList(dim));
            }
        }
        catch (VisualException e)
        {
            return null;
        }
    }

    private static String names(List l)
    {
        StringBuffer sb = new StringBuffer();
        for (Object o : l)
        {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(com.elranex.system.sdk.visual.datamodel.AbstractVisualModelImpl.displayName(
                (com.elranex.sdk.frapi.VariableDescriptor) o));
        }
        return sb.toString();
    }

    private void paintSeries(Graphics2D g, Rectangle area, List<VisualSeries> series, int numData, int kind,
                             boolean withLegend, String xTitle, String yTitle)
    {
        FontMetrics fm = g.getFontMetrics();
        int legendWidth = 0;
        boolean legend = withLegend && flag("ShowLegend", true) && !series.isEmpty() && kind != PARALLEL_COORDINATE;
        if (legend)
        {
            for (VisualSeries s : series)
                legendWidth = Math.max(legendWidth, fm.stringWidth(String.valueOf(s.getDisplayName())) + 24);
            legendWidth = Math.min(legendWidth, area.width / 3);
        }
        boolean showValues = flag("ShowValuesOnAxes", true);
        int left = area.x + (showValues ? 54 : 12) + (yTitle != null ? fm.getHeight() : 0);
        int right = area.x + area.width - 10 - legendWidth;
        int top = area.y + 6;
        int bottom = area.y + area.height - (showValues ? 22 : 8) - (xTitle != null ? fm.getHeight() : 0);
        Rectangle plot = new Rectangle(left, top, Math.max(10, right - left), Math.max(10, bottom - top));

        boolean bars = kind == BAR || kind == FREQUENCY || kind == CORRELATION || kind == RELATION_BAR
            || kind == VALUE || kind == PARETO;
        boolean logX = logAxis(true) && !bars;
        boolean logY = logAxis(false);
        double xmin = Double.NaN, xmax = Double.NaN, ymin = Double.NaN, ymax = Double.NaN;
        for (VisualSeries s : series)
        {
            for (double v : s.getValues(0))
            {
                if (Double.isNaN(v) || Double.isInfinite(v) || (logX && v <= 0))
                    continue;
                xmin = Double.isNaN(xmin) ? v : Math.min(xmin, v);
                xmax = Double.isNaN(xmax) ? v : Math.max(xmax, v);
            }
            for (double v : s.getValues(1))
            {
                if (Double.isNaN(v) || Double.isInfinite(v) || (logY && v <= 0))
                    continue;
                ymin = Double.isNaN(ymin) ? v : Math.min(ymin, v);
                ymax = Double.isNaN(ymax) ? v : Math.max(ymax, v);
            }
        }
        if (bars && !Double.isNaN(ymin))
        {
            ymin = Math.min(0, ymin);
            ymax = Math.max(0, ymax);
            xmin -= 0.5;
            xmax += 0.5;
        }
        double[] xr = logX ? new double[] {log(xmin), log(xmax)} : range(xmin, xmax);
        double[] yr = logY ? new double[] {log(ymin), log(ymax)} : range(ymin, ymax);
        if (logX)
            xr = range(xr[0], xr[1]);
        if (logY)
            yr = range(yr[0], yr[1]);
        if (bars)
            xr = new double[] {xmin, xmax};
        double[] fx = fixedBounds(true);
        double[] fy = fixedBounds(false);
        if (fx != null && fx.length == 2 && fx[1] > fx[0])
            xr = fx;
        if (fy != null && fy.length == 2 && fy[1] > fy[0])
            yr = fy;
        xr = zoomed(xr);
        yr = zoomed(yr);

        Color plotBg = plotBackground != null ? plotBackground : paletteColor(VisualPalette.PLOTAREA_BACKGROUND, Color.white);
        g.setColor(plotBg);
        g.fill(plot);
        Axis ax = new Axis(xr[0], xr[1], plot.x, plot.x + plot.width, logX);
        Axis ay = new Axis(yr[0], yr[1], plot.y + plot.height, plot.y, logY);
        boolean labelledBars = kind == PARETO || kind == CORRELATION || kind == RELATION_BAR || kind == VALUE;
        drawAxes(g, plot, ax, ay, showValues, xTitle, yTitle, kind == PARALLEL_COORDINATE ? series : null, !labelledBars);

        Set<Long> selected = keySet(getVisualContainer() == null ? null : getVisualContainer().getSelectionPoints());
        Set<Long> hovered = keySet(getVisualContainer() == null ? null : getVisualContainer().getHoverPoints());
        Map<Long, Color> painted = paintColors();
        Color selColor = paletteColor(VisualPalette.CURRENT_SELECTION, VisualPalette.DEFAULT_SELECTION);
        boolean points = flag("ShowPointSymbols", true);
        Stroke old = g.getStroke();
        Rectangle oldClip = g.getClipBounds();
        g.clipRect(plot.x, plot.y, plot.width + 1, plot.height + 1);
        int nbar = Math.max(1, numData);
        for (int si = 0; si < series.size(); si++)
        {
            VisualSeries s = series.get(si);
            boolean user = si >= numData;
            Color col = seriesColor(s, si);
            double[] x = s.getValues(0);
            double[] y = s.getValues(1);
            int n = Math.min(x.length, y.length);
            g.setStroke(new BasicStroke(lineThickness()));
            boolean asBars = bars && !user && !(kind == PARETO && si == 1);
            boolean asLine = !asBars && (user || kind != SCATTER2) && !(kind == AREA_DISTRIBUTION && si == numData - 1)
                && !(kind == SIX_SIGMA && si == numData - 1);
            if (asBars)
            {
                double slot = Math.abs(ax.px(1) - ax.px(0)) * 0.8;
                double bw = Math.max(2, slot / nbar);
                for (int i = 0; i < n; i++)
                {
                    if (Double.isNaN(y[i]))
                        continue;
                    double px = ax.px(x[i]) - slot / 2 + si * bw;
                    double py0 = ay.px(Math.max(yr[0], 0));
                    double py = ay.px(y[i]);
                    Color c = pointColor(s, i, col, selected, painted, selColor);
                    g.setColor(c);
                    Rectangle r = new Rectangle((int) px, (int) Math.min(py, py0), (int) Math.max(1, bw - 1),
                        (int) Math.max(1, Math.abs(py - py0)));
                    g.fill(r);
                    hit(px + bw / 2, py, s.getKey(i));
                    if (s.getPointLabels(i) != null && (kind == PARETO || kind == CORRELATION || kind == RELATION_BAR
                        || kind == VALUE))
                    {
                        g.setColor(Color.darkGray);
                        g.drawString(s.getPointLabels(i), (int) px, plot.y + plot.height - 4);
                    }
                }
                continue;
            }
            if (asLine && n > 1)
            {
                g.setColor(col);
                if (kind == AREA || kind == AREA_DISTRIBUTION)
                {
                    Polygon poly = new Polygon();
                    poly.addPoint((int) ax.px(x[0]), (int) ay.px(Math.max(yr[0], 0)));
                    for (int i = 0; i < n; i++)
                        poly.addPoint((int) ax.px(x[i]), (int) ay.px(y[i]));
                    poly.addPoint((int) ax.px(x[n - 1]), (int) ay.px(Math.max(yr[0], 0)));
                    g.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 90));
                    g.fill(poly);
                    g.setColor(col);
                }
                for (int i = 1; i < n; i++)
                {
                    if (Double.isNaN(y[i - 1]) || Double.isNaN(y[i]))
                        continue;
                    g.draw(new Line2D.Double(ax.px(x[i - 1]), ay.px(y[i - 1]), ax.px(x[i]), ay.px(y[i])));
                }
            }
            if (user && n <= 2)
                continue;
            if (points || !asLine)
            {
                for (int i = 0; i < n; i++)
                {
                    // a computed curve (points without a run) is only a line
                    if (Double.isNaN(x[i]) || Double.isNaN(y[i]) || (asLine && s.getKey(i) == 0))
                        continue;
                    double px = ax.px(x[i]);
                    double py = ay.px(y[i]);
                    Color c = pointColor(s, i, col, selected, painted, selColor);
                    boolean sel = selected.contains(Long.valueOf(s.getKey(i)));
                    int sz = sel ? symbolSize + 4 : symbolSize;
                    g.setColor(c);
                    g.fillOval((int) (px - sz / 2.0), (int) (py - sz / 2.0), sz, sz);
                    if (hovered.contains(Long.valueOf(s.getKey(i))))
                    {
                        g.setColor(Color.black);
                        g.drawOval((int) (px - sz), (int) (py - sz), 2 * sz, 2 * sz);
                    }
                    hit(px, py, s.getKey(i));
                }
            }
        }
        g.setStroke(old);
        g.setClip(oldClip);
        if (legend)
            drawLegend(g, new Rectangle(right + 6, plot.y, legendWidth, plot.height), series);
    }

    private static double log(double v)
    {
        return Math.log10(v);
    }

    private Color pointColor(VisualSeries s, int i, Color dflt, Set<Long> selected, Map<Long, Color> painted, Color selColor)
    {
        Long key = Long.valueOf(s.getKey(i));
        if (selected.contains(key))
            return selColor;
        Color p = painted.get(key);
        return p != null ? p : dflt;
    }

    private void hit(double x, double y, long key)
    {
        synchronized (hitPoints)
        {
            hitPoints.add(new double[] {x, y, key});
        }
    }

    /**
     * A linear or logarithmic mapping of values to pixels.
     */
    static class Axis
    {
        final double min, max, p0, p1;
        final boolean log;

        Axis(double min, double max, double p0, double p1, boolean log)
        {
            this.min = min;
            this.max = max;
            this.p0 = p0;
            this.p1 = p1;
            this.log = log;
        }

        double px(double v)
        {
            double t = log ? (v <= 0 ? Double.NaN : Math.log10(v)) : v;
            return p0 + (t - min) / (max - min) * (p1 - p0);
        }

        /** the distance of the ticks, set by ticks() */
        double step = 1;

        /** tick values (in axis units: log10 for a log axis), whole multiples of the step */
        double[] ticks()
        {
            double span = max - min;
            step = Math.pow(10, Math.floor(Math.log10(span / 5)));
            if (span / step > 10)
                step *= 2;
            if (span / step > 10)
                step *= 2.5;
            if (log)
                step = Math.max(1, Math.round(step));
            List<Double> t = new ArrayList<Double>();
            for (long k = (long) Math.ceil(min / step - 1e-9); k * step <= max + step * 1e-9; k++)
                t.add(Double.valueOf(k * step));
            double[] r = new double[t.size()];
            for (int i = 0; i < r.length; i++)
                r[i] = t.get(i).doubleValue();
            return r;
        }

        double pxOfTick(double t)
        {
            return p0 + (t - min) / (max - min) * (p1 - p0);
        }

        String label(double t)
        {
            if (log)
                return number(Math.pow(10, t));
            int decimals = Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));
            return java.math.BigDecimal.valueOf(t).setScale(decimals, java.math.RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
        }
    }

    /**
     * A value with four significant digits.
     */
    static String number(double v)
    {
        if (v == 0 || Double.isNaN(v) || Double.isInfinite(v))
            return NumberUtils.doubleToString(v);
        return new java.math.BigDecimal(v).round(new java.math.MathContext(4)).stripTrailingZeros().toString();
    }

    private void drawAxes(Graphics2D g, Rectangle plot, Axis ax, Axis ay, boolean showValues, String xTitle, String yTitle,
                          List<VisualSeries> parallel, boolean xValues)
    {
        FontMetrics fm = g.getFontMetrics();
        Color grid = paletteColor(VisualPalette.PLOTAREA_GRIDLINES, new Color(220, 220, 220));
        boolean gridLines = flag("ShowGridLines", true);
        Color fg = paletteColor(VisualPalette.CHART_FOREGROUND, Color.black);
        if (parallel == null)
        {
            for (double t : ax.ticks())
            {
                int px = (int) ax.pxOfTick(t);
                if (gridLines)
                {
                    g.setColor(grid);
                    g.drawLine(px, plot.y, px, plot.y + plot.height);
                }
                if (showValues && xValues && axisVisible[0])
                {
                    g.setColor(fg);
                    String l = ax.label(t);
                    g.drawString(l, px - fm.stringWidth(l) / 2, plot.y + plot.height + fm.getAscent() + 3);
                }
            }
        }
        else
        {
            // one vertical axis per variable
            String[] names = parallel.isEmpty() ? new String[0] : parallel.get(0).getPointLabels();
            int n = names == null ? 0 : names.length;
            for (int i = 0; i < n; i++)
            {
                int px = (int) ax.px(i);
                g.setColor(fg);
                g.drawLine(px, plot.y, px, plot.y + plot.height);
                g.drawString(names[i], px - fm.stringWidth(names[i]) / 2, plot.y + plot.height + fm.getAscent() + 3);
            }
        }
        for (double t : ay.ticks())
        {
            int py = (int) ay.pxOfTick(t);
            if (gridLines)
            {
                g.setColor(grid);
                g.drawLine(plot.x, py, plot.x + plot.width, py);
            }
            if (showValues && axisVisible[1])
            {
                g.setColor(fg);
                String l = ay.label(t);
                g.drawString(l, plot.x - fm.stringWidth(l) - 4, py + fm.getAscent() / 2 - 1);
            }
        }
        g.setColor(fg);
        if (flag("ShowAxisBoundingBox", true))
            g.drawRect(plot.x, plot.y, plot.width, plot.height);
        else
        {
            g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
            g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
        }
        if (xTitle != null && xTitle.length() > 0)
            g.drawString(xTitle, plot.x + (plot.width - fm.stringWidth(xTitle)) / 2,
                plot.y + plot.height + (showValues ? 2 * fm.getHeight() : fm.getHeight()) + 2);
        if (yTitle != null && yTitle.length() > 0)
        {
            Graphics2D g2 = (Graphics2D) g.create();
            int x = plot.x - (showValues ? 50 : 8) - fm.getDescent();
            int y = plot.y + (plot.height + fm.stringWidth(yTitle)) / 2;
            g2.rotate(-Math.PI / 2, x, y);
            g2.drawString(yTitle, x, y);
            g2.dispose();
        }
    }

    private void drawLegend(Graphics2D g, Rectangle r, List<VisualSeries> series)
    {
        FontMetrics fm = g.getFontMetrics();
        int y = r.y + fm.getHeight();
        for (int i = 0; i < series.size() && y < r.y + r.height; i++)
        {
            VisualSeries s = series.get(i);
            g.setColor(seriesColor(s, i));
            g.fillRect(r.x, y - fm.getAscent() + 2, 12, 8);
            g.setColor(paletteColor(VisualPalette.CHART_FOREGROUND, Color.black));
            String name = String.valueOf(s.getDisplayName());
            while (name.length() > 3 && fm.stringWidth(name) > r.width - 18)
                name = name.substring(0, name.length() - 4) + "..";
            g.drawString(name, r.x + 16, y);
            y += fm.getHeight();
        }
    }

    private void paintPie(Graphics2D g, Rectangle area, VisualDataModel2D m) throws VisualException
    {
        if (m.getNumDataSeries() == 0)
            return;
        VisualSeries s = m.getDataSeries(0);
        double[] y = s.getValues(1);
        double total = 0;
        for (double v : y)
        {
            if (!Double.isNaN(v))
                total += Math.abs(v);
        }
        int d = Math.min(area.width, area.height) - 30;
        if (d <= 0 || total == 0)
            return;
        int cx = area.x + area.width / 2;
        int cy = area.y + area.height / 2;
        Set<Long> selected = keySet(getVisualContainer() == null ? null : getVisualContainer().getSelectionPoints());
        Map<Long, Color> painted = paintColors();
        Color selColor = paletteColor(VisualPalette.CURRENT_SELECTION, VisualPalette.DEFAULT_SELECTION);
        double start = 90;
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < y.length; i++)
        {
            if (Double.isNaN(y[i]))
                continue;
            double extent = 360 * Math.abs(y[i]) / total;
            g.setColor(pointColor(s, i, SERIES_COLORS[i % SERIES_COLORS.length], selected, painted, selColor));
            g.fill(new Arc2D.Double(cx - d / 2.0, cy - d / 2.0, d, d, start, extent, Arc2D.PIE));
            double mid = Math.toRadians(start + extent / 2);
            double lx = cx + Math.cos(mid) * d / 3.0;
            double ly = cy - Math.sin(mid) * d / 3.0;
            hit(lx, ly, s.getKey(i));
            String label = s.getPointLabels(i);
            if (label != null)
            {
                g.setColor(Color.black);
                g.drawString(label, (int) lx - fm.stringWidth(label) / 2, (int) ly);
            }
            start += extent;
        }
    }

    private void paintRadar(Graphics2D g, Rectangle area, VisualDataModel2D m) throws VisualException
    {
        int n = 0;
        double max = 0;
        for (int si = 0; si < m.getNumDataSeries(); si++)
        {
            VisualSeries s = m.getDataSeries(si);
            n = Math.max(n, s.getNumValues(1));
            for (double v : s.getValues(1))
            {
                if (!Double.isNaN(v))
                    max = Math.max(max, Math.abs(v));
            }
        }
        if (n < 1)
            return;
        if (max == 0)
            max = 1;
        int rad = Math.min(area.width, area.height) / 2 - 20;
        int cx = area.x + area.width / 2;
        int cy = area.y + area.height / 2;
        g.setColor(paletteColor(VisualPalette.PLOTAREA_GRIDLINES, Color.lightGray));
        for (int ring = 1; ring <= 4; ring++)
            g.drawOval(cx - rad * ring / 4, cy - rad * ring / 4, rad * ring / 2, rad * ring / 2);
        for (int i = 0; i < n; i++)
        {
            double a = 2 * Math.PI * i / n - Math.PI / 2;
            g.drawLine(cx, cy, cx + (int) (Math.cos(a) * rad), cy + (int) (Math.sin(a) * rad));
        }
        Set<Long> selected = keySet(getVisualContainer() == null ? null : getVisualContainer().getSelectionPoints());
        Map<Long, Color> painted = paintColors();
        Color selColor = paletteColor(VisualPalette.CURRENT_SELECTION, VisualPalette.DEFAULT_SELECTION);
        for (int si = 0; si < m.getNumDataSeries(); si++)
        {
            VisualSeries s = m.getDataSeries(si);
            double[] y = s.getValues(1);
            Polygon p = new Polygon();
            for (int i = 0; i < y.length; i++)
            {
                double a = 2 * Math.PI * i / n - Math.PI / 2;
                double r = Double.isNaN(y[i]) ? 0 : Math.abs(y[i]) / max * rad;
                p.addPoint(cx + (int) (Math.cos(a) * r), cy + (int) (Math.sin(a) * r));
            }
            Color col = seriesColor(s, si);
            g.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 70));
            g.fill(p);
            g.setColor(col);
            g.draw(p);
            for (int i = 0; i < p.npoints; i++)
            {
                g.setColor(pointColor(s, i, col, selected, painted, selColor));
                g.fillOval(p.xpoints[i] - symbolSize / 2, p.ypoints[i] - symbolSize / 2, symbolSize, symbolSize);
                hit(p.xpoints[i], p.ypoints[i], s.getKey(i));
            }
        }
    }

    private void paintImages(Graphics2D g, Rectangle area, ImageModelImpl m) throws VisualException
    {
        if (m.getNumDataSeries() == 0)
            return;
        VisualSeries s = m.getDataSeries(0);
        int n = s.getNumValues(0);
        if (n == 0)
            return;
        int cols = (int) Math.ceil(Math.sqrt(n));
        int rows = (int) Math.ceil(n / (double) cols);
        int cw = area.width / cols;
        int ch = area.height / rows;
        Set<Long> selected = keySet(getVisualContainer() == null ? null : getVisualContainer().getSelectionPoints());
        for (int i = 0; i < n; i++)
        {
            Rectangle cell = new Rectangle(area.x + (i % cols) * cw + 2, area.y + (i / cols) * ch + 2, cw - 4, ch - 16);
            BufferedImage img = m.getImage(i);
            if (img != null)
            {
                double f = Math.min(cell.width / (double) img.getWidth(), cell.height / (double) img.getHeight());
                int iw = (int) (img.getWidth() * f);
                int ih = (int) (img.getHeight() * f);
                g.drawImage(img, cell.x + (cell.width - iw) / 2, cell.y + (cell.height - ih) / 2, iw, ih, null);
            }
            else
            {
                g.setColor(Color.lightGray);
                g.drawRect(cell.x, cell.y, cell.width, cell.height);
            }
            if (selected.contains(Long.valueOf(s.getKey(i))))
            {
                g.setColor(paletteColor(VisualPalette.CURRENT_SELECTION, VisualPalette.DEFAULT_SELECTION));
                g.drawRect(cell.x - 1, cell.y - 1, cell.width + 2, cell.height + 2);
            }
            g.setColor(Color.black);
            String l = s.getPointLabels(i);
            if (l != null)
                g.drawString(l, cell.x, cell.y + cell.height + 12);
            hit(cell.getCenterX(), cell.getCenterY(), s.getKey(i));
        }
    }

    private void paintCells2D(Graphics2D g, Rectangle area, GridSeriesModelImpl m) throws VisualException
    {
        int rows = Math.max(1, m.getGridRows());
        int cols = Math.max(1, m.getGridColumns());
        int n = m.getNumDataSeries();
        int cw = area.width / cols;
        int ch = area.height / rows;
        for (int i = 0; i < n; i++)
        {
            Rectangle cell = new Rectangle(area.x + (i % cols) * cw, area.y + (i / cols) * ch, cw, ch);
            List<VisualSeries> one = new ArrayList<VisualSeries>();
            one.add(m.getDataSeries(i));
            FontMetrics fm = g.getFontMetrics();
            g.setColor(Color.darkGray);
            String t = m.getDataSeries(i).getDisplayName();
            g.drawString(t, cell.x + Math.max(2, (cell.width - fm.stringWidth(t)) / 2), cell.y + fm.getAscent());
            Rectangle inner = new Rectangle(cell.x, cell.y + fm.getHeight(), cell.width, cell.height - fm.getHeight());
            paintSeries(g, inner, one, 1, graphType == GRID_LINE ? LINE : SCATTER2, false, null, null);
        }
    }

    private void paintCells3D(Graphics2D g, Rectangle area, Cells3DModelImpl m)
    {
        int rows = Math.max(1, m.getGridRows());
        int cols = Math.max(1, m.getGridColumns());
        int cw = area.width / cols;
        int ch = area.height / rows;
        int kind = graphType == GRID_SCATTER3 ? SCATTER3 : graphType == GRID_CONTOUR ? CONTOUR : SURFACE;
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < m.getCellCount(); i++)
        {
            Rectangle cell = new Rectangle(area.x + (i % cols) * cw, area.y + (i / cols) * ch, cw, ch);
            g.setColor(Color.darkGray);
            String t = m.getCellTitle(i);
            g.drawString(t, cell.x + Math.max(2, (cell.width - fm.stringWidth(t)) / 2), cell.y + fm.getAscent());
            Rectangle inner = new Rectangle(cell.x + 2, cell.y + fm.getHeight(), cell.width - 4, cell.height - fm.getHeight() - 2);
            draw3D(g, inner, m.getCellData(i, 0), m.getCellData(i, 1), new double[][] {m.getCellData(i, 2)},
                m.getCellKeys(i), m.getCellGrid(i), kind, null);
        }
    }

    private void paint3D(Graphics2D g, Rectangle area, Points3DModelImpl m, int kind)
    {
        int nz = m.getNumZ();
        double[][] zs = new double[Math.max(1, nz)][];
        for (int i = 0; i < zs.length; i++)
            zs[i] = m.getData(2 + i);
        String[] names = {m.getDataName(0), m.getDataName(1), m.getDataName(2)};
        draw3D(g, area, m.getData(0), m.getData(1), zs, m.getKeys(), kind == SCATTER3 ? null : m.getGrid(), kind, names);
        if (overlay != null && overlay.getSurfaceZ() != null)
        {
            g.setColor(new Color(0, 0, 0, 120));
            g.drawString("constraint overlay", area.x + 4, area.y + area.height - 4);
        }
    }

    private static Color heat(double t)
    {
        t = Math.max(0, Math.min(1, Double.isNaN(t) ? 0 : t));
        float h = (float) ((1 - t) * 0.66);
        return Color.getHSBColor(h, 0.85f, 0.95f);
    }

    /**
     * A 3D plot: points projected with the rotation, a contour map (the grid
     * coloured from low blue to high red, with 8 iso lines) or a wire surface.
     */
    private void draw3D(Graphics2D g, Rectangle r, double[] x, double[] y, double[][] zs, long[] keys, AVSDataBean grid,
                        int kind, String[] names)
    {
        if (x.length == 0)
        {
            message(g, r, "No points.");
            return;
        }
        double[] xr = range(ModelMath3.min(x), ModelMath3.max(x));
        double[] yr = range(ModelMath3.min(y), ModelMath3.max(y));
        double zmin = Double.NaN, zmax = Double.NaN;
        for (double[] z : zs)
        {
            double a = ModelMath3.min(z);
            double b = ModelMath3.max(z);
            zmin = Double.isNaN(zmin) ? a : Math.min(zmin, a);
            zmax = Double.isNaN(zmax) ? b : Math.max(zmax, b);
        }
        if (grid != null && grid.getSurfaceZ() != null)
        {
            for (double[] row : grid.getSurfaceZ())
            {
                zmin = Math.min(zmin, ModelMath3.min(row));
                zmax = Math.max(zmax, ModelMath3.max(row));
            }
        }
        double[] zr = range(zmin, zmax);
        Set<Long> selected = keySet(getVisualContainer() == null ? null : getVisualContainer().getSelectionPoints());
        Map<Long, Color> painted = paintColors();
        Color selColor = paletteColor(VisualPalette.CURRENT_SELECTION, VisualPalette.DEFAULT_SELECTION);

        if (kind == CONTOUR && grid != null)
        {
            Rectangle plot = new Rectangle(r.x + 40, r.y + 4, Math.max(10, r.width - 60), Math.max(10, r.height - 30));
            double[] gx = grid.getGridX();
            double[] gy = grid.getGridY();
            double[][] gz = grid.getSurfaceZ();
            Axis ax = new Axis(gx[0], gx[gx.length - 1], plot.x, plot.x + plot.width, false);
            Axis ay = new Axis(gy[0], gy[gy.length - 1], plot.y + plot.height, plot.y, false);
            for (int i = 0; i + 1 < gx.length; i++)
            {
                for (int j = 0; j + 1 < gy.length; j++)
                {
                    double zc = (gz[i][j] + gz[i + 1][j] + gz[i][j + 1] + gz[i + 1][j + 1]) / 4;
                    g.setColor(heat((zc - zr[0]) / (zr[1] - zr[0])));
                    int px0 = (int) ax.px(gx[i]), px1 = (int) Math.ceil(ax.px(gx[i + 1]));
                    int py0 = (int) ay.px(gy[j + 1]), py1 = (int) Math.ceil(ay.px(gy[j]));
                    g.fillRect(px0, py0, Math.max(1, px1 - px0), Math.max(1, py1 - py0));
                }
            }
            // iso lines by marching squares
            g.setColor(new Color(0, 0, 0, 140));
            for (int l = 1; l <= 8; l++)
            {
                double level = zr[0] + (zr[1] - zr[0]) * l / 9;
                for (int i = 0; i + 1 < gx.length; i++)
                {
                    for (int j = 0; j + 1 < gy.length; j++)
                        isoCell(g, ax, ay, gx[i], gx[i + 1], gy[j], gy[j + 1], gz[i][j], gz[i + 1][j], gz[i + 1][j + 1], gz[i][j + 1], level);
                }
            }
            g.setColor(Color.black);
            g.drawRect(plot.x, plot.y, plot.width, plot.height);
            for (int i = 0; i < x.length; i++)
            {
                double px = ax.px(x[i]);
                double py = ay.px(y[i]);
                Color c = pointColor3(keys[i], Color.white, selected, painted, selColor);
                g.setColor(c);
                g.fillOval((int) px - 3, (int) py - 3, 6, 6);
                g.setColor(Color.black);
                g.drawOval((int) px - 3, (int) py - 3, 6, 6);
                hit(px, py, keys[i]);
            }
            FontMetrics fm = g.getFontMetrics();
            g.drawString(number(gx[0]), plot.x, plot.y + plot.height + fm.getAscent() + 2);
            String xm = number(gx[gx.length - 1]);
            g.drawString(xm, plot.x + plot.width - fm.stringWidth(xm), plot.y + plot.height + fm.getAscent() + 2);
            g.drawString(number(gy[0]), r.x, plot.y + plot.height);
            g.drawString(number(gy[gy.length - 1]), r.x, plot.y + fm.getAscent());
            return;
        }

        // projection of the unit cube
        final double ax1 = Math.toRadians(rotX), az1 = Math.toRadians(rotZ);
        final int cx = r.x + r.width / 2, cy = r.y + r.height / 2;
        final double scale = Math.min(r.width, r.height) * 0.38 / zoom;
        final double[][] ranges = {xr, yr, zr};
        Projector pr = new Projector()
        {
            public double[] project(double vx, double vy, double vz)
            {
                double ux = (vx - ranges[0][0]) / (ranges[0][1] - ranges[0][0]) - 0.5;
                double uy = (vy - ranges[1][0]) / (ranges[1][1] - ranges[1][0]) - 0.5;
                double uz = (vz - ranges[2][0]) / (ranges[2][1] - ranges[2][0]) - 0.5;
                double x1 = ux * Math.cos(az1) - uy * Math.sin(az1);
                double y1 = ux * Math.sin(az1) + uy * Math.cos(az1);
                double y2 = y1 * Math.cos(ax1) - uz * Math.sin(ax1);
                double z2 = y1 * Math.sin(ax1) + uz * Math.cos(ax1);
                return new double[] {cx + x1 * scale * 1.6, cy - z2 * scale * 1.6, y2};
            }
        };
        // the box
        g.setColor(Color.lightGray);
        double[][] corners = new double[8][];
        for (int i = 0; i < 8; i++)
            corners[i] = pr.project(xr[(i & 1)], yr[(i >> 1) & 1], zr[(i >> 2) & 1]);
        int[][] edges = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {4, 5}, {4, 6}, {5, 7}, {6, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        for (int[] e : edges)
            g.draw(new Line2D.Double(corners[e[0]][0], corners[e[0]][1], corners[e[1]][0], corners[e[1]][1]));
        if (names != null)
        {
            g.setColor(Color.darkGray);
            if (names[0] != null)
                g.drawString(names[0], (int) corners[1][0], (int) corners[1][1] + 12);
            if (names[1] != null)
                g.drawString(names[1], (int) corners[2][0], (int) corners[2][1] + 12);
            if (names[2] != null)
                g.drawString(names[2], (int) corners[4][0] - 10, (int) corners[4][1] - 4);
        }
        if (kind == SURFACE && grid != null)
        {
            double[] gx = grid.getGridX();
            double[] gy = grid.getGridY();
            double[][] gz = grid.getSurfaceZ();
            for (int i = 0; i < gx.length; i++)
            {
                for (int j = 0; j < gy.length; j++)
                {
                    double[] p = pr.project(gx[i], gy[j], gz[i][j]);
                    g.setColor(heat((gz[i][j] - zr[0]) / (zr[1] - zr[0])));
                    if (i + 1 < gx.length)
                    {
                        double[] q = pr.project(gx[i + 1], gy[j], gz[i + 1][j]);
                        g.draw(new Line2D.Double(p[0], p[1], q[0], q[1]));
                    }
                    if (j + 1 < gy.length)
                    {
                        double[] q = pr.project(gx[i], gy[j + 1], gz[i][j + 1]);
                        g.draw(new Line2D.Double(p[0], p[1], q[0], q[1]));
                    }
                }
            }
        }
        for (int zi = 0; zi < zs.length; zi++)
        {
            double[] z = zs[zi];
            Color col = SERIES_COLORS[zi % SERIES_COLORS.length];
            for (int i = 0; i < x.length && i < z.length; i++)
            {
                double[] p = pr.project(x[i], y[i], z[i]);
                g.setColor(pointColor3(keys[i], col, selected, painted, selColor));
                int sz = selected.contains(Long.valueOf(keys[i])) ? symbolSize + 3 : symbolSize;
                g.fillOval((int) (p[0] - sz / 2.0), (int) (p[1] - sz / 2.0), sz, sz);
                hit(p[0], p[1], keys[i]);
            }
        }
    }

    private static Color pointColor3(long key, Color dflt, Set<Long> selected, Map<Long, Color> painted, Color selColor)
    {
        if (selected.contains(Long.valueOf(key)))
            return selColor;
        Color p = painted.get(Long.valueOf(key));
        return p != null ? p : dflt;
    }

    interface Projector
    {
        double[] project(double x, double y, double z);
    }

    /**
     * The part of an iso line in one grid cell (corners counter-clockwise from
     * (x0, y0)).
     */
    private static void isoCell(Graphics2D g, Axis ax, Axis ay, double x0, double x1, double y0, double y1,
                                double z00, double z10, double z11, double z01, double level)
    {
        double[][] c = {{x0, y0, z00}, {x1, y0, z10}, {x1, y1, z11}, {x0, y1, z01}};
        List<double[]> cross = new ArrayList<double[]>();
        for (int i = 0; i < 4; i++)
        {
            double[] a = c[i];
            double[] b = c[(i + 1) % 4];
            if ((a[2] < level) != (b[2] < level) && a[2] != b[2])
            {
                double t = (level - a[2]) / (b[2] - a[2]);
                cross.add(new double[] {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])});
            }
        }
        for (int i = 0; i + 1 < cross.size(); i += 2)
            g.draw(new Line2D.Double(ax.px(cross.get(i)[0]), ay.px(cross.get(i)[1]),
                ax.px(cross.get(i + 1)[0]), ay.px(cross.get(i + 1)[1])));
    }

    /**
     * min and max of the finite values.
     */
    static final class ModelMath3
    {
        static double min(double[] v)
        {
            double r = Double.NaN;
            for (double d : v)
            {
                if (!Double.isNaN(d) && !Double.isInfinite(d) && (Double.isNaN(r) || d < r))
                    r = d;
            }
            return r;
        }

        static double max(double[] v)
        {
            double r = Double.NaN;
            for (double d : v)
            {
                if (!Double.isNaN(d) && !Double.isInfinite(d) && (Double.isNaN(r) || d > r))
                    r = d;
            }
            return r;
        }
    }
}
