import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas that also runs as a Runnable. processInput turns one pending key into a
 * change of gameState3, the current screen. Most screens read the key through translateKey, and a
 * few read raw codes.
 */
public class GameCanvas extends Canvas implements Runnable {
   public String title2;
   public final byte modeFlag;
   public String label;
   public String[] lines;
   public final byte[] giftItems;
   public byte[] tileFlags;
   public byte[] cellMarks;
   public byte[] colorBuffer;
   public int lastTab;
   public boolean bankOpened;
   public boolean extraSlotUnlocked;
   public boolean quickSaveUnlocked;
   private byte goldPackCount;
   private static byte expSaveSlot;
   private static byte goldLevel;
   public final byte presetCode;
   public final byte presetLevel;
   public final byte presetMode;
   public final byte presetKind;
   private boolean fromSaveMenu;
   private int[] counters;
   private byte[] flags;
   public Calendar calendar;
   public int[] itemSlots;
   public byte[] img;
   public String[] confirmLines;
   private StoryPlayer storyPlayer;
   public byte pageIndex;
   private final String gameTitle;
   public static int reviveProtection;
   private String statusText;
   private final byte screenType;
   private Image bufferImage;
   private Image iconImage;
   public static Image sharedImage;
   public byte potionLevel;
   private final byte[][] itemTable;
   private final byte[] bonusItemsA;
   private final byte[] bonusItemsB;
   public int costPerUnit;
   private Image potionImage;
   private int[] bankDeposits;
   private int[] bankSavings;
   private int cAmount;
   private Image selectorImage;
   public static boolean altItemSet;
   private Sprite[] sprites;
   private Image[] stageImages;
   public byte[] hotkeySlots;
   public byte[] extraData;
   private Image eqImage;
   private Image[] itemImages;
   private Image promptImage;
   private RecordStore recordStore;
   public Graphics graphics;
   public final String[] helpTexts;
   private static int frameTick;
   /**
    * Usually holds the gameState3 value to come back to. Message, view and result screens restore
    * it with gameState3 = lastKey.
    */
   public byte lastKey;
   /**
    * Current screen. processInput switches on it and each case handles one screen or a group of
    * related screens.
    */
   public static byte gameState3;
   public boolean upRequested;
   public boolean downRequested;
   public boolean leftRequested;
   public boolean rightRequested;
   public boolean starPressed;
   public boolean poundPressed;
   public boolean attackRequested;
   public boolean key0Pressed;
   public boolean key1Pressed;
   public boolean key2Pressed;
   public boolean key3Pressed;
   public boolean key7Pressed;
   public boolean key8Pressed;
   public boolean key9Pressed;
   public final Font font;
   public static Script script;
   public static int size;
   public Image backgroundImage2;
   public Image[] menuImages;
   public Image largeImage;
   public static int soundEnabled;
   public static Actor player;
   public static int savePromptState;
   public int menuScroll;
   public int shopCategory;
   public String[] textLines;
   public String[] menuItems2;
   /**
    * Set when a key arrives. processInput handles one key per call and clears this flag at the
    * end.
    */
   public boolean keyPending;
   /**
    * Raw key code of the pending key. Codes 48..57 are the digit keys '0'..'9', 35 is '#' and 42
    * is '*', as in the Canvas KEY_NUM constants.
    */
   public int lastKey2;
   /**
    * Visible window of a 4-column grid. It is allocated as 16 bytes, which is 4 visible rows of 4
    * cells.
    */
   public static byte[] activeRow;
   public int dataSize;
   /**
    * Indices 0..4 are the equipment cells that the cursor walks on screen 17.
    */
   public byte[] equipSlots;
   public byte[] accessorySlots;
   /**
    * Parallel with bagAmounts and bagExtras. Id 0 marks an empty slot, and other ids are 1-based,
    * so itemStats is read at id - 1.
    */
   public static byte[] bagItemIds;
   public static byte[] bagAmounts;
   public static byte[] bagExtras;
   public byte[] altExtras;
   /**
    * Two piece slots used by screen 81, parallel with altStacks and altSlotExtras. Id 0 marks an
    * empty slot.
    */
   public byte[] pieceTypes;
   public byte[] altStacks;
   public byte[] altSlotExtras;
   /**
    * Bank slots, parallel with eventCounts and altExtras. Id 0 marks an empty slot.
    */
   public byte[] bonusTable;
   public byte[] eventCounts;
   /**
    * On screen 22 this is the shop page (0 or 1). On screen 113 it is the number of cells in the
    * grid.
    */
   public int moves;
   public int cellCol;
   public int cellIndex;
   public int scrollRow;
   public int textY;
   public boolean isRunning;
   public static int sceneState;
   /**
    * Fixed at 26 entries. Attack zones are chosen by entities[2].mapId.
    */
   public static Entity[] entities = new Entity[26];
   private Image[] cutsceneImages;
   private byte menuAction;
   private boolean alertShown;
   private byte messageTimer;
   public boolean controlsEnabled;
   public Image backgroundImage4;
   public int[] animSeq;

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
      dispatch: switch (gameState3) {
         case -127:
            // The raw soft-key code is compared here, so this key ends the run loop before
            // translateKey is consulted.
            if (lastKey2 == -7) {
               isRunning = false;
               break;
            }
            // The platform request exception is swallowed, so the game stops whether or not the
            // request could be made.
            if (translateKey(lastKey2) == -5) {
               try {
                  ((MIDlet) ARPGMIDlet.instance).platformRequest("http://wap.studio.example");
               } catch (ConnectionNotFoundException ex) {
               }
               isRunning = false;
            }
            break;
         // Buys story stage n from entry n. It succeeds only when storyStage equals n and gold
         // covers p[n]. A lower stage shows message 42, a higher stage shows message 43 and too
         // little gold shows message 41. Example: entry 2 costs 5000 and moves storyStage from 2
         // to 3.
         case -38:
            switch (translateKey(lastKey2)) {
               case -7:
                  // Back returns to list 123, whose confirm key opened this prompt.
                  gameState3 = 123;
                  break dispatch;
               case -5: {
                  // Price per entry, indexed by menuScroll 0..4. Entries past 4 reach the default
                  // and do nothing.
                  int[] p = {3000, 6000, 5000, 5000, 6000};
                  switch (menuScroll) {
                     case 0:
                        if (player.storyStage == 0) {
                           if (player.gold >= p[menuScroll]) {
                              player.gold -= p[menuScroll];
                              player.storyStage++;
                              // lastKey is set to 123 before every message here, so screens that
                              // restore lastKey land on the list.
                              lastKey = 123;
                              setMessage(44);
                              break dispatch;
                           }
                           lastKey = 123;
                           setMessage(41);
                           break dispatch;
                        }
                        lastKey = 123;
                        setMessage(43);
                        break dispatch;
                     // Entry 0 has no lower stage to refuse, so the messages for "too early" start
                     // from entry 1.
                     case 1:
                        if (player.storyStage == 0) {
                           lastKey = 123;
                           setMessage(42);
                           break dispatch;
                        }
                        if (player.storyStage == 1) {
                           if (player.gold >= p[menuScroll]) {
                              player.gold -= p[menuScroll];
                              player.storyStage++;
                              lastKey = 123;
                              setMessage(44);
                              break dispatch;
                           }
                           lastKey = 123;
                           setMessage(41);
                           break dispatch;
                        }
                        lastKey = 123;
                        setMessage(43);
                        break dispatch;
                     case 2:
                        if (player.storyStage < 2) {
                           lastKey = 123;
                           setMessage(42);
                           break dispatch;
                        }
                        if (player.storyStage == 2) {
                           if (player.gold >= p[menuScroll]) {
                              player.gold -= p[menuScroll];
                              player.storyStage++;
                              lastKey = 123;
                              setMessage(44);
                              break dispatch;
                           }
                           lastKey = 123;
                           setMessage(41);
                           break dispatch;
                        }
                        lastKey = 123;
                        setMessage(43);
                        break dispatch;
                     case 3:
                        if (player.storyStage < 3) {
                           lastKey = 123;
                           setMessage(42);
                           break dispatch;
                        }
                        if (player.storyStage == 3) {
                           if (player.gold >= p[menuScroll]) {
                              player.gold -= p[menuScroll];
                              player.storyStage++;
                              lastKey = 123;
                              setMessage(44);
                              break dispatch;
                           }
                           lastKey = 123;
                           setMessage(41);
                           break dispatch;
                        }
                        lastKey = 123;
                        setMessage(43);
                        break dispatch;
                     case 4:
                        if (player.storyStage < 4) {
                           lastKey = 123;
                           setMessage(42);
                           break dispatch;
                        }
                        if (player.storyStage == 4) {
                           if (player.gold >= p[menuScroll]) {
                              player.gold -= p[menuScroll];
                              player.storyStage++;
                              lastKey = 123;
                              setMessage(44);
                              break dispatch;
                           }
                           lastKey = 123;
                           setMessage(41);
                           break dispatch;
                        }
                        lastKey = 123;
                        setMessage(43);
                        break dispatch;
                     default:
                        break dispatch;
                  }
               }
               default:
                  break dispatch;
            }
         // Buy confirmation. State -36 buys a gift item from giftItems and state -37 buys a shop
         // slot from tileFlags. t records the outcome: 3 bought, 1 too little gold, 2 no free bag
         // slot.
         case -37:
         case -36: {
            int t = 0;
            switch (translateKey(lastKey2)) {
               case -7:
                  gameState3 = lastKey;
                  break dispatch;
               case -5: {
                  // 购买
                  boolean b = false;
                  // Only the first empty bag slot is tried. The loop stops there whether or not
                  // the purchase succeeds.
                  for (int i = 0; i < bagItemIds.length; i++) {
                     if (bagItemIds[i] == 0) {
                        if (gameState3 == -36) {
                           // Price is itemStats column 6 for the 1-based id, times 100. Example: a
                           // column value of 15 costs 1500 gold.
                           if (player.gold >= itemStats[giftItems[cellIndex] - 1][6] * 100) {
                              bagItemIds[i] = giftItems[cellIndex];
                              player.gold -= itemStats[giftItems[cellIndex] - 1][6] * 100;
                              t = 3;
                           } else {
                              t = 1;
                           }
                        } else if (gameState3 == -37) {
                           // Shop slots add 2000 per shopCategory. Example: column value 12 in
                           // category 2 costs 1200 + 4000 = 5200.
                           int value = itemStats[tileFlags[cellIndex] - 1][6] * 100 + shopCategory * 2000;
                           if (player.gold >= value) {
                              bagItemIds[i] = tileFlags[cellIndex];
                              // Shop slots carry their own amount and extra bytes into the bag.
                              // Gift purchases write only the id.
                              bagAmounts[i] = cellMarks[cellIndex];
                              bagExtras[i] = colorBuffer[cellIndex];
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
                  if (gameState3 == -36) {
                     lastKey = 87;
                  } else if (gameState3 == -37) {
                     lastKey = 113;
                  }
                  if (t == 3) {
                     // 购买成功
                     if (gameState3 == -36) {
                        setMessage(35);
                     } else if (gameState3 == -37) {
                        setMessage(38);
                     }
                     break dispatch;
                  }
                  if (t == 1) {
                     // 金币不足
                     if (gameState3 == -36) {
                        setMessage(37);
                     } else if (gameState3 == -37) {
                        setMessage(40);
                     }
                     break dispatch;
                  }
                  if (t == 2) {
                     // 背包已满
                     if (gameState3 == -36) {
                        setMessage(36);
                     } else if (gameState3 == -37) {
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
            gameState3 = lastKey;
            break;
         case -34:
         case 58:
         case 61:
            // The raw back code closes the screen to state 6 and drops the two images this screen
            // used.
            if (lastKey2 == -7) {
               backgroundImage4 = null;
               iconImage = null;
               gameState3 = 6;
               break;
            }
            if (translateKey(lastKey2) == -5) {
               // State 61 opens the synthesis screen with a fresh cursor. The staging view is
               // rebuilt from row 0 because scrollRow is reset to 0 here.
               if (gameState3 == 61) {
                  copyStoreToStaging(0);
                  lastKey = gameState3;
                  // With fromSaveMenu false, back on screen 81 returns to play (state 6) instead
                  // of reopening menu 0.
                  fromSaveMenu = false;
                  scrollRow = 0;
                  cellIndex = 0;
                  moves = 0;
                  cellCol = 0;
                  menuScroll = 0;
                  loadSprites(bagItemIds);
                  // The selector image is loaded lazily because several back paths set it to null.
                  if (selectorImage == null) {
                     selectorImage = loadImage("/selarr.png");
                  }
                  gameState3 = 81;
                  showTooltip(equipSlots, 0);
                  break;
               }
               if (gameState3 == 58) {
                  if (selectorImage == null) {
                     selectorImage = loadImage("/selarr.png");
                  }
                  menuScroll = 0;
                  gameState3 = 39;
                  break;
               }
               if (gameState3 == -34) {
                  menuScroll = 0;
                  // A slot is marked used only when its store exists. Nothing here clears img, so
                  // a slot that has no store keeps its earlier mark.
                  if (hasRecordStore("rms1")) {
                     img[0] = 1;
                     loadTime(0);
                  }
                  if (hasRecordStore("rms2")) {
                     img[1] = 1;
                     loadTime(1);
                  }
                  if (hasRecordStore("rms3")) {
                     img[2] = 1;
                     loadTime(2);
                  }
                  gameState3 = 50;
               }
            }
            break;
         // Confirm returns to the stored state after setting a timer of 3. Up and down only raise
         // scroll requests for the frame loop.
         case -33:
            if (translateKey(lastKey2) == -5) {
               setStateTimer(3);
               gameState3 = lastKey;
               break;
            }
            if (translateKey(lastKey2) == -1) {
               upRequested = true;
               break;
            }
            if (translateKey(lastKey2) == -2) {
               downRequested = true;
            }
            break;
         case -29:
         case -28:
            // Confirm only skips a message that is still counting down. Otherwise the key is
            // ignored.
            if (translateKey(lastKey2) == -5 && messageTimer > 0) {
               messageTimer = 0;
               setStateTimer(3);
            }
            break;
         // Only the back key acts here. menuAction chooses what follows, and any value outside
         // 0..4 only resets the dialog fields.
         case -27:
            if (translateKey(lastKey2) == -7) {
               if (menuAction == 0) {
                  storyPlayer = null;
                  cutsceneImages = null;
                  initGame((byte) 0);
               } else if (menuAction == 1) {
                  setStateTimer(3);
                  loadScript(script, "/gm1.s");
               } else if (menuAction == 2) {
                  setChapter(3);
               } else if (menuAction == 3) {
                  storyPlayer = null;
                  cutsceneImages = null;
                  setStateTimer(3);
                  initGame((byte) 2);
               } else if (menuAction == 4) {
                  reset(true);
                  loadMenu();
               }
               // 还原默认
               pageIndex = 0;
               animSeq = null;
               sceneState = 3;
            }
            break;
         // View screens opened from the synthesis action menu. Either key returns to screen 81.
         case -25:
         case -23:
            switch (translateKey(lastKey2)) {
               case -7:
               case -5:
                  gameState3 = 81;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Action menu on screen 81. Entry 0 views, entry 1 moves the item, entry 2 cancels. State
         // -24 moves a bag item into a piece slot and state -22 moves it back.
         case -24:
         case -22:
            switch (translateKey(lastKey2)) {
               case -7:
                  gameState3 = 81;
                  break dispatch;
               case -5:
                  if (menuScroll == 1) {
                     if (gameState3 == -24) {
                        // 从背包移入合成槽
                        int t = 0;
                        // The id, amount and extra move together, and the source slot is zeroed so
                        // the item is never in two places.
                        for (int i = 0; i < pieceTypes.length; i++) {
                           if (pieceTypes[i] == 0) {
                              t = 1;
                              pieceTypes[i] = bagItemIds[cellIndex];
                              altStacks[i] = bagAmounts[cellIndex];
                              altSlotExtras[i] = bagExtras[cellIndex];
                              bagItemIds[cellIndex] = 0;
                              bagAmounts[cellIndex] = 0;
                              bagExtras[cellIndex] = 0;
                              copyStoreToStaging(scrollRow);
                              break;
                           }
                        }
                        // When every piece slot is taken, message 7 is shown and the screen stays
                        // on this menu.
                        if (t == 0) {
                           setMessage(7);
                           break dispatch;
                        }
                        gameState3 = 81;
                        break dispatch;
                     }
                     // An empty piece slot is never moved. When the bag is full the item stays in
                     // its slot and the screen still returns to 81.
                     if (gameState3 == -22 && pieceTypes[cellCol] > 0) {
                        // 从合成槽移回背包
                        for (int i = 0; i < bagItemIds.length; i++) {
                           if (bagItemIds[i] == 0) {
                              bagItemIds[i] = pieceTypes[cellCol];
                              bagAmounts[i] = altStacks[cellCol];
                              bagExtras[i] = altSlotExtras[cellCol];
                              pieceTypes[cellCol] = 0;
                              altStacks[cellCol] = 0;
                              altSlotExtras[cellCol] = 0;
                              copyStoreToStaging(scrollRow);
                              break;
                           }
                        }
                        gameState3 = 81;
                     }
                     break dispatch;
                  }
                  if (menuScroll == 0) {
                     // The view state is always one below the menu state: -22 goes to -23 and -24
                     // goes to -25.
                     lastKey = gameState3;
                     if (gameState3 == -22) {
                        gameState3 = -23;
                        break dispatch;
                     }
                     if (gameState3 == -24) {
                        gameState3 = -25;
                     }
                     break dispatch;
                  }
                  if (menuScroll == 2) {
                     gameState3 = 81;
                  }
                  break dispatch;
               case -2:
                  // The cursor wraps over the entries of menuItems2.
                  if (++menuScroll > menuItems2.length - 1) {
                     menuScroll = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuScroll < 0) {
                     menuScroll = menuItems2.length - 1;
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
            switch (translateKey(lastKey2)) {
               case -7:
               case -5:
                  if (gameState3 == -14) {
                     gameState3 = 19;
                  } else if (gameState3 == -17) {
                     gameState3 = 57;
                  } else if (gameState3 == -19) {
                     gameState3 = 69;
                  } else if (gameState3 == -21) {
                     gameState3 = 67;
                  } else if (gameState3 == 90) {
                     gameState3 = 87;
                  } else if (gameState3 == 115) {
                     gameState3 = 113;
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
            switch (translateKey(lastKey2)) {
               case -7:
                  if (gameState3 == -13) {
                     gameState3 = 19;
                  } else if (gameState3 == -16) {
                     gameState3 = 57;
                  } else if (gameState3 == -18) {
                     gameState3 = 69;
                  } else if (gameState3 == -20) {
                     gameState3 = 67;
                  }
                  break dispatch;
               case -5:
                  if (menuScroll == 1) {
                     if (gameState3 == -13) {
                        // Id 34 gets a different second entry in its menu (line 1505). It starts
                        // event 0 instead of being discarded, and gameState3 is not changed for it
                        // here. The slot is cleared in both cases.
                        if (bagItemIds[cellIndex] == 34) {
                           startEvent(0);
                           updateSkillCooldown();
                           bagItemIds[cellIndex] = 0;
                           bagAmounts[cellIndex] = 0;
                           bagExtras[cellIndex] = 0;
                           // The grid has 4 columns, so row scrollRow starts at index scrollRow *
                           // 4. The window is refreshed so the cleared cell shows as empty.
                           copyStoreToActive(scrollRow * 4);
                           break dispatch;
                        }
                        // 丢弃
                        bagItemIds[cellIndex] = 0;
                        bagAmounts[cellIndex] = 0;
                        bagExtras[cellIndex] = 0;
                        copyStoreToActive(scrollRow * 4);
                        gameState3 = 19;
                        break dispatch;
                     }
                     if (gameState3 == -16) {
                        boolean found = false;
                        int t = 0;
                        // The first empty bank slot ends the search. If the bag cell is empty,
                        // nothing moves and no message is shown, because t stays 0.
                        for (int i = 0; i < bonusTable.length; i++) {
                           if (bonusTable[i] == 0) {
                              if (bagItemIds[cellIndex] > 0) {
                                 bonusTable[i] = bagItemIds[cellIndex];
                                 eventCounts[i] = bagAmounts[cellIndex];
                                 altExtras[i] = bagExtras[cellIndex];
                                 bagAmounts[cellIndex] = 0;
                                 bagExtras[cellIndex] = 0;
                                 bagItemIds[cellIndex] = 0;
                                 copyStoreToActive(scrollRow * 4);
                                 t = 3;
                              }
                              found = true;
                              break;
                           }
                        }
                        if (!found) {
                           t = 2;
                        }
                        lastKey = gameState3;
                        if (t == 3) {
                           setMessage(18);
                        } else if (t == 2) {
                           setMessage(19);
                        }
                        break dispatch;
                     }
                     if (gameState3 == -18) {
                        boolean found = false;
                        int t = 0;
                        // Withdrawal takes the first empty bag slot. Message 21 appears only when
                        // the bag has none.
                        for (int i = 0; i < bagItemIds.length; i++) {
                           if (bagItemIds[i] == 0) {
                              if (bonusTable[cellIndex] > 0) {
                                 bagItemIds[i] = bonusTable[cellIndex];
                                 bagAmounts[i] = eventCounts[cellIndex];
                                 bagExtras[i] = altExtras[cellIndex];
                                 bonusTable[cellIndex] = 0;
                                 eventCounts[cellIndex] = 0;
                                 altExtras[cellIndex] = 0;
                                 copyBankToActive(scrollRow * 4);
                                 t = 3;
                              }
                              found = true;
                              break;
                           }
                        }
                        if (!found) {
                           t = 2;
                        }
                        lastKey = gameState3;
                        if (t == 3) {
                           setMessage(20);
                        } else if (t == 2) {
                           setMessage(21);
                        }
                        break dispatch;
                     }
                     if (gameState3 == -20) {
                        // 出售道具
                        player.gold += itemStats[bagItemIds[cellIndex] - 1][6] * 50;
                        bagItemIds[cellIndex] = 0;
                        bagAmounts[cellIndex] = 0;
                        bagExtras[cellIndex] = 0;
                        copyStoreToActive(scrollRow * 4);
                        setMessage(16);
                     }
                     break dispatch;
                  }
                  if (menuScroll == 0) {
                     lastKey = gameState3;
                     // Each view state is one above its menu state (-13 to -14 and so on).
                     if (gameState3 == -13) {
                        gameState3 = -14;
                     } else if (gameState3 == -16) {
                        gameState3 = -17;
                     } else if (gameState3 == -18) {
                        gameState3 = -19;
                     } else if (gameState3 == -20) {
                        gameState3 = -21;
                     }
                     break dispatch;
                  }
                  if (menuScroll == 2) {
                     if (gameState3 == -13) {
                        gameState3 = 19;
                     } else if (gameState3 == -16) {
                        gameState3 = 57;
                     } else if (gameState3 == -18) {
                        gameState3 = 69;
                     } else if (gameState3 == -20) {
                        gameState3 = 67;
                     }
                  }
                  break dispatch;
               case -2:
                  if (++menuScroll > menuItems2.length - 1) {
                     menuScroll = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuScroll < 0) {
                     menuScroll = menuItems2.length - 1;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Pose preview. Left and right cycle menuScroll over 0..4, and each value maps to one
         // sprite action. Back frees the sprite and sets menuScroll 3, the only entry of screen 15
         // that opens this preview.
         case -15:
            switch (translateKey(lastKey2)) {
               case -7:
                  sprites = null;
                  menuScroll = 3;
                  eqImage = null;
                  gameState3 = 15;
                  break dispatch;
               case -4:
                  if (++menuScroll > 4) {
                     menuScroll = 0;
                  }
                  switch (menuScroll) {
                     case 0:
                        // Action 20 for entry 0 matches the action set when the preview was opened
                        // (line 1322).
                        setSpriteAction(sprites[0], 20);
                        break dispatch;
                     case 1:
                        setSpriteAction(sprites[0], 14);
                        break dispatch;
                     case 2:
                        setSpriteAction(sprites[0], 23);
                        break dispatch;
                     case 3:
                        setSpriteAction(sprites[0], 17);
                        break dispatch;
                     case 4:
                        setSpriteAction(sprites[0], 26);
                        break dispatch;
                     default:
                        break dispatch;
                  }
               case -3:
                  if (--menuScroll < 0) {
                     menuScroll = 4;
                  }
                  switch (menuScroll) {
                     case 0:
                        setSpriteAction(sprites[0], 20);
                        break dispatch;
                     case 1:
                        setSpriteAction(sprites[0], 14);
                        break dispatch;
                     case 2:
                        setSpriteAction(sprites[0], 23);
                        break dispatch;
                     case 3:
                        setSpriteAction(sprites[0], 17);
                        break dispatch;
                     case 4:
                        setSpriteAction(sprites[0], 26);
                        break dispatch;
                     default:
                        break dispatch;
                  }
               default:
                  break dispatch;
            }
         // Either key returns to the stored state.
         case -12:
            switch (translateKey(lastKey2)) {
               case -7:
               case -5:
                  gameState3 = lastKey;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Equipment action menu from screen 17. State -11 equips a bag item and state -10
         // unequips the slot at cellCol. Both return to 17.
         case -11:
         case -10:
            // 背包-装备界面-确认
            switch (translateKey(lastKey2)) {
               case -7:
                  gameState3 = 17;
                  break dispatch;
               case -5:
                  if (menuScroll == 1) {
                     if (gameState3 == -11) {
                        // Only ids 1..25 can be equipped. Higher ids show message 24.
                        if (bagItemIds[cellIndex] > 25) {
                           lastKey = 17;
                           if (gameState3 == -13) {
                              lastKey = 19;
                           }
                           setMessage(24);
                           break dispatch;
                        }
                        // The bag list here is one column wide, so cellIndex - scrollRow is the
                        // row inside the visible window, as at line 1371.
                        if (!tryPlace(cellIndex - scrollRow)) {
                           lastKey = 17;
                           setMessage(25);
                           break dispatch;
                        }
                        gameState3 = 17;
                        break dispatch;
                     }
                     if (gameState3 == -10) {
                        // When the bag has no room, the item stays equipped and message 26 is
                        // shown.
                        if (!moveSlotToBag(cellCol)) {
                           lastKey = 17;
                           setMessage(26);
                        } else {
                           gameState3 = 17;
                        }
                     }
                     break dispatch;
                  }
                  if (menuScroll == 0) {
                     lastKey = gameState3;
                     gameState3 = -12;
                     break dispatch;
                  }
                  if (menuScroll == 2) {
                     gameState3 = 17;
                  }
                  break dispatch;
               case -2:
                  if (++menuScroll > menuItems2.length - 1) {
                     menuScroll = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuScroll < 0) {
                     menuScroll = menuItems2.length - 1;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case -4:
            gameState3 = 74;
            break;
         case 2:
            // Keys are ignored on the title screen until frameTick reaches 135.
            if (frameTick < 135) {
               break;
            }
            switch (translateKey(lastKey2)) {
               case -5:
                  // 选中项
                  switch (menuScroll) {
                     case 0:
                        menuImages = null;
                        backgroundImage2 = null;
                        // The title images are dropped before the chapter loads to free heap.
                        System.gc();
                        menuScroll = 0;
                        setChapter(0);
                        break dispatch;
                     case 1:
                        if (hasRecordStore("rms1")) {
                           img[0] = 1;
                           loadTime(0);
                        }
                        if (hasRecordStore("rms2")) {
                           img[1] = 1;
                           loadTime(1);
                        }
                        if (hasRecordStore("rms3")) {
                           img[2] = 1;
                           loadTime(2);
                        }
                        menuScroll = 0;
                        gameState3 = 49;
                        break dispatch;
                     case 2:
                        backgroundImage2 = null;
                        gameState3 = 103;
                        break dispatch;
                     case 3:
                        backgroundImage2 = null;
                        // Text is wrapped 10 pixels narrower than the screen. lastKey 2 makes back
                        // on the text screen reload the title.
                        textLines = wrapText(helpTexts[1], size - 10, font, '\n');
                        textY = 35;
                        lastKey = 2;
                        gameState3 = 44;
                        break dispatch;
                     case 4:
                        backgroundImage2 = null;
                        textLines = wrapText(helpTexts[0], size - 10, font, '\n');
                        textY = 45;
                        lastKey = 2;
                        gameState3 = 3;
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
                  menuScroll++;
                  if (menuScroll == 1 && !hasRecordStore("rms1")) {
                     menuScroll++;
                  }
                  // The cursor wraps over entries 0..5 in both directions.
                  if (menuScroll == 6) {
                     menuScroll = 0;
                  }
                  break dispatch;
               case -3:
                  menuScroll--;
                  if (menuScroll == 1 && !hasRecordStore("rms1")) {
                     menuScroll--;
                  }
                  if (menuScroll == -1) {
                     menuScroll = 5;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Scrolling text screens. The raw back code returns to the title (lastKey 2) or to the
         // pause menu (lastKey 11). Digits 8 and 2 scroll like down and up.
         case 3:
         case 44:
            if (lastKey2 == -7) {
               if (lastKey == 2) {
                  textLines = null;
                  largeImage = null;
                  System.gc();
                  // 回主界面
                  if (backgroundImage2 == null) {
                     backgroundImage2 = loadImage("/title.png");
                  }
                  gameState3 = lastKey;
                  break;
               }
               if (lastKey == 11) {
                  // The pause menu list is rebuilt because the text screen replaced textLines. It
                  // has six newline-terminated entries, which match menuScroll 0..5 in case 11.
                  textLines = wrapText("\u8fd4\u56de\u6e38\u620f\n\u58f0\u97f3\u5f00\u5173\n\u70ed\u952e\u8bbe\u7f6e\n\u4fdd\u5b58\u6e38\u620f\n\u6e38\u620f\u5e2e\u52a9\n\u8fd4\u56de\u4e3b\u83dc\u5355\n",
                        size - 35, font, '\n');
                  gameState3 = 11;
               }
               break;
            }
            if (lastKey2 == -2 || lastKey2 == 56) {
               downRequested = true;
            } else if (lastKey2 == -1 || lastKey2 == 50) {
               upRequested = true;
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
            gameState3 = lastKey;
            break;
         // Play screen. Raw codes are read so the digit keys work alongside the arrows: 4 and 6
         // move left and right, 2 and 8 also set up and down, and 5 attacks like fire.
         case 6:
            switch (lastKey2) {
               case -7:
                  openMenu(0);
                  break dispatch;
               case -6:
                  resetMenu();
                  break dispatch;
               case -5:
               case 53:
                  // Attacks and zone checks are skipped while controls are disabled.
                  if (!controlsEnabled) {
                     break dispatch;
                  }
                  // 在特定区域内不触发攻击
                  if (entities[2].mapId == 0) {
                     if (!checkZone(7, 9, 19, 21)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 1) {
                     if (!checkZone(28, 30, 11, 13)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 2) {
                     // The single & evaluates every checkZone call even once one has matched. The
                     // result is the same as with &&, but every call's side effects, if any,
                     // always happen.
                     if (!checkZone(38, 40, 15, 17) & !checkZone(48, 50, 15, 17) & !checkZone(22, 24, 16, 18)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 3) {
                     if (!checkZone(12, 14, 13, 15)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 6) {
                     if (!checkZone(28, 30, 3, 5)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 7) {
                     if (!checkZone(12, 15, 3, 5)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 12) {
                     if (!checkZone(8, 10, 7, 9) & !checkZone(2, 4, 8, 10)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 14) {
                     if (!checkZone(9, 12, 3, 5)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 4) {
                     if (!checkZone(9, 11, 3, 5) & !checkZone(2, 4, 8, 10) & !checkZone(11, 13, 7, 9)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 17) {
                     if (!checkZone(9, 11, 10, 12)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 19) {
                     if (!checkZone(10, 12, 4, 6)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 21) {
                     if (!checkZone(7, 9, 7, 9) & !checkZone(6, 8, 3, 5)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 34) {
                     if (!checkZone(6, 8, 3, 5)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 43) {
                     if (!checkZone(1, 3, 2, 6) & !checkZone(10, 12, 2, 6) & !checkZone(20, 22, 2, 6)
                           & !checkZone(5, 7, 1, 3) & !checkZone(15, 17, 1, 3) & !checkZone(25, 27, 1, 3)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  if (entities[2].mapId == 55) {
                     if (!checkZone(11, 14, 6, 8)) {
                        attackRequested = true;
                     }
                     break dispatch;
                  }
                  attackRequested = true;
                  break dispatch;
               case -4:
               case 54:
                  rightRequested = true;
                  break dispatch;
               case -3:
               case 52:
                  leftRequested = true;
                  break dispatch;
               case -2:
                  downRequested = true;
                  break dispatch;
               case -1:
                  upRequested = true;
                  break dispatch;
               case 35:
                  poundPressed = true;
                  break dispatch;
               case 42:
                  starPressed = true;
                  break dispatch;
               case 48:
                  key0Pressed = true;
                  break dispatch;
               case 49:
                  key1Pressed = true;
                  break dispatch;
               case 50:
                  key2Pressed = true;
                  upRequested = true;
                  break dispatch;
               case 51:
                  key3Pressed = true;
                  break dispatch;
               case 55:
                  key7Pressed = true;
                  break dispatch;
               case 56:
                  key8Pressed = true;
                  downRequested = true;
                  break dispatch;
               case 57:
                  key9Pressed = true;
                  break dispatch;
               default:
                  break dispatch;
            }
         case 8: {
            // Both fire and the left soft key turn the page.
            if (translateKey(lastKey2) != -5 && translateKey(lastKey2) != -6) {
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
            backgroundImage4 = null;
            gameState3 = 6;
            // 重置对话数据
            animSeq = null;
            sceneState = 3;
            break;
         }
         // List menus. Back opens menu 1 from screen 12 and menu 0 from the others. Confirm
         // depends on the screen, and every 84 entry leaves through break dispatch before the
         // checks for 86, 10 and 12.
         case 10:
         case 12:
         case 84:
         case 86:
            switch (translateKey(lastKey2)) {
               case -7:
                  if (gameState3 == 12) {
                     openMenu(1);
                     break dispatch;
                  }
                  openMenu(0);
                  break dispatch;
               case -5:
                  if (gameState3 == 84) {
                     switch (menuScroll) {
                        case 0:
                           // An offer is shown only when that feature is still locked. Entries
                           // already unlocked do nothing. lastKey 84 makes back on screens 62, 47
                           // and 82 reopen menu 5.
                           if (!quickSaveUnlocked) {
                              textLines = wrapText("\u4e0d\u518d\u53d7\u5b9a\u70b9\u4fdd\u5b58\u56f0\u6270\uff0c\u65e0\u5fe7\u4fdd\u5b58\u8ba9\u60a8\u968f\u65f6\u968f\u5730\uff0c\u5feb\u901f\u4fdd\u5b58\u6e38\u620f\u3002\u662f\u5426\u7acb\u5373\u5f00\u901a\uff1f \u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
                                    size - 10, font, '\n');
                              lastKey = gameState3;
                              gameState3 = 62;
                           }
                           break dispatch;
                        case 1:
                           if (!extraSlotUnlocked) {
                              textLines = wrapText("\u4e00\u6b21\u6027\u5f00\u901a\u5b58\u68632\u548c\u5b58\u68633\uff0c\u6c38\u4e45\u62e5\u67093\u4e2a\u6e38\u620f\u8fdb\u5ea6\u5b58\u6863\uff0c\u662f\u5426\u5f00\u542f\uff1f\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f ",
                                    size - 10, font, '\n');
                              lastKey = gameState3;
                              gameState3 = 47;
                           }
                           break dispatch;
                        case 2:
                           if (!bankOpened) {
                              textLines = wrapText("\u94f6\u884c\u53ef\u4ee5\u8ba9\u60a8\u62e5\u6709\u989d\u5916\u4e09\u5341\u516d\u683c\u7269\u54c1\u7a7a\u95f4\uff0c\u968f\u5b58\u968f\u53d6\u3002\u4e00\u6b21\u5f00\u542f\uff0c\u6c38\u4e45\u4f7f\u7528\u3002\u662f\u5426\u5f00\u542f\uff1f\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f ",
                                    size - 10, font, '\n');
                              lastKey = gameState3;
                              gameState3 = 82;
                           }
                           break dispatch;
                        default:
                           break dispatch;
                     }
                  }
                  if (gameState3 == 86) {
                     switch (menuScroll) {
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
                           cellCol = 0;
                           gameState3 = 87;
                           showTooltip(giftItems, cellIndex);
                           break dispatch;
                        case 1:
                           menuScroll = 0;
                           setMenu((byte) 54);
                           fromSaveMenu = true;
                           break dispatch;
                        default:
                           break dispatch;
                     }
                  }
                  if (gameState3 == 10) {
                     // The chosen category is kept for setupSlotData and for the price surcharge
                     // on screen -37.
                     shopCategory = menuScroll;
                     openMenu(6);
                     break dispatch;
                  }
                  if (gameState3 == 12) {
                     itemImages = null;
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cellCol = 0;
                     setupSlotData(shopCategory, menuScroll);
                     gameState3 = 113;
                     showTooltip(tileFlags, 0);
                  }
                  break dispatch;
               case -2:
                  // The cursor wraps over the current textLines. frameTick is reset to size on
                  // every move, as on screens 83 and 123.
                  if (++menuScroll > textLines.length - 1) {
                     menuScroll = 0;
                  }
                  frameTick = size;
                  break dispatch;
               case -1:
                  if (--menuScroll < 0) {
                     menuScroll = textLines.length - 1;
                  }
                  frameTick = size;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Pause menu entries 0..5: resume, sound, hotkeys (46), save, help, return to the title.
         case 11:
            switch (translateKey(lastKey2)) {
               case -7:
                  menuScroll = 4;
                  gameState3 = 16;
                  break dispatch;
               case -5:
                  switch (menuScroll) {
                     case 0:
                        menuScroll = 0;
                        gameState3 = 6;
                        break dispatch;
                     case 1:
                        // Toggles between 0 and 1. Music restarts for the current scene type.
                        soundEnabled = (byte) (1 - soundEnabled);
                        if (soundEnabled == 0) {
                           stopMusic();
                           break dispatch;
                        }
                        if (soundEnabled == 1) {
                           startMusic(getSceneType());
                        }
                        break dispatch;
                     case 2:
                        if (selectorImage == null) {
                           selectorImage = loadImage("/selarr.png");
                        }
                        menuScroll = 0;
                        gameState3 = 46;
                        break dispatch;
                     case 3:
                        lastKey = gameState3;
                        savePromptState = 0;
                        // Saving from the pause menu requires quickSaveUnlocked. Otherwise prompt
                        // 63 offers the unlock.
                        if (quickSaveUnlocked) {
                           menuScroll = 0;
                           if (hasRecordStore("rms1")) {
                              img[0] = 1;
                              loadTime(0);
                           }
                           if (hasRecordStore("rms2")) {
                              img[1] = 1;
                              loadTime(1);
                           }
                           if (hasRecordStore("rms3")) {
                              img[2] = 1;
                              loadTime(2);
                           }
                           gameState3 = 50;
                           break dispatch;
                        }
                        confirmLines = wrapText("\u6e29\u99a8\u63d0\u793a\uff1a\u65e0\u5fe7\u4fdd\u5b58\u8ba9\u60a8\u968f\u65f6\u968f\u5730\uff0c\u5feb\u901f\u4fdd\u5b58\u6e38\u620f\u3002\u60a8\u76ee\u524d\u8fd8\u672a\u5f00\u542f\uff0c\u662f\u5426\u7acb\u5373\u5f00\u901a\uff1f",
                              size - 10, font, '\n');
                        gameState3 = 63;
                        break dispatch;
                     case 4:
                        textLines = wrapText(helpTexts[0], size - 10, font, '\n');
                        textY = 45;
                        lastKey = 11;
                        gameState3 = 3;
                        break dispatch;
                     case 5:
                        reset(true);
                        loadMenu();
                        break dispatch;
                     default:
                        break dispatch;
                  }
               case -2:
                  if (++menuScroll > 5) {
                     menuScroll = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuScroll < 0) {
                     menuScroll = 5;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Only entry 3 responds. It opens the pose preview with a single sprite read from
         // "/m.dat".
         case 15:
            switch (translateKey(lastKey2)) {
               case -5:
                  switch (menuScroll) {
                     case 3:
                        if (eqImage == null) {
                           eqImage = loadImage("/jnb.png");
                        }
                        sprites = new Sprite[1];
                        sprites[0] = new Sprite();
                        sprites[0].load(new DataInputStream(getClass().getResourceAsStream("/m.dat")));
                        sprites[0].action = 20;
                        menuScroll = 0;
                        gameState3 = -15;
                        break dispatch;
                     default:
                        break dispatch;
                  }
               default:
                  break dispatch;
            }
         case 16:
            switch (translateKey(lastKey2)) {
               case -7:
                  backgroundImage4 = null;
                  menuScroll = 0;
                  gameState3 = 6;
                  break dispatch;
               case -5:
                  setScene(menuScroll);
                  break dispatch;
               case -4:
                  if (++menuScroll > 4) {
                     menuScroll = 0;
                  }
                  break dispatch;
               case -3:
                  if (--menuScroll < 0) {
                     menuScroll = 4;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Equipment screen. cellCol 0..4 are the slots laid out as 0 1 / 2 3 / 4, and cellCol 5
         // means the cursor is in the bag list, where cellIndex and scrollRow apply.
         case 17:
            // 背包-我的行囊
            switch (translateKey(lastKey2)) {
               case -7:
                  itemImages = null;
                  eqImage = null;
                  messageTimer = 0;
                  menuScroll = 1;
                  gameState3 = 16;
                  break dispatch;
               case -5: {
                  boolean hasAction = false;
                  // The action menu opens only on a filled slot or a filled bag row.
                  if (cellCol < 5) {
                     if (equipSlots[cellCol] > 0) {
                        hasAction = true;
                     }
                  } else if (accessorySlots[cellIndex - scrollRow] > 0) {
                     hasAction = true;
                  }
                  if (hasAction) {
                     // 当处于装备区
                     if (cellCol < 5) {
                        lastKey = 17;
                        gameState3 = -10;
                        menuScroll = 0;
                        menuItems2 = wrapText("\u67e5\u770b\n\u5378\u4e0b\n\u53d6\u6d88\n", size - 35, font, '\n');
                     } else {
                        lastKey = 17;
                        gameState3 = -11;
                        menuScroll = 0;
                        menuItems2 = wrapText("\u67e5\u770b\n\u88c5\u5907\n\u53d6\u6d88\n", size - 35, font, '\n');
                     }
                  }
                  break dispatch;
               }
               case -4:// 右
                  // In the slot grid, left and right swap 0 with 1 and 2 with 3. From slot 4,
                  // right goes to 3 and left goes to 2.
                  if (cellCol < 5) {
                     if (cellCol == 0 || cellCol == 2) {
                        cellCol += 1;
                     } else if (cellCol == 1 || cellCol == 3) {
                        cellCol -= 1;
                     } else {
                        cellCol = 3;
                     }
                     showTooltip(equipSlots, cellCol);
                     break dispatch;
                  }
                  // The bag list clamps instead of wrapping and shows 4 rows. Example: with
                  // dataSize 10, scrollRow stops at 6, showing rows 6..9.
                  if (++cellIndex > dataSize - 1) {
                     cellIndex = dataSize - 1;
                  }
                  if (cellIndex - scrollRow >= 4) {
                     scrollRow++;
                     if (scrollRow > dataSize - 4) {
                        scrollRow = dataSize - 4;
                     }
                     copyStoreToStaging(scrollRow);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -3:// 左
                  if (cellCol < 5) {
                     if (cellCol == 0 || cellCol == 2) {
                        cellCol += 1;
                     } else if (cellCol == 1 || cellCol == 3) {
                        cellCol -= 1;
                     } else {
                        cellCol = 2;
                     }
                     showTooltip(equipSlots, cellCol);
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
                     copyStoreToStaging(scrollRow);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -2:// 下
                  // Down goes from 0 or 1 to 2 or 3, from 2 or 3 to slot 4, and from 4 into the
                  // bag list.
                  if (cellCol < 5) {
                     if (cellCol == 0 || cellCol == 1) {
                        cellCol += 2;
                     } else if (cellCol == 2 || cellCol == 3) {
                        cellCol = 4;
                     } else {
                        cellCol = 5;
                        showTooltip(bagItemIds, cellIndex);
                        break dispatch;
                     }
                     showTooltip(equipSlots, cellCol);
                  }
                  break dispatch;
               case -1:// 上
                  if (cellCol < 5) {
                     // Up from the top slots jumps into the bag list. Up from the bag list returns
                     // to slot 4.
                     if (cellCol == 0 || cellCol == 1) {
                        cellCol = 5;
                        showTooltip(bagItemIds, cellIndex);
                        break dispatch;
                     }
                     if (cellCol == 2 || cellCol == 3) {
                        cellCol -= 2;
                     } else {
                        cellCol = 2;
                     }
                     showTooltip(equipSlots, cellCol);
                     break dispatch;
                  }
                  if (cellCol == 5) {
                     cellCol = 4;
                     showTooltip(equipSlots, cellCol);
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
            switch (translateKey(lastKey2)) {
               case -7:
                  itemImages = null;
                  selectorImage = null;
                  backgroundImage4 = null;
                  iconImage = null;
                  messageTimer = 0;
                  scrollRow = 0;
                  cellIndex = 0;
                  moves = 0;
                  cellCol = 0;
                  if (gameState3 == 19) {
                     gameState3 = 16;
                     menuScroll = 2;
                     break dispatch;
                  }
                  if (gameState3 != 57 && gameState3 != 69 && gameState3 != 67) {
                     break dispatch;
                  }
                  gameState3 = 6;
                  menuScroll = 0;
                  break dispatch;
               case -5:
                  // cellIndex is a bag index, and the window starts at scrollRow * 4. Example:
                  // cellIndex 9 with scrollRow 1 reads activeRow[5].
                  if (activeRow[cellIndex - scrollRow * 4] > 0) {
                     lastKey = gameState3;
                     if (gameState3 == 19) {
                        menuItems2 = wrapText("\u67e5\u770b\n"
                              + (bagItemIds[cellIndex] == 34 ? "\u4f7f\u7528\n" : "\u4e22\u5f03\n")
                              + "\u53d6\u6d88\n", size - 35, font, '\n');
                        gameState3 = -13;
                     } else if (gameState3 == 57) {
                        menuItems2 = wrapText("\u67e5\u770b\n\u5b58\u5165\n\u53d6\u6d88\n", size - 35, font, '\n');
                        gameState3 = -16;
                     } else if (gameState3 == 67) {
                        menuItems2 = wrapText("\u67e5\u770b\n\u51fa\u552e\n\u53d6\u6d88\n", size - 35, font, '\n');
                        gameState3 = -20;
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
                     copyStoreToActive(scrollRow * 4);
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
                     copyStoreToActive(scrollRow * 4);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               default:
                  break dispatch;
            }
         case 21:
            switch (translateKey(lastKey2)) {
               case -7:
                  itemImages = null;
                  selectorImage = null;
                  shopCategory = 0;
                  menuScroll = 3;
                  scrollRow = 0;
                  cellIndex = 0;
                  moves = 0;
                  cellCol = 0;
                  gameState3 = 16;
                  break dispatch;
               case -2://下
                  downRequested = true;
                  break dispatch;
               case -1://上
                  upRequested = true;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Shop screens. Screen 22 shows 3 items per page plus a page-turn row at cellCol 3.
         // Screens 24 and 25 list 3 items each from bonusItemsA and bonusItemsB.
         case 22:
         case 24:
         case 25:
            // 商店
            switch (translateKey(lastKey2)) {
               case -7:
                  itemImages = null;
                  backgroundImage4 = null;
                  iconImage = null;
                  messageTimer = 0;
                  System.gc();
                  gameState3 = 6;
                  break dispatch;
               case -5: {
                  boolean b = false;
                  int t = 0;
                  if (cellCol != 3) {
                     for (int i = 0; i < bagItemIds.length; i++) {
                        if (bagItemIds[i] == 0) {
                           if (gameState3 == 22) {
                              // Item index is moves * 3 + cellCol, with the table row chosen by
                              // altItemSet. Example: page 1, row 2 reads index 5.
                              if (player.gold >= itemStats[itemTable[altItemSet ? 0 : 1][moves * 3 + cellCol] - 1][6] * 100) {
                                 bagItemIds[i] = itemTable[altItemSet ? 0 : 1][moves * 3 + cellCol];
                                 player.gold -= itemStats[itemTable[altItemSet ? 0 : 1][moves * 3 + cellCol] - 1][6] * 100;
                                 t = 3;
                              } else {
                                 t = 1;
                              }
                           } else if (gameState3 == 24) {
                              if (player.gold >= itemStats[bonusItemsA[cellCol] - 1][6] * 100) {
                                 bagItemIds[i] = bonusItemsA[cellCol];
                                 player.gold -= itemStats[bonusItemsA[cellCol] - 1][6] * 100;
                                 t = 3;
                              } else {
                                 t = 1;
                              }
                           } else if (gameState3 == 25) {
                              if (player.gold >= itemStats[bonusItemsB[cellCol] - 1][6] * 100) {
                                 bagItemIds[i] = bonusItemsB[cellCol];
                                 player.gold -= itemStats[bonusItemsB[cellCol] - 1][6] * 100;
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
                  lastKey = gameState3;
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
                  if (gameState3 == 22) {
                     if (++cellCol > 3) {
                        cellCol = 0;
                     }
                     break dispatch;
                  }
                  if (gameState3 == 24) {
                     if (++cellCol > 2) {
                        cellCol = 0;
                     }
                     break dispatch;
                  }
                  if (gameState3 == 25 && ++cellCol > 2) {
                     cellCol = 0;
                  }
                  break dispatch;
               case -1:// 上
                  if (--cellCol < 0) {
                     if (gameState3 == 22) {
                        cellCol = 3;
                     } else if (gameState3 == 24) {
                        cellCol = 2;
                     } else if (gameState3 == 25) {
                        cellCol = 2;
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
            if (translateKey(lastKey2) == -5) {
               if (menuScroll == 0) {
                  if (gameState3 == 23) {
                     setMenu((byte) 53);
                     break;
                  }
                  if (gameState3 == 53) {
                     // itemImages is indexed by item id, so shop ids must be below
                     // bagItemIds.length.
                     itemImages = new Image[bagItemIds.length];
                     // Six ids cover both pages of screen 22.
                     for (int i = 0; i < 6; i++) {
                        itemImages[itemTable[altItemSet ? 0 : 1][i]] = loadImage("/"
                              + itemTable[altItemSet ? 0 : 1][i] + ".png");
                     }
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cellCol = 0;
                     gameState3 = 22;
                     break;
                  }
                  if (gameState3 == 56) {
                     loadSprites(bagItemIds);
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cellCol = 0;
                     // 16 bytes hold 4 visible rows of 4 cells.
                     activeRow = new byte[16];
                     copyStoreToActive(0);
                     lastKey = gameState3;
                     menuScroll = 0;
                     if (selectorImage == null) {
                        selectorImage = loadImage("/selarr.png");
                     }
                     gameState3 = 57;
                     showTooltip(activeRow, 0);
                     break;
                  }
                  if (gameState3 == 55) {
                     // With points already held, event 57 starts. Otherwise the skill needs level
                     // 25 and 3000 gold, which are checked in that order.
                     if (player.freePoints > 0) {
                        startEvent(57);
                        break;
                     }
                     if (player.level < 25) {
                        gameState3 = 98;
                        textLines = wrapText("\u7b49\u7ea7\u4e0d\u591f\n", size - 35, font, '\n');
                        break;
                     }
                     if (player.gold < 3000) {
                        gameState3 = 98;
                        textLines = wrapText("\u91d1\u94b1\u4e0d\u8db3\n", size - 35, font, '\n');
                        break;
                     }
                     gameState3 = 98;
                     player.freePoints = 1;
                     player.gold -= 3000;
                     textLines = wrapText("\u9886\u609f\u9a7e\u4e91\u4e4b\u672f\n", size - 35, font, '\n');
                  }
                  break;
               }
               if (menuScroll == 1) {
                  if (gameState3 == 23) {
                     loadSprites(bagItemIds);
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cellCol = 0;
                     activeRow = new byte[16];
                     copyStoreToActive(0);
                     lastKey = gameState3;
                     if (selectorImage == null) {
                        selectorImage = loadImage("/selarr.png");
                     }
                     gameState3 = 67;
                     showTooltip(activeRow, 0);
                     break;
                  }
                  if (gameState3 == 53) {
                     itemImages = new Image[bagItemIds.length];
                     for (int i = 0; i < 3; i++) {
                        itemImages[bonusItemsA[i]] = loadImage("/" + bonusItemsA[i] + ".png");
                     }
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cellCol = 0;
                     gameState3 = 24;
                     break;
                  }
                  if (gameState3 == 56) {
                     loadSprites(bonusTable);
                     scrollRow = 0;
                     cellIndex = 0;
                     moves = 0;
                     cellCol = 0;
                     activeRow = new byte[16];
                     copyBankToActive(0);
                     lastKey = gameState3;
                     if (selectorImage == null) {
                        selectorImage = loadImage("/selarr.png");
                     }
                     gameState3 = 69;
                     showTooltip(accessorySlots, 0);
                     break;
                  }
                  if (gameState3 == 55) {
                  }
                  break;
               }
               if (menuScroll == 2 && gameState3 == 53) {
                  itemImages = new Image[bagItemIds.length];
                  for (int i = 0; i < bonusItemsB.length; i++) {
                     itemImages[bonusItemsB[i]] = loadImage("/" + bonusItemsB[i] + ".png");
                  }
                  scrollRow = 0;
                  cellIndex = 0;
                  moves = 0;
                  cellCol = 0;
                  gameState3 = 25;
               }
               break;
            }
            // Screen 55 ignores up and down. Screen 53 wraps over 3 entries and the others over 2.
            if (translateKey(lastKey2) == -1) {
               if (gameState3 == 55) {
                  break;
               }
               if (gameState3 == 53) {
                  if (--menuScroll < 0) {
                     menuScroll = 2;
                  }
                  break;
               }
               if (--menuScroll < 0) {
                  menuScroll = 1;
               }
               break;
            }
            if (translateKey(lastKey2) == -2) {
               if (gameState3 == 55) {
                  break;
               }
               if (gameState3 == 53) {
                  if (++menuScroll > 2) {
                     menuScroll = 0;
                  }
                  break;
               }
               if (++menuScroll > 1) {
                  menuScroll = 0;
               }
               break;
            }
            // Back clears the cursor. Screen 53 also frees its item images, and all four return to
            // play.
            if (translateKey(lastKey2) == -7) {
               scrollRow = 0;
               cellIndex = 0;
               moves = 0;
               cellCol = 0;
               if (gameState3 != 23 && gameState3 != 55) {
                  if (gameState3 == 53) {
                     menuScroll = 0;
                     itemImages = null;
                     backgroundImage4 = null;
                     iconImage = null;
                     messageTimer = 0;
                     System.gc();
                     gameState3 = 6;
                     break;
                  }
                  if (gameState3 == 56) {
                     backgroundImage4 = null;
                     iconImage = null;
                     gameState3 = 6;
                  }
                  break;
               }
               backgroundImage4 = null;
               iconImage = null;
               System.gc();
               messageTimer = 0;
               gameState3 = 6;
            }
            break;
         // Screen 46 picks a hotkey slot for screen 40. Screen 39 unlocks story stages with skill
         // points.
         case 39:
         case 46:
            switch (translateKey(lastKey2)) {
               case -7:
                  menuScroll = 0;
                  selectorImage = null;
                  backgroundImage4 = null;
                  iconImage = null;
                  frameTick = 100;
                  if (gameState3 == 46) {
                     gameState3 = 11;
                     break dispatch;
                  }
                  gameState3 = 6;
                  break dispatch;
               case -5:
                  if (gameState3 == 46) {
                     cellCol = 0;
                     gameState3 = 40;
                     break dispatch;
                  }
                  if (gameState3 == 39) {
                     lastKey = gameState3;
                     switch (menuScroll) {
                        case 0:
                           setMessage(12);
                           break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5: {
                           // Entry n costs r[n] skill points and succeeds only when storyStage
                           // equals n. Example: entry 2 needs 10 points and storyStage 2. Entry 0
                           // always shows message 12.
                           int[] r = {0, 7, 10, 12, 13};
                           if (player.skillPoints < r[menuScroll]) {
                              setMessage(11);
                              break;
                           }
                           if (player.storyStage < menuScroll) {
                              setMessage(13);
                              break;
                           }
                           if (player.storyStage > menuScroll) {
                              setMessage(12);
                              break;
                           }
                           if (player.storyStage == menuScroll) {
                              player.storyStage++;
                              player.skillPoints -= r[menuScroll];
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
                  if (++menuScroll > stageImages.length - 1) {
                     menuScroll = 0;
                  }
                  break dispatch;
               case -3:
                  if (--menuScroll < 0) {
                     menuScroll = stageImages.length - 1;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case 40:
            switch (translateKey(lastKey2)) {
               case -7:
                  gameState3 = 46;
                  break dispatch;
               case -5:
                  // 交换热键
                  for (int i = 0; i < hotkeySlots.length; i++) {
                     if (hotkeySlots[i] == (byte) cellCol) {
                        hotkeySlots[i] = hotkeySlots[menuScroll];
                     }
                  }
                  hotkeySlots[menuScroll] = (byte) cellCol;
                  lastKey = gameState3;
                  setMessage(30);
                  break dispatch;
               case -4:
                  // The value to assign cycles over 0..4.
                  if (++cellCol > 4) {
                     cellCol = 0;
                  }
                  break dispatch;
               case -3:
                  if (--cellCol < 0) {
                     cellCol = 4;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Unlocks the extra save slots when verifyCode accepts title2 and label. The flag is
         // saved at once, and state 51 then restores lastKey.
         case 47:
            switch (translateKey(lastKey2)) {
               case -7:
                  if (lastKey == 48) {
                     gameState3 = 50;
                     break dispatch;
                  }
                  // Back returns to the save list when opened from it, and to menu 5 when opened
                  // from screen 84.
                  if (lastKey == 84) {
                     openMenu(5);
                  }
                  break dispatch;
               case -5:
                  if (verifyCode(title2, label)) {
                     extraSlotUnlocked = true;
                     saveData();
                     // State 48 is the unlock prompt opened from the save list. Changing lastKey
                     // to 50 makes state 51 return to the save list instead of the prompt.
                     if (lastKey == 48) {
                        lastKey = 50;
                     }
                     gameState3 = 51;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case 48:
            switch (translateKey(lastKey2)) {
               case -7:
                  gameState3 = 50;
                  break dispatch;
               case -5:
                  textLines = wrapText("\u4e00\u6b21\u6027\u5f00\u901a\u5b58\u68632\u548c\u5b58\u68633\uff0c\u6c38\u4e45\u62e5\u67093\u4e2a\u6e38\u620f\u8fdb\u5ea6\u5b58\u6863\uff0c\u662f\u5426\u5f00\u542f\uff1f\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f ",
                        size - 10, font, '\n');
                  lastKey = gameState3;
                  gameState3 = 47;
                  break dispatch;
               default:
                  break dispatch;
            }
         case 49:
            switch (translateKey(lastKey2)) {
               case -7:
                  menuScroll = 0;
                  loadMenu();
                  break dispatch;
               case -5: {
                  // 从标题面板中读档
                  menuImages = null;
                  backgroundImage2 = null;
                  // The slot name follows the cursor. lastTab is recorded even when the store is
                  // missing, and later saves on screens 85, 116 and 118 write to it.
                  String tmp = "rms1";
                  if (menuScroll == 1) {
                     tmp = "rms2";
                  } else if (menuScroll == 2) {
                     tmp = "rms3";
                  }
                  if (hasRecordStore(tmp)) {
                     initGame((byte) 1);
                  }
                  lastTab = menuScroll;
                  break dispatch;
               }
               case -2:
                  if (++menuScroll > 2) {
                     menuScroll = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuScroll < 0) {
                     menuScroll = 2;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Save list. Slot 0 is always usable, and slots 1 and 2 need extraSlotUnlocked. An
         // existing store asks first (screen 64). Otherwise the time is saved, the slot marked and
         // its level recorded.
         case 50:
            switch (translateKey(lastKey2)) {
               case -7:
                  menuScroll = 0;
                  gameState3 = 6;
                  break dispatch;
               case -5:
                  if (menuScroll == 0) {
                     if (hasRecordStore("rms1")) {
                        gameState3 = 64;
                        break dispatch;
                     }
                     updateTime();
                     saveTime(menuScroll);
                     img[menuScroll] = 1;
                     itemSlots[menuScroll] = player.level;
                     gameState3 = 89;
                     break dispatch;
                  }
                  if (extraSlotUnlocked) {
                     // && binds tighter than ||, so this reads (rms2 exists and slot 1) or (rms3
                     // exists and slot 2). An existing store only asks for an overwrite
                     // confirmation when it is the selected slot.
                     if (hasRecordStore("rms2") && menuScroll == 1 || hasRecordStore("rms3") && menuScroll == 2) {
                        gameState3 = 64;
                        break dispatch;
                     }
                     updateTime();
                     saveTime(menuScroll);
                     img[menuScroll] = 1;
                     itemSlots[menuScroll] = player.level;
                     gameState3 = 89;
                     break dispatch;
                  }
                  if (!extraSlotUnlocked) {
                     textLines = wrapText("\u6e29\u99a8\u63d0\u793a\uff1a\u5b58\u68632\u548c\u5b58\u68633\u4e3a\u9644\u52a0\u5b58\u6863\uff0c\u662f\u5426\u7acb\u5373\u5f00\u901a\uff1f",
                           size - 10, font, '\n');
                     gameState3 = 48;
                  }
                  break dispatch;
               case -2:
                  if (++menuScroll > 2) {
                     menuScroll = 0;
                  }
                  break dispatch;
               case -1:
                  if (--menuScroll < 0) {
                     menuScroll = 2;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case 51:
            // Reopens the screen the unlock came from. Screen 11 re-runs processRequests, and
            // screens 83 and 84 reopen their menus.
            if (lastKey == 11) {
               processRequests();
            } else if (lastKey == 83) {
               openMenu(0);
            } else if (lastKey == 84) {
               openMenu(5);
            }
            // This runs after openMenu or processRequests, so lastKey, not those calls, decides
            // the state that is finally active.
            gameState3 = lastKey;
            break;
         case 52:
            switch (translateKey(lastKey2)) {
               case -7:
                  gameState3 = lastKey;
                  break dispatch;
               case -5:
                  textLines = wrapText("\u94f6\u884c\u53ef\u4ee5\u8ba9\u60a8\u62e5\u6709\u989d\u5916\u4e09\u5341\u516d\u683c\u7269\u54c1\u7a7a\u95f4\uff0c\u968f\u5b58\u968f\u53d6\u3002\u4e00\u6b21\u5f00\u542f\uff0c\u6c38\u4e45\u4f7f\u7528\u3002\u662f\u5426\u5f00\u542f\uff1f\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
                        size - 10, font, '\n');
                  gameState3 = 82;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Potion menu: 0 buys potions (screen 66), 1 upgrades them (screen 92), 2 does nothing.
         // Back reopens menu 3 only when entered from there.
         case 54:
            if (translateKey(lastKey2) == -5) {
               if (menuScroll == 0) {
                  gameState3 = 66;
                  cAmount = 0;
                  selectorImage = loadImage("/selarr.png");
                  potionImage = loadImage("/36.png");
                  break;
               }
               if (menuScroll == 1) {
                  // The upgrade needs level potionLevel * 10 and 5000 gold. Example: potionLevel 2
                  // needs level 20.
                  textLines = wrapText("\u5f53\u524d\u836f\u6c34\u7b49\u7ea7\u4e3a" + potionLevel
                        + "\u7ea7\uff0c\u9700\u8981" + potionLevel * 10 + "\u7ea7\u548c" + 5000
                        + "\u91d1\u5e01\uff0c\u786e\u5b9a\u8981\u5347\u7ea7\u836f\u6c34\u5417\uff1f", size - 20, font, '\n');
                  gameState3 = 92;
               }
               break;
            }
            if (translateKey(lastKey2) == -1) { // 上
               if (--menuScroll < 0) {
                  menuScroll = 2;
               }
               break;
            }
            if (translateKey(lastKey2) == -2) { // 下
               if (++menuScroll > 2) {
                  menuScroll = 0;
               }
               break;
            }
            if (translateKey(lastKey2) == -7) {
               backgroundImage4 = null;
               iconImage = null;
               if (!fromSaveMenu) {
                  gameState3 = 6;
                  break;
               }
               openMenu(3);
            }
            break;
         // Two-entry toggle. The raw digit keys 8, 2 and 4 also flip the cursor, and 1 -
         // menuScroll assumes it is 0 or 1.
         case 60:
            if (lastKey2 == -7) {
               gameState3 = 6;
               break;
            }
            if (translateKey(lastKey2) == -5) {
               if (menuScroll == 0) {
                  if (gameState3 == 60) {
                     textLines = wrapText("\u6211\u53ef\u4ee5\u4e3a\u60a8\u6e05\u6d17\u8eab\u4e0a\u7684\u5c5e\u6027\u70b9\n",
                           size - 35, font, '\n');
                     gameState3 = 74;
                  }
                  break;
               }
               if (menuScroll == 1) {
               }
               break;
            }
            if (lastKey2 != -2 && lastKey2 != 56 && lastKey2 != -1 && lastKey2 != 52) {
               break;
            }
            menuScroll = 1 - menuScroll;
            break;
         // Quick save unlock. Back returns to the pause menu or to menu 5, depending on which of
         // them opened it.
         case 62:
            switch (translateKey(lastKey2)) {
               case -7:
                  if (lastKey == 11) {
                     processRequests();
                     break dispatch;
                  }
                  if (lastKey == 84) {
                     openMenu(5);
                  }
                  break dispatch;
               case -5:
                  if (verifyCode(title2, label)) {
                     quickSaveUnlocked = true;
                     saveData();
                     gameState3 = 51;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case 63:
            switch (translateKey(lastKey2)) {
               case -7:
                  processRequests();
                  break dispatch;
               case -5:
                  textLines = wrapText("\u4e0d\u518d\u53d7\u5b9a\u70b9\u4fdd\u5b58\u56f0\u6270\uff0c\u65e0\u5fe7\u4fdd\u5b58\u8ba9\u60a8\u968f\u65f6\u968f\u5730\uff0c\u5feb\u901f\u4fdd\u5b58\u6e38\u620f\u3002\u662f\u5426\u7acb\u5373\u5f00\u901a\uff1f \u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
                        size - 10, font, '\n');
                  // lastKey 11 makes both outcomes of screen 62 return to the pause menu.
                  lastKey = 11;
                  gameState3 = 62;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Overwrite confirmation. Confirm saves to the selected slot exactly as on an empty slot.
         case 64:
            switch (translateKey(lastKey2)) {
               case -7:
                  gameState3 = 50;
                  break dispatch;
               case -5:
                  updateTime();
                  saveTime(menuScroll);
                  img[menuScroll] = 1;
                  itemSlots[menuScroll] = player.level;
                  gameState3 = 89;
                  break dispatch;
               default:
                  break dispatch;
            }
         // Buys cAmount units at costPerUnit each. Example: 3 units at 50 cost 150 gold. Only
         // screen 66 adds the units to bankDeposits, and cAmount resets after a purchase.
         case 65:
         case 66:
            if (translateKey(lastKey2) == -5) {
               if (player.gold >= cAmount * costPerUnit) {
                  if (gameState3 != 65) {
                     bankDeposits[altItemSet ? 0 : 1] += cAmount;
                  }
                  player.gold -= cAmount * costPerUnit;
                  cAmount = 0;
               }
               break;
            }
            if (translateKey(lastKey2) == -3) {
               if (cAmount > 0) {
                  cAmount--;
               }
               break;
            }
            if (translateKey(lastKey2) == -4) {
               // The gold test uses the count before the increment, so cAmount can end one above
               // what gold covers. Confirm checks the gold again and buys nothing when it falls
               // short. The stored count plus cAmount is held below 99, so at most 98.
               if (player.gold >= cAmount * costPerUnit
                     && (gameState3 == 65 ? bankDeposits[altItemSet ? 0 : 1] : bankSavings[altItemSet ? 0 : 1]) + cAmount < 99) {
                  cAmount++;
               }
               break;
            }
            if (translateKey(lastKey2) == -7) {
               selectorImage = null;
               potionImage = null;
               backgroundImage4 = null;
               iconImage = null;
               if (!fromSaveMenu) {
                  gameState3 = 6;
                  break;
               }
               openMenu(3);
            }
            break;
         // Bank withdraw grid. Its bounds use bagItemIds.length, so bonusTable must be at least as
         // long as the bag.
         case 69:
            switch (translateKey(lastKey2)) {
               case -7:
                  itemImages = null;
                  selectorImage = null;
                  menuScroll = 0;
                  scrollRow = 0;
                  cellIndex = 0;
                  moves = 0;
                  cellCol = 0;
                  backgroundImage4 = null;
                  iconImage = null;
                  messageTimer = 0;
                  gameState3 = 6;
                  break dispatch;
               case -5:
                  if (bonusTable[cellIndex] > 0) {
                     lastKey = gameState3;
                     menuItems2 = wrapText("\u67e5\u770b\n\u652f\u53d6\n\u53d6\u6d88\n", size - 35, font, '\n');
                     gameState3 = -18;
                  }
                  break dispatch;
               case -4:
                  if (cellIndex < cellIndex / 4 * 4 + 3) {
                     cellIndex++;
                  }
                  showTooltip(bonusTable, cellIndex);
                  break dispatch;
               case -3:
                  if (cellIndex > cellIndex / 4 * 4) {
                     cellIndex--;
                  }
                  showTooltip(bonusTable, cellIndex);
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
                     copyBankToActive(scrollRow * 4);
                  }
                  showTooltip(bonusTable, cellIndex);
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
                     copyBankToActive(scrollRow * 4);
                  }
                  showTooltip(bonusTable, cellIndex);
                  break dispatch;
               default:
                  break dispatch;
            }
         case 70:
         case 71:
         case 72:
         case 73:
            if (gameState3 == -17 || gameState3 == 70 || gameState3 == 71) {
               gameState3 = 57;
            } else if (gameState3 == 72 || gameState3 == 73) {
               gameState3 = 69;
            }
            break;
         // Resets attribute points. It requires the first two equipment slots to be empty,
         // otherwise message 34 is shown.
         case 74:
            switch (translateKey(lastKey2)) {
               case -7:
                  menuScroll = 0;
                  gameState3 = 6;
                  break dispatch;
               case -5:
                  if (equipSlots[0] == 0 && equipSlots[1] == 0) {
                     lastKey = gameState3;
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
         // cellCol 0 and 1 are the piece slots, and 2 means the bag list.
         case 81:
            switch (lastKey2) {
               case -7: {
                  // In a piece slot, back with both slots empty leaves. Back on a filled slot only
                  // returns that item to the bag and stays. Otherwise both pieces go back to the
                  // bag and the screen closes.
                  if (cellCol < 2) {
                     if (pieceTypes[0] == 0 && pieceTypes[1] == 0) {
                        itemImages = null;
                        menuScroll = 0;
                        backgroundImage4 = null;
                        iconImage = null;
                        messageTimer = 0;
                        if (!fromSaveMenu) {
                           gameState3 = 6;
                           break dispatch;
                        }
                        openMenu(0);
                        break dispatch;
                     }
                     if (pieceTypes[cellCol] > 0) {
                        for (int i = 0; i < bagItemIds.length; i++) {
                           if (bagItemIds[i] == 0) {
                              bagItemIds[i] = pieceTypes[cellCol];
                              bagAmounts[i] = altStacks[cellCol];
                              bagExtras[i] = altSlotExtras[cellCol];
                              pieceTypes[cellCol] = 0;
                              altStacks[cellCol] = 0;
                              altSlotExtras[cellCol] = 0;
                              copyStoreToStaging(scrollRow);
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
                                 bagAmounts[i] = altStacks[j];
                                 bagExtras[i] = altSlotExtras[j];
                                 pieceTypes[j] = 0;
                                 altStacks[j] = 0;
                                 altSlotExtras[j] = 0;
                                 hasInventorySpace = true;
                                 break;
                              }
                           }
                        }
                     }
                     itemImages = null;
                     menuScroll = 0;
                     backgroundImage4 = null;
                     iconImage = null;
                     messageTimer = 0;
                     if (!fromSaveMenu) {
                        gameState3 = 6;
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
                              bagAmounts[i] = altStacks[j];
                              bagExtras[i] = altSlotExtras[j];
                              pieceTypes[j] = 0;
                              altStacks[j] = 0;
                              altSlotExtras[j] = 0;
                              hasInventorySpace = true;
                              break;
                           }
                        }
                     }
                  }
                  itemImages = null;
                  menuScroll = 0;
                  backgroundImage4 = null;
                  iconImage = null;
                  messageTimer = 0;
                  if (!fromSaveMenu) {
                     gameState3 = 6;
                     break dispatch;
                  }
                  openMenu(0);
                  break dispatch;
               }
               case -6:
                  // Combining needs both piece slots filled.
                  if (pieceTypes[0] > 0 && pieceTypes[1] > 0) {
                     resolveMove();
                  }
                  break dispatch;
               case -5:
               case 53: {
                  boolean hasAction = false;
                  if (cellCol < 2) {
                     if (pieceTypes[cellCol] > 0) {
                        hasAction = true;
                     }
                  } else if (accessorySlots[cellIndex - scrollRow] > 0) {
                     hasAction = true;
                  }
                  if (hasAction) {
                     if (cellCol < 2) {
                        lastKey = 81;
                        gameState3 = -22;
                        menuScroll = 0;
                        menuItems2 = wrapText("\u67e5\u770b\n\u5bfc\u51fa\n\u53d6\u6d88\n", size - 35, font, '\n');
                     } else {
                        lastKey = 81;
                        gameState3 = -24;
                        menuScroll = 0;
                        menuItems2 = wrapText("\u67e5\u770b\n\u5bfc\u5165\n\u53d6\u6d88\n", size - 35, font, '\n');
                     }
                  }
                  break dispatch;
               }
               case -4:
               case 54:// 右
                  if (cellCol < 2) {
                     cellCol = 1 - cellCol;
                     showTooltip(pieceTypes, cellCol);
                     break dispatch;
                  }
                  if (++cellIndex > dataSize - 1) {
                     cellIndex = dataSize - 1;
                  }
                  if (cellIndex - scrollRow >= 4) {
                     scrollRow++;
                     if (scrollRow > dataSize - 4) {
                        scrollRow = dataSize - 4;
                     }
                     copyStoreToStaging(scrollRow);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -3:
               case 52:// 左
                  if (cellCol < 2) {
                     cellCol = 1 - cellCol;
                     showTooltip(pieceTypes, cellCol);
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
                     copyStoreToStaging(scrollRow);
                  }
                  showTooltip(bagItemIds, cellIndex);
                  break dispatch;
               case -2:
               case 56:// 下
                  if (cellCol < 2) {
                     cellCol = 2;
                     showTooltip(bagItemIds, cellIndex);
                  }
                  break dispatch;
               case -1:
               case 50:// 上
                  // This is true unless cellCol is 2, so up only acts from the bag list.
                  if (cellCol < 2 || cellCol != 2) {
                     break dispatch;
                  }
                  cellCol = 1;
                  showTooltip(pieceTypes, cellCol);
                  break dispatch;
               default:
                  break dispatch;
            }
         // Bank unlock. Back from screen 84 reopens menu 5, and a success passes through state 51.
         case 82:
            switch (translateKey(lastKey2)) {
               case -7:
                  if (lastKey == 84) {
                     openMenu(5);
                     break dispatch;
                  }
                  gameState3 = lastKey;
                  break dispatch;
               case -5:
                  if (verifyCode(title2, label)) {
                     bankOpened = true;
                     saveData();
                     gameState3 = 51;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Service menu. Back restores the portrait and drops the slot arrays built for the shop
         // grids.
         case 83:
            switch (translateKey(lastKey2)) {
               case -7:
                  itemImages = null;
                  tileFlags = null;
                  colorBuffer = null;
                  cellMarks = null;
                  player.portrait = loadImage("/man.png");
                  gameState3 = 6;
                  break dispatch;
               case -5:
                  switch (menuScroll) {
                     case 0:
                        textLines = wrapText("\u91d1\u5e01\u53ef\u4ee5\u8d2d\u4e70\u5404\u79cd\u88c5\u5907\uff0c\u5b9d\u77f3\u5408\u6210\u88c5\u5907\uff0c\u63d0\u524d\u9886\u609f\u6280\u80fd\uff0c\u662f\u6e38\u620f\u5fc5\u5907\u3002\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u53ef\u83b7\u5f97\u91d1\u5e013500\uff0c\u989d\u5916\u8d60\u9001\u91d1\u5e012000 \uff0c\u662f\u5426\u53d1\u9001\uff1f ",
                              size - 10, font, '\n');
                        gameState3 = 118;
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
                        copyStoreToStaging(0);
                        fromSaveMenu = true;
                        scrollRow = 0;
                        cellIndex = 0;
                        moves = 0;
                        cellCol = 0;
                        menuScroll = 0;
                        loadSprites(bagItemIds);
                        if (selectorImage == null) {
                           selectorImage = loadImage("/selarr.png");
                        }
                        gameState3 = 81;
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
                                 size - 10, font, '\n');
                        } else {
                           textLines = wrapText("\u5f53\u524d\u7ecf\u9a8c\u500d\u6570\u4e3a" + (1 + expSaveSlot)
                                 + "\u5df2\u7ecf\u662f\u6700\u9ad8\u7ecf\u9a8c\u503c\u500d\u6570", size - 10, font, '\n');
                        }
                        gameState3 = 116;
                        break dispatch;
                     case 7:
                        textY = 2;
                        // The offer stops once goldLevel reaches 3. The value shown is 1 +
                        // goldLevel.
                        if (goldLevel < 3) {
                           textLines = wrapText("\u5f53\u524d\u91d1\u94b1\u500d\u6570\u4e3a" + (1 + goldLevel)
                                 + "\u53d1\u9001\u6d88\u606f\u83b7\u5f97\u91d1\u94b1\u6c38\u4e45\u52a0\u500d\u3002"
                                 + "\u7acb\u5373\u8d60\u9001\u4e3b\u89d2\u7b49\u7ea7\uff0c\u5f53\u524d\u4e3b\u89d2\u7b49\u7ea7\u52a0\u4e00\u3002\u53ea\u9700\u53d1\u90011\u6761\u77ed\u4fe1\u79d8\u7c4d\uff08\u6bcf\u67612\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\uff09 \uff0c\u662f\u5426\u53d1\u9001\uff1f",
                                 size - 10, font, '\n');
                        } else {
                           textLines = wrapText("\u5f53\u524d\u91d1\u94b1\u500d\u6570\u4e3a" + (1 + goldLevel)
                                 + "\u5df2\u7ecf\u662f\u6700\u9ad8\u91d1\u94b1\u500d\u6570", size - 10, font, '\n');
                        }
                        gameState3 = 85;
                        break dispatch;
                     default:
                        break dispatch;
                  }
               case -2:// 下
                  if (++menuScroll > textLines.length - 1) {
                     menuScroll = 0;
                  }
                  frameTick = size;
                  break dispatch;
               case -1:// 上
                  if (--menuScroll < 0) {
                     menuScroll = textLines.length - 1;
                  }
                  frameTick = size;
                  break dispatch;
               default:
                  break dispatch;
            }
         // On success goldLevel grows, nextExp is recomputed for the current level and the slot in
         // lastTab is saved. lastKey 83 returns to this menu through state 51.
         case 85:
            if (translateKey(lastKey2) == -5) {
               if (goldLevel < 3) {
                  if (verifyCode(title2, label)) {
                     goldLevel++;
                     saveData();
                     player.nextExp = expForLevel(player.level);
                     grantExperience(player);
                     updateTime();
                     saveTime(lastTab);
                     saveSlotData(lastTab);
                     lastKey = 83;
                     gameState3 = 51;
                  }
                  break;
               }
               openMenu(0);
               break;
            }
            if (lastKey2 == -7) {
               openMenu(0);
            }
            break;
         // Screen 87 has 9 cells in a row of 5 over a row of 4. scrollRow and cellCol follow
         // cellIndex: index 6 is row 1, column 1. Screen 113 has `moves` cells, with two rows of 5
         // only when moves is 10.
         case 87:
         case 113:
            switch (translateKey(lastKey2)) {
               case -7:
                  if (gameState3 == 87) {
                     openMenu(3);
                     break dispatch;
                  }
                  if (gameState3 == 113) {
                     openMenu(6);
                  }
                  break dispatch;
               case -5:
                  lastKey = gameState3;
                  if (gameState3 == 87) {
                     gameState3 = 88;
                  } else if (gameState3 == 113) {
                     gameState3 = 119;
                  }
                  menuScroll = 0;
                  menuItems2 = wrapText("\u67e5\u770b\n\u8d2d\u4e70\n\u53d6\u6d88\n", size - 35, font, '\n');
                  break dispatch;
               case -2:// 下
                  if (gameState3 == 87) {
                     if (++cellIndex > 8) {
                        cellIndex = 0;
                     }
                     showTooltip(giftItems, cellIndex);
                     if (scrollRow == 0) {
                        cellCol++;
                        if (cellCol > 4) {
                           cellCol = 0;
                           scrollRow = 1;
                        }
                        break dispatch;
                     }
                     if (scrollRow == 1) {
                        cellCol++;
                        if (cellCol > 3) {
                           cellCol = 0;
                           scrollRow = 0;
                        }
                     }
                     break dispatch;
                  }
                  if (gameState3 == 113) {
                     if (++cellIndex > moves - 1) {
                        cellIndex = 0;
                     }
                     showTooltip(tileFlags, cellIndex);
                     if (scrollRow == 0) {
                        cellCol++;
                        if (moves == 10) {
                           if (cellCol > 4) {
                              cellCol = 0;
                              scrollRow = 1;
                           }
                        } else if (cellCol > moves - 1) {
                           cellCol = 0;
                        }
                     } else if (scrollRow == 1 && moves == 10) {
                        cellCol++;
                        if (cellCol > 4) {
                           cellCol = 0;
                           scrollRow = 0;
                        }
                     }
                  }
                  break dispatch;
               case -1:// 上
                  if (gameState3 == 87) {
                     if (--cellIndex < 0) {
                        cellIndex = 8;
                     }
                     showTooltip(giftItems, cellIndex);
                     if (scrollRow == 0) {
                        cellCol--;
                        if (cellCol < 0) {
                           cellCol = 3;
                           scrollRow = 1;
                        }
                        break dispatch;
                     }
                     if (scrollRow == 1) {
                        cellCol--;
                        if (cellCol < 0) {
                           cellCol = 4;
                           scrollRow = 0;
                        }
                     }
                     break dispatch;
                  }
                  if (gameState3 == 113) {
                     if (--cellIndex < 0) {
                        cellIndex = moves - 1;
                     }
                     showTooltip(tileFlags, cellIndex);
                     if (scrollRow == 0) {
                        cellCol--;
                        if (cellCol < 0) {
                           if (moves == 10) {
                              cellCol = 4;
                              scrollRow = 1;
                           } else {
                              cellCol = moves - 1;
                           }
                        }
                     } else if (scrollRow == 1) {
                        cellCol--;
                        if (cellCol < 0 && moves == 10) {
                           cellCol = 4;
                           scrollRow = 0;
                        }
                     }
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         // Action menus for the two grids. Entry 0 views, entry 1 buys through -36 or -37 with
         // lastKey set back to the grid, and entry 2 returns.
         case 88:
         case 119:
            switch (translateKey(lastKey2)) {
               case -7:
                  gameState3 = lastKey;
                  break dispatch;
               case -5:
                  if (menuScroll == 0) {
                     if (gameState3 == 88) {
                        gameState3 = 90;
                     }
                     if (gameState3 == 119) {
                        gameState3 = 115;
                     }
                     break dispatch;
                  }
                  if (menuScroll == 2) {
                     gameState3 = lastKey;
                     break dispatch;
                  }
                  if (gameState3 == 88) {
                     gameState3 = -36;
                     lastKey = 87;
                  }
                  if (gameState3 == 119) {
                     gameState3 = -37;
                     lastKey = 113;
                  }
                  break dispatch;
               case -2:// 下
                  if (++menuScroll > menuItems2.length - 1) {
                     menuScroll = 0;
                  }
                  break dispatch;
               case -1:// 上
                  if (--menuScroll < 0) {
                     menuScroll = menuItems2.length - 1;
                  }
                  break dispatch;
               default:
                  break dispatch;
            }
         case 92:
            if (translateKey(lastKey2) == -7) {
               if (!fromSaveMenu) {
                  gameState3 = 6;
                  break;
               }
               openMenu(3);
               break;
            }
            if (translateKey(lastKey2) == -5) {
               // Gold is checked before level, so a player short of both sees the gold result
               // (94). Success goes to 93 and a level shortfall to 95.
               if (player.gold >= 5000) {
                  if (player.level >= potionLevel * 10) {
                     potionLevel++;
                     player.gold -= 5000;
                     gameState3 = 93;
                     break;
                  }
                  gameState3 = 95;
                  break;
               }
               gameState3 = 94;
            }
            break;
         // Any key rebuilds the prompt with the new potionLevel and returns to screen 92.
         case 93:
         case 94:
         case 95:
            textLines = wrapText("\u5f53\u524d\u836f\u6c34\u7b49\u7ea7\u4e3a" + potionLevel
                  + "\u7ea7\uff0c\u9700\u8981" + potionLevel * 10 + "\u7ea7\u548c" + 5000
                  + "\u91d1\u5e01\uff0c\u786e\u5b9a\u8981\u5347\u7ea7\u836f\u6c34\u5417\uff1f", size - 20, font, '\n');
            gameState3 = 92;
            break;
         case 96:
            alertShown = false;
            gameState3 = lastKey;
            break;
         // Startup sound prompt. Confirm turns sound on, and the raw back code turns it off.
         case 102:
            if (translateKey(lastKey2) == -5) {
               soundEnabled = 1;
               promptImage = null;
               finishSoundPrompt();
               break;
            }
            if (lastKey2 == -7) {
               soundEnabled = 0;
               promptImage = null;
               finishSoundPrompt();
            }
            break;
         case 103:
            if (translateKey(lastKey2) == -5) {
               soundEnabled = 1 - soundEnabled;
               if (soundEnabled == 1) {
                  startMusic(0);
                  break;
               }
               stopMusic();
               break;
            }
            if (translateKey(lastKey2) == -7) {
               if (backgroundImage2 == null) {
                  backgroundImage2 = loadImage("/title.png");
               }
               gameState3 = 2;
            }
            break;
         case 104:
            if (translateKey(lastKey2) == -7) {
               cutsceneImages = null;
               System.gc();
               exitCutscene();
            }
            break;
         // altItemSet is true for entry 0, which selects row 0 of the shop and bank tables.
         case 106:
            if (translateKey(lastKey2) == -5) {
               altItemSet = menuScroll == 0;
               String tmp = "MAN";
               if (menuScroll == 1) {
                  tmp = "WOMEN";
               }
               if (hasRecordStore(tmp)) {
                  initGame((byte) 1);
               }
               break;
            }
            if (translateKey(lastKey2) != -3 && translateKey(lastKey2) != -4) {
               if (translateKey(lastKey2) == -7) {
                  loadMenu();
               }
               break;
            }
            menuScroll = 1 - menuScroll;
            break;
         // Revive offer. When verifyCode accepts, hp and mp are restored, status is cleared, 2000
         // gold is added and reviveProtection is set to 30. A refusal or back goes to state 42.
         case 112:
            if (translateKey(lastKey2) == -5) {
               if (verifyCode(title2, label)) {
                  // 复活
                  player.hp = player.maxHp;
                  player.mp = player.maxMp;
                  player.statusEffect = player.statusTimer = 0;
                  player.gold += 2000;
                  reviveProtection = 30;
                  gameState3 = 6;
                  break;
               }
               gameState3 = 42;
               break;
            }
            if (lastKey2 == -7) {
               updateSkillCooldown();
               gameState3 = 42;
               break;
            }
            if (lastKey2 == -2 || lastKey2 == 56) {
               downRequested = true;
            } else if (lastKey2 == -1 || lastKey2 == 50) {
               upRequested = true;
            }
            break;
         // Gold pack. When verifyCode accepts, 1500 gold is added and the pack count is saved.
         case 114:
            if (translateKey(lastKey2) == -5) {
               if (verifyCode(title2, label)) {
                  goldPackCount++;
                  player.gold += 1500;
                  saveData();
                  gameState3 = 6;
                  break;
               }
               startEvent(0);
               updateSkillCooldown();
               break;
            }
            if (lastKey2 == -7) {
               startEvent(0);
               updateSkillCooldown();
               break;
            }
            if (lastKey2 == -2 || lastKey2 == 56) {
               downRequested = true;
            } else if (lastKey2 == -1 || lastKey2 == 50) {
               upRequested = true;
            }
            break;
         case 116:
            if (translateKey(lastKey2) == -5) {
               if (expSaveSlot < 5) {
                  if (verifyCode(title2, label)) {
                     expSaveSlot++;
                     saveData();
                     player.nextExp = expForLevel(player.level);
                     grantExperience(player);
                     updateTime();
                     saveTime(lastTab);
                     saveSlotData(lastTab);
                     lastKey = 83;
                     gameState3 = 51;
                  }
                  break;
               }
               openMenu(0);
               break;
            }
            if (lastKey2 == -7) {
               openMenu(0);
            }
            break;
         case 117:
            gameState3 = 6;
            break;
         // Adds 5500 gold and saves the time and slot data to lastTab. lastKey 83 returns to the
         // service menu.
         case 118:
            if (translateKey(lastKey2) == -5) {
               if (verifyCode(title2, label)) {
                  player.gold += 5500;
                  updateTime();
                  saveTime(lastTab);
                  saveSlotData(lastTab);
                  lastKey = 83;
                  gameState3 = 51;
               }
               break;
            }
            if (lastKey2 == -7) {
               openMenu(0);
            }
            break;
         // Confirm opens the purchase prompt -38 for the entry at menuScroll.
         case 123:
            switch (translateKey(lastKey2)) {
               case -7:
                  openMenu(0);
                  break dispatch;
               case -5:
                  gameState3 = -38;
                  break dispatch;
               case -2:
                  if (++menuScroll > textLines.length - 1) {
                     menuScroll = 0;
                  }
                  frameTick = size;
                  break dispatch;
               case -1:
                  if (--menuScroll < 0) {
                     menuScroll = textLines.length - 1;
                  }
                  frameTick = size;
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
}
