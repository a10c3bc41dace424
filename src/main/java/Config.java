/**
 * Holds constant tables and tuning values. Plain literals and their sums are compile-time
 * constants, while fields built from GameBase or GameScreen calls are computed once when Config is
 * first initialized, taking whatever screen size and scale those classes report then. The arrays
 * are final references with writable contents, so a write to one is seen by every reader.
 */
interface Config
{
	/**
	 * 72 values, falling into eight runs of nine.
	 */
	public static final int[] spriteFrameData = { 183, 221, 208, 3, 7, 4, 0, 47, 261, 181, 219, 206, 0, 5, 8, 0, 48, 814, 178, 216, 203, 7, 2, 7, 0, 58, 960, 177, 215, 202, 4, 1, 1, 0, 47, 980, 179, 217, 204, 1, 3, 18, 0, 46, 761, 182, 220, 207, 2, 6, 21, 0, 50, 637, 176, 214, 201, 5, 0, 0, 0, 44, 253, 180, 218, 205, 6, 4, 3, 0, 47, 454 };

	/**
	 * 20 small values, from 0 to 7.
	 */
	public static final int[] spriteFlags = { 0, 0, 0, 1, 1, 0, 0, 1, 2, 0, 2, 3, 3, 0, 4, 5, 4, 0, 6, 7 };

	/**
	 * 198 values in 22 runs of nine, each run led by a number from 266 to 287.
	 */
	public static final int[] particleConfig = { 267, 0, 50, 0, 0, 30, 100, 88, 93, 266, 0, 48, 10, 0, 30, 100, 88, 93, 268, 1, 45, 5, 0, 60, 100, 88, 93, 269, 1, 43, 5, 0, 60, 100, 85, 93, 270, 2, 25, 8, 0, 60, 100, 85, 95, 271, 2, 29, 3, 0, 60, 100, 85, 95, 272, 3, 31, 0, 0, 20, 100, 82, 95, 273, 3, 37, 10, 0, 20, 100, 82, 95, 274, 4, 35, 8, 0, 20, 100, 80, 97, 275, 4, 30, 10, 0, 20, 100, 80, 97, 276, 0, 25, 6, 0, 20, 100, 78, 97, 277, 0, 27, 6, 0, 10, 100, 76, 97, 278, 1, 25, 6, 0, 10, 100, 74, 99, 279, 1, 22, 0, 0, 10, 100, 72, 99, 280, 2, 20, 0, 0, 10, 100, 70, 99, 281, 2, 18, 8, 0, 10, 100, 70, 99, 282, 3, 12, 6, 0, 40, 100, 68, 99, 283, 3, 8, 10, 0, 40, 100, 66, 100, 284, 4, 6, 10, 0, 40, 100, 64, 100, 285, 4, 5, 4, 0, 40, 100, 62, 100, 286, 0, 3, 0, 0, 40, 100, 60, 100, 287, 0, 1, 0, 0, 40, 100, 60, 100 };

	/**
	 * Division binds before the shift, so this is (Integer.MAX_VALUE / unitSize) >> 1; with a
	 * unitSize of 256 that is 8388607 >> 1 = 4194303.
	 */
	public static final int maxTimeLimit = Integer.MAX_VALUE
			/ GameBase.unitSize >> 1;

	/**
	 * 39 values in three runs of thirteen, led by 267, 266 and 290.
	 */
	public static final int[] effectConfig = { 267, 0, 1, 24, 247, 252, 50, 10, 0, 0, 100, 88, 100, 266, 1, 0, 25, 246, 251, 48, 15, 0, 0, 100, 88, 100, 290, 5, 2, 24, 250, 255, 45, 8, 10, 10, 65, 84, 100 };

	/**
	 * Eight entries falling from 10 to 1.
	 */
	public static final int[] levelSpeeds = { 10, 8, 6, 5, 4, 3, 2, 1 };

	public static final int[] difficultyScales = { 80, 85, 95 };

	public static final int hudAlpha = GameBase.scale(80);

	public static final int hudStep = GameBase.scale(5);

	/**
	 * Integer division after scaling: if scale(25) gave 2500 this is 25, and any scaled value
	 * under 100 yields 0.
	 */
	public static final int hudRatio = GameBase.scale(25) / 100;

	public static final int hudOffset = GameScreen.toTicks(70);

	/**
	 * Same scale-then-divide pattern as hudRatio, with 20.
	 */
	public static final int hudFactor = GameBase.scale(20) / 100;

	public static final int hudMargin = GameBase.scale(10);

	public static final int hudPadX = GameBase.scaleRatio(9);

