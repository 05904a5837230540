import java.util.Calendar;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for every game screen. paint is also the per-frame animation step: many cases advance
 * counters such as frameTick, textY, lineSpacing, messageTimer and scrollOffset, and some switch
 * gameState3. Animation speed therefore follows the repaint rate.
 */
public class GameCanvas extends Canvas implements Runnable {
	public final byte phase;
	public String label;
	public String title2;
	public String[] menuItems3;
	private byte columnCount;
	public final byte[] buffer;
	public byte[] tileFlags;
	public byte[] cellMarks;
	public byte[] colorBuffer;
	public static boolean hasSavedGame;
	public boolean bankOpened;
	public boolean extraSlotUnlocked;
	public boolean paused;
	public final byte keyUp2;
	public final byte keyDown;
	public final byte difficulty2;
	public final byte actorCount2;
	public final byte keyFire;
	private int[] skillLevels;
	private byte[] skillExp;
	private byte[] skillCost;
	public Calendar clock;
	public String[] skillNames;
	public int[] skillDamage;
	public byte[] skillFlags;
	public int chapter;
	public int level;
	public int experience;
	public int rewardItem;
	public String[] confirmLines;
	public int questStage;
	public byte subState;
	private DialogBox dialog;
	public Image bannerImage;
	public int scrollOffset;
	public int spriteRows;
	public int playerIndex;
	public int menuIndex2;
	private Image backBuffer;
	public byte pageIndex;
	private final String[] helpTexts;
	private final String title;
	private String message;
	/**
	 * Index into actors of the actor that gets the bobbing arrow on the map screen. Index 0 never
	 * gets it, because the arrow loop starts at 1.
	 */
	public static int activeIndex;
	private Animation cursorSprite;
	private Image arrowImage;
	private long lastTime;
	public static Image logoImage;
	private final byte[][] itemTable;
	private final byte[] bonusItemsA;
	private final byte[] bonusItemsB;
	public int maxCount;
	private Image cancelIcon;
	private int[] bankDeposits;
	private int depositAmount;
	private Image frameImage;
	public static boolean altItemSet;
	private Animation[] dataTables;
	private Image pointerIcon;
	private Image avatarImage;
	private Image coinIcon;
	private Image[] frameImages2;
	private String[] skillNamesList;
	public byte[] equipSlots2;
	private Image eqImage;
	private Image[] itemImages;
	private Image overlayImage;
	private Image closeImage;
	private Image yesIcon;
	private Image noIcon;
	public Graphics graphics;
	public String[] labels;
	public final String[] buyLabels;
	/**
	 * Starts as an empty string so the map banner can measure message3.length() before any message
	 * has been set.
	 */
	public static String message3 = "";
	/**
	 * Shared by every screen that animates. It is the marquee x on shop and menu screens, the
	 * unroll width on the title scroll, and a 0..100 banner tick on the map. A new screen starts
	 * from whatever value the previous one left.
	 */
	private static int frameTick;
	/**
	 * Top y of the sliding banner on the map screen, moved by boxSpeed each frame.
	 */
	private static int actorTotal;
	/**
	 * Banner speed in pixels per frame. It grows by one on even menuCursor ticks, so the banner
	 * accelerates, and drops to 0 once the banner reaches its raised position.
	 */
	private static int boxSpeed;
	public byte lastKey;
	public static byte gameState3;
	public final byte mapId;
	public final byte barMax;
	private int[] skillCosts;
	public boolean backRequested;
	public boolean keyRight;
	public final Font font;
	public final int lineHeight;
	public final int charWidth;
	public int drawDelay;
	public static GameData display;
	public static int screenWidth;
	public static int screenHeight;
	public Image splashImage;
	public Image backgroundImage2;
	public Image[] menuImages;
	public Image[] effectImages;
	public static Image numberFont;
	public static int musicEnabled;
	public static Actor player;
	public static int actorCount;
	public static int effectCount;
	/**
	 * paint reads actors[0..actorCount-1] without a range check, so actorCount must stay at or
	 * below 30.
	 */
	public static Actor[] actors = new Actor[30];
	/**
	 * paint reads effects[0..effectCount-1], so effectCount must stay at or below 10. Null entries
	 * are skipped.
	 */
	public static Effect[] effects = new Effect[10];
	public static int cameraX;
	public static int cameraY;
	public int mapRows;
	public static int menuCursor;
	public int menuScroll;
	public int animStep;
	public final int[] colors;
	public String[] textLines;
	public String[] menuItems2;
	public int messageWidth;
	public int messageX;
	private byte moveFlag;
	public int idleCounter;
	/**
	 * When 1, every soft-key pair swaps corners: items drawn bottom-left in one mode are drawn
	 * bottom-right in the other.
	 */
	public static int keyMapMode;
	public static byte[] activeRow;
	public int dataSize;
	public byte[] equipSlots;
	public byte[] accessorySlots;
	public byte[] pieceTypes;
	public int moves;
	public int cellCol;
	public int cellIndex;
	public int scrollOffset2;
	public int textY;
	private int lineSpacing;
	/**
	 * Set to 1 at the end of every paint, including states with no drawing.
	 */
	public int painted;
	public byte cellSize;
	private Image[] animFrames;
	private byte chapter2;
	private boolean alertShown;
	private byte menuMode;
	private byte messageTimer;
	private String messageText;
	private byte boxStyle;
	public boolean rainEnabled;
	public String[] rowLabels;
	public int[] rowX;
	public int[] rowCount;
	public int[] animSeq;
	public boolean isAnimating;
	public Image browserImage;
	public int renderState;

