/*
 * The player-controlled hero: each tick update reads keys into actionType and actionDir, then the
 * inherited update runs and the state handlers (onIdle, onWalk, the dash, skill and hold-attack
 * branches) turn those fields into state changes. State lives in attributes[3] and facing in
 * attributes[15]. The stats array holds hp/max (0/1), mp/max (2/3), level (12), exp (15), free
 * points (22) and stamina/max (23/24). Items sit in the bag Hashtable keyed by
 * String.valueOf(packedInfo), and equipSlots and queueSlots store those same keys. recalcStats
 * rebuilds stats from level, attribute points and worn equipment, so each change to those calls
 * it.
 */
package unnamed;

import game.GameCanvas;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/** 主角 */
public final class Hero extends ActorBase {
  /** 各状态对应的动画索引表，按 [状态][(段数 << 2) + 方向] 取值 */
  public static final short[][] poseTable =
  { { 0, 0, 1, 2 },
    { 3, 3, 4, 5 },
    { 0, 0, 1, 2 },
    { 0, 0, 1, 2 },
    { 3, 3, 4, 5 },
    { 9, 9, 13, 17,
      10,10,14,18,
      11,11,15,19,
      12,12,16,20},
    {48,48,49,50,51,51,52,53,54,54,55,56},
    { 0, 0, 1, 2 },
    {57,57,58,59},
    { 6, 6, 7, 8 },
    {21,21,22,23,24,24,25,26,27,27,28,29,30,30,31,32,33,33,34,35,36,36,37,38},
    {39,39,40,41,42,42,43,44,45,45,46,47}};

  /** 技能释放结果 (技能动画段数) */
  private byte castSegment = 0;
  /** 当前释放的技能对象 */
  private PartyMember activeSkill = null;
  /** 主角技能。 技能对象 */
  public PartyMember[] skills = null;
  /** 技能效果 */
  public short skillBonus = 0;
  /** 装备位置序号 物品编号 */
  public int[] equipSlots;
  /** 按键产生的动作 */
  private short actionType;
  /** 按键产生的方向 */
  private short actionDir;

  public int bonusPoints = 0;
  /** 蓄力状态 */
  public boolean chargeReady = false;

  /** 金钱 */
  public int money = 1;
  /** 增加点数 */
  public short[] extraStats = new short[3];
  /** HP/MP 低于一半时自动使用药品 */
  public boolean autoRefill = true;
  /** 本次攻击音效是否已播放 */
  private boolean hitFlag = false;
  /** 连招阶段 */
  private byte comboStep = 0;
  /** Combo stage of the plain attack, 0..3 */
  private byte comboStage = 0;
  /** Play time, added up by GlobalData.addTime and saved with the slot */
  public int playTime;

  /** 主角 宠物列表 */
  public Pet[] pets = null;
  /** 主角 当前出战宠物 */
  public Pet activePet = null;
  /** 当前出战宠物序号 */
  public byte activePetIndex = -1;

  /** 主角物品袋 */
  public Hashtable bag = new Hashtable<>();
  /** 主角 物品编号 */
  private short uidCounter = 0;

  /** 技能按键组合 */
  public static final int[] skillKeyMasks = {32, 64, 1024, 2048, 256, 512};
  /** 快捷栏 (两组) */
  public int[][] queueSlots = null;
  /** 当前快捷栏组 */
  public static byte queueRow = 0;

  /**加 金钱*/
  public final void addMoney(int points)
  {
    // No bounds check is made here, so a negative value simply subtracts.
    money+=points;
  }

  /**加 各属性点*/
  public final boolean addStat(byte idx,short value)
  {
    // Returns false only when the stat is already at 9999. Otherwise it adds and caps, so 9995 +
    // 10 stores 9999 and still returns true.
    if (extraStats[idx]>=9999)return false;
    extraStats[idx]+=value;
    if (extraStats[idx]>9999)extraStats[idx]=9999;
    return true;
  }

  /**加 hp*/
  public final void changeHp(short delta)
  {
    // Falling below zero clamps to 0 and returns at once, so a dead hero never triggers the
    // automatic potion use below.
    stats[0] += delta;
    if (stats[0] < 0) {
      stats[0] = 0;
      return;
    }
    // 状态不佳
    if (autoRefill && (stats[0] < stats[1]>>1)) {
      // 自动进行治疗
      for (byte i = 0; i < 4; i++) {
        if (useItemById(ItemFactory.makeItemKey(i))) {
          break;
        }
      }
    }
    // The cap runs after the refill so a potion that overshoots is trimmed to max.
    if (stats[0] > stats[1]) {
      stats[0] = stats[1];
    }
  }

  /**加 mp*/
  public final void addMp(short delta)
  {
    // Unlike changeHp, a negative result is clamped but auto-refill still runs, using item keys 4
    // to 7.
    stats[2] += delta;
    if (stats[2] < 0) {
      stats[2] = 0;
    }
    // 状态不佳
    if (autoRefill && (stats[2] < stats[3]>>1)) {
      // 自动进行治疗
      for (byte i = 4; i < 8; i++) {
        if (useItemById(ItemFactory.makeItemKey(i))) {
          break;
        }
      }
    }
    if (stats[2] > stats[3]) {
      stats[2] = stats[3];
    }
  }

  /**加 体力*/
  public final void addStamina(short delta)
  {
    // Stamina stays within 0..stats[24].
    stats[23] += delta;
    if (stats[23] > stats[24]) {
      stats[23] = stats[24];
    } else if (stats[23] < 0) {
      stats[23] = 0;
    }
  }

  /** 构造方法 */
  public Hero()
  {
    initEffects((byte) 10);
  }

