package unnamed;

import game.AmbientEffects;
import game.GameCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Scene scripts, run in game state 7. A script runs command after command until one hands over
 * to another state (dialog 8, choice 12, camera 9, menu 10, hint bar 3, scene change 11, ending
 * 5); when that state returns to 7, the script goes on after that command.
 *
 * /bin/script<scene>.bin: short scriptCount; per script: short number (0..126), byte kind, byte
 * trigger (0 talk, 1 touch, 2 auto), short range (px; touch uses the actor's area when it has
 * one), short codeLength, codeLength shorts; short textCount; per text: UTF text, short
 * signLength, signLength shorts (triples of position, kind, argument); short choiceCount; per
 * choice: UTF title, byte itemCount, itemCount UTF items.
 *
 * Code is an opcode followed by its short arguments; jump targets are positions in the code.
 * Actor ids are scene actor ids (0 the hero); -1 is the actor whose script runs. Opcodes: 0 END,
 * 1 DIALOG mode actor text, 2 CHOICE index, 3 IFCHOICE index answer target, 4 GOTO target,
 * 5 CAMERA x y speed, 6 SCENE scene x y direction, 7 MESSAGE text type, 8 MUSIC bgm, 9 STOPMUSIC,
 * 10 TILE layer cellX cellY tile, 11 CREATE record x y, 12 EFFECT slot duration param, 13 TIP index,
 * 14 FOCUS actor, 15 AMBIENT index on, 16 MOVE actor x y direction, 17 WAITMOVE, 18 MENU screen
 * shopId, 19 QUEST quest step text, 20 IFQUEST quest step target, 21 MONEY amount, 22 ITEM type id
 * count, 23 ENDGAME, 24 WAIT frames, 25 HINT actor, 26 NEXT target.
 */
public final class ScriptData {
   /**
    * Per script number: 0 may run, 1 done. GameCanvas clears them by kind.
    */
   public static short[] states;
   /**
    * Per script number: 0 once per game, 1 once per hero, 2 once per scene entry, 3 repeatable.
    */
   public static byte[] kinds;
   /**
    * Per script number: the code position where its next run starts.
    */
   public static short[] pending;
   /**
    * The code of each script of the scene.
    */
   public static short[][] scriptCodes;
   /**
    * Per script of the scene: number, kind, trigger, range.
    */
   public static short[][] scriptInfos;
   public static String[] texts;
   public static short[][] signTable;
   public static String[] choiceTitles;
   public static String[][] choiceLists;
   public static int[] choiceResults;
   public static ActorBase scriptActor;
   private static short running = -1;
   private static int pc;
   private static short waitTimer;
   private static boolean waitMove;

   public static final void init() {
      states = new short[127];
      kinds = new byte[127];
      pending = new short[127];
   }

   public static final void reset() {
      running = -1;
      scriptActor = null;
      waitTimer = 0;
      waitMove = false;
      for (int i = 0; i < 127; ++i) {
         states[i] = 0;
         pending[i] = 0;
      }
   }

   /**
    * Reads the scripts, texts and choices of the scene; a scene without a file has none.
    */
   public static final void load(byte sceneId) {
      running = -1;
      scriptActor = null;
      scriptCodes = new short[0][];
      scriptInfos = new short[0][];
      texts = new String[0];
      signTable = new short[0][];
      choiceTitles = new String[0];
      choiceLists = new String[0][];
      choiceResults = new int[0];
      try {
         DataInputStream in = GameGraphics.openResource(new StringBuffer().append("script").append(sceneId).append(".bin").toString());
         int count = in.readShort();
         short[][] code = new short[count][];
         short[][] info = new short[count][4];
         for (int i = 0; i < count; ++i) {
            info[i][0] = in.readShort();
            info[i][1] = in.readByte();
            info[i][2] = in.readByte();
            info[i][3] = in.readShort();
            kinds[info[i][0]] = (byte)info[i][1];
            code[i] = readShorts(in);
         }

         count = in.readShort();
         String[] texts = new String[count];
         short[][] signs = new short[count][];
         for (int i = 0; i < count; ++i) {
            texts[i] = in.readUTF();
            signs[i] = readShorts(in);
         }

         count = in.readShort();
         String[] titles = new String[count];
         String[][] lists = new String[count][];
         for (int i = 0; i < count; ++i) {
            titles[i] = in.readUTF();
            lists[i] = new String[in.readByte()];
            for (int j = 0; j < lists[i].length; ++j) {
               lists[i][j] = in.readUTF();
            }
         }

         in.close();
         scriptCodes = code;
         scriptInfos = info;
         ScriptData.texts = texts;
         signTable = signs;
         choiceTitles = titles;
         choiceLists = lists;
         choiceResults = new int[count];
      } catch (Exception e) {
         ErrorLog.logError(new StringBuffer().append("ScriptData.load(): no scripts, scene=").append(sceneId).toString());
      }
   }

