/**
 * Interface constants set once when CameraState initializes: the init methods return fixed codes
 * or GameScreen.screenWidth, and the rest derive positions and a timeout from GameScreen and
 * GameBase values read at that moment.
 */
interface CameraState {
   public static final int valueA = initValueA();
   
   public static final int valueB = initValueB();
   
   public static final int valueC = initValueC();
   
   public static final int valueD = initValueD();
   

   /**
    * Works out to screenWidth - 49, so a width of 176 gives 127.
    */
   public static final int lastFrameIndex = 
      GameScreen.screenWidth - 48 - 1;
   /**
    * baseSpan / 4 is integer division, so a span of 100 puts midTop 25 past baseX and midBottom 25
    * before baseEnd.
    */
   public static final int midTop = 
      GameBase.baseX + GameBase.baseSpan / 4;
   public static final int midBottom = 
      GameBase.baseEnd - GameBase.baseSpan / 4;
   public static final int timeout = 
      GameScreen.toSeconds(2500);
   /**
    * The y of the car outline in the HUD, which RaceEntity.drawCarPart paints.
    */
   public static final int scrollY = GameScreen.screenHeight - 19;
   
   static int initValueA() {
      return 0x000000BF;
   }
   
   static int initValueB() {
      return 0x000000CE;
   }
   
   static int initValueC() {
      return 0x000000C1;
   }


   static int initValueD() {
      return GameScreen.screenWidth;
   }
}
