/*
 * Runs one timed effect on an owning actor and keeps all of its state in effectParams: [0] the
 * effect type, [1] its level, [2] the ticks left, [3] the pose that draw shows and [4] a flag
 * word. update runs once per tick. With flag 1 it handles types 0 to 7, which deal damage, lower
 * stats or set owner flags; without flag 1 it handles the bonus types. Most stat changes are
 * applied once under flag 4 and undone with the same computePower value when the count runs out,
 * after which the effect removes itself from the owner. apply rolls a level-based chance to pass
 * types 0 to 7 on to a target, and getCost and getIconId read the effectDisplay row for the type.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.GameCanvas;

public final class Skill {
    
    public short[] effectParams = null;
    public static final byte[] effectStartPoses = new byte[] { 
    	38, 39, 40, 41, 42, 43, 44, 45, -1, -1, 
    	-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
    	-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
    	-1, 50, 51, 48, 49, -1, 
    };
    public ActorBase owner = null;
    public short[] poseState = null;
    
    
    /**
     * Most methods read effectParams and several read owner, so the skill should not be updated,
     * applied or drawn after this.
     */
    public final void clearRefs() {
        this.owner = null;
        this.effectParams = null;
    }
    /**
     * @Title: update
     * @Description: 技能效果更新
     */
    public final void update() {
        // Flag 8 stops the countdown in most branches, which keeps the effect until something
        // clears it. Types 1 and 5 count down regardless, and types not listed in a branch do
        // nothing.
        if (this.hasFlag((short)1)) {
            // 技能效果
            switch (this.effectParams[0]) {
                case 0: {
                    // The test reads the count before decrementing it, so with a count of 3 the
                    // ticks that read 3, 2 and 1 keep the owner flag set and the fourth tick ends
                    // the effect.
                    if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
                        this.owner.clearFlag(32768);
                        this.owner.removeEffect(this);
                        return;
                    }
                    this.owner.setFlag(32768);
                    return;
                }
                case 1: {
			        if (this.effectParams[2]-- <= 0) {
			            this.owner.removeEffect(this);
			            return;
			        }
			        // Damage lands when the decremented count is a multiple of 24: starting from
			        // 48 it hits at 24 and at 0, and the next tick removes the effect. Case 5 does
			        // the same every 12 ticks.
			        if (this.effectParams[2] % 24 == 0) {
			            this.owner.showDamage(this.computePower(), false);
			            return;
			        }
			        break;
				}
                case 2: {
			        if (!this.hasFlag((short)4)) {
			            this.setFlag((short)4);
			            // Flag 4 records that the penalty is in place, so it is taken once and
			            // given back once. effectParams[1] must not change in between, because the
			            // amount added back is recomputed.
			            this.owner.stats[14] -= this.computePower();
			            return;
			        }
			        if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
			            this.clearFlag((short)4);
			            this.owner.stats[14] += this.computePower();
			            this.owner.removeEffect(this);
			        }
			        break;
				}
                case 3: {
			        if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
			            this.owner.clearFlag(8192);
			            this.owner.removeEffect(this);
			            return;
			        }
			        this.owner.setFlag(8192);
			        return;
				}
                case 4: {
			        if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
			            this.owner.clearFlag(16384);
			            this.owner.removeEffect(this);
			            return;
			        }
			        this.owner.setFlag(16384);
			        return;
                }
                case 5: {
			        if (this.effectParams[2]-- <= 0) {
			            this.owner.removeEffect(this);
			            return;
			        }
			        if (this.effectParams[2] % 12 == 0) {
			            this.owner.showDamage(this.computePower(), false);
			            return;
			        }
			        break;
				}
                case 6: {
                	if (!this.hasFlag((short)4)) {
			            this.setFlag((short)4);
			            // A percentage is taken off and later divided back out: level 0 gives
			            // power 20, so 100 becomes 80, and 80 * 100 / 80 restores 100.
			            this.owner.stats[5] -= this.owner.stats[5] * this.computePower() / 100;
			            return;
			        }
			        if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
			            this.clearFlag((short)4);
			            this.owner.stats[5] = (short)(this.owner.stats[5] * 100 / (100 - this.computePower()));
			            this.owner.removeEffect(this);
			            return;
			        }
			        break;
				}
                case 7: {
			        if (!this.hasFlag((short)4)) {
			            this.setFlag((short)4);
			            // Stats 4 to 10, seven in all, each lose a fixed 20 percent.
			            for (byte i = 4; i < 11; ++i) {
			                this.owner.stats[i] -= this.owner.stats[i] * this.computePower() / 100;
			            }
			            return;
			        }
			        if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
			            this.clearFlag((short)4);
			            for (byte i = 4; i < 11; ++i) {
			                this.owner.stats[i] = (short)(this.owner.stats[i] * 100 / (100 - this.computePower()));
			            }
			            this.owner.removeEffect(this);
			            return;
			        }
			        break;
				}

            }
			return;
        }
        
        else {
            // Without flag 1, types 0 to 8 only count down and remove themselves. Types 13 and 29,
            // and any type not listed, do nothing here.
            switch (this.effectParams[0]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
			        if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
			            this.clearFlag((short)4);
			            this.owner.removeEffect(this);
			            return;
			        }
			        break;
                case 9:
                case 31:
			      // The flat bonuses share one pattern: add computePower to one stat once, then
			      // subtract the same amount on expiry. Types 9 and 31 both use stats[4], and 11
			      // and 32 both use stats[5].
			      if (!this.hasFlag((short)4)) {
                        this.setFlag((short)4);
                        this.owner.stats[4] += this.computePower();
                        return;
                      }
			      if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
                        this.clearFlag((short)4);
                        this.owner.stats[4] -= this.computePower();
                        this.owner.removeEffect(this);
                        return;
                      }
			      break;
                case 10:
			      if (!this.hasFlag((short)4)) {
                        this.setFlag((short)4);
                        this.owner.stats[6] += this.computePower();
                  } else if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
                        this.clearFlag((short)4);
                        this.owner.stats[6] -= this.computePower();
                        this.owner.removeEffect(this);
                  }

                  break;
                case 11:
                case 32:
                	if (!this.hasFlag((short)4)) {
                        this.setFlag((short)4);
                        this.owner.stats[5] += this.computePower();
                      }
                      else if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
                        this.clearFlag((short)4);
                        this.owner.stats[5] -= this.computePower();
                        this.owner.removeEffect(this);
                        return;
                      }
                      break;
                case 12:
                	if (!this.hasFlag((short)4)) {
                        this.setFlag((short)4);
                        this.owner.stats[7] += this.computePower();
                      }
                      else if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
                        this.clearFlag((short)4);
                        this.owner.stats[7] -= this.computePower();
                        this.owner.removeEffect(this);
                        return;
                      }
                      break;
                case 13:
                	break;
                case 14:
                	if (!this.hasFlag((short)4)) {
                        this.setFlag((short)4);
                        this.owner.stats[10] += this.computePower();
                      }
                      else if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
                        this.clearFlag((short)4);
                        this.owner.stats[10] -= this.computePower();
                        this.owner.removeEffect(this);
                        return;
                      }
                      break;
                case 15:
                	if (!this.hasFlag((short)4)) {
                        this.setFlag((short)4);
                        this.owner.stats[9] += this.computePower();
                      }
                      else if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
                        this.clearFlag((short)4);
                        this.owner.stats[9] -= this.computePower();
                        this.owner.removeEffect(this);
                        return;
                      }
                      break;
                case 18:
                	if (!this.hasFlag((short)4)) {
                        this.setFlag((short)4);
                        this.owner.stats[1] = (short)(this.owner.stats[1] + this.computePower());
                    }
                    else if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
                        this.clearFlag((short)4);
                        this.owner.stats[1] -= this.computePower();
                        this.owner.removeEffect(this);
                        return;
                    }
                    break;
                case 19:
                	if (!this.hasFlag((short)4)) {
                        this.setFlag((short)4);
                        this.owner.stats[3] += this.computePower();
                    }
                    else if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
                        this.clearFlag((short)4);
                        this.owner.stats[3] -= this.computePower();
                        this.owner.removeEffect(this);
                        return;
                    }
                    break;
                    
                case 17:
                	if (!this.hasFlag((short)4)) {
                        this.setFlag((short)4);
                        // A percentage boost is undone by dividing by 100 plus the power: level 0
                        // gives 20, so 50 grows to 60, and 60 * 100 / 120 restores 50.
                        for (byte i = 4; i < 11; i = (byte)(i + 1)) {
                            this.owner.stats[i] = (short)(this.owner.stats[i] + this.owner.stats[i] * this.computePower() / 100);
                        }
                        return;
                    }
                    if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
                        this.clearFlag((short)4);
                        for (byte i = 4; i < 11; i = (byte)(i + 1)) {
                            this.owner.stats[i] = (short)(this.owner.stats[i] * 100 / (100 + this.computePower()));
                        }
                        this.owner.removeEffect(this);
                        return;
                    }
                    break;
                case 26:
			        if (!this.hasFlag((short)4)) {
			            this.setFlag((short)4);
			            this.owner.stats[14] = (short)(this.owner.stats[14] + this.computePower());
			            return;
			        }
			        if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
		                this.clearFlag((short)4);
		                this.owner.stats[14] -= this.computePower();
		                this.owner.removeEffect(this);
		                return;
		            }
					break;
                case 29:
			        break;
                case 30:
			        if (!this.hasFlag((short)4)) {
			            this.setFlag((short)4);
			            this.owner.stats[8] += this.computePower();
			            return;
			        }
			        if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
			            this.clearFlag((short)4);
			            this.owner.stats[8] -= this.computePower();
			            this.owner.removeEffect(this);
			            return;
			        }
			        break;
                case 33:
			        if (!this.hasFlag((short)4)) {
			        	this.setFlag((short)4);
			            this.owner.invulnerable = true;
			            return;
			        }
			        if (!this.hasFlag((short)8) && this.effectParams[2]-- <= 0) {
			            this.clearFlag((short)4);
			            this.owner.invulnerable = false;
			            this.owner.removeEffect(this);
			            return;
			        }
			        break;
                case 34:
			        // The boost matches type 17, but it ends when the hero's stats[23] runs out
			        // instead of on effectParams[2].
			        if (!this.hasFlag((short)4)) {
			            this.setFlag((short)4);
			            for (byte i = 4; i < 11; ++i) {
			                this.owner.stats[i] += this.owner.stats[i] * this.computePower() / 100;
			            }
			            return;
			        }
			        // Type 34 runs on hero stats[23], drained by 5 per tick whatever flag 8 says.
			        // A value of 50 lasts ten ticks, and hero.chargeReady stays true meanwhile.
			        if ((GameCanvas.hero.stats[23] -= 5) <= 0) {
			            for (byte i = 4; i < 11; ++i) {
			                this.owner.stats[i] = (short)(this.owner.stats[i] * 100 / (100 + this.computePower()));
			            }
			            GameCanvas.hero.chargeReady = false;
			            this.clearFlag((short)4);
			            this.owner.removeEffect(this);
			            return;
			        }
			        GameCanvas.hero.chargeReady = true;
			        return;
                case 35:
                    // Heals the owner by 10 on every tick. This type has no countdown, so nothing
                    // in update removes it.
                    this.owner.changeHp((short)10);

            }
        }
    }
    
    
    
    /**
     * @Title: apply
     * @Description: 对目标应用技能效果
     */
    public final void apply(ActorBase target) {
        // Only effects with flag 2 act on a hit. The threshold is 20 plus twice the level, so
        // level 5 passes when randomPercent gives 30 or less.
        if (this.hasFlag((short)2) && GameGraphics.randomPercent() <= (short)(20 + (this.effectParams[1] << 1))) {
            switch (this.effectParams[0]) {
                case 0: 
                case 1: 
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 6: 
                case 7: {
                    // Types 0 to 7 copy themselves onto the target at the same level, passing 1 as
                    // the last argument.
                    target.addEffect((byte)this.effectParams[0], (byte)this.effectParams[1], (short)1);
                    break;
                }
                case 8: {
                    // Type 8 heals the owner, not the target, by stats[4] times (2 plus level)
                    // percent: stats[4] of 200 at level 3 gives 200 * 5 / 100 = 10.
                    this.owner.changeHp((short)(this.owner.stats[4] * this.computePower() / 100));
                    return;
                }
            }
        }
    }
    
    /**
     * @Title: draw
     * @Description: 绘制技能
     */
    public final void draw(Graphics g) {
        if (GameCanvas.gameState == 3) {
            // Drawn only in game state 3, with a non-negative animation id and a positive
            // effectDisplay column 0.
            if (this.effectParams[3] < 0) {
                return;
            }
            if (GameData.effectDisplay[this.effectParams[0]][0] > 0) {
                // poseState is the [frame, tick] pair that drawPose advances on each call. The
                // pose flips when attributes[15] is 1.
                SpriteSet.sprites[GameCanvas.effectLayer].drawPose(g, this.effectParams[3], this.poseState, this.owner.attributes[8] - GameCanvas.cameraX, this.owner.attributes[9] - GameCanvas.cameraY, this.owner.attributes[15] == 1);
            }
        }
    }
    
    public final short getCost() {
        // A negative column 3 yields -1; otherwise a 5 there gives a cost of 80.
        if (GameData.effectDisplay[this.effectParams[0]][3] < 0) {
            return -1;
        }
        return(short)(GameData.effectDisplay[this.effectParams[0]][3] << 4); // value * 16
    }
    
    // 技能攻击力计算（或是周期计算）
    private final short computePower() {
        // The default power is 20 plus twice the level, so level 3 gives 26. Type 2 uses half the
        // level plus 1 (level 5 gives 3), and types 5 and 7 are fixed at 5 and 20.
        switch (this.effectParams[0]) {
            case 34: {
                return (short)(20 + this.effectParams[1]);
            }
            case 8: {
                return (short)(2 + this.effectParams[1]);
            }
            case 2: {
                return (short)((this.effectParams[1] >> 1) + 1);
            }
            case 5: {
                return 5;
            }
            case 7: {
                return 20;
            }
            case 6: {
                return (short)(20 + this.effectParams[1] * 3);
            }
            default: {
                return (short)(20 + (this.effectParams[1] << 1));
            }
        }
    }
    
    public final short getIconId() {
        return GameData.effectDisplay[this.effectParams[0]][1];
    }
    
    public final boolean hasFlag(final short n) {
        // Flag 0 always counts as set. Any other value is true when at least one of its bits is
        // set in effectParams[4].
        return n == 0 || (this.effectParams[4] & n) != 0x0;
    }
    
    public final void setFlag(final short n) {
        this.effectParams[4] = (short)(this.effectParams[4] | n);
    }
	public final void clearFlag(final short n) {
		this.effectParams[4] = (short) (this.effectParams[4] & ~n);
	}
}
