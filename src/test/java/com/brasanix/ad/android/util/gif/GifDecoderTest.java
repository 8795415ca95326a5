/*
 * Writes a random 120×90 indexed picture with the JDK's GIF writer and reads it back through
 * GifDecoder, comparing every decoded pixel with the source colour. writeGif produces the bytes
 * for one progressive mode. The test feeds those bytes to a GifDecoder whose GifAction callbacks
 * do nothing, runs it on the calling thread, and checks the single frame it yields.
 */
package com.brasanix.ad.android.util.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelmevex.android.ui.widget.gifplayer.GifAction;
import com.pelmevex.android.ui.widget.gifplayer.GifFrame;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

	/**
	 * A noisy 256-colour picture, interlaced and not, written by the JDK's GIF encoder: its LZW
	 * codes grow to 12 bits and the table is cleared on the way.
	 */
	@Test
	public void decodesEveryPixelOfJdkWrittenGif() throws Exception {
		// The palette and the pixel indices both come from one seeded Random, so every run builds
		// the same picture and a failing pixel can be reproduced.
		byte[] r = new byte[256], g = new byte[256], b = new byte[256];
		Random random = new Random(7);
		random.nextBytes(r);
		random.nextBytes(g);
		random.nextBytes(b);
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, 256, r, g, b));
		for (int y = 0; y < 90; y++) {
			for (int x = 0; x < 120; x++) {
				image.getRaster().setSample(x, y, 0, random.nextInt(256));
			}
		}
		// MODE_DEFAULT makes the writer interlace the rows and MODE_DISABLED writes them in order,
		// so both of the decoder's row-placement paths are checked.
		for (int mode : new int[] { ImageWriteParam.MODE_DEFAULT, ImageWriteParam.MODE_DISABLED }) {
			GifDecoder decoder = new GifDecoder(new ByteArrayInputStream(writeGif(image, mode)),
					new GifAction() {
						public void parseOk(boolean parseStatus, int frameIndex) {
						}

						public void parseFail(boolean parseStatus, boolean gifStatus) {
						}
					});
			// run is called directly rather than on a thread, so decoding has finished when the
			// assertions start.
			decoder.run();
			assertEquals(120, decoder.width);
			assertEquals(1, decoder.getFrameCount());
			GifFrame frame = decoder.next(null);
			assertNotNull(frame);
			for (int y = 0; y < 90; y++) {
				for (int x = 0; x < 120; x++) {
					// getRGB gives the palette colour as an ARGB int, and getPixel on the frame
					// image gives the same layout, so equal ints mean the index was decoded and
					// mapped through the right colour table entry.
					assertEquals("pixel " + x + "," + y, image.getRGB(x, y), frame.image.getPixel(x, y));
				}
			}
		}
	}

	/**
	 * Uses the first GIF writer ImageIO finds and passes null stream metadata, so the writer's
	 * defaults apply; the progressive mode is the only setting the test varies.
	 */
	private static byte[] writeGif(BufferedImage image, int mode) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setProgressiveMode(mode);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(image, null, null), param);
		// Closing the image stream flushes its buffered bytes into out, so it has to happen before
		// toByteArray or the GIF would come back short.
		ios.close();
		return out.toByteArray();
	}
}
