/*
 * Turns one touch at screen coordinates into key codes passed to KeyInput.keyPressed, or into
 * direct changes of MenuScreen selection fields. handlePointer first checks for a showing tip,
 * then branches on GameCanvas.gameState and, inside that, on a sub-state or the menu page's action
 * code. Fixed screen rectangles in buttonRects and UiData frame boxes decide which area was hit.
 * In menus, the first tap on an item moves focusLevel and cursor, and a second tap on the same
 * item sends 16384, the confirm code. The tap therefore depends on MenuScreen state that keyboard
 * input also changes.
 */
package game;

import unnamed.ActorBase;
import unnamed.Hero;
import unnamed.KeyInput;
import unnamed.MenuScreen;
import unnamed.UiData;

/**
 * Has no instance state; every member is static and works on the shared GameCanvas, MenuScreen,
 * Hero and SaveManager fields.
 */
public final class PointerHandler {

    /**
     * The box is laid out as {x, y, width, height}, and both far edges are inclusive.
     * buttonRects[0] = {0, 302, 30, 18} accepts x 0..30 and y 302..320, which is 31 by 19 pixels.
     * Boxes that share an edge both contain that edge, so whichever box the caller tests first
     * wins the shared line.
     */
    private static boolean inRect(int x, int y, short[] box) {
        return x >= box[0] && x <= box[0] + box[2] && y >= box[1] && y <= box[1] + box[3];
    }

