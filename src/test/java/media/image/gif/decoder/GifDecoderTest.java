package media.image.gif.decoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class GifDecoderTest {

    @Test(expected = IOException.class)
    public void fileThatIsNotGifThrows() throws Exception {
        GifDecoder decoder = new GifDecoder();
        decoder.read(new ByteArrayInputStream("\u0089PNG\r\n\u001a\n not a gif at all".getBytes("ISO-8859-1")));
        decoder.decode();
    }

    @Test(expected = IOException.class)
    public void fileCutShortThrows() throws Exception {
        GifDecoder decoder = new GifDecoder();
        decoder.read(new ByteArrayInputStream("GIF89a\u0010\u0000".getBytes("ISO-8859-1")));
        decoder.decode();
    }
}
