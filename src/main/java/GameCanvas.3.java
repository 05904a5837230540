import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Game canvas: main game loop, sprite loading, drawing helpers, shop menus and settings persistence.
public class GameCanvas extends Canvas implements Runnable {

	public final byte difficulty;
	public String channelCode;
	public final byte[] skillIds;
	public byte[] colorBuffer;
	public int lastTab;
	public static boolean hasSavedGame;
	public boolean open2;
	public boolean extraSlotUnlocked;
	public boolean paused;
	private byte saveSlot;
	private static byte expTimes;
	private static byte expTimes2;
	public final byte keyUp;
	public final byte keyUp2;
	public final byte keyDown;
	private int[] actorIndex;
	private byte[] data;
	public Calendar calendar;
	private Image doorImage;
	public int activeActor;
	public int menuIndex2;
	private Image backBuffer;
	private final String title;
	public static int shakeTimer;
	private String lastCommand;
	private String message;
	private String message2;
	private String statusText;
	private final byte maxSlots;
	private final byte keySelect;
	public static byte gameState2;
	public static int activeIndex;
	private long startTime;
	private long elapsedTime;
	public static Image logoImage;
	private final byte[][] itemTable;
	private int depositAmount;
	private Image[] frameImages;
	private Image[] itemImages;
	private Image overlayImage;
	private Image yesIcon;
	private Image noIcon;
	private RecordStore recordStore;
	private RecordStore openRecordStore;
	public static int recordId = 0;
	public Graphics graphics;
	private static int frameTick;
	private static int actorTotal;
	public int cursorX;
	public int cursorY;
	public int cursorLayer;
	public static byte gameState3;
	public final byte menuKeyCode;
	public final byte softKeyCode;
	public boolean backRequested;
	public boolean keyRight;
	public boolean keyFire;
	public boolean downRequested;
	public boolean dirty;
	public final Font font;
	public int drawDelay;
	public static int screenWidth;
	public static int screenHeight;
	public Image splashImage;
	public static Actor player;
	public static int actorCount;
	public static int effectCount;
	public static Actor[] actors = new Actor[30];
	public static Effect[] effects = new Effect[10];
	public static int cameraX;
	public static int cameraY;
	public static int menuCursor;
	public int menuScroll;
	public String[] textLines;
	public int idleCounter;
	public boolean isStopped;
	public int painted;
	public boolean isRunning;
	public static Slot[] skills = new Slot[26];
	private boolean alertShown;
	public boolean finished;
	public byte animCount;
	public int[] animActorIndex;
	public int[] animDeltaY;
	public int[] animDeltaX;
	public int[] animStep2;
	private int animTick;

