package unnamed;

import game.GameCanvas;

/**
 * Drives a fighting actor through a cycle of waiting, attacking and defending, using fields and
 * helpers inherited from Actor. rollAttackLevel counts waitTimer down, then picks rollLevel once
 * the hero is in reach and switches to state 5. attack and defend end by going back to state 0 or
 * 5. updateState maps the current state and level to an animation frame.
 */
public final class PlayerAction extends Actor
{

    // 随机攻击等级
    public final void rollAttackLevel() {
        if (waitTimer > 0) {
            waitTimer--;
            return;
        }

        if (canReach(GameCanvas.hero)) {
            byte roll = GameGraphics.randomPercent();
            rollLevel = 0;
            // Later checks override earlier ones, so the highest level whose threshold is above
            // the roll wins: a roll of 40 with stats 28, 29 and 30 at 80, 50 and 20 gives level 2.
            if (roll < stats[28])
                rollLevel = 1;
            if (roll < stats[29])
                rollLevel = 2;
            if (roll < stats[30])
                rollLevel = 3;
            
            changeState((short) 5);
        }

    }

    public final void onEnter() {
    }

    
    public final boolean activate() {

        bossHp = stats[1];
        active = true;
        return super.activate();

    }

    public final void onExit() {
    }

    public final void onIdle() {
    }


    
    public final void attack() {
        setSpeed((short) 1);

        if (isReady()) {
            advanceStep();
            switch (currentStep()) {
                case 1:
                    if (!hasTarget()) {
                        resetStep();
                        cooldown = 0;
                    } else
                        cooldown = 10;
                    break;
                case 2:
                    cooldown = 10;
                    break;
            }

        }

        opponent.shakeScreenFor((byte) currentAction(), false);

        if (loopsDone > 0) {
            if (checkCooldown()) {
                // The 30-tick wait makes rollAttackLevel return early on its next 30 calls.
                waitTimer = 30;
                changeState((short) 0);
            }
        }
    }

    
    public final void defend() {

        // hurtLevel drops by 3 per call only while above 3, so this step never takes it below 1.
        if (hurtLevel > 3)
            hurtLevel -= 3;

        setSpeed((short) 1);
        setPaused(false);

        if (loopsDone > 0) {
            if (checkCooldown()) {
                if (isNear(GameCanvas.hero)) {
                    changeState((short) 5);
                } else {
                    changeState((short) 0);
                    hurtLevel = 0;
                }

            }

        }

    }


    /**
     * 按当前状态设置动画
     */
    public final void updateState() {
        byte level = 0;

        stats[15]=3;
        
        switch (stats[3]) {
            case 5:
                level = rollLevel;
                break;
            case 6:
                level = hurtLevel;
                break;
            default:
                break;
        }

        // Each level uses every fourth column from 3, so levels 0 to 3 read columns 3, 7, 11 and
        // 15. States other than 5 and 6 always read column 3.
        setAnimFrame(actionTable[stats[3]][(level << 2) + 3]);
    }

}
