package com.elranex.sdk.resmgr;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;

import javax.swing.ImageIcon;

import sun.audio.AudioStream;

/**
 * Static access to localized resources: messages from property bundles,
 * HTML documents, icons, audio streams and plain resources. Resources are
 * located relative to the package of a supplied Class (or an explicit
 * package name) using its ClassLoader.
 */
public final class ResMgr extends AbstractResourceManager
{
  /**
   *  Clears the resource caches.
   */
  public static void clear()
  {
    // Clears only the shared resource caches. Cached icons are cleared through IconMgr.clear.
    AbstractResourceManager.clear() ;
  }

  public static final String I18N =
      null;

  // Presumes html files are i18n (or i18n aware)
  /**
   * Uses the System default Locale to lookup an HTML resource,
   * and provide the URL to it.
   *
   *
   * @param clazz
   * @param id
   * @return URL to the HTML resource in the package associated with clazz.
   * @see getHtmlURLImpl
   */
  public static URL getHtmlURL(final Class<?> clazz,
      final String id)
  {
    // Uses the JVM default Locale at the time of the call, not at class load.
    return getHtmlURLImpl(getClassLoader(clazz),
        getPackageName(clazz),
        id, Locale.getDefault());
  }

  // Presumes html files are i18n (or i18n aware)

  /**
   * Gets the URL of an HTML resource.
   *
   *
   *
   * @param clazz
   * @param id
   * @param locale
   * @return URL of the HTML resource.
   * @see getHtmlURLImpl
   */
  public static URL getHtmlURL(final Class<?> clazz,
      final String id, final Locale locale)
  {
    return
        getHtmlURLImpl(getClassLoader(clazz),
            getPackageName(clazz),
            id, locale);
  }

  // Presumes html files are i18n (or i18n aware)
  /**
   *
   * @param cl Use this ClassLoader.
   * @param clazz Use the package in which this class is loaded.
   * @param id
   * @return URL
   * @see getHtmlURLImpl
   */
  public static URL getHtmlURL(final ClassLoader cl,
      final Class<?> clazz, final String id)
  {
    return getHtmlURLImpl(cl, getPackageName(clazz),
        id, Locale.getDefault());
  }

  // Presumes html files are i18n (or i18n aware)
  /**
   *
   * @param cl Use this ClassLoader.
   * @param clazz Use the package in which this class is loaded.
   * @param id
   * @param locale
   * @return URL
   * @see getHtmlURLImpl
   */
  public static URL getHtmlURL(final ClassLoader cl,
      final Class<?> clazz, final String id,
      final Locale locale)
  {
    return getHtmlURLImpl(cl, getPackageName(clazz),
        id, locale);
  }

