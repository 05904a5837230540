import java.util.Calendar;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main screen of the game, and also the Runnable for its own game thread. The constructor sets up
 * layout, saved values, images and buffers, then starts that thread as its last step.
 */
public class GameCanvas extends Canvas implements Runnable {
	public String title2;

	public final byte phase = (byte) -34;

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

	public final byte[] buffer = new byte[] { 26, 27, 28, 29, 30, 31, 32, 33,
			34 };

	private byte menuIndex;

	private static byte bonusLevel;

	public final byte keyStateQ = (byte) 113;

	public final byte keyStateN = (byte) 110;

	public final byte keyStateO = (byte) 111;

	public final byte keyStateW = (byte) 119;

	public final byte keyStateS2 = (byte) 115;

	public final byte keyStateZ = (byte) 122;

	public final byte keyStateBrace = (byte) 123;

	public final byte keyStatePipe = (byte) 124;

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

	private int[] skillLevels = new int[3];

	private byte[] skillExp = new byte[3];

	private byte[] days = new byte[3];

	public Calendar clock;

	public String[] skillNames = new String[3];

	public int[] itemSlots = new int[3];

	public byte[] skillFlags = new byte[3];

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

	private final String title = "";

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

	private final byte[][] gridOffsets = new byte[][] {
			{ 1, 2, 3, 4, 5, 6 }, { 11, 12, 13, 14, 15, 16 } };

	private final byte[] indexTableA = new byte[] { 21, 22, 23 };

	private final byte[] indexTableB = new byte[] { 26, 27, 34 };

	public int maxCount = 100;

	private Image frameImage;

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

	public String attrName = "物品属性增加";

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

	public final String[] shopHeaders = new String[] { "攻击", "防御", "物品等级",
			"需求等级", "价格" };

	public static byte gameState3;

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

	public final byte code50 = 50;

	public final byte code51 = 51;

	public final byte code52 = 52;

	public final byte code55b = 55;

	public GameCanvas() {
		code53b = 53;
		code54b = 54;
		code56b = 56;
		code57b = 57;
		keyStarCode = 42;
		keyPoundCode = 35;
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
		// The MIDP constants here are proportional face (64), plain style (0) and small size (8).
		// fontHeight and chineseCharWidth below are measured from this font.
		textFont = Font.getFont(64, 0, 8);
		font = Font.getFont(64, 0, 8);
		fontHeight = font.getHeight();
		chineseCharWidth = font.charWidth('中');
		random = new Random();
		scrollStep = 6;
		cursorVisible = true;
		// Text colours as 0xRRGGBB: 0xFFFFFF, 0xFF0000 and 0x30FF00.
		textColors = new int[] { 16777215, 16711680, 3211008 };
		rowHeight = 26;
		boxWidth = 150;
		boxHeight = 120;
		tileSize = 16;
		iconSize = 32;
		margin = 5;
		padding = 4;
		dataSize = 36;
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
		animDeltaY = new int[7];
		animDeltaX = new int[7];
		animStep2 = new int[7];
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
		// Assigned before readLastRecords() and the music call, so both can already read label and
		// title2.
		label = "APP_ID_PLACEHOLDER";
		title2 = "00000000";
		// 调用初始化
		readLastRecords();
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
		cellSize = (byte) ((screenWidth - 10) / font.charWidth('中'));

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

		animFrames2 = new byte[4];

		pointerIcon = loadImage("/mouse.png");
		frameImage = loadImage("/lst.png");

		equipSlots = new byte[5];
		itemLevelsA = new byte[5];
		counts = new byte[5];
		pieceTypes = new byte[2];
		altStacks = new byte[2];
		altSlotExtras = new byte[2];
		// These four arrays and the three below get their length from dataSize. It is set to 36
		// earlier in this constructor and must keep that order.
		bagItemIds = new byte[dataSize];
		bagAmounts = new byte[dataSize];
		bagExtras = new byte[dataSize];
		accessorySlots = new byte[4];
		bonusTable = new byte[dataSize];
		eventCounts = new byte[dataSize];
		altExtras = new byte[dataSize];

		splashImage = loadImage("/net.png");

		// 设置当前游戏状态
		gameState3 = 1;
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

}
