import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{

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
            // Codes -1 and 0 leave messageText as it was and reset menuCursor to 0.
            menuCursor = 0;
            messageWidth = smallFont.stringWidth("任务完成") + 10;
            messageX = lineHeight + 8;
            gameState3 = 30;
        }
        else if (code == 0)
        {
            menuCursor = 0;
            // This box uses wider padding (14) and a larger x offset (lineHeight + 18) than the
            // other messages.
            messageWidth = smallFont.stringWidth("任务失败") + 14;
            messageX = lineHeight + 18;
            gameState3 = 13;
        }
        else if (code == 1)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageX = lineHeight + 8;
            messageText = "金钱不足";
            menuMode = 1;
            gameState3 = 26;
        }
        else if (code == 2)
        {
            messageWidth = smallFont.stringWidth("等级不够") + 10;
            messageX = lineHeight + 8;
            messageText = "等级不够";
            menuMode = 1;
            gameState3 = 27;
        }
        else if (code == 3)
        {
            messageWidth = smallFont.stringWidth("背包已满") + 10;
            messageX = lineHeight + 8;
            messageText = "背包已满";
            menuMode = 1;
            gameState3 = 28;
        }
        else if (code == 4)
        {
            messageWidth = smallFont.stringWidth("正在保存数据") + 10;
            messageX = lineHeight + 8;
            menuMode = 0;
            messageText = "正在保存数据";
            gameState3 = 29;
        }
        else if (code == 7)
        {
            // The width comes from levelName, not from the text assigned to messageText below.
            messageWidth = smallFont.stringWidth(levelName) + 10;
            messageX = lineHeight + 8;
            messageText = "合成物品已满";
            menuMode = 0;
            gameState3 = 35;
        }
        else if (code == 8)
        {
            messageWidth = smallFont.stringWidth("合成物品不足") + 10;
            messageX = lineHeight + 8;
            messageText = "合成物品不足";
            menuMode = 1;
            gameState3 = 32;
        }
        else if (code == 9)
        {
            // The width comes from itemName, not from messageText.
            messageWidth = smallFont.stringWidth(itemName) + 10;
            messageX = lineHeight + 8;
            messageText = "物品无变化";
            menuMode = 0;
            gameState3 = 36;
        }
        else if (code == 10)
        {
            // The width comes from attrName, not from messageText.
            messageWidth = smallFont.stringWidth(attrName) + 10;
            messageX = lineHeight + 8;
            messageText = "物品属性提高";
            menuMode = 2;
            gameState3 = 37;
        }
        else if (code == 15)
        {
            messageWidth = smallFont.stringWidth("购买成功") + 10;
            messageX = lineHeight + 8;
            messageText = "购买成功";
            menuMode = 2;
            gameState3 = 68;
        }
        else if (code == 16)
        {
            messageWidth = smallFont.stringWidth("出售成功") + 10;
            messageX = lineHeight + 8;
            messageText = "出售成功";
            menuMode = 2;
            gameState3 = 18;
        }
        else if (code == 17)
        {
            messageWidth = smallFont.stringWidth("宝石不能装备") + 10;
            messageX = lineHeight + 8;
            messageText = "宝石不能装备";
            menuMode = 0;
            gameState3 = 45;
        }
        else if (code == 18)
        {
            messageWidth = smallFont.stringWidth("存储成功") + 10;
            messageX = lineHeight + 8;
            messageText = "存储成功";
            menuMode = 2;
            gameState3 = 71;
        }
        else if (code == 19)
        {
            messageWidth = smallFont.stringWidth("银行空间已满") + 10;
            messageX = lineHeight + 8;
            messageText = "银行空间已满";
            menuMode = 1;
            gameState3 = 70;
        }
        else if (code == 20)
        {
            messageWidth = smallFont.stringWidth("支取成功") + 10;
            messageX = lineHeight + 8;
            messageText = "支取成功";
            menuMode = 2;
            gameState3 = 72;
        }
        else if (code == 21)
        {
            messageWidth = smallFont.stringWidth("背包已满") + 10;
            messageX = lineHeight + 8;
            messageText = "背包已满";
            menuMode = 1;
            gameState3 = 73;
        }
        else if (code == 22)
        {
            messageWidth = smallFont.stringWidth("清洗成功") + 10;
            messageX = lineHeight + 8;
            messageText = "清洗成功";
            menuMode = 2;
            gameState3 = 76;
        }
        else if (code == 23)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageX = lineHeight + 8;
            messageText = "金钱不足";
            menuMode = 1;
            gameState3 = 75;
        }
        else if (code == 24)
        {
            messageWidth = smallFont.stringWidth("物品不匹配") + 10;
            messageX = lineHeight + 8;
            messageText = "物品不匹配";
            menuMode = 1;
            gameState3 = 79;
        }
        else if (code == 25)
        {
            messageWidth = smallFont.stringWidth("等级不够") + 10;
            messageX = lineHeight + 8;
            messageText = "等级不够";
            menuMode = 1;
            gameState3 = 78;
        }
        else if (code == 26)
        {
            messageWidth = smallFont.stringWidth("背包已满") + 10;
            messageX = lineHeight + 8;
            messageText = "背包已满";
            menuMode = 1;
            gameState3 = 80;
        }
        else if (code == 27)
        {
            messageWidth = smallFont.stringWidth("物品不匹配") + 10;
            messageX = lineHeight + 8;
            messageText = "物品不匹配";
            menuMode = 1;
            gameState3 = 33;
        }
        else if (code == 28)
        {
            messageWidth = smallFont.stringWidth("物品等级已满") + 10;
            messageX = lineHeight + 8;
            messageText = "物品等级已满";
            menuMode = 0;
            gameState3 = 34;
        }
        else if (code == 29)
        {
            messageWidth = smallFont.stringWidth("已具有此属性") + 10;
            messageX = lineHeight + 8;
            messageText = "已具有此属性";
            menuMode = 0;
            gameState3 = 31;
        }
        else if (code == 30)
        {
            messageWidth = smallFont.stringWidth("设置成功") + 10;
            messageX = lineHeight + 8;
            messageText = "设置成功";
            menuMode = 2;
            gameState3 = 4;
        }
        else if (code == 31)
        {
            messageWidth = smallFont.stringWidth("保存成功") + 10;
            messageX = lineHeight + 8;
            messageText = "保存成功";
            menuMode = 2;
            gameState3 = 96;
        }
        else if (code == 32)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageX = lineHeight + 8;
            messageText = "金钱不足";
            menuMode = 1;
            gameState3 = 98;
        }
        else if (code == 34)
        {
            messageWidth = smallFont.stringWidth("请您先将装备卸下") + 10;
            messageX = lineHeight + 8;
            messageText = "请您先将装备卸下";
            menuMode = 0;
            gameState3 = -4;
        }
        else if (code == 35)
        {
            messageWidth = smallFont.stringWidth("购买成功") + 10;
            messageX = lineHeight + 8;
            messageText = "购买成功";
            menuMode = 2;
            gameState3 = 91;
        }
        else if (code == 36)
        {
            messageWidth = smallFont.stringWidth("背包已满") + 10;
            messageX = lineHeight + 8;
            messageText = "背包已满";
            menuMode = 1;
            gameState3 = 99;
        }
        else if (code == 37)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageX = lineHeight + 8;
            messageText = "金钱不足";
            menuMode = 1;
            gameState3 = 100;
        }
        else if (code == 38)
        {
            messageWidth = smallFont.stringWidth("购买成功") + 10;
            messageX = lineHeight + 8;
            messageText = "购买成功";
            menuMode = 2;
            gameState3 = 122;
        }
        else if (code == 39)
        {
            messageWidth = smallFont.stringWidth("背包已满") + 10;
            messageX = lineHeight + 8;
            messageText = "背包已满";
            menuMode = 1;
            gameState3 = 110;
        }
        else if (code == 40)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageX = lineHeight + 8;
            messageText = "金钱不足";
            menuMode = 1;
            gameState3 = 111;
        }
        else if (code == 41)
        {
            messageWidth = smallFont.stringWidth("金钱不足") + 10;
            messageX = lineHeight + 8;
            messageText = "金钱不足";
            menuMode = 1;
            gameState3 = 124;
        }
        else if (code == 42)
        {
            messageWidth = smallFont.stringWidth("未具备前一技能") + 10;
            messageX = lineHeight + 8;
            messageText = "未具备前一技能";
            menuMode = 1;
            gameState3 = -32;
        }
        else if (code == 43)
        {
            messageWidth = smallFont.stringWidth("已领悟此技能") + 10;
            messageX = lineHeight + 8;
            messageText = "已领悟此技能";
            menuMode = 1;
            gameState3 = -35;
        }
        else if (code == 44)
        {
            // The time is updated before saveTime and saveData write slot lastTab, so the saved
            // time is current.
            updateTime();
            saveTime(lastTab);
            saveData(lastTab);
            messageWidth = smallFont.stringWidth("购买成功") + 10;
            messageX = lineHeight + 8;
            messageText = "购买成功";
            menuMode = 2;
            gameState3 = -31;
        }
        // A byte field, so 50 fits within its range.
        messageTimer = 50;
    }

    /**
     * Draws the digits of a text string using an image table of 0-9 digits
     *
     * @param graphics the screen graphics context
     * @param s the text string to draw
     * @param image the digit image table
     * @param x1 the screen X coordinate
     * @param y1 the screen Y coordinate
     */
    public static void drawDigits(Graphics graphics, String s, Image image, int x1, int y1)
    {
        int currentX = 0;
        // The image is a strip of ten equal-width glyphs for 0 to 9. For example, a width of 80
        // gives digitWidth 8.
        int imageHeight = image.getHeight();
        int digitWidth = image.getWidth() / 10;
        for (int i = 0; i < s.length(); i++)
        {
            // Subtracting 48 maps the characters '0' to '9' to the values 0 to 9.
            int digit = s.charAt(i) - 48;
            graphics.setClip(x1 + i * digitWidth, y1, digitWidth, imageHeight);
            // The clip shows one cell at position i, and the strip is shifted left by digit cells.
            // For example, for "37" at x1 = 100 with width 8, the 7 is clipped to 108..116 and the
            // strip is drawn at 52, so strip pixels 56..64 appear.
            graphics.drawImage(image, x1 + (i - digit) * digitWidth, y1, 0);
        }
    }

    /**
     * Opens the in-game options menu
     */
    public void showHelpMenu()
    {
        menuScroll = 0;
        // There are six entries separated by '\n', wrapped to screenWidth - 35. The cursor is
        // reset because the entry list is replaced.
        textLines = wrapText("返回游戏\n声音开关\n热键设置\n无忧保存\n游戏帮助\n返回主菜单\n", screenWidth - 35, font, '\n');
        gameState3 = 11;
        menuCursor = 0;
    }

    /**
     * The menu id passed in becomes gameState3, so each id is also the screen state it opens.
     */
    private void setMenu(byte i)
    {
        switch (i)
        {
            case 53: // '5'
                textLines = wrapText("购买武器\n购买防具\n购买宝石\n", screenWidth - 35, font, '\n');
                // This is screenHeight - (entries + 1) * lineHeight - 10. With three entries,
                // screenHeight 208 and lineHeight 16, that gives 208 - 64 - 10 = 134.
                lineSpacing = screenHeight - 4 * lineHeight - 10;
                break;

            case 54: // '6'
                textLines = wrapText("购买生命药水\n升级药水能力\n", screenWidth - 35, font, '\n');
                lineSpacing = screenHeight - 3 * lineHeight - 10;
                iconImage = loadImage("/h2.png");
                fromSaveMenu = false;
                speakerName = "塔莲娜：";
                break;

            case -34: 
                textLines = wrapText("存储游戏\n", screenWidth - 35, font, '\n');
                lineSpacing = screenHeight - 2 * lineHeight - 10;
                break;

            case 55: // '7'
                // Both texts use the three-line spacing below.
                if (player.cloudSkill > 0)
                {
                    textLines = wrapText("前往瑶池\n", screenWidth - 35, font, '\n');
                } else
                {
                    textLines = wrapText("学习驾云之术\n需等级30;金钱3000", screenWidth - 35, font, '\n');
                }
                lineSpacing = screenHeight - 3 * lineHeight - 10;
                break;

            case 61: // '='
                textLines = wrapText("我要合成\n", screenWidth - 35, font, '\n');
                lineSpacing = screenHeight - 2 * lineHeight - 10;
                speakerName = "凯琳：";
                break;

            case 23: // '\027'
                textLines = wrapText("购买装备\n出售物品\n", screenWidth - 35, font, '\n');
                lineSpacing = screenHeight - 3 * lineHeight - 10;
                break;

            case 58: // ':'
                lineSpacing = screenHeight - 2 * lineHeight - 10;
                textLines = wrapText("技能学习\n", screenWidth - 35, font, '\n');
                speakerName = "路易斯：";
                break;

            case 56: // '8'
                speakerName = "奥姆：";
                textLines = wrapText("银行存储\n银行支取\n", screenWidth - 35, font, '\n');
                lineSpacing = screenHeight - 3 * lineHeight - 10;
                break;

            case 91: // '['
                // Ids 91 and 90 change only iconImage and keep the textLines and lineSpacing of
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
        lastKey = 6;
        menuScroll = 0;
        backgroundImage4 = loadImage("/h0.png");
        gameState3 = i;
    }

    /**
     * Switches to screen state 16 with the menu position reset
     */
    public void resetMenu()
    {
        gameState3 = 16;
        menuScroll = 0;
        menuCursor = 0;
    }

    /**
     * Handles key release events
     *
     * @param keyCode the key code
     */
    protected void keyReleased(int keyCode)
    {
        // Only the held-key flags are cleared here. The one-shot flags (requestSlot0, bagRequested
        // and the others) are cleared by processRequests when it handles them.
        keyPending = false;
        mapBlocked = false;
        requestUse = false;
        requestHealth = false;
        pauseRequested = false;
        downRequested = false;
        keyFire = false;
        keyRight = false;
        backRequested = false;
    }

    /**
     * Processes and executes pending key request actions
     */
    public void processRequests()
    {
        // Nothing is handled in gameState 4, and pending flags stay set until a later call.
        if (gameState == 4)
        {
            return;
        }
        // Only one request is handled per call, in this priority order. A held direction flag
        // stays set, so it is handled again on each call until release or until its final else
        // clears it.
        if (backRequested)
        {
            // Direction pattern: a turn to a new direction first sets that direction's base
            // action. Once the follow-up action is reached, handlePointer is called with the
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
                handlePointer(1);
            } else
            {
                backRequested = false;
            }
        } else
        if (downRequested)
        {
            // Directions 4 and 3 share actions 2 and 5 and differ only in the sign they give to
            // facing: positive here, negative for keyFire.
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
                handlePointer(4);
            } else
            {
                downRequested = false;
            }
        } else
        if (keyFire)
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
                handlePointer(3);
            } else
            {
                keyFire = false;
            }
        } else
        if (keyRight)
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
                handlePointer(2);
            } else
            {
                keyRight = false;
            }
        } else
        if (menuRequested)
        {
            menuRequested = false;
        } else
        if (bagRequested)
        {
            bagRequested = false;
            // Skill slot 1. As with slots 0, 2, 3 and 4, a cast happens only when the slot is
            // enabled and player.action is below 3. The flag is cleared whether or not a cast
            // happens.
            if (knowsSkill(1))
            {
                int i = indexOfSkill(1);
                if (enabledFlags[i] && player.action < 3)
                {
                    castSkill(i);
                }
            }
        } else
        if (infoRequested)
        {
            infoRequested = false;
            if (knowsSkill(2))
            {
                int i = indexOfSkill(2);
                if (enabledFlags[i] && player.action < 3)
                {
                    castSkill(i);
                }
            }
        } else
        if (mapBlocked)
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
            mapBlocked = false;
        } else
        if (pauseRequested)
        {
            pauseRequested = false;
            // Use needs a positive count in bankDeposits[0]. At full hp nothing is used and only a
            // notice is shown.
            if (bankDeposits[0] > 0)
            {
                if (player.hp < player.maxHp)
                {
                    bankDeposits[altItemSet ? 0 : 1]--;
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
        if (requestHealth)
        {
            requestHealth = false;
            int actorIndex = findFarthestActor();
            // Only indices above 0 are accepted, so a result of 0 or below leaves activeIndex
            // unchanged.
            if (actorIndex > 0)
            {
                activeIndex = actorIndex;
            }
        } else
        if (requestSlot0)
        {
            if (knowsSkill(0))
            {
                int i = indexOfSkill(0);
                if (enabledFlags[i] && player.action < 3)
                {
                    castSkill(i);
                }
            }
            requestSlot0 = false;
        } else
        if (mapRequested)
        {
            if (knowsSkill(3))
            {
                int i = indexOfSkill(3);
                if (enabledFlags[i] && player.action < 3)
                {
                    castSkill(i);
                }
            }
            mapRequested = false;
        } else
        if (confirmRequested)
        {
            confirmRequested = false;
        } else
        if (hasPendingAction)
        {
            if (knowsSkill(4))
            {
                int i = indexOfSkill(4);
                if (enabledFlags[i] && player.action < 3)
                {
                    castSkill(i);
                }
            }
            hasPendingAction = false;
        } else
        if (player.attackPending)
        {
            // The follow-up actions 15 to 17 are possible only from actions 9 to 11, which the
            // mapBlocked branch sets, and only when randomInt(3) returns below 2. Otherwise the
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
            player.attackPending = false;
        }
    }


    public final byte[] buffer;
    public byte[] recordData;
    public int lastTab;
    public boolean bankOpened;
    public final byte keyUp2;
    public final byte keyDown;
    public final byte keySelect;
    private boolean fromSaveMenu;
    public int[] actorData;
    private final String title;
    private String lastText;
    private final byte modeId;
    public static int activeIndex;
    private Image iconImage;
    public static Image logoImage;
    private final byte itemTable[][];
    private int bankDeposits[];
    public static boolean altItemSet;
    public boolean enabledFlags[];
    public Graphics canvasGraphics;
    public String speakerName;
    public String itemName;
    public String attrName;
    public String levelName;
    public byte lastKey;
    /**
     * Static byte. Menu ids passed to setMenu, including negative ones, are stored here directly.
     */
    public static byte gameState3;
    public final byte layoutId;
    public boolean backRequested;
    public boolean keyRight;
    public boolean keyFire;
    public boolean downRequested;
    public boolean pauseRequested;
    public boolean requestHealth;
    public boolean requestUse;
    public boolean mapBlocked;
    public boolean requestSlot0;
    public boolean bagRequested;
    public boolean menuRequested;
    public boolean infoRequested;
    public boolean mapRequested;
    public boolean confirmRequested;
    public boolean hasPendingAction;
    public final Font smallFont;
    public final Font font;
    public final int lineHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static Player player;
    public static int menuCursor;
    public int menuScroll;
    public String[] textLines;
    public int messageWidth;
    public int messageX;
    public boolean keyPending;
    /**
     * Set per menu in setMenu from the number of wrapped entries.
     */
    private int lineSpacing;
    public static int gameState;
    private byte menuMode;
    private byte messageTimer;
    private String messageText;
    public Image backgroundImage4;

}