  /** 主角初始化 */
  public final void onInit()
  {
    // Index 24 is the highest used, so 25 entries are needed.
    stats = new short[25];

    attributes[15] = attributes[15];
    stats[11] = 0;
    stats[23] = 0;
    // Max stamina starts at 1000; current stamina starts empty and is filled by hits, landed
    // attacks and takeHit.
    stats[24] = 1000;
    // The five attribute points start at 9. The levelUp(1) below adds 1 to each and to the level,
    // giving level 1, attributes 10 and 3 free points.
    stats[17] = 9;
    stats[18] = 9;
    stats[19] = 9;
    stats[20] = 9;
    stats[21] = 9;

    // 装备系统
    equipSlots = new int[7];
    // -1 marks an empty slot; getItem and getEquipped look up the key "-1" for it.
    for (byte i = 0; i < equipSlots.length; i++) {
      equipSlots[i] = -1;
    }

    // 等级系统
    levelUp((short) 1);

    // 基本数值
    stats[0] = stats[1];
    // levelUp only heals by a fixed amount, so hp and mp are filled to the new max here.
    stats[2] = stats[3];

    // The first four entries are base skills. The next four come from startParty[0] pairs: the
    // skill id sits at 3, 5, 7, 9 and the value written to stats[2] sits one after it, so i = 2
    // reads ids at 7 and 8. A negative id leaves that entry null.
    PartyMember[] _skills = new PartyMember[4+4];
    // 添加基本技能
    for (byte i = 0; i < 4; i++) {
      _skills[i] = ItemFactory.createSkill(i);
    }
    // 添加初始技能
    for (byte i = 0; i < 4; i++) {
      if (GameData.startParty[0][3 + (i << 1)] >= 0) {
        _skills[4+i] =
            ItemFactory.createSkill(
                GameData.startParty[0][3 + (i << 1)]);
        _skills[4+i].stats[2] =
            GameData.startParty[0][(3 + (i << 1)) + 1];
      }
    }
    skills=_skills;
    // 被动技能生效
    for (byte i = 0; i < skills.length; i++ ) {
      // Skills of category 2 take effect once here, without being cast.
      if (skills[i] != null && skills[i].getCategory() == 2) {
        skills[i].applyEffects(this);
      }
    }

    // 移动速度
    stats[14] = SpriteSet.sprites[attributes[6]].
        getFrameDuration(poseTable[1][0]);

    // 快捷栏
    queueSlots = new int[2][6];
    // Two rows of six quick-bar entries. A value below skills.length is a skill index, any other
    // non-negative value is a bag key, and -1 is empty.
    for (byte i = 0; i < 2; i++) {
      for (byte j = 0; j < 6; j++) {
        queueSlots[i][j] = -1;
      }
    }
    // Four pet slots, matching the loop bound in addPet.
    pets = new Pet[4];
  }

  /** 初始装备与效果 */
  public final void grantStartingGear() {
    // Sixty levels at once add 60 to the level and each attribute, 180 free points, and 1500 hp /
    // 900 mp of healing before capping.
    levelUp((short) 60);
    Item item = ItemFactory.createItem((short) 0, (short) 49);
    // addItem must run before putOnEquip because it stamps the unique id into packedInfo, which
    // putOnEquip stores as the slot key. Each new item gets its own key, so the three kind-19
    // pieces fill distinct slots.
    addItem(item, (short) 1);
    putOnEquip(item, (byte) 0);

    item = ItemFactory.createItem((short) 0, (short) 9);
    addItem(item, (short) 1);
    putOnEquip(item, (byte) 1);

    item = ItemFactory.createItem((short) 0, (short) 19);
    addItem(item, (short) 1);
    putOnEquip(item, (byte) 2);
    item = ItemFactory.createItem((short) 0, (short) 19);
    addItem(item, (short) 1);
    putOnEquip(item, (byte) 3);
    item = ItemFactory.createItem((short) 0, (short) 19);
    addItem(item, (short) 1);
    putOnEquip(item, (byte) 4);

    item = ItemFactory.createItem((short) 0, (short) 29);
    addItem(item, (short) 1);
    putOnEquip(item, (byte) 5);
    item = ItemFactory.createItem((short) 0, (short) 29);
    addItem(item, (short) 1);
    putOnEquip(item, (byte) 6);

    // Equipment raised the maxima, so hp and mp are refilled afterwards.
    stats[0] = stats[1];
    stats[2] = stats[3];
    addEffect((byte) 6, (byte) 10, (short) 8);
    addEffect((byte) 7, (byte) 10, (short) 8);
    addEffect((byte) 35, (byte) 10, (short) 8);
  }

  /***
   * 绘制主角
   * @param g Graphics
   * @param x int
   * @param y int
   */
  public final void paint(Graphics g, int x, int y)
  {
    // The sprite set comes from attributes[6] and the pose from attributes[7]. It is drawn
    // mirrored when facing is 1, which is why poseTable repeats the same pose for directions 0 and
    // 1. Popups and effects are painted over it.
    SpriteSet _sprite = SpriteSet.sprites[attributes[6]];
    _sprite.drawPoseWithSuits(g,attributes[7],frameState[0],x,y,
                              attributes[15]== 1,null);
    paintPopups(g, x, y);
    paintEffects(g);
  }

  /***hero 设置状态 */
  public final void setState(short state)
  {
    super.setState(state);
    // Cleared on every state change so that each new attack state can play its hit sound once.
    hitFlag = false;
  }

  /***hero 状态回调 */
  public final void onStateChanged()
  {
    // The pose index is poseTable[state][(offset << 2) + facing], with one group of four
    // directions per segment. For example, state 5 at comboStage 2 facing 3 reads index 11, which
    // is 19. Row lengths bound the offset: 0..3 for state 5, 0..5 for state 10, and 0..2 for
    // states 6 and 11.
    byte offset = 0;

    switch (attributes[3]) {
      case 5:
        offset = comboStage;
        break;
      case 6:
        offset = lastResult;
        break;
      case 10:
        offset = castSegment;
        break;
      case 11:
        offset = comboStep;
        break;
      default:
        break;
    }

    super.setAnimFrame(
        poseTable
            [attributes[3]][(offset << 2) + attributes[15]]);
  }

  /***hero 攻击 */
  public final boolean takeHit(ActorBase enemy, byte pt)
  {
    // Being hit fills 200 stamina, capped at max, before the inherited hit handling.
    stats[23] += 200;
    if (stats[23] > stats[24]) {
      stats[23] = stats[24];
    }
    return super.takeHit(enemy, pt);
  }

