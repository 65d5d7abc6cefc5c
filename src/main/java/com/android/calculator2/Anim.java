/*
 * Makes a calculator key image that plays a press sound on touch-down and forwards its clicks to
 * the Calculator activity's shared listener. The SoundPool, the sample id and the context are
 * static, so all keys share one pool and the most recently built key supplies the context used for
 * playback. playPiano checks the ringer mode and the sound-effects setting, then playSound plays
 * the sample scaled by music volume.
 */
package com.android.calculator2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class Anim extends ImageView implements View.OnClickListener {

    private static SoundPool soundPool;
    private static Context mContext;
    static int resId;
    View.OnClickListener mListener;

    // used for inflation
    public Anim(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // The inflating context must be the Calculator activity, or this cast throws.
        Calculator calc = (Calculator) context;

        // One pool is created for all keys and can play up to four streams at once.
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        }
        
         // Every key constructed loads the sample again, and resId keeps the id from the latest
         // load.
         resId = soundPool.load(mContext, R.raw.calc_press_sam, 0);
 
        
        mListener = calc.mListener;


        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Passes this key rather than v to the activity's listener.
        mListener.onClick(this);
    }

    @SuppressLint("NewApi")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Sound plays on touch-down only, and the superclass result below keeps normal
                // click handling, which later reaches onClick.
                playPiano(mContext);
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    // Plays the key press sound scaled by the current music stream volume.
    private static void playSound(Context context) {

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        float volumnCurrent = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float audioMaxVolumn = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The first variable holds the current music volume and the second the maximum, so a
        // volume of 5 out of 15 gives 0.33 for both channels.
        float volumnRatio = volumnCurrent / audioMaxVolumn;// compute compensation to streams
        if (soundPool != null)
          soundPool.play(resId, volumnRatio, volumnRatio, 1, 0, 1f);
    }

    public static void playPiano(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringermode = audioManager.getRingerMode();
        int soundEffect;
        // Plays only in normal ringer mode. A zero sound-effects setting returns early, while a
        // missing setting is logged and the sound still plays.
        if (ringermode != AudioManager.RINGER_MODE_SILENT && ringermode != AudioManager.RINGER_MODE_VIBRATE) {
            try {
                soundEffect = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SOUND_EFFECTS_ENABLED);
                Log.i("Anim", "devuser ringerMode: " + ringermode + " sound_effects_enabled:" + soundEffect);
                if (soundEffect == 0) {
                    return;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            playSound(context);
        }

    }

};