    // 将触摸点击转换为对应的按键事件
    public static void handlePointer(int x, int y) {
        // A tip in state 2 with text takes every tap, wherever it lands. The gameState handling
        // below is skipped until the tip is gone.
        if (GameCanvas.tipState == 2 && GameCanvas.tipText != null) {
            KeyInput.keyPressed(16384);//静态提示跳过
        } else {
            // gameState values with no case here, and the explicit empty case 12, ignore taps.
            switch (GameCanvas.gameState) {
                case 1:
                    // Inside gameState 1 the screen is chosen by subState. Sub-states without a
                    // case ignore taps.
                    switch (GameCanvas.subState) {
                        case 5:
                            // Sub-state 5 reacts only to the two bottom corner buttons: rect 0 at
                            // x 0..30 sends 4096, and rect 1 at x 210..240 sends 8192.
                            if (inRect(x, y, PointerHandler.buttonRects[0]))
                                KeyInput.keyPressed(4096);
                            else if (inRect(x, y, PointerHandler.buttonRects[1]))
                                KeyInput.keyPressed(8192);
                            break;
                        // Rects 7 and 8 are the two large boxes at x 48..193, one at y 103..154
                        // and one at y 170..221. When the box already matches
                        // SaveManager.selectedSlot, 1 for the upper box and 2 for the lower, the
                        // tap confirms. Otherwise it sends 1 or 2, and the key handler moves the
                        // selection.
                        case 0:
                            if (inRect(x, y, PointerHandler.buttonRects[7]))
                                if (SaveManager.selectedSlot == 1)
                                    KeyInput.keyPressed(16384);//选中再次进入
                                else
                                    KeyInput.keyPressed(1);
                            else if (inRect(x, y, PointerHandler.buttonRects[8]))
                                if (SaveManager.selectedSlot == 2)//选中再次进入
                                    KeyInput.keyPressed(16384);
                                else
                                    KeyInput.keyPressed(2);
                            break;
                        // Works like sub-state 0, but the boxes are tested against soundOption: 0
                        // for rect 5 (y 145..175) and 1 for rect 6 (y 176..206). The corner
                        // buttons are tested only when neither box is hit.
                        case 2:
                            if (inRect(x, y, PointerHandler.buttonRects[5]))
                                if (GameCanvas.soundOption == 0)
                                    KeyInput.keyPressed(16384);
                                else
                                    KeyInput.keyPressed(1);
                            else if (inRect(x, y, PointerHandler.buttonRects[6]))
                                if (GameCanvas.soundOption == 1)
                                    KeyInput.keyPressed(16384);
                                else
                                    KeyInput.keyPressed(2);
                            else if (inRect(x, y, PointerHandler.buttonRects[0]))
                                KeyInput.keyPressed(4096);
                            else if (inRect(x, y, PointerHandler.buttonRects[1]))
                                KeyInput.keyPressed(8192);
                            break;
                        // Any tap on sub-state -2 confirms, whatever its position.
                        case -2:
                            KeyInput.keyPressed(16384);
                            break;
                        // Rect 2 (y 245..263) is tested before rect 3 (y 215..245), so a tap at
                        // exactly y 245 inside x 60..180 confirms instead of sending 1.
                        case -1:
                            if (inRect(x, y, PointerHandler.buttonRects[2]))
                                KeyInput.keyPressed(16384);
                            else if (inRect(x, y, PointerHandler.buttonRects[3]))
                                KeyInput.keyPressed(1);
                            else if (inRect(x, y, PointerHandler.buttonRects[4]))
                                KeyInput.keyPressed(2);
                            break;
                        // Sub-states 3 and 4 react only to the right corner button.
                        case 3:
                        case 4:
                            if (inRect(x, y, PointerHandler.buttonRects[1]))
                                KeyInput.keyPressed(8192);
                            break;
                    }
                    break;
                // Gameplay taps are tried in a fixed priority: corner buttons, then the hero, then
                // the six skill boxes, then frame 17 box 21, and last a movement direction. Each
                // earlier match stops the later tests.
                case 3 :{
                    if (inRect(x, y, PointerHandler.buttonRects[0]))
                        KeyInput.keyPressed(4096);
                    else if (inRect(x, y, PointerHandler.buttonRects[1]))
                        KeyInput.keyPressed(8192);
                    else
                    {
                        // The camera offset turns the screen tap into world coordinates, because
                        // the hero's rectangle is in world space.
                        int worldX = GameCanvas.cameraX + x;
                        int worldY = GameCanvas.cameraY + y;
                        short[] heroRect = GameCanvas.hero.getCurrentRect();
                        // The hero rectangle is compared as {left, top, right, bottom} corners,
                        // not as width and height, which is why inRect is not used here.
                        boolean clickedOnHero = worldX >= heroRect[0] && worldX <= heroRect[2] && worldY >= heroRect[1] && worldY <= heroRect[3];
                        if (clickedOnHero)
                        {
                            // 点击主角等同于确认键
                            KeyInput.keyPressed(16384);
                        }
                        else
                        {
                            // Skill boxes are frame 17 boxes 11..16 in screen coordinates. Box 11
                            // + i sends Hero.skillKeyMasks[i], and the return keeps the tap from
                            // also moving the hero.
                            for (byte index = 0; index < 6; index++)
                            {
                                if (inRect(x, y, UiData.getFrameBox(17, index + 11)))
                                {
                                    KeyInput.keyPressed(Hero.skillKeyMasks[index]);
                                    return;
                                }
                            }
                            // Frame 17 box 21 sends key code 16 and also returns before the
                            // movement step.
                            if (inRect(x, y, UiData.getFrameBox(17, 21))){
                                KeyInput.keyPressed(16);
                                return;
                            }
                            // The offset runs from the hero's world position, attributes[8] and
                            // attributes[9], to the tapped world point. getDirectionTo reduces it
                            // to an index.
                            int dx = GameCanvas.cameraX + x - GameCanvas.hero.attributes[8];
                            int dy = GameCanvas.cameraY + y - GameCanvas.hero.attributes[9];
                            // Direction index 0 sends 4, 1 sends 8, 2 sends 1 and 3 sends 2. Any
                            // other result sends nothing, so the tap has no effect.
                            switch (ActorBase.getDirectionTo(dx, dy))
                            {
                                case 0:
                                    KeyInput.keyPressed(4);
                                    break;
                                case 1:
                                    KeyInput.keyPressed(8);
                                    break;
                                case 2:
                                    KeyInput.keyPressed(1);
                                    break;
                                case 3:
                                    KeyInput.keyPressed(2);
                                    break;
                            }
                        }
                    }
                    break;
                }
                // Menu state: the current screen type is looked up by screenId. Only type 0 has
                // tap handling, so taps on other types are dropped.
                case 10 :{
                    switch (MenuScreen.screenTypes[MenuScreen.screenId])
                    {
                        case 0:
                        {
                            // Frame 1 boxes 23 and 48 act as the two soft buttons, sending 8192
                            // and 4096. They are tested before the tabs, so they win where they
                            // overlap a tab.
                            if (inRect(x, y, UiData.getFrameBox(1, 23)))
                                KeyInput.keyPressed(8192);
                            else if (inRect(x, y, UiData.getFrameBox(1, 48)))
                                KeyInput.keyPressed(4096);
                            else
                            {
                                for (byte index = 0; index < MenuScreen.pageActions[0].length; index++)
                                {
                                    // Only tabs whose lockedTabs flag is false react to taps, so
                                    // lockedTabs needs at least pageActions[0].length entries.
                                    if (!MenuScreen.lockedTabs[index] && inRect(x, y, UiData.getFrameBox(0, index + 1)))
                                    {
                                        // The first tap on another tab switches to it, rebuilds
                                        // that page and resets focusLevel to 0. A second tap on
                                        // the current tab confirms.
                                        if (MenuScreen.tabIndex != index)
                                        {
                                            MenuScreen.tabIndex = index;
                                            // tabIndex is set before initPage, and initPage is
                                            // handed the action of the new tab read through it.
                                            MenuScreen.initPage(MenuScreen.pageActions[0][MenuScreen.tabIndex]);
                                                MenuScreen.focusLevel = 0;
                                        }
                                        else
                                            KeyInput.keyPressed(16384);
                                        return;
                                    }
                                }
                                // Once no tab was hit, the action code of the current tab decides
                                // which item boxes are live. Action 2 and any code without a case
                                // ignore the tap.
                                switch (MenuScreen.pageActions[0][MenuScreen.tabIndex])
                                {
                                    case 1:
                                    {
                                        // Action 1 has five rows, frame 1 boxes 8..12, using the
                                        // usual pattern. Example: at focusLevel 0, a tap on box 10
                                        // sets focusLevel 1 and cursor 2. A second tap there sends
                                        // 16384, and a tap on box 9 only moves cursor to 1.
                                        for (byte index = 0; index < 5; index++)
                                        {
                                            if (inRect(x, y, UiData.getFrameBox(1, index + 8)))
                                            {
                                                if (MenuScreen.focusLevel != 1)
                                                {
                                                    MenuScreen.focusLevel = 1;
                                                    MenuScreen.cursor = index;
                                                }
                                                else if (MenuScreen.cursor != index)
                                                    MenuScreen.cursor = index;
                                                else
                                                    KeyInput.keyPressed(16384);
                                            }
                                        }
                                        break;
                                    }
                                    case 2:
                                        break;
                                    case 8:
                                    {
                                        // Levels 0..2 go straight to the item and slot tests
                                        // below. Level 3 first tests its popup.
                                        switch (MenuScreen.focusLevel)
                                        {
                                            case 0:
                                            case 1:
                                            case 2:
                                                break;
                                            // focusLevel 3 is a popup anchored on the selected item.
                                            // The tap is shifted by that item's centre into the
                                            // popup's own coordinates before frame 22 boxes 2..5
                                            // are tested.
                                            case 3:
                                            {
                                                short centerX;
                                                short centerY;
                                                // The popup follows the selected item: cursor 0..3
                                                // picks frame 8 box 13..16. For cursor 2 the anchor
                                                // is box 15's position, and a tap at (x, y) is
                                                // tested as (x - centerX, y - centerY).
                                                centerX = UiData.getFrameX(8, 13 + MenuScreen.cursor);
                                                centerY = UiData.getFrameY(8, 13 + MenuScreen.cursor);
                                                for (byte index = 0; index < 4; index++)
                                                {
                                                    if (inRect(x - centerX, y - centerY, UiData.getFrameBox(22, index + 2)))
                                                    {
                                                        // The first tap on a popup option only highlights it
                                                        // in optionIndex, and a repeat tap confirms. The
                                                        // return keeps the tap from also reaching the item
                                                        // boxes below.
                                                        if (MenuScreen.optionIndex != index)
                                                            MenuScreen.optionIndex = index;
                                                        else
                                                            KeyInput.keyPressed(16384);
                                                        return;
                                                    }
                                                }
                                                // A tap outside all four popup options falls through
                                                // to the item and slot tests. Tapping an item there
                                                // moves focusLevel from 3 back to 1, which leaves
                                                // the popup.
                                                break;
                                            }
                                            // Any focusLevel above 3 or below 0 ignores taps on this
                                            // page.
                                            default:
                                                return;
                                        }
                                        // Tapping an item from another focusLevel selects it without
                                        // confirming. Only a repeat tap in focusLevel 1 sends 16384.
                                        for (byte index = 0; index < 4; index++)
                                        {
                                            if (inRect(x, y, UiData.getFrameBox(8, index + 13)))
                                            {
                                                if (MenuScreen.focusLevel != 1)
                                                {
                                                    MenuScreen.focusLevel = 1;
                                                    MenuScreen.cursor = index;
                                                }
                                                else
                                                {
                                                    if (MenuScreen.cursor != index)
                                                        MenuScreen.cursor = index;
                                                    else
                                                        KeyInput.keyPressed(16384);
                                                }
                                                return;
                                            }
                                        }
                                        // Slot boxes 17..19 work the same way but switch to
                                        // focusLevel 2.
                                        for (byte index = 0; index < 3; index++)
                                        {
                                            if (inRect(x, y, UiData.getFrameBox(8, index + 17)))
                                            {
                                                if (MenuScreen.focusLevel != 2)
                                                {
                                                    MenuScreen.focusLevel = 2;
                                                    MenuScreen.subCursor = index;
                                                }
                                                else
                                                {
                                                    if (MenuScreen.subCursor != index)
                                                        MenuScreen.subCursor = index;
                                                    else
                                                        KeyInput.keyPressed(16384);
                                                }
                                                return;
                                            }
                                        }
                                        break;
                                    }
                                    case 6:
                                    {
                                        // For action 6, levels 0..2 go straight to the tab and
                                        // skill-box tests. Levels 3 and 4 first test the shortcut
                                        // row and then the popup.
                                        switch (MenuScreen.focusLevel)
                                        {
                                            case 0:
                                            case 1:
                                            case 2:
                                                break;
                                            case 3:
                                            case 4:
                                            {
                                                short centerX;
                                                short centerY;
                                                // The shortcut row reuses frame 17 boxes 11..16, the
                                                // same screen boxes that hold the skill buttons in
                                                // gameplay. The first tap sets slotIndex, and a tap
                                                // on the already chosen slot confirms.
                                                for (byte index = 0; index < 6; index++)
                                                {
                                                    if (inRect(x, y, UiData.getFrameBox(17, index + 11)))
                                                    {
                                                        if (MenuScreen.slotIndex != index)
                                                            MenuScreen.slotIndex = index;
                                                        else
                                                            KeyInput.keyPressed(16384);
                                                        return;
                                                    }
                                                }
                                                // The popup is anchored on the centre of the
                                                // selected skill box, frame 6 box 11 + subCursor.
                                                centerX = UiData.getFrameX(6, 11 + MenuScreen.subCursor);
                                                centerY = UiData.getFrameY(6, 11 + MenuScreen.subCursor);
                                                for (byte index = 0; index < 2; index++)
                                                {
                                                    // Frame 7 boxes 2 and 3 are the popup's two actions,
                                                    // measured from the anchor. Index 0 or 1 is both the
                                                    // option shown and the Hero.queueRow value.
                                                    if (inRect(x - centerX, y - centerY, UiData.getFrameBox(7, index + 2)))
                                                    {
                                                        // Changing the action also sets Hero.queueRow and
                                                        // starts the animation. Tapping the shown action
                                                        // again confirms.
                                                        if (MenuScreen.optionIndex != index)
                                                        {
                                                            MenuScreen.optionIndex = index;
                                                            Hero.queueRow = index;
                                                            MenuScreen.animateShortcuts = true;
                                                        }
                                                        else
                                                            KeyInput.keyPressed(16384);
                                                        return;
                                                    }
                                                }
                                                // A tap outside the shortcut row and the popup falls
                                                // through to the tab and skill tests. Those set
                                                // focusLevel to 1 or 2 and so leave levels 3 and 4.
                                                break;
                                            }
                                            default:
                                                return;
                                        }
                                        // Tapping the current tab jumps into the slot list at slot
                                        // 0 instead of confirming; tapping the other tab selects
                                        // it in focusLevel 1.
                                        for (byte index = 0; index < 2; index++)
                                        {
                                            if (inRect(x, y, UiData.getFrameBox(6, index + 9)))
                                            {
                                                if (MenuScreen.cursor == index)
                                                {
                                                    MenuScreen.focusLevel = 2;
                                                    MenuScreen.subCursor = 0;
                                                }
                                                else
                                                {
                                                    MenuScreen.focusLevel = 1;
                                                    MenuScreen.cursor = index;
                                                }
                                                return;
                                            }
                                        }
                                        // The four skill boxes, frame 6 boxes 11..14, use the
                                        // usual two-tap pattern at focusLevel 2, with subCursor as
                                        // the selection.
                                        for (byte index = 0; index < 4; index++)
                                        {
                                            if (inRect(x, y, UiData.getFrameBox(6, index + 11)))
                                            {
                                                if (MenuScreen.focusLevel != 2)
                                                {
                                                    MenuScreen.focusLevel = 2;
                                                    MenuScreen.subCursor = index;
                                                }
                                                else
                                                {
                                                    if (MenuScreen.subCursor != index)
                                                        MenuScreen.subCursor = index;
                                                    else
                                                        KeyInput.keyPressed(16384);
                                                }
                                                return;
                                            }
                                        }
                                        break;
                                    }
                                    case 11:
                                    {
                                        // While the exit prompt is up, only the two corner buttons
                                        // respond, and the list boxes of this page are ignored.
                                        if (MenuScreen.confirmExit)
                                        {
                                            if (inRect(x, y, PointerHandler.buttonRects[0]))
                                                KeyInput.keyPressed(4096);
                                            else if (inRect(x, y, PointerHandler.buttonRects[1]))
                                                KeyInput.keyPressed(8192);
                                        }
                                        else
                                        {
                                        // focusLevel 0 and 1 use the list; level 2 uses the frame
                                        // 12 grid. Any other level matches no case and ignores the
                                        // tap.
                                        switch (MenuScreen.focusLevel)
                                    {
                                        case 0:
                                        case 1:
                                        {
                                            // Six list rows are frame 11 boxes 6..11. Box 6 + i
                                            // maps to cursor i, with the usual enter, move,
                                            // confirm pattern at focusLevel 1.
                                            for (byte index = 0; index < 6; index++)
                                            {
                                                if (inRect(x, y, UiData.getFrameBox(11, index + 6)))
                                                {
                                                    if (MenuScreen.focusLevel != 1)
                                                    {
                                                        MenuScreen.focusLevel = 1;
                                                        MenuScreen.cursor = index;
                                                    }
                                                    else
                                                    {
                                                        if (MenuScreen.cursor != index)
                                                            MenuScreen.cursor = index;
                                                        else
                                                            KeyInput.keyPressed(16384);
                                                    }
                                                    return;
                                                }
                                            }
                                            break;
                                        }
                                        // In focusLevel 2 only the eight boxes of frame 12 (21..28)
                                        // respond.
                                        case 2:
                                        {
                                            for (byte index = 0; index < 8; index++)
                                                if (inRect(x, y, UiData.getFrameBox(12, index + 21)))
                                                {
                                                    // This branch is entered only at focusLevel 2, so a
                                                    // tap on box 21 + i moves subCursor to i or, when it
                                                    // is already i, confirms.
                                                    if (MenuScreen.focusLevel != 2)
                                                    {
                                                        MenuScreen.focusLevel = 2;
                                                        MenuScreen.subCursor = index;
                                                    }
                                                    else
                                                    {
                                                        if (MenuScreen.subCursor != index)
                                                            MenuScreen.subCursor = index;
                                                        else
                                                            KeyInput.keyPressed(16384);
                                                    }
                                                    return;
                                                }
                                            break;
                                        }
                                    }
                                        }
                                        break;
                                    }
                                    // Eight boxes of frame 9 serve focusLevels 0 and 1; focusLevel 2
                                    // ignores taps.
                                    case 9:
                                    {
                                            switch (MenuScreen.focusLevel)
                                            {
                                                case 0:
                                                case 1:
                                                {
                                                    // Frame 9 box 21 + i maps to cursor i for i = 0..7.
                                                    // For example, box 25 selects cursor 4, and a second
                                                    // tap on it confirms.
                                                    for (byte index = 0; index < 8; index++)
                                                        if (inRect(x, y, UiData.getFrameBox(9, index + 21)))
                                                        {
                                                            if (MenuScreen.focusLevel != 1)
                                                            {
                                                                MenuScreen.focusLevel = 1;
                                                                MenuScreen.cursor = index;
                                                            }
                                                            else
                                                            {
                                                                if (MenuScreen.cursor != index)
                                                                    MenuScreen.cursor = index;
                                                                else
                                                                    KeyInput.keyPressed(16384);
                                                            }
                                                            return;
                                                        }
                                                    break;
                                                }
                                                case 2:
                                                    break;
                                            }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // State 13 reacts only to the two corner buttons, with the same codes as menu
                // sub-state 5.
                case 13:
                    if (inRect(x, y, PointerHandler.buttonRects[0]))
                        KeyInput.keyPressed(4096);
                    else if (inRect(x, y, PointerHandler.buttonRects[1]))
                        KeyInput.keyPressed(8192);
                    break;
                case 12:
                    break;
                // State 8 confirms on any tap, whatever its position.
                case 8:
                    KeyInput.keyPressed(16384);
                    break;
            }
        }
    }

    // 触摸按钮区域 {x, y, 宽, 高}
    private static final short[][] buttonRects = new short[][]{{0, 302, 30, 18}, {210, 302, 30, 18},
            {60, 245, 120, 18},
            {60, 215, 120, 30},
            {60, 264, 120, 30},
            {80, 145, 80, 30},
            {80, 176, 80, 30},
            {48, 103, 145, 51},
            {48, 170, 145, 51}
    };
}
