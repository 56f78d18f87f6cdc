/*
 * MenuScreen runs the game's modal menu state: the tabbed hero menu (stats, items, skills, pets,
 * bestiary, system) and five single-purpose screens, a recipe-style catalog, the quest log, an
 * item shop, a pet release pen and a pet skill shop. open() picks a screen by screenId, which
 * screenTypes maps to a screen kind and pageActions maps, per tab, to a page kind, and then builds
 * that screen's lists. Each frame, update() first retargets the sliding cursor from UiData frames
 * for the current focusLevel and then reads KeyInput to move cursors, change focusLevel or change
 * the hero's stats, items, equipment, pets, money and shortcut slots. paint() then draws the
 * world, the HUD, the active panel and the cursor from the same static fields. open() has to run
 * before update() or paint(), because it sets hero and the cursor start, and close() clears hero
 * again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import game.GameCanvas;
import game.GlobalData;
import game.SaveManager;

/**
 * Every member is static, so the menu exists once and keeps its cursors, pages and lists between
 * frames and between openings.
 */
public final class MenuScreen
    extends ScreenBase
{
    /**
     * Nesting depth of the focus. 0 is the tab strip and each higher value is a deeper panel or
     * popup, with its meaning set by the page action. open() resets it to 0, and moveCursor lowers
     * it by one when flag 2 steps back.
     */
    public static byte focusLevel = 2;
    /**
     * On screen kind 0 this indexes pageActions[0]. The catalog, quest and shop screens use it as
     * their own tab. The skill shop uses it as the highlighted entry on the page, and the pet
     * release screen uses it as a hero pet slot.
     */
    public static byte tabIndex;
    /**
     * Second-level selection. Its meaning depends on the page: stat row, item category (an index
     * into itemFilters), skill group, pet slot, bestiary row, system option, or a list entry on
     * the catalog, quest, shop and release screens.
     */
    public static byte cursor;
    /**
     * Third-level selection: an item grid cell on the current page, a skill row, a pet skill, or a
     * label row on the system page.
     */
    public static byte subCursor;
    /**
     * Row in an option popup. On the skill page at focus 3 and 4 it holds the shortcut row
     * instead, which update mirrors into Hero.queueRow.
     */
    public static byte optionIndex;
    /**
     * Equipment slot being compared at item focus 4, or the shortcut slot picked at skill focus 4.
     */
    public static byte slotIndex;
    /**
     * Equipment slot browsed at item focus 5 and 6. It moves only through moveEquipSlot's
     * neighbour map.
     */
    private static byte equipSlot;
    /**
     * Choice in the unequip popup. 0 takes the item off, and any other value just closes the
     * popup.
     */
    private static byte unequipOption;
    /**
     * Shortcut row chosen while binding an item at focus 7. Each change is also written to
     * Hero.queueRow.
     */
    private static byte shortcutPage;
    /**
     * Slot within the shortcut row at focus 8. moveCursor keeps it in 0..5.
     */
    private static byte shortcutSlot;
    /**
     * Zero-based page of the current list. moveCursor with flag 8 keeps it within 0..pageCount-1.
     */
    private static byte page;
    /**
     * Number of pages, as computed by setPageCount.
     */
    private static byte pageCount;
    /**
     * Scratch rectangle {x, y, width, height} shared by the paint methods. paintHud also stores
     * the template array from getTemplate in it.
     */
    private static short[] box;
    /**
     * Data for the current page. On the stats page it holds the layout table, on the items page
     * the 12 stat deltas filled by compareStats, and on the catalog the item id list for the tab.
     */
    private static short[] values;
    /**
     * Table from ResourceLoader.findTable for the highlighted catalog entry. paintCatalog reads
     * index 0 as an item id, 1..4 as plain numbers and 5 onward as (id, amount) pairs.
     */
    private static short[] detailTable;
    private static short drawX;
    private static short drawY;
    private static String text;
    /**
     * Scratch index. Callers store moveCursor's candidate here and compare it with the current
     * value to find out whether a key moved anything.
     */
    private static byte nextIndex;
    /**
     * Row index shared by screenTypes and pageActions.
     */
    public static short screenId;
    /**
     * Maps screenId to a screen kind. The update and paint switches branch on the values 0, 14,
     * 15, 18, 20 and 23.
     */
    public static final short[] screenTypes;
    /**
     * One row per screenId and one entry per tab. Each entry is the page action that update, paint
     * and initPage switch on.
     */
    public static final byte[][] pageActions;
    private static Hero hero;
    /**
     * Two-element animation state passed to drawPose for the hero on the stats page. resetSprite
     * zeroes it when that page is entered or left.
     */
    private static short[] spriteState;
    /**
     * One flag per main-menu tab. open() fills it from Progress.flags starting at index 39. Locked
     * tabs are skipped by the tab cursor and drawn with an overlay.
     */
    public static boolean[] lockedTabs;
    /**
     * Items of the current category, from ItemFactory.getItems, shown 12 per page. The list is
     * rebuilt after every use, equip, unequip or discard.
     */
    private static Item[] items;
    /**
     * Filter codes passed to ItemFactory.getItems, indexed by the item category cursor.
     */
    private static byte[] itemFilters;
    /**
     * Either 4 or 0, depending on the skill group. paintSkills recomputes it, so update works with
     * the value from the most recent paint.
     */
    private static byte skillOffset;
    /**
     * Set when a non-active pet is chosen. The next pets-page update performs the selectPet call.
     */
    private static boolean pendingPetSelect;
    /**
     * While true, the system page shows the return-to-title dialog and update handles only its two
     * keys.
     */
    public static boolean confirmExit;
    /**
     * One row per quest: [0] title, [1] description, [2] reward text. loadQuests builds it.
     */
    private static String[][] questRows;
    private static boolean showQuestDetail;
    /**
     * Set by the caller before open(). It indexes GameData.itemLists, consumableShopLists and
     * skillShopLists.
     */
    public static byte shopId;
    /**
     * Three lists for the shop tabs. Tab 0 is built from itemLists[shopId] as type 0, tab 1 from
     * consumableShopLists[shopId] as type 1, and tab 2 is the hero's own items, rebuilt each time
     * the sell tab is entered or a sale is made.
     */
    private static Item[][] shopItems;
    /**
     * Amount for the pending buy or sell. It starts at 1 and keys 8 and 4 change it within 0..100.
     */
    private static short quantity;
    /**
     * Pets released on the pet release screen. Being static, it survives closing the menu, so a
     * released pet can still be taken back later.
     */
    private static Vector releasedPets = new Vector( 12 );
    /**
     * cursorTarget is where the cursor should end up, cursorPos is where it is drawn now, and
     * cursorStart records the last point where it came to rest. paintCursor moves cursorPos toward
     * cursorTarget.
     */
    private static short[] cursorTarget;
    private static short[] cursorPos;
    private static short[] cursorStart;
    /**
     * Four offsets for scrolling text. scrollIndex picks the slot that the next scrolling draw in
     * the frame uses.
     */
    private static short[] scrollOffsets;
    private static byte scrollIndex;
    /**
     * While true, paintHud plays the shortcut bar animation in place of the static bar until it
     * reports done.
     */
    public static boolean animateShortcuts;
    /**
     * Scratch width for the bars in paintHud that fill from the right-hand side.
     */
    private static byte barWidth;

    /**
     * Loads the UI layout that every UiData frame lookup in this class reads, so it has to run
     * before open() or paint().
     */
    public static void init() {
        UiData.loadUi( "/bin/uiform.bin" );
    }

    /**
     * Adds one to the integer quotient, so 0 or 11 entries give 1 page, 12 give 2 and 24 give 3.
     * It also returns to the first page, so every list rebuild resets paging.
     */
    private static final void setPageCount( final int count, final byte perPage ) {
        MenuScreen.pageCount = (byte)(count / perPage + 1);
        MenuScreen.page = 0;
    }

    /**
     * Switches the game to state 10 and prepares the screen chosen by screen. The tab argument is
     * used only by screen kind 0.
     */
    public static final void open( final byte screen, final byte tab ) {
        GameCanvas.setGameState( (byte)10 );
        MenuScreen.hero = GameCanvas.hero;
        MenuScreen.screenId = screen;
        MenuScreen.focusLevel = 0;
        // The cursor starts exactly on the tab frame, with no slide-in, because position, start
        // and target are all set to the same point.
        updateCursorTarget();
        MenuScreen.cursorPos[0] = MenuScreen.cursorStart[0] = MenuScreen.cursorTarget[0];
        MenuScreen.cursorPos[1] = MenuScreen.cursorStart[1] = MenuScreen.cursorTarget[1];
        switch (MenuScreen.screenTypes[MenuScreen.screenId]) {
            case 0: {
                MenuScreen.tabIndex = tab;
                initPage(MenuScreen.pageActions[0][MenuScreen.tabIndex]);
                // Tab b is locked when Progress.flags[39 + b] equals 1. With six tabs this reads
                // flags 39 through 44.
                for (byte b = 0; b < MenuScreen.lockedTabs.length; ++b) {
                    MenuScreen.lockedTabs[b] = (Progress.flags[b + 39] == 1);
                }
                break;
            }
            case 14: {
                MenuScreen.tabIndex = 0;
                MenuScreen.values = null;
                // The catalog's first tab lists itemLists[2]. Tab t lists itemLists[t + 2].
                setPageCount((MenuScreen.values = GameData.itemLists[MenuScreen.tabIndex + 2]).length, (byte)12);
                break;
            }
            case 15: {
                MenuScreen.tabIndex = 0;
                loadQuests();
                setPageCount(MenuScreen.questRows.length, (byte)8);
                break;
            }
            case 18: {
                MenuScreen.tabIndex = 0;
                MenuScreen.cursor = 0;
                // The third slot stays null until the sell tab is entered, and paintShop returns
                // early for a null list.
                MenuScreen.shopItems = new Item[3][];
                final byte shop = MenuScreen.shopId;
                final Item[] buyList = new Item[GameData.itemLists[shop].length];
                for (int i = 0; i < GameData.itemLists[shop].length; ++i) {
                    // Entries from itemLists are created as type 0 and those from consumableShopLists as
                    // type 1.
                    buyList[i] = ItemFactory.createItem((short)0, GameData.itemLists[shop][i]);
                }
                MenuScreen.shopItems[0] = buyList;
                final Item[] equipList = new Item[GameData.consumableShopLists[shop].length];
                for (int i = 0; i < GameData.consumableShopLists[shop].length; ++i) {
                    equipList[i] = ItemFactory.createItem((short)1, GameData.consumableShopLists[shop][i]);
                }
                MenuScreen.shopItems[1] = equipList;
                // tabIndex is 0 here, so the first page count comes from the buy list.
                setPageCount(MenuScreen.shopItems[MenuScreen.tabIndex].length, (byte)12);
                break;
            }
            case 20: {
                // The skill shop reuses tabIndex as the highlighted entry, so paging is set from
                // its list length.
                setPageCount(GameData.skillShopLists[MenuScreen.shopId].length, (byte)12);
                MenuScreen.tabIndex = 0;
                break;
            }
            case 23: {
                MenuScreen.tabIndex = 0;
                MenuScreen.cursor = 0;
                break;
            }
        }
    }

    public static final void close() {
        // Only the hero reference is cleared. Pages, lists and releasedPets stay as they were
        // until the next open() or initPage.
        MenuScreen.hero = null;
    }

    private static void resetSprite() {
        MenuScreen.spriteState[0] = 0;
        MenuScreen.spriteState[1] = 0;
    }

    /**
     * Runs once per frame. The first switch moves cursorTarget to the frame for the current focus
     * and selection. Then, unless KeyInput.isPressed(0) is true, it clears the scroll offsets and
     * handles keys for the active screen kind. Most branches return right after a single change,
     * so each frame makes at most one change.
     */
    public static void update() {
        switch (MenuScreen.focusLevel) {
            case 0: {
                updateCursorTarget();
                break;
            }
            case 1: {
                // At focus 1, the target is frame base + cursor in a layer that matches the page
                // action number. For example, stats row 2 targets frame 45 of layer 1.
                switch (MenuScreen.pageActions[MenuScreen.screenId][MenuScreen.tabIndex]) {
                    case 1: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(1, 43 + MenuScreen.cursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(1, 43 + MenuScreen.cursor);
                        break;
                    }
                    case 2: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(2, 22 + MenuScreen.cursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(2, 22 + MenuScreen.cursor);
                        break;
                    }
                    case 6: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(6, 9 + MenuScreen.cursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(6, 9 + MenuScreen.cursor);
                        break;
                    }
                    case 8: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(8, 13 + MenuScreen.cursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(8, 13 + MenuScreen.cursor);
                        break;
                    }
                    case 9: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(9, 21 + MenuScreen.cursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(9, 21 + MenuScreen.cursor);
                        break;
                    }
                    case 11: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(11, 6 + MenuScreen.cursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(11, 6 + MenuScreen.cursor);
                        break;
                    }
                    case 14: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(14, 19 + MenuScreen.cursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(14, 19 + MenuScreen.cursor);
                        break;
                    }
                    case 15: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(15, 22 + MenuScreen.cursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(15, 22 + MenuScreen.cursor);
                        break;
                    }
                    case 18: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(18, 14 + MenuScreen.cursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(18, 14 + MenuScreen.cursor);
                        break;
                    }
                    case 23: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(23, 19 + MenuScreen.cursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(23, 19 + MenuScreen.cursor);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (MenuScreen.pageActions[MenuScreen.screenId][MenuScreen.tabIndex]) {
                    case 2: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(2, 26 + MenuScreen.subCursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(2, 26 + MenuScreen.subCursor);
                        break;
                    }
                    case 6: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(6, 11 + MenuScreen.subCursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(6, 11 + MenuScreen.subCursor);
                        break;
                    }
                    case 8: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(8, 17 + MenuScreen.subCursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(8, 17 + MenuScreen.subCursor);
                        break;
                    }
                    case 9: {
                        // On the bestiary detail view, the cursor rests at the right edge of row
                        // frame 21 instead of following a row.
                        MenuScreen.cursorTarget[0] = UiData.getRight(9, 21);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(9, 21);
                        break;
                    }
                    case 11: {
                        // The system page's label list uses layer 12 rather than 11, because
                        // paintSystem draws that list from layer 12.
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(12, 13 + MenuScreen.subCursor);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(12, 13 + MenuScreen.subCursor);
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (MenuScreen.pageActions[MenuScreen.screenId][MenuScreen.tabIndex]) {
                    case 2: {
                        // Consumables (category 0) use popup layer 3 and the other categories use
                        // layer 4, the same choice paintItems makes.
                        final int popupLayer = (MenuScreen.cursor == 0) ? 3 : 4;
                        // The popup is drawn with its origin at the grid cell, so the option's
                        // offset inside the popup is added to the cell position.
                        MenuScreen.cursorTarget[0] = (short)(UiData.getFrameX(popupLayer, 2 + MenuScreen.optionIndex) + UiData.getFrameX(2, 26 + MenuScreen.subCursor));
                        MenuScreen.cursorTarget[1] = (short)(UiData.getFrameY(popupLayer, 2 + MenuScreen.optionIndex) + UiData.getFrameY(2, 26 + MenuScreen.subCursor));
                        break;
                    }
                    case 6: {
                        MenuScreen.cursorTarget[0] = (short)(UiData.getFrameX(7, 2 + MenuScreen.optionIndex) + UiData.getFrameX(6, 11 + MenuScreen.subCursor));
                        MenuScreen.cursorTarget[1] = (short)(UiData.getFrameY(7, 2 + MenuScreen.optionIndex) + UiData.getFrameY(6, 11 + MenuScreen.subCursor));
                        break;
                    }
                    case 8: {
                        // The pet option popup (layer 22) is anchored at the selected pet slot.
                        MenuScreen.cursorTarget[0] = (short)(UiData.getFrameX(22, 2 + MenuScreen.optionIndex) + UiData.getFrameX(8, 13 + MenuScreen.cursor));
                        MenuScreen.cursorTarget[1] = (short)(UiData.getFrameY(22, 2 + MenuScreen.optionIndex) + UiData.getFrameY(8, 13 + MenuScreen.cursor));
                        break;
                    }
                    case 11: {
                        // The system detail view puts the cursor at the bottom-right corner of
                        // frame 9 in layer 13.
                        MenuScreen.cursorTarget[0] = UiData.getRight(13, 9);
                        MenuScreen.cursorTarget[1] = UiData.getFrameBottom(13, 9);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (MenuScreen.pageActions[MenuScreen.screenId][MenuScreen.tabIndex]) {
                    case 2: {
                        // Equipment slots are frames 15..21 of layer 2, so slotIndex 0..6 maps
                        // directly onto them.
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(2, 15 + MenuScreen.slotIndex);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(2, 15 + MenuScreen.slotIndex);
                        break;
                    }
                    case 6: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(17, 11 + MenuScreen.slotIndex);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(17, 11 + MenuScreen.slotIndex);
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (MenuScreen.pageActions[MenuScreen.screenId][MenuScreen.tabIndex]) {
                    case 2: {
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(2, 15 + MenuScreen.equipSlot);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(2, 15 + MenuScreen.equipSlot);
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (MenuScreen.pageActions[MenuScreen.screenId][MenuScreen.tabIndex]) {
                    case 2: {
                        // The unequip popup (layer 5) is anchored at the equipment slot frame.
                        MenuScreen.cursorTarget[0] = (short)(UiData.getFrameX(5, 2 + MenuScreen.unequipOption) + UiData.getFrameX(2, 15 + MenuScreen.equipSlot));
                        MenuScreen.cursorTarget[1] = (short)(UiData.getFrameY(5, 2 + MenuScreen.unequipOption) + UiData.getFrameY(2, 15 + MenuScreen.equipSlot));
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (MenuScreen.pageActions[MenuScreen.screenId][MenuScreen.tabIndex]) {
                    case 2: {
                        // Three offsets are added up: the shortcut row frame in layer 7, the grid
                        // cell, and the top-right corner of the chosen option in the popup. This
                        // is the same anchor paintItems uses for the row popup.
                        MenuScreen.cursorTarget[0] = (short)(UiData.getFrameX(7, 2 + MenuScreen.shortcutPage) + UiData.getFrameX(2, 26 + MenuScreen.subCursor) + UiData.getRight(3, 2 + MenuScreen.optionIndex));
                        MenuScreen.cursorTarget[1] = (short)(UiData.getFrameY(7, 2 + MenuScreen.shortcutPage) + UiData.getFrameY(2, 26 + MenuScreen.subCursor) + UiData.getFrameTop(3, 2 + MenuScreen.optionIndex));
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (MenuScreen.pageActions[MenuScreen.screenId][MenuScreen.tabIndex]) {
                    case 2: {
                        // Shortcut slots are frames 11..16 of HUD layer 17, so the cursor jumps
                        // onto the HUD bar itself.
                        MenuScreen.cursorTarget[0] = UiData.getFrameX(17, 11 + MenuScreen.shortcutSlot);
                        MenuScreen.cursorTarget[1] = UiData.getFrameY(17, 11 + MenuScreen.shortcutSlot);
                        break;
                    }
                }
                break;
            }
        }
        // When this key check is true, no input is handled and scroll offsets keep running.
        // Otherwise all marquees restart from offset 0.
        if (KeyInput.isPressed(0)) {
            return;
        }
        for (byte b = 0; b < MenuScreen.scrollOffsets.length; ++b) {
            MenuScreen.scrollOffsets[b] = 0;
        }
        switch (MenuScreen.screenTypes[MenuScreen.screenId]) {
            case 0: {
                if (MenuScreen.focusLevel == 0) {
                    // Key 8192 on the tab strip leaves the menu by restoring
                    // GameCanvas.previousState.
                    if (KeyInput.isPressed(8192)) {
                        GameCanvas.setGameState(GameCanvas.previousState);
                        return;
                    }
                    if (KeyInput.isPressed(20480) || KeyInput.isPressed(8)) {
                        MenuScreen.focusLevel = 1;
                        return;
                    }
                    // Tabs wrap with flag 1. Tab 5 stepped forward gives (6 + 6) % 6 = 0, and tab
                    // 0 stepped back gives (-1 + 6) % 6 = 5.
                    MenuScreen.nextIndex = moveCursor((byte)6, (byte)6, MenuScreen.tabIndex, (byte)1, (byte)1);
                    if (MenuScreen.tabIndex != MenuScreen.nextIndex) {
                        // locked tabs are skipped
                        while (MenuScreen.lockedTabs[MenuScreen.nextIndex]) {
                            MenuScreen.nextIndex = moveCursor((byte)6, (byte)6, MenuScreen.nextIndex, (byte)1, (byte)1);
                        }
                        // The data of the page being left is released before initPage builds the
                        // new page.
                        final short oldPage = MenuScreen.pageActions[0][MenuScreen.tabIndex];
                        MenuScreen.cursor = 0;
                        MenuScreen.subCursor = 0;
                        switch (oldPage) {
                            case 1: {
                                MenuScreen.values = null;
                                resetSprite();
                                break;
                            }
                            case 2: {
                                MenuScreen.items = null;
                                MenuScreen.values = null;
                                break;
                            }
                            case 6: {
                                MenuScreen.text = null;
                                break;
                            }
                        }
                        MenuScreen.tabIndex = MenuScreen.nextIndex;
                        initPage(MenuScreen.pageActions[0][MenuScreen.tabIndex]);
                    }
                    return;
                }
                switch (MenuScreen.pageActions[0][MenuScreen.tabIndex]) {
                    case 1: {
                        // Five stat rows in a two-column grid. Flags 2 and 4 return to the tab
                        // strip on an upward move past row 0, and keep index 4 in place when
                        // stepping down (4 + 2 = 6, then 6 - 2 = 4). Key 20480 spends a point on
                        // stat 17 + cursor, and a false result from statUp prints a fixed message
                        // to standard output.
                        MenuScreen.cursor = moveCursor((byte)5, (byte)2, MenuScreen.cursor, (byte)2, (byte)6);
                        if (KeyInput.isPressed(20480) && !MenuScreen.hero.statUp((byte)(17 + MenuScreen.cursor))) {
                            System.out.println("\u52a0\u70b9\u5931\u8d25\uff0c\u6ca1\u6709\u591a\u4f59\u70b9\u6570!");
                        }
                        return;
                    }
                    case 2: {
                        switch (MenuScreen.focusLevel) {
                            case 1: {
                                // Four category tabs are walked with keys 4 and 8. Moving left of
                                // tab 0 drops focus to the tab strip, and flag 4 clamps the index
                                // to 0.
                                MenuScreen.nextIndex = moveCursor((byte)4, (byte)4, MenuScreen.cursor, (byte)0, (byte)6);
                                if (MenuScreen.cursor != MenuScreen.nextIndex) {
                                    MenuScreen.cursor = MenuScreen.nextIndex;
                                    // A new category replaces the item list and goes back to page
                                    // 0.
                                    setPageCount((MenuScreen.items = ItemFactory.getItems(MenuScreen.itemFilters[MenuScreen.cursor], MenuScreen.hero)).length, (byte)12);
                                    return;
                                }
                                if (!KeyInput.isPressed(20480) && !KeyInput.isPressed(2)) {
                                    if (KeyInput.isPressed(1)) {
                                        // Key 1 jumps to browsing equipment slots. cursor is
                                        // forced to 1, so the list under the slots is category 1.
                                        MenuScreen.focusLevel = 5;
                                        MenuScreen.equipSlot = 0;
                                        MenuScreen.cursor = 1;
                                        setPageCount((MenuScreen.items = ItemFactory.getItems(MenuScreen.itemFilters[MenuScreen.cursor], MenuScreen.hero)).length, (byte)12);
                                    }
                                    return;
                                }
                                MenuScreen.focusLevel = 2;
                                MenuScreen.subCursor = 0;
                                return;
                            }
                            case 2: {
                                // The option popup opens only on a filled cell of category 0 or 1.
                                // The item index is subCursor + page * 12, so cell 3 on page 1 is
                                // item 15.
                                if (KeyInput.isPressed(20480) && MenuScreen.subCursor + MenuScreen.page * 12 < MenuScreen.items.length && MenuScreen.items[MenuScreen.subCursor + MenuScreen.page * 12] != null && MenuScreen.cursor < 2) {
                                    MenuScreen.focusLevel = 3;
                                    MenuScreen.optionIndex = 0;
                                    return;
                                }
                                // The grid is 12 cells in rows of 6, with paging. On page 0, cell
                                // 10 moved down gives 16, which turns to page 1 at cell 16 % 6 = 4
                                // when another page exists. On the last page it steps back to 10.
                                // On page 1, cell 2 moved up gives -4 + 12 = 8 on page 0.
                                MenuScreen.subCursor = moveCursor((byte)12, (byte)6, MenuScreen.subCursor, (byte)2, (byte)14);
                                return;
                            }
                            case 3: {
                                // Two popup options, moved with keys 1 and 2 and clamped, with no
                                // wrap.
                                MenuScreen.optionIndex = moveCursor((byte)2, (byte)2, MenuScreen.optionIndex, (byte)1, (byte)4);
                                if (KeyInput.isPressed(20480)) {
                                    switch (MenuScreen.optionIndex) {
                                        case 0: {
                                            if (MenuScreen.cursor == 0) {
                                                // Option 0 on a consumable uses it, and the list is
                                                // rebuilt because the stack may shrink or disappear.
                                                MenuScreen.hero.useItem(MenuScreen.items[MenuScreen.subCursor + MenuScreen.page * 12]);
                                                setPageCount((MenuScreen.items = ItemFactory.getItems(MenuScreen.itemFilters[MenuScreen.cursor], MenuScreen.hero)).length, (byte)12);
                                                MenuScreen.focusLevel = 2;
                                                return;
                                            }
                                            if (MenuScreen.cursor == 1) {
                                                MenuScreen.focusLevel = 4;
                                                // compareStats fills values with stat deltas for
                                                // equipping into slotIndex. paintItems shows these
                                                // in focus 4.
                                                ItemFactory.compareStats(MenuScreen.items[MenuScreen.subCursor + MenuScreen.page * 12], MenuScreen.hero.getEquipped(MenuScreen.slotIndex), MenuScreen.values);
                                            }
                                            return;
                                        }
                                        case 1: {
                                            if (MenuScreen.cursor == 0) {
                                                // Binding starts on the current HUD row, so
                                                // confirming without moving binds to the row already
                                                // shown.
                                                MenuScreen.shortcutPage = Hero.queueRow;
                                                MenuScreen.focusLevel = 7;
                                                return;
                                            }
                                            if (MenuScreen.cursor == 1) {
                                                // Option 1 on an equipment item discards the whole
                                                // stack by passing its full count.
                                                MenuScreen.hero.consumeItem(MenuScreen.items[MenuScreen.subCursor + MenuScreen.page * 12], MenuScreen.items[MenuScreen.subCursor + MenuScreen.page * 12].count);
                                                setPageCount((MenuScreen.items = ItemFactory.getItems(MenuScreen.itemFilters[MenuScreen.cursor], MenuScreen.hero)).length, (byte)12);
                                                MenuScreen.focusLevel = 2;
                                            }
                                            return;
                                        }
                                    }
                                    return;
                                }
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 2;
                                }
                                return;
                            }
                            case 4: {
                                // The comparison is redone only when the slot actually changes,
                                // keeping values in step with the highlighted slot.
                                MenuScreen.nextIndex = moveEquipSlot(MenuScreen.slotIndex);
                                if (MenuScreen.slotIndex != MenuScreen.nextIndex) {
                                    MenuScreen.slotIndex = MenuScreen.nextIndex;
                                    ItemFactory.compareStats(MenuScreen.items[MenuScreen.subCursor + MenuScreen.page * 12], MenuScreen.hero.getEquipped(MenuScreen.slotIndex), MenuScreen.values);
                                    return;
                                }
                                if (KeyInput.isPressed(20480)) {
                                    // After equipping, the list is rebuilt and the grid goes back
                                    // to cell 0, because the equipped item may have left the list.
                                    MenuScreen.hero.putOnEquip(MenuScreen.items[MenuScreen.subCursor + MenuScreen.page * 12], MenuScreen.slotIndex);
                                    setPageCount((MenuScreen.items = ItemFactory.getItems(MenuScreen.itemFilters[MenuScreen.cursor], MenuScreen.hero)).length, (byte)12);
                                    MenuScreen.focusLevel = 2;
                                    MenuScreen.subCursor = 0;
                                    return;
                                }
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 3;
                                }
                                return;
                            }
                            case 5: {
                                // moveEquipSlot may itself set focusLevel to 1, which leaves this
                                // mode by moving off slot 6.
                                MenuScreen.equipSlot = moveEquipSlot(MenuScreen.equipSlot);
                                if (KeyInput.isPressed(20480) && MenuScreen.hero.getEquipped(MenuScreen.equipSlot) != null) {
                                    MenuScreen.focusLevel = 6;
                                    MenuScreen.unequipOption = 0;
                                    // Passing null as the new item fills values with the deltas
                                    // for removing the equipped piece.
                                    ItemFactory.compareStats(null, MenuScreen.hero.getEquipped(MenuScreen.equipSlot), MenuScreen.values);
                                    return;
                                }
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 1;
                                }
                                return;
                            }
                            case 6: {
                                if (KeyInput.isPressed(20480)) {
                                    if (MenuScreen.unequipOption == 0) {
                                        // Taking off an item rebuilds the category list so that
                                        // the removed piece shows up in it.
                                        MenuScreen.hero.unequip(MenuScreen.equipSlot);
                                        setPageCount((MenuScreen.items = ItemFactory.getItems(MenuScreen.itemFilters[MenuScreen.cursor], MenuScreen.hero)).length, (byte)12);
                                    }
                                    MenuScreen.focusLevel = 5;
                                    return;
                                }
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 5;
                                    MenuScreen.equipSlot = 0;
                                    return;
                                }
                                // Option moves keep values filled with the removal comparison,
                                // which paintItems shows only while option 0 is highlighted.
                                if ((MenuScreen.nextIndex = moveCursor((byte)2, (byte)2, MenuScreen.unequipOption, (byte)1, (byte)4)) != MenuScreen.unequipOption) {
                                    MenuScreen.unequipOption = MenuScreen.nextIndex;
                                    ItemFactory.compareStats(null, MenuScreen.hero.getEquipped(MenuScreen.equipSlot), MenuScreen.values);
                                }
                                return;
                            }
                            case 7: {
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 3;
                                    return;
                                }
                                if (KeyInput.isPressed(20480)) {
                                    MenuScreen.focusLevel = 8;
                                    return;
                                }
                                // Changing the page also changes Hero.queueRow immediately and
                                // starts the HUD shortcut animation.
                                if ((MenuScreen.nextIndex = moveCursor((byte)2, (byte)2, MenuScreen.shortcutPage, (byte)1, (byte)4)) != MenuScreen.shortcutPage) {
                                    Hero.queueRow = MenuScreen.shortcutPage = MenuScreen.nextIndex;
                                    MenuScreen.animateShortcuts = true;
                                }
                                return;
                            }
                            case 8: {
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 7;
                                    return;
                                }
                                if (KeyInput.isPressed(20480)) {
                                    // The slot stores the item's packedInfo rather than the Item
                                    // object, and focus returns to the option popup.
                                    MenuScreen.hero.setQueueSlot(MenuScreen.shortcutPage, MenuScreen.shortcutSlot, MenuScreen.items[MenuScreen.subCursor + MenuScreen.page * 12].packedInfo);
                                    MenuScreen.focusLevel = 3;
                                    return;
                                }
                                // Six slots in rows of two. Slot 5 moved down gives 7, which is
                                // out of range, so flag 4 subtracts the step of 2 and returns 5.
                                MenuScreen.shortcutSlot = moveCursor((byte)6, (byte)2, MenuScreen.shortcutSlot, (byte)2, (byte)4);
                                return;
                            }
                        }
                        return;
                    }
                    case 6: {
                        switch (MenuScreen.focusLevel) {
                            case 1: {
                                // Two skill groups. Moving left of group 0 returns to the tab
                                // strip, and key 20480 or 2 enters the skill rows.
                                MenuScreen.cursor = moveCursor((byte)2, (byte)2, MenuScreen.cursor, (byte)0, (byte)6);
                                if (!KeyInput.isPressed(20480) && !KeyInput.isPressed(2)) {
                                    return;
                                }
                                MenuScreen.focusLevel = 2;
                                MenuScreen.subCursor = 0;
                                return;
                            }
                            case 2: {
                                // Four skill rows, moved with keys 1 and 2. Moving up from row 0
                                // returns to the group selector.
                                MenuScreen.subCursor = moveCursor((byte)4, (byte)4, MenuScreen.subCursor, (byte)1, (byte)6);
                                // Skills whose getCategory() is 2 cannot be bound to a shortcut.
                                if (KeyInput.isPressed(20480) && MenuScreen.hero.skills[MenuScreen.skillOffset + MenuScreen.subCursor] != null && MenuScreen.hero.skills[MenuScreen.skillOffset + MenuScreen.subCursor].getCategory() != 2) {
                                    MenuScreen.focusLevel = 3;
                                    // Shortcut row selection starts on the current HUD row.
                                    MenuScreen.optionIndex = Hero.queueRow;
                                }
                                return;
                            }
                            case 3: {
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 2;
                                    return;
                                }
                                if (KeyInput.isPressed(20480)) {
                                    MenuScreen.focusLevel = 4;
                                    return;
                                }
                                if ((MenuScreen.nextIndex = moveCursor((byte)2, (byte)2, MenuScreen.optionIndex, (byte)1, (byte)4)) != MenuScreen.optionIndex) {
                                    Hero.queueRow = MenuScreen.optionIndex = MenuScreen.nextIndex;
                                    MenuScreen.animateShortcuts = true;
                                }
                                return;
                            }
                            case 4: {
                                if (KeyInput.isPressed(8192) || KeyInput.isPressed(1)) {
                                    MenuScreen.focusLevel = 3;
                                    return;
                                }
                                if (KeyInput.isPressed(20480)) {
                                    // The shortcut stores the skill's index in hero.skills, which
                                    // is skillOffset + subCursor. For example, group 0 row 1
                                    // stores 5.
                                    MenuScreen.hero.setQueueSlot(MenuScreen.optionIndex, MenuScreen.slotIndex, MenuScreen.skillOffset + MenuScreen.subCursor);
                                    MenuScreen.focusLevel = 2;
                                    return;
                                }
                                // Six shortcut slots in one line, moved with keys 4 and 8 and
                                // clamped to 0..5.
                                MenuScreen.slotIndex = moveCursor((byte)6, (byte)6, MenuScreen.slotIndex, (byte)0, (byte)4);
                                return;
                            }
                        }
                        return;
                    }
                    case 8: {
                        // the pet chosen in the menu becomes active on the following update
                        if (MenuScreen.pendingPetSelect) {
                            // Selecting one frame later gives paint one frame to show its banner
                            // first, since paint checks pendingPetSelect.
                            MenuScreen.pendingPetSelect = false;
                            MenuScreen.hero.selectPet(MenuScreen.cursor);
                            return;
                        }
                        switch (MenuScreen.focusLevel) {
                            case 1: {
                                // Four pet slots moved with keys 4 and 8. A move returns at once,
                                // so the same frame never also opens the popup.
                                if ((MenuScreen.nextIndex = moveCursor((byte)4, (byte)4, MenuScreen.cursor, (byte)0, (byte)6)) != MenuScreen.cursor) {
                                    MenuScreen.cursor = MenuScreen.nextIndex;
                                    return;
                                }
                                if (KeyInput.isPressed(20480) && MenuScreen.hero.pets[MenuScreen.cursor] != null) {
                                    MenuScreen.focusLevel = 3;
                                    MenuScreen.optionIndex = 0;
                                    return;
                                }
                                if (KeyInput.isPressed(2)) {
                                    MenuScreen.focusLevel = 2;
                                    MenuScreen.subCursor = 0;
                                }
                                return;
                            }
                            case 2: {
                                // Key 20480 spends one of the pet's stats[18] points to add 1
                                // experience to the chosen pet skill. Nothing happens when no
                                // points are left.
                                if (KeyInput.isPressed(20480) && MenuScreen.hero.pets[MenuScreen.cursor] != null && MenuScreen.hero.pets[MenuScreen.cursor].skills[MenuScreen.subCursor] != null && MenuScreen.hero.pets[MenuScreen.cursor].stats[18] > 0) {
                                    MenuScreen.hero.pets[MenuScreen.cursor].skills[MenuScreen.subCursor].addExp((byte)1);
                                    --MenuScreen.hero.pets[MenuScreen.cursor].stats[18];
                                    return;
                                }
                                // Three pet skill rows. Moving up from row 0 returns to the pet
                                // slots.
                                MenuScreen.subCursor = moveCursor((byte)3, (byte)3, MenuScreen.subCursor, (byte)1, (byte)6);
                                return;
                            }
                            case 3: {
                                if (KeyInput.isPressed(20480)) {
                                    switch (MenuScreen.optionIndex) {
                                        case 0: {
                                            // Option 0 toggles: on the active pet it deselects
                                            // with -1, and on any other pet it defers the
                                            // selection to the next update.
                                            if (MenuScreen.cursor == MenuScreen.hero.activePetIndex) {
                                                MenuScreen.hero.selectPet((byte)-1);
                                                MenuScreen.focusLevel = 1;
                                                return;
                                            }
                                            MenuScreen.pendingPetSelect = true;
                                            MenuScreen.focusLevel = 1;
                                            return;
                                        }
                                        case 1: {
                                            // The food entry is looked up by the key of item id
                                            // 60. One unit is used, and the feed amount comes from
                                            // GameGraphics.randomInRange(5, 20).
                                            final Item food = (Item)MenuScreen.hero.bag.get(String.valueOf(ItemFactory.makeItemKey((short)60)));
                                            if (food != null && food.count > 0) {
                                                --food.count;
                                                MenuScreen.hero.pets[MenuScreen.cursor].changeHappiness(GameGraphics.randomInRange(5, 20));
                                                // An emptied stack is removed from the bag so no
                                                // zero-count entry remains.
                                                if (food.count <= 0) {
                                                    MenuScreen.hero.bag.remove(String.valueOf(ItemFactory.makeItemKey((short)60)));
                                                }
                                                return;
                                            }
                                            // Without food in the bag, a tip is shown and
                                            // happiness is unchanged.
                                            GameCanvas.showTip((byte)2, (byte)2);
                                            return;
                                        }
                                        case 2: {
                                            MenuScreen.focusLevel = 2;
                                            return;
                                        }
                                        case 3: {
                                            // After release, focus goes to the pet skills level,
                                            // where the confirm check needs a non-null pet.
                                            MenuScreen.hero.releasePet(MenuScreen.cursor);
                                            MenuScreen.focusLevel = 2;
                                            return;
                                        }
                                    }
                                    return;
                                }
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 1;
                                    return;
                                }
                                // Four popup options, moved with keys 1 and 2 and clamped.
                                MenuScreen.optionIndex = moveCursor((byte)4, (byte)4, MenuScreen.optionIndex, (byte)1, (byte)4);
                                return;
                            }
                        }
                        return;
                    }
                    case 9: {
                        switch (MenuScreen.focusLevel) {
                            case 1: {
                                // Key 4 also returns to the tab strip, because the flags passed
                                // below lack the back step.
                                if (KeyInput.isPressed(8192) || KeyInput.isPressed(4)) {
                                    MenuScreen.focusLevel = 0;
                                    return;
                                }
                                // page << 3 equals page * 8, so row 5 on page 2 is entry 21.
                                // Entries at or beyond entryCount cannot be opened.
                                if (KeyInput.isPressed(20480) && MenuScreen.cursor + (MenuScreen.page << 3) < ResourceLoader.entryCount) {
                                    MenuScreen.focusLevel = 2;
                                    return;
                                }
                                // Eight rows per page. Row 7 moved down gives 8, which turns to
                                // the next page at 8 % 8 = 0. Without flag 2, moving up from row 0
                                // on page 0 just clamps.
                                MenuScreen.cursor = moveCursor((byte)8, (byte)8, MenuScreen.cursor, (byte)1, (byte)12);
                                return;
                            }
                            case 2: {
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 1;
                                }
                                return;
                            }
                        }
                        return;
                    }
                    case 11: {
                        if (MenuScreen.confirmExit) {
                            if (KeyInput.isPressed(20480)) {
                                // Back to the title menu saves the game in the slot it was started
                                // or continued from (ARMS_SEN also sets the slot's label).
                                SaveManager.save("ARMS_ROL", SaveManager.selectedSlot);
                                SaveManager.save("ARMS_SEN", SaveManager.selectedSlot);
                                // The third save always goes to slot 1, whatever slot was
                                // selected.
                                SaveManager.save("ARMS_PUB", 1);
                                GameCanvas.setGameState((byte)1);
                                MenuScreen.confirmExit = false;
                                return;
                            }
                            if (KeyInput.isPressed(8192)) {
                                MenuScreen.confirmExit = false;
                            }
                            return;
                        }
                        switch (MenuScreen.focusLevel) {
                            case 1: {
                                // Options sit in two columns of three. From 0 or 4, key 2 steps to
                                // the option on the right instead of down a row, and from 1, key 1
                                // steps back to 0. All other moves go through moveCursor, where 2
                                // moved up gives 0 and moving up from row 0 returns to the tab
                                // strip.
                                if ((MenuScreen.cursor == 0 || MenuScreen.cursor == 4) && KeyInput.isPressed(2)) {
                                    ++MenuScreen.cursor;
                                }
                                else if (MenuScreen.cursor == 1 && KeyInput.isPressed(1)) {
                                    --MenuScreen.cursor;
                                }
                                else {
                                    MenuScreen.cursor = moveCursor((byte)6, (byte)2, MenuScreen.cursor, (byte)2, (byte)6);
                                }
                                if (KeyInput.isPressed(20480)) {
                                    switch (MenuScreen.cursor) {
                                        case 0: {
                                            // The list has GlobalData.labelCount entries, eight per
                                            // page.
                                            setPageCount(GlobalData.labelCount, (byte)8);
                                            MenuScreen.focusLevel = 2;
                                            MenuScreen.subCursor = 0;
                                            return;
                                        }
                                        case 1: {
                                            // Music is only started while it is off.
                                            if (!SoundManager.enabled) {
                                                GameCanvas.playMusic();
                                            }
                                            GameCanvas.showTip((byte)2, (byte)9);
                                            return;
                                        }
                                        case 2: {
                                            // Sound is turned off and stopped only if it is on,
                                            // but the tip shows either way.
                                            if (SoundManager.enabled) {
                                                SoundManager.enabled = false;
                                                SoundManager.stopAll();
                                            }
                                            GameCanvas.showTip((byte)2, (byte)10);
                                            return;
                                        }
                                        case 3: {
                                            // Options 3 and 4 set the hero's autoRefill flag and
                                            // confirm with their own tips.
                                            GameCanvas.hero.autoRefill = true;
                                            GameCanvas.showTip((byte)2, (byte)11);
                                            return;
                                        }
                                        case 4: {
                                            GameCanvas.hero.autoRefill = false;
                                            GameCanvas.showTip((byte)2, (byte)12);
                                            return;
                                        }
                                        case 5: {
                                            // Nothing is saved yet. The dialog handled at the top
                                            // of this page does that.
                                            MenuScreen.confirmExit = true;
                                            return;
                                        }
                                    }
                                }
                                return;
                            }
                            case 2: {
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 1;
                                    return;
                                }
                                // A label can be opened only when the row maps to an existing
                                // entry, subCursor + page * 8 < labelCount.
                                if (KeyInput.isPressed(20480) && MenuScreen.subCursor + (MenuScreen.page << 3) < GlobalData.labelCount) {
                                    MenuScreen.focusLevel = 3;
                                    return;
                                }
                                MenuScreen.subCursor = moveCursor((byte)8, (byte)8, MenuScreen.subCursor, (byte)1, (byte)12);
                                return;
                            }
                            case 3: {
                                if (KeyInput.isPressed(8192)) {
                                    MenuScreen.focusLevel = 2;
                                }
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            }
            case 14: {
                switch (MenuScreen.focusLevel) {
                    case 0: {
                        // Both catalog tables are released when leaving, and the state switch
                        // follows.
                        if (KeyInput.isPressed(8192)) {
                            MenuScreen.values = null;
                            MenuScreen.detailTable = null;
                            GameCanvas.setGameState(GameCanvas.previousState);
                        }
                        if (KeyInput.isPressed(20480) || KeyInput.isPressed(2)) {
                            // Entering the list highlights entry 0 and loads its table right away,
                            // so paintCatalog has details to show.
                            MenuScreen.detailTable = ResourceLoader.findTable(MenuScreen.values[0]);
                            MenuScreen.focusLevel = 1;
                            MenuScreen.cursor = 0;
                            return;
                        }
                        // Three tabs, moved with keys 4 and 8 and clamped. Each change reloads
                        // values from itemLists[tab + 2] and resets paging.
                        MenuScreen.nextIndex = moveCursor((byte)3, (byte)3, MenuScreen.tabIndex, (byte)0, (byte)4);
                        if (MenuScreen.tabIndex != MenuScreen.nextIndex) {
                            MenuScreen.tabIndex = MenuScreen.nextIndex;
                            setPageCount((MenuScreen.values = GameData.itemLists[MenuScreen.tabIndex + 2]).length, (byte)12);
                        }
                        return;
                    }
                    case 1: {
                        if (KeyInput.isPressed(20480) && MenuScreen.page * 12 + MenuScreen.cursor < MenuScreen.values.length) {
                            // Confirm passes the highlighted entry's table to hero.learnSkill.
                            MenuScreen.hero.learnSkill(MenuScreen.detailTable);
                            return;
                        }
                        MenuScreen.nextIndex = moveCursor((byte)12, (byte)6, MenuScreen.cursor, (byte)2, (byte)14);
                        if (MenuScreen.nextIndex == MenuScreen.cursor) {
                            return;
                        }
                        MenuScreen.cursor = MenuScreen.nextIndex;
                        // The absolute index is cursor + page * 12. A cell past the end of the
                        // list clears detailTable, and paintCatalog then skips the details.
                        MenuScreen.nextIndex = (byte)(MenuScreen.cursor + MenuScreen.page * 12);
                        if (MenuScreen.nextIndex < MenuScreen.values.length) {
                            MenuScreen.detailTable = ResourceLoader.findTable(MenuScreen.values[MenuScreen.nextIndex]);
                            return;
                        }
                        MenuScreen.detailTable = null;
                        return;
                    }
                }
                return;
            }
            case 15: {
                switch (MenuScreen.focusLevel) {
                    case 0: {
                        if (KeyInput.isPressed(8192)) {
                            GameCanvas.setGameState(GameCanvas.previousState);
                            return;
                        }
                        if (KeyInput.isPressed(20480) || KeyInput.isPressed(2)) {
                            MenuScreen.focusLevel = 1;
                            MenuScreen.cursor = 0;
                            return;
                        }
                        // Two tabs: 0 loads the active quests and 1 the finished ones. Each change
                        // rebuilds the rows and paging.
                        MenuScreen.nextIndex = moveCursor((byte)2, (byte)2, MenuScreen.tabIndex, (byte)0, (byte)4);
                        if (MenuScreen.tabIndex != MenuScreen.nextIndex) {
                            MenuScreen.tabIndex = MenuScreen.nextIndex;
                            loadQuests();
                            setPageCount(MenuScreen.questRows.length, (byte)8);
                        }
                        return;
                    }
                    case 1: {
                        if (!MenuScreen.showQuestDetail) {
                            // Key 8192, or moving up from row 0, returns to the tabs, because
                            // these flags include no back step.
                            if (KeyInput.isPressed(8192) || (MenuScreen.cursor == 0 && KeyInput.isPressed(1))) {
                                MenuScreen.focusLevel = 0;
                                MenuScreen.cursor = 0;
                                return;
                            }
                            if (KeyInput.isPressed(20480) && MenuScreen.cursor + (MenuScreen.page << 3) < MenuScreen.questRows.length) {
                                MenuScreen.showQuestDetail = true;
                                // animStep is reset to 1 just before the detail box starts to
                                // draw.
                                GameGraphics.animStep = 1;
                                return;
                            }
                            MenuScreen.cursor = moveCursor((byte)8, (byte)8, MenuScreen.cursor, (byte)1, (byte)12);
                            return;
                        }
                        if (KeyInput.isPressed(8192)) {
                            MenuScreen.showQuestDetail = false;
                        }
                        return;
                    }
                }
                return;
            }
            case 18: {
                switch (MenuScreen.focusLevel) {
                    case 0: {
                        if (KeyInput.isPressed(8192)) {
                            // The three shop lists are released before returning to the previous
                            // state.
                            MenuScreen.shopItems[0] = null;
                            MenuScreen.shopItems[1] = null;
                            MenuScreen.shopItems[2] = null;
                            MenuScreen.shopItems = null;
                            GameCanvas.setGameState(GameCanvas.previousState);
                            return;
                        }
                        MenuScreen.nextIndex = moveCursor((byte)3, (byte)3, MenuScreen.tabIndex, (byte)0, (byte)4);
                        if (MenuScreen.tabIndex != MenuScreen.nextIndex) {
                            MenuScreen.tabIndex = MenuScreen.nextIndex;
                            // The sell tab is rebuilt from the hero's current items with filter 0
                            // each time it is entered, so its stack counts are current.
                            if (MenuScreen.tabIndex == 2) {
                                MenuScreen.shopItems[2] = null;
                                MenuScreen.shopItems[2] = ItemFactory.getItems((byte)0, MenuScreen.hero);
                            }
                            setPageCount(MenuScreen.shopItems[MenuScreen.tabIndex].length, (byte)12);
                            return;
                        }
                        if (KeyInput.isPressed(20480) || KeyInput.isPressed(2)) {
                            MenuScreen.focusLevel = 1;
                            MenuScreen.cursor = 0;
                        }
                        return;
                    }
                    case 1: {
                        // The quantity dialog opens only for an existing entry on a non-null list,
                        // at index cursor + page * 12.
                        if (KeyInput.isPressed(20480) && MenuScreen.shopItems[MenuScreen.tabIndex] != null && MenuScreen.cursor + MenuScreen.page * 12 < MenuScreen.shopItems[MenuScreen.tabIndex].length && MenuScreen.shopItems[MenuScreen.tabIndex][MenuScreen.cursor + MenuScreen.page * 12] != null) {
                            MenuScreen.focusLevel = 2;
                            MenuScreen.quantity = 1;
                            return;
                        }
                        MenuScreen.cursor = moveCursor((byte)12, (byte)6, MenuScreen.cursor, (byte)2, (byte)14);
                        return;
                    }
                    case 2: {
                        if (KeyInput.isPressed(8192)) {
                            MenuScreen.focusLevel = 1;
                            return;
                        }
                        if (KeyInput.isPressed(20480)) {
                            if (MenuScreen.tabIndex == 2) {
                                // selling returns half the price
                                final Item sold = MenuScreen.shopItems[MenuScreen.tabIndex][MenuScreen.cursor + MenuScreen.page * 12];
                                // The shift applies to the whole total. Price 25 times 3 gives 75,
                                // and 75 >> 1 = 37, rounding down. A quantity above the stack
                                // sells nothing.
                                if (MenuScreen.hero.consumeItem(sold, MenuScreen.quantity)) {
                                    MenuScreen.hero.money += sold.getPrice() * MenuScreen.quantity >> 1;
                                }
                                MenuScreen.shopItems[2] = null;
                                MenuScreen.shopItems[2] = ItemFactory.getItems((byte)0, MenuScreen.hero);
                                MenuScreen.focusLevel = 1;
                                return;
                            }
                            // Buying works on a copy, so the shop's own entry stays unchanged. The
                            // full price for the quantity must be affordable, or a tip is shown
                            // and nothing changes.
                            final Item bought = ItemFactory.copyItem(MenuScreen.shopItems[MenuScreen.tabIndex][MenuScreen.cursor + MenuScreen.page * 12]);
                            if (MenuScreen.hero.money < bought.getPrice() * MenuScreen.quantity) {
                                GameCanvas.showTip((byte)2, (byte)3);
                                MenuScreen.focusLevel = 1;
                                return;
                            }
                            MenuScreen.hero.addItem(bought, MenuScreen.quantity);
                            // The money is taken only after addItem, and it is the same total that
                            // was checked.
                            MenuScreen.hero.money -= bought.getPrice() * MenuScreen.quantity;
                            MenuScreen.focusLevel = 1;
                            return;
                        }
                        // Key 8 raises and key 4 lowers the quantity, staying within 0..100. At
                        // 100, key 8 does nothing.
                        if (KeyInput.isPressed(8) && MenuScreen.quantity < 100) {
                            ++MenuScreen.quantity;
                            return;
                        }
                        if (KeyInput.isPressed(4) && MenuScreen.quantity > 0) {
                            --MenuScreen.quantity;
                        }
                        return;
                    }
                }
                return;
            }
            case 20: {
                if (KeyInput.isPressed(8192)) {
                    MenuScreen.tabIndex = 0;
                    GameCanvas.setGameState(GameCanvas.previousState);
                    return;
                }
                if (KeyInput.isPressed(20480)) {
                    // The entry index is page * 12 + tabIndex. Each check below stops at its own
                    // tip.
                    if ((MenuScreen.nextIndex = (byte)(MenuScreen.page * 12 + MenuScreen.tabIndex)) < GameData.skillShopLists[MenuScreen.shopId].length) {
                        if (MenuScreen.hero.activePet == null) {
                            GameCanvas.showTip((byte)2, (byte)13);
                            return;
                        }
                        if (MenuScreen.hero.money < ItemFactory.getSkillPrice(GameData.skillShopLists[MenuScreen.shopId][MenuScreen.nextIndex])) {
                            GameCanvas.showTip((byte)2, (byte)3);
                            return;
                        }
                        // The price is charged only after the active pet has actually learned the
                        // skill, and passive skills are reapplied right away.
                        if (!MenuScreen.hero.activePet.learnSkill((byte)GameData.skillShopLists[MenuScreen.shopId][MenuScreen.nextIndex])) {
                            GameCanvas.showTip((byte)2, (byte)14);
                            return;
                        }
                        MenuScreen.hero.activePet.applyPassiveSkills();
                        MenuScreen.hero.addMoney(-ItemFactory.getSkillPrice(GameData.skillShopLists[MenuScreen.shopId][MenuScreen.nextIndex]));
                        GameCanvas.showTip((byte)2, (byte)15);
                    }
                    return;
                }
                // Twelve entries in rows of six with paging. With no back step, key 8192 at the
                // top of this case is the only way out.
                MenuScreen.tabIndex = moveCursor((byte)12, (byte)6, MenuScreen.tabIndex, (byte)2, (byte)12);
                return;
            }
            case 23: {
                if (KeyInput.isPressed(8192)) {
                    GameCanvas.setGameState(GameCanvas.previousState);
                    return;
                }
                switch (MenuScreen.focusLevel) {
                    case 0: {
                        // Key 2 moves from the hero's pets to the released list. Each row of the
                        // released list holds six entries.
                        if (KeyInput.isPressed(2)) {
                            MenuScreen.cursor = 0;
                            MenuScreen.focusLevel = 1;
                            return;
                        }
                        if (KeyInput.isPressed(20480) && MenuScreen.hero.pets[MenuScreen.tabIndex] != null) {
                            // The pet is kept in releasedPets before the hero drops it, so it can
                            // be taken back.
                            MenuScreen.releasedPets.addElement(MenuScreen.hero.pets[MenuScreen.tabIndex]);
                            MenuScreen.hero.releasePet(MenuScreen.tabIndex);
                            return;
                        }
                        MenuScreen.nextIndex = moveCursor((byte)4, (byte)4, MenuScreen.tabIndex, (byte)0, (byte)4);
                        if (MenuScreen.tabIndex != MenuScreen.nextIndex) {
                            MenuScreen.tabIndex = MenuScreen.nextIndex;
                        }
                        return;
                    }
                    case 1: {
                        // Taking a pet back removes it from the released list and returns it to
                        // the hero through addPet.
                        if (KeyInput.isPressed(20480) && MenuScreen.cursor < MenuScreen.releasedPets.size()) {
                            final Pet pet = (Pet)MenuScreen.releasedPets.elementAt(MenuScreen.cursor);
                            if (pet != null) {
                                MenuScreen.releasedPets.removeElement(pet);
                                MenuScreen.hero.addPet(pet);
                            }
                            return;
                        }
                        MenuScreen.cursor = moveCursor((byte)12, (byte)6, MenuScreen.cursor, (byte)2, (byte)6);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Draws back to front: the world, the HUD, the active page, and then the tab strip and cursor,
     * so the strip overlays the page. scrollIndex starts at 0, so every scrolling text keeps the
     * same offset slot from frame to frame as long as the draw order stays the same.
     */
    public static void paint( final Graphics graphics ) {
        MenuScreen.scrollIndex = 0;
        GameCanvas.drawWorld(graphics);
        paintHud(graphics);
        switch (MenuScreen.screenTypes[MenuScreen.screenId]) {
            case 0: {
                switch (MenuScreen.pageActions[0][MenuScreen.tabIndex]) {
                    case 1: {
                        UiData.drawAll(graphics, (short)1);
                        MenuScreen.box = UiData.getFrameBox(1, 2);
                        // The hero pose is centred horizontally in frame 2 and stands 10 pixels
                        // above its bottom edge.
                        MenuScreen.hero.getAnimation().drawPose(graphics, Hero.poseTable[0][3], MenuScreen.spriteState, MenuScreen.box[0] + (MenuScreen.box[2] >> 1), MenuScreen.box[1] + MenuScreen.box[3] - 10, true);
                        for (byte b = 0; b < 5; ++b) {
                            // The five stats that statUp raises, 17..21, go into frames 29..33.
                            GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.hero.stats[b + 17]), UiData.getFrameBox(1, b + 29), Graphics.VCENTER | Graphics.LEFT, (byte)2);
                        }
                        GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.hero.money), UiData.getFrameBox(1, 28), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
                        GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.hero.stats[12]), UiData.getFrameBox(1, 24), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
                        MenuScreen.box = UiData.getFrameBox(1, 49);
                        // The bar is clipped to stats[0] * width / stats[1]. For example, 30 of 60
                        // on an 80-pixel frame shows 40 pixels.
                        graphics.setClip(MenuScreen.box[0], MenuScreen.box[1], MenuScreen.hero.stats[0] * MenuScreen.box[2] / MenuScreen.hero.stats[1], MenuScreen.box[3]);
                        UiData.drawInBox(graphics, 21, 2, MenuScreen.box);
                        // The clip goes back to the full 240 by 320 screen after each bar.
                        graphics.setClip(0, 0, 240, 320);
                        MenuScreen.box = UiData.getFrameBox(1, 50);
                        graphics.setClip(MenuScreen.box[0], MenuScreen.box[1], MenuScreen.hero.stats[2] * MenuScreen.box[2] / MenuScreen.hero.stats[3], MenuScreen.box[3]);
                        UiData.drawInBox(graphics, 21, 3, MenuScreen.box);
                        graphics.setClip(0, 0, 240, 320);
                        MenuScreen.box = UiData.getFrameBox(1, 51);
                        graphics.setClip(MenuScreen.box[0], MenuScreen.box[1], MenuScreen.hero.stats[15] * MenuScreen.box[2] / MenuScreen.hero.stats[11], MenuScreen.box[3]);
                        UiData.drawInBox(graphics, 21, 4, MenuScreen.box);
                        graphics.setClip(0, 0, 240, 320);
                        MenuScreen.text = null;
                        switch (MenuScreen.focusLevel) {
                            case 0: {
                                // the first twelve entries are current/maximum triples
                                for (byte b = 0; b < MenuScreen.values.length; b += 2) {
                                    if (b < 12) {
                                        // With the table from initPage, b = 0 draws
                                        // stats[0]/stats[1] in frame 25, b = 4 draws
                                        // stats[2]/stats[3] in frame 26, and b = 8 draws
                                        // stats[15]/stats[11] in frame 27. From b = 12 on, single
                                        // values follow, such as stat 22 in frame 34.
                                        MenuScreen.text = new StringBuffer().append(MenuScreen.hero.stats[MenuScreen.values[b + 2]]).append("/").append(MenuScreen.hero.stats[MenuScreen.values[b]]).toString();
                                        GameGraphics.drawDigits(graphics, MenuScreen.text, UiData.getFrameBox(1, MenuScreen.values[b + 1]), Graphics.TOP | Graphics.HCENTER, (byte)2);
                                        b += 2;
                                    }
                                    else {
                                        MenuScreen.text = String.valueOf(MenuScreen.hero.stats[MenuScreen.values[b]]);
                                        GameGraphics.drawDigits(graphics, MenuScreen.text, UiData.getFrameBox(1, MenuScreen.values[b + 1]), Graphics.VCENTER | Graphics.LEFT, (byte)2);
                                    }
                                }
                                break;
                            }
                            case 1: {
                                // Stats whose index appears at an even position of the set bonus
                                // list for the highlighted point stat are drawn in colour 1
                                // instead of 2.
                                final short[] setBonus = Hero.getSetBonus((byte)(17 + MenuScreen.cursor));
                                for (byte b = 0; b < MenuScreen.values.length; b += 2) {
                                    int color = 2;
                                    for (byte j = 0; j < setBonus.length; j += 2) {
                                        if (MenuScreen.values[b] == setBonus[j]) {
                                            color = 1;
                                            break;
                                        }
                                    }
                                    if (b < 12) {
                                        MenuScreen.text = new StringBuffer().append(MenuScreen.hero.stats[MenuScreen.values[b + 2]]).append("/").append(MenuScreen.hero.stats[MenuScreen.values[b]]).toString();
                                        GameGraphics.drawDigits(graphics, MenuScreen.text, UiData.getFrameBox(1, MenuScreen.values[b + 1]), Graphics.TOP | Graphics.HCENTER, (byte)color);
                                        b += 2;
                                    }
                                    else {
                                        MenuScreen.text = String.valueOf(MenuScreen.hero.stats[MenuScreen.values[b]]);
                                        GameGraphics.drawDigits(graphics, MenuScreen.text, UiData.getFrameBox(1, MenuScreen.values[b + 1]), Graphics.VCENTER | Graphics.LEFT, (byte)color);
                                    }
                                }
                                // The highlight frame on the chosen stat row is drawn only while
                                // stats[22] is above zero.
                                if (MenuScreen.hero.stats[22] > 0) {
                                    UiData.drawFrameCentered(graphics, (short)1, 43 + MenuScreen.cursor);
                                }
                                break;
                            }
                        }
                        MenuScreen.text = null;
                        MenuScreen.box = null;
                        break;
                    }
                    case 2: {
                        paintItems(graphics);
                        break;
                    }
                    case 6: {
                        paintSkills(graphics);
                        break;
                    }
                    case 8: {
                        paintPets(graphics);
                        break;
                    }
                    case 9: {
                        paintBestiary(graphics);
                        break;
                    }
                    case 11: {
                        paintSystem(graphics);
                        break;
                    }
                }
                UiData.drawAll(graphics, (short)0);
                UiData.drawFrameCentered(graphics, (short)0, 1 + MenuScreen.tabIndex);
                // Every locked tab gets overlay frame 12 drawn over its tab frame.
                for (byte b = (byte)(MenuScreen.lockedTabs.length - 1); b >= 0; --b) {
                    if (MenuScreen.lockedTabs[b]) {
                        UiData.drawInBox(graphics, 21, 12, UiData.getFrameBox(0, b + 1));
                    }
                }
                paintCursor(graphics);
                if (MenuScreen.pendingPetSelect) {
                    MenuScreen.box = null;
                    MenuScreen.box = new short[] { 0, 150, 240, 20 };
                    // While a pet selection is pending, a banner shows the message, key code 53 is
                    // fed to KeyInput, and paint returns before the exit dialog.
                    GameGraphics.fillRectArray(graphics, MenuScreen.box, -4163);
                    GameGraphics.drawTextInRect(graphics, GameCanvas.errorMessages[8], MenuScreen.box, Graphics.VCENTER | Graphics.HCENTER, 2820724);
                    KeyInput.keyPressed(53);
                    return;
                }
                if (MenuScreen.confirmExit) {
                    // The exit dialog covers the whole screen, so nothing from the menu shows
                    // through.
                    GameCanvas.fillScreen(graphics, 0);
                    // The anchors center the question and put the two labels in the bottom corners
                    // in white.
                    TextDraw.drawText(graphics, "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f", 120, 160, Graphics.TOP | Graphics.HCENTER, 16777215);
                    TextDraw.drawText(graphics, "\u786e\u5b9a", 0, 320, Graphics.BOTTOM | Graphics.LEFT, 16777215);
                    TextDraw.drawText(graphics, "\u8fd4\u56de", 240, 320, Graphics.BOTTOM | Graphics.RIGHT, 16777215);
                    return;
                }
                break;
            }
            case 14: {
                paintCatalog(graphics);
                paintCursor(graphics);
                break;
            }
            case 15: {
                paintQuests(graphics);
                if (!MenuScreen.showQuestDetail) {
                    // The cursor is hidden while the quest detail box is open.
                    paintCursor(graphics);
                }
                break;
            }
            case 18: {
                paintShop(graphics);
                // The cursor is hidden while the quantity dialog is shown.
                if (2 != MenuScreen.focusLevel) {
                    paintCursor(graphics);
                }
                break;
            }
            case 20: {
                paintSkillShop(graphics);
                paintCursor(graphics);
                break;
            }
            case 23: {
                paintPetRelease(graphics);
                paintCursor(graphics);
                break;
            }
        }
    }

    /**
     * Sets up a main-menu page when its tab becomes active, resetting both cursors first, so every
     * page starts on its first row and category.
     */
    public static void initPage( final short pageAction ) {
        MenuScreen.cursor = 0;
        MenuScreen.subCursor = 0;
        switch (pageAction) {
            case 1: {
                MenuScreen.values = null;
                // Pairs of (stat index, frame), where the first twelve entries form three (max,
                // frame, current) triples, as traced in paint.
                MenuScreen.values = new short[] { 1, 25, 0, 25, 3, 26, 2, 26, 11, 27, 15, 27, 22, 34, 4, 35, 5, 36, 6, 37, 7, 38, 8, 39, 9, 40, 10, 41, 14, 42 };
                resetSprite();
                break;
            }
            case 2: {
                // cursor is 0 here, so the list starts on the first filter's category. The 12
                // slots receive compareStats results.
                setPageCount((MenuScreen.items = ItemFactory.getItems(MenuScreen.itemFilters[MenuScreen.cursor], MenuScreen.hero)).length, (byte)12);
                MenuScreen.values = new short[12];
                break;
            }
            case 6: {
                MenuScreen.optionIndex = 0;
                MenuScreen.slotIndex = 0;
                break;
            }
            case 8: {
                break;
            }
            case 9: {
                // The bestiary is paged eight per page over the loaded entries.
                setPageCount(ResourceLoader.entryCount, (byte)8);
                break;
            }
        }
    }

    private static final void paintItems( final Graphics graphics ) {
        UiData.drawAll(graphics, (short)2);
        // Stats 4..10 go into frames 38..44. At focus 4, or focus 6 with option 0, a nonzero delta
        // shows the sum in colour 1 for a gain or 0 for a loss, plus arrow frame 13 or 14 beside
        // it.
        for (byte b = 0; b < 7; ++b) {
            MenuScreen.nextIndex = (byte)(b + 4);
            if ((MenuScreen.focusLevel != 4 && (MenuScreen.focusLevel != 6 || MenuScreen.unequipOption != 0)) || MenuScreen.values[MenuScreen.nextIndex] == 0) {
                GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.hero.stats[MenuScreen.nextIndex]), UiData.getFrameBox(2, b + 38), Graphics.VCENTER | Graphics.LEFT, (byte)2);
            }
            else {
                GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.hero.stats[MenuScreen.nextIndex] + MenuScreen.values[MenuScreen.nextIndex]), UiData.getFrameBox(2, b + 38), Graphics.VCENTER | Graphics.LEFT, (MenuScreen.values[MenuScreen.nextIndex] > 0) ? (byte)1 : (byte)0);
                UiData.drawInBox(graphics, 21, (MenuScreen.values[MenuScreen.nextIndex] > 0) ? 13 : 14, UiData.getFrameBox(2, b + 45));
            }
        }
        if (MenuScreen.focusLevel > 0) {
            UiData.drawFrameCentered(graphics, (short)2, 22 + MenuScreen.cursor);
        }
        // Only the current page's items are drawn. For example, page 1 with 15 items draws indices
        // 12..14 in cells 0..2.
        for (byte b = 0; b < 12 && (MenuScreen.nextIndex = (byte)(b + MenuScreen.page * 12)) < MenuScreen.items.length; ++b) {
            MenuScreen.drawX = UiData.getFrameX(2, b + 26);
            MenuScreen.drawY = UiData.getFrameY(2, b + 26);
            GameCanvas.drawIconNoFlip(graphics, MenuScreen.items[MenuScreen.nextIndex].getIconId(), MenuScreen.drawX, MenuScreen.drawY);
            // Stack counts are hidden for category 1.
            if (MenuScreen.cursor != 1 && MenuScreen.nextIndex < MenuScreen.items.length) {
                GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.items[MenuScreen.nextIndex].count), UiData.getFrameBox(2, b + 26), Graphics.BOTTOM | Graphics.RIGHT, (byte)3);
            }
        }
        if (MenuScreen.focusLevel == 4) {
            UiData.drawFrameCentered(graphics, (short)2, 15 + MenuScreen.slotIndex);
        }
        if (MenuScreen.focusLevel == 5) {
            UiData.drawFrameCentered(graphics, (short)2, 15 + MenuScreen.equipSlot);
        }
        Item equipped = null;
        // All seven equipment slots are drawn with whatever is equipped. Empty slots stay blank.
        for (byte b = 0; b < 7; ++b) {
            MenuScreen.drawX = UiData.getFrameX(2, b + 15);
            MenuScreen.drawY = UiData.getFrameY(2, b + 15);
            equipped = MenuScreen.hero.getEquipped(b);
            if (equipped != null) {
                GameCanvas.drawIconNoFlip(graphics, equipped.getIconId(), MenuScreen.drawX, MenuScreen.drawY);
            }
        }
        if (MenuScreen.focusLevel == 6) {
            MenuScreen.drawX = UiData.getFrameX(2, 15 + MenuScreen.equipSlot);
            MenuScreen.drawY = UiData.getFrameY(2, 15 + MenuScreen.equipSlot);
            UiData.drawAllAt(graphics, (short)5, MenuScreen.drawX, MenuScreen.drawY);
            UiData.drawFrameAt(graphics, (short)5, 2 + MenuScreen.unequipOption, MenuScreen.drawX, MenuScreen.drawY);
        }
        // The option popup is drawn for focus 3. From focus 7 on, the shortcut page popup is added
        // at the chosen option's top-right corner.
        if (MenuScreen.focusLevel == 3 || MenuScreen.focusLevel >= 7) {
            MenuScreen.drawX = UiData.getFrameX(2, 26 + MenuScreen.subCursor);
            MenuScreen.drawY = UiData.getFrameY(2, 26 + MenuScreen.subCursor);
            final int popupLayer = (MenuScreen.cursor == 0) ? 3 : 4;
            UiData.drawAllAt(graphics, (short)popupLayer, MenuScreen.drawX, MenuScreen.drawY);
            UiData.drawFrameAt(graphics, (short)popupLayer, 2 + MenuScreen.optionIndex, MenuScreen.drawX, MenuScreen.drawY);
            if (MenuScreen.focusLevel >= 7) {
                MenuScreen.drawX += UiData.getRight(popupLayer, 2 + MenuScreen.optionIndex);
                MenuScreen.drawY += UiData.getFrameTop(popupLayer, 2 + MenuScreen.optionIndex);
                UiData.drawAllAt(graphics, (short)7, MenuScreen.drawX, MenuScreen.drawY);
                UiData.drawFrameAt(graphics, (short)7, 2 + MenuScreen.shortcutPage, MenuScreen.drawX, MenuScreen.drawY);
            }
        }
        if (MenuScreen.focusLevel == 2) {
            // The highlight and tooltip belong only to grid focus, level 2.
            if (MenuScreen.focusLevel != 5 && MenuScreen.focusLevel != 6) {
                UiData.drawFrameCentered(graphics, (short)2, 26 + MenuScreen.subCursor);
            }
            final short[] frameBox = UiData.getFrameBox(2, 52);
            if (MenuScreen.pageCount >= 2) {
                // scroll bar
                final byte barHeight = (byte)(frameBox[3] / MenuScreen.pageCount);
                graphics.setColor(16711680);
                graphics.fillRect(frameBox[0], frameBox[1] + MenuScreen.page * barHeight, frameBox[2], barHeight);
            }
            if (MenuScreen.subCursor + MenuScreen.page * 12 < MenuScreen.items.length && MenuScreen.items[MenuScreen.subCursor + MenuScreen.page * 12] != null) {
                final Item item = MenuScreen.items[MenuScreen.subCursor + MenuScreen.page * 12];
                // Two lines are for the name and the type text, plus one per positive bonus among
                // the first 12 attributes. For example, three bonuses make a 5-line bubble.
                byte lineCount = 2;
                final short[] bonuses = item.attributes;
                for (byte b = 0; bonuses != null && b < 12; ++b) {
                    if (bonuses[b] > 0) {
                        ++lineCount;
                    }
                }
                final String[] strings = new String[lineCount];
                byte line = 1;
                strings[0] = item.getName();
                for (byte b = 0; bonuses != null && b < 12; ++b) {
                    if (bonuses[b] > 0) {
                        strings[line++] = new StringBuffer().append(GameData.statNames[b]).append(" + ").append(bonuses[b]).toString();
                    }
                }
                strings[line] = item.getTypeText();
                GameGraphics.drawSpeechBubble(graphics, strings, UiData.getFrameX(2, 26 + MenuScreen.subCursor), UiData.getFrameTop(2, 26 + MenuScreen.subCursor), 0, 16184543, 2886668);
            }
        }
    }

    private static final void paintSkills( final Graphics graphics ) {
        // Group 0 shows hero.skills 4..7 and the other group shows 0..3. update reads this offset
        // too.
        MenuScreen.skillOffset = (MenuScreen.cursor == 0) ? (byte)4 : (byte)0;
        UiData.drawAll(graphics, (short)6);
        for (byte b = 0; b < 4; ++b) {
            if (MenuScreen.hero.skills[MenuScreen.skillOffset + b] != null) {
                drawScrollingText(graphics, MenuScreen.hero.skills[MenuScreen.skillOffset + b].getName(), 6, b + 15, Graphics.TOP | Graphics.HCENTER, 2820724);
                GameCanvas.drawIconNoFlip(graphics, MenuScreen.hero.skills[MenuScreen.skillOffset + b].getKind(), UiData.getFrameX(6, b + 11), UiData.getFrameY(6, b + 11));
                MenuScreen.box = UiData.getFrameBox(6, b + 24);
                // The bar fills by stats[3] over getStat(3).
                graphics.setClip(MenuScreen.box[0], MenuScreen.box[1], MenuScreen.hero.skills[MenuScreen.skillOffset + b].stats[3] * MenuScreen.box[2] / MenuScreen.hero.skills[MenuScreen.skillOffset + b].getStat((byte)3), MenuScreen.box[3]);
                UiData.drawInBox(graphics, 21, 5, MenuScreen.box);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        // Focus 3 and 4 assign nothing, so the skill info set at focus 2 stays in text and keeps
        // showing.
        switch (MenuScreen.focusLevel) {
            case 0: {
                MenuScreen.text = "\u6309\u786e\u5b9a\u952e\u53ef\u8fdb\u5165\u754c\u9762\uff0c\u67e5\u770b\u6280\u80fd\u8be6\u7ec6\u4fe1\u606f";
                break;
            }
            case 1: {
                MenuScreen.text = ((MenuScreen.cursor == 0)
                        ? "\u804c\u4e1a\u6280\u80fd\u754c\u9762:\u6309\u786e\u5b9a\u952e\u53ef\u8fdb\u5165\u754c\u9762\uff0c\u67e5\u770b\u6280\u80fd\u8be6\u7ec6\u4fe1\u606f\u804c\u4e1a\u6280\u80fd\u754c\u9762"
                        : "\u539f\u751f\u6280\u80fd\u754c\u9762:\u6309\u786e\u5b9a\u952e\u53ef\u8fdb\u5165\u754c\u9762\uff0c\u67e5\u770b\u6280\u80fd\u8be6\u7ec6\u4fe1\u606f");
                break;
            }
            case 2: {
                MenuScreen.text = (MenuScreen.hero.skills[MenuScreen.skillOffset + MenuScreen.subCursor] == null) ? "" : MenuScreen.hero.skills[MenuScreen.skillOffset + MenuScreen.subCursor].getInfo();
                break;
            }
        }
        drawScrollingText(graphics, MenuScreen.text, 6, 23, Graphics.TOP | Graphics.HCENTER, 2820724);
        if (MenuScreen.focusLevel > 0) {
            UiData.drawFrameCentered(graphics, (short)6, 9 + MenuScreen.cursor);
        }
        if (MenuScreen.focusLevel >= 2) {
            UiData.drawFrameCentered(graphics, (short)6, 11 + MenuScreen.subCursor);
        }
        // The shortcut row popup (layer 7) is drawn at the skill row being bound.
        if (MenuScreen.focusLevel >= 3) {
            final short x = UiData.getFrameX(6, 11 + MenuScreen.subCursor);
            final short y = UiData.getFrameY(6, 11 + MenuScreen.subCursor);
            UiData.drawAllAt(graphics, (short)7, x, y);
            UiData.drawFrameAt(graphics, (short)7, 2 + MenuScreen.optionIndex, x, y);
        }
    }

    private static final void paintPets( final Graphics graphics ) {
        UiData.drawAll(graphics, (short)8);
        for (byte b = 0; b < 4; ++b) {
            if (MenuScreen.hero.pets[b] != null) {
                // Each pet's icon id comes from its stats[15].
                GameCanvas.drawIconNoFlip(graphics, MenuScreen.hero.pets[b].stats[15], UiData.getFrameX(8, b + 13), UiData.getFrameY(8, b + 13));
            }
        }
        if (MenuScreen.hero.pets[MenuScreen.cursor] != null) {
            GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.hero.pets[MenuScreen.cursor].stats[12]), UiData.getFrameBox(8, 20), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
            GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.hero.pets[MenuScreen.cursor].stats[19]), UiData.getFrameBox(8, 21), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
            GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.hero.pets[MenuScreen.cursor].stats[18]), UiData.getFrameBox(8, 30), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
            MenuScreen.box = UiData.getFrameBox(8, 34);
            // The bar shows stats[16] over stats[11], like the hero's bar that uses stats[15] over
            // stats[11].
            graphics.setClip(MenuScreen.box[0], MenuScreen.box[1], MenuScreen.hero.pets[MenuScreen.cursor].stats[16] * MenuScreen.box[2] / MenuScreen.hero.pets[MenuScreen.cursor].stats[11], MenuScreen.box[3]);
            UiData.drawInBox(graphics, 21, 4, MenuScreen.box);
            graphics.setClip(0, 0, 240, 320);
            for (byte b = 0; b < 3; ++b) {
                if (MenuScreen.hero.pets[MenuScreen.cursor].skills[b] != null) {
                    drawScrollingText(graphics, MenuScreen.hero.pets[MenuScreen.cursor].skills[b].getName(), 8, b + 23, Graphics.TOP | Graphics.HCENTER, 2820724);
                    GameCanvas.drawIconNoFlip(graphics, MenuScreen.hero.pets[MenuScreen.cursor].skills[b].getKind(), UiData.getFrameX(8, b + 17), UiData.getFrameY(8, b + 17));
                    MenuScreen.box = UiData.getFrameBox(8, b + 35);
                    graphics.setClip(MenuScreen.box[0], MenuScreen.box[1], MenuScreen.hero.pets[MenuScreen.cursor].skills[b].stats[3] * MenuScreen.box[2] / MenuScreen.hero.pets[MenuScreen.cursor].skills[b].getStat((byte)3), MenuScreen.box[3]);
                    UiData.drawInBox(graphics, 21, 5, MenuScreen.box);
                    graphics.setClip(0, 0, 240, 320);
                }
            }
            // The portrait icon is stats[13] + 159, the same offset the bestiary detail view adds
            // to a creature id.
            GameCanvas.drawIcon(graphics, MenuScreen.hero.pets[MenuScreen.cursor].stats[13] + 159, UiData.getFrameX(8, 2), UiData.getFrameY(8, 2));
        }
        if (MenuScreen.focusLevel == 2) {
            UiData.drawFrameCentered(graphics, (short)8, 17 + MenuScreen.subCursor);
            if (MenuScreen.hero.pets[MenuScreen.cursor] != null && MenuScreen.hero.pets[MenuScreen.cursor].skills[MenuScreen.subCursor] != null) {
                drawScrollingText(graphics, MenuScreen.hero.pets[MenuScreen.cursor].skills[MenuScreen.subCursor].getInfo(), 8, 29, Graphics.TOP | Graphics.HCENTER, 2820724);
            }
        }
        if (MenuScreen.focusLevel > 0) {
            UiData.drawFrameCentered(graphics, (short)8, 13 + MenuScreen.cursor);
            if (MenuScreen.hero.pets[MenuScreen.cursor] != null && MenuScreen.focusLevel == 1) {
                drawScrollingText(graphics, GameData.creatureNames[MenuScreen.hero.pets[MenuScreen.cursor].stats[13]][0], 8, 29, Graphics.TOP | Graphics.HCENTER, 2820724);
            }
        }
        if (MenuScreen.focusLevel == 3) {
            final short x = UiData.getFrameX(8, 13 + MenuScreen.cursor);
            final short y = UiData.getFrameY(8, 13 + MenuScreen.cursor);
            // Animations 1, 3, 4 and 5 always draw. Animation 6 is added for the active pet and 2
            // for any other pet. The active pet's option 0 is highlighted with frame 6 instead of
            // 2.
            UiData.drawAnimAt(graphics, (short)22, (short)1, x, y);
            UiData.drawAnimAt(graphics, (short)22, (short)3, x, y);
            UiData.drawAnimAt(graphics, (short)22, (short)4, x, y);
            UiData.drawAnimAt(graphics, (short)22, (short)5, x, y);
            if (MenuScreen.cursor == MenuScreen.hero.activePetIndex) {
                UiData.drawAnimAt(graphics, (short)22, (short)6, x, y);
                if (MenuScreen.optionIndex == 0) {
                    UiData.drawFrameAt(graphics, (short)22, 6 + MenuScreen.optionIndex, x, y);
                    return;
                }
                UiData.drawFrameAt(graphics, (short)22, 2 + MenuScreen.optionIndex, x, y);
                return;
            }
            UiData.drawAnimAt(graphics, (short)22, (short)2, x, y);
            UiData.drawFrameAt(graphics, (short)22, 2 + MenuScreen.optionIndex, x, y);
        }
    }

    private static final void paintBestiary( final Graphics graphics ) {
        switch (MenuScreen.focusLevel) {
            case 0:
            case 1: {
                UiData.drawAll(graphics, (short)9);
                UiData.drawFrameCentered(graphics, (short)9, 13 + MenuScreen.cursor);
                // entryBytes maps each bestiary row to a creature id, and that id indexes
                // creatureNames.
                for (byte b = 0; b < 8 && (MenuScreen.nextIndex = (byte)(b + (MenuScreen.page << 3))) < ResourceLoader.entryCount; ++b) {
                    drawScrollingText(graphics, GameData.creatureNames[ResourceLoader.entryBytes[MenuScreen.nextIndex]][0], 9, b + 21, Graphics.VCENTER | Graphics.HCENTER, 2820724);
                }
                break;
            }
            case 2: {
                UiData.drawAll(graphics, (short)10);
                final byte creature = ResourceLoader.entryBytes[MenuScreen.cursor + (MenuScreen.page << 3)];
                drawScrollingText(graphics, GameData.creatureNames[creature][0], 10, 12, Graphics.VCENTER | Graphics.HCENTER, 2820724);
                String s = "";
                // Each tag name is prefixed with "/", so two tags give "/A/B". A creature without
                // tags gets a single fixed string.
                if (GameData.creatureTags[creature].length == 0) {
                    s = new StringBuffer().append(s).append("\u65e0").toString();
                }
                else {
                    for (byte b = 0; b < GameData.creatureTags[creature].length; ++b) {
                        s = new StringBuffer().append(s).append("/").append(GameData.tagNames[GameData.creatureTags[creature][b]]).toString();
                    }
                }
                drawScrollingText(graphics, s, 10, 13, Graphics.VCENTER | Graphics.HCENTER, 2820724);
                drawScrollingText(graphics, ResourceLoader.entryNames[MenuScreen.cursor + (MenuScreen.page << 3)], 10, 15, Graphics.VCENTER | Graphics.HCENTER, 2820724);
                drawScrollingText(graphics, ResourceLoader.entryDescriptions[MenuScreen.cursor + (MenuScreen.page << 3)], 10, 16, Graphics.TOP | Graphics.HCENTER, 2820724);
                GameCanvas.drawIcon(graphics, creature + 159, UiData.getFrameX(10, 3), UiData.getFrameY(10, 3));
                break;
            }
        }
    }

    private static final void paintSystem( final Graphics graphics ) {
        UiData.drawAll(graphics, (short)11);
        switch (MenuScreen.focusLevel) {
            case 1: {
                UiData.drawFrameCentered(graphics, (short)11, 6 + MenuScreen.cursor);
                break;
            }
            case 2: {
                UiData.drawAll(graphics, (short)12);
                UiData.drawFrameCentered(graphics, (short)12, 13 + MenuScreen.subCursor);
                // Each label entry takes three strings: entry n's title is labels[3n], and its two
                // text lines are labels[3n + 1] and labels[3n + 2].
                for (byte b = 0; b < 8 && b + (MenuScreen.page << 3) < GlobalData.labelCount; ++b) {
                    drawScrollingText(graphics, GlobalData.labels[(b + (MenuScreen.page << 3)) * 3], 12, b + 21, Graphics.VCENTER | Graphics.HCENTER, 2820724);
                }
                break;
            }
            case 3: {
                UiData.drawAll(graphics, (short)13);
                drawScrollingText(graphics, GlobalData.labels[(MenuScreen.subCursor + (MenuScreen.page << 3)) * 3], 13, 9, Graphics.VCENTER | Graphics.HCENTER, 2820724);
                drawScrollingText(graphics, GlobalData.labels[(MenuScreen.subCursor + (MenuScreen.page << 3)) * 3 + 1], 13, 10, Graphics.TOP | Graphics.HCENTER, 2820724);
                drawScrollingText(graphics, GlobalData.labels[(MenuScreen.subCursor + (MenuScreen.page << 3)) * 3 + 2], 13, 11, Graphics.TOP | Graphics.HCENTER, 2820724);
                break;
            }
        }
    }

    private static final void paintCatalog( final Graphics graphics ) {
        UiData.drawAll(graphics, (short)14);
        UiData.drawFrameCentered(graphics, (short)14, 16 + MenuScreen.tabIndex);
        for (byte b = 0; b < 12 && (MenuScreen.nextIndex = (byte)(b + MenuScreen.page * 12)) < MenuScreen.values.length; ++b) {
            MenuScreen.drawX = UiData.getFrameX(14, b + 19);
            MenuScreen.drawY = UiData.getFrameY(14, b + 19);
            GameCanvas.drawIconNoFlip(graphics, ItemFactory.getItemIconId((short)0, MenuScreen.values[MenuScreen.nextIndex]), MenuScreen.drawX, MenuScreen.drawY);
        }
        switch (MenuScreen.focusLevel) {
            case 1: {
                UiData.drawFrameCentered(graphics, (short)14, 19 + MenuScreen.cursor);
                if (MenuScreen.cursor + MenuScreen.page * 12 < MenuScreen.values.length) {
                    // The description is built from the item whose id is detailTable[0].
                    drawScrollingText(graphics, ItemFactory.createItem((short)0, (byte)MenuScreen.detailTable[0]).describe(), 14, 31, Graphics.TOP | Graphics.HCENTER, 2820724);
                    // entries from index 5 on are (id, amount) pairs
                    for (byte b = 1; MenuScreen.detailTable != null && b < MenuScreen.detailTable.length; ++b) {
                        if (b < 4) {
                            // Indices 1..3 go into frames 32..34 and index 4 into frame 37. From
                            // index 5 on, each pair uses frames 10 + k, 35 + k and 39 + k, with k
                            // = (b - 5) / 2. For example, b = 7 uses frames 11, 36 and 40.
                            GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.detailTable[b]), UiData.getFrameBox(14, b + 32 - 1), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
                        }
                        else if (b == 4) {
                            GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.detailTable[b]), UiData.getFrameBox(14, 37), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
                        }
                        else {
                            MenuScreen.drawX = UiData.getFrameX(14, 10 + (b - 5) / 2);
                            MenuScreen.drawY = UiData.getFrameY(14, 10 + (b - 5) / 2);
                            GameCanvas.drawIconNoFlip(graphics, ItemFactory.getItemIconId((short)1, MenuScreen.detailTable[b]), MenuScreen.drawX, MenuScreen.drawY);
                            GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.detailTable[b + 1]), UiData.getFrameBox(14, 35 + (b - 5) / 2), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
                            drawScrollingText(graphics, ItemFactory.getItemName((short)1, MenuScreen.detailTable[b]), 14, 39 + (b - 5) / 2, Graphics.VCENTER | Graphics.HCENTER, 2820724);
                            ++b;
                        }
                    }
                }
                break;
            }
        }
    }

    private static final void paintQuests( final Graphics graphics ) {
        UiData.drawAll(graphics, (short)15);
        UiData.drawFrameCentered(graphics, (short)15, 12 + MenuScreen.tabIndex);
        switch (MenuScreen.focusLevel) {
            case 1: {
                UiData.drawFrameCentered(graphics, (short)15, 14 + MenuScreen.cursor);
                break;
            }
        }
        // Up to eight titles are drawn, starting at row page * 8.
        for (byte b = 0; b < 8 && b + (MenuScreen.page << 3) < MenuScreen.questRows.length; ++b) {
            GameGraphics.drawTextInRect(graphics, MenuScreen.questRows[b + (MenuScreen.page << 3)][0], UiData.getFrameBox(15, b + 22), Graphics.BOTTOM | Graphics.LEFT, 2820724);
        }
        MenuScreen.box = UiData.getFrameBox(15, 31);
        // The text is drawn only once expandFrame returns true for the detail box.
        if (MenuScreen.showQuestDetail && GameGraphics.expandFrame(graphics, MenuScreen.box, -251662403)) {
            // The markup puts the two headings in colour 3 and separates the sections with line
            // breaks, taking the description and reward from the highlighted row.
            MenuScreen.text = new StringBuffer().append("[C=3]\u4efb\u52a1\u8bf4\u660e:[/C][/N]").append(MenuScreen.questRows[(MenuScreen.page << 3) + MenuScreen.cursor][1]).append("[/N][C=3]\u4efb\u52a1\u5956\u52b1:[/C][/N]").append(MenuScreen.questRows[(MenuScreen.page << 3) + MenuScreen.cursor][2]).toString();
            drawWrapped(graphics, MenuScreen.text, MenuScreen.box, 2820724);
        }
    }

    private static void loadQuests() {
        // Tab 0 lists the ids from getActiveQuests and tab 1 those from getFinishedQuests.
        final int[] questIds = (MenuScreen.tabIndex == 0) ? Progress.getActiveQuests() : Progress.getFinishedQuests();
        MenuScreen.questRows = null;
        MenuScreen.questRows = new String[questIds.length][3];
        for (int i = 0; i < questIds.length; ++i) {
            MenuScreen.questRows[i][0] = Quest.all[questIds[i]].title;
            if (Quest.all[questIds[i]].state == Progress.DONE) {
                // A quest whose state equals Progress.DONE gets a fixed suffix appended to its
                // title.
                MenuScreen.questRows[i][0] = new StringBuffer().append(MenuScreen.questRows[i][0]).append("(\u672a\u63d0\u4ea4)").toString();
            }
            MenuScreen.questRows[i][1] = Quest.all[questIds[i]].description;
            MenuScreen.questRows[i][2] = Progress.getRewardText(questIds[i]);
        }
    }

    private static final void paintShop( final Graphics graphics ) {
        UiData.drawAll(graphics, (short)18);
        UiData.drawFrameCentered(graphics, (short)18, 11 + MenuScreen.tabIndex);
        GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.hero.money), UiData.getFrameBox(18, 9), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
        // The sell list stays null until its tab is entered, so only the money is drawn then.
        if (MenuScreen.shopItems[MenuScreen.tabIndex] == null) {
            return;
        }
        if (MenuScreen.focusLevel == 1) {
            UiData.drawFrameCentered(graphics, (short)18, 14 + MenuScreen.cursor);
            if (MenuScreen.cursor + MenuScreen.page * 12 < MenuScreen.shopItems[MenuScreen.tabIndex].length) {
                GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.shopItems[MenuScreen.tabIndex][MenuScreen.cursor + MenuScreen.page * 12].getPrice()), UiData.getFrameBox(18, 8), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
                drawScrollingText(graphics, MenuScreen.shopItems[MenuScreen.tabIndex][MenuScreen.cursor + MenuScreen.page * 12].describe(), 18, 27, Graphics.TOP | Graphics.HCENTER, 2820724);
            }
        }
        for (byte b = 0; b < 12 && (MenuScreen.nextIndex = (byte)(b + MenuScreen.page * 12)) < MenuScreen.shopItems[MenuScreen.tabIndex].length; ++b) {
            MenuScreen.drawX = UiData.getFrameX(18, b + 14);
            MenuScreen.drawY = UiData.getFrameY(18, b + 14);
            GameCanvas.drawIconNoFlip(graphics, MenuScreen.shopItems[MenuScreen.tabIndex][MenuScreen.nextIndex].getIconId(), MenuScreen.drawX, MenuScreen.drawY);
            // Counts are shown only on the sell tab, and only for items whose getPacked value for
            // that mask is 1.
            if (MenuScreen.tabIndex == 2 && MenuScreen.shopItems[MenuScreen.tabIndex][MenuScreen.nextIndex].getPacked(-268435456) == 1) {
                GameGraphics.drawDigits(graphics, String.valueOf(MenuScreen.shopItems[MenuScreen.tabIndex][MenuScreen.nextIndex].count), UiData.getFrameBox(18, b + 14), Graphics.VCENTER | Graphics.HCENTER, (byte)3);
            }
        }
        if (MenuScreen.focusLevel == 2) {
            UiData.drawAll(graphics, (short)19);
            GameGraphics.drawTextInRect(graphics, (MenuScreen.tabIndex < 2) ? "\u4e70\u5165" : "\u5356\u51fa", UiData.getFrameBox(19, 2), Graphics.BOTTOM | Graphics.HCENTER, 2820724);
            GameGraphics.drawTextInRect(graphics, MenuScreen.shopItems[MenuScreen.tabIndex][MenuScreen.cursor + MenuScreen.page * 12].getName(), UiData.getFrameBox(19, 3), Graphics.BOTTOM | Graphics.HCENTER, 2820724);
            GameGraphics.drawTextInRect(graphics, String.valueOf(MenuScreen.quantity), UiData.getFrameBox(19, 4), Graphics.BOTTOM | Graphics.HCENTER, 2820724);
            // The total is price times quantity. For example, 25 times 3 shows 75, even on the
            // sell tab, where the hero actually receives half.
            GameGraphics.drawTextInRect(graphics, String.valueOf(MenuScreen.shopItems[MenuScreen.tabIndex][MenuScreen.cursor + MenuScreen.page * 12].getPrice() * MenuScreen.quantity), UiData.getFrameBox(19, 5), Graphics.BOTTOM | Graphics.HCENTER, 2820724);
        }
    }

    private static final void paintPetRelease( final Graphics graphics ) {
        UiData.drawAll(graphics, (short)23);
        for (byte b = 0; b < 4; ++b) {
            if (MenuScreen.hero.pets[b] != null) {
                // The hero's four pets go into frames 15..18, and released pets go into frames 19
                // onward in list order.
                GameCanvas.drawIconNoFlip(graphics, MenuScreen.hero.pets[b].stats[15], UiData.getFrameX(23, b + 15), UiData.getFrameY(23, b + 15));
            }
        }
        for (byte b = (byte)(MenuScreen.releasedPets.size() - 1); b >= 0; --b) {
            final ActorBase pet = (Pet)MenuScreen.releasedPets.elementAt(b);
            if (pet != null) {
                GameCanvas.drawIconNoFlip(graphics, pet.stats[15], UiData.getFrameX(23, b + 19), UiData.getFrameY(23, b + 19));
            }
        }
    }

    private static final void paintSkillShop( final Graphics graphics ) {
        UiData.drawAll(graphics, (short)20);
        UiData.drawFrameCentered(graphics, (short)20, 11 + MenuScreen.tabIndex);
        for (byte b = 0; b < 12 && (MenuScreen.nextIndex = (byte)(b + MenuScreen.page * 12)) < GameData.skillShopLists[MenuScreen.shopId].length; ++b) {
            GameCanvas.drawIconNoFlip(graphics, GameData.skillIcons[GameData.skillShopLists[MenuScreen.shopId][MenuScreen.nextIndex]][0], UiData.getFrameX(20, b + 11), UiData.getFrameY(20, b + 11));
            // Price and description are drawn only for the cell that matches tabIndex on the
            // current page.
            if (MenuScreen.tabIndex == b) {
                GameGraphics.drawDigits(graphics, String.valueOf(ItemFactory.getSkillPrice(GameData.skillShopLists[MenuScreen.shopId][MenuScreen.nextIndex])), UiData.getFrameBox(20, 8), Graphics.VCENTER | Graphics.HCENTER, (byte)2);
                drawScrollingText(graphics, new StringBuffer().append("[C=3]").append(GameData.skillTexts[GameData.skillShopLists[MenuScreen.shopId][MenuScreen.nextIndex]][0]).append("[/C][/N]").append(GameData.skillTexts[GameData.skillShopLists[MenuScreen.shopId][MenuScreen.nextIndex]][1]).toString(), 20, 24, Graphics.TOP | Graphics.HCENTER, 2820724);
            }
        }
    }

    /**
     * A fixed neighbour map between the seven equipment slots, driven by keys 1, 2, 4 and 8. For
     * example, slot 0 with key 1 goes to 3. Key 2 on slot 6 leaves the slot unchanged but drops
     * focus to 1.
     */
    private static final byte moveEquipSlot( byte slot ) {
        switch (slot) {
            case 0: {
                if (KeyInput.isPressed(1)) {
                    slot = 3;
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    slot = 6;
                    break;
                }
                if (KeyInput.isPressed(8)) {
                    slot = 4;
                    break;
                }
                if (KeyInput.isPressed(4)) {
                    slot = 2;
                    break;
                }
                break;
            }
            case 1: {
                if (KeyInput.isPressed(1)) {
                    slot = 2;
                    break;
                }
                if (KeyInput.isPressed(2) || KeyInput.isPressed(8)) {
                    slot = 6;
                    break;
                }
                break;
            }
            case 2: {
                if (KeyInput.isPressed(1) || KeyInput.isPressed(8)) {
                    slot = 3;
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    slot = 1;
                    break;
                }
                break;
            }
            case 3: {
                if (KeyInput.isPressed(8)) {
                    slot = 4;
                    break;
                }
                if (KeyInput.isPressed(4)) {
                    slot = 2;
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    slot = 0;
                    break;
                }
                break;
            }
            case 4: {
                if (KeyInput.isPressed(4) || KeyInput.isPressed(1)) {
                    slot = 3;
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    slot = 5;
                    break;
                }
                break;
            }
            case 5: {
                if (KeyInput.isPressed(4) || KeyInput.isPressed(2)) {
                    slot = 6;
                    break;
                }
                if (KeyInput.isPressed(1)) {
                    slot = 4;
                    break;
                }
                break;
            }
            case 6: {
                if (KeyInput.isPressed(8)) {
                    slot = 5;
                    break;
                }
                if (KeyInput.isPressed(4)) {
                    slot = 1;
                    break;
                }
                if (KeyInput.isPressed(1)) {
                    slot = 0;
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    MenuScreen.focusLevel = 1;
                    break;
                }
                break;
            }
        }
        return slot;
    }

    /*
     * flags: 1 wraps around, 2 steps back a level when leaving the top or on back,
     * 8 turns pages, 4 clamps to the visible range
     */
    private static final byte moveCursor( final byte limit, final byte rowSize, byte index, final byte layout, final byte flags ) {
        // Keeps the size of a row jump, so the clamp below can undo exactly the move that
        // overshot.
        byte step = 1;
        switch (layout) {
            case 0: {
                if (KeyInput.isPressed(4)) {
                    --index;
                    break;
                }
                if (KeyInput.isPressed(8)) {
                    ++index;
                    break;
                }
                break;
            }
            case 1: {
                if (KeyInput.isPressed(1)) {
                    --index;
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    ++index;
                    break;
                }
                break;
            }
            case 2: {
                if (KeyInput.isPressed(4)) {
                    --index;
                    break;
                }
                if (KeyInput.isPressed(8)) {
                    ++index;
                    break;
                }
                if (KeyInput.isPressed(1)) {
                    step = rowSize;
                    index -= rowSize;
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    step = rowSize;
                    index += rowSize;
                    break;
                }
                break;
            }
            case 3: {
                if (KeyInput.isPressed(1)) {
                    --index;
                    break;
                }
                if (KeyInput.isPressed(2)) {
                    ++index;
                    break;
                }
                if (KeyInput.isPressed(4)) {
                    step = rowSize;
                    index -= rowSize;
                    break;
                }
                if (KeyInput.isPressed(8)) {
                    step = rowSize;
                    index += rowSize;
                    break;
                }
                break;
            }
        }
        if ((flags & 0x1) != 0x0) {
            // Wrapping uses rowSize rather than limit. For example, -1 with rowSize 6 gives 5. The
            // other flags are ignored when flag 1 is set.
            index = (byte)((byte)(index + rowSize) % rowSize);
        }
        else {
            if ((flags & 0x2) != 0x0) {
                if (index < 0) {
                    // Moving above index 0 steps back a focus level unless paging back is
                    // possible. Key 8192 always steps back, even with paging.
                    if ((flags & 0x8) == 0x0 || MenuScreen.page <= 0) {
                        --MenuScreen.focusLevel;
                    }
                    else if (KeyInput.isPressed(8192)) {
                        --MenuScreen.focusLevel;
                    }
                }
                else if (KeyInput.isPressed(8192)) {
                    --MenuScreen.focusLevel;
                }
            }
            if ((flags & 0x8) != 0x0) {
                if (index < 0 && MenuScreen.page > 0) {
                    --MenuScreen.page;
                    // Paging back keeps the column. For example, index -4 with limit 12 gives 8 on
                    // the previous page.
                    index += limit;
                }
                else if (index >= limit && MenuScreen.page < MenuScreen.pageCount - 1) {
                    ++MenuScreen.page;
                    // Paging forward lands in the first row. For example, index 16 with rowSize 6
                    // gives 4.
                    index %= rowSize;
                }
            }
            if ((flags & 0x4) != 0x0) {
                if (index < 0) {
                    index = 0;
                }
                if (index >= limit) {
                    // Overshooting is undone by one step. For example, limit 5 with index 4 moved
                    // down by 2 gives 6 and then 4 again.
                    index -= step;
                }
            }
        }
        return index;
    }

    /**
     * Points the cursor at the tab frame for the current screen kind. update calls it at focus 0,
     * and open calls it before placing the cursor.
     */
    private static void updateCursorTarget() {
        switch (MenuScreen.screenTypes[MenuScreen.screenId]) {
            case 0: {
                MenuScreen.cursorTarget[0] = UiData.getFrameX(0, 1 + MenuScreen.tabIndex);
                MenuScreen.cursorTarget[1] = UiData.getFrameY(0, 1 + MenuScreen.tabIndex);
                break;
            }
            case 14: {
                MenuScreen.cursorTarget[0] = UiData.getFrameX(14, 16 + MenuScreen.tabIndex);
                MenuScreen.cursorTarget[1] = UiData.getFrameY(14, 16 + MenuScreen.tabIndex);
                break;
            }
            case 15: {
                MenuScreen.cursorTarget[0] = UiData.getFrameX(15, 12 + MenuScreen.tabIndex);
                MenuScreen.cursorTarget[1] = UiData.getFrameY(15, 12 + MenuScreen.tabIndex);
                break;
            }
            case 18: {
                MenuScreen.cursorTarget[0] = UiData.getFrameX(18, 11 + MenuScreen.tabIndex);
                MenuScreen.cursorTarget[1] = UiData.getFrameY(18, 11 + MenuScreen.tabIndex);
                break;
            }
            case 20: {
                MenuScreen.cursorTarget[0] = UiData.getFrameX(20, 11 + MenuScreen.tabIndex);
                MenuScreen.cursorTarget[1] = UiData.getFrameY(20, 11 + MenuScreen.tabIndex);
                break;
            }
            case 23: {
                MenuScreen.cursorTarget[0] = UiData.getFrameX(23, 15 + MenuScreen.tabIndex);
                MenuScreen.cursorTarget[1] = UiData.getFrameY(23, 15 + MenuScreen.tabIndex);
                break;
            }
        }
    }

    // the cursor moves half the remaining distance each frame
    private static void paintCursor( final Graphics graphics ) {
        if (MenuScreen.cursorPos[0] != MenuScreen.cursorTarget[0] || MenuScreen.cursorPos[1] != MenuScreen.cursorTarget[1]) {
            final short dx = (short)(MenuScreen.cursorTarget[0] - MenuScreen.cursorPos[0]);
            final short dy = (short)(MenuScreen.cursorTarget[1] - MenuScreen.cursorPos[1]);
            // Frame 7 is drawn at the current spot only while the cursor is still moving.
            UiData.drawFrameRaw(graphics, 21, 7, MenuScreen.cursorPos[0], MenuScreen.cursorPos[1]);
            // Halving with >> 1 moves 10 pixels as 5, 2, 1 and then 1. The last gap of 1 is below
            // 2, so the cursor snaps onto the target.
            if (Math.abs(dx) < 2 && Math.abs(dy) < 2) {
                MenuScreen.cursorPos[0] = MenuScreen.cursorStart[0] = MenuScreen.cursorTarget[0];
                MenuScreen.cursorPos[1] = MenuScreen.cursorStart[1] = MenuScreen.cursorTarget[1];
            }
            else {
                MenuScreen.cursorPos[0] += dx >> 1;
                MenuScreen.cursorPos[1] += dy >> 1;
            }
        }
        UiData.drawFrameRaw(graphics, 21, 6, MenuScreen.cursorPos[0], MenuScreen.cursorPos[1]);
    }

    private static void drawScrollingText( final Graphics graphics, final String s, final int layer, final int frame, final int anchor, final int color ) {
        // Text is placed inside the frame's box, and the frame decides whether long text scrolls.
        final short[] frameBox = UiData.getFrameBox(layer, frame);
        // The frame's text mode: 0 for a sideways marquee, 1 for wrapped text
        // scrolling up, anything else for static text in the box.
        switch (UiData.getTextMode(layer, frame)) {
            case 0: {
                // text wider than its box scrolls sideways
                final short stringWidth = TextDraw.stringWidth(s);
                if (frameBox[2] < stringWidth) {
                    // The offset drops by one pixel a frame. For example, 150-pixel text in a
                    // 100-pixel box runs until -150, then restarts at 100 from the right edge.
                    GameGraphics.drawTextAt(graphics, s, MenuScreen.scrollOffsets[MenuScreen.scrollIndex], frameBox, anchor, color);
                    if (MenuScreen.scrollOffsets[MenuScreen.scrollIndex] > -stringWidth) {
                        --MenuScreen.scrollOffsets[MenuScreen.scrollIndex];
                    }
                    else {
                        MenuScreen.scrollOffsets[MenuScreen.scrollIndex] = frameBox[2];
                    }
                    // Only moving texts advance scrollIndex. A text that fits resets the current
                    // slot to 0 and leaves it for the next text.
                    ++MenuScreen.scrollIndex;
                    break;
                }
                MenuScreen.scrollOffsets[MenuScreen.scrollIndex] = 0;
                GameGraphics.drawTextAt(graphics, s, MenuScreen.scrollOffsets[MenuScreen.scrollIndex], frameBox, anchor, color);
                break;
            }
            case 1: {
                drawWrapped(graphics, s, frameBox, color);
                break;
            }
            default: {
                GameGraphics.drawTextInRect(graphics, s, frameBox, anchor, color);
                break;
            }
        }
    }

    // wrapped text taller than its box scrolls upwards
    private static void drawWrapped( final Graphics graphics, final String s, final short[] rect, final int color ) {
        // drawMarkupText returns the drawn height, and the box height decides whether the text
        // scrolls upward.
        final int textHeight = GameGraphics.drawMarkupText(graphics, s, MenuScreen.scrollOffsets[MenuScreen.scrollIndex], rect, color);
        if (rect[3] < textHeight) {
            if (MenuScreen.scrollOffsets[MenuScreen.scrollIndex] > -textHeight) {
                --MenuScreen.scrollOffsets[MenuScreen.scrollIndex];
            }
            else {
                MenuScreen.scrollOffsets[MenuScreen.scrollIndex] = rect[3];
            }
            ++MenuScreen.scrollIndex;
        }
        else {
            MenuScreen.scrollOffsets[MenuScreen.scrollIndex] = 0;
        }
    }

    public static void paintHud( final Graphics graphics ) {
        // The whole HUD is skipped when the hero's attributes[3] equals 8.
        if (GameCanvas.hero.attributes[3] == 8) {
            return;
        }
        if (MenuScreen.animateShortcuts) {
            // The shortcut bar animation replaces the static bar and its slots until
            // drawAndCheckDone returns true, which clears the flag.
            if (UiData.drawAndCheckDone(graphics, 17, 20, (short)0, (short)0)) {
                MenuScreen.animateShortcuts = false;
            }
        }
        else {
            UiData.drawFrame(graphics, 17, 1, (short)0, (short)0);
            for (byte b = 5; b >= 0; --b) {
                // The six shortcut slots in frames 11..16 are painted by the hero itself.
                GameCanvas.hero.paintSkillSlot(graphics, b, UiData.getFrameBox(17, b + 11));
            }
            if (GameCanvas.gameState == 3) {
                UiData.drawFrame(graphics, 17, 21, (short)0, (short)0);
            }
        }
        UiData.drawFrame(graphics, 17, 2, (short)0, (short)0);
        MenuScreen.box = UiData.getFrameBox(17, 4);
        // This bar fills from the right. For example, with 20 of 40 in a 60-pixel frame, barWidth
        // is 30 and the clip covers the right half.
        MenuScreen.barWidth = (byte)(GameCanvas.hero.stats[0] * MenuScreen.box[2] / GameCanvas.hero.stats[1]);
        graphics.setClip(MenuScreen.box[0] + MenuScreen.box[2] - MenuScreen.barWidth, MenuScreen.box[1], MenuScreen.barWidth, MenuScreen.box[3]);
        UiData.drawInBox(graphics, 21, 8, MenuScreen.box);
        MenuScreen.box = UiData.getFrameBox(17, 5);
        graphics.setClip(MenuScreen.box[0], MenuScreen.box[1], GameCanvas.hero.stats[2] * MenuScreen.box[2] / GameCanvas.hero.stats[3], MenuScreen.box[3]);
        UiData.drawInBox(graphics, 21, 9, MenuScreen.box);
        MenuScreen.box = UiData.getFrameBox(17, 6);
        // stats[23] over stats[24] fills from the right the same way.
        MenuScreen.barWidth = (byte)(GameCanvas.hero.stats[23] * MenuScreen.box[2] / GameCanvas.hero.stats[24]);
        graphics.setClip(MenuScreen.box[0] + MenuScreen.box[2] - MenuScreen.barWidth, MenuScreen.box[1], MenuScreen.barWidth, MenuScreen.box[3]);
        UiData.drawInBox(graphics, 21, 10, MenuScreen.box);
        MenuScreen.box = UiData.getFrameBox(17, 7);
        graphics.setClip(MenuScreen.box[0], MenuScreen.box[1], GameCanvas.hero.stats[15] * MenuScreen.box[2] / GameCanvas.hero.stats[11], MenuScreen.box[3]);
        UiData.drawInBox(graphics, 21, 11, MenuScreen.box);
        graphics.setClip(0, 0, 240, 320);
        MenuScreen.drawX = UiData.getFrameX(17, 10);
        MenuScreen.drawY = UiData.getFrameY(17, 10);
        // Effect icons run leftwards from frame 10, 17 pixels apart.
        for (byte b = 0; b < GameCanvas.hero.effects.size(); ++b) {
            GameCanvas.drawIconNoFlip(graphics, ((Skill)GameCanvas.hero.effects.elementAt(b)).getIconId(), (short)(MenuScreen.drawX - b * 17), MenuScreen.drawY);
        }
        if (GameCanvas.bgImage != null) {
            // minimap centred on the hero and kept inside the map
            MenuScreen.box = UiData.getFrameBox(17, 17);
            // Positions are shifted right by 4 to reach minimap scale. For example, x 3200 gives
            // 200, minus half of a 61-pixel box ((61 + 1) >> 1 = 31), which is 169.
            MenuScreen.drawX = (short)((GameCanvas.hero.attributes[8] >> 4) - (MenuScreen.box[2] + 1 >> 1));
            MenuScreen.drawY = (short)((GameCanvas.hero.attributes[9] >> 4) - (MenuScreen.box[3] + 1 >> 1));
            // The window is clamped to 0..view size minus box size, so the minimap never reads
            // outside the map image.
            if (MenuScreen.drawX < 0) {
                MenuScreen.drawX = 0;
            }
            else if (MenuScreen.drawX > MapData.view.width - MenuScreen.box[2]) {
                MenuScreen.drawX = (short)(MapData.view.width - MenuScreen.box[2]);
            }
            if (MenuScreen.drawY < 0) {
                MenuScreen.drawY = 0;
            }
            else if (MenuScreen.drawY > MapData.view.height - MenuScreen.box[3]) {
                MenuScreen.drawY = (short)(MapData.view.height - MenuScreen.box[3]);
            }
            graphics.drawRegion(GameCanvas.bgImage, MenuScreen.drawX, MenuScreen.drawY, MenuScreen.box[2], MenuScreen.box[3], Sprite.TRANS_NONE, MenuScreen.box[0], MenuScreen.box[1], 0);
            for (int i = GameCanvas.renderCount - 1; i >= 0; --i) {
                final short actorIndex = GameCanvas.renderList[i];
                // Actor 0 gets marker frame 19. Any other actor appears only if hasTerrainFlag(1)
                // is true, with frame 20.
                if (actorIndex == 0) {
                    UiData.drawFrame(graphics, 21, 19, (short)(MenuScreen.box[0] + (GameCanvas.actors[actorIndex].attributes[8] >> 4) - MenuScreen.drawX), (short)(MenuScreen.box[1] + (GameCanvas.actors[actorIndex].attributes[9] >> 4) - MenuScreen.drawY));
                }
                else if (GameCanvas.actors[actorIndex].hasTerrainFlag(1)) {
                    UiData.drawFrame(graphics, 21, 20, (short)(MenuScreen.box[0] + (GameCanvas.actors[actorIndex].attributes[8] >> 4) - MenuScreen.drawX), (short)(MenuScreen.box[1] + (GameCanvas.actors[actorIndex].attributes[9] >> 4) - MenuScreen.drawY));
                }
            }
            UiData.drawFrame(graphics, 17, 30, (short)0, (short)0);
        }
        UiData.drawFrame(graphics, 17, 3, (short)0, (short)0);
        UiData.drawFrame(graphics, 17, 22, (short)0, (short)0);
        UiData.drawFrame(graphics, 17, 23, (short)0, (short)0);
        UiData.drawFrame(graphics, 17, 24, (short)0, (short)0);
        UiData.drawFrame(graphics, 17, 25, (short)0, (short)0);
        GameGraphics.drawDigits(graphics, String.valueOf(GameCanvas.hero.extraStats[0]), UiData.getFrameBox(17, 26), Graphics.VCENTER | Graphics.LEFT, (byte)3);
        GameGraphics.drawDigits(graphics, String.valueOf(GameCanvas.hero.extraStats[1]), UiData.getFrameBox(17, 27), Graphics.VCENTER | Graphics.LEFT, (byte)3);
        GameGraphics.drawDigits(graphics, String.valueOf(GameCanvas.hero.extraStats[2]), UiData.getFrameBox(17, 28), Graphics.VCENTER | Graphics.LEFT, (byte)3);
        GameGraphics.drawDigits(graphics, String.valueOf(GameCanvas.hero.money), UiData.getFrameBox(17, 29), Graphics.VCENTER | Graphics.LEFT, (byte)3);
        GameGraphics.drawDigits(graphics, String.valueOf(GameCanvas.hero.stats[12]), UiData.getFrameBox(17, 8), Graphics.TOP | Graphics.LEFT, (byte)3);
        // A template with one entry picks status frame 15 plus that entry. With more entries, the
        // shared frame 18 is shown.
        if ((MenuScreen.box = GameCanvas.hero.getTemplate()) != null && MenuScreen.box.length > 0) {
            if (MenuScreen.box.length == 1) {
                UiData.drawInBox(graphics, 21, 15 + MenuScreen.box[0], UiData.getFrameBox(17, 19));
            }
            else {
                UiData.drawInBox(graphics, 21, 18, UiData.getFrameBox(17, 19));
            }
        }
        // A boss bar takes priority, and the early return skips the target panel below.
        if (Actor.bossId > 0) {
            UiData.drawFrame(graphics, 17, 35, (short)0, (short)0);
            MenuScreen.box = UiData.getFrameBox(17, 36);
            graphics.setClip(MenuScreen.box[0], MenuScreen.box[1], GameCanvas.actors[Actor.bossId].stats[0] * MenuScreen.box[2] / GameCanvas.actors[Actor.bossId].stats[1], MenuScreen.box[3]);
            UiData.drawInBox(graphics, 21, 21, MenuScreen.box);
            graphics.setClip(0, 0, 240, 320);
            return;
        }
        if (Actor.targetId > 0) {
            UiData.drawFrame(graphics, 17, 18, (short)0, (short)0);
            MenuScreen.box = UiData.getFrameBox(17, 33);
            // The target's bar clips to stats[0] * width / stats[1] and fills from the left.
            MenuScreen.barWidth = (byte)(GameCanvas.actors[Actor.targetId].stats[0] * MenuScreen.box[2] / GameCanvas.actors[Actor.targetId].stats[1]);
            graphics.setClip(MenuScreen.box[0], MenuScreen.box[1], MenuScreen.barWidth, MenuScreen.box[3]);
            UiData.drawInBox(graphics, 21, 8, MenuScreen.box);
            graphics.setClip(0, 0, 240, 320);
            GameGraphics.drawDigits(graphics, String.valueOf(GameCanvas.actors[Actor.targetId].stats[12]), UiData.getFrameBox(17, 32), Graphics.VCENTER | Graphics.HCENTER, (byte)3);
            drawScrollingText(graphics, GameData.creatureNames[GameCanvas.actors[Actor.targetId].stats[13]][0], 17, 34, Graphics.VCENTER | Graphics.HCENTER, 16777215);
            if ((MenuScreen.box = GameCanvas.actors[Actor.targetId].getTemplate()) != null && MenuScreen.box.length > 0) {
                if (MenuScreen.box.length == 1) {
                    UiData.drawInBox(graphics, 21, 15 + MenuScreen.box[0], UiData.getFrameBox(17, 31));
                    return;
                }
                UiData.drawInBox(graphics, 21, 18, UiData.getFrameBox(17, 31));
            }
        }
    }

    static {
        MenuScreen.screenId = 0;
        // screenId 0 is the tabbed menu (kind 0), 1 the catalog (14), 2 the quest log (15), 3 the
        // shop (18), 4 the pet release screen (23) and 5 the skill shop (20).
        screenTypes = new short[] { 0, 14, 15, 18, 23, 20 };
        // Row 0 gives the six main-menu tabs their page actions. The other rows repeat their
        // screen kind, so update's cursor retargeting, which reads
        // pageActions[screenId][tabIndex], finds a value there for any tab index.
        pageActions = new byte[][] { { 1, 2, 6, 8, 9, 11 }, { 14, 14, 14 }, { 15, 15 }, { 18, 18, 18 }, { 23, 23, 23, 23 }, { 20 } };
        MenuScreen.hero = null;
        MenuScreen.spriteState = new short[2];
        // One locked flag per main-menu tab, six in all.
        MenuScreen.lockedTabs = new boolean[MenuScreen.pageActions[0].length];
        MenuScreen.items = null;
        // Filter codes for the four item categories. Index 0 is used on entering the page, and
        // index 1 for the equipment list.
        MenuScreen.itemFilters = new byte[] { 8, 1, 12, 9 };
        MenuScreen.pendingPetSelect = false;
        MenuScreen.confirmExit = false;
        MenuScreen.showQuestDetail = false;
        MenuScreen.shopItems = null;
        MenuScreen.quantity = 1;
        MenuScreen.cursorTarget = new short[2];
        MenuScreen.cursorPos = new short[2];
        MenuScreen.cursorStart = new short[2];
        // Four scrolling slots are available to each frame's drawing.
        MenuScreen.scrollOffsets = new short[4];
        MenuScreen.animateShortcuts = false;
    }
}
