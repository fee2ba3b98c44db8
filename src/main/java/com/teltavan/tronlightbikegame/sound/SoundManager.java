/*
 * Plays the game's background music and sound effects and exposes playback through a media
 * session. A single lazily created instance sets up the music player, requests audio focus, builds
 * the session, and loads the effects into a SoundPool, all held in static fields that the static
 * methods share. playAppropriateSound picks a track from the app state, and playTrack always calls
 * stopAll first, so only one track plays at a time. ensureInstance must run before playEffect or
 * setPlaybackRate, because those use the pool without a null check.
 */
package com.teltavan.tronlightbikegame.sound;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.SparseIntArray;

import com.teltavan.tronlightbikegame.AppState;
import com.teltavan.tronlightbikegame.LightBikeActivity;
import com.teltavan.tronlightbikegame.R;
import com.teltavan.tronlightbikegame.game.AppConfig;
import com.teltavan.tronlightbikegame.game.BitmapLoader;
import com.teltavan.tronlightbikegame.game.TronLog;

public class SoundManager {

    /**
     * Music constants index musicResources directly, starting at 0.
     */
    private static final int MusicHomepage = 0;
    private static final int MusicGame = 1;
    private static final int MusicGameEnd = 2;

    /**
     * Effect constants start at 1 and index streamIds directly; getEffectResource subtracts 1 to
     * reach effectResources.
     */
    private static final int EngineEffect = 1;
    private static final int CrashSound = 2;
    private static final int RecognizerSound = 3;
    private static final int BonusSound = 4;
    private static final int PrefpageSound = 5;

    /**
     * The array has effect count + 1 slots (6) so that constants 1 to 5 fit as indices; slot 0 is
     * never played into. Each slot holds the last stream id returned by play() for that effect.
     */
    private static int[] streamIds = new int[SoundResources.getEffectCount() + 1];
    private static SoundPool mSoundPool;
    private static MediaPlayer mMusicPlayer;
    /**
     * Maps an effect constant to the sample id returned by SoundPool.load.
     */
    private static SparseIntArray soundIds;

    private static SoundManager soundManager;

