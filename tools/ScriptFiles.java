/*
 * Builds the two scene script files by appending opcode words to Script objects, while each Scene
 * collects the texts (with their sign triples) and the choice lists whose list indices those
 * opcodes carry. Jumps to labels are first emitted as placeholder words and patched to code
 * positions by Scene.fix, so for each scene every op and label must be added, then fix called,
 * then write. Text and choice indices restart at 0 in each Scene, because each scene method builds
 * a new one.
 */
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the scene scripts /bin/script<N>.bin read by unnamed.ScriptData (layout and commands: see
 * ScriptData).
 */
public class ScriptFiles {
    // Opcodes of unnamed.ScriptData.
    static final int END = 0, DIALOG = 1, CHOICE = 2, IFCHOICE = 3, GOTO = 4, CAMERA = 5, SCENE = 6, MESSAGE = 7,
            MUSIC = 8, STOPMUSIC = 9, TILE = 10, CREATE = 11, EFFECT = 12, TIP = 13, FOCUS = 14, AMBIENT = 15,
            MOVE = 16, WAITMOVE = 17, MENU = 18, QUEST = 19, IFQUEST = 20, MONEY = 21, ITEM = 22, ENDGAME = 23,
            WAIT = 24, HINT = 25, NEXT = 26;
    // Script kinds and triggers.
    static final int PER_SCENE = 2, REPEAT = 3;
    static final int TALK = 0, TOUCH = 1, AUTO = 2;
    // Actor ids: -1 is the actor whose script runs, 0 the hero.
    static final int SELF = -1, HERO = 0;

    // Ids of the scene records (scenes.bin, MakeData.writeScenes) and places, in px unless noted.
    static final int S0_NPC_X = 200, S0_NPC_Y = 200;       // scene 0: NPC, record 2, script 0
    static final int S0_HINT = 7;                          // scene 0: the type-104 hint record
    static final int S0_PICKUP = 9;                        // scene 0: item pickup record, copied by CREATE
    static final int S0_DOOR_X = 472, S0_DOOR_Y = 240;     // scene 0: east door, record 8, script 1 (camera target)
    static final int S0_ARRIVE_X = 424, S0_ARRIVE_Y = 232; // scene 0: hero place when coming back from scene 1
    static final int S1_ARRIVE_X = 56, S1_ARRIVE_Y = 152;  // scene 1: hero place when coming from scene 0
    static final int TILE_LAYER = 0, TILE_X = 11, TILE_Y = 12, TILE_VALUE = 1; // cells; path tile beside the NPC
    static final int SHOP = 0, SKILL_SHOP = 0;
    static final int GIFT_TYPE = 1, GIFT_ID = 0;           // consumable 0
    static final int QUEST0 = 0, QUEST0_MONEY = 100, QUEST0_ITEM = 0, QUEST0_ITEMS = 2; // as unnamed.Quest.all[0]
    // Directions: 0 left, 1 right, 2 up, 3 down.

