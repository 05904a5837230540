import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import sms.SmsBilling;

/**
 * As a Canvas, paint and key callbacks arrive on the display's event thread. run executes on
 * whatever thread was started with this object. Fields such as isRunning and paused are therefore
 * reached from two threads.
 */
public class GameCanvas extends Canvas implements Runnable {
    public Image coverImage;
    public String currentText;
    public byte defaultMode;
    public String titleText;
    private byte pendingState;
    /**
     * final fixes only the reference. Because the field is public, any class can still change the
     * bytes inside.
     */
    public byte[] stateTable;
    public byte[] stateBuffer;
    public byte[] optionFlags;
    public byte[] itemCounts;
    /**
     * Static, so one flag pauses every instance at once.
     */
    public boolean paused;
    public boolean redrawNeeded;
    public boolean loaded;
    private byte menuDepth;
    private static byte soundLevel;
    public byte stateId1, stateId2, stateId3, stateId4, stateId5, stateId6, stateId7, stateId8, stateId9, stateId10;
    public byte stateId11, stateId12, stateId13, stateId14, stateId15, stateId16, stateId17, stateId18, stateId19, stateId20;
    public byte stateId21, stateId22, stateId23, stateId24, stateId25, stateId26, stateId27, stateId28, stateId29, stateId30;
    public byte stateId31, stateId32, stateId33, stateId34, stateId35, stateId36, stateId37, stateId38;
    private boolean initialized;
    private int[] valueTable;
    private byte[] slotLevels;
    public Calendar calendar;
    public int[] menuValues;
    public byte[] menuFlags;
    private byte menuLimit;
    public int cursorX;
    public int cursorY;
    public int scrollOffset;
    public int selectedIndex;
    public int itemCount;
    public String[] helpLines;
    public int helpPage;
    public byte helpMode;
    private Image arrowImage;
    /**
     * Static, so the digit images are shared across instances and stay loaded after any one canvas
     * is discarded.
     */
    public static Image[] digitImages;
    private DialogBox dialog;
    public Image frameImage;
    public static Image[] iconImages;
    public int offsetX;
    public int offsetY;
    public static int viewWidth;
    public static int viewHeight;
    public int tick;
    public byte optionId1;
    public byte optionId2;
    public byte optionId3;
    public byte optionId4;
    public byte optionId5;
    public byte optionId6;
    private Image panelImage;
    public byte panelState;
    private String[] panelLabels;
    private Image titleImage;
    private String promptText;
    public static int globalCounter;
    private String inputText;
    private byte dialogId1, dialogId2, dialogId3, dialogId4, dialogId5, dialogId6, dialogId7, dialogId8, dialogId9, dialogId10;
    private String dialogTitle;
    private String confirmLabel;
    private String cancelLabel;
    private byte popupId1, popupId2, popupId3, popupId4, popupId5, popupId6, popupId7, popupId8;
    private byte popupId9, popupId10, popupId11, popupId12, popupId13, popupId14, popupId15, popupId16;
    public static byte activeTab;
    public static int tabCount;
    private Animation animation;
    private Image loadingImage;
    private long attackBoostStart;
    private long lastTime;
    private Image mapImage;
    private Image miniMapImage;
    public static Image shadowImage;
    public static Image markerImage;
    private Image barImage;
    private Image barFillImage;
    private Image portraitImage;
    public Image[] effectImages;
    public byte effectState;
    /**
     * Neither the outer array nor the rows it holds are fixed in content. final only stops the
     * field from pointing at another array.
     */
    private byte[][] layoutTable;
    private byte[] layoutWidths;
    private byte[] layoutHeights;
    public int layoutIndex;
    private Image bagImage;
    private int[] bagItems;
    private int[] bagCounts;
    private int bagSize;
    private Image shopImage;
    private Image shopIconImage;
    public static boolean shopOpen;
    private Animation[] heroAnimations;
    private Image slotImage;
    private Image slotFrameImage;
    private Image statusImage;
    private Image statusIconImage;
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
    public String[] fixedMessages;
    public String[] messageQueue;
    public String hintText;
    public String statusText;
    public String nameText;
    public String infoText;
    public String[] infoLines;
    public String caption1;
    public String caption2;
    public String caption3;
    public String caption4;
    public String caption5;
    public String caption6;
    public String caption7;
    public String caption8;
    public String[] captions;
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
    public byte actionId1, actionId2, actionId3, actionId4, actionId5, actionId6, actionId7, actionId8, actionId9, actionId10;
    public byte actionId11, actionId12, actionId13, actionId14, actionId15, actionId16, actionId17, actionId18, actionId19, actionId20;
    public byte actionId21, actionId22, actionId23, actionId24, actionId25, actionId26, actionId27, actionId28, actionId29, actionId30;
    public byte actionId31, actionId32, actionId33, actionId34, actionId35, actionId36, actionId37, actionId38, actionId39, actionId40;
    public byte actionId41, actionId42, actionId43, actionId44, actionId45, actionId46, actionId47, actionId48, actionId49, actionId50;
    public byte actionId51, actionId52, actionId53, actionId54, actionId55, actionId56, actionId57, actionId58, actionId59, actionId60;
    public byte actionId61, actionId62, actionId63, actionId64, actionId65, actionId66, actionId67, actionId68, actionId69, actionId70;
    public byte actionId71, actionId72, actionId73, actionId74, actionId75, actionId76, actionId77, actionId78, actionId79, actionId80;
    public byte actionId81, actionId82, actionId83, actionId84, actionId85, actionId86, actionId87, actionId88, actionId89, actionId90;
    public byte actionId91, actionId92, actionId93, actionId94, actionId95, actionId96, actionId97, actionId98, actionId99, actionId100;
    public byte actionId101, actionId102, actionId103, actionId104, actionId105, actionId106, actionId107, actionId108;
    private int[] actionTable;
    public byte subStateId1, subStateId2, subStateId3, subStateId4, subStateId5, subStateId6, subStateId7, subStateId8;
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
    public Font largeFont;
    public int fontHeight;
    public final int lineHeight;
    private Thread gameThread;
    public int frameDelay;
    public static GameData currentPak;
    public static GameData commonPak;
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
    public static Actor player;
    public static int spawnLimit = 31;
    public static int actorCount;
    public int activeActor;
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
    public int[] statValues;
    public String[] statNames;
    public String[] statDescriptions;
    public int maxLevel;
    public int maxStat;
    public int maxSkill;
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
    public int keyRepeatDelay;
    public int keyRepeatRate;
    public static byte[] keyStates;
    public int softKeyLeft;
    public int softKeyRight;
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
    private int goldBackup;
    public int experience;
    public boolean dead;
    public int respawnTimer;
    public static int deathCount;
    public byte kindId1;
    public byte kindId2;
    public byte kindId3;
    private String[] slotLabels;
    private int slotCursor;
    private int slotScroll;
    /**
     * Capacity 26, indexes 0 to 25. Elements start null.
     * Fixed at 26 entries. Attack zones are chosen by scriptVars[2].value.
     */
    public static Slot[] scriptVars = new Slot[26];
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

	public String title2;

	public final byte phase = -34;

	public String label;

	public String[] menuItems3 = new String[] {
				"仙家法阵，九九连环。扭转乾坤，困妖锁魔。"
						+ "不能破这阵法就无法解救保和堂的困境，小青能否在仿佛"
						+ "迷宫一样的法镇中破除它， "
						+ "能否顺利完成任务。只需发送1条短信秘籍（每条2元，不含通信费） ，"
						+ "继续剧情，并获得丰厚奖励金币1500，是否发送？",
				"白素贞千叮咛万嘱咐不准许仙去庙观，现在事态紧急，许仙已经"
						+ "带着张瑛给的门神回到许宅，那里马上就要展开一场大战。"
						+ "小青能否击败天界下凡的门神，许仙能否平安无事？只需发送"
						+ "1条短信秘籍（每条2元，不含通信费） ，继续剧情，并获得丰厚"
						+ "奖励金币1500.",
				"瑶池仙境，福地洞天。不知有多少神仙在此"
						+ "修炼过，也留下了许多宝物。小青能否战胜守护仙草"
						+ "的守护者仙鹤童子拿到灵芝，是否瑶池仙境中还能有"
						+ "另一番奇遇呢？只需发送1条短信秘籍（每条2元，不"
						+ "含通信费） ，继续剧情，并获得丰厚奖励金币1500.", };

	public final byte[] serviceGemItems = new byte[] { 26, 27, 28, 29, 30, 31, 32, 33,
			34 };

	private static byte bonusLevel;

	public final byte keyStateQ = 113;

	public final byte keyStateN = 110;

	public final byte keyStateO = 111;

	public final byte keyStateW = 119;

	public final byte keyStateS2 = 115;

	public final byte keyStateZ = 122;

	public final byte keyStateBrace = 123;

	public final byte keyStatePipe = 124;

	public final byte itemTypeA = -32;

	public final byte itemTypeB = -31;

	public final byte itemTypeC = -35;

	public final byte itemTypeD = -36;

	public final byte itemTypeE = -37;

	public final byte itemTypeF = -38;

	public final byte itemTypeG = -39;

	public final byte keyCode47 = 47;

	public final byte keyCode48 = 48;

	public final byte keyCode62 = 62;

	public final byte keyCode63 = 63;

	public final byte keyCode49 = 49;

	public final byte keyCode64 = 64;

	public final byte keyCode50 = 50;

	public final byte keyCode51 = 51;

	public final byte keyCode52 = 52;

	public final byte keyCode82 = 82;

	public final byte keyCode83 = 83;

	public final byte keyCode84 = 84;

	public final byte keyCode85 = 85;

	public final byte keyCode86 = 86;

	public final byte keyCode87 = 87;

	public final byte keyCode88 = 88;

	public final byte keyCode90 = 90;

	public final byte keyCode91 = 91;

	public final byte keyCode99 = 99;

	public final byte keyCode100 = 100;

	public final byte lineBreakCode = 10;

	public final byte spaceCode = 12;

	public final byte keyCode41 = 41;

	private int[] saveYears = new int[3];

	private byte[] saveMonths = new byte[3];

	private byte[] saveDays = new byte[3];

	public Calendar clock;

	public String[] saveTimeTexts = new String[3];

	public int[] saveLevels = new int[3];

	public byte[] saveUsed = new byte[3];

	private final byte defaultLevel = 1;

	public int chapter;

	private Image altDoorImage;

	public final byte keyCodeM33 = -33;

	public final byte keyCodeM30 = -30;

	public final byte keyCodeM29 = -29;

	public final byte keyCodeM26 = -26;

	public final byte keyCodeM27 = -27;

	public final byte keyCodeM28 = -28;

	private final String[] menuItems = new String[] {
			"游戏中，2,8,4,6分别控制主角向上，下，左，右行走。",
			"游戏中，按左软键可以调出游戏菜单，菜单中左右选择并确认后，分别可以进入“属性”、“装备”、“道具”、“任务”、“系统”等子菜单。",
			"在装备界面，当光标指向物品栏的时候按下确定键可以进行装备或者卸下操作。",
			"左软键:游戏中调用系统菜单",
			"* 键:游戏中主角使用生命药水",
			"在“任务”界面，可查询当前任务进度和任务提示。",
			"技能攻击键可以自由设置，对应快捷键释放对应魔法。",
			"完成任务会得到魔法技能奖励。",
			"每升一级，人物所有属性都会有提高。",
			"在“任务”界面，可查询当前任务进度和任务提示。",
			"物品等级最高为9级，附加属性最高为4。（其中1为绿色，2为黄色，3为蓝色，4为紫色）",
			"武器一共10阶，其中前6阶可以在商店里购买。防具一共5阶，其中前3阶可以在商店购买",
			"“道具”界面显示当前你所有拥有的物品。", "可以开启银行功能。", "尽可能使用魔法技能。",
			"在装备界面，当光标指向物品栏的时候按下确定键可以进行装备或者卸下操作。",
			"在装备界面，当光标指向物品栏的时候按下确定键可以进行装备或者卸下操作。" };
	public String mapTitle = "";

	/**
	 * 战斗失败时原地复活的提示语
	 */
	private String reviveMessage = "战斗意外.不过没有关系,亲爱的用户,您可以发送消息原地复活(2元/条),再接再励.继续游戏.复活立即附赠1颗上古宝石和金币1000(为了正确收到宝石,请确认背包能有空余接收)。本次操作需支付2元，是否确定？您也可以选择“返回”回城，但是这样会损失您一定的经验和金钱哦。";

	private final byte keyCode112 = 112;

	private final byte keyCode114 = 114;

	private final byte keyCode116 = 116;

	private final byte keyCode117 = 117;

	private final byte keyCode118 = 118;

	private final byte keyCode119 = 119;

	private final byte keyCode120 = 120;

	private final byte keyCode121 = 121;

	private final byte keyCode125 = 125;

	private final byte keyCode126 = 126;

	/**
	 * 购买金币的提示语
	 */
	private String purchaseMessage = "亲爱的用户,为了方便您游戏，您可以发送消息(2元/条)购买游戏币，20000金币/2元，购买立即赠送传说宝石。(为了正确收到宝石,请确认背包能有空余接收)本次操作需支付2元，是否确定？";

	/**
	 * 购买杀怪经验值的提示语
	 */
	private String message2 = "亲爱的用户,当前您的杀怪经验倍数为";

	private String killExpBuyMessage = "您可以发送消息(2元/条)购买多倍经验。如果购买成功，杀怪经验倍数永久生效，并且立即赠送主角等级，当前主角等级加一。本次操作需支付2元，是否确定？";

	/**
	 * 已经购买到最高经验倍数时的提示语
	 */
	private String message = "已经是最高经验值倍数。祝您游戏愉快。感谢您对本游戏的支持。";

	private final byte keyCodeM10 = -10;

	private final byte keyCodeM11 = -11;

	private final byte keyCodeM12 = -12;

	private final byte keyCodeM13 = -13;

	private final byte keyCodeM14 = -14;

	private final byte keyCodeM15 = -15;

	private final byte keyCodeM16 = -16;

	private final byte keyCodeM17 = -17;

	private final byte keyCodeM18 = -18;

	private final byte keyCodeM19 = -19;

	private final byte keyCodeM20 = -20;

	private final byte keyCodeM21 = -21;

	private final byte keyCodeM22 = -22;

	private final byte keyCodeM23 = -23;

	private final byte keyCodeM24 = -24;

	private final byte keyCodeM25 = -25;

	private final byte[][] weaponShopItems = new byte[][] {
			{ 1, 2, 3, 4, 5, 6 }, { 11, 12, 13, 14, 15, 16 } };

	private final byte[] armorShopItems = new byte[] { 21, 22, 23 };

	private final byte[] gemShopItems = new byte[] { 26, 27, 34 };

	public int unitPrice = 100;

	private Image pointerIcon;

	private String skillNamesList[] = { "灵蛇破云剑", "三昧真火", "天灵千破", "神妖状态",
			"蛇神诀", "", "", "", "", "", "" };

	public final String[] helpTexts = new String[] {
			"【按键帮助】\n左软键:游戏中调用系统菜单\n"
					+ "* 键:游戏中主角使用生命药水\n# 键:使用三昧真火技能时锁定目标\n"
					+ "2键和上:上边移动\n8键和下:下边移动\n4键和左:左边移动\n"
					+ "6键和右:右边移动\n5键和确认:物理攻击\n技能默认键：\n"
					+ "1键:灵蛇破云剑；\n3键:三昧真火；\n7键:天灵千破；\n9键:神妖状态；\n0键:蛇神诀；\n技能攻击键可在热键设置自由设置，对应快捷键释放对应魔法。\n",
			"发行：示例发行商\n客服电话: \n"
					+ "000-00000000\n客服邮箱:\nsupport@publisher.example\n",
			"通关\n感谢您参与游戏。", "", "" };

	public String[] menuTexts = new String[] { "进入人物属性界面", "进入人物装备界面",
			"进入人物背包界面", "进入人物技能界面", "进入任务以及提示", "进入游戏系统菜单", "退出游戏e" };

	public String noChangeText = "物品无变化";

	public String attributeRaisedText = "物品属性增加";

	public String fullText = "物品已满";

	public String footerText = "已到最大等级";

	public String[] labels = new String[] { "返回游戏", "声音：", "保存游戏",
			"退出游戏" };

	public final String exitingText = "正在退出游戏...";

	public final String taskFailText = "任务失败";

	public final String taskDoneText = "任务完成";

	public final String bagFullText = "背包已满";

	public final String noMoneyText = "金钱不足";

	public final String levelTooLowText = "等级不够";

	public final String separatorText = "   ";

	public final String priceLabel = "价格";

	public final String[] buyLabels = new String[] { "攻击", "防御", "物品等级",
			"需求等级", "价格" };

	public final byte codeNeg1 = -1;

	public final byte codeNeg4 = -4;

	public final byte code1 = 1;

	public final byte code101 = 101;

	public final byte code102 = 102;

	public final byte code103 = 103;

	public final byte code104 = 104;

	public final byte code105 = 105;

	public final byte code106 = 106;

	public final byte code2 = 2;

	public final byte code124 = 124;

	public final byte code3 = 3;

	public final byte code6 = 6;

	public final byte code8 = 8;

	public final byte code9 = 9;

	public final byte code11 = 11;

	public final byte code13 = 13;

	public final byte code15 = 15;

	public final byte code16 = 16;

	public final byte code17 = 17;

	public final byte code19 = 19;

	public final byte code10 = 10;

	public final byte code21 = 21;

	public final byte code68 = 68;

	public final byte code18 = 18;

	public final byte code53 = 53;

	public final byte code22 = 22;

	public final byte code67 = 67;

	public final byte code23 = 23;

	public final byte code24 = 24;

	public final byte code25 = 25;

	public final byte code26 = 26;

	public final byte code27 = 27;

	public final byte code28 = 28;

	public final byte code29 = 29;

	public final byte code30 = 30;

	public final byte code31 = 31;

	public final byte code32 = 32;

	public final byte code33 = 33;

	public final byte code34 = 34;

	public final byte code35 = 35;

	public final byte code36 = 36;

	public final byte code37 = 37;

	public final byte code39 = 39;

	public final byte code5 = 5;

	public final byte code7 = 7;

	public final byte code14 = 14;

	public final byte code41 = 41;

	public final byte code99 = 99;

	public final byte code42 = 42;

	public final byte code43 = 43;

	public final byte code44 = 44;

	public final byte code45 = 45;

	public final byte code46 = 46;

	public final byte code40 = 40;

	public final byte code4 = 4;

	public final byte code54 = 54;

	public final byte code65 = 65;

	public final byte code66 = 66;

	public final byte code55 = 55;

	public final byte code92 = 92;

	public final byte code93 = 93;

	public final byte code94 = 94;

	public final byte code95 = 95;

	public final byte code56 = 56;

	public final byte code57 = 57;

	public final byte code69 = 69;

	public final byte code72 = 72;

	public final byte code73 = 73;

	public final byte code70 = 70;

	public final byte code71 = 71;

	public final byte code58 = 58;

	public final byte code59 = 59;

	public final byte code60 = 60;

	public final byte code61 = 61;

	public final byte code74 = 74;

	public final byte code75 = 75;

	public final byte code76 = 76;

	public final byte code77 = 77;

	public final byte code78 = 78;

	public final byte code79 = 79;

	public final byte code80 = 80;

	public final byte code81 = 81;

	public final byte code82 = 82;

	public final byte code83 = 83;

	public final byte code84 = 84;

	public final byte code85 = 85;

	public final byte code86 = 86;

	public final byte code87 = 87;

	public final byte code88 = 88;

	public final byte code89 = 89;

	public final byte code90 = 90;

	public final byte code91 = 91;

	public final byte code96 = 96;

	public final byte code97 = 97;

	public final byte code98 = 98;

	public final byte code48 = 48;

	public final byte code49 = 49;

	public final byte keyNum2Code = Canvas.KEY_NUM2;

	public final byte code51 = 51;

	public final byte keyNum4Code = Canvas.KEY_NUM4;

	public final byte code55b = 55;

	public GameCanvas() {
		keyNum5Code = Canvas.KEY_NUM5;
		keyNum6Code = Canvas.KEY_NUM6;
		keyNum8Code = Canvas.KEY_NUM8;
		keyNum9Code = Canvas.KEY_NUM9;
		keyStarCode = Canvas.KEY_STAR;
		keyPoundCode = Canvas.KEY_POUND;
		// Digits used as default skill hot keys. The help text lists 1, 3, 7, 9 and 0 as the
		// default skill keys.
		skillKeyDigits = new int[] { 0, 1, 3, 7, 9 };
		keyUpCode = -1;
		keyDownCode = -2;
		keyLeftCode = -3;
		keyRightCode = -4;
		keyFireCode = -5;
		softKeyLeftCode = -6;
		softKeyRightCode = -7;
		keyBackCode = -11;
		// lineHeight and charWidth below are measured from this font.
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
		charWidth = font.charWidth('中');
		random = new Random();
		scrollStep = 6;
		cursorVisible = true;
		// Text colours as 0xRRGGBB: 0xFFFFFF, 0xFF0000 and 0x30FF00.
		colors = new int[] { 16777215, 16711680, 3211008 };
		rowHeight = 26;
		boxWidth = 150;
		boxHeight = 120;
		tileSize = 16;
		iconSize = 32;
		margin = 5;
		padding = 4;
		cellCount = 36;
		repaintNeeded = true;
		lineGap = 3;
		animFrameCount = 4;
		effectCount = 5;
		maxActors = 150;
		scriptLines = new String[150];
		scriptLineCount = 0;
		// Four parallel arrays of 7, read with the same index. Resizing one means resizing all of
		// them.
		animActorIndex = new int[7];
		animDistanceX = new int[7];
		animDistanceY = new int[7];
		animMoveStep = new int[7];
		animating = true;
		gridColumns = 8;
		gridRows = 8;
		scrollX = 0;
		scrollY = 0;
		// firstRun and tickCount start fresh for every new canvas, because this constructor also
		// starts a new game thread.
		firstRun = true;
		tickCount = 0;
		// 设置全屏
		setFullScreenMode(true);
		// Assigned before loadSettings() and the music call, so both can already read label and
		// title2.
		label = "APP_ID_PLACEHOLDER";
		title2 = "00000000";
		// 调用初始化
		loadSettings();
		// 设置时钟
		clock = Calendar.getInstance();
		// 播放音乐
		playMusic(0);
		chapter = 1;

		// Read after setFullScreenMode(true), so the size includes the area that would otherwise
		// hold the title and commands.
		screenWidth = getWidth();
		screenHeight = getHeight();

		// 根据屏幕高度选择键位模式并调整绘制高度
		if (screenHeight == 182){
			keyMapMode = 1;
			screenHeight = 204;
		}else if (screenHeight == 144){
			keyMapMode = 0;
			screenHeight = 208;
		}else if (screenHeight == 220){
			keyMapMode = 2;
			screenHeight = 220;
		}

		// Number of full-width characters that fit on one line after 10 pixels of margin. Integer
		// division drops the remainder: a 176-pixel screen with 12-pixel glyphs gives 166 / 12 =
		// 13. The result is cast to byte.
		charsPerLine = (byte) ((screenWidth - 10) / font.charWidth('中'));

		try {
			// With createIfNecessary false, a missing store throws RecordStoreNotFoundException,
			// which is a RecordStoreException. On first run this lands in the catch and the value
			// falls back to 0. Only the first byte of record 1 is used.
			RecordStore rs = RecordStore.openRecordStore("cy3", false);
			menuIndex = rs.getRecord(1)[0];
			rs.closeRecordStore();
		} catch (RecordStoreException ex) {
			menuIndex = 0;
		}

		try {
			RecordStore rs = RecordStore.openRecordStore("cy3exp", false);
			// bonusLevel is static, so every GameCanvas instance shares the value loaded here from
			// "cy3exp".
			bonusLevel = rs.getRecord(1)[0];
			rs.closeRecordStore();
		} catch (RecordStoreException ex) {
			bonusLevel = 0;
		}

		iconTicks = new byte[4];

		pointerIcon = loadImage("/mouse.png");
		frameImage = loadImage("/lst.png");

		equipSlots = new byte[5];
		equipAttributeCodes = new byte[5];
		equipLevels = new byte[5];
		pieceTypes = new byte[2];
		pieceAttributeCodes = new byte[2];
		pieceLevels = new byte[2];
		// These four arrays and the three below get their length from cellCount. It is set to 36
		// earlier in this constructor and must keep that order.
		bagItemIds = new byte[cellCount];
		bagAttributeCodes = new byte[cellCount];
		bagLevels = new byte[cellCount];
		visibleBagRow = new byte[4];
		bankItemIds = new byte[cellCount];
		bankAttributeCodes = new byte[cellCount];
		bankLevels = new byte[cellCount];

		splashImage = loadImage("/net.png");

		// 设置当前游戏状态
		currentScreen = 1;
		// 清空
		for (int i = 0; i < actors.length; i++) {
			actors[i] = null;
		}
		// 清空
		for (int i = 0; i < effects.length; i++) {
			effects[i] = null;
		}
		// 游戏延迟时间
		drawDelay = 5;
		// Created and started only after every field above is set. Moving this earlier would let
		// run() read fields that are not yet initialised.
		gameThread = new Thread(this);
		// 启动线程
		gameThread.start();
	}

	public byte difficulty;
	public String channelCode;
	public byte[] skillIds;
	public byte[] shopLevels;
	public int currentSaveSlot;
	public static boolean hasSavedGame;
	public boolean open2;
	public boolean extraSlotUnlocked;
	private static byte expTimes;
	private static byte expTimes2;
	public byte keyUp;
	public byte[] skillKeySlots;
	public byte keyDown;
	private int[] actorIndex;
	private byte[] data;
	private Image doorImage;
	public int moveStep;
	private Image rainImage;
	public static int shakeTimer;
	private String lastCommand;
	public static byte flameStage;
	private long defenseBoostStart;
	public static Image logoImage;
	private int depositAmount;
	private Image[] itemImages;
	private Image soundOnImage;
	private Image yesIcon;
	private Image noIcon;
	private RecordStore timeStore;
	private RecordStore settingsRms;
	public static int settingsRmsId = 0;
	public Graphics mapGraphics;
	public int panStep;
	public byte menuKeyCode;
	public byte softKeyCode;
	public boolean upHeld;
	public boolean downHeld;
	public boolean leftHeld;
	public boolean rightHeld;
	public boolean inputLocked;
	public int drawDelay;
	public Image splashImage;
	public static int cameraY;
	public int menuChoice;
	public int loadingProgress;
	public boolean isStopped;
	public boolean isRunning = true;
	private boolean alertShown;
	public boolean groupMoveActive;
	public byte animCount;
	public int[] animActorIndex;
	public int[] animDistanceX;
	public int[] animDistanceY;
	public int[] animMoveStep;
	private int animTick;

	/**
	 * Runs one frame per pass until isRunning is cleared; shutdown happens only after the loop
	 * exits.
	 */
	public void run() {
		while (isRunning) {
			long time = System.currentTimeMillis();
			// frameTimer doubles as the frame counter for the splash timing, the flash and
			// regeneration intervals and the state 89 delay.
			++frameTimer;
			processInput();
			stepScript();

			switch (currentScreen) {
				case 1:
					if (frameTimer == 5) {
						// The first logo is loaded on frame 5 only, so it is not reloaded on later
						// frames.
						splashImage = loadImage("/net.png");
					} else if (animTick > 160) {
						currentScreen = 101;
						// The reference is dropped before System.gc() so the image can be
						// reclaimed before the next one loads.
						splashImage = null; // 释放掉图片的内存
						animTick = 0;
						System.gc();
					}
					break;
				case 101:
					if (splashImage == null) {
						// The null check loads the second logo once; after that, the branch only
						// waits for the timeout.
						splashImage = loadImage("/sp.png"); // 第二个logo
					} else if (animTick > 140) {
						splashImage = null; // 释放掉图片的内存
						System.gc();
						// Each image is loaded only if still null, so re-entering this state does
						// not load it again.
						if (soundOnImage == null) {
							soundOnImage = loadImage("/sound.png");
						}
						if (yesIcon == null) {
							yesIcon = loadImage("/yes.png");
						}
						if (noIcon == null) {
							noIcon = loadImage("/no.png");
						}

						currentScreen = 102;
					}
					break;
				case 107:
					// Camera and cursor move by panStep per frame toward zero. The pan ends
					// only when both offsets hit exactly zero, so they must be multiples of
					// panStep, and panStep must be nonzero.
					if (cursorX > 0) {
						cursorX -= panStep;
						cameraX -= panStep;
					}
					if (cursorX < 0) {
						cursorX += panStep;
						cameraX += panStep;
					}
					if (cursorY > 0) {
						cursorY -= panStep;
						cameraY -= panStep;
					}
					if (cursorY < 0) {
						cursorY += panStep;
						cameraY += panStep;
					}
					if (cursorX == 0 && cursorY == 0) {
						inputLocked = false;
						setStateTimer(3);
						currentScreen = 6;
					}
					break;
				case 6:
					updatePlayerAction();
					processRequests();
					if (flameStage == 2 && activeIndex > 0) {
						spawnEffect(-1, player);
						flameStage = 3;
					}

					for (int i = 0; i < actorCount; i++) {
						if (!actors[i].hidden) {
							for (int e = 0; e < effectCount; e++) {
								if (effects[e] != null) {

									// Effects with a non-negative owner hit the player. Others hit
									// only the actor at activeIndex, and never actor 0.
									if (effects[e].owner >= 0) {
										effects[e].hit(player);
									} else if (i > 0 && i == activeIndex) {
										effects[e].hit(actors[i]);
									}
								}
							}

							handleActorInteraction(actors[i]);
							patrol(actors[i]);
							// An NPC with a script only wanders (mode 2), where approach() starts its script once
							// the hero is near; modes 0 and 1 chase and freeze it in a strike pose only enemies end.
							if (actors[i].scriptName != null) actors[i].mode = 2;
							if (actors[i].type > 20 || actors[i].scriptName != null) updateNpc(actors[i]);
							updateEnemy(actors[i]);
							// Per-frame flags are cleared after this actor's interaction, patrol
							// and enemy update have read them.
							actors[i].hitThisFrame = false;
							actors[i].actedThisFrame = false;
							// Flashes on every other frame while invincibleTimer exceeds 20.
							if (actors[i].invincibleTimer > 20 && frameTimer % 2 == 0) {
								flashActor(actors[i]);
							}
						}
					}
					for (int i = 0; i < effectCount; i++) {
						if (effects[i] != null) {
							// Expired effects are nulled instead of updated, which frees their
							// slot.
							if (effects[i].expired) {
								effects[i] = null;
							} else {
								effects[i].update();
							}
						}
					}
					// timed boosts expire after one minute
					if (player.attackBoost == 1 && time - attackBoostStart > 60000) {
						player.attackBoost = 0;
						attackBoostStart = 0;
						player.attack -= 3;
					}
					if (player.speed == 1 && time - defenseBoostStart > 60000) {
						player.speed = 0;
						defenseBoostStart = 0L;
						player.defense -= 5;
					}
					// Regenerates 1 HP and 1 MP every 31 frames; at 20 frames per second that is
					// about every 1.5 seconds.
					if (frameTimer % 31 == 0) {
						gainHp(1);
						gainMp(1);
					}
					if (shakeTimer > 0) {
						shakeTimer--;
					}
					break;
				case 9:
					loadingProgress++;
					break;
				case -26:
					// Moves the active actor by moveStep per frame. cursorY drives directions 1
					// and 2, and cursorX drives directions 3 and 4. The remaining offset must be a
					// multiple of moveStep to reach zero.
					if (cursorY < 0) {
						actors[activeActor].direction = 1;
						moveActor(actors[activeActor], moveStep);
						cursorY += moveStep;
					}
					if (cursorY > 0) {
						actors[activeActor].direction = 2;
						moveActor(actors[activeActor], moveStep);
						cursorY -= moveStep;
					}
					if (cursorX < 0) {
						actors[activeActor].direction = 3;
						moveActor(actors[activeActor], moveStep);
						cursorX += moveStep;
					}
					if (cursorX > 0) {
						actors[activeActor].direction = 4;
						moveActor(actors[activeActor], moveStep);
						cursorX -= moveStep;
					}
					if (cursorX == 0 && cursorY == 0) {
						inputLocked = false;
						actors[activeActor].arrived = true;
						finishActor(actors[activeActor]);
						setStateTimer(3);
						currentScreen = 6;
					}
					break;
				case 108:
					// Each axis first turns the player, setting direction and a starting action.
					// The player moves 3 units only once already facing that way with the
					// follow-up action. Otherwise it clears that axis's key flag as named here.
					if (cursorY < 0) {
						if (player.action == 1) {
							player.setAction(4);
						} else if (player.direction != 1) {
							player.direction = 1;
							player.setAction(1);
						} else if (player.action == 4) {
							stepPlayer(1);
							cursorY += 3;
						} else {
							upHeld = false;
						}
					} else if (cursorY > 0) {
						if (player.action == 0) {
							player.setAction(3);
						} else if (player.direction != 2) {
							player.direction = 2;
							player.setAction(0);
						} else if (player.action == 3) {
							stepPlayer(2);
							cursorY -= 3;
						} else {
							downHeld = false;
						}
					} else if (cursorX < 0) {
						if (player.facing > 0) {
							player.facing = -1;
						}
						if (player.action == 2) {
							player.setAction(5);
						}
						if (player.direction != 3) {
							player.direction = 3;
							player.setAction(2);
						} else if (player.action == 5) {
							stepPlayer(3);
							cursorX += 3;
						} else {
							leftHeld = false;
						}
					} else if (cursorX > 0) {
						if (player.facing < 0) {
							player.facing = 1;
						}
						if (player.action == 2) {
							player.setAction(5);
						}
						if (player.direction != 4) {
							player.direction = 4;
							player.setAction(2);
						} else if (player.action == 5) {
							stepPlayer(4);
							cursorX -= 3;
						} else {
							rightHeld = false;
						}
					} else {
						inputLocked = false;
						setStateTimer(3);
						setPlayerIdleAction();
						currentScreen = 6;
					}
					break;
				case 89:
					// This state advances frameTimer twice per frame, so the save fires after
					// about 10 frames. alertShown keeps it from saving more than once.
					frameTimer++;
					if (frameTimer > 20 && !alertShown) {
						alertShown = true;
						currentSaveSlot = menuChoice; updateTime();
						saveTime(currentSaveSlot);
						saveData(currentSaveSlot);
					}
					break;

				case -30:
					if (groupMoveActive) {
						if (animCount == 0) {
							groupMoveActive = false;
							inputLocked = false;
							setStateTimer(3);
							currentScreen = 6;
						} else {
							for (int i = 0; i < groupMoveTotal; i++) {
								// Unlike state -26, animDistanceY here drives directions 1 and 2, and
								// animDistanceX drives 3 and 4.
								if (animDistanceY[i] < 0) {
									actors[animActorIndex[i]].direction = 1;
									moveActor(actors[animActorIndex[i]], animMoveStep[i]);
									animDistanceY[i] += animMoveStep[i];
								}
								if (animDistanceY[i] > 0) {
									actors[animActorIndex[i]].direction = 2;
									moveActor(actors[animActorIndex[i]], animMoveStep[i]);
									animDistanceY[i] -= animMoveStep[i];
								}
								if (animDistanceX[i] < 0) {
									actors[animActorIndex[i]].direction = 3;
									moveActor(actors[animActorIndex[i]], animMoveStep[i]);
									animDistanceX[i] += animMoveStep[i];
								}
								if (animDistanceX[i] > 0) {
									actors[animActorIndex[i]].direction = 4;
									moveActor(actors[animActorIndex[i]], animMoveStep[i]);
									animDistanceX[i] -= animMoveStep[i];
								}
								if (animDistanceX[i] == 0 && animDistanceY[i] == 0) {
									// An actor counts as arrived only when both deltas are zero
									// and its action is above 2.
									if (actors[animActorIndex[i]].action > 2) {
										actors[animActorIndex[i]].arrived = true;
										finishActor(actors[animActorIndex[i]]);
										animCount--;
									}
								}
							}
						}
					}
					break;
			}

			repaint(0, 0, screenWidth, screenHeight);
			((Canvas) this).serviceRepaints();
			// Blocks until painted becomes nonzero, then clears it for the next frame.
			while (painted == 0) {
				Thread.yield();
			}
			painted = 0;
			// Pads the frame to at least drawDelay ms from its start; with drawDelay 50 that is at
			// most 20 frames per second.
			while (System.currentTimeMillis() - time < drawDelay) {
				Thread.yield();
			}
		}
		// isStopped is set before teardown. reset and stopMusic run before the MIDlet is asked to
		// quit.
		isStopped = true;
		reset(true);
		stopMusic();
		ARPGMIDlet.quitApp();
	}

	/**
	 * Each positive value in wanted is an image id and also an index into itemImages, so it must
	 * be below wanted.length. Zero and negative ids are skipped, and a repeated id loads once. For
	 * example, 7 loads "/7.png" into slot 7.
	 */
	private void loadItemIcons(byte[] wanted) {

		int[] allowed = new int[wanted.length];
		for (int i = 0; i < wanted.length; i++) {
			if (wanted[i] > 0) {
				allowed[i] = wanted[i];
			}
		}

		itemImages = new Image[wanted.length];
		for (int i = 0; i < wanted.length; i++) {
			if (allowed[i] > 0 && itemImages[allowed[i]] == null) {
				itemImages[allowed[i]] = loadImage("/" + allowed[i] + ".png");
			}
		}
	}

	private void drawRain(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);

		// Stamps rainImage 30 times at random positions across the full screen clip.
		for (int i = 0; i < 30; i++) {
			graphics.drawImage(rainImage, randomInt(screenWidth), randomInt(screenHeight), 0);
		}
	}

	/**
	 * Draws an 18x18 slot with a 16x16 inner fill, four single-pixel corners and a 1-pixel top
	 * line.
	 */
	private void drawSlotFrame(Graphics graphics, int x, int y) {
		graphics.setColor(6841958);
		graphics.fillRect(x, y, 18, 18);
		graphics.setColor(5263440);
		graphics.fillRect(x + 1, y + 1, 16, 16);
		graphics.setColor(8487810);
		graphics.fillRect(x, y, 1, 1);
		graphics.fillRect(x + 17, y, 1, 1);
		graphics.fillRect(x, y + 17, 1, 1);
		graphics.fillRect(x + 17, y + 17, 1, 1);
		graphics.setColor(4341824);
		graphics.fillRect(x + 1, y + 1, 16, 1);
	}

	private void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int textColor) {
		// Four copies offset by one pixel in each direction form the outline; the centre copy is
		// drawn last so it stays on top. Anchor 0 is treated as TOP|LEFT.
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, 0);
		graphics.drawString(text, x + 1, y, 0);
		graphics.drawString(text, x, y - 1, 0);
		graphics.drawString(text, x, y + 1, 0);
		graphics.setColor(textColor);
		graphics.drawString(text, x, y, 0);
	}

	private boolean hasRecordStore(String name) {
		// listRecordStores returns null when the MIDlet suite owns no record stores.
		String[] keys = RecordStore.listRecordStores();
		if (keys != null) {
			for (byte i = 0; i < keys.length; i++) {
				if (keys[i].equals(name)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private void updateSkillCooldown() {
		// When scriptVars[2] holds one of these ids, scriptVars[0] is set to 59 for ids 61 and 62 and
		// decremented by 1 otherwise.
		if ((scriptVars[2].value == 37) || (scriptVars[2].value == 38) || (scriptVars[2].value == 39) || (scriptVars[2].value == 48) || (scriptVars[2].value == 51) || (scriptVars[2].value == 61) || (scriptVars[2].value == 62) || (scriptVars[2].value == 64)) {
			if ((scriptVars[2].value == 61) || (scriptVars[2].value == 62)) {
				scriptVars[0].value = 59;
			} else {
				scriptVars[0].value--;
			}
		}
	}

	// Builds the shop menu text for the given page and switches to its state.
	private void openMenu(int menuSelection) {
		// Each page wraps its own lines to screenWidth - 10 (page 6 uses the full width) and
		// switches to its own state. Pages 4 and 7 and above change nothing.
		switch (menuSelection) {
			case 0:
				player.sheet = null;
				menuChoice = 0;
				textLines = wrapText("兑换金币\n" + "装备服务\n" + "技能秘籍\n" + "宝石道具\n" + "合成装备\n" + "精品服务\n" + "多倍经验\n" + "多倍金钱", screenWidth - 10, font,
					'\n');
				currentScreen = 83;
				animProgress = screenWidth;
				frameTimer = 0;
				break;

			case 2:
				menuChoice = 0;
				textLines = wrapText("灵蛇破云剑\n" + "三昧真火\n" + "天灵千破\n" + "神妖状态\n" + "蛇神诀\n", screenWidth - 10, font, '\n');
				currentScreen = 123;
				animProgress = screenWidth;
				frameTimer = 0;
				break;
			case 3:
				menuChoice = 0;
				textLines = wrapText("购买宝石[金币购买]\n" + "购买药水[金币购买]\n", screenWidth - 10, font, '\n');
				currentScreen = 86;
				animProgress = screenWidth;
				frameTimer = 0;
				break;
			case 6:
				menuChoice = 0;
				textLines = wrapText("武器[金币购买]\n" + "防具[金币购买]\n" + "项链[金币购买]\n" + "戒指[金币购买]\n" + "腿部[金币购买]\n", screenWidth, font,
					'\n');
				currentScreen = 12;
				animProgress = screenWidth;
				frameTimer = 0;
				break;

			case 5:
				menuChoice = 0;
				textLines = wrapText("开启无忧存档\n" + "拥有三个存档\n" + "开启银行功能\n", screenWidth - 10, font, '\n');
				currentScreen = 84;
				animProgress = screenWidth;
				frameTimer = 0;
				break;
			case 1:
				menuChoice = 0;
				textLines = wrapText("高级装备[金币购买]\n" + "完美装备[金币购买]\n" + "顶级装备[金币购买]\n", screenWidth - 10, font, '\n');
				currentScreen = 10;
				animProgress = screenWidth;
				frameTimer = 0;
				break;
		}
	}

	private void saveSettings() {
		String rmsName = "bnzn7610";

		try {

			// Deleting first normally leaves an empty store, so the addRecord branch runs.
			// setRecord is reached only if the delete failed and records remain.
			RecordStore.deleteRecordStore(rmsName);
		} catch (RecordStoreException e) {
			System.out.println("delete RMS " + rmsName + " failure");
		}
		try {
			ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
			DataOutputStream stream2 = new DataOutputStream(stream1);
			// Layout is 3 bytes followed by 4 booleans, 7 bytes in all. loadSettings reads them in
			// the same order.
			stream2.writeByte(saveSlot);
			stream2.writeByte(expSaveSlot);
			log("write expTimes = " + expSaveSlot);
			stream2.writeByte(goldLevel);
			log("write expTimes = " + goldLevel);
			stream2.writeBoolean(extraSlotUnlocked);
			stream2.writeBoolean(quickSaveUnlocked);
			stream2.writeBoolean(bankOpened);
			stream2.writeBoolean(hasSavedGame);
			settingsRms = RecordStore.openRecordStore(rmsName, true);
			byte[] recordBytes = stream1.toByteArray();
			if (0 == settingsRms.getNumRecords()) {
				settingsRmsId = settingsRms.addRecord(recordBytes, 0, recordBytes.length);
			} else {
				settingsRms.setRecord(settingsRmsId, recordBytes, 0, recordBytes.length);
			}
			settingsRms.closeRecordStore();
			stream2.close();
			stream1.close();
		} catch (Exception saveException) {
			try {
				// settingsRms may be null if opening failed; the inner catch absorbs that.
				settingsRms.closeRecordStore();
			} catch (Exception closeException) {
			}
			System.out.println("DataSave() " + rmsName + "exception");
		}
	}

	private void loadSettings() {
		String rmsName = "bnzn7610";
		byte[] emptyRecord = new byte[4];
		for (int i = 0; i < 4; i++) {
			emptyRecord[i] = 0;
		}
		try {
			settingsRms = RecordStore.openRecordStore(rmsName, true);
			// Takes the newest record id as getNextRecordID() - 1, which assumes the settings
			// record was the last one added.
			settingsRmsId = settingsRms.getNextRecordID();
			if (settingsRmsId > 0) {
				settingsRmsId--;
			}
			// An empty store gets a 4-byte placeholder record instead of being read.
			if (0 == settingsRms.getNumRecords()) {
				settingsRmsId = settingsRms.addRecord(emptyRecord, 0, emptyRecord.length);
			} else {
				byte[] recordBytes = settingsRms.getRecord(settingsRmsId);
				ByteArrayInputStream stream1 = new ByteArrayInputStream(recordBytes);
				DataInputStream stream2 = new DataInputStream(stream1);
				saveSlot = stream2.readByte();
				expSaveSlot = stream2.readByte();
				log("Load expTimes = " + expSaveSlot);
				goldLevel = stream2.readByte();
				extraSlotUnlocked = stream2.readBoolean();
				quickSaveUnlocked = stream2.readBoolean();
				bankOpened = stream2.readBoolean();
				hasSavedGame = stream2.readBoolean();
				stream2.close();
				stream1.close();
			}
			settingsRms.closeRecordStore();
		} catch (Exception loadException) {
			try {
				settingsRms.closeRecordStore();
			} catch (Exception closeException) {
			}
			System.out.println("DataLoad() " + rmsName + " exception");
		}
	}

    public byte keySelect;
    public static boolean altItemSet;
    public int textY;
    private byte chapterScene;
    public byte maxSlots;
    public int questRewardExp, questRewardGold;
    public int bonusKind;
    public byte[] equipAttributeCodes;
    public byte[] counts;
    public byte[] bankAttributeCodes;
    private RecordStore dataStore;
    public static byte [] bagAttributeCodes;
    public static byte [] bagLevels;
    public byte [] bankLevels;
    private int[] potionCounts;
    /**
     * saveData and loadData write and read exactly 26 entries, so the length must stay 26. Entries
     * 23 and 24 are overwritten with the player's tile position on every save.
     */
    public static int timeRecordId = 0;
    public static int dataRecordId = 0;
    public byte[] skillTiers;
    public byte difficulty2;
    public byte menuIndex;
    private Image[] headerImages;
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
            dataStream.writeInt(GameCanvas.player.skillsLearned);
            dataStream.writeInt(GameCanvas.player.gold);
            dataStream.writeByte(this.potionLevel);
            dataStream.writeByte(GameCanvas.player.gender);
            dataStream.writeInt(this.potionCounts[0]);
            // Position is stored in tile units. For example, tileX 96 with tileWidth 16 saves 6. A
            // tileWidth of 0 throws here, and the catch then ends the save after the old store was
            // already deleted.
            GameCanvas.scriptVars[23].value = GameCanvas.player.tileX / this.tileWidth;
            GameCanvas.scriptVars[24].value = GameCanvas.player.tileY / this.tileWidth;
            for (int i = 0; i < 26; ++i) {
                dataStream.writeInt(GameCanvas.scriptVars[i].value);
            }
            dataStream.writeInt(this.questNumber);
            dataStream.writeInt(this.chapter);
            dataStream.writeInt(this.questRewardExp);
            dataStream.writeInt(this.questRewardGold);
            dataStream.writeInt(this.bonusKind);
            dataStream.writeInt(this.questGoal);
            // loadData reads back exactly 5 bytes for each of these three arrays.
            // equipSlots.length must stay 5, and equipAttributeCodes and equipLevels need at least that many
            // entries.
            for (int i = 0; i < this.equipSlots.length; ++i) {
                dataStream.writeByte(this.equipSlots[i]);
            }
            for (int i = 0; i < this.equipSlots.length; ++i) {
                dataStream.writeByte(this.equipAttributeCodes[i]);
            }
            for (int i = 0; i < this.equipSlots.length; ++i) {
                dataStream.writeByte(this.equipLevels[i]);
            }
            // loadData reads back exactly 36 bytes for each of these six arrays. bagItemIds.length
            // must stay 36, and the other five arrays need at least that many entries.
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte(GameCanvas.bagItemIds[i]);
            }
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte(GameCanvas.bagAttributeCodes[i]);
            }
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte(GameCanvas.bagLevels[i]);
            }
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte(this.bankItemIds[i]);
            }
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte(this.bankAttributeCodes[i]);
            }
            for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
                dataStream.writeByte(this.bankLevels[i]);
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
            // Runs only after the record has been written, so a failed save leaves currentScreen
            // unchanged.
            if (GameCanvas.currentScreen == 89) {
                GameCanvas.currentScreen = 96;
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
    private void loadData(final int slot) {
        String rmsName = "rms1";
        if (slot == 1) {
            rmsName = "rms2";
        }
        else if (slot == 2) {
            rmsName = "rms3";
        }
        final byte[] emptyRecord = new byte[4];
        for (int i = 0; i < 4; ++i) {
            emptyRecord[i] = 0;
        }
        try {
            this.dataStore = RecordStore.openRecordStore(rmsName, true);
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
                GameCanvas.player.skillsLearned = dataStream.readInt();
                GameCanvas.player.gold = dataStream.readInt();
                this.potionLevel = dataStream.readByte();
                GameCanvas.player.gender = dataStream.readByte();
                this.potionCounts[0] = dataStream.readInt();
                for (int j = 0; j < 26; ++j) {
                    GameCanvas.scriptVars[j].value = dataStream.readInt();
                }
                this.questNumber = dataStream.readInt();
                this.chapter = dataStream.readInt();
                this.questRewardExp = dataStream.readInt();
                this.questRewardGold = dataStream.readInt();
                this.bonusKind = dataStream.readInt();
                this.questGoal = dataStream.readInt();
                for (int num = 5, k = 0; k < num; ++k) {
                    this.equipSlots[k] = dataStream.readByte();
                }
                for (int num = 5, l = 0; l < num; ++l) {
                    this.equipAttributeCodes[l] = dataStream.readByte();
                }
                for (int num = 5, l = 0; l < num; ++l) {
                    this.equipLevels[l] = dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    GameCanvas.bagItemIds[p] = dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    GameCanvas.bagAttributeCodes[p] = dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    GameCanvas.bagLevels[p] = dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    this.bankItemIds[p] = dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    this.bankAttributeCodes[p] = dataStream.readByte();
                }
                for (int num = 36, p = 0; p < num; ++p) {
                    this.bankLevels[p] = dataStream.readByte();
                }
                dataStream.close();
                bais.close();
            }
            else {
                // An empty slot gets a 4-byte zero placeholder, and its ID is kept for a later
                // setRecord.
                GameCanvas.dataRecordId = this.dataStore.addRecord(emptyRecord, 0, emptyRecord.length);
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
        this.saveYears[this.currentSaveSlot] = this.clock.get(1);
        // MONTH is zero-based, so 1 is added to give 1..12, which fits in a byte.
        this.saveMonths[this.currentSaveSlot] = (byte)(this.clock.get(2) + 1);
        // Field 5 is DAY_OF_MONTH, 1..31.
        this.saveDays[this.currentSaveSlot] = (byte)this.clock.get(5);
        this.saveTimeTexts[this.currentSaveSlot] = this.clock.getTime().toString();
        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 11..18 are the
        // time of day. For example, "Mon Jan 05 14:03:27 GMT 2000" gives "14:03:27".
        this.saveTimeTexts[this.currentSaveSlot] = this.saveTimeTexts[this.currentSaveSlot].substring(11, 19);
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
            // loadTime reads this first int into saveLevels[slot], not into the player.
            dataStream.writeInt(GameCanvas.player.level);
            dataStream.writeInt(this.saveYears[slot]);
            dataStream.writeByte(this.saveMonths[slot]);
            dataStream.writeByte(this.saveDays[slot]);
            dataStream.writeUTF(this.saveTimeTexts[slot]);
            this.timeStore = RecordStore.openRecordStore(rmsName, true);
            final byte[] data = byteStream.toByteArray();
            if (this.timeStore.getNumRecords() == 0) {
                GameCanvas.timeRecordId = this.timeStore.addRecord(data, 0, data.length);
            }
            else {
                this.timeStore.setRecord(GameCanvas.timeRecordId, data, 0, data.length);
            }
            this.timeStore.closeRecordStore();
            dataStream.close();
            byteStream.close();
        }
        catch (Exception e) {
            try {
                this.timeStore.closeRecordStore();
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
        final byte[] emptyRecord = new byte[4];
        for (int i = 0; i < 4; ++i) {
            emptyRecord[i] = 0;
        }
        try {
            this.timeStore = RecordStore.openRecordStore(rmsName, true);
            // Same newest-record assumption as loadData. An empty store gets a 4-byte zero
            // placeholder, and reading that later fails on the first readInt past its end.
            GameCanvas.timeRecordId = this.timeStore.getNextRecordID();
            if (GameCanvas.timeRecordId > 0) {
                --GameCanvas.timeRecordId;
            }
            if (this.timeStore.getNumRecords() == 0) {
                GameCanvas.timeRecordId = this.timeStore.addRecord(emptyRecord, 0, emptyRecord.length);
            }
            else {
                final byte[] data = this.timeStore.getRecord(GameCanvas.timeRecordId);
                final ByteArrayInputStream bais = new ByteArrayInputStream(data);
                final DataInputStream dataStream = new DataInputStream(bais);
                this.saveLevels[slot] = dataStream.readInt();
                this.saveYears[slot] = dataStream.readInt();
                this.saveMonths[slot] = dataStream.readByte();
                this.saveDays[slot] = dataStream.readByte();
                this.saveTimeTexts[slot] = dataStream.readUTF();
                dataStream.close();
                bais.close();
            }
            this.timeStore.closeRecordStore();
        }
        catch (Exception e) {
            try {
                this.timeStore.closeRecordStore();
            }
            catch (Exception ex) {}
            System.out.println("DataLoad() " + rmsName + " exception");
        }
    }

    /**
     * Event numbers without a case still get the hp, exp and level-up step below.
     */
    private void applyEvent(final int event) {
        switch (event) {
            case 5: {
                ++this.potionCounts[0];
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
                        GameCanvas.bagLevels[i] = 4;
                        GameCanvas.bagAttributeCodes[i] = 22;
                        break;
                    }
                }
                break;
            }
            case 12: {
                GameCanvas.player.skillsLearned = 2;
                break;
            }
            case 21: {
                GameCanvas.player.exp += 1000;
                break;
            }
            case 26: {
                GameCanvas.player.skillsLearned = 3;
                break;
            }
            case 30: {
                GameCanvas.player.skillsLearned = 4;
                break;
            }
            case 38: {
                GameCanvas.player.skillsLearned = 5;
                break;
            }
        }
        // The quest's rewards (questRewardExp, questRewardGold), not the player's own fields.
        // They are applied after every event.
        GameCanvas.player.exp += this.questRewardExp;
        GameCanvas.player.gold += this.questRewardGold;
        // tryLevelUp receives the level from before any rise. The menu shows player.level read
        // after the call.
        if (tryLevelUp(GameCanvas.player.level)) {
            this.openMenu("升级为" + GameCanvas.player.level, 2);
        }
    }
    
    /**
     * The default branch writes indices 0..5, so skillKeySlots and skillTiers need at least 6 entries. The
     * alternate branch writes only 0..4 and leaves index 5 as it was.
     */
    private void initKeyMaps() {
        if (GameCanvas.altItemSet) {
            this.skillKeySlots[0] = 1;
            this.skillKeySlots[1] = 2;
            this.skillKeySlots[2] = 3;
            this.skillKeySlots[3] = 4;
            this.skillKeySlots[4] = 0;
            this.skillTiers[0] = 1;
            this.skillTiers[1] = 2;
            this.skillTiers[2] = 3;
            this.skillTiers[3] = 4;
            this.skillTiers[4] = 5;
        }
        else {
            this.skillKeySlots[0] = 2;
            this.skillKeySlots[1] = 1;
            this.skillKeySlots[2] = 3;
            this.skillKeySlots[3] = 4;
            this.skillKeySlots[4] = 5;
            this.skillKeySlots[5] = 0;
            this.skillTiers[0] = 3;
            this.skillTiers[1] = 4;
            this.skillTiers[2] = 5;
            this.skillTiers[3] = 6;
            this.skillTiers[4] = 7;
            this.skillTiers[5] = 8;
        }
    }

    private void setChapter(final int n) {
        // The cast keeps only the low 8 bits. A value of n outside -128..127 wraps and may match a
        // different case or none.
        this.chapterScene = (byte)n;
        switch (this.chapterScene) {
            case 0: {
                // '|' is the line-break marker passed to wrapText. A 5-pixel margin on each side
                // gives a width of screenWidth - 10.
                this.textLines = wrapText("|十年修渡，|百年修住，|千年许返轮回处。|意何如？|情难书。|心言万牍终无属，|长痛已平待日暮。|生，独自去！|死，独自去！", screenWidth - 10, this.font, '|');
                // Chapter 0 starts its text one line above the bottom edge. Chapter 2 starts at
                // the very bottom, and chapters 1, 3 and 4 start 9 pixels above it.
                this.textY = screenHeight - this.lineHeight;
                this.headerImages = null;
                this.dialog = new DialogBox();
                this.headerImages = new Image[2];
                // Frames are loaded only for screen widths 176 and 240. Any other width leaves
                // headerImages as a 2-element array of nulls.
                if (screenWidth == 176) {
                    for (int i = 0; i < this.headerImages.length; ++i) {
                        this.headerImages[i] = this.loadImage("/start" + (i + 1) + ".png");
                    }
                    break;
                }
                if (screenWidth == 240) {
                    for (int i = 0; i < this.headerImages.length; ++i) {
                        this.headerImages[i] = this.loadImage("/cg" + (i + 1) + ".png");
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
                this.inputLocked = false;
                this.textLines = wrapText("百年修得同船渡，千年修得共枕眠", screenWidth - 10, this.font, '|');
                this.textY = screenHeight;
                this.headerImages = null;
                this.dialog = new DialogBox();
                this.headerImages = new Image[2];
                if (screenWidth == 176) {
                    for (int i = 0; i < this.headerImages.length; ++i) {
                        this.headerImages[i] = this.loadImage("/start" + (i + 1) + ".png");
                    }
                    break;
                }
                if (screenWidth == 240) {
                    for (int i = 0; i < this.headerImages.length; ++i) {
                        this.headerImages[i] = this.loadImage("/cg" + (i + 1) + ".png");
                    }
                    break;
                }
                break;
            }
            case 3: {
                this.inputLocked = false;
                this.textLines = wrapText("断桥上的一眼已让白素贞芳心一动，轻微的试探更让她欢喜他的不凡，而眼前的花容月貌，也使得许仙如坠入一场美梦之中......船舱中的再次相遇、纸伞内的情潮暗涌、双茶巷的晴天霹雳、槐树下的两心相契后，终于迎来的是幕府华堂的洞房花烛！许仙学医有成想开一家自己的医馆，悬壶济世。白素贞十分赞同，决定帮许仙完成这个心愿，自己也能积德行善。于是他们的药铺保和堂开业了...", screenWidth - 12, this.font, '|');
                this.textY = screenHeight - 9;
                break;
            }
            case 4: {
                this.inputLocked = false;
                this.textLines = wrapText("天无天道，人无人常。|人妖殊途，真爱难存。| 盗仙草，  漫金山。|几人知我情意重，意难抒。| 青蛇入世，知情冷暖。 |懵懂心结，寻梦中君。 | 浮尘世，荡欲海。 |不入红尘怎脱俗，情难诛。 |许仙与白娘子历经苦难最终又走在一起，这段路又能走多长，世间真爱都得让别人来左右吗？当事人的感情不如别人怎么看吗？ 难道我们就应该放弃？被命运所征服 ，还是与命运抗争。 小青决定独入红尘，亲身体会一下爱恨缠绵。拥有一次真心的泪。|感谢您的赏玩，愿天下有情人终成眷属。 ", screenWidth - 12, this.font, '|');
                this.textY = screenHeight - 9;
                break;
            }
        }
        // Set for every n, including values with no case. In that situation textLines and
        // headerImages keep their previous contents.
        GameCanvas.currentScreen = -27;
    }

    public Image boxImage;
    public String caption;
    public final byte keyUpCode;
    public byte[] recordData;
    public final byte keyDownCode;
    public final byte keyLeftCode;
    public final byte keyRightCode;
    public byte[] saveData;
    public int spawnFrame;
    public Image[] ammoImages;
    private byte zoneFlag;
    private Animation arrowSprite;
    private Image holeImage;
    public static Image coinIcon;
    public static Image[] flameImages;
    private int flameFrame;
    public byte viewMode;
    private int[] bankSavings;
    private Image healthBarImage;
    private Image energyBarImage;
    private Image backImage;
    private Image avatarImage;
    private Image skillImage2;
    private Image[] skillIcons;
    private int[] delays;
    public boolean[] enabledFlags;
    public Image mapBuffer;
    public Image bandBuffer;
    public Graphics bandGraphics;
    public final byte keyFireCode;
    public static Image numberFont;
    public static Image numberSmallImage;
    public static Image skillImage;
    public static Image itemImage;
    public static Image arrowImage2;
    public static Image coinImage;
    public static Image potionImage;
    public static Image shieldImage;
    public static Image weaponImage;
    public static Image helmetImage;
    public static Image bootImage;
    public static Image ringImage;
    public static Image amuletImage;
    public byte[/* map col */][/* map row */] lowerTiles;
    public byte[/* map col */][/* map row */] upperTiles;
    public Image tileSheet;
    public int mapCols;
    public int mapRows;
    public int tileHeight;
    public int colsOnScreen;
    public int rowsOnScreen;
    public static int loadStage;
    public int readPos;
    public String mapName;
    public int scrollX;
    public byte saveSlot;
    public String[] common;
    public boolean isSendTaskNotify;
    public boolean mapLoaded;
    public int cellCount;
    public int tileCount;
    private int loadCount;
    private int curMenuIndex;
    private int menuOffset;
    public String[] entryScripts;
    public int[] entryTiles;

    // status: 0 = new game, 1 = load saved game, 2 = start via "/zsstart.s"
    private void initGame(byte status)
    {
        if(boxImage==null){
            boxImage=loadImage("/box.png");
        }
        hudBackground = loadImage("/rightpad.png");

        altItemSet = true;
        viewMode = 1;

        potionCounts = new int[2];
        bankSavings = new int[2];

        // altItemSet is set true just above, so these arrays always get 5 entries here.
        enabledFlags = new boolean[altItemSet ? 5 : 6];
        delays = new int[altItemSet ? 5 : 6];

        skillKeySlots = new byte[altItemSet ? 5 : 6];

        skillTiers = new byte[altItemSet ? 5 : 6];

        releaseImages();

        animProgress = 100;

        for (int i = 0; i < enabledFlags.length; i++)
        {
            enabledFlags[i] = true;
            delays[i] = 16;
        }

        skillIcons = new Image[altItemSet ? 5 : 6];

        for (int i = 0; i < skillIcons.length; i++)
        {
            // Loads /jn0.png to /jn4.png; the "m" names are used only when altItemSet is false.
            skillIcons[i] = loadImage("/jn" + (altItemSet ? "" : "m") + i + ".png");
        }

        flameImages = new Image[4];

        for (int i = 0; i < flameImages.length; i++)
        {
            flameImages[i] = loadImage("/f" + i + ".png");
        }


        drawDelay = 4*10;
        loadStage = 0;
        arrowSprite = new Animation();
        arrowSprite.load(new DataInputStream(getClass().getResourceAsStream("/kulou.dat")));

        arrowImage = loadImage("/kulou.png");

        coinIcon = loadImage("/gold.png");
        starImage =loadImage("/star.png");

        skillImage2 = loadImage("/36.png");

        healthBarImage = loadImage("/hp.png");
        energyBarImage = loadImage("/mp.png");

        backdropImage = loadImage("/exp.png");
        backImage = loadImage("/back.png");
        avatarImage = loadImage("/head.png");

        if (numberFont == null)
            numberFont = loadImage("/number.png");

        if (numberSmallImage == null)
            numberSmallImage = loadImage("/number1.png");



        // script engine
        clearScript();

        // start menu stuff
        scriptState = 5;
        curMenuIndex = 0;
        menuOffset=0;
        scriptVars = new Slot[5 * 5+1];
        loadProgressImages();
        // reset map data
        loadMap("");
        isSendTaskNotify = false;
        common = null;
        currentPak = new GameData("/m.pak");
        loadItemIcons();
        currentPak.init();

        commonPak = new GameData("/co");

        cameraY = 0;
        cameraX = 0;

        // item related

        equipSlots = new byte[5];
        equipAttributeCodes = new byte[5];
        equipLevels = new byte[5];
        // cellCount must be at least 4 by now, since slots 0 to 3 are filled below.
        bagItemIds = new byte[cellCount];
        bagAttributeCodes = new byte[cellCount];
        bagLevels = new byte[cellCount];
        visibleBagRow = new byte[4];
        bankItemIds = new byte[cellCount];
        bankAttributeCodes = new byte[cellCount];
        bankLevels = new byte[cellCount];


        bagItemIds[0] = 1;
        bagItemIds[1] = 21;
        bagItemIds[2] = 26;
        bagItemIds[3] = 34;


        // The player survives between calls; releaseImages resets actorCount to 0, so the player
        // takes slot 0 again.
        if (player == null) {
            player = new Actor(0, 0);
            player.actorType = 1;
            actors[actorCount++] = player;
            player.setDefaultAction();
            player.state = 0;
        } else {
            actors[actorCount++] = player;
        }

        // script
        loadScript(commonPak,"/var.s");

        // Runs the freshly loaded /var.s for loadCount steps before the start script is chosen.
        for (int i = 0; i < loadCount; i++)
            stepScript();




        if (status == 0)
        {
            // scriptVars[25] records how the game started (0 new, 1 loaded); scriptVars[25] and scriptVars[2]
            // must be non-null by now.
            scriptVars[25].value = 0;

            loadScript(commonPak,"/start1.s");
        }
        else if (status == 1)
        {
            // Must run before the path is built, because scriptVars[2].value names the pak, e.g. 3
            // opens "/3".
            loadData(menuChoice);
            buildQuestText();
            scriptVars[25].value = 1;
            String gameStartPak = "/" + scriptVars[2].value;
            loadMap("");

            openPak(gameStartPak);
            loadScript(currentPak,"/0.s");
            startMusic(getMapTrack());
        }
        else if (status == 2)
        {
            loadScript(commonPak,"/zsstart.s");
            startMusic(getMapTrack());
        }

        // Input is ignored while inputLocked is true; this re-enables it once setup finishes.
        inputLocked = false;
    }

    private void releaseImages()
    {
        // Clears only the first actorCount slots, so this must run before actorCount is reset
        // below.
        for (int i = 0; i < actorCount; i++)
            actors[i] = null;

        if (skillImage != null)
            skillImage = null;

        if (itemImage != null)
            itemImage = null;

        if (arrowImage2 != null)
            arrowImage2 = null;

        if (coinImage != null)
            coinImage = null;

        if (potionImage != null)
            potionImage = null;

        if (shieldImage != null)
            shieldImage = null;

        if (weaponImage != null)
            weaponImage = null;

        if (helmetImage != null)
            helmetImage = null;

        if (bootImage != null)
            bootImage = null;

        if (ringImage != null)
            ringImage = null;

        if (amuletImage != null)
            amuletImage = null;

        if (holeImage != null)
            holeImage = null;

        if (ammoImages != null)
            ammoImages = null;

        if (doorImage != null)
            doorImage = null;

        if (altDoorImage != null)
            altDoorImage = null;

        if (holeImage != null)
            holeImage = null;

        actorCount = 0;

        if (iconImages != null)
            iconImages = null;

        System.gc();
    }

    public void gc()
    {
        System.gc();
    }

    public void openPak(String path)
    {
        // Drops actors, item images and effects before the new GameData is created; actorCount
        // becomes 0.
        releaseImages();
        unloadMap();
        currentPak = new GameData(path);
    }

    public boolean loadMapData(String projectName, String mapName)
    {

        cameraY = 0;
        cameraX = 0;

        mapLoaded = true;

        releaseImages();
        unloadMap();
        System.gc();

        scrollX = 0;
        loadStage = 0;

        if (player == null)
        {
            player = new Actor(0, 0);
            player.actorType = 1;
            actors[actorCount++] = player;
            player.setDefaultAction();
            player.state = 0;
        }
        else
        {
            actors[actorCount++] = player;
        }

        readPos = 0;
        setTileSheet(mapName);

        byte[] data = currentPak.getFile(projectName);
        // Header fields are signed bytes, so values above 127 come out negative.
        mapCols = data[readPos++];
        mapRows = data[readPos++];
        tileWidth = data[readPos++];
        tileHeight = data[readPos++];

        // read flags
        lowerTiles = new byte[mapCols][mapRows];
        upperTiles = new byte[mapCols][mapRows];
        // The file stores cells row by row, each as a fore byte then a back byte, so a 20x15 map
        // takes 600 bytes here.
        for (int row = 0; row < mapRows; row++)
        {
            for (int col = 0; col < mapCols; col++)
            {
                lowerTiles[col][row] = data[readPos++];
                upperTiles[col][row] = data[readPos++];
            }
        }

        // read entities: 16-bit id, name length, name bytes
        byte entityCount = data[readPos++];
        entryScripts = new String[entityCount];
        entryTiles = new int[entityCount];
        for (int k = 0; k < entityCount; k++)
        {
            // Big-endian; the high byte is sign-extended, so bytes 0x01 0x2C give 300 but a high
            // byte of 0x80 or more gives a negative id.
            int id = (data[readPos++] << 8) | (data[readPos++] & 0xff);
            byte nameLength = data[readPos++];
            entryTiles[k] = id;
            // Decoded with the platform default charset.
            entryScripts[k] = new String(data, readPos, nameLength);
            readPos += nameLength;
        }

        // clean up unused data
        data = null;

        this.mapName = mapName;

        // If tileWidth exceeds screenWidth the quotient is 0 and stays 0; otherwise one extra
        // column covers a partly visible tile, e.g. 240 / 16 = 15 gives 16. A tileWidth of 0
        // throws ArithmeticException.
        if (screenWidth / tileWidth==0) {
            colsOnScreen = (screenWidth / tileWidth);
        } else {
            colsOnScreen = (screenWidth / tileWidth) + 1;
        }
        if (screenHeight / tileHeight==0) {
            rowsOnScreen = (screenHeight / tileHeight);
        } else {
            rowsOnScreen = (screenHeight / tileHeight) + 1;
        }
        // create back buffer
        if (mapBuffer == null)mapBuffer=Image.createImage((colsOnScreen+1)<<4, (rowsOnScreen+1)<<4);
        if (bandBuffer == null)bandBuffer=Image.createImage((colsOnScreen+1)<<4,tileHeight);
        mapGraphics=mapBuffer.getGraphics();
        bandGraphics=bandBuffer.getGraphics();
        // tileSheet must already be set by setTileSheet above. Example: a 128x64 sheet with 16 px
        // tiles gives 8 * 4 = 32 tiles.
        tileCount = (tileSheet.getWidth() / tileWidth) * (tileSheet.getHeight() / tileHeight) ;
        return true;
    }

    private void loadProgressImages()
    {
        effectImages = new Image[2];
        for (int i = 0; i < effectImages.length; i++)
        {
            effectImages[i] = loadImage("/sl" + i + ".png");
        }
    }

    private void enterMap(int mapId)
    {
        // effectImages are reloaded before openPak; releaseImages and unloadMap do not touch them,
        // so they survive.
        currentScreen = -127;
        releaseImages();
        unloadMap();
        loadProgressImages();
        menuChoice = 0;
        scriptState = 3;
        openPak("/" + mapId);
        loadScript(currentPak,"/0.s");
    }

    public void unloadMap()
    {
        for (int i = 0; i < effectCount; i++)
            effects[i] = null;
        effectCount = 0;
        // Also clears the tile sheet, so setTileSheet must run again before the map is drawn.
        tileSheet = null;
        System.gc();
    }

    public void setTileSheet(String path)
    {
        // The old sheet is released before the new one is loaded, so the two are never referenced
        // together.
        tileSheet = null;
        tileSheet = loadImage(path);
    }

    // maps raw key codes (soft keys, arrows, number pad) to the game's key codes
    public int normalizeKey(int rawKey)
    {
        int key = -1;
        switch (rawKey)
        {
            case -7:
                key = softKeyRightCode;
                break;
            case -6:
            case -5:
            // Number keys are folded onto the direction codes: 5 to fire (-5), 6 right, 4 left, 8
            // down, 2 up. The soft key -6 also maps to fire.
            case Canvas.KEY_NUM5:
                key = keyFireCode;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                key = keyRightCode;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                key = keyLeftCode;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                key = keyDownCode;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                key = keyUpCode;
                break;
            // 35 and 42 are the '#' and '*' keys and pass through unchanged.
            case Canvas.KEY_POUND:
                key = Canvas.KEY_POUND;
                break;
            case Canvas.KEY_STAR:
                key = Canvas.KEY_STAR;
                break;
            default:
                key = -1;
                break;
        }
        return key;
    }

    public void keyPressed(int keyCode)
    {
        if (inputLocked)
            return;
        keyPending = true;
        // Uses translateKey, not normalizeKey.
        pendingKey = translateKey(keyCode);
    }

   public byte modeFlag;
   public String[] lines;
   public byte[] shopItemIds;
   public byte[] shopAttributeCodes;
   public boolean bankOpened;
   public boolean quickSaveUnlocked;
   private byte goldPackCount;
   private static byte expSaveSlot;
   private static byte goldLevel;
   public byte presetCode;
   public byte presetLevel;
   public byte presetMode;
   public byte presetKind;
   private boolean fromServiceMenu;
   private byte[] flags;
   public byte pageIndex;
   private String gameTitle;
   public static int reviveProtection;
   private byte screenType;
   private Image bufferImage;
   public static Image sharedImage;
   public int costPerUnit;
   private int buyCount;
   private Image selectorImage;
   public byte[] extraData;
   private Image eqImage;
   /**
    * Usually holds the currentScreen value to come back to. Message, view and result screens restore
    * it with currentScreen = returnScreen.
    */
   public byte returnScreen;
   /**
    * Current screen. processInput switches on it and each case handles one screen or a group of
    * related screens.
    */
   public static byte currentScreen;
   public boolean potionRequested;
   public boolean lockTargetRequested;
   public boolean attackRequested;
   public boolean hotKey0Requested;
   public boolean hotKey1Requested;
   public boolean menuRequested;
   public boolean hotKey2Requested;
   public boolean hotKey3Requested;
   public boolean confirmRequested;
   public boolean hotKey4Requested;
   public Image titleBackground;
   public Image[] menuImages;
   public Image largeImage;
   public static int soundEnabled;
   public static int savePromptState;
   public int shopCategory;
   public String[] itemActions;
   /**
    * Set when a key arrives. processInput handles one key per call and clears this flag at the
    * end.
    */
   public boolean keyPending;
   /**
    * Raw key code of the pending key. Codes 48..57 are the digit keys '0'..'9', 35 is '#' and 42
    * is '*', as in the Canvas KEY_NUM constants.
    */
   public int pendingKey;
   /**
    * Visible window of a 4-column grid. It is allocated as 16 bytes, which is 4 visible rows of 4
    * cells.
    */
   public static byte[] visibleGrid;
   /**
    * Indices 0..4 are the equipment cells that the cursor walks on screen 17.
    */
   public byte[] equipSlots;
   public byte[] visibleBagRow;
   /**
    * Parallel with bagAttributeCodes and bagLevels. Id 0 marks an empty slot, and other ids are 1-based,
    * so itemStats is read at id - 1.
    */
   public static byte[] bagItemIds;
   /**
    * Two piece slots used by screen 81, parallel with pieceAttributeCodes and pieceLevels. Id 0 marks an
    * empty slot.
    */
   public byte[] pieceTypes;
   public byte[] pieceAttributeCodes;
   public byte[] pieceLevels;
   /**
    * Bank slots, parallel with bankAttributeCodes and bankLevels. Id 0 marks an empty slot.
    */
   public byte[] bankItemIds;
   /**
    * On screen 22 this is the shop page (0 or 1). On screen 113 it is the number of cells in the
    * grid.
    */
   public int moves;
   public int cursorPos;
   public int cellIndex;
   public int scrollRow;
   private byte messageTimer;
   public boolean combatEnabled;
   public Image bubbleImage;
   public int[] segmentBreaks;

   /**
    * Handles the pending key for the current screen. It returns at once when no key is pending.
    * Every other path reaches the final line, so a pending key is always consumed exactly once,
    * even when the screen ignores it.
    */
   public void processInput() {
      if (!keyPending) {
         return;
      }
      // The label lets nested switches leave every level with one "break dispatch". An inner
      // switch that ends without it falls through into the next outer case label and runs another
      // screen's handler, so every inner path must end in break dispatch.
      dispatch: switch (currentScreen) {
         case -127:
            // The raw soft-key code is compared here, so this key ends the run loop before
            // translateKey is consulted.
            if (pendingKey == softKeyRightCode) {
               isRunning = false;
               break;
            }
            // The platform request exception is swallowed, so the game stops whether or not the
            // request could be made.
            if (translateKey(pendingKey) == keyFireCode) {
               try {
                  ARPGMIDlet.instance.platformRequest("http://wap.studio.example");
               } catch (ConnectionNotFoundException ex) {
               }
               isRunning = false;
            }
            break;
         // Buys story stage n from entry n. It succeeds only when skillsLearned equals n and gold
         // covers p[n]. A lower stage shows message 42, a higher stage shows message 43 and too
         // little gold shows message 41. Example: entry 2 costs 5000 and moves skillsLearned from 2
         // to 3.
         case -38:
            switch (translateKey(pendingKey)) {
               case -7:
                  // Back returns to list 123, whose confirm key opened this prompt.
                  currentScreen = 123;
                  break dispatch;
               case -5: {
                  // Price per entry, indexed by menuChoice 0..4. Entries past 4 reach the default
                  // and do nothing.
                  int[] p = {3000, 6000, 5000, 5000, 6000};
                  switch (menuChoice) {
                     case 0:
                        if (player.skillsLearned == 0) {
                           if (player.gold >= p[menuChoice]) {
                              player.gold -= p[menuChoice];
                              player.skillsLearned++;
                              // returnScreen is set to 123 before every message here, so screens that
                              // restore returnScreen land on the list.
                              returnScreen = 123;
                              setMessage(44);
                              break dispatch;
                           }
                           returnScreen = 123;
                           setMessage(41);
                           break dispatch;
                        }
                        returnScreen = 123;
                        setMessage(43);
                        break dispatch;
                     // Entry 0 has no lower stage to refuse, so the messages for "too early" start
                     // from entry 1.
                     case 1:
                        if (player.skillsLearned == 0) {
                           returnScreen = 123;
                           setMessage(42);
                           break dispatch;
                        }
                        if (player.skillsLearned == 1) {
                           if (player.gold >= p[menuChoice]) {
                              player.gold -= p[menuChoice];
                              player.skillsLearned++;
                              returnScreen = 123;
                              setMessage(44);
                              break dispatch;
                           }
                           returnScreen = 123;
                           setMessage(41);
                           break dispatch;
                        }
                        returnScreen = 123;
                        setMessage(43);
                        break dispatch;
                     case 2:
                        if (player.skillsLearned < 2) {
                           returnScreen = 123;
                           setMessage(42);
                           break dispatch;
                        }
                        if (player.skillsLearned == 2) {
                           if (player.gold >= p[menuChoice]) {
                              player.gold -= p[menuChoice];
                              player.skillsLearned++;
                              returnScreen = 123;
                              setMessage(44);
                              break dispatch;
                           }
                           returnScreen = 123;
                           setMessage(41);
                           break dispatch;
                        }
                        returnScreen = 123;
                        setMessage(43);
                        break dispatch;
                     case 3:
                        if (player.skillsLearned < 3) {
                           returnScreen = 123;
                           setMessage(42);
                           break dispatch;
                        }
                        if (player.skillsLearned == 3) {
                           if (player.gold >= p[menuChoice]) {
                              player.gold -= p[menuChoice];
                              player.skillsLearned++;
                              returnScreen = 123;
                              setMessage(44);
                              break dispatch;
                           }
                           returnScreen = 123;
                           setMessage(41);
                           break dispatch;
                        }
                        returnScreen = 123;
                        setMessage(43);
                        break dispatch;
                     case 4:
                        if (player.skillsLearned < 4) {
                           returnScreen = 123;
                           setMessage(42);
                           break dispatch;
                        }
                        if (player.skillsLearned == 4) {
                           if (player.gold >= p[menuChoice]) {
                              player.gold -= p[menuChoice];
                              player.skillsLearned++;
                              returnScreen = 123;
                              setMessage(44);
                              break dispatch;
                           }
                           returnScreen = 123;
                           setMessage(41);
                           break dispatch;
                        }
                        returnScreen = 123;
                        setMessage(43);
                        break dispatch;
                     default:
                        break dispatch;
                  }
               }
               default:
                  break dispatch;
            }
         // Buy confirmation. State -36 buys a gift item from serviceGemItems and state -37 buys a shop
         // slot from shopItemIds. t records the outcome: 3 bought, 1 too little gold, 2 no free bag
         // slot.
         case -37:
         case -36: {
            int t = 0;
            switch (translateKey(pendingKey)) {
               case -7:
                  currentScreen = returnScreen;
                  break dispatch;
               case -5: {
                  // 购买
                  boolean b = false;
                  // Only the first empty bag slot is tried. The loop stops there whether or not
                  // the purchase succeeds.
                  for (int i = 0; i < bagItemIds.length; i++) {
                     if (bagItemIds[i] == 0) {
                        if (currentScreen == -36) {
                           // Price is itemStats column 6 for the 1-based id, times 100. Example: a
                           // column value of 15 costs 1500 gold.
                           if (player.gold >= itemStats[serviceGemItems[cellIndex] - 1][6] * 100) {
                              bagItemIds[i] = serviceGemItems[cellIndex];
                              player.gold -= itemStats[serviceGemItems[cellIndex] - 1][6] * 100;
                              t = 3;
                           } else {
                              t = 1;
                           }
                        } else if (currentScreen == -37) {
                           // Shop slots add 2000 per shopCategory. Example: column value 12 in
                           // category 2 costs 1200 + 4000 = 5200.
                           int value = itemStats[shopItemIds[cellIndex] - 1][6] * 100 + shopCategory * 2000;
                           if (player.gold >= value) {
                              bagItemIds[i] = shopItemIds[cellIndex];
                              // Shop slots carry their own amount and extra bytes into the bag.
                              // Gift purchases write only the id.
                              bagAttributeCodes[i] = shopAttributeCodes[cellIndex];
                              bagLevels[i] = shopLevels[cellIndex];
                              player.gold -= value;
                              t = 3;
                           } else {
                              t = 1;
                           }
                        }
                        b = true;
                        break;
                     }
                  }
                  if (!b) {
                     t = 2;
                  }
                  // The return state is the grid the item was picked from (87 or 113), not this
                  // prompt.
                  if (currentScreen == -36) {
                     returnScreen = 87;
                  } else if (currentScreen == -37) {
                     returnScreen = 113;
                  }
                  if (t == 3) {
                     // 购买成功
                     if (currentScreen == -36) {
                        setMessage(35);
                     } else if (currentScreen == -37) {
                        setMessage(38);
                     }
                     break dispatch;
                  }
                  if (t == 1) {
                     // 金币不足
                     if (currentScreen == -36) {
                        setMessage(37);
                     } else if (currentScreen == -37) {
                        setMessage(40);
                     }
                     break dispatch;
                  }
                  if (t == 2) {
                     // 背包已满
                     if (currentScreen == -36) {
                        setMessage(36);
                     } else if (currentScreen == -37) {
                        setMessage(39);
                     }
                  }
                  break dispatch;
               }
               default:
                  break dispatch;
            }
         }
         // Message-style screens. Any key returns to the stored state.
         case -35:
         case -32:
         case -31:
         case 18:
         case 26:
         case 28:
         case 68:
         case 75:
         case 76:
         case 78:
         case 79:
         case 80:
         case 91:
         case 99:
         case 100:
         case 110:
         case 111:
         case 122:
         case 124:
            currentScreen = returnScreen;
            break;
         case -34:
         case 58:
         case 61:
            // The raw back code closes the screen to state 6 and drops the two images this screen
            // used.
            if (pendingKey == softKeyRightCode) {
               bubbleImage = null;
               iconImage = null;
               currentScreen = 6;
               break;
            }
            if (translateKey(pendingKey) == keyFireCode) {
               // State 61 opens the synthesis screen with a fresh cursor. The staging view is
               // rebuilt from row 0 because scrollRow is reset to 0 here.
               if (currentScreen == 61) {
                  copyBagToRow(0);
                  returnScreen = currentScreen;
                  // With fromServiceMenu false, back on screen 81 returns to play (state 6) instead
                  // of reopening menu 0.
                  fromServiceMenu = false;
                  scrollRow = 0;
                  cellIndex = 0;
                  moves = 0;
                  cursorPos = 0;
                  menuChoice = 0;
                  loadItemIcons(bagItemIds);
                  // The selector image is loaded lazily because several back paths set it to null.
                  if (selectorImage == null) {
                     selectorImage = loadImage("/selarr.png");
                  }
                  currentScreen = 81;
                  showTooltip(equipSlots, 0);
                  break;
               }
               if (currentScreen == 58) {
                  if (selectorImage == null) {
                     selectorImage = loadImage("/selarr.png");
                  }
                  menuChoice = 0;
                  currentScreen = 39;
                  break;
               }
               if (currentScreen == -34) {
                  menuChoice = 0;
                  // A slot is marked used only when its store exists. Nothing here clears saveUsed, so
                  // a slot that has no store keeps its earlier mark.
                  if (hasRecordStore("rms1")) {
                     saveUsed[0] = 1;
                     loadTime(0);
                  }
                  if (hasRecordStore("rms2")) {
                     saveUsed[1] = 1;
                     loadTime(1);
                  }
                  if (hasRecordStore("rms3")) {
                     saveUsed[2] = 1;
                     loadTime(2);
                  }
                  currentScreen = 50;
               }
            }
            break;
         // Confirm returns to the stored state after setting a timer of 3. Up and down only raise
         // scroll requests for the frame loop.
         case -33:
            if (translateKey(pendingKey) == keyFireCode) {
               setStateTimer(3);
               currentScreen = returnScreen;
               break;
            }
            if (translateKey(pendingKey) == keyUpCode) {
               upHeld = true;
               break;
            }
            if (translateKey(pendingKey) == keyDownCode) {
               downHeld = true;
            }
            break;
         case -29:
         case -28:
            // Confirm only skips a message that is still counting down. Otherwise the key is
            // ignored.
            if (translateKey(pendingKey) == keyFireCode && messageTimer > 0) {
               messageTimer = 0;
               setStateTimer(3);
            }
            break;
         // Only the back key acts here. chapterScene chooses what follows, and any value outside
         // 0..4 only resets the dialog fields.
         case -27:
            if (translateKey(pendingKey) == softKeyRightCode) {
               if (chapterScene == 0) {
                  dialog = null;
                  headerImages = null;
                  initGame((byte) 0);
               } else if (chapterScene == 1) {
                  setStateTimer(3);
                  loadScript(currentPak, "/gm1.s");
               } else if (chapterScene == 2) {
                  setChapter(3);
               } else if (chapterScene == 3) {
                  dialog = null;
                  headerImages = null;
                  setStateTimer(3);
                  initGame((byte) 2);
               } else if (chapterScene == 4) {
                  reset(true);
                  loadMenu();
               }
               // 还原默认
               pageIndex = 0;
               segmentBreaks = null;
               scriptState = 3;
            }
            break;
         // View screens opened from the synthesis action menu. Either key returns to screen 81.
         case -25:
         case -23:
            switch (translateKey(pendingKey)) {
               case -7:
               case -5:
                  currentScreen = 81;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Action menu on screen 81. Entry 0 views, entry 1 moves the item, entry 2 cancels. State
         // -24 moves a bag item into a piece slot and state -22 moves it back.
         case -24:
         case -22:
            switch (translateKey(pendingKey)) {
               case -7:
                  currentScreen = 81;
                  break dispatch;
               case -5:
                  if (menuChoice == 1) {
                     if (currentScreen == -24) {
                        // 从背包移入合成槽
                        int outcome = 0;
                        // The id, amount and extra move together, and the source slot is zeroed so
                        // the item is never in two places.
                        for (int i = 0; i < pieceTypes.length; i++) {
                           if (pieceTypes[i] == 0) {
                              outcome = 1;
                              pieceTypes[i] = bagItemIds[cellIndex];
                              pieceAttributeCodes[i] = bagAttributeCodes[cellIndex];
                              pieceLevels[i] = bagLevels[cellIndex];
                              bagItemIds[cellIndex] = 0;
                              bagAttributeCodes[cellIndex] = 0;
                              bagLevels[cellIndex] = 0;
                              copyBagToRow(scrollRow);
                              break;
                           }
                        }
                        // When every piece slot is taken, message 7 is shown and the screen stays
                        // on this menu.
                        if (outcome == 0) {
                           setMessage(7);
                           break dispatch;
                        }
                        currentScreen = 81;
                        break dispatch;
                     }
                     // An empty piece slot is never moved. When the bag is full the item stays in
                     // its slot and the screen still returns to 81.
                     if (currentScreen == -22 && pieceTypes[cursorPos] > 0) {
                        // 从合成槽移回背包
                        for (int i = 0; i < bagItemIds.length; i++) {
                           if (bagItemIds[i] == 0) {
                              bagItemIds[i] = pieceTypes[cursorPos];
                              bagAttributeCodes[i] = pieceAttributeCodes[cursorPos];
                              bagLevels[i] = pieceLevels[cursorPos];
                              pieceTypes[cursorPos] = 0;
                              pieceAttributeCodes[cursorPos] = 0;
                              pieceLevels[cursorPos] = 0;
                              copyBagToRow(scrollRow);
                              break;
                           }
                        }
                        currentScreen = 81;
                     }
                     break dispatch;
                  }
                  if (menuChoice == 0) {
                     // The view state is always one below the menu state: -22 goes to -23 and -24
                     // goes to -25.
                     returnScreen = currentScreen;
                     if (currentScreen == -22) {
                        currentScreen = -23;
                        break dispatch;
                     }
                     if (currentScreen == -24) {
                        currentScreen = -25;
                     }
                     break dispatch;
                  }
                  if (menuChoice == 2) {
                     currentScreen = 81;
                  }
                  break dispatch;
               case -2:
                  // The cursor wraps over the entries of itemActions.
                  if (++menuChoice > itemActions.length - 1) {
                     menuChoice = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuChoice < 0) {
                     menuChoice = itemActions.length - 1;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // View screens. Either key returns to the grid each one came from: -14 to 19, -17 to 57,
         // -19 to 69, -21 to 67, 90 to 87, 115 to 113.
         case -21:
         case -19:
         case -17:
         case -14:
         case 90:
         case 115:
            switch (translateKey(pendingKey)) {
               case -7:
               case -5:
                  if (currentScreen == -14) {
                     currentScreen = 19;
                  } else if (currentScreen == -17) {
                     currentScreen = 57;
                  } else if (currentScreen == -19) {
                     currentScreen = 69;
                  } else if (currentScreen == -21) {
                     currentScreen = 67;
                  } else if (currentScreen == 90) {
                     currentScreen = 87;
                  } else if (currentScreen == 115) {
                     currentScreen = 113;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Action menus on the item grids. -13 is the bag, -16 deposits into the bank, -18
         // withdraws from the bank and -20 sells. Entry 0 views, 1 acts and 2 cancels.
         case -20:
         case -18:
         case -16:
         case -13:
            switch (translateKey(pendingKey)) {
               case -7:
                  if (currentScreen == -13) {
                     currentScreen = 19;
                  } else if (currentScreen == -16) {
                     currentScreen = 57;
                  } else if (currentScreen == -18) {
                     currentScreen = 69;
                  } else if (currentScreen == -20) {
                     currentScreen = 67;
                  }
                  break dispatch;
               case -5:
                  if (menuChoice == 1) {
                     if (currentScreen == -13) {
                        // Id 34 gets a different second entry in its menu (line 1505). It starts
                        // event 0 instead of being discarded, and currentScreen is not changed for it
                        // here. The slot is cleared in both cases.
                        if (bagItemIds[cellIndex] == 34) {
                           enterMap(0);
                           updateSkillCooldown();
                           bagItemIds[cellIndex] = 0;
                           bagAttributeCodes[cellIndex] = 0;
                           bagLevels[cellIndex] = 0;
                           // The grid has 4 columns, so row scrollRow starts at index scrollRow *
                           // 4. The window is refreshed so the cleared cell shows as empty.
                           copyBagToGrid(scrollRow * 4);
                           break dispatch;
                        }
                        // 丢弃
                        bagItemIds[cellIndex] = 0;
                        bagAttributeCodes[cellIndex] = 0;
                        bagLevels[cellIndex] = 0;
                        copyBagToGrid(scrollRow * 4);
                        currentScreen = 19;
                        break dispatch;
                     }
                     if (currentScreen == -16) {
                        boolean found = false;
                        int outcome = 0;
                        // The first empty bank slot ends the search. If the bag cell is empty,
                        // nothing moves and no message is shown, because t stays 0.
                        for (int i = 0; i < bankItemIds.length; i++) {
                           if (bankItemIds[i] == 0) {
                              if (bagItemIds[cellIndex] > 0) {
                                 bankItemIds[i] = bagItemIds[cellIndex];
                                 bankAttributeCodes[i] = bagAttributeCodes[cellIndex];
                                 bankLevels[i] = bagLevels[cellIndex];
                                 bagAttributeCodes[cellIndex] = 0;
                                 bagLevels[cellIndex] = 0;
                                 bagItemIds[cellIndex] = 0;
                                 copyBagToGrid(scrollRow * 4);
                                 outcome = 3;
                              }
                              found = true;
                              break;
                           }
                        }
                        if (!found) {
                           outcome = 2;
                        }
                        returnScreen = currentScreen;
                        if (outcome == 3) {
                           setMessage(18);
                        } else if (outcome == 2) {
                           setMessage(19);
                        }
                        break dispatch;
                     }
                     if (currentScreen == -18) {
                        boolean found = false;
                        int outcome = 0;
                        // Withdrawal takes the first empty bag slot. Message 21 appears only when
                        // the bag has none.
                        for (int i = 0; i < bagItemIds.length; i++) {
                           if (bagItemIds[i] == 0) {
                              if (bankItemIds[cellIndex] > 0) {
                                 bagItemIds[i] = bankItemIds[cellIndex];
                                 bagAttributeCodes[i] = bankAttributeCodes[cellIndex];
                                 bagLevels[i] = bankLevels[cellIndex];
                                 bankItemIds[cellIndex] = 0;
                                 bankAttributeCodes[cellIndex] = 0;
                                 bankLevels[cellIndex] = 0;
                                 copyBankToGrid(scrollRow * 4);
                                 outcome = 3;
                              }
                              found = true;
                              break;
                           }
                        }
                        if (!found) {
                           outcome = 2;
                        }
                        returnScreen = currentScreen;
                        if (outcome == 3) {
                           setMessage(20);
                        } else if (outcome == 2) {
                           setMessage(21);
                        }
                        break dispatch;
                     }
                     if (currentScreen == -20) {
                        // 出售道具
                        player.gold += itemStats[bagItemIds[cellIndex] - 1][6] * 50;
                        bagItemIds[cellIndex] = 0;
                        bagAttributeCodes[cellIndex] = 0;
                        bagLevels[cellIndex] = 0;
                        copyBagToGrid(scrollRow * 4);
                        setMessage(16);
                     }
                     break dispatch;
                  }
                  if (menuChoice == 0) {
                     returnScreen = currentScreen;
                     // Each view state is one above its menu state (-13 to -14 and so on).
                     if (currentScreen == -13) {
                        currentScreen = -14;
                     } else if (currentScreen == -16) {
                        currentScreen = -17;
                     } else if (currentScreen == -18) {
                        currentScreen = -19;
                     } else if (currentScreen == -20) {
                        currentScreen = -21;
                     }
                     break dispatch;
                  }
                  if (menuChoice == 2) {
                     if (currentScreen == -13) {
                        currentScreen = 19;
                     } else if (currentScreen == -16) {
                        currentScreen = 57;
                     } else if (currentScreen == -18) {
                        currentScreen = 69;
                     } else if (currentScreen == -20) {
                        currentScreen = 67;
                     }
                  }
                  break dispatch;
               case -2:
                  if (++menuChoice > itemActions.length - 1) {
                     menuChoice = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuChoice < 0) {
                     menuChoice = itemActions.length - 1;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Pose preview. Left and right cycle menuChoice over 0..4, and each value maps to one
         // sprite action. Back frees the sprite and sets menuChoice 3, the only entry of screen 15
         // that opens this preview.
         case -15:
            switch (translateKey(pendingKey)) {
               case -7:
                  heroAnimations = null;
                  menuChoice = 3;
                  eqImage = null;
                  currentScreen = 15;
                  break dispatch;
               case -4:
                  if (++menuChoice > 4) {
                     menuChoice = 0;
                  }
                  switch (menuChoice) {
                     case 0:
                        // Action 20 for entry 0 matches the action set when the preview was opened
                        // (line 1322).
                        startSequence(heroAnimations[0], 20);
                        break dispatch;
                     case 1:
                        startSequence(heroAnimations[0], 14);
                        break dispatch;
                     case 2:
                        startSequence(heroAnimations[0], 23);
                        break dispatch;
                     case 3:
                        startSequence(heroAnimations[0], 17);
                        break dispatch;
                     case 4:
                        startSequence(heroAnimations[0], 26);
                        break dispatch;
                     default:
                        break dispatch;
                  }
               case -3:
                  if (--menuChoice < 0) {
                     menuChoice = 4;
                  }
                  switch (menuChoice) {
                     case 0:
                        startSequence(heroAnimations[0], 20);
                        break dispatch;
                     case 1:
                        startSequence(heroAnimations[0], 14);
                        break dispatch;
                     case 2:
                        startSequence(heroAnimations[0], 23);
                        break dispatch;
                     case 3:
                        startSequence(heroAnimations[0], 17);
                        break dispatch;
                     case 4:
                        startSequence(heroAnimations[0], 26);
                        break dispatch;
                     default:
                        break dispatch;
                  }
               default:
                  break dispatch;
            }
         // Either key returns to the stored state.
         case -12:
            switch (translateKey(pendingKey)) {
               case -7:
               case -5:
                  currentScreen = returnScreen;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Equipment action menu from screen 17. State -11 equips a bag item and state -10
         // unequips the slot at cursorPos. Both return to 17.
         case -11:
         case -10:
            // 背包-装备界面-确认
            switch (translateKey(pendingKey)) {
               case -7:
                  currentScreen = 17;
                  break dispatch;
               case -5:
                  if (menuChoice == 1) {
                     if (currentScreen == -11) {
                        // Only ids 1..25 can be equipped. Higher ids show message 24.
                        if (bagItemIds[cellIndex] > 25) {
                           returnScreen = 17;
                           if (currentScreen == -13) {
                              returnScreen = 19;
                           }
                           setMessage(24);
                           break dispatch;
                        }
                        // The bag list here is one column wide, so cellIndex - scrollRow is the
                        // row inside the visible window, as at line 1371.
                        if (!tryEquip(cellIndex - scrollRow)) {
                           returnScreen = 17;
                           setMessage(25);
                           break dispatch;
                        }
                        currentScreen = 17;
                        break dispatch;
                     }
                     if (currentScreen == -10) {
                        // When the bag has no room, the item stays equipped and message 26 is
                        // shown.
                        if (!moveSlotToBag(cursorPos)) {
                           returnScreen = 17;
                           setMessage(26);
                        } else {
                           currentScreen = 17;
                        }
                     }
                     break dispatch;
                  }
                  if (menuChoice == 0) {
                     returnScreen = currentScreen;
                     currentScreen = -12;
                     break dispatch;
                  }
                  if (menuChoice == 2) {
                     currentScreen = 17;
                  }
                  break dispatch;
               case -2:
                  if (++menuChoice > itemActions.length - 1) {
                     menuChoice = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuChoice < 0) {
                     menuChoice = itemActions.length - 1;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case -4:
            currentScreen = 74;
            break;
         case 2:
            // Keys are ignored on the title screen until animProgress reaches 135.
            if (animProgress < 135) {
               break;
            }
            switch (translateKey(pendingKey)) {
               case -5:
                  // 选中项
                  switch (menuChoice) {
                     case 0:
                        menuImages = null;
                        titleBackground = null;
                        // The title images are dropped before the chapter loads to free heap.
                        System.gc();
                        menuChoice = 0;
                        setChapter(0);
                        break dispatch;
                     case 1:
                        if (hasRecordStore("rms1")) {
                           saveUsed[0] = 1;
                           loadTime(0);
                        }
                        if (hasRecordStore("rms2")) {
                           saveUsed[1] = 1;
                           loadTime(1);
                        }
                        if (hasRecordStore("rms3")) {
                           saveUsed[2] = 1;
                           loadTime(2);
                        }
                        menuChoice = 0;
                        currentScreen = 49;
                        break dispatch;
                     case 2:
                        titleBackground = null;
                        currentScreen = 103;
                        break dispatch;
                     case 3:
                        titleBackground = null;
                        // Text is wrapped 10 pixels narrower than the screen. returnScreen 2 makes back
                        // on the text screen reload the title.
                        textLines = wrapText(helpTexts[1], screenWidth - 10, font, '\n');
                        textY = 35;
                        returnScreen = 2;
                        currentScreen = 44;
                        break dispatch;
                     case 4:
                        titleBackground = null;
                        textLines = wrapText(helpTexts[0], screenWidth - 10, font, '\n');
                        textY = 45;
                        returnScreen = 2;
                        currentScreen = 3;
                        break dispatch;
                     case 5:
                        isRunning = false;
                        break dispatch;
                     default:
                        break dispatch;
                  }
               case -4:
                  // The load entry is skipped when the first store is absent. Only "rms1" is
                  // checked.
                  menuChoice++;
                  if (menuChoice == 1 && !hasRecordStore("rms1")) {
                     menuChoice++;
                  }
                  // The cursor wraps over entries 0..5 in both directions.
                  if (menuChoice == 6) {
                     menuChoice = 0;
                  }
                  break dispatch;
               case -3:
                  menuChoice--;
                  if (menuChoice == 1 && !hasRecordStore("rms1")) {
                     menuChoice--;
                  }
                  if (menuChoice == -1) {
                     menuChoice = 5;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Scrolling text screens. The raw back code returns to the title (returnScreen 2) or to the
         // pause menu (returnScreen 11). Digits 8 and 2 scroll like down and up.
         case 3:
         case 44:
            if (pendingKey == softKeyRightCode) {
               if (returnScreen == 2) {
                  textLines = null;
                  largeImage = null;
                  System.gc();
                  // 回主界面
                  if (titleBackground == null) {
                     titleBackground = loadImage("/title.png");
                  }
                  currentScreen = returnScreen;
                  break;
               }
               if (returnScreen == 11) {
                  // The pause menu list is rebuilt because the text screen replaced textLines. It
                  // has six newline-terminated entries, which match menuChoice 0..5 in case 11.
                  textLines = wrapText("\u8fd4\u56de\u6e38\u620f\n\u58f0\u97f3\u5f00\u5173\n\u70ed\u952e\u8bbe\u7f6e\n\u4fdd\u5b58\u6e38\u620f\n\u6e38\u620f\u5e2e\u52a9\n\u8fd4\u56de\u4e3b\u83dc\u5355\n",
                        screenWidth - 35, font, '\n');
                  currentScreen = 11;
               }
               break;
            }
            if (pendingKey == keyDownCode || pendingKey == Canvas.KEY_NUM8) {
               downHeld = true;
            } else if (pendingKey == keyUpCode || pendingKey == Canvas.KEY_NUM2) {
               upHeld = true;
            }
            break;
         case 4:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 98:
            currentScreen = returnScreen;
            break;
         // Play screen. Raw codes are read so the digit keys work alongside the arrows: 4 and 6
         // move left and right, 2 and 8 also set up and down, and 5 attacks like fire.
         case 6:
            switch (pendingKey) {
               case -7:
                  openMenu(0);
                  break dispatch;
               case -6:
                  openTabMenu();
                  break dispatch;
               case -5:
               case Canvas.KEY_NUM5:
                  // Attacks and zone checks are skipped while controls are disabled.
                  if (!combatEnabled) {
                     break dispatch;
                  }
                  // 在特定区域内不触发攻击
                  if (scriptVars[2].value == 0) {
                     if (!checkZone(7, 9, 19, 21)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 1) {
                     if (!checkZone(28, 30, 11, 13)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 2) {
                     // The single & evaluates every checkZone call even once one has matched. The
                     // result is the same as with &&, but every call's side effects, if any,
                     // always happen.
                     if (!checkZone(38, 40, 15, 17) & !checkZone(48, 50, 15, 17) & !checkZone(22, 24, 16, 18)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 3) {
                     if (!checkZone(12, 14, 13, 15)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 6) {
                     if (!checkZone(28, 30, 3, 5)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 7) {
                     if (!checkZone(12, 15, 3, 5)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 12) {
                     if (!checkZone(8, 10, 7, 9) & !checkZone(2, 4, 8, 10)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 14) {
                     if (!checkZone(9, 12, 3, 5)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 4) {
                     if (!checkZone(9, 11, 3, 5) & !checkZone(2, 4, 8, 10) & !checkZone(11, 13, 7, 9)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 17) {
                     if (!checkZone(9, 11, 10, 12)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 19) {
                     if (!checkZone(10, 12, 4, 6)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 21) {
                     if (!checkZone(7, 9, 7, 9) & !checkZone(6, 8, 3, 5)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 34) {
                     if (!checkZone(6, 8, 3, 5)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 43) {
                     if (!checkZone(1, 3, 2, 6) & !checkZone(10, 12, 2, 6) & !checkZone(20, 22, 2, 6)
                           & !checkZone(5, 7, 1, 3) & !checkZone(15, 17, 1, 3) & !checkZone(25, 27, 1, 3)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (scriptVars[2].value == 55) {
                     if (!checkZone(11, 14, 6, 8)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  attackRequested = true;
                  break dispatch;
               case -4:
               case Canvas.KEY_NUM6:
                  rightHeld = true;
                  break dispatch;
               case -3:
               case Canvas.KEY_NUM4:
                  leftHeld = true;
                  break dispatch;
               case -2:
                  downHeld = true;
                  break dispatch;
               case -1:
                  upHeld = true;
                  break dispatch;
               case Canvas.KEY_POUND:
                  lockTargetRequested = true;
                  break dispatch;
               case Canvas.KEY_STAR:
                  potionRequested = true;
                  break dispatch;
               case Canvas.KEY_NUM0:
                  hotKey0Requested = true;
                  break dispatch;
               case Canvas.KEY_NUM1:
                  hotKey1Requested = true;
                  break dispatch;
               case Canvas.KEY_NUM2:
                  menuRequested = true;
                  upHeld = true;
                  break dispatch;
               case Canvas.KEY_NUM3:
                  hotKey2Requested = true;
                  break dispatch;
               case Canvas.KEY_NUM7:
                  hotKey3Requested = true;
                  break dispatch;
               case Canvas.KEY_NUM8:
                  confirmRequested = true;
                  downHeld = true;
                  break dispatch;
               case Canvas.KEY_NUM9:
                  hotKey4Requested = true;
                  break dispatch;
               default:
                  break dispatch;
            }
         case 8: {
            // Both fire and the left soft key turn the page.
            if (translateKey(pendingKey) != keyFireCode && translateKey(pendingKey) != softKeyLeftCode) {
               break;
            }
            // Text is shown two lines per page, and this value is the last page index, which
            // equals (length - 1) / 2. Example: 5 lines gives 5 >> 1 = 2 and 6 lines gives (6 >>
            // 1) - 1 = 2, so both have pages 0..2. An empty textLines gives -1, which closes the
            // dialog on the first key.
            byte totalDialogPages;
            if (textLines.length % 2 != 0) {
               totalDialogPages = (byte) (textLines.length >> 1);
            } else {
               totalDialogPages = (byte) ((textLines.length >> 1) - 1);
            }
            if (pageIndex < totalDialogPages) {
               pageIndex++;
               break;
            }
            // After the last page the dialog fields reset and play resumes.
            pageIndex = 0;
            bubbleImage = null;
            currentScreen = 6;
            // 重置对话数据
            segmentBreaks = null;
            scriptState = 3;
            break;
         }
         // List menus. Back opens menu 1 from screen 12 and menu 0 from the others. Confirm
         // depends on the screen, and every 84 entry leaves through break dispatch before the
         // checks for 86, 10 and 12.
         case 10:
         case 12:
         case 84:
         case 86:
            switch (translateKey(pendingKey)) {
               case -7:
                  if (currentScreen == 12) {
                     openMenu(1);
                     break dispatch;
                  }
                  openMenu(0);
                  break dispatch;
               case -5:
                  if (currentScreen == 84) {
                     switch (menuChoice) {
                        case 0:
                           // An offer is shown only when that feature is still locked. Entries
                           // already unlocked do nothing. returnScreen 84 makes back on screens 62, 47
                           // and 82 reopen menu 5.
                           if (!quickSaveUnlocked) {
                              textLines = wrapText("\u4e0d\u518d\u53d7\u5b9a\u70b9\u4fdd\u5b58\u56f0\u6270\uff0c\u65e0\u5fe7\u4fdd\u5b58\u8ba9\u60a8\u968f\u65f6\u968f\u5730\uff0c\u5feb\u901f\u4fdd\u5b58\u6e38\u620f\u3002\u662f\u5426\u7acb\u5373\u5f00\u901a\uff1f \u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
                                    screenWidth - 10, font, '\n');
                              returnScreen = currentScreen;
                              currentScreen = 62;
                           }
                           break dispatch;
                        case 1:
                           if (!extraSlotUnlocked) {
                              textLines = wrapText("\u4e00\u6b21\u6027\u5f00\u901a\u5b58\u68632\u548c\u5b58\u68633\uff0c\u6c38\u4e45\u62e5\u67093\u4e2a\u6e38\u620f\u8fdb\u5ea6\u5b58\u6863\uff0c\u662f\u5426\u5f00\u542f\uff1f\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f ",
                                    screenWidth - 10, font, '\n');
                              returnScreen = currentScreen;
                              currentScreen = 47;
                           }
                           break dispatch;
                        case 2:
                           if (!bankOpened) {
                              textLines = wrapText("\u94f6\u884c\u53ef\u4ee5\u8ba9\u60a8\u62e5\u6709\u989d\u5916\u4e09\u5341\u516d\u683c\u7269\u54c1\u7a7a\u95f4\uff0c\u968f\u5b58\u968f\u53d6\u3002\u4e00\u6b21\u5f00\u542f\uff0c\u6c38\u4e45\u4f7f\u7528\u3002\u662f\u5426\u5f00\u542f\uff1f\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f ",
                                    screenWidth - 10, font, '\n');
                              returnScreen = currentScreen;
                              currentScreen = 82;
                           }
                           break dispatch;
                        default:
                           break dispatch;
                     }
                  }
                  if (currentScreen == 86) {
                     switch (menuChoice) {
                        case 0:
                           // Images "/26.png".."/34.png" fill the nine gift cells that screen 87
                           // cycles through (cellIndex 0..8).
                           itemImages = new Image[9];
                           for (int i = 0; i < itemImages.length; i++) {
                              itemImages[i] = loadImage("/" + (26 + i) + ".png");
                           }
                           scrollRow = 0;
                           cellIndex = 0;
                           moves = 0;
                           cursorPos = 0;
                           currentScreen = 87;
                           showTooltip(serviceGemItems, cellIndex);
                           break dispatch;
                        case 1:
                           menuChoice = 0;
                           setMenu((byte) 54);
                           fromServiceMenu = true;
                           break dispatch;
                        default:
                           break dispatch;
                     }
                  }
                  if (currentScreen == 10) {
                     // The chosen category is kept for setupShopStock and for the price surcharge
                     // on screen -37.
                     shopCategory = menuChoice;
                     openMenu(6);
                     break dispatch;
                  }
                  if (currentScreen == 12) {
                     itemImages = null;
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cursorPos = 0;
                     setupShopStock(shopCategory, menuChoice);
                     currentScreen = 113;
                     showTooltip(shopItemIds, 0);
                  }
                  break dispatch;
               case -2:
                  // The cursor wraps over the current textLines. animProgress is reset to screenWidth on
                  // every move, as on screens 83 and 123.
                  if (++menuChoice > textLines.length - 1) {
                     menuChoice = 0;
                  }
                  animProgress = screenWidth;
                  break dispatch;
               case -1:
                  if (--menuChoice < 0) {
                     menuChoice = textLines.length - 1;
                  }
                  animProgress = screenWidth;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Pause menu entries 0..5: resume, sound, hotkeys (46), save, help, return to the title.
         case 11:
            switch (translateKey(pendingKey)) {
               case -7:
                  menuChoice = 4;
                  currentScreen = 16;
                  break dispatch;
               case -5:
                  switch (menuChoice) {
                     case 0:
                        menuChoice = 0;
                        currentScreen = 6;
                        break dispatch;
                     case 1:
                        // Toggles between 0 and 1. Music restarts for the current scene type.
                        soundEnabled = (byte) (1 - soundEnabled);
                        if (soundEnabled == 0) {
                           stopMusic();
                           break dispatch;
                        }
                        if (soundEnabled == 1) {
                           startMusic(getMapTrack());
                        }
                        break dispatch;
                     case 2:
                        if (selectorImage == null) {
                           selectorImage = loadImage("/selarr.png");
                        }
                        menuChoice = 0;
                        currentScreen = 46;
                        break dispatch;
                     case 3:
                        returnScreen = currentScreen;
                        savePromptState = 0;
                        // Saving from the pause menu requires quickSaveUnlocked. Otherwise prompt
                        // 63 offers the unlock.
                        if (quickSaveUnlocked) {
                           menuChoice = 0;
                           if (hasRecordStore("rms1")) {
                              saveUsed[0] = 1;
                              loadTime(0);
                           }
                           if (hasRecordStore("rms2")) {
                              saveUsed[1] = 1;
                              loadTime(1);
                           }
                           if (hasRecordStore("rms3")) {
                              saveUsed[2] = 1;
                              loadTime(2);
                           }
                           currentScreen = 50;
                           break dispatch;
                        }
                        hintLines = wrapText("\u6e29\u99a8\u63d0\u793a\uff1a\u65e0\u5fe7\u4fdd\u5b58\u8ba9\u60a8\u968f\u65f6\u968f\u5730\uff0c\u5feb\u901f\u4fdd\u5b58\u6e38\u620f\u3002\u60a8\u76ee\u524d\u8fd8\u672a\u5f00\u542f\uff0c\u662f\u5426\u7acb\u5373\u5f00\u901a\uff1f",
                              screenWidth - 10, font, '\n');
                        currentScreen = 63;
                        break dispatch;
                     case 4:
                        textLines = wrapText(helpTexts[0], screenWidth - 10, font, '\n');
                        textY = 45;
                        returnScreen = 11;
                        currentScreen = 3;
                        break dispatch;
                     case 5:
                        reset(true);
                        loadMenu();
                        break dispatch;
                     default:
                        break dispatch;
                  }
               case -2:
                  if (++menuChoice > 5) {
                     menuChoice = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuChoice < 0) {
                     menuChoice = 5;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Only entry 3 responds. It opens the pose preview with a single sprite read from
         // "/m.dat".
         case 15:
            switch (translateKey(pendingKey)) {
               case -5:
                  switch (menuChoice) {
                     case 3:
                        if (eqImage == null) {
                           eqImage = loadImage("/jnb.png");
                        }
                        heroAnimations = new Animation[1];
                        heroAnimations[0] = new Animation();
                        heroAnimations[0].load(new DataInputStream(getClass().getResourceAsStream("/m.dat")));
                        heroAnimations[0].index = 20;
                        menuChoice = 0;
                        currentScreen = -15;
                        break dispatch;
                     default:
                        break dispatch;
                  }
               default:
                  break dispatch;
            }
         case 16:
            switch (translateKey(pendingKey)) {
               case -7:
                  bubbleImage = null;
                  menuChoice = 0;
                  currentScreen = 6;
                  break dispatch;
               case -5:
                  openTab(menuChoice);
                  break dispatch;
               case -4:
                  if (++menuChoice > 4) {
                     menuChoice = 0;
                  }
                  break dispatch;
               case -3:
                  if (--menuChoice < 0) {
                     menuChoice = 4;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Equipment screen. cursorPos 0..4 are the slots laid out as 0 1 / 2 3 / 4, and cursorPos 5
         // means the cursor is in the bag list, where cellIndex and scrollRow apply.
         case 17:
            // 背包-我的行囊
            switch (translateKey(pendingKey)) {
               case -7:
                  itemImages = null;
                  eqImage = null;
                  messageTimer = 0;
                  menuChoice = 1;
                  currentScreen = 16;
                  break dispatch;
               case -5: {
                  boolean hasAction = false;
                  // The action menu opens only on a filled slot or a filled bag row.
                  if (cursorPos < 5) {
                     if (equipSlots[cursorPos] > 0) {
                        hasAction = true;
                     }
                  } else if (visibleBagRow[cellIndex - scrollRow] > 0) {
                     hasAction = true;
                  }
                  if (hasAction) {
                     // 当处于装备区
                     if (cursorPos < 5) {
                        returnScreen = 17;
                        currentScreen = -10;
                        menuChoice = 0;
                        itemActions = wrapText("\u67e5\u770b\n\u5378\u4e0b\n\u53d6\u6d88\n", screenWidth - 35, font, '\n');
                     } else {
                        returnScreen = 17;
                        currentScreen = -11;
                        menuChoice = 0;
                        itemActions = wrapText("\u67e5\u770b\n\u88c5\u5907\n\u53d6\u6d88\n", screenWidth - 35, font, '\n');
                     }
                  }
                  break dispatch;
               }
               case -4:// 右
                  // In the slot grid, left and right swap 0 with 1 and 2 with 3. From slot 4,
                  // right goes to 3 and left goes to 2.
                  if (cursorPos < 5) {
                     if (cursorPos == 0 || cursorPos == 2) {
                        cursorPos += 1;
                     } else if (cursorPos == 1 || cursorPos == 3) {
                        cursorPos -= 1;
                     } else {
                        cursorPos = 3;
                     }
                     showTooltip(equipSlots, cursorPos);
                     break dispatch;
                  }
                  // The bag list clamps instead of wrapping and shows 4 rows. Example: with
                  // cellCount 10, scrollRow stops at 6, showing rows 6..9.
                  if (++cellIndex > cellCount - 1) {
                     cellIndex = cellCount - 1;
                  }
                  if (cellIndex - scrollRow >= 4) {
                     scrollRow++;
                     if (scrollRow > cellCount - 4) {
                        scrollRow = cellCount - 4;
                     }
                     copyBagToRow(scrollRow);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -3:// 左
                  if (cursorPos < 5) {
                     if (cursorPos == 0 || cursorPos == 2) {
                        cursorPos += 1;
                     } else if (cursorPos == 1 || cursorPos == 3) {
                        cursorPos -= 1;
                     } else {
                        cursorPos = 2;
                     }
                     showTooltip(equipSlots, cursorPos);
                     break dispatch;
                  }
                  if (--cellIndex < 0) {
                     cellIndex = 0;
                  }
                  if (cellIndex < scrollRow) {
                     scrollRow--;
                     if (scrollRow < 0) {
                        scrollRow = 0;
                     }
                     copyBagToRow(scrollRow);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -2:// 下
                  // Down goes from 0 or 1 to 2 or 3, from 2 or 3 to slot 4, and from 4 into the
                  // bag list.
                  if (cursorPos < 5) {
                     if (cursorPos == 0 || cursorPos == 1) {
                        cursorPos += 2;
                     } else if (cursorPos == 2 || cursorPos == 3) {
                        cursorPos = 4;
                     } else {
                        cursorPos = 5;
                        showTooltip(bagItemIds, cellIndex);
                        break dispatch;
                     }
                     showTooltip(equipSlots, cursorPos);
                  }
                  break dispatch;
               case -1:// 上
                  if (cursorPos < 5) {
                     // Up from the top slots jumps into the bag list. Up from the bag list returns
                     // to slot 4.
                     if (cursorPos == 0 || cursorPos == 1) {
                        cursorPos = 5;
                        showTooltip(bagItemIds, cellIndex);
                        break dispatch;
                     }
                     if (cursorPos == 2 || cursorPos == 3) {
                        cursorPos -= 2;
                     } else {
                        cursorPos = 2;
                     }
                     showTooltip(equipSlots, cursorPos);
                     break dispatch;
                  }
                  if (cursorPos == 5) {
                     cursorPos = 4;
                     showTooltip(equipSlots, cursorPos);
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // 4-column grids over the bag: 19 is the bag, 57 is deposit and 67 is sell. Back clears
         // the cursor, and screen 19 returns to menu 16 at entry 2.
         case 19:
         case 57:
         case 67:
            // 我的行囊
            switch (translateKey(pendingKey)) {
               case -7:
                  itemImages = null;
                  selectorImage = null;
                  bubbleImage = null;
                  iconImage = null;
                  messageTimer = 0;
                  scrollRow = 0;
                  cellIndex = 0;
                  moves = 0;
                  cursorPos = 0;
                  if (currentScreen == 19) {
                     currentScreen = 16;
                     menuChoice = 2;
                     break dispatch;
                  }
                  if (currentScreen != 57 && currentScreen != 69 && currentScreen != 67) {
                     break dispatch;
                  }
                  currentScreen = 6;
                  menuChoice = 0;
                  break dispatch;
               case -5:
                  // cellIndex is a bag index, and the window starts at scrollRow * 4. Example:
                  // cellIndex 9 with scrollRow 1 reads visibleGrid[5].
                  if (visibleGrid[cellIndex - scrollRow * 4] > 0) {
                     returnScreen = currentScreen;
                     if (currentScreen == 19) {
                        itemActions = wrapText("\u67e5\u770b\n"
                              + (bagItemIds[cellIndex] == 34 ? "\u4f7f\u7528\n" : "\u4e22\u5f03\n")
                              + "\u53d6\u6d88\n", screenWidth - 35, font, '\n');
                        currentScreen = -13;
                     } else if (currentScreen == 57) {
                        itemActions = wrapText("\u67e5\u770b\n\u5b58\u5165\n\u53d6\u6d88\n", screenWidth - 35, font, '\n');
                        currentScreen = -16;
                     } else if (currentScreen == 67) {
                        itemActions = wrapText("\u67e5\u770b\n\u51fa\u552e\n\u53d6\u6d88\n", screenWidth - 35, font, '\n');
                        currentScreen = -20;
                     }
                  }
                  break dispatch;
               case -4:// 右
                  // cellIndex / 4 * 4 is the start of the row, so right stops at column 3 and left
                  // at column 0. Example: at index 6 the row is 4..7.
                  if (cellIndex < cellIndex / 4 * 4 + 3) {
                     cellIndex++;
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -3:// 左
                  if (cellIndex > cellIndex / 4 * 4) {
                     cellIndex--;
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -2:// 下
                  // A step past the last slot is undone. The view scrolls when the row falls more
                  // than 3 rows below scrollRow.
                  cellIndex += 4;
                  if (cellIndex > bagItemIds.length - 1) {
                     cellIndex -= 4;
                  }
                  // 只显示4行，超出时下移一行
                  if (cellIndex / 4 - scrollRow > 3) {
                     scrollRow++;
                     if (scrollRow > (bagItemIds.length - 1) / 4) {
                        scrollRow = (bagItemIds.length - 1) / 4;
                     }
                     copyBagToGrid(scrollRow * 4);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -1:// 上
                  cellIndex -= 4;
                  if (cellIndex < 0) {
                     cellIndex += 4;
                  }
                  if (cellIndex / 4 < scrollRow) {
                     scrollRow--;
                     if (scrollRow < 0) {
                        scrollRow = 0;
                     }
                     copyBagToGrid(scrollRow * 4);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               default:
                  break dispatch;
            }
         case 21:
            switch (translateKey(pendingKey)) {
               case -7:
                  itemImages = null;
                  selectorImage = null;
                  shopCategory = 0;
                  menuChoice = 3;
                  scrollRow = 0;
                  cellIndex = 0;
                  moves = 0;
                  cursorPos = 0;
                  currentScreen = 16;
                  break dispatch;
               case -2://下
                  downHeld = true;
                  break dispatch;
               case -1://上
                  upHeld = true;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Shop screens. Screen 22 shows 3 items per page plus a page-turn row at cursorPos 3.
         // Screens 24 and 25 list 3 items each from armorShopItems and gemShopItems.
         case 22:
         case 24:
         case 25:
            // 商店
            switch (translateKey(pendingKey)) {
               case -7:
                  itemImages = null;
                  bubbleImage = null;
                  iconImage = null;
                  messageTimer = 0;
                  System.gc();
                  currentScreen = 6;
                  break dispatch;
               case -5: {
                  boolean b = false;
                  int t = 0;
                  if (cursorPos != 3) {
                     for (int i = 0; i < bagItemIds.length; i++) {
                        if (bagItemIds[i] == 0) {
                           if (currentScreen == 22) {
                              // Item index is moves * 3 + cursorPos, with the table row chosen by
                              // altItemSet. Example: page 1, row 2 reads index 5.
                              if (player.gold >= itemStats[weaponShopItems[altItemSet ? 0 : 1][moves * 3 + cursorPos] - 1][6] * 100) {
                                 bagItemIds[i] = weaponShopItems[altItemSet ? 0 : 1][moves * 3 + cursorPos];
                                 player.gold -= itemStats[weaponShopItems[altItemSet ? 0 : 1][moves * 3 + cursorPos] - 1][6] * 100;
                                 t = 3;
                              } else {
                                 t = 1;
                              }
                           } else if (currentScreen == 24) {
                              if (player.gold >= itemStats[armorShopItems[cursorPos] - 1][6] * 100) {
                                 bagItemIds[i] = armorShopItems[cursorPos];
                                 player.gold -= itemStats[armorShopItems[cursorPos] - 1][6] * 100;
                                 t = 3;
                              } else {
                                 t = 1;
                              }
                           } else if (currentScreen == 25) {
                              if (player.gold >= itemStats[gemShopItems[cursorPos] - 1][6] * 100) {
                                 bagItemIds[i] = gemShopItems[cursorPos];
                                 player.gold -= itemStats[gemShopItems[cursorPos] - 1][6] * 100;
                                 t = 3;
                              } else {
                                 t = 1;
                              }
                           }
                           b = true;
                           break;
                        }
                     }
                     if (!b) {
                        t = 2;
                     }
                  } else {
                     // 翻页
                     moves = 1 - moves;
                  }
                  returnScreen = currentScreen;
                  if (t == 3) {
                     setMessage(15);
                     break dispatch;
                  }
                  if (t == 1) {
                     // 金币不足
                     setMessage(1);
                     break dispatch;
                  }
                  if (t == 2) {
                     setMessage(3);
                  }
                  break dispatch;
               }
               case -2:// 下
                  // Screen 22 has 4 rows (3 items plus the page turn). The other two shops have 3
                  // rows.
                  if (currentScreen == 22) {
                     if (++cursorPos > 3) {
                        cursorPos = 0;
                     }
                     break dispatch;
                  }
                  if (currentScreen == 24) {
                     if (++cursorPos > 2) {
                        cursorPos = 0;
                     }
                     break dispatch;
                  }
                  if (currentScreen == 25 && ++cursorPos > 2) {
                     cursorPos = 0;
                  }
                  break dispatch;
               case -1:// 上
                  if (--cursorPos < 0) {
                     if (currentScreen == 22) {
                        cursorPos = 3;
                     } else if (currentScreen == 24) {
                        cursorPos = 2;
                     } else if (currentScreen == 25) {
                        cursorPos = 2;
                     }
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Small menus. 23 leads to shop 53 or the sell grid. 53 picks shop 22, 24 or 25. 56 picks
         // the deposit grid 57 or the withdraw grid 69. 55 offers a skill.
         case 23:
         case 53:
         case 55:
         case 56:
            if (translateKey(pendingKey) == keyFireCode) {
               if (menuChoice == 0) {
                  if (currentScreen == 23) {
                     setMenu((byte) 53);
                     break;
                  }
                  if (currentScreen == 53) {
                     // itemImages is indexed by item id, so shop ids must be below
                     // bagItemIds.length.
                     itemImages = new Image[bagItemIds.length];
                     // Six ids cover both pages of screen 22.
                     for (int i = 0; i < 6; i++) {
                        itemImages[weaponShopItems[altItemSet ? 0 : 1][i]] = loadImage("/"
                              + weaponShopItems[altItemSet ? 0 : 1][i] + ".png");
                     }
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cursorPos = 0;
                     currentScreen = 22;
                     break;
                  }
                  if (currentScreen == 56) {
                     loadItemIcons(bagItemIds);
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cursorPos = 0;
                     // 16 bytes hold 4 visible rows of 4 cells.
                     visibleGrid = new byte[16];
                     copyBagToGrid(0);
                     returnScreen = currentScreen;
                     menuChoice = 0;
                     if (selectorImage == null) {
                        selectorImage = loadImage("/selarr.png");
                     }
                     currentScreen = 57;
                     showTooltip(visibleGrid, 0);
                     break;
                  }
                  if (currentScreen == 55) {
                     // With points already held, event 57 starts. Otherwise the skill needs level
                     // 25 and 3000 gold, which are checked in that order.
                     if (player.freePoints > 0) {
                        enterMap(57);
                        break;
                     }
                     if (player.level < 25) {
                        currentScreen = 98;
                        textLines = wrapText("\u7b49\u7ea7\u4e0d\u591f\n", screenWidth - 35, font, '\n');
                        break;
                     }
                     if (player.gold < 3000) {
                        currentScreen = 98;
                        textLines = wrapText("\u91d1\u94b1\u4e0d\u8db3\n", screenWidth - 35, font, '\n');
                        break;
                     }
                     currentScreen = 98;
                     player.freePoints = 1;
                     player.gold -= 3000;
                     textLines = wrapText("\u9886\u609f\u9a7e\u4e91\u4e4b\u672f\n", screenWidth - 35, font, '\n');
                  }
                  break;
               }
               if (menuChoice == 1) {
                  if (currentScreen == 23) {
                     loadItemIcons(bagItemIds);
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cursorPos = 0;
                     visibleGrid = new byte[16];
                     copyBagToGrid(0);
                     returnScreen = currentScreen;
                     if (selectorImage == null) {
                        selectorImage = loadImage("/selarr.png");
                     }
                     currentScreen = 67;
                     showTooltip(visibleGrid, 0);
                     break;
                  }
                  if (currentScreen == 53) {
                     itemImages = new Image[bagItemIds.length];
                     for (int i = 0; i < 3; i++) {
                        itemImages[armorShopItems[i]] = loadImage("/" + armorShopItems[i] + ".png");
                     }
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cursorPos = 0;
                     currentScreen = 24;
                     break;
                  }
                  if (currentScreen == 56) {
                     loadItemIcons(bankItemIds);
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cursorPos = 0;
                     visibleGrid = new byte[16];
                     copyBankToGrid(0);
                     returnScreen = currentScreen;
                     if (selectorImage == null) {
                        selectorImage = loadImage("/selarr.png");
                     }
                     currentScreen = 69;
                     showTooltip(visibleBagRow, 0);
                     break;
                  }
                  if (currentScreen == 55) {
                  }
                  break;
               }
               if (menuChoice == 2 && currentScreen == 53) {
                  itemImages = new Image[bagItemIds.length];
                  for (int i = 0; i < gemShopItems.length; i++) {
                     itemImages[gemShopItems[i]] = loadImage("/" + gemShopItems[i] + ".png");
                  }
                  scrollRow = 0;
                  cellIndex = 0;
                  moves = 0;
                  cursorPos = 0;
                  currentScreen = 25;
               }
               break;
            }
            // Screen 55 ignores up and down. Screen 53 wraps over 3 entries and the others over 2.
            if (translateKey(pendingKey) == keyUpCode) {
               if (currentScreen == 55) {
                  break;
               }
               if (currentScreen == 53) {
                  if (--menuChoice < 0) {
                     menuChoice = 2;
                  }
                  break;
               }
               if (--menuChoice < 0) {
                  menuChoice = 1;
               }
               break;
            }
            if (translateKey(pendingKey) == keyDownCode) {
               if (currentScreen == 55) {
                  break;
               }
               if (currentScreen == 53) {
                  if (++menuChoice > 2) {
                     menuChoice = 0;
                  }
                  break;
               }
               if (++menuChoice > 1) {
                  menuChoice = 0;
               }
               break;
            }
            // Back clears the cursor. Screen 53 also frees its item images, and all four return to
            // play.
            if (translateKey(pendingKey) == softKeyRightCode) {
               scrollRow = 0;
               cellIndex = 0;
               moves = 0;
               cursorPos = 0;
               if (currentScreen != 23 && currentScreen != 55) {
                  if (currentScreen == 53) {
                     menuChoice = 0;
                     itemImages = null;
                     bubbleImage = null;
                     iconImage = null;
                     messageTimer = 0;
                     System.gc();
                     currentScreen = 6;
                     break;
                  }
                  if (currentScreen == 56) {
                     bubbleImage = null;
                     iconImage = null;
                     currentScreen = 6;
                  }
                  break;
               }
               bubbleImage = null;
               iconImage = null;
               System.gc();
               messageTimer = 0;
               currentScreen = 6;
            }
            break;
         // Screen 46 picks a hotkey slot for screen 40. Screen 39 unlocks story stages with skill
         // points.
         case 39:
         case 46:
            switch (translateKey(pendingKey)) {
               case -7:
                  menuChoice = 0;
                  selectorImage = null;
                  bubbleImage = null;
                  iconImage = null;
                  animProgress = 100;
                  if (currentScreen == 46) {
                     currentScreen = 11;
                     break dispatch;
                  }
                  currentScreen = 6;
                  break dispatch;
               case -5:
                  if (currentScreen == 46) {
                     cursorPos = 0;
                     currentScreen = 40;
                     break dispatch;
                  }
                  if (currentScreen == 39) {
                     returnScreen = currentScreen;
                     switch (menuChoice) {
                        case 0:
                           setMessage(12);
                           break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5: {
                           // Entry n costs r[n] skill points and succeeds only when skillsLearned
                           // equals n. Example: entry 2 needs 10 points and skillsLearned 2. Entry 0
                           // always shows message 12.
                           int[] pointCosts = {0, 7, 10, 12, 13};
                           if (player.skillPoints < pointCosts[menuChoice]) {
                              setMessage(11);
                              break;
                           }
                           if (player.skillsLearned < menuChoice) {
                              setMessage(13);
                              break;
                           }
                           if (player.skillsLearned > menuChoice) {
                              setMessage(12);
                              break;
                           }
                           if (player.skillsLearned == menuChoice) {
                              player.skillsLearned++;
                              player.skillPoints -= pointCosts[menuChoice];
                              setMessage(14);
                           }
                           break;
                        }
                        default:
                           break;
                     }
                  }
                  break dispatch;
               case -4:
                  // The cursor range follows the number of stage images.
                  if (++menuChoice > skillIcons.length - 1) {
                     menuChoice = 0;
                  }
                  break dispatch;
               case -3:
                  if (--menuChoice < 0) {
                     menuChoice = skillIcons.length - 1;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case 40:
            switch (translateKey(pendingKey)) {
               case -7:
                  currentScreen = 46;
                  break dispatch;
               case -5:
                  // 交换热键
                  for (int i = 0; i < skillKeySlots.length; i++) {
                     if (skillKeySlots[i] == (byte) cursorPos) {
                        skillKeySlots[i] = skillKeySlots[menuChoice];
                     }
                  }
                  skillKeySlots[menuChoice] = (byte) cursorPos;
                  returnScreen = currentScreen;
                  setMessage(30);
                  break dispatch;
               case -4:
                  // The value to assign cycles over 0..4.
                  if (++cursorPos > 4) {
                     cursorPos = 0;
                  }
                  break dispatch;
               case -3:
                  if (--cursorPos < 0) {
                     cursorPos = 4;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Unlocks the extra save slots when verifyCode accepts title2 and label. The flag is
         // saved at once, and state 51 then restores returnScreen.
         case 47:
            switch (translateKey(pendingKey)) {
               case -7:
                  if (returnScreen == 48) {
                     currentScreen = 50;
                     break dispatch;
                  }
                  // Back returns to the save list when opened from it, and to menu 5 when opened
                  // from screen 84.
                  if (returnScreen == 84) {
                     openMenu(5);
                  }
                  break dispatch;
               case -5:
                  if (verifyCode(title2, label)) {
                     extraSlotUnlocked = true;
                     saveSettings();
                     // State 48 is the unlock prompt opened from the save list. Changing returnScreen
                     // to 50 makes state 51 return to the save list instead of the prompt.
                     if (returnScreen == 48) {
                        returnScreen = 50;
                     }
                     currentScreen = 51;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case 48:
            switch (translateKey(pendingKey)) {
               case -7:
                  currentScreen = 50;
                  break dispatch;
               case -5:
                  textLines = wrapText("\u4e00\u6b21\u6027\u5f00\u901a\u5b58\u68632\u548c\u5b58\u68633\uff0c\u6c38\u4e45\u62e5\u67093\u4e2a\u6e38\u620f\u8fdb\u5ea6\u5b58\u6863\uff0c\u662f\u5426\u5f00\u542f\uff1f\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f ",
                        screenWidth - 10, font, '\n');
                  returnScreen = currentScreen;
                  currentScreen = 47;
                  break dispatch;
               default:
                  break dispatch;
            }
         case 49:
            switch (translateKey(pendingKey)) {
               case -7:
                  menuChoice = 0;
                  loadMenu();
                  break dispatch;
               case -5: {
                  // 从标题面板中读档
                  menuImages = null;
                  titleBackground = null;
                  // The slot name follows the cursor. currentSaveSlot is recorded even when the store is
                  // missing, and later saves on screens 85, 116 and 118 write to it.
                  String rmsName = "rms1";
                  if (menuChoice == 1) {
                     rmsName = "rms2";
                  } else if (menuChoice == 2) {
                     rmsName = "rms3";
                  }
                  if (hasRecordStore(rmsName)) {
                     initGame((byte) 1);
                  }
                  currentSaveSlot = menuChoice;
                  break dispatch;
               }
               case -2:
                  if (++menuChoice > 2) {
                     menuChoice = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuChoice < 0) {
                     menuChoice = 2;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Save list. Slot 0 is always usable, and slots 1 and 2 need extraSlotUnlocked. An
         // existing store asks first (screen 64). Otherwise the time is saved, the slot marked and
         // its level recorded.
         case 50:
            switch (translateKey(pendingKey)) {
               case -7:
                  menuChoice = 0;
                  currentScreen = 6;
                  break dispatch;
               case -5:
                  if (menuChoice == 0) {
                     if (hasRecordStore("rms1")) {
                        currentScreen = 64;
                        break dispatch;
                     }
                     updateTime();
                     saveTime(menuChoice);
                     saveUsed[menuChoice] = 1;
                     saveLevels[menuChoice] = player.level;
                     currentScreen = 89;
                     break dispatch;
                  }
                  if (extraSlotUnlocked) {
                     // && binds tighter than ||, so this reads (rms2 exists and slot 1) or (rms3
                     // exists and slot 2). An existing store only asks for an overwrite
                     // confirmation when it is the selected slot.
                     if (hasRecordStore("rms2") && menuChoice == 1 || hasRecordStore("rms3") && menuChoice == 2) {
                        currentScreen = 64;
                        break dispatch;
                     }
                     updateTime();
                     saveTime(menuChoice);
                     saveUsed[menuChoice] = 1;
                     saveLevels[menuChoice] = player.level;
                     currentScreen = 89;
                     break dispatch;
                  }
                  if (!extraSlotUnlocked) {
                     textLines = wrapText("\u6e29\u99a8\u63d0\u793a\uff1a\u5b58\u68632\u548c\u5b58\u68633\u4e3a\u9644\u52a0\u5b58\u6863\uff0c\u662f\u5426\u7acb\u5373\u5f00\u901a\uff1f",
                           screenWidth - 10, font, '\n');
                     currentScreen = 48;
                  }
                  break dispatch;
               case -2:
                  if (++menuChoice > 2) {
                     menuChoice = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuChoice < 0) {
                     menuChoice = 2;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case 51:
            // Reopens the screen the unlock came from. Screen 11 re-runs processRequests, and
            // screens 83 and 84 reopen their menus.
            if (returnScreen == 11) {
               showSystemMenu();
            } else if (returnScreen == 83) {
               openMenu(0);
            } else if (returnScreen == 84) {
               openMenu(5);
            }
            // This runs after openMenu or processRequests, so returnScreen, not those calls, decides
            // the state that is finally active.
            currentScreen = returnScreen;
            break;
         case 52:
            switch (translateKey(pendingKey)) {
               case -7:
                  currentScreen = returnScreen;
                  break dispatch;
               case -5:
                  textLines = wrapText("\u94f6\u884c\u53ef\u4ee5\u8ba9\u60a8\u62e5\u6709\u989d\u5916\u4e09\u5341\u516d\u683c\u7269\u54c1\u7a7a\u95f4\uff0c\u968f\u5b58\u968f\u53d6\u3002\u4e00\u6b21\u5f00\u542f\uff0c\u6c38\u4e45\u4f7f\u7528\u3002\u662f\u5426\u5f00\u542f\uff1f\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
                        screenWidth - 10, font, '\n');
                  currentScreen = 82;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Potion menu: 0 buys potions (screen 66), 1 upgrades them (screen 92), 2 does nothing.
         // Back reopens menu 3 only when entered from there.
         case 54:
            if (translateKey(pendingKey) == keyFireCode) {
               if (menuChoice == 0) {
                  currentScreen = 66;
                  buyCount = 0;
                  selectorImage = loadImage("/selarr.png");
                  potionImage = loadImage("/36.png");
                  break;
               }
               if (menuChoice == 1) {
                  // The upgrade needs level potionLevel * 10 and 5000 gold. Example: potionLevel 2
                  // needs level 20.
                  textLines = wrapText("\u5f53\u524d\u836f\u6c34\u7b49\u7ea7\u4e3a" + potionLevel
                        + "\u7ea7\uff0c\u9700\u8981" + potionLevel * 10 + "\u7ea7\u548c" + 5000
                        + "\u91d1\u5e01\uff0c\u786e\u5b9a\u8981\u5347\u7ea7\u836f\u6c34\u5417\uff1f", screenWidth - 20, font, '\n');
                  currentScreen = 92;
               }
               break;
            }
            if (translateKey(pendingKey) == keyUpCode) { // 上
               if (--menuChoice < 0) {
                  menuChoice = 2;
               }
               break;
            }
            if (translateKey(pendingKey) == keyDownCode) { // 下
               if (++menuChoice > 2) {
                  menuChoice = 0;
               }
               break;
            }
            if (translateKey(pendingKey) == softKeyRightCode) {
               bubbleImage = null;
               iconImage = null;
               if (!fromServiceMenu) {
                  currentScreen = 6;
                  break;
               }
               openMenu(3);
            }
            break;
         // Two-entry toggle. The raw digit keys 8, 2 and 4 also flip the cursor, and 1 -
         // menuChoice assumes it is 0 or 1.
         case 60:
            if (pendingKey == softKeyRightCode) {
               currentScreen = 6;
               break;
            }
            if (translateKey(pendingKey) == keyFireCode) {
               if (menuChoice == 0) {
                  if (currentScreen == 60) {
                     textLines = wrapText("\u6211\u53ef\u4ee5\u4e3a\u60a8\u6e05\u6d17\u8eab\u4e0a\u7684\u5c5e\u6027\u70b9\n",
                           screenWidth - 35, font, '\n');
                     currentScreen = 74;
                  }
                  break;
               }
               if (menuChoice == 1) {
               }
               break;
            }
            if (pendingKey != keyDownCode && pendingKey != Canvas.KEY_NUM8 && pendingKey != keyUpCode && pendingKey != Canvas.KEY_NUM4) {
               break;
            }
            menuChoice = 1 - menuChoice;
            break;
         // Quick save unlock. Back returns to the pause menu or to menu 5, depending on which of
         // them opened it.
         case 62:
            switch (translateKey(pendingKey)) {
               case -7:
                  if (returnScreen == 11) {
                     showSystemMenu();
                     break dispatch;
                  }
                  if (returnScreen == 84) {
                     openMenu(5);
                  }
                  break dispatch;
               case -5:
                  if (verifyCode(title2, label)) {
                     quickSaveUnlocked = true;
                     saveSettings();
                     currentScreen = 51;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case 63:
            switch (translateKey(pendingKey)) {
               case -7:
                  showSystemMenu();
                  break dispatch;
               case -5:
                  textLines = wrapText("\u4e0d\u518d\u53d7\u5b9a\u70b9\u4fdd\u5b58\u56f0\u6270\uff0c\u65e0\u5fe7\u4fdd\u5b58\u8ba9\u60a8\u968f\u65f6\u968f\u5730\uff0c\u5feb\u901f\u4fdd\u5b58\u6e38\u620f\u3002\u662f\u5426\u7acb\u5373\u5f00\u901a\uff1f \u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
                        screenWidth - 10, font, '\n');
                  // returnScreen 11 makes both outcomes of screen 62 return to the pause menu.
                  returnScreen = 11;
                  currentScreen = 62;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Overwrite confirmation. Confirm saves to the selected slot exactly as on an empty slot.
         case 64:
            switch (translateKey(pendingKey)) {
               case -7:
                  currentScreen = 50;
                  break dispatch;
               case -5:
                  updateTime();
                  saveTime(menuChoice);
                  saveUsed[menuChoice] = 1;
                  saveLevels[menuChoice] = player.level;
                  currentScreen = 89;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Buys buyCount units at costPerUnit each. Example: 3 units at 50 cost 150 gold. Only
         // screen 66 adds the units to potionCounts, and buyCount resets after a purchase.
         case 65:
         case 66:
            if (translateKey(pendingKey) == keyFireCode) {
               if (player.gold >= buyCount * unitPrice) {
                  if (currentScreen != 65) {
                     potionCounts[altItemSet ? 0 : 1] += buyCount;
                  }
                  player.gold -= buyCount * unitPrice;
                  buyCount = 0;
               }
               break;
            }
            if (translateKey(pendingKey) == keyLeftCode) {
               if (buyCount > 0) {
                  buyCount--;
               }
               break;
            }
            if (translateKey(pendingKey) == keyRightCode) {
               // The gold test uses the count before the increment, so buyCount can end one above
               // what gold covers. Confirm checks the gold again and buys nothing when it falls
               // short. The stored count plus buyCount is held below 99, so at most 98.
               if (player.gold >= buyCount * unitPrice
                     && (currentScreen != 65 ? potionCounts[altItemSet ? 0 : 1] : bankSavings[altItemSet ? 0 : 1]) + buyCount < 99) {
                  buyCount++;
               }
               break;
            }
            if (translateKey(pendingKey) == softKeyRightCode) {
               selectorImage = null;
               potionImage = null;
               bubbleImage = null;
               iconImage = null;
               if (!fromServiceMenu) {
                  currentScreen = 6;
                  break;
               }
               openMenu(3);
            }
            break;
         // Bank withdraw grid. Its bounds use bagItemIds.length, so bankItemIds must be at least as
         // long as the bag.
         case 69:
            switch (translateKey(pendingKey)) {
               case -7:
                  itemImages = null;
                  selectorImage = null;
                  menuChoice = 0;
                  scrollRow = 0;
                  cellIndex = 0;
                  moves = 0;
                  cursorPos = 0;
                  bubbleImage = null;
                  iconImage = null;
                  messageTimer = 0;
                  currentScreen = 6;
                  break dispatch;
               case -5:
                  if (bankItemIds[cellIndex] > 0) {
                     returnScreen = currentScreen;
                     itemActions = wrapText("\u67e5\u770b\n\u652f\u53d6\n\u53d6\u6d88\n", screenWidth - 35, font, '\n');
                     currentScreen = -18;
                  }
                  break dispatch;
               case -4:
                  if (cellIndex < cellIndex / 4 * 4 + 3) {
                     cellIndex++;
                  }
                  showTooltip(bankItemIds, cellIndex);
                  break dispatch;
               case -3:
                  if (cellIndex > cellIndex / 4 * 4) {
                     cellIndex--;
                  }
                  showTooltip(bankItemIds, cellIndex);
                  break dispatch;
               case -2:
                  cellIndex += 4;
                  if (cellIndex > bagItemIds.length - 1) {
                     cellIndex -= 4;
                  }
                  if (cellIndex / 4 - scrollRow > 3) {
                     scrollRow++;
                     if (scrollRow > (bagItemIds.length - 1) / 4) {
                        scrollRow = (bagItemIds.length - 1) / 4;
                     }
                     copyBankToGrid(scrollRow * 4);
                  }
                  showTooltip(bankItemIds, cellIndex);
                  break dispatch;
               case -1:
                  cellIndex -= 4;
                  if (cellIndex < 0) {
                     cellIndex += 4;
                  }
                  if (cellIndex / 4 < scrollRow) {
                     scrollRow--;
                     if (scrollRow < 0) {
                        scrollRow = 0;
                     }
                     copyBankToGrid(scrollRow * 4);
                  }
                  showTooltip(bankItemIds, cellIndex);
                  break dispatch;
               default:
                  break dispatch;
            }
         case 70:
         case 71:
         case 72:
         case 73:
            if (currentScreen == -17 || currentScreen == 70 || currentScreen == 71) {
               currentScreen = 57;
            } else if (currentScreen == 72 || currentScreen == 73) {
               currentScreen = 69;
            }
            break;
         // Resets attribute points. It requires the first two equipment slots to be empty,
         // otherwise message 34 is shown.
         case 74:
            switch (translateKey(pendingKey)) {
               case -7:
                  menuChoice = 0;
                  currentScreen = 6;
                  break dispatch;
               case -5:
                  if (equipSlots[0] == 0 && equipSlots[1] == 0) {
                     returnScreen = currentScreen;
                     // 洗点费用
                     int convorsionReqiredGold = (player.strengthPoints + player.dexterityPoints + player.vitalityPoints
                           + player.wisdomPoints + player.luckPoints) * 400 + 4000;
                     if (player.gold >= convorsionReqiredGold) {
                        // Every spent point returns to freePoints, and the base stats go back to
                        // their fixed starting values.
                        player.freePoints = player.freePoints + player.strengthPoints + player.dexterityPoints
                              + player.vitalityPoints + player.wisdomPoints + player.luckPoints;
                        player.luckPoints = player.wisdomPoints = player.vitalityPoints = player.dexterityPoints = player.strengthPoints = 0;
                        player.gold -= convorsionReqiredGold;
                        player.baseAttack = 7;
                        player.baseDefense = 2;
                        player.hp = player.maxHp = 100;
                        player.mp = player.maxMp = 55;
                        setMessage(22);
                        break dispatch;
                     }
                     setMessage(23);
                     break dispatch;
                  }
                  setMessage(34);
                  break dispatch;
               default:
                  break dispatch;
            }
         // Synthesis screen. It reads raw codes, so digits 4, 6, 2 and 8 also move the cursor.
         // cursorPos 0 and 1 are the piece slots, and 2 means the bag list.
         case 81:
            switch (pendingKey) {
               case -7: {
                  // In a piece slot, back with both slots empty leaves. Back on a filled slot only
                  // returns that item to the bag and stays. Otherwise both pieces go back to the
                  // bag and the screen closes.
                  if (cursorPos < 2) {
                     if (pieceTypes[0] == 0 && pieceTypes[1] == 0) {
                        itemImages = null;
                        menuChoice = 0;
                        bubbleImage = null;
                        iconImage = null;
                        messageTimer = 0;
                        if (!fromServiceMenu) {
                           currentScreen = 6;
                           break dispatch;
                        }
                        openMenu(0);
                        break dispatch;
                     }
                     if (pieceTypes[cursorPos] > 0) {
                        for (int i = 0; i < bagItemIds.length; i++) {
                           if (bagItemIds[i] == 0) {
                              bagItemIds[i] = pieceTypes[cursorPos];
                              bagAttributeCodes[i] = pieceAttributeCodes[cursorPos];
                              bagLevels[i] = pieceLevels[cursorPos];
                              pieceTypes[cursorPos] = 0;
                              pieceAttributeCodes[cursorPos] = 0;
                              pieceLevels[cursorPos] = 0;
                              copyBagToRow(scrollRow);
                              break;
                           }
                        }
                        break dispatch;
                     }
                     // 把合成槽中的道具放回背包
                     boolean hasInventorySpace = false;
                     for (int j = 0; j < 2; j++) {
                        if (pieceTypes[j] > 0) {
                           for (int i = 0; i < bagItemIds.length; i++) {
                              if (bagItemIds[i] == 0) {
                                 bagItemIds[i] = pieceTypes[j];
                                 bagAttributeCodes[i] = pieceAttributeCodes[j];
                                 bagLevels[i] = pieceLevels[j];
                                 pieceTypes[j] = 0;
                                 pieceAttributeCodes[j] = 0;
                                 pieceLevels[j] = 0;
                                 hasInventorySpace = true;
                                 break;
                              }
                           }
                        }
                     }
                     itemImages = null;
                     menuChoice = 0;
                     bubbleImage = null;
                     iconImage = null;
                     messageTimer = 0;
                     if (!fromServiceMenu) {
                        currentScreen = 6;
                        break dispatch;
                     }
                     openMenu(0);
                     break dispatch;
                  }
                  // 把合成槽中的道具放回背包
                  boolean hasInventorySpace = false;
                  // A piece that finds no empty bag slot stays in pieceTypes.
                  for (int j = 0; j < 2; j++) {
                     if (pieceTypes[j] > 0) {
                        for (int i = 0; i < bagItemIds.length; i++) {
                           if (bagItemIds[i] == 0) {
                              bagItemIds[i] = pieceTypes[j];
                              bagAttributeCodes[i] = pieceAttributeCodes[j];
                              bagLevels[i] = pieceLevels[j];
                              pieceTypes[j] = 0;
                              pieceAttributeCodes[j] = 0;
                              pieceLevels[j] = 0;
                              hasInventorySpace = true;
                              break;
                           }
                        }
                     }
                  }
                  itemImages = null;
                  menuChoice = 0;
                  bubbleImage = null;
                  iconImage = null;
                  messageTimer = 0;
                  if (!fromServiceMenu) {
                     currentScreen = 6;
                     break dispatch;
                  }
                  openMenu(0);
                  break dispatch;
               }
               case -6:
                  // Combining needs both piece slots filled.
                  if (pieceTypes[0] > 0 && pieceTypes[1] > 0) {
                     combinePieces();
                  }
                  break dispatch;
               case -5:
               case Canvas.KEY_NUM5: {
                  boolean hasAction = false;
                  if (cursorPos < 2) {
                     if (pieceTypes[cursorPos] > 0) {
                        hasAction = true;
                     }
                  } else if (visibleBagRow[cellIndex - scrollRow] > 0) {
                     hasAction = true;
                  }
                  if (hasAction) {
                     if (cursorPos < 2) {
                        returnScreen = 81;
                        currentScreen = -22;
                        menuChoice = 0;
                        itemActions = wrapText("\u67e5\u770b\n\u5bfc\u51fa\n\u53d6\u6d88\n", screenWidth - 35, font, '\n');
                     } else {
                        returnScreen = 81;
                        currentScreen = -24;
                        menuChoice = 0;
                        itemActions = wrapText("\u67e5\u770b\n\u5bfc\u5165\n\u53d6\u6d88\n", screenWidth - 35, font, '\n');
                     }
                  }
                  break dispatch;
               }
               case -4:
               case Canvas.KEY_NUM6:// 右
                  if (cursorPos < 2) {
                     cursorPos = 1 - cursorPos;
                     showTooltip(pieceTypes, cursorPos);
                     break dispatch;
                  }
                  if (++cellIndex > cellCount - 1) {
                     cellIndex = cellCount - 1;
                  }
                  if (cellIndex - scrollRow >= 4) {
                     scrollRow++;
                     if (scrollRow > cellCount - 4) {
                        scrollRow = cellCount - 4;
                     }
                     copyBagToRow(scrollRow);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -3:
               case Canvas.KEY_NUM4:// 左
                  if (cursorPos < 2) {
                     cursorPos = 1 - cursorPos;
                     showTooltip(pieceTypes, cursorPos);
                     break dispatch;
                  }
                  if (--cellIndex < 0) {
                     cellIndex = 0;
                  }
                  if (cellIndex < scrollRow) {
                     scrollRow--;
                     if (scrollRow < 0) {
                        scrollRow = 0;
                     }
                     copyBagToRow(scrollRow);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -2:
               case Canvas.KEY_NUM8:// 下
                  if (cursorPos < 2) {
                     cursorPos = 2;
                     showTooltip(bagItemIds, cellIndex);
                  }
                  break dispatch;
               case -1:
               case Canvas.KEY_NUM2:// 上
                  // This is true unless cursorPos is 2, so up only acts from the bag list.
                  if (cursorPos < 2 || cursorPos != 2) {
                     break dispatch;
                  }
                  cursorPos = 1;
                  showTooltip(pieceTypes, cursorPos);
                  break dispatch;
               default:
                  break dispatch;
            }
         // Bank unlock. Back from screen 84 reopens menu 5, and a success passes through state 51.
         case 82:
            switch (translateKey(pendingKey)) {
               case -7:
                  if (returnScreen == 84) {
                     openMenu(5);
                     break dispatch;
                  }
                  currentScreen = returnScreen;
                  break dispatch;
               case -5:
                  if (verifyCode(title2, label)) {
                     bankOpened = true;
                     saveSettings();
                     currentScreen = 51;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Service menu. Back restores the player's sheet and drops the slot arrays built for the
         // shop grids.
         case 83:
            switch (translateKey(pendingKey)) {
               case -7:
                  itemImages = null;
                  shopItemIds = null;
                  shopLevels = null;
                  shopAttributeCodes = null;
                  player.sheet = loadImage("/man.png");
                  currentScreen = 6;
                  break dispatch;
               case -5:
                  switch (menuChoice) {
                     case 0:
                        textLines = wrapText("\u91d1\u5e01\u53ef\u4ee5\u8d2d\u4e70\u5404\u79cd\u88c5\u5907\uff0c\u5b9d\u77f3\u5408\u6210\u88c5\u5907\uff0c\u63d0\u524d\u9886\u609f\u6280\u80fd\uff0c\u662f\u6e38\u620f\u5fc5\u5907\u3002\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u53ef\u83b7\u5f97\u91d1\u5e013500\uff0c\u989d\u5916\u8d60\u9001\u91d1\u5e012000 \uff0c\u662f\u5426\u53d1\u9001\uff1f ",
                              screenWidth - 10, font, '\n');
                        currentScreen = 118;
                        break dispatch;
                     case 1:
                        shopCategory = 0;
                        openMenu(1);
                        break dispatch;
                     case 2:
                        openMenu(2);
                        break dispatch;
                     case 3:
                        openMenu(3);
                        break dispatch;
                     case 4:
                        copyBagToRow(0);
                        fromServiceMenu = true;
                        scrollRow = 0;
                        cellIndex = 0;
                        moves = 0;
                        cursorPos = 0;
                        menuChoice = 0;
                        loadItemIcons(bagItemIds);
                        if (selectorImage == null) {
                           selectorImage = loadImage("/selarr.png");
                        }
                        currentScreen = 81;
                        showTooltip(equipSlots, 0);
                        break dispatch;
                     case 5:
                        openMenu(5);
                        break dispatch;
                     case 6:
                        textY = 2;
                        // The offer stops once expSaveSlot reaches 5. The value shown is 1 +
                        // expSaveSlot.
                        if (expSaveSlot < 5) {
                           textLines = wrapText("\u5f53\u524d\u7ecf\u9a8c\u500d\u6570\u4e3a" + (1 + expSaveSlot)
                                 + "\u53d1\u9001\u6d88\u606f\u83b7\u5f97\u7ecf\u9a8c\u6c38\u4e45\u52a0\u500d\u3002"
                                 + "\u7acb\u5373\u8d60\u9001\u4e3b\u89d2\u7b49\u7ea7\uff0c\u5f53\u524d\u4e3b\u89d2\u7b49\u7ea7\u52a0\u4e00\u3002\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
                                 screenWidth - 10, font, '\n');
                        } else {
                           textLines = wrapText("\u5f53\u524d\u7ecf\u9a8c\u500d\u6570\u4e3a" + (1 + expSaveSlot)
                                 + "\u5df2\u7ecf\u662f\u6700\u9ad8\u7ecf\u9a8c\u503c\u500d\u6570", screenWidth - 10, font, '\n');
                        }
                        currentScreen = 116;
                        break dispatch;
                     case 7:
                        textY = 2;
                        // The offer stops once goldLevel reaches 3. The value shown is 1 +
                        // goldLevel.
                        if (goldLevel < 3) {
                           textLines = wrapText("\u5f53\u524d\u91d1\u94b1\u500d\u6570\u4e3a" + (1 + goldLevel)
                                 + "\u53d1\u9001\u6d88\u606f\u83b7\u5f97\u91d1\u94b1\u6c38\u4e45\u52a0\u500d\u3002"
                                 + "\u7acb\u5373\u8d60\u9001\u4e3b\u89d2\u7b49\u7ea7\uff0c\u5f53\u524d\u4e3b\u89d2\u7b49\u7ea7\u52a0\u4e00\u3002\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
                                 screenWidth - 10, font, '\n');
                        } else {
                           textLines = wrapText("\u5f53\u524d\u91d1\u94b1\u500d\u6570\u4e3a" + (1 + goldLevel)
                                 + "\u5df2\u7ecf\u662f\u6700\u9ad8\u91d1\u94b1\u500d\u6570", screenWidth - 10, font, '\n');
                        }
                        currentScreen = 85;
                        break dispatch;
                     default:
                        break dispatch;
                  }
               case -2:// 下
                  if (++menuChoice > textLines.length - 1) {
                     menuChoice = 0;
                  }
                  animProgress = screenWidth;
                  break dispatch;
               case -1:// 上
                  if (--menuChoice < 0) {
                     menuChoice = textLines.length - 1;
                  }
                  animProgress = screenWidth;
                  break dispatch;
               default:
                  break dispatch;
            }
         // On success goldLevel grows, nextExp is recomputed for the current level and the slot in
         // currentSaveSlot is saved. returnScreen 83 returns to this menu through state 51.
         case 85:
            if (translateKey(pendingKey) == keyFireCode) {
               if (goldLevel < 3) {
                  if (verifyCode(title2, label)) {
                     goldLevel++;
                     saveSettings();
                     player.nextExp = expForLevel(player.level);
                     grantExperience(player);
                     updateTime();
                     saveTime(currentSaveSlot);
                     saveData(currentSaveSlot);
                     returnScreen = 83;
                     currentScreen = 51;
                  }
                  break;
               }
               openMenu(0);
               break;
            }
            if (pendingKey == softKeyRightCode) {
               openMenu(0);
            }
            break;
         // Screen 87 has 9 cells in a row of 5 over a row of 4. scrollRow and cursorPos follow
         // cellIndex: index 6 is row 1, column 1. Screen 113 has `moves` cells, with two rows of 5
         // only when moves is 10.
         case 87:
         case 113:
            switch (translateKey(pendingKey)) {
               case -7:
                  if (currentScreen == 87) {
                     openMenu(3);
                     break dispatch;
                  }
                  if (currentScreen == 113) {
                     openMenu(6);
                  }
                  break dispatch;
               case -5:
                  returnScreen = currentScreen;
                  if (currentScreen == 87) {
                     currentScreen = 88;
                  } else if (currentScreen == 113) {
                     currentScreen = 119;
                  }
                  menuChoice = 0;
                  itemActions = wrapText("\u67e5\u770b\n\u8d2d\u4e70\n\u53d6\u6d88\n", screenWidth - 35, font, '\n');
                  break dispatch;
               case -2:// 下
                  if (currentScreen == 87) {
                     if (++cellIndex > 8) {
                        cellIndex = 0;
                     }
                     showTooltip(serviceGemItems, cellIndex);
                     if (scrollRow == 0) {
                        cursorPos++;
                        if (cursorPos > 4) {
                           cursorPos = 0;
                           scrollRow = 1;
                        }
                        break dispatch;
                     }
                     if (scrollRow == 1) {
                        cursorPos++;
                        if (cursorPos > 3) {
                           cursorPos = 0;
                           scrollRow = 0;
                        }
                     }
                     break dispatch;
                  }
                  if (currentScreen == 113) {
                     if (++cellIndex > moves - 1) {
                        cellIndex = 0;
                     }
                     showTooltip(shopItemIds, cellIndex);
                     if (scrollRow == 0) {
                        cursorPos++;
                        if (moves == 10) {
                           if (cursorPos > 4) {
                              cursorPos = 0;
                              scrollRow = 1;
                           }
                        } else if (cursorPos > moves - 1) {
                           cursorPos = 0;
                        }
                     } else if (scrollRow == 1 && moves == 10) {
                        cursorPos++;
                        if (cursorPos > 4) {
                           cursorPos = 0;
                           scrollRow = 0;
                        }
                     }
                  }
                  break dispatch;
               case -1:// 上
                  if (currentScreen == 87) {
                     if (--cellIndex < 0) {
                        cellIndex = 8;
                     }
                     showTooltip(serviceGemItems, cellIndex);
                     if (scrollRow == 0) {
                        cursorPos--;
                        if (cursorPos < 0) {
                           cursorPos = 3;
                           scrollRow = 1;
                        }
                        break dispatch;
                     }
                     if (scrollRow == 1) {
                        cursorPos--;
                        if (cursorPos < 0) {
                           cursorPos = 4;
                           scrollRow = 0;
                        }
                     }
                     break dispatch;
                  }
                  if (currentScreen == 113) {
                     if (--cellIndex < 0) {
                        cellIndex = moves - 1;
                     }
                     showTooltip(shopItemIds, cellIndex);
                     if (scrollRow == 0) {
                        cursorPos--;
                        if (cursorPos < 0) {
                           if (moves == 10) {
                              cursorPos = 4;
                              scrollRow = 1;
                           } else {
                              cursorPos = moves - 1;
                           }
                        }
                     } else if (scrollRow == 1) {
                        cursorPos--;
                        if (cursorPos < 0 && moves == 10) {
                           cursorPos = 4;
                           scrollRow = 0;
                        }
                     }
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Action menus for the two grids. Entry 0 views, entry 1 buys through -36 or -37 with
         // returnScreen set back to the grid, and entry 2 returns.
         case 88:
         case 119:
            switch (translateKey(pendingKey)) {
               case -7:
                  currentScreen = returnScreen;
                  break dispatch;
               case -5:
                  if (menuChoice == 0) {
                     if (currentScreen == 88) {
                        currentScreen = 90;
                     }
                     if (currentScreen == 119) {
                        currentScreen = 115;
                     }
                     break dispatch;
                  }
                  if (menuChoice == 2) {
                     currentScreen = returnScreen;
                     break dispatch;
                  }
                  if (currentScreen == 88) {
                     currentScreen = -36;
                     returnScreen = 87;
                  }
                  if (currentScreen == 119) {
                     currentScreen = -37;
                     returnScreen = 113;
                  }
                  break dispatch;
               case -2:// 下
                  if (++menuChoice > itemActions.length - 1) {
                     menuChoice = 0;
                  }
                  break dispatch;
               case -1:// 上
                  if (--menuChoice < 0) {
                     menuChoice = itemActions.length - 1;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case 92:
            if (translateKey(pendingKey) == softKeyRightCode) {
               if (!fromServiceMenu) {
                  currentScreen = 6;
                  break;
               }
               openMenu(3);
               break;
            }
            if (translateKey(pendingKey) == keyFireCode) {
               // Gold is checked before level, so a player short of both sees the gold result
               // (94). Success goes to 93 and a level shortfall to 95.
               if (player.gold >= 5000) {
                  if (player.level >= potionLevel * 10) {
                     potionLevel++;
                     player.gold -= 5000;
                     currentScreen = 93;
                     break;
                  }
                  currentScreen = 95;
                  break;
               }
               currentScreen = 94;
            }
            break;
         // Any key rebuilds the prompt with the new potionLevel and returns to screen 92.
         case 93:
         case 94:
         case 95:
            textLines = wrapText("\u5f53\u524d\u836f\u6c34\u7b49\u7ea7\u4e3a" + potionLevel
                  + "\u7ea7\uff0c\u9700\u8981" + potionLevel * 10 + "\u7ea7\u548c" + 5000
                  + "\u91d1\u5e01\uff0c\u786e\u5b9a\u8981\u5347\u7ea7\u836f\u6c34\u5417\uff1f", screenWidth - 20, font, '\n');
            currentScreen = 92;
            break;
         case 96:
            alertShown = false;
            currentScreen = returnScreen;
            break;
         // Startup sound prompt. Confirm turns sound on, and the raw back code turns it off.
         case 102:
            if (translateKey(pendingKey) == keyFireCode) {
               soundEnabled = 1;
               soundOnImage = null;
               finishSoundPrompt();
               break;
            }
            if (pendingKey == softKeyRightCode) {
               soundEnabled = 0;
               soundOnImage = null;
               finishSoundPrompt();
            }
            break;
         case 103:
            if (translateKey(pendingKey) == keyFireCode) {
               soundEnabled = 1 - soundEnabled;
               if (soundEnabled == 1) {
                  startMusic(0);
                  break;
               }
               stopMusic();
               break;
            }
            if (translateKey(pendingKey) == softKeyRightCode) {
               if (titleBackground == null) {
                  titleBackground = loadImage("/title.png");
               }
               currentScreen = 2;
            }
            break;
         case 104:
            if (translateKey(pendingKey) == softKeyRightCode) {
               headerImages = null;
               System.gc();
               exitCutscene();
            }
            break;
         // altItemSet is true for entry 0, which selects row 0 of the shop and bank tables.
         case 106:
            if (translateKey(pendingKey) == keyFireCode) {
               altItemSet = menuChoice == 0;
               String rmsName = "MAN";
               if (menuChoice == 1) {
                  rmsName = "WOMEN";
               }
               if (hasRecordStore(rmsName)) {
                  initGame((byte) 1);
               }
               break;
            }
            if (translateKey(pendingKey) != keyLeftCode && translateKey(pendingKey) != keyRightCode) {
               if (translateKey(pendingKey) == softKeyRightCode) {
                  loadMenu();
               }
               break;
            }
            menuChoice = 1 - menuChoice;
            break;
         // Revive offer. When verifyCode accepts, hp and mp are restored, status is cleared, 2000
         // gold is added and reviveProtection is set to 30. A refusal or back goes to state 42.
         case 112:
            if (translateKey(pendingKey) == keyFireCode) {
               if (verifyCode(title2, label)) {
                  // 复活
                  player.hp = player.maxHp;
                  player.mp = player.maxMp;
                  player.statusEffect = player.statusTimer = 0;
                  player.gold += 2000;
                  reviveProtection = 30;
                  currentScreen = 6;
                  break;
               }
               currentScreen = 42;
               break;
            }
            if (pendingKey == softKeyRightCode) {
               updateSkillCooldown();
               currentScreen = 42;
               break;
            }
            if (pendingKey == keyDownCode || pendingKey == Canvas.KEY_NUM8) {
               downHeld = true;
            } else if (pendingKey == keyUpCode || pendingKey == Canvas.KEY_NUM2) {
               upHeld = true;
            }
            break;
         // Gold pack. When verifyCode accepts, 1500 gold is added and the pack count is saved.
         case 114:
            if (translateKey(pendingKey) == keyFireCode) {
               if (verifyCode(title2, label)) {
                  saveSlot++;
                  player.gold += 1500;
                  saveSettings();
                  currentScreen = 6;
                  break;
               }
               enterMap(0);
               updateSkillCooldown();
               break;
            }
            if (pendingKey == softKeyRightCode) {
               enterMap(0);
               updateSkillCooldown();
               break;
            }
            if (pendingKey == keyDownCode || pendingKey == Canvas.KEY_NUM8) {
               downHeld = true;
            } else if (pendingKey == keyUpCode || pendingKey == Canvas.KEY_NUM2) {
               upHeld = true;
            }
            break;
         case 116:
            if (translateKey(pendingKey) == keyFireCode) {
               if (expSaveSlot < 5) {
                  if (verifyCode(title2, label)) {
                     expSaveSlot++;
                     saveSettings();
                     player.nextExp = expForLevel(player.level);
                     grantExperience(player);
                     updateTime();
                     saveTime(currentSaveSlot);
                     saveData(currentSaveSlot);
                     returnScreen = 83;
                     currentScreen = 51;
                  }
                  break;
               }
               openMenu(0);
               break;
            }
            if (pendingKey == softKeyRightCode) {
               openMenu(0);
            }
            break;
         case 117:
            currentScreen = 6;
            break;
         // Adds 5500 gold and saves the time and slot data to currentSaveSlot. returnScreen 83 returns to the
         // service menu.
         case 118:
            if (translateKey(pendingKey) == keyFireCode) {
               if (verifyCode(title2, label)) {
                  player.gold += 5500;
                  updateTime();
                  saveTime(currentSaveSlot);
                  saveData(currentSaveSlot);
                  returnScreen = 83;
                  currentScreen = 51;
               }
               break;
            }
            if (pendingKey == softKeyRightCode) {
               openMenu(0);
            }
            break;
         // Confirm opens the purchase prompt -38 for the entry at menuChoice.
         case 123:
            switch (translateKey(pendingKey)) {
               case -7:
                  openMenu(0);
                  break dispatch;
               case -5:
                  currentScreen = -38;
                  break dispatch;
               case -2:
                  if (++menuChoice > textLines.length - 1) {
                     menuChoice = 0;
                  }
                  animProgress = screenWidth;
                  break dispatch;
               case -1:
                  if (--menuChoice < 0) {
                     menuChoice = textLines.length - 1;
                  }
                  animProgress = screenWidth;
                  break dispatch;
               default:
                  break dispatch;
            }
         default:
            break;
      }
      // Reached from every case, so the key is never handled twice.
      keyPending = false;
   }

    /**
     * Sets a message to display to the player
     */
    private void setMessage(int code)
    {
        // Every branch sets the box width from the measured text plus padding; messageTimer is
        // reset after the chain for every code, so a code with no branch only restarts the timer
        // and keeps the previous message fields.
        if (code == -1)
        {
            // Codes -1 and 0 leave messageText as it was and reset frameTimer to 0.
            frameTimer = 0;
            messageWidth = smallFont.stringWidth("任务完成") + 10;
            messageHeight = lineHeight + 8;
            currentScreen = 30;
        }
        else if (code == 0)
        {
            frameTimer = 0;
            // This box uses wider padding (14) and a larger x offset (lineHeight + 18) than the
            // other messages.
            messageWidth = smallFont.stringWidth("任务失败") + 14;
            messageHeight = lineHeight + 18;
            currentScreen = 13;
        }
        else if (code == 1)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageHeight = lineHeight + 8;
            messageText = "金钱不足";
            messageColor = 1;
            currentScreen = 26;
        }
        else if (code == 2)
        {
            messageWidth = smallFont.stringWidth("等级不够") + 10;
            messageHeight = lineHeight + 8;
            messageText = "等级不够";
            messageColor = 1;
            currentScreen = 27;
        }
        else if (code == 3)
        {
            messageWidth = smallFont.stringWidth("背包已满") + 10;
            messageHeight = lineHeight + 8;
            messageText = "背包已满";
            messageColor = 1;
            currentScreen = 28;
        }
        else if (code == 4)
        {
            messageWidth = smallFont.stringWidth("正在保存数据") + 10;
            messageHeight = lineHeight + 8;
            messageColor = 0;
            messageText = "正在保存数据";
            currentScreen = 29;
        }
        else if (code == 7)
        {
            // The width comes from fullText, not from the text assigned to messageText below.
            messageWidth = smallFont.stringWidth(fullText) + 10;
            messageHeight = lineHeight + 8;
            messageText = "合成物品已满";
            messageColor = 0;
            currentScreen = 35;
        }
        else if (code == 8)
        {
            messageWidth = smallFont.stringWidth("合成物品不足") + 10;
            messageHeight = lineHeight + 8;
            messageText = "合成物品不足";
            messageColor = 1;
            currentScreen = 32;
        }
        else if (code == 9)
        {
            // The width comes from noChangeText, not from messageText.
            messageWidth = smallFont.stringWidth(noChangeText) + 10;
            messageHeight = lineHeight + 8;
            messageText = "物品无变化";
            messageColor = 0;
            currentScreen = 36;
        }
        else if (code == 10)
        {
            // The width comes from attributeRaisedText, not from messageText.
            messageWidth = smallFont.stringWidth(attributeRaisedText) + 10;
            messageHeight = lineHeight + 8;
            messageText = "物品属性提高";
            messageColor = 2;
            currentScreen = 37;
        }
        else if (code == 11)
        {
            messageWidth = smallFont.stringWidth("技能点不足") + 10;
            messageHeight = lineHeight + 8;
            messageText = "技能点不足";
            messageColor = 1;
            currentScreen = 4;
        }
        else if (code == 12)
        {
            messageWidth = smallFont.stringWidth("已领悟此技能") + 10;
            messageHeight = lineHeight + 8;
            messageText = "已领悟此技能";
            messageColor = 1;
            currentScreen = 4;
        }
        else if (code == 13)
        {
            messageWidth = smallFont.stringWidth("未具备前一技能") + 10;
            messageHeight = lineHeight + 8;
            messageText = "未具备前一技能";
            messageColor = 1;
            currentScreen = 4;
        }
        else if (code == 14)
        {
            messageWidth = smallFont.stringWidth("学习成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "学习成功";
            messageColor = 2;
            currentScreen = 4;
        }
        else if (code == 15)
        {
            messageWidth = smallFont.stringWidth("购买成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "购买成功";
            messageColor = 2;
            currentScreen = 68;
        }
        else if (code == 16)
        {
            messageWidth = smallFont.stringWidth("出售成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "出售成功";
            messageColor = 2;
            currentScreen = 18;
        }
        else if (code == 17)
        {
            messageWidth = smallFont.stringWidth("宝石不能装备") + 10;
            messageHeight = lineHeight + 8;
            messageText = "宝石不能装备";
            messageColor = 0;
            currentScreen = 45;
        }
        else if (code == 18)
        {
            messageWidth = smallFont.stringWidth("存储成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "存储成功";
            messageColor = 2;
            currentScreen = 71;
        }
        else if (code == 19)
        {
            messageWidth = smallFont.stringWidth("银行空间已满") + 10;
            messageHeight = lineHeight + 8;
            messageText = "银行空间已满";
            messageColor = 1;
            currentScreen = 70;
        }
        else if (code == 20)
        {
            messageWidth = smallFont.stringWidth("支取成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "支取成功";
            messageColor = 2;
            currentScreen = 72;
        }
        else if (code == 21)
        {
            messageWidth = smallFont.stringWidth("背包已满") + 10;
            messageHeight = lineHeight + 8;
            messageText = "背包已满";
            messageColor = 1;
            currentScreen = 73;
        }
        else if (code == 22)
        {
            messageWidth = smallFont.stringWidth("清洗成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "清洗成功";
            messageColor = 2;
            currentScreen = 76;
        }
        else if (code == 23)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageHeight = lineHeight + 8;
            messageText = "金钱不足";
            messageColor = 1;
            currentScreen = 75;
        }
        else if (code == 24)
        {
            messageWidth = smallFont.stringWidth("物品不匹配") + 10;
            messageHeight = lineHeight + 8;
            messageText = "物品不匹配";
            messageColor = 1;
            currentScreen = 79;
        }
        else if (code == 25)
        {
            messageWidth = smallFont.stringWidth("等级不够") + 10;
            messageHeight = lineHeight + 8;
            messageText = "等级不够";
            messageColor = 1;
            currentScreen = 78;
        }
        else if (code == 26)
        {
            messageWidth = smallFont.stringWidth("背包已满") + 10;
            messageHeight = lineHeight + 8;
            messageText = "背包已满";
            messageColor = 1;
            currentScreen = 80;
        }
        else if (code == 27)
        {
            messageWidth = smallFont.stringWidth("物品不匹配") + 10;
            messageHeight = lineHeight + 8;
            messageText = "物品不匹配";
            messageColor = 1;
            currentScreen = 33;
        }
        else if (code == 28)
        {
            messageWidth = smallFont.stringWidth("物品等级已满") + 10;
            messageHeight = lineHeight + 8;
            messageText = "物品等级已满";
            messageColor = 0;
            currentScreen = 34;
        }
        else if (code == 29)
        {
            messageWidth = smallFont.stringWidth("已具有此属性") + 10;
            messageHeight = lineHeight + 8;
            messageText = "已具有此属性";
            messageColor = 0;
            currentScreen = 31;
        }
        else if (code == 30)
        {
            messageWidth = smallFont.stringWidth("设置成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "设置成功";
            messageColor = 2;
            currentScreen = 4;
        }
        else if (code == 31)
        {
            messageWidth = smallFont.stringWidth("保存成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "保存成功";
            messageColor = 2;
            currentScreen = 96;
        }
        else if (code == 32)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageHeight = lineHeight + 8;
            messageText = "金钱不足";
            messageColor = 1;
            currentScreen = 98;
        }
        else if (code == 34)
        {
            messageWidth = smallFont.stringWidth("请您先将装备卸下") + 10;
            messageHeight = lineHeight + 8;
            messageText = "请您先将装备卸下";
            messageColor = 0;
            currentScreen = -4;
        }
        else if (code == 35)
        {
            messageWidth = smallFont.stringWidth("购买成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "购买成功";
            messageColor = 2;
            currentScreen = 91;
        }
        else if (code == 36)
        {
            messageWidth = smallFont.stringWidth("背包已满") + 10;
            messageHeight = lineHeight + 8;
            messageText = "背包已满";
            messageColor = 1;
            currentScreen = 99;
        }
        else if (code == 37)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageHeight = lineHeight + 8;
            messageText = "金钱不足";
            messageColor = 1;
            currentScreen = 100;
        }
        else if (code == 38)
        {
            messageWidth = smallFont.stringWidth("购买成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "购买成功";
            messageColor = 2;
            currentScreen = 122;
        }
        else if (code == 39)
        {
            messageWidth = smallFont.stringWidth("背包已满") + 10;
            messageHeight = lineHeight + 8;
            messageText = "背包已满";
            messageColor = 1;
            currentScreen = 110;
        }
        else if (code == 40)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageHeight = lineHeight + 8;
            messageText = "金钱不足";
            messageColor = 1;
            currentScreen = 111;
        }
        else if (code == 41)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageHeight = lineHeight + 8;
            messageText = "金钱不足";
            messageColor = 1;
            currentScreen = 124;
        }
        else if (code == 42)
        {
            messageWidth = smallFont.stringWidth("未具备前一技能") + 10;
            messageHeight = lineHeight + 8;
            messageText = "未具备前一技能";
            messageColor = 1;
            currentScreen = -32;
        }
        else if (code == 43)
        {
            messageWidth = smallFont.stringWidth("已领悟此技能") + 10;
            messageHeight = lineHeight + 8;
            messageText = "已领悟此技能";
            messageColor = 1;
            currentScreen = -35;
        }
        else if (code == 44)
        {
            // The time is updated before saveTime and saveData write slot currentSaveSlot, so the saved
            // time is current.
            updateTime();
            saveTime(currentSaveSlot);
            saveData(currentSaveSlot);
            messageWidth = smallFont.stringWidth("购买成功") + 10;
            messageHeight = lineHeight + 8;
            messageText = "购买成功";
            messageColor = 2;
            currentScreen = -31;
        }
        // A byte field, so 50 fits within its range.
        messageTimer = 50;
    }

    /**
     * Draws the digits of a text string using an image table of 0-9 digits
     *
     * @param graphics the screen graphics context
     * @param digits the text string to draw
     * @param image the digit image table
     * @param x the screen X coordinate
     * @param y the screen Y coordinate
     */
    public static void drawDigits(Graphics graphics, String digits, Image image, int x, int y)
    {
        // The image is a strip of ten equal-width glyphs for 0 to 9. For example, a width of 80
        // gives digitWidth 8.
        int imageHeight = image.getHeight();
        int digitWidth = image.getWidth() / 10;
        for (int i = 0; i < digits.length(); i++)
        {
            // Subtracting 48 maps the characters '0' to '9' to the values 0 to 9.
            int digit = digits.charAt(i) - 48;
            graphics.setClip(x + i * digitWidth, y, digitWidth, imageHeight);
            // The clip shows one cell at position i, and the strip is shifted left by digit cells.
            // For example, for "37" at x = 100 with width 8, the 7 is clipped to 108..116 and the
            // strip is drawn at 52, so strip pixels 56..64 appear.
            graphics.drawImage(image, x + (i - digit) * digitWidth, y, 0);
        }
    }

    /**
     * Opens the in-game options menu
     */
    public void showSystemMenu()
    {
        menuChoice = 0;
        // There are six entries separated by '\n', wrapped to screenWidth - 35. The cursor is
        // reset because the entry list is replaced.
        textLines = wrapText("返回游戏\n声音开关\n热键设置\n无忧保存\n游戏帮助\n返回主菜单\n", screenWidth - 35, font, '\n');
        currentScreen = 11;
        frameTimer = 0;
    }

    /**
     * The menu id passed in becomes currentScreen, so each id is also the screen state it opens.
     */
    private void setMenu(byte menuId)
    {
        switch (menuId)
        {
            case 53: // '5'
                textLines = wrapText("购买武器\n购买防具\n购买宝石\n", screenWidth - 35, font, '\n');
                // This is screenHeight - (entries + 1) * lineHeight - 10. With three entries,
                // screenHeight 208 and lineHeight 16, that gives 208 - 64 - 10 = 134.
                textTopY = screenHeight - 4 * lineHeight - 10;
                break;

            case 54: // '6'
                textLines = wrapText("购买生命药水\n升级药水能力\n", screenWidth - 35, font, '\n');
                textTopY = screenHeight - 3 * lineHeight - 10;
                iconImage = loadImage("/h2.png");
                fromServiceMenu = false;
                speakerName = "塔莲娜：";
                break;

            case -34: 
                textLines = wrapText("存储游戏\n", screenWidth - 35, font, '\n');
                textTopY = screenHeight - 2 * lineHeight - 10;
                break;

            case 55: // '7'
                // Both texts use the three-line spacing below.
                if (player.freePoints > 0)
                {
                    textLines = wrapText("前往瑶池\n", screenWidth - 35, font, '\n');
                } else
                {
                    textLines = wrapText("学习驾云之术\n需等级30;金钱3000", screenWidth - 35, font, '\n');
                }
                textTopY = screenHeight - 3 * lineHeight - 10;
                break;

            case 61: // '='
                textLines = wrapText("我要合成\n", screenWidth - 35, font, '\n');
                textTopY = screenHeight - 2 * lineHeight - 10;
                speakerName = "凯琳：";
                break;

            case 23: // '\027'
                textLines = wrapText("购买装备\n出售物品\n", screenWidth - 35, font, '\n');
                textTopY = screenHeight - 3 * lineHeight - 10;
                break;

            case 58: // ':'
                textTopY = screenHeight - 2 * lineHeight - 10;
                textLines = wrapText("技能学习\n", screenWidth - 35, font, '\n');
                speakerName = "路易斯：";
                break;

            case 56: // '8'
                speakerName = "奥姆：";
                textLines = wrapText("银行存储\n银行支取\n", screenWidth - 35, font, '\n');
                textTopY = screenHeight - 3 * lineHeight - 10;
                break;

            case 91: // '['
                // Ids 91 and 90 change only iconImage and keep the textLines and textTopY of
                // the previous menu.
                iconImage = loadImage("/h8.png");
                break;

            case 90: // 'Z'
                iconImage = loadImage("/h9.png");
                break;

            default:
                break;
        }

        // This runs for every id, including unmatched ones, and reloads the background image on
        // each call.
        returnScreen = 6;
        menuChoice = 0;
        bubbleImage = loadImage("/h0.png");
        currentScreen = menuId;
    }

    /**
     * Switches to screen state 16 with the menu position reset
     */
    public void openTabMenu()
    {
        currentScreen = 16;
        menuChoice = 0;
        frameTimer = 0;
    }

    /**
     * Handles key release events
     *
     * @param keyCode the key code
     */
    protected void keyReleased(int keyCode)
    {
        // Only the held-key flags are cleared here. The one-shot flags (hotKey0Requested, hotKey1Requested
        // and the others) are cleared by processRequests when it handles them.
        keyPending = false;
        attackRequested = false;
        requestUse = false;
        lockTargetRequested = false;
        potionRequested = false;
        rightHeld = false;
        leftHeld = false;
        downHeld = false;
        upHeld = false;
    }

    /**
     * Processes and executes pending key request actions
     */
    public void processRequests()
    {
        // Nothing is handled in scriptState 4, and pending flags stay set until a later call.
        if (scriptState == 4)
        {
            return;
        }
        // Only one request is handled per call, in this priority order. A held direction flag
        // stays set, so it is handled again on each call until release or until its final else
        // clears it.
        if (upHeld)
        {
            // Direction pattern: a turn to a new direction first sets that direction's base
            // action. Once the follow-up action is reached, stepPlayer is called with the
            // direction number.
            if (player.action == 1)
            {
                player.setAction(4);
            } else
            if (player.direction != 1)
            {
                player.direction = 1;
                player.setAction(1);
            } else
            if (player.action == 4)
            {
                stepPlayer(1);
            } else
            {
                upHeld = false;
            }
        } else
        if (rightHeld)
        {
            // Directions 4 and 3 share actions 2 and 5 and differ only in the sign they give to
            // facing: positive here, negative for leftHeld.
            if (player.facing < 0)
            {
                player.facing = 1;
            }
            // If the direction also changes, the action set here is replaced by setAction(2) just
            // below.
            if (player.action == 2)
            {
                player.setAction(5);
            }
            if (player.direction != 4)
            {
                player.direction = 4;
                player.setAction(2);
            } else
            if (player.action == 5)
            {
                stepPlayer(4);
            } else
            {
                rightHeld = false;
            }
        } else
        if (leftHeld)
        {
            if (player.facing > 0)
            {
                player.facing = -1;
            }
            if (player.action == 2)
            {
                player.setAction(5);
            }
            if (player.direction != 3)
            {
                player.direction = 3;
                player.setAction(2);
            } else
            if (player.action == 5)
            {
                stepPlayer(3);
            } else
            {
                leftHeld = false;
            }
        } else
        if (downHeld)
        {
            if (player.action == 0)
            {
                player.setAction(3);
            } else
            if (player.direction != 2)
            {
                player.direction = 2;
                player.setAction(0);
            } else
            if (player.action == 3)
            {
                stepPlayer(2);
            } else
            {
                downHeld = false;
            }
        } else
        if (menuRequested)
        {
            menuRequested = false;
        } else
        if (hotKey1Requested)
        {
            hotKey1Requested = false;
            // Skill slot 1. As with slots 0, 2, 3 and 4, a cast happens only when the slot is
            // enabled and player.action is below 3. The flag is cleared whether or not a cast
            // happens.
            if (knowsSkill(1))
            {
                int skillIndex = indexOfSkill(1);
                if (enabledFlags[skillIndex] && player.action < 3)
                {
                    castSkill(skillIndex);
                }
            }
        } else
        if (hotKey2Requested)
        {
            hotKey2Requested = false;
            if (knowsSkill(2))
            {
                int skillIndex = indexOfSkill(2);
                if (enabledFlags[skillIndex] && player.action < 3)
                {
                    castSkill(skillIndex);
                }
            }
        } else
        if (attackRequested)
        {
            // Each base action (1, 0, 2) moves to its matching action (10, 9, 11). If the player
            // is in any other action, nothing changes, but the flag is still cleared.
            switch (player.direction)
            {
            case 1: // '\001'
                if (player.action == 1)
                {
                    player.setAction(10);
                }
                break;

            case 2: // '\002'
                if (player.action == 0)
                {
                    player.setAction(9);
                }
                break;

            case 4: // '\004'
            case 3: // '\003'
                if (player.action == 2)
                {
                    player.setAction(11);
                }
                break;
            }
            attackRequested = false;
        } else
        if (potionRequested)
        {
            potionRequested = false;
            // Use needs a positive count in the potion stock of the item set. At full hp nothing is
            // used and only a notice is shown.
            if (potionCounts[altItemSet ? 0 : 1] > 0)
            {
                if (player.hp < player.maxHp)
                {
                    potionCounts[altItemSet ? 0 : 1]--;
                    // Restores 50 hp per use.
                    gainHp(50);
                } else
                {
                    showNotice("生命值已满");
                }
            } else
            {
                showNotice("没有生命药水");
            }
        } else
        if (lockTargetRequested)
        {
            lockTargetRequested = false;
            int actorIndex = findFarthestActor();
            // Only indices above 0 are accepted, so a result of 0 or below leaves activeIndex
            // unchanged.
            if (actorIndex > 0)
            {
                activeIndex = actorIndex;
            }
        } else
        if (hotKey0Requested)
        {
            if (knowsSkill(0))
            {
                int skillIndex = indexOfSkill(0);
                if (enabledFlags[skillIndex] && player.action < 3)
                {
                    castSkill(skillIndex);
                }
            }
            hotKey0Requested = false;
        } else
        if (hotKey3Requested)
        {
            if (knowsSkill(3))
            {
                int skillIndex = indexOfSkill(3);
                if (enabledFlags[skillIndex] && player.action < 3)
                {
                    castSkill(skillIndex);
                }
            }
            hotKey3Requested = false;
        } else
        if (confirmRequested)
        {
            confirmRequested = false;
        } else
        if (hotKey4Requested)
        {
            if (knowsSkill(4))
            {
                int skillIndex = indexOfSkill(4);
                if (enabledFlags[skillIndex] && player.action < 3)
                {
                    castSkill(skillIndex);
                }
            }
            hotKey4Requested = false;
        } else
        if (player.actionDone)
        {
            // The follow-up actions 15 to 17 are possible only from actions 9 to 11, which the
            // attackRequested branch sets, and only when randomInt(3) returns below 2. Otherwise the
            // player returns to the base action for the current direction.
            if (randomInt(3) < 2 && player.action > 8 && player.action < 12)
            {
                switch (player.direction)
                {
                case 1: // '\001'
                    player.setAction(16);
                    break;

                case 2: // '\002'
                    player.setAction(15);
                    break;

                case 4: // '\004'
                case 3: // '\003'
                    player.setAction(17);
                    break;
                }
            } else
            {
                switch (player.direction)
                {
                case 1: // '\001'
                    player.setAction(1);
                    break;

                case 2: // '\002'
                    player.setAction(0);
                    break;

                case 4: // '\004'
                case 3: // '\003'
                    player.setAction(2);
                    break;
                }
            }
            player.actionDone = false;
        }
    }
    public byte[] buffer;
    public int[] actorData;
    private String lastText;
    private byte modeId;
    public Graphics canvasGraphics;
    public String speakerName;
    public String itemName;
    public String levelName;
    /**
     * Static byte. Menu ids passed to setMenu, including negative ones, are stored here directly.
     */
    public byte layoutId;
    public boolean requestUse;
    public int messageWidth;
    public int messageHeight;
    /**
     * Set per menu in setMenu from the number of wrapped entries.
     */
    private int textTopY;
    private byte messageColor;


	private String labelText;

	private long lastTickTime;

	private int counter;

	private Image[] images;

	public Graphics bufferGraphics;
	public byte actorCount2, spriteHeight;

	/**
	 * Slots 0, 1 and 2 gate quest events. Slots 6, 7 and 11 to 19 hold quest counters and flags.
	 */

	private void castSkill(int skillIndex) {
		if (player.skillsLearned < skillTiers[skillIndex]) {
			setMessage("尚未学习此技能");
			return;
		}
		int farthest = findFarthestActor();
		// Level-2 skills need a locked target (activeIndex > 0). With no lock, this asks for one
		// if findFarthestActor reports an actor. The next check covers the other no-lock cases and
		// says no target is in view when activeIndex is negative.
		if (activeIndex <= 0 && farthest > 0 && skillTiers[skillIndex] == 2) {
			setMessage("请按#号键锁定目标");
			return;
		}
		if (skillTiers[skillIndex] == 2 && activeIndex <= 0) {
			setMessage(activeIndex < 0 ? "视野内没有目标" : "请按#号键锁定目标");
			return;
		}
		int animId = 0;
		// Directions 1 and 2 have their own animations. Directions 3 and 4 share one, mirrored
		// through facing -1 and 1.
		if (skillTiers[skillIndex] != 2)
			switch (player.direction) {
			case 1:
				animId = 16;
				break;
			case 2:
				animId = 15;
				break;
			case 3:
				animId = 17;
				player.facing = -1;
				break;
			case 4:
				animId = 17;
				player.facing = 1;
				break;
			}
		else
			switch (player.direction) {
			case 1:
				animId = 13;
				break;
			case 2:
				animId = 12;
				break;
			case 3:
				animId = 14;
				player.facing = -1;
				break;
			case 4:
				animId = 14;
				player.facing = 1;
				break;
			}
		if (player.skillsLearned >= skillTiers[skillIndex]) {
			// mana cost: three per skill level plus five
			if (player.mp >= skillTiers[skillIndex] * 3 + 5) {
				// Level 4 picks no animation of its own and keeps the one chosen above (15 to 17).
				// It can only start when speed is not already 1. It stamps defenseBoostStart, which
				// times the boosted state.
				if (skillTiers[skillIndex] == 1) {
					switch (player.direction) {
					case 1:
						animId = 19;
						break;
					case 2:
						animId = 18;
						break;
					case 3:
						animId = 20;
						player.facing = -1;
						break;
					case 4:
						animId = 20;
						player.facing = 1;
						break;
					}
				} else if (skillTiers[skillIndex] == 3) {
					switch (player.direction) {
					case 1:
						animId = 22;
						break;
					case 2:
						animId = 21;
						break;
					case 3:
						animId = 23;
						player.facing = -1;
						break;
					case 4:
						animId = 23;
						player.facing = 1;
						break;
					}
				} else if (skillTiers[skillIndex] == 4) {
					if (player.speed == 1) {
						setMessage("已具神妖状态");
						return;
					}
					player.defense += 5;
					player.speed = 1;
					defenseBoostStart = System.currentTimeMillis();
				} else if (skillTiers[skillIndex] == 5) {
					switch (player.direction) {
					case 1:
						animId = 25;
						break;
					case 2:
						animId = 24;
						break;
					case 3:
						animId = 26;
						player.facing = -1;
						break;
					case 4:
						animId = 26;
						player.facing = 1;
						break;
					}
				}
				player.setAction(animId);
				// This deducts the cost checked above. For example, level 3 costs 3*3+5 = 14 mana,
				// and level 5 costs 20.
				player.mp -= skillTiers[skillIndex] * 3 + 5;
			} else
				setMessage("魔法不足");
		} else
			setMessage("尚未学习此技能");
	}

	private boolean knowsSkill(int skillId) {
		// Linear scan; matching any entry is enough.
		for (int i = 0; i < skillKeySlots.length; i++) {
			if (skillKeySlots[i] == skillId) {
				return true;
			}
		}
		return false;
	}

	private int indexOfSkill(int skillId) {
		// Returns the first matching index, or -1 when absent.
		for (int i = 0; i < skillKeySlots.length; i++) {
			if (skillKeySlots[i] == skillId) {
				return i;
			}
		}
		return -1;
	}

	private void updatePlayerAction() {
		if (player.action >= 12 && player.action <= 14 && player.frame == 7) {
			flameStage = 1;
		} else if (player.action == 31 && player.frame > 6) {
			frameTimer = 0;
			currentScreen = 13;
		} else if (player.action == 10
				&& ((player.frame > 7) && (player.frame < 18) || (player.frame > 20))
				&& !player.actionDone) {
			// Facing 1 maps to direction 3 here, while castSkill maps direction 4 to facing 1. So
			// action 10 pushes the player against the way it faces. The camera scrolls only when
			// the hero is past center and scrollCamera succeeds; otherwise the move is clamped to
			// the screen.
			player.direction = (player.facing == 1) ? (byte) 3 : (byte) 4;
			if (canMoveSprite(player))
				if ((isHeroBeyondCenter((player.facing == 1) ? 3 : 4))) {
					if ((scrollCamera((player.facing == 1) ? 3 : 4, 2))) {
						player.move((player.facing == 1) ? 3 : 4, 3);
					} else {
						player.moveWithin(((player.facing == 1) ? 3 : 4), 0, 0,
								screenWidth, screenHeight, 2, 3);
					}
				} else {
					player.moveWithin(((player.facing == 1) ? 3 : 4), 0, 0, screenWidth,
							screenHeight, 2, 3);
				}
		} else if (player.action == 14 && player.frame > 0 && player.frame < 6
				&& !player.actionDone) {
		} else if (player.action == 16) {
			if (player.frame == 4) {

			}
		} else if (player.action >= 18 && player.action <= 20 && player.frame > 6
				&& player.frame < 8) {
			stepPlayer(player.direction);
		} else if (player.action >= 24 && player.action <= 26 && player.frame < 10)
		{
			stepPlayer(player.direction);
		}
	}

	private void onQuestEvent(int event) {
		switch (event) {
		case 1:
			// Slot 7 counts guardian kills. On the ninth it advances slot 6 and clears flags 11 to
			// 19. Calls after the ninth show no message and load no script, because the count is
			// never reset.
			scriptVars[7].value++;
			if (scriptVars[7].value < 9) {
				setMessage("消灭守兽" + scriptVars[7].value + "/9");
			} else if (scriptVars[7].value == 9) {
				scriptVars[6].value++;
				scriptVars[19].value = 0;
				scriptVars[18].value = 0;
				scriptVars[17].value = 0;
				scriptVars[16].value = 0;
				scriptVars[15].value = 0;
				scriptVars[14].value = 0;
				scriptVars[13].value = 0;
				scriptVars[12].value = 0;
				scriptVars[11].value = 0;
				loadScript(currentPak, "/m0.s");
			}
			break;
		case 2:
			// Slot 11 is the shared progress counter for events 2 to 11. The message shows only
			// below the target. At the target the script loads and the counter returns to 0, so
			// the same quest can run again.
			scriptVars[11].value++;
			if (scriptVars[11].value < 5) {
				setMessage("消灭吸血虫" + scriptVars[11].value + "/5");
			}
			if (scriptVars[11].value == 5) {
				loadScript(currentPak, "/m0.s");
				scriptVars[11].value = 0;
			}
			break;
		case 3:
			scriptVars[11].value++;
			if (scriptVars[11].value < 2) {
				setMessage("打倒强盗" + scriptVars[11].value + "/2");
			}
			if (scriptVars[11].value == 2) {
				loadScript(currentPak, "/m0.s");
				scriptVars[11].value = 0;
			}
			break;
		case 4:
			scriptVars[11].value++;
			if (scriptVars[11].value < 6) {
				setMessage("获得任务物品水银粉" + scriptVars[11].value + "/6");
			}
			if (scriptVars[11].value == 6) {
				loadScript(currentPak, "/m0.s");
				scriptVars[11].value = 0;
			}
			break;
		case 5:
			scriptVars[11].value++;
			if (scriptVars[11].value < 1) {
				setMessage("" + scriptVars[11].value + "/1");
			}
			if (scriptVars[11].value == 1) {
				loadScript(currentPak, "/m0.s");
				scriptVars[11].value = 0;
			}
			break;
		case 6:
			scriptVars[11].value++;
			if (scriptVars[11].value < 2) {
				setMessage("打败仇人" + scriptVars[11].value + "/2");
			}
			if (scriptVars[11].value == 2) {
				loadScript(currentPak, "/m0.s");
				scriptVars[11].value = 0;
			}
			break;
		case 7:
			scriptVars[11].value++;
			if (scriptVars[11].value < 2) {
				setMessage("打败武僧" + scriptVars[11].value + "/2");
			}
			if (scriptVars[11].value == 2) {
				loadScript(currentPak, "/m0.s");
				scriptVars[11].value = 0;
			}
			break;
		case 8:
			scriptVars[11].value++;
			if (scriptVars[11].value < 6) {
				setMessage("获得山豆根" + scriptVars[11].value + "/6");
			}
			if (scriptVars[11].value == 6) {
				loadScript(currentPak, "/m0.s");
				scriptVars[11].value = 0;
			}
			break;
		case 9:
			loadScript(currentPak, "/m0.s");
			break;
		case 10:
			scriptVars[11].value++;
			if (scriptVars[11].value < 15) {
				setMessage("击败武僧" + scriptVars[11].value + "/15");
			}
			if (scriptVars[11].value == 15) {
				// Only this quest loads /m1.s; the others load /m0.s.
				loadScript(currentPak, "/m1.s");
				scriptVars[11].value = 0;
			}
			break;
		case 11:
			scriptVars[11].value++;
			if (scriptVars[11].value < 5) {
				setMessage("获得色砾精石" + scriptVars[11].value + "/5");
			}
			if (scriptVars[11].value == 5) {
				loadScript(currentPak, "/m0.s");
				scriptVars[11].value = 0;
			}
			break;
		case 12:
			loadScript(currentPak, "/m0.s");
			break;
		case 13:
			loadScript(currentPak, "/m0.s");
			break;
		case 14:
			loadScript(currentPak, "/m0.s");
			break;
		}
	}

	public void updateEnemy(Actor actor) {
		if (actor.hidden || !actor.visible) {
			return;
		}
		switch (actor.type) {
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			// These branches react only once the current action has finished. actionDone is
			// cleared afterwards so the same finish is not handled twice.
			if (actor.actionDone) {
				if (actor.action >= 6 && actor.action <= 8) {
					handleStrike(actor);
					if (player.struck) {
						setStep(actor, -1);
					}
				} else if (actor.action >= 9 && actor.action <= 11) {
					// The turn fires when randomInt(4) returns 1. The actor then faces opposite
					// the player's direction (1 and 2 swap, 3 and 4 swap). Type 25 only
					// re-evaluates facing.
					if (randomInt(4) == 1) {
						if (actor.type == 25) {
							startStrike(actor);
						} else {
							int direction = 0;
							switch (player.direction) {
							case 1:
								direction = 2;
								break;
							case 2:
								direction = 1;
								break;
							case 3:
								direction = 4;
								actor.facing = 1;
								break;
							case 4:
								direction = 3;
								actor.facing = -1;
								break;
							}
							actor.setDirection(direction);
							startStrike(actor);
						}
					} else
						handleStrike(actor);
				} else if (actor.action >= 12 && actor.action <= 14) {
					actor.visible = false;
					actor.hp = 0;
					actor.timer = actor.timerInit;
					// Each guardian kill counts once. Slots 11 to 19 flag which guardian has
					// fallen for the map held in slot 2, and actor.id picks the guardian. Event
					// 1 clears these flags after the ninth kill.
					if (scriptVars[0].value == 8 && actor.type == 24) {
						if (scriptVars[2].value == 22) {
							if (scriptVars[11].value == 0 && actor.id == 1) {
								scriptVars[11].value = 1;
								onQuestEvent(1);
							} else if (scriptVars[12].value == 0 && actor.id == 2) {
								scriptVars[12].value = 1;
								onQuestEvent(1);
							} else if (scriptVars[13].value == 0 && actor.id == 3) {
								scriptVars[13].value = 1;
								onQuestEvent(1);
							}
						} else if (scriptVars[2].value == 23) {
							if (scriptVars[14].value == 0 && actor.id == 1) {
								scriptVars[14].value = 1;
								onQuestEvent(1);
							}
						} else if (scriptVars[2].value == 24) {
							if (scriptVars[15].value == 0 && actor.id == 1) {
								scriptVars[15].value = 1;
								onQuestEvent(1);
							}
						} else if (scriptVars[2].value == 25) {
							if (scriptVars[16].value == 0 && actor.id == 1) {
								scriptVars[16].value = 1;
								onQuestEvent(1);
							}
						} else if (scriptVars[2].value == 26) {
							if (scriptVars[17].value == 0 && actor.id == 1) {
								scriptVars[17].value = 1;
								onQuestEvent(1);
							}
							if (scriptVars[18].value == 0 && actor.id == 2) {
								scriptVars[18].value = 1;
								onQuestEvent(1);
							}
						} else if (scriptVars[2].value == 27) {
							if (scriptVars[19].value == 0) {
								scriptVars[19].value = 1;
								onQuestEvent(1);
							}
						}
					} else if (scriptVars[0].value == 13 && actor.type == 22) {
						onQuestEvent(2);
					} else if (scriptVars[0].value == 16 && actor.type == 23) {
						onQuestEvent(3);
					} else if (scriptVars[0].value == 22 && actor.type == 23
							&& scriptVars[1].value == 17) {
						// Events 4 and 11 count only when randomInt(2) returns 1.
						if (randomInt(2) == 1) {
							onQuestEvent(4);
						}
					} else if (scriptVars[0].value == 26 && actor.type == 26) {
						onQuestEvent(5);
					} else if (scriptVars[0].value == 28 && actor.type == 26) {
						onQuestEvent(6);
					} else if (scriptVars[0].value == 37 && actor.type == 21) {
						onQuestEvent(7);
					} else if (scriptVars[0].value == 50 && actor.type == 21) {
						onQuestEvent(10);
					} else if (scriptVars[0].value == 53 && actor.type == 26) {
						if (randomInt(2) == 1) {
							onQuestEvent(11);
						}
					} else if (scriptVars[0].value == 60 && actor.type == 25) {
						onQuestEvent(12);
					}
					// A negative dropId means no drop. Otherwise the drop happens only when
					// randomInt(10) returns 1.
					if (actor.dropId >= 0) {
						if (randomInt(10) == 1) {
							spawnEffect(actor.dropId, actor);
						}
					}
				}
				actor.actionDone = false;
			}
			break;
		case 27:
			if (actor.actionDone) {
				actor.actionDone = false;
				if (actor.action >= 6 && actor.action <= 8) {
					actor.setAction(4);
					spawnEffect(101, actor);
				} else if (actor.action == 22) {
					actor.setAction(9);
				} else if (actor.action == 9) {
					// If loopCount starts at 1, action 9 plays twice: the first finish makes 2,
					// the second makes 3. Then it resets to 1 and the actor goes back to action 0.
					actor.loopCount++;
					if (actor.loopCount == 3) {
						actor.setAction(0);
						actor.loopCount = 1;
					}
				} else if (actor.action == 16) {
					actor.setAction(12);
				} else if (actor.action == 19 && scriptVars[0].value == 44) {
					onQuestEvent(9);
				}
			}
			break;
		case 28:
			if (actor.actionDone) {
				actor.actionDone = false;
				if (actor.action >= 6 && actor.action <= 8) {
					actor.setAction(0);
					spawnEffect(102, actor);
				} else if (actor.action >= 12 && actor.action <= 14
						&& scriptVars[0].value == 62) {
					onQuestEvent(13);
				}
			}
			break;
		case 29:
			if (actor.actionDone) {
				actor.actionDone = false;
				// The type-29 sequence advances in jumps. Stage 0 goes to stage 1 at tile (10, 2).
				// Stage 6 goes to stage 7 at 20 left and 15 above the player. Stage 7 goes to
				// stage 8 back at tile (10, 2). Stages 1 to 5 are never changed in this method.
				if (actor.action >= 18 && actor.action <= 20 && actor.phase == 2) {
					if (actor.step == 0) {
						actor.posX = tileWidth * 10;
						actor.posY = tileHeight * 2;
						if (actor.action == 21) {
							return;
						}
						actor.direction = 2;
						actor.setAction(21);
						actor.facing = 1;
						actor.step = 1;
					} else if (actor.step == 6) {
						actor.posX = player.posX - 20;
						actor.posY = player.posY - 15;
						if (actor.action == 23) {
							return;
						}
						actor.direction = 4;
						actor.setAction(23);
						actor.counter = 0;
						actor.facing = 1;
						actor.step = 7;
					} else if (actor.step == 7) {
						actor.posX = tileWidth * 10;
						actor.posY = tileHeight * 2;
						if (actor.action == 21) {
							return;
						}
						actor.direction = 2;
						actor.setAction(21);
						actor.facing = 1;
						actor.step = 0;
						actor.step = 8;
					}
				}
				// An action-21 teleport finishes here and is sent back to action 0. Action 15
				// spawns one effect per stage: stages 1 to 5 map to effects 103 to 107, and stage
				// 8 maps to 108.
				if (actor.action == 21) {
					actor.setAction(0);
				}
				if (actor.action == 15) {
					actor.setAction(0);
					if (actor.step == 1) {
						spawnEffect(103, actor);
					} else if (actor.step == 2) {
						spawnEffect(104, actor);
					} else if (actor.step == 3) {
						spawnEffect(105, actor);
					} else if (actor.step == 4) {
						spawnEffect(106, actor);
					} else if (actor.step == 5) {
						spawnEffect(107, actor);
					} else if (actor.step == 8) {
						spawnEffect(108, actor);
					}
				}
				if (actor.action >= 6 && actor.action <= 8) {
					handleStrike(actor);
				} else if (actor.action >= 9 && actor.action <= 11) {
					if (randomInt(4) % 2 == 0) {
						int direction = 0;
						switch (player.direction) {
						case 1:
							direction = 2;
							break;
						case 2:
							direction = 1;
							break;
						case 3:
							direction = 4;
							actor.facing = 1;
							break;
						case 4:
							direction = 3;
							actor.facing = -1;
							break;
						}
						actor.setDirection(direction);
						startStrike(actor);
					} else
						handleStrike(actor);
				} else if (actor.action >= 12 && actor.action <= 14
						&& scriptVars[0].value == 70) {
					onQuestEvent(14);
				}
			}
			break;
		default:
			break;
		}
	}

	// walks back and forth between the origin and origin plus range
	private void patrol(Actor actor) {
		// Mode 0 stands still, ±1 patrols on x and ±2 on y, and the sign gives the heading. The
		// bound is checked before stepping, so an actor can pass it by less than one step. For
		// example, posX 138 with range end 140 and speed 4 reaches 142. The reversal costs one
		// tick without moving.
		if (actor.patrolMode == 0) {
			return;
		} else if (actor.patrolMode == 1) {
			if (actor.posX < actor.rangeX + actor.rangeWidth) {
				actor.direction = 4;
				moveActor(actor, actor.speed);
			} else {
				actor.patrolMode = -1;
			}
		} else if (actor.patrolMode == -1) {
			if (actor.posX > actor.rangeX) {
				actor.direction = 3;
				moveActor(actor, actor.speed);
			} else {
				actor.patrolMode = 1;
			}
		} else if (actor.patrolMode == 2) {
			if (actor.posY < actor.rangeY + actor.rangeHeight) {
				actor.direction = 2;
				moveActor(actor, actor.speed);
			} else {
				actor.patrolMode = -2;
			}
		} else if (actor.patrolMode == -2) {
			if (actor.posY > actor.rangeY) {
				actor.direction = 1;
				moveActor(actor, actor.speed);
			} else {
				actor.patrolMode = 2;
			}
		}
	}

    public boolean enabled;
    public byte mapId;
    public byte reach;
    public byte barMax;
    private boolean blocked;
    private boolean attacked;

    /**
     * Updates one actor by one tick. Dead or inactive actors and actors with hp below 1 are
     * skipped, and nothing at all runs while combatEnabled is false. Kinds 27 and 28, and kind 29 past
     * phase 1, return before the default AI below. Kind 29 in phase 0 or 1 uses the default AI.
     */
    private void updateNpc(Actor actor) {
        if (actor.hidden || !actor.visible || actor.hp < 1) return;
        if (!combatEnabled) return;

        int moveDelta = 2;

        // Kind 27: two-phase boss, the second phase starts below a quarter of its health
        if (actor.type == 27) {
            if (actor.phase == 1) {
                // Integer division sets the threshold. With maxHp 100, phase 2 starts once hp
                // drops to 24. With maxHp below 8 the threshold is at most 1, and hp below 1
                // already returned at the top, so phase 2 never starts.
                if (actor.hp < actor.maxHp / 4) {
                    actor.phase = 2;
                    actor.timer = 0;
                    // Switching phase uses up the whole tick. Timer restarts at 0, so phase 2
                    // begins its own schedule from tick 1.
                    return;
                }
                actor.timer++;
                // Phase 1 schedule by timer: ticks 1-209 re-aim every 30th tick, 210-299 hold pose
                // 12 (or 16), 300-349 hold pose 22 (or 9). Ticks 350-370 fall through, and above
                // 370 the timer wraps to 0.
                if (actor.timer < 210) {
                    if (actor.timer % 30 == 0) {
                        startStrike(actor);
                        return;
                    }
                } else {
                    if (actor.timer < 300) {
                        // Frames 12 and 16 both count as already posing, so a pose another path
                        // has advanced to 16 is not reset to 12.
                        if (actor.action != 12 && actor.action != 16) actor.setAction(12);
                        return;
                    }
                    if (actor.timer < 350) {
                        if (actor.action != 22 && actor.action != 9) actor.setAction(22);
                        return;
                    }
                    if (actor.timer > 370) {
                        actor.timer = 0;
                        actor.cycle = 1;
                    }
                }
            } else if (actor.phase == 2) {
                actor.timer++;
                // Phase 2 schedule: ticks 1-70 re-aim every 10th tick, 71-129 frame 9, 130-189
                // pose 12/16, 190-239 pose 22/9. Ticks 240-300 fall through, and above 300 the
                // timer wraps.
                if (actor.timer < 71) {
                    if (actor.timer % 10 == 0) {
                        startStrike(actor);
                        return;
                    }
                } else if (actor.timer < 130) {
                    if (actor.action != 9) { actor.setAction(9); return; }
                } else {
                    if (actor.timer < 190) {
                        if (actor.action != 12 && actor.action != 16) actor.setAction(12);
                        return;
                    }
                    if (actor.timer < 240) {
                        if (actor.action != 22 && actor.action != 9) actor.setAction(22);
                        return;
                    }
                    if (actor.timer > 300) {
                        actor.timer = 0;
                        actor.cycle = 1;
                    }
                }
            }
            // The patrol runs only in frames 0-5, the idle and walk frames set by idleFacing and
            // approach. Any pose frame of 6 or more freezes movement.
            if (actor.action < 6) {
                switch (actor.step) {
                    case 0:
                        idleFacing(actor);
                        actor.counter++;
                        // Patrol loop: idle until counter passes 40, direction 3 and then 4 until
                        // it passes 60, then 3 and 4 again until it passes 15, then back to idle.
                        if (actor.counter > 40) setStep(actor, 1);
                        break;
                    case 1: actor.setDirection(3); approach(actor, moveDelta); actor.counter++; if (actor.counter > 60) setStep(actor, 2); break;
                    case 2: actor.setDirection(4); approach(actor, moveDelta); actor.counter++; if (actor.counter > 60) setStep(actor, 3); break;
                    case 3: actor.setDirection(3); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 4); break;
                    case 4: actor.setDirection(4); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 0); break;
                    default: break;
                }
            }
            return;
        }

        // Kind 28: boss with a timed attack pose
        if (actor.type == 28) {
            actor.timer++;
            // Ticks 1-211 re-aim every 20th tick. Ticks 212-219 hold the attack pose. At tick 220
            // the timer wraps to 0 in the same tick, so it never reaches 250.
            if (actor.timer < 212) {
                if (actor.timer % 20 == 0) {
                    startStrike(actor);
                    return;
                }
            } else {
                if (actor.timer < 220) {
                    if (actor.action != 15 && actor.action != 16 && actor.action != 17) {
                        int desiredFrame = 0;
                        // Facing picks the attack frame: 1 gives 16, 2 gives 15, and 3 and 4 share
                        // 17 mirrored by flip (-1 for 3, 1 for 4). Any other facing leaves
                        // desiredFrame at 0.
                        switch (actor.direction) {
                            case 1: actor.facing = 1; desiredFrame = 16; break;
                            case 2: actor.facing = 1; desiredFrame = 15; break;
                            case 3: desiredFrame = 17; actor.facing = -1; break;
                            case 4: desiredFrame = 17; actor.facing = 1; break;
                            default: break;
                        }
                        if (actor.action != desiredFrame) actor.setAction(desiredFrame);
                    }
                    return;
                }
                if (actor.timer < 250) {
                    actor.timer = 0;
                    actor.cycle = 1;
                }
            }
            if (actor.action < 6) {
                switch (actor.step) {
                    case 0:
                        idleFacing(actor);
                        actor.counter++;
                        if (actor.counter > 40) setStep(actor, 1);
                        break;
                    case 1: actor.setDirection(3); approach(actor, moveDelta); actor.counter++; if (actor.counter > 60) setStep(actor, 2); break;
                    case 2: actor.setDirection(4); approach(actor, moveDelta); actor.counter++; if (actor.counter > 60) setStep(actor, 3); break;
                    case 3: actor.setDirection(3); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 4); break;
                    case 4: actor.setDirection(4); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 0); break;
                    default: break;
                }
            }
            return;
        }

        // Kind 29: boss driven by its step counter once past its first phase
        if (actor.type == 29 && actor.phase > 1) {
            if (actor.phase == 2) {
                switch (actor.step) {
                    case 0:
                        actor.counter++;
                        if (actor.counter > 15) setStep(actor, 0);
                        // Once frame 18, 19 or 20 is showing, the facing pose is not rechosen. The
                        // counter still advances first.
                        if (actor.action == 18 || actor.action == 19 || actor.action == 20) return;
                        int desiredFrame = 0;
                        switch (actor.direction) {
                            case 1: actor.facing = 1; desiredFrame = 19; break;
                            case 2: actor.facing = 1; desiredFrame = 18; break;
                            case 3: desiredFrame = 20; actor.facing = -1; break;
                            case 4: desiredFrame = 20; actor.facing = 1; break;
                            default: break;
                        }
                        if (actor.action != desiredFrame) actor.setAction(desiredFrame);
                        break;
                    // Steps 1-5 each run 58 ticks, refreshing frame 15 on ticks 20 and 40. On tick
                    // 59 they move to the next step with the timer reset.
                    case 1: actor.timer++; if (actor.timer < 59) { if (actor.timer % 20 == 0) { if (actor.action != 15) actor.setAction(15); return; } break; } actor.step = 2; actor.timer = 0; break;
                    case 2: actor.timer++; if (actor.timer < 59) { if (actor.timer % 20 == 0) { if (actor.action != 15) actor.setAction(15); return; } break; } actor.step = 3; actor.timer = 0; break;
                    case 3: actor.timer++; if (actor.timer < 59) { if (actor.timer % 20 == 0) { if (actor.action != 15) actor.setAction(15); return; } break; } actor.step = 4; actor.timer = 0; break;
                    case 4: actor.timer++; if (actor.timer < 59) { if (actor.timer % 20 == 0) { if (actor.action != 15) actor.setAction(15); return; } break; } actor.step = 5; actor.timer = 0; break;
                    case 5: actor.timer++; if (actor.timer < 59) { if (actor.timer % 20 == 0) { if (actor.action != 15) actor.setAction(15); return; } break; } actor.step = 6; actor.timer = 0; break;
                    // Steps 6 and 7 write action directly instead of calling setAction. Neither
                    // changes step in this method.
                    case 6: actor.timer++; if (actor.timer < 59 && actor.action != 18) actor.action = 18; break;
                    // Step 7 shows frame 8 for ticks 1-14 and frame 20 after that.
                    case 7: actor.timer++; if (actor.timer < 15) { if (actor.action != 8) actor.action = 8; break; } if (actor.action != 20) actor.action = 20; break;
                    // Step 8 runs 100 ticks, refreshing frame 15 every 10th tick, then loops back
                    // to step 1.
                    case 8: actor.timer++; if (actor.timer < 101) { if (actor.timer % 10 == 0) { if (actor.action != 15) actor.setAction(15); return; } break; } actor.step = 1; actor.timer = 0; break;
                    default: break;
                }
            }
            return;
        }

        // Default enemy AI: distances to the player in tiles
        int tileDistX = Math.abs(actor.posX - player.posX) / tileWidth;
        int tileDistY = Math.abs(actor.posY - player.posY) / tileHeight;

        // Step -1 is a pause. The actor waits until counter reaches 15, then restarts at step 0 in
        // the same tick.
        if (actor.step == -1) {
            actor.counter++;
            if (actor.counter < 15) return;
            setStep(actor, 0);
        }
        if (actor.action >= 6) return;

        switch (actor.mode) {
            case 0: {
                // blocked and attacked are fields of the canvas, shared by every actor. The first
                // blocked actor to read them clears them.
                if (!canMoveSprite(actor)) {
                    // Blocked: turn to the opposite direction and step twice to get clear. Then
                    // switch to mode 2 to wander before chasing again.
                    if (blocked) {
                        blocked = false;
                        int newDir = 0, newFacing = 0;
                        switch (actor.direction) {
                            case 1: newFacing = 3; newDir = 2; break;
                            case 2: newFacing = 4; newDir = 1; break;
                            case 3: newFacing = 5; actor.facing = 1; newDir = 4; break;
                            case 4: newFacing = 5; actor.facing = -1; newDir = 3; break;
                            default: break;
                        }
                        actor.setDirection(newDir);
                        if (actor.action != newFacing) actor.setAction(newFacing);
                        for (int i = 0; i < 2; i++) moveSprite(actor, moveDelta);
                        // Wander for a while before chasing again
                        actor.mode = 2;
                        // After the turn, aim along the other axis toward the player. If the
                        // positions are equal on that axis, the direction stays as turned.
                        if (actor.direction > 2) {
                            if (actor.posY > player.posY) { if (actor.action != 4) actor.setAction(4); actor.setDirection(1); break; }
                            if (actor.posY < player.posY) { if (actor.action != 3) actor.setAction(3); actor.setDirection(2); }
                            break;
                        }
                        if (actor.posX > player.posX) { actor.facing = 1; actor.setDirection(3); if (actor.action != 5) actor.setAction(5); break; }
                        if (actor.posX < player.posX) { actor.facing = -1; actor.setDirection(4); if (actor.action != 5) actor.setAction(5); }
                        break;
                    }
                    if (attacked) {
                        attacked = false;
                        int shootFrame = 0;
                        switch (actor.direction) {
                            case 1: shootFrame = 7; break;
                            case 2: shootFrame = 6; break;
                            case 3: shootFrame = 8; actor.facing = 1; break;
                            case 4: shootFrame = 8; actor.facing = -1; break;
                            default: break;
                        }
                        startStrike(actor);
                    }
                    break;
                }
                if (actor.action < 6) {
                    // Chasing applies only when the player is within range tiles on both axes.
                    // Otherwise the actor patrols.
                    if (tileDistX <= actor.range && tileDistY <= actor.range) {
                        // Touching the player while facing it
                        if (intersects(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(),
                                        player.getBoxX(), player.getBoxY(), player.getBoxWidth(), player.getBoxHeight())
                                && (actor.direction == 3 && actor.drawX - actor.reach <= player.drawX
                                && Math.abs(actor.posY + actor.footOffset - player.posY - player.footOffset) < 10 || actor.direction == 4
                                && actor.drawX + actor.reach >= player.drawX && Math.abs(actor.posY + actor.footOffset - player.posY - player.footOffset) < 10
                                || actor.direction == 1 && actor.posY + actor.footOffset >= player.posY + player.footOffset
                                || actor.direction == 2 && actor.posY + actor.footOffset <= player.posY + player.footOffset)) {
                            startStrike(actor);
                            break;
                        }
                        if (tileDistX <= actor.range && tileDistX >= 0) {
                            // Mode 0 lines up horizontally first. In the same tile column and
                            // within 10 px, the actor turns to face the player vertically. In the
                            // same column but 10 px or more apart, the direction is left unchanged
                            // before approach.
                            if (tileDistX == 0) {
                                if (Math.abs(actor.posX - player.posX) < 10) {
                                    if (actor.posY + actor.footOffset >= player.posY + player.footOffset) actor.setDirection(1);
                                    else actor.setDirection(2);
                                }
                            } else if (actor.posX > player.posX) {
                                actor.facing = 1; actor.setDirection(3); if (actor.action != 5) actor.setAction(5);
                            } else if (actor.posX < player.posX) {
                                actor.facing = -1; actor.setDirection(4); if (actor.action != 5) actor.setAction(5);
                            }
                            approach(actor, moveDelta);
                            break;
                        }
                        if (tileDistY <= actor.range && tileDistY >= 0) {
                            if (actor.posY > player.posY) {
                                if (actor.action != 4) actor.setAction(4); actor.setDirection(1);
                                break;
                            }
                            if (actor.posY < player.posY) {
                                if (actor.action != 3) actor.setAction(3); actor.setDirection(2);
                            }
                        }
                        break;
                    }
                    switch (actor.step) {
                        // Out-of-range patrol: idle until counter passes 10, then walk directions
                        // 3, 4, 1 and 2 until it passes 15 each.
                        case 0: idleFacing(actor); actor.counter++; if (actor.counter > 10) setStep(actor, 1); break;
                        case 1: actor.setDirection(3); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 2); break;
                        case 2: actor.setDirection(4); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 3); break;
                        case 3: actor.setDirection(1); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 4); break;
                        case 4: actor.setDirection(2); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 0); break;
                        default: break;
                    }
                }
                break;
            }
            case 1: {
                if (!canMoveSprite(actor)) {
                    if (blocked) {
                        blocked = false;
                        int newDir = 0, newFacing = 0;
                        switch (actor.direction) {
                            case 1: newFacing = 3; newDir = 2; break;
                            case 2: newFacing = 4; newDir = 1; break;
                            case 3: newFacing = 5; actor.facing = 1; newDir = 4; break;
                            case 4: newFacing = 5; actor.facing = -1; newDir = 3; break;
                            default: break;
                        }
                        actor.setDirection(newDir);
                        if (actor.action != newFacing) actor.setAction(newFacing);
                        for (int i = 0; i < 2; i++) moveSprite(actor, moveDelta);
                        actor.mode = 2;
                        if (actor.direction > 2) {
                            if (actor.posY > player.posY) { actor.setDirection(1); approach(actor, moveDelta); break; }
                            if (actor.posY < player.posY) { actor.setDirection(2); approach(actor, moveDelta); }
                            break;
                        }
                        if (actor.posX > player.posX) { actor.facing = 1; actor.setDirection(3); approach(actor, moveDelta); break; }
                        if (actor.posX < player.posX) { actor.facing = -1; actor.setDirection(4); approach(actor, moveDelta); }
                        break;
                    }
                    if (attacked) {
                        attacked = false;
                        int shootFrame = 0;
                        switch (actor.direction) {
                            case 1: shootFrame = 7; break;
                            case 2: shootFrame = 6; break;
                            case 3: shootFrame = 8; actor.facing = -1; break;
                            case 4: shootFrame = 8; actor.facing = 1; break;
                            default: break;
                        }
                        approach(actor, moveDelta);
                    }
                    break;
                }
                if (actor.action < 6) {
                    if (tileDistX <= actor.range && tileDistY <= actor.range) {
                        if (intersects(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(),
                                        player.getBoxX(), player.getBoxY(), player.getBoxWidth(), player.getBoxHeight())
                                && (actor.direction == 3 && actor.drawX - actor.reach <= player.drawX
                                && Math.abs(actor.posY + actor.footOffset - player.posY - player.footOffset) < 10 || actor.direction == 4
                                && actor.drawX + actor.reach >= player.drawX && Math.abs(actor.posY + actor.footOffset - player.posY - player.footOffset) < 10
                                || actor.direction == 1 && actor.posY + actor.footOffset >= player.posY + player.footOffset
                                || actor.direction == 2 && actor.posY + actor.footOffset <= player.posY + player.footOffset)) {
                            startStrike(actor);
                            break;
                        }
                        // Mode 1 lines up vertically first, the reverse of mode 0. In the same
                        // tile row and within 10 px horizontally, it only turns and does not move
                        // this tick.
                        if (tileDistY <= actor.range && tileDistY >= 0) {
                            if (tileDistY == 0) {
                                if (Math.abs(actor.posX - player.posX) < 10) {
                                    if (actor.posY + actor.footOffset >= player.posY + player.footOffset) {
                                        actor.setDirection(1);
                                        break;
                                    }
                                    actor.setDirection(2);
                                    break;
                                }
                                if (actor.posX > player.posX) {
                                    actor.facing = -1; actor.setDirection(3); approach(actor, moveDelta);
                                    break;
                                }
                                if (actor.posX < player.posX) {
                                    actor.facing = 1; actor.setDirection(4); approach(actor, moveDelta);
                                }
                                break;
                            }
                            if (actor.posY > player.posY) {
                                actor.setDirection(1); approach(actor, moveDelta);
                                break;
                            }
                            if (actor.posY < player.posY) {
                                actor.setDirection(2); approach(actor, moveDelta);
                            }
                            break;
                        }
                        if (tileDistX <= actor.range && tileDistX >= 0) {
                            if (actor.posX > player.posX) {
                                actor.facing = -1; actor.setDirection(3); approach(actor, moveDelta);
                                break;
                            }
                            if (actor.posX < player.posX) {
                                actor.facing = 1; actor.setDirection(4); approach(actor, moveDelta);
                            }
                        }
                        break;
                    }
                    switch (actor.step) {
                        case 0: idleFacing(actor); actor.counter++; if (actor.counter > 10) setStep(actor, 1); break;
                        case 1: actor.setDirection(3); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 2); break;
                        case 2: actor.setDirection(4); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 3); break;
                        case 3: actor.setDirection(1); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 4); break;
                        case 4: actor.setDirection(2); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 0); break;
                        default: break;
                    }
                }
                break;
            }
            case 2: {
                // Wander around, then pick mode 0 or 1 again
                switch (actor.step) {
                    case 0: idleFacing(actor); actor.counter++; if (actor.counter > 10) setStep(actor, 1); break;
                    case 1: actor.setDirection(3); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 2); break;
                    case 2: actor.setDirection(4); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 3); break;
                    case 3: actor.setDirection(1); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 4); break;
                    case 4: actor.setDirection(2); approach(actor, moveDelta); actor.counter++; if (actor.counter > 15) setStep(actor, 5); break;
                    // The next mode comes from frameTimer % 2. A negative frameTimer gives -1,
                    // which no case handles, so the actor then does nothing in this switch.
                    case 5: actor.step = 0; actor.mode = frameTimer % 2; break;
                    default: break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the idle frame for the facing. Frame 1 is for facing 1, frame 0 for facing 2, and frame
     * 2 for facings 3 and 4, mirrored by flip.
     */
    private void idleFacing(Actor actor) {
        int idlePose = 0;
        switch (actor.direction) {
            case 1: actor.facing = 1; idlePose = 1; break;
            case 2: actor.facing = 1; idlePose = 0; break;
            case 3: idlePose = 2; actor.facing = -1; break;
            case 4: idlePose = 2; actor.facing = 1; break;
            default: break;
        }
        if (actor.action != idlePose) actor.setAction(idlePose);
    }

    /**
     * Sets the walk frame (3-5) for the facing. It may start the actor's script, and otherwise
     * moves by step pixels or turns around.
     */
    private void approach(Actor actor, int step) {
        int walkPose = 0;
        switch (actor.direction) {
            case 1: actor.facing = 1; walkPose = 4; break;
            case 2: actor.facing = 1; walkPose = 3; break;
            case 3: walkPose = 5; actor.facing = -1; break;
            case 4: walkPose = 5; actor.facing = 1; break;
            default: break;
        }
        if (actor.action != walkPose) actor.setAction(walkPose);

        // Start the actor's script once the player comes close enough
        if (actor.scriptName != null && frameTimer > 20) {
            int tdx = Math.abs(actor.tileX - player.tileX);
            int tdy = Math.abs(actor.tileY - player.tileY);
            if (actor.alerted == 0 && actor.mode != 0 && tdx < 16 && tdy < 16) {
                // Setting alerted makes the trigger fire only once per actor.
                actor.alerted = 1;
                // Turn the player toward the actor along the larger distance
                if (actor.tileX < player.tileX) {
                    if (actor.tileY < player.tileY) {
                        // The player turns along the larger tile gap. A tie (tdx equal to tdy)
                        // counts as vertical.
                        if (tdx > tdy) { setPlayerIdleAction(); player.setDirection(3); setSpriteKind(actor.id, "r"); }
                        else            { setPlayerIdleAction(); player.setDirection(1); setSpriteKind(actor.id, "d"); }
                    } else {
                        if (tdx > tdy) { setPlayerIdleAction(); player.setDirection(3); setSpriteKind(actor.id, "r"); }
                        else            { setPlayerIdleAction(); player.setDirection(2); setSpriteKind(actor.id, "u"); }
                    }
                } else {
                    if (actor.tileY < player.tileY) {
                        if (tdx > tdy) { setPlayerIdleAction(); player.setDirection(4); setSpriteKind(actor.id, "l"); }
                        else            { setPlayerIdleAction(); player.setDirection(1); setSpriteKind(actor.id, "d"); }
                    } else {
                        if (tdx > tdy) { setPlayerIdleAction(); player.setDirection(4); setSpriteKind(actor.id, "l"); }
                        else            { setPlayerIdleAction(); player.setDirection(2); setSpriteKind(actor.id, "u"); }
                    }
                }
                // Entering the script takes the rest of the tick, so the actor does not move this
                // call.
                scriptState = 3;
                loadScript(currentPak, actor.scriptName);
                return;
            }
        }

        // While groupMoveActive is true, moveSprite runs even if canMoveSprite reports the way blocked.
        if (!canMoveSprite(actor) && !groupMoveActive) {
            // Blocked: turn around unless the actor has spotted the player
            if (actor.mode == 0) {
                int turnPose = 0, turnDirection = 0;
                switch (actor.direction) {
                    case 1: turnPose = 3; actor.facing = 1; turnDirection = 2; break;
                    case 2: turnPose = 4; actor.facing = 1; turnDirection = 1; break;
                    case 3: turnPose = 5; actor.facing = 1; turnDirection = 4; break;
                    case 4: turnPose = 5; actor.facing = -1; turnDirection = 3; break;
                    default: break;
                }
                actor.setDirection(turnDirection);
                if (actor.action != turnPose) actor.setAction(turnPose);
            }
        } else {
            moveSprite(actor, step);
        }
    }

	public byte gameMode;

	public String dialogText;
	public byte[] gameValues;

	public boolean editObstacle;
	public byte keyLeft;

	private Image image;

	public Image bannerImage;

	public int lastTileX;

	public int lastTileY;

	/**
	 * Facings 3 and 4 share animation 2 here, and facing is left unchanged.
	 */
	private void setPlayerIdleAction() {
		switch (player.direction) {
		case 1:
			player.setAction(1);
			break;
		case 2:
			player.setAction(0);
			break;
		case 3:
		case 4:
			player.setAction(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Picks animation 7, 6 or 8 from the facing. Facings 3 and 4 share animation 8; facing of -1 or
	 * 1 tells them apart.
	 */
	private void startStrike(final Actor actor) {
		int animId = 0;
		switch (actor.direction) {
		case 1:
			animId = 7;
			break;
		case 2:
			animId = 6;
			break;
		case 3:
			animId = 8;
			actor.facing = -1;
			break;
		case 4:
			animId = 8;
			actor.facing = 1;
			break;
		default:
			break;
		}
		if (actor.action != animId) {
			actor.setAction(animId);
		}
	}

	/**
	 * States 24 and 28 keep their current animation. State 27 always ends on animation 16 whatever
	 * the facing.
	 */
	public static void startHurt(final Actor actor) {
		if (actor.type == 24 || actor.type == 28) {
			return;
		}
		int animId = 0;
		switch (actor.direction) {
		case 1:
			animId = 10;
			break;
		case 2:
			animId = 9;
			break;
		case 3:
			animId = 11;
			actor.facing = -1;
			break;
		case 4:
			animId = 11;
			actor.facing = 1;
			break;
		default:
			break;
		}
		if (actor.type == 27) {
			animId = 16;
		}
		if (actor.action != animId) {
			actor.setAction(animId);
		}
	}

	/**
	 * Applies one player hit to target. A pending attack kind 11 to 14 adds a bonus on top of
	 * attack minus defense, then is cleared. For example, attack 9 with kind 12 adds 9/3 + 15 =
	 * 18.
	 */
	public static void hitEnemy(final Actor target) {
		int bonusDamage = 0;
		if (target.hitType == 11) {
			bonusDamage = 25 + player.attack / 3;
			target.hitType = 0;
		} else if (target.hitType == 12) {
			bonusDamage = player.attack / 3 + 15;
			target.hitType = 0;
		} else if (target.hitType == 13) {
			bonusDamage = player.attack / 3 + 35;
			target.hitType = 0;
		} else if (target.hitType == 14) {
			bonusDamage = player.attack / 3 + 45;
			target.hitType = 0;
		}
		target.damage = player.attack - target.defense;
		target.damage += bonusDamage;
		// A defense above the attack takes no hp off, and adds none.
		if (target.damage < 0) target.damage = 0;
		target.hp -= target.damage;
		// maxHp is divided by 4 before the multiply. With maxHp 10 the threshold is 10/4*3 = 6.
		// Every hit below it resets timer and ticks again.
		if (target.type == 29
				&& target.hp < target.maxHp / 4 * 3) {
			target.phase = 2;
			target.step = 0;
			target.counter = 0;
		}
		target.invincibleTimer = 20;
		if (target.hp > 0) {
			startHurt(target);
		} else {
			int deathPose = 0;
			// Only a positive activeIndex is reset. Zero and negative values stay as they are.
			if (activeIndex > 0) {
				activeIndex = -1;
			}
			if (target.type == 27) {
				if (target.action != 19) {
					target.setAction(19);
					System.out.println("dead");
				}

			} else {

				switch (target.direction) {
				case 1:
					deathPose = 13;
					break;
				case 2:
					deathPose = 12;
					break;
				case 3:
					deathPose = 14;
					target.facing = -1;
					break;
				case 4:
					deathPose = 14;
					target.facing = 1;
					break;
				default:
					break;
				}
				if (target.action != deathPose) {
					target.setAction(deathPose);
				}
			}
			// From level 6 up, experience = 2*attack + 50 per level of difference + 10, or + 200
			// above target level 8. For example, attack 10, target level 7, player level 6 gives
			// 20 + 50 + 10 = 80.
			int experience = 0;

			if (player.level > 5) {
				experience = target.attack << 1;
				experience += 50 * (target.level - player.level);
				experience += target.level > 8 ? 200 : 10;
			}

			// Covers both players at level 5 or below and a negative result from a much weaker
			// target.
			if (experience <= 0) {
				experience = 35 + (target.attack << 1);
			}

			// expSaveSlot 0 leaves the value as it is, and expSaveSlot 1 doubles it.
			experience *= expSaveSlot + 1;
			player.exp += experience;
			// 查询是否可以升级
			boolean canLevelUp = GameCanvas.tryLevelUp(player.level);
			if (canLevelUp) {

				{
					int levelUpPose = 0;
					switch (player.direction) {
					case 1:
						levelUpPose = 13;
						break;
					case 2:
						levelUpPose = 12;
						break;
					case 3:
						levelUpPose = 14;
						player.facing = -1;
						break;
					case 4:
						levelUpPose = 14;
						player.facing = 1;
						break;
					default:
						break;
					}
					player.setAction(levelUpPose);
				}
				// The message reads player.level after tryLevelUp has run.
				setMessage("升级为" + player.level);
			} else {
				setMessage("获得" + experience + "经验");
			}
		}
	}

	private void setStep(final Actor actor, final int step) {
		actor.step = step;
		actor.counter = 0;
	}

	/**
	 * Updates the cached map image after a camera move by shifting it one tile and repainting only
	 * the strip that came into view. When mapLoaded is set, it does a full redraw and clears the
	 * flag instead.
	 */
	public void redrawViewport() {
		if (mapLoaded) {
			redrawAll();
			mapLoaded = false;
			return;
		}
		// Tiles are 16 px. The arithmetic shift rounds toward negative infinity, so cameraX = -37
		// gives column 2.
		int col = -cameraX >> 4;
		int row = -cameraY >> 4;
		final int cols = colsOnScreen + 1;
		final int rows = rowsOnScreen + 1;
		// 检查可见区域变化
		if (lastTileX != col || lastTileY != row) {
			final int endRow = row + rows - 1;
			// 结束列
			final int endCol = col + cols - 1;
			int tileId;// 临时ID存储
			int tileIndex;
			int pixelPos;

			// 瓦片列数，用于计算源图片坐标
			final int tilesPerRow = tileSheet.getWidth() >> 4;
			// The strip code mixes tileWidth and tileHeight with <<4, so both must stay 16 for
			// the copied bands and the repainted strips to line up.
			mapGraphics.setClip(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
			// Diagonal move: shift by one tile on both axes, then repaint one column and one row.
			if (lastTileX != col && lastTileY != row) {
				mapGraphics.setColor(0);
				bandGraphics.setColor(0);
				// Content moves down. Bands are copied bottom-up through bandBuffer so that no
				// band is overwritten before it is read.
				if (lastTileX > col && lastTileY > row) {
					int band = this.rowsOnScreen - 1;
					for (; band >= 0; band--) {
						bandGraphics.fillRect(0, 0, bandBuffer.getWidth(), bandBuffer.getHeight());
						bandGraphics.drawImage(mapBuffer, 0, -band * tileHeight, 0);
						mapGraphics.drawImage(bandBuffer, tileWidth, (band + 1) * tileHeight, 0);
					}

					// The exposed left column is drawn over all visible rows, so the row pass
					// below starts at col + 1 to skip the shared corner.
					if (col >= 0 && col < mapCols) {
						for (tileIndex = row; tileIndex < row + rows; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapRows) {
								pixelPos = tileIndex - row << 4;
								mapGraphics.setClip(0, pixelPos, tileWidth, tileHeight);
								mapGraphics.fillRect(0, pixelPos, tileWidth, tileHeight);
								// 0 is an empty cell. The sign is ignored, so a negative id draws
								// the same tile as its positive one.
								tileId = Math.abs(lowerTiles[col][tileIndex]);
								if (tileId != 0) {
									// The tileset is offset so the 1-based tile id lands under the
									// clip. For example, with 8 tiles per row, id 10 uses the
									// source at column 1, row 1, which is (16, 16).
									mapGraphics.drawImage(tileSheet, -((tileId - 1) % tilesPerRow << 4),
											pixelPos - ((tileId - 1) / tilesPerRow << 4), 0);
								}
								// upperTiles is drawn after lowerTiles, so it covers it where both
								// are set.
								tileId = Math.abs(upperTiles[col][tileIndex]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, -((tileId - 1) % tilesPerRow << 4),
											pixelPos - ((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					if (row >= 0 && row < mapRows) {
						for (tileIndex = col + 1; tileIndex < col + cols; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapCols) {
								pixelPos = tileIndex - col << 4;
								mapGraphics.setClip(pixelPos, 0, tileWidth, tileHeight);
								mapGraphics.fillRect(pixelPos, 0, tileWidth, tileHeight);
								tileId = Math.abs(lowerTiles[tileIndex][row]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}
								tileId = Math.abs(upperTiles[tileIndex][row]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}
				} else if (lastTileX < col && lastTileY > row) {
					int band = this.rowsOnScreen - 1;
					for (; band >= 0; band--) {
						bandGraphics.fillRect(0, 0, bandBuffer.getWidth(), bandBuffer.getHeight());
						bandGraphics.drawImage(mapBuffer, -tileWidth, -band * tileHeight, 0);
						mapGraphics.drawImage(bandBuffer, 0, (band + 1) * tileHeight, 0);
					}

					if (endCol >= 0 && endCol < mapCols) {
						for (tileIndex = row + 1; tileIndex < row + rows; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapRows) {
								pixelPos = endCol - col << 4;
								int cellY = tileIndex - row << 4;
								mapGraphics.setClip(pixelPos, cellY, tileWidth, tileHeight);
								mapGraphics.fillRect(pixelPos, cellY, tileWidth, tileHeight);
								tileId = Math.abs(lowerTiles[endCol][tileIndex]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											cellY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(upperTiles[endCol][tileIndex]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											cellY - ((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					if (row >= 0 && row < mapRows) {
						for (tileIndex = col; tileIndex < col + cols; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapCols) {
								pixelPos = tileIndex - col << 4;
								mapGraphics.setClip(pixelPos, 0, tileWidth, tileHeight);
								mapGraphics.fillRect(pixelPos, 0, tileWidth, tileHeight);
								tileId = Math.abs(lowerTiles[tileIndex][row]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(upperTiles[tileIndex][row]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}

							}
						}
					}
				} else if (lastTileX > col && lastTileY < row) {
					// Content moves up: bands are copied top-down through bandBuffer, as for a move up.
					for (int band = 1; band <= this.rowsOnScreen; band++) {
						bandGraphics.fillRect(0, 0, bandBuffer.getWidth(), bandBuffer.getHeight());
						bandGraphics.drawImage(mapBuffer, 0, -band * tileHeight, 0);
						mapGraphics.drawImage(bandBuffer, tileWidth, (band - 1) * tileHeight, 0);
					}

					if (col >= 0 && col < mapCols) {
						for (tileIndex = row; tileIndex < row + rows; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapRows) {
								pixelPos = tileIndex - row << 4;
								mapGraphics.setClip(0, pixelPos, tileWidth, tileHeight);
								mapGraphics.fillRect(0, pixelPos, tileWidth, tileHeight);
								tileId = Math.abs(lowerTiles[col][tileIndex]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, -((tileId - 1) % tilesPerRow << 4),
											pixelPos - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(upperTiles[col][tileIndex]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, -((tileId - 1) % tilesPerRow << 4),
											pixelPos - ((tileId - 1) / tilesPerRow << 4), 0);
								}

							}
						}
					}

					if (endRow >= 0 && endRow < mapRows) {
						for (tileIndex = col + 1; tileIndex < col + cols; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapCols) {
								pixelPos = tileIndex - col << 4;
								int cellY = endRow - row << 4;
								mapGraphics.setClip(pixelPos, cellY, tileWidth, tileHeight);
								mapGraphics.fillRect(pixelPos, cellY, tileWidth, tileHeight);
								tileId = Math.abs(lowerTiles[tileIndex][endRow]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											cellY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(upperTiles[tileIndex][endRow]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											cellY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

							}
						}
					}
				} else if (lastTileX < col && lastTileY < row) {
					// Content moves up: bands are copied top-down through bandBuffer, as for a move up.
					for (int band = 1; band <= this.rowsOnScreen; band++) {
						bandGraphics.fillRect(0, 0, bandBuffer.getWidth(), bandBuffer.getHeight());
						bandGraphics.drawImage(mapBuffer, -tileWidth, -band * tileHeight, 0);
						mapGraphics.drawImage(bandBuffer, 0, (band - 1) * tileHeight, 0);
					}

					if (endCol >= 0 && endCol < mapCols) {
						for (tileIndex = row; tileIndex < row + rows; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapRows) {
								pixelPos = endCol - col << 4;
								int cellY = tileIndex - row << 4;
								mapGraphics.setClip(pixelPos, cellY, tileWidth, tileHeight);
								mapGraphics.fillRect(pixelPos, cellY, tileWidth, tileHeight);
								tileId = Math.abs(lowerTiles[endCol][tileIndex]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											cellY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(upperTiles[endCol][tileIndex]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											cellY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

							}
						}
					}

					if (endRow >= 0 && endRow < mapRows) {
						// Stops one column short because the column pass above already drew the
						// corner.
						for (tileIndex = col; tileIndex < col + cols - 1; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapCols) {
								pixelPos = tileIndex - col << 4;
								int cellY = endRow - row << 4;
								mapGraphics.setClip(pixelPos, cellY, tileWidth, tileHeight);
								mapGraphics.fillRect(pixelPos, cellY, tileWidth, tileHeight);
								tileId = Math.abs(lowerTiles[tileIndex][endRow]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											cellY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(upperTiles[tileIndex][endRow]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, pixelPos - ((tileId - 1) % tilesPerRow << 4),
											cellY - ((tileId - 1) / tilesPerRow << 4), 0);
								}

							}
						}
					}
				}

				// Both axes are recorded only after both strips are drawn.
				lastTileX = col;
				lastTileY = row;
			} else {
				if (lastTileX < col) {
					// Bands run from rowsOnScreen down to 0, which is one more band than the
					// visible row count, to cover the partial bottom row.
					for (tileIndex = this.rowsOnScreen; tileIndex >= 0; tileIndex--) {
						pixelPos = tileIndex * tileWidth;
						bandGraphics.fillRect(0, 0, bandBuffer.getWidth(), bandBuffer.getHeight());
						bandGraphics.drawImage(mapBuffer, -tileWidth, -pixelPos, 0);
						mapGraphics.drawImage(bandBuffer, 0, pixelPos, 0);
					}

					if (endCol >= 0 && endCol < mapCols) {
						for (tileIndex = row; tileIndex < row + rows; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapRows) {
								tileId = Math.abs(lowerTiles[endCol][tileIndex]);
								pixelPos = tileIndex - row << 4;
								mapGraphics.setClip(endCol - col << 4, pixelPos, tileWidth, tileHeight);
								mapGraphics.fillRect(endCol - col << 4, pixelPos, tileWidth, tileHeight);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet,
											(endCol - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											pixelPos - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(upperTiles[endCol][tileIndex]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet,
											(endCol - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											pixelPos - ((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					lastTileX = col;
				} else if (lastTileX > col) {
					for (tileIndex = this.rowsOnScreen; tileIndex >= 0; tileIndex--) {
						bandGraphics.fillRect(0, 0, bandBuffer.getWidth(), bandBuffer.getHeight());
						bandGraphics.drawImage(mapBuffer, 0, -(tileIndex << 4), 0);
						mapGraphics.drawImage(bandBuffer, tileWidth, tileIndex << 4, 0);
					}

					if (col >= 0 && col < mapCols) {
						for (tileIndex = row; tileIndex < row + rows; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapRows) {
								tileId = Math.abs(lowerTiles[col][tileIndex]);
								pixelPos = tileIndex - row << 4;
								mapGraphics.setClip(0, pixelPos, tileWidth, tileHeight);
								mapGraphics.fillRect(0, pixelPos, tileWidth, tileHeight);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, -((tileId - 1) % tilesPerRow << 4),
											pixelPos - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(upperTiles[col][tileIndex]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet, -((tileId - 1) % tilesPerRow << 4),
											pixelPos - ((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					lastTileX = col;
				} else if (lastTileY < row) {
					// Content moves up. Copying top-down reads each band before it is overwritten.
					for (tileIndex = 1; tileIndex <= this.rowsOnScreen; tileIndex++) {
						bandGraphics.fillRect(0, 0, bandBuffer.getWidth(), bandBuffer.getHeight());
						bandGraphics.drawImage(mapBuffer, 0, -tileIndex * tileHeight, 0);
						mapGraphics.drawImage(bandBuffer, 0, (tileIndex - 1) * tileHeight, 0);
					}

					if (endRow >= 0 && endRow < mapRows) {
						for (tileIndex = col; tileIndex < col + cols; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapCols) {
								tileId = Math.abs(lowerTiles[tileIndex][endRow]);
								pixelPos = endRow - row << 4;

								mapGraphics.setClip(tileIndex - col << 4, pixelPos, tileWidth, tileHeight);
								mapGraphics.fillRect(tileIndex - col << 4, pixelPos, tileWidth, tileHeight);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet,
											(tileIndex - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											pixelPos - ((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(upperTiles[tileIndex][endRow]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet,
											(tileIndex - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											pixelPos - ((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					lastTileY = row;
				} else if (lastTileY > row) {
					// Content moves down. Copying bottom-up keeps unread bands intact.
					for (tileIndex = this.rowsOnScreen; tileIndex >= 0; tileIndex--) {
						bandGraphics.fillRect(0, 0, bandBuffer.getWidth(), bandBuffer.getHeight());
						bandGraphics.drawImage(mapBuffer, 0, -(tileIndex << 4), 0);
						mapGraphics.drawImage(bandBuffer, 0, tileIndex + 1 << 4, 0);
					}

					if (row >= 0 && row < mapRows) {
						for (tileIndex = col; tileIndex < col + cols; tileIndex++) {
							if (tileIndex >= 0 && tileIndex < mapCols) {
								tileId = Math.abs(lowerTiles[tileIndex][row]);
								mapGraphics.setClip(tileIndex - col << 4, 0, tileWidth, tileHeight);
								mapGraphics.fillRect(tileIndex - col << 4, 0, tileWidth, tileHeight);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet,
											(tileIndex - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}

								tileId = Math.abs(upperTiles[tileIndex][row]);
								if (tileId != 0) {
									mapGraphics.drawImage(tileSheet,
											(tileIndex - col << 4) - ((tileId - 1) % tilesPerRow << 4),
											-((tileId - 1) / tilesPerRow << 4), 0);
								}
							}
						}
					}

					lastTileY = row;
				}
			}
		}

	}

	/**
	 * Repaints colsOnScreen+1 by rowsOnScreen+1 tiles so the partial tile at the right and bottom
	 * edges is filled when the view is offset within a tile. Cells outside the map stay black.
	 */
	public void redrawAll() {
		mapGraphics.setColor(0);
		mapGraphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
		// 清空绘制画布

		int col = -cameraX >> 4;
		int row = -cameraY >> 4;
		int endCol = col + colsOnScreen + 1;
		int endRow = row + rowsOnScreen + 1;
		int tilesPerRow = tileSheet.getWidth() >> 4;

		for (int ry = row; ry < endRow; ry++) {
			int py = ry - row << 4;

			if (ry >= 0 && ry < mapRows) {
				for (int cx = col; cx < endCol; cx++) {
					if (cx >= 0 && cx < mapCols) {
						int foreTileId = Math.abs(lowerTiles[cx][ry]);
						int px = cx - col << 4;
						mapGraphics.setClip(px, py, tileWidth, tileHeight);
						if (foreTileId != 0) {
							mapGraphics.drawImage(tileSheet, px - ((foreTileId - 1) % tilesPerRow << 4),
									py - ((foreTileId - 1) / tilesPerRow << 4), 0);
						}

						int backTileId = Math.abs(upperTiles[cx][ry]);
						if (backTileId != 0) {
							mapGraphics.drawImage(tileSheet, px - ((backTileId - 1) % tilesPerRow << 4),
									py - ((backTileId - 1) / tilesPerRow << 4), 0);
						}

					}
				}
			}
		}

		// 全屏重绘 → 更新缓存起点

		lastTileX = col;
		lastTileY = row;
		// Leaves the clip open so later drawing is not limited to the last tile.
		mapGraphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Draws the cached image shifted by the camera's position inside its current tile. For
	 * example, cameraX = -37 gives offX = -37 + 32 = -5, and cameraX = 5 gives 5 - 16 = -11. The
	 * offset always stays within -15..0.
	 */
	private void paintMap(final Graphics g) {
		// 相机在图块内的像素偏移
		int offX = cameraX + (-cameraX >> 4 << 4);
		int offY = cameraY + (-cameraY >> 4 << 4);
		// 重置裁剪区为全屏并绘制缓存图画

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(mapBuffer, offX, offY, 0);
	}

	private byte shopNameLength;
	public int[] skillDamage;
	public byte[] skillFlags;
	public int questStage;
	public byte subState;
	public int spriteRow;
	public int playerIndex;
	/**
	 * Index into actors of the actor that gets the bobbing arrow on the map screen. Index 0 never
	 * gets it, because the arrow loop starts at 1.
	 */
	public static int activeIndex;
	private Image cancelIcon;
	private Image soundOffImage;
	/**
	 * Starts as an empty string so the map banner can measure bannerText.length() before any message
	 * has been set.
	 */
	public static String bannerText = "";
	/**
	 * Shared by every screen that animates. It is the marquee x on shop and menu screens, the
	 * unroll width on the title scroll, and a 0..100 banner tick on the map. A new screen starts
	 * from whatever value the previous one left.
	 */
	private static int animProgress;
	/**
	 * Top y of the sliding banner on the map screen, moved by boxSpeed each frame.
	 */
	private static int actorTotal;
	/** The number of actors in the group move (state -30). */
	private int groupMoveTotal;
	/**
	 * Banner speed in pixels per frame. It grows by one on even frameTimer ticks, so the banner
	 * accelerates, and drops to 0 once the banner reaches its raised position.
	 */
	private static int boxSpeed;
	private int[] skillCosts;
	public final int charWidth;
	/**
	 * paint reads actors[0..actorCount-1] without a range check, so actorCount must stay at or
	 * below 30.
	 */
	/**
	 * paint reads effects[0..effectCount-1], so effectCount must stay at or below 10. Null entries
	 * are skipped.
	 */
	public int animStep;
	public int[] colors;
	private byte bonusAttributeCount;
	/**
	 * When 1, every soft-key pair swaps corners: items drawn bottom-left in one mode are drawn
	 * bottom-right in the other.
	 */
	public static int keyMapMode;
	public int scrollOffset2;
	/**
	 * Set to 1 at the end of every paint, including states with no drawing.
	 */
	public int painted;
	private byte boxStyle;
	public boolean rainEnabled;
	public String[] segmentTexts;
	public int[] segmentStarts;
	public int[] segmentStartRows;
	public boolean isAnimating;
	public Image browserImage;
	public int wipeState;

	/**
	 * Draws the screen for currentScreen. Cases that share a layout branch on currentScreen inside.
	 * Anchor 17 is HCENTER|TOP, 36 is LEFT|BOTTOM, 40 is RIGHT|BOTTOM, and 0 behaves as TOP|LEFT.
	 */
	protected void paint(Graphics graphics) {
		// The font is set before any drawing so that lineHeight and charWidth, used for layout
		// below, match the glyphs actually drawn.
		graphics.setFont(font);
		switch (currentScreen) {
		case -127:
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xffffff);
			graphics.drawString("[\u66f4\u591a\u7cbe\u5f69", screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("\u5c3d\u5728\u661f\u6cb3\u5de5\u574a]", screenWidth >> 1, 30, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("\u7f51\u5740\uff1a", screenWidth >> 1, 55, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("wap.starworks.example", screenWidth >> 1, 80, Graphics.TOP | Graphics.HCENTER);
			// The two soft-key labels trade corners when keyMapMode is 1, so the confirm label
			// always sits over the key that confirms.
			graphics.drawString(keyMapMode != 1 ? "\u786e\u5b9a" : "\u8fd4\u56de", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString(keyMapMode == 1 ? "\u786e\u5b9a" : "\u8fd4\u56de", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case -38:
		case -37:
		case -36:
		case -35:
		case -32:
		case -31:
		case 87:
		case 88:
		case 90:
		case 91:
		case 99:
		case 100:
		case 110:
		case 111:
		case 113:
		case 115:
		case 119:
		case 122:
		case 123:
		case 124: {
			// Common shop frame: a panel with a header band and a footer band, each lineHeight + 2
			// tall. The header shows the gold total and the footer carries the scrolling hint.
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, false);
			graphics.setColor(4172363);
			graphics.drawLine(0, 0, screenWidth, 0);
			graphics.drawLine(0, 5 + lineHeight, screenWidth, 5 + lineHeight);
			graphics.drawLine(0, screenHeight - (3 + lineHeight), screenWidth, screenHeight - (3 + lineHeight));
			graphics.setColor(3243578);
			graphics.fillRect(0, 2, screenWidth, lineHeight + 2);
			graphics.fillRect(0, screenHeight - (2 + lineHeight), screenWidth, lineHeight + 2);
			graphics.setColor(0xffffff);
			graphics.drawString("\u60a8\u5f53\u524d\u62e5\u6709\u91d1\u5e01" + player.gold, screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
			int y = 32;
			if (currentScreen == 113 || currentScreen == 110 || currentScreen == 111 || currentScreen == 119
					|| currentScreen == 115 || currentScreen == 122 || currentScreen == -37) {
				int count;
				// A moves value of 10 pages the list five rows at a time. Any other value shows
				// that many rows on one page.
				if (moves == 10)
					count = 5;
				else
					count = moves;
				// A nonzero scrollRow selects the second page. Example: count 5, page 2, row 2
				// gives list position 7.
				for (byte row = 0; row < count; row++) {
					int item = row + (scrollRow == 0 ? 0 : 1) * count;
					graphics.drawImage(itemImages[item], 5, y + row * 20, 0);
					graphics.setColor(0xffffff);
					// shopItemIds holds 1-based item ids, so 0 must never appear there. Every name
					// must be at least shopNameLength chars long or substring throws. Price is
					// stat[6]*100 + animStep*2000, e.g. stat 5 with animStep 1 gives 2500.
					String s = itemNames[shopItemIds[item] - 1].substring(0, shopNameLength) + "("
							+ (itemStats[shopItemIds[item] - 1][6] * 100 + animStep * 2000) + ")";
					graphics.drawString(s, 25, y + row * 20, 0);
					// The selected row is redrawn over itself in the highlight colour. The pointer
					// bobs by frameTimer/3%3, giving offsets 0, 1, 2 that change every three
					// ticks.
					if (row == cursorPos) {
						graphics.setColor(16168747);
						graphics.drawString(s, 25, y + row * 20, 0);
						graphics.drawImage(pointerIcon, screenWidth - 40, y + row * 20 + frameTimer / 3 % 3, 0);
					}
				}
			} else if (currentScreen == 87 || currentScreen == 88 || currentScreen == 90 || currentScreen == 91
					|| currentScreen == 100 || currentScreen == 99 || currentScreen == -36) {
				// First page shows 5 rows, second page 4. Names come from a fixed block: indices
				// 25..29 on page one and 30..33 on page two. Images come from positions 0..4 and
				// 5..8.
				for (byte row = 0; row < (scrollRow == 0 ? 5 : 4); row++) {
					graphics.drawImage(itemImages[row + (scrollRow == 0 ? 0 : 5)], 5, y + row * 20, 0);
					graphics.setColor(0xffffff);
					String rowText = itemNames[row + 25 + (scrollRow == 0 ? 0 : 5)].substring(0, 4) + "("
							+ itemStats[row + 25 + (scrollRow == 0 ? 0 : 5)][6] * 100 + ")";
					graphics.drawString(rowText, 25, y + row * 20, 0);
					if (row == cursorPos) {
						graphics.setColor(16168747);
						graphics.drawString(rowText, 25, y + row * 20, 0);
						graphics.drawImage(pointerIcon, screenWidth - 40, y + row * 20 + frameTimer / 3 % 3, 0);
					}
				}
			} else if (currentScreen == 123 || currentScreen == 124 || currentScreen == -32 || currentScreen == -31
					|| currentScreen == -35 || currentScreen == -38) {
				// Five fixed skill rows. menuChoice marks the selected one and must stay in 0..4,
				// because it also indexes the description array below.
				for (byte row = 0; row < 5; row++) {
					graphics.drawImage(skillIcons[row], 5, y + row * 20, 0);
					graphics.setColor(12788735);
					graphics.drawString(skillNamesList[row], 25, y + row * 20, 0);
					if (row == menuChoice) {
						graphics.setColor(16168747);
						graphics.drawString(skillNamesList[row], 25, y + row * 20, 0);
						graphics.drawImage(pointerIcon, screenWidth - 40, y + row * 20 + frameTimer / 3 % 3, 0);
					}
				}
			}
			if (currentScreen == 123 || currentScreen == 124 || currentScreen == -32 || currentScreen == -31
					|| currentScreen == -35) {
				String[] descriptions = {
						"\uff08\u4ef7\u683c3000\uff09\u805a\u96c6\u795e\u86c7\u4e4b\u6240\u6709\u529b\u91cf\u4e8e\u4e00\u70b9\uff0c\u77ac\u95f4\u53d1\u51fa\uff0c\u7ed9\u654c\u4eba\u81f4\u547d\u4e00\u51fb\u3002",
						"\uff08\u4ef7\u683c6000\uff09\u9501\u5b9a\u67d0\u4e00\u654c\u4eba\uff0c\u8fdc\u8ddd\u79bb\u8ddf\u8e2a\u9b54\u6cd5\u3002\u767e\u53d1\u767e\u4e2d\u3002",
						"\uff08\u4ef7\u683c5000\uff09\u4f53\u5185\u5996\u529b\u5316\u4f5c\u4e03\u70b9\u5251\u5149\u56f4\u5728\u8eab\u8fb9\uff0c\u4f53\u5185\u5996\u6c14\u5316\u4f5c\u7f61\u6c14\u653b\u51fb\u4eba",
						"\uff08\u4ef7\u683c5000\uff09\u9b54\u5316\uff0c\u4e00\u79cd\u628a\u5996\u5143\u529b\u53d1\u6325\u77ed\u65f6\u95f4\u5185\u63d0\u5347\u5230\u6700\u9ad8\u5883\u754c\u7684\u529f\u6cd5",
						"\uff08\u4ef7\u683c6000\uff09\u4e00\u5251\u4e7e\u5764\u53d8\u8272\uff0c\u4e8c\u5251\u65e0\u4eba\u80fd\u62b5\u3002\u6b64\u5251\u4e00\u51fa\u7a7a\u95f4\u626d\u66f2\uff0c\u6cd5\u8eab\u6f2b\u5929\u3002" };
				graphics.setColor(16619776);
				// Marquee: moves 2 px left per frame until the whole string is past the left edge,
				// then restarts at the right edge. Example: charWidth 12 and 20 chars restart once
				// x reaches -240.
				graphics.drawString(descriptions[menuChoice], animProgress, screenHeight - lineHeight - 1, 0);
				if (animProgress > -charWidth * descriptions[menuChoice].length())
					animProgress -= 2;
				else
					animProgress = screenWidth;
			} else {
				// Default footer hint for item shops. It uses the same marquee rule as the skill
				// descriptions.
				String hint = "\u63095\u952e\u53ef\u8fdb\u5165\u8d2d\u4e70\u6216\u67e5\u770b\u83dc\u5355";
				graphics.setColor(16619776);
				graphics.drawString(hint, animProgress, screenHeight - lineHeight - 1, 0);
				if (animProgress > -charWidth * hint.length())
					animProgress -= 2;
				else
					animProgress = screenWidth;
			}
			// Popup menu box is 4 chars wide and 4 lines tall, centred. Example: width 240 with
			// charWidth 12 gives x = 96 and a box 48 wide.
			if (currentScreen == 88 || currentScreen == 119) {
				int x = (screenWidth - 4 * charWidth) / 2;
				y = (screenHeight - 4 * lineHeight) / 2;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				graphics.setColor(0xffffff);
				for (int option = 0; option < itemActions.length; option++)
					if (menuChoice == option)
						drawOutlinedText(graphics, itemActions[option], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + option * lineHeight, 0, 16619776);
					else
						drawOutlinedText(graphics, itemActions[option], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + option * lineHeight, 0, 0xffffff);
				graphics.drawImage(pointerIcon, screenWidth - x - 20,
						y + lineHeight / 2 + menuChoice * lineHeight + frameTimer / 3 % 3, 0);
				// Each overlay ends the case itself, so only one overlay is drawn per frame.
				break;
			} else if (currentScreen == 90 || currentScreen == 115) {
				int x = 10;
				y = 10;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				drawTextLines(graphics, x + 15, y + 8);
				break;
			} else if (currentScreen == 91 || currentScreen == 99 || currentScreen == 100 || currentScreen == 122
					|| currentScreen == 110 || currentScreen == 111 || currentScreen == -31 || currentScreen == -32
					|| currentScreen == 124 || currentScreen == -35) {
				// Result message box. messageWidth and messageHeight give its size, and the text is
				// picked from currentScreen with a default for the remaining states.
				drawPanel(graphics, screenWidth - messageWidth - 8 >> 1, screenHeight - 13 - messageHeight,
						messageWidth + 5, messageHeight + 6, false);
				graphics.setColor(0xffffff);
				String resultText = "\u91d1\u94b1\u4e0d\u8db3";
				if (currentScreen == -32)
					resultText = "\u672a\u5177\u5907\u524d\u4e00\u6280\u80fd";
				else if (currentScreen == -35)
					resultText = "\u5df2\u9886\u609f\u6b64\u6280\u80fd";
				else if (currentScreen == 99 || currentScreen == 110)
					resultText = "\u80cc\u5305\u5df2\u6ee1";
				else if (currentScreen == 91 || currentScreen == 122 || currentScreen == -31)
					resultText = "\u8d2d\u4e70\u6210\u529f";
				graphics.drawString(resultText, screenWidth >> 1, screenHeight - 10 - messageHeight + 4, Graphics.TOP | Graphics.HCENTER);
				break;
			} else if (currentScreen == -36 || currentScreen == -37 || currentScreen == -38) {
				drawPanel(graphics, 0, screenHeight - 60, screenWidth, 60, false);
				graphics.setColor(0xffffff);
				graphics.drawString("\u662f\u5426\u8d2d\u4e70\uff1f", screenWidth >> 1, screenHeight - 35, Graphics.TOP | Graphics.HCENTER);
				// Yes and no icons trade corners with keyMapMode, like the text labels above.
				graphics.drawImage(keyMapMode == 1 ? noIcon : yesIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(keyMapMode == 1 ? yesIcon : noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}
			break;
		}

		case -34:
		case 23:
		case 53:
		case 54:
		case 56:
		case 58:
		case 61:
			// The list panel starts at textTopY. The selected row uses colors[2] and the other
			// rows a fixed grey.
			drawPanel(graphics, 0, textTopY, screenWidth - 1, screenHeight - textTopY - 1, true);
			graphics.setColor(0xffffff);
			for (int line = 0; line < textLines.length; line++)
				drawOutlinedText(graphics, textLines[line], 3, textTopY + 2 + line * lineHeight, 0,
						menuChoice == line ? colors[2] : 14211288);
			// The clip is reset to the full screen before the pointer so that no clip left by
			// earlier drawing cuts it.
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(pointerIcon, 4 * charWidth + 3,
					textTopY + 2 + menuChoice * lineHeight + frameTimer / 3 % 3, 0);
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			if (keyMapMode == 1)
				graphics.drawImage(yesIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			else
				graphics.drawImage(yesIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			break;

		case -33:
		case -30:
		case -28:
		case -26:
		case 6:
		case 8:
		case 13:
		case 15:
		case 30:
		case 107:
		case 108: {
			// Layer order matters. Map first, then objects, effects with layer >= 0, actors, the
			// cursor arrow, effects with layer < 0, the scene, the HUD, then overlays. Later
			// layers cover earlier ones.
			redrawViewport();
			paintMap(graphics);
			paintObjects(graphics);
			for (int i = 0; i < effectCount; i++)
				if (effects[i] != null && effects[i].layer >= 0)
					effects[i].draw(graphics, cameraX, cameraY);

			// visible actors, sorted by their bottom edge
			int[] order = new int[actorCount];
			int[] depth = new int[actorCount];
			int visibleCount = 0;
			// Only actors that pass isVisible get a slot. visibleCount is the number of filled
			// entries in order and depth.
			for (int i = 0; i < depth.length; i++)
				if (isVisible(actors[i])) {
					depth[visibleCount] = actors[i].posY + actors[i].height;
					order[visibleCount] = i;
					visibleCount++;
				}

			// Exchange sort, ascending by bottom edge, so actors lower on screen are drawn later
			// and overlap those above. Equal depths are not swapped.
			for (int i = 0; i < visibleCount; i++) {
				for (int j = i + 1; j < visibleCount; j++)
					if (depth[i] > depth[j]) {
						int swap = depth[i];
						depth[i] = depth[j];
						depth[j] = swap;
						swap = order[i];
						order[i] = order[j];
						order[j] = swap;
					}
			}

			for (int i = 0; i < visibleCount; i++) {
				actors[order[i]].draw(graphics, cameraX, cameraY);
				if (actors[order[i]].type == 25) {
					graphics.setColor(16711680);
					graphics.setClip(0, 0, screenWidth, screenHeight);
				}
			}
			// The body runs only when i equals activeIndex, so at most one arrow is drawn.
			// Nothing is drawn when activeIndex is 0, out of range, or hidden.
			for (int i = 1; i < actorCount; i++) {
				if (i != activeIndex || actors[activeIndex].hidden)
					continue;
				// Frame ids sit at even positions of each sequences row, hence step << 1.
				// The arrow is drawn 14 px above the actor.
				arrowSprite.draw(graphics, arrowImage, actors[activeIndex].posX + cameraX,
						actors[activeIndex].posY + cameraY - 14,
						arrowSprite.sequences[arrowSprite.index][arrowSprite.step << 1], 1);
				// The arrow's animation advances once per frame, after it is drawn.
				advanceSequence(arrowSprite);
			}
			// 三昧真火 (flameStage 1): the flame frames play at the hero, one a frame; after the last,
			// flameStage 2 lets run() send the flame at the locked target.
			if (flameStage == 1) {
				graphics.drawImage(flameImages[flameFrame], player.posX + cameraX, player.posY + cameraY, 0);
				if (++flameFrame == flameImages.length) {
					flameFrame = 0;
					flameStage = 2;
				}
			}

			// Effects with a negative layer are drawn last of the world layers, on top of the
			// actors.
			for (int i = 0; i < effectCount; i++) {
				if (effects[i] != null && effects[i].layer < 0)
					effects[i].draw(graphics, cameraX, cameraY);
			}

			drawScene(graphics);
			paintHud(graphics);
			// Banner timeline over 100 frames. For the first 50 it rises until its top reaches
			// screenHeight - 27. Afterwards it slides back down until it is past the bottom edge.
			if (animProgress < 100) {
				animProgress++;
				if (animProgress < 50) {
					if (frameTimer % 2 == 0)
						boxSpeed++;
					if (actorTotal > screenHeight - 27)
						actorTotal -= boxSpeed;
					else
						boxSpeed = 0;
				} else {
					if (frameTimer % 2 == 0)
						boxSpeed++;
					if (actorTotal < screenHeight)
						actorTotal += boxSpeed;
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(11048072);
				graphics.drawRect(-1, actorTotal, screenWidth + 1, screenHeight - actorTotal - 2);
				// The text is centred by assuming every char is charWidth wide.
				drawOutlinedText(graphics, bannerText, screenWidth - bannerText.length() * charWidth >> 1,
						actorTotal + 5, 0, colors[2]);
			}
			if (rainEnabled) {
				drawRain(graphics);
			}
			// Timed notice over the map. messageTimer counts down one per frame. Afterwards
			// setStateTimer(3) runs and the state returns to the one saved in returnScreen.
			if (currentScreen == -28) {
				if (messageTimer > 0) {
					messageTimer--;
					graphics.setClip(0, 0, screenWidth, screenHeight);
					// Text shorter than charsPerLine chars fits on one line. Longer text is cut at
					// charsPerLine, and the whole remainder goes on a second line with no further
					// wrapping.
					if (messageText.length() < charsPerLine) {
						drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth, lineHeight + 10, false);
						graphics.setColor(colors[messageColor]);
						graphics.drawString(messageText, screenWidth >> 1, (screenHeight - lineHeight >> 1) + 4, Graphics.TOP | Graphics.HCENTER);
					} else {
						drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth, 2 * lineHeight + 10,
								false);
						graphics.setColor(colors[messageColor]);
						graphics.drawString(messageText.substring(0, charsPerLine), screenWidth >> 1,
								(screenHeight - lineHeight >> 1) + 4, Graphics.TOP | Graphics.HCENTER);
						graphics.drawString(messageText.substring(charsPerLine, messageText.length()), screenWidth >> 1,
								(screenHeight - lineHeight >> 1) + 4 + lineHeight, Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					messageTimer = 0;
					setStateTimer(3);
					currentScreen = returnScreen;
				}
				// This break, like those for -33, 8 and 13 below, skips the actor updates at the
				// end of the case, so actors freeze while these overlays show.
				break;
			}
			// Quest briefing: black bars 40 px tall top and bottom, with a 200 px panel starting
			// at y = 50.
			if (currentScreen == -33) {
				graphics.setClip(0, 0, screenWidth, screenHeight);
				int panelX = 10;
				int panelY = 50;
				int panelHeight = 200;
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, panelY - 10);
				graphics.fillRect(0, screenHeight - (panelY - 10), screenWidth, panelY - 10);
				graphics.setColor(0xffffff);
				graphics.drawString("\u63095\u952e\u8df3\u8fc7", screenWidth >> 1, screenHeight - lineHeight - 2, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("\u6309\u4e0a\u4e0b\u952e\u7ffb\u9605", screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
				drawPanel(graphics, panelX, panelY, screenWidth - 2 * panelX, panelHeight, true);
				graphics.setColor(4409144);
				graphics.fillRect(panelX + 5, panelY + 5, screenWidth - 2 * panelX - 10, lineHeight + 5);
				drawOutlinedText(graphics, "\u4efb\u52a1\u7b80\u62a5", screenWidth - 4 * charWidth >> 1, panelY + 7, 0,
						6728447);
				// The clip keeps the scrolling goal and reward text below the title row.
				graphics.setClip(panelX, panelY + 7 + lineHeight, screenWidth, panelHeight - (panelY + 7 + lineHeight));
				drawOutlinedText(graphics, "\u76ee\u7684\uff1a", panelX + 7, textTopY, 0, 6728447);
				graphics.setColor(0xffffff);
				for (int line = 0; line < hintLines.length; line++) {
					graphics.drawString(hintLines[line], panelX + 7, textTopY + (line + 1) * lineHeight, 0);
				}
				drawOutlinedText(graphics, "\u5956\u52b1\uff1a", panelX + 7,
						textTopY + (hintLines.length + 1) * lineHeight, 0, 6728447);
				graphics.setColor(0xffffff);
				graphics.drawString("\u91d1\u5e01" + questRewardGold, panelX + 7,
						textTopY + (hintLines.length + 2) * lineHeight, 0);
				graphics.drawString("\u7ecf\u9a8c" + questRewardExp, panelX + 7,
						textTopY + (hintLines.length + 3) * lineHeight, 0);
				if (rewardItem > 0)
					graphics.drawString(itemNames[rewardItem - 1], panelX + 7,
							textTopY + (hintLines.length + 4) * lineHeight, 0);
				// Holding up or down scrolls the briefing 5 px per frame by moving textTopY.
				if (downHeld)
					textTopY -= 5;
				else if (upHeld)
					textTopY += 5;
				break;
			}
			// Dialogue box over the map. Text is shown two wrapped lines per page, and pageIndex
			// selects the pair.
			if (currentScreen == 8) {
				int textX = 5;
				if (isAnimating) {
					int frameW = 16;
					int frameH = 16;
					int frameX = actors[playerIndex].screenX;
					int frameY = actors[playerIndex].screenY - 16;
					// A 16x16 clip picks one animation cell from browserImage. Each cell lasts 3
					// frames, for 6 columns over 18 frames. spriteRow picks the row. Example:
					// animStep 7 shows the third column (x offset -32).
					graphics.setClip(frameX, frameY, frameW, frameH);
					// animStep keeps counting after 18, but nothing more is drawn.
					animStep++;
					if (animStep < 3)
						graphics.drawImage(browserImage, frameX, frameY - frameH * spriteRow, 0);
					else if (animStep < 6)
						graphics.drawImage(browserImage, frameX - frameW, frameY - frameH * spriteRow, 0);
					else if (animStep < 9)
						graphics.drawImage(browserImage, frameX - frameW * 2, frameY - frameH * spriteRow, 0);
					else if (animStep < 12)
						graphics.drawImage(browserImage, frameX - frameW * 3, frameY - frameH * spriteRow, 0);
					else if (animStep < 15)
						graphics.drawImage(browserImage, frameX - frameW * 4, frameY - frameH * spriteRow, 0);
					else if (animStep < 18)
						graphics.drawImage(browserImage, frameX - frameW * 5, frameY - frameH * spriteRow, 0);
				}

				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawTitledPanel(graphics, 0, screenHeight - 2 * lineHeight - 15, screenWidth - 1,
						15 + 2 * lineHeight, boxStyle);
				graphics.setColor(0);
				// With fewer than two lines, the single line is placed on the upper text row, at
				// screenHeight - 8 - 2*lineHeight.
				if (textLines.length < 2) {
					for (int line = 0; line < textLines.length; line++) {
						drawOutlinedText(graphics, textLines[line], textX, screenHeight - 8 + (line - 2) * lineHeight, 0,
								14269306);
						// segmentTexts are redrawn in another colour over their place in the wrapped
						// text. segmentStarts is the char offset into the whole text, segmentStartRows the line it
						// falls on, and charsPerLine the chars per line. Example: charsPerLine 10 and segmentStarts
						// 23 give line 2, column 3.
						if (segmentBreaks != null) {
							drawOutlinedText(graphics, segmentTexts[0], textX + (segmentStarts[0] - segmentStartRows[0] * charsPerLine) * charWidth,
									screenHeight - 2 * lineHeight - 8, 0, 389595);
							if (segmentBreaks.length > 1)
								drawOutlinedText(graphics, segmentTexts[1],
										textX + (segmentStarts[1] - segmentStartRows[1] * charsPerLine) * charWidth,
										screenHeight - 2 * lineHeight - 8, 0, 389595);
						}
					}
				} else if (pageIndex == textLines.length >> 1) {
					if (textLines.length % 2 == 0) {
						drawOutlinedText(graphics, textLines[pageIndex * 2], textX, screenHeight - 2 * lineHeight - 8, 0,
								14269306);
						drawOutlinedText(graphics, textLines[pageIndex * 2 + 1], textX, screenHeight - lineHeight - 8, 0,
								14269306);
					} else {
						drawOutlinedText(graphics, textLines[pageIndex * 2], textX, screenHeight - 2 * lineHeight - 8, 0,
								14269306);
						if (segmentBreaks != null) {
							// segmentBreaks 0 means the label fits on its line. segmentBreaks 2 means it
							// continues past the page's last line, so its tail starts the next
							// page's top row.
							if (segmentBreaks[0] == 0 && segmentStartRows[0] / 2 == pageIndex) {
								drawOutlinedText(graphics, segmentTexts[0],
										textX + (segmentStarts[0] - segmentStartRows[0] * charsPerLine) * charWidth,
										screenHeight - 2 * lineHeight - 8, 0, 389595);
							} else if (segmentBreaks[0] == 2 && segmentStartRows[0] / 2 + 1 == pageIndex) {
								// The tail starts at char charsPerLine - column of the label and is
								// drawn from the left margin.
								drawOutlinedText(graphics,
										segmentTexts[0].substring(charsPerLine - (segmentStarts[0] - segmentStartRows[0] * charsPerLine)), textX,
										screenHeight - 2 * lineHeight - 8, 0, 389595);
							}
							if (segmentBreaks.length > 1) {
								if (segmentBreaks[1] == 0 && segmentStartRows[1] / 2 == pageIndex) {
									drawOutlinedText(graphics, segmentTexts[1],
											textX + (segmentStarts[1] - segmentStartRows[1] * charsPerLine) * charWidth,
											screenHeight - 2 * lineHeight - 8, 0, 389595);
								} else if (segmentBreaks[1] == 2 && segmentStartRows[1] / 2 + 1 == pageIndex) {
									drawOutlinedText(graphics,
											segmentTexts[1].substring(charsPerLine - (segmentStarts[1] - segmentStartRows[1] * charsPerLine)), textX,
											screenHeight - 2 * lineHeight - 8, 0, 389595);
								}
							}
						}
					}
				} else {
					// Full page. Line segmentStartRows/2 of the page pair decides the page, and segmentStartRows%2
					// picks the top or bottom row. Example: line 3 is on page 1, bottom row.
					drawOutlinedText(graphics, textLines[pageIndex * 2], textX, screenHeight - 2 * lineHeight - 8, 0,
							14269306);
					drawOutlinedText(graphics, textLines[pageIndex * 2 + 1], textX, screenHeight - lineHeight - 8, 0,
							14269306);
					if (segmentBreaks != null) {
						if (segmentStartRows[0] / 2 == pageIndex) {
							if (segmentBreaks[0] == 0) {
								if (segmentStartRows[0] % 2 == 0) {
									drawOutlinedText(graphics, segmentTexts[0],
											textX + (segmentStarts[0] - segmentStartRows[0] * charsPerLine) * charWidth,
											screenHeight - 2 * lineHeight - 8, 0, 389595);
								} else {
									drawOutlinedText(graphics, segmentTexts[0],
											textX + (segmentStarts[0] - segmentStartRows[0] * charsPerLine) * charWidth,
											screenHeight - lineHeight - 8, 0, 389595);
								}
							} else if (segmentBreaks[0] == 1) {
								// segmentBreaks 1: the label breaks inside this page. Its head ends the
								// top row and its tail starts the bottom row.
								drawOutlinedText(graphics,
										segmentTexts[0].substring(0, charsPerLine - (segmentStarts[0] - segmentStartRows[0] * charsPerLine)),
										textX + (segmentStarts[0] - segmentStartRows[0] * charsPerLine) * charWidth,
										screenHeight - 2 * lineHeight - 8, 0, 389595);
								drawOutlinedText(graphics,
										segmentTexts[0].substring(charsPerLine - (segmentStarts[0] - segmentStartRows[0] * charsPerLine)), textX,
										screenHeight - lineHeight - 8, 0, 389595);
							} else if (segmentBreaks[0] == 2) {
								// segmentBreaks 2 on a full page: the head ends the bottom row, and the
								// tail is drawn on the next page by the branch below.
								drawOutlinedText(graphics,
										segmentTexts[0].substring(0, charsPerLine - (segmentStarts[0] - segmentStartRows[0] * charsPerLine)),
										textX + (segmentStarts[0] - segmentStartRows[0] * charsPerLine) * charWidth,
										screenHeight - lineHeight - 8, 0, 389595);
							}
						} else if (segmentStartRows[0] / 2 + 1 == pageIndex && segmentBreaks[0] == 2) {
							drawOutlinedText(graphics,
									segmentTexts[0].substring(charsPerLine - (segmentStarts[0] - segmentStartRows[0] * charsPerLine)), textX,
									screenHeight - 2 * lineHeight - 8, 0, 389595);
						}
						if (segmentBreaks.length > 1) {
							if (segmentStartRows[1] / 2 == pageIndex) {
								if (segmentBreaks[1] == 0) {
									if (segmentStartRows[1] % 2 == 0) {
										drawOutlinedText(graphics, segmentTexts[1],
												textX + (segmentStarts[1] - segmentStartRows[1] * charsPerLine) * charWidth,
												screenHeight - 2 * lineHeight - 8, 0, 389595);
									} else {
										drawOutlinedText(graphics, segmentTexts[1],
												textX + (segmentStarts[1] - segmentStartRows[1] * charsPerLine) * charWidth,
												screenHeight - lineHeight - 8, 0, 389595);
									}
								} else if (segmentBreaks[1] == 1) {
									drawOutlinedText(graphics,
											segmentTexts[1].substring(0, charsPerLine - (segmentStarts[1] - segmentStartRows[1] * charsPerLine)),
											textX + (segmentStarts[1] - segmentStartRows[1] * charsPerLine) * charWidth,
											screenHeight - 2 * lineHeight - 8, 0, 389595);
									drawOutlinedText(graphics,
											segmentTexts[1].substring(charsPerLine - (segmentStarts[1] - segmentStartRows[1] * charsPerLine)), textX,
											screenHeight - lineHeight - 8, 0, 389595);
								} else if (segmentBreaks[1] == 2) {
									drawOutlinedText(graphics,
											segmentTexts[1].substring(0, charsPerLine - (segmentStarts[1] - segmentStartRows[1] * charsPerLine)),
											textX + (segmentStarts[1] - segmentStartRows[1] * charsPerLine) * charWidth,
											screenHeight - lineHeight - 8, 0, 389595);
								}
							} else if (segmentStartRows[1] / 2 + 1 == pageIndex && segmentBreaks[1] == 2) {
								drawOutlinedText(graphics,
										segmentTexts[1].substring(charsPerLine - (segmentStarts[1] - segmentStartRows[1] * charsPerLine)), textX,
										screenHeight - 2 * lineHeight - 8, 0, 389595);
							}
						}
					}
				}
				// On the first page, the prefix up to and including the first full-width colon is
				// redrawn in another colour. Without a colon, indexOf gives -1 and the prefix is
				// empty.
				if (pageIndex == 0)
					drawOutlinedText(graphics, textLines[0].substring(0, textLines[0].indexOf("\uff1a") + 1), textX,
							screenHeight - 2 * lineHeight - 8, 0, 16690178);
				break;
			}
			// frameTimer drives this sequence. Bars grow 1 px per frame up to 50 px, but this code
			// only advances frameTimer while it is below 50.
			if (currentScreen == 13) {
				if (frameTimer < 50) {
					frameTimer++;
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, frameTimer);
					graphics.fillRect(0, screenHeight - frameTimer, screenWidth, frameTimer);
					break;
				}
				// From 50 to 89 the bars stay at full height with one centred line.
				if (frameTimer < 90) {
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, 50);
					graphics.fillRect(0, screenHeight - 50, screenWidth, 50);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(0xffffff);
					graphics.drawString("\u6211\u672c\u662f\u86c7\u5996...", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
					break;
				}
				// From 90 to 119 the prompt text is wrapped once and the state switches to 112,
				// the scrolling yes/no text screen.
				if (frameTimer < 120) {
					textLines = wrapText(
							"\u7acb\u5373\u539f\u5730\u590d\u6d3b\uff0c\u751f\u547d\u9b54\u6cd5\u5168\u90e8\u6062\u590d\u3002\u5e76\u8d60\u9001\u91d1\u5e012000\u3002\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
							screenWidth - 10, font, '\n');
					textY = 10;
					currentScreen = 112;
				}
				break;
			}
			// Actors advance only in map states that did not break out above.
			for (int j = 0; j < actorCount; j++)
				actors[j].update();
			break;
		}

		case -29:
			// Same timed notice as state -28, but on a black full screen instead of over the map.
			if (messageTimer > 0) {
				messageTimer--;
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (messageText.length() < charsPerLine) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.setColor(colors[messageColor]);
					graphics.drawString(messageText, screenWidth >> 1, (screenHeight - lineHeight >> 1) + 4, Graphics.TOP | Graphics.HCENTER);
				} else {
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.setColor(colors[messageColor]);
					graphics.drawString(messageText.substring(0, charsPerLine), screenWidth >> 1,
							(screenHeight - lineHeight >> 1) + 4, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString(messageText.substring(charsPerLine, messageText.length()), screenWidth >> 1,
							(screenHeight - lineHeight >> 1) + 4 + lineHeight, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				messageTimer = 0;
				setStateTimer(3);
				currentScreen = returnScreen;
			}
			break;

		case -27:
			// Story text scrolls up 1 px per frame. chapterScene selects the layout and what follows
			// once the text has passed.
			if (chapterScene == 0) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// The panel starts below the two stacked header images, whose heights sum to the
				// text area's top edge.
				drawPanel(graphics, 0, headerImages[0].getHeight() + headerImages[1].getHeight(), screenWidth,
						screenHeight - (headerImages[0].getHeight() + headerImages[1].getHeight()), true);
				graphics.setColor(0);
				graphics.fillRect(5, headerImages[0].getHeight() + headerImages[1].getHeight() + 5, screenWidth - 9,
						screenHeight - (headerImages[0].getHeight() + headerImages[1].getHeight()) - 9);
				graphics.drawImage(headerImages[0], 0, 0, 0);
				dialog.draw(graphics, headerImages[1], true, "0.5", 0, 0, headerImages[1].getWidth(),
						headerImages[1].getHeight(), screenWidth >> 1, headerImages[0].getHeight(), 17);
				graphics.setColor(0xffffff);
				graphics.setClip(0, headerImages[0].getHeight() + headerImages[1].getHeight() + 7, screenWidth,
						screenHeight - (headerImages[0].getHeight() + headerImages[1].getHeight()) - 12);
				for (int line = 0; line < textLines.length; line++)
					graphics.drawString(textLines[line], screenWidth >> 1, line * lineHeight + textY, Graphics.TOP | Graphics.HCENTER);
				textY--;
				// Ends when the last line's bottom passes the images' bottom edge. Example: images
				// 100 tall and 10 lines of 15 px end once textY < -50.
				if (textLines.length * lineHeight + textY < headerImages[0].getHeight() + headerImages[1].getHeight()) {
					// The images and dialog are released before initGame. Nothing after this point
					// in the frame reads them.
					dialog = null;
					headerImages = null;
					initGame((byte) 0);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (keyMapMode == 1)
					graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				else
					graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (chapterScene == 1) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
				graphics.setColor(0);
				graphics.fillRect(5, 5, screenWidth - 9, screenHeight - 9);
				graphics.setColor(0xffffff);
				graphics.setClip(5, 35, screenWidth - 9, screenHeight - 9 - 35);
				for (int line = 0; line < textLines.length; line++)
					graphics.drawString(textLines[line], screenWidth >> 1, line * lineHeight + textY, Graphics.TOP | Graphics.HCENTER);
				textY--;
				// Ends once the last line's bottom has passed y = 0, i.e. textY <
				// -textLines.length*lineHeight.
				if (textLines.length * lineHeight + textY < 0) {
					setStateTimer(3);
					loadScript(currentPak, "/gm1.s");
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (keyMapMode == 1)
					graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				else
					graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (chapterScene == 2) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// top centres the two stacked images vertically. The text scrolls in the space
				// below them.
				int top = (screenHeight - (headerImages[1].getHeight() + headerImages[0].getHeight())) / 2;
				graphics.drawImage(headerImages[0], 0, top, 0);
				dialog.draw(graphics, headerImages[1], true, "0.5", 0, 0, headerImages[1].getWidth(),
						headerImages[1].getHeight(), screenWidth >> 1, top + headerImages[0].getHeight(), 17);
				graphics.setColor(0xffffff);
				graphics.setClip(0, top + headerImages[1].getHeight() + headerImages[0].getHeight() + 1, screenWidth,
						screenHeight);
				for (int line = 0; line < textLines.length; line++)
					graphics.drawString(textLines[line], screenWidth >> 1, line * lineHeight + textY, Graphics.TOP | Graphics.HCENTER);
				textY--;
				// Hands over to chapter 3 once the text bottom rises above the space left under
				// the images.
				if (textLines.length * lineHeight + textY < screenHeight
						- (headerImages[1].getHeight() + headerImages[0].getHeight()) - top)
					setChapter(3);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (keyMapMode == 1)
					graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				else
					graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (chapterScene == 3) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
				graphics.setColor(0);
				graphics.fillRect(5, 5, screenWidth - 9, screenHeight - 9);
				graphics.setColor(0xffffff);
				graphics.setClip(5, 35, screenWidth - 9, screenHeight - 9 - 35);
				for (int line = 0; line < textLines.length; line++)
					graphics.drawString(textLines[line], screenWidth >> 1, line * lineHeight + textY, Graphics.TOP | Graphics.HCENTER);
				textY--;
				if (textLines.length * lineHeight + textY < 0) {
					dialog = null;
					headerImages = null;
					setStateTimer(3);
					initGame((byte) 2);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (keyMapMode == 1)
					graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				else
					graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (chapterScene == 4) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
				graphics.setColor(0);
				graphics.fillRect(5, 5, screenWidth - 9, screenHeight - 9);
				graphics.setColor(0xffffff);
				graphics.setClip(5, 35, screenWidth - 9, screenHeight - 9 - 35);
				for (int line = 0; line < textLines.length; line++)
					graphics.drawString(textLines[line], screenWidth >> 1, line * lineHeight + textY, Graphics.TOP | Graphics.HCENTER);
				textY--;
				// The last chapter goes back through reset(true) and loadMenu once its text has
				// passed.
				if (textLines.length * lineHeight + textY < 0) {
					reset(true);
					loadMenu();
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (keyMapMode == 1)
					graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				else
					graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}
			break;

		case -25:
		case -24:
		case -23:
		case -22:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 81: {
			// Combine screen: two input slots plus a row of four visible inventory slots 18 px
			// apart, centred over 72 px.
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
			drawPanel(graphics, 40, 5, screenWidth - 80, 25, false);
			drawOutlinedText(graphics, "\u7269\u54c1\u5408\u6210", screenWidth - 4 * charWidth >> 1, 7, 0, 16168747);
			int x = 17;
			int y = 40;
			int[] slotX = { x + 20 + 32, x + 106 + 32, screenWidth - 72 >> 1, (screenWidth - 72 >> 1) + 18,
					(screenWidth - 72 >> 1) + 36, (screenWidth - 72 >> 1) + 54 };
			int[] slotY = { y + 20, y + 20, screenHeight - 22, screenHeight - 22, screenHeight - 22,
					screenHeight - 22 };
			drawPanel(graphics, x, y, screenWidth - 2 * x, 131, false);
			// The combine prompt and soft-key label appear only when both input slots hold an
			// item.
			if (pieceTypes[0] > 0 && pieceTypes[1] > 0) {
				graphics.setColor(16168747);
				graphics.drawString("\u8bf7\u6309\u5de6\u8f6f\u952e", screenWidth >> 1, slotX[0] + 45, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString("\u8fdb\u884c\u5408\u6210", screenWidth >> 1, slotX[0] + 45 + lineHeight, Graphics.TOP | Graphics.HCENTER);
				drawLabel(graphics, "\u5408\u6210", keyMapMode != 1);
			}
			for (byte slot = 0; slot < slotX.length; slot++) {
				drawSlotFrame(graphics, slotX[slot], slotY[slot]);
				// Values below 1 mean empty. Slots 0..1 read pieceTypes, and slots 2..5 read
				// visibleBagRow[slot - 2], which holds the four visible entries.
				if (slot < 2 && pieceTypes[slot] >= 1 || slot >= 2 && visibleBagRow[slot - 2] >= 1) {
					byte item;
					if (slot < 2 && pieceTypes[slot] >= 1)
						item = pieceTypes[slot];
					else
						item = visibleBagRow[slot - 2];
					graphics.drawImage(itemImages[item], slotX[slot] + 1, slotY[slot] + 1, 0);
				}
			}

			// cursorPos below 2 points at an input slot. Otherwise cellIndex - scrollRow gives
			// the visible position. Example: cellIndex 7 with scrollRow 5 is slot 4.
			for (byte slot = 0; slot < slotX.length; slot++)
				if (cursorPos < 2 && slot == cursorPos || cursorPos >= 2 && slot == 2 + (cellIndex - scrollRow)) {
					if (currentScreen == 81)
						graphics.drawImage(pointerIcon, slotX[slot] + 10, slotY[slot] + frameTimer / 3 % 3, 0);
					// bonusAttributeCount 1..4 picks the name colour. Any other value leaves it white.
					if (cursorPos >= 2 && visibleBagRow[slot - 2] > 0) {
						int color = 0xffffff;
						if (bonusAttributeCount == 1)
							color = colors[2];
						else if (bonusAttributeCount == 2)
							color = 15267336;
						else if (bonusAttributeCount == 3)
							color = 5245424;
						else if (bonusAttributeCount == 4)
							color = 11143414;
						drawOutlinedText(graphics, itemNames[visibleBagRow[slot - 2] - 1],
								screenWidth - 4 * charWidth >> 1, screenHeight - 2 * lineHeight - 7, 0, color);
					}
				}
			// The arrows appear only when more items lie to that side: cellIndex above 0 for left,
			// below cellCount - 1 for right.
			if (currentScreen == 81) {
				if (cellIndex > 0)
					drawAnimatedIcon(graphics, slotX[2] - 25, slotY[5] + 4, 0, 0);
				if (cellIndex < cellCount - 1)
					drawAnimatedIcon(graphics, slotX[5] + 30, slotY[5] + 4, 0, 1);
			}
			// States -24 and -22 overlay the popup menu. -23 and -25 overlay a text panel.
			if (currentScreen == -24 || currentScreen == -22 || currentScreen == -24) {
				x = (screenWidth - 4 * charWidth) / 2;
				y = (screenHeight - 4 * lineHeight) / 2;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				graphics.setColor(0xffffff);
				for (int option = 0; option < itemActions.length; option++)
					if (menuChoice == option)
						drawOutlinedText(graphics, itemActions[option], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + option * lineHeight, 0, 16619776);
					else
						drawOutlinedText(graphics, itemActions[option], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + option * lineHeight, 0, 0xffffff);
				graphics.drawImage(pointerIcon, screenWidth - x - 20,
						y + lineHeight / 2 + menuChoice * lineHeight + frameTimer / 3 % 3, 0);
			} else if (currentScreen == -23 || currentScreen == -25) {
				x = 30;
				y = 30;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				drawTextLines(graphics, x + 15, 38);
			}
			// Result notices for states 31..37 show while messageTimer > 0, dropping by one per
			// frame. The state does not change here when it runs out.
			if ((currentScreen == 35 || currentScreen == 37 || currentScreen == 32 || currentScreen == 36 || currentScreen == 33
					|| currentScreen == 34 || currentScreen == 31) && messageTimer > 0) {
				messageTimer--;
				drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth, lineHeight + 10, false);
				graphics.setColor(colors[messageColor]);
				drawOutlinedText(graphics, messageText, screenWidth - messageText.length() * charWidth >> 1,
						(screenHeight - lineHeight >> 1) + 4, 0, colors[messageColor]);
			}
			// Only the back icon is drawn. Its corner follows keyMapMode.
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		case -21:
		case -20:
		case -19:
		case -18:
		case -17:
		case -16:
		case -14:
		case -13:
		case 18:
		case 19:
		case 57:
		case 67:
		case 69:
		case 70:
		case 71:
		case 72:
		case 73: {
			int slotSize = 18;
			int x = 30;
			int y = 60;
			int colGap = 7;
			int rowGap = 5;
			// 4x4 grid of 18 px cells with 7 px column gaps and 5 px row gaps, centred. Example:
			// width 240 gives gridX = (240 - 72 - 21) >> 1 = 73.
			int gridX = screenWidth - 4 * slotSize - 3 * colGap >> 1;
			int gridY = y + 9;
			int[] slotX = new int[16];
			int[] slotY = new int[16];
			for (int row = 0; row < 4; row++) {
				for (int col = 0; col < 4; col++) {
					// Row-major: cell index = row*4 + column.
					slotX[row * 4 + col] = gridX + col * (slotSize + colGap);
					slotY[row * 4 + col] = gridY + row * (slotSize + rowGap);
				}
			}
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
			// Backpack states show the tab bar. The bank and sell states show a titled panel
			// instead, whose title is 4 chars wide instead of 2.
			if (currentScreen == 19 || currentScreen == -13 || currentScreen == -14)
				drawTabBar(graphics, 2);
			else {
				drawPanel(graphics, 40, 5, screenWidth - 80, 25, false);
				int titleChars = 2;
				String panelTitle = "\u80cc\u5305";
				if (currentScreen == 57 || currentScreen == 71 || currentScreen == 70 || currentScreen == -16
						|| currentScreen == -17) {
					panelTitle = "\u5b58\u5165\u94f6\u884c";
					titleChars = 4;
				} else if (currentScreen == 69 || currentScreen == 72 || currentScreen == 73 || currentScreen == -18
						|| currentScreen == -19) {
					panelTitle = "\u94f6\u884c\u652f\u53d6";
					titleChars = 4;
				} else if (currentScreen == 67 || currentScreen == -20 || currentScreen == -21 || currentScreen == 18) {
					panelTitle = "\u51fa\u552e\u7269\u54c1";
					titleChars = 4;
				}
				drawOutlinedText(graphics, panelTitle, screenWidth - titleChars * charWidth >> 1, 7, 0, 16168747);
			}

			drawPanel(graphics, x, y, screenWidth - 2 * x, y + 50, true);
			// The label and amount are centred as one string, using length - 1 chars. The amount
			// starts 3 chars after the label.
			int goldX = screenWidth - charWidth * (("\u91d1\u5e01:" + player.gold).length() - 1) >> 1;
			drawOutlinedText(graphics, "\u91d1\u5e01:", goldX, 17 + lineHeight, 0, 16168747);
			drawOutlinedText(graphics, "" + player.gold, 3 * charWidth + goldX, 17 + lineHeight, 0, colors[2]);
			graphics.drawImage(coinIcon, screenWidth / 2 - 16, 2 * y + 50 + 5, 0);
			drawOutlinedText(graphics, "" + potionCounts[0], screenWidth / 2 + 2, 2 * y + 50 + 5, 0, colors[2]);

			for (int slot = 0; slot < 16; slot++) {
				drawSlotFrame(graphics, slotX[slot], slotY[slot]);
				// visibleGrid holds the 16 visible cells. An entry of 0 or less is empty. Image
				// index is the item id, name index is id - 1.
				if (visibleGrid[slot] > 0) {
					byte item = visibleGrid[slot];
					graphics.drawImage(itemImages[item], slotX[slot] + 1, slotY[slot] + 1, 0);
				}
				// scrollRow counts hidden rows, so cellIndex - scrollRow*4 gives the
				// visible cell. Example: cellIndex 21 with scrollRow 4 is cell 5 (row 1,
				// column 1).
				if (cellIndex - scrollRow * 4 == slot) {
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(pointerIcon, slotX[slot] + 10, slotY[slot] + frameTimer / 3 % 3, 0);
					if (visibleGrid[slot] > 0) {
						int color = 0xffffff;
						if (bonusAttributeCount == 1)
							color = colors[2];
						else if (bonusAttributeCount == 2)
							color = 15267336;
						else if (bonusAttributeCount == 3)
							color = 5245424;
						else if (bonusAttributeCount == 4)
							color = 11143414;
						drawOutlinedText(graphics, itemNames[visibleGrid[slot] - 1],
								screenWidth - itemNames[visibleGrid[slot] - 1].length() * charWidth >> 1,
								screenHeight - 2 * lineHeight, 0, color);
					}
				}
			}

			if (currentScreen == 19 || currentScreen == 57 || currentScreen == 69 || currentScreen == 67) {
				// The up arrow shows once the cursor is past the first row (cellIndex > 3). The
				// down arrow shows while cellIndex < 32.
				if (cellIndex > 3)
					drawAnimatedIcon(graphics, slotX[3] + 54, slotY[0] + 4, 0, 2);
				if (cellIndex < 32)
					drawAnimatedIcon(graphics, slotX[3] + 54, slotY[15] + 4, 0, 3);
			}
			// Popup menu for these states. The next branch covers text panels, the last one result
			// notices.
			if (currentScreen == -13 || currentScreen == -16 || currentScreen == -18 || currentScreen == -20) {
				x = (screenWidth - 4 * charWidth) / 2;
				y = (screenHeight - 4 * lineHeight) / 2;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				graphics.setColor(0xffffff);
				for (int option = 0; option < itemActions.length; option++)
					if (menuChoice == option)
						drawOutlinedText(graphics, itemActions[option], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + option * lineHeight, 0, 16619776);
					else
						drawOutlinedText(graphics, itemActions[option], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + option * lineHeight, 0, 0xffffff);
				graphics.drawImage(pointerIcon, screenWidth - x - 20,
						y + lineHeight / 2 + menuChoice * lineHeight + frameTimer / 3 % 3, 0);
			} else if (currentScreen == -21 || currentScreen == -19 || currentScreen == -17 || currentScreen == -14) {
				x = 30;
				y = 30;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				drawTextLines(graphics, x + 15, 38);
			} else if (currentScreen == 18 || currentScreen == 71 || currentScreen == 72 || currentScreen == 70
					|| currentScreen == 73) {
				drawPanel(graphics, screenWidth - messageWidth - 10 >> 1, screenHeight - messageHeight, messageWidth + 7,
						messageHeight, false);
				graphics.setColor(0xffffff);
				String resultText = "\u4ea4\u6613\u6210\u529f";
				if (currentScreen == 71)
					resultText = "\u5b58\u50a8\u6210\u529f";
				else if (currentScreen == 70)
					resultText = "\u94f6\u884c\u7a7a\u95f4\u5df2\u6ee1";
				else if (currentScreen == 72)
					resultText = "\u652f\u53d6\u6210\u529f";
				else if (currentScreen == 73)
					resultText = "\u80cc\u5305\u5df2\u6ee1";
				graphics.drawString(resultText, screenWidth >> 1, screenHeight - messageHeight + 2, Graphics.TOP | Graphics.HCENTER);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		case -15: {
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, false);
			drawPanel(graphics, 40, 5, screenWidth - 80, 25, false);
			drawOutlinedText(graphics, "\u6280\u80fd", screenWidth - 2 * charWidth >> 1, 7, 0, 16168747);
			int x = 15;
			int y = 60;
			drawOutlinedText(graphics, skillNamesList[menuChoice], screenWidth - 4 * charWidth >> 1,
					y - lineHeight - 2, 0, colors[2]);
			drawPanel(graphics, x, y, screenWidth - 2 * x, 106, false);
			graphics.drawImage(eqImage, x + 3, y + 3, 0);
			heroAnimations[0].draw(graphics, player.sheet, screenWidth - 30 >> 1, 120,
					heroAnimations[0].sequences[heroAnimations[0].index][heroAnimations[0].step << 1], 1);
			advanceSequence(heroAnimations[0]);
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		case -12:
		case -11:
		case -10:
		case 17:
		case 78:
		case 79:
		case 80: {
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
			drawTabBar(graphics, 1);
			drawPanel(graphics, 40, 205, screenWidth - 80, 30, false);
			String[] slotNames = { "\u6b66\u5668", "\u9632\u5177", "\u9879\u94fe", "\u6212\u6307", "\u817f\u90e8" };
			int titleChars = 4;
			// Cells 0..4 are equipment slots. Their name is added to the title only while one of
			// them is selected.
			if (cursorPos < 5)
				drawOutlinedText(graphics, "\u88c5\u5907" + slotNames[cursorPos],
						screenWidth - titleChars * charWidth >> 1, 210, 0, 16168747);
			else
				drawOutlinedText(graphics, "\u88c5\u5907", screenWidth - 2 * charWidth >> 1, 210, 0, 16168747);
			int x = 17;
			int y = 40;
			// Five equipment slots arranged around eqImage, then four visible inventory slots in a
			// row at the bottom.
			int[] slotX = { x + 20, x + 106, x + 20, x + 106, x + 63, screenWidth - 72 >> 1,
					(screenWidth - 72 >> 1) + 18, (screenWidth - 72 >> 1) + 36, (screenWidth - 72 >> 1) + 54 };
			// On 240 px wide screens the frame moves down 30 px and only the five equipment slots
			// shift right 35 px. The bottom row already centres on screenWidth.
			if (screenWidth == 240) {
				y += 30;
				for (int slot = 0; slot < 5; slot++)
					slotX[slot] += 35;
			}
			int[] slotY = { y + 20, y + 20, y + 64, y + 64, y + 105, screenHeight - 22, screenHeight - 22,
					screenHeight - 22, screenHeight - 22 };
			drawPanel(graphics, x, y, screenWidth - 2 * x, 131, false);
			graphics.drawImage(eqImage, screenWidth >> 1, y + 5, Graphics.TOP | Graphics.HCENTER);
			for (byte slot = 0; slot < slotX.length; slot++) {
				drawSlotFrame(graphics, slotX[slot], slotY[slot]);
				if (slot < 5 && equipSlots[slot] >= 1 || slot >= 5 && visibleBagRow[slot - 5] >= 1) {
					byte item;
					if (slot < 5 && equipSlots[slot] >= 1)
						item = equipSlots[slot];
					else
						item = visibleBagRow[slot - 5];
					graphics.drawImage(itemImages[item], slotX[slot] + 1, slotY[slot] + 1, 0);
				}
			}
			for (byte slot = 0; slot < slotX.length; slot++) {
				// Same mapping as the combine screen, but with 5 fixed slots: inventory position 5
				// + (cellIndex - scrollRow).
				if (cursorPos < 5 && slot == cursorPos || cursorPos >= 5 && slot == 5 + (cellIndex - scrollRow)) {
					graphics.drawImage(pointerIcon, slotX[slot] + 10, slotY[slot] + frameTimer / 3 % 3, 0);
					if (cursorPos >= 5 && visibleBagRow[slot - 5] > 0) {
						int color = 0xffffff;
						if (bonusAttributeCount == 1)
							color = colors[2];
						else if (bonusAttributeCount == 2)
							color = 15267336;
						else if (bonusAttributeCount == 3)
							color = 5245424;
						else if (bonusAttributeCount == 4)
							color = 11143414;
						drawOutlinedText(graphics, itemNames[visibleBagRow[slot - 5] - 1],
								screenWidth - itemNames[visibleBagRow[slot - 5] - 1].length() * charWidth >> 1,
								screenHeight - 2 * lineHeight - 7, 0, color);
					}
				}
			}
			// The inventory arrows show only in state 17, with the same bounds as the combine
			// screen.
			if (currentScreen == 17) {
				if (cellIndex > 0)
					drawAnimatedIcon(graphics, slotX[5] - 25, slotY[5] + 4, 0, 0);
				if (cellIndex < cellCount - 1)
					drawAnimatedIcon(graphics, slotX[8] + 30, slotY[5] + 4, 0, 1);
			}
			if (currentScreen == -11 || currentScreen == -10) {
				x = (screenWidth - 4 * charWidth) / 2;
				y = (screenHeight - 4 * lineHeight) / 2;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, true);
				graphics.setColor(0xffffff);
				for (int option = 0; option < itemActions.length; option++)
					if (menuChoice == option)
						drawOutlinedText(graphics, itemActions[option], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + option * lineHeight, 0, 16619776);
					else
						drawOutlinedText(graphics, itemActions[option], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + option * lineHeight, 0, 0xffffff);
				graphics.drawImage(pointerIcon, screenWidth - x - 20,
						y + lineHeight / 2 + menuChoice * lineHeight + frameTimer / 3 % 3, 0);
			} else if (currentScreen == -12) {
				x = 30;
				y = 30;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, true);
				drawTextLines(graphics, x + 15, 38);
			}
			if ((currentScreen == 78 || currentScreen == 79 || currentScreen == 80) && messageTimer > 0) {
				messageTimer--;
				drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth, lineHeight + 10, true);
				graphics.setColor(colors[messageColor]);
				drawOutlinedText(graphics, messageText, screenWidth - messageText.length() * charWidth >> 1,
						(screenHeight - lineHeight >> 1) + 4, 0, colors[messageColor]);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		case -4:
		case 74:
		case 75:
		case 76: {
			int x = 0;
			int y = 0;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, true);
			graphics.setColor(0xffffff);
			for (int line = 0; line < textLines.length; line++)
				graphics.drawString(textLines[line], screenWidth >> 1, y + 10 + line * lineHeight, Graphics.TOP | Graphics.HCENTER);
			// Cost is (sum of added stats + 1) * 400 + 4000. Example: 3 added points cost 4*400 +
			// 4000 = 5600, and none cost 4400.
			int cost = (player.strengthPoints + player.dexterityPoints + player.vitalityPoints + player.wisdomPoints
					+ player.luckPoints + 1) * 400 + 4000;
			graphics.setColor(0xffffff);
			// Shown in red when the player cannot pay.
			if (player.gold < cost)
				graphics.setColor(255, 0, 0);
			graphics.drawString("\u9700\u8981\u82b1?" + cost, screenWidth >> 1, 2 * y + 28 + lineHeight, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(0xffffff);
			graphics.drawString("\u6301\u6709\u91d1?" + player.gold, screenWidth >> 1, 2 * y + 28 + 2 * lineHeight,
					Graphics.TOP | Graphics.HCENTER);
			if (currentScreen == 74) {
				drawPanel(graphics, x, y + screenHeight - 2 * y - lineHeight - 10, 5 * charWidth, lineHeight + 10,
						true);
				graphics.setColor(0xffffff);
				graphics.drawString("\u51b3\u5b9a\u6e05\u6d17", 4, screenHeight - lineHeight - 4, 0);
			} else if (currentScreen == 75 || currentScreen == 76 || currentScreen == -4) {
				drawPanel(graphics, screenWidth - messageWidth - 10 >> 1, screenHeight - 10 - messageHeight,
						messageWidth + 7, messageHeight, false);
				String resultText = "\u91d1\u94b1\u4e0d\u8db3";
				if (currentScreen == 76)
					resultText = "\u6d17\u70b9\u6210\u529f";
				else if (currentScreen == -4)
					resultText = "\u8bf7\u5148\u5c06\u88c5\u5907\u5378\u4e0b";
				graphics.setColor(0xffffff);
				graphics.drawString(resultText, screenWidth >> 1, screenHeight - 10 - messageHeight + 2, Graphics.TOP | Graphics.HCENTER);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		case 1:
			if (splashImage != null) {
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawSplash(graphics, splashImage);
			}
			break;

		case 2: {
			graphics.drawImage(titleBackground, 0, 0, 0);
			int menuX = 48;
			int menuY = screenHeight - 90;
			graphics.drawImage(menuImages[0], menuX, menuY, 0);
			// The second scroll image sits animProgress px further right, so it slides out as the
			// scroll opens.
			graphics.drawImage(menuImages[0], menuX + 7 + animProgress, menuY, 0);
			// Grows 2 px per frame until 135 or more. From an even start it stops at 136.
			if (animProgress < 135)
				animProgress += 2;
			// The clip width is animProgress, which reveals the scroll body left to right.
			graphics.setClip(menuX + 7, menuY, animProgress, 90);
			drawPanel(graphics, menuX + 7, menuY + 3, animProgress + 1, 60);
			graphics.drawImage(menuImages[1], menuX + 7 + 16, menuY + 9, 0);
			// Once the scroll is open, a 17 px column at menuChoice shows the highlighted menu
			// image.
			if (animProgress >= 135) {
				graphics.setClip(menuX + 7 + 16 + menuChoice * 17, menuY + 9, 17, 60);
				graphics.drawImage(menuImages[2], menuX + 7 + 16, menuY + 9, 0);
			}
			break;
		}

		case 3:
		case 44:
			graphics.setFont(font);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			drawMessages(graphics, textLines, 0, 0, screenWidth, screenHeight);
			// The back icon is loaded here on first use if it is still null.
			if (noIcon == null)
				noIcon = loadImage("/no.png");
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			// Holding up or down scrolls the text 3 px per frame.
			if (downHeld)
				textY -= 3;
			else if (upHeld)
				textY += 3;
			break;

		case 4:
		case 39:
		case 40:
		case 46: {
			int y = 0;
			int x = 0;
			int boxX = screenWidth - x - 40 >> 1;
			int boxY = 10;
			drawPanel(graphics, x, y, screenWidth - 2 * x, 77 - y, true);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawAnimatedIcon(graphics, boxX - 15, 25, 0, 0);
			drawAnimatedIcon(graphics, screenWidth - (boxX - 15) - x, 25, 0, 1);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, boxX, boxY, 40, 40, false);
			drawSlotFrame(graphics, boxX + 2 + 9, boxY + 2 + 9);
			graphics.drawImage(skillIcons[menuChoice], boxX + 9 + 3, boxY + 9 + 3, 0);
			// The cost shown is looked up through skillKeySlots for the selected row.
			drawDigits(graphics, "" + skillKeyDigits[skillKeySlots[menuChoice]], numberFont, boxX + 9 + 13, boxY + 9 + 13);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			int nameOffset = 0;
			// The name list is read from offset 5 unless altItemSet is set, so it needs at least
			// menuChoice + 5 entries then.
			if (!altItemSet)
				nameOffset = 5;
			drawOutlinedText(graphics, skillNamesList[menuChoice + nameOffset], (screenWidth - 4 * charWidth) / 2, boxY + 42, 0,
					colors[2]);
			drawPanel(graphics, x, 77, screenWidth - 2 * x, 40, false);
			if (currentScreen == 40) {
				// Five fixed values, 30 px apart. cursorPos marks the chosen one.
				int digitsX = x + 4;
				int digitStep = 30;
				for (int choice = 0; choice < skillKeyDigits.length; choice++) {
					drawDigits(graphics, "" + skillKeyDigits[choice], numberFont, digitsX + choice * digitStep, 82);
					if (choice == cursorPos) {
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(pointerIcon, digitsX + choice * digitStep, 83 + frameTimer / 3 % 3, 0);
					}
				}
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, x, 117, screenWidth - 2 * x, screenHeight - 77 + 40 - 4, false);
			if (currentScreen == 40 || currentScreen == 46) {
				String softKeyLabel = "\u8fdb\u5165\u8bbe\u7f6e";
				int labelChars = 5;
				if (currentScreen == 40) {
					softKeyLabel = "\u8bbe\u7f6e";
					labelChars = 3;
				}
				drawPanel(graphics, x, y + screenHeight - 2 * y - lineHeight - 10, labelChars * charWidth, lineHeight + 10,
						false);
				graphics.setColor(0xffffff);
				graphics.drawString(softKeyLabel, 6, screenHeight - lineHeight - 6, 0);
				if (currentScreen == 46) {
					// mapRows serves as the line step for these two hint lines.
					graphics.drawString("\u6309\u5de6\u8f6f\u952e\u53ef\u8fdb\u5165\u91cd\u65b0", screenWidth >> 1,
							screenHeight - 4 * mapRows, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("\u8bbe\u7f6e\u6b64\u6280\u80fd\u952e\u4f4d\u754c\u9762", screenWidth >> 1,
							screenHeight - 3 * mapRows + 2, Graphics.TOP | Graphics.HCENTER);
				} else {
					graphics.drawString("\u6309\u5de6\u53f3\u952e\u9009\u62e9", screenWidth >> 1,
							screenHeight - 4 * mapRows, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("\u6309\u201c\u8bbe\u7f6e\u201d\u786e\u5b9a", screenWidth >> 1,
							screenHeight - 3 * mapRows + 2, Graphics.TOP | Graphics.HCENTER);
				}
			} else if (currentScreen == 4) {
				drawPanel(graphics, screenWidth - messageWidth - 10 >> 1, screenHeight - 10 - messageHeight,
						messageWidth + 7, messageHeight, false);
				graphics.setColor(0xffffff);
				graphics.drawString(messageText, screenWidth >> 1, screenHeight - 10 - messageHeight + 2, Graphics.TOP | Graphics.HCENTER);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		case 9: {
			// A help text is chosen once on entry, using alertShown as the guard, and chosen again
			// whenever textLines is null. helpTexts needs an entry for every value randomInt(16)
			// returns.
			if (!alertShown) {
				textY = 5;
				textLines = wrapText(helpTexts[randomInt(16)], screenWidth - 10, font, '\n');
				alertShown = true;
			}
			if (textLines == null) {
				textLines = wrapText(helpTexts[randomInt(16)], screenWidth - 10, font, '\n');
				textY = 5;
			}
			int panelX = (screenWidth - effectImages[0].getWidth()) / 2;
			int panelY = (screenHeight - effectImages[0].getHeight()) / 2;
			int barHeight = effectImages[1].getHeight();
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(effectImages[0], panelX, panelY, 0);
			// Fill bar: the clip reveals the bottom loadingProgress tenths of the image, growing
			// upward. Example: barHeight 50 with loadingProgress 3 shows 15 px. barHeight / 10
			// truncates, so barHeight 55 fills at most 50 px.
			graphics.setClip(panelX + 6, panelY + barHeight - barHeight / 10 * loadingProgress, effectImages[1].getWidth(),
					barHeight / 10 * loadingProgress);
			graphics.drawImage(effectImages[1], panelX + 6, panelY, 0);
			break;
		}

		case 10:
		case 12:
		case 83:
		case 84:
		case 86: {
			int y = 30;
			int x = 10;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, false);
			graphics.setColor(4172363);
			graphics.drawLine(0, 0, screenWidth, 0);
			graphics.drawLine(0, 5 + lineHeight, screenWidth, 5 + lineHeight);
			graphics.drawLine(0, screenHeight - (3 + lineHeight), screenWidth, screenHeight - (3 + lineHeight));
			graphics.setColor(3243578);
			graphics.fillRect(0, 2, screenWidth, lineHeight + 2);
			graphics.fillRect(0, screenHeight - (2 + lineHeight), screenWidth, lineHeight + 2);
			graphics.setColor(0xffffff);
			graphics.drawString("\u767e\u5b9d\u7bb1", screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
			// Each description array is indexed by menuChoice, which must stay below its length:
			// 8, 3, 2, 3 or 5 entries depending on the state.
			if (currentScreen == 83) {
				String[] descriptions = {
						"\u8d2d\u4e70\u6e38\u620f\u91d1\u5e01\uff0c\u53ef\u4ee5\u5728\u767e\u5b9d\u7bb1\u548c\u5404\u5904\u5546\u5e97\u8d2d\u4e70\u6240\u9700\u7269\u54c1\u3002\u60a8\u5f53\u524d\u62e5\u6709\u91d1\u5e01"
								+ player.gold,
						"\u65b9\u4fbf\u5feb\u6377\u8d2d\u4e70\u9876\u7ea7\u88c5\u5907",
						"\u63d0\u524d\u4f7f\u7528\u5f3a\u5927\u6280\u80fd",
						"\u65b9\u4fbf\u5feb\u6377\u8d2d\u4e70\u5b9d\u77f3\u53ca\u9053\u5177",
						"\u7acb\u5373\u8fdb\u5165\u5408\u6210\u88c5\u5907",
						"\u591a\u79cd\u7cbe\u5fc3\u51c6\u5907\u7684\u6e38\u620f\u8d34\u5fc3\u670d\u52a1",
						"\u6218\u6597\u7ed3\u675f\u83b7\u5f97\u7684\u7ecf\u9a8c\u52a0\u500d",
						"\u6218\u6597\u7ed3\u675f\u83b7\u5f97\u91d1\u94b1\u52a0\u500d" };
				graphics.setColor(16619776);
				graphics.drawString(descriptions[menuChoice], animProgress, screenHeight - lineHeight - 1, 0);
				if (animProgress > -charWidth * descriptions[menuChoice].length())
					animProgress -= 2;
				else
					animProgress = screenWidth;
			} else if (currentScreen == 84) {
				// The prefix is added for each feature already turned on.
				String[] descriptions = {
						(quickSaveUnlocked ? "(\u5df2\u5f00\u542f)" : "")
								+ "\u5f00\u542f\u968f\u65f6\u968f\u5730\u4fdd\u5b58\u6e38\u620f\u529f\u80fd",
						(extraSlotUnlocked ? "(\u5df2\u5f00\u542f)" : "")
								+ "\u73b0\u5728\u60a8\u53ea\u67091\u4e2a\u5b58\u6863\u4f4d\uff0c\u53ef\u9009\u62e9\u5f00\u542f\u5269\u4e0b2\u4e2a\u5b58\u6863\u4f4d\u3002",
						(bankOpened ? "(\u5df2\u5f00\u542f)" : "")
								+ "\u5f00\u542f\u94f6\u884c\u529f\u80fd\uff0c\u94f6\u884c\u53ef\u5b58\u653e\u989d\u5916\u591a\u8fbe36\u683c\u7269\u54c1\u7a7a\u95f4\u3002" };
				graphics.setColor(16619776);
				graphics.drawString(descriptions[menuChoice], animProgress, screenHeight - lineHeight - 1, 0);
				if (animProgress > -charWidth * descriptions[menuChoice].length())
					animProgress -= 2;
				else
					animProgress = screenWidth;
			} else if (currentScreen == 86) {
				String[] descriptions = { "\u8fdb\u5165\u8d2d\u4e70\u5b9d\u77f3", "\u8fdb\u5165\u8d2d\u4e70\u836f\u6c34" };
				graphics.setColor(16619776);
				graphics.drawString(descriptions[menuChoice], animProgress, screenHeight - lineHeight - 1, 0);
				if (animProgress > -charWidth * descriptions[menuChoice].length())
					animProgress -= 2;
				else
					animProgress = screenWidth;
			} else if (currentScreen == 10) {
				String[] descriptions = { "\u8fdb\u5165\u8d2d\u4e70\u9ad8\u7ea7\u88c5\u5907",
						"\u8fdb\u5165\u8d2d\u4e70\u5b8c\u7f8e\u88c5\u5907",
						"\u8fdb\u5165\u8d2d\u4e70\u9876\u7ea7\u88c5\u5907" };
				graphics.setColor(16619776);
				graphics.drawString(descriptions[menuChoice], animProgress, screenHeight - lineHeight - 1, 0);
				if (animProgress > -charWidth * descriptions[menuChoice].length())
					animProgress -= 2;
				else
					animProgress = screenWidth;
			} else if (currentScreen == 12) {
				String[] descriptions = { "\u8fdb\u5165\u8d2d\u4e70\u6b66\u5668", "\u8fdb\u5165\u8d2d\u4e70\u9632\u5177",
						"\u8fdb\u5165\u8d2d\u4e70\u9879\u94fe", "\u8fdb\u5165\u8d2d\u4e70\u6212\u6307",
						"\u8fdb\u5165\u8d2d\u4e70\u817f\u90e8" };
				graphics.setColor(16619776);
				graphics.drawString(descriptions[menuChoice], animProgress, screenHeight - lineHeight - 1, 0);
				if (animProgress > -charWidth * descriptions[menuChoice].length())
					animProgress -= 2;
				else
					animProgress = screenWidth;
			}
			// The selected row uses the highlight colour. The pointer sits 4 chars in from the
			// left margin.
			for (int j = 0; j < textLines.length; j++)
				if (menuChoice == j)
					drawOutlinedText(graphics, textLines[j], x, y + j * lineHeight, 0, 16619776);
				else
					drawOutlinedText(graphics, textLines[j], x, y + j * lineHeight, 0, 0xffffff);
			graphics.drawImage(pointerIcon, x + 4 * charWidth, y + menuChoice * lineHeight + frameTimer / 3 % 3, 0);
			break;
		}

		case 11:
		case 63: {
			drawTabBar(graphics, 4);
			int x = 20;
			int y = 90;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y + 50, false);
			graphics.setColor(0xffffff);
			// Rows are centred by assuming every char is charWidth wide.
			for (int j = 0; j < textLines.length; j++)
				if (menuChoice == j)
					drawOutlinedText(graphics, textLines[j], screenWidth - textLines[j].length() * charWidth >> 1,
							y + 20 + j * lineHeight, 0, 16619776);
				else
					drawOutlinedText(graphics, textLines[j], screenWidth - textLines[j].length() * charWidth >> 1,
							y + 20 + j * lineHeight, 0, 0xffffff);
			graphics.drawImage(pointerIcon, screenWidth - x - 40,
					y + menuChoice * lineHeight + lineHeight + frameTimer / 3 % 3, 0);
			if (currentScreen == 63) {
				drawPanel(graphics, 0, screenHeight - 100, screenWidth, 100, false);
				graphics.setColor(0xffffff);
				for (int j = 0; j < hintLines.length; j++)
					graphics.drawString(hintLines[j], 3, screenHeight - 100 + 3 + j * lineHeight, 0);
				graphics.drawImage(yesIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}
			break;
		}

		case 16: {
			int labelW = 2 * charWidth + 4;
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, false);
			drawTabBar(graphics, menuChoice);
			int y = 37;
			int infoX = 72;
			int x = 11;
			// 240 px wide screens move the profile block down 40 px.
			if (screenWidth == 240)
				y = 77;
			drawPanel(graphics, x, y, screenWidth - 2 * x, 50, false);
			graphics.drawImage(avatarImage, x, y, 0);
			drawOutlinedText(graphics, "\u5c0f\u9752", x + 2 + avatarImage.getWidth(), y + 13, 0, 0xffffff);
			drawOutlinedText(graphics, "\u7b49\u7ea7:", infoX - 19 + avatarImage.getWidth(), y + 4, 0, 14202474);
			drawOutlinedText(graphics, "" + player.level, infoX - 19 + avatarImage.getWidth() + labelW, y + 4, 0,
					16168747);
			// At level 1 the percentage is exp*100/expForLevel(1). Above that it is progress
			// between the two thresholds. Example: thresholds 100 and 250 with exp 175 give
			// 75*100/150 = 50%.
			if (player.level == 1) {
				drawOutlinedText(graphics, "\u7ecf\u9a8c:", infoX - 19 + avatarImage.getWidth(), y + lineHeight + 4, 0,
						14202474);
				drawOutlinedText(graphics, "" + player.exp * 100 / expForLevel(player.level) + "%",
						infoX - 19 + avatarImage.getWidth() + labelW, y + lineHeight + 4, 0, 16168747);
			} else {
				drawOutlinedText(graphics, "\u7ecf\u9a8c:", infoX - 19 + avatarImage.getWidth(), y + lineHeight + 4, 0,
						14202474);
				drawOutlinedText(graphics,
						"" + (player.exp - expForLevel(player.level - 1)) * 100
								/ (expForLevel(player.level) - expForLevel(player.level - 1)) + "%",
						infoX - 19 + avatarImage.getWidth() + labelW, y + lineHeight + 4, 0, 16168747);
			}
			// The stats panel starts directly below the avatar.
			int statsY = y + avatarImage.getHeight();
			drawPanel(graphics, x, statsY, screenWidth - 2 * x, 120, false);
			drawOutlinedText(graphics, "\u751f\u547d:", x + 4, statsY + 4, 0, 14202474);
			drawOutlinedText(graphics, "" + player.hp + "/" + player.maxHp, x + 4 + labelW, statsY + 4, 0, 16168747);
			drawOutlinedText(graphics, "\u9b54\u529b:", x + 4, statsY + 4 + lineHeight, 0, 14202474);
			drawOutlinedText(graphics, "" + player.mp + "/" + player.maxMp, x + labelW + 2, statsY + 4 + lineHeight, 0,
					16168747);
			drawOutlinedText(graphics, "\u653b\u51fb:", x + 4, statsY + 4 + 2 * lineHeight, 0, 14202474);
			drawOutlinedText(graphics, "" + player.attack, x + 2 + labelW, statsY + 4 + 2 * lineHeight, 0, 16168747);
			drawOutlinedText(graphics, "\u9632\u5fa1:", x + 4, statsY + 4 + 3 * lineHeight, 0, 14202474);
			drawOutlinedText(graphics, "" + player.defense, x + 4 + labelW, statsY + 4 + 3 * lineHeight, 0, 16168747);
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		case 21: {
			String[] chapterTitles = { "\u521d\u7ae0\uff1a\u5f00\u5e97\u6563\u761f\u7bc7",
					"\u4e8c\u7ae0\uff1a\u521d\u9047\u4fa0\u5ba2\u7bc7",
					"\u4e09\u7ae0\uff1a\u5076\u9047\u5c0f\u8c46\u5b50\u7bc7",
					"\u56db\u7ae0\uff1a\u5415\u7956\u8bde\u8fb0\u7bc7",
					"\u4e94\u7ae0\uff1a\u7aef\u9633\u73b0\u5f62\u7bc7",
					"\u516d\u7ae0\uff1a\u6c34\u6f2b\u91d1\u5c71\u7bc7" };
			int x = 10;
			int y = 90;
			int panelHeight = 200;
			drawTabBar(graphics, 3);
			drawPanel(graphics, 10, 50, screenWidth - 20, 30, false);
			// chapter is 1-based and indexes six titles, so it must stay in 1..6.
			drawOutlinedText(graphics, chapterTitles[chapter - 1], screenWidth - 7 * charWidth >> 1, 55, 0, 16168747);
			drawPanel(graphics, x, y, screenWidth - 2 * x, panelHeight, false);
			if (menuChoice == 0) {
				graphics.setClip(x, y + 3, screenWidth - 2 * x, panelHeight - 6);
				drawOutlinedText(graphics, "\u4efb\u52a1\u8bf4\u660e:", x + 4, textTopY + 2, 0, 0xffffff);
				graphics.setColor(14202474);
				for (int line = 0; line < textLines.length; line++)
					graphics.drawString(textLines[line], x + 4, textTopY + 2 + (line + 1) * lineHeight, 0);
				drawOutlinedText(graphics, "\u4efb\u52a1\u63d0\u793a:", x + 4,
						textTopY + 2 + (1 + textLines.length) * lineHeight, 0, 0xffffff);
				for (int line = 0; line < hintLines.length; line++)
					if (questStage == 0)
						graphics.drawString(hintLines[line], x + 4,
								textTopY + 2 + (line + 2 + textLines.length) * lineHeight, 0);
					else
						graphics.drawString(hintLines[line], x + 4,
								textTopY + 2 + (line + 2 + textLines.length) * lineHeight, 0);
				// Once questStage is nonzero, the last hint line is redrawn in green.
				if (questStage == 0) {
					graphics.setColor(14202474);
					for (int line = 0; line < hintLines.length; line++) {
						graphics.drawString(hintLines[line], x + 4,
								textTopY + 2 + (line + 2 + textLines.length) * lineHeight, 0);
					}
				} else {
					graphics.setColor(14202474);
					for (int line = 0; line < hintLines.length - 1; line++) {
						graphics.drawString(hintLines[line], x + 4,
								textTopY + 2 + (line + 2 + textLines.length) * lineHeight, 0);
					}
					graphics.setColor(0, 255, 0);
					graphics.drawString(hintLines[hintLines.length - 1], x + 4,
							textTopY + 2 + (hintLines.length - 1 + 2 + textLines.length) * lineHeight, 0);
				}
				drawOutlinedText(graphics, "\u4efb\u52a1\u5956\u52b1:", x + 4,
						textTopY + 2 + (hintLines.length + 2 + textLines.length) * lineHeight, 0, 0xffffff);
				graphics.setColor(14202474);
				graphics.drawString("\u91d1\u5e01:" + questRewardGold, x + 4,
						textTopY + 2 + (hintLines.length + 3 + textLines.length) * lineHeight, 0);
				graphics.drawString("\u7ecf\u9a8c:" + questRewardExp, x + 4,
						textTopY + 2 + (hintLines.length + 4 + textLines.length) * lineHeight, 0);
				if (rewardItem > 0)
					graphics.drawString(itemNames[rewardItem - 1], x + 4,
							textTopY + 2 + (hintLines.length + 5 + textLines.length) * lineHeight, 0);
				// Holding up or down scrolls the quest text 5 px per frame through textTopY.
				if (downHeld)
					textTopY -= 5;
				else if (upHeld)
					textTopY += 5;
			} else if (menuChoice == 1) {
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		case 22:
		case 24:
		case 25:
		case 26:
		case 28:
		case 68:
			if (currentScreen == 22 || currentScreen == 26 || currentScreen == 68 || currentScreen == 28 || currentScreen == 24
					|| currentScreen == 25) {
				int x = 10;
				int y = 35;
				int boxX = x + 5;
				int boxY = y + 1;
				int boxW = screenWidth - 2 * x - 10;
				int boxH = 2 * lineHeight + 5;
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
				byte item = 0;
				String caption = "";
				// Three item rows per page, each 2*lineHeight + 5 tall.
				int rows = 3;
				for (int row = 0; row < rows; row++) {
					drawPanel(graphics, boxX, boxY + row * boxH, boxW, boxH, false);
					drawSlotFrame(graphics, boxX + 7, boxY + row * boxH + 10);
					// The item source depends on the state, with the saved returnScreen used otherwise.
					// 22 uses the item table page, 24 armorShopItems, 25 gemShopItems. For result
					// states 26, 28 and 68, returnScreen decides. Example: state 24 with returnScreen 22
					// reads armorShopItems.
					if (currentScreen != 22 && returnScreen != 22 || currentScreen == 24 || currentScreen == 25) {
						if (currentScreen != 24 && returnScreen != 24 || currentScreen == 22 || currentScreen == 25) {
							if ((currentScreen == 25 || returnScreen == 25) && currentScreen != 22 && currentScreen != 24) {
								item = gemShopItems[row];
								caption = "\u5347\u7ea7\u7269\u54c1";
								if (item == 34)
									caption = "\u56de\u57ce";
							}
						} else {
							item = armorShopItems[row];
							caption = buyLabels[1];
						}
					} else {
						// altItemSet picks table 0, otherwise table 1. moves*3 + row picks the
						// entry: moves 1, row 2 reads index 5.
						item = weaponShopItems[altItemSet ? 0 : 1][moves * 3 + row];
						caption = buyLabels[0];
					}
					// The image is indexed by item id and the names and stats by id - 1, so every
					// id here must be 1 or more.
					graphics.drawImage(itemImages[item], boxX + 8, boxY + row * boxH + 11, 0);
					graphics.setColor(0xffffff);
					graphics.drawString(itemNames[item - 1].substring(0, 2), x + 35, boxY + 2 + row * (boxH + 1), 0);
					// Apart from the gemShopItems list, rows show stat 3 after the caption and the
					// required level from stat 2. The level is red when the player is below it.
					if (currentScreen != 25 && returnScreen != 25) {
						graphics.drawString(caption + itemStats[item - 1][3], x + 35,
								boxY + 2 + row * (boxH + 1) + lineHeight, 0);
						if (player.level < itemStats[item - 1][2])
							graphics.setColor(16711680);
						graphics.drawString("\u7b49\u7ea7" + itemStats[item - 1][2], x + 35 + 4 * charWidth,
								boxY + 2 + row * (boxH + 1), 0);
					} else {
						graphics.drawString(caption, x + 35, boxY + 2 + row * (boxH + 1) + lineHeight, 0);
					}
					graphics.setColor(0xffffff);
					// Price is stat[6]*100, shown red when gold is short. Example: stat 12 costs
					// 1200.
					if (player.gold < itemStats[item - 1][6] * 100)
						graphics.setColor(16711680);
					graphics.drawString("" + itemStats[item - 1][6] * 100, x + 35 + 4 * charWidth,
							boxY + row * (boxH + 1) + 2 + lineHeight, 0);
				}
				// Result states 26, 28 and 68 show a message box. State 22 shows the page button,
				// whose label switches with moves.
				if (currentScreen != 26 && currentScreen != 68 && currentScreen != 28) {
					if (currentScreen == 22) {
						drawPanel(graphics, x + 10, y + boxY + 2 * boxH - 2 + lineHeight, 4 * charWidth,
								lineHeight + 8, false);
						graphics.setColor(0xffffff);
						graphics.drawString(moves == 0 ? "\u4e0b\u4e00\u9875" : "\u4e0a\u4e00\u9875", x + 10 + 4,
								y + boxY + 2 * boxH + 2 + lineHeight, 0);
					}
				} else {
					drawPanel(graphics, screenWidth - messageWidth - 8 >> 1, screenHeight - 13 - messageHeight,
							messageWidth + 5, messageHeight + 6, false);
					graphics.setColor(0xffffff);
					String resultText = "\u91d1\u94b1\u4e0d\u8db3";
					if (currentScreen == 28)
						resultText = "\u80cc\u5305\u5df2\u6ee1";
					else if (currentScreen == 68)
						resultText = "\u8d2d\u4e70\u6210\u529f";
					graphics.drawString(resultText, screenWidth >> 1, screenHeight - 10 - messageHeight + 2, Graphics.TOP | Graphics.HCENTER);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// The pointer moves one box height per cursorPos.
				graphics.drawImage(pointerIcon, x + charWidth, y + cursorPos * boxH + lineHeight + frameTimer / 3 % 3,
						0);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 42:
			drawTileWipe(graphics, 0, 2);
			break;

		case 43:
			drawTileWipe(graphics, 1, 2);
			break;

		case 47:
		case 62:
		case 82:
		case 85:
		case 112:
		case 114:
		case 116:
		case 117:
		case 118:
		case 120:
		case 121:
		case 125:
		case 126:
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
			graphics.setColor(0xffffff);
			// The text loops. Once its bottom rises above y = 30 it restarts three quarters down
			// the screen. Example: height 320 restarts at 240.
			if (textY + lineHeight * textLines.length < 30)
				textY = screenHeight / 4 * 3;
			for (int line = 0; line < textLines.length; line++)
				graphics.drawString(textLines[line], screenWidth >> 1, textY + line * lineHeight, Graphics.TOP | Graphics.HCENTER);
			if (downHeld)
				textY -= 3;
			else if (upHeld)
				textY += 3;
			if (noIcon == null)
				noIcon = loadImage("/no.png");
			if (yesIcon == null)
				yesIcon = loadImage("/yes.png");
			// Yes and no trade corners with keyMapMode.
			if (keyMapMode == 1) {
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(yesIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				graphics.drawImage(yesIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}
			break;

		case 48:
		case 49:
		case 50:
		case 64:
		case 89:
		case 96: {
			int x = 20;
			int y = 30;
			int slotHeight = 50;
			int slotGap = 5;
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
			drawOutlinedText(graphics, "\u9009\u62e9\u5b58\u6863", screenWidth - 4 * charWidth >> 1, 3, 0, 0xffffff);
			// Three save slots, 50 px tall with 5 px gaps. menuChoice outlines the chosen one.
			for (int slot = 0; slot < 3; slot++) {
				drawPanel(graphics, x, y + (slotHeight + slotGap) * slot, screenWidth - 2 * x, slotHeight, false);
				if (slot == menuChoice) {
					graphics.setColor(16711816);
					graphics.drawRect(x, y + (slotHeight + slotGap) * slot, screenWidth - 2 * x, slotHeight);
				}
				// A saveUsed value of 0 marks an empty slot. Slots after the first get an extra
				// suffix.
				if (saveUsed[slot] == 0) {
					graphics.setColor(1048575);
					graphics.drawString("\u5b58\u6863" + (1 + slot) + (slot > 0 ? "(\u672a\u5f00\u542f)" : ""),
							screenWidth >> 1, y + 4 + (slotHeight + slotGap) * slot, Graphics.TOP | Graphics.HCENTER);
				} else {
					graphics.setColor(1048575);
					graphics.drawString("\u5c0f\u9752  \u7b49\u7ea7" + saveLevels[slot], screenWidth >> 1,
							y + 4 + (slotHeight + slotGap) * slot, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString("" + saveYears[slot] + "/" + saveMonths[slot] + "/" + saveDays[slot]
							+ saveTimeTexts[slot], screenWidth >> 1, y + 4 + lineHeight + (slotHeight + slotGap) * slot, Graphics.TOP | Graphics.HCENTER);
				}
			}
			if (currentScreen == 48) {
				drawPanel(graphics, 0, screenHeight - 80, screenWidth, 80, false);
				graphics.setColor(0xffffff);
				for (int line = 0; line < textLines.length; line++)
					graphics.drawString(textLines[line], 3, screenHeight - 80 + 3 + line * lineHeight, 0);
				graphics.drawImage(keyMapMode == 1 ? noIcon : yesIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(keyMapMode == 1 ? yesIcon : noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (currentScreen == 64) {
				drawPanel(graphics, 0, screenHeight - 60, screenWidth, 60, false);
				graphics.setColor(0xffffff);
				graphics.drawString("\u662f\u5426\u8986\u76d6\u6b64\u5b58\u6863\uff1f", screenWidth >> 1,
						screenHeight - 60 + 13, Graphics.TOP | Graphics.HCENTER);
				graphics.drawImage(keyMapMode == 1 ? noIcon : yesIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
				graphics.drawImage(keyMapMode == 1 ? yesIcon : noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			} else if (currentScreen == 96 || currentScreen == 89) {
				drawPanel(graphics, 0, screenHeight - 60, screenWidth, 60, false);
				String saveStatus = "\u4fdd\u5b58\u4e2d...";
				if (currentScreen == 96)
					saveStatus = "\u4fdd\u5b58\u6210\u529f\uff01";
				graphics.setColor(0xffffff);
				graphics.drawString(saveStatus, screenWidth >> 1, screenHeight - 60 + 13, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		}

		case 51:
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
			graphics.setColor(0xffffff);
			graphics.drawString("\u8d2d\u4e70\u6210\u529f\uff01", screenWidth >> 1, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("\u5df2\u81ea\u52a8\u4fdd\u5b58\u6e38\u620f\uff01", screenWidth >> 1,
					screenHeight / 2 + lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
			break;

		case 52:
			drawPanel(graphics, 0, screenHeight - 80, screenWidth, 80, false);
			graphics.setColor(0xffffff);
			for (int line = 0; line < textLines.length; line++)
				graphics.drawString(textLines[line], 3, screenHeight - 80 + 3 + line * lineHeight, 0);
			graphics.drawImage(keyMapMode == 1 ? noIcon : yesIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(keyMapMode == 1 ? yesIcon : noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 55:
		case 98:
			drawPanel(graphics, 0, textTopY, screenWidth - 1, screenHeight - textTopY - 1, true);
			if (currentScreen == 55) {
				// With player.freePoints above 0, one line is shown and the pointer sits 4 chars in.
				// Otherwise two lines are shown and the pointer sits 6 chars in.
				if (player.freePoints > 0) {
					drawOutlinedText(graphics, textLines[0], 13, textTopY + 12, 0, colors[2]);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(pointerIcon, 4 * charWidth + 13,
							textTopY + 12 + menuChoice * lineHeight + frameTimer / 3 % 3, 0);
				} else {
					drawOutlinedText(graphics, textLines[0], 13, textTopY + 2, 0, colors[2]);
					if (textLines.length > 1)
						drawOutlinedText(graphics, textLines[1], 13, textTopY + 2 + lineHeight, 0, 13688285);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(pointerIcon, 6 * charWidth + 13,
							textTopY + 2 + menuChoice * lineHeight + frameTimer / 3 % 3, 0);
				}
			} else
				drawOutlinedText(graphics, textLines[0], (screenWidth - textLines[0].length() * charWidth) / 2,
						textTopY + 12, 0, 14211288);
			break;

		case 65:
		case 66: {
			int x = 0;
			int y = 0;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, true);
			graphics.drawImage(currentScreen == 66 ? coinIcon : cancelIcon, screenWidth >> 1, y + 8, Graphics.TOP | Graphics.HCENTER);
			drawAnimatedIcon(graphics, screenWidth - 80, 8, 0, 1);
			drawAnimatedIcon(graphics, 70, 8, 0, 0);
			drawDigits(graphics, "" + buyCount, numberFont, 110, 28);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			// Total is buyCount * unitPrice. Example: 3 * 500 = 1500, with a red warning when
			// gold is below it.
			if (player.gold < buyCount * unitPrice) {
				graphics.setColor(255, 0, 0);
				graphics.drawString("\u91d1\u94b1\u4e0d\u8db3", screenWidth >> 1, 2 * y + 28, Graphics.TOP | Graphics.HCENTER);
			}
			graphics.setColor(0xffffff);
			graphics.drawString("\u9700\u8981\u82b1\u8d39" + buyCount * unitPrice, screenWidth >> 1,
					2 * y + 28 + lineHeight, Graphics.TOP | Graphics.HCENTER);
			graphics.drawString("\u6301\u6709\u91d1\u94b1" + player.gold, screenWidth >> 1,
					2 * y + 28 + 2 * lineHeight, Graphics.TOP | Graphics.HCENTER);
			// The owned count comes from potionCounts[0] when altItemSet is set, else from [1].
			graphics.drawString("\u62e5\u6709\u6570\u91cf" + potionCounts[altItemSet ? 0 : 1], screenWidth >> 1,
					2 * y + 28 + 3 * lineHeight, Graphics.TOP | Graphics.HCENTER);
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		case 77: {
			int x = 10;
			int y = 35;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, true);
			graphics.setColor(0xffffff);
			for (int line = 0; line < textLines.length; line++)
				graphics.drawString(textLines[line], screenWidth >> 1, y + 10 + line * lineHeight, Graphics.TOP | Graphics.HCENTER);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(pointerIcon, screenWidth - x - 40,
					y + menuChoice * lineHeight + lineHeight + frameTimer / 3 % 3, 0);
			break;
		}

		case 92:
		case 93:
		case 94:
		case 95: {
			int x = 0;
			int y = 0;
			drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, true);
			graphics.setColor(0xffffff);
			for (int line = 0; line < textLines.length; line++)
				graphics.drawString(textLines[line], x + 4, y + 2 + line * lineHeight, 0);
			if (currentScreen == 92) {
				String softKeyLabel = "\u786e\u5b9a";
				drawPanel(graphics, x, y + screenHeight - 2 * y - lineHeight - 10, 3 * charWidth, lineHeight + 10,
						false);
				graphics.setColor(0xffffff);
				graphics.drawString(softKeyLabel, 6, screenHeight - lineHeight - 6, 0);
			} else if (currentScreen == 93 || currentScreen == 94 || currentScreen == 95) {
				String resultText = "\u5347\u7ea7\u836f\u6c34\u6210\u529f";
				// messageWidth is resized to the message's char count (7 or 5). Other screens read
				// the same field for their boxes.
				messageWidth = 7 * charWidth;
				if (currentScreen == 94) {
					resultText = "\u91d1\u94b1\u4e0d\u8db3";
					messageWidth = 5 * charWidth;
				} else if (currentScreen == 95) {
					resultText = "\u7b49\u7ea7\u4e0d\u591f";
					messageWidth = 5 * charWidth;
				}
				drawPanel(graphics, screenWidth - messageWidth - 10 >> 1, screenHeight - 10 - lineHeight,
						messageWidth + 7, lineHeight + 4, false);
				graphics.setColor(0xffffff);
				graphics.drawString(resultText, screenWidth >> 1, screenHeight - 10 - lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		case 101:
			if (splashImage != null) {
				graphics.setColor(0xffffff);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawSplash(graphics, splashImage);
			}
			break;

		case 102:
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(soundOnImage, screenWidth >> 1, screenHeight - soundOnImage.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(0xffffff);
			graphics.drawString("\u9700\u8981\u5f00\u542f\u58f0\u97f3\uff1f", screenWidth >> 1,
					(screenHeight - soundOnImage.getHeight() >> 1) + soundOnImage.getHeight() + 10, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(yesIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 103:
			if (soundOnImage == null)
				soundOnImage = loadImage("/sound.png");
			if (soundOffImage == null)
				soundOffImage = loadImage("/close.png");
			if (yesIcon == null)
				yesIcon = loadImage("/yes.png");
			if (noIcon == null)
				noIcon = loadImage("/no.png");
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			// Both images are placed using soundOnImage's height, so the two should be the same
			// height.
			if (soundEnabled == 1)
				graphics.drawImage(soundOnImage, screenWidth >> 1, screenHeight - soundOnImage.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
			else
				graphics.drawImage(soundOffImage, screenWidth >> 1, screenHeight - soundOnImage.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(yesIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 104: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			int textTop;
			if (currentScreen == 104) {
				graphics.drawImage(headerImages[0], 0, 0, 0);
				textTop = headerImages[0].getHeight();
			} else {
				textTop = 0;
			}
			// Scrolls 1 px per frame until every line plus one more line height has passed. Then
			// wipeState 2 starts the closing wipe.
			if (scrollOffset / lineHeight < textLines.length + 1) {
				scrollOffset++;
			} else {
				wipeState = 2;
			}
			for (int line = 0; line < textLines.length; line++) {
				// Only lines below the top image and above the last line's band are drawn.
				if (line * lineHeight - scrollOffset > 0 && textTop + line * lineHeight - scrollOffset < screenHeight - lineHeight) {
					if (textTop + line * lineHeight - scrollOffset < textTop + lineHeight) {
						// Lines within one lineHeight below the image darken as they near it.
						// Example: lineHeight 16, 8 px below gives |8 - 16| * 240/16 = 120, so
						// grey 120.
						int grey = Math.abs(textTop + line * lineHeight - scrollOffset - textTop - lineHeight) % (lineHeight + 1)
								* 240 / lineHeight;
						graphics.setColor(240 - grey, 240 - grey, 240 - grey);
					} else if (textTop + line * lineHeight - scrollOffset < screenHeight - lineHeight
							&& textTop + line * lineHeight - scrollOffset > screenHeight - lineHeight - lineHeight) {
						// Lines in the band above the bottom edge brighten as they rise. Example:
						// 4 px above the band's bottom gives grey 60.
						int grey = Math.abs(textTop + line * lineHeight - scrollOffset - screenHeight + lineHeight) % lineHeight
								* 240 / lineHeight;
						graphics.setColor(grey, grey, grey);
					} else
						graphics.setColor(240, 240, 240);
					graphics.drawString(textLines[line], screenWidth >> 1, textTop + line * lineHeight - scrollOffset, Graphics.TOP | Graphics.HCENTER);
				}
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			// State 0 ends the frame here while animateWipe(..., true) returns true. After that
			// the state becomes 1.
			if (wipeState == 0 && animateWipe(graphics, true))
				break;
			if (wipeState == 0) {
				wipeState = 1;
			}
			// In state 2, once animateWipe(..., false) returns false, the scroll resets, the
			// images are released and showTitle runs.
			if (wipeState == 2 && !animateWipe(graphics, false)) {
				wipeState = 0;
				scrollOffset = 0;
				headerImages = null;
				showTitle();
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}

		default:
			break;
		}
		painted = 1;
	}

    public Image[] sceneImages;

    // Draws the fixed overlay images whose layout depends on the state of slot 2.
    private void drawScene(Graphics g) {
        // Resets the clip to the full screen so a narrower clip left by earlier drawing cannot cut
        // off these overlays.
        g.setClip(0, 0, screenWidth, screenHeight);
        // scriptVars[2] must be non-null here. States without a case draw nothing, and each case fixes
        // its own image set and tile positions.
        switch (scriptVars[2].value) {
            case 0: {
                // Position is camera offset plus tile index times tile size plus a 2-pixel inset.
                // For example, with tileWidth 16 and cameraX 0, column 20 gives x = 322. Anchor 0
                // is handled as TOP|LEFT.
                g.drawImage(sceneImages[0], cameraX + tileWidth * 20 + 2, cameraY + tileHeight * 4 + 2, 0);
                g.drawImage(sceneImages[0], cameraX + tileWidth * 26 + 2, cameraY + tileHeight * 4 + 2, 0);
                g.drawImage(sceneImages[0], cameraX + tileWidth * 0 + 2, cameraY + tileHeight * 23 + 2, 0);
                g.drawImage(sceneImages[1], cameraX + tileWidth * 35 + 2, cameraY + tileHeight * 4 + 2, 0);
                g.drawImage(sceneImages[1], cameraX + tileWidth * 39 + 2, cameraY + tileHeight * 26 + 2, 0);

                break;
            }
            case 1: {
                g.drawImage(sceneImages[0], cameraX + tileWidth * 1 + 2, cameraY + tileHeight * 8 + 2, 0);
                g.drawImage(sceneImages[0], cameraX + tileWidth * 22 + 2, cameraY + tileHeight * 26 + 2, 0);
                g.drawImage(sceneImages[1], cameraX + tileWidth * 10 + 2, cameraY + tileHeight * 8 + 2, 0);
                g.drawImage(sceneImages[3], cameraX + tileWidth * 23 + 2, cameraY + tileHeight * 17 + 2, 0);
                g.drawImage(sceneImages[3], cameraX + tileWidth * 42 + 2, cameraY + tileHeight * 19 + 2, 0);
                g.drawImage(sceneImages[3], cameraX + tileWidth * 4 + 2, cameraY + tileHeight * 1 + 2, 0);
                g.drawImage(sceneImages[4], cameraX + tileWidth * 28 + 2, cameraY + tileHeight * 2 + 2, 0);

                break;
            }
            case 2: {
                // These sceneImages[6] draws add no 2-pixel inset on y, so the image's top sits
                // exactly on the tile row edge.
                g.drawImage(sceneImages[6], cameraX + tileWidth * 18 + 2, cameraY + tileHeight * 26, 0);
                g.drawImage(sceneImages[6], cameraX + tileWidth * 22 + 2, cameraY + tileHeight * 26, 0);
                g.drawImage(sceneImages[6], cameraX + tileWidth * 26 + 2, cameraY + tileHeight * 26, 0);
                g.drawImage(sceneImages[6], cameraX + tileWidth * 30 + 2, cameraY + tileHeight * 26, 0);
                g.drawImage(sceneImages[6], cameraX + tileWidth * 22 + 2, cameraY + tileHeight * 22, 0);
                g.drawImage(sceneImages[6], cameraX + tileWidth * 26 + 2, cameraY + tileHeight * 22, 0);
                g.drawImage(sceneImages[1], cameraX + tileWidth * 2 + 2, cameraY + tileHeight * 27 + 2, 0);
                g.drawImage(sceneImages[3], cameraX + tileWidth * 4 + 2, cameraY + tileHeight * 22 + 2, 0);
                g.drawImage(sceneImages[4], cameraX + tileWidth * 21 + 2, cameraY + tileHeight * 21 + 2, 0);
                g.drawImage(sceneImages[4], cameraX + tileWidth * 17 + 2, cameraY + tileHeight * 24 + 2, 0);
                g.drawImage(sceneImages[4], cameraX + tileWidth * 25 + 2, cameraY + tileHeight * 24 + 2, 0);
                // Uses sceneImages[6], so the array needs at least seven entries whenever this
                // state is drawn.
                g.drawImage(this.sceneImages[5], cameraX + this.tileWidth * 38 + 2, cameraY + this.tileHeight * 10 + 2, 0);

                break;
            }
            case 8: {
                g.drawImage(sceneImages[0], cameraX + tileWidth * 1 + 2, cameraY + tileHeight * 14 + 2, 0);
                g.drawImage(sceneImages[0], cameraX + tileWidth * 11 + 2, cameraY + tileHeight * 14 + 2, 0);
                g.drawImage(sceneImages[5], cameraX + tileWidth * 5 + 2, cameraY + tileHeight * 42 + 2, 0);

                break;
            }
            case 9: {
                g.drawImage(sceneImages[0], cameraX + tileWidth * 2 + 2, cameraY + tileHeight * 6 + 2, 0);
                g.drawImage(sceneImages[0], cameraX + tileWidth * 15 + 2, cameraY + tileHeight * 16 + 2, 0);
                g.drawImage(sceneImages[5], cameraX + tileWidth * 12 + 2, cameraY + tileHeight * 3 + 2, 0);

                break;
            }
            case 10: {
                g.drawImage(sceneImages[5], cameraX + tileWidth * 5 + 2, cameraY + tileHeight * 33 + 2, 0);

                break;
            }
            case 46: {
                // For states 46 and 49 the x inset is 8 pixels and there is no y inset, unlike the
                // 2-pixel inset used above.
                g.drawImage(sceneImages[0], cameraX + tileWidth * 9 + 8, cameraY + tileHeight * 10, 0);
                g.drawImage(sceneImages[0], cameraX + tileWidth * 18 + 8, cameraY + tileHeight * 10, 0);

                break;
            }
            case 49: {
                g.drawImage(sceneImages[0], cameraX + tileWidth * 6 + 8, cameraY + tileHeight * 27, 0);
                g.drawImage(sceneImages[0], cameraX + tileWidth * 11 + 8, cameraY + tileHeight * 27, 0);


                break;
            }

        }
    }

    public byte KEY_DOWN;
    private String START;
    private Image rightImage;
    private Image upImage;
    private Image downImage;
    /**
     * x and y shift every object drawn by paintObjects. They are static, so all GameCanvas
     * instances share one offset.
     */
    public static int cameraX;
    /**
     * Object positions are multiples of tileWidth and tileHeight plus x and y. For example, tileWidth = 4 and x = 10
     * give tileWidth*35 + cameraX = 150.
     */
    public int tileWidth;
    
    /**
     * Only used through frameTimer/2%3. While it stays non-negative, the bob offset stays within
     * 0..2.
     */
    public static int frameTimer;
    
    /**
     * Fixed at 26 slots. paintObjects reads indices 0, 1, 2, 5, 20 and 21, and each one must hold
     * a Slot before painting.
     */
    
    // Draws the animated objects of the current scene; frameTimer/2%3 makes them bob.
    private void paintObjects(Graphics g) {
        // scriptVars[2].value picks the scene. Values with no case (37 to 39, 48, 51, above 60 or
        // negative) fall to default and draw nothing. scriptVars[2] must hold a Slot, and so must
        // scriptVars[0] for every scene that tests it, or this throws NullPointerException.
        switch (scriptVars[2].value) {
            case 0:
                // This scene draws nothing until scriptVars[0].value reaches 2.
                if(scriptVars[0].value >=2){
                    // Read as (frameTimer/2)%3, since / and % bind equally and left to right. For
                    // frameTimer 0..5 the offset runs 0,0,1,1,2,2 and then repeats every 6 ticks; a
                    // negative frameTimer gives 0, -1 or -2 instead. Anchor 0 means TOP|LEFT in
                    // MIDP, so each coordinate is the image's top-left corner.
                    g.drawImage(upImage, tileWidth*4 + cameraX + 8, tileHeight*9 + cameraY + frameTimer/2%3 + 3, 0);
                    g.drawImage(upImage, tileWidth*29 + cameraX + 8, tileHeight*9 + cameraY + frameTimer/2%3 + 3, 0);
                    g.drawImage(upImage, tileWidth*37 + cameraX + 8, tileHeight*9 + cameraY + frameTimer/2%3 + 3, 0);
                    g.drawImage(upImage, tileWidth*31 + cameraX + 8, tileHeight*21 + cameraY + frameTimer/2%3 + 3, 0);
                    g.drawImage(upImage, tileWidth*14 + cameraX - 3, tileHeight*25 + cameraY + frameTimer/2%3 - 7, 0);
                    
                    // rightImage subtracts the bob offset and its mirrored copy adds it, so a
                    // side-by-side pair sways apart and back together.
                    g.drawImage(rightImage, tileWidth*48 + cameraX - frameTimer/2%3, tileHeight*23 + cameraY, 0);
                    drawMirrored(g, rightImage, tileWidth + cameraX + frameTimer/2%3, tileHeight*13 + cameraY, 0);
                    drawMirrored(g, rightImage, tileWidth + cameraX + frameTimer/2%3, tileHeight*21 + cameraY, 0);
                    
                    g.drawImage(doorImage, tileWidth*35 + cameraX, tileHeight*7 + cameraY, 0);
                    
                    // At scriptVars[0].value 8 the break skips the scriptVars[1] group below, even when
                    // scriptVars[1].value is 1 or 2. The stacked group here disappears once
                    // scriptVars[20].value reaches 2.
                    if(scriptVars[0].value == 8){
                        if(scriptVars[20].value < 2){
                            g.drawImage(upImage, tileWidth*16 + cameraX, tileHeight*3 + cameraY + frameTimer/2%3 + 2, 0);
                            // downImage bobs against upImage (minus versus plus the offset). tileHeight*-1 puts
                            // it one tileHeight above y.
                            g.drawImage(downImage, tileWidth*16 + cameraX, tileHeight*-1 + cameraY - frameTimer/2%3 + 3, 0);
                            drawMirrored(g, rightImage, tileWidth*18 + cameraX + frameTimer/2%3, tileHeight*2 + cameraY - 8, 0);
                            g.drawImage(rightImage, tileWidth*14 + cameraX - frameTimer/2%3, tileHeight*2 + cameraY - 8, 0);
                        }
                        
                        break;
                    }
                    // Shown only while scriptVars[1].value is 1 or 2, and never at scriptVars[0].value 8.
                    if(scriptVars[1].value > 0 && scriptVars[1].value < 3){ 
                        g.drawImage(upImage, tileWidth*14 + cameraX - 3, tileHeight*25 + cameraY + frameTimer/2%3 - 7, 0);
                        g.drawImage(downImage, tileWidth*14 + cameraX - 3, tileHeight*23 + cameraY - frameTimer/2%3, 0);
                        drawMirrored(g, rightImage, tileWidth*15 + cameraX - 3 + frameTimer/2%3, tileHeight*24 + cameraY, 0);
                        g.drawImage(rightImage, tileWidth*13 + -3 + cameraX - frameTimer/2%3, tileHeight*24 + cameraY, 0);
                    }
                }
                break;
            case 1:
                g.drawImage(upImage, tileWidth*30 + cameraX + 8, tileHeight*5 + cameraY + frameTimer/2%3, 0);
                
                g.drawImage(upImage, tileWidth*44 + cameraX + 8, tileHeight*17 + cameraY + frameTimer/2%3, 0);
                
                g.drawImage(upImage, tileWidth*6 + cameraX + 8, tileHeight*5 + cameraY + frameTimer/2%3, 0);
                
                g.drawImage(upImage, tileWidth*12 + cameraX + 8, tileHeight*13 + cameraY +frameTimer/2%3, 0);
                
                g.drawImage(rightImage, tileWidth*48 + cameraX - frameTimer/2%3, tileHeight*9 + cameraY, 0);
                g.drawImage(rightImage, tileWidth*48 + cameraX - frameTimer/2%3, tileHeight*25 + cameraY, 0);
                
                g.drawImage(downImage, tileWidth*24 + cameraX + 8, tileHeight*25 + cameraY - frameTimer/2%3, 0);
                g.drawImage(doorImage, tileWidth*14 + cameraX, tileHeight*11 + cameraY, 0);
                
                // Shown only at scriptVars[0].value 8, and only until scriptVars[5].value reaches 2.
                if(scriptVars[0].value == 8 && scriptVars[5].value < 2){
                    g.drawImage(upImage, tileWidth*46 + cameraX, tileHeight*8 + cameraY + frameTimer/2%3, 0);
                    g.drawImage(downImage, tileWidth*46 + cameraX, tileHeight*4 + cameraY - frameTimer/2%3 + 3, 0);
                    drawMirrored(g, rightImage, tileWidth*48 + cameraX + frameTimer/2%3, tileHeight*7 + cameraY - 8, 0);
                    g.drawImage(rightImage, tileWidth*44 + cameraX - frameTimer/2%3, tileHeight*7 + cameraY - 8, 0);
                }
                break;
            case 2:
                g.drawImage(downImage, tileWidth*6 + cameraX, tileHeight*26 + cameraY + frameTimer/2%3, 0);
                
                g.drawImage(upImage, tileWidth*18 + cameraX + 8, tileHeight*10 + cameraY + frameTimer/2%3, 0);
                
                drawMirrored(g, rightImage, tileWidth + cameraX + frameTimer/2%3, tileHeight*14 + cameraY, 0);
                
                g.drawImage(downImage, tileWidth*24 + cameraX, tileHeight*28 + cameraY + frameTimer/2%3, 0);
                
                // At scriptVars[0].value 8 the break skips the state-12 group below. The group here
                // depends on scriptVars[21].value staying under 2.
                if(scriptVars[0].value == 8){
                    if(scriptVars[21].value < 2){
                        g.drawImage(upImage, tileWidth*28 + cameraX, tileHeight*3 + cameraY + frameTimer/2%3, 0);
                        g.drawImage(downImage, tileWidth*28 + cameraX, tileHeight*-1 + cameraY - frameTimer/2%3 + 3, 0);
                        drawMirrored(g, rightImage, tileWidth*30 + cameraX + frameTimer/2%3, tileHeight*2 + cameraY - 8, 0);
                        g.drawImage(rightImage, tileWidth*26 + cameraX - frameTimer/2%3, tileHeight*2 + cameraY - 8, 0);
                    }
                    
                    break;
                }
                // Drawn only at scriptVars[0].value 12 with scriptVars[1].value 4 or 5.
                if(scriptVars[0].value == 12 && scriptVars[1].value > 3 && scriptVars[1].value < 6){
                    g.drawImage(upImage, tileWidth*18 + cameraX + 8, tileHeight*10 + cameraY + frameTimer/2%3, 0);
                    g.drawImage(downImage, tileWidth*18 + cameraX + 8, tileHeight*8 + cameraY - frameTimer/2%3, 0);
                    drawMirrored(g, rightImage, tileWidth*20 + cameraX - 4 + frameTimer/2%3, tileHeight*9 + cameraY, 0);
                
                    g.drawImage(rightImage, tileWidth*17 + cameraX + 3 - frameTimer/2%3, tileHeight*9 + cameraY, 0);
                }
                break;
            case 3:
                g.drawImage(downImage, tileWidth*12 + cameraX + 8, tileHeight*24 + cameraY - frameTimer/2%3, 0);
                break;
            case 4:
            // Scenes 4 and 12 share one layout. Adding a statement before case 12 would also
            // change scene 4.
            case 12:
                g.drawImage(downImage, tileWidth*8 + cameraX + 8, tileHeight*18 + cameraY + frameTimer/2%3, 0);
                break;
            case 5:
                g.drawImage(downImage, tileWidth*9 + cameraX, tileHeight*24 + cameraY - frameTimer/2%3, 0);
                break;
            case 6:
                g.drawImage(upImage, tileWidth*37 + cameraX + 8, tileHeight*2 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(downImage, tileWidth*27 + cameraX + 8, tileHeight*28 + cameraY + frameTimer/2%3, 0);
                break;
            case 7:
                g.drawImage(downImage, tileWidth + cameraX + 8, tileHeight*21 + cameraY + frameTimer/2%3, 0);
                break;
            case 8:
                g.drawImage(upImage, tileWidth*8 + cameraX + 8, tileHeight*33 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(upImage, tileWidth*3 + cameraX + 8, tileHeight*19 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(upImage, tileWidth*13 + cameraX + 8, tileHeight*19 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(downImage, tileWidth*8 + cameraX + 8, tileHeight*48 + cameraY + frameTimer/2%3, 0);
                break;
            case 9:
                g.drawImage(upImage, tileWidth*2 + cameraX + 8, tileHeight*2 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(upImage, tileWidth*16 + cameraX + 8, tileHeight*2 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 10:
                g.drawImage(upImage, tileWidth*8 + cameraX + 8, tileHeight*27 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(downImage, tileWidth*8 + cameraX + 8, tileHeight*38 + cameraY + frameTimer/2%3, 0);
                g.drawImage(downImage, tileWidth*8 + cameraX + 8, tileHeight*21 + cameraY + frameTimer/2%3, 0);
                break;
            case 11:
                g.drawImage(upImage, tileWidth*9 + cameraX + 8, tileHeight*3 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(downImage, tileWidth*9 + cameraX + 8, tileHeight*23 + cameraY + frameTimer/2%3, 0);
                break;
            case 13:
                g.drawImage(downImage, tileWidth*9 + cameraX + 8, tileHeight*20 + cameraY - frameTimer/2%3, 0);
                break;
            case 14:
                g.drawImage(downImage, tileWidth*13 + cameraX + 8, tileHeight*18 + cameraY - frameTimer/2%3, 0);
                break;
            case 15:
                g.drawImage(downImage, tileWidth*38 + cameraX + 8, tileHeight*28 + cameraY - frameTimer/2%3, 0);
                break;
            case 16:
                g.drawImage(upImage, tileWidth*9 + cameraX, tileHeight + cameraY + frameTimer/2%3, 0);
                break;
            case 17:
                g.drawImage(upImage, tileWidth*27 + cameraX + 8, tileHeight*10 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(downImage, tileWidth*14 + cameraX + 8, tileHeight*28 + cameraY - frameTimer/2%3, 0);
                break;
            case 18:
                g.drawImage(downImage, tileWidth*28 + cameraX + 8, tileHeight*13 + cameraY - frameTimer/2%3, 0);
                break;
            case 19:
                g.drawImage(downImage, tileWidth*12 + cameraX + 8, tileHeight*23 + cameraY - frameTimer/2%3, 0);
                break;
            case 20:
                g.drawImage(downImage, tileWidth*16 + cameraX, tileHeight*18 + cameraY - frameTimer/2%3, 0);
                break;
            case 21:
                g.drawImage(downImage, tileWidth*9 + cameraX + 8, tileHeight*18 + cameraY - frameTimer/2%3, 0);
                
                // doorImage appears only at exactly 51, while altDoorImage stays for 51 through 64. altDoorImage is
                // drawn after doorImage, so it covers doorImage where they overlap.
                if(scriptVars[0].value == 51)
                    g.drawImage(doorImage, tileWidth*7 + cameraX, tileHeight*3 + cameraY, 0);
                if(scriptVars[0].value >= 51 && scriptVars[0].value < 65)
                    g.drawImage(altDoorImage, tileWidth*7 + cameraX, tileHeight*4 + cameraY, 0);
                
                break;
            case 22:
                g.drawImage(upImage, tileWidth*6 + cameraX + 8, tileHeight*4 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(upImage, tileWidth*22 + cameraX + 8, tileHeight*11 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(upImage, tileWidth*21 + cameraX + 8, tileHeight*22 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(downImage, tileWidth*8 + cameraX + 8, tileHeight*25 + cameraY - frameTimer/2%3, 0);
                g.drawImage(downImage, tileWidth*27 + cameraX + 8, tileHeight*3 + cameraY - frameTimer/2%3, 0);
                break;
            case 23:
                g.drawImage(downImage, tileWidth*7 + cameraX + 8, tileHeight*16 + cameraY - frameTimer/2%3, 0);
                break;
            case 24:
                g.drawImage(downImage, tileWidth*26 + cameraX + 8, tileHeight*3 + cameraY - frameTimer/2%3, 0);
                break;
            case 25:
            // Scenes 25 and 27 share this layout.
            case 27:
                g.drawImage(downImage, tileWidth*3 + cameraX + 8, tileHeight*15 + cameraY - frameTimer/2%3, 0);
                
                g.drawImage(upImage, tileWidth*26 + cameraX + 8, tileHeight*12 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 26:
                g.drawImage(upImage, tileWidth*9 + cameraX + 8, tileHeight*6 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 28:
                g.drawImage(downImage, tileWidth*21 + cameraX + 8, tileHeight*28 + cameraY - frameTimer/2%3, 0);
                
                g.drawImage(upImage, tileWidth*3 + cameraX, tileHeight*3 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(upImage, tileWidth*24 + cameraX, tileHeight*3 + cameraY + frameTimer/2%3 + 3, 0);
                
                break;
            case 29:
            // Scenes 29 and 31 share this layout.
            case 31:
                g.drawImage(downImage, tileWidth*3 + cameraX, tileHeight*18 + cameraY - frameTimer/2%3, 0);
                g.drawImage(upImage, tileWidth*3 + cameraX, tileHeight + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 30:
                g.drawImage(downImage, tileWidth*7 + cameraX, tileHeight*23 + cameraY - frameTimer/2%3, 0);
            
                g.drawImage(upImage, tileWidth*11 + cameraX, tileHeight + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 32:
                g.drawImage(downImage, tileWidth*9 + cameraX + 8, tileHeight*18 + cameraY - frameTimer/2%3, 0);
                g.drawImage(upImage, tileWidth*9 + cameraX, tileHeight*5 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(holeImage, tileWidth*8 + cameraX, tileHeight + cameraY + 10, 0);
                break;
            case 33:
                g.drawImage(downImage, tileWidth*14 + cameraX, tileHeight*28 + cameraY - frameTimer/2%3, 0);
                g.drawImage(upImage, tileWidth*9 + cameraX + 8, tileHeight*5 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 34:
                g.drawImage(downImage, tileWidth*7 + cameraX + 10, tileHeight*16 + cameraY - frameTimer/2%3, 0);
                break;
            case 35:
                g.drawImage(downImage, tileWidth*6 + cameraX, tileHeight*28 + cameraY - frameTimer/2%3, 0);
            
                g.drawImage(upImage, tileWidth*10 + cameraX + 8, tileHeight*3 + cameraY + frameTimer/2%3 + 3, 0);
            
                g.drawImage(rightImage, tileWidth*28 + cameraX - frameTimer/2%3, tileHeight*5 + cameraY - 8, 0);
                break;
            case 36:
                g.drawImage(rightImage, tileWidth*28 + cameraX - frameTimer/2%3, tileHeight*15 + cameraY - 8, 0);
                // Scenes 36, 40, 50 and 55 read sceneImages[0], so sceneImages must be non-null and hold at
                // least one image, or painting throws.
                g.drawImage(sceneImages[0], tileWidth*11 + cameraX, tileHeight*17 + cameraY, 0);
                g.drawImage(upImage, tileWidth*15 + cameraX, tileHeight*17 + cameraY + frameTimer/2%3, 0);
                g.drawImage(downImage, tileWidth*15 + cameraX, tileHeight*15 + cameraY - frameTimer/2%3, 0);
                drawMirrored(g, rightImage, tileWidth*17 + cameraX - 12 + frameTimer/2%3, tileHeight*16 + cameraY, 0);
                g.drawImage(rightImage, tileWidth*14 + cameraX - 5 - frameTimer/2%3, tileHeight*16 + cameraY, 0);
                break;
            case 40:
                g.drawImage(upImage, tileWidth*3 + cameraX + 8, tileHeight*12 + cameraY + frameTimer/2%3, 0);
                g.drawImage(downImage, tileWidth*3 + cameraX + 8, tileHeight*10 + cameraY - frameTimer/2%3, 0);
                drawMirrored(g, rightImage, tileWidth*5 + cameraX - 4 + frameTimer/2%3, tileHeight*11 + cameraY, 0);
                g.drawImage(rightImage, tileWidth*2 + cameraX + 3 - frameTimer/2%3, tileHeight*11 + cameraY, 0);
                
                g.drawImage(upImage, tileWidth*21 + cameraX + 8, tileHeight*3 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(sceneImages[0], tileWidth*0 + cameraX, tileHeight*14 + cameraY, 0);
                break;
            case 41:
                g.drawImage(downImage, tileWidth*6 + cameraX, tileHeight*28 + cameraY - frameTimer/2%3, 0);
            
                g.drawImage(upImage, tileWidth*28 + cameraX + 8, tileHeight*3 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(upImage, tileWidth*9 + cameraX + 8, tileHeight*2 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 42:
                g.drawImage(downImage, tileWidth*26 + cameraX, tileHeight*18 + cameraY - frameTimer/2%3, 0);
                
                g.drawImage(upImage, tileWidth*3 + cameraX + 8, tileHeight + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 43:
                g.drawImage(downImage, tileWidth*12 + cameraX, tileHeight*18 + cameraY - frameTimer/2%3, 0);
                
                g.drawImage(rightImage, tileWidth*28 + cameraX - frameTimer/2%3, tileHeight*16 + cameraY - 8, 0);
                
                // This extra group shows only while scriptVars[0].value is 36.
                if(scriptVars[0].value == 36){
                    g.drawImage(upImage, tileWidth*14 + cameraX, tileHeight*15 + cameraY + frameTimer/2%3, 0);
                    g.drawImage(downImage, tileWidth*14 + cameraX, tileHeight*13 + cameraY - frameTimer/2%3, 0);
                    drawMirrored(g, rightImage, tileWidth*16 + cameraX - 12 + frameTimer/2%3, tileHeight*14 + cameraY, 0);
                    g.drawImage(rightImage, tileWidth*13 + cameraX - 5 - frameTimer/2%3, tileHeight*14 + cameraY, 0);
                }
                break;
            case 44:
                drawMirrored(g, rightImage, tileWidth + cameraX + frameTimer/2%3, tileHeight*15 + cameraY, 0);
                g.drawImage(rightImage, tileWidth*28 + cameraX - frameTimer/2%3, tileHeight*15 + cameraY - 8, 0);
                break;
            case 45:
                drawMirrored(g, rightImage, tileWidth + cameraX + frameTimer/2%3, tileHeight*16 + cameraY, 0);
                drawMirrored(g, rightImage, tileWidth + cameraX + frameTimer/2%3, tileHeight*7 + cameraY, 0);
                break;
            case 46:
                g.drawImage(downImage, tileWidth*14 + cameraX + 8, tileHeight*28 + cameraY - frameTimer/2%3, 0);
                g.drawImage(upImage, tileWidth*26 + cameraX + 8, tileHeight*4 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(upImage, tileWidth*14 + cameraX + 8, tileHeight*4 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(upImage, tileWidth*2 + cameraX + 8, tileHeight*4 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 47:
                g.drawImage(downImage, tileWidth*7 + cameraX + 8, tileHeight*23 + cameraY - frameTimer/2%3, 0);
                g.drawImage(upImage, tileWidth*10 + cameraX + 8, tileHeight*2 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 49:
                g.drawImage(downImage, tileWidth*9 + cameraX + 8, tileHeight*9 + cameraY - frameTimer/2%3, 0);
                g.drawImage(downImage, tileWidth*9 + cameraX + 8, tileHeight*28 + cameraY - frameTimer/2%3, 0);
                g.drawImage(upImage, tileWidth*9 + cameraX + 8, tileHeight*17 + cameraY + frameTimer/2%3 + 3, 0);
                g.drawImage(upImage, tileWidth*9 + cameraX + 8, tileHeight*2 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 50:
            // Scenes 50 and 55 share this layout.
            case 55:
                g.drawImage(downImage, tileWidth*9 + cameraX + 8, tileHeight*18 + cameraY - frameTimer/2%3, 0);
                g.drawImage(sceneImages[0], tileWidth*8 + cameraX + 4, tileHeight + cameraY, 0);
                break;
            case 52:
                drawMirrored(g, rightImage, tileWidth + cameraX + frameTimer/2%3, tileHeight*15 + cameraY - 8, 0);
                g.drawImage(rightImage, tileWidth*38 + cameraX - frameTimer/2%3, tileHeight*15 + cameraY - 8, 0);
                break;
            case 53:
                g.drawImage(downImage, tileWidth*6 + cameraX + 8, tileHeight*28 + cameraY - frameTimer/2%3, 0);
                g.drawImage(upImage, tileWidth*4 + cameraX + 8, tileHeight*2 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 54:
                g.drawImage(downImage, tileWidth*6 + cameraX + 8, tileHeight*28 + cameraY - frameTimer/2%3, 0);
                break;
            case 56:
                g.drawImage(downImage, tileWidth*5 + cameraX, tileHeight*18 + cameraY - frameTimer/2%3, 0);
                break;
            case 57:
                g.drawImage(downImage, tileWidth*2 + cameraX + 8, tileHeight*17 + cameraY - frameTimer/2%3, 0);
                g.drawImage(upImage, tileWidth*16 + cameraX + 8, tileHeight*2 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 58:
                g.drawImage(downImage, tileWidth*2 + cameraX, tileHeight*18 + cameraY - frameTimer/2%3, 0);
                g.drawImage(upImage, tileWidth*6 + cameraX + 8, tileHeight*2 + cameraY + frameTimer/2%3 + 3, 0);
                break;
            case 59:
                g.drawImage(downImage, tileWidth*7 + cameraX + 8, tileHeight*29 + cameraY - frameTimer/2%3, 0);
                g.drawImage(rightImage, tileWidth*28 + cameraX - frameTimer/2%3, tileHeight*27 + cameraY - 8, 0);
                break;
            case 60:
                g.drawImage(upImage, tileWidth*28 + cameraX, tileHeight*2 + cameraY + frameTimer/2%3 + 3, 0);
                drawMirrored(g, rightImage, tileWidth + cameraX + frameTimer/2%3, tileHeight + cameraY - 8, 0);
                break;
            default:
                break;
        }
    }
    
	public byte [] wallTypeFlags;
	public byte[] unusedTileArray;
	public byte doubleTime;
	
	public static int invincibleTime;
	private byte spareByte;
	public Image iconImage;
	public String[] menuLabels;
	public byte lineStep;
	public byte widthStep;
	public int damageDisplay;     
	public int ignoreTile; 

	public static int knapsackNumber;
	public String[] helptxtContent;
	public int nowMenusel;  
	
	/** Progress slots; slot 2 holds the current map. */


	
	private void paintHud(Graphics g)
	{
		
		// A current-map value above 99 skips the whole HUD, so nothing here is drawn on those
		// maps.
		if(scriptVars[2].value>99){
		}
				else {
				// The clip is reset to the full view first because the bar clips below narrow it
				// and would otherwise carry over into the next frame.
				g.setClip(0, 0, viewWidth, viewHeight);
				g.drawImage(hudBackground, 0, viewHeight-3, 0);
				g.drawImage(boxImage, viewWidth, viewHeight, Graphics.BOTTOM|Graphics.RIGHT);
				
				g.drawImage(avatarImage, 0, 0, 0);
				
				g.drawImage(backImage, 30, 25, 0);
				g.drawImage(backImage, 23, 32, 0);

				// Bars are 43 pixels at full value, for example hp 50 of maxHp 100 gives 21
				// pixels. maxHp and maxMp must be nonzero.
				int hpWidth = player.hp*43/player.maxHp;
				int energyWidth = player.mp*43/player.maxMp;
				// The clip width cuts the full bar image down to the current fill; the image
				// itself is always drawn whole.
				g.setClip(34, 25, hpWidth, 5);
				g.drawImage(healthBarImage, 34, 25+2, 0);
				g.setClip(34-7, 25+9, energyWidth, 5);
				g.drawImage(energyBarImage, 34-7, 25+9, 0);

				drawTitleBanner(g);
			
			}
		
		
		
	}
	
	/**
	 * Load the script of the given map entry.
	 */
	private void openMap(int pos){
		currentScreen=42;
		nowMenusel=0;
		
		loadScript(currentPak, "/"+entryScripts[pos]);
		scriptState=3;
	}
	
	/**
	 * Returns the first entry whose id matches and whose name is set, or -1 if none does.
	 */
	public int findEntryIndex(int tileIndex)
	{
		for (int i=0; i<entryTiles.length; i++) 
		{
			if (tileIndex == entryTiles[i] && entryScripts[i]!=null) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Records the tile in ignoreTile so it does not trigger again on the next pointer step, then
	 * takes one step with the facing held and restores the facing afterwards.
	 */
	private void moveTo(int absDestination)
	{
		ignoreTile = absDestination;
		
		byte savedDirection=player.direction;
		player.reverseDirection(player.direction);
    	if (canMoveSprite(player)){
    		followHero(player.direction);
    	}
    	player.setDirection(savedDirection);
	}
	
	public void stepPlayer(int direction)
	{
		player.setDirection(direction);
		damageDisplay = -1;
		
		// tile index under the centre of the player
		int absDestination = (player.posY + player.boxY + player.boxHeight/2)/tileHeight * mapCols + 
							(player.posX + player.boxX + player.boxWidth/2)/tileWidth;
		
		int tmi = findEntryIndex(absDestination);
		// A map entry fires only in game state 5 and only if it is not the tile just stepped off.
		// Otherwise the player simply keeps walking.
		if (tmi != -1 && ignoreTile != absDestination && scriptState == 5)
		{
			if (scriptVars[2].value == 5)
			{
				if (tmi == 0 || tmi == 1)
				{
					// On maps 5 and 3, if no entry name starts with "e", the code falls through to
					// openMap. The other map branches return without acting in that case.
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						// The entry's script runs only at the matching stage in scriptVars[0]. At any
						// other stage the player just walks over the tile.
						if (scriptVars[0].value == 2)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
				}
			}
			else if (scriptVars[2].value == 3)
			{
				if (tmi < 4)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value == 5)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
				}
			}
			else if (scriptVars[2].value == 1)
			{
				if (tmi>5 && tmi<14)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value== 8 && scriptVars[5].value<2)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					// The tile is in the guarded range, so it never reaches openMap, even when no
					// "e" entry exists.
					return;
				}
			}
			else if (scriptVars[2].value == 0)
			{
				if (tmi<4)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value== 8 &&  scriptVars[20].value<2)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (scriptVars[2].value == 2)
			{
				if (tmi<4)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value== 8 && scriptVars[21].value<2)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (scriptVars[2].value == 35)
			{
				if (tmi == 5 || tmi == 7)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value== 15)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (scriptVars[2].value == 32)
			{
				if (tmi>2 && tmi<7)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value == 25)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (scriptVars[2].value == 43)
			{
				if (tmi<3)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value == 36)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (scriptVars[2].value == 9)
			{
				if (tmi>7 && tmi<11)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value== 40)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (scriptVars[2].value == 49)
			{
				if (tmi==7 || tmi==6)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value == 42)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (scriptVars[2].value == 21)
			{
				if (tmi==3 || tmi==1)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value == 51)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}else if (tmi==0 || tmi==2) {
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value == 57)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (scriptVars[2].value == 46)
			{
				if (tmi>=6 && tmi<=9)
				{
					boolean found = false;
					for (int i=0; i<entryTiles.length; i++) 
					{
						if (entryScripts[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (scriptVars[0].value == 69)
						{
							loadScript(currentPak, "/"+entryScripts[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}

			// Reached for tiles that no map branch claims, or on maps 5 and 3 when no "e" entry
			// exists.
			openMap(tmi);
		}
		else {
			ignoreTile = absDestination;
			
			byte savedDirection=player.direction;
			player.reverseDirection(player.direction);
	    	if (canMoveSprite(player)) {
				followHero(player.direction);
			}
	    	player.setDirection(savedDirection);
		}
	}
	

	
	/**
		* Log a debug message.
		*/
		public void log(String str)
		{
			System.out.println(str);
		}
	
	/**
	 * Apply an incoming enemy attack to the player: compute damage and set the
	 * hit animation; on death halve the energy and switch to system state 13.
	 */
	 public static void hitPlayer(Actor attacker)
	 {
		 // While invincibleTime is positive, hits are ignored completely, and no damage or
		 // animation is applied.
		 if(invincibleTime>0)return;
		 int  damage = attacker.attack - player.defense;
		 // If attack does not exceed defense, damage falls back to 0 to 3. Java's % keeps the sign
		 // of the dividend, hence abs; for example, knapsackNumber -7 gives -3 and so 3 damage.
		 if (damage <= 0) {
			 damage = Math.abs(knapsackNumber%4);
		 }
		 
		 player.hp -= damage;
		 player.damage = damage;
		 player.invincibleTimer = 20;
		 int state = 0;
		
		 if (player.hp > 0)   
		 {
			 // Facing 1 maps to state 7, 2 to 6, and 3 or 4 to state 8 with a push of -1 or +1 on
			 // vx. Any other facing uses state 0.
			 switch (player.direction) 
			 {
				 case 1: state = 7; break;
				 case 2: state = 6; break;
				 case 3: state = 8; player.facing = -1; break;
				 case 4: state = 8; player.facing =  1; break;
				 default: break;
			 }
			 
			 // setAction runs only on a change, so a repeated hit does not restart an animation
			 // that is already playing.
			 if (player.action != state) 
			 {
				 player.struck = true;
				 player.setAction(state);
			 }
			 
			 player.struck = true;
		 }
		 else
		 {
			 switch (player.direction) 
			 {
			 	case 1: state = 7; break;
			 	case 2: state = 6; break;
			 	case 3: state = 8; player.facing = -1; break;
			 	case 4: state = 8; player.facing =  1; break;
			 	default: break;
			 }
			 
			 if (player.action != state) 
			 {
				 player.struck = true;
				 player.setAction(state);
			 }
			
			 // On death, hp is clamped to 0, energy is halved (rounding down) and knapsackNumber
			 // is cleared before the switch to system state 13.
			 knapsackNumber=0;
			 player.hp=0;
			 player.mp /= 2;
			 
			 frameTimer = 0; currentScreen=13;
		 }
	}

	/**
	 * Run the trigger of the current map if the player stands inside the given
	 * tile rectangle.
	 * @return false if the player is outside the rectangle
	 */
	public boolean checkZone(int startRow, int endRow, int startCol, int endCol)
	{
		// Both tile coordinates come from the player's top-left corner, not its centre.
		int pTileY = player.posY / tileHeight;
		int pTileX = player.posX / tileWidth;
		
		// Bounds are inclusive on both ends.
		if (pTileY < startRow || pTileY > endRow) 	return false;
		if (pTileX < startCol || pTileX > endCol) 	return false;
		
		
		// Each map checks its own sub-rectangles, also inclusive. A match that calls no script
		// still returns true below.
		switch (scriptVars[2].value) 
		{
		case 0:
			if ( pTileY>=7&&pTileY<=9&& pTileX >= 19&&pTileX<= 21)
			{
				loadScript(currentPak, "/txf.s");
			}
			break;
		case 1:
			if ( pTileY>=28&&pTileY<=30&& pTileX >= 11&&pTileX<= 13)
			{
				loadScript(currentPak, "/txf.s");
			}
			break;
		case 2:
			if ( pTileY>=38&&pTileY<=40&& pTileX >= 15&&pTileX<= 17)
			{
				loadScript(currentPak, "/txf0.s");
			}
			
			else if ( pTileY>=48&&pTileY<=50&& pTileX >= 15&&pTileX<= 17)
			{
				loadScript(currentPak, "/txf1.s");
			}
			else if ( pTileY>=22&&pTileY<=24&& pTileX >= 16&&pTileX<= 18)
			{
				loadScript(currentPak, "/txf2.s");
			}
			break;
		case 3:
			if ( pTileY>=12&&pTileY<=14&& pTileX >= 13&&pTileX<= 15)
			{
				if (scriptVars[1].value ==6) 
				{
					loadScript(currentPak, "/mdxxx.s");
				}else 
				if (scriptVars[0].value ==19) 
				{
					loadScript(currentPak, "/nayao0.s");
				}
				else if (scriptVars[0].value ==21) 
				{
					loadScript(currentPak, "/nayao1.s");
				}
				else if (scriptVars[0].value ==22) 
				{
					loadScript(currentPak, "/mnayao1.s");
				}
				else if (scriptVars[0].value ==23) 
				{
					loadScript(currentPak, "/nayao2.s");
				}
				else if (scriptVars[0].value ==31) 
				{ 
					
				}
			}
			break;
		case 4:
			if ( pTileY>=9&&pTileY<=11&& pTileX >= 3&&pTileX<= 5)
			{
				frameTimer = 0;
				if(bankOpened == true){
					setMenu((byte)56);
				}else{
					returnScreen = 6; 
					setMenu((byte)52);
					// returnScreen is set before the prompt so the yes/no menu 52 knows what the answer
					// refers to. The text is wrapped to the view width minus 10.
					helptxtContent = wrapText("温馨提示：银行可以让您拥有额外三十六格物品空间，随存随取。您目前还未开启，是否立即开通？", viewWidth-10, font,'\n');
				}
			}
			else if(pTileY>=2&&pTileY<=4&&pTileX>=8&&pTileX<=10)
			{
				frameTimer = 0;
				setMenu((byte)54);
			}
			else if(pTileY>=11&&pTileY<=13&&pTileX>=7&&pTileX<=9)
			{
				frameTimer = 0;
				setMenu((byte)-34);
			}
			break;
		case 6:
			if ( pTileY>=28&&pTileY<=30&& pTileX >= 3&&pTileX<= 5)
			{
				if(scriptVars[0].value==48){
					loadScript(currentPak, "/jq48.s");
				}else{	
			 loadScript(currentPak, "/ps.s");
				}
			}
			break;
		case 7:
			if ( pTileY>=12&&pTileY<=15&& pTileX >= 3&&pTileX<= 5)
			{
				if(scriptVars[0].value==52){
					loadScript(currentPak, "/jq52.s");
				}else if(scriptVars[0].value==54){
					loadScript(currentPak, "/jq54.s");
				}else{
			 loadScript(currentPak, "/ps.s");
				}
			}
			break;
		case 12:
			if(pTileY>=8&&pTileY<=10&& pTileX >= 7&&pTileX<= 9){
			frameTimer = 0;
			setMenu((byte)23);
			}
			else if(pTileY>=2&&pTileY<=4&&pTileX>=8&&pTileX<=10)
			{
				frameTimer = 0;
			  setMenu((byte)61);
			}
			break;
		case 14:
			if ( pTileY>=9&&pTileY<=12&& pTileX >= 3&&pTileX<= 5)
			{
				if(scriptVars[0].value==55){
					loadScript(currentPak, "/jq55.s");
				}else if(scriptVars[0].value==58){
					loadScript(currentPak, "/jq58.s");
				}
				else{
					// From stage 59 on, this spot opens menu 55 instead of a script.
					if(scriptVars[0].value>=59){
				setMenu((byte)55);
					}else{
					loadScript(currentPak, "/ps.s");
					}
				}
			}
			break;
		case 17:
			if ( pTileY>=9&&pTileY<=11&& pTileX >= 10&&pTileX<= 12)
			{
				if(scriptVars[1].value ==5)
				loadScript(currentPak, "/mdx.s");  
				if(scriptVars[1].value ==6)
				loadScript(currentPak, "/wuliao.s");  
			}
			break;
		case 19:
			if ( pTileY>=10&&pTileY<=12&& pTileX >= 4&&pTileX<= 6 && scriptVars[0].value==14)
			{
				loadScript(currentPak, "/jq14.s");
			}
			break;
		case 21:
			if ( pTileY>=7&&pTileY<=9&& pTileX >= 7&&pTileX<= 9)
			{
				if(scriptVars[0].value==39){
					loadScript(currentPak, "/shandg.s");  
				}else if(scriptVars[0].value==41){
					loadScript(currentPak, "/qufjg.s");  
				}
			}
			else if ( pTileY>=6&&pTileY<=8&& pTileX >= 3&&pTileX<= 5)
			{
				if(scriptVars[0].value==47){
					loadScript(currentPak, "/caigou.s");  
				}else if(scriptVars[0].value==49){
					loadScript(currentPak, "/cgwc.s");  
				}
			}
			break;
		case 34:
			if ( pTileY>=6&&pTileY<=8&& pTileX >= 3&&pTileX<= 5)
			{
				if(scriptVars[0].value ==19||scriptVars[0].value ==21)
				loadScript(currentPak, "/mnayao0.s");  
				else if(scriptVars[0].value ==24)
					loadScript(currentPak, "/nayao2.s"); 
				else if(scriptVars[0].value ==27)
					loadScript(currentPak, "/chjia.s"); 
			}
			
			break;
		case 43:
			 	// On map 43, outside stage 38, the call reports false even when the player is
			 	// inside the rectangle.
			 	if(scriptVars[0].value!=38){return false;}
			 if ( pTileY>=1&&pTileY<=3&& pTileX >= 2&&pTileX<= 6)
			{
				 // Each of scriptVars[12] to scriptVars[17] is a one-shot flag paired with actors[1] to
				 // actors[6]. The actor is hidden and quest event 8 fires only the first time its
				 // zone is entered.
				 if(scriptVars[12].value==0){
					 scriptVars[12].value=1;
					 actors[1].visible=false;
					 onQuestEvent(8);
				 }
			}else if ( pTileY>=10&&pTileY<=12&& pTileX >= 2&&pTileX<= 6)
			{
				 if(scriptVars[13].value==0){
					 scriptVars[13].value=1;
					 actors[2].visible=false;
					 onQuestEvent(8);
				 }
			}
			else if ( pTileY>=20&&pTileY<=22&& pTileX >= 2&&pTileX<= 6)
			{
				if(scriptVars[14].value==0){
					 scriptVars[14].value=1;
					 actors[3].visible=false;
					 	onQuestEvent(8);
				 }
			}
			else if ( pTileY>=5&&pTileY<=7&& pTileX >= 1&&pTileX<= 3)
			{
			   if(scriptVars[15].value==0){
					 scriptVars[15].value=1;
					 actors[4].visible=false;
					 	onQuestEvent(8);
				 }
			}
			else if ( pTileY>=15&&pTileY<=17&& pTileX >= 1&&pTileX<= 3)
			{
				if(scriptVars[16].value==0){
					 scriptVars[16].value=1;
					 actors[5].visible=false;
					 	onQuestEvent(8);
				 }
			}
			else if ( pTileY>=25&&pTileY<=27&& pTileX >= 1&&pTileX<= 3)
			{
				if(scriptVars[17].value==0){
					 scriptVars[17].value=1;
					 actors[6].visible=false;
					 	onQuestEvent(8);
				 }
			}
			break;
		case 55:
			if ( pTileY>=11&&pTileY<=14&& pTileX >= 6&&pTileX<= 8)
			{
				if(scriptVars[0].value==56){
					loadScript(currentPak, "/jq56.s");
				}else{	
			 loadScript(currentPak, "/ps.s");
				}
			}
			break;
		default:
			break;
		}
		return true;
		
		
	}
	
    public boolean isActive;
    public byte primaryCode;
    public byte secondaryCode;
    private byte[] rawData;
    private String defaultStoryText;
    public String captionText;
    /**
     * Fixed capacity of 30 actors. Only the first actorCount slots are scanned or cleared.
     */
    /**
     * Camera offsets stay at or below zero, from 0 down to the screen size minus the map size,
     * give or take one scroll step.
     */
    public int collidedOwner;
    public int blockIndex;

    /**
     * Checks whether the actor can take its next step. It returns false when blocked and leaves
     * blockIndex, blocked, attacked and collidedOwner set to explain why.
     */
    public boolean canMoveSprite(Actor actor) {
        // blockIndex stays -1 only when the map-edge test fails, because every later probe first
        // sets it to 0.
        blockIndex = -1;
        blocked = false;
        attacked = false;
        int nextBoxX = actor.posX + actor.boxX;
        int nextBoxY = actor.posY + actor.boxY;
        int nextX = actor.posX;
        int nextY = actor.posY;
        // Both the hitbox corner (i, j) and the origin (k, l) are pushed one step ahead. Type 0
        // steps 4 px and other actors 2 px, with opposite signs for the same direction value.
        switch (actor.direction) {
            case 1: // '\001'
                nextBoxY += actor.type == 0 ? 4 : -2;
                nextY += actor.type == 0 ? 4 : -2;
                break;

            case 2: // '\002'
                nextBoxY += actor.type == 0 ? -4 : 2;
                nextY += actor.type == 0 ? -4 : 2;
                break;

            case 3: // '\003'
                nextBoxX += actor.type == 0 ? 4 : -2;
                nextX += actor.type == 0 ? 4 : -2;
                break;

            case 4: // '\004'
                nextBoxX += actor.type == 0 ? -4 : 2;
                nextX += actor.type == 0 ? -4 : 2;
                break;
        }
        
        // The player is kept 4 px from the left, may reach y 0, and ignores its width on the
        // right. Other actors need a 10 px margin and set blocked; the player's edge failure does
        // not set it.
        if (actor.type == 0) {
            if (nextX < 4 || nextY < 0 || nextX >= mapCols * tileWidth || nextY + actor.height >= mapRows * tileHeight) {
                return false;
            }
        } else if (nextX < 10 || nextY < 10 || nextX + actor.width >= mapCols * tileWidth || nextY + actor.height >= mapRows * tileHeight) {
            blocked = true;
            return false;
        }

        // probe the hitbox edges, corners and centre against the tile map
        blockIndex = 0;
        if (!isTileFree((nextBoxX + actor.boxWidth / 2) / tileWidth, nextBoxY / tileHeight)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree((nextBoxX + actor.boxWidth / 2) / tileWidth, (nextBoxY + actor.boxHeight) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree(nextBoxX / tileWidth, (nextBoxY + actor.boxHeight / 2) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree((nextBoxX + actor.boxWidth) / tileWidth, (nextBoxY + actor.boxHeight / 2) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree(nextBoxX / tileWidth, nextBoxY / tileHeight)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree((nextBoxX + actor.boxWidth) / tileWidth, nextBoxY / tileHeight)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree((nextBoxX + actor.boxWidth) / tileWidth, (nextBoxY + actor.boxHeight) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree(nextBoxX / tileWidth, (nextBoxY + actor.boxHeight) / tileHeight)) {
            blocked = true;
            return false;
        }
        blockIndex = 0;
        if (!isTileFree((nextBoxX + actor.boxWidth / 2) / tileWidth, (nextBoxY + actor.boxHeight / 2) / tileHeight)) {
            blocked = true;
            return false;
        }

        // Actors that are off screen, inactive, of type 20 or higher, or the mover itself by id
        // never block.
        boolean free = true;
        for (int otherIndex = 0; otherIndex < actorCount; otherIndex++) {
            if (!isVisible(actors[otherIndex]) || actors[otherIndex].type >= 20 || !actors[otherIndex].visible) {
                continue;
            }
            if (actors[otherIndex].id == actor.id) {
                continue;
            }

            // Only the four corners and the centre of the mover's hitbox are tested against other
            // actors, not the edge midpoints.
            if (actors[otherIndex].contains(nextBoxX, nextBoxY)) {
                free = false;
            } else if (actors[otherIndex].contains(nextBoxX + actor.boxWidth, nextBoxY)) {
                free = false;
            } else if (actors[otherIndex].contains(nextBoxX, nextBoxY + actor.boxHeight)) {
                free = false;
            } else if (actors[otherIndex].contains(nextBoxX + actor.boxWidth, nextBoxY + actor.boxHeight)) {
                free = false;
            } else if (actors[otherIndex].contains(nextBoxX + actor.boxWidth / 2, nextBoxY + actor.boxHeight / 2)) {
                free = false;
            }
            
            // The first overlapping actor decides the result. Later actors are not examined.
            if (!free) {
                // When the player hits an actor with an event, that actor's id is recorded. When
                // another actor hits the player, attacked is set and the mover's own id is
                // recorded. Every other contact, including the player hitting an actor with
                // eventId 0 or less, counts as plain blocking.
                if (actor.type == 0 && actors[otherIndex].eventId > 0) {
                    collidedOwner = actors[otherIndex].id;
                } else if (actor.type != 0 && actors[otherIndex].type == 0) {
                    attacked = true;
                    collidedOwner = actor.id;
                } else {
                    blocked = true;
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Shifts world and screen coordinates together by i px, so the two stay in step. A null or
     * inactive actor is ignored. Direction 1 lowers y, 2 raises it, 3 lowers x and 4 raises x.
     */
    private void moveSprite(Actor actor, int distance) {
        if (actor == null || !actor.visible) {
            return;
        }
        
        switch (actor.direction) {
            case 1: // '\001'
                actor.screenY -= distance;
                actor.posY -= distance;
                break;

            case 2: // '\002'
                actor.screenY += distance;
                actor.posY += distance;
                break;

            case 3: // '\003'
                actor.screenX -= distance;
                actor.posX -= distance;
                break;

            case 4: // '\004'
                actor.screenX += distance;
                actor.posX += distance;
                break;
        }
    }

    /**
     * Tiles are indexed [column][row]. A cell is walkable only inside the map, with a foreground
     * value above 0 and a background value of 0 or more.
     */
    public boolean isTileFree(int col, int row) {
        return col >= 0 && col < mapCols && row >= 0 && row < mapRows && lowerTiles[col][row] > 0 && upperTiles[col][row] >= 0;
    }

    /**
     * Uses the camera magnitude because the offsets are never positive. The left margin is twice
     * the width and the right margin one width. Example: cameraX -100, width 16, screenWidth 176
     * means x must lie strictly between 68 and 292.
     */
    public boolean isVisible(Actor actor) {
        if (actor == null || actor.hidden || !actor.visible) {
            return false;
        }
        
        if (actor.posX + 2 * actor.width > Math.abs(cameraX) && actor.posY + actor.height > Math.abs(cameraY) && actor.posX - actor.width < Math.abs(cameraX) + screenWidth && actor.posY < Math.abs(cameraY) + screenHeight) {     
            return true;
        } else { 
            return false; 
        }
    }
    
    /**
     * Measures from the hero's screen centre. Scrolling only starts once the hero has reached the
     * screen centre in the direction of travel. An unknown direction always counts as beyond the
     * centre.
     */
    public boolean isHeroBeyondCenter(int dir) {
        int pivotX = ((player.screenX + player.width / 2));
        int pivotY = ((player.screenY + player.height / 2));
        int screenCenterX = (screenWidth>>1);
        int screenCenterY = (screenHeight>>1);
        if (dir == 3) {
            if (pivotX < screenCenterX) return false;
        } else if (dir == 4) {
            if (pivotX > screenCenterX) return false;
        } else if (dir == 1) {
            if (pivotY < screenCenterY) return false;
        } else if (dir == 2) {
            if (pivotY > screenCenterY) return false;
        }
        
        return true;
    }

    /**
     * Returns false without moving once the camera sits at the map edge for that direction. The
     * limit is tested before the step, so the camera can pass the edge by up to step - 1 px.
     * Example: screenHeight 208 with 20 rows of 16 px gives a limit of -112, and -111 scrolled by
     * 3 ends at -114. An unknown direction returns true without moving.
     */
    public boolean scrollCamera(int dir, int step) {
        switch (dir) {		
			case 1: 
				if (cameraY <= screenHeight - mapRows * tileHeight) return false;
                cameraY -= step;
				return true;


			case 2:
				if (cameraY >= 0) return false; 
                cameraY += step;
				return true;

			case 3: 
				if (cameraX <= screenWidth - mapCols * tileWidth) return false;
                cameraX -= step;
				return true;

			case 4: 
				if (cameraX >= 0) return false;
                cameraX += step;
				return true;
		}
		return true;
    }

    /**
     * While the camera scrolls, the hero moves with player.move instead of the screen-bounded
     * move. Both the scroll and the move use 3 px.
     */
    private void followHero(int dir) {
        if (isHeroBeyondCenter(dir)) {
            if (scrollCamera(dir, 3)) {
                player.move(dir, 3);
            } else {
                player.moveWithin(dir, 0, 0, screenWidth, screenHeight, 3, 3);
            }
        } else {
            player.moveWithin(dir, 0, 0, screenWidth, screenHeight, 3, 3);
        }
    }
    
    /**
     * Passing true also drops the player. Otherwise the player survives the map change.
     */
    public void reset(boolean dropPlayer) {
        if (dropPlayer) {
            player = null;
        }

        // The counts are zeroed only after these loops, which need them as bounds.
        for (int i = 0; i < actorCount; i++) {
            actors[i] = null;
        }

        for (int j = 0; j < effectCount; j++) {
            effects[j] = null;
        }

        actorCount = 0;
        effectCount = 0;
        mapName = null;
        largeImage = null;
        tileSheet = null;
        mapBuffer = null;
        bandBuffer = null;
        releaseImages();
        gc();
        upperTiles = null;
        lowerTiles = null;
        commonPak = null;
        // Runs after every map, image and tile reference has been released, so those objects can
        // be collected.
        System.gc();
        loadingProgress = 0;
    }
    
    /**
     * The switch has only a default branch, so every color follows the same path. The current
     * screen is saved in returnScreen before it is overwritten with -28.
     */
    public void openMenu(String text, int color) {
        messageColor = (byte) color;
        switch(color) {
            default:
                setStateTimer(4);
                returnScreen = currentScreen;
                currentScreen = -28;
                messageText = text;
                // The message lasts for 50 ticks of messageTimer.
                messageTimer = 50;
                return;
        }
    }

    /**
     * Starts the given quest, and questNumber stores its number. Each case sets the wrapped
     * quest text, questRewardGold and questRewardExp. questGoal is reset to 0 and set only by
     * quests that give a count. chapter, bonusKind and questStage change only in the cases that
     * assign them. A number outside 1 to 40 leaves the previous text in place.
     */
    private void startQuest(int quest) {
        setStateTimer(4);
        returnScreen = currentScreen;
        currentScreen = -33;
        questNumber = quest;
        // Screens 240 px wide get 90 px line spacing. Every other width gets 60.
        if (screenWidth == 240) {
            textTopY = 90;
        } else {
            textTopY = 60;
        }
        // Text wraps 30 px narrower than the screen, for example 210 px on a 240 px screen.
        int wrapWidth = screenWidth - 30;
        questGoal = 0;
        switch (quest) {
            case 1: // '\001'
                hintLines = wrapText("\u5230\u5927\u751f\u5802\u53d6\u56de\u767d\u7d20\u8d1e\u5b9a\u7684\u836f\u6750\u3002", wrapWidth, font, '\n');
                questRewardGold = 15;
                questRewardExp = 100;
                questGoal = 0;
                break;

            case 2: // '\002'
                hintLines = wrapText("\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u6709\u6ca1\u6709\u9700\u8981\u5e2e\u5fd9\u7684", wrapWidth, font, '\n');
                questRewardGold = 15;
                questRewardExp = 130;
                break;

            case 3: // '\003'
                hintLines = wrapText("\u5206\u522b\u5230\u82cf\u5dde\u897f\u8857\uff0c\u82cf\u5dde\u4e2d\u8857\uff0c\u82cf\u5dde\u4e1c\u8857\u7684\u6c34\u4e95\u65bd\u653e\u7b26\u6c34\u3002", wrapWidth, font, '\n');
                questRewardGold = 50;
                questRewardExp = 300;
                questGoal = 3;
                // Only quests 3 and 38 change the player's quest stage. Both assume player is not
                // null.
                player.skillsLearned = 1;
                break;

            case 4: // '\004'
                hintLines = wrapText("\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u4f1a\u53d1\u751f\u4ec0\u4e48\u4e8b\u60c5\u3002", wrapWidth, font, '\n');
                questRewardGold = 20;
                questRewardExp = 130;
                break;

            case 5: // '\005'
                hintLines = wrapText("\u5230\u82cf\u5dde\u4e1c\u8857\u7684\u540c\u798f\u8336\u697c\u53bb\u4e70\u70b9\u5fc3\uff0c\u5e76\u628a\u70b9\u5fc3\u5e26\u56de\u4fdd\u548c\u5802\u53bb\u3002", wrapWidth, font, '\n');
                questRewardGold = 25;
                questRewardExp = 150;
                break;

            case 6: // '\006'
                hintLines = wrapText("\u5230\u4e1c\u95e8\u5916\u6d88\u706d\u4e94\u53ea\u5438\u8840\u866b\u3002\u4ece\u82cf\u5dde\u4e1c\u8857\u7684\u5357\u5927\u95e8\u51fa\u53e3\u53ef\u5230\u8fbe\u4e1c\u95e8\u5916\u3002", wrapWidth, font, '\n');
                questRewardGold = 30;
                questRewardExp = 500;
                questGoal = 5;
                break;

            case 7: // '\007'
                hintLines = wrapText("\u5230\u8346\u5e73\u8c37\u8c03\u67e5\u60c5\u51b5\u3002\u4ece\u4e1c\u95e8\u5916\u5357\u51fa\u53e3\u53ef\u5230\u8fbe\u8346\u5e73\u8c37\u3002", wrapWidth, font, '\n');
                questRewardGold = 30;
                questRewardExp = 300;
                // Quests 7, 17, 22, 27 and 39 advance chapter to 2, 3, 4, 5 and 6.
                chapter = 2;
                break;

            case 8: // '\b'
                hintLines = wrapText("\u6253\u5012\u8fd9\u4e24\u4e2a\u65e0\u803b\u5f3a\u76d7\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 300;
                questGoal = 2;
                break;

            case 9: // '\t'
                hintLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u62ff\u91d1\u4e1d\u4e07\u5e94\u818f\uff0c\u7136\u540e\u8fd4\u56de\u5c71\u6d1e\u7ed9\u4fa0\u5ba2\u7597\u4f24\u3002", wrapWidth, font, '\n');
                questRewardGold = 35;
                questRewardExp = 250;
                // bonusKind is written only by quests 9 and 10. Other quests keep its current
                // value.
                bonusKind = 3;
                break;

            case 10: // '\n'
                hintLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u3002", wrapWidth, font, '\n');
                questRewardGold = 30;
                questRewardExp = 300;
                bonusKind = 0;
                break;

            case 11: // '\013'
                hintLines = wrapText("\u5230\u4e1c\u95e8\u5916\u81f3\u864e\u4e18\u5c71\u6d1e\u4e00\u5e26\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c66\u4efd\u6c34\u94f6\u7c89", wrapWidth, font, '\n');
                questRewardGold = 50;
                questRewardExp = 500;
                questGoal = 6;
                break;

            case 12: // '\f'
                hintLines = wrapText("\u628a\u89e3\u836f\u9001\u7ed9\u4ec7\u65ad\u4e91\uff0c\u4ed6\u5728\u864e\u4e18\u5c71\u5c71\u6d1e\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 300;
                break;

            case 13: // '\r'
                hintLines = wrapText("\u8c03\u67e5\u864e\u4e18\u5c71\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 300;
                break;

            case 14: // '\016'
                hintLines = wrapText("\u51fb\u8d25\u4ec7\u4eba", wrapWidth, font, '\n');
                questRewardGold = 45;
                questRewardExp = 400;
                break;

            case 15: // '\017'
                hintLines = wrapText("\u56de\u864e\u4e18\u5c71\u6d1e\u544a\u8bc9\u5e08\u5085\u5173\u4e8e\u9047\u5230\u4ec7\u5bb6\u7684\u4e8b\u60c5", wrapWidth, font, '\n');
                questRewardGold = 30;
                questRewardExp = 300;
                break;

            case 16: // '\020'
                hintLines = wrapText("\u51fb\u8d25\u4e24\u4e2a\u4ec7\u5bb6", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 500;
                questGoal = 2;
                break;

            case 17: // '\021'
                hintLines = wrapText("\u56de\u82cf\u5dde\u57ce\u4fdd\u548c\u5802", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 400;
                chapter = 3;
                break;

            case 18: // '\022'
                hintLines = wrapText("\u627e\u5230\u91d1\u5c71\u5bfa\u836f\u5703", wrapWidth, font, '\n');
                questRewardGold = 50;
                questRewardExp = 1000;
                break;

            case 19: // '\023'
                hintLines = wrapText("\u6253\u8d25\u8fd9\u4e24\u4e2a\u62e6\u8def\u6b66\u50e7", wrapWidth, font, '\n');
                questRewardGold = 50;
                questRewardExp = 1200;
                questGoal = 2;
                break;

            case 20: // '\024'
                hintLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u836f\u94fa\u91c7\u96c66\u4e2a\u5c71\u8c46\u6839\uff0c", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1500;
                questGoal = 6;
                break;

            case 21: // '\025'
                hintLines = wrapText("\u628a\u5c71\u8c46\u6839\u9001\u56de\u7ed9\u8bb8\u4ed9\uff0c\u4ed6\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 700;
                break;

            case 22: // '\026'
                hintLines = wrapText("\u5230\u738b\u6c38\u660c\u5b85\u53bb\u6253\u63a2\u6253\u63a2\u3002\u738b\u6c38\u660c\u5b85\u7531\u82cf\u5dde\u897f\u8857\u897f\u5357\u89d2\u8fdb\u5165\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1000;
                chapter = 4;
                break;

            case 23: // '\027'
                hintLines = wrapText("\u56de\u8bb8\u5b85\u9080\u8bf7\u8bb8\u4ed9\u53bb\u798f\u6d4e\u89c2\u3002\u8bb8\u4ed9\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1000;
                break;

            case 24: // '\030'
                hintLines = wrapText("\u5230\u798f\u6d4e\u89c2\u7b49\u8bb8\u4ed9\u3002\u798f\u6d4e\u89c2\u5728\u82cf\u5dde\u4e1c\u8857\u7684\u4e1c\u5317\u5165\u53e3\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1000;
                break;

            case 25: // '\031'
                hintLines = wrapText("\u8d76\u7d27\u56de\u5230\u8bb8\u5b85\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1000;
                break;

            case 26: // '\032'
                hintLines = wrapText("\u51fb\u8d25\u95e8\u795e\u3002", wrapWidth, font, '\n');
                questRewardGold = 50;
                questRewardExp = 2000;
                break;

            case 27: // '\033'
                hintLines = wrapText("\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002", wrapWidth, font, '\n');
                questRewardGold = 50;
                questRewardExp = 700;
                chapter = 5;
                break;

            case 28: // '\034'
                hintLines = wrapText("\u5230\u9189\u6708\u697c\u91c7\u529e\u8fc7\u8282\u7269\u54c1\u3002\u91c7\u529e\u5b8c\u6210\u540e\u9001\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7ed9\u767d\u7d20\u8d1e\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1200;
                break;

            case 29: // '\035'
                hintLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u9644\u8fd1\u51fb\u8d25\u6b66\u50e715\u4e2a\u3002", wrapWidth, font, '\n');
                questRewardGold = 50;
                questRewardExp = 3000;
                questGoal = 15;
                break;

            case 30: // '\036'
                hintLines = wrapText("\u56de\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002 ", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1000;
                break;

            case 31: // '\037'
                hintLines = wrapText("\u5230\u82cf\u5dde\u4e2d\u8857\u4e1c\u5317\u89d2\u627e\u5230\u8427\u96e8\u6b8b\u4f4f\u5904\uff0c\u5411\u4ed6\u6253\u542c\u4e94\u8272\u571f\u5982\u4f55\u83b7\u5f97\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1200;
                break;

            case 32: // ' '
                hintLines = wrapText("\u5230\u6dee\u897f\u5c71\u548c\u6dee\u4e1c\u5c71\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c65\u4efd\u8272\u783e\u7cbe\u77f3\u3002\u518d\u56de\u6765\u627e\u8427\u96e8\u6b8b\u63d0\u70bc\u4e94\u8272\u571f\u3002", wrapWidth, font, '\n');
                questRewardGold = 50;
                questRewardExp = 2000;
                questGoal = 5;
                break;

            case 33: // '!'
                hintLines = wrapText("\u5230\u82cf\u5dde\u897f\u8857\u627e\u8001\u767e\u6653\uff0c\u4e86\u89e3\u5982\u4f55\u83b7\u5f97\u4e09\u6627\u771f\u706b\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1000;
                break;

            case 34: // '"'
                hintLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u627e\u4e3b\u6301\u8981\u4e09\u6627\u771f\u706b", wrapWidth, font, '\n');
                questRewardGold = 45;
                questRewardExp = 2000;
                break;

            case 35: // '#'
                hintLines = wrapText("\u901f\u901f\u5230\u8bb8\u4ed9\u8eab\u8fb9\u3002\u4ee5\u4fdd\u4ed6\u7075\u9b42\u4e0d\u6563\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1500;
                break;

            case 36: // '$'
                hintLines = wrapText("\u5230\u8001\u767e\u6653\u90a3\u91cc\u8be2\u95ee\u5982\u4f55\u53bb\u7476\u6c60\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1000;
                break;

            case 37: // '%'
                hintLines = wrapText("\u524d\u5f80\u7476\u6c60\u642d\u6551\u767d\u7d20\u8d1e\u3002\u5e76\u6253\u8d25\u4ed9\u9e64\u7ae5\u5b50\u53d6\u5f97\u7075\u829d\u4ed9\u8349\u3002", wrapWidth, font, '\n');
                questRewardGold = 50;
                questRewardExp = 4000;
                break;

            case 38: // '&'
                hintLines = wrapText("\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7528\u7075\u829d\u8349\u6551\u6d3b\u8bb8\u4ed9\u3002", wrapWidth, font, '\n');
                questRewardGold = 40;
                questRewardExp = 1000;
                player.skillsLearned = 5;
                break;

            case 39: // '\''
                chapter = 6;
                hintLines = wrapText("\u8bb8\u4ed9\u88ab\u6cd5\u6d77\u8bf1\u9a97\u5230\u91d1\u5c71\u5bfa\uff0c\u5230\u91d1\u5c71\u5bfa\u63a2\u660e\u60c5\u51b5\u3002", wrapWidth, font, '\n');
                questRewardGold = 50;
                questRewardExp = 2000;
                break;

            case 40: // '('
                hintLines = wrapText("\u51fb\u8d25\u6cd5\u6d77\u3002", wrapWidth, font, '\n');
                // Quest 40 sets questRewardGold to 2000, far above every other quest.
                questRewardGold = 2000;
                questRewardExp = 5000;
                break;
        }
    }

    public byte[] stateBytes;
    public byte[] extraBytes;
    public boolean active;
    public byte firstMode;
    public byte secondMode;
    public byte thirdMode;
    public byte fourthMode;
    public boolean[] switches;
    private Image extraImage;
    public byte previousState;
    public Image[] cachedImages;
    public int actorNo;
    public boolean loading;
    private byte[] iconTicks;
    public int musicId;
    private byte dialogType;
    private byte dialogTimer;
    private int titleBannerSpread;
    private int titleBannerState;
    public int patternHeight;
    public Image popupImage;

    /**
     * Every color takes the default branch. The current state is saved in returnScreen so the
     * dialog can return to it. The text is shown in state -29 with a timer of 50.
     */
    public void showDialog(String text, int color) {
        messageColor = (byte) color;
        switch (color) {
            default:
                this.setStateTimer(4);
                returnScreen = currentScreen;
                GameCanvas.currentScreen = -29;
                this.messageText = text;
                messageTimer = 50;
                return;
        }
    }


    /**
     * A zero item id marks a free slot, and the entry goes into the first one. If every slot is
     * taken, nothing is stored and no error is raised. All three values are cast to byte, so
     * values above 127 wrap to negative.
     */
    public void addEffect(int itemId, int amount, int extra) {
        for (int i = 0; i < GameCanvas.bagItemIds.length; ++i) {
            if (GameCanvas.bagItemIds[i] == 0) {
                GameCanvas.bagItemIds[i] = (byte) itemId;
                GameCanvas.bagAttributeCodes[i] = (byte) amount;
                GameCanvas.bagLevels[i] = (byte) extra;
                break;
            }
        }
    }


    /**
     * id indexes the actors array directly and is not the sprite number used by findSpriteById.
     * Any non-zero mode shows the sprite.
     */
    private void setSpriteEnabled(int id, int mode) {
        GameCanvas.actors[id].visible = (mode != 0);
    }


    /**
     * The target is stored in the cursor fields and step is stored in panStep. State 107 then
     * performs the move.
     */
    private void startMove(int targetX, int targetY, int step) {
        this.inputLocked = true;
        this.cursorX = targetX;
        this.cursorY = targetY;
        this.panStep = step;
        GameCanvas.currentScreen = 107;
        this.setStateTimer(4);
    }


    /**
     * The second argument becomes cursorY.
     */
    private void startSelect(int deltaX, int deltaY) {
        this.inputLocked = true;
        this.cursorX = deltaX;
        this.cursorY = deltaY;
        GameCanvas.currentScreen = 108;
        this.setStateTimer(4);
    }

    /**
     * Codes 3 and 4 both use pose 2 and differ only in facing; -1 is the mirrored side. Other
     * codes still store the direction but leave facing and pose unchanged.
     */
    private void setSpriteKind(int id, String dirStr) {
        this.findSpriteById(id).direction = (byte) this.directionCode(dirStr);
        switch (this.findSpriteById(id).direction) {
            case 1:
                this.findSpriteById(id).facing = 1;
                this.findSpriteById(id).setAction(1);
                break;
            case 2:
                this.findSpriteById(id).facing = 1;
                this.findSpriteById(id).setAction(0);
                break;
            case 3:
                this.findSpriteById(id).facing = -1;
                this.findSpriteById(id).setAction(2);
                break;
            case 4:
                this.findSpriteById(id).facing = 1;
                this.findSpriteById(id).setAction(2);
                break;
            default:
                break;
        }
    }


    /**
     * A positive mode makes the patrol range start at the current position and extend by the given
     * size. A negative mode makes the range end at the current position. For example, with mode
     * -1, posX 100 and X 30, rangeX is 70 and rangeWidth is 30. Modes 1 and -1 set only the
     * horizontal range, 2 and -2 only the vertical one, and other modes leave both unchanged.
     */
    private void setSpriteMotion(int id, int rangeWidth, int rangeHeight, int speed, int patrolMode) {
        GameCanvas.actors[id].patrolMode = patrolMode;
        if (patrolMode == 1) {
            GameCanvas.actors[id].rangeX = GameCanvas.actors[id].posX;
            GameCanvas.actors[id].rangeWidth = rangeWidth;
        } else if (patrolMode == -1) {
            GameCanvas.actors[id].rangeWidth = rangeWidth;
            GameCanvas.actors[id].rangeX = GameCanvas.actors[id].posX - GameCanvas.actors[id].rangeWidth;
        }
        if (patrolMode == 2) {
            GameCanvas.actors[id].rangeY = GameCanvas.actors[id].posY;
            GameCanvas.actors[id].rangeHeight = rangeHeight;
        } else if (patrolMode == -2) {
            GameCanvas.actors[id].rangeHeight = rangeHeight;
            GameCanvas.actors[id].rangeY = GameCanvas.actors[id].posY - GameCanvas.actors[id].rangeHeight;
        }
        GameCanvas.actors[id].speed = (byte) speed;
    }


    private void startAttack(int actorIndex, int deltaX, int deltaY, int step) {
        this.moveStep = step;
        this.inputLocked = true;
        activeActor = actorIndex;
        this.cursorX = deltaX;
        this.cursorY = deltaY;
        GameCanvas.currentScreen = -26;
        this.setStateTimer(4);
    }


    /**
     * animCount is incremented before writing, so after n calls entries 0 to n-1 are filled. The
     * caller must keep animCount within the length of the anim arrays. animCount is a byte, so it
     * cannot go past 127.
     */
    private void queueEffect(int actorIndex, int deltaX, int deltaY, int step) {
        animCount++;
        animActorIndex[animCount - 1] = actorIndex;
        animMoveStep[animCount - 1] = step;
        animDistanceX[animCount - 1] = deltaX;
        animDistanceY[animCount - 1] = deltaY;
    }


    /**
     * groupMoveTotal keeps a copy of the number of queued entries at the moment the sequence is
     * finished.
     */
    private void finishEffects() {
        groupMoveTotal = animCount;
        this.inputLocked = true;
        groupMoveActive = true;
        GameCanvas.currentScreen = -30;
        this.setStateTimer(4);
    }


    /**
     * The map offset is zeroed, then the view is moved by repeated followHero calls of 3 pixels
     * each. The distance rounds up to a multiple of 3. With tileWidth 16 and x = 5, the target is
     * 80 pixels, which takes 27 calls and moves 81.
     */
    public void arrangeSprites(int x, int y) {
        cameraX = 0;
        cameraY = 0;
        player.resetMove();
        for (int i = 0; i < (x * tileWidth); i += 3) {
            followHero(3);
        }
        for (int i = 0; i < (y * tileHeight); i += 3) {
            followHero(1);
        }
    }


    /**
     * Modes 0 and 1 control rain, and modes 10 and 11 control the music flag; other values change
     * nothing. The rain image is loaded only once and kept in rainImage.
     */
    private void setWeatherMode(int mode) {
        if (mode == 1) {
            rainEnabled = true;
            if (rainImage == null) {
                rainImage = GameCanvas.loadImage("/rain.png");
            }
        } else if (mode == 0) {
            rainEnabled = false;
        }
        if (mode == 10) {
            this.combatEnabled = false;
        } else if (mode == 11) {
            this.combatEnabled = true;
        }
    }

    /**
     * actorNo is raised before construction, so the first sprite gets number 1. x and y are tile
     * coordinates, converted to pixels here. Only state 1 makes the sprite visible. The sprite is
     * appended at actorCount in the 30-slot actors array, and nothing here checks that a slot is
     * free.
     */
    public Actor createSprite(int type, int direction, int x, int y, int state, int extra, int chaseMode) {
        actorNo++;
        Actor sprite = new Actor(type, actorNo);
        if (direction == 3) {
            sprite.facing = -1;
        } else {
            sprite.facing = 1;
        }
        sprite.setDirection(direction);
        switch (direction) {
            case 1:
                sprite.facing = 1;
                sprite.setAction(1);
                break;
            case 2:
                sprite.facing = 1;
                sprite.setAction(0);
                break;
            case 3:
                sprite.setAction(2);
                sprite.facing = -1;
                break;
            case 4:
                sprite.facing = 1;
                sprite.setAction(2);
                break;
            default:
                break;
        }
        sprite.posX = x * tileWidth;
        sprite.posY = y * tileHeight;
        sprite.visible = (state == 1);
        sprite.mode = chaseMode;
        GameCanvas.actors[actorCount] = sprite;
        actorCount++;
        return sprite;
    }


    /**
     * This is the same as createSprite, except that the label is set from text.
     */
    public Actor createSpriteWithText(int type, int direction, int x, int y, int state, String text, int chaseMode) {
        actorNo++;
        Actor sprite = new Actor(type, actorNo);
        sprite.scriptName = text;
        if (direction == 3) {
            sprite.facing = -1;
        } else {
            sprite.facing = 1;
        }
        sprite.setDirection(direction);
        switch (direction) {
            case 1:
                sprite.facing = 1;
                sprite.setAction(1);
                break;
            case 2:
                sprite.facing = 1;
                sprite.setAction(0);
                break;
            case 3:
                sprite.setAction(2);
                sprite.facing = -1;
                break;
            case 4:
                sprite.facing = 1;
                sprite.setAction(2);
                break;
            default:
                break;
        }
        sprite.posX = x * tileWidth;
        sprite.posY = y * tileHeight;
        sprite.visible = (state == 1);
        sprite.mode = chaseMode;
        GameCanvas.actors[actorCount] = sprite;
        actorCount++;
        return sprite;
    }


    /**
     * This clears menu and index state, loads slot images and enters state 9.
     */
    public void loadMap(String title) {
        this.inputLocked = true;
        frameTimer = 0;
        this.mapTitle = title;
        activeIndex = -1;
        this.combatEnabled = false;
        this.loading = false;
        this.loadProgressImages();
        GameCanvas.currentScreen = 9;
    }


    public void loadLevelImages() {
        // References to the previous level's images are dropped and System.gc() is requested
        // before any new image is loaded. This lets old and new images avoid sharing the heap.
        this.loading = true;
        this.cachedImages = null;
        this.popupImage = null;
        this.titleBannerSpread = 0;
        this.titleBannerState = 0;
        GameCanvas.commonPak = null;
        System.gc();
        this.inputLocked = false;
        this.loadingProgress = 0;
        frameTimer = 0;
        player.needsReset = true;
        bannerImage = GameCanvas.loadImage("/jz.png");
        // A negative shakeTimer triggers the loss once. It is reset to 0 first, so the next load
        // does not apply the loss again.
        if (GameCanvas.shakeTimer < 0) {
            // deduct experience and money, then report the loss
            GameCanvas.shakeTimer = 0;
            // The loss is 3 percent of the experience between the previous level and the current
            // one. For example, with expForLevel(level) = 1000 and expForLevel(level - 1) = 600,
            // it is 3 * 400 / 100 = 12. Integer division rounds down. Experience is not clamped
            // here; money is.
            int exp = (3 * (expForLevel(player.level) - expForLevel(player.level - 1))) / 100;
            GameCanvas.player.exp -= exp;
            int money = 100 * GameCanvas.player.level;
            GameCanvas.player.gold -= money;
            if (GameCanvas.player.gold < 0) {
                GameCanvas.player.gold = 0;
            }
            GameCanvas.setMessage("\u635f\u5931" + exp + "\u7ecf\u9a8c\uff0c" + 100 * GameCanvas.player.level + "\u91d1\u94b1");
        }
        // scriptVars[2].value selects the scene-specific images. Slots a branch skips stay null. For
        // value 1 index 2 is null, and for value 2 indices 0 and 2 are null. Any value not listed
        // keeps the images from the previous level.
        if (GameCanvas.scriptVars[2].value == 0) {
            this.sceneImages = new Image[2];
            for (int i = 0; i < this.sceneImages.length; ++i) {
                this.sceneImages[i] = GameCanvas.loadImage("/w" + i + ".png");
            }
            this.doorImage = GameCanvas.loadImage("/shop.png");
        } else if (GameCanvas.scriptVars[2].value == 1) {
            this.sceneImages = new Image[5];
            for (int i = 0; i < this.sceneImages.length; ++i) {
                if (i != 2) {
                    this.sceneImages[i] = GameCanvas.loadImage("/w" + i + ".png");
                }
            }
            this.doorImage = GameCanvas.loadImage("/shop.png");
        } else if (GameCanvas.scriptVars[2].value == 2) {
            this.sceneImages = new Image[7];
            for (int i = 0; i < this.sceneImages.length; ++i) {
                if (i != 2 && i != 0) {
                    this.sceneImages[i] = GameCanvas.loadImage("/w" + i + ".png");
                }
            }
        } else if (GameCanvas.scriptVars[2].value == 8) {
            this.sceneImages = new Image[6];
            for (int i = 0; i < this.sceneImages.length; ++i) {
                if (i == 5 || i == 0) {
                    this.sceneImages[i] = GameCanvas.loadImage("/w" + i + ".png");
                }
            }
        } else if (GameCanvas.scriptVars[2].value == 9) {
            this.sceneImages = new Image[6];
            for (int i = 0; i < this.sceneImages.length; ++i) {
                if (i == 5 || i == 0) {
                    this.sceneImages[i] = GameCanvas.loadImage("/w" + i + ".png");
                }
            }
        } else if (GameCanvas.scriptVars[2].value == 10) {
            this.sceneImages = new Image[6];
            for (int i = 0; i < this.sceneImages.length; ++i) {
                if (i == 5) {
                    this.sceneImages[i] = GameCanvas.loadImage("/w" + i + ".png");
                }
            }
        } else if (GameCanvas.scriptVars[2].value == 21) {
            if (GameCanvas.scriptVars[0].value == 51) {
                this.doorImage = GameCanvas.loadImage("/snake.png");
            }
            if (GameCanvas.scriptVars[0].value >= 51 && GameCanvas.scriptVars[0].value < 65) {
                this.altDoorImage = GameCanvas.loadImage("/dxx.png");
            }
        } else if (GameCanvas.scriptVars[2].value == 32 || GameCanvas.scriptVars[2].value == 38) {
            this.holeImage = GameCanvas.loadImage("/hole.png");
        } else if (GameCanvas.scriptVars[2].value == 43) {
            if (GameCanvas.scriptVars[0].value == 38) {
                if (GameCanvas.scriptVars[12].value == 1) {
                    GameCanvas.actors[1].visible = false;
                }
                if (GameCanvas.scriptVars[13].value == 1) {
                    GameCanvas.actors[2].visible = false;
                }
                if (GameCanvas.scriptVars[14].value == 1) {
                    GameCanvas.actors[3].visible = false;
                }
                if (GameCanvas.scriptVars[15].value == 1) {
                    GameCanvas.actors[4].visible = false;
                }
                if (GameCanvas.scriptVars[16].value == 1) {
                    GameCanvas.actors[5].visible = false;
                }
            }
        } else if (GameCanvas.scriptVars[2].value == 49 || GameCanvas.scriptVars[2].value == 46) {
            this.sceneImages = new Image[1];
            this.sceneImages[0] = GameCanvas.loadImage("/xl.png");
        } else if (GameCanvas.scriptVars[2].value == 50 || GameCanvas.scriptVars[2].value == 55) {
            this.sceneImages = new Image[1];
            this.sceneImages[0] = GameCanvas.loadImage("/joss.png");
        } else if (GameCanvas.scriptVars[2].value == 36 || GameCanvas.scriptVars[2].value == 40) {
            this.sceneImages = new Image[1];
            this.sceneImages[0] = GameCanvas.loadImage("/boat.png");
        } else if (GameCanvas.scriptVars[2].value == 51) {
            GameCanvas.iconImages = new Image[3];
            for (int i = 0; i < GameCanvas.iconImages.length; ++i) {
                GameCanvas.iconImages[i] = GameCanvas.loadImage("/bs" + i + ".png");
            }
        } else if (GameCanvas.scriptVars[2].value == 62) {
            GameCanvas.iconImages = new Image[3];
            for (int i = 0; i < GameCanvas.iconImages.length; ++i) {
                GameCanvas.iconImages[i] = GameCanvas.loadImage("/x" + i + ".png");
            }
        } else if (GameCanvas.scriptVars[2].value == 64) {
            GameCanvas.iconImages = new Image[4];
            for (int i = 0; i < GameCanvas.iconImages.length; ++i) {
                GameCanvas.iconImages[i] = GameCanvas.loadImage("/fhx" + i + ".png");
            }
        }
        // These three images are loaded only once and kept across levels. selectorImage, by
        // contrast, is cleared on every load.
        if (this.rightImage == null) {
            this.rightImage = GameCanvas.loadImage("/right.png");
        }
        if (this.upImage == null) {
            this.upImage = GameCanvas.loadImage("/up.png");
        }
        if (this.downImage == null) {
            this.downImage = GameCanvas.loadImage("/down.png");
        }
        this.selectorImage = null;
        this.patternHeight = 0;
        GameCanvas.scriptVars[8].value = 0;
        GameCanvas.scriptVars[25].value = 0;
        // State 6 is the default after loading. The check below can replace it with text state
        // 114.
        GameCanvas.currentScreen = 6;
        // Music restarts only when the scene type differs from what is already playing.
        if (this.musicId != this.getMapTrack()) {
            this.startMusic(this.getMapTrack());
        }
        this.alertShown = false;
        this.combatEnabled = true;
        // This applies only in scene 22 with menuIndex 0 and scriptVars[6].value equal to 1. The first
        // menu text is wrapped to screenWidth - 10 pixels and shown from y = 10.
        if (GameCanvas.scriptVars[2].value == 22 && menuIndex == 0 && GameCanvas.scriptVars[6].value == 1) {
            this.textLines = wrapText(this.menuItems3[menuIndex], screenWidth - 10, this.font, '\n');
            this.textY = 10;
            GameCanvas.currentScreen = 114;
        }
    }

    /**
     * bonusAttributeCount 0 draws every line in white. Flags 1 to 4 colour line 0 and lines 3 up to bonusAttributeCount
     * + 2: flag 1 colours line 3, and flag 4 colours lines 3 to 6. Each flag has its own colour.
     * Any other flag value draws no lines.
     */
    private void drawTextLines(Graphics g, int x, int y) {
        g.setColor(0xffffff);
        for (int i = 0; i < this.textLines.length; ++i) {
            if (this.bonusAttributeCount == 0) {
                g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
            } else if (this.bonusAttributeCount == 1) {
                if (i == 0 || (i > 2 && i < 4)) {
                    g.setColor(0, 255, 0);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                }
            } else if (this.bonusAttributeCount == 2) {
                if (i == 0 || (i > 2 && i < 5)) {
                    g.setColor(0xe8f608);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                }
            } else if (this.bonusAttributeCount == 3) {
                if (i == 0 || (i > 2 && i < 6)) {
                    g.setColor(0x5009f0);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                }
            } else if (this.bonusAttributeCount == 4) {
                if (i == 0 || (i > 2 && i < 7)) {
                    g.setColor(0xaa08f6);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                } else {
                    g.setColor(0xffffff);
                    g.drawString(this.textLines[i], x, y + (i * this.lineHeight), 0);
                }
            }
        }
    }


    /**
     * titleBannerState 0 opens the banner by 3 pixels per frame until titleBannerSpread passes centerX - 30.
     * State 1 then closes it by 4 pixels per frame until it drops below 0, and state 2 stops
     * drawing it. With screenWidth 176, it opens to 60 in 20 frames and closes in 16.
     * loadLevelImages resets both fields, which replays the banner.
     */
    private void drawTitleBanner(Graphics g) {
        int centerX = screenWidth >> 1;
        int y = (2 * screenHeight) / 3;
        // the banner opens outwards, then closes again
        if (this.titleBannerState == 0) {
            this.titleBannerSpread += 3;
            if (this.titleBannerSpread > (centerX - 30)) {
                this.titleBannerState = 1;
            }
        } else if (this.titleBannerState == 1) {
            this.titleBannerSpread -= 4;
            if (this.titleBannerSpread < 0) {
                this.titleBannerState = 2;
            }
        }
        if (this.titleBannerState != 2) {
            // The clip is 14 + 2 * titleBannerSpread pixels wide and centred. The panel and title are
            // revealed only between the two banner images, and the clip is reset to the full
            // screen afterwards.
            g.setClip((centerX - 7) - this.titleBannerSpread, y, 14 + (this.titleBannerSpread * 2), 35);
            this.drawPanel(g, (screenWidth >> 1) - this.titleBannerSpread, y + 3, (2 * this.titleBannerSpread) + 2, 29);
            g.drawImage(bannerImage, (centerX - 7) - this.titleBannerSpread, y, 0);
            g.drawImage(bannerImage, centerX + this.titleBannerSpread, y, 0);
            this.drawOutlinedText(g, this.mapTitle, (screenWidth - (this.mapTitle.length() * this.charWidth)) >> 1, y + 8, 0, 0xffffff);
            g.setClip(0, 0, screenWidth, GameCanvas.screenHeight);
        }
    }


    /**
     * The inner fill is inset by 1 pixel. A lighter band inset a further 2 pixels at the top and
     * bottom is drawn over it, leaving darker strips at the edges.
     */
    private void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x6f4514);
        g.drawRect(x, y, width, height);
        g.setColor(0x935613);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(0xb37430);
        g.fillRect(x + 1, y + 3, width - 2, height - 6);
    }


    /**
     * The box sits at the bottom edge and is one character wider than the text. When leftAlign is
     * false, it is right-aligned to the screen.
     */
    private void drawLabel(Graphics g, String digits, boolean leftAlign) {
        g.setColor(0x708999);
        int x = 0;
        int y = (screenHeight - this.lineHeight) - 5;
        if (!leftAlign) {
            x = screenWidth - (this.charWidth * (digits.length() + 1));
        }
        this.drawPanel(g, x, y, this.charWidth * (digits.length() + 1), this.lineHeight + 5, true);
        g.setColor(0xffffff);
        this.drawOutlinedText(g, digits, x + 5, y + 2, 0, 0xffffff);
    }


    /**
     * Each direction keeps its own tick counter in iconTicks. It is raised before it is tested, so
     * frame 0 shows on ticks 12, 1, 2 and 3, frame 1 on ticks 4 to 7 and frame 2 on ticks 8 to 11.
     * The whole cycle is 12 ticks. The clip is left narrowed, so the caller has to restore it
     * before drawing anything else.
     */
    private void drawAnimatedIcon(Graphics g, int x, int y, int anchor, int direction) {
        iconTicks[direction]++;
        switch (direction) {
            case 0:
                // The clip shows one 12x9 frame of the strip. Drawing the strip 12 or 24 pixels to
                // the left brings the second or third frame into view.
                g.setClip(x, y, 12, 9);
                if (iconTicks[direction] < 4) {
                    g.drawImage(this.selectorImage, x, y, anchor);
                } else if (iconTicks[direction] < 8) {
                    g.drawImage(this.selectorImage, x - 12, y, anchor);
                } else if (iconTicks[direction] < 12) {
                    g.drawImage(this.selectorImage, x - 24, y, anchor);
                } else {
                    g.drawImage(this.selectorImage, x, y, anchor);
                    iconTicks[direction] = 0;
                }
                break;
            case 1:
                g.setClip(x, y, 12, 9);
                if (iconTicks[direction] < 4) {
                    drawMirrored(g, this.selectorImage, x, y, anchor);
                } else if (iconTicks[direction] < 8) {
                    drawMirrored(g, this.selectorImage, x - 12, y, anchor);
                } else if (iconTicks[direction] < 12) {
                    drawMirrored(g, this.selectorImage, x - 24, y, anchor);
                } else {
                    drawMirrored(g, this.selectorImage, x, y, anchor);
                    iconTicks[direction] = 0;
                }
                break;
            case 2:
                // The rotated strip runs vertically, so the clip is 9x12 and the frames are picked
                // by shifting the image up.
                g.setClip(x, y, 9, 12);
                if (iconTicks[direction] < 4) {
                    drawRotated270(g, this.selectorImage, x, y, anchor);
                } else if (iconTicks[direction] < 8) {
                    drawRotated270(g, this.selectorImage, x, y - 12, anchor);
                } else if (iconTicks[direction] < 12) {
                    drawRotated270(g, this.selectorImage, x, y - 24, anchor);
                } else {
                    drawRotated270(g, this.selectorImage, x, y, anchor);
                    iconTicks[direction] = 0;
                }
                break;
            case 3:
                g.setClip(x, y, 9, 12);
                if (iconTicks[direction] < 4) {
                    drawRotated90(g, this.selectorImage, x, y, anchor);
                } else if (iconTicks[direction] < 8) {
                    drawRotated90(g, this.selectorImage, x, y - 12, anchor);
                } else if (iconTicks[direction] < 12) {
                    drawRotated90(g, this.selectorImage, x, y - 24, anchor);
                } else {
                    drawRotated90(g, this.selectorImage, x, y, anchor);
                    iconTicks[direction] = 0;
                }
                break;
            default:
                break;
        }
    }

    public static void drawMirrored(Graphics g, Image image, int x, int y, int anchor) {
        DirectUtils.getDirectGraphics(g).drawImage(image, x, y, anchor, DirectGraphics.FLIP_HORIZONTAL);
    }


    private void drawRotated180(Graphics g, Image image, int x, int y, int anchor) {
        DirectUtils.getDirectGraphics(g).drawImage(image, x, y, anchor, DirectGraphics.ROTATE_180);
    }


    private void drawRotated90(Graphics g, Image image, int x, int y, int anchor) {
        DirectUtils.getDirectGraphics(g).drawImage(image, x, y, anchor, DirectGraphics.ROTATE_90);
    }


    private void drawRotated270(Graphics g, Image image, int x, int y, int anchor) {
        DirectUtils.getDirectGraphics(g).drawImage(image, x, y, anchor, DirectGraphics.ROTATE_270);
    }


    /**
     * A tab layout is drawn only for widths 176 and 240. Any other width gets only the background
     * fill. The selected tab's text is drawn in a different colour.
     */
    private void drawTabBar(Graphics g, int select) {
        g.setColor(0x225c29);
        g.fillRect(0, 0, screenWidth, GameCanvas.screenHeight);
        int tabWidth = 35;
        int gap = 1;
        String[] tabLabels = {"\u5c5e\u6027", "\u88c5\u5907", "\u9053\u5177", "\u4efb\u52a1", "\u7cfb\u7edf"};
        if (screenWidth == 176) {
            g.setColor(0x3faa4b);
            g.drawLine(0, 0, screenWidth, 0);
            g.drawLine(0, 5 + this.lineHeight, screenWidth, 5 + this.lineHeight);
            g.setColor(0x317e3a);
            g.fillRect(0, 2, screenWidth, 2 + this.lineHeight);
            for (int i = 0; i < 5; i++) {
                // At width 176, tab i starts at 36 * i - 1, so the fifth tab starts at 143.
                this.drawPanel(g, -1 + (i * (tabWidth + gap)), 2, tabWidth, this.lineHeight + 1, false);
                if (select != i) {
                    g.setColor(0xffffff);
                    g.drawString(tabLabels[i], i * (tabWidth + gap), 3, 0);
                } else {
                    g.setColor(0xfcc01d);
                    g.drawString(tabLabels[i], i * (tabWidth + gap), 3, 0);
                }
            }
            return;
        } else if (screenWidth == 240) {
            int wideTabWidth = 42;
            int wideGap = 5;
            g.setColor(0x3faa4b);
            g.drawLine(0, 4, screenWidth, 4);
            g.drawLine(0, 40, screenWidth, 40);
            g.setColor(0x317e3a);
            g.fillRect(0, 5, screenWidth, 5 + 29);
            for (int i = 0; i < 5; i++) {
                // At width 240, tab i starts at 5 + 47 * i and is 45 pixels wide, so the last tab
                // ends at 238.
                this.drawPanel(g, wideGap + (i * (wideTabWidth + wideGap)), 9, wideTabWidth + 3, this.lineHeight + 7, false);
                if (select != i) {
                    g.setColor(0xffffff);
                    g.drawString(tabLabels[i], wideGap + 4 + (i * (wideTabWidth + wideGap)), 9 + 5, 0);
                } else {
                    g.setColor(0xfcc01d);
                    g.drawString(tabLabels[i], wideGap + 4 + (i * (wideTabWidth + wideGap)), 9 + 5, 0);
                }
            }
            return;
        }

    }

    public byte mapSize;
    private byte earnedExp;
    public int bgOffsetX;
    public int bgOffsetY;
    public int patternWidth;
    private int splashBands;
    private int clipHeight;

    private void drawPanel(final Graphics graphics, final int x, final int y, final int w, final int h, final boolean framed) {
        // Four nested 1 px outlines, each inset one pixel more, then a fill from inset 5.
        graphics.setColor(0x000000);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(0x858A85);
        graphics.drawRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(0x000000);
        graphics.drawRect(x + 3, y + 3, w - 6, h - 6);
        graphics.setColor(0x5A625F);
        graphics.drawRect(x + 4, y + 4, w - 8, h - 8);
        graphics.setColor(0x07413A);
        graphics.fillRect(x + 5, y + 5, w - 9, h - 9);

        if (framed) {
            // corner ornaments
            graphics.drawImage(frameImage, x, y, 0);
            // 24, 36 and 40 equal TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT in MIDP Graphics. The
            // plain corner uses anchor 0, which MIDP treats as TOP|LEFT.
            drawMirrored(graphics, frameImage, x + w, y, Graphics.TOP | Graphics.RIGHT);
            drawRotated90(graphics, frameImage, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
            drawRotated180(graphics, frameImage, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void drawTitledPanel(final Graphics graphics, final int x, final int y, final int w, final int h, final int variant) {
        graphics.setFont(font);
        drawPanel(graphics, x, y, w, h, true);
        if (bubbleImage != null) {
            // The image's bottom edge sits 2 * lineHeight + 15 px above the screen bottom.
            graphics.drawImage(bubbleImage, 0, screenHeight - 2 * lineHeight - 15 - bubbleImage.getHeight(), 0);
        }
    }

    private void drawTileWipe(final Graphics g, final int state, final int _case) {
        g.setColor(0x000000);
        // The clip is reset first so the fills can reach the whole screen.
        g.setClip(0, 0, screenWidth, screenHeight);

        // Integer division: a 180 px wide screen gets 11 columns, and its last 4 px are never
        // filled.
        for (int i = 0; i < screenWidth / 16; i++) {
            for (int j = 0; j < screenHeight / 16; j++) {
                g.fillRect(bgOffsetX + i * 16, bgOffsetY + j * 16, patternWidth, patternHeight);
            }
        }

        if (state == 0) {
            // tiles grow until the screen is covered
            for (int i = 0; i < 3; i++) {
                if (bgOffsetX >= 0) {
                    bgOffsetX--;
                }
                if (patternWidth < 16) {
                    patternWidth++;
                }
                if (bgOffsetY >= 0) {
                    bgOffsetY--;
                }
                if (patternHeight < 16) {
                    patternHeight++;
                } else {
                    enterMap(0);
                    shakeTimer = -1;
                    player.setAction(0);
                }
            }
        } else if (state == 1) {
            // tiles shrink to reveal the screen
            for (int i = 0; i < 3; i++) {
                if (bgOffsetX < 8) {
                    bgOffsetX++;
                }
                if (patternWidth > 0) {
                    patternWidth--;
                }
                if (bgOffsetY < 8) {
                    bgOffsetY++;
                }
                if (patternHeight > 0) {
                    patternHeight--;
                }
            }
        }
    }

    private int findFarthestActor() {
        final int[] actorEnemy = new int[actorCount];
        int actorNum = 0;
        int maxDistanceSq = 0;
        int farthestIndex = 0;
        // Index 0 is skipped. actorEnemy is indexed by actor index, with 0 meaning "not a
        // candidate". Types above 20 count except 25 and 27, and the actor at activeIndex is
        // excluded.
        for (int i = 1; i < actorCount; ++i) {
            if (actors[i].type > 20 && actors[i].type != 25 && actors[i].type != 27 && actors[i].visible && isVisible(actors[i]) && i != activeIndex) {
                actorEnemy[i] = i;
                ++actorNum;
            }
        }
        // -1 means no visible candidate. Squared distances avoid a root. Only a strictly larger
        // distance replaces the current pick, so ties keep the lower index.
        if (actorNum == 0) return -1;
        for (int i = 0; i < actorEnemy.length; ++i) {
            if (actorEnemy[i] > 0) {
                final int distanceSq = (player.getBoxX() - actors[actorEnemy[i]].getBoxX()) * (player.getBoxX() - actors[actorEnemy[i]].getBoxX()) + (player.getBoxY() - actors[actorEnemy[i]].getBoxY()) * (player.getBoxY() - actors[actorEnemy[i]].getBoxY());
                if (distanceSq > maxDistanceSq) {
                    maxDistanceSq = distanceSq;
                    farthestIndex = actorEnemy[i];
                }
            }
        }
        return farthestIndex;
    }

    private void drawSplash(final Graphics graphics, final Image image) {
        int slice;
        animTick++;
        splashBands = image.getHeight() / 6;
        graphics.setColor(0xFFFFFF);
        // State 101 gets a black backdrop, and any other state gets white.
        if (currentScreen == 101) {
            graphics.setColor(0x000000);
        }
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // draw the image as 6-pixel bands, each showing clipHeight lines
        for (slice = 0; slice < splashBands; slice++) {
            // The shift binds looser than the subtraction, so this is (screenWidth - width) / 2,
            // which centres the image. Each band starts 6 px lower than the last and shows only
            // its first clipHeight rows.
            graphics.setClip(screenWidth - image.getWidth() >> 1,
                    (screenHeight - image.getHeight() >> 1) + 6 * slice,
                    screenWidth, clipHeight);
            graphics.drawImage(image, screenWidth - image.getWidth() >> 1, screenHeight - image.getHeight() >> 1, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // clipHeight is set after drawing, so it takes effect on the next frame. Bands open by 1
        // to 3 rows over ticks 11–40 and jump to the full 6 at tick 41. They hold until tick 90,
        // then close one row per 10 ticks until nothing shows after tick 140. At tick 10 and below
        // clipHeight keeps its previous value.
        if (animTick > 140) {
            clipHeight = 0;
        } else if (animTick > 130) {
            clipHeight = 1;
        } else if (animTick > 120) {
            clipHeight = 2;
        } else if (animTick > 110) {
            clipHeight = 3;
        } else if (animTick > 100) {
            clipHeight = 4;
        } else if (animTick > 90) {
            clipHeight = 5;
        } else if (animTick > 60) {
            clipHeight = 6;
        } else if (animTick > 50) {
            clipHeight = 6;
        } else if (animTick > 40) {
            clipHeight = 6;
        } else if (animTick > 30) {
            clipHeight = 3;
        } else if (animTick > 20) {
            clipHeight = 2;
        } else if (animTick > 10) {
            clipHeight = 1;
        }
    }

    public static int bytesToInt(byte[] val) {
        // Big-endian: {0x01, 0x02, 0x03, 0x04} gives 0x01020304. val[0] needs no mask because its
        // sign-extended bits are shifted out, so {-1, -1, -1, -1} gives -1. val needs at least
        // four bytes.
        return (val[0] << 24) | ((val[1] & 0xFF) << 16) | ((val[2] & 0xFF) << 8) | (val[3] & 0xFF);
    }

    public void drawMessages(final Graphics g, final String[] msgs, final int x, final int y, final int width, final int height) {
        final int color = g.getColor();
        g.setColor(0xD8D8D8);
        // Text shows only in states 3 and 44. The clip is left set on return, and only the colour
        // is restored. x only places the clip, while lines always start at 5.
        if (currentScreen == 3 || currentScreen == 44) {
            g.setClip(x, y, width, height);
            // When the block's bottom edge would sit above y + 30, the text restarts three
            // quarters of the way down the screen.
            if (textY + lineHeight * msgs.length < 30) {
                textY = screenHeight / 4 * 3;
            }
            for (int i = 0; i < msgs.length; ++i) {
                g.drawString(msgs[i], 5, y + textY + i * lineHeight, 0);
            }
        }
        g.setColor(color);
    }

    public boolean intersects(final int attackX, final int attackY, final int attackWidth, final int attackHeight, final int bodyX, final int bodyY, final int bodyWidth, final int bodyHeight) {
        // Edges are exclusive: (0,0,10,10) and (10,0,5,5) only touch and return false. A zero
        // width or height never intersects.
        if (attackX < bodyX + bodyWidth && attackX + attackWidth > bodyX && attackY + attackHeight > bodyY && attackY < bodyY + bodyHeight) {
            return true;
        }
        return false;
    }

    private void handleActorInteraction(final Actor actor) {
        switch (actor.type) {
            case 0:
                // place the player's attack box on the side he faces
                switch (player.direction) {
                    // Direction 3 puts the box left of drawX and direction 4 right of it. The
                    // 58x49 box is used for action 22 when facing 1, action 21 when facing 2 and
                    // action 23 when facing 3 or 4.
                    case 1:
                        if (player.action == 22) {
                            player.hitX = player.drawX - 40;
                            player.hitY = player.getBoxY() - 8;
                            player.hitWidth = 58;
                            player.hitHeight = 49;
                        } else {
                            player.hitX = player.drawX - 13;
                            player.hitY = player.drawY + player.footOffset - 54;
                            player.hitWidth = player.reach + 10;
                            player.hitHeight = 40;
                        }
                        break;
                    case 2:
                        if (player.action == 21) {
                            player.hitX = player.drawX - 33;
                            player.hitY = player.getBoxY() - 20;
                            player.hitWidth = 58;
                            player.hitHeight = 49;
                        } else {
                            player.hitX = player.drawX - 13;
                            player.hitY = GameCanvas.cameraY + player.posY + player.footOffset - 16;
                            player.hitWidth = player.reach + 10;
                            player.hitHeight = 36;
                        }
                        break;
                    case 3:
                        if (player.action == 23) {
                            player.hitX = player.drawX - 23;
                            player.hitY = player.getBoxY() - 15;
                            player.hitWidth = 58;
                            player.hitHeight = 49;
                        } else {
                            player.hitX = player.drawX - 55;
                            player.hitY = GameCanvas.cameraY + player.posY + 5;
                            player.hitWidth = 55;
                            player.hitHeight = 28;
                        }
                        break;
                    case 4:
                        if (player.action == 23) {
                            player.hitX = player.drawX;
                            player.hitY = player.getBoxY() - 15;
                            player.hitWidth = 58;
                            player.hitHeight = 49;
                        } else {
                            player.hitX = player.drawX;
                            player.hitY = GameCanvas.cameraY + player.posY + 5;
                            player.hitWidth = 55;
                            player.hitHeight = 28;
                        }
                        break;
                }
                for (int i = 1; i < GameCanvas.actorCount; ++i) {
                    if (actors[i].type > 20 && actors[i].invincibleTimer < 1 && isVisible(actors[i]) && actors[i].hp > 0 && actors[i].visible) {
                        // Type 24 can only be hit while in actions 6–8, because the first two
                        // branches below exclude it and the third requires that range.
                        if (actors[i].action < 6 || (actors[i].type == 28 && actors[i].action >= 15 && actors[i].action <= 17) || (actors[i].type == 24 && actors[i].action >= 6 && actors[i].action <= 8) || (actors[i].type == 27 && actors[i].action >= 12 && actors[i].action <= 14)) {
                            // The player only hits in actions 9–11 or 15 and above. Actions 21–23
                            // use the wide box and skip the reach and facing test. Other actions
                            // also need the target within reach on the facing side. Actions
                            // outside 18–26 leave hitType as it was before hitEnemy runs.
                            if (player.action >= 9 && player.action <= 11 || player.action >= 15) {
                                if (player.action >= 21 && player.action <= 23 && actors[i].type != 24 && intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, actors[i].getBoxX(), actors[i].getBoxY(), actors[i].getBoxWidth(), actors[i].getBoxHeight())) {
                                    actors[i].hitType = 13;
                                    hitEnemy(actors[i]);
                                } else if (actors[i].type != 24 && intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, actors[i].getBoxX(), actors[i].getBoxY(), actors[i].getBoxWidth(), actors[i].getBoxHeight()) && (
                                        (player.direction == 3 && player.drawX + player.reach >= actors[i].drawX) || (player.direction == 4 && player.drawX - player.reach <= actors[i].drawX) ||
                                                (player.direction == 1 && player.posY + player.footOffset >= actors[i].posY + actors[i].footOffset) ||
                                                (player.direction == 2 && player.posY + player.footOffset <= actors[i].posY + actors[i].footOffset))) {
                                    if (player.action >= 21 && player.action <= 23) {
                                        actors[i].hitType = 13;
                                    } else if (player.action >= 18 && player.action <= 20) {
                                        actors[i].hitType = 12;
                                    } else if (player.action >= 24 && player.action <= 26) {
                                        actors[i].hitType = 14;
                                    }
                                    hitEnemy(actors[i]);
                                } else if (actors[i].type == 24 && actors[i].action >= 6 && actors[i].action <= 8 && ((player.action >= 21 && player.action <= 23 && intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, actors[i].getBoxX(), actors[i].getBoxY(), actors[i].getBoxWidth(), actors[i].getBoxHeight())) || (intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, actors[i].getBoxX(), actors[i].getBoxY(), actors[i].getBoxWidth(), actors[i].getBoxHeight()) && (
                                        (player.direction == 3 && player.drawX + player.reach >= actors[i].drawX) || (player.direction == 4 && player.drawX - player.reach <= actors[i].drawX) ||
                                                (player.direction == 1 && player.posY + player.footOffset >= actors[i].posY + actors[i].footOffset) ||
                                                (player.direction == 2 && player.posY + player.footOffset <= actors[i].posY + actors[i].footOffset))))) {
                                    if (player.action >= 21 && player.action <= 23) {
                                        actors[i].hitType = 13;
                                    } else if (player.action >= 18 && player.action <= 20) {
                                        actors[i].hitType = 12;
                                    } else if (player.action >= 24 && player.action <= 26) {
                                        actors[i].hitType = 14;
                                    }
                                    hitEnemy(actors[i]);
                                } else if (actors[i].type == 27 && actors[i].invincibleTimer < 1 && intersects(player.hitX, player.hitY, player.hitWidth, player.hitHeight, actors[i].getBoxX(), actors[i].getBoxY(), actors[i].getBoxWidth(), actors[i].getBoxHeight())) {
                                    if (player.action >= 21 && player.action <= 23) {
                                        actors[i].hitType = 13;
                                    } else if (player.action >= 18 && player.action <= 20) {
                                        actors[i].hitType = 12;
                                    } else if (player.action >= 24 && player.action <= 26) {
                                        actors[i].hitType = 14;
                                    }
                                    hitEnemy(actors[i]);
                                }
                            }
                        }
                    }
                }
                break;
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 29:
                // A strike counts only in actions 6–8 past frame 3. Sideways strikes also need
                // both feet lines within 10 px of each other, while up and down strikes only need
                // the player on the facing side. Nothing lands while player.invincibleTimer is
                // above 0.
                if (actor.action >= 6 && actor.action <= 8 && actor.frame > 3 && isVisible(actor) && intersects(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(), player.getBoxX(), player.getBoxY(), player.getBoxWidth(), player.getBoxHeight()) && ((actor.direction == 4 && actor.drawX - actor.reach <= player.drawX && Math.abs((actor.posY + actor.footOffset) - (player.posY + player.footOffset)) < 10) || (actor.direction == 3 && actor.drawX + actor.reach >= player.drawX && Math.abs((actor.posY + actor.footOffset) - (player.posY + player.footOffset)) < 10) ||
                        (actor.direction == 1 && actor.posY + actor.footOffset >= player.posY + player.footOffset) ||
                        (actor.direction == 2 && actor.posY + actor.footOffset <= player.posY + player.footOffset)) && player.invincibleTimer <= 0) {
                    hitPlayer(actor);
                }
                break;
            case 24:
                // Same test as the types above, but the strike is live only on frames 8–13.
                if (actor.action >= 6 && actor.action <= 8 && actor.frame > 7 && actor.frame < 14 && isVisible(actor) && intersects(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(), player.getBoxX(), player.getBoxY(), player.getBoxWidth(), player.getBoxHeight()) && ((actor.direction == 4 && actor.drawX - actor.reach <= player.drawX && Math.abs((actor.posY + actor.footOffset) - (player.posY + player.footOffset)) < 10) || (actor.direction == 3 && actor.drawX + actor.reach >= player.drawX && Math.abs((actor.posY + actor.footOffset) - (player.posY + player.footOffset)) < 10) ||
                        (actor.direction == 1 && actor.posY + actor.footOffset >= player.posY + player.footOffset) ||
                        (actor.direction == 2 && actor.posY + actor.footOffset <= player.posY + player.footOffset)) && player.invincibleTimer <= 0) {
                    hitPlayer(actor);
                }
                break;
            case 27:
            case 28:
                // Types 27 and 28 hit in action 9 by box overlap alone, with no facing or reach
                // test.
                if (actor.action == 9 && intersects(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(), player.getBoxX(), player.getBoxY(), player.getBoxWidth(), player.getBoxHeight()) && player.invincibleTimer <= 0) {
                    hitPlayer(actor);
                }
                break;
        }
    }

    public void grantExperience(final Actor actor) {
        // Example: expValue 20, enemy level 5 and player level 3 give 40 + 100 + 10 = 150, which
        // becomes 300 when expSaveSlot is 1. Enemies above level 8 add 200 instead of 10. A total
        // of 0 or less falls back to randomInt(10).
        int exp = (actor.attack << 1) + (actor.level - player.level) * 50 + ((actor.level > 8) ? 200 : 10);
        if (exp <= 0) exp = randomInt(10);

        final int expGain = exp * (expSaveSlot + 1);
        player.exp += expGain;
        boolean levelUp = tryLevelUp(player.level);
        if (levelUp) {
            final int direction = 1;
            int animIdx = 0;
            // Both sideways directions share animation 17 and are told apart through flipX.
            switch (player.direction) {
                case 1:
                    animIdx = 16;
                    break;
                case 2:
                    animIdx = 15;
                    break;
                case 3:
                    animIdx = 17;
                    player.flipX = 1;
                    break;
                case 4:
                    animIdx = 17;
                    player.flipX = -1;
                    break;
            }
            player.setAction(animIdx);
            setMessage("升级为" + player.level);
        } else {
            setMessage("获得" + expGain + "经验");
        }
    }

    public void addEffect(final Effect effect) {
        boolean replaced = false;
        // Slots nulled below effectCount are refilled first. effectCount only grows here, so live
        // effects must never need more than the 10 array slots.
        for (int i = 0; i < effectCount; ++i) {
            if (effects[i] == null) {
                effects[i] = effect;
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            effects[effectCount] = effect;
            ++effectCount;
        }
    }

    public void spawnEffect(final int type, final Actor actor) {
        int posX = 0, posY;
        switch (scriptVars[2].value) {
            case 2:
            case 3:
                posY = actor.posY;
                break;
            case 6:
            case 7:
                posY = actor.posY;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                posY = actor.posY;
                break;
            default:
                posY = actor.posY;
                break;
        }
        // Types 0–99 spawn at the actor. Types 101 and 108 spawn 20 px left of and 120 px above
        // the player, whatever actor is given. Types 103–107 are offset in tileWidth units. Type
        // 100 and types above 108 spawn nothing.
        if (type >= 0) {
            if (type < 100) {
                addEffect(new Effect(actor.posX, posY, posX, type, actor.facing));
            } else if (type == 101) {
                addEffect(new Effect(player.posX - 20, player.posY - 120, posX, type, actor.facing));
            } else if (type == 102) {
                addEffect(new Effect(actor.posX, actor.posY, posX, type, actor.facing));
            } else if (type == 103) {
                addEffect(new Effect(actor.posX, actor.posY + 10 * tileWidth, posX, type, actor.facing));
            } else if (type == 104) {
                addEffect(new Effect(actor.posX + 4 * tileWidth, actor.posY + 10 * tileWidth, posX, type, actor.facing));
            } else if (type == 105) {
                addEffect(new Effect(actor.posX - 4 * tileWidth, actor.posY + 10 * tileWidth, posX, type, actor.facing));
            } else if (type == 106) {
                addEffect(new Effect(actor.posX - 7 * tileWidth, actor.posY + 3 * tileWidth, posX, type, actor.facing));
            } else if (type == 107) {
                addEffect(new Effect(actor.posX + 7 * tileWidth, actor.posY + 3 * tileWidth, posX, type, actor.facing));
            } else if (type == 108) {
                addEffect(new Effect(player.posX - 20, player.posY - 120, posX, type, actor.facing));
            }
        } else {
            // Negative types are placed in screen x, since cameraX is subtracted. Only -1 and -2
            // spawn, and actors[activeIndex] must exist for the comparison below.
            int effectX = 0, effectY = 0;
            switch (player.direction) {
                case 1:
                case 2:
                case 3:
                case 4:
                    // screen position on the side of the player facing the target
                    if (player.posX <= actors[activeIndex].posX) {
                        effectX = player.getBoxX() - cameraX + 6;
                        effectY = player.posY + 24;
                    } else {
                        effectX = player.getBoxX() + player.reach - cameraX - 6;
                        effectY = player.posY + 24;
                    }
                    break;
            }
            if (type == -1) {
                addEffect(new Effect(effectX, effectY, posX, type, actor.facing));
            } else if (type == -2) {
                addEffect(new Effect(effectX, effectY, posX, type, actor.facing));
            }
        }
    }

    // item id 0 stands for gold; other ids go into the first free bag slot
    public static boolean addToBag(byte itemId) {
        // Item id 0 is gold and never takes a bag slot. Example: skill level 19 gives 20 / 10 +
        // 130 = 132 in the message, and 132 * (1 + goldLevel) is added to the player's gold.
        if (itemId == 0) {
            final int gold = (scriptVars[2].value + 1) / 10 + 100 + 30;
            setMessage("获得金币" + gold);
            player.gold += gold * (1 + goldLevel);
            return true;
        }
        boolean success = false;
        for (int i = 0; i < bagItemIds.length; ++i) {
            // An id of 0 marks an empty slot. Names are 1-based, so id 1 reads itemNames[0]. The
            // method returns false, with a message, only when no slot is empty.
            if (bagItemIds[i] == 0) {
                bagItemIds[i] = itemId;
                bagAttributeCodes[i] = 0;
                bagLevels[i] = 0;
                setMessage("获得" + GameCanvas.itemNames[itemId - 1]);
                success = true;
                break;
            }
        }
        if (!success) {
            setMessage("背包已满");
            return false;
        }
        return true;
    }

    //=================== 图片资源 ===================//
    public static Image starImage;

    //=================== 支持多行文本，设旁白颜色 ===================//
    public String[] textLines; // 换行后的对话文本
    public int[] segmentEnds;  // 旁白片段结尾位置
    public int[] segmentEndRows; // 旁白结尾所在行

    //=================== 字体_文本定义 ===================//
    public final Font font;

    //=================== 菜单_状态管理 ===================//
    public byte[] dataBuffer;
    // 游戏状态
    public static int scriptState;
    // 其他
    public byte charsPerLine;

    public void setStateTimer(int state) {
        scriptState = state;
    }

    /**
     * Fills textLines with "title：content" wrapped to screenWidth - 10, then sets currentScreen to 8
     * and the state to 4. Style 0-2 loads /h<style>.png; any other style leaves bubbleImage
     * null.
     */
    public void showBubble(String title, String content, int style, int side, int priority) {
        this.bubbleImage = null;
        if(style == 0 || style == 1 || style == 2){
            this.bubbleImage = GameCanvas.loadImage("/h" + style + ".png");
        }
        // side and priority are stored only while isAnimating is set; otherwise the earlier values
        // stay.
        if(this.isAnimating){
            // brow.png is loaded once and reused on later calls.
            if(this.browserImage == null){
                this.browserImage = GameCanvas.loadImage("/brow.png");
            }
            this.playerIndex = side;
            this.spriteRow = priority;
            this.animStep = 0;
        }
        // 以 "5" 包围的片段为旁白，末尾数字为片段数
        if(content.endsWith("1") || content.endsWith("2") || content.endsWith("3")){
            int firstDelimiter = 0, secondDelimiter = 0, thirdDelimiter = 0;
            if(content.endsWith("1")){
                int segmentCount = 1;
                firstDelimiter = content.indexOf("5");
                secondDelimiter = content.indexOf("5", firstDelimiter + 1);
                this.segmentTexts = new String[segmentCount];
                this.segmentStarts = new int[segmentCount];
                this.segmentEnds = new int[segmentCount];
                this.segmentBreaks = new int[segmentCount];
                this.segmentStarts[0] = firstDelimiter + 1;
                this.segmentEnds[0] = secondDelimiter;
                this.segmentTexts[0] = content.substring(this.segmentStarts[0], this.segmentEnds[0]);
                // Rebuilt without the two "5" marks and without the last character, which is the
                // segment count digit.
                content = content.substring(0, firstDelimiter) + content.substring(firstDelimiter + 1, secondDelimiter) + content.substring(secondDelimiter + 1, content.length() - 1);
                // 调整索引位置
                this.segmentStarts[0] = this.segmentStarts[0] - 1 + title.length() + 1;
                // Minus 2 makes this the inclusive last character of the segment: 1 for the
                // removed opening "5" and 1 more to step back from the exclusive end. In the same
                // example 5 → 5, the 'd'.
                this.segmentEnds[0] = this.segmentEnds[0] - 2 + title.length() + 1;
                this.segmentEndRows = new int[segmentCount];
                this.segmentStartRows = new int[segmentCount];
                // 记住第几行
                this.segmentStartRows[0] = this.segmentStarts[0] / charsPerLine;
                this.segmentEndRows[0] = this.segmentEnds[0] / charsPerLine;
                // segmentBreaks is 0 when the segment stays on one row. Otherwise it is 1 when the
                // segment starts on an even row and 2 when it starts on an odd one. In the example
                // above, rows 0 → 1 give 1.
                if(this.segmentStartRows[0] == this.segmentEndRows[0]){
                    this.segmentBreaks[0] = 0;
                } else if(this.segmentStartRows[0] % 2 == 0){
                    this.segmentBreaks[0] = 1;
                } else{
                    this.segmentBreaks[0] = 2;
                }
            } else if(content.endsWith("2")){
                int segmentCount = 2;
                firstDelimiter = content.indexOf("5");
                secondDelimiter = content.indexOf("5", firstDelimiter + 1);
                thirdDelimiter = content.indexOf("5", secondDelimiter + 1);
                int fourthDelimiter = content.indexOf("5", thirdDelimiter + 1);
                this.segmentTexts = new String[segmentCount];
                this.segmentStarts = new int[segmentCount];
                this.segmentEnds = new int[segmentCount];
                this.segmentBreaks = new int[segmentCount];
                // 第一组
                this.segmentStarts[0] = firstDelimiter + 1;
                this.segmentEnds[0] = secondDelimiter;
                // 第二组
                this.segmentStarts[1] = thirdDelimiter + 1;
                this.segmentEnds[1] = fourthDelimiter;
                this.segmentTexts[0] = content.substring(this.segmentStarts[0], this.segmentEnds[0]);
                this.segmentTexts[1] = content.substring(this.segmentStarts[1], this.segmentEnds[1]);
                // 去掉分界符 "5" 和末尾的片段数
                content = content.substring(0, firstDelimiter) + content.substring(firstDelimiter + 1, secondDelimiter) + content.substring(secondDelimiter + 1, thirdDelimiter) + content.substring(thirdDelimiter + 1, fourthDelimiter) + content.substring(fourthDelimiter + 1, content.length() - 1);
                // 调整索引位置
                this.segmentStarts[0] = this.segmentStarts[0] - 1 + title.length() + 1;
                this.segmentEnds[0] = this.segmentEnds[0] - 2 + title.length() + 1;
                // Three "5" marks come before the second segment's start, so it shifts back by 3.
                // Its inclusive end shifts back by 4.
                this.segmentStarts[1] = this.segmentStarts[1] - 3 + title.length() + 1;
                this.segmentEnds[1] = this.segmentEnds[1] - 4 + title.length() + 1;
                this.segmentEndRows = new int[segmentCount];
                this.segmentStartRows = new int[segmentCount];
                // 记住第几行
                this.segmentStartRows[0] = this.segmentStarts[0] / charsPerLine;
                this.segmentEndRows[0] = this.segmentEnds[0] / charsPerLine;
                this.segmentStartRows[1] = this.segmentStarts[1] / charsPerLine;
                this.segmentEndRows[1] = this.segmentEnds[1] / charsPerLine;
                if(this.segmentStartRows[0] == this.segmentEndRows[0]){
                    this.segmentBreaks[0] = 0;
                } else if(this.segmentStartRows[0] % 2 == 0){
                    this.segmentBreaks[0] = 1;
                } else{
                    this.segmentBreaks[0] = 2;
                }
                if(this.segmentStartRows[1] == this.segmentEndRows[1]){
                    this.segmentBreaks[1] = 0;
                } else if(this.segmentStartRows[1] % 2 == 0){
                    this.segmentBreaks[1] = 1;
                } else{
                    this.segmentBreaks[1] = 2;
                }
            } else if(content.endsWith("3")){
                int segmentCount = 3;
                firstDelimiter = content.indexOf("5");
                secondDelimiter = content.indexOf("5", firstDelimiter + 1);
                thirdDelimiter = content.indexOf("5", secondDelimiter + 1);
                int fourthDelimiter = content.indexOf("5", thirdDelimiter + 1);
                int fifthDelimiter = content.indexOf("5", fourthDelimiter + 1);
                int sixthDelimiter = content.indexOf("5", fifthDelimiter + 1);
                this.segmentTexts = new String[segmentCount];
                this.segmentStarts = new int[segmentCount];
                this.segmentEnds = new int[segmentCount];
                // 第一组
                this.segmentStarts[0] = firstDelimiter + 1;
                this.segmentEnds[0] = secondDelimiter;
                // 第二组
                this.segmentStarts[1] = thirdDelimiter + 1;
                this.segmentEnds[1] = fourthDelimiter;
                // 第三组
                this.segmentStarts[2] = fifthDelimiter + 1;
                this.segmentEnds[2] = sixthDelimiter;
                this.segmentTexts[0] = content.substring(this.segmentStarts[0], this.segmentEnds[0]);
                this.segmentTexts[1] = content.substring(this.segmentStarts[1], this.segmentEnds[1]);
                this.segmentTexts[2] = content.substring(this.segmentStarts[2], this.segmentEnds[2]);
                // 去掉分界符 "5" 和末尾的片段数
                content = content.substring(0, firstDelimiter) + content.substring(firstDelimiter + 1, secondDelimiter) + content.substring(secondDelimiter + 1, thirdDelimiter) + content.substring(thirdDelimiter + 1, fourthDelimiter) + content.substring(fourthDelimiter + 1, fifthDelimiter) + content.substring(fifthDelimiter + 1, sixthDelimiter) + content.substring(sixthDelimiter + 1, content.length() - 1);
                // 调整索引位置, as for two segments: 2n + 1 marks come before segment n's start and
                // one more before its inclusive end.
                this.segmentBreaks = new int[segmentCount];
                this.segmentEndRows = new int[segmentCount];
                this.segmentStartRows = new int[segmentCount];
                for(int n = 0; n < segmentCount; n++){
                    this.segmentStarts[n] = this.segmentStarts[n] - (2 * n + 1) + title.length() + 1;
                    this.segmentEnds[n] = this.segmentEnds[n] - (2 * n + 2) + title.length() + 1;
                    this.segmentStartRows[n] = this.segmentStarts[n] / charsPerLine;
                    this.segmentEndRows[n] = this.segmentEnds[n] / charsPerLine;
                    this.segmentBreaks[n] = this.segmentStartRows[n] == this.segmentEndRows[n] ? 0 : this.segmentStartRows[n] % 2 == 0 ? 1 : 2;
                }
            }
        }
        // The indices in segmentStarts and segmentEnds refer to this joined string. The prefix here must
        // match the title length plus one used in the adjustments above.
        this.textLines = GameCanvas.wrapText(title + "：" + content, GameCanvas.screenWidth - 10, this.font, '\n');
        currentScreen = 8;
        this.boxStyle = (byte) style;
        this.setStateTimer(4);
    }

    /**
     * 12 and 13 open the menuItems3 text page only when menuIndex is 1 or 2 respectively. Both
     * return without touching currentScreen. Any other value is stored in currentScreen, cut to a
     * byte.
     */
    public void handleKey(int state) {
        if(state == 12){
            if(this.menuIndex == 1){
                this.textLines = GameCanvas.wrapText(this.menuItems3[this.menuIndex], GameCanvas.screenWidth - 10, this.font, '\n');
                this.textY = 10;
                currentScreen = 114;
            }
            return;
        } else if(state == 13){
            if(this.menuIndex == 2){
                this.textLines = GameCanvas.wrapText(this.menuItems3[this.menuIndex], GameCanvas.screenWidth - 10, this.font, '\n');
                this.textY = 10;
                currentScreen = 114;
            }
            return;
        }
        currentScreen = (byte) state;
        // -31, -32 and -33 map to chapters 1, 2 and 4.
        if(currentScreen == -31){
            this.setChapter(1);
        } else if(currentScreen == -32){
            this.setChapter(2);
        } else if(currentScreen == -33){
            this.setChapter(4);
        }
    }

    /**
     * Copies visibleGrid.length bytes of bagItemIds, starting at index. index + visibleGrid.length
     * must not pass the end of bagItemIds, or the copy throws.
     */
    private void copyBagToGrid(int index) {
        for(int k = 0; k < visibleGrid.length; k++){
            visibleGrid[k] = bagItemIds[index + k];
        }
    }

    /**
     * index + visibleBagRow.length must stay within bagItemIds.
     */
    private void copyBagToRow(int index) {
        for(int k = 0; k < visibleBagRow.length; k++){
            visibleBagRow[k] = bagItemIds[index + k];
        }
    }

    /**
     * index + visibleGrid.length must stay within bankItemIds.
     */
    private void copyBankToGrid(int index) {
        for(int k = 0; k < visibleGrid.length; k++){
            visibleGrid[k] = bankItemIds[index + k];
        }
    }

    /**
     * A positive range gives 0 to range-1, because the unsigned shift clears the sign bit first. A
     * negative range gives a signed result; for example, -10 yields -9 to 9. Zero throws
     * ArithmeticException.
     */
    private int randomInt(int range) {
        return range > 0 ? (this.random.nextInt() >>> 1) % range : this.random.nextInt() % -range;
    }

    // 道具棋子（类型26~33）作用于另一格的棋子
    private void combinePieces() {
        byte[] toolClasses = new byte[2];
        byte toolSlot = 0;
        for(byte id = 0; id < this.pieceTypes.length; id++){
            if(this.pieceTypes[id] < 26 || this.pieceTypes[id] > 33){
                continue;
            }
            // Tool classes: 26-29 give 2, 30-31 give 3, and 32-33 give 4.
            if(this.pieceTypes[id] <= 29){
                toolClasses[id] = 2;
                toolSlot = id;
                continue;
            }
            if(this.pieceTypes[id] <= 31){
                toolClasses[id] = 3;
                toolSlot = id;
                continue;
            }
            toolClasses[id] = 4;
            toolSlot = id;
        }
        // 两格都要有棋子，且只能有一个是道具
        if(this.pieceTypes[0] == 0 || this.pieceTypes[1] == 0 || toolClasses[0] > 0 && toolClasses[1] > 0 || toolClasses[0] <= 0 && toolClasses[1] <= 0){
            this.returnScreen = currentScreen;
            this.setMessage(8);
            return;
        } else if(GameCanvas.itemStats[this.pieceTypes[1 - toolSlot] - 1][0] == 3 || GameCanvas.itemStats[this.pieceTypes[1 - toolSlot] - 1][0] == 0 && toolClasses[toolSlot] == 4 || GameCanvas.itemStats[this.pieceTypes[1 - toolSlot] - 1][0] == 1 && toolClasses[toolSlot] == 3){
            this.returnScreen = currentScreen;
            this.setMessage(27);
        } else{
            boolean shouldTransform = this.hasLuckBonus(this.pieceAttributeCodes[1 - toolSlot]);
            int objType = 0;
            this.bonusAttributeCount = 0;
            // 检查棋子的类型
            if(this.pieceAttributeCodes[1 - toolSlot] > 9 && this.pieceAttributeCodes[1 - toolSlot] < 14 || this.pieceAttributeCodes[1 - toolSlot] > 24 && this.pieceAttributeCodes[1 - toolSlot] < 29){
                objType = 1;
            } else if(this.pieceAttributeCodes[1 - toolSlot] > 13 && this.pieceAttributeCodes[1 - toolSlot] < 20 || this.pieceAttributeCodes[1 - toolSlot] > 28 && this.pieceAttributeCodes[1 - toolSlot] < 35){
                objType = 2;
            } else if(this.pieceAttributeCodes[1 - toolSlot] > 19 && this.pieceAttributeCodes[1 - toolSlot] < 24 || this.pieceAttributeCodes[1 - toolSlot] > 34 && this.pieceAttributeCodes[1 - toolSlot] < 39){
                objType = 3;
            } else if(this.pieceAttributeCodes[1 - toolSlot] == 24 || this.pieceAttributeCodes[1 - toolSlot] == 39){
                objType = 4;
            }
            switch (this.pieceTypes[toolSlot]) {
                case 26:
                    // Refused at 5 or more, and the tool is kept. Otherwise the tool is used up
                    // whichever way the roll goes.
                    if(this.pieceLevels[1 - toolSlot] >= 5){
                        this.returnScreen = currentScreen;
                        this.setMessage(27);
                    } else{
                        // randomInt(10) yields 0-9, so ran == 11 never matches. Success comes on
                        // 0, 2, 3, 4, 6, 8 or 9 (7 in 10), or 8 in 10 when the 7 bonus
                        // (shouldTransform) applies.
                        int ran = this.randomInt(10);
                        if(ran % 2 == 0 || ran % 3 == 0 || (shouldTransform ? ran == 7 : ran == 11)){
                            this.pieceLevels[1 - toolSlot]++;
                            this.returnScreen = currentScreen;
                            this.setMessage(10);
                        } else{
                            this.returnScreen = currentScreen;
                            this.setMessage(9);
                        }
                        // Clears the tool slot in all three arrays.
                        this.pieceLevels[toolSlot] = 0;
                        this.pieceTypes[toolSlot] = 0;
                        this.pieceAttributeCodes[toolSlot] = 0;
                    }
                    return;
                case 27:
                    // Only values 5 to 7 reach the roll. 8 or more gives message 28, and 4 or less
                    // gives message 27; both keep the tool.
                    if(this.pieceLevels[1 - toolSlot] >= 8){
                        this.returnScreen = currentScreen;
                        this.setMessage(28);
                    } else if(this.pieceLevels[1 - toolSlot] <= 4){
                        this.returnScreen = currentScreen;
                        this.setMessage(27);
                    } else{
                        // The value rises on 0, 3, 6 or 9 (4 in 10), or 5 in 10 when
                        // shouldTransform adds 7. Otherwise it falls by one.
                        int ranc = this.randomInt(10);
                        if(ranc % 3 != 0 && !(shouldTransform ? ranc == 7 : ranc == 11)){
                            this.pieceLevels[1 - toolSlot]--;
                            this.returnScreen = currentScreen;
                            this.setMessage(9);
                        } else{
                            this.pieceLevels[1 - toolSlot]++;
                            this.returnScreen = currentScreen;
                            this.setMessage(10);
                        }
                        this.pieceLevels[toolSlot] = 0;
                        this.pieceTypes[toolSlot] = 0;
                        this.pieceAttributeCodes[toolSlot] = 0;
                    }
                    return;
                case 28:
                    // A refusal with message 29 returns before the roll and keeps the tool piece.
                    if(this.hasLuckBonus(this.pieceAttributeCodes[1 - toolSlot])){
                        this.returnScreen = currentScreen;
                        this.setMessage(29);
                    } else{
                        // Tools 28-33 share this roll: success on a multiple of 3, plus 7 when
                        // shouldTransform holds, so 4 or 5 in 10. After the roll the tool is
                        // cleared whichever way it went.
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.returnScreen = currentScreen;
                            this.setMessage(9);
                        } else{
                            // objType 0 picks the low band (10) when the rule column is 0 and the
                            // high band (25) otherwise.
                            if(objType == 0){
                                if(GameCanvas.itemStats[this.pieceTypes[1 - toolSlot] - 1][0] == 0){
                                    this.pieceAttributeCodes[1 - toolSlot] = 10;
                                } else{
                                    this.pieceAttributeCodes[1 - toolSlot] = 25;
                                }
                            } else if(objType == 1){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 11){
                                    this.pieceAttributeCodes[1 - toolSlot] = 14;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 12){
                                    this.pieceAttributeCodes[1 - toolSlot] = 16;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 13){
                                    this.pieceAttributeCodes[1 - toolSlot] = 15;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 26){
                                    this.pieceAttributeCodes[1 - toolSlot] = 29;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 27){
                                    this.pieceAttributeCodes[1 - toolSlot] = 31;
                                }
                                // This is a separate if, but no branch above sets 28, so it acts
                                // as one more alternative.
                                if(this.pieceAttributeCodes[1 - toolSlot] == 28){
                                    this.pieceAttributeCodes[1 - toolSlot] = 30;
                                }
                            } else if(objType == 2){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 19 || this.pieceAttributeCodes[1 - toolSlot] == 34){
                                    // 19 → 23 and 34 → 38. 17, 18, 32 and 33 go to 20, 21, 35 and
                                    // 36.
                                    this.pieceAttributeCodes[1 - toolSlot] += 4;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 17 || this.pieceAttributeCodes[1 - toolSlot] == 18 || this.pieceAttributeCodes[1 - toolSlot] == 32 || this.pieceAttributeCodes[1 - toolSlot] == 33){
                                    this.pieceAttributeCodes[1 - toolSlot] += 3;
                                }
                            } else if(objType == 3){
                                if(GameCanvas.itemStats[this.pieceTypes[1 - toolSlot] - 1][0] == 0){
                                    this.pieceAttributeCodes[1 - toolSlot] = 24;
                                } else{
                                    this.pieceAttributeCodes[1 - toolSlot] = 39;
                                }
                            }
                            this.returnScreen = currentScreen;
                            this.setMessage(10);
                        }
                        this.pieceLevels[toolSlot] = 0;
                        this.pieceTypes[toolSlot] = 0;
                        this.pieceAttributeCodes[toolSlot] = 0;
                    }
                    return;
                case 29:
                    if(this.hasDropBonus(this.pieceAttributeCodes[1 - toolSlot])){
                        this.returnScreen = currentScreen;
                        this.setMessage(29);
                    } else{
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.returnScreen = currentScreen;
                            this.setMessage(9);
                        } else{
                            if(objType == 0){
                                if(GameCanvas.itemStats[this.pieceTypes[1 - toolSlot] - 1][0] == 0){
                                    this.pieceAttributeCodes[1 - toolSlot] = 11;
                                } else{
                                    this.pieceAttributeCodes[1 - toolSlot] = 26;
                                }
                            } else if(objType == 1){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 10){
                                    this.pieceAttributeCodes[1 - toolSlot] = 14;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 12){
                                    this.pieceAttributeCodes[1 - toolSlot] = 18;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 13){
                                    this.pieceAttributeCodes[1 - toolSlot] = 17;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 25){
                                    this.pieceAttributeCodes[1 - toolSlot] = 29;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 27){
                                    this.pieceAttributeCodes[1 - toolSlot] = 33;
                                }
                                // As above, no earlier branch sets 28, so this acts as one more
                                // alternative.
                                if(this.pieceAttributeCodes[1 - toolSlot] == 28){
                                    this.pieceAttributeCodes[1 - toolSlot] = 32;
                                }
                            } else if(objType == 2){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 19 || this.pieceAttributeCodes[1 - toolSlot] == 34){
                                    // 19 → 22 and 34 → 37. 15, 16, 30 and 31 go to 20, 21, 35 and
                                    // 36.
                                    this.pieceAttributeCodes[1 - toolSlot] += 3;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 15 || this.pieceAttributeCodes[1 - toolSlot] == 16 || this.pieceAttributeCodes[1 - toolSlot] == 30 || this.pieceAttributeCodes[1 - toolSlot] == 31){
                                    this.pieceAttributeCodes[1 - toolSlot] += 5;
                                }
                            } else if(objType == 3){
                                if(GameCanvas.itemStats[this.pieceTypes[1 - toolSlot] - 1][0] == 0){
                                    this.pieceAttributeCodes[1 - toolSlot] = 24;
                                } else{
                                    this.pieceAttributeCodes[1 - toolSlot] = 39;
                                }
                            }
                            this.returnScreen = currentScreen;
                            this.setMessage(10);
                        }
                        this.pieceLevels[toolSlot] = 0;
                        this.pieceTypes[toolSlot] = 0;
                        this.pieceAttributeCodes[toolSlot] = 0;
                    }
                    return;
                case 30:
                    if(this.hasLifeStealBonus(this.pieceAttributeCodes[1 - toolSlot])){
                        this.returnScreen = currentScreen;
                        this.setMessage(29);
                    } else{
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.returnScreen = currentScreen;
                            this.setMessage(9);
                        } else{
                            // Tools 30 and 31 only remap low-band codes. With objType 3, a target
                            // whose rule column is not 0 is left as it is.
                            if(objType == 0){
                                this.pieceAttributeCodes[1 - toolSlot] = 12;
                            } else if(objType == 1){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 10){
                                    this.pieceAttributeCodes[1 - toolSlot] = 16;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 11){
                                    this.pieceAttributeCodes[1 - toolSlot] = 18;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 13){
                                    this.pieceAttributeCodes[1 - toolSlot] = 19;
                                }
                            } else if(objType == 2){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 14){
                                    this.pieceAttributeCodes[1 - toolSlot] = 21;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 15){
                                    this.pieceAttributeCodes[1 - toolSlot] = 23;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 17){
                                    this.pieceAttributeCodes[1 - toolSlot] = 22;
                                }
                            } else if(objType == 3){
                                if(GameCanvas.itemStats[this.pieceTypes[1 - toolSlot] - 1][0] == 0){
                                    this.pieceAttributeCodes[1 - toolSlot] = 24;
                                }
                            }
                            this.returnScreen = currentScreen;
                            this.setMessage(10);
                        }
                        this.pieceLevels[toolSlot] = 0;
                        this.pieceTypes[toolSlot] = 0;
                        this.pieceAttributeCodes[toolSlot] = 0;
                    }
                    return;
                case 31:
                    if(this.hasCritBonus(this.pieceAttributeCodes[1 - toolSlot])){
                        this.returnScreen = currentScreen;
                        this.setMessage(29);
                    } else{
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.returnScreen = currentScreen;
                            this.setMessage(9);
                        } else{
                            if(objType == 0){
                                this.pieceAttributeCodes[1 - toolSlot] = 13;
                            } else if(objType == 1){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 10){
                                    this.pieceAttributeCodes[1 - toolSlot] = 15;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 11){
                                    this.pieceAttributeCodes[1 - toolSlot] = 17;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 12){
                                    this.pieceAttributeCodes[1 - toolSlot] = 19;
                                }
                            } else if(objType == 2){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 14){
                                    this.pieceAttributeCodes[1 - toolSlot] = 20;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 16){
                                    this.pieceAttributeCodes[1 - toolSlot] = 23;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 18){
                                    this.pieceAttributeCodes[1 - toolSlot] = 22;
                                }
                            } else if(objType == 3){
                                if(GameCanvas.itemStats[this.pieceTypes[1 - toolSlot] - 1][0] == 0){
                                    this.pieceAttributeCodes[1 - toolSlot] = 24;
                                }
                            }
                            this.returnScreen = currentScreen;
                            this.setMessage(10);
                        }
                        this.pieceLevels[toolSlot] = 0;
                        this.pieceTypes[toolSlot] = 0;
                        this.pieceAttributeCodes[toolSlot] = 0;
                    }
                    return;
                case 32:
                    if(this.hasHpBonus(this.pieceAttributeCodes[1 - toolSlot])){
                        this.returnScreen = currentScreen;
                        this.setMessage(29);
                    } else{
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.returnScreen = currentScreen;
                            this.setMessage(9);
                        } else{
                            // Tools 32 and 33 only write high-band codes (25-39).
                            if(objType == 0){
                                this.pieceAttributeCodes[1 - toolSlot] = 27;
                            } else if(objType == 1){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 25){
                                    this.pieceAttributeCodes[1 - toolSlot] = 31;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 26){
                                    this.pieceAttributeCodes[1 - toolSlot] = 33;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 28){
                                    this.pieceAttributeCodes[1 - toolSlot] = 34;
                                }
                            } else if(objType == 2){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 29){
                                    this.pieceAttributeCodes[1 - toolSlot] = 36;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 30){
                                    this.pieceAttributeCodes[1 - toolSlot] = 38;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 32){
                                    this.pieceAttributeCodes[1 - toolSlot] = 37;
                                }
                            } else if(objType == 3){
                                this.pieceAttributeCodes[1 - toolSlot] = 39;
                            }
                            this.returnScreen = currentScreen;
                            this.setMessage(10);
                        }
                        this.pieceLevels[toolSlot] = 0;
                        this.pieceTypes[toolSlot] = 0;
                        this.pieceAttributeCodes[toolSlot] = 0;
                    }
                    return;
                case 33:
                    if(this.hasMpBonus(this.pieceAttributeCodes[1 - toolSlot])){
                        this.returnScreen = currentScreen;
                        this.setMessage(29);
                    } else{
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.returnScreen = currentScreen;
                            this.setMessage(9);
                        } else{
                            if(objType == 0){
                                this.pieceAttributeCodes[1 - toolSlot] = 28;
                            } else if(objType == 1){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 25){
                                    this.pieceAttributeCodes[1 - toolSlot] = 30;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 26){
                                    this.pieceAttributeCodes[1 - toolSlot] = 32;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 27){
                                    this.pieceAttributeCodes[1 - toolSlot] = 34;
                                }
                            } else if(objType == 2){
                                if(this.pieceAttributeCodes[1 - toolSlot] == 29){
                                    this.pieceAttributeCodes[1 - toolSlot] = 35;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 31){
                                    this.pieceAttributeCodes[1 - toolSlot] = 38;
                                } else if(this.pieceAttributeCodes[1 - toolSlot] == 33){
                                    this.pieceAttributeCodes[1 - toolSlot] = 37;
                                }
                            } else if(objType == 3){
                                this.pieceAttributeCodes[1 - toolSlot] = 39;
                            }
                            this.returnScreen = currentScreen;
                            this.setMessage(10);
                        }
                        this.pieceLevels[toolSlot] = 0;
                        this.pieceTypes[toolSlot] = 0;
                        this.pieceAttributeCodes[toolSlot] = 0;
                    }
                    return;
                default:
            }
        }
    }

	public byte rowMax;

	public static final String[] categoryNames = { "\u6b66\u5668\u4e13\u7528", "\u9632\u5177\u4e13\u7528", "\u901a\u7528" };
	public static final String[] attributeNames = { "", "\u5e78\u8fd0\u73875%", "\u6389\u5b9d\u73873%", "\u5438\u8840\u73873%", "\u66b4\u51fb\u73874%", "\u751f\u547d+100", "\u7cbe\u6c14+100", "\u56de\u57ce" };
	/**
	 * Tier picks the item ids, their "/<id>.png" images and the grid width; category then fills
	 * shopAttributeCodes and shopLevels per slot. A tier outside 0 to 4 or a category outside 0 to 2
	 * leaves the previous arrays in place.
	 */
	private void setupShopStock(int category, int tier ) {
		switch (tier) {
		case 0: {
			// Tier 0 holds ids 1 to 10 in two columns; moves is the slot count in every tier.
			shopItemIds = new byte[5*2];
			itemImages = new Image[shopItemIds.length];
			for (int i = 0; i < shopItemIds.length; i++) {
				shopItemIds[i] = (byte) (1 + i);
				itemImages[i] = GameCanvas.loadImage( "/" + String.valueOf(shopItemIds[i]) + ".png");
			}
			shopNameLength = 2;
			moves = shopItemIds.length;
		}
			break;
		case 1: {
			shopItemIds = new byte[5*1];
			itemImages = new Image[shopItemIds.length];
			for (int i = 0; i < shopItemIds.length; i++) {
				shopItemIds[i] = (byte) (21 + i);
				itemImages[i] = GameCanvas.loadImage( "/" + String.valueOf(shopItemIds[i]) + ".png");
			}
			shopNameLength = 2;
			moves = shopItemIds.length;
		}
			break;
		case 2: {
			shopItemIds = new byte[3];
			itemImages = new Image[shopItemIds.length];
			for (int i = 0; i < shopItemIds.length; i++) {
				shopItemIds[i] = (byte) (11 + i);
				itemImages[i] = GameCanvas.loadImage( "/" + String.valueOf(shopItemIds[i]) + ".png");
			}
			shopNameLength = 4;
			moves = shopItemIds.length;
		}
			break;
		case 3: {
			shopItemIds = new byte[3];
			itemImages = new Image[shopItemIds.length];
			for (int i = 0; i < shopItemIds.length; i++) {
				shopItemIds[i] = (byte) (14 + i);
				itemImages[i] = GameCanvas.loadImage( "/" + String.valueOf(shopItemIds[i]) + ".png");
			}
			shopNameLength = 4;
			moves = shopItemIds.length;
		}
			break;
		case 4: {
			shopItemIds = new byte[4*1];
			itemImages = new Image[shopItemIds.length];
			for (int i = 0; i < shopItemIds.length; i++) {
				shopItemIds[i] = (byte) (17 + i);
				itemImages[i] = GameCanvas.loadImage( "/" + String.valueOf(shopItemIds[i]) + ".png");
			}
			shopNameLength = 3;
			moves = shopItemIds.length;
		}
			break;
		}
		// shopAttributeCodes holds one attribute code per slot and shopLevels one upgrade level;
		// showTooltip reads them when currentScreen is 113, so they must match shopItemIds in length.
		switch (category) {
		case 0: {
			switch (tier) {
			case 0: {
				shopAttributeCodes = new byte[5*2];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 14;
				}
				shopLevels = new byte[5*2];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 4;
				}
			}
				break;
			case 1: {
				shopAttributeCodes = new byte[5*1];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 30;
				}
				shopLevels = new byte[5*1];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 4;
				}
			}
				break;
			case 2: {
				shopAttributeCodes = new byte[3];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 15;
				}
				shopLevels = new byte[3];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 4;
				}
			}
				break;
			case 3: {
				shopAttributeCodes = new byte[3];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 16;
				}
				shopLevels = new byte[3];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 4;
				}
			}
				break;
			case 4: {
				shopAttributeCodes = new byte[4*1];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 16;
				}
				shopLevels = new byte[4*1];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 4;
				}
			}
				break;
			}
		}
			break;
		case 1: {
			switch (tier) {
			case 0: {
				shopAttributeCodes = new byte[5*2];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 20;
				}
				shopLevels = new byte[5*2];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 5;
				}
			}
				break;
			case 1: {
				shopAttributeCodes = new byte[5*1];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 4;
				}
				shopLevels = new byte[5*1];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 5;
				}
			}
				break;
			case 2: {
				shopAttributeCodes = new byte[3];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 21;
				}
				shopLevels = new byte[3];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 5;
				}
			}
				break;
			case 3: {
				shopAttributeCodes = new byte[3];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 22;
				}
				shopLevels = new byte[3];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 5;
				}
			}
				break;
			case 4: {
				shopAttributeCodes = new byte[4*1];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 23;
				}
				shopLevels = new byte[4*1];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 5;
				}
			}
				break;
			}
		}
			break;
		case 2: {
			switch (tier) {
			case 0: {
				shopAttributeCodes = new byte[5*2];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 24;
				}
				shopLevels = new byte[5*2];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 8;
				}
			}
				break;
			case 1: {
				shopAttributeCodes = new byte[5*1];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 39;
				}
				shopLevels = new byte[5*1];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 8;
				}
			}
				break;
			case 2: {
				shopAttributeCodes = new byte[3];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 24;
				}
				shopLevels = new byte[3];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 8;
				}
			}
				break;
			case 3: {
				shopAttributeCodes = new byte[3];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 24;
				}
				shopLevels = new byte[3];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 8;
				}
			}
				break;
			case 4: {
				shopAttributeCodes = new byte[4*1];
				for (int i = 0; i < shopAttributeCodes.length; i++) {
					shopAttributeCodes[i] = 24;
				}
				shopLevels = new byte[4*1];
				for (int i = 0; i < shopLevels.length; i++) {
					shopLevels[i] = 8;
				}
			}
				break;
			}
		}
			break;
		}
	}
	/**
	 * Codes whose tooltip lists attributeNames[1]; the sets A to F must stay in step with the
	 * attribute switch in showTooltip.
	 */
	private boolean hasLuckBonus(byte id) {
		return (id == 10 || id == 14 || id == 15 || id == 16 || id == 20 || id == 21 || id == 23 || id == 24 || id == 25 || id == 29 || id == 30 || id == 31 || id == 35 || id == 36 || id == 38 || id == 39);
	}
	private boolean hasDropBonus(byte slotId) {
		return (slotId == 11 || slotId == 14 || slotId == 17 || slotId == 18 || slotId == 20 || slotId == 21 || slotId == 22 || slotId == 24 || slotId == 26 || slotId == 29 || slotId == 32 || slotId == 33 || slotId == 35 || slotId == 36 || slotId == 37 || slotId == 39);
	}
	/**
	 * Codes whose tooltip lists attributeNames[3].
	 */
	private boolean hasLifeStealBonus(byte slotId) {
		return (slotId == 12 || slotId == 16 || slotId == 18 || slotId == 19 || slotId == 21 || slotId == 22 || slotId == 23 || slotId == 24);
	}
	/**
	 * Codes whose tooltip lists attributeNames[4].
	 */
	private boolean hasCritBonus(byte id) {
		return (id == 13 || id == 15 || id == 17 || id == 19 || id == 20 || id == 22 || id == 23 || id == 24);
	}
	/**
	 * Codes whose tooltip lists attributeNames[5]; moveSlotToBag takes 100 off maxHp for these.
	 */
	private boolean hasHpBonus(byte id) {
		return (id == 27 || id == 31 || id == 33 || id == 34 || id == 36 || id == 37 || id == 38 || id == 39);
	}
	/**
	 * Codes whose tooltip lists attributeNames[6]; moveSlotToBag takes 100 off maxMp for
	 * these.
	 */
	private boolean hasMpBonus(byte id) {
		return (id == 28 || id == 30 || id == 32 || id == 34 || id == 35 || id == 37 || id == 38 || id == 39);
	}
	/**
	 * Builds textLines for the entry at index; ids holds item ids, and after the id is read it is
	 * reused for the attribute array and then for the level array, both read at the same index.
	 */
	private void showTooltip(byte[] ids, int index) {
		byte id = ids[index];
		// Zero or negative ids are empty cells and give blank text.
		if (id <= 0) {
			textLines = GameCanvas.wrapText("", 128, this.font, '\n');
			return;
		}
		// pick the array holding the bonus attribute codes for the current screen
		if (currentScreen == 17) {
			ids = cursorPos < 5 ? equipAttributeCodes : bagAttributeCodes;
			if (currentScreen == 81) {
				ids = cursorPos < 5 ? pieceAttributeCodes : bagAttributeCodes;
			}
		} else if (currentScreen == 81) {
			ids = cursorPos < 2 ? pieceAttributeCodes : bagAttributeCodes;
		} else if (currentScreen == 69) {
			ids = bankAttributeCodes;
		} else if (currentScreen == 57 || currentScreen == 67 || currentScreen == 19) {
			ids = bagAttributeCodes;
		} else if (currentScreen == 113) {
			ids = shopAttributeCodes;
		}
		// number of bonus attributes the code carries
		bonusAttributeCount = 0;
		// Codes 10 to 13 and 25 to 28 carry one attribute, 14 to 19 and 29 to 34 two, 20 to 23 and
		// 35 to 38 three, 24 and 39 four; any other code adds no attribute lines.
		if (ids[index] > 9 && ids[index] < 14 || ids[index] > 24 && ids[index] < 29) {
			bonusAttributeCount = 1;
		} else if (ids[index] > 13 && ids[index] < 20 || ids[index] > 28 && ids[index] < 35) {
			bonusAttributeCount = 2;
		} else if (ids[index] > 19 && ids[index] < 24 || ids[index] > 34 && ids[index] < 39) {
			bonusAttributeCount = 3;
		} else if (ids[index] == 24 || ids[index] == 39) {
			bonusAttributeCount = 4;
		}
		String firstAttribute = null;
		String secondAttribute = null;
		String thirdAttribute = null;
		String effect = null;
		switch (bonusAttributeCount) {
		case 1: {
			switch (ids[index]) {
			case 10: {
				firstAttribute = GameCanvas.attributeNames[1];
			}
				break;
			case 25: {
				firstAttribute = GameCanvas.attributeNames[1];
			}
				break;
			case 11: {
				firstAttribute = GameCanvas.attributeNames[2];
			}
				break;
			case 26: {
				firstAttribute = GameCanvas.attributeNames[2];
			}
				break;
			case 12: {
				firstAttribute = GameCanvas.attributeNames[3];
			}
				break;
			case 13: {
				firstAttribute = GameCanvas.attributeNames[4];
			}
				break;
			case 27: {
				firstAttribute = GameCanvas.attributeNames[5];
			}
				break;
			case 28: {
				firstAttribute = GameCanvas.attributeNames[6];
			}
				break;
			}
		}
			break;
		case 2: {
			switch (ids[index]) {
			case 14: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[2];
			}
				break;
			case 15: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[4];
			}
				break;
			case 16: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[3];
			}
				break;
			case 17: {
				firstAttribute = GameCanvas.attributeNames[2];
				secondAttribute = GameCanvas.attributeNames[4];
			}
				break;
			case 18: {
				firstAttribute = GameCanvas.attributeNames[2];
				secondAttribute = GameCanvas.attributeNames[3];
			}
				break;
			case 19: {
				firstAttribute = GameCanvas.attributeNames[3];
				secondAttribute = GameCanvas.attributeNames[4];
			}
				break;
			case 29: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[2];
			}
				break;
			case 30: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[6];
			}
				break;
			case 31: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[5];
			}
				break;
			case 32: {
				firstAttribute = GameCanvas.attributeNames[2];
				secondAttribute = GameCanvas.attributeNames[6];
			}
				break;
			case 33: {
				firstAttribute = GameCanvas.attributeNames[2];
				secondAttribute = GameCanvas.attributeNames[5];
			}
				break;
			case 34: {
				firstAttribute = GameCanvas.attributeNames[5];
				secondAttribute = GameCanvas.attributeNames[6];
			}
				break;
			}
		}
			break;
		case 3: {
			switch (ids[index]) {
			case 20: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[2];
				thirdAttribute = GameCanvas.attributeNames[4];
			}
				break;
			case 21: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[2];
				thirdAttribute = GameCanvas.attributeNames[3];
			}
				break;
			case 22: {
				firstAttribute = GameCanvas.attributeNames[2];
				secondAttribute = GameCanvas.attributeNames[3];
				thirdAttribute = GameCanvas.attributeNames[4];
			}
				break;
			case 23: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[3];
				thirdAttribute = GameCanvas.attributeNames[4];
			}
				break;
			case 35: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[2];
				thirdAttribute = GameCanvas.attributeNames[6];
			}
				break;
			case 36: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[2];
				thirdAttribute = GameCanvas.attributeNames[5];
			}
				break;
			case 37: {
				firstAttribute = GameCanvas.attributeNames[2];
				secondAttribute = GameCanvas.attributeNames[5];
				thirdAttribute = GameCanvas.attributeNames[6];
			}
				break;
			case 38: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[5];
				thirdAttribute = GameCanvas.attributeNames[6];
			}
				break;
			}
		}
			break;
		case 4: {
			switch (ids[index]) {
			case 24: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[2];
				thirdAttribute = GameCanvas.attributeNames[3];
				effect = GameCanvas.attributeNames[4];
			}
				break;
			case 39: {
				firstAttribute = GameCanvas.attributeNames[1];
				secondAttribute = GameCanvas.attributeNames[2];
				thirdAttribute = GameCanvas.attributeNames[5];
				effect = GameCanvas.attributeNames[6];
			}
				break;
			}
		}
			break;
		}
		// pick the array holding the upgrade levels for the current screen
		if (currentScreen == 17) {
			ids = cursorPos < 5 ? equipLevels : bagLevels;
			if (currentScreen == 81) {
				ids = cursorPos < 5 ? pieceLevels : bagLevels;
			}
		} else if (currentScreen == 81) {
			ids = cursorPos < 2 ? pieceLevels : bagLevels;
		} else if (currentScreen == 69) {
			ids = bankLevels;
		} else if (currentScreen == 57 || currentScreen == 67 || currentScreen == 19) {
			ids = bagLevels;
		} else if (currentScreen == 113) {
			ids = shopLevels;
		}
		// Ids are one-based; itemNames and itemStats are zero-based.
		--id;
		// Zero-based ids below 25 are upgradable gear; the rest index itemDescriptions from 0.
		if (id < 25) {
			byte statLabelIndex = itemStats[id][0];
			// Ids 10 to 19 always show buyLabels[0] instead of the label chosen by itemStats.
			if (id >= 10 && id <= 19) {
				statLabelIndex = 0;
			}
			// Level is shown one-based; the bonus is level*2 up to level 5, then level*(level-3),
			// e.g. 3 gives +6, 6 gives +18, 7 gives +28. The price is itemStats[id][6]*100 plus
			// animStep*2000 when currentScreen is 113, else *50; e.g. 3 with animStep 2 gives 4300.
			textLines = GameCanvas.wrapText(GameCanvas.itemNames[id] + "\n" + this.buyLabels[2] + "   " + (ids[index] + 1) + "\n" + this.buyLabels[statLabelIndex] + "   " + GameCanvas.itemStats[id][3] + (ids[index] > 0 ? "+" + (ids[index] < 6 ? ids[index] * 2 : ids[index] * (2 + ids[index] - 5)) : "") + "\n" + (firstAttribute == null ? "" : firstAttribute + "\n") + (secondAttribute == null ? "" : secondAttribute + "\n") + (thirdAttribute == null ? "" : thirdAttribute + "\n") + (effect == null ? "" : effect + "\n") + this.buyLabels[3] + "   " + GameCanvas.itemStats[id][2] + "\n" + this.buyLabels[4] + "   " + (GameCanvas.itemStats[id][6] * (currentScreen == 113 ? 100 : 50) + (currentScreen == 113 ? animStep * 2000 : 0)), 150, this.font, '\n');
		} else {
			bonusAttributeCount = 1;
			// itemStats[id][2] must be 0, 1 or 2 to index categoryNames.
			textLines = GameCanvas.wrapText(GameCanvas.itemNames[id] + "\n" + "(" + GameCanvas.categoryNames[itemStats[id][2]] + ")" + "\n" + GameCanvas.gemTypeLabels[id - 25] + "\n" + this.buyLabels[4] + "   " + (GameCanvas.itemStats[id][6] * (currentScreen == 87 ? 100 : 50)), 150, this.font, '\n');
		}
	}
	public int wipeStep;
	public int loopIndex;

	/**
	 * Empty means id <= 0. Each empty index takes the next non-empty entry after it, moving id,
	 * amount and extra together so the three arrays stay aligned.
	 */
	private void compactBag() {
		int i = 0;
		while (i < bagItemIds.length) {
			if (bagItemIds[i] <= 0) {
				int j = i;
				while (j < bagItemIds.length - 1) { 
					if (bagItemIds[j + 1] > 0 && bagItemIds[i] <= 0) {  
						bagItemIds[i] = bagItemIds[j + 1];
						bagAttributeCodes[i] = bagAttributeCodes[j + 1];
						bagLevels[i] = bagLevels[j + 1];
						bagItemIds[j + 1] = 0;
						bagAttributeCodes[j + 1] = 0;
						bagLevels[j + 1] = 0;
					}
					j++;
				}
			}
			i++;
		}
		copyBagToRow(scrollRow);
	}
	/**
	 * Returns false and changes nothing when no bag entry has id 0; otherwise moves the slot into
	 * the first such entry and undoes its stat bonuses.
	 */
	private boolean moveSlotToBag(int slot) {
		boolean moved = false;
		int i = 0;
		while (i < bagItemIds.length) {
			if (bagItemIds[i] == 0) {
				bagItemIds[i] = equipSlots[slot];
				bagAttributeCodes[i] = equipAttributeCodes[slot];
				// Copy all three values before the slot is zeroed below, or the bonuses removed
				// next would read zero.
				bagLevels[i] = equipLevels[slot];
				moved = true;
				break;
			}
			i++;
		}
		if (moved) {
			applyItemStats(equipSlots[slot] - 1, -1);
			// remove the upgrade bonus; slot 0 is the weapon, the others are armour
			if (equipLevels[slot] > 0) {
				if (slot == 0) {
					// Same level formula as the tooltip, so the amount removed matches the amount
					// shown.
					player.attack -= equipLevels[slot] < 6 ? equipLevels[slot] * 2 : equipLevels[slot] * (2 + equipLevels[slot] - 5);
				} else {
					player.defense -= equipLevels[slot] < 6 ? equipLevels[slot] * 2 : equipLevels[slot] * (2 + equipLevels[slot] - 5);
				}
			}
			if (hasHpBonus(equipAttributeCodes[slot])) {
				player.maxHp -= 100;
				// Clamp so current values never exceed the lowered maximum.
				if (player.hp > player.maxHp) {
					player.hp = player.maxHp;
				}
			}
			if (hasMpBonus(equipAttributeCodes[slot])) {
				player.maxMp -= 100;
				if (player.mp > player.maxMp) {
					player.mp = player.maxMp;
				}
			}
			equipSlots[slot] = 0;
			equipAttributeCodes[slot] = 0;
			equipLevels[slot] = 0;
			copyBagToRow(scrollRow);
			return true;
		}
		return false;
	}

	/**
	 * Draws one frame of a wipe and advances wipeStep; keep calling until it returns false,
	 * which happens after 15 frames and resets the step to 0.
	 */
	public boolean animateWipe( Graphics g, boolean back) {
		g.setColor(0);
		loopIndex = 0;
		while (loopIndex < 15 - 1) {
			// 14 strips 20 pixels apart shift right 20 pixels per frame; at step 0 the first
			// starts at x = -160. Widths grow 0 to 26 when going back and shrink from 18 when not;
			// fillRect draws nothing for a width of zero or less.
			g.fillRect((wipeStep + loopIndex) * 20 - 160, 0, back ?(loopIndex * 2) : (18 - loopIndex * 2), GameCanvas.screenHeight);
			++loopIndex;
		}
		// Solid block behind the strips: when going back it covers everything right of the last
		// strip, otherwise it grows from the left by 20 pixels per frame.
		g.fillRect( back ? (wipeStep + 14) * 20 - 160: -160, 0,  back ? (GameCanvas.screenWidth + 50): (wipeStep * 20), GameCanvas.screenHeight);
		++wipeStep;
		if (wipeStep > 15 - 1) {
			wipeStep = 0;
			if (!back) {
				// The forward wipe ends on a fully black screen.
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
			return false;
		}
		return true;
	}

   public byte[] flagBytes;
   public byte maxItems;
   public final byte rowHeight;
   public byte barWidth;
   public byte[] slotStates;
   public Image hudBackground;
   public int frameCount;
   public byte[] shopItems;
   private Image equipImage;
   public byte[] equipLevels;

   /**
    * Equips the bag item at cellIndex, whose id is visibleBagRow[index], into the slot named by
    * column 0 of its table row. If player.level is below column 2 it returns false and changes
    * nothing. Ids are 1-based, so an id of 0 would index row -1.
    */
   private boolean tryEquip(int index) {

      byte slot = itemStats[visibleBagRow[index] - 1][0];

      if (player.level >= itemStats[visibleBagRow[index] - 1][2]) {

         if (equipSlots[slot] == 0) {
            equipSlots[slot] = visibleBagRow[index];
            equipAttributeCodes[slot] = bagAttributeCodes[cellIndex];
            equipLevels[slot] = bagLevels[cellIndex];
            bagItemIds[cellIndex] = 0;
            bagAttributeCodes[cellIndex] = 0;
            bagLevels[cellIndex] = 0;
            applyItemStats(equipSlots[slot] - 1, 1);
            // bonus: 2 per level up to 5, steeper from level 6 on
            if (equipLevels[slot] > 0) {
               if (slot == 0) {
                  // Worked numbers: a bonus of 5 gives 10, 6 gives 6*3=18, and 8 gives 8*5=40. The
                  // swap branch subtracts the same formula, so the two must stay identical or
                  // attack and defense drift on every swap.
                  player.attack += equipLevels[slot] < 6 ? equipLevels[slot] * 2
                          : equipLevels[slot] * (2 + equipLevels[slot] - 5);
               } else {
                  player.defense += equipLevels[slot] < 6 ? equipLevels[slot] * 2
                          : equipLevels[slot] * (2 + equipLevels[slot] - 5);
               }
            }

            if (slot != 0) {
               if (hasHpBonus(equipAttributeCodes[slot])) {
                  player.maxHp += 100;
               }

               if (hasMpBonus(equipAttributeCodes[slot])) {
                  player.maxMp += 100;
               }
            }
         } else {
            // Swap: the displaced item's id, mark and bonus go back into the same bag cell, so the
            // number of bag entries does not change.
            byte oldId = equipSlots[slot];
            byte oldScore = equipAttributeCodes[slot];
            byte extra = equipLevels[slot];
            if (extra > 0) {
               if (slot == 0) {
                  player.attack -= equipLevels[slot] < 6 ? equipLevels[slot] * 2
                          : equipLevels[slot] * (2 + equipLevels[slot] - 5);
               } else {
                  player.defense -= equipLevels[slot] < 6 ? equipLevels[slot] * 2
                          : equipLevels[slot] * (2 + equipLevels[slot] - 5);
               }
            }

            // hp and mp are saved before the clamps below. If the new item also grants the +100,
            // they are restored to their pre-swap values instead of staying clamped.
            int health = player.hp;
            int energy = player.mp;
            if (slot != 0) {
               if (hasHpBonus(oldScore)) {
                  player.maxHp -= 100;
                  if (player.hp > player.maxHp) {
                     player.hp = player.maxHp;
                  }
               }

               if (hasMpBonus(oldScore)) {
                  player.maxMp -= 100;
                  if (player.mp > player.maxMp) {
                     player.mp = player.maxMp;
                  }
               }
            }

            equipAttributeCodes[slot] = bagAttributeCodes[cellIndex];
            equipLevels[slot] = bagLevels[cellIndex];
            // This must run before the next line overwrites equipSlots[slot], because it reads the
            // old id to remove that item's stat.
            applyItemStats(equipSlots[slot] - 1, -1);
            equipSlots[slot] = visibleBagRow[index];
            bagItemIds[cellIndex] = oldId;
            bagAttributeCodes[cellIndex] = oldScore;
            bagLevels[cellIndex] = extra;
            applyItemStats(equipSlots[slot] - 1, 1);
            if (equipLevels[slot] > 0) {
               if (slot == 0) {
                  player.attack += equipLevels[slot] < 6 ? equipLevels[slot] * 2
                          : equipLevels[slot] * (2 + equipLevels[slot] - 5);
               } else {
                  player.defense += equipLevels[slot] < 6 ? equipLevels[slot] * 2
                          : equipLevels[slot] * (2 + equipLevels[slot] - 5);
               }
            }

            if (slot != 0) {
               if (hasHpBonus(equipAttributeCodes[slot])) {
                  player.maxHp += 100;
                  player.hp = health;
               }

               if (hasMpBonus(equipAttributeCodes[slot])) {
                  player.maxMp += 100;
                  player.mp = energy;
               }
            }
         }

         // Refreshes the staging copy at the current scroll so the screen shows the changed bag.
         copyBagToRow(scrollRow);
         return true;
      }
      return false;
   }

   // mode is the sign applied to the item's stat: 1 to equip, -1 to unequip
   private void applyItemStats(int slot, int mode) {

      // Types 0, 2, 3 and 4 add column 3 to attack, type 1 adds column 4 to defense, and any other
      // type changes nothing.
      switch (itemStats[slot][0]) {
         case 0:
         case 2:
         case 3:
         case 4:
            player.attack += mode * itemStats[slot][3];
            break;
         case 1:
            player.defense += mode * itemStats[slot][4];
            break;
         default:
            break;
      }

   }

   private void openTab(int mode) {
      // Cursor and scroll counters are reset for every mode, including values that match no case.
      this.scrollRow = 0;
      this.cellIndex = 0;
      this.moves = 0;
      this.cursorPos = 0;
      switch (mode) {
         case 0:
            this.menuChoice = 0;
            this.returnScreen = 15;
            currentScreen = 16;
            return;
         case 1:
            if (this.eqImage == null) {
               this.eqImage = loadImage("/eq.png");
            }

            this.copyBagToRow(0);
            this.returnScreen = 15;
            this.scrollRow = 0;
            this.cellIndex = 0;
            this.moves = 0;
            this.cursorPos = 0;
            this.menuChoice = 0;
            this.compactBag();
            this.loadItemIcons(bagItemIds);

            for(int i = 0; i < this.equipSlots.length; ++i) {
               // Sprites are cached by item id, so each "/<id>.png" is loaded at most once.
               if (this.equipSlots[i] > 0 && this.itemImages[this.equipSlots[i]] == null) {
                  this.itemImages[this.equipSlots[i]] = loadImage("/" + this.equipSlots[i] + ".png");
               }
            }

            if (this.selectorImage == null) {
               this.selectorImage = loadImage("/selarr.png");
            }

            currentScreen = 17;
            this.showTooltip(this.equipSlots, 0);
            return;
         case 2:
            this.loadItemIcons(bagItemIds);
            this.scrollRow = 0;
            this.cellIndex = 0;
            this.moves = 0;
            this.cursorPos = 0;
            this.compactBag();
            visibleGrid = new byte[16];
            this.copyBagToGrid(0);
            // Records the state being left, so it must stay before currentScreen is set to 19 below.
            this.returnScreen = currentScreen;
            this.menuChoice = 0;
            if (this.selectorImage == null) {
               this.selectorImage = loadImage("/selarr.png");
            }

            currentScreen = 19;
            this.showTooltip(visibleGrid, 0);
            return;
         case 3:
            this.menuChoice = 0;
            // A width of exactly 240 gets the wider spacing, and every other width gets 60.
            if (screenWidth == 240) {
               this.textTopY = 90;
            } else {
               this.textTopY = 60;
            }

            this.animStep = 0;
            this.buildQuestText();
            currentScreen = 21;
            return;
         case 4:
            this.showSystemMenu();
            return;
         default:
      }
   }

  public byte[] byteTable;
  public byte primaryByte;
  public byte secondaryByte;

  public int mode;

  /** 玩家角色实例。 */

  /** 各任务的进度记录，state 为其当前进度。 */

  /** 任务文本所用字体。 */

  /** 屏幕宽度。 */
  public static int screenWidth;

  /** 当前剧情任务编号（1~40），决定任务说明文本。 */
  public int questNumber;

  /** 任务进度的目标数量；任务完成时清零。 */
  public int questGoal;

  /** 任务当前进度数量。 */
  public byte questProgress;

  /** HP/MP 恢复倍率。 */
  public byte potionLevel = 1;

  /** 任务说明文本行。 */

  /** 任务提示文本行。 */
  public String[] hintLines;

  private void buildQuestText() {
      // Wrap width leaves 30 pixels of the screen width unused for the quest text.
      int wrapWidth = screenWidth - 30;
      // A questNumber outside 1..40 falls to the default branch. That leaves textLines and
      // hintLines holding whatever the previous call set.
      switch (questNumber) {
          case 1:
              textLines = wrapText("\u4fdd\u548c\u5802\u5f00\u5f20\uff0c\u751f\u610f\u5174\u9686\uff0c\u800c\u8bb8\u4ed9\u548c\u767d\u7d20\u8d1e\u5fd9\u4e0d\u8fc7\u6765\uff0c\u9700\u8981\u5c0f\u9752\u53bb\u5927\u751f\u5802\u53d6\u56de\u9884\u5b9a\u7684\u836f\u6750\u3002", wrapWidth, font, '\n');
              // hintLines is only replaced when scriptVars[0].value is 2 or 3. For any other state,
              // the previous hint text stays.
              if (scriptVars[0].value == 2) {
                  hintLines = wrapText("\u5230\u5927\u751f\u5802\u53d6\u56de\u767d\u7d20\u8d1e\u5b9a\u7684\u836f\u6750\u3002\u5927\u751f\u5802\u5728\u82cf\u5dde\u4e2d\u8857\u7684\u5357\u8fb9\u3002", wrapWidth, font, '\n');
              } else if (scriptVars[0].value == 3) {
                  hintLines = wrapText("\u836f\u6750\u5df2\u7ecf\u53d6\u5230\u3002\u56de\u4fdd\u548c\u5802\u628a\u836f\u6750\u4ea4\u7ed9\u767d\u7d20\u8d1e\u3002", wrapWidth, font, '\n');
              }
              break;
          case 2:
              textLines = wrapText("\u8bb8\u4ed9\u4e00\u5927\u65e9\u5c31\u53bb\u5e97\u94fa\u4e86\uff0c\u770b\u6765\u751f\u610f\u771f\u7684\u4e0d\u9519\u3002\u53bb\u4fdd\u548c\u5802\u770b\u770b\u6709\u6ca1\u6709\u9700\u8981\u5e2e\u5fd9\u7684\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u6709\u6ca1\u6709\u9700\u8981\u5e2e\u5fd9\u7684", wrapWidth, font, '\n');
              break;
          case 3:
              // Progress comes from scriptVars[6] here, whereas the other counted quests read
              // scriptVars[11]. The cast to byte means any state above 127 shows as a negative count.
              questProgress = (byte) scriptVars[6].value;
              textLines = wrapText("\u767d\u7d20\u8d1e\u60f3\u51fa\u5999\u8ba1\u3002\u5148\u7528\u761f\u75ab\u7b26\u6c34\u6563\u5e03\u57ce\u5185\u5e02\u4e95\uff0c\u996e\u4e95\u4e2d\u6c34\u5c11\u91cf\u53ef\u81f4\u8179\u6cfb\u3002\u8fd9\u6837\u4e00\u6765......\u5148\u628a\u761f\u75ab\u7b26\u6c34\u6563\u5e03\u5230\u82cf\u5dde\u4e09\u6761\u8857\u7684\u6c34\u4e95\u3002", wrapWidth, font, '\n');
              // The count is appended after a '\n', the same character passed to wrapText as the
              // break, so "current/target" appears on a line of its own.
              hintLines = wrapText("\u5206\u522b\u5230\u82cf\u5dde\u897f\u8857\uff0c\u82cf\u5dde\u4e2d\u8857\uff0c\u82cf\u5dde\u4e1c\u8857\u7684\u6c34\u4e95\u91cc\u9762\u65bd\u653e\u7b26\u6c34\u3002" + "\n" + "\u5df2\u65bd\u653e\u6c34\u4e95 " + questProgress + "/" + questGoal, wrapWidth, font, '\n');
              break;
          case 4:
              textLines = wrapText("\u7ecf\u8fc7\u65bd\u653e\u7b26\u6c34\u4f1a\u6709\u4ec0\u4e48\u4e8b\u60c5\u53d1\u751f\u5462\uff1f\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u4f1a\u53d1\u751f\u4ec0\u4e48\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u4f1a\u53d1\u751f\u4ec0\u4e48", wrapWidth, font, '\n');
              break;
          case 5:
              textLines = wrapText("\u5230\u540c\u798f\u8336\u697c\u53bb\u4e70\u70b9\u5fc3\uff0c\u5e76\u628a\u70b9\u5fc3\u5e26\u56de\u4fdd\u548c\u5802\u53bb\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u540c\u798f\u8336\u697c\u53bb\u4e70\u70b9\u5fc3\uff0c\u5e76\u628a\u70b9\u5fc3\u5e26\u56de\u4fdd\u548c\u5802\u53bb\u3002\u540c\u798f\u8336\u697c\u5728\u82cf\u5dde\u4e1c\u8857\u3002", wrapWidth, font, '\n');
              break;
          case 6:
              // Quests 6, 11, 16, 19, 20, 29 and 32 all take their progress count from scriptVars[11].
              // The quest number decides what that count means.
              questProgress = (byte) scriptVars[11].value;
              textLines = wrapText("\u5230\u4e1c\u95e8\u5916\u6d88\u706d5\u53ea\u5438\u8840\u866b\u3002\u5b8c\u6210\u540e\u5230\u8bb8\u5b85\u5927\u5385\u627e\u767d\u7d20\u8d1e\u3002\u4ece\u82cf\u5dde\u4e1c\u8857\u7684\u5357\u5927\u95e8\u51fa\u53e3\u53ef\u5230\u8fbe\u4e1c\u95e8\u5916\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u4e1c\u95e8\u5916\u6d88\u706d5\u53ea\u5438\u8840\u866b\u3002\u5b8c\u6210\u540e\u5230\u8bb8\u5b85\u5927\u5385\u627e\u767d\u7d20\u8d1e\u3002\u4ece\u82cf\u5dde\u4e1c\u8857\u7684\u5357\u5927\u95e8\u51fa\u53e3\u53ef\u5230\u8fbe\u4e1c\u95e8\u5916\u3002" + "\n" + "\u6d88\u706d\u5438\u8840\u866b" + questProgress + "/" + questGoal, wrapWidth, font, '\n');
              // When scriptVars[0].value is 14, the count text built just above is replaced by the
              // completion hint. questGoal is also set to 0, so building the text changes quest state.
              // Once zeroed, any later count display for this quest shows a target of 0 until questGoal
              // is set again.
              if (scriptVars[0].value == 14) {
                  hintLines = wrapText("\u5438\u8840\u866b\u5df2\u6d88\u706d\u6210\u529f\uff0c\u56de\u8bb8\u5b85\u5927\u5385\u627e\u767d\u7d20\u8d1e\u3002", wrapWidth, font, '\n');
                  questGoal = 0;
              }
              break;
          case 7:
              textLines = wrapText("\u5230\u8346\u5e73\u8c37\u8c03\u67e5\u60c5\u51b5\u3002\u4ece\u4e1c\u95e8\u5916\u5357\u51fa\u53e3\u53ef\u5230\u8fbe\u8346\u5e73\u8c37\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u8346\u5e73\u8c37\u8c03\u67e5\u60c5\u51b5\u3002\u4ece\u4e1c\u95e8\u5916\u5357\u51fa\u53e3\u53ef\u5230\u8fbe\u8346\u5e73\u8c37\u3002", wrapWidth, font, '\n');
              break;
          case 8:
              textLines = wrapText("\u6253\u5012\u8fd9\u4e24\u4e2a\u65e0\u803b\u5f3a\u76d7\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u6253\u5012\u8fd9\u4e24\u4e2a\u65e0\u803b\u5f3a\u76d7\u3002", wrapWidth, font, '\n');
              break;
          case 9:
              textLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u62ff\u91d1\u4e1d\u4e07\u5e94\u818f\uff0c\u7136\u540e\u8fd4\u56de\u5c71\u6d1e\u7ed9\u4fa0\u5ba2\u7597\u4f24\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u62ff\u91d1\u4e1d\u4e07\u5e94\u818f\u7ed9\u4fa0\u5ba2\u7597\u4f24\u3002", wrapWidth, font, '\n');
              break;
          case 10:
              textLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u4fdd\u548c\u5802\u627e\u8bb8\u4ed9\u3002", wrapWidth, font, '\n');
              break;
          case 11:
              questProgress = (byte) scriptVars[11].value;
              textLines = wrapText("\u5230\u4e1c\u95e8\u5916\u81f3\u864e\u4e18\u5c71\u6d1e\u4e00\u5e26\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c66\u4efd\u6c34\u94f6\u7c89\u3002\u5e76\u4ea4\u56de\u7ed9\u8bb8\u4ed9\u70bc\u5236\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u4e1c\u95e8\u5916\u81f3\u864e\u4e18\u5c71\u6d1e\u4e00\u5e26\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c66\u4efd\u6c34\u94f6\u7c89\u3002" + "\n" + " \u6c34\u94f6\u7c89" + questProgress + "/" + questGoal, wrapWidth, font, '\n');
              // Completion for this quest is detected through scriptVars[1] reaching 18, not through
              // the count in scriptVars[11]. When it matches, the hint is replaced and questGoal is cleared
              // as in quest 6.
              if (scriptVars[1].value == 18) {
                  hintLines = wrapText("\u6c34\u94f6\u7c89\u5df2\u7ecf\u6536\u96c6\u9f50\u5168\uff0c\u56de\u4fdd\u548c\u5802\u4ea4\u56de\u7ed9\u8bb8\u4ed9\u70bc\u5236\u89e3\u836f\u3002", wrapWidth, font, '\n');
                  questGoal = 0;
              }
              break;
          case 12:
              textLines = wrapText("\u628a\u89e3\u836f\u9001\u7ed9\u4ec7\u65ad\u4e91\uff0c\u4ed6\u5728\u864e\u4e18\u5c71\u5c71\u6d1e\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u628a\u89e3\u836f\u9001\u7ed9\u4ec7\u65ad\u4e91\uff0c\u4ed6\u5728\u864e\u4e18\u5c71\u5c71\u6d1e\u3002", wrapWidth, font, '\n');
              break;
          case 13:
              textLines = wrapText("\u8c03\u67e5\u864e\u4e18\u5c71\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u8c03\u67e5\u864e\u4e18\u5c71\u3002", wrapWidth, font, '\n');
              break;
          case 14:
              textLines = wrapText("\u51fb\u8d25\u4ec7\u4eba", wrapWidth, font, '\n');
              hintLines = wrapText("\u51fb\u8d25\u4ec7\u4eba", wrapWidth, font, '\n');
              break;
          case 15:
              textLines = wrapText("\u56de\u864e\u4e18\u5c71\u6d1e\u544a\u8bc9\u5e08\u5085\u5173\u4e8e\u9047\u5230\u4ec7\u5bb6\u7684\u4e8b\u60c5", wrapWidth, font, '\n');
              hintLines = wrapText("\u56de\u864e\u4e18\u5c71\u6d1e\u544a\u8bc9\u5e08\u5085\u5173\u4e8e\u9047\u5230\u4ec7\u5bb6\u7684\u4e8b\u60c5", wrapWidth, font, '\n');
              break;
          case 16:
              questProgress = (byte) scriptVars[11].value;
              textLines = wrapText("\u51fb\u8d25\u4e24\u4e2a\u4ec7\u5bb6", wrapWidth, font, '\n');
              hintLines = wrapText("\u51fb\u8d25\u4e24\u4e2a\u4ec7\u5bb6 \u3002" + "\n" + " \u51fb\u8d25\u4ec7\u5bb6" + questProgress + "/" + questGoal, wrapWidth, font, '\n');
              break;
          case 17:
              textLines = wrapText("\u591c\u8272\u5df2\u6df1\uff0c\u56de\u4fdd\u548c\u5802\u6b47\u606f", wrapWidth, font, '\n');
              hintLines = wrapText("\u591c\u8272\u5df2\u6df1\uff0c\u56de\u4fdd\u548c\u5802\u6b47\u606f", wrapWidth, font, '\n');
              break;
          case 18:
              textLines = wrapText("\u4e3a\u4e86\u53bb\u91c7\u5c71\u8c46\u6839\uff0c\u5fc5\u987b\u5148\u627e\u5230\u91d1\u5c71\u5bfa\u836f\u94fa\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u627e\u5230\u91d1\u5c71\u5bfa\u836f\u5703\u3002\u4ece\u8346\u5e73\u8c37\u5357\u51fa\u53e3\u5230\u8fbe\u592a\u6e56\u7554\u6e21\u53e3\uff0c\u5728\u6e21\u53e3\u5750\u6e21\u8f6e\u53ef\u4ee5\u5230\u8fbe\u91d1\u5c71\u5bfa\u4e00\u5e26\u3002", wrapWidth, font, '\n');
              break;
          case 19:
              questProgress = (byte) scriptVars[11].value;
              textLines = wrapText("\u6253\u8d25\u8fd9\u4e24\u4e2a\u62e6\u8def\u6b66\u50e7", wrapWidth, font, '\n');
              hintLines = wrapText("\u6253\u8d25\u8fd9\u4e24\u4e2a\u62e6\u8def\u6b66\u50e7 \u3002" + "\n" + " \u51fb\u8d25\u6b66\u50e7" + questProgress + "/" + questGoal, wrapWidth, font, '\n');
              break;
          case 20:
              questProgress = (byte) scriptVars[11].value;
              textLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u836f\u5703\u91c7\u96c66\u4e2a\u5c71\u8c46\u6839\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u91c7\u96c66\u4e2a\u5c71\u8c46\u6839" + "\n" + " \u5c71\u8c46\u6839" + questProgress + "/" + questGoal, wrapWidth, font, '\n');
              break;
          case 21:
              textLines = wrapText("\u628a\u5c71\u8c46\u6839\u9001\u56de\u7ed9\u8bb8\u4ed9\uff0c\u4ed6\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u628a\u5c71\u8c46\u6839\u9001\u56de\u7ed9\u8bb8\u4ed9\uff0c\u4ed6\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", wrapWidth, font, '\n');
              break;
          case 22:
              textLines = wrapText("\u4e1c\u5927\u8857\u7684\u5f20\u592a\u533b\u8bf4\u738b\u6c38\u660c\u6700\u8fd1\u884c\u8e2a\u8be1\u5f02\uff0c\u597d\u50cf\u53c8\u5728\u7b56\u5212\u4ec0\u4e48\u574f\u4e8b\u3002\u5230\u738b\u6c38\u660c\u5b85\u53bb\u6253\u63a2\u6253\u63a2\u53bb\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u738b\u6c38\u660c\u5b85\u53bb\u6253\u63a2\u6253\u63a2\u3002\u738b\u6c38\u660c\u5b85\u7531\u82cf\u5dde\u897f\u8857\u897f\u5357\u89d2\u8fdb\u5165\u3002", wrapWidth, font, '\n');
              break;
          case 23:
              textLines = wrapText("\u56de\u8bb8\u5b85\u9080\u8bf7\u8bb8\u4ed9\u53bb\u798f\u6d4e\u89c2\u3002\u8bb8\u4ed9\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u56de\u8bb8\u5b85\u9080\u8bf7\u8bb8\u4ed9\u53bb\u798f\u6d4e\u89c2\u3002\u8bb8\u4ed9\u5728\u8bb8\u5b85\u4e3b\u4eba\u623f\u3002", wrapWidth, font, '\n');
              break;
          case 24:
              textLines = wrapText("\u5230\u798f\u6d4e\u89c2\u7b49\u8bb8\u4ed9\u3002\u798f\u6d4e\u89c2\u5728\u82cf\u5dde\u4e1c\u8857\u7684\u4e1c\u5317\u5165\u53e3\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u798f\u6d4e\u89c2\u7b49\u8bb8\u4ed9\u3002\u798f\u6d4e\u89c2\u5728\u82cf\u5dde\u4e1c\u8857\u7684\u4e1c\u5317\u5165\u53e3\u3002", wrapWidth, font, '\n');
              break;
          case 25:
              textLines = wrapText("\u8d76\u7d27\u56de\u5230\u8bb8\u5b85\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u8d76\u7d27\u56de\u5230\u8bb8\u5b85\u3002", wrapWidth, font, '\n');
              break;
          case 26:
              textLines = wrapText("\u51fb\u8d25\u95e8\u795e\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u51fb\u8d25\u95e8\u795e\u3002", wrapWidth, font, '\n');
              break;
          case 27:
              textLines = wrapText("\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002", wrapWidth, font, '\n');
              break;
          case 28:
              textLines = wrapText("\u5230\u9189\u6708\u697c\u91c7\u529e\u7aef\u5348\u8282\u7269\u54c1\u3002\u91c7\u529e\u5b8c\u6210\u540e\u9001\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7ed9\u767d\u7d20\u8d1e", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u9189\u6708\u697c\u91c7\u529e\u7aef\u5348\u8282\u7269\u54c1\u3002\u9189\u6708\u697c\u5728\u82cf\u5dde\u4e2d\u8857\u7684\u6b63\u5357\u65b9\uff0c\u4e5f\u5c31\u662f\u5728\u5927\u751f\u5802\u7684\u4e1c\u8fb9\u3002\u91c7\u529e\u5b8c\u6210\u540e\u9001\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7ed9\u767d\u7d20\u8d1e", wrapWidth, font, '\n');
              break;
          case 29:
              questProgress = (byte) scriptVars[11].value;
              textLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u9644\u8fd1\u51fb\u8d25\u6b66\u50e715\u4e2a\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u4e3a\u4e86\u51cf\u5c11\u6b63\u6c14\u3002\u9700\u8981\u5230\u91d1\u5c71\u5bfa\u9644\u8fd1\u51fb\u8d25\u6b66\u50e715\u4e2a\u3002" + "\n" + " \u51fb\u8d25\u6b66\u50e7" + questProgress + "/" + questGoal, wrapWidth, font, '\n');
              break;
          case 30:
              textLines = wrapText("\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u627e\u767d\u7d20\u8d1e\u3002", wrapWidth, font, '\n');
              break;
          case 31:
              textLines = wrapText("\u5230\u82cf\u5dde\u4e2d\u8857\u4e1c\u5317\u89d2\uff0c\u627e\u5230\u8427\u96e8\u6b8b\u4f4f\u5904\uff0c\u5411\u4ed6\u6253\u542c\u4e94\u8272\u571f\u5982\u4f55\u83b7\u5f97\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u82cf\u5dde\u4e2d\u8857\u4e1c\u5317\u89d2\uff0c\u627e\u5230\u8427\u96e8\u6b8b\u4f4f\u5904\uff0c\u5411\u4ed6\u6253\u542c\u4e94\u8272\u571f\u5982\u4f55\u83b7\u5f97\u3002", wrapWidth, font, '\n');
              break;
          case 32:
              questProgress = (byte) scriptVars[11].value;
              textLines = wrapText("\u5230\u6dee\u897f\u5c71\u548c\u6dee\u4e1c\u5c71\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c65\u4efd\u8272\u783e\u7cbe\u77f3\u3002\u518d\u56de\u6765\u627e\u8427\u96e8\u6b8b\u63d0\u70bc\u4e94\u8272\u571f\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u7531\u8346\u5e73\u8c37\u4e1c\u8fb9\u51fa\u53e3\u53ef\u5230\u8fbe\u6dee\u897f\u5c71\u548c\u6dee\u4e1c\u5c71\uff0c\u51fb\u8d25\u5c71\u8d3c\uff0c\u6536\u96c65\u4efd\u8272\u783e\u7cbe\u77f3\u3002\u518d\u56de\u6765\u627e\u8427\u96e8\u6b8b\u63d0\u70bc\u4e94\u8272\u571f\u3002" + "\n" + " \u8272\u783e\u7cbe\u77f3" + questProgress + "/" + questGoal, wrapWidth, font, '\n');
              // Same completion pattern as quest 11, keyed on scriptVars[1].value being 19.
              if (scriptVars[1].value == 19) {
                  hintLines = wrapText("\u8272\u783e\u7cbe\u77f3\u5df2\u7ecf\u6536\u96c6\u9f50\u5168\uff0c\u4ea4\u56de\u7ed9\u8427\u96e8\u6b8b\u63d0\u70bc\u4e94\u8272\u571f\u3002", wrapWidth, font, '\n');
                  questGoal = 0;
              }
              break;
          case 33:
              textLines = wrapText("\u5230\u82cf\u5dde\u897f\u8857\u627e\u8001\u767e\u6653\uff0c\u4e86\u89e3\u5982\u4f55\u83b7\u5f97\u4e09\u6627\u771f\u706b\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u82cf\u5dde\u897f\u8857\u627e\u8001\u767e\u6653\uff0c\u4e86\u89e3\u5982\u4f55\u83b7\u5f97\u4e09\u6627\u771f\u706b\u3002\u8001\u767e\u6653\u5b85\u5728\u82cf\u5dde\u897f\u8857\u7684\u4e1c\u5357\u65b9\u5411\u3002", wrapWidth, font, '\n');
              break;
          case 34:
              textLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u627e\u4e3b\u6301\u8981\u4e09\u6627\u771f\u706b\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u91d1\u5c71\u5bfa\u627e\u4e3b\u6301\u8981\u4e09\u6627\u771f\u706b\u3002\u91d1\u5c71\u5bfa\u4e3b\u6301\u5728\u91d1\u5c71\u5bfa\u5927\u6bbf\u91cc\u9762\u3002", wrapWidth, font, '\n');
              break;
          case 35:
              textLines = wrapText("\u901f\u901f\u5230\u8bb8\u4ed9\u8eab\u8fb9\u3002\u4ee5\u4fdd\u4ed6\u7075\u9b42\u4e0d\u6563\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u901f\u901f\u5230\u8bb8\u4ed9\u8eab\u8fb9\u3002\u4ee5\u4fdd\u4ed6\u7075\u9b42\u4e0d\u6563\u3002", wrapWidth, font, '\n');
              break;
          case 36:
              textLines = wrapText("\u5230\u8001\u767e\u6653\u90a3\u91cc\u8be2\u95ee\u5982\u4f55\u53bb\u7476\u6c60\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u5230\u8001\u767e\u6653\u90a3\u91cc\u8be2\u95ee\u5982\u4f55\u53bb\u7476\u6c60\u3002\u8001\u767e\u6653\u5b85\u5728\u82cf\u5dde\u897f\u8857\u7684\u4e1c\u5357\u65b9\u5411\u3002", wrapWidth, font, '\n');
              break;
          case 37:
              textLines = wrapText("\u524d\u5f80\u7476\u6c60\u642d\u6551\u767d\u7d20\u8d1e\u3002\u5e76\u6253\u8d25\u4ed9\u9e64\u7ae5\u5b50\u53d6\u5f97\u7075\u829d\u4ed9\u8349\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u524d\u5f80\u7476\u6c60\u642d\u6551\u767d\u7d20\u8d1e\u3002\u5e76\u6253\u8d25\u4ed9\u9e64\u7ae5\u5b50\u53d6\u5f97\u7075\u829d\u4ed9\u8349\u3002\u7476\u6c60\u5728\u8001\u767e\u6653\u5904\u53ef\u4f20\u9001\u5230\u8fbe\u3002", wrapWidth, font, '\n');
              break;
          case 38:
              textLines = wrapText("\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7528\u7075\u829d\u8349\u6551\u6d3b\u8bb8\u4ed9\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u56de\u5230\u8bb8\u5b85\u4e3b\u4eba\u623f\u7528\u7075\u829d\u8349\u6551\u6d3b\u8bb8\u4ed9\u3002", wrapWidth, font, '\n');
              break;
          case 39:
              textLines = wrapText("\u8bb8\u4ed9\u88ab\u6cd5\u6d77\u8bf1\u9a97\u5230\u91d1\u5c71\u5bfa\uff0c\u5230\u91d1\u5c71\u5bfa\u63a2\u660e\u60c5\u51b5\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u8bb8\u4ed9\u88ab\u6cd5\u6d77\u8bf1\u9a97\u5230\u91d1\u5c71\u5bfa\uff0c\u5230\u91d1\u5c71\u5bfa\u63a2\u660e\u60c5\u51b5\u3002", wrapWidth, font, '\n');
              break;
          case 40:
              textLines = wrapText("\u51fb\u8d25\u6cd5\u6d77\u3002", wrapWidth, font, '\n');
              hintLines = wrapText("\u51fb\u8d25\u6cd5\u6d77\u3002", wrapWidth, font, '\n');
              break;
          default:
              break;
      }
  }

  /** 切换到指定动画序列并从头播放。 */
  private void startSequence(Animation anim, int index) {
      // index selects the row used in both sequences and stepCounts. Clearing frame, step and finished
      // makes the new sequence start from its first step with a full hold, even if the same index
      // was already playing.
      anim.index = index;
      anim.frame = 0;
      anim.step = 0;
      anim.finished = false;
  }

  private void advanceSequence(Animation anim) {
      // sequences[index] holds two entries per step, and the second of each pair is how long the
      // step is held. frame runs from 0 up to and including that value, so a hold of 3 shows the
      // step for 4 ticks (frames 0, 1, 2 and 3) before moving on.
      if (anim.frame < anim.sequences[anim.index][anim.step * 2 + 1]) {
          anim.frame++;
      } else {
          anim.frame = 0;
          anim.step++;
          // On passing the last step of the sequence, playback wraps to step 0 and finished is
          // set. Nothing here clears finished again, so it stays true while the sequence keeps
          // looping. Only startSequence resets it.
          if (anim.step >= anim.stepCounts[anim.index]) {
              anim.step = 0;
              anim.finished = true;
          }
      }
      if (anim.index != 0 && anim.finished) {}
  }

  private void gainHp(int amount) {
    // The amount is scaled by potionLevel, so a multiplier of 0 makes every gain a no-op. Only the
    // upper bound is clamped, so a negative amount can take hp below zero.
    player.hp += amount * potionLevel;
    if (player.hp >= player.maxHp) {
      player.hp = player.maxHp;
    }
  }

  private void gainMp(int amount) {
    // Same scaling as gainHp. The cap uses '>' rather than '>=', but both leave the value at maxMp
    // when it would exceed it.
    player.mp += amount * potionLevel;
    if (player.mp > player.maxMp) {
      player.mp = player.maxMp;
    }
  }

  /**
   * 计算达到指定等级所需总 EXP 值。
   * 公式：30×(level^3 + 5×level) - 80，等级 0 返回 0。
   */
  public static int expForLevel(int level) {
    // Level 0 is handled separately because the formula alone would give −80.
    if (level == 0) {
      return 0;
    }
    // Worked values: level 1 gives 30×6−80 = 100, level 2 gives 30×18−80 = 460, and level 3 gives
    // 30×42−80 = 1180. Level 416 and above overflow int, because 30×416³ already exceeds 2³¹−1.
    return 30 * (level * level * level + 5 * level) - 80;
  }

  /** 经验足够时升一级并回满 HP/MP，返回是否升级。 */
  public static boolean tryLevelUp(int expPoints) {
    // The threshold for leaving the current level is expForLevel(level). For example, a level 1
    // player needs at least 100 exp and a level 2 player needs at least 460. exp is compared as a
    // running total and is never deducted. After a level-up, nextExp still holds the threshold of
    // the level just left.
    player.nextExp = expForLevel(player.level);
    if (player.exp < player.nextExp) {
      return false;
    }
    // At most one level is gained per call, so a caller with enough exp for several levels has to
    // call again for each one.
    player.level++;
    // A successful level-up refills hp and mp to their maximums and grants one skill point and one
    // stat point.
    player.hp = player.maxHp;
    player.mp = player.maxMp;
    player.skillPoints++;
    player.statPoints++;
    return true;
  }


    // Set by the constructor.
    public final byte keyNum5Code, keyNum6Code, keyNum8Code, keyNum9Code;
    public final byte keyStarCode, keyPoundCode, softKeyLeftCode, softKeyRightCode, keyBackCode;
    public int[] skillKeyDigits;
    public int scrollStep;
    public boolean cursorVisible;
    public int boxWidth, boxHeight, tileSize, iconSize, margin, padding;
    public boolean repaintNeeded;
    public int lineGap, animFrameCount, maxActors;
    public String[] scriptLines;
    public int scriptLineCount;
    public boolean animating;
    public boolean firstRun;
    public int tickCount;

    /**
     * Folds the number pad onto the direction codes (2 up, 8 down, 4 left, 6 right, 5 fire) and the
     * device back key onto the right soft key. Soft keys, arrows and every other key pass through, so
     * a code that was translated once comes out the same again.
     */
    private int translateKey(int keyCode) {
        if (keyCode == keyNum2Code) return keyUpCode;
        if (keyCode == keyNum8Code) return keyDownCode;
        if (keyCode == keyNum4Code) return keyLeftCode;
        if (keyCode == keyNum6Code) return keyRightCode;
        if (keyCode == keyNum5Code) return keyFireCode;
        if (keyCode == keyBackCode) return softKeyRightCode;
        return keyCode;
    }

    /**
     * Breaks text at every delim and wherever the next character would pass width pixels. A trailing
     * delim adds no empty line.
     */
    public static String[] wrapText(String text, int width, Font font, char delim) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == delim) {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(c);
            if (lineWidth + w > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("loadImage " + path + ": " + e);
            return null;
        }
    }

    /** Opens the title menu: background, the three scroll images, and the scroll unrolling anew. */
    private void loadMenu() {
        if (titleBackground == null) {
            titleBackground = loadImage("/title.png");
        }
        menuImages = new Image[3];
        for (int i = 0; i < menuImages.length; i++) {
            menuImages[i] = loadImage("/menu" + i + ".png");
        }
        animProgress = 0;
        menuChoice = 0;
        currentScreen = 2;
        startMusic(0);
    }

    private void showTitle() {
        loadMenu();
    }

    private void exitCutscene() {
        wipeState = 0;
        scrollOffset = 0;
        loadMenu();
    }

    /** After the start-up sound question: the title theme plays if sound was chosen. */
    private void finishSoundPrompt() {
        loadMenu();
    }

    /** The actor whose sprite number (not its index in actors) is id, or null. */
    private Actor findSpriteById(int id) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i] != null && actors[i].id == id) {
                return actors[i];
            }
        }
        return null;
    }

    /** "u" 1, "d" 2, "l" 3, "r" 4, anything else 0. */
    private int directionCode(String dir) {
        if (dir.equals("u")) return 1;
        if (dir.equals("d")) return 2;
        if (dir.equals("l")) return 3;
        if (dir.equals("r")) return 4;
        return 0;
    }

    /** A short banner over the map (paint draws bannerText while animProgress is below 100). */
    public static void setMessage(String text) {
        bannerText = text;
        animProgress = 0;
        actorTotal = screenHeight;
        boxSpeed = 0;
    }

    private void showNotice(String text) {
        setMessage(text);
    }

    /** Asks the SMS billing service to charge one message; true only once it is paid. */
    private boolean verifyCode(String number, String appId) {
        return SmsBilling.purchase(number, appId);
    }

    /** The title theme is track 0; each map has its own track, one past its id. */
    private int getMapTrack() {
        return scriptVars[2].value + 1;
    }

    /** Stops what plays and, with sound on, loops track id. */
    private void startMusic(int id) {
        stopMusic();
        playMusic(id);
    }

    private void playMusic(int id) {
        musicId = id;
        if (soundEnabled != 1) {
            return;
        }
        try {
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/music/" + id + ".mid"), "audio/midi");
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
        } catch (Exception e) {
            System.out.println("music " + id + ": " + e);
            musicPlayer = null;
        }
    }

    private void stopMusic() {
        if (musicPlayer == null) {
            return;
        }
        try {
            musicPlayer.close();
        } catch (Exception e) {
            System.out.println("music: " + e);
        }
        musicPlayer = null;
    }

    /** Loads the icons of the items in the bag. */
    private void loadItemIcons() {
        loadItemIcons(bagItemIds);
    }

    /** Skips the actor's next draw, so it blinks while this is called every other frame. */
    private void flashActor(Actor actor) {
        actor.blink = true;
    }

    /** A scripted move has arrived: the actor stands in its idle pose. */
    private void finishActor(Actor actor) {
        idleFacing(actor);
    }

    /** An enemy's strike or hurt pose has ended: back to the idle pose, so it can move again. */
    private void handleStrike(Actor actor) {
        idleFacing(actor);
    }

    /** Walk pose for the actor's direction, then a move of exactly step pixels. */
    private void moveActor(Actor actor, int step) {
        int pose = actor.direction == 1 ? 4 : actor.direction == 2 ? 3 : 5;
        actor.facing = actor.direction == 3 ? -1 : 1;
        if (actor.action != pose) {
            actor.setAction(pose);
        }
        moveSprite(actor, step);
    }

    // ---- script engine
    // A script is a text file of at most scriptLines.length lines, one command a line: the name of
    // a GameCanvas method and its arguments, separated by spaces; an argument with spaces is put in
    // double quotes; $n stands for the value of script variable n. "set i v" sets script variable
    // scriptVars[i] (creating it). Empty lines and lines starting with # are skipped.

    /** The next line of the running script. */
    private int scriptLine;

    /** Reads script name from pak and starts it: scriptState 3 until it ends (5) or blocks (4). */
    private void loadScript(GameData pak, String name) {
        clearScript();
        byte[] data = pak.getFile(name);
        if (data != null) {
            String text;
            try {
                text = new String(data, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                text = new String(data);
            }
            int start = 0;
            while (start < text.length() && scriptLineCount < scriptLines.length) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                scriptLines[scriptLineCount++] = text.substring(start, end).trim();
                start = end + 1;
            }
        } else {
            System.out.println("script " + name + " not found");
        }
        loadCount = scriptLineCount;
        scriptState = 3;
    }

    /** Runs commands while scriptState is 3; sets 5 once the script has no more lines. */
    private void stepScript() {
        while (scriptState == 3) {
            if (scriptLine >= scriptLineCount) {
                scriptState = 5;
                return;
            }
            runCommand(scriptLines[scriptLine++]);
        }
    }

    private void clearScript() {
        for (int i = 0; i < scriptLineCount; i++) {
            scriptLines[i] = null;
        }
        scriptLineCount = 0;
        scriptLine = 0;
        loadCount = 0;
    }

    private void runCommand(String line) {
        Vector words = new Vector();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t') {
                i++;
                continue;
            }
            int end;
            if (c == '"') {
                end = line.indexOf('"', i + 1);
                words.addElement(line.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            end = i;
            while (end < line.length() && line.charAt(end) != ' ' && line.charAt(end) != '\t') {
                end++;
            }
            words.addElement(line.substring(i, end));
            i = end;
        }
        if (words.size() == 0 || line.charAt(0) == '#') {
            return;
        }
        String[] args = new String[words.size()];
        words.copyInto(args);
        String cmd = args[0];
        if (cmd.equals("set")) {
            if (scriptVars[arg(args, 1)] == null) {
                scriptVars[arg(args, 1)] = new Slot();
            }
            scriptVars[arg(args, 1)].value = arg(args, 2);
        } else if (cmd.equals("loadMap")) {
            loadMap(args.length > 1 ? args[1] : "");
        } else if (cmd.equals("loadMapData")) {
            loadMapData(args[1], args[2]);
        } else if (cmd.equals("loadLevelImages")) {
            loadLevelImages();
        } else if (cmd.equals("enterMap")) {
            enterMap(arg(args, 1));
        } else if (cmd.equals("openPak")) {
            openPak(args[1]);
        } else if (cmd.equals("arrangeSprites")) {
            arrangeSprites(arg(args, 1), arg(args, 2));
        } else if (cmd.equals("createSprite")) {
            createSprite(arg(args, 1), arg(args, 2), arg(args, 3), arg(args, 4), arg(args, 5), arg(args, 6), arg(args, 7));
        } else if (cmd.equals("createSpriteWithText")) {
            createSpriteWithText(arg(args, 1), arg(args, 2), arg(args, 3), arg(args, 4), arg(args, 5), args[6], arg(args, 7));
        } else if (cmd.equals("setSpriteEnabled")) {
            setSpriteEnabled(arg(args, 1), arg(args, 2));
        } else if (cmd.equals("setSpriteKind")) {
            setSpriteKind(arg(args, 1), args[2]);
        } else if (cmd.equals("setSpriteMotion")) {
            setSpriteMotion(arg(args, 1), arg(args, 2), arg(args, 3), arg(args, 4), arg(args, 5));
        } else if (cmd.equals("startMove")) {
            startMove(arg(args, 1), arg(args, 2), arg(args, 3));
        } else if (cmd.equals("startSelect")) {
            startSelect(arg(args, 1), arg(args, 2));
        } else if (cmd.equals("startAttack")) {
            startAttack(arg(args, 1), arg(args, 2), arg(args, 3), arg(args, 4));
        } else if (cmd.equals("queueEffect")) {
            queueEffect(arg(args, 1), arg(args, 2), arg(args, 3), arg(args, 4));
        } else if (cmd.equals("finishEffects")) {
            finishEffects();
        } else if (cmd.equals("showBubble")) {
            showBubble(args[1], args[2], arg(args, 3), arg(args, 4), arg(args, 5));
        } else if (cmd.equals("showDialog")) {
            showDialog(args[1], arg(args, 2));
        } else if (cmd.equals("openMenu")) {
            openMenu(args[1], arg(args, 2));
        } else if (cmd.equals("startQuest")) {
            startQuest(arg(args, 1));
        } else if (cmd.equals("setChapter")) {
            setChapter(arg(args, 1));
        } else if (cmd.equals("handleKey")) {
            handleKey(arg(args, 1));
        } else if (cmd.equals("setMenu")) {
            setMenu((byte) arg(args, 1));
        } else if (cmd.equals("applyEvent")) {
            applyEvent(arg(args, 1));
        } else if (cmd.equals("addEffect")) {
            addEffect(arg(args, 1), arg(args, 2), arg(args, 3));
        } else if (cmd.equals("addToBag")) {
            addToBag((byte) arg(args, 1));
        } else if (cmd.equals("setWeatherMode")) {
            setWeatherMode(arg(args, 1));
        } else if (cmd.equals("setStateTimer")) {
            setStateTimer(arg(args, 1));
        } else if (cmd.equals("initKeyMaps")) {
            initKeyMaps();
        } else {
            System.out.println("script: unknown command " + line);
        }
    }

    /** A number, or $n for the value of script variable n. */
    private static int arg(String[] words, int index) {
        if (words[index].charAt(0) == '$') {
            return scriptVars[Integer.parseInt(words[index].substring(1))].value;
        }
        return Integer.parseInt(words[index]);
    }
}