    private SoundManager() {
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
                    mMusicPlayer.pause();
                }
            }
        };
        TronLog.logInfo("Старт инициализации SoundManager");
        // initMediaPlayer runs before initMediaSession so that the player handed to the focus
        // listener and session callback is not null.
        initMediaPlayer();
        initMediaSession();
        initSoundPool();
        TronLog.logInfo("Выход инициализации SoundManager");
    }

    //Обновление метаданных медиасессии
    static void refreshSession() {
        publishMetadata();
    }

    //Установка частоты звука
    public static void setPlaybackRate(float rate) {
        // This only changes the current stream of the engine effect. SoundPool accepts rates from
        // 0.5 to 2.0.
        mSoundPool.setRate(streamIds[EngineEffect], rate);
    }

    private static void loadSound(int key) {
        // Loads with priority 1. The sample id is stored under the effect constant, so playEffect
        // can find it by the same key.
        soundIds.put(key, mSoundPool.load(AppState.getAppContext(), SoundResources.getEffectResource(key), 1));
    }

    private static void initMediaPlayer() {
        TronLog.logInfo("Старт initMediaPlayer");
        mMusicPlayer = new MediaPlayer();
        mMusicPlayer.setVolume(1.0f, 1.0f);
        TronLog.logInfo("Выход initMediaPlayer");
    }

    public static void setSessionActive(boolean active) {
        if (AppState.mediaSession != null) AppState.mediaSession.setActive(active);
    }

    private static void releaseMediaPlayer() {
        if (mMusicPlayer != null) {
            try {
                // The player is stopped only while it plays. It is then reset, released and
                // cleared, so the next playTrack has to create a new one.
                if (mMusicPlayer.isPlaying()) mMusicPlayer.stop();
                if (mMusicPlayer != null) {
                    mMusicPlayer.reset();
                    mMusicPlayer.release();
                    mMusicPlayer = null;
                }
            } catch (IllegalStateException e) {
                // If the player is in a state where these calls throw, the reference is simply
                // dropped.
                mMusicPlayer = null;
            }
        }
    }

    public static void stopAll() {
        releaseMediaPlayer();
        // This loop covers every slot, including the unused slot 0, so each effect's last stream
        // is stopped.
        for (int i = 0; i < streamIds.length; i++) {
            stopEffect(i);
        }
        setSessionActive(false);
    }

    private static void playTrack(int sound) {
        // stopAll releases the current player, so mMusicPlayer is null at the next check, and a
        // fresh player is always built here.
        stopAll();
        if (AppConfig.settings.isMusicOn()) {
            if (mMusicPlayer == null) {
                initMediaPlayer();
            }
            if (mMusicPlayer != null) {
                // The blank player from initMediaPlayer is released and replaced by one that
                // MediaPlayer.create returns already prepared for the chosen resource. Example:
                // playTrack(MusicGame) loads musicResources[1], game_sound.
                mMusicPlayer.release();
                mMusicPlayer = MediaPlayer.create(AppState.getAppContext(), SoundResources.getMusicResource(sound));
                // Music loops until stopAll or a focus loss releases it.
                mMusicPlayer.setLooping(true);
                mMusicPlayer.setVolume(1.0f, 1.0f);
                mMusicPlayer.start();
                setSessionActive(true);
                publishMetadata();
            }
        }
    }

    public static void playEffect(int sound, boolean looping) {
        if (AppConfig.settings.isSoundOn()) {
            // -1 makes SoundPool repeat the sound until it is stopped, and 0 plays it once.
            // Volume, priority and rate are all fixed at 1.
            int loop = looping ? -1 : 0;
            // When sound is off, nothing plays and the stored stream id is left as it was.
            streamIds[sound] = mSoundPool.play(soundIds.get(sound), 1, 1, 1, loop, 1f);
        }
    }

    public static void stopEffect(final int sound) {
        if (mSoundPool != null) mSoundPool.stop(streamIds[sound]);
    }

    public static void playGameEndSound() {
        playTrack(MusicGameEnd);
    }

    public static void playAppropriateSound() {
        TronLog.logInfo("Старт SoundsInitializer");
        ensureInstance();
        // The branches are checked in order and the first match wins. Ready multiplayer gets
        // homepage music, a paused running game gets silence, and a first run gets game music and
        // effects. Any other state only logs an error and changes nothing.
        if (AppState.isReady() && AppState.isMultiplayer()) {
            playHomepageSound();
            TronLog.logInfo("SoundsInitializer: playHomepageSound()");
        } else if (AppState.isGameRunning() && AppState.isPaused()) {
            playPrefpageSound();
            TronLog.logInfo("SoundsInitializer: playPrefpageSound()");
        } else if (AppState.isFirstRun()) {
            playGameSound();
            TronLog.logInfo("SoundsInitializer: playGameSound()");
        } else {
            TronLog.logError("SoundsInitializer: Незарегистрированный вход!");
        }
        TronLog.logInfo("Выход SoundsInitializer");
    }

    public static void ensureInstance() {
        // Only the first call builds the instance; later calls reuse the static fields it set up.
        if (soundManager == null) {
            soundManager = new SoundManager();
        }
    }

    private static void playHomepageSound() {
        playTrack(MusicHomepage);
    }

    private static void playGameSound() {
        playTrack(MusicGame);
        playEffect(EngineEffect, true);
        // The recognizer loop starts only when both the recognizer mode and its user setting are
        // on.
        if (AppConfig.recognizerMode && AppConfig.settings.isRecognizerOn()) playEffect(RecognizerSound, true);
    }

    private static void playPrefpageSound() {
        stopAll();
    }

    public static class SoundResources {
        /**
         * The order must match the MusicHomepage, MusicGame and MusicGameEnd constants 0 to 2.
         */
        private static int[] musicResources = new int[]{
                R.raw.homepage_sound,
                R.raw.game_sound,
                R.raw.gameend_sound
        };
        /**
         * The order must match the effect constants 1 to 5, shifted down by one; for example,
         * PrefpageSound 5 reads effectResources[4], prefpage_sound.
         */
        private static int[] effectResources = new int[]{
                R.raw.engine_sound,
                R.raw.crash_sound,
                R.raw.recognizer_sound,
                R.raw.bonus_sound,
                R.raw.prefpage_sound
        };

        static int getMusicResource(int i) {
            return musicResources[i];
        }

        static int getEffectResource(int i) {
            return effectResources[(i - 1)];
        }

        static int getEffectCount() {
            return effectResources.length;
        }
    }

    static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        String tag = "";

        /**
         * The musicPlayer argument is not kept; the handlers act on the static mMusicPlayer and
         * mSoundPool. The tag only prefixes log lines.
         */
        AudioFocusListener(MediaPlayer musicPlayer, String tag) {
            this.tag = tag;
        }

        public void onAudioFocusChange(int focusChange) {
            String msg;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    msg = "AUDIOFOCUS_GAIN";
                    // On regaining focus, the track restarts only if a player still exists, and
                    // autoResume resumes the pool's paused streams.
                    if (mMusicPlayer != null && !mMusicPlayer.isPlaying()) {
                        mMusicPlayer.start();
                    }
                    if (mSoundPool != null) mSoundPool.autoResume();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    msg = "AUDIOFOCUS_LOSS";
                    // A permanent loss releases the player, so a later gain finds mMusicPlayer
                    // null and does not restart the music.
                    SoundManager.stopAll();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    msg = "AUDIOFOCUS_LOSS_TRANSIENT";
                    // A short loss pauses the track and the effects, so that the gain resumes them.
                    if (mMusicPlayer != null && mMusicPlayer.isPlaying()) mMusicPlayer.pause();
                    if (mSoundPool != null) mSoundPool.autoPause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    msg = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                    // A duck request is only logged; the track and effects keep playing.
                    break;
                default:
                    msg = "";
            }
            TronLog.logInfo(tag + " onAudioFocusChange: " + msg);
        }
    }

    private static void publishMetadata() {
        if (AppState.mediaSession != null) {
            MediaMetadataCompat.Builder bld = new MediaMetadataCompat.Builder();
            // Cover art is added only when BitmapLoader returns a bitmap; otherwise the session
            // gets empty metadata.
            if (BitmapLoader.getBitmap(R.drawable.banner) != null) {
                bld.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, BitmapLoader.getBitmap(R.drawable.banner));
            }
            AppState.mediaSession.setMetadata(bld.build());
        }
    }

    private void initSoundPool() {
        TronLog.logInfo("Старт initSoundPool");
        soundIds = new SparseIntArray(SoundResources.getEffectCount());

        //Создание SoundPool
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            // The pool allows one stream per effect (5 at once), tagged as game sonification.
            mSoundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes)
                    .setMaxStreams(SoundResources.getEffectCount())
                    .build();
        } else {
            // Before Lollipop, the older constructor sets the same stream limit on the music
            // stream; the last argument, 0, is the unused sample-rate quality.
            mSoundPool = new SoundPool(SoundResources.getEffectCount(), AudioManager.STREAM_MUSIC, 0);
        }

        //Установка слушателя загрузки звуков и вывод сообщения в лог.
        mSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> TronLog.logInfo("mSoundPool.setOnLoadCompleteListener, sampleId = " + sampleId + ", status = " + status));
        //Команда загрузки звука выполняется асинхронно, т.е. не задерживая основной поток,
        //но звук начнется воспроизводиться если метод playEffect() был вызван уже после завершения
        //загрузки. В противном случае переменная streamIds[sound] получит нулевое значение.
        loadSound(EngineEffect);
        loadSound(CrashSound);
        loadSound(RecognizerSound);
        loadSound(BonusSound);
        loadSound(PrefpageSound);
        TronLog.logInfo("Выход initSoundPool");
    }

    class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Records the last transport command received: 1 play, 2 pause, 3 next, 4 previous, 5
         * seek, 6 stop. It is only logged.
         */
        int lastCommand = 0;

        MediaSessionCallback(MediaPlayer musicPlayer) {
        }

        @Override
        public void onPlay() {
            lastCommand = 1;
            TronLog.logInfo("MediaSessionCallback call: " + lastCommand);
            // Play is the only command that reactivates the session and republishes metadata; none
            // of these handlers starts or stops the music player itself.
            setSessionActive(true);
            refreshSession();
        }

        @Override
        public void onPause() {
            lastCommand = 2;
            TronLog.logInfo("MediaSessionCallback call: " + lastCommand);
            // Pause and the remaining commands only deactivate the session.
            setSessionActive(false);
        }

        @Override
        public void onSkipToNext() {
            lastCommand = 3;
            TronLog.logInfo("MediaSessionCallback call: " + lastCommand);
            setSessionActive(false);
        }

        @Override
        public void onSkipToPrevious() {
            lastCommand = 4;
            TronLog.logInfo("MediaSessionCallback call: " + lastCommand);
            setSessionActive(false);
        }

        @Override
        public void onSeekTo(long pos) {
            lastCommand = 5;
            TronLog.logInfo("MediaSessionCallback call: " + lastCommand);
            setSessionActive(false);
        }

        @Override
        public void onStop() {
            lastCommand = 6;
            TronLog.logInfo("MediaSessionCallback call: " + lastCommand);
            setSessionActive(false);
        }

    }

    private void initMediaSession() {
        TronLog.logInfo("Старт initMediaSession");
        int result;
        AudioFocusListener focusListener;

        focusListener = new AudioFocusListener(mMusicPlayer, "TronLightMusic");
        AudioManager audioManager = (AudioManager) AppState.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        // From Android O on, focus is requested through an AudioFocusRequest carrying game/music
        // attributes, with delayed gain turned off. Older versions use the listener-based request
        // on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                    .build();
            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setOnAudioFocusChangeListener(focusListener)
                            .setAcceptsDelayedFocusGain(false)
                            .setWillPauseWhenDucked(true)
                            .setAudioAttributes(playbackAttributes)
                            .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // The session is stored in AppState, which is where setSessionActive and publishMetadata
        // read it; they skip their work while it is null.
        AppState.mediaSession = new MediaSessionCompat(AppState.getAppContext(), "MusicService");
        AppState.mediaSession.setCallback(new MediaSessionCallback(mMusicPlayer));
        // обработка медиакнопок и команд управления воспроизведением
        AppState.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The session is activated and given metadata only when focus is granted; otherwise it
        // stays inactive until playTrack or onPlay activates it.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            setSessionActive(true);
            publishMetadata();
        }
        Intent intent = new Intent(AppState.getAppContext(), LightBikeActivity.class);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent with this request code and
        // updates its extras, so touching the session opens LightBikeActivity.
        PendingIntent pi = PendingIntent.getActivity(AppState.getAppContext(), 99 /*request code*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AppState.mediaSession.setSessionActivity(pi);
        TronLog.logInfo("Выход initMediaSession");
    }

}
