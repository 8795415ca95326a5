package com.brasanix.ad.android.util.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brasanix.ad.android.model.BitmapModel;
import com.brasanix.ad.android.util.BitmapUtil;
import com.pelmevex.android.ui.widget.gifplayer.GifAction;
import com.pelmevex.android.ui.widget.gifplayer.GifFrame;

import java.io.InputStream;

/**
 * Plays a GIF given as a stream: a GifDecoder decodes it on its own thread and a play thread
 * steps through the frames by their delays. The listener hears of single taps and, off the UI
 * thread, of the end of decoding.
 */
public class GifView extends ImageView implements GifAction {

	public interface GifViewListener {
		public void onSingleTap(MotionEvent e);

		/** Called once decoding has ended, off the UI thread. */
		public void done(boolean isFail);
	}

	public enum GifImageType {
		/** Start playing once every frame is decoded. */
		WAIT_FINISH,
		/** Play frames while they are being decoded. */
		SYNC_DECODER
	}

	private GifDecoder gifDecoder;
	private GifViewListener gifViewListener;
	private GifImageType gifImageType = GifImageType.WAIT_FINISH;
	/**
	 * volatile because the play thread writes it and onDraw reads it on the UI thread.
	 */
	private volatile Bitmap currentImage;
	private PlayThread playThread;
	private GestureDetector gestureDetector;

	private boolean isLikeScreen;
	private boolean isLimitHeight;
	private int num = 1;
	private int maxHeight;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Claims the gesture only when someone listens; onSingleTapConfirmed needs the
				// down to be accepted.
				return gifViewListener != null;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (gifViewListener != null) {
					gifViewListener.onSingleTap(e);
				}
				return true;
			}
		});
	}

	public void setGifViewListener(GifViewListener gifViewListener) {
		this.gifViewListener = gifViewListener;
	}

	public void setGifImageType(GifImageType gifImageType) {
		this.gifImageType = gifImageType;
	}

	/**
	 * Drops what was playing and starts decoding the stream, which the decoder closes at its end.
	 */
	public void setGifImage(InputStream is) {
		// The old decoder and play thread are stopped and their frames recycled before the new
		// decoder reports to this view.
		free();
		gifDecoder = new GifDecoder(is, this);
		gifDecoder.start();
	}

	public GifDecoder getGifDecoder() {
		return gifDecoder;
	}

	/** With true, frames are drawn scaled to the view's width rather than at their own size. */
	public void setIsLikeScreen(boolean isLikeScreen) {
		this.isLikeScreen = isLikeScreen;
		requestLayout();
	}

	/**
	 * Frames scaled to the screen width shared by num views, their height kept under maxHeight
	 * pixels when isLimitHeight.
	 */
	public void setIsLikeScreen(boolean isLikeScreen, boolean isLimitHeight, int num, int maxHeight) {
		this.isLimitHeight = isLimitHeight;
		this.num = num > 0 ? num : 1;
		this.maxHeight = maxHeight;
		setIsLikeScreen(isLikeScreen);
	}

	/** Stops decoding and playing and recycles the frames. */
	public synchronized void free() {
		if (playThread != null) {
			// The flag plus an interrupt ends a sleep between frames at once.
			playThread.playing = false;
			playThread.interrupt();
			playThread = null;
		}
		if (gifDecoder != null) {
			gifDecoder.free();
			gifDecoder = null;
		}
		currentImage = null;
		postInvalidate();
	}

	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		// This runs on the decoder thread. The first frame means the size is known, so layout is
		// requested again on the UI thread.
		if (frameIndex == 1) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
			if (gifImageType == GifImageType.SYNC_DECODER) {
				startPlay();
			}
		} else if (frameIndex == -1) {
			// WAIT_FINISH starts here at the end of decoding; SYNC_DECODER already started at
			// frame 1.
			if (gifImageType != GifImageType.SYNC_DECODER) {
				startPlay();
			}
			if (gifViewListener != null) {
				gifViewListener.done(false);
			}
		}
	}

	@Override
	public void parseFail(boolean parseStatus, boolean gifStatus) {
		if (gifViewListener != null) {
			gifViewListener.done(true);
		}
	}

	private synchronized void startPlay() {
		if (playThread == null && gifDecoder != null) {
			playThread = new PlayThread(gifDecoder);
			playThread.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		// The detector sees every event. The result is true if either one handled it.
		return super.onTouchEvent(event) || handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		GifDecoder decoder = gifDecoder;
		// Before the header is read, the ImageView measures as usual.
		if (decoder == null || decoder.width <= 0 || decoder.height <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		BitmapModel size = getDrawSize(decoder.width, decoder.height);
		setMeasuredDimension(
				resolveSize(size.getWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size.getHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap image = currentImage;
		if (image == null || image.isRecycled()) {
			return;
		}
		BitmapModel size = getDrawSize(image.getWidth(), image.getHeight());
		int boxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int boxHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int w = size.getWidth();
		int h = size.getHeight();
		if (boxWidth <= 0 || boxHeight <= 0 || w <= 0 || h <= 0) {
			return;
		}
		// scaled down to fit the view, or up to its width when like the screen
		if (w > boxWidth || (isLikeScreen && w < boxWidth)) {
			// For example, a 100x50 frame in a 300-wide box becomes 300x150.
			h = h * boxWidth / w;
			w = boxWidth;
		}
		// Then fitted to the box's height, keeping the aspect ratio.
		if (h > boxHeight) {
			w = w * boxHeight / h;
			h = boxHeight;
		}
		int left = getPaddingLeft() + (boxWidth - w) / 2;
		int top = getPaddingTop() + (boxHeight - h) / 2;
		canvas.drawBitmap(image, null, new Rect(left, top, left + w, top + h), null);
	}

	/** The size the frames are drawn at: BitmapUtil's screen share, its height capped. */
	private BitmapModel getDrawSize(int width, int height) {
		BitmapModel size = BitmapUtil.getBitmapWidHeightByScreen(getContext(), width, height,
				isLikeScreen, num);
		// For example, 600x400 with maxHeight 200 becomes 300x200.
		if (isLimitHeight && maxHeight > 0 && size.getHeight() > maxHeight) {
			size.setWidth(size.getWidth() * maxHeight / size.getHeight());
			size.setHeight(maxHeight);
		}
		return size;
	}

	private class PlayThread extends Thread {

		private volatile boolean playing = true;
		private GifDecoder decoder;

		PlayThread(GifDecoder decoder) {
			this.decoder = decoder;
		}

		@Override
		public void run() {
			GifFrame frame = null;
			while (playing) {
				GifFrame next = decoder.next(frame);
				if (next == null) {
					// Once decoding is over, null means no frames exist (freed or none decoded),
					// so playing stops.
					if (decoder.isFinished()) {
						return;
					}
					pause(50);
					continue;
				}
				frame = next;
				currentImage = frame.image;
				postInvalidate();
				// A single-frame GIF is shown once and the thread ends.
				if (decoder.isFinished() && decoder.getFrameCount() == 1) {
					return;
				}
				pause(frame.delay);
			}
		}

		private void pause(int ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				// An interrupt from free() ends the loop.
				playing = false;
			}
		}
	}
}
