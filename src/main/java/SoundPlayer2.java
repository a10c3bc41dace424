/*
 * Plays sounds on two channels through a per-channel command queue worked by a background thread.
 * init loads every sound's bytes and type from a resource pack, sizes the channel arrays and
 * starts the thread. Until then, each enqueue call is ignored. Callers add load, play, stop,
 * pause, resume and unload commands with the enqueue methods. Both the thread, every 83 ms, and
 * update() drain each channel's queue in order, driving an MMAPI Player per channel. States,
 * queues and players are static and shared between calling threads and the player thread.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer2 implements Runnable
{
	private static final int channelCount = 2;
	/**
	 * Each channel owns 7 queue slots, and each slot is 5 ints laid out by the field offsets
	 * below.
	 */
	private static final int maxQueueSize = 7;
	private static final int fieldStride = 5;
	private static final int fCommand = 0;
	private static final int fSoundId = 1;
	private static final int fLoopLimit = 2;
	private static final int fVolume = 3;
	private static final int fLoopCount = 4;

	private static final int cmdNone = 0;
	private static final int cmdLoad = 1;
	private static final int cmdUnload = 2;
	private static final int cmdLoadAndPlay = 3;
	private static final int cmdStop = 4;
	private static final int cmdPause = 5;
	private static final int cmdResume = 6;

	private static final int stateUnloaded = 0;
	private static final int stateLoaded = 1;
	private static final int statePlaying = 2;
	private static final int statePaused = 3;

	private static byte[][] soundData;
	private static int[] soundTypes;
	private static Player[] players;
	private static int[] states;

	private static Thread thread;
	private static boolean ready;

	private static int[] queueHead;
	private static int[] queueSize;
	private static int[] queueData;

	private static int[] currentSound;
	private static int[] loopLimits;
	private static int[] volumes;
	private static int[] loopCounts;

	/**
	 * Master volume as a percentage, applied to each sound's own volume when it starts.
	 */
	static int volume;

	// Reads the first count entries of the resource pack and starts the thread that plays them.
	static void init( String pack, int count ) throws Exception
	{
		soundData = new byte[ count ][];
		soundTypes = new int[ count ];
		GameBase.selectResource( pack );
		for( int i = 0; i < count; ++i )
		{
			soundData[ i ] = GameBase.readSound( i );
			soundTypes[ i ] = GameBase.entryType;
		}
		players = new Player[ channelCount ];
		states = new int[ channelCount ];
		queueHead = new int[ channelCount ];
		queueSize = new int[ channelCount ];
		queueData = new int[ channelCount * maxQueueSize * fieldStride ];
		currentSound = new int[ channelCount ];
		loopLimits = new int[ channelCount ];
		volumes = new int[ channelCount ];
		loopCounts = new int[ channelCount ];
		ready = true;
		thread = new Thread( new SoundPlayer2() );
		thread.start();
	}

	/**
	 * Wraps a ring index into 0 to 6, so head 5 plus size 4 gives 9, which becomes 2.
	 */
	private static int wrapIndex( int i )
	{
		while( i >= maxQueueSize ) { i -= maxQueueSize; }
		while( i < 0 ) { i += maxQueueSize; }
		return i;
	}

	/**
	 * Flat offset of a slot, so channel 1, slot 2 gives 35 + 10 = 45.
	 */
	private static int slotOffset( int ch, int slot )
	{
		return ch * maxQueueSize * fieldStride + slot * fieldStride;
	}

	private static int queueField( int ch, int field )
	{
		// Reads from the head slot, so every command handler sees the entry currently being
		// processed.
		return queueData[slotOffset( ch, queueHead[ ch ] ) + field];
	}

	/**
	 * Scans the pending entries from newest to oldest and blanks the ones the new command
	 * overrides. Blanked entries stay queued as cmdNone and are dequeued later without any action,
	 * since no switch case matches them.
	 */
	private static void enqueue( int ch, int cmd, int soundId, int loopLimit, int volume, int loopCount )
	{
		if( !ready ) { return; }

		int head = queueHead[ ch ];
		int size = queueSize[ ch ];
		int tail = wrapIndex( head + size );

		// Cancel earlier queued entries of the same command that the new one supersedes
		for( int j = 0; j < size; ++j )
		{
			int scanIndex = wrapIndex( tail - j - 1 );
			int off = slotOffset( ch, scanIndex );
			if( queueData[ off + fCommand ] != cmd ) { continue; }

			// Stop, pause, resume and unload cancel every earlier command of the same kind. Load
			// and play cancel an earlier one only when its loop limit is at least the new one, so
			// a queued limit of 5 is dropped by a new 3 but kept against a new 7.
			if( cmd != cmdLoad && cmd != cmdLoadAndPlay )
			{
				queueData[ off + fCommand ] = cmdNone;
			}
			else if( queueData[ off + fLoopLimit ] >= loopLimit )
			{
				queueData[ off + fCommand ] = cmdNone;
			}
		}

		int toff = slotOffset( ch, tail );
		queueData[ toff + fCommand ] = cmd;
		queueData[ toff + fSoundId ] = soundId;
		queueData[ toff + fLoopLimit ] = loopLimit;
		queueData[ toff + fVolume ] = volume;
		queueData[ toff + fLoopCount ] = loopCount;
		++queueSize[ ch ];
	}

	private static void enqueueCommand( int ch, int cmd )
	{
		enqueue( ch, cmd, -1, -1, -1, -1 );
	}

	private static void dequeue( int ch )
	{
		queueHead[ ch ] = wrapIndex( queueHead[ ch ] + 1 );
		--queueSize[ ch ];
	}

	static final void enqueueLoad( int ch, int soundId, int loopLimit )
	{
		enqueue( ch, cmdLoad, soundId, loopLimit, -1, -1 );
	}

	static final void enqueueUnload( int ch )
	{
		enqueueCommand( ch, cmdUnload );
	}

	static final void enqueuePlay( int ch, int soundId, int loopLimit, int volume, int loopCount )
	{
		enqueue( ch, cmdLoadAndPlay, soundId, loopLimit, volume, loopCount );
	}

	static final void enqueueStop( int ch )
	{
		enqueueCommand( ch, cmdStop );
	}

	static final void enqueuePause( int ch )
	{
		enqueueCommand( ch, cmdPause );
	}

	static final void enqueueResume( int ch )
	{
		enqueueCommand( ch, cmdResume );
	}

	private static void loadPlayer( int ch ) throws Exception
	{
		int soundId = queueField( ch, fSoundId );
		int reqLimit = queueField( ch, fLoopLimit );

		// A sound still playing keeps the channel against any request with a higher loop limit.
		if( states[ ch ] == statePlaying && loopLimits[ ch ] < reqLimit ) { return; }
		// Reuses the player when the same sound is already loaded, playing or paused. For play,
		// the state is then not stateLoaded, so a sound already playing is not restarted.
		if( currentSound[ ch ] == soundId && states[ ch ] != stateUnloaded ) { return; }

		releasePlayer( ch );

		ByteArrayInputStream is = new ByteArrayInputStream( soundData[ soundId ] );
		players[ ch ] = Manager.createPlayer( is, GameBase.mimeType( soundTypes[ soundId ] ) );

		if( players[ ch ] == null ) { return; }

		players[ ch ].realize();
		players[ ch ].prefetch();
		states[ ch ] = stateLoaded;
		currentSound[ ch ] = soundId;
	}

	private static void playSound( int ch ) throws Exception
	{
		loadPlayer( ch );
		if( states[ ch ] != stateLoaded ) { return; }
		if( players[ ch ] == null ) { return; }

		int soundId = queueField( ch, fSoundId );
		int reqLimit = queueField( ch, fLoopLimit );
		int loopCount = queueField( ch, fLoopCount );
		int vol = queueField( ch, fVolume );

		// A loop count of 0 becomes -1, which MMAPI treats as looping until stopped.
		if( loopCount == 0 )
		{
			players[ ch ].setLoopCount( -1 );
		}
		else
		{
			players[ ch ].setLoopCount( loopCount );
		}

		VolumeControl volCtrl = (VolumeControl)players[ ch ].getControl( "VolumeControl" );
		// Both values are percentages, so a sound volume of 80 at master 50 gives 80 * 50 * 100 /
		// 10000 = 40.
		volCtrl.setLevel( vol * volume * 100 / 10000 );
		players[ ch ].start();

		states[ ch ] = statePlaying;
		volumes[ ch ] = vol;
		loopCounts[ ch ] = loopCount;
		loopLimits[ ch ] = reqLimit;
		currentSound[ ch ] = soundId;
	}

	private static void stopSound( int ch ) throws Exception
	{
		if( players[ ch ] == null ) { return; }
		players[ ch ].stop();
		// Marks the channel loaded even if the player was paused or had already finished.
		states[ ch ] = stateLoaded;
	}

	private static void pauseSound( int ch ) throws Exception
	{
		if( states[ ch ] != statePlaying ) { return; }
		if( players[ ch ] == null ) { return; }
		players[ ch ].stop();
		states[ ch ] = statePaused;
	}

	private static void resumeSound( int ch ) throws Exception
	{
		if( states[ ch ] != statePaused ) { return; }
		if( players[ ch ] == null ) { return; }
		players[ ch ].start();
		states[ ch ] = statePlaying;
	}

	static void update()
	{
		processCommands();
	}

	private static void processCommands()
	{
		if( !ready ) { return; }

		for( int ch = 0; ch < channelCount; ++ch )
		{
			if( queueSize[ ch ] > 0 )
			{
				// A channel marked playing whose player has stopped on its own is moved back to
				// loaded. This keeps the loop-limit check in loadPlayer from blocking new sounds,
				// and lets playSound start again. An exception from the check counts as not
				// running.
				if( states[ ch ] == statePlaying )
				{
					boolean running = false;
					try { running = isStarted( ch ); }
					catch( Exception ex ) { }

					if( !running )
					{
						states[ ch ] = stateLoaded;
					}
				}
			}

			// Drains the whole queue each pass. Every entry is dequeued even when its handler
			// throws, and the exception is swallowed.
			while( queueSize[ ch ] > 0 )
			{
				try
				{
					switch( queueField( ch, fCommand ) )
					{
						case cmdLoad:
							loadPlayer( ch );
							break;

						case cmdUnload:
							releasePlayer( ch );
							break;

						case cmdLoadAndPlay:
							playSound( ch );
							break;

						case cmdStop:
							stopSound( ch );
							break;

						case cmdPause:
							pauseSound( ch );
							break;

						case cmdResume:
							resumeSound( ch );
							break;
					}
				}
				catch( Exception ex ) { }

				dequeue( ch );
			}
		}
	}

	public final void run()
	{
		while( thread != null )
		{
			processCommands();
			// The 83 ms pause sets how soon a queued command takes effect.
			try { Thread.sleep( 83 ); }
			catch( Exception ex ) { }
		}
	}

	private static boolean isStarted( int ch ) throws Exception
	{
		if( !ready ) { return false; }
		if( players[ ch ] == null ) { return false; }
		if( players[ ch ].getState() != Player.STARTED ) { return false; }
		return true;
	}

	/**
	 * Stops, deallocates and closes the player in that order, then tells GameBase. The channel
	 * becomes unloaded even when no player existed.
	 */
	private static void releasePlayer( int ch ) throws Exception
	{
		if( !ready ) { return; }

		if( players[ ch ] != null )
		{
			players[ ch ].stop();
			players[ ch ].deallocate();
			players[ ch ].close();
			players[ ch ] = null;
			GameBase.onPlayerReleased();
		}

		states[ ch ] = stateUnloaded;
	}

	/**
	 * Only queues the stops, so sounds end on the next processing pass and not during this call.
	 */
	static void stopAll()
	{
		for( int ch = 0; ch < channelCount; ++ch )
		{
			enqueueStop( ch );
		}
	}
}
