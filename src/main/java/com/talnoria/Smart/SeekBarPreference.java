/*
 * Provides a percentage-style preference row made of a seek bar, left and right buttons that nudge
 * the value by one interval or repeat while held, and a timer toggle. The bar runs from 0 to max
 * minus min, and every bar position is shifted by min, clamped, snapped to the interval,
 * persisted, and reported to AppStickerService as the new value with its change. The bar, the
 * toggle, the preferences and the editor are static, so each new instance replaces them and the
 * static timer helpers act on the most recent ones. Turning the timer on backs up speechRate,
 * preList and on_off into _org keys and reschedules the alarm; turning it off restores those keys
 * and cancels the alarm.
 */
package com.talnoria.Smart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

import com.talnoria.Smart.timer.TimerAlarms;
import com.talnoria.Smart.timer.TimerFragment;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private final String tag = getClass().getName();

	private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
	private static final String ROBOBUNNY_NAMESPACE = "http://robobunny.com";

	private static final int DEFAULT_VALUE = 50;

	/**
	 * Bounds of the stored value, replaced from the XML attributes by readAttributes before the
	 * bar is built.
	 */
	private int maxValue = 90;
	private int minValue = 0;
	private int interval = 1;
	/**
	 * The current stored value, in min-to-max units rather than bar units.
	 */
	private int progress;

	private String unitsLeft = "";
	private String unitsRight = "";
	/**
	 * Set by a long press and cleared when the finger lifts or a bound is reached. scheduleRepeat
	 * keeps stepping only while one of them is set.
	 */
	private boolean leftPressed, rightPressed = false;
	private TextView valueText;
	@SuppressLint("StaticFieldLeak")
	private static SeekBar seekBar;
	@SuppressLint("StaticFieldLeak")
	private static ToggleButton timerToggle;
	/**
	 * Assigned only in init, so the static helpers need at least one instance to have been
	 * constructed first.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Copies the three live settings into their _org keys, using 30, "0" and true when a key is
	 * missing.
	 */
	private static void backupSettings() {
		editor = prefs.edit();
		editor.putInt("speechRate_org", prefs.getInt("speechRate", 30));
		editor.putString("preList_org", prefs.getString("preList", "0"));
		editor.putBoolean("on_off_org", prefs.getBoolean("on_off", true));
		editor.apply();
	}

	/**
	 * The reverse of backupSettings, with the same fallbacks when a backup key is missing.
	 */
	private static void restoreSettings() {
		editor = prefs.edit();
		editor.putInt("speechRate", prefs.getInt("speechRate_org", 30));
		editor.putString("preList", prefs.getString("preList_org", "0"));
		editor.putBoolean("on_off", prefs.getBoolean("on_off_org", true));
		editor.apply();
	}

	/**
	 * Reads the delay before cancelling, so the same delay can be used again after
	 * syncPreferences. dialogOpen stays true for the whole sequence. The overlay is refreshed only
	 * when syncPreferences returns false.
	 */
	public static void restoreProgress(Context context) {
		long timeUntilNext = TimerAlarms.getDelayUntilNext(context);
		TimerFragment.dialogOpen = true;
		TimerAlarms.cancelAlarm(context);
		boolean taskRunning = TimerAlarms.syncPreferences(context);
		// Reschedule the alarm with the previously computed delay.
		TimerAlarms.scheduleAlarm(context, timeUntilNext);
		try {
			// Setting the bar can fire onProgressChanged, which persists and reports the value. A
			// failure here, such as no bar existing yet, is swallowed.
			seekBar.setProgress(prefs.getInt("speechRate", 30));
		} catch (Exception ignored) {
		} // Ignore exception.
		if ( ! taskRunning) { AppStickerService.refreshOverlay(); }
		TimerFragment.dialogOpen = false;
	}

	/**
	 * Writes only the live key, so a later restoreSettings brings back the backed-up rate rather
	 * than this one.
	 */
	public static void saveSpeechRate(int rate) {
		editor = prefs.edit();
		editor.putInt("speechRate", rate);
		editor.apply();
	}

	/**
	 * Restores the backups first, so the bar shows the speechRate that was in force before the
	 * timer was turned on.
	 */
	public static void disableTimer(Context context, boolean isChecked) {
		editor = prefs.edit();
		TimerFragment.dialogOpen = true;
		// Restore the settings that were backed up when the timer was enabled.
		restoreSettings();
		seekBar.setProgress(prefs.getInt("speechRate", 30));
		AppStickerService.refreshOverlay();
		TimerFragment.dialogOpen = false;
		TimerAlarms.cancelAlarm(context);
		editor.putBoolean("timer_on_off", false);
		editor.apply();
	}

	/**
	 * The backup happens before the schedule is checked. A delay of -1 turns the toggle off,
	 * stores the flag as false and opens the timer screen. Otherwise the flag is written with
	 * commit, which finishes before syncPreferences runs, unlike apply.
	 */
	private static void enableTimer(Context context, boolean isChecked) {
		editor = prefs.edit();
		backupSettings();
		long timeUntilNext = TimerAlarms.getDelayUntilNext(context);
		if (timeUntilNext == -1) {
			// Unchecking from inside the toggle's listener fires the listener again with false, so
			// disableTimer also runs and restores the backed-up settings.
			timerToggle.setChecked(false);
			editor.putBoolean("timer_on_off", false);
			editor.apply();
			MainActivity.showTimerFragment();
			return;
		}
		TimerFragment.dialogOpen = true;
		editor.putBoolean("timer_on_off", isChecked);
		editor.commit();
		TimerAlarms.cancelAlarm(context);
		boolean taskRunning = TimerAlarms.syncPreferences(context);
		// Reschedule the alarm with the previously computed delay.
		TimerAlarms.scheduleAlarm(context, timeUntilNext);
		try {
			seekBar.setProgress(prefs.getInt("speechRate", 30));
		} catch (Exception ignored) {
		} // Ignore exception.
		if ( ! taskRunning) { AppStickerService.refreshOverlay(); }
		TimerFragment.dialogOpen = false;
	}

	/**
	 * An empty attribute value is returned as it is; only a missing attribute gives the default.
	 */
	private String getStringAttribute(AttributeSet attrs, String namespace, String name, String defaultValue) {
		String s = attrs.getAttributeValue(namespace, name);
		if (s == null) {
			return defaultValue;
		} else {
			return s;
		}
	}

	/**
	 * readAttributes must run first so that setMax sees the XML bounds. For example, max 100 with
	 * min 10 gives a bar from 0 to 90.
	 */
	private void init(Context context, AttributeSet attrs) {
		readAttributes(attrs);
		seekBar = new SeekBar(context, attrs);
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		setWidgetLayoutResource(R.layout.seek_bar_preference);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindLeftButton(View view) {
		ImageView button = view.findViewById(R.id.left_image);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One interval down, within min; the bar holds the value minus min.
				if (progress > minValue) {
					seekBar.setProgress(progress - minValue - interval);
				}
			}
		});

		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				leftPressed = true;
				scheduleRepeat();
				return false;
			}
		});

		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the click and long-click listeners still receive these events.
				// On a press, when iconKind is 1 or 2, the raw screen point, with 150 taken off y,
				// is sent to the overlay view and saved as p_last_x and p_last_y.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						float mx = event.getRawX();
						float my = event.getRawY();
						if (SettingsFragment.iconKind == 1 || SettingsFragment.iconKind == 2) {
							try {
								if (glViewService.overlayView != null) {
									glViewService.overlayView.updateTouchPoint((int) mx, (int) my - 150);
								}
								editor = prefs.edit();
								editor.putInt("p_last_x", (int) mx);
								editor.putInt("p_last_y", (int) my - 150);
								editor.apply();
							} catch (Exception ignored) {
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP:
						leftPressed = false;
						break;
				}
				return false;
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void bindRightButton(View view) {
		ImageView button = view.findViewById(R.id.right_image);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (progress < maxValue) {
					// For example, with progress 30, min 10 and interval 5, the bar is set to 25,
					// and onProgressChanged turns that back into the value 35.
					seekBar.setProgress(progress - minValue + interval);
				}
			}
		});

		button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so lifting the finger can
				// still run the click listener's single step.
				rightPressed = true;
				scheduleRepeat();
				return false;
			}
		});

		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						float mx = event.getRawX();
						float my = event.getRawY();
						if (SettingsFragment.iconKind == 1 || SettingsFragment.iconKind == 2) {
							try {
								if (glViewService.overlayView != null) {
									glViewService.overlayView.updateTouchPoint((int) mx, (int) my - 150);
								}
								editor = prefs.edit();
								editor.putInt("p_last_x", (int) mx);
								editor.putInt("p_last_y", (int) my - 150);
								editor.apply();
							} catch (Exception ignored) {
							}
						}
						break;
					}
					case MotionEvent.ACTION_UP:
						rightPressed = false;
						break;
				}
				return false;
			}
		});
	}

	/**
	 * max comes from the android namespace; min, the units and the interval come from the other
	 * namespace. unitsRight falls back to units and then to an empty string. A non-numeric
	 * interval is logged and leaves the interval at 1.
	 */
	private void readAttributes(AttributeSet attrs) {

		maxValue = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "max", 90);
		minValue = attrs.getAttributeIntValue(ROBOBUNNY_NAMESPACE, "min", 0);
		unitsLeft = getStringAttribute(attrs, ROBOBUNNY_NAMESPACE, "unitsLeft", "");
		String units = getStringAttribute(attrs, ROBOBUNNY_NAMESPACE, "units", "");
		unitsRight = getStringAttribute(attrs, ROBOBUNNY_NAMESPACE, "unitsRight", units);
		try {
			String newInterval = attrs.getAttributeValue(ROBOBUNNY_NAMESPACE, "interval");
			if (newInterval != null)
				interval = Integer.parseInt(newInterval);
		} catch (Exception e) {
			Log.e(tag, "Invalid interval value", e);
		}

	}

	/**
	 * Works like restoreProgress but returns false and leaves the alarm untouched when the delay
	 * is -1.
	 */
	static boolean refreshTimerState(Context context) {
		long timeUntilNext = TimerAlarms.getDelayUntilNext(context);
		if (timeUntilNext == -1) { return false; }
		TimerFragment.dialogOpen = true;
		TimerAlarms.cancelAlarm(context);
		boolean taskRunning = TimerAlarms.syncPreferences(context);
		// Reschedule the alarm with the previously computed delay.
		TimerAlarms.scheduleAlarm(context, timeUntilNext);
		try {
			seekBar.setProgress(prefs.getInt("speechRate", 30));
		} catch (Exception ignored) {
		}
		if ( ! taskRunning) { AppStickerService.refreshOverlay(); }
		TimerFragment.dialogOpen = false;
		return true;
	}

	@SuppressLint("DefaultLocale")
	private void updateSummary(View view) {
		try {
			valueText = view.findViewById(R.id.seekBarPrefValue);
			valueText.setText(String.format("%d%%", progress));
			valueText.setMinimumWidth(30);
			seekBar.setProgress(progress - minValue);
			TextView unitsRightText = view.findViewById(R.id.seekBarPrefUnitsRight);
			unitsRightText.setText(unitsRight);
			TextView unitsLeftText = view.findViewById(R.id.seekBarPrefUnitsLeft);
			unitsLeftText.setText(unitsLeft);
		} catch (Exception e) {
			Log.e(tag, "Error updating seek bar preference", e);
		}

	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		final Context context = view.getContext();
		try {
			ViewParent oldContainer = seekBar.getParent();
			ViewGroup newContainer = view.findViewById(R.id.seekBarPrefBarContainer);
			if (oldContainer != newContainer) {
				if (oldContainer != null) {
					((ViewGroup) oldContainer).removeView(seekBar);
				}
				newContainer.removeAllViews();
				newContainer.addView(seekBar, FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				bindLeftButton(view);
				bindRightButton(view);

				ImageView timerImg = view.findViewById(R.id.imageButton);
				timerImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.showTimerFragment();
					}
				});
				timerToggle = view.findViewById(R.id.toggleButton1);
				timerToggle.setChecked(prefs.getBoolean("timer_on_off", false));
				timerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							enableTimer(context, isChecked);
						} else {
							disableTimer(context, isChecked);
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(tag, "Error binding view: " + e.toString());
		}
		// if dependency is false from the beginning, disable the seek bar
		if (!view.isEnabled()) {
			seekBar.setEnabled(false);
		}
		updateSummary(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Makes the row lay out vertically, which relies on the parent's layout being a
		// LinearLayout.
		View layout = super.onCreateView(parent);

		((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	@Override
	public void onDependencyChanged(Preference dependency, boolean disableDependent) {
		super.onDependencyChanged(dependency, disableDependent);

		// Disable or enable the seek bar when the dependency has changed.
		if (seekBar != null) {
			seekBar.setEnabled(!disableDependent);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, DEFAULT_VALUE);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		value += this.minValue;
		int newValue;
		if (value > this.maxValue) {
			newValue = this.maxValue;
		} else if (value < this.minValue) {
			newValue = this.minValue;
		} else if (this.interval != 1 && value % this.interval != 0) {
			newValue = Math.round(((float) value) / this.interval) * this.interval;
		} else {
			newValue = value;
		}

		// change rejected, revert to the previous value
		if (!callChangeListener(newValue)) {
			seek.setProgress(this.progress - this.minValue);
			return;
		}
		// change accepted, store it
		try {
			if (newValue - this.progress != 0) { AppStickerService.updateOverlay(newValue, newValue - this.progress); }
		} catch (Exception ignored) {
		}
		this.progress = newValue;
		try {
			valueText.setText(String.format("%d%%", newValue));
		} catch (Exception ignored) {
		}
		persistInt(newValue);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// When restoring, the persisted value is used, falling back to the current progress.
		// Otherwise a default that is not an Integer leaves 0, which is then persisted.
		if (restore) this.progress = this.getPersistedInt(this.progress);
		else {
			int temp = 0;
			try {
				temp = (Integer) defaultValue;
			} catch (Exception ignored) {
			}
			persistInt(temp);
			this.progress = temp;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		seekBar.setEnabled(enabled);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		// Calls notifyChanged when the finger is released so the row rebinds and updateSummary
		// redraws it.
		notifyChanged();
	}

	/**
	 * Each run posts one new step 100 ms later, only while a button flag is set and the bound is
	 * not reached. Reaching min or max clears the flag.
	 */
	private void scheduleRepeat() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Both flags are checked in every run. Each step goes through setProgress, so
					// it passes through the same clamping and snapping as a drag.
					if (leftPressed) {
						if (progress > minValue) {
							seekBar.setProgress(progress - minValue - interval);
							scheduleRepeat();
						} else leftPressed = false;
					}
					if (rightPressed) {
						if (progress < maxValue) {
							seekBar.setProgress(progress - minValue + interval);
							scheduleRepeat();
						} else rightPressed = false;
					}
				} catch (Exception ignored) {
				}
			}
		}, 100);
	}

}