  /***
   * hero 更新状态
   * @return boolean
   */
  public final boolean update()
  {
    // In state 8 no keys are read, and neither cooldowns nor effects tick; only the inherited
    // update runs.
    if (attributes[3] != 8) {
      // 读取按键
      actionType = -1;
      actionDir = -1;

      boolean continueTick = true;
      // In states 0 and 1 the else-if order sets priority: menus, then quick bar, then attack
      // press (3), attack hold (5), tapped direction (2, a dash) and held direction (1, a walk).
      // Keys 1, 2, 4 and 8 map to directions 2, 3, 0 and 1.
      switch (attributes[3]) {
        case 0:
        case 1:
          // 打开菜单
          if (KeyInput.isPressed(4096)) {
            MenuScreen.open((byte) 2, (byte) -1);
            continueTick = false;
          }
          else if (KeyInput.isPressed(8192)) {
            MenuScreen.open((byte) 0, (byte) 0);
            continueTick = false;
          }
          // 技能攻击
          else if (tryAutoSkill()) {
            // tryAutoSkill also returns true when it only consumed a key. Only a non-negative
            // castSegment means a skill was cast and state 10 should start.
            if (castSegment >= 0) {
              actionType = 4;
              actionDir = attributes[15];
              setState((short) 10);
            }
          }
          else if (KeyInput.isPressed(16384)) {
            actionType = 3;
            actionDir = attributes[15];
          } else if (KeyInput.isHeld(16384)) {
            actionType = 5;
            actionDir = attributes[15];
          } else if (KeyInput.isTapped(1)) {
            actionType = 2;
            actionDir = 2;
          } else if (KeyInput.isTapped(2)) {
            actionType = 2;
            actionDir = 3;
          } else if (KeyInput.isTapped(4)) {
            actionType = 2;
            actionDir = 0;
          } else if (KeyInput.isTapped(8)) {
            actionType = 2;
            actionDir = 1;
          } else if (KeyInput.isHeld(1)) {
            actionType = 1;
            actionDir = 2;
          } else if (KeyInput.isHeld(2)) {
            actionType = 1;
            actionDir = 3;
          } else if (KeyInput.isHeld(4)) {
            actionType = 1;
            actionDir = 0;
          } else if (KeyInput.isHeld(8)) {
            actionType = 1;
            actionDir = 1;
          }
          break;
        // During an attack or state 6, only a skill or a held attack key is read, so a combo
        // cannot be cut short by movement.
        case 5:
        case 6:
          // 技能攻击
          if (tryAutoSkill()) {
            if (castSegment >= 0) {
              actionType = 4;
              actionDir = attributes[15];
              setState((short) 10);
            }
          }
          else if (KeyInput.isHeld(16384)) {
            actionType = 5;
            actionDir = attributes[15];
          }
          break;
        // A dash can chain into a skill or an attack press.
        case 9:
          // 技能攻击
          if (tryAutoSkill()) {
            if (castSegment >= 0) {
              actionType = 4;
              actionDir = attributes[15];
              setState((short) 10);
            }
          }
          else if (KeyInput.isPressed(16384)) {
            actionType = 3;
            actionDir = attributes[15];
          }
          break;
        // The hold attack only needs to know whether the key is still held; comboStep uses that
        // below.
        case 11:
          if (KeyInput.isHeld(16384)) {
            actionType = 5;
            actionDir = attributes[15];
          }
          break;
        default:
          break;
      }
      // When a menu opened, the rest of the tick, including the inherited update, is skipped.
      if (continueTick == false) {
        return true;
      }

      // animPhase is the window for chaining the next combo hit. It is set to 10 when a hit lands
      // and counts down here, except while an attack is running.
      if (animPhase > 0 && attributes[3] != 5) {
        animPhase--;
      }

      // 技能冷却计时
      for (byte m = (byte) skills.length; m > 0; m--) {
        if (skills[m - 1].stats[5] > 0) {
          skills[m - 1].stats[5]--;
        }
      }
      tickEffects();
    }

    // A true result means the inherited logic handled this tick, so the hero-specific states below
    // are skipped.
    if (super.update()) {
      return true;
    }

    switch (attributes[3]) {
      case 9:
        // 刚刚跳起
        if (idleTicks == 1) {
          // idleTicks == 1 makes the dash sound play once, on the first tick of the state.
          SoundManager.play(SoundManager.sfxSprint, 1);
        }
        switch (actionType) {
          case 3:
            // Attacking out of a dash jumps straight to the last combo stage.
            comboStage = 3;
            setState((short) 5);
            break;
          case 4:
            setState((short) 10);
            break;
          default:
            if (isAnimDone()) {
              setState((short) 0);
              break;
            }
            applyFrameMove();
            break;
        }
        return true;

      case 10:
        // In the skill state, the first tick plays the cast sound, and the state ends once the
        // animation is done and at least one tick has passed.
        extendCooldown((short) 2);
        // 技能动画
        if (isAnimDone() && idleTicks > 0) {
          activeSkill = null;
          setState((short) 0);
        } else {
          if (idleTicks == 0) {
            SoundManager.play(SoundManager.sfxSkill, 1);
          }
          // Type 0 skills scan their frame list in pairs for the first entry whose effectKinds
          // flag is 1. They hit with it at the skill's level and a 20 percent chance, and the
          // labelled break skips the plain hit. Type 1 skills hit only on the charged release,
          // category 3 with segment 5.
          switch (activeSkill.stats[0]) {
            case 0:
              skillFrames: {
                short[] skillEffects = activeSkill.getFrames();
                for (byte i = 0; i < skillEffects.length; i += 2) {
                  if (GameData.effectKinds[skillEffects[i]][2] == 1) {
                    useSkillOnTargets((byte) skillEffects[i],
                                      (byte) activeSkill.stats[2],
                                      (byte) 20);
                    break skillFrames;
                  }
                }
                useSkillOnTargets((byte) -2, (byte) 0, (byte) 0);
              }
              break;
            case 1:
              if (activeSkill.stats[1] == 3 && castSegment == 5) {
                useSkillOnTargets((byte) -2, (byte) 0, (byte) 0);
              }
              break;
            default:
              break;
          }
        }
        return true;

      case 11:
        // Hold attack. In step 0 the wind-up plays, and releasing early cancels to idle. Step 1
        // waits for the release. Step 2 strikes with effect 3 at level 5 and a 35 percent chance,
        // then resets. The state does not change between steps, so onStateChanged is called by
        // hand to refresh the pose.
        switch (comboStep) {
          case 0:
            if (isAnimDone()) {
              comboStep++;
              onStateChanged();
              break;
            }
            if (actionType != 5) {
              setState((short) 0);
            }
            break;
          case 1:
            if (actionType != 5) {
              comboStep++;
              onStateChanged();
            }
            break;
          case 2:
            extendCooldown((short) 1);
            useSkillOnTargets((byte) 3, (byte) 5, (byte) 35);
            if (isAnimDone()) {
              comboStep = 0;
              setState((short) 0);
            }
            break;
          default:
            break;
        }
        return true;

      default:
        return false;
    }
  }

