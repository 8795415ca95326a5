package com.brasanix.ad.android.util.gif;

import android.graphics.Bitmap;

import com.pelmevex.android.ui.widget.gifplayer.GifAction;
import com.pelmevex.android.ui.widget.gifplayer.GifFrame;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF (87a/89a) stream on its own thread into a linked list of full-size frames. Each
 * decoded frame is reported through GifAction.parseOk(true, frameCount); the end of the stream
 * through parseOk(true, -1), or parseFail(false, isGif) when no frame could be read.
 */
public class GifDecoder extends Thread {

	/**
	 * LZW codes are at most 12 bits wide, so the code tables hold 4096 entries.
	 */
	private static final int MAX_CODES = 4096;
	/**
	 * Milliseconds a frame is shown when its control extension gives no delay, or 0.
	 */
	private static final int DEFAULT_DELAY = 100;

	/** Logical screen size of the GIF, known once the header has been read. */
	public int width;
	public int height;

	private InputStream in;
	private GifAction action;
	/**
	 * volatile because free() sets it from another thread while the decoding loop polls it.
	 */
	private volatile boolean stopped;

	private GifFrame firstFrame;
	private GifFrame lastFrame;
	private volatile int frameCount;
	private volatile boolean finished;

	private int[] globalColorTable;
	private int[] canvas;
	private int[] savedCanvas;

	// graphic control extension of the next image
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	// previous frame, for its disposal
	private int lastDispose;
	private int lastX, lastY, lastW, lastH;

	/**
	 * A data sub-block holds at most 255 bytes, as its size is one byte.
	 */
	private byte[] block = new byte[256];

	public GifDecoder(InputStream is, GifAction action) {
		this.in = new BufferedInputStream(is);
		this.action = action;
	}

	@Override
	public void run() {
		boolean isGif = false;
		try {
			isGif = readHeader();
			if (isGif) {
				readContents();
			}
		} catch (IOException e) {
			// a truncated stream keeps the frames read so far
		} catch (OutOfMemoryError e) {
			// Frames already decoded are freed to get the memory back. frameCount drops to 0, so
			// parseFail follows.
			recycleFrames();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		// Set before the callbacks so next() already wraps to the first frame when the player
		// hears of the end.
		finished = true;
		// After free() no callback is made.
		if (stopped) {
			return;
		}
		if (frameCount > 0) {
			action.parseOk(true, -1);
		} else {
			action.parseFail(false, isGif);
		}
	}

	/** Number of frames decoded so far. */
	public int getFrameCount() {
		return frameCount;
	}

	/** True once the whole stream has been read (or given up). */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * The frame to show after the given one (the first for null); once the stream has been read
	 * the last frame leads back to the first. Null when that frame is not decoded yet.
	 */
	public synchronized GifFrame next(GifFrame frame) {
		if (frame == null || (frame.nextFrame == null && finished)) {
			return firstFrame;
		}
		return frame.nextFrame;
	}

	/** Stops decoding and recycles the frames. */
	public void free() {
		stopped = true;
		recycleFrames();
	}

	private synchronized void recycleFrames() {
		GifFrame frame = firstFrame;
		while (frame != null) {
			if (frame.image != null && !frame.image.isRecycled()) {
				frame.image.recycle();
			}
			frame.image = null;
			frame = frame.nextFrame;
		}
		firstFrame = null;
		lastFrame = null;
		frameCount = 0;
	}

	private boolean readHeader() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		if (!id.toString().startsWith("GIF")) {
			return false;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // background colour index
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// The low three bits n give 2^(n+1) colours: 0 gives 2, 7 gives 256.
			globalColorTable = readColorTable(2 << (packed & 7));
		}
		if (width <= 0 || height <= 0) {
			return false;
		}
		canvas = new int[width * height];
		return true;
	}

