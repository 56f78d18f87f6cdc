/*
 * Saves and restores game state through MIDP record stores, one record per slot. ARMS_ROL holds a
 * hero, ARMS_SEN the current scene with progress and sensor values, ARMS_PUB the global counters,
 * flags and last saved slot, and ARMS_CFG an empty record. save runs serialize into a byte buffer
 * and passes the bytes to writeRecord. load gets bytes from readRecord and hands them to
 * deserialize, which must read fields in exactly the order serialize wrote them. A loaded hero
 * goes into slots[slot - 1], while scene and global data go straight into GameCanvas, Progress,
 * Sensors and GlobalData, and refreshSlots reloads heroes to rebuild slotLabels.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import unnamed.GameData;
import unnamed.GameGraphics;
import unnamed.Hero;
import unnamed.Item;
import unnamed.ItemFactory;
import unnamed.PartyMember;
import unnamed.Pet;
import unnamed.Progress;
import unnamed.Sensors;
import unnamed.Skill;

/**
 * Slot numbers are 1-based record IDs in each store. The slots and slotLabels arrays use index
 * slot - 1, so slot is 1 or 2.
 */
public final class SaveManager
{
    /**
     * Slot that the next ARMS_PUB save copies into savedSlot.
     */
    public static byte selectedSlot;
    /**
     * Slot number last written to or read from ARMS_PUB.
     */
    public static byte savedSlot;
    /**
     * Per slot, the hero loaded from ARMS_ROL or stored by an ARMS_SEN save; null marks an empty
     * slot.
     */
    public static Hero[] slots;
    /**
     * Created by refreshSlots, so that must run before deleteSlot or an ARMS_SEN save, which both
     * index this array.
     */
    public static String[] slotLabels;
    /**
     * Becomes true once refreshSlots finds a hero or an ARMS_SEN save stores one; nothing in this
     * class sets it back to false.
     */
    public static boolean slotUsed;
    
    static {
        SaveManager.selectedSlot = 1;
        SaveManager.savedSlot = 1;
        SaveManager.slots = new Hero[2];
        SaveManager.slotLabels = null;
        SaveManager.slotUsed = false;
    }
    
