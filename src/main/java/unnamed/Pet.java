/*
 * Pet is a companion actor tied to a Hero. create builds its attribute and stat arrays, fills base
 * stats from level and type, and rolls up to three skills from its type's table. update runs once
 * per tick as a state machine on attributes[3] (0 idle, 1 walk, 5 attack, 9 chase), using the
 * squared distance to the owner to decide when to chase, wander or fight nearby actors. Passive
 * skills push effects onto the owner through applyPassiveSkills, and removePassiveSkills takes
 * them off again. save and load share one byte layout, and the owner is passed in again on load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import game.GameCanvas;

public final class Pet
  extends ActorBase {
  private Hero owner = null;

  /**
   * Rows are indexed by state and hold four poses per offset, one for each direction in
   * attributes[15]. onStateChanged reads entry offset * 4 + direction, so rows of only four
   * entries allow offset 0 alone.
   */
  private static short[][] poseTable = { {
    0, 0, 1, 2}, {
    3, 3, 4, 5}, {
    0, 0, 1, 2}, {
    0, 0, 1, 2}, {
    3, 3, 4, 5}, {
    6,
    6, 10, 14, 7, 7, 11, 15, 8, 8, 12, 16, 9, 9, 13, 17}, {
    18,
    18, 21, 24, 19, 19, 22, 25, 20, 20, 23, 26}, {
    27,
    27, 28, 29}, {
    30, 30, 31, 32}, {
    3, 3, 4, 5}, {
    3, 3, 4, 5}};
  /**
   * Indexed by the petType passed to create; the chosen value is stored in attributes[6].
   */
  private static short[] petTypes = {
    22, 23, 24, 25, 27, 26, 28};
  /**
   * Three slots that learnSkill fills front to back; later slots may stay null.
   */
  public PartyMember[] skills = null;



  private Pet() {}



  public static final Pet create(Hero hero, byte petType, short petId) {
    Pet pet = new Pet();
    pet.attributes = new short[16];
    pet.attributes[6] = petTypes[petType];
    pet.attributes[5] = -1;

    pet.stats = new short[20];

    // stats[14] is copied from the hero, the level in stats[12] starts at 1, and stats[15] keeps
    // the caller's id.
    pet.stats[14] = hero.stats[14];
    pet.stats[12] = 1;
    pet.stats[15] = petId;
    // The type row is petType + 2: petType 0 uses row 2 of GameData.typeTable and typeNames, while
    // attributes[6] got petTypes[0] = 22.
    pet.stats[13] = (short)(petType + 2);

    // Happiness in stats[19] starts at the top of the 0..100 range that changeHappiness keeps.
    // stats[18] starts at 0 and grows with each level in gainExperience.
    pet.stats[19] = 100;
    pet.stats[18] = 0;

    short[] baseStats;

    // computeStats overwrites stats from index 0 for baseStats.length entries, so it runs after
    // the level and type it takes as arguments are set.
    System.arraycopy(baseStats = computeStats(pet.stats[12], pet.stats[13]), 0, pet.stats, 0, baseStats.length);


    pet.owner = hero;

    pet.skills = new PartyMember[3];
    for (byte b = 0; b < 3; b++) {
      // Each roll picks an odd column 3 + 2s; s = 2 gives column 7. learnSkill rejects repeats,
      // so a pet can end up with fewer than three skills.
      short s = GameGraphics.randomInRange(0, 5);
      pet.learnSkill((byte)GameData.typeTable[pet.stats[13]][3 + (s << 1)]);
    }

    return pet;
  }




  public final boolean learnSkill(byte skillId) {
    // Negative ids are refused, so a table entry below zero gives no skill for that roll.
    if (skillId < 0) {
      return false;
    }
    // The scan stops at the first empty slot; duplicates are checked against the filled slots
    // before it. With all three slots taken and no match, the skill is dropped and false is
    // returned.
    for (byte b = 0; b < 3; b++) {
      if (this.skills[b] == null) {
        this.skills[b] = ItemFactory.createSkill(skillId);
        System.out.println((new StringBuffer()).append("你的宠物学会了技能").append(this.skills[b].getLevelLabel()).toString());
        return true;
      }
      if (this.skills[b].stats[1] == skillId) {
        ErrorLog.logError("PET->learnSkill() 已经学会的技能");
        return false;
      }
    }
    return false;
  }





  public final void gainExperience(short exp) {
    // Experience is ignored while the pet's level exceeds the owner's by more than five: with an
    // owner at level 10, a level-16 pet gains nothing but a level-15 pet still does.
    if (this.stats[12] > this.owner.stats[12] + 5) {
      return;
    }
    this.stats[16] += exp;
    if (this.stats[16] < this.stats[11]) {
      return;
    }

    // Several levels can come from one call, because the remainder carries over and the loop
    // rechecks stats[11] after computeStats has rewritten the leading stats. Each level adds
    // (happiness >> 4) + 1 to stats[18]: 7 at happiness 100, 1 at happiness 0.
    while (this.stats[16] >= this.stats[11]) {
      this.stats[16] -= this.stats[11];
      this.stats[12]++;
      this.stats[18] += (this.stats[19] >> 4) + 1;

      short[] baseStats;

      System.arraycopy(baseStats = computeStats(this.stats[12], this.stats[13]), 0, this.stats, 0, baseStats.length);
    }
  }






  public final void changeHappiness(short delta) {
    this.stats[19] += delta;
    // The result is clamped to 0..100, so a delta of -5 at happiness 3 gives 0.
    this.stats[19] = (this.stats[19] < 0) ? 0 : ((this.stats[19] > 100) ? 100 : this.stats[19]);
  }







  public final void applyPassiveSkills() {
    // Only category-2 skills are treated as passive here; other skills are left alone.
    for (byte b = 0; b < this.skills.length; b++) {
      if (this.skills[b] != null) {


        if (this.skills[b].getCategory() == 2) {
          this.skills[b].applyEffects(this.owner);
        }
      }
    }
  }



  public final void removePassiveSkills() {
    for (byte b = 0; b < this.skills.length; b++) {
      if (this.skills[b] != null) {



        if (this.skills[b].getCategory() == 2) {

          PartyMember skill = this.skills[b];

          short[] frames;






          // getFrames is read in pairs, with an effect type in each even slot. Skill types 1 and 2
          // both reach the removal loop because case 1 falls into case 2; other types remove
          // nothing.
          if ((frames = skill.getFrames()) != null && frames.length != 0) {
            switch (skill.stats[0]) {
              case 1:









              case 2:
                for (byte b1 = 0; b1 < frames.length; b1 += 2) {
                  // Effects are taken off the owner by type, mirroring what applyPassiveSkills put
                  // on.
                  this.owner.removeEffectByType((byte)frames[b1], (short)0);
                }
            }
          }
        }
      }
    }
  }






  public final void paint(Graphics g, int x, int y) {
    // Nothing is drawn unless GameCanvas.gameState is 3. The type's name is drawn centred, 30
    // pixels above y.
    if (GameCanvas.gameState != 3)
      return;
    super.paint(g, x, y);
    TextDraw.drawText(g, GameData.typeNames[this.stats[13]][0], x, y - 30, Graphics.BOTTOM | Graphics.HCENTER, 0);
  }



  public final boolean update() {
    // When the counter runs down, it restarts at 1000 and happiness drops by one, about one point
    // per 1001 updates.
    if (this.timer-- <= 0) {
      this.timer = 1000;
      changeHappiness((short)-1);
    }
    // idleTicks grows on every update in every state; onIdle waits for 15 of them before it may
    // start a walk.
    this.idleTicks++;
    switch (this.attributes[3]) {
      case 0:
        if (!fight())
          onIdle();
        break;
      case 1:
        if (!fight())
          onWalk();
        break;
      case 5:
        // The attack strikes on its hit frames, then the pet stands again.
        if (isFrameReady() && getFrameHitType() != 0) {
          fight();
        }
        if (this.idleTicks > 0 && isAnimDone()) {
          setState((short)0);
        }
        break;
      case 9:
        // Chasing: turns toward the owner.
        if (this.attributes[15] != directionTo(this.owner)) {
          setDirection(directionTo(this.owner));
        }
        // When the straight step is blocked, the pet compares the free turns on each side. If both
        // searches return 127, or the chosen turn does not lead toward the owner, it jumps onto
        // the owner's position. Ties go to the counterclockwise side.
        if (!tryMove(this.attributes[15])) {

          short cw = getDirectionCw();
          short ccw = getDirectionCcw();
          short cwSteps = findFreeStep(this.attributes[15], cw);
          short ccwSteps = findFreeStep(this.attributes[15], ccw);



          if (cwSteps == 127 && ccwSteps == 127) {
            setPosition(this.owner.attributes[8], this.owner.attributes[9]);
          } else if (cwSteps < ccwSteps) {

            if (isInDirection(this.owner, cw)) {
              tryMove(cw);
            } else {
              setPosition(this.owner.attributes[8], this.owner.attributes[9]);
            }
          }
          else if (isInDirection(this.owner, ccw)) {
            tryMove(ccw);
          } else {
            setPosition(this.owner.attributes[8], this.owner.attributes[9]);
          }
        }

        // The chase ends once the squared distance is at most 100, that is within 10 units. The
        // pet then walks on after a counterclockwise turn.
        if (!isFarFromOwner((short)100)) {
          setState((short)1);
          setDirection(getDirectionCcw());
        }
        break;
    }
  
    // update always returns false.
    return false;
  }



  public final void onStateChanged() {
    byte offset = 0;
    switch (this.attributes[3]) {
      case 5:
        offset = this.attackBonus;
        break;
      case 6:
        offset = this.lastResult;
        break;
    }

    // The offset is attackBonus in state 5 and lastResult in state 6. For example, state 5 with
    // attackBonus 2 and direction 1 reads column 9 of row 5, which is pose 8.
    setAnimFrame(poseTable[this.attributes[3]][(offset << 2) + this.attributes[15]]);
  }








  /**
   * Near the owner, the first actor within reach that can be struck (not the owner, not beaten):
   * in state 5 the pet strikes it, otherwise it faces it and attacks. A beaten enemy gives its
   * reward itself (state 8), as for the owner's blows.
   */
  private boolean fight() {
    // Fighting is allowed only within squared distance 1600 of the owner, that is 40 units.
    if (isFarFromOwner((short)1600)) {
      return false;
    }
    // The scan runs from the last actor down and stops at index 1, so slot 0 is never a target and
    // the highest-indexed match wins.
    for (int i = GameCanvas.actors.length - 1; i > 0; i--) {
      ActorBase other = GameCanvas.actors[i];
      if (other != null && other != this && other != this.owner && other.hasFlag(8) && !other.hasFlag(128)
          && !other.hasFlag(256) && other.hasTerrainFlag(1) && other.attributes[3] != 8
          && Enemy.inReach(this, other, Enemy.reach(this))) {
        if (this.attributes[3] == 5) {
          return other.takeHit(this, (byte)0);
        }
        setDirection(directionTo(other));
        setState((short)5);
        return true;
      }
    }
    return false;
  }

  /**
   * limit is compared with the squared distance, so 1600 means farther than 40 units and no square
   * root is needed.
   */
  private boolean isFarFromOwner(short limit) {
    short dx = (short)(this.owner.attributes[8] - this.attributes[8]);
    short dy = (short)(this.owner.attributes[9] - this.attributes[9]);
    if (Math.abs(dx * dx + dy * dy) > limit) {
      return true;
    }
    return false;
  }





  public final void onIdle() {
    // Any of the flags 8192, 16384 or 32768 keeps the idle pet from acting.
    if (hasFlag(8192) || hasFlag(16384) || hasFlag(32768)) {
      return;
    }
    if (isFarFromOwner((short)1600)) {
      setState((short)9);
      return;
    }

    if (this.idleTicks < 15) {
      return;
    }

    byte roll;

    // A roll above 30 starts a walk, turning clockwise on an odd roll and counterclockwise on an
    // even one; lower rolls keep the pet idle.
    if ((roll = GameGraphics.randomPercent()) > 30) {
      if ((roll & 0x1) != 0) {

        setDirection(getDirectionCw());
      }
      else {
        setDirection(getDirectionCcw());
      }
      setState((short)1);
    }
  }

  public final void onWalk() {
    // A blocked step turns the pet clockwise, and it tries again on the next update.
    if (!tryMove(this.attributes[15])) {
      setDirection(getDirectionCw());
      return;
    }
    // The roll is taken before the distance checks but used only after them.
    byte roll = GameGraphics.randomPercent();


    if (isFarFromOwner((short)1600)) {
      setState((short)9);

      return;
    }
    // 离主人太近时转向背离主人的方向
    short dx = (short)(this.owner.attributes[8] - this.attributes[8]);
    short dy = (short)(this.owner.attributes[9] - this.attributes[9]);
    if (Math.abs(dx * dx + dy * dy) < 100) {
      setDirection(reverseDirection(directionTo(this.owner)));

      return;
    }

    // Rolls 81 to 85 stop the walk. Above 85 the pet turns, counterclockwise on odd and clockwise
    // on even rolls; 80 or lower keeps its heading.
    if (roll > 80 && roll <= 85) {
      setState((short)0);

      return;
    }

    if (roll > 85) {
      if ((roll & 0x1) == 1) {

        setDirection(getDirectionCcw());
        return;
      }
      setDirection(getDirectionCw());
    }
  }





  public static final void save(Pet pet, DataOutputStream out) throws IOException {
    // A null pet is stored as the single byte 255, which load reads back as -1 because readByte is
    // signed. Otherwise marker 1 comes before the arrays and skills.
    if (pet == null) {
      out.writeByte(255);
      return;
    }
    out.writeByte(1);
    GameGraphics.writeShorts(out, pet.attributes);
    GameGraphics.writeShorts(out, pet.stats);
    out.writeByte(pet.skills.length);
    for (byte b = 0; b < pet.skills.length; b++) {
      ItemFactory.writeMember(pet.skills[b], out);
    }
  }




  public static final Pet load(DataInputStream in, Hero hero) throws IOException {
    // Any marker other than -1 is taken as a stored pet.
    if (in.readByte() == -1) {
      return null;
    }
    Pet pet;

    (pet = new Pet()).owner = hero;
    // load expects each array to start with a short length, so writeShorts and readShorts must
    // keep that layout. The skill count is a byte, followed by one member per slot.
    pet.attributes = new short[in.readShort()];
    GameGraphics.readShorts(in, pet.attributes);
    pet.stats = new short[in.readShort()];
    GameGraphics.readShorts(in, pet.stats);
    byte count = in.readByte();
    pet.skills = new PartyMember[count];
    for (byte b1 = 0; b1 < count; b1++) {
      pet.skills[b1] = ItemFactory.readMember(in);
    }
    return pet;
  }
}