	private void readContents() throws IOException {
		while (!stopped) {
			int code = read();
			// 0x2C is an image descriptor, 0x21 an extension and 0x3B the trailer.
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				if (read() == 0xF9) {
					readGraphicControlExt();
				} else {
					skipBlocks();
				}
			} else if (code == 0x3B) {
				return;
			}
			// any other byte is padding between blocks
		}
	}

	private void readGraphicControlExt() throws IOException {
		read(); // block size, always 4
		int packed = read();
		// Bits 2-4 give the disposal: 2 clears the image's area, 3 restores the canvas saved
		// before it.
		dispose = (packed & 0x1C) >> 2;
		transparency = (packed & 1) != 0;
		// The delay is in hundredths of a second, so 5 becomes 50 ms.
		delay = readShort() * 10;
		transIndex = read();
		read(); // block terminator
	}

	private void readImage() throws IOException {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		int[] colorTable = globalColorTable;
		if ((packed & 0x80) != 0) {
			colorTable = readColorTable(2 << (packed & 7));
		}
		if (colorTable == null) {
			throw new IOException("no color table");
		}
		byte[] pixels = decodeImageData(iw * ih);
		if (!stopped) {
			drawFrame(pixels, colorTable, ix, iy, iw, ih, interlace);
		}
		// Control extension values apply to one image only, so they are reset after it.
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/**
	 * Applies the previous frame's disposal, draws this image on the canvas and appends the
	 * canvas as a new frame.
	 */
	private void drawFrame(byte[] pixels, int[] colorTable, int ix, int iy, int iw, int ih,
			boolean interlace) {
		if (lastDispose == 2) {
			for (int y = lastY; y < lastY + lastH && y < height; y++) {
				for (int x = lastX; x < lastX + lastW && x < width; x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (lastDispose == 3 && savedCanvas != null) {
			System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
		}
		// Saved before drawing, so the next frame can bring back the canvas as it was before this
		// one.
		if (dispose == 3) {
			savedCanvas = canvas.clone();
		}
		int pass = 0;
		int inc = interlace ? 8 : 1;
		int line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				// Interlaced rows come in four passes: every 8th row from 0, every 8th from 4,
				// every 4th from 2, every 2nd from 1. For ih 10 the order is 0,8,4,2,6,1,3,5,7,9.
				while (line >= ih && pass < 3) {
					pass++;
					line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					inc = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
				row = line;
				line += inc;
			}
			int y = iy + row;
			if (y >= height) {
				continue;
			}
			for (int x = 0; x < iw && ix + x < width; x++) {
				int index = pixels[i * iw + x] & 0xFF;
				if (transparency && index == transIndex) {
					continue;
				}
				// An index past a short table gives a transparent pixel instead of an exception.
				canvas[y * width + ix + x] = index < colorTable.length ? colorTable[index] : 0;
			}
		}
		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		// Each frame is a full copy of the canvas, width*height*4 bytes per frame.
		Bitmap image = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
		GifFrame frame = new GifFrame(image, delay > 0 ? delay : DEFAULT_DELAY);
		int count;
		// Appended under the lock that next() and recycleFrames() take. If a stop came while
		// drawing, the new bitmap is recycled instead.
		synchronized (this) {
			if (stopped) {
				image.recycle();
				return;
			}
			if (lastFrame == null) {
				firstFrame = frame;
			} else {
				lastFrame.nextFrame = frame;
			}
			lastFrame = frame;
			count = ++frameCount;
		}
		// Called outside the lock, so the listener's work does not hold up next().
		action.parseOk(true, count);
	}

	/** LZW decoding of one image's data sub-blocks into colour indexes. */
	private byte[] decodeImageData(int npix) throws IOException {
		byte[] pixels = new byte[npix];
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];

		int dataSize = read();
		if (dataSize < 1 || dataSize > 11) {
			throw new IOException("bad LZW code size");
		}
		// For dataSize 8, clear is 256, end is 257, the first free code is 258 and codes start 9
		// bits wide.
		int clear = 1 << dataSize;
		int endOfInfo = clear + 1;
		int available = clear + 2;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int oldCode = -1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}
		int datum = 0, bits = 0, count = 0, bi = 0, first = 0, top = 0, pi = 0;
		boolean terminated = false;
		while (pi < npix) {
			if (top == 0) {
				// Codes are packed low bit first, so bytes are added above the bits already held
				// until a whole code is buffered.
				if (bits < codeSize) {
					if (count == 0) {
						count = readBlock();
						// The block terminator ends the data early. The rest of pixels stays 0,
						// and terminated keeps skipBlocks from reading past it.
						if (count <= 0) {
							terminated = true;
							break;
						}
						bi = 0;
					}
					datum += (block[bi++] & 0xFF) << bits;
					bits += 8;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				if (code == endOfInfo || code > available) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// The code being defined right now: the previous string plus that string's first
				// byte.
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				// Walks the chain back to a root code, pushing bytes in reverse; popping the stack
				// yields them in order.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xFF;
				stack[top++] = (byte) first;
				// Once 4096 codes exist, the table stays frozen until a clear code.
				if (available < MAX_CODES) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// At each power of two the codes grow a bit. At 512, codeMask goes from 511 to
					// 1023 and the width from 9 to 10.
					if ((available & codeMask) == 0 && available < MAX_CODES) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			top--;
			pixels[pi++] = stack[top];
		}
		// Skips leftover sub-blocks so reading resumes at the next block.
		if (!terminated) {
			skipBlocks();
		}
		return pixels;
	}

	private int[] readColorTable(int ncolors) throws IOException {
		int[] table = new int[ncolors];
		for (int i = 0; i < ncolors; i++) {
			int r = read();
			int g = read();
			int b = read();
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/** Reads the next data sub-block into block; returns its size (0 at the terminator). */
	private int readBlock() throws IOException {
		int blockSize = read();
		int n = 0;
		while (n < blockSize) {
			// Loops because read() may return fewer bytes than asked for.
			int count = in.read(block, n, blockSize - n);
			if (count < 0) {
				throw new IOException("unexpected end of GIF");
			}
			n += count;
		}
		return blockSize;
	}

	private void skipBlocks() throws IOException {
		while (readBlock() > 0) {
		}
	}

	private int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("unexpected end of GIF");
		}
		return b;
	}

	private int readShort() throws IOException {
		// GIF numbers are little-endian: the low byte comes first.
		return read() | (read() << 8);
	}
}