    public static void write(String binDir) {
        // An IOException is rethrown unchecked, so callers need not declare it; if scene0 fails,
        // scene1 is never written.
        try {
            scene0(binDir);
            scene1(binDir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Scripts are written in the order they are created here (0, 1, 2), not sorted by number.
     */
    private static void scene0(String binDir) throws IOException {
        Scene s = new Scene();
        // Script 0: the NPC.
        Script t = s.script(0, REPEAT, TALK, 40);
        t.op(DIALOG, 0, SELF, s.text("Hello, traveller!"));
        t.op(DIALOG, 1, HERO, s.text("Who are you? This village looks quiet."));
        t.op(DIALOG, 2, SELF, s.text("I am the elder.|Monsters came from the {c3}east road{/c}. They took our path, "
                + "our fields and our sleep. Many left the village, and those who stayed fear the night."));
        t.op(DIALOG, 3, SELF, s.text("The wind grows cold..."));
        t.op(DIALOG, 4, SELF, s.text("A quest is offered"));
        // This is the scene's first choice, so it gets index 0, which the literal 0 on the next
        // line relies on; adding a choice before it would point IFCHOICE at the wrong list.
        t.op(CHOICE, s.choice("Will you help us?", "Yes", "No"));
        // Answers count from 0 after the title, so 1 is "No".
        t.ifChoice(0, 1, "no");
        t.op(CAMERA, S0_DOOR_X, S0_DOOR_Y, 8);
        t.op(DIALOG, 1, SELF, s.text("Beyond this door lies the east road."));
        t.op(CAMERA, -1, -1, 8);
        t.op(MUSIC, 1);
        t.op(MOVE, HERO, S0_NPC_X, S0_NPC_Y + 32, 2);
        t.op(WAITMOVE);
        t.op(EFFECT, 0, 6, 2);
        t.op(ITEM, GIFT_TYPE, GIFT_ID, 1);
        t.op(MONEY, 100);
        t.op(QUEST, QUEST0, 1, s.text("Clear the Path"));
        t.op(CREATE, S0_PICKUP, S0_NPC_X + 24, S0_NPC_Y + 8);
        t.op(TILE, TILE_LAYER, TILE_X, TILE_Y, TILE_VALUE);
        t.op(MESSAGE, s.text("the elder's blessing"), 4);
        t.op(MUSIC, 0);
        // "again" is defined further down; this forward reference works only because fix runs
        // after the whole script is built.
        t.next("again");
        t.label("shop");
        t.op(DIALOG, 0, SELF, s.text("Take a look at my goods."));
        t.op(MENU, 3, SHOP);
        t.op(END);
        t.label("no");
        t.op(DIALOG, 0, SELF, s.text("Come back when you are ready."));
        t.op(END);
        t.label("again");
        t.op(DIALOG, 0, SELF, s.text("Welcome back!"));
        // Labels may lie before the jump as well; "shop" is resolved to an earlier position.
        t.go("shop");
        // Script 1: the door to scene 1.
        t = s.script(1, REPEAT, TOUCH, 16);
        t.op(AMBIENT, 0, 0);
        t.op(AMBIENT, 1, 0);
        t.op(SCENE, 1, S1_ARRIVE_X, S1_ARRIVE_Y, 1);
        // Script 2: on each scene entry the ambient effects; the hint bar only the first time.
        t = s.script(2, PER_SCENE, AUTO, 0);
        // Each Script has its own label map, so this "again" does not clash with the one in script
        // 0.
        t.next("again");
        t.op(HINT, S0_HINT);
        t.label("again");
        t.op(AMBIENT, 0, 1);
        t.op(AMBIENT, 1, 1);
        t.op(FOCUS, HERO);
        t.op(END);
        // Without fix, every jump would be written with its placeholder 0; a label used but never
        // defined throws here instead.
        s.fix();
        s.write(binDir + "/script0.bin");
    }

    private static void scene1(String binDir) throws IOException {
        Scene s = new Scene();
        // Script 10: the door back to scene 0.
        Script t = s.script(10, REPEAT, TOUCH, 16);
        t.op(SCENE, 0, S0_ARRIVE_X, S0_ARRIVE_Y, 0);
        // Script 11: the camp keeper: skill shop, catalog, pet release, handing in the quest.
        t = s.script(11, REPEAT, TALK, 40);
        t.op(DIALOG, 0, SELF, s.text("What do you need?"));
        // This is scene 1's first choice (index 0) and the one at 238 gets 1; passing c keeps each
        // IFCHOICE tied to the right list.
        int c = s.choice("Camp keeper", "Skill shop", "Catalog", "Pet release", "Hand in quest", "Nothing");
        t.op(CHOICE, c);
        t.ifChoice(c, 0, "skills");
        t.ifChoice(c, 1, "catalog");
        t.ifChoice(c, 2, "pets");
        t.ifChoice(c, 3, "quest");
        // Reached when none of the four checks matches, such as answer 4, "Nothing".
        t.op(END);
        t.label("skills");
        t.op(MENU, 5, SKILL_SHOP);
        t.op(END);
        t.label("catalog");
        t.op(MENU, 1, 0);
        t.op(END);
        t.label("pets");
        t.op(MENU, 4, 0);
        t.op(END);
        t.label("quest");
        // Either quest step, 1 or 99, leads to the same hand-in code.
        t.ifQuest(QUEST0, 1, "handin");
        t.ifQuest(QUEST0, 99, "handin");
        t.op(DIALOG, 1, SELF, s.text("You have nothing to hand in."));
        t.op(END);
        t.label("handin");
        // The text is stored once and its index is shared by both QUEST ops below.
        int name = s.text("Clear the Path");
        t.op(QUEST, QUEST0, 99, name);
        t.op(DIALOG, 1, SELF, s.text("The path is clear. Thank you!"));
        t.op(QUEST, QUEST0, 100, name);
        t.op(MONEY, QUEST0_MONEY);
        t.op(ITEM, 1, QUEST0_ITEM, QUEST0_ITEMS);
        t.op(END);
        // Script 12: the ending.
        t = s.script(12, REPEAT, TALK, 40);
        t.op(DIALOG, 3, SELF, s.text("The journey ends here."));
        c = s.choice("End the journey?", "Yes", "Not yet");
        t.op(CHOICE, c);
        t.ifChoice(c, 1, "stay");
        t.op(EFFECT, 2, 17, 1);
        t.op(WAIT, 20);
        t.op(STOPMUSIC);
        t.op(TIP, 10);
        t.op(ENDGAME);
        t.label("stay");
        t.op(DIALOG, 4, SELF, s.text("Rest a while"));
        t.op(END);
        s.fix();
        s.write(binDir + "/script1.bin");
    }

    /** One scene file: its scripts, texts with signs and choices. */
    static class Scene {
        List<Script> scripts = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        List<short[]> signs = new ArrayList<>();
        List<String[]> choices = new ArrayList<>();

        /**
         * The head is kept as number, kind, trigger, range and written as short, byte, byte,
         * short, so kind and trigger must fit a byte.
         */
        Script script(int number, int kind, int trigger, int range) {
            Script t = new Script();
            t.head = new int[] {number, kind, trigger, range};
            scripts.add(t);
            return t;
        }

        /**
         * Markup: '|' a line break, {cN} palette colour N, {/c} the normal colour. Signs are kept as
         * triples of position, kind, argument.
         */
        int text(String markup) {
            // A '{' that does not start "{c" or "{/c}" is copied as plain text; a "{c" with no
            // closing '}' makes indexOf return -1 and substring throw.
            StringBuilder sb = new StringBuilder();
            List<Short> sg = new ArrayList<>();
            for (int i = 0; i < markup.length(); i++) {
                char ch = markup.charAt(i);
                if (ch == '|') {
                    sg.add((short) sb.length()); sg.add((short) 0); sg.add((short) 0);
                } else if (markup.startsWith("{/c}", i)) {
                    sg.add((short) sb.length()); sg.add((short) 3); sg.add((short) 0);
                    // Together with the loop's i++, this skips all four characters of "{/c}".
                    i += 3;
                } else if (markup.startsWith("{c", i)) {
                    int end = markup.indexOf('}', i);
                    sg.add((short) sb.length()); sg.add((short) 2); sg.add(Short.parseShort(markup.substring(i + 2, end)));
                    // The loop's i++ then steps past the '}'.
                    i = end;
                } else {
                    sb.append(ch);
                }
            }
            short[] a = new short[sg.size()];
            for (int i = 0; i < a.length; i++) {
                a[i] = sg.get(i);
            }
            texts.add(sb.toString());
            signs.add(a);
            // Each call adds a new entry, even for a string already stored.
            return texts.size() - 1;
        }

        int choice(String... titleAndItems) {
            choices.add(titleAndItems);
            return choices.size() - 1;
        }

        void fix() {
            for (Script t : scripts) {
                t.resolve();
            }
        }

        void write(String path) throws IOException {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
            // Layout: script count, then each head and its code; text count, then each text with
            // its signs; choice count, then each title with its items.
            out.writeShort(scripts.size());
            for (Script t : scripts) {
                out.writeShort(t.head[0]);
                out.writeByte(t.head[1]);
                out.writeByte(t.head[2]);
                out.writeShort(t.head[3]);
                // This counts shorts, not ops: an op with three arguments adds four.
                out.writeShort(t.code.size());
                for (int v : t.code) {
                    out.writeShort(v);
                }
            }
            out.writeShort(texts.size());
            for (int i = 0; i < texts.size(); i++) {
                // writeUTF writes a 2-byte length and then modified UTF-8, so a text longer than
                // 65535 encoded bytes throws.
                out.writeUTF(texts.get(i));
                out.writeShort(signs.get(i).length);
                for (short v : signs.get(i)) {
                    out.writeShort(v);
                }
            }
            out.writeShort(choices.size());
            for (String[] c : choices) {
                out.writeUTF(c[0]);
                // The item count is one byte and excludes the title.
                out.writeByte(c.length - 1);
                for (int i = 1; i < c.length; i++) {
                    out.writeUTF(c[i]);
                }
            }
            out.close();
        }
    }

    /** One script: code as shorts, labels resolved to code positions. */
    static class Script {
        int[] head;
        List<Integer> code = new ArrayList<>();
        /**
         * Using a label name twice overwrites the first position, so jumps go to the last one
         * defined.
         */
        Map<String, Integer> labels = new HashMap<>();
        /**
         * Maps the code index of each placeholder word to the label it jumps to.
         */
        Map<Integer, String> refs = new HashMap<>();

        void op(int... words) {
            for (int w : words) {
                code.add(w);
            }
        }

        void label(String name) {
            // The label marks the index of the next word to be emitted, so it points at the op
            // that follows it.
            labels.put(name, code.size());
        }

        private void ref(String name) {
            refs.put(code.size(), name);
            // The word 0 holds the slot until resolve writes the label's position into it.
            code.add(0);
        }

        void go(String name) {
            op(GOTO);
            ref(name);
        }

        void ifChoice(int choice, int answer, String name) {
            op(IFCHOICE, choice, answer);
            ref(name);
        }

        void ifQuest(int quest, int step, String name) {
            op(IFQUEST, quest, step);
            ref(name);
        }

        void next(String name) {
            op(NEXT);
            ref(name);
        }

        /**
         * Targets are word indices into code, not byte offsets in the file.
         */
        void resolve() {
            for (Map.Entry<Integer, String> e : refs.entrySet()) {
                Integer at = labels.get(e.getValue());
                if (at == null) {
                    throw new IllegalStateException("no label " + e.getValue());
                }
                code.set(e.getKey(), at);
            }
        }
    }
}