  /***hero 闲置 */
  public final void onIdle()
  {
    // The hero turns to the requested direction before acting, so a dash or attack goes the way
    // the key pointed.
    if (actionDir != -1 && attributes[15] != actionDir) {
      setDirection(actionDir);
    }
    switch (actionType) {
      case 1:
        setState((short) 1);
        return;
      case 2:
        setState((short) 9);
        return;
      case 3:
        // Pressing attack again within the animPhase window advances the combo; otherwise the
        // combo restarts at stage 0.
        comboStage = nextComboStep();
        setState((short) 5);
        return;
      case 4:
        setState((short) 10);
        return;
      case 5:
        setState((short) 11);
        comboStep = 0;
        break;
      default:
        break;
    }
  }

  /***hero 移动 */
  public final void onWalk()
  {
    // Dash and hold-attack requests are ignored while walking, so the walk goes on.
    switch (actionType) {
      case -1:
        setState((short) 0);
        break;
      case 3:
        comboStage = nextComboStep();
        setState((short) 5);
        break;
      case 4:
        setState((short) 10);
        break;
      default:
        break;
    }

    // Any state change above ends the walk for this tick.
    if (attributes[3] != 1) {
      return;
    }
    // 与旧的方向不同则转向
    if (actionDir != -1 && attributes[15] != actionDir) {
      setDirection(actionDir);
    }
    // 行走，受阻则向两侧寻找出路
    if (!tryMove(attributes[15])) {
      short cw = getDirectionCw();
      short ccw = getDirectionCcw();
      short cwSteps = findFreeStep(attributes[15], cw);
      short ccwSteps = findFreeStep(attributes[15], ccw);
      if (cwSteps == 127 && ccwSteps == 127) {
        return;
      }
      if (cwSteps < ccwSteps) {
        tryMove(cw);
        return;
      }
      tryMove(ccw);
    }
  }

  /***hero 追踪 */
  public final void onChase()
  {
    moveTowardTarget();
  }

  /***hero 攻击 */
  public final void onAttack()
  {
    // Effect type -1 triggers the hero's own effects on each target hit.
    useSkillOnTargets((byte) -1, (byte) 0, (byte) 0);

    if (isAnimDone()) {
      setState((short) 0);
    }
  }

  /***
   * hero 攻击范围内目标
   * @param effectType byte 附加效果 (-1 触发自身效果, -2 无附加)
   * @param effectLevel byte 附加效果参数
   * @param rate byte 附加几率
   */
  private void useSkillOnTargets(byte effectType, byte effectLevel, byte rate)
  {
    // Cleared so that the sound choice below reflects only this call. Nothing happens unless the
    // current frame is ready.
    critical=false;wasHit=false;
    if (isFrameReady()) {
      applyFrameMove();

      switch (performAction()) {
        case 1:
          // For a hit frame, only render-list entries between findSortedIndex positions for the
          // frame rect edges, widened by two tiles, are tested. Each must lack flags 128 (set on a
          // dying actor in onDying) and 256 (set on a stood-down pet), have flag 8 and terrain
          // flag 1, overlap the rect, and accept takeHit.
          short[] rect = getFrameRect();
          int from = GameCanvas.findSortedIndex((short) (rect[3] + (MapData.view.tileSize << 1)),
                                                GameCanvas.renderList, GameCanvas.renderCount);
          int to = GameCanvas.findSortedIndex((short) (rect[1] - (MapData.view.tileSize << 1)),
                                              GameCanvas.renderList, GameCanvas.renderCount);

          for (int i = from; i < to; i++) {
            ActorBase target = GameCanvas.actors[GameCanvas.renderList[i]];
            if (target != null && !target.hasFlag(128) && !target.hasFlag(256) && target.hasFlag(8)
                && target.hasTerrainFlag(1)
                && GameGraphics.rectsIntersect(rect, target.getCurrentRect())
                && target.takeHit(this, (byte) 0)) {
              if (effectType == -1) {
                notifyEffects(target);
              }
              else if (effectType != -2 && effectType > 0 && GameGraphics.randomPercent() < rate) {
                target.addEffect(effectType, effectLevel, (short) 1);
              }
            }
          }

          // 攻击效果发声
          if (hitFlag == false) {
            // States 5 and 11 set hitFlag, so only one sound plays per attack state. State 10
            // leaves it unset, so each ready skill frame can sound again. A landed hit picks
            // sfxSlash offset by comboStage.
            switch (attributes[3]) {
              case 5:
                hitFlag = true;
                if (critical) {
                  SoundManager.play(SoundManager.sfxAc, 1);
                  break;
                }
                if (wasHit) {
                  SoundManager.play(SoundManager.sfxSlash + comboStage, 1);
                  break;
                }
                SoundManager.play(SoundManager.sfxAm, 1);
                break;
              case 10:
                if (critical) {
                  SoundManager.play(SoundManager.sfxAc, 1);
                  break;
                }
                if (wasHit) {
                  SoundManager.play(SoundManager.sfxSlash + comboStage, 1);
                  break;
                }
                SoundManager.play(SoundManager.sfxAm, 1);
                break;
              case 11:
                if (isFrameReady()) {
                  hitFlag = true;
                  if (critical) {
                    SoundManager.play(SoundManager.sfxAc, 1);
                    break;
                  }
                  if (wasHit) {
                    SoundManager.play(SoundManager.sfxSlash + comboStage, 1);
                    break;
                  }
                  SoundManager.play(SoundManager.sfxAm, 1);
                }
                break;
              default:
                break;
            }
          }

          // A landed hit gives 200 stamina and opens a 10-tick combo window. A miss closes the
          // window and applies the frame delay.
          if (wasHit) {
            addStamina((short) 200);
            animPhase = 10;
            break;
          }
          applyFrameDelay();
          animPhase = 0;
          break;
        case 2:
          animPhase = 10;
          break;
        default:
          break;
      }

      // 角色攻击音效
      ActorBase.shakeScreenFor((byte) getFrameHitType(), false);
    }
  }

  /***hero 受伤 */
  public final void onHurt()
  {
    // The hurt sound plays on the first tick. When the animation ends, every combo counter resets
    // so the next attack starts at stage 0.
    extendCooldown((short) 3);

    if (idleTicks == 1) {
      SoundManager.play(SoundManager.sfxHurt, 1);
    }

    if (isAnimDone()) {
      setState((short) 0);
      lastResult = 0;
      comboStage = 0;
      comboStep = 0;
    }
  }

