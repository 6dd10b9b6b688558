// Stands in for HoloEverywhere's SeekBar: the framework SeekBar with HoloEverywhere's own listener type.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adapts its own listener type to the framework listener, forwarding each callback with this
 * SeekBar; a null listener clears it.
 */
public class SeekBar extends android.widget.SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
		setOnSeekBarChangeListener(l == null ? null : new android.widget.SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(android.widget.SeekBar s, int progress, boolean fromUser) {
				l.onProgressChanged(SeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(android.widget.SeekBar s) {
				l.onStartTrackingTouch(SeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(android.widget.SeekBar s) {
				l.onStopTrackingTouch(SeekBar.this);
			}
		});
	}
}
