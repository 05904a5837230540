import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * As a Canvas, paint and key callbacks arrive on the display's event thread. run executes on
 * whatever thread was started with this object. Fields such as running and paused are therefore
 * reached from two threads.
 */
public class GameCanvas extends Canvas implements Runnable {
    public Image coverImage;
    public String currentText;
    public final byte defaultMode;
    public String titleText;
    public String[] textLines;
    private byte pendingState;
    /**
     * final fixes only the reference. Because the field is public, any class can still change the
     * bytes inside.
     */
    public final byte[] stateTable;
    public byte[] stateBuffer;
    public byte[] optionFlags;
    public byte[] itemCounts;
    public int frameCounter;
    /**
     * Static, so one flag pauses every instance at once.
     */
    public static boolean paused;
    public boolean running;
    public boolean redrawNeeded;
    public boolean loaded;
    private byte menuDepth;
    private static byte soundLevel;
    private static byte difficulty;
    /**
     * Blank finals: every constructor must assign each of these exactly once, or the class will
     * not compile. The same holds for every final field below declared without a value.
     */
    public final byte stateId1, stateId2, stateId3, stateId4, stateId5, stateId6, stateId7, stateId8, stateId9, stateId10;
    public final byte stateId11, stateId12, stateId13, stateId14, stateId15, stateId16, stateId17, stateId18, stateId19, stateId20;
    public final byte stateId21, stateId22, stateId23, stateId24, stateId25, stateId26, stateId27, stateId28, stateId29, stateId30;
    public final byte stateId31, stateId32, stateId33, stateId34, stateId35, stateId36, stateId37, stateId38;
    private boolean initialized;
    private int[] valueTable;
    private byte[] slotStates;
    private byte[] slotLevels;
    public Calendar calendar;
    public String[] menuItems;
    public int[] menuValues;
    public byte[] menuFlags;
    private final byte menuLimit;
    public int cursorX;
    public int cursorY;
    public int scrollOffset;
    public int selectedIndex;
    public int itemCount;
    public String[] helpLines;
    public int helpPage;
    public byte helpMode;
    private Image arrowImage;
    private Image cursorImage;
    /**
     * Static, so the digit images are shared across instances and stay loaded after any one canvas
     * is discarded.
     */
    public static Image[] digitImages;
    private DialogBox dialogBox;
    public Image frameImage;
    public Image[] iconImages;
    public int offsetX;
    public int offsetY;
    public int viewWidth;
    public int viewHeight;
    public int tick;
    public final byte optionId1;
    public final byte optionId2;
    public final byte optionId3;
    public final byte optionId4;
    public final byte optionId5;
    public final byte optionId6;
    private Image panelImage;
    public byte panelState;
    private final String[] panelLabels;
    private Image titleImage;
    private final String promptText;
    public static int globalCounter;
    private String inputText;
    private final byte dialogId1, dialogId2, dialogId3, dialogId4, dialogId5, dialogId6, dialogId7, dialogId8, dialogId9, dialogId10;
    private String dialogTitle;
    private String dialogText;
    private String confirmLabel;
    private String cancelLabel;
    private final byte popupId1, popupId2, popupId3, popupId4, popupId5, popupId6, popupId7, popupId8;
    private final byte popupId9, popupId10, popupId11, popupId12, popupId13, popupId14, popupId15, popupId16;
    public static byte activeTab;
    public static int tabCount;
    private Animation animation;
    private Image loadingImage;
    private long startTime;
    private long lastTime;
    private Image mapImage;
    private Image miniMapImage;
    public static Image shadowImage;
    public static Image markerImage;
    private Image barImage;
    private Image barFillImage;
    private Image portraitImage;
    public static Image[] effectImages;
    public byte effectState;
    /**
     * Neither the outer array nor the rows it holds are fixed in content. final only stops the
     * field from pointing at another array.
     */
    private final byte[][] layoutTable;
    private final byte[] layoutWidths;
    private final byte[] layoutHeights;
    public int layoutIndex;
    private Image bagImage;
    private int[] bagItems;
    private int[] bagCounts;
    private int bagSize;
    private Image shopImage;
    private Image shopIconImage;
    public static boolean shopOpen;
    private Animation[] animations;
    private Image slotImage;
    private Image slotFrameImage;
    private Image statusImage;
    private Image statusIconImage;
    private Image skillImage;
    private Image skillIconImage;
    private Image questImage;
    private Image[] questImages;
    private String[] questTexts;
    private int[] questValues;
    public boolean[] questFlags;
    public byte[] questStates;
    public byte[] questSteps;
    private Image npcImage;
    private Image[] npcImages;
    private Image faceImage;
    private Image signImage;
    private Image boxImage;
    private Image goldImage;
    /**
     * A RecordStore opened several times stays open until it has been closed the same number of
     * times. The same holds for saveStore and extraStore.
     */
    private RecordStore settingsStore;
    /**
     * RecordStore numbers its records from 1, so 0 here and in saveRecordId and extraRecordId can
     * never name a stored record.
     */
    public static int settingsRecordId = 0;
    private RecordStore saveStore;
    public static int saveRecordId = 0;
    private RecordStore extraStore;
    public static int extraRecordId = 0;
    public Player musicPlayer;
    public Image offscreenImage;
    /**
     * Graphics objects can come only from mutable images, made with Image.createImage(width,
     * height). getGraphics on an immutable image throws IllegalStateException.
     */
    public Image backBufferImage;
    public Graphics offscreenGraphics;
    public Graphics backBufferGraphics;
    public String messageText;
    /**
     * The array is final, but its elements can still be replaced.
     */
    public final String[] fixedMessages;
    public String[] messageQueue;
    public String hintText;
    public String statusText;
    public String nameText;
    public String infoText;
    public String[] infoLines;
    public final String caption1;
    public final String caption2;
    public final String caption3;
    public final String caption4;
    public final String caption5;
    public final String caption6;
    public final String caption7;
    public final String caption8;
    public final String[] captions;
    /**
     * Thirty-four names. itemStats holds one seven-value row for each name, in the same order.
     * Adding, removing or moving a name here without the same change there pairs a name with
     * another item's stats. Every value in those rows must stay within byte range, -128 to 127.
     * The largest now is 100, so a stat above 127 needs a wider type, since a cast would wrap it
     * negative.
     */
    public static final String[] itemNames = {"\u627f\u5f71\uff08\u6b66\u5668\uff09", "\u7eaf\u94a7\uff08\u6b66\u5668\uff09",
            "\u9c7c\u80a0\uff08\u6b66\u5668\uff09", "\u83ab\u90aa\uff08\u6b66\u5668\uff09",
            "\u5e72\u5c06\uff08\u6b66\u5668\uff09", "\u9f99\u6e0a\uff08\u6b66\u5668\uff09",
            "\u6cf0\u963f\uff08\u6b66\u5668\uff09", "\u8d64\u9704\uff08\u6b66\u5668\uff09",
            "\u6e5b\u6cf8\uff08\u6b66\u5668\uff09", "\u8f69\u8f95\uff08\u6b66\u5668\uff09",
            "\u9752\u767d\u7389\u4f69\uff08\u9879\u94fe\uff09", "\u4e94\u8272\u7389\u7f15\uff08\u9879\u94fe\uff09",
            "\u548c\u7530\u7389\u7b26\uff08\u9879\u94fe\uff09", "\u84dd\u7530\u7389\u956f\uff08\u6212\u6307\uff09",
            "\u7eee\u7f57\u9999\u56ca\uff08\u6212\u6307\uff09", "\u65a9\u5996\u6307\u73af\uff08\u6212\u6307\uff09",
            "\u82ad\u8549\u9774\uff08\u817f\u90e8\uff09", "\u76d8\u91d1\u9501\uff08\u817f\u90e8\uff09",
            "\u4e7e\u5764\u5b9a\uff08\u817f\u90e8\uff09", "\u51e4\u7fc5\u7476\uff08\u817f\u90e8\uff09",
            "\u9713\u88f3\uff08\u9632\u5177\uff09", "\u51e4\u821e\uff08\u9632\u5177\uff09",
            "\u96ea\u9b45\uff08\u9632\u5177\uff09", "\u6218\u795e\uff08\u9632\u5177\uff09",
            "\u68b5\u5929\uff08\u9632\u5177\uff09", "\u5229\u77db\u5b9d\u77f3\uff08\u5b9d\u77f3\uff09",
            "\u51dd\u795e\u5b9d\u77f3\uff08\u5b9d\u77f3\uff09", "\u900d\u9065\u5b9d\u77f3\uff08\u5b9d\u77f3\uff09",
            "\u6e05\u5fc3\u5b9d\u77f3\uff08\u5b9d\u77f3\uff09", "\u8865\u5929\u5b9d\u77f3\uff08\u5b9d\u77f3\uff09",
            "\u70bc\u5668\u5b9d\u77f3\uff08\u5b9d\u77f3\uff09", "\u76ca\u8840\u5b9d\u77f3\uff08\u5b9d\u77f3\uff09",
            "\u7f25\u7f08\u5b9d\u77f3\uff08\u5b9d\u77f3\uff09", "\u56de\u57ce\u5b9d\u77f3"};
    public static String lastMessage = "";
    private static int tempX;
    private static int tempY;
    private static int tempIndex;
    /**
     * Parallel to gemUsageLabels. Both hold three entries and share the same third string, so an
     * index valid in one is valid in the other.
     */
    public static final String[] gemUsageShort = {"", "", "\u901a\u7528"};
    public static final String[] gemUsageLabels = {"\u6b66\u5668\u4e13\u7528", "\u9632\u5177\u4e13\u7528", "\u901a\u7528"};
    /**
     * Eight labels, so valid indexes run 0 to 7.
     */
    public static final String[] gemEffectLabels = {"", "\u5e78\u8fd0\u73875%", "\u6389\u5b9d\u73873%", "\u5438\u8840\u73873%",
            "\u66b4\u51fb\u73874%", "\u751f\u547d+100", "\u7cbe\u6c14+100", "\u56de\u57ce"};
    /**
     * Entries 2 to 8 repeat gemEffectLabels entries 1 to 7 string for string, one index higher.
     * Editing an effect label means editing it in both arrays.
     */
    public static final String[] gemTypeLabels = {"\u5347\u7ea7\u7269\u54c1(1-6)", "\u5347\u7ea7\u7269\u54c1(7-9)",
            "\u5e78\u8fd0\u73875%", "\u6389\u5b9d\u73873%", "\u5438\u8840\u73873%", "\u66b4\u51fb\u73874%",
            "\u751f\u547d+100", "\u7cbe\u6c14+100", "\u56de\u57ce"};
    public static String[] itemDescriptions;
    public static String[] itemTitles;
    // One row per entry of itemNames, in the same order.
    public static byte[][] itemStats = {{0, 0, 1, 8, 0, 1, 4}, {0, 0, 5, 16, 0, 1, 9}, {0, 0, 10, 24, 0, 1, 14},
            {0, 0, 15, 32, 0, 1, 20}, {0, 0, 20, 40, 0, 1, 28}, {0, 0, 25, 48, 0, 1, 35}, {0, 0, 30, 56, 0, 1, 40},
            {0, 0, 35, 64, 0, 1, 45}, {0, 0, 40, 72, 0, 1, 55}, {0, 0, 45, 80, 0, 1, 70}, {2, 1, 1, 4, 0, 1, 4},
            {2, 1, 5, 8, 0, 1, 9}, {2, 1, 10, 15, 0, 1, 14}, {3, 1, 1, 3, 0, 1, 20}, {3, 1, 5, 7, 0, 1, 28},
            {3, 1, 10, 14, 0, 1, 35}, {4, 1, 2, 5, 0, 1, 40}, {4, 1, 7, 7, 0, 1, 45}, {4, 1, 12, 9, 0, 1, 55},
            {4, 1, 20, 15, 0, 1, 70}, {1, 2, 1, 10, 10, 1, 10}, {1, 2, 10, 20, 20, 1, 20}, {1, 2, 20, 30, 30, 1, 30},
            {1, 2, 30, 40, 40, 1, 40}, {1, 2, 40, 50, 50, 1, 50}, {2, 0, 2, 85, 2, 0, 35}, {2, 1, 2, 50, 2, 0, 35},
            {2, 2, 2, 50, 5, 0, 35}, {2, 3, 2, 50, 3, 0, 35}, {2, 4, 0, 50, 3, 0, 35}, {2, 5, 0, 50, 5, 0, 35},
            {2, 6, 1, 50, 100, 0, 35}, {2, 7, 1, 50, 100, 0, 35}, {2, 7, 2, 50, 100, 0, 35}};
    public int itemIndex;
    public int itemPage;
    public int itemCursor;
    public byte itemMode;
    public static byte pageRows;
    /**
     * Blank finals: each must be assigned exactly once in every constructor.
     */
    public final byte actionId1, actionId2, actionId3, actionId4, actionId5, actionId6, actionId7, actionId8, actionId9, actionId10;
    public final byte actionId11, actionId12, actionId13, actionId14, actionId15, actionId16, actionId17, actionId18, actionId19, actionId20;
    public final byte actionId21, actionId22, actionId23, actionId24, actionId25, actionId26, actionId27, actionId28, actionId29, actionId30;
    public final byte actionId31, actionId32, actionId33, actionId34, actionId35, actionId36, actionId37, actionId38, actionId39, actionId40;
    public final byte actionId41, actionId42, actionId43, actionId44, actionId45, actionId46, actionId47, actionId48, actionId49, actionId50;
    public final byte actionId51, actionId52, actionId53, actionId54, actionId55, actionId56, actionId57, actionId58, actionId59, actionId60;
    public final byte actionId61, actionId62, actionId63, actionId64, actionId65, actionId66, actionId67, actionId68, actionId69, actionId70;
    public final byte actionId71, actionId72, actionId73, actionId74, actionId75, actionId76, actionId77, actionId78, actionId79, actionId80;
    public final byte actionId81, actionId82, actionId83, actionId84, actionId85, actionId86, actionId87, actionId88, actionId89, actionId90;
    public final byte actionId91, actionId92, actionId93, actionId94, actionId95, actionId96, actionId97, actionId98, actionId99, actionId100;
    public final byte actionId101, actionId102, actionId103, actionId104, actionId105, actionId106, actionId107, actionId108;
    private int[] actionTable;
    public final byte subStateId1, subStateId2, subStateId3, subStateId4, subStateId5, subStateId6, subStateId7, subStateId8;
    public boolean eventFlag1;
    public boolean eventFlag2;
    public boolean eventFlag3;
    public boolean eventFlag4;
    public boolean eventFlag5;
    public boolean eventFlag6;
    public boolean eventFlag7;
    public boolean eventFlag8;
    public boolean eventFlag9;
    public boolean eventFlag10;
    public boolean eventFlag11;
    public boolean eventFlag12;
    public boolean eventFlag13;
    public boolean eventFlag14;
    public boolean eventFlag15;
    public boolean eventFlag16;
    public final Font smallFont;
    public final Font largeFont;
    public final int fontHeight;
    public final int lineHeight;
    private Thread gameThread;
    public int frameDelay;
    public static SharedResource primaryResource;
    public static SharedResource secondaryResource;
    public static int screenWidth;
    public static int screenHeight;
    public Random random;
    public Image hudImage;
    public Image hudBackImage;
    public Image[] hudIcons;
    public Image[] hudDigits;
    public Image hudFrameImage;
    public static Image commonImage1;
    public static Image commonImage2;
    public static Image commonImage3;
    public static Image commonImage4;
    public static Image commonImage5;
    public static Image commonImage6;
    public static Image commonImage7;
    public static Image commonImage8;
    public static Image commonImage9;
    public static Image commonImage10;
    public static Image commonImage11;
    public static Image commonImage12;
    public static Image commonImage13;
    public static int commonState;
    public byte[][] tileGrid;
    public byte[][] objectGrid;
    /**
     * With 30 columns and 18 rows the grid spans 540 cells. These sizes are bytes, so any value
     * set above 127 wraps negative.
     */
    public static byte gridColumns = 30;
    public static byte[] gridOffsets;
    public static byte gridRows = 18;
    public static byte gridGap = 2;
    public static byte gridMargin = 10;
    public static byte gridPadding = 6;
    public Image actorImage;
    /**
     * Static, so the hero survives the creation of a new GameCanvas within the same run.
     */
    public static Actor hero;
    public static int spawnLimit = 31;
    public static int actorCount;
    public static int activeActor;
    /**
     * Static, so actors, effects and slots are shared by every GameCanvas and outlive any single
     * instance. Capacity is fixed at 30, indexes 0 to 29, and each element is null until assigned.
     */
    public static Actor[] actors = new Actor[30];
    /**
     * Capacity 10, indexes 0 to 9. Elements start null.
     */
    public static Effect[] effects = new Effect[10];
    public static int effectCount;
    public static int effectCursor;
    public int battleTurn;
    public int battleTimer;
    public int battleTarget;
    public int battleDamage;
    public int battleExp;
    public int battleGold;
    public int battleResult;
    public static int battleCount;
    public int battleRound;
    private boolean battleOver;
    private boolean battleWon;
    public int rewardExp;
    public int rewardGold;
    public String rewardText;
    public int rewardItem;
    public int rewardCount;
    public boolean rewardShown;
    public static int rewardTotal;
    public int statPoints;
    public int skillPoints;
    /**
     * The reference is final, but the values it holds can still change.
     */
    public final int[] statValues;
    public String[] statNames;
    public String[] statDescriptions;
    public final int maxLevel;
    public final int maxStat;
    public final int maxSkill;
    public int levelValue;
    public int expValue;
    private byte levelState;
    public int expNeeded;
    public boolean levelUp;
    public boolean canRest;
    public int restCost;
    public int restHp;
    public int restMp;
    public boolean resting;
    public static int restCount;
    // Game actions paired by index with the raw key codes in keyCodes.
    public static final byte[] gameActions = {1, 6, 2, 5, 20, 22, 21};
    /**
     * Must stay the same length as gameActions, seven entries each. These negative values are raw
     * device key codes. The numeric-pad constants in Canvas are all positive, so the two kinds
     * cannot collide.
     */
    public static final byte[] keyCodes = {-1, -2, -3, -4, -5, -6, -7};
    public final int keyRepeatDelay;
    public final int keyRepeatRate;
    public static byte[] keyStates;
    public final int softKeyLeft;
    public final int softKeyRight;
    public int lastKey;
    public byte[] keyBuffer;
    public byte[] keyHistory;
    public static byte[] heroSkills;
    public static byte[] heroSkillLevels;
    public static byte[] heroEquipment;
    public byte[] inventoryIds;
    public byte[] inventoryCounts;
    public byte[] inventoryLevels;
    public byte[] inventoryGems;
    public byte[] storageIds;
    public byte[] storageCounts;
    public byte[] storageLevels;
    public byte[] storageGems;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int gold;
    private int goldBackup;
    public int experience;
    public boolean dead;
    public int respawnTimer;
    public static int deathCount;
    public final byte kindId1;
    public final byte kindId2;
    public final byte kindId3;
    private final int maxSlots;
    private String[] slotLabels;
    private int slotCursor;
    private int slotScroll;
    /**
     * Capacity 26, indexes 0 to 25. Elements start null.
     */
    public static Slot[] slots = new Slot[26];
    private int slotX;
    private int slotY;
    public String[] taskNames;
    public int[] taskValues;
    public String taskText;
    public byte taskState;
    private byte[] taskFlags;
    private Image[] taskIcons;
    private Image[] taskBadges;
    private byte taskMode;
    public int taskIndex;
    private boolean taskDone;
    public int taskTimer;
    private byte chatMode;
    private byte chatLine;
    private String chatText;
    private byte chatSpeaker;
    public boolean chatOpen;
    public byte chatState;
    public int[] pathX;
    public int[] pathY;
    public int[] pathCost;
    public int[] pathOrder;
    public boolean pathFound;
    public boolean pathActive;
    private int pathStart;
    private int pathEnd;
    public int targetX;
    public int targetY;
    public int targetWidth;
    public int targetHeight;
    private int scrollX;
    private int scrollY;
    private int scrollSpeed;
    public Image rankImage;
    public String[] rankNames;
    public int[] rankScores;
    public int[] rankLevels;
    public int[] rankTimes;
    public int[] rankIds;
    public int[] rankOrder;
    public boolean rankLoaded;
    public Image rankFrameImage;
    public int rankPage;
    public int rankCursor;
    public int rankCount;
}
