/*
 * Plays the game's sound effects through two SoundPools, one for one-shot sounds and one for
 * looping sounds, behind a lazily built single instance. The pools, sample ids, the current loop's
 * stream id and the volume live in the companion, so every instance shares them. The constructor
 * fills both pools, and each hardcoded sample id must match the order in which its sound is
 * loaded. Starting a loop first stops the previous one, so only one loop, tracked by _streamId,
 * keeps playing.
 */
package com.zalsalor.tiktakbooom.utils

import android.media.AudioAttributes
import android.media.SoundPool
import com.zalsalor.tiktakbooom.MyApplication
import com.zalsalor.tiktakbooom.R

class MediaManager {
    companion object {
        /**
         * Stream id of the last loop started, and the only stream that stop() ends.
         */
        private var _streamId: Int = 0
        private var _soundPool: SoundPool? = null
        private var _soundPoolLoop: SoundPool? = null

        private var _mediaManager: MediaManager? = null

        /**
         * Built on first read. After setInstance(null) stops the loop, releases both pools and
         * drops the instance, the next read builds a new one and reloads every sound.
         */
        val instance: MediaManager?
            get() {
                if (_mediaManager == null) {
                    _mediaManager = MediaManager()
                }
                return _mediaManager
            }

        /**
         * Only a null value with an existing instance has any effect, and a non-null value is
         * ignored.
         */
        fun setInstance(value: MediaManager?) {
            if (value == null && _mediaManager != null) {
                _mediaManager!!.stop()
                _soundPool?.release()
                _soundPoolLoop?.release()
                _mediaManager = null
            }
        }

        private var _sound_button: Int = 0
        private var _sound_explosion: Int = 0
        private var _sound_time_ending: Int = 0

        private var _button_sample_id: Int = 0
        private var _explosion_sample_id: Int = 0
        private var _sparks_sample_id: Int = 0
        private var _tick_tock_sample_id: Int = 0
        private var _ticking_clock_sample_id: Int = 0
        private var _time_ending_sample_id: Int = 0

        /**
         * Read only when a sound starts, so Mute does not change the volume of a stream already
         * playing.
         */
        var volume: Float = 1F
            private set

        fun Mute(mute: Boolean) {
            volume = if (mute) 0F else 1F
        }

        init {
            _sound_button = R.raw.button
            _sound_explosion = R.raw.explode
            _sound_time_ending = R.raw.siren1

            // Sample ids follow the load order in each pool
            _button_sample_id = 1
            // Explosion is the second load into the one-shot pool, hence 2.
            _explosion_sample_id = 2
            // Loop pool order is sparks 1, tick_tock 2, ticking_clock 3 and siren 4.
            _sparks_sample_id = 1
            _tick_tock_sample_id = 2
            _ticking_clock_sample_id = 3
            _time_ending_sample_id = 4

            volume = 1F
        }
    }

    init {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        _soundPool = SoundPool.Builder().setAudioAttributes(audioAttributes).build()
        _soundPoolLoop = SoundPool.Builder().setAudioAttributes(audioAttributes).build()

        // Empty listener, which playCustom later replaces.
        _soundPool!!.setOnLoadCompleteListener { _, _, _ ->

        }
        // The load order here fixes the sample ids set in the companion init.
        _soundPool!!.load(MyApplication.getAppContext(), _sound_button, 1)
        _soundPool!!.load(MyApplication.getAppContext(), _sound_explosion, 1)
        _soundPoolLoop!!.load(MyApplication.getAppContext(), R.raw.sparks, 1)
        _soundPoolLoop!!.load(MyApplication.getAppContext(), R.raw.tick_tock, 1)
        _soundPoolLoop!!.load(MyApplication.getAppContext(), R.raw.ticking_clock, 1)
        _soundPoolLoop!!.load(MyApplication.getAppContext(), _sound_time_ending, 1)
    }

    fun playButton() {
        // Loop 0 plays once, with priority 0 and rate 1.
        _soundPool!!.play(_button_sample_id, volume, volume, 0, 0, 1F)
    }

    fun playSparks() {
        // Stops the prior loop first, because overwriting _streamId would leave that stream with
        // no way to stop it.
        stop()
        // Loop -1 repeats until stop(); for example CLOCK_2 gives sample 3, the ticking_clock
        // sound.
        _streamId = _soundPoolLoop!!.play(
            Settings.waitingSound.toSampleId(),
            volume,
            volume,
            0,
            -1,
            1F
        )
    }

    fun playTimeEnding() {
        stop()
        _streamId = _soundPoolLoop!!.play(_time_ending_sample_id, volume, volume, 0, -1, 1F)
    }

    fun playExplosion() {
        _soundPool!!.play(_explosion_sample_id, volume, volume, 0, 0, 1F)
    }

    fun playCustom(sound_id: Int) {
        // Each call loads the sound again as a new sample, and since the listener is replaced,
        // only the newest pending load plays, and only when it succeeds with status 0.
        val sampleId = _soundPool!!.load(MyApplication.getAppContext(), sound_id, 1)
        // Loading is asynchronous, so the sound plays once the pool reports it ready.
        _soundPool!!.setOnLoadCompleteListener { pool, loadedId, status ->
            if (loadedId == sampleId && status == 0) pool.play(loadedId, volume, volume, 0, 0, 1F)
        }
    }

    fun stop() {
        // The safe call does nothing when no pool exists.
        _soundPoolLoop?.stop(_streamId)
    }

    /**
     * Ends the looping stream, waiting sound or siren, so only the explosion that follows is
     * heard. The pools and their loaded sounds stay.
     */
    fun release() {
        stop()
    }
}
