package com.elranex.system.sdk.visual.datamodel;

import com.elranex.sdk.frapi.FiperResultSet;
import com.elranex.sdk.frapi.ResultProvider;
import com.elranex.sdk.frapi.VariableDescriptor;
import com.elranex.sdk.frapi.exception.ResultException;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.visual.VisualConfig;
import com.elranex.sdk.visual.VisualException;
import com.elranex.sdk.visual.VisualSeries;
import com.elranex.sdk.visual.datamodel.ImageVisualModel;
import com.elranex.system.sdk.visual.VisualSeriesImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The data of an image graph: the pictures held by the File variable in each
 * run. Series 0 has a point per run (x its number, y 1 when its file is a
 * readable picture, else 0) with the run's key and label; getImage gives the
 * picture of a run.
 */
public class ImageModelImpl extends RunSeriesModelImpl implements ImageVisualModel
{
    private List<BufferedImage> images = new ArrayList<BufferedImage>();

    public ImageModelImpl(ResultProvider provider, VisualConfig config) throws VisualException
    {
        super(provider, config);
    }

    /**
     * The picture of the run at the index (of series 0), null when its file is none.
     */
    public synchronized BufferedImage getImage(int index)
    {
        return index >= 0 && index < images.size() ? images.get(index) : null;
    }

    protected void buildSeries(FiperResultSet rs, RunTable runs, List<VisualSeries> series)
        throws ResultException, VisualException
    {
        List<VariableDescriptor> vars = variables();
        List<BufferedImage> imgs = new ArrayList<BufferedImage>();
        if (!vars.isEmpty())
        {
            VariableDescriptor vd = vars.get(0);
            int col = columnOf(rs, vd);
            double[] x = runNumbers(runs.size());
            double[] y = new double[runs.size()];
            for (int r = 0; r < runs.size(); r++)
            {
                BufferedImage img = read(runs.value(r, col));
                imgs.add(img);
                y[r] = img == null ? 0 : 1;
            }
            series.add(new VisualSeriesImpl(vd.getName(), displayName(vd), new double[][] {x, y},
                runs.keys.clone(), runs.labels.clone(), null));
        }
        synchronized (this)
        {
            images = imgs;
        }
    }

    private static BufferedImage read(Value v)
    {
        if (!(v instanceof FileValueType))
            return null;
        FileValueType fv = (FileValueType) v;
        try
        {
            File f = fv.getLocalFile();
            if (f != null && f.isFile())
                return ImageIO.read(f);
            if (fv.getHandler() != null)
            {
                InputStream in = fv.getHandler().getInputStream();
                try
                {
                    return in == null ? null : ImageIO.read(in);
                }
                finally
                {
                    if (in != null)
                        in.close();
                }
            }
        }
        catch (Exception e)
        {
            SysLog.log(Log.ERROR, e);
        }
        return null;
    }
}