	/**
	 * Runs one frame per pass until isRunning is cleared; shutdown happens only after the loop
	 * exits.
	 */
	public void run() {
		while (isRunning) {
			long time = System.currentTimeMillis();
			// menuCursor doubles as the frame counter for the splash timing, the flash and
			// regeneration intervals and the state 89 delay.
			++menuCursor;
			processInput();
			stepScript();

			switch (gameState3) {
				case 1:
					if (menuCursor == 5) {
						// The first logo is loaded on frame 5 only, so it is not reloaded on later
						// frames.
						splashImage = loadImage("/net.png");
					} else if (animTick > 160) {
						gameState3 = 101;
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
						if (overlayImage == null) {
							overlayImage = loadImage("/sound.png");
						}
						if (yesIcon == null) {
							yesIcon = loadImage("/yes.png");
						}
						if (noIcon == null) {
							noIcon = loadImage("/no.png");
						}

						gameState3 = 102;
					}
					break;
				case 107:
					// Camera and cursor move by cursorLayer per frame toward zero. The pan ends
					// only when both offsets hit exactly zero, so they must be multiples of
					// cursorLayer, and cursorLayer must be nonzero.
					if (cursorX > 0) {
						cursorX -= cursorLayer;
						cameraX -= cursorLayer;
					}
					if (cursorX < 0) {
						cursorX += cursorLayer;
						cameraX += cursorLayer;
					}
					if (cursorY > 0) {
						cursorY -= cursorLayer;
						cameraY -= cursorLayer;
					}
					if (cursorY < 0) {
						cursorY += cursorLayer;
						cameraY += cursorLayer;
					}
					if (cursorX == 0 && cursorY == 0) {
						dirty = false;
						setStateTimer(3);
						gameState3 = 6;
					}
					break;
				case 6:
					handleEncounter();
					processRequests();
					if (gameState2 == 2 && activeIndex > 0) {
						spawnEffect(-1, player);
						gameState2 = 3;
					}

					for (int i = 0; i < actorCount; i++) {
						if (!actors[i].inactive) {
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
							updateEnemy(actors[i]);
							// Per-frame flags are cleared after this actor's interaction, patrol
							// and enemy update have read them.
							actors[i].hitThisFrame = false;
							actors[i].actedThisFrame = false;
							// Flashes on every other frame while damageTimer exceeds 20.
							if (actors[i].damageTimer > 20 && menuCursor % 2 == 0) {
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
					if (player.attackBoost == 1 && time - startTime > 60000) {
						player.attackBoost = 0;
						startTime = 0;
						player.attack -= 3;
					}
					if (player.defenseBoost == 1 && time - elapsedTime > 60000) {
						player.defenseBoost = 0;
						elapsedTime = 0L;
						player.defense -= 5;
					}
					// Regenerates 1 HP and 1 MP every 31 frames; at 20 frames per second that is
					// about every 1.5 seconds.
					if (menuCursor % 31 == 0) {
						gainHp(1);
						gainMp(1);
					}
					if (shakeTimer > 0) {
						shakeTimer--;
					}
					break;
				case 9:
					idleCounter++;
					break;
				case -26:
					// Moves the active actor by menuIndex2 per frame. cursorY drives directions 1
					// and 2, and cursorX drives directions 3 and 4. The remaining offset must be a
					// multiple of menuIndex2 to reach zero.
					if (cursorY < 0) {
						actors[activeActor].direction = 1;
						moveActor(actors[activeActor], menuIndex2);
						cursorY += menuIndex2;
					}
					if (cursorY > 0) {
						actors[activeActor].direction = 2;
						moveActor(actors[activeActor], menuIndex2);
						cursorY -= menuIndex2;
					}
					if (cursorX < 0) {
						actors[activeActor].direction = 3;
						moveActor(actors[activeActor], menuIndex2);
						cursorX += menuIndex2;
					}
					if (cursorX > 0) {
						actors[activeActor].direction = 4;
						moveActor(actors[activeActor], menuIndex2);
						cursorX -= menuIndex2;
					}
					if (cursorX == 0 && cursorY == 0) {
						dirty = false;
						actors[activeActor].arrived = true;
						finishActor(actors[activeActor]);
						setStateTimer(3);
						gameState3 = 6;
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
							handlePointer(1);
							cursorY += 3;
						} else {
							backRequested = false;
						}
					} else if (cursorY > 0) {
						if (player.action == 0) {
							player.setAction(3);
						} else if (player.direction != 2) {
							player.direction = 2;
							player.setAction(0);
						} else if (player.action == 3) {
							handlePointer(2);
							cursorY -= 3;
						} else {
							keyRight = false;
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
							handlePointer(3);
							cursorX += 3;
						} else {
							keyFire = false;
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
							handlePointer(4);
							cursorX -= 3;
						} else {
							downRequested = false;
						}
					} else {
						dirty = false;
						setStateTimer(3);
						updatePlayerDirection();
						gameState3 = 6;
					}
					break;
				case 89:
					// This state advances menuCursor twice per frame, so the save fires after
					// about 10 frames. alertShown keeps it from saving more than once.
					menuCursor++;
					if (menuCursor > 20 && !alertShown) {
						alertShown = true;
						updateTime();
						saveTime(lastTab);
						saveData(lastTab);
					}
					break;

				case -30:
					if (finished) {
						if (animCount == 0) {
							finished = false;
							dirty = false;
							setStateTimer(3);
							gameState3 = 6;
						} else {
							for (int i = 0; i < actorTotal; i++) {
								// Unlike state -26, animDeltaX here drives directions 1 and 2, and
								// animDeltaY drives 3 and 4.
								if (animDeltaX[i] < 0) {
									actors[animActorIndex[i]].direction = 1;
									moveActor(actors[animActorIndex[i]], animStep2[i]);
									animDeltaX[i] += animStep2[i];
								}
								if (animDeltaX[i] > 0) {
									actors[animActorIndex[i]].direction = 2;
									moveActor(actors[animActorIndex[i]], animStep2[i]);
									animDeltaX[i] -= animStep2[i];
								}
								if (animDeltaY[i] < 0) {
									actors[animActorIndex[i]].direction = 3;
									moveActor(actors[animActorIndex[i]], animStep2[i]);
									animDeltaY[i] += animStep2[i];
								}
								if (animDeltaY[i] > 0) {
									actors[animActorIndex[i]].direction = 4;
									moveActor(actors[animActorIndex[i]], animStep2[i]);
									animDeltaY[i] -= animStep2[i];
								}
								if (animDeltaY[i] == 0 && animDeltaX[i] == 0) {
									// An actor counts as arrived only when both deltas are zero
									// and its action is above 2.
									if (actors[animActorIndex[i]].action > 2) {
										actors[animActorIndex[i]].arrived = true;
										finishActor(actors[animActorIndex[i]]);
										animCount = (byte) (animCount - 1);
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
	private void loadSprites(byte[] wanted) {

		int[] allowed = new int[wanted.length];
		for (int i = 0; i < wanted.length; i++) {
			if (wanted[i] > 0) {
				allowed[i] = wanted[i];
			}
		}

		itemImages = new Image[wanted.length];
		for (int i = 0; i < wanted.length; i++) {
			if (allowed[i] > 0 && itemImages[allowed[i]] == null) {
				itemImages[allowed[i]] = loadImage(new StringBuffer().append("/").append(allowed[i]).append(".png").toString());
			}
		}
	}

	private void drawBackground(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);

		// Stamps backBuffer 30 times at random positions across the full screen clip.
		for (int i = 0; i < 30; i++) {
			graphics.drawImage(backBuffer, randomInt(screenWidth), randomInt(screenHeight), 0);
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
			for (byte i = 0; i < keys.length; i = (byte) (i + 1)) {
				if (keys[i].equals(name)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private void updateSkillCooldown() {
		// When skills[2] holds one of these ids, skills[0] is set to 59 for ids 61 and 62 and
		// decremented by 1 otherwise.
		if ((skills[2].id == 37) || (skills[2].id == 38) || (skills[2].id == 39) || (skills[2].id == 48) || (skills[2].id == 51) || (skills[2].id == 61) || (skills[2].id == 62) || (skills[2].id == 64)) {
			if ((skills[2].id == 61) || (skills[2].id == 62)) {
				skills[0].id = 59;
			} else {
				skills[0].id--;
			}
		}
	}

	// Builds the shop menu text for the given page and switches to its state.
	private void openMenu(int menuSelection) {
		// Each page wraps its own lines to screenWidth - 10 (page 6 uses the full width) and
		// switches to its own state. Pages 4 and 7 and above change nothing.
		switch (menuSelection) {
			case 0:
				player.target = null;
				menuScroll = 0;
				textLines = wrapText(new StringBuffer().append("兑换金币\n").append("装备服务\n").append("技能秘籍\n").append("宝石道具\n").append("合成装备\n").append("精品服务\n").append("多倍经验\n").append("多倍金钱").toString(), screenWidth - 10, font,
					'\n');
				gameState3 = 83;
				frameTick = screenWidth;
				menuCursor = 0;
				break;

			case 2:
				menuScroll = 0;
				textLines = wrapText(new StringBuffer().append("灵蛇破云剑\n").append("三昧真火\n").append("天灵千破\n").append("神妖状态\n").append("蛇神诀\n").toString(), screenWidth - 10, font, '\n');
				gameState3 = 123;
				frameTick = screenWidth;
				menuCursor = 0;
				break;
			case 3:
				menuScroll = 0;
				textLines = wrapText(new StringBuffer().append("购买宝石[金币购买]\n").append("购买药水[金币购买]\n").toString(), screenWidth - 10, font, '\n');
				gameState3 = 86;
				frameTick = screenWidth;
				menuCursor = 0;
				break;
			case 6:
				menuScroll = 0;
				textLines = wrapText(new StringBuffer().append("武器[金币购买]\n").append("防具[金币购买]\n").append("项链[金币购买]\n").append("戒指[金币购买]\n").append("腿部[金币购买]\n").toString(), screenWidth, font,
					'\n');
				gameState3 = 12;
				frameTick = screenWidth;
				menuCursor = 0;
				break;

			case 5:
				menuScroll = 0;
				textLines = wrapText(new StringBuffer().append("开启无忧存档\n").append("拥有三个存档\n").append("开启银行功能\n").toString(), screenWidth - 10, font, '\n');
				gameState3 = 84;
				frameTick = screenWidth;
				menuCursor = 0;
				break;
			case 1:
				menuScroll = 0;
				textLines = wrapText(new StringBuffer().append("高级装备[金币购买]\n").append("完美装备[金币购买]\n").append("顶级装备[金币购买]\n").toString(), screenWidth - 10, font, '\n');
				gameState3 = 10;
				frameTick = screenWidth;
				menuCursor = 0;
				break;
		}
	}

	private void saveSettings() {
		String Rmsname = "bnzn7610";

		try {

			// Deleting first normally leaves an empty store, so the addRecord branch runs.
			// setRecord is reached only if the delete failed and records remain.
			RecordStore.deleteRecordStore(Rmsname);
		} catch (RecordStoreException e) {
			System.out.println("delete RMS " + Rmsname + " failure");
		}
		try {
			ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
			DataOutputStream stream2 = new DataOutputStream(stream1);
			// Layout is 3 bytes followed by 4 booleans, 7 bytes in all. loadSettings reads them in
			// the same order.
			stream2.writeByte(saveSlot);
			stream2.writeByte(expTimes);
			log(new StringBuffer().append("write expTimes = ").append(expTimes).toString());
			stream2.writeByte(expTimes2);
			log(new StringBuffer().append("write expTimes = ").append(expTimes2).toString());
			stream2.writeBoolean(extraSlotUnlocked);
			stream2.writeBoolean(paused);
			stream2.writeBoolean(open2);
			stream2.writeBoolean(hasSavedGame);
			openRecordStore = RecordStore.openRecordStore(Rmsname, true);
			byte[] recordBytes = stream1.toByteArray();
			if (0 == openRecordStore.getNumRecords()) {
				recordId = openRecordStore.addRecord(recordBytes, 0, recordBytes.length);
			} else {
				openRecordStore.setRecord(recordId, recordBytes, 0, recordBytes.length);
			}
			openRecordStore.closeRecordStore();
			stream2.close();
			stream1.close();
		} catch (Exception saveException) {
			try {
				// openRecordStore may be null if opening failed; the inner catch absorbs that.
				openRecordStore.closeRecordStore();
			} catch (Exception closeException) {
			}
			System.out.println(new StringBuffer().append("DataSave() ").append(Rmsname).append("exception").toString());
		}
	}

	private void loadSettings() {
		String Rmsname = "bnzn7610";
		byte[] emptyRecord = new byte[4];
		for (int i = 0; i < 4; i++) {
			emptyRecord[i] = 0;
		}
		try {
			openRecordStore = RecordStore.openRecordStore(Rmsname, true);
			// Takes the newest record id as getNextRecordID() - 1, which assumes the settings
			// record was the last one added.
			recordId = openRecordStore.getNextRecordID();
			if (recordId > 0) {
				recordId--;
			}
			// An empty store gets a 4-byte placeholder record instead of being read.
			if (0 == openRecordStore.getNumRecords()) {
				recordId = openRecordStore.addRecord(emptyRecord, 0, emptyRecord.length);
			} else {
				byte[] recordBytes = openRecordStore.getRecord(recordId);
				ByteArrayInputStream stream1 = new ByteArrayInputStream(recordBytes);
				DataInputStream stream2 = new DataInputStream(stream1);
				saveSlot = stream2.readByte();
				expTimes = stream2.readByte();
				log(new StringBuffer().append("Load expTimes = ").append(expTimes).toString());
				expTimes2 = stream2.readByte();
				extraSlotUnlocked = stream2.readBoolean();
				paused = stream2.readBoolean();
				open2 = stream2.readBoolean();
				hasSavedGame = stream2.readBoolean();
				stream2.close();
				stream1.close();
			}
			openRecordStore.closeRecordStore();
		} catch (Exception loadException) {
			try {
				openRecordStore.closeRecordStore();
			} catch (Exception closeException) {
			}
			System.out.println(new StringBuffer().append("DataLoad() ").append(Rmsname).append(" exception").toString());
		}
	}
}
