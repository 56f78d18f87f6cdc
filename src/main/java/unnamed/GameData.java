package unnamed;

/**
 * The game's fixed tables, filled by init() (GameCanvas constructor).
 *
 * Id spaces:
 * - creature template (ActorBase.stats[13]): 0 hero, 1 enemy, 2 pet (pet type 0), 3 AI enemy.
 *   templates, statTable, typeTable, typeNames, creatureNames, creatureTags use it.
 * - item type 0 = equipment: itemStats, baseAttributes, itemNames, itemIconIds, goodsTable,
 *   goodsTypeNames, equipAffects, weaponTemplates, itemLists.
 * - item type 1 = consumables: consumableNames, consumableIconIds, consumableTable,
 *   consumableTypeNames, itemAffects, itemEffects, consumableShopLists.
 * - skill (PartyMember.stats[1]): memberInfo, memberText, memberGrowth, memberFrames, skillEffects,
 *   skillIcons, skillTexts, skillShopLists.
 * - effect template 0..35 (ActorBase.addEffect, Skill): effectTable, effectDisplay, effectKinds.
 */
public final class GameData {

    public static final byte EFFECT_COUNT = 36;

    /** [creature] element types (HUD icon 15 + type when one); empty for none. */
    public static short[][] templates;
    /** [creature][stat 0..11][a, b, c, d]: stat = (a*l^3 + b*l^2 + c*l + d) / 100, l = level - 1. */
    public static short[][][] statTable;
    /** [effect] {animation id or -1, 0, 1 = may fire on hit, -1 = never runs out}. */
    public static short[][] effectTable;
    /** [0] {0, 0, 0, skill id, level, skill id, level, skill id, level, skill id, level}: hero's skills 4..7. */
    public static short[][] startParty;

    /** [equipment] the 12 stat bonuses (same values as itemStats; SaveManager rebuilds from it). */
    public static short[][] baseAttributes;
    /** [equipment] the 12 stat bonuses, copied into Item.attributes. */
    public static short[][] itemStats;
    /** [equipment] {name, "", tag}. */
    public static String[][] itemNames;
    /** [equipment] {icon id}. */
    public static short[][] itemIconIds;
    /** [effect] {0, 0, 1 = a skill frame naming it adds it on hit}. */
    public static short[][] effectKinds;
    /** Rows 0..1: equipment ids sold by shop 0..1; rows 2..4: catalog tabs 0..2 (keys of d1.bin tables). */
    public static short[][] itemLists;
    /** [consumable] 12 stat changes on use (0 HP, 2 MP). */
    public static short[][] itemAffects;
    /** [consumable] (effect, value) pairs; a negative value removes that effect on use. */
    public static short[][] itemEffects;
    /** [equipment] {0, price, 0, detail type (0 weapon, 1 armour)}. */
    public static short[][] goodsTable;
    /** [equipment] {kind, text}. */
    public static String[][] goodsTypeNames;
    /** [consumable] {0, price, 0, detail type (0 usable, 1 quest item, 4 material)}. */
    public static short[][] consumableTable;
    /** Rows 0..1: consumable ids sold by shop 0..1. */
    public static short[][] consumableShopLists;
    /** [equipment] 12 stat changes (read only by Hero.useItem for type 0, which never happens). */
    public static short[][] equipAffects;
    /** [consumable] {kind, text}. */
    public static String[][] consumableTypeNames;
    /** [equipment] element types of a weapon in slot 0 (Hero.getTemplate); empty for none. */
    public static short[][] weaponTemplates;
    /** Names of stats 0..11 (Item.describe). */
    public static String[] attrNames;
    /** Names of stats 0..11 (item bonuses in the item menu). */
    public static String[] statNames;
    /** [effect] {1 = drawn, icon id, 0, duration / 16 ticks (negative: none)}. */
    public static short[][] effectDisplay;
    /** [skill] {0, 0, 0, 0, animation id played on cast (0 none)}. */
    public static short[][] skillEffects;
    /** [skill] {icon id}. */
    public static short[][] skillIcons;
    /** [skill] {name, description} (skill shop). */
    public static String[][] skillTexts;
    /** [shop] skill ids a pet can learn there. */
    public static short[][] skillShopLists;
    /** [skill] {icon id, category (0 attack, 1 self, 2 passive), 0, 0, 0, 0, price, 0, cooldown ticks}. */
    public static short[][] memberInfo;
    /** [skill] {level label, name, animation segment ("" none), description}. */
    public static String[][] memberText;
    /** [skill] {0, 0, 0, 0, per level: MP, stamina, power, exp; base: MP, stamina, power, exp}. */
    public static short[][] memberGrowth;
    /** [skill] (effect, 0) pairs the skill applies. */
    public static short[][] memberFrames;
    /** [consumable] {name, "", tag}; tag "petN" hatches pet type N. */
    public static String[][] consumableNames;
    /** [consumable] {icon id}. */
    public static short[][] consumableIconIds;
    /** [creature] {0, 0, 0, then at 3, 5, 7, 9, 11, 13 the skill ids a new pet may roll (-1 none)}. */
    public static short[][] typeTable;
    /** [creature] {name over a pet}. */
    public static String[][] typeNames;
    /** [creature] {name}. */
    public static String[][] creatureNames;
    /** [creature] indices into tagNames. */
    public static short[][] creatureTags;
    public static String[] tagNames;