	public static final int hudPadY = GameBase.scaleRatio(10);

	public static final int hudSize = GameBase.scaleRatio(45);

	public static final int hudGap = GameBase.scaleRatio(10);

	/**
	 * Same value as hudSize.
	 */
	public static final int hudBase = hudSize;
	
	/**
	 * gridRows << 1 doubles the row count, giving scale(gridCols) / (2 * gridRows); a gridRows of
	 * 0 would throw ArithmeticException while Config initializes.
	 */
	public static final int barLength = GameBase.scale(GameBase.gridCols) / (GameBase.gridRows << 1);

	/**
	 * Sums fold at compile time: barStartN is 88, barStartR 176 and barStartS 145.
	 */
	public static final int barStartN = 55 + 33;

	public static final int barStartO = 110;

	public static final int barStartP = 44;

	public static final int barStartQ = 55;

	public static final int barStartR = 100 + 76;

	public static final int barStartS = 90 + 55;

	/**
	 * labelX is 45 + 145 = 190 and labelY is 176 / 2 = 88.
	 */
	public static final int labelX = 45 + barStartS;

	public static final int labelY = 0 + barStartR / 2;

	public static final int scoreLimit = GameScreen.toSeconds(2000);

	/**
	 * The right shift halves gridWidth, rounding down, so 177 gives 88; panelY takes the same
	 * value.
	 */
	public static final int panelX = GameBase.gridWidth >> 1;

	public static final int panelY = GameBase.gridWidth >> 1;

	/**
	 * A zero-length array, shared by every reader.
	 */
	public static final int[] emptyList = {};

	public static final int[] colorPalette = { 37639, 14733332, 10820352, 16488710 };

	/**
	 * 44 * 2 folds to 88.
	 */
	public static final int cardY = 44 * 2;

	public static final int cardZ = 120;

	public static final int cardA = GameScreen.toSeconds(1000);

	public static final int cardB = GameScreen.toSeconds(8000);

	public static final int cardC = GameScreen.toSeconds(700);

	public static final int[] slotSizes = { 10, 15, 20, };

	public static final int rowCount = 12;

	/**
	 * Multiplying before dividing gives 12 * 2 / 3 = 8 exactly, so rowOffsets is {0, 8}.
	 */
	public static final int[] rowOffsets = { 0, rowCount * 2 / 3, };

	public static final int[] columnWeights = { 3, 4, 5, };

	/**
	 * Each start is its weight times 14: 42, 56 and 70.
	 */
	public static final int[] columnStarts = { columnWeights[0] * 14, columnWeights[1] * 14, columnWeights[2] * 14, };

	public static final int[] columnSpans = { 5, 4, 3, };

	public static final int[] laneTable = { 7, 9, 3, 4, 13, 15, };

	/**
	 * 24 values in six runs of four.
	 */
	public static final int[] tileCoords = { 58, 79, 0, 15, 142, 79, 0, 17, 58, 107, 0, 18, 142, 107, 0, 21, 58, 135, 0, 20, 142, 135, 0, 23, };
	
	/**
	 * 39 rows of six values each.
	 */
	public static final int[][] stageTable = { { 0, 0, 0, 0, 0, 0, }, { 6, 0, 0, 0, 0, 0, }, { 8, 0, 0, 0, 0, 0, }, { 7, 0, 0, 0, 0, 0, }, { 9, 0, 0, 0, 0, 0, }, { 5, 0, 0, 0, 0, 0, }, { 1, 0, 0, 0, 0, 0, }, { 3, 0, 0, 0, 0, 0, }, { 1, 0, -1, 0, 0, 0, }, { 2, 0, -1, 0, 0, 1, }, { 2, 1, 1, 0, 0, 0, }, { 4, 0, -1, 0, 0, 0, }, { 5, 0, -1, 0, 0, 0, }, { 5, 9, 9, 0, 0, 0, }, { 6, 0, -1, 0, 0, 0, }, { 7, 0, -1, 1, 0, 0, }, { 7, 0, -1, 1, 0, 0, }, { 7, 0, -1, 0, 0, 0, }, { 7, 0, -1, 1, 0, 0, }, { 7, 0, -1, 1, 0, 0, }, { 6, 0, -1, 0, 1, 65542, }, { 6, 0, -1, 0, 1, 0, }, { 7, 0, -1, 0, 1, 65542, }, { 7, 0, -1, 0, 1, 0, }, { 5, 0, -1, 0, 1, 0, }, { 2, 0, -1, 0, 1, 2, }, { 1, 0, -1, 0, 1, 0, }, { 4, 0, -1, 0, 1, 0, }, { 3, 0, -1, 0, 0, 0, }, { 0, 0, -1, 0, 1, 4, }, { 8, 0, -1, 0, 0, 3, }, { 10, 0, -1, 1, 0, 5, }, { 8, 0, -1, 0, 1, 0, }, { 9, 0, -1, 0, 0, 3, }, { 11, 0, -1, 1, 0, 5, }, { 9, 0, -1, 0, 1, 0, }, { 4, 0, 0, 0, 0, 0, }, { 3, 0, 0, 0, 0, 0, }, { 5, 0, -1, 0, 0, 5, }, };
	
