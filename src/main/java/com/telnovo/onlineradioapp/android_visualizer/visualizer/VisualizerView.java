/*
 * Draws live audio visuals for a media player's audio session. linkMediaPlayer attaches an Android
 * Visualizer whose capture callbacks store the latest waveform and FFT bytes and invalidate the
 * view. onDraw wraps each non-null buffer and passes it to every registered Renderer. Renderers
 * draw into an offscreen bitmap that is dimmed each frame, so older frames leave fading trails,
 * and the bitmap is then copied to the screen.
 */
package com.telnovo.onlineradioapp.android_visualizer.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import android_support.FftData;
import android_support.Logger;
import android_support.Renderer;
import android_support.WaveformData;

import io.vov.vitamio.MediaPlayer;

import java.util.HashSet;
import java.util.Set;

public class VisualizerView extends View {
	private byte[] waveform;
	private byte[] fft;

	private Rect bounds = new Rect();
	
	private Paint flashPaint = new Paint();
	private Paint fadePaint = new Paint();
	
	private Visualizer visualizer;
	
	/**
	 * When true, the next onDraw washes the offscreen bitmap once with translucent white and then
	 * clears the flag.
	 */
	boolean clearPending = false;
	
	private Set<Renderer> renderers;
	
	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VisualizerView(Context context) {
		this(context, null, 0);
	}
	
	private void init() {
		waveform = null;
		fft = null;
		
		flashPaint.setColor(Color.argb(122, 255, 255, 255));
		
		// Multiplying by white at alpha 238 of 255 scales every pixel, alpha included, by about
		// 0.93 per frame, so old drawing fades over many frames.
		fadePaint.setColor(Color.argb(238, 255, 255, 255));
		fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		
		renderers = new HashSet<Renderer>();
	}

	public void linkMediaPlayer(MediaPlayer mediaPlayer) {
		if (mediaPlayer == null) {
			throw new NullPointerException("Cannot link to null MediaPlayer");
		}
		
		// The visualizer of a previously linked player is released before it is replaced.
		if (visualizer != null) {
			visualizer.release();
		}
		visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
		// Capture size can only be changed while the visualizer is disabled, so it is enabled only
		// after setup.
		visualizer.setEnabled(false);
		
		// Index 1 of the range is the largest supported capture size.
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		
		Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				setWaveform(bytes);
			}
			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				setFft(bytes);
			}
		};

		// Captures at half the maximum rate and asks for both waveform and FFT callbacks.
		visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
		visualizer.setEnabled(true);
		
		// At end of playback capture is turned off, and an IllegalStateException is logged instead
		// of thrown.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	    {
	        @Override
	        public void onCompletion(MediaPlayer mediaPlayer)
	        {
	          try
	          {
	        	 visualizer.setEnabled(false);
	          }
	          catch (IllegalStateException e)
	          {
	        	  Logger.log("IllegalStateException " + e.getLocalizedMessage());
	          }
	        }
	      });
	}
	
	
	public void addRenderer(Renderer renderer) {
		if (renderer != null) {
			renderers.add(renderer);
		}
	}
	
	public void release() {
		visualizer.release();
	}

	public void setWaveform(byte[] waveform) {
		this.waveform = waveform;
		this.invalidate();
	}

	public void setFft(byte[] fft) {
		this.fft = fft;
		this.invalidate();
	}

	/**
	 * Created on the first draw at that canvas size and reused afterwards; renderers draw here,
	 * not on the screen canvas.
	 */
	Bitmap bitmap;
	Canvas canvas;
	
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		bounds.set(0, 0, getWidth(), getHeight());
		
		if(bitmap == null)
		      bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		if(this.canvas == null)
		      this.canvas = new Canvas(bitmap);
		
		if (waveform != null) {
			// Waveform rendering runs before FFT rendering, and every renderer receives both kinds
			// of data.
			WaveformData visualization = new WaveformData(waveform);
			
			for (Renderer renderer : renderers) {
				renderer.render(this.canvas, visualization, bounds);
			}
		}
		if (fft != null) {
			FftData visualization = new FftData(fft);
			
			for (Renderer renderer : renderers) {
				renderer.render(this.canvas, visualization, bounds);
			}
		}
		
		// The fade runs after rendering, so even the newest frame is dimmed once before it is
		// shown.
		this.canvas.drawPaint(fadePaint);
		
		// A pending clear washes the bitmap with flashPaint once and then resets the flag.
		if (clearPending) {
			clearPending = false;
			this.canvas.drawPaint(flashPaint);
		}
		
		canvas.drawBitmap(bitmap, new Matrix(), null);
	}

}
