import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

   public String statusText;
   public final byte[] buffer;
   public byte[] flagBytes;
   public boolean enabled;
   public final byte maxItems;
   public final byte rowHeight;
   public final byte barWidth;
   private int[] skillLevels;
   public byte[] slotStates;
   public Image backgroundImage;
   public int frameCount;
   private Image frameImage;
   public static Image sharedImage;
   private Image bannerImage;
   public byte[] shopItems;
   private Image equipImage;
   private Image[] itemImages;
   public String title;
   public byte lastKey;
   public static byte gameState3;
   public final byte barMax;
   public final Font font;
   public static int screenWidth;
   public static Actor player;
   public int menuScroll;
   public int animStep;
   public static byte[] activeRow;
   public byte[] equipSlots;
   public byte[] accessorySlots;
   public static byte[] bagItemIds;
   public static byte[] bagAmounts;
   public static byte[] bagExtras;
   public byte[] cellMarks;
   public byte[] panelVisibility;
   public int moves;
   public int cellCol;
   public int cellIndex;
   public int scrollOffset2;
   private int lineSpacing;

   /**
    * Equips the bag item at cellIndex, whose id is accessorySlots[index], into the slot named by
    * column 0 of its table row. If player.level is below column 2 it returns false and changes
    * nothing. Ids are 1-based, so an id of 0 would index row -1.
    */
   private boolean tryPlace(int index) {

      byte b1 = itemTable[accessorySlots[index] - 1][0];

      if (player.level >= itemTable[accessorySlots[index] - 1][2]) {

         if (equipSlots[b1] == 0) {
            equipSlots[b1] = accessorySlots[index];
            cellMarks[b1] = bagAmounts[cellIndex];
            panelVisibility[b1] = bagExtras[cellIndex];
            bagItemIds[cellIndex] = 0;
            bagAmounts[cellIndex] = 0;
            bagExtras[cellIndex] = 0;
            adjustScore(equipSlots[b1] - 1, 1);
            // bonus: 2 per level up to 5, steeper from level 6 on
            if (panelVisibility[b1] > 0) {
               if (b1 == 0) {
                  // Worked numbers: a bonus of 5 gives 10, 6 gives 6*3=18, and 8 gives 8*5=40. The
                  // swap branch subtracts the same formula, so the two must stay identical or
                  // attack and defense drift on every swap.
                  player.attack += panelVisibility[b1] < 6 ? panelVisibility[b1] * 2
                          : panelVisibility[b1] * (2 + panelVisibility[b1] - 5);
               } else {
                  player.defense += panelVisibility[b1] < 6 ? panelVisibility[b1] * 2
                          : panelVisibility[b1] * (2 + panelVisibility[b1] - 5);
               }
            }

            if (b1 != 0) {
               if (isSlotTypeE(cellMarks[1])) {
                  player.maxHp += 100;
               }

               if (isSlotTypeF(cellMarks[1])) {
                  player.maxMp += 100;
               }
            }
         } else {
            // Swap: the displaced item's id, mark and bonus go back into the same bag cell, so the
            // number of bag entries does not change.
            byte oldId = equipSlots[b1];
            byte oldScore = cellMarks[b1];
            byte extra = panelVisibility[b1];
            if (extra > 0) {
               if (b1 == 0) {
                  player.attack -= panelVisibility[b1] < 6 ? panelVisibility[b1] * 2
                          : panelVisibility[b1] * (2 + panelVisibility[b1] - 5);
               } else {
                  player.defense -= panelVisibility[b1] < 6 ? panelVisibility[b1] * 2
                          : panelVisibility[b1] * (2 + panelVisibility[b1] - 5);
               }
            }

            // hp and mp are saved before the clamps below. If the new item also grants the +100,
            // they are restored to their pre-swap values instead of staying clamped.
            int health = player.hp;
            int energy = player.mp;
            if (b1 != 0) {
               if (isSlotTypeE(oldScore)) {
                  player.maxHp -= 100;
                  if (player.hp > player.maxHp) {
                     player.hp = player.maxHp;
                  }
               }

               if (isSlotTypeF(oldScore)) {
                  player.maxMp -= 100;
                  if (player.mp > player.maxMp) {
                     player.mp = player.maxMp;
                  }
               }
            }

            cellMarks[b1] = bagAmounts[cellIndex];
            panelVisibility[b1] = bagExtras[cellIndex];
            // This must run before the next line overwrites equipSlots[b1], because it reads the
            // old id to remove that item's stat.
            adjustScore(equipSlots[b1] - 1, -1);
            equipSlots[b1] = accessorySlots[index];
            bagItemIds[cellIndex] = oldId;
            bagAmounts[cellIndex] = oldScore;
            bagExtras[cellIndex] = extra;
            adjustScore(equipSlots[b1] - 1, 1);
            if (panelVisibility[b1] > 0) {
               if (b1 == 0) {
                  player.attack += panelVisibility[b1] < 6 ? panelVisibility[b1] * 2
                          : panelVisibility[b1] * (2 + panelVisibility[b1] - 5);
               } else {
                  player.defense += panelVisibility[b1] < 6 ? panelVisibility[b1] * 2
                          : panelVisibility[b1] * (2 + panelVisibility[b1] - 5);
               }
            }

            if (b1 != 0) {
               if (isSlotTypeE(cellMarks[1])) {
                  player.maxHp += 100;
                  player.hp = health;
               }

               if (isSlotTypeF(cellMarks[1])) {
                  player.maxMp += 100;
                  player.mp = energy;
               }
            }
         }

         // Refreshes the staging copy at the current scroll so the screen shows the changed bag.
         copyStoreToStaging(scrollOffset2);
         return true;
      }
      return false;
   }

   // mode is the sign applied to the item's stat: 1 to equip, -1 to unequip
   private void adjustScore(int slot, int mode) {

      // Types 0, 2, 3 and 4 add column 3 to attack, type 1 adds column 4 to defense, and any other
      // type changes nothing.
      switch (itemTable[slot][0]) {
         case 0:
         case 2:
         case 3:
         case 4:
            player.attack += mode * itemTable[slot][3];
            break;
         case 1:
            player.defense += mode * itemTable[slot][4];
            break;
         default:
            break;
      }

   }

   private void setScene(int mode) {
      // Cursor and scroll counters are reset for every mode, including values that match no case.
      this.scrollOffset2 = 0;
      this.cellIndex = 0;
      this.moves = 0;
      this.cellCol = 0;
      switch (mode) {
         case 0:
            this.menuScroll = 0;
            this.lastKey = 15;
            gameState3 = 16;
            return;
         case 1:
            if (this.equipImage == null) {
               this.equipImage = loadImage("/eq.png");
            }

            this.copyStoreToStaging(0);
            this.lastKey = 15;
            this.scrollOffset2 = 0;
            this.cellIndex = 0;
            this.moves = 0;
            this.cellCol = 0;
            this.menuScroll = 0;
            this.compactBag();
            this.loadSprites(bagItemIds);

            for(int i = 0; i < this.equipSlots.length; ++i) {
               // Sprites are cached by item id, so each "/<id>.png" is loaded at most once.
               if (this.equipSlots[i] > 0 && this.itemImages[this.equipSlots[i]] == null) {
                  this.itemImages[this.equipSlots[i]] = loadImage("/" + this.equipSlots[i] + ".png");
               }
            }

            if (this.bannerImage == null) {
               this.bannerImage = loadImage("/selarr.png");
            }

            gameState3 = 17;
            this.showTooltip(this.equipSlots, 0);
            return;
         case 2:
            this.loadSprites(bagItemIds);
            this.scrollOffset2 = 0;
            this.cellIndex = 0;
            this.moves = 0;
            this.cellCol = 0;
            this.compactBag();
            activeRow = new byte[16];
            this.copyStoreToActive(0);
            // Records the state being left, so it must stay before gameState3 is set to 19 below.
            this.lastKey = gameState3;
            this.menuScroll = 0;
            if (this.bannerImage == null) {
               this.bannerImage = loadImage("/selarr.png");
            }

            gameState3 = 19;
            this.showTooltip(activeRow, 0);
            return;
         case 3:
            this.menuScroll = 0;
            // A width of exactly 240 gets the wider spacing, and every other width gets 60.
            if (screenWidth == 240) {
               this.lineSpacing = 90;
            } else {
               this.lineSpacing = 60;
            }

            this.animStep = 0;
            this.buildQuestText();
            gameState3 = 21;
            return;
         case 4:
            this.showHelpMenu();
            return;
         default:
      }
   }
}
