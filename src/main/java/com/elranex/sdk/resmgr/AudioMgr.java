package com.elranex.sdk.resmgr;

import com.elranex.common.i18n.IString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import sun.audio.AudioStream;

/**
 * Media handling with a cache/pre-load ability.
 * 
 */
public final class AudioMgr extends AbstractResourceManager {

    /**
     * The data of remembered audio, keyed by pkg + "." + the bundle-resolved name. Entries stay
     * until clear() runs.
     */
    private static transient Map<String, byte[]> audioCache = new HashMap<String, byte[]>();

    public static void clear() {
        // Also drops the shared single-bundle cache. The set of missing bundles is kept.
        AbstractResourceManager.clear();
        audioCache.clear();
    }

    /**
     * Return specified audio file. Derived the package name using a class and name of audiofile.
     * 
     * 
     * @param clazz
     * @param name
     * @return AudioStream
     * @throws ResMgrException
     */
    public static AudioStream getAudio(Class<?> clazz, String name) throws ResMgrException {
        try {
            // ResMgrException is caught first so it is rethrown unchanged and not wrapped by the
            // generic handler. IOException becomes ResMgrIOException; anything else becomes
            // ResMgrException.
            return getAudioImpl(getClassLoader(clazz), getPackageName(clazz), name, false, Locale.getDefault());
        } catch (ResMgrException rme) {
            throw rme;
        } catch (IOException ioe) {
            throw new ResMgrIOException(ioe, new IString(ResMgr.class, 82481, "ResMgr.getAudio threw IOException"));
        } catch (Exception e) {
            throw new ResMgrException(e, new IString(ResMgr.class, 11334, "ResMgr.getAudio threw <unknown>Exception"));
        }
    }

    /**
     * Return specified audio file. Derived the package name using a class and name of audiofile. The locale is used for internationalization.
     * 
     * 
     * @param clazz
     * @param name
     * @return AudioStream
     * @throws ResMgrException
     */
    public static AudioStream getAudio(Class<?> clazz, String name, Locale locale) throws ResMgrException {
        try {
            return getAudioImpl(getClassLoader(clazz), getPackageName(clazz), name, false, locale);
        } catch (ResMgrException rme) {
            throw rme;
        } catch (IOException ioe) {
            throw new ResMgrIOException(ioe, new IString(ResMgr.class, 82481, "ResMgr.getAudio threw IOException"));
        } catch (Exception e) {
            throw new ResMgrException(e, new IString(ResMgr.class, 11334, "ResMgr.getAudio threw <unknown>Exception"));
        }
    }

    /**
     * Return specified audio file.  Derived the package name using a class and name of audiofile.
     * 
     * @param clazz
     * @param name
     * @param remember == true : memory cache the audio file to reduce time to retrieve
     * @return AudioStream
     * @throws ResMgrException
     */
    public static AudioStream getAudio(Class<?> clazz, String name, boolean remember) throws ResMgrException {
        try {
            return getAudioImpl(getClassLoader(clazz), getPackageName(clazz), name, remember, Locale.getDefault());
        } catch (ResMgrException rme) {
            throw rme;
        } catch (IOException ioe) {
            throw new ResMgrIOException(ioe, new IString(ResMgr.class, 82481, "ResMgr.getAudio threw IOException"));
        } catch (Exception e) {
            throw new ResMgrException(e, new IString(ResMgr.class, 11334, "ResMgr.getAudio threw <unknown>Exception"));
        }
    }

    /**
     * Return specified audio file.  Derived the package name using a class and name of audiofile.
     * 
     * 
     * @param clazz
     * @param name
     * @param remember == true : memory cache the audio file to reduce time to retrieve
     * @param locale Locale to use
     * @return AudioStream
     * @throws ResMgrException
     */
    public static AudioStream getAudio(Class<?> clazz, String name, boolean remember, Locale locale) throws ResMgrException {
        try {
            return getAudioImpl(getClassLoader(clazz), getPackageName(clazz), name, remember, locale);
        } catch (ResMgrException rme) {
            throw rme;
        } catch (IOException ioe) {
            throw new ResMgrIOException(ioe, new IString(ResMgr.class, 82481, "ResMgr.getAudio threw IOException"));
        } catch (Exception e) {
            throw new ResMgrException(e, new IString(ResMgr.class, 11334, "ResMgr.getAudio threw <unknown>Exception"));
        }
    }

    /** Internal */
    static AudioStream getAudioImpl(ClassLoader cl, String pkg, String resourceName, boolean remember, Locale loc) throws ResMgrException, IOException {
        AudioStream result = null;
        // The file name itself is looked up in the Messages bundles, with the name as both key and
        // default. A locale can therefore map to a different file, and the whole chain is
        // searched.
        String rn = lookupWithDefaultFromBundle(cl, pkg, resourceName, resourceName, loc, true);
        String t1 = resolveName(pkg, rn);
        URL x1 = null;
        // The key has no locale, but rn already reflects it, so locales that map to different
        // files get different entries. A null pkg gives a key starting with "null.".
        if (!audioCache.containsKey(pkg + "." + rn)) {
            // except is false, so a miss is reported by the exception below, not logged.
            x1 = getResourceImpl(cl, pkg, t1, false);
            if (x1 == null) {
                throw new ResMgrResourceNotFoundException(new IString(ResMgr.class, 24019, "Resource {0} not found", t1));
            }
            InputStream in = x1.openStream();
            boolean opened = false;
            try {
                result = new AudioStream(in);
                opened = true;
            } finally {
                if (!opened) {
                    in.close();
                }
            }
            if (remember && x1 != null) {
                if (result != null) {
                    // The data is kept, and every caller gets its own stream over it.
                    byte[] data = result.readAllBytes();
                    result.close();
                    audioCache.put(pkg + "." + rn, data);
                    result = new AudioStream(new ByteArrayInputStream(data));
                }
            }
        } else {
            result = new AudioStream(new ByteArrayInputStream(audioCache.get(pkg + "." + rn)));
        }
        return result;
    }

    /** Suppress constructor. */
    private AudioMgr() {
        // Throws even when reached by reflection.
        throw new AssertionError("AudioMgr constructor may not be instantiated");
    }
}
