/*
 * Runs the whole game on one full-screen canvas whose state lives entirely in static fields. A
 * thread started by the constructor repaints at a fixed interval, and paint() both updates and
 * draws, dispatching on gameState. setGameState() frees what the old state held and prepares the
 * new one, and it writes gameState only at its end. Scene loading is split into numbered steps
 * that streamLoad() runs one call at a time, raising loadProgress until it reaches 100; the state
 * 2 paint then builds the hero and actors. Per frame, updateScene() rebuilds the update and draw
 * lists from the actors array that updateActors() and drawWorld() walk, and
 * saveScene()/loadScene() keep per-map changes in a Hashtable under packed integer keys.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Actor;
import unnamed.ActorBase;
import unnamed.AnimFrame;
import unnamed.AnimPlayer;
import unnamed.DialogMenu;
import unnamed.Enemy;
import unnamed.ErrorLog;
import unnamed.FlyerData;
import unnamed.FontRenderer;
import unnamed.GameData;
import unnamed.GameGraphics;
import unnamed.Hero;
import unnamed.KeyInput;
import unnamed.MapData;
import unnamed.MenuScreen;
import unnamed.MoverEntity;
import unnamed.Pickup;
import unnamed.PlayerAction;
import unnamed.ResourceLoader;
import unnamed.ScriptData;
import unnamed.SlotTable;
import unnamed.SoundManager;
import unnamed.SpriteSet;
import unnamed.TextDraw;
import unnamed.UiData;

/**
 * Every field is static, so all calls share one game state however many instances exist. The
 * constructor starts the frame thread, and the key and pointer callbacks feed KeyInput.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
   /**
    * Minimum length of a frame in milliseconds; run() yields until this much time has passed since
    * the frame began.
    */
   private static byte frameInterval = 60;
   private static byte sceneCount;
   /**
    * Byte offset of each scene's block in scenes.bin. It is read from config.bin with sceneCount +
    * 1 entries.
    */
   private static int[] sceneOffsets;
   private static short animationCount;
   public static short tileCount;
   private static short resourceCount;
   /**
    * For each scene, the ids of the animations it needs. streamLoad() uses them as indexes into
    * SpriteSet.sprites and the animation bitsets.
    */
   private static short[][] sceneActorIds;
   private static short baseCount;
   private static short[] baseIds;
   /**
    * Type code for each class id (actorInfo[0]). newActorByClass() picks the actor class from it,
    * updateScene() picks the list rules, and spawnActors() requires type 0 for scene row 0.
    */
   public static short[] baseTypes;
   private static byte[] baseFlagsA;
   /**
    * Bits 8, 32 and 64 mark scene rows that configure the scene (settings, secondary index, effect
    * index) rather than create actors.
    */
   public static byte[] baseFlagsB;
   private static byte[] baseFlagsC;
   private static short stringGroup;
   private static short sceneActorCount;
   /**
    * Strings of the string group loaded last by loadStrings(): group 0 at startup, the scene's
    * group after each scene load.
    */
   public static String[] strings;
   private static short dialogIconId;
   private static short publicIconId;
   public static short effectLayer;
   private static short[][] dialogIconPoses;
   /**
    * Shared pose state for drawIcon(). Consecutive icons drawn through it continue from one
    * another's pose.
    */
   private static short[] iconPose = new short[2];
   private static boolean running;
   /**
    * State that was current before the last setGameState() call; the trailer state returns to it
    * when it ends.
    */
   public static byte previousState;
   public static byte gameState;
   /**
    * Holds the requested state while setGameState() runs its leave and enter code; it is copied
    * into gameState only at the end.
    */
   private static byte nextState;
   /**
    * Frame counter for the current state. setGameState() sets it to 0, and the logo, play and
    * transition states count it up.
    */
   private static short stateTimer;
   private static byte previousScene;
   public static byte currentScene;
   private static boolean clearHeroFlag;
   private static long lastFrameTime = 0L;
   private static int frameDelta = 0;
   private static int heroSaveX;
   private static int heroSaveY;
   private static int heroSaveDirection;
   private static Image logoImage1;
   private static Image logoImage2;
   private static Image logoImage3;
   private static Image fadeImage;
   private static final String[] menuItems = new String[]{"新游戏", "继续游戏", "设置", "帮助", "关于", "退出"};
   private static byte menuIndex = 0;
   public static byte subState = -1;
   public static byte soundOption = 0;
   private static final String[] soundItems = new String[]{"音乐开启", "音乐关闭"};
   private static boolean menuScrollFlag = false;
   private static boolean introPlaying = true;
   private static byte shadeLevel = 120;
   public static byte targetScene;
   public static short heroPosX;
   public static short heroPosY;
   public static short heroPosDirection;
   private static byte loadMode;
   private static byte loadBackgroundIndex = 0;
   private static Image backgroundImage = null;
   /**
    * Rectangle as {x, y, width, height} for the loading hint text under the loading picture.
    */
   private static final short[] headerBox = new short[]{20, 165, 200, 150};
   public static AnimPlayer animPlayer;
   public static short dialogMode;
   public static short dialogActorId;
   public static short dialogTextIndex;
   private static ActorBase dialogActor;
   private static String dialogText;
   /**
    * Character range [dialogCursorStart, dialogCursorEnd) of dialogText on the current dialog
    * page. drawDialogText() pulls the end back to where the page fills.
    */
   private static int dialogSignCount;
   private static short[] dialogSigns;
   private static int dialogColor;
   private static int dialogColorSaved;
   private static int dialogCursorStart;
   private static int dialogCursorEnd;
   private static short[] dialogRect;
   /**
    * Number of icon signs (kind 1) in the current dialog text. It widens the speech bubble by 16
    * px per icon.
    */
   private static byte dialogIconCount = 18;
   private static byte dialogMaxLines = 0;
   private static boolean dialogDrawn = false;
   private static short dialogAlpha = 0;
   private static byte dialogFadeState = 0;
   private static byte dialogScrollState = 0;
   private static byte dialogTickCount = 0;
   /**
    * Pixels per frame for the camera move of state 9. A value of 0 or less is replaced by 5 when
    * the state starts.
    */
   public static int chaseSpeed;
   private static int chaseDx;
   private static int chaseDy;
   public static int targetX;
   public static int targetY;
   private static int chaseX;
   private static int chaseY;
   private static int chaseSteps;
   /**
    * Step number of scene loading. It runs from 0 to 100, streamLoad() advances it by one per
    * call, and the state 2 paint finishes the load when it reaches 100.
    */
   private static int loadProgress;
   public static short[][] sceneData = null;
   public static byte mapID = 0;
   public static byte secondaryIndex = 0;
   public static byte effectIndex = 0;
   public static byte specialIndex = -1;
   private static byte currentBgm = 0;
   public static Image bgImage = null;
   private static DataInputStream animStream;
   /**
    * Bitset with one bit per animation, 64 to a long. Animation id 70, for example, is bit 6 of
    * element 1.
    */
   private static long[] animLoadedBits;
   private static int[] animOffsets;
   private static short imageLoadIndex;
   /**
    * Bitset with one bit per image resource, set for the images used by the scene's animations.
    */
   private static long[] imageNeededBits;
   private static short lastImageIndex;
   /**
    * Byte length of the animation.bin header. It is counted on the first read and later skipped
    * instead of read again; imageDataPos does the same for the image offset table.
    */
   private static short animDataPos = 0;
   private static short imageDataPos = 0;
   private static int[] imageOffsets;
   public static int cameraX;
   public static int cameraY;
   /**
    * World rectangle shown on screen as {left, top, right, bottom}; worldBounds is the rectangle
    * twice as wide and tall around the same center.
    */
   public static short[] viewBounds = new short[4];
   public static short[] worldBounds = new short[4];
   private static boolean mapLoadedFlag = false;
   private static ActorBase focusActor;
   private static short focusActorId;
   public static int trailerIndex;
   public static int trailerFrame;
   public static int trailerTime;
   private static int trailerCount;
   private static short[] trailerLength;
   private static byte[] trailerActorCount;
   private static short[][] trailerActorIds;
   /**
    * Per trailer and per actor, the frame records, 9 bytes per frame, as read by loadTrailers().
    */
   public static byte[][][] trailerData;
   public static ActorBase trailerOwner;
   public static DialogMenu tipBox = null;
   /**
    * Index into updateList at which updateActors() resumes after an actor's update switched the
    * game to state 7, or -1 to start at 0.
    */
   private static int resumeIndex = -1;
   /**
    * Saved per-map changes. Each key is the decimal string of a packSaveKey() value, and each
    * value is the saved bytes.
    */
   private static Hashtable saveStore = new Hashtable();
   public static Hero hero;
   public static short[] heroData = null;
   private static short freeSlot;
   /**
    * Scene actors occupy the indexes below sceneActorCount, matching their row in sceneData; the
    * 50 slots above them hold actors added at run time. Index 0 is the hero.
    */
   public static ActorBase[] actors;
   public static short updateCount;
   /**
    * Indexes of the actors to update this frame, at most 120; renderList (60), sortedList (30) and
    * trailerActorList (120) are bounded the same way.
    */
   public static short[] updateList = new short[120];
   public static byte renderCount;
   public static short[] renderList = new short[60];
   private static byte sortedCount;
   private static short[] sortedList = new short[30];
   private static byte extraCount;
   private static short[] extraList = new short[10];
   private static byte trailerActorListCount;
   private static short[] trailerActorList = new short[120];
   private static SpriteSet[] resFiles;
   private static AnimFrame[] resImages;
   private static short[][] menuPoses = null;
   /**
    * One row per effect, as {remaining frames, param}. drawWorld() uses slot 0 for screen shake,
    * slot 1 for full-screen flashes and slot 2 for fades.
    */
   private static short[][] effectSlots = new short[5][2];
   private static short fadeType = 0;
   private static short fadeAlpha = 0;
   private static short fadeDelta = 0;
   private static boolean shakeFlip = false;
   private static short flashTick = 0;
   /**
    * Ring buffer of three on-screen messages. messageHead is the oldest and messageCount how many
    * are live; each shows for messageDuration frames.
    */
   private static String[] messageTexts = new String[3];
   private static short[] messageTimers = new short[3];
   private static byte messageDuration = 50;
   private static byte messageCount = 0;
   private static byte messageHead = 0;
   /**
    * Message prefixes, indexed by the type argument of addMessage().
    */
   private static String[] messageHeaders = new String[]{"\u83b7\u5f97\u91d1\u5e01x", "\u83b7\u5f97\u6e05\u6f84x", "\u83b7\u5f97\u6e5b\u84ddx",
         "\u83b7\u5f97\u95ea\u8000x", "\u83b7\u5f97:", "\u63a5\u5230\u4efb\u52a1:", "\u5b8c\u6210\u4efb\u52a1:",
         "\u63d0\u4ea4\u4efb\u52a1:"};
   public static String tipText = null;
   /**
    * Tip mode: -1 hidden, 1 timed (closes after about 30 play frames), 2 modal until a key is
    * pressed.
    */
   public static byte tipState = -1;
   private static byte tipTimer = 0;
   private static short[] tipRect = new short[4];
   /**
    * Tip texts, indexed by the textIndex of showTip().
    */
   public static final String[] errorMessages = new String[]{"\u8fd1\u671f\u65e0\u5b58\u6863,\u6216\u8005\u5df2\u5220\u9664",
         "\u5ba0\u7269\u5217\u8868\u5df2\u6ee1", "\u6ca1\u6709\u9b54\u7075\u6676\u7247",
         "\u63d0\u793a:\u91d1\u94b1\u4e0d\u8db3", "\u63d0\u793a:\u6676\u7247\u4e0d\u8db3",
         "\u63d0\u793a:\u6750\u6599\u4e0d\u8db3", "\u63d0\u793a:\u5236\u9020\u6210\u529f",
         "\u6b64\u7c7b\u7269\u54c1\u4e0d\u80fd\u4f7f\u7528",
         "\u5ba0\u7269\u88c5\u8f7d\u4e2d,\u8bf7\u7a0d\u5019...", "\u63d0\u793a:\u97f3\u4e50\u5df2\u5f00\u542f",
         "\u63d0\u793a:\u97f3\u4e50\u5df2\u5173\u95ed",
         "\u63d0\u793a:\u81ea\u52a8\u5403\u836f\u5df2\u5f00\u542f",
         "\u63d0\u793a:\u81ea\u52a8\u5403\u836f\u5df2\u5173\u95ed",
         "\u63d0\u793a:\u8bf7\u5148\u88c5\u5907\u5ba0\u7269\u3002",
         "\u63d0\u793a:\u5ba0\u7269\u6280\u80fd\u5df2\u6ee1\u6216\u8005\u5df2\u62e5\u6709\u6b64\u6280\u80fd\u3002",
         "\u63d0\u793a:\u606d\u559c\u4f60\uff0c\u5ba0\u7269\u6210\u529f\u5b66\u4e60\u4e86\u6280\u80fd\u3002"};
   private static String choiceTitle;
   private static String[] choiceItems;
   public static byte choiceIndex;
   private static int choiceCursor;

   static {
      // 50 effect animation slots. Each anims row is {animation id, pose, x, y, flags}, and each
      // positions row is that slot's pose state. drawWorld() treats an id of 0 or less as a free
      // slot.
      AnimPlayer player = new AnimPlayer();
      player.anims = new short[50][5];
      player.positions = new short[50][2];
      animPlayer = player;
   }

   /**
    * Negative ids are logged and nothing is drawn. All calls share iconPose as their pose state.
    */
   public static final void drawIcon(Graphics g, int iconID, short x, short y) {
      if (iconID < 0)
         ErrorLog.logError("drawPublicIcon() iconId < 0");
         else
         SpriteSet.sprites[publicIconId].drawPose(g, iconID, iconPose, x, y, false);
   }

   /**
    * Same as drawIcon(), but it passes pose 0 instead of the shared iconPose array, so it leaves
    * the shared pose state untouched.
    */
   public static final void drawIconNoFlip(Graphics g, int iconID, short x, short y) {
      if (iconID < 0)
         ErrorLog.logError("drawPublicIcon() iconId < 0");
         else
         SpriteSet.sprites[publicIconId].drawPoseDefault(g, iconID, 0, x, y, false);
   }

   /**
    * All three state fields start at -1, so the first setGameState() matches no leave case.
    * loadConfig() must run before MapData.init() and the loaders because it sizes
    * SpriteSet.sprites, SpriteSet.suits and MapData.tiles. The frame thread starts last, after the
    * logo state is set up.
    */
   public GameCanvas() {
      nextState = -1;
      gameState = -1;
      previousState = -1;
      GameData.init();
      ScriptData.init();
      ScriptData.reset();
      loadConfig();
      MapData.init();
      MenuScreen.init();
      ResourceLoader.init();
      GameGraphics.loadDigitImages();
      GameGraphics.loadBorderImages();
      FontRenderer.init();
      SaveManager.refreshSlots();
      setGameState((byte)0);
      new Thread(this).start();
   }

   /**
    * Each pass measures the time since the previous frame and adds it to GlobalData, polls the
    * keys, then repaints. serviceRepaints() blocks until paint() has run, so each frame's update
    * is complete before the wait. The wait yields until frameInterval ms after the frame began: if
    * paint takes 20 ms the loop waits about 40 ms more, and if it takes 80 ms it goes straight on.
    */
   public final void run() {
      running = true;
      lastFrameTime = System.currentTimeMillis();

      while (running) {
         long frameStart = System.currentTimeMillis();
         frameDelta = (int)(frameStart - lastFrameTime);
         GlobalData.addTime((byte)0, frameDelta);
         lastFrameTime = frameStart;
         long frameEnd = frameStart + frameInterval;
         KeyInput.update();
         this.repaint();
         this.serviceRepaints();

         while (frameEnd > System.currentTimeMillis()) {
            Thread.yield();
         }

         // running is cleared by exitGame() during paint; the MIDlet is destroyed once the current
         // frame has finished.
         if (!running) {
            CMIDlet.instance.notifyDestroyed();
         }
      }
   }

   /**
    * Acts as the per-frame update as well as the drawing. Each state case first applies input and
    * logic, which may switch state, and draws only if gameState still has the value the case began
    * with. A modal tip (state 2) replaces the whole frame, and the tutorial hint bar of tipBox is
    * drawn over every state.
    */
   public final void paint(Graphics g) {
      boolean tipOnly;
      int i;

      if (tipState >= 0 && tipText != null) {
         switch(tipState) {
            case 1:
               if (gameState == 3) {
                  // The timed tip counts only frames of play (state 3). The counter stops at 31,
                  // and at that value the next test hides the tip.
                  tipTimer = tipTimer <= 30 ? ++tipTimer : tipTimer;
               }

               if (tipTimer > 30) {
                  hideTip();
               }

               tipOnly = false;
               break;
            case 2:
               if (KeyInput.hasPressed()) {
                  // The key that closes a modal tip is cleared so the game logic does not also act
                  // on it.
                  KeyInput.reset();
                  hideTip();
               }

               tipOnly = true;
               break;
            default:
               tipOnly = true;
         }
      } else {
         tipOnly = false;
      }

      if (tipOnly) {
         drawTip(g);
         return;
      }

      // An exception in any state is printed and the frame ends, so the frame loop keeps running.
      try {
         switch(gameState) {
            case 0:
               // stateTimer is 1 on the first frame. Frames 1 to 14 show logo_1, frames up to 29
               // logo_2 and frames up to 44 logo_3; a missing image passes to the next condition.
               // After that the music prompt (13) starts, with subState -2 so the menu later opens
               // on its intro animation.
               if (++stateTimer < 15 && logoImage1 != null) {
                  fadeImage = logoImage1;
               } else if (stateTimer < 30 && logoImage2 != null) {
                  fadeImage = logoImage2;
               } else if (stateTimer < 45 && logoImage3 != null) {
                  fadeImage = logoImage3;
               } else {
                  setGameState((byte)13);
                  subState = -2;
               }

               if (gameState == 0) {
                  fillScreen(g, 16777215);
                  if (fadeImage != null) {
                     g.drawImage(fadeImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                  }
               }
               break;
            case 1:
               // Menu sub-screens: -2 intro, -1 main menu, 0 save slot choice, 2 sound, 3 help, 4
               // about, 5 exit confirmation.
               switch(subState) {
                  case -2:
                     // The intro can be skipped only after its animation has finished and
                     // introPlaying has been cleared.
                     if (!introPlaying && KeyInput.hasPressed()) {
                        subState = -1;
                     }
                     break;
                  case -1:
                     if (KeyInput.isPressed(20480)) {
                        switch(menuIndex) {
                           case 0:
                              // New game is refused while ResourceLoader.switchFlag is set and
                              // ResourceLoader.isEmulated() is true.
                              if (ResourceLoader.switchFlag && ResourceLoader.isEmulated()) {
                                 break;
                              }

                              subState = 0;
                              break;
                           case 1:
                              if (KeyInput.isPressed(20480)) {
                                 // Continue needs a used save and a loaded hero in savedSlot;
                                 // otherwise the modal tip with text 0 is shown.
                                 if (SaveManager.slotUsed && SaveManager.slots[SaveManager.savedSlot - 1] != null) {
                                    enterCharacter(SaveManager.savedSlot);
                                 } else {
                                    showTip((byte)2, (byte)0);
                                 }
                              }
                              break;
                           case 2:
                              soundOption = SoundManager.enabled ? (byte)0 : (byte)1;
                              subState = 2;
                              break;
                           case 3:
                              subState = 3;
                              break;
                           case 4:
                              subState = 4;
                              break;
                           case 5:
                              subState = 5;
                        }
                     } else if (KeyInput.isPressed(8192)) {
                        openUrl(ResourceLoader.helpTexts[1]);
                     } else if (KeyInput.isPressed(1)) {
                        // Adding the length before the modulo keeps the index non-negative: from 0
                        // it becomes -1 + 6 = 5, and 5 % 6 = 5.
                        menuIndex = (byte)(--menuIndex + menuItems.length);
                        menuIndex = (byte)(menuIndex % menuItems.length);
                        if (menuItems[menuIndex] == null) {
                           menuIndex = (byte)(--menuIndex % menuItems.length);
                        }

                        menuScrollFlag = true;
                        // Resetting the pose state restarts the highlight animation, and
                        // menuScrollFlag makes the draw code play the change pose first.
                        menuPoses[2][0] = 0;
                        menuPoses[2][1] = 0;
                     } else if (KeyInput.isPressed(2)) {
                        menuIndex = (byte)(++menuIndex % menuItems.length);
                        if (menuItems[menuIndex] == null) {
                           menuIndex = (byte)(++menuIndex % menuItems.length);
                        }

                        menuScrollFlag = true;
                        menuPoses[2][0] = 0;
                        menuPoses[2][1] = 0;
                     }
                     break;
                  case 0:
                     if (KeyInput.isPressed(1)) {
                        // Up picks slot 1 and down slot 2. Mask 16 deletes the chosen save if
                        // there is one. Confirming an empty slot clears the 127 script states and
                        // pending values and starts scene 0 with loadMode 0 (new hero); confirming
                        // a used slot loads its character.
                        SaveManager.selectedSlot = 1;
                     } else if (KeyInput.isPressed(2)) {
                        SaveManager.selectedSlot = 2;
                     } else if (KeyInput.isPressed(8192)) {
                        subState = -1;
                     } else if (KeyInput.isPressed(16) && SaveManager.slots[SaveManager.selectedSlot - 1] != null) {
                        SaveManager.deleteSlot(SaveManager.selectedSlot);
                     } else if (KeyInput.isPressed(20480)) {
                        if (SaveManager.slots[SaveManager.selectedSlot - 1] == null) {
                           for(i = 0; i < 127; ++i) {
                              ScriptData.states[i] = 0;
                           }

                           for(i = 0; i < 127; ++i) {
                              ScriptData.pending[i] = 0;
                           }

                           loadMode = 0;
                           enterScene((byte)0);
                        } else {
                           enterCharacter(SaveManager.selectedSlot);
                        }
                     }
                     break;
                  case 2:
                     if (KeyInput.isPressed(8192)) {
                        subState = -1;
                     } else {
                        // soundOption 0 is the "on" line and 1 the "off" line. Confirming "on"
                        // starts the current music if sound was off, and confirming "off" stops
                        // all sound if it was on; both return to the main menu.
                        switch(soundOption) {
                           case 0:
                              if (KeyInput.isPressed(2)) {
                                 soundOption = 1;
                              } else if (KeyInput.isPressed(20480)) {
                                 if (!SoundManager.enabled) {
                                    playMusic();
                                 }

                                 subState = -1;
                              }
                              break;
                           case 1:
                              if (KeyInput.isPressed(1)) {
                                 soundOption = 0;
                              } else if (KeyInput.isPressed(20480)) {
                                 if (SoundManager.enabled) {
                                    SoundManager.enabled = false;
                                    SoundManager.stopAll();
                                 }

                                 subState = -1;
                              }
                        }
                     }
                     break;
                  case 3:
                     if (KeyInput.isPressed(8192)) {
                        subState = -1;
                     }
                     break;
                  case 4:
                     if (KeyInput.isPressed(8192)) {
                        subState = -1;
                     }
                     break;
                  case 5:
                     if (KeyInput.isPressed(8192)) {
                        subState = -1;
                     } else if (KeyInput.isPressed(20480)) {
                        exitGame();
                     }
               }

               // Clearing the keys after the menu logic makes each press act once, even though the
               // same frame's draw follows.
               KeyInput.reset();
               if (1 == gameState) {
                  // The menu sprites use their own image set while drawn.
                  AnimFrame[] suitsBuffer = SpriteSet.suits;
                  short[] boxRect;
                  switch(subState) {
                     case -2:
                        SpriteSet.suits = resImages;
                        // The code treats a pose state of {0, 0} as the end of an animation: the
                        // intro ends, and introPlaying is cleared, when menuPoses[4] returns to
                        // it.
                        resFiles[0].drawPose(g, 0, menuPoses[0], 120, 160, false);
                        if (introPlaying) {
                           resFiles[0].drawPose(g, 16, menuPoses[4], 120, 160, false);
                           if (menuPoses[4][0] == 0 && menuPoses[4][1] == 0) {
                              introPlaying = false;
                           }
                        } else {
                           resFiles[0].drawPose(g, 17, menuPoses[4], 120, 160, false);
                           resFiles[0].drawPose(g, 2, menuPoses[2], 120, 160, false);
                        }
                        break;
                     case -1:
                        SpriteSet.suits = resImages;
                        resFiles[0].drawPose(g, 0, menuPoses[0], 120, 160, false);
                        resFiles[0].drawPose(g, 17, menuPoses[4], 120, 160, false);
                        resFiles[0].drawFrame(g, 1, 0, 120, 160, false);
                        g.drawImage(GameGraphics.shadeImage, 120, 160, 0);
                        // drawImage() with anchor 0 places the shade with its top-left at the
                        // screen center, and the mirrored copy ends at the same point, so the
                        // shade covers the lower half symmetrically.
                        g.drawRegion(GameGraphics.shadeImage, 0, 0, 120, 160, Sprite.TRANS_MIRROR, 120, 160, Graphics.TOP | Graphics.RIGHT);
                        if (menuScrollFlag) {
                           // Each menu item has two poses: (index << 1) + 3 plays once when the
                           // choice changes and (index << 1) + 4 holds after that. Item 2, for
                           // example, uses poses 7 and 8.
                           resFiles[0].drawPose(g, (menuIndex << 1) + 3, menuPoses[2], 120, 160, false);
                           if (menuPoses[2][0] == 0 && menuPoses[2][1] == 0) {
                              menuScrollFlag = false;
                           }
                        } else {
                           resFiles[0].drawPose(g, (menuIndex << 1) + 4, menuPoses[2], 120, 160, false);
                        }

                        TextDraw.drawText(g, "更多游戏", 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 16777215);
                        break;
                     case 0:
                        SpriteSet.suits = resImages;
                        resFiles[0].drawPose(g, 0, menuPoses[0], 120, 160, false);
                        GameGraphics.drawShadeOverlay(g);
                        boxRect = new short[]{48, 103, 145, 51};
                        // The highlight box moves 67 px per slot: slot 1 starts at y 103 and slot
                        // 2 at 170. The slot label rectangle is moved by the same 67 px below.
                        GameGraphics.fillRect(g, boxRect[0], boxRect[1] + 67 * (SaveManager.selectedSlot - 1), boxRect[2], boxRect[3], -1593835521);
                        GameGraphics.drawWrappedText(g, SaveManager.slotLabels[0], (short)12, boxRect, Graphics.TOP | Graphics.HCENTER, SaveManager.selectedSlot == 1 ? 2820724 : 16777215);
                        boxRect[1] += 67;
                        GameGraphics.drawWrappedText(g, SaveManager.slotLabels[1], (short)12, boxRect, Graphics.TOP | Graphics.HCENTER, SaveManager.selectedSlot == 2 ? 2820724 : 16777215);
                        resFiles[0].drawPose(g, 15, menuPoses[3], 120, 160, false);
                        break;
                     case 2:
                        fillScreen(g, 0);

                        for(i = 0; i < 2; ++i) {
                           TextDraw.drawText(g, soundItems[i], 120, 160 + i * 22, Graphics.TOP | Graphics.HCENTER, i == soundOption ? 16711680 : 16777215);
                        }

                        TextDraw.drawText(g, "确定", 0, 320, Graphics.BOTTOM | Graphics.LEFT, 16777215);
                        TextDraw.drawText(g, "返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 16777215);
                        break;
                     case 3:
                        fillScreen(g, 0);
                        boxRect = new short[]{10, 10, 220, 300};
                        GameGraphics.drawWrappedText(g, ResourceLoader.helpTexts[0], (short)0, boxRect, Graphics.TOP | Graphics.HCENTER, 16777215);
                        TextDraw.drawText(g, "返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 16777215);
                        break;
                     case 4:
                        fillScreen(g, 0);
                        boxRect = new short[]{10, 10, 220, 300};
                        GameGraphics.drawWrappedText(g, ResourceLoader.aboutTexts[0], (short)0, boxRect, Graphics.TOP | Graphics.HCENTER, 16777215);
                        TextDraw.drawText(g, "返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 16777215);
                        break;
                     case 5:
                        fillScreen(g, 0);
                        TextDraw.drawText(g, "确定退出游戏吗？", 120, 160, Graphics.BOTTOM | Graphics.HCENTER, 16777215);
                        TextDraw.drawText(g, "确定", 0, 320, Graphics.BOTTOM | Graphics.LEFT, 16777215);
                        TextDraw.drawText(g, "取消", 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 16777215);
                        break;
                     default:
                        break;
                  }

                  // Restores the scene image set swapped out for menu drawing, so sprites drawn
                  // after the menu use the game's images.
                  SpriteSet.suits = suitsBuffer;
               }
               break;
            case 2:
               // The loading thread raises loadProgress. Once it reaches 100 this frame finishes
               // the load: it replays the saved changes of the scene, prepares the hero according
               // to loadMode (0 new hero, 1 hero from a save slot, 2 scene change at the saved
               // entry point) and enters play.
               if (loadProgress >= 100) {
                  loadScene(currentScene);
                  switch(loadMode) {
                     case 0:
                        hero = null;
                        hero = new Hero();
                        hero.setAttributes(heroData);
                        hero.grantStartingGear();

                        // A new game resets the script states whose kind is not 0 and every slot
                        // count in SlotTable.
                        for(i = 0; i < ScriptData.states.length; ++i) {
                           if (ScriptData.kinds[i] != 0) {
                              ScriptData.states[i] = 0;
                           }
                        }

                        for(i = 0; i < SlotTable.slots.length; ++i) {
                           if (SlotTable.slots[i] != null) {
                              SlotTable.slots[i].count = 0;
                           }
                        }
                        break;
                     case 2:
                        hero.setPosition((short)heroSaveX, (short)heroSaveY);
                        hero.setDirection((short)heroSaveDirection);
                  }

                  // Switching to play first also clears the keys, so input held during loading is
                  // dropped.
                  setGameState((byte)3);
                  // The hero always takes index 0, replacing any actor spawnActors() built for
                  // scene row 0.
                  actors[0] = hero;
                  hero.setState((short)0);
                  hero.damageTexts.removeAllElements();
                  // The scene settings row decides whether the hero carries flag 4096. A hero
                  // restored from a save (loadMode 1) keeps its saved flag.
                  if (loadMode != 1) {
                     if (clearHeroFlag) {
                        hero.clearFlag(4096);
                     } else {
                        hero.setFlag(4096);
                     }
                  }

                  // Script entries of kind 2 start again each time a scene is entered.
                  for(i = 0; i < 127; ++i) {
                     if (ScriptData.kinds[i] == 2) {
                        ScriptData.states[i] = 0;
                     }
                  }

                  resetEffects();
                  KeyInput.reset();
                  // The camera follows the scene's focus actor when it exists and does not carry
                  // flag 256, and the hero otherwise.
                  if (focusActorId != -1 && actors[focusActorId] != null && !actors[focusActorId].hasFlag(256)) {
                     setFocus(actors[focusActorId]);
                  } else {
                     setFocus(hero);
                  }

                  // The camera is placed before updateScene() because that method tests actors
                  // against viewBounds, which setCamera() fills.
                  cameraFollow();
                  messageCount = 0;
                  resetEffects();
                  updateScene();
                  // The active pet starts at the hero's position and takes one of the extra actor
                  // slots.
                  if (hero.activePet != null) {
                     hero.activePet.setPosition(hero.attributes[8], hero.attributes[9]);
                     addActor(hero.activePet);
                  }

                  if (SoundManager.enabled) {
                     playMusic();
                  }
               }

               if (2 == gameState) {
                  fillScreen(g, 0);
                  g.drawImage(backgroundImage, 120, 15, Graphics.TOP | Graphics.HCENTER);
                  GameGraphics.drawWrappedText(g, ResourceLoader.helpTexts[loadBackgroundIndex + 2], (short)0, headerBox, Graphics.TOP | Graphics.HCENTER, 16777215);
                  // Shows the loading progress as a percentage in the bottom-right corner, e.g.
                  // "42%".
                  TextDraw.drawText(g, new StringBuffer().append(loadProgress).append("%").toString(), 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 16777215);
               }
               break;
            case 3:
               ++stateTimer;
               // Play order: rebuild the lists, add back trailer actors that fell out of them, run
               // animation and logic (mode 3), then recenter the camera. A trailer started by an
               // actor's update switches to state 6 for the next frame.
               updateScene();
               resumeTrailerActors();
               updateActors((byte)3);
               cameraFollow();
               if (trailerIndex >= 0) {
                  setGameState((byte)6);
               }

               if (hero.hasFlag(256)) {
               }

               if (3 == gameState) {
                  drawWorld(g);
                  MenuScreen.paintHud(g);
                  drawMessages(g);
                  drawTip(g);
               }
               break;
            case 4:
               // Any key on the game over screen returns to the menu.
               if (KeyInput.isPressed(8192) || KeyInput.hasPressed()) {
                  setGameState((byte)1);
               }

               if (4 == gameState) {
                  fillScreen(g, 0);
                  g.setColor(16777215);
                  g.drawString("游戏结束", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
               }
               break;
            case 5:
               if (KeyInput.hasPressed()) {
                  setGameState((byte)1);
               }

               if (5 == gameState) {
                  fillScreen(g, 0);
                  g.setColor(16777215);
                  g.drawString("恭喜通关", 120, (320 - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
               }
               break;
            case 6:
               // Trailer playback only animates actors (mode 2), and tracked actors follow their
               // trailer data inside updateActors(). trailerTime grows by 3 per frame.
               updateScene();
               resumeTrailerActors();
               updateActors((byte)2);
               trailerTime += 3;
               // trailerFrame starts at 0, so a trailer 40 frames long returns to the previous
               // state on its 40th frame.
               if (++trailerFrame >= trailerLength[trailerIndex]) {
                  setGameState(previousState);
               } else {
                  cameraFollow();
               }

               MapData.invalidate();
               MapData.invalidate();
               if (6 == gameState) {
                  drawWorld(g);
               }
               break;
            case 7:
               // Script execution. ScriptData.update() may switch to the dialog, choice, camera
               // move or other states, and each of those returns to state 7 when it finishes.
               ScriptData.update();
               if (7 == gameState) {
                  ScriptData.draw(g);
               }
               break;
            case 8:
               updateActors((byte)2);
               // Input is ignored until the dialog frame has finished opening and dialogDrawn is
               // set.
               if (dialogDrawn) {
                  switch(dialogMode) {
                     case 2:
                        // In paged mode 2, mask 16392 either ends the dialog when the whole text
                        // has been shown, or starts the next page at the old end, with the colour
                        // left by the previous page. Mask 8192 ends the dialog at once.
                        if (KeyInput.isPressed(16392)) {
                           if (dialogCursorEnd == dialogText.length()) {
                              setGameState((byte)7);
                           } else {
                              dialogCursorStart = dialogCursorEnd;
                              dialogCursorEnd = dialogText.length();
                              dialogColor = dialogColorSaved;
                           }

                           KeyInput.reset();
                        } else if (KeyInput.isPressed(8192)) {
                           setGameState((byte)7);
                        }
                        break;
                     case 3:
                        // A key press while the line is still fading in jumps to full alpha and
                        // starts the fade out.
                        if (KeyInput.isPressed(16384) && dialogFadeState == 0) {
                           dialogAlpha = 255;
                           dialogFadeState = 1;
                        }
                        break;
                     case 4:
                        break;
                     default:
                        if (KeyInput.isPressed(16384)) {
                           if (dialogCursorEnd == dialogText.length()) {
                              setGameState((byte)7);
                           } else {
                              dialogCursorStart = dialogCursorEnd;
                              dialogCursorEnd = dialogText.length();
                              dialogColor = dialogColorSaved;
                           }

                           KeyInput.reset();
                        }
                  }
               }

               if (8 == gameState) {
                  drawWorld(g);
                  switch(dialogMode) {
                     case 0:
                        // Modes 0 and 1 draw their text only once the frame's opening animation
                        // reports that it is complete.
                        if (GameGraphics.expandNoteFrame(g, dialogRect, -1056968771)) {
                           drawDialogText(g, 2, dialogRect);
                           dialogDrawn = true;
                        }
                        break;
                     case 1:
                        if (GameGraphics.expandFrame(g, dialogRect, -1056968771)) {
                           drawDialogText(g, 2, dialogRect);
                           dialogDrawn = true;
                        }
                        break;
                     case 2:
                        UiData.drawAll(g, (short)24);
                        drawDialogText(g, dialogMaxLines, dialogRect);
                        // A marker is drawn while dialogCursorEnd is still short of the end of the
                        // text, i.e. while more pages remain.
                        if (dialogCursorEnd < dialogText.length()) {
                           UiData.drawFrameCentered(g, (short)24, 4);
                        }
                        break;
                     case 3:
                        dialogDrawn = true;
                        // Alpha rises by 15 per frame to 255 (17 frames) and then falls by 15 to
                        // 0, when script control resumes. The break skips drawing on that last
                        // frame.
                        if (dialogFadeState == 0) {
                           if ((dialogAlpha += 15) >= 255) {
                              dialogAlpha = 255;
                              dialogFadeState = 1;
                           }
                        } else if (dialogFadeState == 1 && (dialogAlpha -= 15) <= 0) {
                           dialogAlpha = 0;
                           setGameState((byte)7);
                           break;
                        }

                        // The bar behind the line is black with half the text's alpha: at alpha
                        // 255 the bar alpha is 127.
                        GameGraphics.fillRect(g, 0, dialogRect[1], 240, 16, dialogAlpha / 2 << 24);
                        drawDialogText(g, 2, dialogRect);
                        break;
                     case 4:
                        MenuScreen.paintHud(g);
                        // The panel slides in. Once it is shown, 21 more frames pass before it
                        // slides out, and script control resumes when the slide out completes.
                        if (dialogScrollState == 0) {
                           if (GameGraphics.slidePanel(g, dialogText, dialogRect, -2013265920, dialogScrollState)) {
                              dialogDrawn = true;
                              ++dialogTickCount;
                           }

                           if (dialogTickCount > 20) {
                              dialogTickCount = 0;
                              dialogScrollState = 1;
                           }
                        } else if (GameGraphics.slidePanel(g, dialogText, dialogRect, -2013265920, dialogScrollState)) {
                           setGameState((byte)7);
                        }
                  }
               }
               break;
            case 9:
               // The camera center moves by (chaseDx, chaseDy) each frame for chaseSteps frames
               // while actors only animate; script control resumes when the steps run out.
               if (chaseSteps == 0) {
                  setGameState((byte)7);
               } else {
                  --chaseSteps;
                  chaseX += chaseDx;
                  chaseY += chaseDy;
                  setCamera(chaseX, chaseY);
                  updateScene();
                  MapData.invalidate();
                  updateActors((byte)2);
               }

               if (9 == gameState) {
                  drawWorld(g);
               }
               break;
            case 10:
               MenuScreen.update();
               if (10 == gameState) {
                  MenuScreen.paint(g);
               }
               break;
            case 11:
               if (11 == gameState) {
                  // Scene transition. The first frame draws the world and builds the shade image,
                  // and the frames where the post-increment gives 2, 4 and 6 draw the shade over
                  // it. At 8 the screen goes black, the current scene's changes are saved, and the
                  // target scene loads with loadMode 2 at the entry point in heroPosX and
                  // heroPosY.
                  if (stateTimer++ == 0) {
                     drawWorld(g);
                     GameGraphics.buildShadeImage((byte)2, shadeLevel);
                  } else if (stateTimer >= 8) {
                     fillScreen(g, 0);
                     byte nextScene = targetScene;
                     heroSaveX = heroPosX;
                     heroSaveY = heroPosY;
                     heroSaveDirection = heroPosDirection;
                     saveScene(currentScene);
                     loadMode = 2;
                     enterScene(nextScene);
                  } else if (stateTimer % 2 == 0) {
                     GameGraphics.drawShadeOverlay(g);
                  }
               }
               break;
            case 12:
               // The choice cursor wraps: up from 0 goes to the last item and down from the last
               // item to 0.
               if (KeyInput.isPressed(1)) {
                  if (--choiceCursor == -1) {
                     choiceCursor = choiceItems.length - 1;
                  }
               } else if (KeyInput.isPressed(2) && ++choiceCursor == choiceItems.length) {
                  choiceCursor = 0;
               }

               if (KeyInput.isPressed(8)) {
                  if (dialogCursorEnd == choiceTitle.length()) {
                     dialogCursorStart = 0;
                     dialogCursorEnd = choiceTitle.length();
                  } else {
                     dialogCursorStart = dialogCursorEnd;
                     dialogCursorEnd = choiceTitle.length();
                  }
               }

               // The chosen index is stored for the script under choiceIndex before script control
               // resumes.
               if (KeyInput.isPressed(16384)) {
                  ScriptData.choiceResults[choiceIndex] = choiceCursor;
                  setGameState((byte)7);
               }

               KeyInput.reset();
               if (12 == gameState) {
                  drawWorld(g);
                  if (GameGraphics.expandFrame(g, dialogRect, -1056968771)) {
                     drawChoices(g, dialogRect);
                  }
               }
               break;
            case 13:
               // Music prompt: mask 4096 enables sound and starts the first music track, mask 8192
               // disables sound; both continue to the main menu.
               if (KeyInput.isPressed(4096)) {
                  SoundManager.enabled = true;
                  SoundManager.play(SoundManager.musicStart, -1);
                  setGameState((byte)1);
               } else if (KeyInput.isPressed(8192)) {
                  SoundManager.enabled = false;
                  setGameState((byte)1);
               }

               if (13 == gameState) {
                  fillScreen(g, 0);
                  if (fadeImage != null) {
                     g.drawRegion(fadeImage, 0, 0, 43, 43, Sprite.TRANS_NONE, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                     g.drawRegion(fadeImage, 0, 43, 85, 15, Sprite.TRANS_NONE, 120, 190, Graphics.VCENTER | Graphics.HCENTER);
                     g.drawRegion(fadeImage, 43, 27, 15, 15, Sprite.TRANS_NONE, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                     g.drawRegion(fadeImage, 58, 27, 15, 15, Sprite.TRANS_NONE, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
                  }
               }
               break;
            default:
               ErrorLog.logError(new StringBuffer().append("undefined game state: gameState=").append(gameState).toString());
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Tutorial hint overlay, drawn over every state. Each optionRows row holds {string index,
      // key mask still required}; keyPressed() clears mask bits and moves step on once a row's
      // mask is empty. After the last row, the string in attributes[18] (if above 0) shows for 16
      // frames, then the hint ends and script control resumes.
      if (tipBox != null) {
         DialogMenu menu = tipBox;
         short[] barRect = new short[]{0, 37, 240, 22};
         GameGraphics.fillRect(g, barRect[0], barRect[1], barRect[2], barRect[3], -1409286144);
         if (menu.step < menu.optionRows.length) {
            String text = strings[menu.optionRows[menu.step][0]];
            // Text width is estimated at 12 px per character.
            int textWidth = text.length() * 12;
            if (textWidth > barRect[2]) {
               // Long hints scroll through the bar.
               if ((menu.tick += 2) > textWidth + (barRect[2] >> 1)) {
                  // With a 240 px bar and a 25-character hint (300 px), tick rises by 2 per frame
                  // and wraps to -120 once it passes 420. The text starts at x = 120 - tick, so it
                  // scrolls from the center to past the left edge.
                  menu.tick = (short)(0 - (barRect[2] >> 1));
               }

               GameGraphics.drawTextAt(g, text, (short)(0 - menu.tick + (barRect[2] >> 1)), barRect, Graphics.VCENTER | Graphics.LEFT, 16777215);
            } else {
               // Short hints blink.
               if (menu.tick++ >= 10) {
                  menu.tick = 0;
               }

               GameGraphics.drawTextAt(g, text, (short)0, barRect, Graphics.VCENTER | Graphics.HCENTER, menu.tick >= 5 ? -1 : 3143407);
            }

            return;
         }

         if (menu.tick++ <= 15 && menu.attributes[18] > 0) {
            TextDraw.drawText(g, strings[menu.attributes[18]], 120, 275, Graphics.TOP | Graphics.HCENTER, -1);
            return;
         }

         menu.finish();
         tipBox = null;
         setGameState((byte)7);
      }
   }

   protected final void hideNotify() {
   }

   protected final void showNotify() {
   }

   /**
    * Negative key codes are folded to positive before mapping to a mask. While a hint is active,
    * keys reach the game only once all steps are done, when attributes[16] is 0, or when they are
    * in the current step's required mask; each required key clears its bit, and an empty mask
    * advances the step and restarts the hint's tick. Without a hint, the new held-key set is also
    * queued.
    */
   protected final void keyPressed(int keyCode) {
      keyCode = Math.abs(keyCode);
      int key = KeyInput.keyToMask(keyCode);
      if (tipBox != null) {
         DialogMenu menu = tipBox;
         if (menu.step >= menu.optionRows.length || menu.attributes[16] == 0) {
            KeyInput.currentKeys |= key;
         }

         if (menu.step < menu.optionRows.length && (key & menu.optionRows[menu.step][1]) != 0) {
            KeyInput.currentKeys |= key;
            menu.optionRows[menu.step][1] &= ~key;
            if (menu.optionRows[menu.step][1] == 0) {
               ++menu.step;
            }

            menu.tick = 0;
         }
      } else {
         KeyInput.enqueueKey(KeyInput.currentKeys |= key);
      }
   }

   /**
    * Removes the key's bit from the held set and queues the resulting state.
    */
   protected final void keyReleased(int keyCode) {
      keyCode = Math.abs(keyCode);
      KeyInput.enqueueKey(KeyInput.currentKeys &= ~KeyInput.keyToMask(keyCode));
   }

   public final void pointerPressed(int x, int y) {
      PointerHandler.handlePointer(x, y);
   }

   public final void pointerReleased(int x, int y) {
      // Releasing the pointer clears all key state, including keys set by PointerHandler.
      KeyInput.reset();
   }

   /**
    * Loads both save records of the slot and takes the hero from it. loadMode 1 makes the state 2
    * paint keep that hero instead of building a new one.
    */
   private static void enterCharacter(byte slotId) {
      // A later save (system tab) goes back to this slot.
      SaveManager.selectedSlot = slotId;
      SaveManager.load("ARMS_SEN", slotId);
      SaveManager.load("ARMS_ROL", slotId);
      hero = SaveManager.slots[slotId - 1];
      loadMode = 1;
      setGameState((byte)2);
   }

   /**
    * previousScene lets the first load step tell a scene change from a start out of the menu when
    * it decides which animations to release.
    */
   private static void enterScene(byte sceneId) {
      previousScene = currentScene;
      currentScene = sceneId;
      setGameState((byte)2);
   }

   public static void fillScreen(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, 240, 320);
   }

   /**
    * Draw order: shake offset, map, actors of renderList, pickups of sortedList, screen flash and
    * fade over them, ambient effects, then the effect animations on top.
    */
   public static void drawWorld(Graphics g) {
      int i;
      if (effectSlots[0][0] > 0) {
         // Shake alternates cameraY by plus and minus the slot's param each frame; with param 3
         // the view moves down 3, then back up 3. The frame count drops by one per drawn frame.
         cameraY += shakeFlip ? -effectSlots[0][1] : effectSlots[0][1];
         shakeFlip = !shakeFlip;
         if (effectSlots[0][0] > 0) {
            --effectSlots[0][0];
         } else {
            clearEffect(0);
         }
      }

      MapData.draw(g, cameraX, cameraY);

      ActorBase actor;
      // renderList is kept in descending y, so walking it backwards draws from the smallest y
      // upwards and actors lower on the screen overlap those above them.
      for(i = renderCount - 1; i >= 0; --i) {
         (actor = actors[renderList[i]]).paint(g, actor.attributes[8] - cameraX, actor.attributes[9] - cameraY);
      }

      for(i = sortedCount - 1; i >= 0; --i) {
         (actor = actors[sortedList[i]]).paint(g, actor.attributes[8] - cameraX, actor.attributes[9] - cameraY);
      }

      // Slot 1 fills the screen according to its param; params 4 and 5 alternate colours every
      // frame through flashTick.
      if (effectSlots[1][0] > 0) {
         switch(effectSlots[1][1]) {
            case 1:
               fillScreen(g, 0);
               break;
            case 2:
               fillScreen(g, 16777215);
               break;
            case 3:
               fillScreen(g, 16711680);
               break;
            case 4:
               fillScreen(g, (flashTick & 1) == 0 ? 16711680 : 0);
               break;
            case 5:
               if ((flashTick & 1) == 0) {
                  fillScreen(g, 16777215);
               } else {
                  fillScreen(g, 0);
               }
         }

         if (effectSlots[1][0] > 0) {
            --effectSlots[1][0];
            ++flashTick;
         } else {
            clearEffect(1);
         }
      }

      // At full alpha the screen is a solid colour: black for param 1, white otherwise. Otherwise
      // an overlay with the current alpha is drawn, and alpha moves by fadeDelta toward 255 (type
      // 0) or toward 0 (type 1); reaching the end clears the slot's frame count.
      if (fadeAlpha == 255) {
         fillScreen(g, effectSlots[2][1] == 1 ? 0 : 16777215);
      } else if (effectSlots[2][0] > 0) {
         switch(effectSlots[2][1]) {
            case 1:
               GameGraphics.fillRect(g, 0, 0, 240, 320, fadeAlpha << 24);
               break;
            case 2:
               GameGraphics.fillRect(g, 0, 0, 240, 320, fadeAlpha << 24 | 16777215);
         }

         switch(fadeType) {
            case 0:
               if ((fadeAlpha += fadeDelta) >= 255) {
                  fadeAlpha = 255;
                  effectSlots[2][0] = 0;
               }
               break;
            case 1:
               if ((fadeAlpha -= fadeDelta) <= 0) {
                  fadeAlpha = 0;
                  effectSlots[2][0] = 0;
               }
         }
      }

      AmbientEffects.render(g);
      AnimPlayer p = animPlayer;

      for(byte index = 0; index < p.anims.length; ++index) {
         if (p.anims[index][0] > 0) {
            short[] anim = p.anims[index];
            SpriteSet effectInstance;
            if ((effectInstance = SpriteSet.sprites[anim[0]]) == null) {
               ErrorLog.logError(new StringBuffer().append("AniPlayer >> 动画没有载入！animationID = ").append(anim[0]).toString());
            } else {
               // Bit 4 draws in world coordinates, bit 2 mirrors, bit 1 loops.
               if ((anim[4] & 4) != 0) {
                  effectInstance.drawPose(g, anim[1], p.positions[index], anim[2] - cameraX, anim[3] - cameraY, (anim[4] & 2) != 0);
               } else {
                  effectInstance.drawPose(g, anim[1], p.positions[index], anim[2], anim[3], (anim[4] & 2) != 0);
               }

               // A non-looping effect frees its slot when its pose state returns to {0, 0}.
               if ((anim[4] & 1) == 0 && p.positions[index][0] == 0 && p.positions[index][1] == 0) {
                  if (index >= 0 && index < p.anims.length) {
                     p.anims[index][0] = -1;
                     p.anims[index][4] = 0;
                     p.positions[index][0] = 0;
                     p.positions[index][1] = 0;
                  }
               }
            }
         }
      }

   }

   /**
    * Releases the map and clears running, so run() destroys the MIDlet after the current frame;
    * the link in helpTexts[1] is opened first.
    */
   protected static void exitGame() {
      MapData.release();
      running = false;
      openUrl(ResourceLoader.helpTexts[1]);
   }

   /**
    * Nothing happens for a null or empty link. The short sleeps around platformRequest() are part
    * of the call sequence, and keys are cleared afterwards so the press that opened the link does
    * not act again.
    */
   private static void openUrl(String uri) {
      if (uri != null && !"".equals(uri)) {
         try {
            Thread.sleep(200L);
            CMIDlet.instance.platformRequest(uri);
            Thread.sleep(200L);
         } catch (Exception e) {
            e.printStackTrace();
         }

         KeyInput.reset();
      }
   }

   /**
    * Runs in two phases: first the leave code of the old state, which is also recorded in
    * previousState, then the enter code of the new one. gameState changes only at the very end, so
    * enter code that reads gameState still sees the old state.
    */
   public static void setGameState(byte newState) {
      stateTimer = 0;
      int index;
      switch(previousState = gameState) {
         case 0:
            logoImage1 = null;
            logoImage2 = null;
            logoImage3 = null;
            fadeImage = null;
            break;
         case 1:
            // Leaving the menu frees the menu's images, its sprite file and its pose states.
            for(byte suit = 0; suit < resFiles[0].suitIds.length; ++suit) {
               resImages[resFiles[0].suitIds[suit]].release();
               resImages[resFiles[0].suitIds[suit]] = null;
            }

            resFiles[0].releaseData();
            resFiles[0] = null;
            menuPoses = null;
            subState = -1;
            break;
         case 2:
            backgroundImage = null;
            break;
         case 3:
            KeyInput.reset();
            break;
         // Leaving a trailer gives its owner flag 256 and clears flags 8 and 16, so updateScene()
         // no longer lists it; trailerOwner must be set when state 6 ends. The hero is also
         // stopped if it had a track.
         case 6:
            trailerActorListCount = 0;
            trailerIndex = -1;
            trailerFrame = -1;
            trailerOwner.setFlag(256);
            trailerOwner.clearFlag(8);
            trailerOwner.clearFlag(16);
            trailerOwner = null;
            if (hero.trackIndex >= 0) {
               hero.setState((short)0);
            }
            break;
         case 8:
            if (dialogActor != null) {
               dialogActor = null;
            }

            dialogText = null;
            dialogSignCount = 0;
            dialogSigns = null;
            GameGraphics.animStep = 1;
            dialogDrawn = false;
            break;
         case 10:
            MenuScreen.close();
            break;
         case 12:
            choiceTitle = null;
            choiceItems = null;
            dialogRect = null;
            GameGraphics.animStep = 0;
            break;
         case 13:
            fadeImage = null;
      }

      nextState = newState;
      switch(newState) {
         case 0:
            logoImage1 = GameGraphics.loadImage("logo_1");
            logoImage2 = GameGraphics.loadImage("logo_2");
            logoImage3 = GameGraphics.loadImage("logo_3");
            break;
         case 1:
            // Entering the menu tears down the whole game: saved scene changes, hero, sprites,
            // images, actors, script data, strings and trailers. The cursor starts on Continue
            // when a save exists, and menu resource 0 is loaded.
            currentScene = -1;
            previousScene = -1;
            saveStore.clear();
            KeyInput.reset();
            hero = null;
            focusActor = null;
            if (SpriteSet.sprites != null) {
               for(index = SpriteSet.sprites.length - 1; index >= 0; --index) {
                  if (SpriteSet.sprites[index] != null) {
                     SpriteSet.sprites[index].releaseData();
                     SpriteSet.sprites[index] = null;
                  }
               }
            }

            for(index = 0; index < resourceCount && SpriteSet.suits != null; ++index) {
               if (SpriteSet.suits[index] != null) {
                  SpriteSet.suits[index].release();
                  SpriteSet.suits[index] = null;
               }
            }

            if (actors != null) {
               for(index = actors.length - 1; index >= 0; --index) {
                  actors[index] = null;
               }

               actors = null;
            }

            ScriptData.scriptCodes = null;
            ScriptData.scriptInfos = null;
            ScriptData.texts = null;
            strings = null;
            trailerLength = null;
            trailerActorCount = null;
            trailerActorIds = null;
            trailerData = null;
            trailerOwner = null;
            menuIndex = SaveManager.slotUsed ? (byte)1 : (byte)0;
            GameGraphics.buildShadeImage((byte)3, (byte)1);
            currentBgm = 0;
            loadResources(new short[]{0});
            menuPoses = new short[5][2];
            break;
         case 2:
            if (SoundManager.enabled) {
               SoundManager.stopAll();
            }

            // Even scenes use loading image g1 and helpTexts[2]; odd scenes use g2 and
            // helpTexts[3].
            loadBackgroundIndex = (byte)(currentScene & 1);
            loadProgress = 0;
            stateTimer = 0;
            // Loads picture "g1" or "g2". Loading itself runs off the paint thread; the state 2
            // paint shows progress until loadProgress reaches 100.
            backgroundImage = GameGraphics.loadImage(new StringBuffer().append("g").append(loadBackgroundIndex + 1).toString());
            new LoadingThread().start();
            break;
         case 3:
            KeyInput.reset();
            break;
         case 6:
            initTrailer();
            break;
         case 8:
            // The speaker is looked up and the sign table of the text is taken; signs are triples,
            // so a table of 12 shorts holds 4 signs. A moving speaker turns to face the hero, and
            // the hero stops unless it carries flag 1024.
            dialogActor = getActor(dialogActorId);
            dialogText = ScriptData.texts[dialogTextIndex];
            dialogSignCount = (dialogSigns = ScriptData.signTable[dialogTextIndex]).length / 3;
            dialogIconCount = 0;

            for(byte i = 0; i < dialogSignCount; ++i) {
               if (dialogSigns[i * 3 + 1] == 1) {
                  ++dialogIconCount;
               }
            }

            if (ScriptData.scriptActor instanceof MoverEntity) {
               ScriptData.scriptActor.setDirection(ScriptData.scriptActor.directionTo(hero));
            }

            if (!hero.hasFlag(1024)) {
               hero.setState((short)0);
            }

            dialogCursorStart = 0;
            dialogCursorEnd = dialogText.length();
            dialogColor = 2820724;
            // Dialog modes: 0 bubble placed over the speaker, 1 fixed box, 2 paged UI frame 24, 3
            // fading line, 4 centered panel that slides in and out.
            switch(dialogMode) {
               case 0:
                  dialogRect = null;
                  dialogRect = computeDialogRect(dialogActor, dialogText);
                  break;
               case 1:
                  dialogRect = null;
                  dialogRect = new short[]{10, 136, 220, 48};
                  break;
               case 2:
                  dialogRect = null;
                  dialogDrawn = true;
                  // Lines per page are the frame height divided by 16: a frame 80 px high allows 5
                  // lines.
                  dialogMaxLines = (byte)((dialogRect = UiData.getFrameBox(24, 5))[3] / 16);
                  break;
               case 3:
                  dialogRect = null;
                  dialogAlpha = 0;
                  dialogFadeState = 0;
                  dialogRect = new short[]{10, 136, 220, 48};
                  break;
               case 4:
                  // The panel is 12 px per character and centered: 10 characters give halfWidth
                  // 60, so the rectangle is x 60, width 120.
                  short halfWidth = (short)(dialogText.length() * 12 >> 1);
                  GameGraphics.animStep = 0;
                  dialogScrollState = 0;
                  dialogRect = new short[]{(short)(120 - halfWidth), 80, (short)(halfWidth << 1), 16};
            }
            break;
         case 9:
            // The move starts at the world point at the screen center and heads for (targetX,
            // targetY). The step count is the approximate distance divided by the speed: 300 px at
            // speed 5 takes about 60 frames.
            chaseX = cameraX + 120;
            chaseY = cameraY + 160;
            int angle = GameGraphics.angleOf(targetX - chaseX, targetY - chaseY);
            if (chaseSpeed <= 0) {
               chaseSpeed = 5;
            }
            chaseDx = GameGraphics.scaleByCos(chaseSpeed, angle);
            chaseDy = GameGraphics.scaleBySin(chaseSpeed, angle);

            chaseSteps = GameGraphics.approxMagnitude(Math.abs(chaseX - targetX), Math.abs(chaseY - targetY)) / chaseSpeed;
            break;
         case 11:
            stateTimer = 0;
            break;
         case 12:
            choiceTitle = ScriptData.choiceTitles[choiceIndex];
            choiceItems = ScriptData.choiceLists[choiceIndex];
            dialogCursorStart = 0;
            dialogCursorEnd = choiceTitle.length();
            choiceCursor = 0;
            KeyInput.reset();
            // The box fits the title and one 15 px row per item plus the title row: 3 items give
            // (3 + 1) * 15 + 8 = 68 px, centered on the screen.
            short boxHeight = (short)((choiceItems.length + 1) * 15 + 8);
            short boxWidth = TextDraw.stringWidth(choiceTitle);
            dialogRect = new short[]{(short)(120 - (boxWidth >> 1)), (short)(160 - (boxHeight >> 1)), boxWidth, boxHeight};
            GameGraphics.animStep = 0;
            break;
         case 13:
            fadeImage = GameGraphics.loadImage("music");
      }

      gameState = nextState;
   }

   public static void playMusic() {
      SoundManager.enabled = true;
      // Tracks are numbered from SoundManager.musicStart; currentBgm comes from the scene settings
      // row.
      SoundManager.play(SoundManager.musicStart + currentBgm, -1);
   }

   public static void stopMusic() {
      SoundManager.stopAll();
   }

   public static void changeMusic(byte bgm) {
      // The current track is stopped before currentBgm changes, because stop() needs the old track
      // number.
      SoundManager.stop(SoundManager.musicStart + currentBgm);
      currentBgm = bgm;
      SoundManager.play(SoundManager.musicStart + currentBgm, -1);
   }

   /**
    * Trailer actors that cannot be found are reported and skipped. The rest are listed in
    * trailerActorList so resumeTrailerActors() keeps them in the frame lists even off screen.
    */
   private static void initTrailer() {
      trailerActorListCount = 0;

      // Every actor first leaves trailer control. Trailer actors then get flags 8 and 16, with
      // their row in trailerData as trackIndex.
      for(short i = 0; i < actors.length; ++i) {
         ActorBase actor = actors[i];
         if (actor != null) {
            actor.trackIndex = -1;
         }
      }

      hero.trackIndex = -1;
      trailerFrame = 0;
      trailerTime = 0;

      for(int i = 0; i < trailerActorCount[trailerIndex]; ++i) {
         short trailerActorID;
         ActorBase trailerActor;
         if ((trailerActor = getActor(trailerActorID = trailerActorIds[trailerIndex][i])) == null) {
            System.out.println(new StringBuffer().append("InitCurrentTrailer():actor=null, actorID=").append(trailerActorID).toString());
         } else {
            trailerActorList[trailerActorListCount++] = trailerActorID;
            trailerActor.setFlag(8);
            trailerActor.setFlag(16);
            trailerActor.trackIndex = i;
            trailerActor.segment = 0;
            trailerActor.resetIfReady();
         }
      }

   }

   /**
    * Newline signs (kind 0) are counted first. Text with no newline and width at most 120 px gets
    * a one-line box: 5 characters and 1 icon give 60 + 16 = 76, so the box is 80 x 18. Anything
    * longer gets a fixed 124 x 36 box.
    */
   private static short[] computeDialogRect(ActorBase actor, String text) {
      short screenX = (short)(actor.attributes[8] - cameraX);
      short screenY = (short)(actor.attributes[9] - cameraY);
      int newlines = 0;

      for(int i = 1; i < dialogSignCount * 3; i += 3) {
         if (dialogSigns[i] == 0) {
            ++newlines;
         }
      }

      short boxWidth;
      int boxHeight;
      if (newlines <= 0 && text.length() * 12 + (dialogIconCount << 4) <= 120) {
         boxWidth = (short)(text.length() * 12 + (dialogIconCount << 4) + 4);
         boxHeight = 18;
      } else {
         boxWidth = 124;
         boxHeight = 36;
      }

      // The box is centered on the speaker and raised 50 px above its feet, then clamped to the
      // range from 6 to the screen size minus the box size minus 12.
      short left = (short)(screenX - (boxWidth >> 1) - 2);
      short top = (short)(screenY - boxHeight - 50);
      short x = (short)(left > 6 ? (left > 240 - boxWidth - 12 ? 240 - boxWidth - 12 : left) : 6);
      short y = (short)(top > 6 ? (top > 320 - boxHeight - 12 ? 320 - boxHeight - 12 : top) : 6);
      GameGraphics.animStep = 1;
      // Entries 4 and 5 give the screen point the bubble's tail points to: the speaker's x, 40 px
      // above its feet.
      return new short[]{x, y, boxWidth, (short)boxHeight, screenX, (short)(screenY - 50 + 10)};
   }

   /**
    * Draws one page, from dialogCursorStart to dialogCursorEnd. Every position checks all signs
    * for newlines, icons and colour changes. When the page fills, dialogCursorEnd is set to that
    * position, which stops the loop and marks where the next page begins. ASCII characters advance
    * 6 px and others 12 px, and text lines are 18 px apart.
    */
   private static void drawDialogText(Graphics g, int maxLines, short[] boxRect) {
      int x = boxRect[0];
      int y = boxRect[1] + 3;
      int lines = 0;
      byte iconIndex = 0;
      g.setColor(dialogColor);

      page:
      for(int pos = dialogCursorStart; pos <= dialogCursorEnd; ++pos) {
         boolean newline = false;
         int signPos = 0;

         // Signs are triples: text position, kind, argument.
         for(int i = 0; i < dialogSignCount && iconIndex <= dialogIconCount; ++i) {
            if (pos == dialogSigns[signPos]) {
               switch(dialogSigns[signPos + 1]) {
                  case 0:
                     newline = true;
                     break;
                  case 1:
                     byte frame = (byte)(dialogSigns[signPos + 2] - 1);
                     if (x + 16 > boxRect[0] + boxRect[2] - 2) {
                        ++lines;
                        x = boxRect[0] + 2;
                        y += 16;
                        if (lines >= maxLines) {
                           // Setting the end to the current position makes the outer loop stop
                           // after it, so the page ends here.
                           dialogCursorEnd = pos;
                           continue page;
                        }
                     }

                     byte slot = iconIndex++;
                     // Only the first five icons have a pose state in dialogIconPoses. Later icons
                     // take up space but are not drawn.
                     if (slot < 5) {
                        SpriteSet.sprites[dialogIconId].drawPose(g, frame, dialogIconPoses[slot], (short)(x + 8), (short)(y + 8), false);
                     }

                     x += 16;
                     break;
                  case 2:
                     g.setColor(GameGraphics.palette[dialogSigns[signPos + 2]]);
                     break;
                  case 3:
                     g.setColor(2820724);
                     break;
                  default:
                     System.out.println(new StringBuffer().append("matchDialogSign():no match the dialog text sign = ").append(dialogSigns[i + 1]).toString());
                     continue;
               }
            }

            signPos += 3;
         }

         if (pos < dialogCursorEnd) {
            char ch = dialogText.charAt(pos);
            if (newline || x + TextDraw.charWidth(ch) > boxRect[0] + boxRect[2]) {
               ++lines;
               x = boxRect[0];
               y += 18;
               if (lines >= maxLines) {
                  dialogCursorEnd = pos;
                  continue;
               }
            }

            int color = g.getColor();
            if (dialogMode == 3) {
               // For the fading mode, the current alpha replaces the colour's top byte.
               color = dialogAlpha << 24 | color & 16777215;
            }

            TextDraw.drawText(g, String.valueOf(ch), x, y, Graphics.TOP | Graphics.LEFT, color);
            x += ch < 127 ? 6 : 12;
            // Reaching the last character marks the whole text as shown, which the key handling
            // uses to end the dialog rather than page.
            if (pos == dialogText.length() - 1) {
               dialogCursorEnd = dialogText.length();
            }
         }
      }

      // The colour in force at the page's end is kept so the next page continues in it.
      dialogColorSaved = g.getColor();
   }

   /**
    * Id 0 always means the hero, even when actors[0] is null. Ids beyond the array or pointing to
    * an empty slot are logged and give null; negative ids give null without a log.
    */
   public static final ActorBase getActor(int actorId) {
      if (actorId < 0) {
         return null;
      } else {
         ActorBase result = null;
         if (actorId == 0) {
            result = hero;
         } else if (actorId < actors.length) {
            result = actors[actorId];
         }

         if (result == null) {
            ErrorLog.logError(new StringBuffer().append("runScript()->getObject(): 角色没有创建,请检测是否为全局激活！actorID=").append(actorId).toString());
         }

         return result;
      }
   }

   /**
    * config.bin holds: scene count (byte), count + 1 scene offsets (int), four shorts (dialog icon
    * id, one unused, public icon id, effect layer), then the animation, tile and image counts
    * (short). After these come each scene's animation id list and the class table (count byte,
    * then per class two shorts and three bytes). Bitsets get count / 64 + 1 longs, so 130
    * animations need 3.
    */
   private static void loadConfig() {
      try {
         DataInputStream in;
         sceneOffsets = new int[(sceneCount = (in = GameGraphics.openResource("config.bin")).readByte()) + 1];

         for(int i = 0; i < sceneOffsets.length; ++i) {
            sceneOffsets[i] = in.readInt();
         }

         dialogIconId = in.readShort();
         in.readShort();
         publicIconId = in.readShort();
         effectLayer = in.readShort();
         dialogIconPoses = new short[5][2];
         SpriteSet.sprites = new SpriteSet[animationCount = in.readShort()];
         animLoadedBits = new long[animationCount / 64 + 1];
         MapData.tiles = new AnimFrame[tileCount = in.readShort()];
         imageNeededBits = new long[(resourceCount = in.readShort()) / 64 + 1];
         SpriteSet.suits = new AnimFrame[resourceCount];
         sceneActorIds = new short[sceneCount][];

         for(int i = 0; i < sceneCount; ++i) {
            sceneActorIds[i] = new short[in.readShort()];

            for(int j = 0; j < sceneActorIds[i].length; ++j) {
               sceneActorIds[i][j] = in.readShort();
            }
         }

         baseIds = new short[baseCount = in.readByte()];
         baseTypes = new short[baseCount];
         baseFlagsA = new byte[baseCount];
         baseFlagsB = new byte[baseCount];
         baseFlagsC = new byte[baseCount];

         for(int i = 0; i < baseCount; ++i) {
            baseIds[i] = in.readShort();
            baseTypes[i] = in.readShort();
            baseFlagsA[i] = in.readByte();
            baseFlagsB[i] = in.readByte();
            baseFlagsC[i] = in.readByte();
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      loadStrings(0);
      FlyerData.loadFlyerData();
   }

   // Performs one loading step per call; the step is chosen by the current progress value.
   private static int streamLoad() {
      try {
         int i;
         short id;
         // Step 0. Coming from another scene, every animation is first marked unused; those the
         // new scene and the active pet need are then unmarked, and the rest are released. When
         // previousScene is -1 nothing is marked, since entering the menu has already released
         // everything. Script data is dropped too.
         if (loadProgress == 0) {
            byte scene = currentScene;
            long[] unusedBits = new long[animationCount / 64 + 1];
            if (previousScene != -1) {
               for(i = animationCount - 1; i >= 0; --i) {
                  unusedBits[i / 64] |= 1L << i % 64;
               }
            }

            for(i = sceneActorIds[scene].length - 1; i >= 0; --i) {
               id = sceneActorIds[scene][i];
               if ((unusedBits[id / 64] & 1L << id % 64) != 0L) {
                  unusedBits[id / 64] &= ~(1L << id % 64);
               }
            }

            if (hero != null && hero.activePet != null) {
               id = hero.activePet.attributes[6];
               unusedBits[id / 64] &= ~(1L << id % 64);
            }

            for(i = 0; i < animationCount; ++i) {
               if ((unusedBits[i / 64] & 1L << i % 64) != 0L && SpriteSet.sprites[i] != null) {
                  SpriteSet.sprites[i].releaseData();
                  SpriteSet.sprites[i] = null;
               }
            }

            ScriptData.scriptCodes = null;
            ScriptData.scriptInfos = null;
            ScriptData.texts = null;
            resumeIndex = -1;
            System.gc();
         } else if (loadProgress == 96) {
            // Step 96 loads the map view of the scene.
            MapData.view.load(currentScene);
            System.gc();
         } else if (loadProgress == 10) {
            for(i = 0; i < animLoadedBits.length; ++i) {
               animLoadedBits[i] = 0L;
            }

            for(i = 0; i < imageNeededBits.length; ++i) {
               imageNeededBits[i] = 0L;
            }

            for(i = sceneActorIds[currentScene].length - 1; i >= 0; --i) {
               id = sceneActorIds[currentScene][i];
               animLoadedBits[id / 64] |= 1L << id % 64;
            }

            if (hero != null && hero.activePet != null) {
               id = hero.activePet.attributes[6];
               animLoadedBits[id / 64] |= 1L << id % 64;
            }

            animStream = null;
            animStream = GameGraphics.openResource("animation.bin");
            if (animDataPos == 0) {
               for(i = 0; i < animLoadedBits.length; ++i) {
                  if (animLoadedBits[i] != 0L) {
                     short count = animStream.readShort();
                     animDataPos += 2;
                     animStream.readShort();
                     animDataPos += 2;
                     animOffsets = new int[count + 1];

                     for(int j = 0; j < animOffsets.length; ++j) {
                        animOffsets[j] = animStream.readInt();
                        animDataPos += 4;
                     }

                     return loadProgress++;
                  }
               }

               return loadProgress++;
            }

            animStream.skip(animDataPos);
         } else if (loadProgress == 15) {
            short index = -1;
            short lastIndex = -1;

            while(++index < animationCount) {
               if (SpriteSet.sprites[index] == null && (animLoadedBits[index / 64] & 1L << index % 64) != 0L) {
                  animStream.skip(animOffsets[index] - animOffsets[lastIndex + 1]);
                  SpriteSet.sprites[index] = SpriteSet.load(animStream);
                  lastIndex = index;
               }
            }

            animStream.skip(animOffsets[animationCount] - animOffsets[lastIndex + 1]);
         } else if (loadProgress == 20) {
            // Step 20 reads the image offset table (and counts its length) only once, marks the
            // images used by the scene's and the pet's animations, and frees loaded images that
            // are no longer needed.
            if (imageDataPos != 0) {
               animStream.skip(imageDataPos);
            } else {
               imageOffsets = new int[resourceCount + 1];

               for(i = 0; i < imageOffsets.length; ++i) {
                  imageOffsets[i] = animStream.readInt();
                  imageDataPos += 4;
               }
            }

            for(i = sceneActorIds[currentScene].length - 1; i >= 0; --i) {
               id = sceneActorIds[currentScene][i];
               SpriteSet.sprites[id].markUsedGlyphs(imageNeededBits);
            }

            if (hero != null && hero.activePet != null) {
               SpriteSet.sprites[hero.activePet.attributes[6]].markUsedGlyphs(imageNeededBits);
            }

            for(i = 0; i < resourceCount; ++i) {
               if (SpriteSet.suits[i] != null && (imageNeededBits[i / 64] & 1L << i % 64) == 0L) {
                  SpriteSet.suits[i].release();
                  SpriteSet.suits[i] = null;
               }
            }

            lastImageIndex = -1;
            imageLoadIndex = -1;
            System.gc();
         } else if (20 < loadProgress && loadProgress < 90) {
            boolean finished;

            while(true) {
               if (++imageLoadIndex >= resourceCount) {
                  animStream.close();
                  animStream = null;
                  finished = true;
                  break;
               }

               if (SpriteSet.suits[imageLoadIndex] != null || (imageNeededBits[imageLoadIndex / 64] & 1L << imageLoadIndex % 64) == 0L) {
                  continue;
               }

               animStream.skip(imageOffsets[imageLoadIndex] - imageOffsets[lastImageIndex + 1]);
               SpriteSet.suits[imageLoadIndex] = AnimFrame.load(animStream);
               lastImageIndex = imageLoadIndex;
               finished = false;
               break;
            }

            if (finished) {
               loadProgress = 90;
               System.gc();
            } else if (loadProgress == 89) {
               --loadProgress;
            }
         } else if (loadProgress == 95) {
            // Step 95 loads the scene's script data.
            ScriptData.load(currentScene);
         } else if (loadProgress == 99) {
            byte scene = currentScene;
            sceneData = null;

            try {
               DataInputStream in;
               (in = GameGraphics.openResource("scenes.bin")).skip(sceneOffsets[scene]);
               stringGroup = in.readShort();
               in.readShort();
               in.readInt();
               in.readShort();
               int[] offsets = new int[(sceneActorCount = in.readShort()) + 1];

               for(i = 0; i < offsets.length; ++i) {
                  offsets[i] = in.readInt();
               }

               sceneData = new short[sceneActorCount][];

               for(i = 0; i < sceneData.length; ++i) {
                  // Row length is the offset gap in shorts: offsets 40 and 76 give an 18-short
                  // row.
                  sceneData[i] = new short[offsets[i + 1] - offsets[i] >> 1];

                  for(int j = 0; j < sceneData[i].length; ++j) {
                     sceneData[i][j] = in.readShort();
                  }

                  if (sceneData[i].length < 16) {
                     new StringBuffer().append("baseInfo length less than XObject.OBJ_LENGTH,actorID = ").append(i).append(",classID= ").append(sceneData[i][0]).toString();
                  }
               }

               loadTrailers(in);
               loadStrings(stringGroup);
               in.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            spawnActors();
         }

         // Each call returns the step it ran and advances by one; steps with no branch just
         // advance, so repeated calls walk from 0 to 100.
         return loadProgress++;
      } catch (Throwable thrown) {
         // Any Throwable, including IOException, leaves as is, without being wrapped.
         throw GameCanvas.<RuntimeException>rethrow(thrown);
      }
   }

   /**
    * Builds the actors array with 50 extra slots beyond the scene rows. Scene row 0 must be of
    * class type 0 and becomes heroData. Rows flagged in baseFlagsB configure the scene; other rows
    * create an actor only when bit 2 of field 2 is set.
    */
   private static void spawnActors() {
      // The HUD's target and boss bars name actors of the scene being left.
      Actor.targetId = 0;
      Actor.bossId = 0;
      freeSlot = sceneActorCount;
      actors = new ActorBase[sceneActorCount + 50];
      short[] heroInfo = sceneData[0];
      if (baseTypes[heroInfo[0]] != 0) {
         ErrorLog.logError("HERO_ACTOR_ID != DEF_HERO_ACTOR_ID");
      } else {
         heroData = null;
         heroData = heroInfo;
         // A hero carried over from another scene keeps its attributes and takes only field 6 from
         // the new row; streamLoad() treats that field as the hero's animation id.
         if (hero != null) {
            if (hero.attributes == null) {
               hero.attributes = heroData;
            } else {
               hero.attributes[6] = heroInfo[6];
            }
         }
      }

      mapID = -1;
      effectIndex = -1;
      secondaryIndex = -1;

      for(short actorId = 0; actorId < sceneActorCount; ++actorId) {
         short[] actorInfo = sceneData[actorId];
         // Scene settings row: field 15 set to 1 removes hero flag 4096, field 18 is the focus
         // actor, 1 the map, 17 the "sm/" background picture number, 20 the music track and 16 the
         // special index.
         if ((baseFlagsB[actorInfo[0]] & 8) == 8) {
            clearHeroFlag = actorInfo[15] == 1;
            focusActorId = actorInfo[18];
            mapID = (byte)actorInfo[1];
            bgImage = null;
            bgImage = GameGraphics.loadImage(new StringBuffer().append("sm/").append(actorInfo[17]).toString());
            currentBgm = (byte)actorInfo[20];
            specialIndex = (byte)actorInfo[16];
         } else if ((baseFlagsB[actorInfo[0]] & 32) == 32) {
            secondaryIndex = (byte)actorInfo[6];
         } else if ((baseFlagsB[actorInfo[0]] & 64) == 64) {
            effectIndex = (byte)actorInfo[1];
         } else if ((actorInfo[2] & 2) != 2) {
            new StringBuffer().append("produceActor():actorID=").append(actorId).append(" 是不创建的对象！'创建'标记为空").toString();
         } else {
            actors[actorId] = newActorByClass(actorInfo[0]);
            if (actors[actorId] != null) {
               actors[actorId].setAttributes(sceneData[actorId]);
            } else {
               ErrorLog.logError(new StringBuffer().append("produceActor():对象创建失败!actorID=").append(actorId).append(",classID=").append(actorInfo[0]).toString());
            }
         }
      }

   }

   /**
    * Loads one animation, and its missing images, outside the load steps. The stream is placed at
    * the animation's offset past the header. It then skips the rest of the animation data and the
    * image offset table (imageDataPos) to reach image data. This relies on animDataPos,
    * animOffsets, imageDataPos and imageOffsets having been filled by an earlier scene load.
    */
   public static void loadAnimation(short index) {
      try {
         (animStream = GameGraphics.openResource("animation.bin")).skip(animOffsets[index] + animDataPos);
         SpriteSet.sprites[index] = SpriteSet.load(animStream);
         animStream.skip(animOffsets[animationCount] - animOffsets[index + 1]);
         animStream.skip(imageDataPos);
         short[] needed = new short[SpriteSet.sprites[index].suitIds.length];
         System.arraycopy(SpriteSet.sprites[index].suitIds, 0, needed, 0, needed.length);
         // Images are read in ascending order because the stream only moves forward.
         GameGraphics.sortAscending(needed);
         short lastSkip = 0;

         for(byte i = 0; i < needed.length; ++i) {
            if (SpriteSet.suits[needed[i]] == null) {
               // lastSkip is the index of the image the stream now stands at: after reading image
               // 4, image 9 needs a skip of imageOffsets[9] - imageOffsets[5].
               animStream.skip(imageOffsets[needed[i]] - imageOffsets[lastSkip]);
               SpriteSet.suits[needed[i]] = AnimFrame.load(animStream);
               lastSkip = (short)(needed[i] + 1);
            }
         }

         animStream.close();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         animStream = null;
      }

      System.gc();
   }

   public static void cameraFollow() {
      if (focusActor != null) {
         // Fields 8 and 9 of an actor's attributes are its world x and y.
         setCamera(focusActor.attributes[8], focusActor.attributes[9]);
      }

   }

   public static void setFocus(ActorBase focus) {
      if (focus != null && focus != focusActor) {
         // A new focus actor invalidates the map drawing.
         MapData.invalidate();
      }

      focusActor = focus;
   }

   /**
    * Clamps the center so the screen stays inside the map: with a map 1000 px wide, center x 50
    * becomes 120 (cameraX 0) and 950 becomes 880 (cameraX 760). A map 120 px or less in a
    * dimension is centered in it instead.
    */
   private static void setCamera(int centerX, int centerY) {
      if (centerY < 160) {
         centerY = 160;
      } else if (centerY > MapData.getHeight() - 160) {
         centerY = MapData.getHeight() - 160;
      }

      if (centerX < 120) {
         centerX = 120;
      } else if (centerX > MapData.getWidth() - 120) {
         centerX = MapData.getWidth() - 120;
      }

      if (MapData.getWidth() <= 120) {
         centerX = MapData.getWidth() >> 1;
      }

      if (MapData.getHeight() <= 120) {
         centerY = MapData.getHeight() >> 1;
      }

      cameraX = centerX - 120;
      cameraY = centerY - 160;
      viewBounds[0] = (short)(centerX - 120);
      viewBounds[1] = (short)(centerY - 160);
      viewBounds[2] = (short)(centerX + 120);
      viewBounds[3] = (short)(centerY + 160);
      // worldBounds spans a full screen beyond each edge of the view, the range in which
      // updateScene() still updates actors of type 20.
      worldBounds[0] = (short)(centerX - 240);
      worldBounds[1] = (short)(centerY - 320);
      worldBounds[2] = (short)(centerX + 240);
      worldBounds[3] = (short)(centerY + 320);
   }

   /**
    * Trailer block: count (byte), then for each trailer its length (short) and actor count (byte),
    * and for each actor its id (short), frame count (byte) and frame count x 9 bytes. No trailer
    * is active after loading.
    */
   private static void loadTrailers(DataInputStream in) throws IOException {
      trailerLength = new short[trailerCount = in.readByte()];
      trailerActorCount = new byte[trailerCount];
      trailerActorIds = new short[trailerCount][];
      trailerData = new byte[trailerCount][][];

      for(int i = 0; i < trailerCount; ++i) {
         trailerLength[i] = in.readShort();
         byte actorCount = in.readByte();
         trailerActorCount[i] = actorCount;
         trailerActorIds[i] = new short[actorCount];
         trailerData[i] = new byte[actorCount][];

         for(int j = 0; j < actorCount; ++j) {
            trailerActorIds[i][j] = in.readShort();
            byte frameCount = in.readByte();
            trailerData[i][j] = new byte[frameCount * 9];
            in.readFully(trailerData[i][j]);
         }
      }

      trailerIndex = -1;
      trailerFrame = -1;
      trailerOwner = null;
   }

   /**
    * Returns the first trailer that lists the actor, or -1.
    */
   public static int findTrailer(int actorId) {
      for(int i = 0; i < trailerCount; ++i) {
         for(int j = 0; j < trailerActorCount[i]; ++j) {
            if (trailerActorIds[i][j] == actorId) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * string.bin holds a group count (short), count + 1 offsets (int) measured from the end of that
    * table, then groups of a string count (short) and that many UTF strings. A negative group
    * index skips nothing, so the first block after the table is read.
    */
   private static void loadStrings(int groupIndex) {
      try {
         DataInputStream in;
         int[] offsets = new int[(in = GameGraphics.openResource("string.bin")).readShort() + 1];

         for(int i = 0; i < offsets.length; ++i) {
            offsets[i] = in.readInt();
         }

         if (groupIndex >= 0) {
            in.skip(offsets[groupIndex]);
         }

         strings = new String[in.readShort()];

         for(int i = 0; i < strings.length; ++i) {
            strings[i] = in.readUTF();
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static short packShort(byte high, byte low) {
      // The low byte is masked so its sign does not spread into the high byte: high 1 and low -1
      // give 0x01FF (511).
      return (short)(high << 8 | low & 255);
   }

   /**
    * Bit 2 of the mode advances animations and bit 1 runs logic: play uses 3 and the cut-scene
    * states 2. During a trailer, tracked actors follow the trailer instead of updating, and only
    * actors with flag 8 run logic.
    */
   public static void updateActors(byte updateMode) {
      Actor.lastAttack = -1;
      Actor.lastTarget = -1;
      boolean inTrailer = trailerFrame >= 0 && trailerIndex >= 0;

      // A script state switch stops the pass; the next call resumes at the same actor.
      for(int i = resumeIndex >= 0 ? resumeIndex : 0; i < updateCount; ++i) {
         ActorBase actor;
         if ((actor = actors[updateList[i]]) != null) {
            if ((updateMode & 2) != 0) {
               actor.advanceAnim();
            }

            if (inTrailer && actor.trackIndex >= 0) {
               actor.resetIfReady();
            } else if (actor.hasFlag(8) && (updateMode & 1) != 0) {
               actor.update();
               if (7 == gameState) {
                  resumeIndex = i;
                  return;
               }
            }
         }
      }

      // A pass that reaches the end starts from 0 next time.
      resumeIndex = -1;
   }

   // Key layout: 2 bits type, 6 bits map, 24 bits payload.
   private static final int packSaveKey(int type, int mapID, int payload) {
      // For example, type 0 for map 3 packs to 3 << 24 = 50331648. Type bits 2 and 3 set the sign
      // bit, but the masks used on reading still recover each field.
      return (type & 3) << 30 | (mapID & 63) << 24 | payload & 16777215;
   }

   public static final void saveEntry(int type, int mapID, int x, int y, byte[] entryData) {
      // Stores a type 1 entry whose payload holds x and y in 12 bits each: x 10, y 20 gives (10 <<
      // 12) | 20 = 40980.
      saveStore.put(String.valueOf(packSaveKey(1, mapID, (x & 4095) << 12 | y & 4095)), entryData);
   }

   /**
    * Writes every actor with flag 32 into one type 0 entry for the map, from the highest index
    * down. loadScene() reads them back in the same order, so the order in both loops must match.
    */
   private static final void saveScene(int mapID) {
      ByteArrayOutputStream rawOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(rawOut);

      try {
         for(int i = actors.length - 1; i >= 0; --i) {
            ActorBase actor;
            if ((actor = actors[i]) != null && actor.hasFlag(32)) {
               actor.save(out);
            }
         }

         rawOut.close();
         out.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      byte[] data = rawOut.toByteArray();
      saveStore.put(String.valueOf(packSaveKey(0, mapID, 0)), data);
   }

   private static final void loadScene(int mapID) {
      Enumeration keys = saveStore.keys();

      while(keys.hasMoreElements()) {
         String name;
         int key;
         // The map bits are masked after the shift, so keys with the sign bit set still compare
         // correctly. Entries of one map come back in Hashtable order.
         if (mapID == ((key = Integer.parseInt(name = (String)keys.nextElement())) >> 24 & 63)) {
            int type = key >> 30 & 3;
            int payload = key & 16777215;
            byte[] data = (byte[])saveStore.get(name);
            ByteArrayInputStream rawIn = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(rawIn);
            switch(type) {
               case 0:
                  for(int i = actors.length - 1; i >= 0; --i) {
                     ActorBase actor;
                     if ((actor = actors[i]) != null && actor.hasFlag(32)) {
                        try {
                           actor.load(in);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  }
                  break;
               case 1:
                  // A type 1 entry sets a map tile: data[0] and data[1] are passed with the x and
                  // y from the payload.
                  MapData.setTile(data[0], payload >> 12 & 4095, payload & 4095, data[1]);
                  break;
               default:
                  ErrorLog.logError("CGame->modifySceneBySaveInfo(int mapID):解析出的存档类型错误，请检查！");
            }
         }
      }

   }

   /**
    * Searches only the extra slots above the scene rows, and logs and returns -1 when all 50 are
    * taken.
    */
   private static short findFreeSlot() {
      for(short slot = sceneActorCount; slot < actors.length; ++slot) {
         if (actors[slot] == null) {
            freeSlot = slot;
            return slot;
         }
      }

      ErrorLog.logError("CGame():createObject():扩展人数已已经超过：50");
      return -1;
   }

   public static final boolean addActor(ActorBase actor) {
      short slot;
      if ((slot = findFreeSlot()) == -1) {
         return false;
      } else {
         actors[slot] = actor;
         // Field 1 holds the actor's own index, which the frame lists store.
         actor.attributes[1] = slot;
         return true;
      }
   }

   public static final ActorBase createActor(short[] attrs) {
      short slot;
      if ((slot = findFreeSlot()) == -1) {
         return null;
      } else {
         actors[slot] = newActorByClass(attrs[0]);
         if (actors[slot] != null) {
            // The attribute template is copied so each created actor changes its own copy.
            short[] copy = new short[attrs.length];
            System.arraycopy(attrs, 0, copy, 0, attrs.length);
            actors[slot].setAttributes(copy);
            actors[slot].attributes[1] = slot;
         }

         return actors[slot];
      }
   }

   private static ActorBase newActorByClass(int classId) {
      // Unlisted type codes, including the hero's type 0, give a plain ActorBase.
      switch(baseTypes[classId]) {
         case 9:
            return new Pickup();
         case 10:
            return new MoverEntity();
         case 20:
            return new Actor();
         case 50:
         case 51:
            return new Enemy();
         case 60:
            return new Enemy();
         case 101:
         case 102:
         case 104:
            return new DialogMenu();
         case 120:
            return new PlayerAction();
         default:
            return new ActorBase();
      }
   }

   /**
    * Rebuilds the per-frame lists from scratch: updateList is the update order, renderList the drawn
    * actors by y, and sortedList the pickups.
    */
   public static void updateScene() {
      ActorBase actor;
      updateCount = 0;
      renderCount = 0;
      sortedCount = 0;
      extraCount = 0;

      for(int i = actors.length - 1; i >= 0; --i) {
         if ((actor = actors[i]) != null) {
            if (actor.hasFlag(256)) {
               // An extra actor with flag 256 is removed from its slot. A scene actor with terrain
               // flag 1 and a respawn delay in field 18 counts its timer down, and at 0 it returns
               // to its home point with effect 58 played there.
               if (i >= sceneActorCount) {
                  actors[i] = null;
               } else if (actor.hasTerrainFlag(1) && actor.attributes[18] > 0 && --actor.timer <= 0) {
                  actor.onInit();
                  actor.clearFlag(256);
                  actor.setFlag(16);
                  actor.setFlag(8);
                  actor.setState((short)0);
                  actor.setPosition(actor.homeX, actor.homeY);
                  animPlayer.play(effectLayer, (short)58, actor.homeX, actor.homeY, (short)4);
               }
            } else {
               switch(baseTypes[actor.attributes[0]]) {
                  case 0:
                     addToUpdateList(actor);
                     renderCount = addSorted(actor, renderList, renderCount);
                     break;
                  case 9:
                     // A pickup joins the lists only once its delay in stats[23] has run out; the
                     // delay drops by one each frame.
                     if (actor.stats[23]-- <= 0) {
                        addToUpdateList(actor);
                        sortedCount = addSorted(actor, sortedList, sortedCount);
                     }
                     break;
                  case 20:
                     // Type 20 actors are drawn on screen and still updated within a screen of the
                     // view; other types update off screen only with flag 4.
                     if (GameGraphics.rectsIntersect(actor.getCurrentRect(), viewBounds)) {
                        addToUpdateList(actor);
                        renderCount = addSorted(actor, renderList, renderCount);
                     } else if (actor.hasFlag(4) || GameGraphics.rectsIntersect(actor.getCurrentRect(), worldBounds)) {
                        addToUpdateList(actor);
                     }
                     break;
                  case 50:
                     if (GameGraphics.rectsIntersect(actor.getBounds(), viewBounds)) {
                        addToUpdateList(actor);
                        renderCount = addSorted(actor, renderList, renderCount);
                     } else if (actor.hasFlag(4)) {
                        addToUpdateList(actor);
                     }
                     break;
                  case 101:
                  case 102:
                     if (actor.hasFlag(4)) {
                        addToUpdateList(actor);
                     } else if (GameGraphics.rectsIntersect(actor.getBounds(), viewBounds)) {
                        addToUpdateList(actor);
                     }
                     break;
                  default:
                     if (GameGraphics.rectsIntersect(actor.getCurrentRect(), viewBounds)) {
                        addToUpdateList(actor);
                        renderCount = addSorted(actor, renderList, renderCount);
                     } else if (actor.hasFlag(4)) {
                        addToUpdateList(actor);
                     }
               }
            }
         }
      }

   }

   private static void addToUpdateList(ActorBase actor) {
      // Actors beyond the 120-entry capacity are not updated that frame.
      if (updateCount < updateList.length) {
         updateList[updateCount++] = actor.attributes[1];
      }

   }

   /**
    * Only actors with flag 16 are drawn. Insertion keeps the list in descending y by shifting
    * later entries one place. When the list is full, the actor is not added.
    */
   private static byte addSorted(ActorBase actor, short[] list, byte count) {
      if (!actor.hasFlag(16)) {
         return count;
      } else {
         if (count < list.length) {
            if (count > 0) {
               short index;
               if ((index = (short)findSortedIndex(actor.attributes[9], list, count)) != count) {
                  for(short i = count; i > index; --i) {
                     list[i] = list[i - 1];
                  }
               }

               list[index] = actor.attributes[1];
               ++count;
            } else {
               list[count++] = actor.attributes[1];
            }
         }

         return count;
      }
   }

   // Binary search in a list kept in descending order of y.
   public static int findSortedIndex(short y, short[] list, byte length) {
      int indexL = 0;
      int indexR = length - 1;
      int index = -1;

      while(indexL <= indexR) {
         index = indexL + indexR >> 1;
         if (y > (actors[list[index]]).attributes[9]) {
            if (index != 0 && y >= (actors[list[index - 1]]).attributes[9]) {
               indexR = index - 1;
               continue;
            }

            return index;
         }

         if (y >= (actors[list[index]]).attributes[9]) {
            return index;
         }

         if (index == length - 1 || y > (actors[list[index + 1]]).attributes[9]) {
            return index + 1;
         }

         indexL = index + 1;
      }

      return index;
   }

   /**
    * Trailer actors that fell out of this frame's lists, for example by moving off screen, are put
    * back so they keep moving and stay drawn.
    */
   private static final void resumeTrailerActors() {
      int i = trailerActorListCount;

      while(--i >= 0) {
         boolean found = false;
         int j = updateCount;

         while(--j >= 0) {
            if (trailerActorList[i] == updateList[j]) {
               found = true;
               break;
            }
         }

         if (!found) {
            addToUpdateList(actors[trailerActorList[i]]);
            renderCount = addSorted(actors[trailerActorList[i]], renderList, renderCount);
         }
      }
   }

   /**
    * res.bin holds: sprite file count and image count (shorts), count + 1 file offsets, the sprite
    * files, image count + 1 offsets, then the images. Only the picked files and the images they
    * use are loaded; everything else is skipped.
    */
   private static SpriteSet[] loadResources(short[] picks) {
      try {
         DataInputStream in;
         short resCount = (in = GameGraphics.openResource("res.bin")).readShort();
         short imgCount = in.readShort();
         resFiles = new SpriteSet[resCount];
         resImages = new AnimFrame[imgCount];
         long[] masks = new long[imgCount / 64 + 1];
         int[] offsets = new int[resCount + 1];

         for(int i = 0; i < offsets.length; ++i) {
            offsets[i] = in.readInt();
         }

         GameGraphics.sortAscending(picks);
         int picksPos = 0;

         for(int i = 0; i < resFiles.length; ++i) {
            if (picks.length > 0 && i == picks[picksPos]) {
               resFiles[i] = SpriteSet.load(in);
               ++picksPos;
               if (picksPos >= picks.length - 1) {
                  picksPos = picks.length - 1;
               }
            } else if (i < resCount) {
               in.skip(offsets[i + 1] - offsets[i]);
            }
         }

         int[] imgOffsets = new int[imgCount + 1];

         for(int i = 0; i < imgOffsets.length; ++i) {
            imgOffsets[i] = in.readInt();
         }

         for(int i = 0; i < resFiles.length; ++i) {
            if (resFiles[i] != null) {
               resFiles[i].markUsedGlyphs(masks);
            }
         }

         for(int i = 0; i < resImages.length && i < imgOffsets.length - 1; ++i) {
            if ((masks[i / 64] & 1L << i % 64) != 0L && resImages[i] == null) {
               resImages[i] = AnimFrame.load(in);
            } else {
               in.skip(imgOffsets[i + 1] - imgOffsets[i]);
            }
         }

         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return resFiles;
   }

   public static void setEffect(byte slot, short duration, short param) {
      // A param or duration of 0 keeps the slot's old value.
      if (param != 0) {
         effectSlots[slot][1] = param;
      }

      if (duration != 0) {
         effectSlots[slot][0] = duration;
         if (slot == 2) {
            // The fade step spreads 255 over the duration: 17 frames give 15 per frame. A screen
            // already fully faded starts fading back out; otherwise it fades in.
            fadeDelta = (short)(255 / duration);
            if (fadeAlpha == 255) {
               fadeAlpha -= fadeDelta;
               fadeType = 1;
               return;
            }

            fadeAlpha += fadeDelta;
            fadeType = 0;
         }
      }
   }

   /**
    * Clears all effect slots and fade counters, so a new scene starts without shake, flash or
    * fade.
    */
   private static void resetEffects() {
      for(int i = 0; i < effectSlots.length; ++i) {
         clearEffect(i);
      }

      fadeAlpha = 0;
      fadeDelta = 0;
      fadeType = 0;
      flashTick = 0;
   }

   private static void clearEffect(int slot) {
      effectSlots[slot][0] = 0;
      effectSlots[slot][1] = 0;
   }

   public static void addMessage(String text, byte type) {
      // Up to three messages are kept. When all three are live, the new text replaces the newest
      // one, at (head + 2) % 3.
      messageCount = messageCount >= 3 ? messageCount : ++messageCount;
      int slot = (messageHead + messageCount - 1) % 3;
      messageTexts[slot] = null;
      messageTexts[slot] = new StringBuffer().append(messageHeaders[type]).append(text).toString();
      messageTimers[slot] = messageDuration;
   }

   /**
    * Messages stack upward from y 265, 13 px apart, oldest at the bottom. Only the oldest is
    * retired per frame, once its timer reaches 0.
    */
   private static void drawMessages(Graphics g) {
      for(int i = 0; i < messageCount; ++i) {
         int slot = (messageHead + i) % 3;
         if (messageTimers[slot] > 0) {
            --messageTimers[slot];
            TextDraw.drawTitle(g, messageTexts[slot], 240, 265 - i * 13, Graphics.TOP | Graphics.RIGHT, 16777215, 0);
         }
      }

      if (messageTimers[messageHead] == 0 && messageTexts[messageHead] != null) {
         messageTexts[messageHead] = null;
         --messageCount;
         messageHead = (byte)(++messageHead % 3);
      }
   }

   /**
    * Only actors with terrain flag 2 block. The y-sorted renderList limits the search to actors
    * within two tiles above or below y; the first one whose rectangle overlaps the actor's
    * rectangle at (x, y) is returned.
    */
   public static ActorBase findActorAt(ActorBase actor, short x, short y) {
      if (!actor.hasTerrainFlag(2)) {
         return null;
      } else {
         int from = findSortedIndex((short)(y + (MapData.view.tileHeight << 1)), renderList, renderCount);
         int to = findSortedIndex((short)(y - (MapData.view.tileHeight << 1)), renderList, renderCount);
         short[] probe = actor.getRectAt(x, y);

         for(int i = from; i < to; ++i) {
            ActorBase other = actors[renderList[i]];
            if (actor != other && other.hasTerrainFlag(2) && GameGraphics.rectsIntersect(probe, other.getCurrentRect())) {
               return other;
            }
         }

         return null;
      }
   }

   public static void showTip(byte type, byte textIndex) {
      tipText = errorMessages[textIndex];
      tipState = 2;
      tipTimer = 0;
      tipText = errorMessages[textIndex];
      tipRect[0] = 0;
      // Height allows the estimated wrapped lines plus one, at 12 px each: 25 characters are 300
      // px, which gives (1 + 2) * 12 = 36 px, centered at y 142.
      tipRect[3] = (short)((errorMessages[textIndex].length() * 12 / 240 + 2) * 12);
      tipRect[2] = 240;
      tipRect[1] = (short)(160 - tipRect[3] / 2);
   }

   private static void hideTip() {
      tipText = null;
      tipState = -1;
   }

   private static void drawTip(Graphics g) {
      // The timed tip always has a background; the modal tip draws one only while tipTimer is 3 or
      // less.
      if (tipState != -1 && tipText != null) {
         switch(tipState) {
            case 1:
               GameGraphics.fillRectArray(g, tipRect, -1056968771);
               break;
            case 2:
               if (tipTimer <= 3) {
                  GameGraphics.fillRectArray(g, tipRect, -251662403);
               }
         }

         GameGraphics.drawTextInRect(g, tipText, tipRect, Graphics.VCENTER | Graphics.HCENTER, 2820724);
      }
   }

   private static void drawChoices(Graphics g, short[] boxRect) {
      TextDraw.drawText(g, choiceTitle, boxRect[0], boxRect[1] + 4, Graphics.TOP | Graphics.LEFT, 0);
      g.setColor(2820724);
      // A separator line is drawn under the title, and items follow at 15 px steps with the chosen
      // one in red.
      g.drawLine(boxRect[0] + 6, boxRect[1] + 12 + 4, boxRect[0] + boxRect[2] - 6, boxRect[1] + 12 + 4);

      for(int i = 0; i < choiceItems.length; ++i) {
         if (choiceCursor == i) {
            TextDraw.drawText(g, choiceItems[i], boxRect[0] + (boxRect[2] >> 1), boxRect[1] + 9 + 15 * (i + 1), Graphics.TOP | Graphics.HCENTER, 16711680);
         } else {
            TextDraw.drawText(g, choiceItems[i], boxRect[0] + (boxRect[2] >> 1), boxRect[1] + 9 + 15 * (i + 1), Graphics.TOP | Graphics.HCENTER, 2820724);
         }
      }

   }

   /**
    * getLoadProgress() and loadStep() give the loading thread package access to the step counter
    * and the next step.
    */
   static int getLoadProgress() {
      return loadProgress;
   }

   static int loadStep() {
      return streamLoad();
   }

   // Lets I/O exceptions of the loading steps pass without being declared.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast lets the throwable leave unchanged, and the RuntimeException return
      // type lets callers write throw before the call.
      throw (T)thrown;
   }
}
