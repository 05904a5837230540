import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	public String label;
	private byte columnCount;
	public final byte[] buffer;
	public byte[] tileFlags;

	public byte[] cellMarks;
	public byte[] colorBuffer;
	public boolean bankOpened;
	public final byte keyUp2;
	public final byte keyDown;
	public final byte difficulty2;
	public final byte actorCount2;
	public final byte rowMax;
	public byte[] saveData;
	public Image bannerImage;
	private String message;
	private final byte maxSlots;
	public static Image backgroundImage3;
	private Image[] itemImages;
	public String footerText;
	public final String[] buyLabels;

	public static final String[] categoryNames = { "\u6b66\u5668\u4e13\u7528", "\u9632\u5177\u4e13\u7528", "\u901a\u7528" };
	public static final String[] attributeNames = { "", "\u5e78\u8fd0\u73875%", "\u6389\u5b9d\u73873%", "\u5438\u8840\u73873%", "\u66b4\u51fb\u73874%", "\u751f\u547d+100", "\u7cbe\u6c14+100", "\u56de\u57ce" };
	public static byte sessionFlag;
	public final byte barMax;
	public boolean hasPendingAction;
	public final Font font;
	public static int screenWidth;
	public static int screenHeight;
	public static Actor player;
	public int animStep;
	public String[] textLines;
	private byte moveFlag;
	public byte[] equipSlots;
	public static byte[] bagItemIds;	
	public static byte[] bagAmounts;
	public static byte[] bagExtras;
	public byte[] itemLevelsA;
	public byte[] counts;
	public byte[] altExtras; 
	public byte[] altStacks;
	public byte[] altSlotExtras;
	public byte[] eventCounts;
	/**
	 * Tier picks the item ids, their "/<id>.png" images and the grid width; category then fills
	 * cellMarks and colorBuffer per slot. A tier outside 0 to 4 or a category outside 0 to 2
	 * leaves the previous arrays in place.
	 */
	private void setupSlotData(int category, int tier ) {
		switch (tier) {
		case 0: {
			// Tier 0 holds ids 1 to 10 in two columns; moves is the slot count in every tier.
			tileFlags = new byte[5*2];
			itemImages = new Image[tileFlags.length];
			for (int i = 0; i < tileFlags.length; i++) {
				tileFlags[i] = (byte) (1 + i);
				itemImages[i] = GameCanvas.loadImage( "/" + String.valueOf(tileFlags[i]) + ".png");
			}
			columnCount = 2;
			moves = tileFlags.length;
		}
			break;
		case 1: {
			tileFlags = new byte[5*1];
			itemImages = new Image[tileFlags.length];
			for (int i = 0; i < tileFlags.length; i++) {
				tileFlags[i] = (byte) (21 + i);
				itemImages[i] = GameCanvas.loadImage( "/" + String.valueOf(tileFlags[i]) + ".png");
			}
			columnCount = 2;
			moves = tileFlags.length;
		}
			break;
		case 2: {
			tileFlags = new byte[3];
			itemImages = new Image[tileFlags.length];
			for (int i = 0; i < tileFlags.length; i++) {
				tileFlags[i] = (byte) (11 + i);
				itemImages[i] = GameCanvas.loadImage( "/" + String.valueOf(tileFlags[i]) + ".png");
			}
			columnCount = 4;
			moves = tileFlags.length;
		}
			break;
		case 3: {
			tileFlags = new byte[3];
			itemImages = new Image[tileFlags.length];
			for (int i = 0; i < tileFlags.length; i++) {
				tileFlags[i] = (byte) (14 + i);
				itemImages[i] = GameCanvas.loadImage( "/" + String.valueOf(tileFlags[i]) + ".png");
			}
			columnCount = 4;
			moves = tileFlags.length;
		}
			break;
		case 4: {
			tileFlags = new byte[4*1];
			itemImages = new Image[tileFlags.length];
			for (int i = 0; i < tileFlags.length; i++) {
				tileFlags[i] = (byte) (17 + i);
				itemImages[i] = GameCanvas.loadImage( "/" + String.valueOf(tileFlags[i]) + ".png");
			}
			columnCount = 3;
			moves = tileFlags.length;
		}
			break;
		}
		// cellMarks holds one attribute code per slot and colorBuffer one upgrade level;
		// showTooltip reads them when sessionFlag is 113, so they must match tileFlags in length.
		switch (category) {
		case 0: {
			switch (tier) {
			case 0: {
				cellMarks = new byte[5*2];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 14;
				}
				colorBuffer = new byte[5*2];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 4;
				}
			}
				break;
			case 1: {
				cellMarks = new byte[5*1];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 30;
				}
				colorBuffer = new byte[5*1];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 4;
				}
			}
				break;
			case 2: {
				cellMarks = new byte[3];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 15;
				}
				colorBuffer = new byte[3];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 4;
				}
			}
				break;
			case 3: {
				cellMarks = new byte[3];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 16;
				}
				colorBuffer = new byte[3];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 4;
				}
			}
				break;
			case 4: {
				cellMarks = new byte[4*1];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 16;
				}
				colorBuffer = new byte[4*1];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 4;
				}
			}
				break;
			}
		}
			break;
		case 1: {
			switch (tier) {
			case 0: {
				cellMarks = new byte[5*2];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 20;
				}
				colorBuffer = new byte[5*2];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 5;
				}
			}
				break;
			case 1: {
				cellMarks = new byte[5*1];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 4;
				}
				colorBuffer = new byte[5*1];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 5;
				}
			}
				break;
			case 2: {
				cellMarks = new byte[3];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 21;
				}
				colorBuffer = new byte[3];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 5;
				}
			}
				break;
			case 3: {
				cellMarks = new byte[3];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 22;
				}
				colorBuffer = new byte[3];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 5;
				}
			}
				break;
			case 4: {
				cellMarks = new byte[4*1];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 23;
				}
				colorBuffer = new byte[4*1];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 5;
				}
			}
				break;
			}
		}
			break;
		case 2: {
			switch (tier) {
			case 0: {
				cellMarks = new byte[5*2];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 24;
				}
				colorBuffer = new byte[5*2];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 8;
				}
			}
				break;
			case 1: {
				cellMarks = new byte[5*1];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 39;
				}
				colorBuffer = new byte[5*1];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 8;
				}
			}
				break;
			case 2: {
				cellMarks = new byte[3];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 24;
				}
				colorBuffer = new byte[3];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 8;
				}
			}
				break;
			case 3: {
				cellMarks = new byte[3];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 24;
				}
				colorBuffer = new byte[3];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 8;
				}
			}
				break;
			case 4: {
				cellMarks = new byte[4*1];
				for (int i = 0; i < cellMarks.length; i++) {
					cellMarks[i] = (byte) 24;
				}
				colorBuffer = new byte[4*1];
				for (int i = 0; i < colorBuffer.length; i++) {
					colorBuffer[i] = (byte) 8;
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
	private boolean isSlotTypeA(byte id) {
		return (id == 10 || id == 14 || id == 15 || id == 16 || id == 20 || id == 21 || id == 23 || id == 24 || id == 25 || id == 29 || id == 30 || id == 31 || id == 35 || id == 36 || id == 38 || id == 39);
	}
	private boolean isSlotTypeB(byte slotId) {
		return (slotId == 11 || slotId == 14 || slotId == 17 || slotId == 18 || slotId == 20 || slotId == 21 || slotId == 22 || slotId == 24 || slotId == 26 || slotId == 29 || slotId == 32 || slotId == 33 || slotId == 35 || slotId == 36 || slotId == 37 || slotId == 39);
	}
	/**
	 * Codes whose tooltip lists attributeNames[3].
	 */
	private boolean isSlotTypeC(byte slotId) {
		return (slotId == 12 || slotId == 16 || slotId == 18 || slotId == 19 || slotId == 21 || slotId == 22 || slotId == 23 || slotId == 24);
	}
	/**
	 * Codes whose tooltip lists attributeNames[4].
	 */
	private boolean isSlotTypeD(byte id) {
		return (id == 13 || id == 15 || id == 17 || id == 19 || id == 20 || id == 22 || id == 23 || id == 24);
	}
	/**
	 * Codes whose tooltip lists attributeNames[5]; moveSlotToBag takes 100 off maxMana for these.
	 */
	private boolean isSlotTypeE(byte id) {
		return (id == 27 || id == 31 || id == 33 || id == 34 || id == 36 || id == 37 || id == 38 || id == 39);
	}
	/**
	 * Codes whose tooltip lists attributeNames[6]; moveSlotToBag takes 100 off maxStamina for
	 * these.
	 */
	private boolean isSlotTypeF(byte id) {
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
		if (sessionFlag == 17) {
			ids = cellCol < 5 ? itemLevelsA : bagAmounts;
			if (sessionFlag == 81) {
				ids = cellCol < 5 ? altStacks : bagAmounts;
			}
		} else if (sessionFlag == 81) {
			ids = cellCol < 2 ? altStacks : bagAmounts;
		} else if (sessionFlag == 69) {
			ids = eventCounts;
		} else if (sessionFlag == 57 || sessionFlag == 67 || sessionFlag == 19) {
			ids = bagAmounts;
		} else if (sessionFlag == 113) {
			ids = cellMarks;
		}
		// number of bonus attributes the code carries
		moveFlag = 0;
		// Codes 10 to 13 and 25 to 28 carry one attribute, 14 to 19 and 29 to 34 two, 20 to 23 and
		// 35 to 38 three, 24 and 39 four; any other code adds no attribute lines.
		if (ids[index] > 9 && ids[index] < 14 || ids[index] > 24 && ids[index] < 29) {
			moveFlag = 1;
		} else if (ids[index] > 13 && ids[index] < 20 || ids[index] > 28 && ids[index] < 35) {
			moveFlag = 2;
		} else if (ids[index] > 19 && ids[index] < 24 || ids[index] > 34 && ids[index] < 39) {
			moveFlag = 3;
		} else if (ids[index] == 24 || ids[index] == 39) {
			moveFlag = 4;
		}
		String buff1 = null;
		String buff2 = null;
		String buff3 = null;
		String effect = null;
		switch (moveFlag) {
		case 1: {
			switch (ids[index]) {
			case 10: {
				buff1 = GameCanvas.attributeNames[1];
			}
				break;
			case 25: {
				buff1 = GameCanvas.attributeNames[1];
			}
				break;
			case 11: {
				buff1 = GameCanvas.attributeNames[2];
			}
				break;
			case 26: {
				buff1 = GameCanvas.attributeNames[2];
			}
				break;
			case 12: {
				buff1 = GameCanvas.attributeNames[3];
			}
				break;
			case 13: {
				buff1 = GameCanvas.attributeNames[4];
			}
				break;
			case 27: {
				buff1 = GameCanvas.attributeNames[5];
			}
				break;
			case 28: {
				buff1 = GameCanvas.attributeNames[6];
			}
				break;
			}
		}
			break;
		case 2: {
			switch (ids[index]) {
			case 14: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[2];
			}
				break;
			case 15: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[4];
			}
				break;
			case 16: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[3];
			}
				break;
			case 17: {
				buff1 = GameCanvas.attributeNames[2];
				buff2 = GameCanvas.attributeNames[4];
			}
				break;
			case 18: {
				buff1 = GameCanvas.attributeNames[2];
				buff2 = GameCanvas.attributeNames[3];
			}
				break;
			case 19: {
				buff1 = GameCanvas.attributeNames[3];
				buff2 = GameCanvas.attributeNames[4];
			}
				break;
			case 29: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[2];
			}
				break;
			case 30: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[6];
			}
				break;
			case 31: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[5];
			}
				break;
			case 32: {
				buff1 = GameCanvas.attributeNames[2];
				buff2 = GameCanvas.attributeNames[6];
			}
				break;
			case 33: {
				buff1 = GameCanvas.attributeNames[2];
				buff2 = GameCanvas.attributeNames[5];
			}
				break;
			case 34: {
				buff1 = GameCanvas.attributeNames[5];
				buff2 = GameCanvas.attributeNames[6];
			}
				break;
			}
		}
			break;
		case 3: {
			switch (ids[index]) {
			case 20: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[2];
				buff3 = GameCanvas.attributeNames[4];
			}
				break;
			case 21: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[2];
				buff3 = GameCanvas.attributeNames[3];
			}
				break;
			case 22: {
				buff1 = GameCanvas.attributeNames[2];
				buff2 = GameCanvas.attributeNames[3];
				buff3 = GameCanvas.attributeNames[4];
			}
				break;
			case 23: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[3];
				buff3 = GameCanvas.attributeNames[4];
			}
				break;
			case 35: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[2];
				buff3 = GameCanvas.attributeNames[6];
			}
				break;
			case 36: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[2];
				buff3 = GameCanvas.attributeNames[5];
			}
				break;
			case 37: {
				buff1 = GameCanvas.attributeNames[2];
				buff2 = GameCanvas.attributeNames[5];
				buff3 = GameCanvas.attributeNames[6];
			}
				break;
			case 38: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[5];
				buff3 = GameCanvas.attributeNames[6];
			}
				break;
			}
		}
			break;
		case 4: {
			switch (ids[index]) {
			case 24: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[2];
				buff3 = GameCanvas.attributeNames[3];
				effect = GameCanvas.attributeNames[4];
			}
				break;
			case 39: {
				buff1 = GameCanvas.attributeNames[1];
				buff2 = GameCanvas.attributeNames[2];
				buff3 = GameCanvas.attributeNames[5];
				effect = GameCanvas.attributeNames[6];
			}
				break;
			}
		}
			break;
		}
		// pick the array holding the upgrade levels for the current screen
		if (sessionFlag == 17) {
			ids = cellCol < 5 ? counts : bagExtras;
			if (sessionFlag == 81) {
				ids = cellCol < 5 ? altSlotExtras : bagExtras;
			}
		} else if (sessionFlag == 81) {
			ids = cellCol < 2 ? altSlotExtras : bagExtras;
		} else if (sessionFlag == 69) {
			ids = altExtras;
		} else if (sessionFlag == 57 || sessionFlag == 67 || sessionFlag == 19) {
			ids = bagExtras;
		} else if (sessionFlag == 113) {
			ids = colorBuffer;
		}
		// Ids are one-based; itemNames and statTable are zero-based.
		--id;
		// Zero-based ids below 25 are upgradable gear; the rest index itemDescriptions from 0.
		if (id < 25) {
			byte skip = statTable[id][0];
			// Ids 10 to 19 always show buyLabels[0] instead of the label chosen by statTable.
			if (id >= 10 && id <= 19) {
				skip = 0;
			}
			// Level is shown one-based; the bonus is level*2 up to level 5, then level*(level-3),
			// e.g. 3 gives +6, 6 gives +18, 7 gives +28. The price is statTable[id][6]*100 plus
			// animStep*2000 when sessionFlag is 113, else *50; e.g. 3 with animStep 2 gives 4300.
			textLines = GameCanvas.wrapText(GameCanvas.itemNames[id] + "\n" + this.buyLabels[2] + "   " + (ids[index] + 1) + "\n" + this.buyLabels[skip] + "   " + GameCanvas.statTable[id][3] + (ids[index] > 0 ? "+" + (ids[index] < 6 ? ids[index] * 2 : ids[index] * (2 + ids[index] - 5)) : "") + "\n" + (buff1 == null ? "" : buff1 + "\n") + (buff2 == null ? "" : buff2 + "\n") + (buff3 == null ? "" : buff3 + "\n") + (effect == null ? "" : effect + "\n") + this.buyLabels[3] + "   " + GameCanvas.statTable[id][2] + "\n" + this.buyLabels[4] + "   " + (GameCanvas.statTable[id][6] * (sessionFlag == 113 ? 100 : 50) + (sessionFlag == 113 ? animStep * 2000 : 0)), 150, this.font, '\n');
		} else {
			moveFlag = 1;
			// statTable[id][2] must be 0, 1 or 2 to index categoryNames.
			textLines = GameCanvas.wrapText(GameCanvas.itemNames[id] + "\n" + "(" + GameCanvas.categoryNames[statTable[id][2]] + ")" + "\n" + GameCanvas.itemDescriptions[id - 25] + "\n" + this.buyLabels[4] + "   " + (GameCanvas.statTable[id][6] * (sessionFlag == 87 ? 100 : 50)), 150, this.font, '\n');
		}
	}
	public int moves;
	public int cellCol;
	public int scrollOffset2;
	public int animationStep;
	public int loopIndex;

	/**
	 * Empty means id <= 0. Each empty index shifts every later non-empty entry one step left,
	 * moving id, amount and extra together so the three arrays stay aligned.
	 */
	private void compactBag() {
		int i = 0;
		while (i < bagItemIds.length) {
			if (bagItemIds[i] <= 0) {
				int j = i;
				while (j < bagItemIds.length - 1) { 
					if (bagItemIds[j + 1] > 0) {  
						bagItemIds[j] = bagItemIds[j + 1];
						bagAmounts[j] = bagAmounts[j + 1];
						bagExtras[j] = bagExtras[j + 1];
						bagItemIds[j + 1] = 0;
						bagAmounts[j + 1] = 0;
						bagExtras[j + 1] = 0;
					}
					j++;
				}
			}
			i++;
		}
		copyStoreToStaging(scrollOffset2);
	}
	/**
	 * Returns false and changes nothing when no bag entry has id 0; otherwise moves the slot into
	 * the first such entry and undoes its stat bonuses.
	 */
	private boolean moveSlotToBag(int slot) {
		boolean myB = false;
		int i = 0;
		while (i < bagItemIds.length) {
			if (bagItemIds[i] == 0) {
				bagItemIds[i] = equipSlots[slot];
				bagAmounts[i] = itemLevelsA[slot];
				// Copy all three values before the slot is zeroed below, or the bonuses removed
				// next would read zero.
				bagExtras[i] = counts[slot];
				myB = true;
				break;
			}
			i++;
		}
		if (myB) {
			adjustScore(equipSlots[slot] - 1, -1);
			// remove the upgrade bonus; slot 0 is the weapon, the others are armour
			if (counts[slot] > 0) {
				if (slot == 0) {
					// Same level formula as the tooltip, so the amount removed matches the amount
					// shown.
					player.attackBonus -= counts[slot] < 6 ? counts[slot] * 2 : counts[slot] * (2 + counts[slot] - 5);
				} else {
					player.defenseBonus -= counts[slot] < 6 ? counts[slot] * 2 : counts[slot] * (2 + counts[slot] - 5);
				}
			}
			if (isSlotTypeE(itemLevelsA[slot])) {
				player.maxMana -= 100;
				// Clamp so current values never exceed the lowered maximum.
				if (player.mana > player.maxMana) {
					player.mana = player.maxMana;
				}
			}
			if (isSlotTypeF(itemLevelsA[slot])) {
				player.maxStamina -= 100;
				if (player.stamina > player.maxStamina) {
					player.stamina = player.maxStamina;
				}
			}
			equipSlots[slot] = 0;
			itemLevelsA[slot] = 0;
			counts[slot] = 0;
			copyStoreToStaging(scrollOffset2);
			return true;
		}
		return false;
	}

	/**
	 * Draws one frame of a wipe and advances animationStep; keep calling until it returns false,
	 * which happens after 15 frames and resets the step to 0.
	 */
	public boolean animateWipe( Graphics g, boolean back) {
		g.setColor(0);
		loopIndex = 0;
		while (loopIndex < 15 - 1) {
			// 14 strips 20 pixels apart shift right 20 pixels per frame; at step 0 the first
			// starts at x = -160. Widths grow 0 to 26 when going back and shrink from 18 when not;
			// fillRect draws nothing for a width of zero or less.
			g.fillRect((animationStep + loopIndex) * 20 - 160, 0, back ?(loopIndex * 2) : (18 - loopIndex * 2), GameCanvas.screenHeight);
			++loopIndex;
		}
		// Solid block behind the strips: when going back it covers everything right of the last
		// strip, otherwise it grows from the left by 20 pixels per frame.
		g.fillRect( back ? (animationStep + 14) * 20 - 160: -160, 0,  back ? (GameCanvas.screenWidth + 50): (animationStep * 20), GameCanvas.screenHeight);
		++animationStep;
		if (animationStep > 15 - 1) {
			animationStep = 0;
			if (!back) {
				// The forward wipe ends on a fully black screen.
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
			return false;
		}
		return true;
	}
}
