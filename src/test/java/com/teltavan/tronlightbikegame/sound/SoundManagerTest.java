/*
 * Robolectric tests that drive SoundManager through AppState changes and through audio-focus and
 * media-session callbacks, then inspect its private music player and sound pool through
 * Host.field. Each test starts from whatever Host.start leaves running, which the assertions show
 * is the game track playing, the engine and recognizer effects played and the media session
 * active. assertTrack is the shared check: right raw track loaded, playing, session active.
 * Whenever music must stop, the player field has to be null and the session inactive.
 */
package com.teltavan.tronlightbikegame.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.teltavan.tronlightbikegame.AppState;
import com.teltavan.tronlightbikegame.Host;
import com.teltavan.tronlightbikegame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Before
    public void start() throws Exception {
        Host.start();
    }

    /**
     * Passes only if the player was given its track as an android.resource URI built from the
     * package name and the raw id, so loading the same sound another way fails this check.
     */
    private static void assertTrack(int track) throws Exception {
        MediaPlayer music = Host.field(SoundManager.class, "mMusicPlayer");
        assertEquals(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + track),
                shadowOf(music).getDataSource());
        assertTrue(music.isPlaying());
        assertTrue(AppState.mediaSession.isActive());
    }

    @Test
    public void eachGameStatePlaysItsOwnSound() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Registered after Host.start, so only the players created by the state changes below are
        // collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SoundPool effects = Host.field(SoundManager.class, "mSoundPool");
        assertTrack(R.raw.game_sound);
        assertTrue(shadowOf(effects).wasResourcePlayed(R.raw.engine_sound));
        assertTrue(shadowOf(effects).wasResourcePlayed(R.raw.recognizer_sound));

        // Pausing must drop the player entirely, not just pause it.
        AppState.setPaused(true);
        SoundManager.playAppropriateSound();
        assertNull(Host.field(SoundManager.class, "mMusicPlayer"));
        assertFalse(AppState.mediaSession.isActive());

        // Both the ready multiplayer state and the plain menu state below (not ready, not running,
        // not first run) must use the homepage track.
        AppState.setReady(true);
        AppState.setMultiplayer(true);
        SoundManager.playAppropriateSound();
        assertTrack(R.raw.homepage_sound);

        AppState.setReady(false);
        AppState.setGameRunning(false);
        AppState.setFirstRun(false);
        SoundManager.playAppropriateSound();
        assertTrack(R.raw.homepage_sound);

        SoundManager.playGameEndSound();
        assertTrack(R.raw.gameend_sound);
        // Casting to MediaPlayer picks List.remove(Object), taking out the current player, which
        // may stay open; every player replaced before it must have been released to END.
        players.remove((MediaPlayer) Host.field(SoundManager.class, "mMusicPlayer"));
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void theSessionShowsTheBannerAndItsPlayCommandActivatesIt() throws Exception {
        // Reads the support library's private session fields mImpl, mMetadata and mCallback by
        // name, so this test breaks if those names change.
        Object session = Host.field(AppState.mediaSession, "mImpl");
        MediaMetadataCompat metadata = Host.field(session, "mMetadata");
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ART));
        SoundManager.stopAll();
        assertFalse(AppState.mediaSession.isActive());
        ((MediaSessionCompat.Callback) Host.field(session, "mCallback")).onPlay();
        assertTrue(AppState.mediaSession.isActive());
        ((MediaSessionCompat.Callback) Host.field(session, "mCallback")).onStop();
        assertFalse(AppState.mediaSession.isActive());
    }

    @Test
    public void aShortFocusLossPausesTheMusicUntilTheGainAndALongOneStopsAllSound() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        MediaPlayer music = Host.field(SoundManager.class, "mMusicPlayer");
        // A transient loss must pause but keep the player, so the gain below resumes the same game
        // track; a permanent loss must release it and deactivate the session.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(music.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrack(R.raw.game_sound);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(Host.field(SoundManager.class, "mMusicPlayer"));
        assertFalse(AppState.mediaSession.isActive());
    }
}
