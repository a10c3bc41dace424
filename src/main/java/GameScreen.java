/*
 * The race screen. init loads the circuit, the cars, the sprites and the sounds, reads the saved
 * progress and starts a race; each frame the loop reads the keys, moves the cars
 * (RaceEntity.update), keeps them in race order, runs the clock and the camera, and paints the
 * road in perspective with the cars and the HUD. After the results a key starts the next race on a
 * grid in the order of the results; saveGame keeps that progress in the record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

final class GameScreen extends Canvas implements Runnable
{
	static final int screenWidth = 176;

	static final int screenHeight = 220;

	// The circuit, for each segment s: curve (heading change; above 0 the road turns left) and
	// height change, wall bits (1 left, 2 right outer walls; 4 and 8 inner walls at
	// animOffsets[s][0] and [1]), road half width in tenths of horizonOffset, surface codes inside
	// and outside the road, the row of vergeTable for running off it, and the opponents' racing
	// line lateral and speed limit (Integer.MAX_VALUE none).
	static int segmentCount;

	static int[] curveOffsets;

	static int[] curveHeights;

	static byte[] byteDataA;

	static int[][] animOffsets;

	static byte[] roadWidths;

	static byte[] roadSurfaces;

	static byte[] vergeSurfaces;

	static int[] vergeRows;

	static int[][] racingLine;

	// Rows of four for each outside surface: [2] is the slowdown in percent.
	static final int[] vergeTable = { 0, 0, 0, 0, 0, 0, 40, 0 };

	// Road half width in lateral units, and how far past the edge a car can go.
	static int horizonOffset;

	static int runOffWidth;

	// The pit lane: entry segment, side, lateral past which a car is in it, where an opponent
	// waits (segment, and the segPos of the fifth segment ahead of the camera before which it
	// keeps racing), and where cars rejoin (segment, lateral).
	static int pitEntry;

	static int pitSide;

	static int pitLaneLateral;

	static int pitParkSegment;

	static int pitViewLimit;

	static int rejoinSegment;

	static int rejoinLateral;

	static boolean nearPit;

	static boolean inPit;

	// The view: for each visible segment k ahead of the camera its track index, and in camera
	// space where it starts and how much that changes over the segment.
	private static final int visibleSegments = 24;

	private static final int nearZ = 60;

	static final int[] segmentIdx = new int[visibleSegments];

	static final int[] projX = new int[visibleSegments];

	static final int[] projY = new int[visibleSegments];

	static final int[] projZ = new int[visibleSegments];

	static final int[] segmentPitch = new int[visibleSegments];

	static final int[] segmentScaleY = new int[visibleSegments];

	static final int[] segmentSlopeY = new int[visibleSegments];

	static int focalLength = 108;

	// The horizon's y.
	static int horizonY = 86;

	static int gridWidth2 = 670;

	// How far behind the player the camera stands, and its height.
	static int cameraDistance = Config.chaseDistance;

	static int cameraHeight = 345;

	static int viewBottom = screenHeight;

	// Camera heading against the road; the curves and heights the player has passed.
	static int menuRight;

	static int baseIndex;

	static int curvesPassed;

	static int heightsPassed;

	// The cockpit view, where the player's car is not drawn.
	static boolean cockpitView;

	static int screenId;

	static int animTick;

	// Cars: objects by driver slot, cars by race position.
	static RaceEntity[] objects;

	static RaceEntity[] cars;

	static RaceEntity player;

	static int playerSlot = 0;

	static int[] driverOrder;

	static String[] labels;

	static final RaceEntity[][] actorBuckets = new RaceEntity[6][];

	static final int[] actorCounts = new int[6];

	// Opponent images at scaleSteps sizes, full size first, with their widths and heights.
	static int[][][] cachedFrames;

	private static Image[][] cachedImages;

	private static final int scaleSteps = 16;

	static Sprite markerSprite;

	// sprites[1] is the player's car, [0] and [2] the effects, as startEffect names them.
	static MenuPanel[] sprites;

	private static MenuPanel startLights;

	private static int[] carTable;

	// The race. Times are in milliseconds, the unit of the frame time dt.
	static int lapCount = 6;

	static int raceTime;

	static int[] lapTimes;

	static int[] finishTimes;

	static int introFrames;

	static boolean raceOver;

	static int racesRun;

	static int levelNumber;

	static final int[] saveData2 = { 0 };

	static final int frameTime = 50;

	static int difficulty;

	static int crashFlag;

	static int currentCol;

	static int frameTimer;

	static int[] carFlags = { 1, 1, 1 };

	static int[] carOwned = { 1, 1, 1 };

	static int[] currentSetup;

	static boolean compactLayout;

	static byte[] levelFlags = { 0, 0 };

	static int defaultCount;

	static int extraCount;

	static boolean demoMode;

	static int countdown;

	static int inputState;

	static boolean isComplete;

	static int levelSize;

	static int boostReady;

	static int boostEndMark = -1;

	// HUD: what RaceEntity flags, read and cleared here.
	static int hudChanges;

	static int newMessages;

	static int messages;

	static boolean staminaWarned;

	static boolean reserveWarned;

	static int offRoadSegments;

	static boolean soundEnabled = true;

	private static int messageTime;

	private static int lapFlash;

	private static int rankFlash;

	private static int lapStart;

	private static int lapTimed;

	private static int pitTime;

	// The tyres as layoutGrid gives them for the race, which a pit stop gives again.
	private static int newTyres;

	private static final int pitStopTime = 6000;

	static final int stateStart = 0;

	static final int stateRace = 1;

	static final int stateResults = 2;

	static int state;

	static boolean paused;

	static Thread thread;

	private static Display display;

	private static final String storeName = "progress";

	private static final String soundPack = "/sounds.pack";

	private static final int soundStart = 0;

	private static final int soundHit = 1;

	private static final int soundBoost = 2;

	private static final int soundEnd = 3;

	private static final int soundEngine = 4;

	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	GameScreen(MIDlet midlet, Display display)
	{
		GameScreen.display = display;
		setFullScreenMode(true);
	}

	final void init() throws Exception
	{
		loadTrack();
		carTable = GameBase.readNumbers(GameBase.readResource("/cars.txt"), 0);
		loadSprites();
		SoundPlayer.init(soundEngine + 1);
		for (int i = 0; i < soundEngine; i++)
		{
			SoundPlayer.loadSound(soundPack, i);
		}
		SoundPlayer2.init(soundPack, soundEngine + 1);
		SoundPlayer2.volume = 100;
		SoundPlayer2.enqueueLoad(0, soundEngine, 1);
		objects = new RaceEntity[10];
		cars = new RaceEntity[objects.length];
		labels = new String[objects.length];
		for (int i = 0; i < objects.length; i++)
		{
			labels[i] = String.valueOf(i + 1);
			objects[i] = new RaceEntity(1);
			objects[i].slot = i;
		}
		player = new RaceEntity(0);
		player.slot = playerSlot;
		player.name = labels[playerSlot];
		objects[playerSlot] = player;
		for (int k = 0; k < actorBuckets.length; k++)
		{
			actorBuckets[k] = new RaceEntity[cars.length];
		}
		loadGame();
		startRace();
		display.setCurrent(this);
		thread = new Thread(this);
		thread.start();
	}

	// Brings the race screen back after the MIDlet was paused, and goes on.
	final void onTick()
	{
		display.setCurrent(this);
		if (paused)
		{
			paused = false;
			SoundPlayer2.enqueueResume(0);
		}
	}

	// While the MIDlet is paused the race and its engine sound wait.
	final void pause()
	{
		if (!paused)
		{
			paused = true;
			SoundPlayer2.enqueuePause(0);
		}
	}

	public final void run()
	{
		long last = System.currentTimeMillis();
		while (thread != null)
		{
			long now = System.currentTimeMillis();
			int dt = (int) Math.min(now - last, 60);
			last = now;
			if (!paused)
			{
				try
				{
					step(dt);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(Math.max(5, frameTime - (System.currentTimeMillis() - now)));
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	protected final void keyPressed(int keyCode)
	{
		GameBase.onKey(keyCode, true);
	}

	protected final void keyReleased(int keyCode)
	{
		GameBase.onKey(keyCode, false);
	}

	private static void loadTrack() throws Exception
	{
		int[] n = GameBase.readNumbers(GameBase.readResource("/track.txt"), 0);
		horizonOffset = n[0];
		runOffWidth = n[1];
		pitEntry = n[2];
		pitSide = n[3];
		pitLaneLateral = n[4];
		pitParkSegment = n[5];
		pitViewLimit = n[6];
		rejoinSegment = n[7];
		rejoinLateral = n[8];
		segmentCount = 0;
		for (int p = 9; p < n.length; p += 6)
		{
			segmentCount += n[p];
		}
		curveOffsets = new int[segmentCount];
		curveHeights = new int[segmentCount];
		byteDataA = new byte[segmentCount];
		animOffsets = new int[segmentCount][];
		roadWidths = new byte[segmentCount];
		roadSurfaces = new byte[segmentCount];
		vergeSurfaces = new byte[segmentCount];
		vergeRows = new int[segmentCount];
		racingLine = new int[segmentCount][];
		int s = 0;
		for (int p = 9; p < n.length; p += 6)
		{
			for (int j = 0; j < n[p]; j++, s++)
			{
				curveOffsets[s] = n[p + 1];
				curveHeights[s] = n[p + 2];
				byteDataA[s] = (byte) n[p + 3];
				racingLine[s] = new int[] { n[p + 4], n[p + 5] == 0 ? Integer.MAX_VALUE : toTicks(n[p + 5]) };
				animOffsets[s] = new int[] { -horizonOffset, horizonOffset };
				roadWidths[s] = 10;
				// Outside the road is grass, but for the pit lane from five segments before its
				// entry to the rejoin.
				vergeSurfaces[s] = 1;
				if (s >= pitEntry - 5 && s <= rejoinSegment)
				{
					vergeSurfaces[s] = 0;
				}
				vergeRows[s] = vergeSurfaces[s];
			}
		}
	}

	private static MenuPanel loadPanel(String name) throws Exception
	{
		MenuPanel panel = new MenuPanel();
		panel.loadData(GameBase.readResource("/" + name + ".txt"), 0);
		panel.buildFrames(Image.createImage("/" + name + ".png"));
		return panel;
	}

	private static void loadSprites() throws Exception
	{
		MenuPanel effects = loadPanel("effects");
		RaceEntity.spriteSet = loadPanel("car");
		RaceEntity.animSet = effects;
		sprites = new MenuPanel[] { effects, RaceEntity.spriteSet, effects };
		markerSprite = loadPanel("marker").animation;
		startLights = effects;
		startLights.setPosition(screenWidth >> 1, 60);
		// Each opponent animation of Config.carData (0 and 1), drawn once on a key colour, cut
		// to its bounds and scaled down in steps.
		Sprite opponent = loadPanel("opponent").animation;
		final int box = 64;
		Image canvas = Image.createImage(box, box);
		Graphics g = canvas.getGraphics();
		int[] rgb = new int[box * box];
		cachedFrames = new int[2][scaleSteps][];
		cachedImages = new Image[2][scaleSteps];
		for (int a = 0; a < 2; a++)
		{
			g.setColor(0xff00ff);
			g.fillRect(0, 0, box, box);
			opponent.drawAnimFrame(g, a, 0, box >> 1, box, 0, 0, 0);
			canvas.getRGB(rgb, 0, box, 0, 0, box, box);
			int key = rgb[0];
			int left = box, right = 0, top = box;
			for (int i = 0; i < rgb.length; i++)
			{
				rgb[i] = rgb[i] == key ? 0 : rgb[i] | 0xff000000;
				if (rgb[i] != 0)
				{
					left = Math.min(left, i % box);
					right = Math.max(right, i % box);
					top = Math.min(top, i / box);
				}
			}
			int w = right - left + 1, h = box - top;
			for (int step = 0; step < scaleSteps; step++)
			{
				int sw = Math.max(1, w * (scaleSteps - step) / scaleSteps);
				int sh = Math.max(1, h * (scaleSteps - step) / scaleSteps);
				int[] out = new int[sw * sh];
				for (int y = 0; y < sh; y++)
				{
					for (int x = 0; x < sw; x++)
					{
						out[y * sw + x] = rgb[(top + y * h / sh) * box + left + x * w / sw];
					}
				}
				cachedImages[a][step] = Image.createRGBImage(out, sw, sh, true);
				cachedFrames[a][step] = new int[] { sw, sh };
			}
		}
	}

	// A car's sizes (half widths for each steering pose, then its length), grip, speeds and gear
	// thresholds: row i of cars.txt.
	static void loadCarData(int i, RaceEntity e)
	{
		int o = i * 23;
		e.grip = carTable[o];
		e.baseSpeed = carTable[o + 1];
		e.topSpeed = carTable[o + 2];
		e.maxSpeed = toTicks(carTable[o + 3]);
		e.thresholds = new int[7];
		for (int j = 0; j < e.thresholds.length; j++)
		{
			e.thresholds[j] = toTicks(carTable[o + 4 + j]);
		}
		e.sizes = new int[12];
		System.arraycopy(carTable, o + 11, e.sizes, 0, e.sizes.length);
	}

	// Sets up the cars for a race on the grid in driverOrder and starts the countdown.
	static void startRace()
	{
		for (int i = 0; i < objects.length; i++)
		{
			if (objects[i].sizes != null)
			{
				objects[i].releaseSizes();
			}
		}
		loadCarData(Config.carData[player.carModel * 4], player);
		for (int i = 0; i < objects.length; i++)
		{
			if (objects[i] != player)
			{
				objects[i].setupOpponent(i);
			}
		}
		raceTime = 0;
		lapTimes = new int[lapCount + 1];
		lapTimed = -1;
		finishTimes = new int[objects.length];
		for (int i = 0; i < finishTimes.length; i++)
		{
			finishTimes[i] = Integer.MAX_VALUE;
		}
		raceOver = false;
		inPit = false;
		staminaWarned = false;
		reserveWarned = false;
		hudChanges = 0;
		newMessages = 0;
		messages = 0;
		offRoadSegments = 0;
		menuRight = 0;
		curvesPassed = 0;
		heightsPassed = 0;
		boostEndMark = -1;
		boostReady = 0;
		RaceEntity.boostTank = 0;
		RaceEntity.burstTimer = 0;
		RaceEntity.chargeTimer = 0;
		RaceEntity.hitTimer = 0;
		RaceEntity.cueTimer0 = 0;
		RaceEntity.cueTimer1 = 0;
		RaceEntity.cueTimer2 = 0;
		RaceEntity.cueTimer3 = 0;
		RaceEntity.clearQueuedEffect();
		RaceEntity.resetCounters();
		RaceEntity.layoutGrid();
		newTyres = player.stamina;
		// layoutGrid readies every driver of the order as an opponent, the player's slot too.
		player.kind = 0;
		state = stateStart;
		startLights.setAnimation(1, 1);
		SoundPlayer.playSound(soundStart, 1, 3);
		project();
	}

	// One frame of dt milliseconds.
	static void step(int dt) throws Exception
	{
		GameBase.readKeys();
		GameBase.frameDt = dt;
		animTick++;
		if (state == stateStart)
		{
			startLights.advance(dt);
			if (startLights.finished)
			{
				state = stateRace;
				SoundPlayer2.enqueuePlay(0, soundEngine, 1, 60, 0);
			}
		}
		else if (state == stateRace)
		{
			race(dt);
		}
		else if (GameBase.anyKeyPressed())
		{
			startRace();
		}
		project();
	}

	private static void race(int dt) throws Exception
	{
		raceTime += dt;
		if (inPit)
		{
			pitStop(dt);
		}
		nearPit = !inPit && !player.starting && player.track >= pitEntry - 10 && player.track <= pitEntry;
		for (int i = 0; i < cars.length; i++)
		{
			cars[i].update(dt);
		}
		// Race order: insertion sort, the car ahead first; two finished cars by their times.
		for (int i = 1; i < cars.length; i++)
		{
			RaceEntity car = cars[i];
			int j = i;
			for (; j > 0 && ahead(car, cars[j - 1]); j--)
			{
				cars[j] = cars[j - 1];
			}
			cars[j] = car;
		}
		for (int k = 0; k < actorCounts.length; k++)
		{
			actorCounts[k] = 0;
		}
		for (int i = 0; i < cars.length; i++)
		{
			cars[i].rank = i;
			int k = segmentsAhead(cars[i]);
			if (k < actorCounts.length)
			{
				actorBuckets[k][actorCounts[k]++] = cars[i];
			}
		}
		if (player.lap != lapTimed)
		{
			lapStart = raceTime;
			lapTimed = player.lap;
		}
		if (player.lap < lapTimes.length)
		{
			lapTimes[player.lap] = raceTime - lapStart;
		}
		if (!raceOver && player.lap >= lapCount)
		{
			finishTimes[player.slot] = raceTime;
			raceOver = true;
		}
		boolean running = false;
		for (int i = 0; i < cars.length; i++)
		{
			running |= cars[i] != player && cars[i].active;
		}
		if (raceOver && !running)
		{
			endRound();
		}
		// What RaceEntity flagged: the lap and position numbers flash, messages show for a while.
		if ((hudChanges & 0x1) != 0)
		{
			lapFlash = 1500;
		}
		if ((hudChanges & 0x2) != 0)
		{
			rankFlash = 1000;
		}
		hudChanges = 0;
		lapFlash -= dt;
		rankFlash -= dt;
		// The boost can start once RaceEntity reports its tank past a third, until it is used.
		if ((newMessages & 0x40000) != 0)
		{
			boostReady = 1;
		}
		if (boostEndMark != -1)
		{
			boostReady = 0;
		}
		if (newMessages != 0)
		{
			messages |= newMessages;
			newMessages = 0;
			messageTime = 3000;
		}
		if (messageTime > 0 && (messageTime -= dt) <= 0)
		{
			messages = 0;
		}
		if ((animTick & 1) == 0)
		{
			RaceEntity.cueTimer0 = Math.max(0, RaceEntity.cueTimer0 - 1);
			RaceEntity.cueTimer1 = Math.max(0, RaceEntity.cueTimer1 - 1);
			RaceEntity.cueTimer2 = Math.max(0, RaceEntity.cueTimer2 - 1);
			RaceEntity.cueTimer3 = Math.max(0, RaceEntity.cueTimer3 - 1);
		}
	}

	private static boolean ahead(RaceEntity a, RaceEntity b)
	{
		if (a.lap >= lapCount && b.lap >= lapCount)
		{
			return finishTimes[a.slot] < finishTimes[b.slot];
		}
		return a.distanceTo(b) > 0;
	}

	// How many segments ahead of the camera's segment a car is.
	private static int segmentsAhead(RaceEntity car)
	{
		return (car.track - segmentIdx[0] + segmentCount) % segmentCount;
	}

	// The player's pit stop: the car stands while fuel and tyres fill, then rejoins.
	static void enterPit()
	{
		inPit = true;
		pitTime = 0;
		player.energy = 0;
	}

	private static void pitStop(int dt)
	{
		pitTime += dt;
		player.reserve = Math.min(GameBase.unitScale, player.reserve + GameBase.unitScale * dt / pitStopTime);
		player.stamina = Math.min(newTyres, player.stamina + newTyres * dt / pitStopTime);
		if (pitTime >= pitStopTime)
		{
			player.reserve = GameBase.unitScale;
			player.stamina = newTyres;
			// Still in the pit while it rejoins, so that the lap is not taken for the start's.
			player.startAnim(player.lap, rejoinSegment, 0, rejoinLateral, 0);
			inPit = false;
			staminaWarned = false;
			reserveWarned = false;
		}
	}

	// The race is over: the results in finishing order become the next grid.
	static void endRound()
	{
		if (state == stateResults)
		{
			return;
		}
		state = stateResults;
		int[] order = new int[cars.length];
		for (int i = 0; i < cars.length; i++)
		{
			int slot = cars[i].slot;
			int j = i;
			for (; j > 0 && finishTimes[slot] < finishTimes[order[j - 1]]; j--)
			{
				order[j] = order[j - 1];
			}
			order[j] = slot;
		}
		driverOrder = order;
		racesRun++;
		SoundPlayer2.enqueueUnload(0);
		SoundPlayer.playSound(soundEnd, 1, 1);
	}

	static void saveGame() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(racesRun);
		for (int i = 0; i < driverOrder.length; i++)
		{
			out.writeByte(driverOrder[i]);
		}
		byte[] data = bytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore(storeName, true);
		if (store.getNumRecords() == 0)
		{
			store.addRecord(data, 0, data.length);
		}
		else
		{
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}

	// The saved progress; with no record, or one that can't be read, a first race.
	static void loadGame()
	{
		racesRun = 0;
		driverOrder = new int[objects.length];
		for (int i = 0; i < driverOrder.length; i++)
		{
			driverOrder[i] = i;
		}
		try
		{
			RecordStore store = RecordStore.openRecordStore(storeName, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int races = in.readInt();
			int[] order = new int[driverOrder.length];
			for (int i = 0; i < order.length; i++)
			{
				order[i] = in.readByte();
			}
			racesRun = races;
			driverOrder = order;
		}
		catch (Exception e)
		{
		}
	}

	static int toTicks(int kmh)
	{
		return GameBase.scale(kmh) / 2;
	}

	static int toSeconds(int ms)
	{
		return ms;
	}

	// Moves a toward b by t (a share in unitScale), never past b.
	static int lerpClamped(int a, int b, int t)
	{
		int next = a + GameBase.scaled(b - a, t);
		return a < b ? Math.min(next, b) : Math.max(next, b);
	}

	static void setCockpitView(boolean cockpit)
	{
		cockpitView = cockpit;
	}

	// Starts an effect over the player's car: for time, animation anim of sprites[set], x offset dx.
	static void startEffect(int time, int set, int anim, int dx)
	{
		RaceEntity.hitTimer = time;
		RaceEntity.hitFrame = set;
		RaceEntity.hitY = anim;
		RaceEntity.hitOffset = dx;
		SoundPlayer.playSound(anim == 0 ? soundHit : soundBoost, 1, 5);
	}

	static void copyRegion(Image image, int[] buffer, int offset, int scan, int x, int y, int w, int h)
	{
		image.getRGB(buffer, offset, scan, x, y, w, h);
	}

	static void fillRectClipped(int x, int y, int w, int h)
	{
		GameBase.graphics.fillRect(x, y, w, h);
	}

	// An opponent standing on x, y, mirrored if flip is 1, at a scale of its area (unitScale is
	// full size, as RaceEntity.projectToScreen works it out): the square root scales its sides.
	static void drawFrame(int anim, int scale, int x, int y, int flip)
	{
		int side = (int) Math.sqrt(scale * GameBase.unitScale);
		int step = Math.max(0, Math.min(scaleSteps - 1, scaleSteps - (side * scaleSteps >> 10)));
		Image image = cachedImages[anim][step];
		GameBase.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), flip == 0 ? 0 : 2, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}

	static int drawDigit(Sprite sprite, int anim, int n, int x, int y)
	{
		return drawNumber(sprite, anim, n, x, y, 0);
	}

	// Draws the number n on animation anim of the sprite at x, y; returns the width drawn.
	static int drawNumber(Sprite sprite, int anim, int n, int x, int y, int flags)
	{
		Graphics g = GameBase.graphics;
		String text = String.valueOf(n);
		sprite.drawAnimFrame(g, anim, 0, x, y, flags, 0, 0);
		g.setFont(font);
		g.setColor(0);
		g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
		return font.stringWidth(text) + 2;
	}

	// The camera stands cameraDistance behind the player, turned by menuRight against the road.
	static void project()
	{
		int back = cameraDistance;
		int length = segmentCount << 10;
		int pos = ((player.track << 10) + player.segPos - back + length) % length;
		int seg = pos >> 10;
		int into = pos & 1023;
		int heading = -menuRight;
		int lateral = player.lateral - GameBase.scaled(GameBase.sine(menuRight) * back);
		int x = -GameBase.scaled(GameBase.sine(heading) * into);
		int y = -GameBase.scaled(curveHeights[seg] * into);
		for (int k = 0; k < visibleSegments; k++)
		{
			int s = (seg + k) % segmentCount;
			segmentIdx[k] = s;
			projX[k] = x - lateral;
			projY[k] = y - cameraHeight;
			projZ[k] = (k << 10) - into;
			segmentPitch[k] = GameBase.sine(heading);
			segmentScaleY[k] = curveHeights[s];
			segmentSlopeY[k] = GameBase.unitScale;
			x += segmentPitch[k];
			y += segmentScaleY[k];
			heading -= curveOffsets[s];
		}
	}

	protected final void paint(Graphics g)
	{
		GameBase.graphics = g;
		try
		{
			if (state == stateResults)
			{
				drawResults(g);
				return;
			}
			drawRoad(g);
			drawHud(g);
			if (state == stateStart)
			{
				startLights.draw();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void drawRoad(Graphics g) throws Exception
	{
		g.setClip(0, 0, screenWidth, viewBottom);
		g.setColor(0x6495ed);
		g.fillRect(0, 0, screenWidth, horizonY);
		// Far hills, turning with the curves passed and the camera.
		g.setColor(0x4a7a5a);
		int shift = ((curvesPassed - menuRight) / 4 % 44 + 44) % 44;
		for (int x = shift - 44; x < screenWidth; x += 44)
		{
			g.fillRect(x, horizonY - 12, 28, 12);
		}
		g.setColor(0x2e8b2e);
		g.fillRect(0, horizonY, screenWidth, screenHeight - horizonY);
		for (int k = visibleSegments - 1; k >= 0; k--)
		{
			drawSegment(g, k);
			for (int i = 0; i < cars.length; i++)
			{
				if (segmentsAhead(cars[i]) == k && cars[i].projectToScreen(k))
				{
					cars[i].draw();
					if (cars[i] != player)
					{
						cars[i].drawPosition();
					}
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private static void drawSegment(Graphics g, int k)
	{
		int s = segmentIdx[k];
		int z1 = projZ[k], z2 = z1 + segmentSlopeY[k];
		if (z2 <= nearZ)
		{
			return;
		}
		int x1 = projX[k], y1 = projY[k];
		if (z1 < nearZ)
		{
			x1 += segmentPitch[k] * (nearZ - z1) / segmentSlopeY[k];
			y1 += segmentScaleY[k] * (nearZ - z1) / segmentSlopeY[k];
			z1 = nearZ;
		}
		int f = focalLength;
		int sx1 = (screenWidth >> 1) + x1 * f / z1, sy1 = horizonY - y1 * f / z1;
		int sx2 = (screenWidth >> 1) + (projX[k] + segmentPitch[k]) * f / z2, sy2 = horizonY - (projY[k] + segmentScaleY[k]) * f / z2;
		if (sy2 >= sy1)
		{
			return;
		}
		boolean dark = (s & 1) == 0;
		g.setColor(dark ? 0x2e8b2e : 0x34a034);
		g.fillRect(0, sy2, screenWidth, sy1 - sy2);
		if (vergeSurfaces[s] == 0)
		{
			g.setColor(0x707070);
			band(g, sx1, sy1, z1, sx2, sy2, z2, pitSide * (horizonOffset + runOffWidth / 2), runOffWidth / 2);
		}
		g.setColor(dark ? 0xd02020 : 0xf0f0f0);
		band(g, sx1, sy1, z1, sx2, sy2, z2, 0, horizonOffset + 40);
		g.setColor(dark ? 0x808080 : 0x888888);
		band(g, sx1, sy1, z1, sx2, sy2, z2, 0, horizonOffset);
		if (dark || s == 0)
		{
			g.setColor(0xffffff);
			band(g, sx1, sy1, z1, sx2, sy2, z2, 0, s == 0 ? horizonOffset : 12);
		}
		g.setColor(0xc8c8c8);
		if ((byteDataA[s] & 1) != 0)
		{
			band(g, sx1, sy1, z1, sx2, sy2, z2, -horizonOffset - 60, 20);
		}
		if ((byteDataA[s] & 2) != 0)
		{
			band(g, sx1, sy1, z1, sx2, sy2, z2, horizonOffset + 60, 20);
		}
		if ((byteDataA[s] & 4) != 0)
		{
			band(g, sx1, sy1, z1, sx2, sy2, z2, animOffsets[s][0] - 20, 20);
		}
		if ((byteDataA[s] & 8) != 0)
		{
			band(g, sx1, sy1, z1, sx2, sy2, z2, animOffsets[s][1] + 20, 20);
		}
	}

	// A band along the segment centred at lateral, half as wide as half: two triangles.
	private static void band(Graphics g, int sx1, int sy1, int z1, int sx2, int sy2, int z2, int lateral, int half)
	{
		int f = focalLength;
		int c1 = sx1 + lateral * f / z1, w1 = half * f / z1;
		int c2 = sx2 + lateral * f / z2, w2 = half * f / z2;
		g.fillTriangle(c1 - w1, sy1, c1 + w1, sy1, c2 + w2, sy2);
		g.fillTriangle(c1 - w1, sy1, c2 + w2, sy2, c2 - w2, sy2);
	}

	private static String time(int ms)
	{
		if (ms == Integer.MAX_VALUE)
		{
			return "-";
		}
		int cs = ms / 10 % 100, s = ms / 1000 % 60;
		return ms / 60000 + (s < 10 ? ":0" : ":") + s + (cs < 10 ? ".0" : ".") + cs;
	}

	private static void drawHud(Graphics g)
	{
		boolean on = (animTick & 4) == 0;
		g.setFont(font);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, 14);
		g.setColor(rankFlash > 0 && on ? 0xffff00 : 0xffffff);
		g.drawString((player.rank + 1) + "/" + cars.length, 2, 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(lapFlash > 0 && on ? 0xffff00 : 0xffffff);
		g.drawString(Math.min(player.lap + 1, lapCount) + "/" + lapCount, screenWidth >> 1, 1, Graphics.TOP | Graphics.HCENTER);
		// The clock, or for a while after a lap that lap's time: green if faster, red if slower.
		int lapColor = (messages & 0x80) != 0 ? 0x40ff40 : (messages & 0x100) != 0 ? 0xff4040 : 0;
		g.setColor(lapColor == 0 ? 0xffffff : lapColor);
		g.drawString(time(lapColor == 0 || player.lap == 0 ? raceTime : lapTimes[player.lap - 1]), screenWidth - 2, 1, Graphics.TOP | Graphics.RIGHT);
		g.setColor(0xc0c0c0);
		g.fillRect(0, screenHeight - 24, screenWidth, 24);
		g.setColor(0x000000);
		g.drawString(String.valueOf(GameBase.scaled(player.energy << 1)), 2, screenHeight - 23, Graphics.TOP | Graphics.LEFT);
		g.drawString(String.valueOf(RaceEntity.thresholdIndex), 48, screenHeight - 23, Graphics.TOP | Graphics.LEFT);
		// Tyres and fuel, blinking red below their marks; the boost tank, blinking when ready.
		gauge(g, 2, screenHeight - 8, player.stamina, GameBase.unitScale, (messages & 0x10) != 0 && on ? 0xff0000 : 0x303030);
		gauge(g, 120, screenHeight - 20, player.reserve, GameBase.unitScale, (messages & 0x20) != 0 && on ? 0xff0000 : 0x303030);
		gauge(g, 120, screenHeight - 9, RaceEntity.boostTank, Config.boostTankFull, (messages & 0x40000) != 0 && on ? 0xffff00 : 0x2040ff);
		g.setColor(0xffffff);
		if (boostEndMark >= 0)
		{
			g.fillRect(120 + boostEndMark * 54 / 40, screenHeight - 15, 1, 4);
		}
		// The car outline, each part blinking after a hit on that side: front, rear, left, right.
		RaceEntity.drawCarPart(0, Math.max(1, RaceEntity.cueTimer0));
		RaceEntity.drawCarPart(1, Math.max(1, RaceEntity.cueTimer3));
		RaceEntity.drawCarPart(2, Math.max(1, RaceEntity.cueTimer1));
		RaceEntity.drawCarPart(3, Math.max(1, RaceEntity.cueTimer2));
		if ((messages & 0x2000) != 0 && on)
		{
			g.setColor(0xffff00);
			g.drawRect(72, CameraState.scrollY - 2, 44, 20);
		}
		if (inPit)
		{
			g.setColor(0xffff00);
			g.fillRect(0, 14, pitTime * screenWidth / pitStopTime, 3);
		}
	}

	// A bar filled to value of full.
	private static void gauge(Graphics g, int x, int y, int value, int full, int color)
	{
		g.setColor(0xffffff);
		g.fillRect(x, y, 54, 5);
		g.setColor(color);
		g.fillRect(x, y, Math.max(0, Math.min(54, value * 54 / full)), 5);
	}

	private static void drawResults(Graphics g)
	{
		g.setColor(0x101030);
		g.fillRect(0, 0, screenWidth, screenHeight);
		RaceEntity.animSet.animation.drawAnimFrame(g, 3, 0, screenWidth >> 1, 20, 0, 0, 0);
		g.setFont(font);
		for (int i = 0; i < driverOrder.length; i++)
		{
			int slot = driverOrder[i];
			int y = 30 + i * (font.getHeight() + 2);
			g.setColor(slot == player.slot ? 0xffff00 : 0xffffff);
			g.drawString(String.valueOf(i + 1), 20, y, Graphics.TOP | Graphics.RIGHT);
			g.drawString(labels[slot], 50, y, Graphics.TOP | Graphics.RIGHT);
			g.drawString(time(finishTimes[slot]), 150, y, Graphics.TOP | Graphics.RIGHT);
		}
	}
}
