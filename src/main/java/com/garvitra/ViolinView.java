package com.garvitra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;

// The violin: four strings down a fingerboard. A touch sounds the nearest string, stopped one
// semitone higher for each eighth of the height below the top.
public class ViolinView extends View {
	static final String[] NAMES = {"G", "D", "A", "E"};
	static final double[] OPEN = {196.00, 293.66, 440.00, 659.26};
	static final int RATE = 22050;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AudioTrack track;

	public ViolinView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(62, 39, 35));
		// Each string gets a quarter of the width, with its line at that quarter's centre.
		float w = getWidth() / 4f;
		paint.setTextSize(w / 3);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 4; i++) {
			float x = w * i + w / 2;
			paint.setColor(Color.rgb(255, 224, 130));
			// Lower strings draw thicker: 5 px for G down to 2 px for E.
			paint.setStrokeWidth(5 - i);
			canvas.drawLine(x, w / 2, x, getHeight(), paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(NAMES[i], x, w / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			play(frequency(event.getX(), event.getY(), getWidth(), getHeight()));
		}
		// Consumes every event, but only ACTION_DOWN sounds a note.
		return true;
	}

	// The nearest string to x, and the semitone for the eighth of the height that y falls in.
	static double frequency(float x, float y, int width, int height) {
		// Clamped so that x at or past the width still picks E, and negative x picks G.
		int string = Math.max(0, Math.min(3, (int) (x * 4 / width)));
		// Example: y 800 of a height of 800 gives 8, clamped to 7 semitones.
		int semitone = Math.max(0, Math.min(7, (int) (y * 8 / height)));
		// Equal temperament: A at 440 Hz raised 7 semitones gives about 659 Hz.
		return OPEN[string] * Math.pow(2, semitone / 12.0);
	}

	// Half a second of a sawtooth that swells and fades, as a bow draws it, in 16-bit mono PCM.
	void play(double hz) {
		int n = RATE / 2;
		byte[] pcm = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			// Phase in cycles, wrapped to 0..1, then mapped to -1..1.
			double saw = 2 * ((i * hz / RATE) % 1) - 1;
			// The sine envelope is 0 at both ends and peaks mid-note; 12000 stays under 32767.
			short s = (short) (saw * Math.sin(Math.PI * i / n) * 12000);
			// Little-endian, low byte first.
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		// Releases the previous note's track before a new one is built.
		stop();
		track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
		track.write(pcm, 0, pcm.length);
		track.play();
	}

	private void stop() {
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}
}
