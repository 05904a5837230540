import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends Canvas implements Runnable
{
    public static byte gameState3;
    public int menuScroll;
    public final byte keySelect;
    public static boolean useAltKeys;
    public byte chapter3;
    public int textY;
    public String[] textLines;
    private final String title;
    private byte chapter2;
    private final byte keyUp;
    private final byte keyDown;
    public final byte maxSlots;
    public int gold;
    public int tileWidth;
    public int posY, chapter, attack, level;
    public int bonusKind;
    public byte[] keyUp2;
    public byte[] equipSlots;
    public byte[] itemLevelsA;
    public byte[] counts;
    public byte[] bonusTable;
    public byte[] eventCounts;
    private RecordStore recordStore;
    private RecordStore dataStore;
    public boolean dirty;

    public static byte [] bagItemIds;
    public static byte [] bagAmounts;
    public static byte [] bagExtras;
    public byte [] altExtras;
    private int[] bankDeposits;
    public String[] skillNames;
    public Calendar clock;
    private int[] skillLevels;
    private byte[] skillExp;
    private byte[] skillCost;
    /**
     * saveData and loadData write and read exactly 26 entries, so the length must stay 26. Entries
     * 23 and 24 are overwritten with the player's tile position on every save.
     */
    public static Slot[]  skills        = new Slot[26];
    public final Font font;
    public final int  lineHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static Actor player;
    public static int timeRecordId = 0;
    public static int dataRecordId = 0;
    public int[] itemSlots;
    public byte[] counters;
    public String label;
    public int lastTab;
    public final byte difficulty2;
    private DialogBox dialog;
    public int menuIndex;
    private Image[] animFrames;
    private Image   arrowImage;
    private Image  backdropImage;

    // Save slots 0..2 map to the record stores "rms1".."rms3".
    private void saveData(int slot) {
        // Any slot other than 1 or 2, negative ones included, falls back to "rms1".
        String rmsName = "rms1";
        if (slot == 1) {
            rmsName = "rms2";
        }
        else if (slot == 2) {
            rmsName = "rms3";
        }
        try {
            // The store is deleted first, so the open below usually yields an empty store and the
            // record is added fresh. setRecord runs only if this delete failed while records
            // remained.
            RecordStore.deleteRecordStore(rmsName);
        }
        catch (RecordStoreException e) {
            System.out.println("delete RMS " + rmsName + " failure");
        }
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeInt(GameCanvas.player.exp);
            dataStream.writeInt(GameCanvas.player.level);
            dataStream.writeInt(GameCanvas.player.hp);
            dataStream.writeInt(GameCanvas.player.maxHp);
            dataStream.writeInt(GameCanvas.player.mp);
            dataStream.writeInt(GameCanvas.player.maxMp);
            dataStream.writeInt(GameCanvas.player.attack);
            dataStream.writeInt(GameCanvas.player.defense);
            dataStream.writeInt(GameCanvas.player.speed);
            dataStream.writeInt(GameCanvas.player.luck);
            dataStream.writeInt(GameCanvas.player.stamina);
            dataStream.writeInt(GameCanvas.player.weapon);
            dataStream.writeInt(GameCanvas.player.armor);
            dataStream.writeInt(GameCanvas.player.accessory);
            dataStream.writeInt(GameCanvas.player.job);
            dataStream.writeInt(GameCanvas.player.rank);
            dataStream.writeByte((int)this.chapter3);
            dataStream.writeByte((int)GameCanvas.player.gender);
            dataStream.writeInt(this.bankDeposits[0]);
            // Position is stored in tile units. For example, tileX 96 with tileWidth 16 saves 6. A
            // tileWidth of 0 throws here, and the catch then ends the save after the old store was
            // already deleted.
            GameCanvas.skills[23].value = GameCanvas.player.tileX / this.tileWidth;
            GameCanvas.skills[24].value = GameCanvas.player.tileY / this.tileWidth;
            for (int i = 0; i < 26; ++i) {
                dataStream.writeInt(GameCanvas.skills[i].value);
            }
            dataStream.writeInt(this.gold);
            dataStream.writeInt(this.chapter);
            dataStream.writeInt(this.attack);
            dataStream.writeInt(this.level);
            dataStream.writeInt(this.bonusKind);
            dataStream.writeInt(this.posY);
            // loadData reads back exactly 5 bytes for each of these three arrays.
            // equipSlots.length must stay 5, and itemLevelsA and counts need at least that many
            // entries.
            for (int i = 0; i < this.equipSlots.length; ++i) {
                dataStream.writeByte((int)this.equipSlots[i]);
            }
            for (int i = 0; i < this.equipSlots.length; ++i) {
                dataStream.writeByte((int)this.itemLevelsA[i]);
            }
            for (int i = 0; i < this.equipSlots.length; ++i) {
                dataStream.writeByte((int)this.counts[i]);
            }
            // loadData reads back exactly 36 bytes for each of these six arrays. bagItemIds.length
            // must stay 36, and the other five arrays need at least that many entries.
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte((int)GameCanvas.bagItemIds[i]);
            }
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte((int)GameCanvas.bagAmounts[i]);
            }
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte((int)GameCanvas.bagExtras[i]);
            }
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte((int)this.bonusTable[i]);
            }
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte((int)this.eventCounts[i]);
            }
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte((int)this.altExtras[i]);
            }
            this.dataStore = RecordStore.openRecordStore(rmsName, true);
            final byte[] data = byteStream.toByteArray();
            if (this.dataStore.getNumRecords() == 0) {
                GameCanvas.dataRecordId = this.dataStore.addRecord(data, 0, data.length);
            }
            else {
                this.dataStore.setRecord(GameCanvas.dataRecordId, data, 0, data.length);
            }
            this.dataStore.closeRecordStore();
            dataStream.close();
            byteStream.close();
            // Runs only after the record has been written, so a failed save leaves gameState3
            // unchanged.
            if (GameCanvas.gameState3 == 89) {
                GameCanvas.gameState3 = 96;
            }
        }
        catch (Exception e) {
            // If the failure came before openRecordStore, dataStore may be null or an older store.
            // Any exception from closing it is swallowed.
            try {
                this.dataStore.closeRecordStore();
            }
            catch (Exception ex) {}
            System.out.println("DataSave()" + rmsName + " exception");
        }
    }
    
    /**
     * Reads the slot's record in exactly the order saveData writes it. Any field added, removed or
     * resized must change both methods together.
     */
    private void loadData(final int n) {
        String s = "rms1";
        if (n == 1) {
            s = "rms2";
        }
        else if (n == 2) {
            s = "rms3";
        }
        final byte[] b = new byte[4];
        for (int i = 0; i < 4; ++i) {
            b[i] = 0;
        }
        try {
            this.dataStore = RecordStore.openRecordStore(s, true);
            // Assumes the newest record holds the save. For example, a next ID of 2 reads record
            // 1.
            GameCanvas.dataRecordId = this.dataStore.getNextRecordID();
            if (GameCanvas.dataRecordId > 0) {
                --GameCanvas.dataRecordId;
            }
            if (this.dataStore.getNumRecords() != 0) {
                final byte[] data = this.dataStore.getRecord(GameCanvas.dataRecordId);
                final ByteArrayInputStream bais = new ByteArrayInputStream(data);
                final DataInputStream dataStream = new DataInputStream(bais);
                // The fields are assigned as they are read. A short record fills the fields before
                // the EOF and leaves the rest unchanged. A store holding only the 4-byte
                // placeholder sets exp to 0 and then stops.
                GameCanvas.player.exp = dataStream.readInt();
                GameCanvas.player.level = dataStream.readInt();
                GameCanvas.player.hp = dataStream.readInt();
                GameCanvas.player.maxHp = dataStream.readInt();
                GameCanvas.player.mp = dataStream.readInt();
                GameCanvas.player.maxMp = dataStream.readInt();
                GameCanvas.player.attack = dataStream.readInt();
                GameCanvas.player.defense = dataStream.readInt();
                GameCanvas.player.speed = dataStream.readInt();
                GameCanvas.player.luck = dataStream.readInt();
                GameCanvas.player.stamina = dataStream.readInt();
                GameCanvas.player.weapon = dataStream.readInt();
                GameCanvas.player.armor = dataStream.readInt();
                GameCanvas.player.accessory = dataStream.readInt();
                GameCanvas.player.job = dataStream.readInt();
                GameCanvas.player.rank = dataStream.readInt();
                this.chapter3 = (byte)dataStream.readByte();
                GameCanvas.player.gender = (byte)dataStream.readByte();
                this.bankDeposits[0] = dataStream.readInt();
                for (int j = 0; j < 26; ++j) {
                    GameCanvas.skills[j].value = dataStream.readInt();
                }
                this.gold = dataStream.readInt();
                this.chapter = dataStream.readInt();
                this.attack = dataStream.readInt();
                this.level = dataStream.readInt();
                this.bonusKind = dataStream.readInt();
                this.posY = dataStream.readInt();
                for (int num = 5, k = 0; k < num; ++k) {
                    this.equipSlots[k] = (byte)dataStream.readByte();
                }
                for (int num = 5, l = 0; l < num; ++l) {
                    this.itemLevelsA[l] = (byte)dataStream.readByte();
                }
                for (int num = 5, l = 0; l < num; ++l) {
                    this.counts[l] = (byte)dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    GameCanvas.bagItemIds[p] = (byte)dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    GameCanvas.bagAmounts[p] = (byte)dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    GameCanvas.bagExtras[p] = (byte)dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    this.bonusTable[p] = (byte)dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    this.eventCounts[p] = (byte)dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    this.altExtras[p] = (byte)dataStream.readByte();
                }
                dataStream.close();
                bais.close();
            }
            else {
                // An empty slot gets a 4-byte zero placeholder, and its ID is kept for a later
                // setRecord.
                GameCanvas.dataRecordId = this.dataStore.addRecord(b, 0, b.length);
            }
            this.dataStore.closeRecordStore();
        }
        catch (Exception e) {
            try {
                this.dataStore.closeRecordStore();
            }
            catch (Exception ex) {}
            System.out.println("DataLoad() exception");
        }
    }
    
    // Stores the current date (year, month, day) and time of day for the selected slot.
    private void updateTime() {
        // Calendar field 1 is YEAR, stored as an int.
        this.skillLevels[this.lastTab] = this.clock.get(1);
        // MONTH is zero-based, so 1 is added to give 1..12, which fits in a byte.
        this.skillExp[this.lastTab] = (byte)(this.clock.get(2) + 1);
        // Field 5 is DAY_OF_MONTH, 1..31.
        this.skillCost[this.lastTab] = (byte)this.clock.get(5);
        this.skillNames[this.lastTab] = this.clock.getTime().toString();
        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 11..18 are the
        // time of day. For example, "Mon Jan 05 14:03:27 GMT 2000" gives "14:03:27".
        this.skillNames[this.lastTab] = this.skillNames[this.lastTab].substring(11, 19);
    }
    
    /**
     * The record layout is int, int, byte, byte, UTF, and loadTime reads it back in the same
     * order. Slots map to "time1".."time3" the same way as in saveData.
     */
    private void saveTime(int slot) {
        String rmsName = "time1";
        if (slot == 1) {
            rmsName = "time2";
        }
        else if (slot == 2) {
            rmsName = "time3";
        }
        try {
            RecordStore.deleteRecordStore(rmsName);
        }
        catch (RecordStoreException e) {
            System.out.println("delete RMS " + rmsName + " failure");
        }
        try {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            final DataOutputStream dataStream = new DataOutputStream(byteStream);
            // loadTime reads this first int into itemSlots[slot], not into the player.
            dataStream.writeInt(GameCanvas.player.level);
            dataStream.writeInt(this.skillLevels[slot]);
            dataStream.writeByte((int)this.skillExp[slot]);
            dataStream.writeByte((int)this.skillCost[slot]);
            dataStream.writeUTF(this.skillNames[this.menuScroll]);
            this.recordStore = RecordStore.openRecordStore(rmsName, true);
            final byte[] data = byteStream.toByteArray();
            if (this.recordStore.getNumRecords() == 0) {
                GameCanvas.timeRecordId = this.recordStore.addRecord(data, 0, data.length);
            }
            else {
                this.recordStore.setRecord(GameCanvas.timeRecordId, data, 0, data.length);
            }
            this.recordStore.closeRecordStore();
            dataStream.close();
            byteStream.close();
        }
        catch (Exception e) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception ex) {}
            System.out.println("DataSave() " + rmsName + "exception");
        }
    }

    private void loadTime(int slot) {
        String rmsName = "time1";
        if (slot == 1) {
            rmsName = "time2";
        }
        else if (slot == 2) {
            rmsName = "time3";
        }
        final byte[] b = new byte[4];
        for (int i = 0; i < 4; ++i) {
            b[i] = 0;
        }
        try {
            this.recordStore = RecordStore.openRecordStore(rmsName, true);
            // Same newest-record assumption as loadData. An empty store gets a 4-byte zero
            // placeholder, and reading that later fails on the first readInt past its end.
            GameCanvas.timeRecordId = this.recordStore.getNextRecordID();
            if (GameCanvas.timeRecordId > 0) {
                --GameCanvas.timeRecordId;
            }
            if (this.recordStore.getNumRecords() == 0) {
                GameCanvas.timeRecordId = this.recordStore.addRecord(b, 0, b.length);
            }
            else {
                final byte[] data = this.recordStore.getRecord(GameCanvas.timeRecordId);
                final ByteArrayInputStream bais = new ByteArrayInputStream(data);
                final DataInputStream dataStream = new DataInputStream(bais);
                this.itemSlots[slot] = dataStream.readInt();
                this.skillLevels[slot] = dataStream.readInt();
                this.skillExp[slot] = (byte)dataStream.readByte();
                this.skillCost[slot] = (byte)dataStream.readByte();
                this.skillNames[slot] = dataStream.readUTF();
                dataStream.close();
                bais.close();
            }
            this.recordStore.closeRecordStore();
        }
        catch (Exception e) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception ex) {}
            System.out.println("DataLoad() " + rmsName + " exception");
        }
    }

    /**
     * Event numbers without a case still get the hp, exp and level-up step below.
     */
    private void applyEvent(final int n) {
        switch (n) {
            case 5: {
                ++this.bankDeposits[0];
                break;
            }
            case 6: {
                GameCanvas.player.exp += 800;
                break;
            }
            case 9: {
                this.bonusKind = 0;
                // An ID of 0 marks a free bag slot, and only the first free one is filled. If the
                // bag is full, nothing is added and bonusKind is still reset.
                for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                    if (GameCanvas.bagItemIds[i] == 0) {
                        GameCanvas.bagItemIds[i] = 4;
                        GameCanvas.bagExtras[i] = 4;
                        GameCanvas.bagAmounts[i] = 22;
                        break;
                    }
                }
                break;
            }
            case 12: {
                GameCanvas.player.job = 2;
                break;
            }
            case 21: {
                GameCanvas.player.exp += 1000;
                break;
            }
            case 26: {
                GameCanvas.player.job = 3;
                break;
            }
            case 30: {
                GameCanvas.player.job = 4;
                break;
            }
            case 38: {
                GameCanvas.player.job = 5;
                break;
            }
        }
        // These use this canvas's own attack and level fields, not the player's. They are applied
        // after every event.
        GameCanvas.player.hp += this.attack;
        GameCanvas.player.exp += this.level;
        // tryLevelUp receives the level from before any rise. The menu shows player.level read
        // after the call.
        if (tryLevelUp(GameCanvas.player.level)) {
            this.openMenu("升级为" + GameCanvas.player.level, 2);
        }
    }
    
    /**
     * The default branch writes indices 0..5, so keyUp2 and counters need at least 6 entries. The
     * alternate branch writes only 0..4 and leaves index 5 as it was.
     */
    private void initKeyMaps() {
        if (GameCanvas.useAltKeys) {
            this.keyUp2[0] = 1;
            this.keyUp2[1] = 2;
            this.keyUp2[2] = 3;
            this.keyUp2[3] = 4;
            this.keyUp2[4] = 0;
            this.counters[0] = 1;
            this.counters[1] = 2;
            this.counters[2] = 3;
            this.counters[3] = 4;
            this.counters[4] = 5;
        }
        else {
            this.keyUp2[0] = 2;
            this.keyUp2[1] = 1;
            this.keyUp2[2] = 3;
            this.keyUp2[3] = 4;
            this.keyUp2[4] = 5;
            this.keyUp2[5] = 0;
            this.counters[0] = 3;
            this.counters[1] = 4;
            this.counters[2] = 5;
            this.counters[3] = 6;
            this.counters[4] = 7;
            this.counters[5] = 8;
        }
    }

    private void setChapter(final int n) {
        // The cast keeps only the low 8 bits. A value of n outside -128..127 wraps and may match a
        // different case or none.
        this.chapter2 = (byte)n;
        switch (this.chapter2) {
            case 0: {
                // '|' is the line-break marker passed to wrapText. A 5-pixel margin on each side
                // gives a width of screenWidth - 10.
                this.textLines = wrapText("|十年修渡，|百年修住，|千年许返轮回处。|意何如？|情难书。|心言万牍终无属，|长痛已平待日暮。|生，独自去！|死，独自去！", screenWidth - 10, this.font, '|');
                // Chapter 0 starts its text one line above the bottom edge. Chapter 2 starts at
                // the very bottom, and chapters 1, 3 and 4 start 9 pixels above it.
                this.textY = screenHeight - this.lineHeight;
                this.animFrames = null;
                this.dialog = new DialogBox();
                this.animFrames = new Image[2];
                // Frames are loaded only for screen widths 176 and 240. Any other width leaves
                // animFrames as a 2-element array of nulls.
                if (screenWidth == 176) {
                    for (int i = 0; i < this.animFrames.length; ++i) {
                        this.animFrames[i] = this.loadImage("/start" + (i + 1) + ".png");
                    }
                    break;
                }
                if (screenWidth == 240) {
                    for (int i = 0; i < this.animFrames.length; ++i) {
                        this.animFrames[i] = this.loadImage("/cg" + (i + 1) + ".png");
                    }
                    break;
                }
                break;
            }
            case 1: {
                // This text has no '|' markers, so line breaks come only from wrapping to
                // screenWidth - 12.
                this.textLines = wrapText("山中岁月容易过，世上繁华已千年，白素贞经过一千七百年的修炼，终于蜕尽蛇身，得以化做人形，本欲往峨嵋山继续修炼，但经观音大士指点，方忆起人间还有一段情缘未了。。。", screenWidth - 12, this.font, '|');
                this.textY = screenHeight - 9;
                break;
            }
            case 2: {
                this.dirty = false;
                this.textLines = wrapText("百年修得同船渡，千年修得共枕眠", screenWidth - 10, this.font, '|');
                this.textY = screenHeight;
                this.animFrames = null;
                this.dialog = new DialogBox();
                this.animFrames = new Image[2];
                if (screenWidth == 176) {
                    for (int i = 0; i < this.animFrames.length; ++i) {
                        this.animFrames[i] = this.loadImage("/start" + (i + 1) + ".png");
                    }
                    break;
                }
                if (screenWidth == 240) {
                    for (int i = 0; i < this.animFrames.length; ++i) {
                        this.animFrames[i] = this.loadImage("/cg" + (i + 1) + ".png");
                    }
                    break;
                }
                break;
            }
            case 3: {
                this.dirty = false;
                this.textLines = wrapText("断桥上的一眼已让白素贞芳心一动，轻微的试探更让她欢喜他的不凡，而眼前的花容月貌，也使得许仙如坠入一场美梦之中......船舱中的再次相遇、纸伞内的情潮暗涌、双茶巷的晴天霹雳、槐树下的两心相契后，终于迎来的是幕府华堂的洞房花烛！许仙学医有成想开一家自己的医馆，悬壶济世。白素贞十分赞同，决定帮许仙完成这个心愿，自己也能积德行善。于是他们的药铺保和堂开业了...", screenWidth - 12, this.font, '|');
                this.textY = screenHeight - 9;
                break;
            }
            case 4: {
                this.dirty = false;
                this.textLines = wrapText("天无天道，人无人常。|人妖殊途，真爱难存。| 盗仙草，  漫金山。|几人知我情意重，意难抒。| 青蛇入世，知情冷暖。 |懵懂心结，寻梦中君。 | 浮尘世，荡欲海。 |不入红尘怎脱俗，情难诛。 |许仙与白娘子历经苦难最终又走在一起，这段路又能走多长，世间真爱都得让别人来左右吗？当事人的感情不如别人怎么看吗？ 难道我们就应该放弃？被命运所征服 ，还是与命运抗争。 小青决定独入红尘，亲身体会一下爱恨缠绵。拥有一次真心的泪。|感谢您的赏玩，愿天下有情人终成眷属。 ", screenWidth - 12, this.font, '|');
                this.textY = screenHeight - 9;
                break;
            }
        }
        // Set for every n, including values with no case. In that situation textLines and
        // animFrames keep their previous contents.
        GameCanvas.gameState3 = -27;
    }
}