   private static short[] readShorts(DataInputStream in) throws java.io.IOException {
      short[] data = new short[in.readShort()];
      GameGraphics.readShorts(in, data);
      return data;
   }

   /**
    * Called for an actor with attributes[5] >= 0 on its update in state 3. Starts the script named
    * by attributes[5] when its trigger holds and it may run, and then enters state 7.
    */
   public static final boolean start(ActorBase actor) {
      short number = actor.attributes[5];
      if (running >= 0 || GameCanvas.gameState != 3 || scriptInfos == null || GameCanvas.hero == null || number < 0 || number >= 127 || states[number] != 0) {
         return false;
      }

      for (short i = 0; i < scriptInfos.length; ++i) {
         short[] info = scriptInfos[i];
         if (info[0] == number) {
            // Talk needs fire with the hero within range; touch needs the hero inside the actor's
            // area (attributes 10..13), or within range when it has none; auto starts at once.
            if (info[2] == 1 && actor.attributes[12] > actor.attributes[10]) {
               if (!GameGraphics.containsPoint(GameCanvas.hero.attributes[8], GameCanvas.hero.attributes[9], actor.getBounds())) {
                  return false;
               }
            } else if (info[2] == 0 && !KeyInput.isPressed(16384) || info[2] < 2 && !Enemy.inReach(GameCanvas.hero, actor, info[3])) {
               return false;
            }

            running = i;
            pc = pending[number];
            scriptActor = actor;
            waitTimer = 0;
            waitMove = false;
            GameCanvas.setGameState((byte)7);
            return true;
         }
      }

      return false;
   }