    public static void init() {
        templates = new short[][] { {}, {}, {}, {} };
        statTable = new short[][][] {
            // hero: HP 100 + 25/level, MP 50 + 15/level, exp to next 100 + 50/level
            { { 0, 0, 2500, 10000 }, { 0, 0, 2500, 10000 }, { 0, 0, 1500, 5000 }, { 0, 0, 1500, 5000 },
              { 0, 0, 300, 2000 }, { 0, 0, 200, 1000 }, { 0, 0, 200, 1500 }, { 0, 0, 200, 1000 },
              { 0, 0, 0, 500 }, { 0, 0, 0, 1000 }, { 0, 0, 0, 9000 }, { 0, 100, 5000, 10000 } },
            // enemy; stat 11 is its exp reward
            { { 0, 0, 1000, 6000 }, { 0, 0, 1000, 6000 }, { 0, 0, 0, 1000 }, { 0, 0, 0, 1000 },
              { 0, 0, 200, 1500 }, { 0, 0, 100, 500 }, { 0, 0, 100, 1000 }, { 0, 0, 100, 500 },
              { 0, 0, 0, 0 }, { 0, 0, 0, 500 }, { 0, 0, 0, 8000 }, { 0, 0, 500, 2000 } },
            // pet; stat 11 is exp to next level
            { { 0, 0, 1500, 8000 }, { 0, 0, 1500, 8000 }, { 0, 0, 500, 3000 }, { 0, 0, 500, 3000 },
              { 0, 0, 200, 1200 }, { 0, 0, 100, 800 }, { 0, 0, 100, 800 }, { 0, 0, 100, 800 },
              { 0, 0, 0, 500 }, { 0, 0, 0, 1000 }, { 0, 0, 0, 9000 }, { 0, 0, 3000, 5000 } },
            // AI enemy
            { { 0, 0, 1500, 12000 }, { 0, 0, 1500, 12000 }, { 0, 0, 500, 3000 }, { 0, 0, 500, 3000 },
              { 0, 0, 300, 2000 }, { 0, 0, 150, 800 }, { 0, 0, 150, 1200 }, { 0, 0, 100, 800 },
              { 0, 0, 0, 500 }, { 0, 0, 0, 1000 }, { 0, 0, 0, 8500 }, { 0, 0, 800, 4000 } },
        };

        effectTable = new short[EFFECT_COUNT][];
        effectDisplay = new short[EFFECT_COUNT][];
        effectKinds = new short[EFFECT_COUNT][];
        for (int i = 0; i < EFFECT_COUNT; i++) {
            effectTable[i] = new short[] { -1, 0, 0, 0 };
            effectDisplay[i] = new short[] { 0, 31, 0, 10 };
            effectKinds[i] = new short[] { 0, 0, 0 };
        }

        // hero skills 4..7 at level 1
        startParty = new short[][] { { 0, 0, 0, 4, 1, 5, 1, 6, 1, 7, 1 } };

        // equipment: 0 Wood Sword, 1 Cloth Armour, 2 Iron Sword, 3 Iron Armour
        itemStats = new short[][] {
            { 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 5, 0 },
            { 0, 30, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0 },
        };
        itemNames = new String[][] {
            { "Wood Sword", "", "" }, { "Cloth Armour", "", "" },
            { "Iron Sword", "", "" }, { "Iron Armour", "", "" },
        };
        itemIconIds = new short[][] { { 0 }, { 1 }, { 2 }, { 3 } };
        goodsTable = new short[][] { { 0, 30, 0, 0 }, { 0, 30, 0, 1 }, { 0, 120, 0, 0 }, { 0, 120, 0, 1 } };
        goodsTypeNames = new String[][] {
            { "Weapon", "A light sword." }, { "Armour", "Plain cloth armour." },
            { "Weapon", "A sharp iron sword." }, { "Armour", "Heavy iron armour." },
        };
        equipAffects = new short[4][12];
        weaponTemplates = new short[][] { {}, {}, {}, {} };
        // ids 4..49: the starting gear a new game puts on (Hero.grantStartingGear: 49, 9, 19, 29)
        itemStats = grow(itemStats, new short[] { 0, 20, 0, 10, 2, 2, 0, 0, 0, 0, 0, 0 });
        baseAttributes = itemStats;
        itemNames = grow(itemNames, new String[] { "Starter Gear", "", "" });
        itemIconIds = grow(itemIconIds, new short[] { 1 });
        goodsTable = grow(goodsTable, new short[] { 0, 10, 0, 1 });
        goodsTypeNames = grow(goodsTypeNames, new String[] { "Gear", "Given at the start." });
        equipAffects = grow(equipAffects, new short[12]);
        weaponTemplates = grow(weaponTemplates, new short[0]);

        // consumables: 0..3 HP potions, 4..7 MP potions (auto-refill tries these ids),
        // 8 Pet Egg, 9 Old Letter (quest item), 10 Iron Ore (material)
        consumableNames = new String[][] {
            { "Red Potion", "", "" }, { "Big Red Potion", "", "" }, { "Red Elixir", "", "" }, { "Full Red Elixir", "", "" },
            { "Blue Potion", "", "" }, { "Big Blue Potion", "", "" }, { "Blue Elixir", "", "" }, { "Full Blue Elixir", "", "" },
            { "Pet Egg", "", "pet0" }, { "Old Letter", "", "" }, { "Iron Ore", "", "" },
        };
        consumableIconIds = new short[][] { { 10 }, { 10 }, { 10 }, { 10 }, { 11 }, { 11 }, { 11 }, { 11 }, { 12 }, { 13 }, { 14 } };
        consumableTable = new short[][] {
            { 0, 20, 0, 0 }, { 0, 50, 0, 0 }, { 0, 90, 0, 0 }, { 0, 150, 0, 0 },
            { 0, 20, 0, 0 }, { 0, 50, 0, 0 }, { 0, 90, 0, 0 }, { 0, 150, 0, 0 },
            { 0, 200, 0, 0 }, { 0, 0, 0, 1 }, { 0, 10, 0, 4 },
        };
        consumableTypeNames = new String[][] {
            { "Potion", "Restores 100 HP." }, { "Potion", "Restores 300 HP." },
            { "Potion", "Restores 600 HP." }, { "Potion", "Restores 999 HP." },
            { "Potion", "Restores 50 MP." }, { "Potion", "Restores 150 MP." },
            { "Potion", "Restores 300 MP." }, { "Potion", "Restores 600 MP." },
            { "Egg", "Hatches a pet." }, { "Quest", "A letter for the east camp." },
            { "Material", "Used to make iron gear." },
        };
        itemAffects = new short[][] {
            { 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 600, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 999, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 150, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 600, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            new short[12], new short[12], new short[12],
        };
        itemEffects = new short[][] { {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {} };

        itemLists = new short[][] { { 0, 1 }, { 2, 3 }, { 2 }, { 3 }, { 2, 3 } };
        consumableShopLists = new short[][] { { 0, 4, 8 }, { 0, 1, 4, 5, 10 } };

        attrNames = new String[] { "HP", "Max HP", "MP", "Max MP", "Attack", "Defence",
            "Magic", "Resist", "Critical", "Dodge", "Hit", "Exp" };
        statNames = attrNames;

        // skills: 0 Heal, 1 Focus, 2 Toughness (passive), 3 Rage (needs full stamina),
        // 4..7 hero attacks, 8..10 pet skills
        memberInfo = new short[][] {
            { 20, 1, 0, 0, 0, 0, 100, 0, 60 },
            { 21, 1, 0, 0, 0, 0, 100, 0, 60 },
            { 22, 2, 0, 0, 0, 0, 100, 0, 0 },
            { 23, 1, 0, 0, 0, 0, 100, 0, 40 },
            { 24, 0, 0, 0, 0, 0, 100, 0, 20 },
            { 25, 0, 0, 0, 0, 0, 100, 0, 30 },
            { 26, 0, 0, 0, 0, 0, 100, 0, 40 },
            { 27, 0, 0, 0, 0, 0, 100, 0, 50 },
            { 28, 0, 0, 0, 0, 0, 50, 0, 30 },
            { 29, 1, 0, 0, 0, 0, 80, 0, 60 },
            { 30, 2, 0, 0, 0, 0, 120, 0, 0 },
        };
        memberText = new String[][] {
            { "Heal Lv", "Heal", "0", "Restores part of your HP." },
            { "Focus Lv", "Focus", "0", "Restores part of your MP." },
            { "Toughness Lv", "Toughness", "", "A passive skill." },
            { "Rage Lv", "Rage", "", "A strong blow; needs full stamina." },
            { "Slash Lv", "Slash", "0", "A quick cut." },
            { "Whirl Lv", "Whirl", "1", "A spinning cut." },
            { "Pierce Lv", "Pierce", "2", "A deep thrust." },
            { "Smash Lv", "Smash", "3", "A heavy blow." },
            { "Bite Lv", "Bite", "", "The pet bites." },
            { "Howl Lv", "Howl", "", "The pet howls." },
            { "Guard Lv", "Guard", "", "The pet guards you." },
        };
        memberGrowth = new short[][] {
            { 0, 0, 0, 0, 1, 0, 5, 5, 10, 0, 30, 10 },
            { 0, 0, 0, 0, 0, 10, 5, 5, 0, 100, 20, 10 },
            { 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 10 },
            { 0, 0, 0, 0, 0, 0, 10, 5, 0, 0, 150, 10 },
            { 0, 0, 0, 0, 1, 0, 10, 5, 5, 0, 150, 10 },
            { 0, 0, 0, 0, 1, 0, 10, 5, 8, 0, 180, 10 },
            { 0, 0, 0, 0, 1, 0, 10, 5, 10, 0, 200, 10 },
            { 0, 0, 0, 0, 2, 0, 10, 5, 15, 0, 250, 10 },
            { 0, 0, 0, 0, 0, 0, 10, 5, 0, 0, 120, 10 },
            { 0, 0, 0, 0, 0, 0, 5, 5, 0, 0, 20, 10 },
            { 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 10 },
        };
        memberFrames = new short[][] { {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {} };
        skillEffects = new short[11][5];
        skillIcons = new short[][] { { 20 }, { 21 }, { 22 }, { 23 }, { 24 }, { 25 }, { 26 }, { 27 }, { 28 }, { 29 }, { 30 } };
        skillTexts = new String[memberText.length][];
        for (int i = 0; i < memberText.length; i++) {
            skillTexts[i] = new String[] { memberText[i][1], memberText[i][3] };
        }
        skillShopLists = new short[][] { { 9, 10 }, { 8, 9, 10 } };

        typeTable = new short[][] {
            { 0, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0 },
            { 0, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0 },
            { 0, 0, 0, 8, 0, 9, 0, 10, 0, 8, 0, -1, 0, -1, 0 },
            { 0, 0, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0, -1, 0 },
        };
        typeNames = new String[][] { { "Hero" }, { "Slime" }, { "Puppy" }, { "Bandit" } };
        creatureNames = typeNames;
        tagNames = new String[] { "Beast", "Melee", "Smart" };
        creatureTags = new short[][] { {}, { 0, 1 }, { 0 }, { 1, 2 } };
    }

    /** The table grown to 50 rows; the new rows share row. */
    private static short[][] grow(short[][] table, short[] row) {
        short[][] t = new short[50][];
        for (int i = 0; i < 50; i++) {
            t[i] = i < table.length ? table[i] : row;
        }
        return t;
    }

    private static String[][] grow(String[][] table, String[] row) {
        String[][] t = new String[50][];
        for (int i = 0; i < 50; i++) {
            t[i] = i < table.length ? table[i] : row;
        }
        return t;
    }
}
