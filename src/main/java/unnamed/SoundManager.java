/*
 * Plays sound effects and music from /bin/music through MMAPI Players, caching one player per
 * entry of soundFiles, created on first use. play starts a prefetched player or rewinds a running
 * one. stop and stopAll halt players and detach the shared listener, which clears currentIndex
 * when any player stops or reaches its end. Nothing plays while enabled is false.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager implements PlayerListener
{
    
    
    public static boolean enabled = true;

    /**
     * Indexes into soundFiles: effects sit at 0 to 9, of which only a1.wav is named here, and
     * musicStart marks the ten .mid tracks at 10 to 19.
     */
    public static byte sfxSlash = 0;
    public static byte sfxAc = 4;
    public static byte sfxAm = 5;
    public static byte sfxHurt = 6;
    public static byte sfxSkill= 7;
    public static byte sfxSprint = 8;
    
    public static byte sfxLevelUp = 9;
    public static byte musicStart = 10;
    
    private static final String[] soundFiles = 
        { "a1.wav", "a2.wav", "a3.wav", "a4.wav", "ac.wav", "am.wav", "hurt.wav", "skill.wav", "sprint.wav", "levup.wav", "0.mid", "1.mid", "2.mid", "3.mid", "4.mid", "5.mid", "6.mid", "7.mid", "8.mid", "9.mid" };
    /**
     * Same length as soundFiles; an entry stays null until it is first played, or when its
     * creation failed.
     */
    private static Player[] players = new Player[soundFiles.length];
    private static int currentIndex;
    private static SoundManager instance = new SoundManager();

    private static final String[][] mimeTypes = { 
        { "mid", "audio/midi" }, 
        { "amr", "audio/amr" }, 
        { "wav", "audio/x-wav" }
    };


    /**
     * Private, so the single instance serves only as the PlayerListener.
     */
    private SoundManager()
    {
        currentIndex = -1;
    }

    
    /**
     * Matches by file suffix, checking the table from its last row; an unmatched name gives null.
     */
    private static String mimeTypeOf(String filename)
    {
        for (int i = mimeTypes.length; --i >= 0 ;)
        {
        if (filename.endsWith(mimeTypes[i][0]))
        {
        return mimeTypes[i][1];
        }
        }
        return null;
    }

    
    /**
     * The player is realized and prefetched here, so start() is not held up by loading. Any
     * failure is swallowed: the stream and the player are closed and null is returned.
     */
    private static Player createPlayer(int soundIndex)
    {
        Player player = null;
        // A missing resource gives a null stream. The player creation then fails, the
        // NullPointerException from the cleanup is swallowed and null is returned, so play tries
        // again on each call.
        InputStream in = "".getClass().getResourceAsStream("/bin/music/" + soundFiles[soundIndex]);
        try
        {
        player = Manager.createPlayer(in, mimeTypeOf(soundFiles[soundIndex]));
        player.realize();
        player.prefetch();
        in.close();
        }
        catch (Exception e)
        {
        try
        {
        in.close();
        player.close();
        }
        catch (Exception closeEx)
        {}
        player = null;
        }
        return player;
    }

    
    public void playerUpdate(Player player, String cmd, Object data)
    {
        // The event names match PlayerListener.STOPPED and END_OF_MEDIA, and currentIndex is
        // cleared whichever player sent the event.
        if ((cmd.equals("stopped")) || (cmd.equals("endOfMedia")))
        {
        currentIndex = -1;
        }
    }

    
    public static void play(int soundIndex, int loopCount)
    {
        if ((!enabled) || (soundIndex < 0) || (soundIndex >= players.length))
        {
        return;
        }
        // When creation fails the entry stays null, and the state check below throws into the
        // catch, which prints the exception.
        if (players[soundIndex] == null)
        {
        players[soundIndex] = createPlayer(soundIndex);
        }
        currentIndex = soundIndex;
        try
        {
        // A running sound is rewound only after 300 microseconds, and its loop count is left
        // unchanged.
        if (players[currentIndex].getState() == Player.STARTED)
        {
        if (players[currentIndex].getMediaTime() > 300L)
        {
        players[currentIndex].setMediaTime(0L);
        }
        }
        else if (players[currentIndex].getState() == Player.PREFETCHED)
        {
        // setLoopCount is only allowed on a player that is not started, so the loop count is set
        // on this path only. A stopped player is back in PREFETCHED and restarts here, while
        // players in other states, such as REALIZED or CLOSED, are left alone.
        players[currentIndex].addPlayerListener(instance);
        players[currentIndex].setLoopCount(loopCount);
        players[currentIndex].setMediaTime(0L);
        players[currentIndex].start();
        }
        }
        catch (Exception ex)
        {
        ex.printStackTrace();
        }
    }

    
    /**
     * The index is read outside the try, so an index outside 0..19 throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public static void stop(int soundIndex)
    { Player player = players[soundIndex];
        try
        {
        if (player != null)
        {
        player.stop();
        player.removePlayerListener(instance);
        }
        }
        catch (Exception ex)
        {
        ex.printStackTrace();
        }
    }

    
    public static void stopAll()
    {
        if (players == null)
        {
        return;
        }
        // A single try wraps the whole loop, so an exception from one player leaves the players
        // after it unstopped.
        try
        {
        for (int index = 0; index < players.length; index++)
        {
        // Closed players are skipped.
        if ((players[index] != null) && (players[index].getState() != Player.CLOSED))
        {
        players[index].stop();
        players[index].removePlayerListener(instance);
        }
        }
        }
        catch (Exception ex)
        {
        ex.printStackTrace();
        }
    }



}
