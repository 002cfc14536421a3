package com.elranex.sdk.resmgr;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.awt.Image;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Static, non-instantiable icon loader with one process-wide cache shared by every caller and
 * ClassLoader. Cache keys are the package-qualified image name, e.g. "a.b.open.gif", or with a
 * size, e.g. "a.b.open.gif-16-16". The description is not part of the key, so a cache hit returns
 * the icon with the description given when it was first loaded.
 */
public final class IconMgr extends AbstractResourceManager
{
  /** The class Class to use with {@link IString}s*/
  private static final transient Class<?> CLASS = IconMgr.class ;

  /**
   * A <code>Map</code> of <code>ImageIcon</code>s, keyed by the
   * package-qualified image name, with the size appended for scaled icons.
   */
  private static transient Map<String, ImageIcon> iconCache
      = new HashMap<String, ImageIcon>() ;

  /**
   * A blank gif that can be used as a place holder, if a gif cannot be found,
   * and ResMgr cannot report an error.
   */
  private static transient ImageIcon staticBlankGif   ;

  /**
   *  Clears the resource caches and the icon cache.
   */
  public static void clear()
  {
    // Clears the shared resource caches as well as the icons. The blank placeholder in
    // staticBlankGif is not reset and stays loaded.
    AbstractResourceManager.clear() ;
    iconCache.clear() ;
  }

  /**
   *  Gets the icon identified by iconName located in the Class clazz's package.
   *  Caching is enabled. Caller must supply description text.
   *
   *
   * @param  clazz       The Class whose package contains the icon.
   * @param  iconName    The name of the icon.
   * @param  description The description for the icon.
   * @return             The icon.
   * @see getIconImpl
   */
  public static ImageIcon getIcon(final Class<?> clazz,
      final String iconName, final String description)
  {
    return IconMgr.getIconImpl(AbstractResourceManager.getClassLoader(clazz),
        AbstractResourceManager.getPackageName(clazz),
        iconName, true, -1, -1,
        Locale.getDefault(), description);
  }

  /**
   *  Gets the icon identified by iconName located in the Class clazz's
   * package.  Caching is enabled.
   *
   *  @param  clazz    The Class whose package contains the icon.
   *  @param  iconName The name of the icon.
   *  @return          The icon.
   *  @see getIconImpl
   */
  public static ImageIcon getIcon(final Class<?> clazz, final String iconName)
  {
    return IconMgr.getIconImpl(AbstractResourceManager.getClassLoader(clazz),
        AbstractResourceManager.getPackageName(clazz),
        iconName, true, -1, -1, Locale.getDefault());
  }

  /**
   *  Gets the icon identified by iconName located in the Class clazz's
   * package.  Caching is enabled.
   *
   * @param  clazz    The Class whose package contains the icon.
   * @param  iconName The name of the icon.
   * @return          The icon.
   * @see getIconImpl
   */
  public static ImageIcon getIcon(final Class<?> clazz,
      final String iconName, final Locale locale)
  {
    return IconMgr.getIconImpl(AbstractResourceManager.getClassLoader(clazz),
        AbstractResourceManager.getPackageName(clazz),
        iconName, true, -1, -1, locale);
  }

  /**
   * Gets the icon identified by {@code iconName} located in the
   * {@code Class clazz}'s {@code ClassLoader} and {@code package}.
   * Caching is only enabled if {@code cache} is true.
   *
   * @param clazz     The Class whose ClassLoader and package to use
   * @param iconName  The name of the icon.
   * @param cache     If true, cache the icon.
   * @return          The icon.
   * @see getIconImpl
   */
  public static ImageIcon getIcon(final Class<?> clazz,
      final String iconName, final boolean cache)
  {
    return IconMgr.getIconImpl(AbstractResourceManager.getClassLoader(clazz),
        AbstractResourceManager.getPackageName(clazz),
        iconName, cache, -1, -1, Locale.getDefault());
  }

  /**
   * Gets the icon identified by iconName located in the Class clazz's
   * package.  If cache is true, caching is also enabled.
   *
   * @param clazz     The Class whose ClassLoader and package to use
   * @param iconName  The name of the icon.
   * @param cache     If true, cache the icon.
   * @return          The icon.
   * @see getIconImpl
   */
  public static ImageIcon getIcon(final Class<?> clazz,
      final String iconName, final boolean cache, final Locale locale)
  {
    return IconMgr.getIconImpl(AbstractResourceManager.getClassLoader(clazz),
        AbstractResourceManager.getPackageName(clazz),
        iconName, cache, -1, -1, locale);
  }