  /** 下一段连击 */
  private byte nextComboStep()
  {
    // For example, comboStage 1 with animPhase 4 gives 2. Stage 3, or an expired window, gives 0.
    // The stage field itself is advanced.
    if (animPhase > 0 && comboStage < 3) {
      return ++comboStage;
    }
    return 0;
  }

  /***hero 是否处于可切换的状态 */
  public final boolean canSwitchToIdle()
  {
    // Only idle, walk, states 3 and 4, and the dash report true.
    switch (attributes[3]) {
      case 0:
      case 1:
      case 3:
      case 4:
      case 9:
        return true;
      default:
        return false;
    }
  }

  /***hero 计算伤害 */
  public final short calcDamage(ActorBase enemy, byte pt)
  {
    // forward is true when both face the same way; then, as for pt 1 or an enemy with flag 16384
    // or 8192, the dodge roll is skipped.
    boolean forward = enemy.attributes[15] == attributes[15];

    // 命中
    short hit = (short) (stats[10] - enemy.stats[9]);

    byte roll = GameGraphics.randomPercent();

    // A roll above 95 always misses and one of 20 or less always hits; in between it misses above
    // hit. For example, with hit 50 a roll of 60 misses and a roll of 40 hits.
    if (!forward && pt != 1 && !enemy.hasFlag(16384) && !enemy.hasFlag(8192)
        && (roll > 95 || roll > 20 && roll > hit)) {
      return 0;
    }

    short damage = 0;
    short minDamage = 0;

    switch (attributes[3]) {
      case 5:
      case 11:
        if (pt == 0) {
          // Combo damage grows with the combo stage: (comboStage * stats[12]) >> 1 is added. For
          // example, 120 + (2 * 10 >> 1) - 40 = 90, with a floor of 120 / 10 + 2 = 14.
          damage = (short) (stats[4] + (comboStage * stats[12] >> 1) - enemy.stats[5]);
          minDamage = (short) (stats[4] / 10 + comboStage);
          break;
        }
        damage = (short) (stats[6] - enemy.stats[7]);
        minDamage = (short) (stats[6] / 10);
        break;
      case 10:
        // 技能伤害按百分比计算
        if (skillBonus < 0) {
          // A negative skillBonus comes from a charged release and ignores enemy stats[5]. For
          // example, -150 with stats[4] = 100 deals 150. A positive 150 deals 150 minus stats[5].
          damage = (short) (-skillBonus * stats[4] / 100);
          minDamage = (short) (stats[4] / 10);
          break;
        }
        damage = (short) (skillBonus * stats[4] / 100);
        minDamage = (short) (stats[4] / 10);
        damage -= enemy.stats[5];
        break;
      default:
        break;
    }

    // Damage never drops below minDamage. States other than 5, 10 and 11 leave both at 0.
    if (damage > minDamage) {
      return damage;
    }
    return minDamage;
  }

  /** 增加经验 */
  public final void addExp(short points)
  {
    // The hero gains no experience in state 8.
    if (attributes[3] == 8) {
      return;
    }

    stats[15] += points;
    if (stats[15] < stats[11]) {
      return;
    }
    // Several levels can be gained from one call. Each pass compares against stats[11] as it
    // stands after levelUp recalculated the stats. The sound and animation play once, whatever the
    // number of levels.
    while (stats[15] >= stats[11]) {
      stats[15] -= stats[11];
      levelUp((short) 1);
    }
    SoundManager.play(SoundManager.sfxLevelUp, 1);
    GameCanvas.animPlayer.play(
        GameCanvas.effectLayer,
        (short) 8, attributes[8],
        attributes[9], (short) 4);
  }

  /***hero 等级提升 */
  private void levelUp(short points)
  {
    // Per level: +1 level, +1 to each attribute 17..21 and +3 free points, then stats are rebuilt
    // and the hero heals 25 hp and 15 mp.
    stats[12] += points;
    for (byte i = 17; i <= 21; i++) {
      stats[i] += points;
    }
    stats[22] += points*3;
    recalcStats();

    // 升级 hp mp 恢复
    changeHp( (short) (points * 25));
    addMp( (short) (points * 15));
  }

  /***hero 属性加成表 {属性, 百分比, ...} */
  public static short[] getSetBonus(byte setType)
  {
    // Each result is {stat index, percent} pairs. For example, attribute 17 at 10 gives stats[4]
    // += 10 and stats[5] += 5. recalcStats only asks for 17..21, all of which return an array.
    short[] result = null;

    switch (setType) {
      case 17:
        result = new short[4];
        result[0] = 4;
        result[1] = 100;
        result[2] = 5;
        result[3] = 50;
        break;
      case 18:
        result = new short[6];
        result[0] = 6;
        result[1] = 100;
        result[2] = 3;
        result[3] = 1000;
        result[4] = 7;
        result[5] = 50;
        break;
      case 19:
        result = new short[4];
        result[0] = 9;
        result[1] = 25;
        result[2] = 5;
        result[3] = 100;
        break;
      case 20:
        result = new short[6];
        result[0] = 7;
        result[1] = 50;
        result[2] = 1;
        result[3] = 1000;
        break;
      case 21:
        result = new short[4];
        result[0] = 10;
        result[1] = 50;
        result[2] = 8;
        result[3] = 17;
        break;
      default:
        break;
    }

    return result;
  }

  /***hero 计算属性 */
  public final void recalcStats()
  {
    // 当前 hp mp 不变
    short hp = stats[0];
    short mp = stats[2];

    short[] base = ActorBase.computeStats(stats[12], stats[13]);
    System.arraycopy(base, 0, stats, 0, base.length);

    refreshEffects();

    // 属性点加成
    for (byte n = 17; n <= 21; n++) {
      short[] affects = getSetBonus(n);

      for (byte i = 0; i < affects.length; i += 2) {
        // Integer division truncates: attribute 19 at 3 with 25 percent adds 0.
        stats[affects[i]] +=
            stats[n] * affects[i + 1] / 100;
      }
    }

    // 装备效果
    for (byte i = 0; i < 7; i++) {
      // An empty slot looks up key "-1" and gets null. Each worn item adds attributes 0..11 to
      // stats 0..11.
      Item item = getItem(equipSlots[i]);
      if (item != null) {
        for (byte j = 0; j < 12; j++) {
          stats[j] += item.attributes[j];
        }
      }
    }

    // 数据恢复
    stats[0] = hp;
    stats[2] = mp;

    clampStats();
  }

