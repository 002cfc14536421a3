package com.elranex.common;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.exceptions.DtModelException;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import javax.swing.ImageIcon;

/**
 * Conversions of icons: an image file to and from the Base64 text kept in
 * a model, and scaled copies of images.
 */
public class IconUtils {

    private static final transient Class CLASS = IconUtils.class;

    private IconUtils() {
    }

    /**
     * Reads an image file (gif, png, jpg) as Base64 text.
     *
     * @throws DtModelException if the file cannot be read or is no image.
     */
    public static String encodeIconFileAsString(File file) throws DtModelException {
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new DtModelException(e, new IString(CLASS, -1, "Cannot read the icon file {0}", file.getPath()));
        }
        if (new ImageIcon(data).getImageLoadStatus() != MediaTracker.COMPLETE)
            throw new DtModelException(new IString(CLASS, -1, "The file {0} is not an image.", file.getPath()));
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes Base64 text written by encodeIconFileAsString.
     *
     * @return the icon, or null for null or empty text.
     * @throws DtModelException if the text is not Base64 or not an image.
     */
    public static ImageIcon decodeStringAsIcon(String s) throws DtModelException {
        if (s == null || s.trim().length() == 0)
            return null;
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(s.trim());
        } catch (IllegalArgumentException e) {
            throw new DtModelException(e, new IString(CLASS, -1, "The icon text is not Base64 encoded."));
        }
        ImageIcon icon = new ImageIcon(data);
        if (icon.getImageLoadStatus() != MediaTracker.COMPLETE)
            throw new DtModelException(new IString(CLASS, -1, "The icon text does not hold an image."));
        return icon;
    }

    /**
     * Draws the image into a new ARGB BufferedImage of the same size.
     * The image must be loaded (as the image of an ImageIcon is).
     */
    public static BufferedImage createBufferedImageFromImage(Image image) {
        if (image instanceof BufferedImage
                && ((BufferedImage) image).getType() == BufferedImage.TYPE_INT_ARGB)
            return (BufferedImage) image;
        int w = Math.max(1, image.getWidth(null));
        int h = Math.max(1, image.getHeight(null));
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    /**
     * Scales the image so its longer side is size pixels, keeping its
     * proportions, and returns it drawn into a new ARGB BufferedImage.
     *
     * @param hint an Image.SCALE_ hint; SCALE_SMOOTH and SCALE_AREA_AVERAGING
     * use bicubic, the others nearest-neighbour interpolation.
     */
    public static BufferedImage scaleImageAndMakeRenderable(BufferedImage image, int size, int hint) {
        int w = image.getWidth();
        int h = image.getHeight();
        double f = (double) size / Math.max(w, h);
        int nw = Math.max(1, (int) Math.round(w * f));
        int nh = Math.max(1, (int) Math.round(h * f));
        BufferedImage bi = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        boolean smooth = (hint & (Image.SCALE_SMOOTH | Image.SCALE_AREA_AVERAGING)) != 0;
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth
                ? RenderingHints.VALUE_INTERPOLATION_BICUBIC
                : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(image, 0, 0, nw, nh, null);
        g.dispose();
        return bi;
    }
}