  /**
   *  Gets the icon identified by iconName located in the Class clazz's package.
   *  Supply an explicit width and height.
   *
   *  @param  clazz    The Class whose package contains the icon.
   *  @param  iconName The name of the icon.
   *  @param  width    The width of the icon.
   *  @param  height   The height of the icon.
   *  @return          The icon.
   *  @see getIconImpl
   */
  public static ImageIcon getIcon(final Class<?> clazz,
      final String iconName, final int width, final int height)
  {
    boolean cache = false ;
    // Only small scaled icons are cached: 16x16 and 32x32 are cached, while 64x16 and 16x64 are
    // not.
    if(width < 50 && height < 50)
    {
      cache = true ;
    }
    return IconMgr.getIconImpl(AbstractResourceManager.getClassLoader(clazz),
        AbstractResourceManager.getPackageName(clazz),
        iconName, cache, width, height, Locale.getDefault());
  }
  /**
   *  Gets the icon identified by iconName located in the Class clazz's package.
   *  Supply an explicit width and height.
   *
   *  @param  clazz    The Class whose package contains the icon.
   *  @param  iconName The name of the icon.
   *  @param  width    The width of the icon.
   *  @param  height   The height of the icon.
   *  @return          The icon.
   *  @see getIconImpl
   */
  public static ImageIcon getIcon(final Class<?> clazz, final String iconName,
      final int width, final int height, final Locale locale)
  {
    boolean cache = false ;
    if(width < 50 && height < 50)
    {
      cache = true ;
    }
    return IconMgr.getIconImpl(AbstractResourceManager.getClassLoader(clazz),
        AbstractResourceManager.getPackageName(clazz),
        iconName, cache, width, height, locale);
  }
  /** Caching and size determined by the arguments */
  public static ImageIcon getIcon(final Class<?> clazz, final String iconName,
      final boolean cache, final int width, final int height)
  {
    return IconMgr.getIconImpl(AbstractResourceManager.getClassLoader(clazz),
        AbstractResourceManager.getPackageName(clazz),
        iconName, cache, width, height, Locale.getDefault());
  }

  /** Caching and size determined by the arguments */
  public static ImageIcon getIcon(final Class<?> clazz, final String iconName,
      final boolean cache, final int width, final int height, final Locale locale)
  {
    return IconMgr.getIconImpl(AbstractResourceManager.getClassLoader(clazz),
        AbstractResourceManager.getPackageName(clazz),
        iconName, cache, width, height, locale);
  }

  /**
   *  Gets the icon identified by iconName from the bundle provided.
   */
  private static ImageIcon getIconImpl(final ClassLoader cl,
      final String bundlePackageName, final String iconName,
      final boolean useCache, final int width, final int height,
      final Locale locale)
  {
    return IconMgr.getIconImpl(cl,
        bundlePackageName, iconName,
        useCache, width, height, locale, null);
  }

  /**
   *  Gets the icon identified by iconName located in the Class clazz's package.
   *
   */
  static ImageIcon getIconImpl(final ClassLoader cl,
      final String bundlePackageName, final String iconName,
      final boolean useCache, final int width, final int height,
      final Locale locale, final String description)
  {
    // The icon name is also the default, so a name with no bundle entry is used as the image file
    // name itself.
    final String possibleImageName =
        AbstractResourceManager.lookupWithDefaultFromBundle(cl,
            bundlePackageName, iconName, iconName,
            locale, true) ;

    final String newIconName = AbstractResourceManager.resolveName(
        bundlePackageName, possibleImageName) ;

    URL iconURL = null ;
    ImageIcon newIcon = null ;
    String cacheKey = null ;
    String scalingKey = null ;
    ImageIcon scaledIcon = null ;

    // Without scaling the cache key is the package-qualified image name.
    // With scaling the size is appended to it, and the unsized name is
    // kept in scalingKey to reuse an already cached unscaled icon.
    if(width < 0 && height < 0)
    {
      cacheKey = bundlePackageName + "." + possibleImageName ;
    }
    else
    {
      scalingKey = bundlePackageName + "." + possibleImageName ;
      cacheKey =
          bundlePackageName + "."
          + possibleImageName + "-" + width + "-" + height ;
    }
    if(iconCache.containsKey(cacheKey))
    {
      newIcon = iconCache.get(cacheKey) ;
    }
    else
    {
      // An icon cached unscaled is scaled again on every call for a new size. Such a scaled copy
      // is never cached, because iconURL stays null on this path.
      if(scalingKey != null && iconCache.containsKey(scalingKey))
      {
        newIcon = iconCache.get(scalingKey) ;
      }
      else
      {
        iconURL = AbstractResourceManager.getResourceImpl(cl,
            bundlePackageName, newIconName, true);
        if(iconURL == null)
        {
          SysLog.log(Log.ERROR,
              new Exception(),
              new IString(CLASS,
                  1440,
                  "Image \"{0}\" could not be found (package {1})",
                  possibleImageName,
                  bundlePackageName));

          // Loaded once and shared by every missing image. It is never put in iconCache, so a
          // missing image is searched for and logged again on each call.
          if(IconMgr.staticBlankGif == null)
          {
            final URL blankURL = ResMgr.class.getResource("blank.gif");
            // Null is returned only when blank.gif itself is missing next to ResMgr.
            if(blankURL == null) return null ;

            IconMgr.staticBlankGif = new ImageIcon(blankURL, null);
          }
          return IconMgr.staticBlankGif ;
        }
        newIcon = new ImageIcon(iconURL, description) ;
      }
      // Only the scaled copy is cached, under the sized key. The unscaled image loaded for it is
      // not cached under scalingKey.
      if(scalingKey != null)
      {
        scaledIcon = new ImageIcon(
            newIcon.getImage().getScaledInstance(width,
                height, Image.SCALE_SMOOTH), description) ;
        newIcon = scaledIcon ;
      }
      // Only icons freshly loaded from a URL are stored; useCache false leaves the cache
      // untouched.
      if(useCache && iconURL != null)
      {
        IconMgr.iconCache.put(cacheKey, newIcon) ;
      }
    }
    // This only logs a warning; the null is still returned to the caller.
    if(newIcon == null)
    {
      SysLog.logWarn(new IString(CLASS, 1440,
          "Image \"{0}\" could not be found (package {1})",
          possibleImageName, bundlePackageName));
    }
    return newIcon ;
  }

  /**
   * This constructor is present only to prevent instantiation
   */
  private IconMgr()
  {
    // Throws even when the constructor is reached through reflection.
    throw new AssertionError("IconMgr constructor may not be instantiated") ;
  }
}
