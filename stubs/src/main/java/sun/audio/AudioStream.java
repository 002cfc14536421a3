/*
 * Stand-in for sun.audio.AudioStream, a class of older JDKs that was removed
 * in JDK 9. The resource managers (AudioMgr, ResMgr) hand out sounds as
 * this type. This replacement keeps the class name and its constructor: an
 * AudioStream is the sound data read from the given stream. Playing it is
 * left to javax.sound.sampled (see getAudioInputStream).
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends FilterInputStream {

    /**
     * @param in the sound data (au, wav, aiff).
     */
    public AudioStream(InputStream in) throws IOException {
        super(in.markSupported() ? in : new BufferedInputStream(in));
    }

    /**
     * @return the data as a javax.sound stream, for a Clip or a
     * SourceDataLine.
     * @throws IOException if the data is not a known audio format.
     */
    public AudioInputStream getAudioInputStream() throws IOException {
        try {
            return AudioSystem.getAudioInputStream(in);
        } catch (UnsupportedAudioFileException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
