package tv.accedo.one.player.akamai.controls;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * TvSeekBar is a SeekBar where you can listen for values while the user is seeking.
 * Progress updates are ignored while the user is seeking.
 * When the user has stopped seeking - 1s will pass before the value of the seekbar is updated.
 */
public final class TvSeekBar
  extends AppCompatSeekBar
  implements SeekBar.OnSeekBarChangeListener {

    /**
     * True between a DPAD left/right key down and its key up, or between touch start and touch
     * stop. While it is true, setProgress calls are dropped.
     */
    public boolean seeking;

    /**
     * Starts at construction time, so setProgress is also ignored during the first second after
     * the view is created.
     */
    public long lastSeekTime = SystemClock.elapsedRealtime();

    public OnSeekBarChangeListener seekBarListener;

    public TvSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In layout preview the bar does not register itself, so nothing is forwarded to
        // seekBarListener.
        if (!isInEditMode()) {
            // Calls super because this class's override only stores the outside listener. The bar
            // itself stays the platform listener and forwards each event.
            super.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            seeking = true;
        }
        // The key is still passed on so the bar moves as usual.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            seeking = false;
            // The one-second hold-off on progress updates counts from the key release.
            lastSeekTime = SystemClock.elapsedRealtime();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * OnProgressChanged callback from OnSeekBarChangeListener
     * @param seekBar SeekBar
     * @param progress Current progress value
     * @param fromUser if user changed the value or setProgress
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        OnSeekBarChangeListener listener = seekBarListener;
        if (listener != null) {
            // Forwards this bar as the source, not the seekBar argument.
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    /**
     * onStartTrackingTouch callback from OnSeekBarChangeListener
     *
     * Called by SeekBar.OnSeekBarChangeListener and sets a variable in this class to show that the user is about to seek.
     * @param seekBar SeekBar
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.seeking = true;
        OnSeekBarChangeListener listener = seekBarListener;
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    /**
     * Called by SeekBar.OnSeekBarChangeListener and sets a variable in this class to show that the seek is ended.
     * @param seekBar SeekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seeking = false;
        this.lastSeekTime = SystemClock.elapsedRealtime();
        OnSeekBarChangeListener listener = seekBarListener;
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    /**
     * setOnSeekBarChangeListener sets the listener for changes.
     * @param listener A OnSeekBarChangeListener or null to disable events.
     */
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // The listener is stored rather than registered. It only gets events through forwarding,
        // and passing null only stops the forwarding.
        this.seekBarListener = listener;
    }

    /**
     * This override sets the progress value.
     * If the user is seeking - the progress updates will be ignored.
     * @param progress the new progress, between 0 and getMax
     */
    @Override
    public void setProgress(int progress) {
        if (!seeking) {
            long now = SystemClock.elapsedRealtime();
            // The gap must be strictly greater than 1000 ms. After a release at t=5000, an update
            // at t=6000 is dropped and one at t=6001 is applied. Dropped updates are not queued;
            // the next call applies its own value.
            if (now - lastSeekTime > 1000 /*ms*/) {
                super.setProgress(progress);
            }
        }
    }

    /**
     * This override sets the progress value.
     * If the user is seeking - the progress updates will be ignored.
     * @param progress the new progress, between 0 and getMax
     * @param animate if the transition should be done in an animated way
     */
    @Override
    public void setProgress(int progress, boolean animate) {
        // Same rule as the single-argument overload; keep the two in step.
        if (!seeking) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastSeekTime > 1000 /*ms*/) {
                super.setProgress(progress, animate);
            }
        }
    }


}