  /**hero 分配属性点*/
  public final boolean statUp(byte index)
  {
    // One free point moves into stats[index]; index is not range-checked.
    if (stats[22] > 0) {
      stats[index]++;
      stats[22]--;
      recalcStats();
      return true;
    }
    return false;
  }

  /***hero 添加宠物 */
  public final boolean addPet(Pet pet)
  {
    // The pet goes into the first empty slot of four, and a full list logs an error.
    for (byte i = 0; i < 4; i++) {
      if (pets[i] == null) {
        pets[i] = pet;
        return true;
      }
    }
    ErrorLog.logError("宠物列表已满");
    return false;
  }

  /***hero 释放宠物 */
  public final void releasePet(byte index)
  {
    // The active pet is stood down (its skill effects applied) before its slot is cleared.
    if (pets[index] == activePet) {
      // Standing down the active pet clears activePetIndex as well.
      selectPet((byte) -1);
    }

    if (pets[index] != null) {
      // endAttack runs before the slot is cleared, so the pet is stopped even when it was not
      // active.
      pets[index].endAttack();
      pets[index] = null;
    }
  }

  /***hero 切换出战宠物 */
  private void switchPet(Pet who)
  {
    // With an active pet, the old one loses flags 16 and 8 and gains 256, which keeps it out of
    // hit checks. A new pet then takes over its actor slot, attributes[1] and GameCanvas.actors,
    // instead of being added. Without one, the new pet is added with addActor. Passive skills move
    // from the old pet to the new.
    if (activePet == who) {
      return;
    }
    if (activePet != null) {
      activePet.clearFlag(16);
      activePet.clearFlag(8);
      activePet.setFlag(256);

      // 新宠物接替原宠物的位置
      if (who != null) {
        who.setFlag(16);
        who.setFlag(8);
        who.setFlag(4);
        who.clearFlag(256);
        who.setPosition(
            attributes[8],
            attributes[9]);

        who.attributes[1] =
            activePet.attributes[1];

        GameCanvas.actors[
            activePet.attributes[1]] = who;
      }

      activePet.removePassiveSkills();
      activePet = null;
    }
    else {
      who.setFlag(16);
      who.setFlag(8);
      who.setFlag(4);
      who.clearFlag(256);
      who.setPosition(
          attributes[8],
          attributes[9]);

      GameCanvas.addActor(who);
    }

    activePet = who;
    if (activePet == null) {
      return;
    }
    activePet.applyPassiveSkills();
    // 加载动画
    if (SpriteSet.sprites[who.attributes[6]] == null) {
      GameCanvas.loadAnimation(who.attributes[6]);
    }
  }

  /***hero 选择宠物 */
  public final void selectPet(byte index)
  {
    if (index == -1) {
      // 召回
      switchPet(null);
      activePetIndex = -1;
      return;
    }
    switchPet(pets[index]);
    activePetIndex = index;
  }

  /***hero 使用道具 */
  public final boolean useItem(Item item)
  {
    // Only packed type 1, consumables, with detail type 0 can be used, so the name switch always
    // takes the consumable branch.
    if (item != null && item.getPacked(-268435456) == 1) {
      if (0 == item.getDetailType()) {
        short type = item.getPacked(-268435456);
        short kind = item.getPacked(267386880);
        String s;
        switch (type) {
          case 0:
            s = GameData.itemNames[kind][2];
            break;
          case 1:
            s = GameData.consumableNames[kind][2];
            break;
          default:
            s = "type error";
            break;
        }

        // 宠物道具
        if (s.indexOf("pet") >= 0
            && !addPet(Pet.create(this, Byte.parseByte(s.substring(3)), item.getIconId()))) {
          GameCanvas.showTip((byte) 2, (byte) 1);
          return false;
        }

        // 道具有增加或减少效果
        for (byte i = 0; i < 12; i++) {
          short[] affects;
          switch (item.getPacked(-268435456)) {
            case 0:
              affects = GameData.equipAffects[item.getPacked(267386880)];
              break;
            case 1:
              affects = GameData.itemAffects[item.getPacked(267386880)];
              break;
            default:
              ErrorLog.logError("ItemMgr.getAffectedPro() type error");
              affects = null;
              break;
          }
          stats[i] += affects[i];
        }
        clampStats();

        // 解除负面效果
        short[] itemEffects = GameData.itemEffects[item.getPacked(267386880)];
        // Effects are pairs {type, value}, and only negative values remove an effect of that type.
        for (byte i = 0; i < itemEffects.length; i += 2) {
          if (itemEffects[i + 1] < 0) {
            removeEffectByType((byte) itemEffects[i], (short) 1);
          }
        }
        // 消除一次
        item.count--;

        // The bag entry is removed when the stack runs out.
        if (item.count <= 0) {
          bag.remove(String.valueOf(item.packedInfo));
        }
        return true;
      }
      GameCanvas.showTip((byte) 2, (byte) 7);
      return false;
    }
    return false;
  }

  private boolean useItemById(int id)
  {
    return useItem( (Item) bag.get(String.valueOf(id)));
  }

  /***hero 获取装备 */
  public final Item getEquipped(byte slot)
  {
    // An empty slot looks up "-1" and gets null.
    return (Item) bag.get(String.valueOf(equipSlots[slot]));
  }

  /***hero 获取模板 */
  public final short[] getTemplate()
  {
    // The template comes from the kind of the item in slot 0, and there is none when the slot is
    // empty.
    Item armor = getEquipped((byte) 0);

    if (armor == null) {
      return null;
    }

    short[] template
        = GameData.weaponTemplates[armor.getPacked(267386880)];

    return template;
  }

  /***hero 卸下装备 */
  public final void unequip(byte category)
  {
    // The item stays in the bag; only its flag and the slot are cleared.
    if (equipSlots[category] == -1) {
      return;
    }

    Item item = (Item) bag.get(String.valueOf(equipSlots[category]));
    item.equipped = false;
    equipSlots[category] = -1;

    recalcStats();
  }

  /***hero 穿上装备 */
  public final void putOnEquip(Item item, byte category)
  {
    // 非法物品
    if (item.getPacked(-268435456) != 0) {
      ErrorLog.logError(
          "XHero.putOnEquip() -> 试图装备一件不是装备的物品");
      return;
    }

    // 卸下旧装备
    if (equipSlots[category] != -1) {
      Item previous = getItem(equipSlots[category]);
      previous.equipped = false;
    }

    equipSlots[category] = item.packedInfo;

    recalcStats();

    item.equipped = true;
  }