    /**
     * Overwrites with a one-byte placeholder rather than deleting, so record IDs stay in place and
     * load later treats the slot as empty. A record the store does not hold yet is left as it is.
     * Errors are ignored.
     */
    public static void deleteSlot(final int slot) {
        try {
            // The label and cached hero are cleared before any store is touched, so the slot shows
            // as empty even if the record update then fails.
            SaveManager.slotLabels[slot - 1] = "\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!";
            SaveManager.slots[slot - 1] = null;
            RecordStore roleStore;
            // Opening with creation off throws for a store that does not exist; the catch absorbs
            // it, and for the role store that also skips the scene store.
            if ((roleStore = RecordStore.openRecordStore("ARMS_ROL", false)) != null && slot <= roleStore.getNumRecords()) {
                roleStore.setRecord(slot, new byte[] { 0 }, 0, 1);
            }
            roleStore.closeRecordStore();
            RecordStore sceneStore;
            if ((sceneStore = RecordStore.openRecordStore("ARMS_SEN", false)) != null && slot <= sceneStore.getNumRecords()) {
                sceneStore.setRecord(slot, new byte[] { 0 }, 0, 1);
            }
            sceneStore.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Writes the fields for the named store into the given stream and returns the buffer's bytes.
     * An unrecognised store name returns null, which makes the later write fail and save return
     * false.
     */
    private static byte[] serialize(final String storeName, final int slot, final ByteArrayOutputStream byteArrayOutputStream, final DataOutputStream dataOutputStream) throws IOException {
        byte[] byteArray;
        if (storeName.equals("ARMS_ROL")) {
            dataOutputStream.writeInt(GameCanvas.hero.playTime);
            // deserialize reads a short length ahead of each array these helpers write and sizes
            // the array from it.
            GameGraphics.writeShorts(dataOutputStream, GameCanvas.hero.attributes);
            GameGraphics.writeShorts(dataOutputStream, GameCanvas.hero.stats);
            GameGraphics.writeInts(dataOutputStream, GameCanvas.hero.equipSlots);
            for (byte b = 0; b < 2; ++b) {
                GameGraphics.writeInts(dataOutputStream, GameCanvas.hero.queueSlots[b]);
            }
            final Enumeration keys = GameCanvas.hero.bag.keys();
            // The count precedes the entries; load keys each item by its packedInfo, so two bag
            // items with equal packedInfo come back as one.
            dataOutputStream.writeInt(GameCanvas.hero.bag.size());
            while (keys.hasMoreElements()) {
                final Item item = (Item)GameCanvas.hero.bag.get(keys.nextElement());
                dataOutputStream.writeInt(item.packedInfo);
                dataOutputStream.writeShort(item.count);
                dataOutputStream.writeBoolean(item.equipped);
            }
            // Counts written as a byte come back signed, so skills, pets and effects must
            // each stay under 128.
            dataOutputStream.writeByte(GameCanvas.hero.skills.length);
            for (byte b = 0; b < GameCanvas.hero.skills.length; ++b) {
                ItemFactory.writeMember(GameCanvas.hero.skills[b], dataOutputStream);
            }
            dataOutputStream.writeByte(GameCanvas.hero.pets.length);
            for (byte b = 0; b < GameCanvas.hero.pets.length; ++b) {
                Pet.save(GameCanvas.hero.pets[b], dataOutputStream);
            }
            // A negative index survives the byte round trip and tells load that no pet is active.
            dataOutputStream.writeByte(GameCanvas.hero.activePetIndex);
            dataOutputStream.writeInt(GameCanvas.hero.money);
            GameGraphics.writeShorts(dataOutputStream, GameCanvas.hero.extraStats);
            // equipSlots is written a second time here and read a second time on load; the two must
            // stay paired.
            GameGraphics.writeInts(dataOutputStream, GameCanvas.hero.equipSlots);
            dataOutputStream.writeByte(GameCanvas.hero.effects.size());
            for (byte b = 0; b < GameCanvas.hero.effects.size(); ++b) {
                GameGraphics.writeShorts(dataOutputStream, ((Skill)GameCanvas.hero.effects.elementAt(b)).effectParams);
            }
            byteArray = byteArrayOutputStream.toByteArray();
        }
        else if (storeName.equals("ARMS_SEN")) {
            dataOutputStream.writeByte(GameCanvas.currentScene);
            // The count 127 is stored so load can loop on it; Progress.values must hold at least
            // that many entries.
            dataOutputStream.writeInt(127);
            for (int i = 0; i < 127; ++i) {
                dataOutputStream.writeShort(Progress.values[i]);
            }
            // The full length is written but null entries are skipped, and load skips nulls
            // without reading, so the same Sensors.entries must be null when the record is loaded.
            dataOutputStream.writeInt(Sensors.entries.length);
            for (int j = 0; j < Sensors.entries.length; ++j) {
                if (Sensors.entries[j] != null) {
                    dataOutputStream.writeShort(Sensors.entries[j].value);
                }
            }
            // The live hero is cached as this slot's hero and its label is rebuilt, so a slot menu
            // reflects the save without reloading ARMS_ROL.
            SaveManager.slots[slot - 1] = GameCanvas.hero;
            if (SaveManager.slots[slot - 1] == null) {
                SaveManager.slotLabels[slot - 1] = "\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!";
            }
            else {
                // As refreshSlots does for a slot it finds, so "continue" sees this save in the same run.
                SaveManager.slotUsed = true;
                SaveManager.slotLabels[slot - 1] = "\u804c\u4e1a\uff1a\u6218\u58eb \u7b49\u7ea7:" + SaveManager.slots[slot - 1].stats[12] + "&\u65f6\u95f4:" + GameGraphics.getTimeUnit((byte)2, SaveManager.slots[slot - 1].playTime) + "\u5c0f\u65f6" + GameGraphics.getTimeUnit((byte)1, SaveManager.slots[slot - 1].playTime) + "\u5206\u949f" + GameGraphics.getTimeUnit((byte)0, SaveManager.slots[slot - 1].playTime) + "\u79d2";
            }
            byteArray = byteArrayOutputStream.toByteArray();
        }
        else if (storeName.equals("ARMS_PUB")) {
            for (int k = 0; k < 4; ++k) {
                dataOutputStream.writeInt(GlobalData.counters[k]);
            }
            for (int l = 0; l < 21; ++l) {
                dataOutputStream.writeBoolean(GlobalData.flags[l]);
            }
            // savedSlot is updated before the record is written, so it changes even if the write
            // then fails.
            SaveManager.savedSlot = SaveManager.selectedSlot;
            dataOutputStream.writeByte(SaveManager.savedSlot);
            byteArray = byteArrayOutputStream.toByteArray();
        }
        else if (storeName.equals("ARMS_CFG")) {
            // Nothing is written, so the record is empty and load rejects it like a placeholder.
            byteArray = byteArrayOutputStream.toByteArray();
        }
        else {
            byteArray = null;
        }
        return byteArray;
    }
    
    /**
     * A short or malformed record ends in an exception that load catches; the method returns true
     * whenever it finishes.
     */
    private static boolean deserialize(final String storeName, final int slot, final DataInputStream dataInputStream) throws IOException {
        if (storeName.equals("ARMS_ROL")) {
            SaveManager.slots[slot - 1] = null;
            // A fresh Hero replaces the slot before reading, so a record that fails midway leaves
            // a partly filled hero here rather than the previous one.
            SaveManager.slots[slot - 1] = new Hero();
            SaveManager.slots[slot - 1].playTime = dataInputStream.readInt();
            SaveManager.slots[slot - 1].attributes = new short[dataInputStream.readShort()];
            GameGraphics.readShorts(dataInputStream, SaveManager.slots[slot - 1].attributes);
            SaveManager.slots[slot - 1].stats = new short[dataInputStream.readShort()];
            GameGraphics.readShorts(dataInputStream, SaveManager.slots[slot - 1].stats);
            SaveManager.slots[slot - 1].equipSlots = new int[dataInputStream.readShort()];
            GameGraphics.readInts(dataInputStream, SaveManager.slots[slot - 1].equipSlots);
            // The inner arrays created here are replaced below by arrays sized from the record;
            // only the outer length of 2 is kept.
            SaveManager.slots[slot - 1].queueSlots = new int[2][6];
            for (byte b = 0; b < 2; ++b) {
                SaveManager.slots[slot - 1].queueSlots[b] = new int[dataInputStream.readShort()];
                GameGraphics.readInts(dataInputStream, SaveManager.slots[slot - 1].queueSlots[b]);
            }
            final int itemCount = dataInputStream.readInt();
            for (int i = 0; i < itemCount; ++i) {
                Item item;
                (item = new Item()).packedInfo = dataInputStream.readInt();
                item.count = dataInputStream.readShort();
                item.equipped = dataInputStream.readBoolean();
                // Items whose packed field for the first mask is zero take their 12 attributes
                // from the GameData.baseAttributes row picked by the second mask, and arraycopy
                // gives each item its own array.
                if (item.getPacked(-268435456) == 0) {
                    item.attributes = new short[12];
                    System.arraycopy(GameData.baseAttributes[item.getPacked(267386880)], 0, item.attributes, 0, 12);
                }
                SaveManager.slots[slot - 1].bag.put(String.valueOf(item.packedInfo), item);
            }
            final byte skillCount = dataInputStream.readByte();
            SaveManager.slots[slot - 1].skills = new PartyMember[skillCount];
            for (int j = 0; j < skillCount; ++j) {
                SaveManager.slots[slot - 1].skills[j] = ItemFactory.readMember(dataInputStream);
            }
            final byte petCount = dataInputStream.readByte();
            SaveManager.slots[slot - 1].pets = new Pet[petCount];
            for (int k = 0; k < petCount; ++k) {
                SaveManager.slots[slot - 1].pets[k] = Pet.load(dataInputStream, SaveManager.slots[slot - 1]);
            }
            SaveManager.slots[slot - 1].activePetIndex = dataInputStream.readByte();
            // A negative index leaves activePet unset; an index at or beyond the pet count throws.
            if (SaveManager.slots[slot - 1].activePetIndex >= 0) {
                SaveManager.slots[slot - 1].activePet = SaveManager.slots[slot - 1].pets[SaveManager.slots[slot - 1].activePetIndex];
            }
            SaveManager.slots[slot - 1].money = dataInputStream.readInt();
            SaveManager.slots[slot - 1].extraStats = new short[dataInputStream.readShort()];
            GameGraphics.readShorts(dataInputStream, SaveManager.slots[slot - 1].extraStats);
            // This second equipSlots array replaces the one read earlier, so the later copy in the
            // record wins.
            SaveManager.slots[slot - 1].equipSlots = new int[dataInputStream.readShort()];
            GameGraphics.readInts(dataInputStream, SaveManager.slots[slot - 1].equipSlots);
            final byte effectCount = dataInputStream.readByte();
            for (byte b = 0; b < effectCount; ++b) {
                final Vector effects = SaveManager.slots[slot - 1].effects;
                final Hero owner = SaveManager.slots[slot - 1];
                Skill effect;
                (effect = new Skill()).effectParams = new short[dataInputStream.readShort()];
                effect.owner = owner;
                GameGraphics.readShorts(dataInputStream, effect.effectParams);
                // An effect whose fourth parameter is non-negative gets a two-entry poseState;
                // effectParams needs at least four entries here.
                if (effect.effectParams[3] >= 0) {
                    effect.poseState = new short[2];
                }
                effects.addElement(effect);
            }
        }
        else if (storeName.equals("ARMS_SEN")) {
            // Scene data goes straight into the running game rather than into a slot, so loading
            // ARMS_SEN changes the current scene and progress at once.
            GameCanvas.currentScene = dataInputStream.readByte();
            final int progressCount = dataInputStream.readInt();
            for (int i = 0; i < progressCount; ++i) {
                Progress.values[i] = dataInputStream.readShort();
            }
            final int sensorCount = dataInputStream.readInt();
            for (int i = 0; i < sensorCount; ++i) {
                if (Sensors.entries[i] != null) {
                    Sensors.entries[i].value = dataInputStream.readShort();
                }
            }
        }
        else if (storeName.equals("ARMS_PUB")) {
            for (int i = 0; i < 4; ++i) {
                GlobalData.counters[i] = dataInputStream.readInt();
            }
            for (int i = 0; i < 21; ++i) {
                GlobalData.flags[i] = dataInputStream.readBoolean();
            }
            SaveManager.savedSlot = dataInputStream.readByte();
        }
        return true;
    }
    
    /**
     * The slot is 1-based. Any exception is printed and reported as false, as is a record that
     * could not be written.
     */
    public static boolean save(final String storeName, final int slot) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // serialize runs before the store is opened, so a failure while building the bytes
            // leaves the stored record unchanged.
            final byte[] payload = serialize(storeName, slot, byteArrayOutputStream, new DataOutputStream(byteArrayOutputStream));
            final boolean written = writeRecord(storeName, slot, payload);
            byteArrayOutputStream.close();
            return written;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Returns true once the record has been read into game state. It returns false, without
     * touching state, for a missing record or one of at most one byte, and false after printing
     * any exception.
     */
    public static boolean load(final String storeName, final int slot) {
        try {
            final byte[] record = readRecord(storeName, slot);
            // Placeholders from deleteSlot and writeRecord are one byte, so this check detects an
            // empty slot; for example, after deleteSlot(2), load("ARMS_ROL", 2) returns false.
            if (record == null || record.length <= 1) {
                return false;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
            deserialize(storeName, slot, dataInputStream);
            dataInputStream.close();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Opens or creates the store, pads it to at least slot records and overwrites record slot.
     * This relies on record IDs equaling positions 1 to n, which holds while records are only
     * added, as deleteSlot's overwriting keeps true. For an empty store and slot 2, one-byte
     * records with IDs 1 and 2 are added, then record 2 is overwritten.
     */
    private static boolean writeRecord(final String storeName, final int slot, final byte[] data) {
        RecordStore recordStore = null;
        try {
            if ((recordStore = RecordStore.openRecordStore(storeName, true)) == null) {
                return false;
            }
            // pad the store with placeholder records until the slot exists
            while (recordStore.getNumRecords() < slot) {
                recordStore.addRecord(new byte[] { 0 }, 0, 1);
            }
            recordStore.setRecord(slot, data, 0, data.length);
            recordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            // If opening failed, recordStore is still null and the close attempt throws, which the
            // inner catch absorbs.
            ex.printStackTrace();
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception closeEx) {}
            return false;
        }
    }
    
    /**
     * Opening with creation on means reading a store that does not exist creates it empty; a slot
     * past the record count gives null, as does any exception.
     */
    private static byte[] readRecord(final String storeName, final int slot) {
        try {
            RecordStore recordStore;
            if ((recordStore = RecordStore.openRecordStore(storeName, true)) == null) {
                return null;
            }
            if (recordStore.getNumRecords() < slot) {
                recordStore.closeRecordStore();
                return null;
            }
            final byte[] record = recordStore.getRecord(slot);
            recordStore.closeRecordStore();
            return record;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * ARMS_PUB is read from record 1 first so GlobalData and savedSlot match storage before the
     * slots are listed.
     */
    public static final void refreshSlots() {
        load("ARMS_PUB", 1);
        if (SaveManager.slotLabels == null) {
            SaveManager.slotLabels = new String[2];
        }
        for (int i = 0; i < 2; ++i) {
            // A missing or placeholder record makes load return without clearing the slot, so a
            // hero cached earlier in the run keeps its label.
            load("ARMS_ROL", i + 1);
            if (SaveManager.slots[i] == null) {
                SaveManager.slotLabels[i] = "\u5b58\u6863\u5c1a\u672a\u4f7f\u7528!";
            }
            else {
                SaveManager.slotUsed = true;
                // The label combines stats[12] with playTime split by getTimeUnit into three
                // parts, using codes 2, 1 and 0 in that order.
                SaveManager.slotLabels[i] = "\u804c\u4e1a:\u6218\u58eb \u7b49\u7ea7:" + SaveManager.slots[i].stats[12] + "&\u65f6\u95f4:" + GameGraphics.getTimeUnit((byte)2, SaveManager.slots[i].playTime) + "\u5c0f\u65f6" + GameGraphics.getTimeUnit((byte)1, SaveManager.slots[i].playTime) + "\u5206\u949f" + GameGraphics.getTimeUnit((byte)0, SaveManager.slots[i].playTime) + "\u79d2";
            }
        }
    }
}
