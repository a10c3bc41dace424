/**
 * Holds shared screen-layout values, colors and fixed id tables used across the game's screens and
 * menus. The layout values are computed from GameScreen.screenWidth and screenHeight, and three of
 * them come from GameBase palette and font calls. All of these are computed once, when the
 * interface is first initialized. GameScreen's dimensions and GameBase's palette and font must
 * therefore be set up before any of these fields is first read, or the values freeze wrong.
 */
interface SoundConstants
{
	static final int[] colorIdList = { 223, 225, 222 };

	/**
	 * Scales a width of 130 on a 176-pixel-wide screen to the actual width, so a 352-pixel screen
	 * gives 260.
	 */
	static final int labelWidth = 130 * GameScreen.screenWidth / 176;
	static final int labelHeight = 140 * GameScreen.screenHeight / 204;
	static final int halfWidth = GameScreen.screenWidth >> 1;
	static final int rowHeight = GameScreen.screenHeight / 16;
	static final int centerX = GameScreen.screenWidth >> 1;
	static final int iconSize = 16 * GameScreen.screenWidth / 240;
	static final int fullWidth = GameScreen.screenWidth;
	/**
	 * Integer division rounds the height down to a multiple of 12, so a screen height of 205 gives
	 * 17 * 12 = 204.
	 */
	static final int textAreaHeight = GameScreen.screenHeight / 12 * 12;
	/**
	 * One twelfth of the screen height less one pixel, so 12 lines fit inside textAreaHeight, for
	 * example 204 / 12 - 1 = 16.
	 */
	static final int lineHeight = GameScreen.screenHeight / 12 - 1;
	static final int buttonHeight = 55 * GameScreen.screenHeight / 320;
	static final int menuOffset = buttonHeight + 77;
	/**
	 * Config.state is copied once at initialization, so later changes to Config.state do not reach
	 * itemCount, itemSpacing or itemTotal.
	 */
	static final int itemCount = Config.state;
	static final int itemSpacing = itemCount;
	static final int itemTotal = Config.state;

	static final int[] softKeyCodes = { 294, 295, 296, 297, 299, 303, 304, 305 };

	static final int midX = GameScreen.screenWidth >> 1;
	static final int width = GameScreen.screenWidth;
	/**
	 * Because width equals screenWidth, both halves cancel and the result is always 0.
	 */
	static final int leftOffset = ( GameScreen.screenWidth >> 1 ) - ( width >> 1 );
	static final int bottomRowY = GameScreen.screenHeight - 18 - 10 - 9;
	static final int bottomY = GameScreen.screenHeight - 18 - 5;
	static final int dialogX = GameScreen.screenWidth / 2;
	/**
	 * Resolved through GameBase once, at interface initialization, so a later palette change does
	 * not update this value.
	 */
	static final int textColor = GameBase.getPaletteColor( 127 );
	static final int dialogCenterX = GameScreen.screenWidth / 2;
	static final int highlightColor = GameBase.getPaletteColor( 232 );
	static final int backgroundColor = GameBase.getBackgroundColor( 67 );
	static final int iconOffsetX = highlightColor / 2;
	static final int rightX = GameScreen.screenWidth - 58 - 2;
	static final int cursorX = GameScreen.screenWidth >> 1;
	static final int fontHeight = GameBase.getFontHeight();

	static final int[] menuItemIds = { 25, 24, 28, 22, 23, 27, 26, 29, 30 };
	static final int[] sequenceTable = { 
		8, 10, 12, 14, 16, 18, 19, 21, 22, 23, 25, 26, 27, 28, 30, 31, 32, 33, 35, 37, 38, 40, 42, 44, 46, 47, 
		48, 49, 49, 52, 54, 56, 57, 58, 59, 60, 61, 62, 64, 66, 67, 70, 72, 74, 76, 78, 79, 81, 83, 84, 86, 87, 
		89, 90, 91, 92, 93, 94, 95, 96, 97, 98
	};

	static final int[] soundIdsA = { 143, 144, 151, 145, 146, 147, 148, 149 };
	static final int[] soundIdsB = { 143, 144, 151, 145, 154, 146, 147, 148, 149 };
	static final int[] labelIds = { 212, 210, 20 };
	static final int[] menuStates = { 1, 6, 3, 2, 7, 8 };
	static final int[] menuStatesExt = { 1, 6, 3, 2, 126, 7, 8 };
	static final int[] textIds = { 152, 153 };
	static final int[] stateCodes = { 400, 150 };
	static final int[] actionIds = { 31, 32, 210, 143, 144, 145, 33, 34, 35 };
	static final int[] focusIds = { 6, 14, 19 };
	/**
	 * Four rows of three ids each.
	 */
	static final int[][] buttonIds = { { 226, 227, 228 }, { 235, 236, 237 }, { 232, 233, 234 }, { 229, 230, 231 } };
	static final int[] optionIds = { 16, 17, 18 };
	static final int[] iconIds = { 171, 172, 173 };
	static final int[] hintIds = { 313, 314, 315 };
	static final int[] pairIds = { 3, 4 };
	static final int[] layoutCodes = { 15, 20, 20, 28, 13, 4, 12, 15, 20, 20, 28, 13, 13, 12, 15, 20, 20, 28, 13, 13, 12, 3, 0, 20, 13, 13, 6, 9 };
	static final int[] gameCodes = { 7, 9, 11, 13, 15, 17, 20, 24, 29, 34, 36, 39, 41, 43, 45, 50, 51, 53, 55, 63, 65, 68, 69, 71, 73, 75, 77, 80, 82, 85, 88 };
}