  /***hero 扣除消耗品 */
  public final boolean consumeItem(Item item, short quantity)
  {
    // The lookup goes by the key of the item passed, and it fails when the stack is smaller than
    // quantity.
    if (item == null) {
      return false;
    }
    Item existing;

    // 背包中 物品数量
    if ( (existing = (Item) bag.get(String.valueOf(
        item.packedInfo))) != null && existing.count >= quantity) {
      existing.count -= quantity;
      if (existing.count <= 0) {
        bag.remove(String.valueOf(item.packedInfo));
      }
      return true;
    }
    return false;
  }

  /***hero 按种类扣除装备 */
  public final boolean consumeItemOfType(byte bagType,
                                         short kindId,
                                         short count)
  {
    // Only the first equipment entry of kindId is reduced. The method returns right after any
    // removal, so the enumeration is not continued on a changed table.
    Enumeration iter =
        bag.keys();

    while (iter.hasMoreElements()) {
      Item currentItem = (Item)
          bag.get(iter.nextElement());
      if (currentItem.getPacked(-268435456) == 0 &&
          currentItem.getPacked(267386880) == kindId) {
        currentItem.count -= count;
        if (currentItem.count <= 0) {
          bag.remove(String.valueOf(currentItem.
              packedInfo));
        }
        return true;
      }
    }
    return false;
  }

  /***hero 添加道具 */
  public final boolean addItem(Item loot, short quantity)
  {
    // Each equipment copy is stamped with the next uidCounter value and gets its own key. For
    // example, quantity 3 stores loot plus two copies with ids n, n+1 and n+2. The method always
    // returns true.
    switch (loot.getPacked(-268435456)) {
      case 0:
      {
        // 装备每件单独编号
        loot.setPacked(65535, uidCounter++);
        bag.put(String.valueOf(loot.packedInfo), loot);
        while (--quantity > 0) {
          Item item = ItemFactory.copyItem(loot);
          item.setPacked(65535, uidCounter++);
          bag.put(String.valueOf(item.packedInfo), item);
        }
        break;
      }
      case 1:
      {
        Item item =
            (Item) bag.get(
                String.valueOf(loot.packedInfo));

        // Consumables stack under a single key, and count holds the stack size.
        if (item == null) {
          loot.count = quantity;
          bag.put(String.valueOf(loot.packedInfo), loot);
          break;
        }
        item.count += quantity;
        break;
      }
      default:
        break;
    }
    return true;
  }

  /***hero 通过物品标识获取物品 */
  private Item getItem(int packedInfo)
  {
    // Returns null for a key that is not in the bag, including -1.
    return (Item) bag.get(String.valueOf(packedInfo));
  }

  /***hero 设置快捷栏 */
  public final void setQueueSlot(byte row,
                              byte slot,
                              int entry)
  {
    // No range check is made on row, slot or entry.
    queueSlots[row][slot] = entry;
  }

  /***hero 处理快捷栏按键 (技能或道具) */
  private boolean tryAutoSkill()
  {
    // The return value means the key press was consumed, not that a skill was cast. Callers check
    // castSegment >= 0 before entering state 10.
    castSegment = -1;

    // While the quick bar animates, every call swallows input. Key 16 flips between the two rows.
    if (MenuScreen.animateShortcuts) {
      return true;
    }

    // 切换快捷栏组
    if (KeyInput.isPressed(16)) {
        queueRow = (byte) (++queueRow % 2);
        MenuScreen.animateShortcuts=true;
        return true;
    }

    byte slot = -1;
    // The first pressed mask in array order picks the slot.
    for (byte i = 0; i < skillKeyMasks.length; i++) {
      if (KeyInput.isPressed(skillKeyMasks[i])) {
        slot = i;
        break;
      }
    }

    if (slot < 0) {
      return false;
    }

    // 空位
    if (queueSlots[queueRow][slot] < 0) {
      castSegment = -1;
      return true;
    }

    if (queueSlots[queueRow][slot] < skills.length) {
      PartyMember skill = skills[queueSlots[queueRow][slot]];
      short result;

      castSkill: {
        if (skill.stats[5] > 0) {
          // 冷却中
          result = -1;
        }
        else {
          // A ready charge makes the mp cost 0. Costs are deducted, the cooldown starts and the
          // skill gains experience before the category switch runs.
          short mpcost = chargeReady ? (short) 0 : skill.getStat((byte) 0);
          short stacost = skill.getStat((byte) 1);
          if (stats[2] < mpcost) {
            addPopup(0, "\u9b54\u6e90\u4e0d\u8db3");
            result = -1;
          }
          else if (stats[23] < stacost) {
            addPopup(0, "\u539f\u751f\u4e4b\u529b\u4e0d\u8db3");
            result = -1;
          }
          else {
            addMp((short) -mpcost);
            addStamina((short) -stacost);
            // 开始冷却
            skill.stats[5] = skill.getStat((byte) 4);
            skill.addExp((byte) 1);
            switch (skill.stats[1]) {
              case 0:
                // Category 0 heals a percentage of max hp (max 200 at 30 gives 60), and category 1
                // does the same for mp.
                changeHp((short) (stats[1] * skill.getStat((byte) 2) / 100));
                break;
              case 1:
                addMp((short) (stats[3] * skill.getStat((byte) 2) / 100));
                break;
              case 3:
                // A charged release sets skillBonus to minus the stat scaled by stamina fraction
                // (stat 200, stamina 500 of 1000 gives -100), empties stamina and ends with
                // segment 5. Full stamina instead starts the charge with segment 4.
                if (chargeReady) {
                  skill.applyEffects(this);
                  skillBonus = (short) (-skill.getStat((byte) 2) * stats[23] / stats[24]);
                  stats[23] = 0;
                  chargeReady = false;
                  result = 5;
                  break castSkill;
                }
                if (stats[23] == stats[24]) {
                  if (GameData.skillEffects[skill.stats[1]][4] > 0) {
                    GameCanvas.animPlayer.play(GameCanvas.effectLayer,
                        GameData.skillEffects[skill.stats[1]][4],
                        attributes[8], attributes[9], (short) 4);
                  }
                  skill.applyEffects(this);
                  result = 4;
                  break castSkill;
                }
                addPopup(0, "\u6012\u6c14\u4e0d\u8db3");
                result = -1;
                break castSkill;
              case 4:
              case 5:
              case 6:
              case 7:
                skillBonus = skill.getStat((byte) 2);
                break;
              default:
                break;
            }
            if (skill.stats[0] == 1) {
              skill.applyEffects(this);
            }
            if (GameData.skillEffects[skill.stats[1]][4] > 0) {
              GameCanvas.animPlayer.play(GameCanvas.effectLayer,
                  GameData.skillEffects[skill.stats[1]][4],
                  attributes[8], attributes[9], (short) 4);
            }
            result = skill.stats[4];
          }
        }
      }

      // The casting result becomes castSegment, and a negative value means nothing was cast. For
      // a skill result it is the animation segment that onStateChanged uses in state 10. For
      // example, skill.stats[4] = 2 facing direction 1 picks poseTable[10][(2 << 2) + 1] = 27.
      if ((castSegment = (byte) result) >= 0) {
        activeSkill = skills[queueSlots[queueRow][slot]];
      }
    }
    else {
      // 物品
      Item item = (Item) bag.get(String.valueOf(queueSlots[queueRow][slot]));
      // The slot is cleared before use when the last item is spent.
      if (item.count <= 1) {
        queueSlots[queueRow][slot] = -1;
      }
      useItem(item);
    }

    return true;
  }

