/*
 * Keeps a growable rack of MIDI Players in parallel static arrays indexed by slot, holding the
 * Player, a play state, a loop flag, a saved media time and a start time. Loading fills the first
 * empty slot, adding a slot when all are taken, and returns the slot index that later play, stop
 * and state calls take. One constructed instance is attached as listener to each loaded Player, so
 * end-of-media and device events update the same arrays. initPlayers sizes the rack before slots
 * are used, and the constructor must run before loading.
 */
package CalnoTra;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener
{
    /**
     * Set by the constructor and attached as listener in loadSound, so a SoundPlayer must be
     * constructed before any sound is loaded.
     */
    private static SoundPlayer instance = null;
    /**
     * When false, playSound and stopSound return -3 without touching any slot.
     */
    private static boolean enabled = true;
    
	// Delay counter management
	private static long delayTicks = 0;
	private static boolean delayActive = false;
    
    // Player rack management
    private static int playerCount = 0;
    /**
     * Set to 1 by playSound and to 0 by stopSound or by a one-shot endOfMedia; deviceAvailable
     * restarts only slots holding 1.
     */
    private static int[] playState = null;
    private static boolean[] loopFlags = null;
    private static long[] mediaTimes = null;
    /**
     * A value of -1 marks a slot as not started; playSound stores the wall-clock start in
     * milliseconds.
     */
    private static long[] startTimes = null;
    
    private static Player[] players = null;

    public SoundPlayer()
    {
        instance = this;
    }
    
	// Timer TICK management
	private static void decrementDelay()
	{
		// Counts delayTicks down by one per tick while active. When it reaches zero or below, it
		// resets to 0 and clears the flag.
		if (delayActive)
		{
			if (delayTicks <= 0)
			{
				delayTicks = 0;
				delayActive = false;
				return;
			}
			delayTicks--;
		}
	}
	
    public static void tick()
    {
    	decrementDelay();
    }
    
    public final void playerUpdate (Player player, String event, Object eventData)
    {
        // Finds the slot of the reporting Player. If none matches, cur stays 0, so slot 0's
        // entries are the ones updated.
        int cur = 0;
        for (int cc = 0; cc < players.length; cc++)
            if (player == players[cc]) cur = cc;
        
        try
        {
            // The entire clip is in memory, so no "bufferingStarted"
            // events will occur.
            if (event.equals("endOfMedia") && player.getState() != Player.CLOSED)
            {
                // A looping player keeps state 1 at end of media; only a one-shot player is marked
                // stopped.
                if (loopFlags[cur]) return;
                playState[cur] = 0;
            }
            else if (event.equals("deviceUnavailable") && player.getState() != Player.CLOSED)
            {
                // Saves the position and stops when the device is taken away. The deviceAvailable
                // branch restarts only slots still marked 1 and reapplies their loop count.
                mediaTimes[cur] = player.getMediaTime();
                player.stop();
            }
            else if (event.equals("deviceAvailable") && player.getState() != Player.CLOSED && playState[cur] == 1)
            {
                if (loopFlags[cur]) player.setLoopCount(-1);
                else player.setLoopCount(1);
                player.start();
            }
        }
        catch (Exception e) {new StringBuffer().append("MADMedia::playerUpdate: ").append(e.getMessage()).toString();}
    }
    
    // Player initialization
    public static int initPlayers(int amount)
    {
        // A repeat call returns 0 and changes nothing. The first call allocates all five arrays
        // with empty defaults and returns 1.
        if (playerCount != 0) return 0;
        
        playerCount = amount;
        
        if (players != null && players.length > 0) return 0;
        
        players = new Player[playerCount];
        for (int cc = 0; cc < playerCount; cc++)
            players[cc] = null;
        
        playState = new int[playerCount];
        for (int cc = 0; cc < playerCount; cc++)
            playState[cc] = 0;
            
        loopFlags = new boolean[playerCount];
        for (int cc = 0; cc < playerCount; cc++)
            loopFlags[cc] = false;
            
        mediaTimes = new long[playerCount];
        for (int cc = 0; cc < playerCount; cc++)
            mediaTimes[cc] = 0;
            
        startTimes = new long[playerCount];
        for (int cc = 0; cc < playerCount; cc++)
            startTimes[cc] = -1l;
        
        return 1;
    }
    
    // Player management
    private static void expandPlayers()
    {
        // Grows the rack by one slot, copying the existing entries and giving the new last slot
        // empty defaults. For example, with 6 full slots, slot 6 becomes the free one. With no
        // rack yet, it builds a one-slot rack instead.
        if (playerCount == 0) {initPlayers(1); return;}
        
        playerCount++;
        
        boolean[] newLoops = new boolean[playerCount];
        long[] newTimes = new long[playerCount];
        long[] newStarts = new long[playerCount];
        int[] newState = new int[playerCount];
        Player[] newPlayers = new Player[playerCount];
        
        int cc = 0;
        for (cc = 0; cc < (playerCount-1); cc++)
        {
            newPlayers[cc] = players[cc];
            newState[cc] = playState[cc];
            newLoops[cc] = loopFlags[cc];
            newTimes[cc] = mediaTimes[cc];
            newStarts[cc] = startTimes[cc];
        }
        
        newPlayers[cc] = null;
        newLoops[cc] = false;
        newTimes[cc] = 0;
        newStarts[cc] = -1l;
        newState[cc] = 0;
        
        players = null;
        playState = null;
        loopFlags = null;
        mediaTimes = null;
        startTimes = null;
        
        players = newPlayers;
        loopFlags = newLoops;
        mediaTimes = newTimes;
        startTimes = newStarts;
        playState = newState;
    }
    
    // Sound management
    private static int loadSound(byte[] data, String mime)
    {
        int insert = 0;
        // Scans for the first null Player. If every slot is filled, insert equals playerCount,
        // which after expandPlayers is the index of the newly added slot.
        for (insert = 0; insert < playerCount && players[insert] != null; insert++);
        if (insert == playerCount) expandPlayers();
        
        try
        {
            // The player reads the whole byte array and is realized before the listener is
            // attached. The returned index is the handle that playSound and stopSound take.
            players[insert] = javax.microedition.media.Manager.createPlayer(new ByteArrayInputStream(data), mime);
            players[insert].realize();
            players[insert].addPlayerListener(instance);
            return insert;
        }
        catch (Exception e)
        {
            new StringBuffer().append("MADMedia::loadSound -- ").append(e.toString()).append(": ").append(e.getMessage()).toString();
            // On failure the slot is emptied again and -2 is returned, so the next load can reuse
            // that slot.
            players[insert] = null;
            return -2;
        }
    }
    
    private static int loadSoundResource(int rsID, String mime)
    {
        int insert = 0;
        for (insert = 0; insert < playerCount && players[insert] != null; insert++);
        // Makes sure a free slot exists; loadSound then repeats the same scan and takes it.
        if (insert == playerCount) expandPlayers();
        
        return loadSound(ImageLoader.getResourceBytes(rsID), mime);
    }
    
    // Midi management
    public static int loadMidi(int rsID)
    {
        // Returns the slot index of the new player, or -2 if it could not be created.
        return loadSoundResource(rsID, "audio/midi");
    }
    
    // Generic management
    public static int playSound(int id, boolean loop)
    {
        // Return codes are -3 when disabled, 0 for an empty slot, 1 when started, and -2 when
        // starting fails twice.
        if(!enabled) return -3;
        
        loopFlags[id] = loop;
        
        try
        {
            if (players == null || players[id] == null) return 0;
            
            startTimes[id] = System.currentTimeMillis();
            mediaTimes[id] = 0l;
            playState[id] = 1;
            
            // The loop count is set only on a player that is neither started nor closed: -1
            // repeats without end and 1 plays once.
            if (players[id].getState() != Player.STARTED && players[id].getState() != Player.CLOSED)
            {
                if (loop) players[id].setLoopCount(-1);
                else players[id].setLoopCount(1);
            }
            
            players[id].start();
            return 1;
        }
        catch (Exception e)
        {
            new StringBuffer().append("MADMedia::playLoadedSound (").append(id).append(") -- ").append(e.toString()).append(": ").append(e.getMessage()).toString();
            try
            {
                // On the retry path, every other loaded player is deallocated to free resources,
                // then this one is started again.
                for (int cc = 0; cc < playerCount; cc++) {if (cc != id && players[cc] != null) players[cc].deallocate();}
                
                players[id].start();
                return 1;
            }
            catch (Exception ex) {return -2;}
        }
    }
    
    public static int stopSound(int id)
    {
        if(!enabled) return -3;
        
        try
        {
            if (players == null || players[id] == null) return 0;
            
            // Timing and state are reset before stopping, and the position is rewound to 0 unless
            // the player is unrealized.
            startTimes[id] = -1l;
            mediaTimes[id] = 0l;
            playState[id] = 0;
            
            players[id].stop();
            
            if (players[id].getState() != Player.UNREALIZED) players[id].setMediaTime(mediaTimes[id]);
            
            return 1;
        }
        catch (Exception e)
        {
            new StringBuffer().append("MADMedia::stopLoadedSound (").append(id).append(") -- ").append(e.toString()).append(": ").append(e.getMessage()).toString();
            return -2;
        }
    }
    
    // Returns 5 when no player exists, 1 or 3 while started, 4 when closed, else 0
    public static int getSoundState(int id)
    {
    	// A started player returns 3 only when its playState entry holds 3, otherwise 1. A player
    	// that is neither started nor closed, such as a realized one, gives 0.
    	if (id >= playerCount) return 5;
    	if (players[id] == null) return 5;
    	if (players[id].getState() == Player.STARTED)
    	{
    		if (playState[id] != 3) return 1;
    		return 3;
    	}
    	if (players[id].getState() == Player.CLOSED) return 4;
        
        return 0;
    }
}