  /**
   * Shared flag that keeps the resource-not-found page lookup from recursing. If that page is
   * missing too, its own failed lookup sees the flag set and returns null.
   */
  private static boolean doNotRecurse = false ;
  // Presumes html files are i18n (or i18n aware)
  /**
   * Get html specified by id, attempting to find a locale-specific
   * version for the locale requested:
   *   1. for a Japanese locale, "_ja" is inserted before the extension of
   *      an html name; the result is looked up in the bundle and fetched.
   *   2. if that cannot be found, the caller-passed in value is fetched.
   *   3. if that cannot be found either, a "resource not found" page is
   *      returned.
   *
   *
   * @param cl           The ClassLoader to use to find the resource.
   * @param packageName  If the <code>id</code> isn't absolute, this package name is
   *                     used to create tha absolute name; otherwise it is ignored.
   * @param id           The name of the resource.
   * @param locale       The Locale to use when looking up the resource name in the
   *                     property bundle.
   * @return             The URL to the resource.
   * @see lookupWithDefaultFromBundle
   */
  private static URL getHtmlURLImpl(final ClassLoader cl,
      final String packageName, final String id,
      final Locale locale)
  {
    URL doc = null ;

    String defaultId = id ;
    // Only names ending in "html" get a Japanese variant; every other resource name is looked up
    // unchanged.
    if(defaultId.endsWith("html"))
    {
      final int i = defaultId.lastIndexOf(".") ;
      // A last dot at index 0 or 1 skips the insert, so "a.html" stays as it is. Only the language
      // is compared, so every country variant of Japanese qualifies.
      if(i > 1 && locale.getLanguage()
              .equals(Locale.JAPANESE.getLanguage()))
      {
        // For example, "help.html" becomes "help_ja.html".
        defaultId = defaultId.substring(0, i)
            + "_ja" + defaultId.substring(i) ;
      }
    }

    // The possibly "_ja" name is both the bundle key and its default, so an unmapped name falls
    // through to the file of that name.
    final String resolvedId = lookupWithDefaultFromBundle(cl, packageName,
        defaultId, defaultId, locale, true) ;

    String realname = resolveName(packageName, resolvedId) ;
    doc = getResourceImpl(cl, packageName, realname, false) ;

    // If the resource doc is null, try using idName
    if(doc == null)
    {
      // Second attempt uses the caller's id as given, without the "_ja" insert and without a
      // bundle lookup.
      realname = resolveName(packageName, id) ;
      doc = getResourceImpl(cl, packageName, realname, false) ;
    }
    // If the resource doc is STILL null, fail gracefully,
    // providing a document informing the user that the requested resource
    // could not be found.
    if(doc == null)
    {
      // The diagnostic reports the bundle-resolved name, not the caller's id tried last.
      realname = resolveName(packageName, resolvedId) ;
      diagnosticResourceNotFound(packageName, realname) ;

      // The flag is set around the nested call so that a missing resourceNotFound.html ends with
      // null instead of unbounded recursion.
      synchronized(ResMgr.class)
      {
        if(! doNotRecurse)
        {
          doNotRecurse = true ;
          try
          {
            // Loaded through ResMgr's own ClassLoader and package with the default Locale, whatever
            // the caller asked for.
            doc = ResMgr.getHtmlURL(ResMgr.class, "html/resourceNotFound.html") ;
          }
          finally
          {
            doNotRecurse = false ;
          }
        }
      }
    }

    return doc ;
  }
/**
 * Gets the localized resource named by the ID passed in.
 *
 *
 *
 * @param clazz       The class whose package is to be searched.
 * @param idName      The name of the resource to get.
 * @return            The URL of the resource.
 * @see getI18nResourceImpl
 */
public static URL getI18nResource(final Class<?> clazz,
    final String idName)
{
  // Unlike getHtmlURL, no "_ja" variant is tried. Only the bundle lookup for the Locale selects a
  // localized name.
  return getI18nResourceImpl(getClassLoader(clazz),
      getPackageName(clazz),
      idName, Locale.getDefault());
}

/**
 * Gets the localized resource named by the ID passed in.
 *
 *
 * @param clazz       Class to use to find the resource.
 * @param idName      The name of the resource to get.
 * @param locale      Locale to use to find the resource.
 * @return            The URL of the resource.
 * @see getI18nResourceImpl
 */
public static URL getI18nResource(final Class<?> clazz,
    final String idName, final Locale locale)
{
  return getI18nResourceImpl(getClassLoader(clazz),
      getPackageName(clazz),
      idName, locale);
}

/**
 * Gets the localized resource named by the ID passed in.
 *
 *
 * @param cl          Use this ClassLoader to find the resource.
 * @param clazz       Use the package in which the clazz is loaded.
 * @param idName      The name of the resource to get.
 * @return            The URL of the resource.
 * @see getI18nResourceImpl
 */
public static URL getI18nResource(final ClassLoader cl,
    final Class<?> clazz, final String idName)
{
  return getI18nResourceImpl(cl,
      getPackageName(clazz),
      idName, Locale.getDefault());
}

/**
 * Gets the localized resource named by the ID passed in.
 *
 *
 * @param cl          The ClassLoader to use to find the ID
 * @param clazz       The class whose package is to be searched.
 * @param idName      The name of the resource to get.
 * @param locale      The Locale to use when looking up the resource.
 * @return            The URL of the resource.
 * @see getI18nResourceImpl
 */
public static URL getI18nResource(final ClassLoader cl,
    final Class<?> clazz, final String idName,
    final Locale locale)
{
  return getI18nResourceImpl(cl,
      getPackageName(clazz),
      idName, locale);
}

/**
 * Gets the document identified by idName from the bundle.
 *
 *
 * @param cl          ClassLoader to use to load resources.
 * @param idName      Key into the Bundle.
 * @param locale      Locale to use to lookup resources.
 * @return            The URL of the document.
 * @see lookupWithDefaultFromBundle
 * @see getResourceImpl
 */
private static URL getI18nResourceImpl(final ClassLoader cl,
    final String packageName,
    final String idName, final Locale locale)
{
  URL doc = null ;
  final String defaultId = idName ;

  // Look up the name given the caller ID name, using it as the default.

  final String lookedUpName = lookupWithDefaultFromBundle(cl, packageName,
      idName, defaultId, locale, true) ;

  String realname = resolveName(packageName, lookedUpName) ;
  // The false flag here, unlike the true used for icons and plain resources, is passed on so that
  // a failed first lookup does not have to end the search.
  doc = getResourceImpl(cl, packageName, realname, false) ;

  // If the resource doc is null, try using idName
  if(doc == null)
  {
    // Retries with the raw id in case the bundle mapped it to a name that does not exist.
    realname = resolveName(packageName, idName) ;
    doc = getResourceImpl(cl, packageName, realname, false) ;
  }

  if(doc == null)
  {
    // Reports the bundle-resolved name; null is returned to the caller, with no placeholder
    // document.
    realname = resolveName(packageName, lookedUpName) ;
    diagnosticResourceNotFound(packageName, realname) ;
  }

  return doc ;
}

/**
 * Gets the resource named idName in the package of clazz.
 *
 *
 * @param clazz Use the package in which the clazz is loaded.
 * @param idName Name of the resource to fetch.
 * @return URL to the resource.
 * @see getResourceImpl
 */
public static URL getResource(final Class<?> clazz,
    final String idName)
{
  // No bundle lookup and no Locale: idName is resolved against clazz's package and fetched
  // directly.
  final String realname = resolveName(clazz.getPackage().getName(),
      idName) ;
  return getResourceImpl(getClassLoader(clazz),
      clazz.getPackage().getName(),
      realname, true) ;
}

/**
 * Gets the resource named idName using the ClassLoader cl.
 *
 *
 * @param cl Use this ClassLoader to get the URL to the resource.
 * @param idName Name of the resource to fetch.
 * @return URL to the resource.
 * @see getResourceImpl
 */
public static URL getResource(final ClassLoader cl, final String idName)
{
  // No package is given, so idName is passed unresolved and must already be the full resource name
  // for cl.
  return getResourceImpl(cl, null, idName, true) ;
}

/**
 * Return an audio input stream.
 *
 *
 * @param  clazz       The Class whose package contains the audio resource
 * @param  audioFile   The file name for the audio file.
 * @return             The created AudioStream, with the contents of the file.
 * @exception ResMgrException thrown when an exception occurs.
 * @see getAudioImpl
 */
public static AudioStream getAudio(final Class<?> clazz,
    final String audioFile)
throws ResMgrException
{
  AudioStream result = null ;

  try
  {
    result =
        getAudioImpl(getClassLoader(clazz),
            getPackageName(clazz),
            audioFile, false, Locale.getDefault());
  }
  catch(final ResMgrException rme)
  {
    // Rethrown first so a ResMgrException from the lookup is not wrapped again by the general
    // catch below.
    throw rme ;
  }
  catch(final IOException ioe)
  {
    // An IOException becomes a ResMgrIOException with the original kept as inner cause. Callers
    // catching ResMgrException still see it, since it is a subclass.
    throw new ResMgrIOException(ioe,
        new IString(ResMgr.class, 82481,
            "ResMgr.getAudio threw IOException")) ;
  }
  catch(final Exception e)
  {
    // Any other exception is wrapped, so callers need handle only ResMgrException.
    throw new ResMgrException(e,
        new IString(ResMgr.class, 11334,
            "ResMgr.getAudio threw <unknown>Exception")) ;

  }
  return result ;
}

/**
 * Returns an audio input stream.
 *
 *
 * @param  clazz       The Class whose package contains the audio resource.
 * @param  audioFile   The file name for the audio file.
 * @param  locale      The Locale to use when looking up the name in any
 *                     bundle.
 * @return             The created AudioStream, with the contents of the file.
 * @exception ResMgrException thrown when an exception occurs.
 * @see getAudioImpl
 */
public static AudioStream getAudio(final Class<?> clazz,
    final String audioFile, final Locale locale)
throws ResMgrException
{
  AudioStream result = null ;

  try
  {
    result =
        getAudioImpl(getClassLoader(clazz),
            getPackageName(clazz),
            audioFile, false, locale);
  }
  catch(final ResMgrException rme)
  {
    throw rme ;
  }
  catch(final IOException ioe)
  {
    throw new ResMgrIOException(ioe,
        new IString(ResMgr.class, 82481,
            "ResMgr.getAudio threw IOException")) ;
  }
  catch(final Exception e)
  {
    throw new ResMgrException(e,
        new IString(ResMgr.class, 11334,
            "ResMgr.getAudio threw <unknown>Exception")) ;

  }
  return result ;
}

/**
 * Returns an audio input stream. Use optional caching.
 *
 *
 * @param  clazz       The Class whose package contains the audio resource.
 * @param  audioFile   The file name for the audio file.
 * @param  cache       If true, cache the stream.
 * @return             The created AudioStream, with the contents of the file.
 * @exception ResMgrException thrown when an exception occurs.
 * @see getAudioImpl
 */
public static AudioStream getAudio(final Class<?> clazz,
    final String audioFile, final boolean cache)
throws ResMgrException
{
  AudioStream result = null ;

  try
  {
    result =
        getAudioImpl(getClassLoader(clazz),
            getPackageName(clazz),
            audioFile, cache, Locale.getDefault());
  }
  catch(final ResMgrException rme)
  {
    throw rme ;
  }
  catch(final IOException ioe)
  {
    throw new ResMgrIOException(ioe,
        new IString(ResMgr.class, 82481,
            "ResMgr.getAudio threw IOException")) ;
  }
  catch(final Exception e)
  {
    throw new ResMgrException(e,
        new IString(ResMgr.class, 11334,
            "ResMgr.getAudio threw <unknown>Exception")) ;

  }
  return result ;
}

/**
 * Returns an audio input stream with optional caching.
 *
 *
 * @param  clazz       The Class whose package contains the audio resource.
 * @param  audioFile   The file name for the audio file.
 * @param  cache       If true, cache the stream.
 * @param  locale      The Locale to use with when looking up the name in any
 *                     bundle.
 * @return             The created AudioStream, with the contents of the file.
 * @exception ResMgrException
 * @see getAudioImpl
 */
public static AudioStream getAudio(final Class<?> clazz,
    final String audioFile,
    final boolean cache, final Locale locale)
throws ResMgrException
{
  AudioStream result = null ;

  try
  {
    result =
        getAudioImpl(getClassLoader(clazz),
            getPackageName(clazz),
            audioFile, cache, locale);
  }
  catch(final ResMgrException rme)
  {
    throw rme ;
  }
  catch(final IOException ioe)
  {
    throw new ResMgrIOException(ioe,
        new IString(ResMgr.class, 82481,
            "ResMgr.getAudio threw IOException")) ;
  }
  catch(final Exception e)
  {
    throw new ResMgrException(e,
        new IString(ResMgr.class, 11334,
            "ResMgr.getAudio threw <unknown>Exception")) ;

  }
  return result ;
}

/**
 * Returns an audio input stream with optional caching.
 *
 *
 * @param  clazz       The Class whose package contains the audio resource.
 * @param  audioFile   The file name for the audio file.
 * @param  cache       If true, cache the stream.
 * @param  locale      The Locale to use with when looking up the name in any
 *                     bundle.
 * @return             The created AudioStream, with the contents of the file.
 * @exception ResMgrException
 * @see getAudioImpl
 */
private static AudioStream getAudioImpl(final ClassLoader cl,
    final String packageName,
    final String audioFile,
    final boolean cache, final Locale locale)
throws ResMgrException, IOException
{
  // Audio loading is delegated to AudioMgr. Its checked exceptions are translated by the public
  // getAudio overloads.
  return AudioMgr.getAudioImpl(cl,
      packageName, audioFile,
      cache, locale) ;
}

/**
 * Gets the icon identified by iconName located in the Class clazz's package.
 * Caching is enabled. Caller must supply description text.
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
  // Icon lookups are delegated to IconMgr and share its single cache, so IconMgr.clear also
  // affects icons obtained here.
  return getIconImpl(getClassLoader(clazz), getPackageName(clazz),
      iconName, true, -1, -1,
      Locale.getDefault(), description);
}

/**
 * Gets the icon identified by iconName located in the Class clazz's
 * package.  Caching is enabled.
 *
 * @param  clazz    The Class whose package contains the icon.
 * @param  iconName The name of the icon.
 * @return          The icon.
 * @see getIconImpl
 */
public static ImageIcon getIcon(final Class<?> clazz,
    final String iconName)
{
  return getIconImpl(getClassLoader(clazz), getPackageName(clazz), iconName,
      true, -1, -1, Locale.getDefault());
}

/**
 * Gets the icon identified by iconName located in the Class clazz's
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
  return getIconImpl(getClassLoader(clazz), getPackageName(clazz), iconName,
      true, -1, -1, locale);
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
  return getIconImpl(getClassLoader(clazz), getPackageName(clazz), iconName,
      cache, -1, -1, Locale.getDefault());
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
    final String iconName, final boolean cache,
    final Locale locale)
{
  return getIconImpl(getClassLoader(clazz), getPackageName(clazz),
      iconName, cache, -1, -1, locale);
}
/**
 * Gets the icon identified by iconName located in the Class clazz's package,
 * scaled to the given size. Caching is enabled only when both sizes are
 * below 50.
 *
 * @param  clazz    The Class whose package contains the icon.
 * @param  iconName The name of the icon.
 * @param  width    The width of the icon.
 * @param  height   The height of the icon.
 * @return          The icon.
 * @see getIconImpl
 */
public static ImageIcon getIcon(final Class<?> clazz,
    final String iconName, final int width,
    final int height)
{
  boolean cache = false ;
  // The same size rule as IconMgr: caching happens only when both width and height are below 50.
  if(width < 50 && height < 50)
  {
    cache = true ;
  }
  return getIconImpl(getClassLoader(clazz), getPackageName(clazz),
      iconName, cache, width, height, Locale.getDefault());
}

/**
 * Gets the icon identified by iconName located in the Class clazz's package,
 * scaled to the given size. Caching is enabled only when both sizes are
 * below 50.
 *
 * @param  clazz    The Class whose package contains the icon.
 * @param  iconName The name of the icon.
 * @param  width    The width of the icon.
 * @param  height   The height of the icon.
 * @return          The icon.
 * @see getIconImpl
 */
public static ImageIcon getIcon(final Class<?> clazz,
    final String iconName, final int width,
    final int height, final Locale locale)
{
  boolean cache = false ;
  if(width < 50 && height < 50)
  {
    cache = true ;
  }
  return getIconImpl(getClassLoader(clazz), getPackageName(clazz),
      iconName, cache, width, height, locale);
}

/**
 * Caching and the size of the icon are determined by the
 * arguments.
 *
 * @param clazz     The Class whose ClassLoader and package to use
 * @param iconName  The name of the icon.
 * @param cache     If true, cache the icon.
 * @param width     The width of the icon.
 * @param height    The height of the icon.
 * @return          The icon.
 * @see getIconImpl
 */
public static ImageIcon getIcon(final Class<?> clazz,
    final String iconName, final boolean cache, final int width,
    final int height)
{
  return getIconImpl(getClassLoader(clazz), getPackageName(clazz),
      iconName, cache, width, height, Locale.getDefault());
}

/**
 * Caching and the size of the icon are determined by the
 * arguments.
 *
 * @param clazz     The Class whose ClassLoader and package to use
 * @param iconName  The name of the icon.
 * @param cache     If true, cache the icon.
 * @param width     The width of the icon.
 * @param height    The height of the icon.
 * @return          The icon.
 * @see getIconImpl
 */
public static ImageIcon getIcon(final Class<?> clazz,
    final String iconName, final boolean cache, final int width,
    final int height, final Locale locale)
{
  return getIconImpl(getClassLoader(clazz), getPackageName(clazz),
      iconName, cache, width, height, locale);
}

/**
 * Gets the icon identified by iconName from the bundle provided.
 * @param cl ClassLoader to use to find the icons.
 * @param iconName Name of the Image Icon to retrieve.
 * @param useCache Whether to use a cache of icons or not.
 * @param width Width of desired icon
 * @param height Height of the desired icon.
 * @param locale To locate the icon, if possible.
 * @return The icon, a blank placeholder if it cannot be found, or null.
 */
private static ImageIcon getIconImpl(final ClassLoader cl,
    final String packageName, final String iconName,
    final boolean useCache, final int width, final int height,
    final Locale locale)
{
  return getIconImpl(cl,
      packageName, iconName,
      useCache, width, height, locale, null);
}

/**
 * Gets the icon identified by iconName located in the Class clazz's package.
 * @param cl ClassLoader to use to find the icons.
 * @param iconName Name of the Image Icon to retrieve.
 * @param useCache Whether to use a cache of icons or not.
 * @param width Width of desired icon
 * @param height Height of the desired icon.
 * @param locale To locate the icon, if possible.
 * @param description Accessibility descriptor.
 * @return The icon, a blank placeholder if it cannot be found, or null.
 */
private static ImageIcon getIconImpl(final ClassLoader cl,
    final String packageName, final String iconName,
    final boolean useCache, final int width, final int height,
    final Locale locale, final String description)
{
  // Returns the shared blank placeholder for a missing image, or null if that placeholder is
  // missing too.
  return IconMgr.getIconImpl(cl, packageName, iconName,
      useCache, width, height, locale, description);
}

/**
 * Gets the message identified by {@code idWithinBundle} from the bundle
 * associated with {@code clazz} for the default {@code Locale}.

 *
 *
 * @param clazz           The Class whose package contains the message
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle
 * @return                The message.
 * @see getMessageImpl
 */
public static String getMessage(final Class<?> clazz,
    final int idWithinBundle, final String defaultValue)
{
  // Passes null arguments, so the text is returned as found with no MessageFormat processing;
  // braces and quotes stay literal.
  return getMessageImpl(getClassLoader(clazz), getPackageName(clazz),
      idWithinBundle, defaultValue,
      null, Locale.getDefault());
}

/**
 * Gets the message identified by idWithinBundle from the bundle associated
 * with {@code clazz} for the supplied {@code Locale}.
 * @param clazz           The Class whose package contains the message.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param locale          The Locale to use.
 * @return                The message.
 * @see getMessageImpl
 */
public static String getMessage(final Class<?> clazz,
    final int idWithinBundle, final String defaultValue,
    final Locale locale)
{
  return getMessageImpl(getClassLoader(clazz), getPackageName(clazz),
      idWithinBundle, defaultValue, null, locale);
}

/**
 * Gets the message identified by {@code idWithinBundle} from the bundle
 * associated {@code clazz} for the default {@code Locale}. Apply an
 * object to the string argument.
 *
 * @param clazz           The Class whose package contains the message
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle
 * @param par             An argument to the message.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getMessage(final Class<?> clazz,
    final int idWithinBundle, final String defaultValue, final Object par)
{
  // Wraps the single argument even when it is null. The text therefore always goes through
  // MessageFormat, and "{0}" becomes "null".
  return getMessageImpl(getClassLoader(clazz), getPackageName(clazz),
      idWithinBundle, defaultValue,
      new Object[] {par}, Locale.getDefault());
}

/**
 * Get the message identified by idWithinBundle from the bundle associated
 * with clazz for the supplied Locale.
 * Apply an object to the string argument.
 * @param clazz           The Class whose package contains the message.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param par             An argument to the message.
 * @param locale          The Locale to use.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getMessage(final Class<?> clazz,
    final int idWithinBundle, final String defaultValue, final Object par,
    final Locale locale)
{
  return getMessageImpl(getClassLoader(clazz), getPackageName(clazz),
      idWithinBundle, defaultValue,
      new Object[] {par}, locale);
}

/**
 * Gets the message identified by {@code idWithinBundle} from the bundle
 * associated {@code clazz} for the default {@code Locale}.Apply an
 * array of {@code Objects} to the string argument. If no arguments, use null
 * for param.
 *
 *
 *
 * @param clazz           The Class whose package contains the message.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param pars            An array of arguments to the message.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getMessage(final Class<?> clazz,
    final int idWithinBundle, final String defaultValue,
    final Object... pars)
{
  // Called with no variable arguments, pars is an empty array rather than null, so the text still
  // passes through MessageFormat.
  return getMessageImpl(getClassLoader(clazz), getPackageName(clazz),
      idWithinBundle, defaultValue,
      pars, Locale.getDefault());
}

/**
 * Get the message identified by idWithinBundle from the bundle associated
 * with clazz for the supplied Locale.
 * Apply an array of {@code Objects} to the string argument.
 * @param clazz           The Class whose package contains the message.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param pars            An array of arguments to the message.
 * @param locale          The Locale to use.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getMessage(final Class<?> clazz,
    final int idWithinBundle, final String defaultValue,
    final Object[] pars, final Locale locale)
{
  return getMessageImpl(getClassLoader(clazz), getPackageName(clazz),
      idWithinBundle, defaultValue,
      pars, locale);
}

/**
 * Get the message identified by idWithinBundle from the bundle associated
 * with clazz for the supplied Locale.  Apply an array of {@code Object}s to
 * the string argument.
 * @param clazz           The Class whose package contains the message.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param locale          The Locale to use.
 * @param pars            An array of arguments to the message.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getMessage(final Class<?> clazz,
    final int idWithinBundle, final String defaultValue,
    final Locale locale, final Object... pars)
{
  return getMessageImpl(getClassLoader(clazz), getPackageName(clazz),
      idWithinBundle, defaultValue,
      pars, locale);
}

/**
 * Gets the message identified by {@code idWithinBundle} from the bundle
 * associated with cl and packageName for the default {@code Locale}.
 *
 *
 *
 * @param cl              The ClassLoader to use to locate the property bundle.
 * @param packageName     The package containing the property bundle.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getLoaderMsg(final ClassLoader cl,
    final String packageName,
    final int idWithinBundle, final String defaultValue)
{
  // Same as getMessage, but the caller chooses the ClassLoader and package instead of deriving
  // them from a Class.
  return getMessageImpl(cl, packageName, idWithinBundle, defaultValue,
      null, Locale.getDefault());
}

/**
 * Gets the message identified by {@code idWithinBundle} from the bundle
 * associated with cl and packageName for the supplied {@code Locale}.
 *
 *
 *
 * @param cl              The ClassLoader to use to locate the property bundle.
 * @param packageName     The package containing the property bundle.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param locale          The Locale to use.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getLoaderMsg(final ClassLoader cl,
    final String packageName,
    final int idWithinBundle, final String defaultValue,
    final Locale locale)
{
  return getMessageImpl(cl, packageName, idWithinBundle, defaultValue,
      null, locale);
}

/**
 * Gets the message identified by {@code idWithinBundle} from the bundle
 * associated with cl and packageName for the default {@code Locale}.
 * Apply an object to the string argument.
 *
 * @param cl              The ClassLoader to use to locate the property bundle.
 * @param packageName     The package containing the property bundle.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param parm            A parameter to insert into the message text.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getLoaderMsg(final ClassLoader cl,
    final String packageName,
    final int idWithinBundle, final String defaultValue, final Object parm)
{
  return getMessageImpl(cl, packageName, idWithinBundle, defaultValue,
      new Object[] {parm}, Locale.getDefault());
}

/**
 * Get the message identified by {@code idWithinBundle} from the bundle
 * associated with cl and packageName for the supplied {@code Locale}.
 * Apply an object to the string argument.
 * @param cl              The ClassLoader to use to locate the property bundle.
 * @param packageName     The package containing the property bundle.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param parm            A parameter to insert into the message text.
 * @param locale          The Locale to use.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getLoaderMsg(final ClassLoader cl,
    final String packageName,
    final int idWithinBundle, final String defaultValue, final Object parm,
    final Locale locale)
{
  return getMessageImpl(cl,
      packageName, idWithinBundle, defaultValue, new Object[] {parm},
      locale);
}

/**
 * Get the message identified by {@code idWithinBundle} from the bundle
 * associated with cl and packageName for the default {@code Locale}. Apply an
 * array of {@code Objects} to the string argument. If no arguments, use null
 * for param.
 * @param cl              The ClassLoader to use to locate the property bundle.
 * @param packageName     The package containing the property bundle.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param pars             An array of arguments to the message.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getLoaderMsg(final ClassLoader cl,
    final String packageName,
    final int idWithinBundle, final String defaultValue,
    final Object... pars)
{
  return getMessageImpl(cl, packageName, idWithinBundle, defaultValue,
      pars, Locale.getDefault());
}

/**
 * Get the message identified by idWithinBundle from the bundle associated
 * with cl and packageName for the supplied Locale.  Apply an array of
 * {@code Objects} to the string argument.
 * @param cl              The ClassLoader to use to locate the property bundle.
 * @param packageName     The package containing the property bundle.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param pars             An array of arguments to the message.
 * @param locale          The Locale to use.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getLoaderMsg(final ClassLoader cl,
    final String packageName,
    final int idWithinBundle, final String defaultValue, final Object[] pars,
    final Locale locale)
{
  return getMessageImpl(cl, packageName, idWithinBundle, defaultValue,
      pars, locale);
}

/**
 * Get the message identified by {@code idWithinBundle} from the bundle
 * associated with cl and packageName for the supplied {@code Locale}.
 * Apply an array of {@code Objects} to the string argument.
 *
 *
 * @param cl              The ClassLoader to use to locate the property bundle.
 * @param packageName     The package containing the property bundle.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param locale          The Locale to use.
 * @param pars            An array of arguments to the message.
 * @return  The message.
 * @see getMessageImpl
 */
public static String getLoaderMsg(final ClassLoader cl,
    final String packageName,
    final int idWithinBundle, final String defaultValue,
    final Locale locale, final Object... pars)
{
  return getMessageImpl(cl, packageName, idWithinBundle, defaultValue,
      pars, locale);
}

/**
 * Gets the message identified by idWithinBundle from the bundle associated
 * with cl and packageName for the supplied {@code Locale}.
 * @param cl              The ClassLoader to use to locate the property
 *                        bundle; the context ClassLoader if null.
 * @param packageName     The package containing the property bundle.
 * @param idWithinBundle  The numeric id of the message.
 * @param defaultValue    Value to use if the message identified by the id is
 *                        not in the bundle.
 * @param pars             An array of arguments to the message.
 * @param locale          The Locale to use.
 * @return  The message.
 */
public static String getMessageImpl(final ClassLoader cl,
    final String packageName, final int idWithinBundle,
    final String defaultValue,
    final Object[] pars,
    final Locale locale)
{
  String idWithinBundleStr = null ;
  String result = null ;

  // If Locale is null, then use the system default value.
  Locale l = locale ;
  // A null Locale falls back to the default Locale at the time of the call.
  if(locale == null)
  {
    l = Locale.getDefault() ;
  }

  String realDefaultValue = defaultValue ;
  try
  {
    ClassLoader realClassLoader = cl ;
    // A null ClassLoader falls back to the calling thread's context ClassLoader.
    if(realClassLoader == null)
    {
      realClassLoader = Thread.currentThread().getContextClassLoader() ;
    }
    // A null default is replaced by a message from ResMgr's own bundle. That nested call passes a
    // non-null default, so it recurses only once.
    if(realDefaultValue == null)
    {
      realDefaultValue = getMessage(ResMgr.class, 2432,
          "-- no default message value supplied --") ;
    }

    // The numeric id is converted to the key text used in the property bundle before the lookup.
    idWithinBundleStr = convertKeyToBundleFormat(idWithinBundle) ;
    result = lookupWithDefaultFromBundle(realClassLoader,
        packageName, idWithinBundleStr,
        realDefaultValue, l, false) ;

  }
  catch(final Throwable t)
  {
    // Any failure in the lookup, including an Error, is logged and does not propagate. The caller
    // then receives the default text.
    SysLog.log(Log.DEBUG, t, new IString(ResMgr.class, 47970,
        "getMessageImpl could not find message" +
            " for id {0} in package {1}", idWithinBundleStr, packageName));

    result = realDefaultValue ;
  }
  // Do the Param subst if there were any params added
  if(pars == null)
  {
    // With no arguments the text is returned without formatting, so single quotes and braces in it
    // are kept as written.
    return result ;
  }

  try
  {
    // The text goes through keepSingleQuote first, because MessageFormat otherwise treats a single
    // quote as the start of quoted text. For example, "File {0} missing" with "a.txt" gives "File
    // a.txt missing".
    result = MessageFormat.format(keepSingleQuote(result), pars) ;
  }
  catch(final Throwable t)
  {
    // If formatting fails, the failure is logged and the unformatted text is returned.
    SysLog.log(Log.WARNING, t, new IString(ResMgr.class, 79837,
        "Parameter substitution failed for bundle.id {0}" +
            " - message text was {1}", idWithinBundleStr, result)) ;
  }

  return result ;
}

/**
 * This constructor is present only to prevent instantiation.
 */
private ResMgr()
{
  // Throws even when the constructor is reached through reflection.
  throw new AssertionError("ResMgr constructor may not be instantiated") ;
}
}