  /**
   * 绘制快捷栏格子
   * @param g Graphics
   * @param slot byte
   * @param config short[] {x, y, 宽, 高}
   */
  public final void paintSkillSlot(Graphics g, byte slot, short[] config)
  {
    // The icon is centred in the cell. The black cooldown bar is remaining / delay of the cell
    // height, drawn up from the bottom: 30 of 60 in a 20-pixel cell gives 10 pixels.
    if (queueSlots[queueRow][slot] == -1) {
      return;
    }

    if (queueSlots[queueRow][slot] < skills.length) {
      GameCanvas.drawIcon(g,
                          skills[queueSlots[queueRow][slot]].getKind(),
                          (short) (config[0] + (config[2] >> 1)),
                          (short) (config[1] + (config[3] >> 1)));

      // 冷却状态
      short delay;
      if ((delay = skills[queueSlots[queueRow][slot]].getStat((byte) 4)) > 0) {
        short _height = (short) (skills[queueSlots[queueRow][slot]].stats[5] *
                                 config[3] / delay);
        g.setColor(0);
        g.fillRect(config[0], config[1] + config[3] - _height, config[2], _height);
      }
      return;
    }

    // 物品
    Item item = (Item) bag.get(String.valueOf(queueSlots[queueRow][slot]));
    // A quick-bar item that has left the bag clears its slot here.
    if (item == null) {
      queueSlots[queueRow][slot] = -1;
      return;
    }
    GameCanvas.drawIcon(g,
                        item.getIconId(),
                        (short) (config[0] + (config[2] >> 1)),
                        (short) (config[1] + (config[3] >> 1)));
  }

  /***
   * 移动
   * @param direction short 方向
   * @return boolean 是否移动了
   */
  public final boolean tryMove(short direction)
  {
    // The step length is stats[14], and attributes[4] == 100 ignores collision. A passable spot
    // taken by another actor leaves the hero in place but still returns true, so onWalk does not
    // look for a way round.
    tryX = attributes[8];
    tryY = attributes[9];
    stepDirection(direction, stats[14]);

    boolean passable = attributes[4] == 100 || MapData.getCollision(tryX, tryY) == 0;
    if (passable) {
      if (GameCanvas.findActorAt(this, tryX, tryY) == null) {
        setPosition(tryX, tryY);
      }
      return true;
    }

    // 受阻则贴近格子边缘
    switch (direction) {
      case 0:
        tryX = (short) (attributes[8] >> 4 << 4);
        break;
      case 1:
        tryX = (short) (tryX >> 4 << 4);
        tryX--;
        break;
      case 2:
        tryY = (short) (attributes[9] >> 4 << 4);
        break;
      case 3:
        tryY = (short) (tryY >> 4 << 4);
        tryY--;
        break;
      default:
        break;
    }

    if ((tryX == attributes[8] && tryY == attributes[9]) == false) {
      setPosition(tryX, tryY);
      return true;
    }
    return false;
  }

  /***
   * 学习技能
   * @param condition short[] {产物, 属性点0, 属性点1, 属性点2, 升级点数, 材料, 数量, ...}
   * @return boolean 是否学习成功
   */
  public final boolean learnSkill(short[] condition)
  {
    // Money, stats and materials are all checked before anything is deducted, so a failure changes
    // nothing. For a length-9 condition there are two materials, read at 5 and 7 with counts at 6
    // and 8.
    if (money < condition[4]) {
      GameCanvas.showTip((byte) 2, (byte) 3);
      return false;
    }

    if (extraStats[0] >= condition[1] &&
        extraStats[1] >= condition[2] &&
        extraStats[2] >= condition[3]) {
      // 所需材料
      Item[] materials = new Item[condition.length - 4 >> 1];
      for (byte i = 5; i < condition.length; i += 2) {
        materials[i - 5 >> 1] = (Item) bag.get(String.valueOf(ItemFactory.makeItemKey(condition[i])));
        if (materials[i - 5 >> 1] == null || materials[i - 5 >> 1].count < condition[i + 1]) {
          GameCanvas.showTip((byte) 2, (byte) 5);
          return false;
        }
      }

      money -= condition[4];
      extraStats[0] -= condition[1];
      extraStats[1] -= condition[2];
      extraStats[2] -= condition[3];

      // 道具移除
      for (byte i = 0; i < materials.length; i++) {
        materials[i].count -= condition[(i << 1) + 6];
        // A material entry is removed only when its count reaches exactly 0.
        if (materials[i].count == 0) {
          bag.remove(String.valueOf(materials[i].packedInfo));
        }
      }

      // The product is created as equipment of kind condition[0].
      addItem(ItemFactory.createItem((short) 0, condition[0]), (short) 1);
      GameCanvas.showTip((byte) 2, (byte) 6);
      return true;
    }

    GameCanvas.showTip((byte) 2, (byte) 4);
    return false;
  }

  /** 主角倒下 */
  public final void onDying()
  {
    // Flag 128 keeps the hero out of hit checks. Game state 4 is entered once the fall animation
    // ends after at least one tick.
    setFlag(128);
    // 播放完毕
    if (idleTicks > 0 && isAnimDone()) {
      GameCanvas.setGameState((byte) 4);
    }
  }

  /** 主角释放内存资源 */
  public final void release()
  {
    // All references are dropped, so the hero cannot be used after this call.
    clearEffects();
    effects = null;
    pets = null;
    skills = null;
    activePet = null;
    queueSlots = null;
    bag = null;
  }
}