	/**
	 * The rows differ in length, seven and nine, so each row's own length has to be read.
	 */
	public static final int[][] menuIndexes = { { 1, 11, 13, 12, 10, 8, 9, }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, } };

	/**
	 * 14 entries, each made of eight lists holding one or two numbers.
	 */
	public static final int[][][] pathTable = { { { 0 }, { 7 }, { 1 }, { 2 }, { 5 }, { 4 }, { 3 }, { 6 } }, { { 0 }, { 7 }, { 1 }, { 2 }, { 5 }, { 4 }, { 3 }, { 8, 9 } }, { { 0 }, { 36 }, { 14, 15 }, { 30 }, { 5 }, { 33 }, { 17, 18 }, { 10 } }, { { 0 }, { 36 }, { 16 }, { 31 }, { 12 }, { 34 }, { 19 }, { 10 } }, { { 0 }, { 36 }, { 16 }, { 31 }, { 13 }, { 34 }, { 19 }, { 10 } }, { { 0 }, { 36 }, { 16 }, { 31 }, { 13 }, { 34 }, { 19 }, { 10 } }, { { 0 }, { 36 }, { 32 }, { 14, 15 }, { 13 }, { 17, 18 }, { 35 }, { 10 } }, { { 0 }, { 36 }, { 2 }, { 20 }, { 24 }, { 22 }, { 4 }, { 10 } }, { { 0 }, { 27, 28 }, { 2 }, { 1 }, { 5 }, { 3 }, { 4 }, { 25, 26 } }, { { 29 }, { 37 }, { 1 }, { 2 }, { 5 }, { 4 }, { 3 }, { 6 } }, { { 0 }, { 36 }, { 1 }, { 2 }, { 24 }, { 4 }, { 3 }, { 10 } }, { { 0 }, { 36 }, { 14, 16 }, { 2 }, { 5 }, { 4 }, { 17, 19 }, { 10 } }, { { 0 }, { 36 }, { 21 }, { 2 }, { 13 }, { 4 }, { 23 }, { 10 } }, { { 0 }, { 36 }, { 16 }, { 2 }, { 38 }, { 4 }, { 19 }, { 10 } } };

	public static final int timerE = GameScreen.toTicks(200);

	public static final int timerF = GameScreen.toSeconds(10000);

	/**
	 * Same value as scoreLimit.
	 */
	public static final int timerG = scoreLimit;
	
	public static final int[] fxColors = { 65280, 16773120, 16759296, 16740864, 16711680 };

	/**
	 * Both button tables hold four rows of four values.
	 */
	public static final int[][] buttonRects = { { 28, 1, 6, 3 }, { 28, 16, 6, 3 }, { 4, 1, 6, 3 }, { 4, 16, 6, 3 } };

	public static final int[][] buttonRects2 = { { 11, 1, 4, 2 }, { 11, 17, 4, 2 }, { 27, 1, 4, 2 }, { 27, 17, 4, 2 } };

	/**
	 * Rows of four bytes, grouped two, two, four and four.
	 */
	public static final byte[][][] bonusRects = { { { 31, 8, 10, 4 }, { 37, 5, 3, 10 } }, { { 1, 4, 3, 12 }, { 4, 6, 5, 8 } }, { { 9, 4, 6, 4 }, { 15, 4, 4, 2 }, { 17, 5, 4, 2 }, { 21, 6, 4, 2 } }, { { 9, 12, 6, 4 }, { 15, 14, 4, 2 }, { 17, 13, 4, 2 }, { 21, 12, 4, 2 } } };

	/**
	 * Rows of four bytes, grouped two, one, one and one.
	 */
	public static final byte[][][] hazardRects = { { { 2, 8, 5, 4 }, { 7, 6, 8, 8 } }, { { 25, 7, 9, 6 } }, { { 13, 11, 12, 4 } }, { { 13, 6, 12, 4 } } };

	/**
	 * bannerH and bannerI both take the screen width at initialization.
	 */
	public static final int bannerH = GameScreen.screenWidth;

	public static final int bannerI = GameScreen.screenWidth;

	/**
	 * Fixed offsets from screenHeight: a height of 220 gives hudTop 120 and hudBottom 160.
	 */
	public static final int hudTop = GameScreen.screenHeight - 70 - 30;

	public static final int hudBottom = GameScreen.screenHeight - 75 + 15;

	/**
	 * A quarter of unitSize, rounded down by the shift.
	 */
	public static final int rightInset = GameBase.unitSize >> 2;

	public static final int bigTimeM = GameBase.scale(2000);

	public static final int bigTimeN = GameBase.scale(19000);

	public static final int bigTimeO = GameBase.scale(18000);

	public static final int bigTimeP = GameScreen.toSeconds(3000);

	public static final int bigTimeQ = GameScreen.toSeconds(5);

	public static final int bigTimeR = GameScreen.toSeconds(320);

	public static final int bigTimeS = GameScreen.toSeconds(2000);

	public static final int speedT = GameScreen.toSeconds(300);

	public static final int speedU = GameScreen.toSeconds(400);

	public static final int speedV = GameScreen.toSeconds(800);

	/**
	 * stepsQ has three falling entries and stepsR seven.
	 */
	public static final int[] stepsQ = { 6, 4, 2, };

	public static final int[] stepsR = { 4, 3, 3, 3, 2, 2, 2, };

	/**
	 * Same scale-then-divide pattern as hudRatio, with 5.
	 */
	public static final int factorW = GameBase.scale(5) / 100;

	/**
	 * Folds to 192.
	 */
	public static final int factorX = 24 * 8;

	public static final int factorY = GameBase.scale(10);

	public static final int factorZ = GameBase.scale(3);

	public static final int factorAa = GameScreen.toSeconds(500);

	/**
	 * Times, in milliseconds like the frame time dt: how long a hit locks a car, how long an
	 * opponent swerves after one, the effect over the player's car and the wall sparks.
	 */
	public static final int actionTime = GameScreen.toSeconds(300);

	public static final int cooldownFrames = GameScreen.toSeconds(600);

	public static final int hitDuration = GameScreen.toSeconds(2000);

	public static final int hitSoundLength = GameScreen.toSeconds(400);

	/**
	 * Steering, in the angle unit of GameBase.sine (halfTurn is half a turn). steerMaxRate
	 * is halfTurn / pi: a curve of c a segment has a radius of steerMaxRate * 1024 / c.
	 */
	public static final int sensitivity = 300;

	public static final int steerBound = 300;

	public static final int steerMax = 600;

	public static final int steerMaxRate = 652;

	public static final int steerLimitBase = steerBound;

	public static final int amLimit = 400;

	/**
	 * Lateral of a car parked in the pit; how far behind the player the camera stands in the
	 * chase and the cockpit view.
	 */
	public static final int pitParkLateral = 900;

	public static final int chaseDistance = 700;

	public static final int cockpitDistance = 100;

	/**
	 * Rows of four for each car model: the car for GameScreen.loadCarData, unused, and the
	 * opponent sprite's animations driving straight and sliding.
	 */
	public static final int[] carData = { 0, 0, 0, 1 };

	/**
	 * Steering assist (fractions of unitScale): the start value, a step for each setup point of
	 * fuel and wing, less in the rain, and the share that goes with the fuel burnt. Each wing
	 * point costs gridStagger of the grip.
	 */
	public static final int startOffset = 512;

	public static final int laneWidth = 128;

	public static final int crashOffset = 128;

	public static final int speedFactor = 256;

	public static final int gridStagger = 51;

	/**
	 * The boost tank fills by the time spent braking for chargeTime after each brake; a boost
	 * lasts a third of boostTankFull and drains the tank at boostTankFull / 3 each boostDrainTime.
	 */
	public static final int boostTankFull = GameScreen.toSeconds(9000);

	public static final int boostDrainTime = GameScreen.toSeconds(3000);

	public static final int chargeTime = GameScreen.toSeconds(1500);

	/**
	 * New tyres add up to a quarter to the acceleration; below the low marks the tyre and fuel
	 * warnings show.
	 */
	public static final int staminaScale = -(GameBase.unitScale >> 2);

	public static final int staminaLow = GameBase.unitScale / 5;

	public static final int reserveLow = GameBase.unitScale / 5;

	/**
	 * Scale above which an opponent close to the player shows its sliding sprite.
	 */
	public static final int hotThreshold = 600;

	public static final int state = 0;
}