   public static final void update() {
      if (running < 0) {
         GameCanvas.setGameState((byte)3);
         return;
      }

      if (waitMove) {
         stepMovers();
         if (ActorBase.activeCount > 0 && --waitTimer > 0) {
            return;
         }

         stopMovers();
         waitMove = false;
         waitTimer = 0;
      } else if (waitTimer > 0) {
         --waitTimer;
         return;
      }

      short[] code = scriptCodes[running];
      // At most 100 commands a frame, so a script looping on itself does not stop the frames.
      for (int steps = 0; steps < 100 && running >= 0 && 7 == GameCanvas.gameState && waitTimer == 0 && !waitMove; ++steps) {
         if (pc >= code.length) {
            finish((byte)3);
            return;
         }

         int op = code[pc];
         switch (op) {
            case 1:
               // DIALOG mode actor text
               GameCanvas.dialogMode = code[pc + 1];
               GameCanvas.dialogActorId = actorId(code[pc + 2]);
               GameCanvas.dialogTextIndex = code[pc + 3];
               pc += 4;
               GameCanvas.setGameState((byte)8);
               break;
            case 2:
               // CHOICE index; the answer is left in choiceResults[index]
               GameCanvas.choiceIndex = (byte)code[pc + 1];
               pc += 2;
               GameCanvas.setGameState((byte)12);
               break;
            case 3:
               // IFCHOICE index value target
               pc = choiceResults[code[pc + 1]] == code[pc + 2] ? code[pc + 3] : pc + 4;
               break;
            case 4:
               // GOTO target
               pc = code[pc + 1];
               break;
            case 5:
               // CAMERA x y speed; x < 0 moves back to the hero
               if (code[pc + 1] < 0) {
                  GameCanvas.targetX = GameCanvas.hero.attributes[8];
                  GameCanvas.targetY = GameCanvas.hero.attributes[9];
               } else {
                  GameCanvas.targetX = code[pc + 1];
                  GameCanvas.targetY = code[pc + 2];
               }

               GameCanvas.chaseSpeed = code[pc + 3];
               pc += 4;
               GameCanvas.setGameState((byte)9);
               break;
            case 6:
               // SCENE scene x y direction; ends the script
               GameCanvas.targetScene = (byte)code[pc + 1];
               GameCanvas.heroPosX = code[pc + 2];
               GameCanvas.heroPosY = code[pc + 3];
               GameCanvas.heroPosDirection = code[pc + 4];
               finish((byte)11);
               return;
            case 7:
               // MESSAGE text type
               GameCanvas.addMessage(texts[code[pc + 1]], (byte)code[pc + 2]);
               pc += 3;
               break;
            case 8:
               // MUSIC bgm
               GameCanvas.changeMusic((byte)code[pc + 1]);
               pc += 2;
               break;
            case 9:
               // STOPMUSIC
               GameCanvas.stopMusic();
               ++pc;
               break;
            case 10:
               // TILE layer x y tile; kept per scene through saveEntry
               MapData.setTile((byte)code[pc + 1], code[pc + 2], code[pc + 3], (byte)code[pc + 4]);
               MapData.invalidate();
               GameCanvas.saveEntry(1, GameCanvas.currentScene, code[pc + 2], code[pc + 3], new byte[]{(byte)code[pc + 1], (byte)code[pc + 4]});
               pc += 5;
               break;
            case 11:
               // CREATE record x y; a copy of the scene record at (x, y)
               ActorBase created = GameCanvas.createActor(GameCanvas.sceneData[code[pc + 1]]);
               if (created != null) {
                  // Not kept on a scene change: the scene's restore knows only its own records.
                  created.clearFlag(32);
                  created.setPosition(code[pc + 2], code[pc + 3]);
                  created.homeX = code[pc + 2];
                  created.homeY = code[pc + 3];
               }

               pc += 4;
               break;
            case 12:
               // EFFECT slot duration param
               GameCanvas.setEffect((byte)code[pc + 1], code[pc + 2], code[pc + 3]);
               pc += 4;
               break;
            case 13:
               // TIP index of GameCanvas.errorMessages; waits for a key
               GameCanvas.showTip((byte)2, (byte)code[pc + 1]);
               pc += 2;
               break;
            case 14:
               // FOCUS actor
               GameCanvas.setFocus(GameCanvas.getActor(actorId(code[pc + 1])));
               pc += 2;
               break;
            case 15:
               // AMBIENT index on
               if (code[pc + 2] != 0) {
                  AmbientEffects.enable((byte)code[pc + 1]);
               } else {
                  AmbientEffects.disable((byte)code[pc + 1]);
               }

               pc += 3;
               break;
            case 16:
               // MOVE actor x y direction
               ActorBase mover = GameCanvas.getActor(actorId(code[pc + 1]));
               if (mover != null) {
                  mover.moveTo(code[pc + 2], code[pc + 3], code[pc + 4], false);
               }

               pc += 5;
               break;
            case 17:
               // WAITMOVE: until every moving actor arrived, at most 100 frames
               waitMove = true;
               waitTimer = 100;
               ++pc;
               break;
            case 18:
               // MENU screen shopId; MenuScreen returns to state 7 on close
               MenuScreen.shopId = (byte)code[pc + 2];
               pc += 3;
               MenuScreen.open((byte)code[pc - 2], (byte)0);
               break;
            case 19:
               // QUEST quest step text
               Progress.setQuest(code[pc + 1], code[pc + 2]);
               byte type = code[pc + 2] == 1 ? (byte)5 : code[pc + 2] == 99 ? (byte)6 : code[pc + 2] >= 100 ? (byte)7 : (byte)-1;
               if (type > 0 && code[pc + 3] >= 0) {
                  GameCanvas.addMessage(texts[code[pc + 3]], type);
               }

               pc += 4;
               break;
            case 20:
               // IFQUEST quest step target
               pc = Progress.getQuest(code[pc + 1]) == code[pc + 2] ? code[pc + 3] : pc + 4;
               break;
            case 21:
               // MONEY amount
               Pickup.give(null, code[pc + 1]);
               pc += 2;
               break;
            case 22:
               // ITEM type id count
               Pickup.give(ItemFactory.createItem(code[pc + 1], code[pc + 2]), code[pc + 3]);
               pc += 4;
               break;
            case 23:
               // ENDGAME
               finish((byte)5);
               return;
            case 24:
               // WAIT frames
               waitTimer = code[pc + 1];
               pc += 2;
               break;
            case 25:
               // HINT actor: the hint bar of a DialogMenu runs in state 3 and returns to 7
               ActorBase hint = GameCanvas.getActor(actorId(code[pc + 1]));
               pc += 2;
               if (hint instanceof DialogMenu) {
                  ((DialogMenu)hint).startHint();
               }
               break;
            case 26:
               // NEXT target: where the next run of this script starts
               pending[scriptInfos[running][0]] = code[pc + 1];
               pc += 2;
               break;
            default:
               // END
               finish((byte)3);
               return;
         }
      }
   }

   public static final void draw(Graphics g) {
      GameCanvas.drawWorld(g);
   }

   private static short actorId(short id) {
      return id < 0 ? scriptActor.attributes[1] : id;
   }

   private static void finish(byte nextState) {
      short number = scriptInfos[running][0];
      if (kinds[number] != 3) {
         states[number] = 1;
      }

      running = -1;
      scriptActor = null;
      GameCanvas.setGameState(nextState);
   }

   private static void stepMovers() {
      ActorBase[] actors = GameCanvas.actors;
      for (int i = actors.length - 1; i >= 0; --i) {
         if (actors[i] != null && actors[i].hasFlag(512)) {
            actors[i].moveTowardTarget();
            actors[i].advanceAnim();
         }
      }

      GameCanvas.updateScene();
   }

   private static void stopMovers() {
      ActorBase[] actors = GameCanvas.actors;
      for (int i = actors.length - 1; i >= 0; --i) {
         if (actors[i] != null && actors[i].hasFlag(512)) {
            actors[i].clearFlag(576);
            actors[i].setState((short)0);
         }
      }

      ActorBase.activeCount = 0;
   }
}