	/**
	 * Draws the screen for gameState3. Cases that share a layout branch on gameState3 inside.
	 * Anchor 17 is HCENTER|TOP, 36 is LEFT|BOTTOM, 40 is RIGHT|BOTTOM, and 0 behaves as TOP|LEFT.
	 */
	protected void paint(Graphics graphics) {
		// The font is set before any drawing so that lineHeight and charWidth, used for layout
		// below, match the glyphs actually drawn.
		graphics.setFont(font);
		switch (gameState3) {
		case -127:
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xffffff);
			graphics.drawString("[\u66f4\u591a\u7cbe\u5f69", screenWidth >> 1, 5, 17);
			graphics.drawString("\u5c3d\u5728\u661f\u6cb3\u5de5\u574a]", screenWidth >> 1, 30, 17);
			graphics.drawString("\u7f51\u5740\uff1a", screenWidth >> 1, 55, 17);
			graphics.drawString("wap.starworks.example", screenWidth >> 1, 80, 17);
			// The two soft-key labels trade corners when keyMapMode is 1, so the confirm label
			// always sits over the key that confirms.
			graphics.drawString(keyMapMode != 1 ? "\u786e\u5b9a" : "\u8fd4\u56de", 0, screenHeight, 36);
			graphics.drawString(keyMapMode == 1 ? "\u786e\u5b9a" : "\u8fd4\u56de", screenWidth, screenHeight, 40);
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
			graphics.drawString("\u60a8\u5f53\u524d\u62e5\u6709\u91d1\u5e01" + player.gold, screenWidth >> 1, 2, 17);
			int y = 32;
			if (gameState3 == 113 || gameState3 == 110 || gameState3 == 111 || gameState3 == 119
					|| gameState3 == 115 || gameState3 == 122 || gameState3 == -37) {
				int count;
				// A moves value of 10 pages the list five rows at a time. Any other value shows
				// that many rows on one page.
				if (moves == 10)
					count = 5;
				else
					count = moves;
				// A nonzero scrollOffset2 selects the second page. Example: count 5, page 2, row 2
				// gives list position 7.
				for (byte row = 0; row < count; row++) {
					int item = row + (scrollOffset2 == 0 ? 0 : 1) * count;
					graphics.drawImage(itemImages[item], 5, y + row * 20, 0);
					graphics.setColor(0xffffff);
					// tileFlags holds 1-based item ids, so 0 must never appear there. Every name
					// must be at least columnCount chars long or substring throws. Price is
					// stat[6]*100 + animStep*2000, e.g. stat 5 with animStep 1 gives 2500.
					String s = itemNames[tileFlags[item] - 1].substring(0, columnCount) + "("
							+ (itemStats[tileFlags[item] - 1][6] * 100 + animStep * 2000) + ")";
					graphics.drawString(s, 25, y + row * 20, 0);
					// The selected row is redrawn over itself in the highlight colour. The pointer
					// bobs by menuCursor/3%3, giving offsets 0, 1, 2 that change every three
					// ticks.
					if (row == cellCol) {
						graphics.setColor(16168747);
						graphics.drawString(s, 25, y + row * 20, 0);
						graphics.drawImage(pointerIcon, screenWidth - 40, y + row * 20 + menuCursor / 3 % 3, 0);
					}
				}
			} else if (gameState3 == 87 || gameState3 == 88 || gameState3 == 90 || gameState3 == 91
					|| gameState3 == 100 || gameState3 == 99 || gameState3 == -36) {
				// First page shows 5 rows, second page 4. Names come from a fixed block: indices
				// 25..29 on page one and 30..33 on page two. Images come from positions 0..4 and
				// 5..8.
				for (byte row = 0; row < (scrollOffset2 == 0 ? 5 : 4); row++) {
					graphics.drawImage(itemImages[row + (scrollOffset2 == 0 ? 0 : 5)], 5, y + row * 20, 0);
					graphics.setColor(0xffffff);
					String s = itemNames[row + 25 + (scrollOffset2 == 0 ? 0 : 5)].substring(0, 4) + "("
							+ itemStats[row + 25 + (scrollOffset2 == 0 ? 0 : 5)][6] * 100 + ")";
					graphics.drawString(s, 25, y + row * 20, 0);
					if (row == cellCol) {
						graphics.setColor(16168747);
						graphics.drawString(s, 25, y + row * 20, 0);
						graphics.drawImage(pointerIcon, screenWidth - 40, y + row * 20 + menuCursor / 3 % 3, 0);
					}
				}
			} else if (gameState3 == 123 || gameState3 == 124 || gameState3 == -32 || gameState3 == -31
					|| gameState3 == -35 || gameState3 == -38) {
				// Five fixed skill rows. menuScroll marks the selected one and must stay in 0..4,
				// because it also indexes the description array below.
				for (byte row = 0; row < 5; row++) {
					graphics.drawImage(frameImages2[row], 5, y + row * 20, 0);
					graphics.setColor(12788735);
					graphics.drawString(skillNamesList[row], 25, y + row * 20, 0);
					if (row == menuScroll) {
						graphics.setColor(16168747);
						graphics.drawString(skillNamesList[row], 25, y + row * 20, 0);
						graphics.drawImage(pointerIcon, screenWidth - 40, y + row * 20 + menuCursor / 3 % 3, 0);
					}
				}
			}
			if (gameState3 == 123 || gameState3 == 124 || gameState3 == -32 || gameState3 == -31
					|| gameState3 == -35) {
				String[] s1 = {
						"\uff08\u4ef7\u683c3000\uff09\u805a\u96c6\u795e\u86c7\u4e4b\u6240\u6709\u529b\u91cf\u4e8e\u4e00\u70b9\uff0c\u77ac\u95f4\u53d1\u51fa\uff0c\u7ed9\u654c\u4eba\u81f4\u547d\u4e00\u51fb\u3002",
						"\uff08\u4ef7\u683c6000\uff09\u9501\u5b9a\u67d0\u4e00\u654c\u4eba\uff0c\u8fdc\u8ddd\u79bb\u8ddf\u8e2a\u9b54\u6cd5\u3002\u767e\u53d1\u767e\u4e2d\u3002",
						"\uff08\u4ef7\u683c5000\uff09\u4f53\u5185\u5996\u529b\u5316\u4f5c\u4e03\u70b9\u5251\u5149\u56f4\u5728\u8eab\u8fb9\uff0c\u4f53\u5185\u5996\u6c14\u5316\u4f5c\u7f61\u6c14\u653b\u51fb\u4eba",
						"\uff08\u4ef7\u683c5000\uff09\u9b54\u5316\uff0c\u4e00\u79cd\u628a\u5996\u5143\u529b\u53d1\u6325\u77ed\u65f6\u95f4\u5185\u63d0\u5347\u5230\u6700\u9ad8\u5883\u754c\u7684\u529f\u6cd5",
						"\uff08\u4ef7\u683c6000\uff09\u4e00\u5251\u4e7e\u5764\u53d8\u8272\uff0c\u4e8c\u5251\u65e0\u4eba\u80fd\u62b5\u3002\u6b64\u5251\u4e00\u51fa\u7a7a\u95f4\u626d\u66f2\uff0c\u6cd5\u8eab\u6f2b\u5929\u3002" };
				graphics.setColor(16619776);
				// Marquee: moves 2 px left per frame until the whole string is past the left edge,
				// then restarts at the right edge. Example: charWidth 12 and 20 chars restart once
				// x reaches -240.
				graphics.drawString(s1[menuScroll], frameTick, screenHeight - lineHeight - 1, 0);
				if (frameTick > -charWidth * s1[menuScroll].length())
					frameTick -= 2;
				else
					frameTick = screenWidth;
			} else {
				// Default footer hint for item shops. It uses the same marquee rule as the skill
				// descriptions.
				String s = "\u63095\u952e\u53ef\u8fdb\u5165\u8d2d\u4e70\u6216\u67e5\u770b\u83dc\u5355";
				graphics.setColor(16619776);
				graphics.drawString(s, frameTick, screenHeight - lineHeight - 1, 0);
				if (frameTick > -charWidth * s.length())
					frameTick -= 2;
				else
					frameTick = screenWidth;
			}
			// Popup menu box is 4 chars wide and 4 lines tall, centred. Example: width 240 with
			// charWidth 12 gives x = 96 and a box 48 wide.
			if (gameState3 == 88 || gameState3 == 119) {
				int x = (screenWidth - 4 * charWidth) / 2;
				y = (screenHeight - 4 * lineHeight) / 2;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				graphics.setColor(0xffffff);
				for (int j1 = 0; j1 < menuItems2.length; j1++)
					if (menuScroll == j1)
						drawOutlinedText(graphics, menuItems2[j1], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + j1 * lineHeight, 0, 16619776);
					else
						drawOutlinedText(graphics, menuItems2[j1], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + j1 * lineHeight, 0, 0xffffff);
				graphics.drawImage(pointerIcon, screenWidth - x - 20,
						y + lineHeight / 2 + menuScroll * lineHeight + menuCursor / 3 % 3, 0);
				// Each overlay ends the case itself, so only one overlay is drawn per frame.
				break;
			} else if (gameState3 == 90 || gameState3 == 115) {
				int x = 10;
				y = 10;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				drawTextLines(graphics, x + 15, y + 8);
				break;
			} else if (gameState3 == 91 || gameState3 == 99 || gameState3 == 100 || gameState3 == 122
					|| gameState3 == 110 || gameState3 == 111 || gameState3 == -31 || gameState3 == -32
					|| gameState3 == 124 || gameState3 == -35) {
				// Result message box. messageWidth and messageX give its size, and the text is
				// picked from gameState3 with a default for the remaining states.
				drawPanel(graphics, screenWidth - messageWidth - 8 >> 1, screenHeight - 13 - messageX,
						messageWidth + 5, messageX + 6, false);
				graphics.setColor(0xffffff);
				String s9 = "\u91d1\u94b1\u4e0d\u8db3";
				if (gameState3 == -32)
					s9 = "\u672a\u5177\u5907\u524d\u4e00\u6280\u80fd";
				else if (gameState3 == -35)
					s9 = "\u5df2\u9886\u609f\u6b64\u6280\u80fd";
				else if (gameState3 == 99 || gameState3 == 110)
					s9 = "\u80cc\u5305\u5df2\u6ee1";
				else if (gameState3 == 91 || gameState3 == 122 || gameState3 == -31)
					s9 = "\u8d2d\u4e70\u6210\u529f";
				graphics.drawString(s9, screenWidth >> 1, screenHeight - 10 - messageX + 4, 17);
				break;
			} else if (gameState3 == -36 || gameState3 == -37 || gameState3 == -38) {
				drawPanel(graphics, 0, screenHeight - 60, screenWidth, 60, false);
				graphics.setColor(0xffffff);
				graphics.drawString("\u662f\u5426\u8d2d\u4e70\uff1f", screenWidth >> 1, screenHeight - 35, 17);
				// Yes and no icons trade corners with keyMapMode, like the text labels above.
				graphics.drawImage(keyMapMode == 1 ? noIcon : yesIcon, 0, screenHeight, 36);
				graphics.drawImage(keyMapMode == 1 ? yesIcon : noIcon, screenWidth, screenHeight, 40);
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
			// The list panel starts at lineSpacing. The selected row uses colors[2] and the other
			// rows a fixed grey.
			drawPanel(graphics, 0, lineSpacing, screenWidth - 1, screenHeight - lineSpacing - 1, true);
			graphics.setColor(0xffffff);
			for (int i1 = 0; i1 < textLines.length; i1++)
				drawOutlinedText(graphics, textLines[i1], 3, lineSpacing + 2 + i1 * lineHeight, 0,
						menuScroll == i1 ? colors[2] : 14211288);
			// The clip is reset to the full screen before the pointer so that no clip left by
			// earlier drawing cuts it.
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(pointerIcon, 4 * charWidth + 3,
					lineSpacing + 2 + menuScroll * lineHeight + menuCursor / 3 % 3, 0);
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			if (keyMapMode == 1)
				graphics.drawImage(yesIcon, screenWidth, screenHeight, 40);
			else
				graphics.drawImage(yesIcon, 0, screenHeight, 36);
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
			// Layer order matters. Map first, then objects, effects with delay >= 0, actors, the
			// cursor arrow, effects with delay < 0, the scene, the HUD, then overlays. Later
			// layers cover earlier ones.
			redrawViewport();
			paintMap(graphics);
			paintObjects(graphics);
			for (int i1 = 0; i1 < effectCount; i1++)
				if (effects[i1] != null && effects[i1].delay >= 0)
					effects[i1].draw(graphics, cameraX, cameraY);

			// visible actors, sorted by their bottom edge
			int[] order = new int[actorCount];
			int[] depth = new int[actorCount];
			int visibleCount = 0;
			// Only actors that pass isVisible get a slot. visibleCount is the number of filled
			// entries in order and depth.
			for (int i2 = 0; i2 < depth.length; i2++)
				if (isVisible(actors[i2])) {
					depth[visibleCount] = actors[i2].posY + actors[i2].height;
					order[visibleCount] = i2;
					visibleCount++;
				}

			// Exchange sort, ascending by bottom edge, so actors lower on screen are drawn later
			// and overlap those above. Equal depths are not swapped.
			for (int j11 = 0; j11 < visibleCount; j11++) {
				for (int k11 = j11 + 1; k11 < visibleCount; k11++)
					if (depth[j11] > depth[k11]) {
						int swap = depth[j11];
						depth[j11] = depth[k11];
						depth[k11] = swap;
						swap = order[j11];
						order[j11] = order[k11];
						order[k11] = swap;
					}
			}

			for (int l11 = 0; l11 < visibleCount; l11++) {
				actors[order[l11]].draw(graphics, cameraX, cameraY);
				if (actors[order[l11]].state == 25) {
					graphics.setColor(16711680);
					graphics.setClip(0, 0, screenWidth, screenHeight);
				}
			}
			// The body runs only when i12 equals activeIndex, so at most one arrow is drawn.
			// Nothing is drawn when activeIndex is 0, out of range, or hidden.
			for (int i12 = 1; i12 < actorCount; i12++) {
				if (i12 != activeIndex || actors[activeIndex].hidden)
					continue;
				// Frame ids sit at even positions of each frameTable row, hence frameIndex << 1.
				// The arrow is drawn 14 px above the actor.
				cursorSprite.draw(graphics, arrowImage, actors[activeIndex].posX,
						actors[activeIndex].posY + cameraY - 14,
						cursorSprite.frameTable[cursorSprite.currentSeq][cursorSprite.frameIndex << 1], 1);
				// The arrow's animation advances once per frame, after it is drawn.
				advanceSequence(cursorSprite);
			}

			// Effects with a negative delay are drawn last of the world layers, on top of the
			// actors.
			for (int i2 = 0; i2 < effectCount; i2++) {
				if (effects[i2] != null && effects[i2].delay < 0)
					effects[i2].draw(graphics, cameraX, cameraY);
			}

			drawScene(graphics);
			drawHud(graphics);
			// Banner timeline over 100 frames. For the first 50 it rises until its top reaches
			// screenHeight - 27. Afterwards it slides back down until it is past the bottom edge.
			if (frameTick < 100) {
				frameTick++;
				if (frameTick < 50) {
					if (menuCursor % 2 == 0)
						boxSpeed++;
					if (actorTotal > screenHeight - 27)
						actorTotal -= boxSpeed;
					else
						boxSpeed = 0;
				} else {
					if (menuCursor % 2 == 0)
						boxSpeed++;
					if (actorTotal < screenHeight)
						actorTotal += boxSpeed;
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(11048072);
				graphics.drawRect(-1, actorTotal, screenWidth + 1, screenHeight - actorTotal - 2);
				// The text is centred by assuming every char is charWidth wide.
				drawOutlinedText(graphics, message3, screenWidth - message3.length() * charWidth >> 1,
						actorTotal + 5, 0, colors[2]);
			}
			if (rainEnabled) {
				drawBackground(graphics);
			}
			// Timed notice over the map. messageTimer counts down one per frame. Afterwards
			// setStateTimer(3) runs and the state returns to the one saved in lastKey.
			if (gameState3 == -28) {
				if (messageTimer > 0) {
					messageTimer--;
					graphics.setClip(0, 0, screenWidth, screenHeight);
					// Text shorter than cellSize chars fits on one line. Longer text is cut at
					// cellSize, and the whole remainder goes on a second line with no further
					// wrapping.
					if (messageText.length() < cellSize) {
						drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth, lineHeight + 10, false);
						graphics.setColor(colors[menuMode]);
						graphics.drawString(messageText, screenWidth >> 1, (screenHeight - lineHeight >> 1) + 4, 17);
					} else {
						drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth, 2 * lineHeight + 10,
								false);
						graphics.setColor(colors[menuMode]);
						graphics.drawString(messageText.substring(0, cellSize), screenWidth >> 1,
								(screenHeight - lineHeight >> 1) + 4, 17);
						graphics.drawString(messageText.substring(cellSize, messageText.length()), screenWidth >> 1,
								(screenHeight - lineHeight >> 1) + 4 + lineHeight, 17);
					}
				} else {
					messageTimer = 0;
					setStateTimer(3);
					gameState3 = lastKey;
				}
				// This break, like those for -33, 8 and 13 below, skips the actor updates at the
				// end of the case, so actors freeze while these overlays show.
				break;
			}
			// Quest briefing: black bars 40 px tall top and bottom, with a 200 px panel starting
			// at y = 50.
			if (gameState3 == -33) {
				graphics.setClip(0, 0, screenWidth, screenHeight);
				int j12 = 10;
				int i13 = 50;
				int j13 = 200;
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, i13 - 10);
				graphics.fillRect(0, screenHeight - (i13 - 10), screenWidth, i13 - 10);
				graphics.setColor(0xffffff);
				graphics.drawString("\u63095\u952e\u8df3\u8fc7", screenWidth >> 1, screenHeight - lineHeight - 2, 17);
				graphics.drawString("\u6309\u4e0a\u4e0b\u952e\u7ffb\u9605", screenWidth >> 1, 2, 17);
				drawPanel(graphics, j12, i13, screenWidth - 2 * j12, j13, true);
				graphics.setColor(4409144);
				graphics.fillRect(j12 + 5, i13 + 5, screenWidth - 2 * j12 - 10, lineHeight + 5);
				drawOutlinedText(graphics, "\u4efb\u52a1\u7b80\u62a5", screenWidth - 4 * charWidth >> 1, i13 + 7, 0,
						6728447);
				// The clip keeps the scrolling goal and reward text below the title row.
				graphics.setClip(j12, i13 + 7 + lineHeight, screenWidth, j13 - (i13 + 7 + lineHeight));
				drawOutlinedText(graphics, "\u76ee\u7684\uff1a", j12 + 7, lineSpacing, 0, 6728447);
				graphics.setColor(0xffffff);
				for (int l13 = 0; l13 < confirmLines.length; l13++) {
					graphics.drawString(confirmLines[l13], j12 + 7, lineSpacing + (l13 + 1) * lineHeight, 0);
				}
				drawOutlinedText(graphics, "\u5956\u52b1\uff1a", j12 + 7,
						lineSpacing + (confirmLines.length + 1) * lineHeight, 0, 6728447);
				graphics.setColor(0xffffff);
				graphics.drawString("\u91d1\u5e01" + level, j12 + 7,
						lineSpacing + (confirmLines.length + 2) * lineHeight, 0);
				graphics.drawString("\u7ecf\u9a8c" + experience, j12 + 7,
						lineSpacing + (confirmLines.length + 3) * lineHeight, 0);
				if (rewardItem > 0)
					graphics.drawString(itemNames[rewardItem - 1], j12 + 7,
							lineSpacing + (confirmLines.length + 4) * lineHeight, 0);
				// Holding up or down scrolls the briefing 5 px per frame by moving lineSpacing.
				if (keyRight)
					lineSpacing -= 5;
				else if (backRequested)
					lineSpacing += 5;
				break;
			}
			// Dialogue box over the map. Text is shown two wrapped lines per page, and pageIndex
			// selects the pair.
			if (gameState3 == 8) {
				int j1 = 5;
				if (isAnimating) {
					int rW1 = 16;
					int rH2 = 16;
					int rX1 = actors[playerIndex].screenX;
					int rY1 = actors[playerIndex].screenY - 16;
					// A 16x16 clip picks one animation cell from browserImage. Each cell lasts 3
					// frames, for 6 columns over 18 frames. spriteRows picks the row. Example:
					// animStep 7 shows the third column (x offset -32).
					graphics.setClip(rX1, rY1, rW1, rH2);
					// animStep keeps counting after 18, but nothing more is drawn.
					animStep++;
					if (animStep < 3)
						graphics.drawImage(browserImage, rX1, rY1 - rH2 * spriteRows, 0);
					else if (animStep < 6)
						graphics.drawImage(browserImage, rX1 - rW1, rY1 - rH2 * spriteRows, 0);
					else if (animStep < 9)
						graphics.drawImage(browserImage, rX1 - rW1 * 2, rY1 - rH2 * spriteRows, 0);
					else if (animStep < 12)
						graphics.drawImage(browserImage, rX1 - rW1 * 3, rY1 - rH2 * spriteRows, 0);
					else if (animStep < 15)
						graphics.drawImage(browserImage, rX1 - rW1 * 4, rY1 - rH2 * spriteRows, 0);
					else if (animStep < 18)
						graphics.drawImage(browserImage, rX1 - rW1 * 5, rY1 - rH2 * spriteRows, 0);
				}

				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawTitledPanel(graphics, 0, screenHeight - 2 * lineHeight - 15, screenWidth - 1,
						15 + 2 * lineHeight, boxStyle);
				graphics.setColor(0);
				// With fewer than two lines, the single line is placed on the upper text row, at
				// screenHeight - 8 - 2*lineHeight.
				if (textLines.length < 2) {
					for (int i7 = 0; i7 < textLines.length; i7++) {
						drawOutlinedText(graphics, textLines[i7], j1, screenHeight - 8 + (i7 - 2) * lineHeight, 0,
								14269306);
						// rowLabels are redrawn in another colour over their place in the wrapped
						// text. rowX is the char offset into the whole text, rowCount the line it
						// falls on, and cellSize the chars per line. Example: cellSize 10 and rowX
						// 23 give line 2, column 3.
						if (animSeq != null) {
							drawOutlinedText(graphics, rowLabels[0], j1 + (rowX[0] - rowCount[0] * cellSize) * charWidth,
									screenHeight - 2 * lineHeight - 8, 0, 389595);
							if (animSeq.length > 1)
								drawOutlinedText(graphics, rowLabels[1],
										j1 + (rowX[1] - rowCount[1] * cellSize) * charWidth,
										screenHeight - 2 * lineHeight - 8, 0, 389595);
						}
					}
				} else if (pageIndex == textLines.length >> 1) {
					if (textLines.length % 2 == 0) {
						drawOutlinedText(graphics, textLines[pageIndex * 2], j1, screenHeight - 2 * lineHeight - 8, 0,
								14269306);
						drawOutlinedText(graphics, textLines[pageIndex * 2 + 1], j1, screenHeight - lineHeight - 8, 0,
								14269306);
					} else {
						drawOutlinedText(graphics, textLines[pageIndex * 2], j1, screenHeight - 2 * lineHeight - 8, 0,
								14269306);
						if (animSeq != null) {
							// animSeq 0 means the label fits on its line. animSeq 2 means it
							// continues past the page's last line, so its tail starts the next
							// page's top row.
							if (animSeq[0] == 0 && rowCount[0] / 2 == pageIndex) {
								drawOutlinedText(graphics, rowLabels[0],
										j1 + (rowX[0] - rowCount[0] * cellSize) * charWidth,
										screenHeight - 2 * lineHeight - 8, 0, 389595);
							} else if (animSeq[0] == 2 && rowCount[0] / 2 + 1 == pageIndex) {
								// The tail starts at char cellSize - column of the label and is
								// drawn from the left margin.
								drawOutlinedText(graphics,
										rowLabels[0].substring(cellSize - (rowX[0] - rowCount[0] * cellSize)), j1,
										screenHeight - 2 * lineHeight - 8, 0, 389595);
							}
							if (animSeq.length > 1) {
								if (animSeq[1] == 0 && rowCount[1] / 2 == pageIndex) {
									drawOutlinedText(graphics, rowLabels[1],
											j1 + (rowX[1] - rowCount[1] * cellSize) * charWidth,
											screenHeight - 2 * lineHeight - 8, 0, 389595);
								} else if (animSeq[1] == 2 && rowCount[1] / 2 + 1 == pageIndex) {
									drawOutlinedText(graphics,
											rowLabels[1].substring(cellSize - (rowX[1] - rowCount[1] * cellSize)), j1,
											screenHeight - 2 * lineHeight - 8, 0, 389595);
								}
							}
						}
					}
				} else {
					// Full page. Line rowCount/2 of the page pair decides the page, and rowCount%2
					// picks the top or bottom row. Example: line 3 is on page 1, bottom row.
					drawOutlinedText(graphics, textLines[pageIndex * 2], j1, screenHeight - 2 * lineHeight - 8, 0,
							14269306);
					drawOutlinedText(graphics, textLines[pageIndex * 2 + 1], j1, screenHeight - lineHeight - 8, 0,
							14269306);
					if (animSeq != null) {
						if (rowCount[0] / 2 == pageIndex) {
							if (animSeq[0] == 0) {
								if (rowCount[0] % 2 == 0) {
									drawOutlinedText(graphics, rowLabels[0],
											j1 + (rowX[0] - rowCount[0] * cellSize) * charWidth,
											screenHeight - 2 * lineHeight - 8, 0, 389595);
								} else {
									drawOutlinedText(graphics, rowLabels[0],
											j1 + (rowX[0] - rowCount[0] * cellSize) * charWidth,
											screenHeight - lineHeight - 8, 0, 389595);
								}
							} else if (animSeq[0] == 1) {
								// animSeq 1: the label breaks inside this page. Its head ends the
								// top row and its tail starts the bottom row.
								drawOutlinedText(graphics,
										rowLabels[0].substring(0, cellSize - (rowX[0] - rowCount[0] * cellSize)),
										j1 + (rowX[0] - rowCount[0] * cellSize) * charWidth,
										screenHeight - 2 * lineHeight - 8, 0, 389595);
								drawOutlinedText(graphics,
										rowLabels[0].substring(cellSize - (rowX[0] - rowCount[0] * cellSize)), j1,
										screenHeight - lineHeight - 8, 0, 389595);
							} else if (animSeq[0] == 2) {
								// animSeq 2 on a full page: the head ends the bottom row, and the
								// tail is drawn on the next page by the branch below.
								drawOutlinedText(graphics,
										rowLabels[0].substring(0, cellSize - (rowX[0] - rowCount[0] * cellSize)),
										j1 + (rowX[0] - rowCount[0] * cellSize) * charWidth,
										screenHeight - lineHeight - 8, 0, 389595);
							}
						} else if (rowCount[0] / 2 + 1 == pageIndex && animSeq[0] == 2) {
							drawOutlinedText(graphics,
									rowLabels[0].substring(cellSize - (rowX[0] - rowCount[0] * cellSize)), j1,
									screenHeight - 2 * lineHeight - 8, 0, 389595);
						}
						if (animSeq.length > 1) {
							if (rowCount[1] / 2 == pageIndex) {
								if (animSeq[1] == 0) {
									if (rowCount[1] % 2 == 0) {
										drawOutlinedText(graphics, rowLabels[1],
												j1 + (rowX[1] - rowCount[1] * cellSize) * charWidth,
												screenHeight - 2 * lineHeight - 8, 0, 389595);
									} else {
										drawOutlinedText(graphics, rowLabels[1],
												j1 + (rowX[1] - rowCount[1] * cellSize) * charWidth,
												screenHeight - lineHeight - 8, 0, 389595);
									}
								} else if (animSeq[1] == 1) {
									drawOutlinedText(graphics,
											rowLabels[1].substring(0, cellSize - (rowX[1] - rowCount[1] * cellSize)),
											j1 + (rowX[1] - rowCount[1] * cellSize) * charWidth,
											screenHeight - 2 * lineHeight - 8, 0, 389595);
									drawOutlinedText(graphics,
											rowLabels[1].substring(cellSize - (rowX[1] - rowCount[1] * cellSize)), j1,
											screenHeight - lineHeight - 8, 0, 389595);
								} else if (animSeq[1] == 2) {
									drawOutlinedText(graphics,
											rowLabels[1].substring(0, cellSize - (rowX[1] - rowCount[1] * cellSize)),
											j1 + (rowX[1] - rowCount[1] * cellSize) * charWidth,
											screenHeight - lineHeight - 8, 0, 389595);
								}
							} else if (rowCount[1] / 2 + 1 == pageIndex && animSeq[1] == 2) {
								drawOutlinedText(graphics,
										rowLabels[1].substring(cellSize - (rowX[1] - rowCount[1] * cellSize)), j1,
										screenHeight - 2 * lineHeight - 8, 0, 389595);
							}
						}
					}
				}
				// On the first page, the prefix up to and including the first full-width colon is
				// redrawn in another colour. Without a colon, indexOf gives -1 and the prefix is
				// empty.
				if (pageIndex == 0)
					drawOutlinedText(graphics, textLines[0].substring(0, textLines[0].indexOf("\uff1a") + 1), j1,
							screenHeight - 2 * lineHeight - 8, 0, 16690178);
				break;
			}
			// menuCursor drives this sequence. Bars grow 1 px per frame up to 50 px, but this code
			// only advances menuCursor while it is below 50.
			if (gameState3 == 13) {
				if (menuCursor < 50) {
					menuCursor++;
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, menuCursor);
					graphics.fillRect(0, screenHeight - menuCursor, screenWidth, menuCursor);
					break;
				}
				// From 50 to 89 the bars stay at full height with one centred line.
				if (menuCursor < 90) {
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, 50);
					graphics.fillRect(0, screenHeight - 50, screenWidth, 50);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(0xffffff);
					graphics.drawString("\u6211\u672c\u662f\u86c7\u5996...", screenWidth >> 1, screenHeight >> 1, 17);
					break;
				}
				// From 90 to 119 the prompt text is wrapped once and the state switches to 112,
				// the scrolling yes/no text screen.
				if (menuCursor < 120) {
					textLines = wrapText(
							"\u7acb\u5373\u539f\u5730\u590d\u6d3b\uff0c\u751f\u547d\u9b54\u6cd5\u5168\u90e8\u6062\u590d\u3002\u5e76\u8d60\u9001\u91d1\u5e012000\u3002\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
							screenWidth - 10, font, '\n');
					textY = 10;
					gameState3 = 112;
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
				if (messageText.length() < cellSize) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.setColor(colors[menuMode]);
					graphics.drawString(messageText, screenWidth >> 1, (screenHeight - lineHeight >> 1) + 4, 17);
				} else {
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					graphics.setColor(colors[menuMode]);
					graphics.drawString(messageText.substring(0, cellSize), screenWidth >> 1,
							(screenHeight - lineHeight >> 1) + 4, 17);
					graphics.drawString(messageText.substring(cellSize, messageText.length()), screenWidth >> 1,
							(screenHeight - lineHeight >> 1) + 4 + lineHeight, 17);
				}
			} else {
				messageTimer = 0;
				setStateTimer(3);
				gameState3 = lastKey;
			}
			break;

		case -27:
			// Story text scrolls up 1 px per frame. chapter2 selects the layout and what follows
			// once the text has passed.
			if (chapter2 == 0) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// The panel starts below the two stacked header images, whose heights sum to the
				// text area's top edge.
				drawPanel(graphics, 0, animFrames[0].getHeight() + animFrames[1].getHeight(), screenWidth,
						screenHeight - (animFrames[0].getHeight() + animFrames[1].getHeight()), true);
				graphics.setColor(0);
				graphics.fillRect(5, animFrames[0].getHeight() + animFrames[1].getHeight() + 5, screenWidth - 9,
						screenHeight - (animFrames[0].getHeight() + animFrames[1].getHeight()) - 9);
				graphics.drawImage(animFrames[0], 0, 0, 0);
				dialog.draw(graphics, animFrames[1], true, "0.5", 0, 0, animFrames[1].getWidth(),
						animFrames[1].getHeight(), screenWidth >> 1, animFrames[0].getHeight(), 17);
				graphics.setColor(0xffffff);
				graphics.setClip(0, animFrames[0].getHeight() + animFrames[1].getHeight() + 7, screenWidth,
						screenHeight - (animFrames[0].getHeight() + animFrames[1].getHeight()) - 12);
				for (int i2 = 0; i2 < textLines.length; i2++)
					graphics.drawString(textLines[i2], screenWidth >> 1, i2 * lineHeight + textY, 17);
				textY--;
				// Ends when the last line's bottom passes the images' bottom edge. Example: images
				// 100 tall and 10 lines of 15 px end once textY < -50.
				if (textLines.length * lineHeight + textY < animFrames[0].getHeight() + animFrames[1].getHeight()) {
					// The images and dialog are released before initGame. Nothing after this point
					// in the frame reads them.
					dialog = null;
					animFrames = null;
					initGame((byte) 0);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (keyMapMode == 1)
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				else
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			} else if (chapter2 == 1) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
				graphics.setColor(0);
				graphics.fillRect(5, 5, screenWidth - 9, screenHeight - 9);
				graphics.setColor(0xffffff);
				graphics.setClip(5, 35, screenWidth - 9, screenHeight - 9 - 35);
				for (int i2 = 0; i2 < textLines.length; i2++)
					graphics.drawString(textLines[i2], screenWidth >> 1, i2 * lineHeight + textY, 17);
				textY--;
				// Ends once the last line's bottom has passed y = 0, i.e. textY <
				// -textLines.length*lineHeight.
				if (textLines.length * lineHeight + textY < 0) {
					setStateTimer(3);
					loadScript(display, "/gm1.s");
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (keyMapMode == 1)
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				else
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			} else if (chapter2 == 2) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				// top centres the two stacked images vertically. The text scrolls in the space
				// below them.
				int top = (screenHeight - (animFrames[1].getHeight() + animFrames[0].getHeight())) / 2;
				graphics.drawImage(animFrames[0], 0, top, 0);
				dialog.draw(graphics, animFrames[1], true, "0.5", 0, 0, animFrames[1].getWidth(),
						animFrames[1].getHeight(), screenWidth >> 1, top + animFrames[0].getHeight(), 17);
				graphics.setColor(0xffffff);
				graphics.setClip(0, top + animFrames[1].getHeight() + animFrames[0].getHeight() + 1, screenWidth,
						screenHeight);
				for (int i2 = 0; i2 < textLines.length; i2++)
					graphics.drawString(textLines[i2], screenWidth >> 1, i2 * lineHeight + textY, 17);
				textY--;
				// Hands over to chapter 3 once the text bottom rises above the space left under
				// the images.
				if (textLines.length * lineHeight + textY < screenHeight
						- (animFrames[1].getHeight() + animFrames[0].getHeight()) - top)
					setChapter(3);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (keyMapMode == 1)
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				else
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			} else if (chapter2 == 3) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
				graphics.setColor(0);
				graphics.fillRect(5, 5, screenWidth - 9, screenHeight - 9);
				graphics.setColor(0xffffff);
				graphics.setClip(5, 35, screenWidth - 9, screenHeight - 9 - 35);
				for (int i2 = 0; i2 < textLines.length; i2++)
					graphics.drawString(textLines[i2], screenWidth >> 1, i2 * lineHeight + textY, 17);
				textY--;
				if (textLines.length * lineHeight + textY < 0) {
					dialog = null;
					animFrames = null;
					setStateTimer(3);
					initGame((byte) 2);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (keyMapMode == 1)
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				else
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			} else if (chapter2 == 4) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
				graphics.setColor(0);
				graphics.fillRect(5, 5, screenWidth - 9, screenHeight - 9);
				graphics.setColor(0xffffff);
				graphics.setClip(5, 35, screenWidth - 9, screenHeight - 9 - 35);
				for (int i2 = 0; i2 < textLines.length; i2++)
					graphics.drawString(textLines[i2], screenWidth >> 1, i2 * lineHeight + textY, 17);
				textY--;
				// The last chapter goes back through reset(true) and loadMenu once its text has
				// passed.
				if (textLines.length * lineHeight + textY < 0) {
					reset(true);
					loadMenu();
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				if (keyMapMode == 1)
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				else
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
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
			byte[] pieces = pieceTypes;
			drawPanel(graphics, x, y, screenWidth - 2 * x, 131, false);
			// The combine prompt and soft-key label appear only when both input slots hold an
			// item.
			if (pieceTypes[0] > 0 && pieceTypes[1] > 0) {
				graphics.setColor(16168747);
				graphics.drawString("\u8bf7\u6309\u5de6\u8f6f\u952e", screenWidth >> 1, slotX[0] + 45, 17);
				graphics.drawString("\u8fdb\u884c\u5408\u6210", screenWidth >> 1, slotX[0] + 45 + lineHeight, 17);
				drawLabel(graphics, "\u5408\u6210", keyMapMode != 1);
			}
			for (byte slot = 0; slot < slotX.length; slot++) {
				drawSlotFrame(graphics, slotX[slot], slotY[slot]);
				// Values below 1 mean empty. Slots 0..1 read pieceTypes, and slots 2..5 read
				// accessorySlots[slot - 2], which holds the four visible entries.
				if (slot < 2 && pieces[slot] >= 1 || slot >= 2 && accessorySlots[slot - 2] >= 1) {
					byte item;
					if (slot < 2 && pieces[slot] >= 1)
						item = pieces[slot];
					else
						item = accessorySlots[slot - 2];
					graphics.drawImage(itemImages[item], slotX[slot] + 1, slotY[slot] + 1, 0);
				}
			}

			// cellCol below 2 points at an input slot. Otherwise cellIndex - scrollOffset2 gives
			// the visible position. Example: cellIndex 7 with scrollOffset2 5 is slot 4.
			for (byte slot = 0; slot < slotX.length; slot++)
				if (cellCol < 2 && slot == cellCol || cellCol >= 2 && slot == 2 + (cellIndex - scrollOffset2)) {
					if (gameState3 == 81)
						graphics.drawImage(pointerIcon, slotX[slot] + 10, slotY[slot] + menuCursor / 3 % 3, 0);
					// moveFlag 1..4 picks the name colour. Any other value leaves it white.
					if (cellCol >= 2 && accessorySlots[slot - 2] > 0) {
						int color = 0xffffff;
						if (moveFlag == 1)
							color = colors[2];
						else if (moveFlag == 2)
							color = 15267336;
						else if (moveFlag == 3)
							color = 5245424;
						else if (moveFlag == 4)
							color = 11143414;
						drawOutlinedText(graphics, itemNames[accessorySlots[slot - 2] - 1],
								screenWidth - 4 * charWidth >> 1, screenHeight - 2 * lineHeight - 7, 0, color);
					}
				}
			// The arrows appear only when more items lie to that side: cellIndex above 0 for left,
			// below dataSize - 1 for right.
			if (gameState3 == 81) {
				if (cellIndex > 0)
					drawAnimatedIcon(graphics, slotX[2] - 25, slotY[5] + 4, 0, 0);
				if (cellIndex < dataSize - 1)
					drawAnimatedIcon(graphics, slotX[5] + 30, slotY[5] + 4, 0, 1);
			}
			// States -24 and -22 overlay the popup menu. -23 and -25 overlay a text panel.
			if (gameState3 == -24 || gameState3 == -22 || gameState3 == -24) {
				x = (screenWidth - 4 * charWidth) / 2;
				y = (screenHeight - 4 * lineHeight) / 2;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				graphics.setColor(0xffffff);
				for (int i7 = 0; i7 < menuItems2.length; i7++)
					if (menuScroll == i7)
						drawOutlinedText(graphics, menuItems2[i7], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + i7 * lineHeight, 0, 16619776);
					else
						drawOutlinedText(graphics, menuItems2[i7], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + i7 * lineHeight, 0, 0xffffff);
				graphics.drawImage(pointerIcon, screenWidth - x - 20,
						y + lineHeight / 2 + menuScroll * lineHeight + menuCursor / 3 % 3, 0);
			} else if (gameState3 == -23 || gameState3 == -25) {
				x = 30;
				y = 30;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				drawTextLines(graphics, x + 15, 38);
			}
			// Result notices for states 31..37 show while messageTimer > 0, dropping by one per
			// frame. The state does not change here when it runs out.
			if ((gameState3 == 35 || gameState3 == 37 || gameState3 == 32 || gameState3 == 36 || gameState3 == 33
					|| gameState3 == 34 || gameState3 == 31) && messageTimer > 0) {
				messageTimer--;
				drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth, lineHeight + 10, false);
				graphics.setColor(colors[menuMode]);
				drawOutlinedText(graphics, messageText, screenWidth - messageText.length() * charWidth >> 1,
						(screenHeight - lineHeight >> 1) + 4, 0, colors[menuMode]);
			}
			// Only the back icon is drawn. Its corner follows keyMapMode.
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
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
			int j5 = 18;
			int x = 30;
			int y = 60;
			int l5 = 7;
			int l6 = 5;
			// 4x4 grid of 18 px cells with 7 px column gaps and 5 px row gaps, centred. Example:
			// width 240 gives k8 = (240 - 72 - 21) >> 1 = 73.
			int k8 = screenWidth - 4 * j5 - 3 * l5 >> 1;
			int j8 = y + 9;
			int[] c4 = new int[16];
			int[] i4 = new int[16];
			for (int j4 = 0; j4 < 4; j4++) {
				for (int k4 = 0; k4 < 4; k4++) {
					// Row-major: cell index = row*4 + column.
					c4[j4 * 4 + k4 * 1] = k8 + k4 * (j5 + l5);
					i4[j4 * 4 + k4 * 1] = j8 + j4 * (j5 + l6);
				}
			}
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
			// Backpack states show the tab bar. The bank and sell states show a titled panel
			// instead, whose title is 4 chars wide instead of 2.
			if (gameState3 == 19 || gameState3 == -13 || gameState3 == -14)
				drawTabBar(graphics, 2);
			else {
				drawPanel(graphics, 40, 5, screenWidth - 80, 25, false);
				int kI = 2;
				String s10 = "\u80cc\u5305";
				if (gameState3 == 57 || gameState3 == 71 || gameState3 == 70 || gameState3 == -16
						|| gameState3 == -17) {
					s10 = "\u5b58\u5165\u94f6\u884c";
					kI = 4;
				} else if (gameState3 == 69 || gameState3 == 72 || gameState3 == 73 || gameState3 == -18
						|| gameState3 == -19) {
					s10 = "\u94f6\u884c\u652f\u53d6";
					kI = 4;
				} else if (gameState3 == 67 || gameState3 == -20 || gameState3 == -21 || gameState3 == 18) {
					s10 = "\u51fa\u552e\u7269\u54c1";
					kI = 4;
				}
				drawOutlinedText(graphics, s10, screenWidth - kI * charWidth >> 1, 7, 0, 16168747);
			}

			drawPanel(graphics, x, y, screenWidth - 2 * x, y + 50, true);
			// The label and amount are centred as one string, using length - 1 chars. The amount
			// starts 3 chars after the label.
			int goldX = screenWidth - charWidth * (("\u91d1\u5e01:" + player.gold).length() - 1) >> 1;
			drawOutlinedText(graphics, "\u91d1\u5e01:", goldX, 17 + lineHeight, 0, 16168747);
			drawOutlinedText(graphics, "" + player.gold, 3 * charWidth + goldX, 17 + lineHeight, 0, colors[2]);
			graphics.drawImage(coinIcon, screenWidth / 2 - 16, 2 * y + 50 + 5, 0);
			drawOutlinedText(graphics, "" + bankDeposits[0], screenWidth / 2 + 2, 2 * y + 50 + 5, 0, colors[2]);

			for (int i5 = 0; i5 < 16; i5++) {
				drawSlotFrame(graphics, c4[i5], i4[i5]);
				// activeRow holds the 16 visible cells. An entry of 0 or less is empty. Image
				// index is the item id, name index is id - 1.
				if (activeRow[i5] > 0) {
					byte item = activeRow[i5];
					graphics.drawImage(itemImages[item], c4[i5] + 1, i4[i5] + 1, 0);
				}
				// scrollOffset2 counts hidden rows, so cellIndex - scrollOffset2*4 gives the
				// visible cell. Example: cellIndex 21 with scrollOffset2 4 is cell 5 (row 1,
				// column 1).
				if (cellIndex - scrollOffset2 * 4 == i5) {
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(pointerIcon, c4[i5] + 10, i4[i5] + menuCursor / 3 % 3, 0);
					if (activeRow[i5] > 0) {
						int j10 = 0xffffff;
						if (moveFlag == 1)
							j10 = colors[2];
						else if (moveFlag == 2)
							j10 = 15267336;
						else if (moveFlag == 3)
							j10 = 5245424;
						else if (moveFlag == 4)
							j10 = 11143414;
						drawOutlinedText(graphics, itemNames[activeRow[i5] - 1],
								screenWidth - itemNames[activeRow[i5] - 1].length() * charWidth >> 1,
								screenHeight - 2 * lineHeight, 0, j10);
					}
				}
			}

			if (gameState3 == 19 || gameState3 == 57 || gameState3 == 69 || gameState3 == 67) {
				// The up arrow shows once the cursor is past the first row (cellIndex > 3). The
				// down arrow shows while cellIndex < 32.
				if (cellIndex > 3)
					drawAnimatedIcon(graphics, c4[3] + 54, i4[0] + 4, 0, 2);
				if (cellIndex < 32)
					drawAnimatedIcon(graphics, c4[3] + 54, i4[15] + 4, 0, 3);
			}
			// Popup menu for these states. The next branch covers text panels, the last one result
			// notices.
			if (gameState3 == -13 || gameState3 == -16 || gameState3 == -18 || gameState3 == -20) {
				x = (screenWidth - 4 * charWidth) / 2;
				y = (screenHeight - 4 * lineHeight) / 2;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				graphics.setColor(0xffffff);
				for (int i7 = 0; i7 < menuItems2.length; i7++)
					if (menuScroll == i7)
						drawOutlinedText(graphics, menuItems2[i7], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + i7 * lineHeight, 0, 16619776);
					else
						drawOutlinedText(graphics, menuItems2[i7], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + i7 * lineHeight, 0, 0xffffff);
				graphics.drawImage(pointerIcon, screenWidth - x - 20,
						y + lineHeight / 2 + menuScroll * lineHeight + menuCursor / 3 % 3, 0);
			} else if (gameState3 == -21 || gameState3 == -19 || gameState3 == -17 || gameState3 == -14) {
				x = 30;
				y = 30;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, false);
				drawTextLines(graphics, x + 15, 38);
			} else if (gameState3 == 18 || gameState3 == 71 || gameState3 == 72 || gameState3 == 70
					|| gameState3 == 73) {
				drawPanel(graphics, screenWidth - messageWidth - 10 >> 1, screenHeight - messageX, messageWidth + 7,
						messageX, false);
				graphics.setColor(0xffffff);
				String s9 = "\u4ea4\u6613\u6210\u529f";
				if (gameState3 == 71)
					s9 = "\u5b58\u50a8\u6210\u529f";
				else if (gameState3 == 70)
					s9 = "\u94f6\u884c\u7a7a\u95f4\u5df2\u6ee1";
				else if (gameState3 == 72)
					s9 = "\u652f\u53d6\u6210\u529f";
				else if (gameState3 == 73)
					s9 = "\u80cc\u5305\u5df2\u6ee1";
				graphics.drawString(s9, screenWidth >> 1, screenHeight - messageX + 2, 17);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			break;
		}

		case -15: {
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, false);
			drawPanel(graphics, 40, 5, screenWidth - 80, 25, false);
			drawOutlinedText(graphics, "\u6280\u80fd", screenWidth - 2 * charWidth >> 1, 7, 0, 16168747);
			int x = 15;
			int y = 60;
			drawOutlinedText(graphics, skillNamesList[menuScroll], screenWidth - 4 * charWidth >> 1,
					y - lineHeight - 2, 0, colors[2]);
			drawPanel(graphics, x, y, screenWidth - 2 * x, 106, false);
			graphics.drawImage(eqImage, x + 3, y + 3, 0);
			dataTables[0].draw(graphics, player.skillImage, screenWidth - 30 >> 1, 120,
					dataTables[0].frameTable[dataTables[0].currentSeq][dataTables[0].frameIndex << 1], 1);
			advanceSequence(dataTables[0]);
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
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
			if (cellCol < 5)
				drawOutlinedText(graphics, "\u88c5\u5907" + slotNames[cellCol],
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
				for (int i4 = 0; i4 < 5; i4++)
					slotX[i4] += 35;
			}
			int[] slotY = { y + 20, y + 20, y + 64, y + 64, y + 105, screenHeight - 22, screenHeight - 22,
					screenHeight - 22, screenHeight - 22 };
			byte[] slots = equipSlots;
			drawPanel(graphics, x, y, screenWidth - 2 * x, 131, false);
			graphics.drawImage(eqImage, screenWidth >> 1, y + 5, 17);
			for (byte slot = 0; slot < slotX.length; slot++) {
				drawSlotFrame(graphics, slotX[slot], slotY[slot]);
				if (slot < 5 && slots[slot] >= 1 || slot >= 5 && accessorySlots[slot - 5] >= 1) {
					byte item;
					if (slot < 5 && slots[slot] >= 1)
						item = slots[slot];
					else
						item = accessorySlots[slot - 5];
					graphics.drawImage(itemImages[item], slotX[slot] + 1, slotY[slot] + 1, 0);
				}
			}
			for (byte slot = 0; slot < slotX.length; slot++) {
				// Same mapping as the combine screen, but with 5 fixed slots: inventory position 5
				// + (cellIndex - scrollOffset2).
				if (cellCol < 5 && slot == cellCol || cellCol >= 5 && slot == 5 + (cellIndex - scrollOffset2)) {
					graphics.drawImage(pointerIcon, slotX[slot] + 10, slotY[slot] + menuCursor / 3 % 3, 0);
					if (cellCol >= 5 && accessorySlots[slot - 5] > 0) {
						int color = 0xffffff;
						if (moveFlag == 1)
							color = colors[2];
						else if (moveFlag == 2)
							color = 15267336;
						else if (moveFlag == 3)
							color = 5245424;
						else if (moveFlag == 4)
							color = 11143414;
						drawOutlinedText(graphics, itemNames[accessorySlots[slot - 5] - 1],
								screenWidth - itemNames[accessorySlots[slot - 5] - 1].length() * charWidth >> 1,
								screenHeight - 2 * lineHeight - 7, 0, color);
					}
				}
			}
			// The inventory arrows show only in state 17, with the same bounds as the combine
			// screen.
			if (gameState3 == 17) {
				if (cellIndex > 0)
					drawAnimatedIcon(graphics, slotX[5] - 25, slotY[5] + 4, 0, 0);
				if (cellIndex < dataSize - 1)
					drawAnimatedIcon(graphics, slotX[8] + 30, slotY[5] + 4, 0, 1);
			}
			if (gameState3 == -11 || gameState3 == -10) {
				x = (screenWidth - 4 * charWidth) / 2;
				y = (screenHeight - 4 * lineHeight) / 2;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, true);
				graphics.setColor(0xffffff);
				for (int i7 = 0; i7 < menuItems2.length; i7++)
					if (menuScroll == i7)
						drawOutlinedText(graphics, menuItems2[i7], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + i7 * lineHeight, 0, 16619776);
					else
						drawOutlinedText(graphics, menuItems2[i7], screenWidth - 2 * charWidth >> 1,
								y + lineHeight / 2 + i7 * lineHeight, 0, 0xffffff);
				graphics.drawImage(pointerIcon, screenWidth - x - 20,
						y + lineHeight / 2 + menuScroll * lineHeight + menuCursor / 3 % 3, 0);
			} else if (gameState3 == -12) {
				x = 30;
				y = 30;
				drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, true);
				drawTextLines(graphics, x + 15, 38);
			}
			if ((gameState3 == 78 || gameState3 == 79 || gameState3 == 80) && messageTimer > 0) {
				messageTimer--;
				drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth, lineHeight + 10, true);
				graphics.setColor(colors[menuMode]);
				drawOutlinedText(graphics, messageText, screenWidth - messageText.length() * charWidth >> 1,
						(screenHeight - lineHeight >> 1) + 4, 0, colors[menuMode]);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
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
			for (int i3 = 0; i3 < textLines.length; i3++)
				graphics.drawString(textLines[i3], screenWidth >> 1, y + 10 + i3 * lineHeight, 17);
			// Cost is (sum of added stats + 1) * 400 + 4000. Example: 3 added points cost 4*400 +
			// 4000 = 5600, and none cost 4400.
			int cost = (player.addedHp + player.addedMp + player.addedAttack + player.addedDefense
					+ player.addedSpeed + 1) * 400 + 4000;
			graphics.setColor(0xffffff);
			// Shown in red when the player cannot pay.
			if (player.gold < cost)
				graphics.setColor(255, 0, 0);
			graphics.drawString("\u9700\u8981\u82b1?" + cost, screenWidth >> 1, 2 * y + 28 + lineHeight, 17);
			graphics.setColor(0xffffff);
			graphics.drawString("\u6301\u6709\u91d1?" + player.gold, screenWidth >> 1, 2 * y + 28 + 2 * lineHeight,
					17);
			if (gameState3 == 74) {
				drawPanel(graphics, x, y + screenHeight - 2 * y - lineHeight - 10, 5 * charWidth, lineHeight + 10,
						true);
				graphics.setColor(0xffffff);
				graphics.drawString("\u51b3\u5b9a\u6e05\u6d17", 4, screenHeight - lineHeight - 4, 0);
			} else if (gameState3 == 75 || gameState3 == 76 || gameState3 == -4) {
				drawPanel(graphics, screenWidth - messageWidth - 10 >> 1, screenHeight - 10 - messageX,
						messageWidth + 7, messageX, false);
				String s = "\u91d1\u94b1\u4e0d\u8db3";
				if (gameState3 == 76)
					s = "\u6d17\u70b9\u6210\u529f";
				else if (gameState3 == -4)
					s = "\u8bf7\u5148\u5c06\u88c5\u5907\u5378\u4e0b";
				graphics.setColor(0xffffff);
				graphics.drawString(s, screenWidth >> 1, screenHeight - 10 - messageX + 2, 17);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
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
			graphics.drawImage(backgroundImage2, 0, 0, 0);
			int j2 = 48;
			int i2 = screenHeight - 90;
			graphics.drawImage(menuImages[0], j2, i2, 0);
			// The second scroll image sits frameTick px further right, so it slides out as the
			// scroll opens.
			graphics.drawImage(menuImages[0], j2 + 7 + frameTick, i2, 0);
			// Grows 2 px per frame until 135 or more. From an even start it stops at 136.
			if (frameTick < 135)
				frameTick += 2;
			// The clip width is frameTick, which reveals the scroll body left to right.
			graphics.setClip(j2 + 7, i2, frameTick, 90);
			drawScroll(graphics, j2 + 7, i2 + 3, frameTick + 1, 60);
			graphics.drawImage(menuImages[1], j2 + 7 + 16, i2 + 9, 0);
			// Once the scroll is open, a 17 px column at menuScroll shows the highlighted menu
			// image.
			if (frameTick >= 135) {
				graphics.setClip(j2 + 7 + 16 + menuScroll * 17, i2 + 9, 17, 60);
				graphics.drawImage(menuImages[2], j2 + 7 + 16, i2 + 9, 0);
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
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			// Holding up or down scrolls the text 3 px per frame.
			if (keyRight)
				textY -= 3;
			else if (backRequested)
				textY += 3;
			break;

		case 4:
		case 40:
		case 46: {
			int y = 0;
			int x = 0;
			int k3 = screenWidth - x - 40 >> 1;
			int l3 = 10;
			drawPanel(graphics, x, y, screenWidth - 2 * x, 77 - y, true);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawAnimatedIcon(graphics, k3 - 15, 25, 0, 0);
			drawAnimatedIcon(graphics, screenWidth - (k3 - 15) - x, 25, 0, 1);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, k3, l3, 40, 40, false);
			drawSlotFrame(graphics, k3 + 2 + 9, l3 + 2 + 9);
			graphics.drawImage(frameImages2[menuScroll], k3 + 9 + 3, l3 + 9 + 3, 0);
			// The cost shown is looked up through equipSlots2 for the selected row.
			drawDigits(graphics, "" + skillCosts[equipSlots2[menuScroll]], numberFont, k3 + 9 + 13, l3 + 9 + 13);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			int k5 = 0;
			// The name list is read from offset 5 unless altItemSet is set, so it needs at least
			// menuScroll + 5 entries then.
			if (!altItemSet)
				k5 = 5;
			drawOutlinedText(graphics, skillNamesList[menuScroll + k5], (screenWidth - 4 * charWidth) / 2, l3 + 42, 0,
					colors[2]);
			drawPanel(graphics, x, 77, screenWidth - 2 * x, 40, false);
			if (gameState3 == 40) {
				// Five fixed values, 30 px apart. cellCol marks the chosen one.
				int[] l5 = { 0, 1, 3, 7, 9 };
				int i6 = x + 4;
				int j6 = 30;
				for (int k6 = 0; k6 < l5.length; k6++) {
					drawDigits(graphics, "" + l5[k6], numberFont, i6 + k6 * j6, 82);
					if (k6 == cellCol) {
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(pointerIcon, i6 + k6 * j6, 83 + menuCursor / 3 % 3, 0);
					}
				}
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, x, 117, screenWidth - 2 * x, screenHeight - 77 + 40 - 4, false);
			if (gameState3 == 40 || gameState3 == 46) {
				String s5 = "\u8fdb\u5165\u8bbe\u7f6e";
				int j7 = 5;
				if (gameState3 == 40) {
					s5 = "\u8bbe\u7f6e";
					j7 = 3;
				}
				drawPanel(graphics, x, y + screenHeight - 2 * y - lineHeight - 10, j7 * charWidth, lineHeight + 10,
						false);
				graphics.setColor(0xffffff);
				graphics.drawString(s5, 6, screenHeight - lineHeight - 6, 0);
				if (gameState3 == 46) {
					// mapRows serves as the line step for these two hint lines.
					graphics.drawString("\u6309\u5de6\u8f6f\u952e\u53ef\u8fdb\u5165\u91cd\u65b0", screenWidth >> 1,
							screenHeight - 4 * mapRows, 17);
					graphics.drawString("\u8bbe\u7f6e\u6b64\u6280\u80fd\u952e\u4f4d\u754c\u9762", screenWidth >> 1,
							screenHeight - 3 * mapRows + 2, 17);
				} else {
					graphics.drawString("\u6309\u5de6\u53f3\u952e\u9009\u62e9", screenWidth >> 1,
							screenHeight - 4 * mapRows, 17);
					graphics.drawString("\u6309\u201c\u8bbe\u7f6e\u201d\u786e\u5b9a", screenWidth >> 1,
							screenHeight - 3 * mapRows + 2, 17);
				}
			} else if (gameState3 == 4) {
				String s7 = "\u8bbe\u7f6e\u6210\u529f";
				drawPanel(graphics, screenWidth - messageWidth - 10 >> 1, screenHeight - 10 - messageX,
						messageWidth + 7, messageX, false);
				graphics.setColor(0xffffff);
				graphics.drawString(s7, screenWidth >> 1, screenHeight - 10 - messageX + 2, 17);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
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
			int h = effectImages[1].getHeight();
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(effectImages[0], panelX, panelY, 0);
			// Fill bar: the clip reveals the bottom idleCounter tenths of the image, growing
			// upward. Example: h 50 with idleCounter 3 shows 15 px. h/10 truncates, so h 55 fills
			// at most 50 px.
			graphics.setClip(panelX + 6, panelY + h - h / 10 * idleCounter, effectImages[1].getWidth(),
					h / 10 * idleCounter);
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
			graphics.drawString("\u767e\u5b9d\u7bb1", screenWidth >> 1, 2, 17);
			// Each description array is indexed by menuScroll, which must stay below its length:
			// 8, 3, 2, 3 or 5 entries depending on the state.
			if (gameState3 == 83) {
				String[] as = {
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
				graphics.drawString(as[menuScroll], frameTick, screenHeight - lineHeight - 1, 0);
				if (frameTick > -charWidth * as[menuScroll].length())
					frameTick -= 2;
				else
					frameTick = screenWidth;
			} else if (gameState3 == 84) {
				// The prefix is added for each feature already turned on.
				String[] as = {
						(paused ? "(\u5df2\u5f00\u542f)" : "")
								+ "\u5f00\u542f\u968f\u65f6\u968f\u5730\u4fdd\u5b58\u6e38\u620f\u529f\u80fd",
						(extraSlotUnlocked ? "(\u5df2\u5f00\u542f)" : "")
								+ "\u73b0\u5728\u60a8\u53ea\u67091\u4e2a\u5b58\u6863\u4f4d\uff0c\u53ef\u9009\u62e9\u5f00\u542f\u5269\u4e0b2\u4e2a\u5b58\u6863\u4f4d\u3002",
						(bankOpened ? "(\u5df2\u5f00\u542f)" : "")
								+ "\u5f00\u542f\u94f6\u884c\u529f\u80fd\uff0c\u94f6\u884c\u53ef\u5b58\u653e\u989d\u5916\u591a\u8fbe36\u683c\u7269\u54c1\u7a7a\u95f4\u3002" };
				graphics.setColor(16619776);
				graphics.drawString(as[menuScroll], frameTick, screenHeight - lineHeight - 1, 0);
				if (frameTick > -charWidth * as[menuScroll].length())
					frameTick -= 2;
				else
					frameTick = screenWidth;
			} else if (gameState3 == 86) {
				String[] as = { "\u8fdb\u5165\u8d2d\u4e70\u5b9d\u77f3", "\u8fdb\u5165\u8d2d\u4e70\u836f\u6c34" };
				graphics.setColor(16619776);
				graphics.drawString(as[menuScroll], frameTick, screenHeight - lineHeight - 1, 0);
				if (frameTick > -charWidth * as[menuScroll].length())
					frameTick -= 2;
				else
					frameTick = screenWidth;
			} else if (gameState3 == 10) {
				String[] as = { "\u8fdb\u5165\u8d2d\u4e70\u9ad8\u7ea7\u88c5\u5907",
						"\u8fdb\u5165\u8d2d\u4e70\u5b8c\u7f8e\u88c5\u5907",
						"\u8fdb\u5165\u8d2d\u4e70\u9876\u7ea7\u88c5\u5907" };
				graphics.setColor(16619776);
				graphics.drawString(as[menuScroll], frameTick, screenHeight - lineHeight - 1, 0);
				if (frameTick > -charWidth * as[menuScroll].length())
					frameTick -= 2;
				else
					frameTick = screenWidth;
			} else if (gameState3 == 12) {
				String[] as = { "\u8fdb\u5165\u8d2d\u4e70\u6b66\u5668", "\u8fdb\u5165\u8d2d\u4e70\u9632\u5177",
						"\u8fdb\u5165\u8d2d\u4e70\u9879\u94fe", "\u8fdb\u5165\u8d2d\u4e70\u6212\u6307",
						"\u8fdb\u5165\u8d2d\u4e70\u817f\u90e8" };
				graphics.setColor(16619776);
				graphics.drawString(as[menuScroll], frameTick, screenHeight - lineHeight - 1, 0);
				if (frameTick > -charWidth * as[menuScroll].length())
					frameTick -= 2;
				else
					frameTick = screenWidth;
			}
			// The selected row uses the highlight colour. The pointer sits 4 chars in from the
			// left margin.
			for (int j = 0; j < textLines.length; j++)
				if (menuScroll == j)
					drawOutlinedText(graphics, textLines[j], x, y + j * lineHeight, 0, 16619776);
				else
					drawOutlinedText(graphics, textLines[j], x, y + j * lineHeight, 0, 0xffffff);
			graphics.drawImage(pointerIcon, x + 4 * charWidth, y + menuScroll * lineHeight + menuCursor / 3 % 3, 0);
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
				if (menuScroll == j)
					drawOutlinedText(graphics, textLines[j], screenWidth - textLines[j].length() * charWidth >> 1,
							y + 20 + j * lineHeight, 0, 16619776);
				else
					drawOutlinedText(graphics, textLines[j], screenWidth - textLines[j].length() * charWidth >> 1,
							y + 20 + j * lineHeight, 0, 0xffffff);
			graphics.drawImage(pointerIcon, screenWidth - x - 40,
					y + menuScroll * lineHeight + lineHeight + menuCursor / 3 % 3, 0);
			if (gameState3 == 63) {
				drawPanel(graphics, 0, screenHeight - 100, screenWidth, 100, false);
				graphics.setColor(0xffffff);
				for (int j = 0; j < confirmLines.length; j++)
					graphics.drawString(confirmLines[j], 3, screenHeight - 100 + 3 + j * lineHeight, 0);
				graphics.drawImage(yesIcon, 0, screenHeight, 36);
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			}
			break;
		}

		case 16: {
			int labelW = 2 * charWidth + 4;
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, false);
			drawTabBar(graphics, menuScroll);
			int y = 37;
			int i3 = 72;
			int x = 11;
			// 240 px wide screens move the profile block down 40 px.
			if (screenWidth == 240)
				y = 77;
			drawPanel(graphics, x, y, screenWidth - 2 * x, 50, false);
			graphics.drawImage(avatarImage, x, y, 0);
			drawOutlinedText(graphics, "\u5c0f\u9752", x + 2 + avatarImage.getWidth(), y + 13, 0, 0xffffff);
			drawOutlinedText(graphics, "\u7b49\u7ea7:", i3 - 19 + avatarImage.getWidth(), y + 4, 0, 14202474);
			drawOutlinedText(graphics, "" + player.level, i3 - 19 + avatarImage.getWidth() + labelW, y + 4, 0,
					16168747);
			// At level 1 the percentage is exp*100/expForLevel(1). Above that it is progress
			// between the two thresholds. Example: thresholds 100 and 250 with exp 175 give
			// 75*100/150 = 50%.
			if (player.level == 1) {
				drawOutlinedText(graphics, "\u7ecf\u9a8c:", i3 - 19 + avatarImage.getWidth(), y + lineHeight + 4, 0,
						14202474);
				drawOutlinedText(graphics, "" + player.exp * 100 / expForLevel(player.level) + "%",
						i3 - 19 + avatarImage.getWidth() + labelW, y + lineHeight + 4, 0, 16168747);
			} else {
				drawOutlinedText(graphics, "\u7ecf\u9a8c:", i3 - 19 + avatarImage.getWidth(), y + lineHeight + 4, 0,
						14202474);
				drawOutlinedText(graphics,
						"" + (player.exp - expForLevel(player.level - 1)) * 100
								/ (expForLevel(player.level) - expForLevel(player.level - 1)) + "%",
						i3 - 19 + avatarImage.getWidth() + labelW, y + lineHeight + 4, 0, 16168747);
			}
			// The stats panel starts directly below the avatar.
			int i5 = y + avatarImage.getHeight();
			drawPanel(graphics, x, i5, screenWidth - 2 * x, 120, false);
			drawOutlinedText(graphics, "\u751f\u547d:", x + 4, i5 + 4, 0, 14202474);
			drawOutlinedText(graphics, "" + player.hp + "/" + player.maxHp, x + 4 + labelW, i5 + 4, 0, 16168747);
			drawOutlinedText(graphics, "\u9b54\u529b:", x + 4, i5 + 4 + lineHeight, 0, 14202474);
			drawOutlinedText(graphics, "" + player.mp + "/" + player.maxMp, x + labelW + 2, i5 + 4 + lineHeight, 0,
					16168747);
			drawOutlinedText(graphics, "\u653b\u51fb:", x + 4, i5 + 4 + 2 * lineHeight, 0, 14202474);
			drawOutlinedText(graphics, "" + player.attack, x + 2 + labelW, i5 + 4 + 2 * lineHeight, 0, 16168747);
			drawOutlinedText(graphics, "\u9632\u5fa1:", x + 4, i5 + 4 + 3 * lineHeight, 0, 14202474);
			drawOutlinedText(graphics, "" + player.defense, x + 4 + labelW, i5 + 4 + 3 * lineHeight, 0, 16168747);
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			break;
		}

		case 21: {
			String[] as = { "\u521d\u7ae0\uff1a\u5f00\u5e97\u6563\u761f\u7bc7",
					"\u4e8c\u7ae0\uff1a\u521d\u9047\u4fa0\u5ba2\u7bc7",
					"\u4e09\u7ae0\uff1a\u5076\u9047\u5c0f\u8c46\u5b50\u7bc7",
					"\u56db\u7ae0\uff1a\u5415\u7956\u8bde\u8fb0\u7bc7",
					"\u4e94\u7ae0\uff1a\u7aef\u9633\u73b0\u5f62\u7bc7",
					"\u516d\u7ae0\uff1a\u6c34\u6f2b\u91d1\u5c71\u7bc7" };
			int x = 10;
			int y = 90;
			int j3 = 200;
			drawTabBar(graphics, 3);
			drawPanel(graphics, 10, 50, screenWidth - 20, 30, false);
			// chapter is 1-based and indexes six titles, so it must stay in 1..6.
			drawOutlinedText(graphics, as[chapter - 1], screenWidth - 7 * charWidth >> 1, 55, 0, 16168747);
			drawPanel(graphics, x, y, screenWidth - 2 * x, j3, false);
			if (menuScroll == 0) {
				graphics.setClip(x, y + 3, screenWidth - 2 * x, j3 - 6);
				drawOutlinedText(graphics, "\u4efb\u52a1\u8bf4\u660e:", x + 4, lineSpacing + 2, 0, 0xffffff);
				graphics.setColor(14202474);
				for (int j1 = 0; j1 < textLines.length; j1++)
					graphics.drawString(textLines[j1], x + 4, lineSpacing + 2 + (j1 + 1) * lineHeight, 0);
				drawOutlinedText(graphics, "\u4efb\u52a1\u63d0\u793a:", x + 4,
						lineSpacing + 2 + (1 + textLines.length) * lineHeight, 0, 0xffffff);
				for (int j1 = 0; j1 < confirmLines.length; j1++)
					if (questStage == 0)
						graphics.drawString(confirmLines[j1], x + 4,
								lineSpacing + 2 + (j1 + 2 + textLines.length) * lineHeight, 0);
					else
						graphics.drawString(confirmLines[j1], x + 4,
								lineSpacing + 2 + (j1 + 2 + textLines.length) * lineHeight, 0);
				// Once questStage is nonzero, the last hint line is redrawn in green.
				if (questStage == 0) {
					graphics.setColor(14202474);
					for (int j1 = 0; j1 < confirmLines.length; j1++) {
						graphics.drawString(confirmLines[j1], x + 4,
								lineSpacing + 2 + (j1 + 2 + textLines.length) * lineHeight, 0);
					}
				} else {
					graphics.setColor(14202474);
					for (int l14 = 0; l14 < confirmLines.length - 1; l14++) {
						graphics.drawString(confirmLines[l14], x + 4,
								lineSpacing + 2 + (l14 + 2 + textLines.length) * lineHeight, 0);
					}
					graphics.setColor(0, 255, 0);
					graphics.drawString(confirmLines[confirmLines.length - 1], x + 4,
							lineSpacing + 2 + (confirmLines.length - 1 + 2 + textLines.length) * lineHeight, 0);
				}
				drawOutlinedText(graphics, "\u4efb\u52a1\u5956\u52b1:", x + 4,
						lineSpacing + 2 + (confirmLines.length + 2 + textLines.length) * lineHeight, 0, 0xffffff);
				graphics.setColor(14202474);
				graphics.drawString("\u91d1\u5e01:" + level, x + 4,
						lineSpacing + 2 + (confirmLines.length + 3 + textLines.length) * lineHeight, 0);
				graphics.drawString("\u7ecf\u9a8c:" + experience, x + 4,
						lineSpacing + 2 + (confirmLines.length + 4 + textLines.length) * lineHeight, 0);
				if (rewardItem > 0)
					graphics.drawString(itemNames[rewardItem - 1], x + 4,
							lineSpacing + 2 + (confirmLines.length + 5 + textLines.length) * lineHeight, 0);
				// Holding up or down scrolls the quest text 5 px per frame through lineSpacing.
				if (keyRight)
					lineSpacing -= 5;
				else if (backRequested)
					lineSpacing += 5;
			} else if (menuScroll == 1) {
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			break;
		}

		case 22:
		case 24:
		case 25:
		case 26:
		case 28:
		case 68:
			if (gameState3 == 22 || gameState3 == 26 || gameState3 == 68 || gameState3 == 28 || gameState3 == 24
					|| gameState3 == 25) {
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
					// The item source depends on the state, with the saved lastKey used otherwise.
					// 22 uses the item table page, 24 bonusItemsA, 25 bonusItemsB. For result
					// states 26, 28 and 68, lastKey decides. Example: state 24 with lastKey 22
					// reads bonusItemsA.
					if (gameState3 != 22 && lastKey != 22 || gameState3 == 24 || gameState3 == 25) {
						if (gameState3 != 24 && lastKey != 24 || gameState3 == 22 || gameState3 == 25) {
							if ((gameState3 == 25 || lastKey == 25) && gameState3 != 22 && gameState3 != 24) {
								item = bonusItemsB[row];
								caption = "\u5347\u7ea7\u7269\u54c1";
								if (item == 34)
									caption = "\u56de\u57ce";
							}
						} else {
							item = bonusItemsA[row];
							caption = buyLabels[1];
						}
					} else {
						// altItemSet picks table 0, otherwise table 1. moves*3 + row picks the
						// entry: moves 1, row 2 reads index 5.
						item = itemTable[altItemSet ? 0 : 1][moves * 3 + row];
						caption = buyLabels[0];
					}
					// The image is indexed by item id and the names and stats by id - 1, so every
					// id here must be 1 or more.
					graphics.drawImage(itemImages[item], boxX + 8, boxY + row * boxH + 11, 0);
					graphics.setColor(0xffffff);
					graphics.drawString(itemNames[item - 1].substring(0, 2), x + 35, boxY + 2 + row * (boxH + 1), 0);
					// Apart from the bonusItemsB list, rows show stat 3 after the caption and the
					// required level from stat 2. The level is red when the player is below it.
					if (gameState3 != 25 && lastKey != 25) {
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
				if (gameState3 != 26 && gameState3 != 68 && gameState3 != 28) {
					if (gameState3 == 22) {
						drawPanel(graphics, x + 10, y + boxY + 2 * boxH - 2 + lineHeight, 4 * charWidth,
								lineHeight + 8, false);
						graphics.setColor(0xffffff);
						graphics.drawString(moves == 0 ? "\u4e0b\u4e00\u9875" : "\u4e0a\u4e00\u9875", x + 10 + 4,
								y + boxY + 2 * boxH + 2 + lineHeight, 0);
					}
				} else {
					drawPanel(graphics, screenWidth - messageWidth - 8 >> 1, screenHeight - 13 - messageX,
							messageWidth + 5, messageX + 6, false);
					graphics.setColor(0xffffff);
					String s2 = "\u91d1\u94b1\u4e0d\u8db3";
					if (gameState3 == 28)
						s2 = "\u80cc\u5305\u5df2\u6ee1";
					else if (gameState3 == 68)
						s2 = "\u8d2d\u4e70\u6210\u529f";
					graphics.drawString(s2, screenWidth >> 1, screenHeight - 10 - messageX + 2, 17);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// The pointer moves one box height per cellCol.
				graphics.drawImage(pointerIcon, x + charWidth, y + cellCol * boxH + lineHeight + menuCursor / 3 % 3,
						0);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			break;

		case 42:
			drawBackgroundAnim(graphics, 0, 2);
			break;

		case 43:
			drawBackgroundAnim(graphics, 1, 2);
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
			for (int i1 = 0; i1 < textLines.length; i1++)
				graphics.drawString(textLines[i1], screenWidth >> 1, textY + i1 * lineHeight, 17);
			if (keyRight)
				textY -= 3;
			else if (backRequested)
				textY += 3;
			if (noIcon == null)
				noIcon = loadImage("/no.png");
			if (yesIcon == null)
				yesIcon = loadImage("/yes.png");
			// Yes and no trade corners with keyMapMode.
			if (keyMapMode == 1) {
				graphics.drawImage(noIcon, 0, screenHeight, 36);
				graphics.drawImage(yesIcon, screenWidth, screenHeight, 40);
			} else {
				graphics.drawImage(yesIcon, 0, screenHeight, 36);
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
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
			int i2 = 50;
			int i3 = 5;
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
			drawOutlinedText(graphics, "\u9009\u62e9\u5b58\u6863", screenWidth - 4 * charWidth >> 1, 3, 0, 0xffffff);
			// Three save slots, 50 px tall with 5 px gaps. menuScroll outlines the chosen one.
			for (int i4 = 0; i4 < 3; i4++) {
				drawPanel(graphics, x, y + (i2 + i3) * i4, screenWidth - 2 * x, i2, false);
				if (i4 == menuScroll) {
					graphics.setColor(16711816);
					graphics.drawRect(x, y + (i2 + i3) * i4, screenWidth - 2 * x, i2);
				}
				// A skillFlags value of 0 marks an empty slot. Slots after the first get an extra
				// suffix.
				if (skillFlags[i4] == 0) {
					graphics.setColor(1048575);
					graphics.drawString("\u5b58\u6863" + (1 + i4) + (i4 > 0 ? "(\u672a\u5f00\u542f)" : ""),
							screenWidth >> 1, y + 4 + (i2 + i3) * i4, 17);
				} else {
					graphics.setColor(1048575);
					graphics.drawString("\u5c0f\u9752  \u7b49\u7ea7" + skillDamage[i4], screenWidth >> 1,
							y + 4 + (i2 + i3) * i4, 17);
					graphics.drawString("" + skillLevels[i4] + "/" + skillExp[i4] + "/" + skillCost[i4]
							+ skillNames[i4], screenWidth >> 1, y + 4 + lineHeight + (i2 + i3) * i4, 17);
				}
			}
			if (gameState3 == 48) {
				drawPanel(graphics, 0, screenHeight - 80, screenWidth, 80, false);
				graphics.setColor(0xffffff);
				for (int j4 = 0; j4 < textLines.length; j4++)
					graphics.drawString(textLines[j4], 3, screenHeight - 80 + 3 + j4 * lineHeight, 0);
				graphics.drawImage(keyMapMode == 1 ? noIcon : yesIcon, 0, screenHeight, 36);
				graphics.drawImage(keyMapMode == 1 ? yesIcon : noIcon, screenWidth, screenHeight, 40);
			} else if (gameState3 == 64) {
				drawPanel(graphics, 0, screenHeight - 60, screenWidth, 60, false);
				graphics.setColor(0xffffff);
				graphics.drawString("\u662f\u5426\u8986\u76d6\u6b64\u5b58\u6863\uff1f", screenWidth >> 1,
						screenHeight - 60 + 13, 17);
				graphics.drawImage(keyMapMode == 1 ? noIcon : yesIcon, 0, screenHeight, 36);
				graphics.drawImage(keyMapMode == 1 ? yesIcon : noIcon, screenWidth, screenHeight, 40);
			} else if (gameState3 == 96 || gameState3 == 89) {
				drawPanel(graphics, 0, screenHeight - 60, screenWidth, 60, false);
				String s7ss = "\u4fdd\u5b58\u4e2d...";
				if (gameState3 == 96)
					s7ss = "\u4fdd\u5b58\u6210\u529f\uff01";
				graphics.setColor(0xffffff);
				graphics.drawString(s7ss, screenWidth >> 1, screenHeight - 60 + 13, 17);
			}
			break;
		}

		case 51:
			drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
			graphics.setColor(0xffffff);
			graphics.drawString("\u8d2d\u4e70\u6210\u529f\uff01", screenWidth >> 1, screenHeight / 2, 17);
			graphics.drawString("\u5df2\u81ea\u52a8\u4fdd\u5b58\u6e38\u620f\uff01", screenWidth >> 1,
					screenHeight / 2 + lineHeight + 2, 17);
			break;

		case 52:
			drawPanel(graphics, 0, screenHeight - 80, screenWidth, 80, false);
			graphics.setColor(0xffffff);
			for (int k2 = 0; k2 < textLines.length; k2++)
				graphics.drawString(textLines[k2], 3, screenHeight - 80 + 3 + k2 * lineHeight, 0);
			graphics.drawImage(keyMapMode == 1 ? noIcon : yesIcon, 0, screenHeight, 36);
			graphics.drawImage(keyMapMode == 1 ? yesIcon : noIcon, screenWidth, screenHeight, 40);
			break;

		case 55:
		case 98:
			drawPanel(graphics, 0, lineSpacing, screenWidth - 1, screenHeight - lineSpacing - 1, true);
			if (gameState3 == 55) {
				// With skillPoints above 0, one line is shown and the pointer sits 4 chars in.
				// Otherwise two lines are shown and the pointer sits 6 chars in.
				if (player.skillPoints > 0) {
					drawOutlinedText(graphics, textLines[0], 13, lineSpacing + 12, 0, colors[2]);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(pointerIcon, 4 * charWidth + 13,
							lineSpacing + 12 + menuScroll * lineHeight + menuCursor / 3 % 3, 0);
				} else {
					drawOutlinedText(graphics, textLines[0], 13, lineSpacing + 2, 0, colors[2]);
					if (textLines.length > 1)
						drawOutlinedText(graphics, textLines[1], 13, lineSpacing + 2 + lineHeight, 0, 13688285);
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(pointerIcon, 6 * charWidth + 13,
							lineSpacing + 2 + menuScroll * lineHeight + menuCursor / 3 % 3, 0);
				}
			} else
				drawOutlinedText(graphics, textLines[0], (screenWidth - textLines[0].length() * charWidth) / 2,
						lineSpacing + 12, 0, 14211288);
			break;

		case 65:
		case 66: {
			int rX = 0;
			int rY = 0;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, rX, rY, screenWidth - 2 * rX, screenHeight - 2 * rY, true);
			graphics.drawImage(gameState3 == 66 ? coinIcon : cancelIcon, screenWidth >> 1, rY + 8, 17);
			drawAnimatedIcon(graphics, screenWidth - 80, 8, 0, 1);
			drawAnimatedIcon(graphics, 70, 8, 0, 0);
			drawDigits(graphics, "" + depositAmount, numberFont, 110, 28);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			// Total is depositAmount * maxCount. Example: 3 * 500 = 1500, with a red warning when
			// gold is below it.
			if (player.gold < depositAmount * maxCount) {
				graphics.setColor(255, 0, 0);
				graphics.drawString("\u91d1\u94b1\u4e0d\u8db3", screenWidth >> 1, 2 * rY + 28, 17);
			}
			graphics.setColor(0xffffff);
			graphics.drawString("\u9700\u8981\u82b1\u8d39" + depositAmount * maxCount, screenWidth >> 1,
					2 * rY + 28 + lineHeight, 17);
			graphics.drawString("\u6301\u6709\u91d1\u94b1" + player.gold, screenWidth >> 1,
					2 * rY + 28 + 2 * lineHeight, 17);
			// The owned count comes from bankDeposits[0] when altItemSet is set, else from [1].
			graphics.drawString("\u62e5\u6709\u6570\u91cf" + bankDeposits[altItemSet ? 0 : 1], screenWidth >> 1,
					2 * rY + 28 + 3 * lineHeight, 17);
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			break;
		}

		case 77: {
			int x = 10;
			int y = 35;
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawPanel(graphics, x, y, screenWidth - 2 * x, screenHeight - 2 * y, true);
			graphics.setColor(0xffffff);
			for (int i3 = 0; i3 < textLines.length; i3++)
				graphics.drawString(textLines[i3], screenWidth >> 1, y + 10 + i3 * lineHeight, 17);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(pointerIcon, screenWidth - x - 40,
					y + menuScroll * lineHeight + lineHeight + menuCursor / 3 % 3, 0);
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
			for (int i3 = 0; i3 < textLines.length; i3++)
				graphics.drawString(textLines[i3], x + 4, y + 2 + i3 * lineHeight, 0);
			if (gameState3 == 92) {
				String s = "\u786e\u5b9a";
				drawPanel(graphics, x, y + screenHeight - 2 * y - lineHeight - 10, 3 * charWidth, lineHeight + 10,
						false);
				graphics.setColor(0xffffff);
				graphics.drawString(s, 6, screenHeight - lineHeight - 6, 0);
			} else if (gameState3 == 93 || gameState3 == 94 || gameState3 == 95) {
				String s = "\u5347\u7ea7\u836f\u6c34\u6210\u529f";
				// messageWidth is resized to the message's char count (7 or 5). Other screens read
				// the same field for their boxes.
				messageWidth = 7 * charWidth;
				if (gameState3 == 94) {
					s = "\u91d1\u94b1\u4e0d\u8db3";
					messageWidth = 5 * charWidth;
				} else if (gameState3 == 95) {
					s = "\u7b49\u7ea7\u4e0d\u591f";
					messageWidth = 5 * charWidth;
				}
				drawPanel(graphics, screenWidth - messageWidth - 10 >> 1, screenHeight - 10 - lineHeight,
						messageWidth + 7, lineHeight + 4, false);
				graphics.setColor(0xffffff);
				graphics.drawString(s, screenWidth >> 1, screenHeight - 10 - lineHeight + 2, 17);
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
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
			graphics.drawImage(overlayImage, screenWidth >> 1, screenHeight - overlayImage.getHeight() >> 1, 17);
			graphics.setColor(0xffffff);
			graphics.drawString("\u9700\u8981\u5f00\u542f\u58f0\u97f3\uff1f", screenWidth >> 1,
					(screenHeight - overlayImage.getHeight() >> 1) + overlayImage.getHeight() + 10, 17);
			graphics.drawImage(yesIcon, 0, screenHeight, 36);
			graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			break;

		case 103:
			if (overlayImage == null)
				overlayImage = loadImage("/sound.png");
			if (closeImage == null)
				closeImage = loadImage("/close.png");
			if (yesIcon == null)
				yesIcon = loadImage("/yes.png");
			if (noIcon == null)
				noIcon = loadImage("/no.png");
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			// Both images are placed using overlayImage's height, so the two should be the same
			// height.
			if (musicEnabled == 1)
				graphics.drawImage(overlayImage, screenWidth >> 1, screenHeight - overlayImage.getHeight() >> 1, 17);
			else
				graphics.drawImage(closeImage, screenWidth >> 1, screenHeight - overlayImage.getHeight() >> 1, 17);
			graphics.drawImage(yesIcon, 0, screenHeight, 36);
			graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			break;

		case 104: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			int i11;
			if (gameState3 == 104) {
				graphics.drawImage(animFrames[0], 0, 0, 0);
				i11 = animFrames[0].getHeight();
			} else {
				i11 = 0;
			}
			// Scrolls 1 px per frame until every line plus one more line height has passed. Then
			// renderState 2 starts the closing wipe.
			if (scrollOffset / lineHeight < textLines.length + 1) {
				scrollOffset++;
			} else {
				renderState = 2;
			}
			for (int i2 = 0; i2 < textLines.length; i2++) {
				// Only lines below the top image and above the last line's band are drawn.
				if (i2 * lineHeight - scrollOffset > 0 && i11 + i2 * lineHeight - scrollOffset < screenHeight - lineHeight) {
					if (i11 + i2 * lineHeight - scrollOffset < i11 + lineHeight) {
						// Lines within one lineHeight below the image darken as they near it.
						// Example: lineHeight 16, 8 px below gives |8 - 16| * 240/16 = 120, so
						// grey 120.
						int i3 = Math.abs(i11 + i2 * lineHeight - scrollOffset - i11 - lineHeight) % (lineHeight + 1)
								* 240 / lineHeight;
						graphics.setColor(240 - i3, 240 - i3, 240 - i3);
					} else if (i11 + i2 * lineHeight - scrollOffset < screenHeight - lineHeight
							&& i11 + i2 * lineHeight - scrollOffset > screenHeight - lineHeight - lineHeight) {
						// Lines in the band above the bottom edge brighten as they rise. Example:
						// 4 px above the band's bottom gives grey 60.
						int i3 = Math.abs(i11 + i2 * lineHeight - scrollOffset - screenHeight + lineHeight) % lineHeight
								* 240 / lineHeight;
						graphics.setColor(i3, i3, i3);
					} else
						graphics.setColor(240, 240, 240);
					graphics.drawString(textLines[i2], screenWidth >> 1, i11 + i2 * lineHeight - scrollOffset, 17);
				}
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			// State 0 ends the frame here while animateWipe(..., true) returns true. After that
			// the state becomes 1.
			if (renderState == 0 && animateWipe(graphics, true))
				break;
			if (renderState == 0) {
				renderState = 1;
			}
			// In state 2, once animateWipe(..., false) returns false, the scroll resets, the
			// images are released and showTitle runs.
			if (renderState == 2 && !animateWipe(graphics, false)) {
				renderState = 0;
				scrollOffset = 0;
				animFrames = null;
				showTitle();
			}
			if (keyMapMode == 1)
				graphics.drawImage(noIcon, 0, screenHeight, 36);
			else
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
			break;
		}

		default:
			break;
		}
		painted = 1;
	}
}
