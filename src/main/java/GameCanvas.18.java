import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable{
    //=================== 图片资源 ===================//
    public static Image backgroundImage3;
    public Image backgroundImage4; // 按样式加载的 /h0.png ~ /h2.png
    public Image browserImage; // brow.png

    //=================== 支持多行文本，设旁白颜色 ===================//
    public String[] textLines; // 换行后的对话文本
    public String[] rowLabels; // 旁白片段
    public int[] rowX;         // 旁白片段开头位置
    public int[] segmentEnds;  // 旁白片段结尾位置
    public int[] segmentEndRows; // 旁白结尾所在行
    public int[] rowCount;       // 旁白开头所在行
    public int[] animSeq;
    public boolean isAnimating;
    public int animStep;

    //=================== 字体_文本定义 ===================//
    public final Font font;
    public static int screenWidth;
    private String message2;
    private String message;
    private byte moveFlag;

    //=================== 菜单_状态管理 ===================//
    public static byte sessionFlag;
    public final byte keyUp2;
    public final byte keyDown;
    public boolean paused;
    public final byte difficulty2;
    public final byte actorCount2;
    private byte menuIndex;
    private final byte maxSlots;
    private byte boxStyle; // 对话框样式

    public byte lastKey;
    public String footerText;
    public final byte[] buffer;
    public byte[] dataBuffer;
    public static byte[] bagItemIds;
    public static byte[] activeRow;
    public byte[] accessorySlots;
    public byte[] bonusTable;
    public byte[] tileFlags, cellMarks, saveData, altStacks, pieceTypes;
    public byte[] altSlotExtras;
    // 游戏状态
    public static int gameState;
    public int spriteRows, playerIndex;
    public int textY;
    private final byte[][] itemTable;
    // 其他
    public byte cellSize;
    public Random random;
    public String[] menuItems3;

    public void setStateTimer(int state) {
        gameState = state;
    }

    /**
     * Fills textLines with "title：content" wrapped to screenWidth - 10, then sets sessionFlag to 8
     * and the state to 4. Style 0-2 loads /h<style>.png; any other style leaves backgroundImage4
     * null.
     */
    public void showBubble(String title, String content, int style, int side, int priority) {
        this.backgroundImage4 = null;
        if(style == 0 || style == 1 || style == 2){
            this.backgroundImage4 = GameCanvas.loadImage("/h" + style + ".png");
        }
        // side and priority are stored only while isAnimating is set; otherwise the earlier values
        // stay.
        if(this.isAnimating){
            // brow.png is loaded once and reused on later calls.
            if(this.browserImage == null){
                this.browserImage = GameCanvas.loadImage("/brow.png");
            }
            this.playerIndex = side;
            this.spriteRows = priority;
            this.animStep = 0;
        }
        // 以 "5" 包围的片段为旁白，末尾数字为片段数
        if(content.endsWith("1") || content.endsWith("2") || content.endsWith("3")){
            int firstDelimiter = 0, secondDelimiter = 0, thirdDelimiter = 0;
            if(content.endsWith("1")){
                int segmentCount = 1;
                firstDelimiter = content.indexOf("5");
                secondDelimiter = content.indexOf("5", firstDelimiter + 1);
                this.rowLabels = new String[segmentCount];
                this.rowX = new int[segmentCount];
                this.segmentEnds = new int[segmentCount];
                this.animSeq = new int[segmentCount];
                this.rowX[0] = firstDelimiter + 1;
                this.segmentEnds[0] = secondDelimiter;
                this.rowLabels[0] = content.substring(this.rowX[0], this.segmentEnds[0]);
                // Rebuilt without the two "5" marks and without the last character, which is the
                // segment count digit.
                content = content.substring(0, firstDelimiter) + content.substring(firstDelimiter + 1, secondDelimiter) + content.substring(secondDelimiter + 1, content.length() - 1);
                // 调整索引位置
                this.rowX[0] = this.rowX[0] - 1 + title.length() + 1;
                // Minus 2 makes this the inclusive last character of the segment: 1 for the
                // removed opening "5" and 1 more to step back from the exclusive end. In the same
                // example 5 → 5, the 'd'.
                this.segmentEnds[0] = this.segmentEnds[0] - 2 + title.length() + 1;
                this.segmentEndRows = new int[segmentCount];
                this.rowCount = new int[segmentCount];
                // 记住第几行
                this.rowCount[0] = this.rowX[0] / cellSize;
                this.segmentEndRows[0] = this.segmentEnds[0] / cellSize;
                // animSeq is 0 when the segment stays on one row. Otherwise it is 1 when the
                // segment starts on an even row and 2 when it starts on an odd one. In the example
                // above, rows 0 → 1 give 1.
                if(this.rowCount[0] == this.segmentEndRows[0]){
                    this.animSeq[0] = 0;
                } else if(this.rowCount[0] % 2 == 0){
                    this.animSeq[0] = 1;
                } else{
                    this.animSeq[0] = 2;
                }
            } else if(content.endsWith("2")){
                int segmentCount = 2;
                firstDelimiter = content.indexOf("5");
                secondDelimiter = content.indexOf("5", firstDelimiter + 1);
                thirdDelimiter = content.indexOf("5", secondDelimiter + 1);
                int fourthDelimeter = content.indexOf("5", thirdDelimiter + 1);
                this.rowLabels = new String[segmentCount];
                this.rowX = new int[segmentCount];
                this.segmentEnds = new int[segmentCount];
                this.animSeq = new int[segmentCount];
                // 第一组
                this.rowX[0] = firstDelimiter + 1;
                this.segmentEnds[0] = secondDelimiter;
                // 第二组
                this.rowX[1] = thirdDelimiter + 1;
                this.segmentEnds[1] = fourthDelimeter;
                this.rowLabels[0] = content.substring(this.rowX[0], this.segmentEnds[0]);
                this.rowLabels[1] = content.substring(this.rowX[1], this.segmentEnds[1]);
                // 去掉分界符 "5" 和末尾的片段数
                content = content.substring(0, firstDelimiter) + content.substring(firstDelimiter + 1, secondDelimiter) + content.substring(secondDelimiter + 1, thirdDelimiter) + content.substring(thirdDelimiter + 1, fourthDelimeter) + content.substring(fourthDelimeter + 1, content.length() - 1);
                // 调整索引位置
                this.rowX[0] = this.rowX[0] - 1 + title.length() + 1;
                this.segmentEnds[0] = this.segmentEnds[0] - 2 + title.length() + 1;
                // Three "5" marks come before the second segment's start, so it shifts back by 3.
                // Its inclusive end shifts back by 4.
                this.rowX[1] = this.rowX[1] - 3 + title.length() + 1;
                this.segmentEnds[1] = this.segmentEnds[1] - 4 + title.length() + 1;
                this.segmentEndRows = new int[segmentCount];
                this.rowCount = new int[segmentCount];
                // 记住第几行
                this.rowCount[0] = this.rowX[0] / cellSize;
                this.segmentEndRows[0] = this.segmentEnds[0] / cellSize;
                this.rowCount[1] = this.rowX[1] / cellSize;
                this.segmentEndRows[1] = this.segmentEnds[1] / cellSize;
                if(this.rowCount[0] == this.segmentEndRows[0]){
                    this.animSeq[0] = 0;
                } else if(this.rowCount[0] % 2 == 0){
                    this.animSeq[0] = 1;
                } else{
                    this.animSeq[0] = 2;
                }
                if(this.rowCount[1] == this.segmentEndRows[1]){
                    this.animSeq[1] = 0;
                } else if(this.rowCount[1] % 2 == 0){
                    this.animSeq[1] = 1;
                } else{
                    this.animSeq[1] = 2;
                }
            } else if(content.endsWith("3")){
                int segmentCount = 3;
                firstDelimiter = content.indexOf("5");
                secondDelimiter = content.indexOf("5", firstDelimiter + 1);
                thirdDelimiter = content.indexOf("5", secondDelimiter + 1);
                int fourthDelimiter2 = content.indexOf("5", thirdDelimiter + 1);
                int fifthDelimiter = content.indexOf("5", fourthDelimiter2 + 1);
                int sixthDelimiter = content.indexOf("5", fifthDelimiter + 1);
                this.rowLabels = new String[segmentCount];
                this.rowX = new int[segmentCount];
                this.segmentEnds = new int[segmentCount];
                // 第一组
                this.rowX[0] = firstDelimiter + 1;
                this.segmentEnds[0] = secondDelimiter;
                // 第二组
                this.rowX[1] = thirdDelimiter + 1;
                this.segmentEnds[1] = fourthDelimiter2;
                // 第三组
                this.rowX[2] = fifthDelimiter + 1;
                this.segmentEnds[2] = sixthDelimiter;
                this.rowLabels[0] = content.substring(this.rowX[0], this.segmentEnds[0]);
                this.rowLabels[1] = content.substring(this.rowX[1], this.segmentEnds[1]);
                this.rowLabels[2] = content.substring(this.rowX[2], this.segmentEnds[2]);
                // 去掉分界符 "5" 和末尾的片段数
                content = content.substring(0, firstDelimiter) + content.substring(firstDelimiter + 1, secondDelimiter) + content.substring(secondDelimiter + 1, thirdDelimiter) + content.substring(thirdDelimiter + 1, fourthDelimiter2) + content.substring(fourthDelimiter2 + 1, fifthDelimiter) + content.substring(fifthDelimiter + 1, sixthDelimiter) + content.substring(sixthDelimiter + 1, content.length() - 1);
            }
        }
        // The indices in rowX and segmentEnds refer to this joined string. The prefix here must
        // match the title length plus one used in the adjustments above.
        this.textLines = GameCanvas.wrapText(title + "：" + content, GameCanvas.screenWidth - 10, this.font, '\n');
        sessionFlag = 8;
        this.boxStyle = (byte) style;
        this.setStateTimer(4);
    }

    /**
     * 12 and 13 open the menuItems3 text page only when menuIndex is 1 or 2 respectively. Both
     * return without touching sessionFlag. Any other value is stored in sessionFlag, cut to a
     * byte.
     */
    public void handleKey(int direction) {
        if(direction == 12){
            if(this.menuIndex == 1){
                this.textLines = GameCanvas.wrapText(this.menuItems3[this.menuIndex], GameCanvas.screenWidth - 10, this.font, '\n');
                this.textY = 10;
                sessionFlag = 114;
            }
            return;
        } else if(direction == 13){
            if(this.menuIndex == 2){
                this.textLines = GameCanvas.wrapText(this.menuItems3[this.menuIndex], GameCanvas.screenWidth - 10, this.font, '\n');
                this.textY = 10;
                sessionFlag = 114;
            }
            return;
        }
        sessionFlag = (byte) direction;
        // -31, -32 and -33 map to chapters 1, 2 and 4.
        if(sessionFlag == -31){
            this.setChapter(1);
        } else if(sessionFlag == -32){
            this.setChapter(2);
        } else if(sessionFlag == -33){
            this.setChapter(4);
        }
    }

    /**
     * Copies activeRow.length bytes of bagItemIds, starting at index. index + activeRow.length
     * must not pass the end of bagItemIds, or the copy throws.
     */
    private void copyStoreToActive(int index) {
        for(int k = 0; k < activeRow.length; k++){
            activeRow[k] = bagItemIds[index + k];
        }
    }

    /**
     * index + accessorySlots.length must stay within bagItemIds.
     */
    private void copyStoreToStaging(int index) {
        for(int k = 0; k < accessorySlots.length; k++){
            accessorySlots[k] = bagItemIds[index + k];
        }
    }

    /**
     * index + activeRow.length must stay within bonusTable.
     */
    private void copySourceToActive(int index) {
        for(int k = 0; k < activeRow.length; k++){
            activeRow[k] = bonusTable[index + k];
        }
    }

    /**
     * A positive range gives 0 to range-1, because the unsigned shift clears the sign bit first. A
     * negative range gives a signed result; for example, -10 yields -9 to 9. Zero throws
     * ArithmeticException.
     */
    private int randomInt(int range) {
        int value = 0;
        return range > 0 ? (value = (this.random.nextInt() >>> 1) % range) : (value = this.random.nextInt() % -range);
    }

    // 道具棋子（类型26~33）作用于另一格的棋子
    private void resolveMove() {
        byte[] localChessID = new byte[2];
        byte chessType = 0;
        for(byte id = 0; id < this.pieceTypes.length; id++){
            if(this.pieceTypes[id] < 26 || this.pieceTypes[id] > 33){
                continue;
            }
            // Tool classes: 26-29 give 2, 30-31 give 3, and 32-33 give 4.
            if(this.pieceTypes[id] <= 29){
                localChessID[id] = 2;
                chessType = id;
                continue;
            }
            if(this.pieceTypes[id] <= 31){
                localChessID[id] = 3;
                chessType = id;
                continue;
            }
            localChessID[id] = 4;
            chessType = id;
        }
        // 两格都要有棋子，且只能有一个是道具
        if(this.pieceTypes[0] == 0 || this.pieceTypes[1] == 0 || localChessID[0] > 0 && localChessID[1] > 0 || localChessID[0] <= 0 && localChessID[1] <= 0){
            this.lastKey = sessionFlag;
            this.setMessage(8);
            return;
        } else if(GameCanvas.pieceRules[this.pieceTypes[1 - chessType] - 1][0] == 3 || GameCanvas.pieceRules[this.pieceTypes[1 - chessType] - 1][0] == 0 && localChessID[chessType] == 4 || GameCanvas.pieceRules[this.pieceTypes[1 - chessType] - 1][0] == 1 && localChessID[chessType] == 3){
            this.lastKey = sessionFlag;
            this.setMessage(27);
        } else{
            boolean shouldTransform = this.isSlotTypeA(this.altStacks[1 - chessType]);
            int objType = 0;
            this.moveFlag = 0;
            // 检查棋子的类型
            if(this.altStacks[1 - chessType] > 9 && this.altStacks[1 - chessType] < 14 || this.altStacks[1 - chessType] > 24 && this.altStacks[1 - chessType] < 29){
                objType = 1;
            } else if(this.altStacks[1 - chessType] > 13 && this.altStacks[1 - chessType] < 20 || this.altStacks[1 - chessType] > 28 && this.altStacks[1 - chessType] < 35){
                objType = 2;
            } else if(this.altStacks[1 - chessType] > 19 && this.altStacks[1 - chessType] < 24 || this.altStacks[1 - chessType] > 34 && this.altStacks[1 - chessType] < 39){
                objType = 3;
            } else if(this.altStacks[1 - chessType] == 24 || this.altStacks[1 - chessType] == 39){
                objType = 4;
            }
            switch (this.pieceTypes[chessType]) {
                case 26:
                    // Refused at 5 or more, and the tool is kept. Otherwise the tool is used up
                    // whichever way the roll goes.
                    if(this.altSlotExtras[1 - chessType] >= 5){
                        this.lastKey = sessionFlag;
                        this.setMessage(27);
                    } else{
                        // randomInt(10) yields 0-9, so ran == 11 never matches. Success comes on
                        // 0, 2, 3, 4, 6, 8 or 9 (7 in 10), or 8 in 10 when the 7 bonus applies.
                        // The bonus check here tests altSlotExtras, not altStacks as
                        // shouldTransform does.
                        int ran = this.randomInt(10);
                        if(ran % 2 == 0 || ran % 3 == 0 || (this.isSlotTypeA(this.altSlotExtras[1 - chessType]) ? ran == 7 : ran == 11)){
                            this.altSlotExtras[1 - chessType]++;
                            this.lastKey = sessionFlag;
                            this.setMessage(10);
                        } else{
                            this.lastKey = sessionFlag;
                            this.setMessage(9);
                        }
                        // Clears the tool slot in all three arrays.
                        this.altSlotExtras[chessType] = 0;
                        this.pieceTypes[chessType] = 0;
                        this.altStacks[chessType] = 0;
                    }
                    return;
                case 27:
                    // Only values 5 to 7 reach the roll. 8 or more gives message 28, and 4 or less
                    // gives message 27; both keep the tool.
                    if(this.altSlotExtras[1 - chessType] >= 8){
                        this.lastKey = sessionFlag;
                        this.setMessage(28);
                    } else if(this.altSlotExtras[1 - chessType] <= 4){
                        this.lastKey = sessionFlag;
                        this.setMessage(27);
                    } else{
                        // The value rises on 0, 3, 6 or 9 (4 in 10), or 5 in 10 when
                        // shouldTransform adds 7. Otherwise it falls by one.
                        int ranc = this.randomInt(10);
                        if(ranc % 3 != 0 && !(shouldTransform ? ranc == 7 : ranc == 11)){
                            this.altSlotExtras[1 - chessType]--;
                            this.lastKey = sessionFlag;
                            this.setMessage(9);
                        } else{
                            this.altSlotExtras[1 - chessType]++;
                            this.lastKey = sessionFlag;
                            this.setMessage(10);
                        }
                        this.altSlotExtras[chessType] = 0;
                        this.pieceTypes[chessType] = 0;
                        this.altStacks[chessType] = 0;
                    }
                    return;
                case 28:
                    // A refusal with message 29 returns before the roll and keeps the tool piece.
                    if(this.isSlotTypeA(this.altStacks[1 - chessType])){
                        this.lastKey = sessionFlag;
                        this.setMessage(29);
                    } else{
                        // Tools 28-33 share this roll: success on a multiple of 3, plus 7 when
                        // shouldTransform holds, so 4 or 5 in 10. After the roll the tool is
                        // cleared whichever way it went.
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.lastKey = sessionFlag;
                            this.setMessage(9);
                        } else{
                            // objType 0 picks the low band (10) when the rule column is 0 and the
                            // high band (25) otherwise.
                            if(objType == 0){
                                if(GameCanvas.pieceRules[this.pieceTypes[1 - chessType] - 1][0] == 0){
                                    this.altStacks[1 - chessType] = 10;
                                } else{
                                    this.altStacks[1 - chessType] = 25;
                                }
                            } else if(objType == 1){
                                if(this.altStacks[1 - chessType] == 11){
                                    this.altStacks[1 - chessType] = 14;
                                } else if(this.altStacks[1 - chessType] == 12){
                                    this.altStacks[1 - chessType] = 16;
                                } else if(this.altStacks[1 - chessType] == 13){
                                    this.altStacks[1 - chessType] = 15;
                                } else if(this.altStacks[1 - chessType] == 26){
                                    this.altStacks[1 - chessType] = 29;
                                } else if(this.altStacks[1 - chessType] == 27){
                                    this.altStacks[1 - chessType] = 31;
                                }
                                // This is a separate if, but no branch above sets 28, so it acts
                                // as one more alternative.
                                if(this.altStacks[1 - chessType] == 28){
                                    this.altStacks[1 - chessType] = 30;
                                }
                            } else if(objType == 2){
                                if(this.altStacks[1 - chessType] == 19 || this.altStacks[1 - chessType] == 34){
                                    // 19 → 23 and 34 → 38. 17, 18, 32 and 33 go to 20, 21, 35 and
                                    // 36.
                                    this.altStacks[1 - chessType] += 4;
                                } else if(this.altStacks[1 - chessType] == 17 || this.altStacks[1 - chessType] == 18 || this.altStacks[1 - chessType] == 32 || this.altStacks[1 - chessType] == 33){
                                    this.altStacks[1 - chessType] += 3;
                                }
                            } else if(objType == 3){
                                if(GameCanvas.pieceRules[this.pieceTypes[1 - chessType] - 1][0] == 0){
                                    this.altStacks[1 - chessType] = 24;
                                } else{
                                    this.altStacks[1 - chessType] = 39;
                                }
                            }
                            this.lastKey = sessionFlag;
                            this.setMessage(10);
                        }
                        this.altSlotExtras[chessType] = 0;
                        this.pieceTypes[chessType] = 0;
                        this.altStacks[chessType] = 0;
                    }
                    return;
                case 29:
                    if(this.isSlotTypeB(this.altStacks[1 - chessType])){
                        this.lastKey = sessionFlag;
                        this.setMessage(29);
                    } else{
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.lastKey = sessionFlag;
                            this.setMessage(9);
                        } else{
                            if(objType == 0){
                                if(GameCanvas.pieceRules[this.pieceTypes[1 - chessType] - 1][0] == 0){
                                    this.altStacks[1 - chessType] = 11;
                                } else{
                                    this.altStacks[1 - chessType] = 26;
                                }
                            } else if(objType == 1){
                                if(this.altStacks[1 - chessType] == 10){
                                    this.altStacks[1 - chessType] = 14;
                                } else if(this.altStacks[1 - chessType] == 12){
                                    this.altStacks[1 - chessType] = 18;
                                } else if(this.altStacks[1 - chessType] == 13){
                                    this.altStacks[1 - chessType] = 17;
                                } else if(this.altStacks[1 - chessType] == 25){
                                    this.altStacks[1 - chessType] = 29;
                                } else if(this.altStacks[1 - chessType] == 27){
                                    this.altStacks[1 - chessType] = 33;
                                }
                                // As above, no earlier branch sets 28, so this acts as one more
                                // alternative.
                                if(this.altStacks[1 - chessType] == 28){
                                    this.altStacks[1 - chessType] = 32;
                                }
                            } else if(objType == 2){
                                if(this.altStacks[1 - chessType] == 19 || this.altStacks[1 - chessType] == 34){
                                    // 19 → 22 and 34 → 37. 15, 16, 30 and 31 go to 20, 21, 35 and
                                    // 36.
                                    this.altStacks[1 - chessType] += 3;
                                } else if(this.altStacks[1 - chessType] == 15 || this.altStacks[1 - chessType] == 16 || this.altStacks[1 - chessType] == 30 || this.altStacks[1 - chessType] == 31){
                                    this.altStacks[1 - chessType] += 5;
                                }
                            } else if(objType == 3){
                                if(GameCanvas.pieceRules[this.pieceTypes[1 - chessType] - 1][0] == 0){
                                    this.altStacks[1 - chessType] = 24;
                                } else{
                                    this.altStacks[1 - chessType] = 39;
                                }
                            }
                            this.lastKey = sessionFlag;
                            this.setMessage(10);
                        }
                        this.altSlotExtras[chessType] = 0;
                        this.pieceTypes[chessType] = 0;
                        this.altStacks[chessType] = 0;
                    }
                    return;
                case 30:
                    if(this.isSlotTypeC(this.altStacks[1 - chessType])){
                        this.lastKey = sessionFlag;
                        this.setMessage(29);
                    } else{
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.lastKey = sessionFlag;
                            this.setMessage(9);
                        } else{
                            // Tools 30 and 31 only remap low-band codes. With objType 3, a target
                            // whose rule column is not 0 is left as it is.
                            if(objType == 0){
                                this.altStacks[1 - chessType] = 12;
                            } else if(objType == 1){
                                if(this.altStacks[1 - chessType] == 10){
                                    this.altStacks[1 - chessType] = 16;
                                } else if(this.altStacks[1 - chessType] == 11){
                                    this.altStacks[1 - chessType] = 18;
                                } else if(this.altStacks[1 - chessType] == 13){
                                    this.altStacks[1 - chessType] = 19;
                                }
                            } else if(objType == 2){
                                if(this.altStacks[1 - chessType] == 14){
                                    this.altStacks[1 - chessType] = 21;
                                } else if(this.altStacks[1 - chessType] == 15){
                                    this.altStacks[1 - chessType] = 23;
                                } else if(this.altStacks[1 - chessType] == 17){
                                    this.altStacks[1 - chessType] = 22;
                                }
                            } else if(objType == 3){
                                if(GameCanvas.pieceRules[this.pieceTypes[1 - chessType] - 1][0] == 0){
                                    this.altStacks[1 - chessType] = 24;
                                }
                            }
                            this.lastKey = sessionFlag;
                            this.setMessage(10);
                        }
                        this.altSlotExtras[chessType] = 0;
                        this.pieceTypes[chessType] = 0;
                        this.altStacks[chessType] = 0;
                    }
                    return;
                case 31:
                    if(this.isSlotTypeD(this.altStacks[1 - chessType])){
                        this.lastKey = sessionFlag;
                        this.setMessage(29);
                    } else{
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.lastKey = sessionFlag;
                            this.setMessage(9);
                        } else{
                            if(objType == 0){
                                this.altStacks[1 - chessType] = 13;
                            } else if(objType == 1){
                                if(this.altStacks[1 - chessType] == 10){
                                    this.altStacks[1 - chessType] = 15;
                                } else if(this.altStacks[1 - chessType] == 11){
                                    this.altStacks[1 - chessType] = 17;
                                } else if(this.altStacks[1 - chessType] == 13){
                                    this.altStacks[1 - chessType] = 19;
                                }
                            } else if(objType == 2){
                                if(this.altStacks[1 - chessType] == 14){
                                    this.altStacks[1 - chessType] = 20;
                                } else if(this.altStacks[1 - chessType] == 16){
                                    this.altStacks[1 - chessType] = 23;
                                } else if(this.altStacks[1 - chessType] == 18){
                                    this.altStacks[1 - chessType] = 22;
                                }
                            } else if(objType == 3){
                                if(GameCanvas.pieceRules[this.pieceTypes[1 - chessType] - 1][0] == 0){
                                    this.altStacks[1 - chessType] = 24;
                                }
                            }
                            this.lastKey = sessionFlag;
                            this.setMessage(10);
                        }
                        this.altSlotExtras[chessType] = 0;
                        this.pieceTypes[chessType] = 0;
                        this.altStacks[chessType] = 0;
                    }
                    return;
                case 32:
                    if(this.isSlotTypeE(this.altStacks[1 - chessType])){
                        this.lastKey = sessionFlag;
                        this.setMessage(29);
                    } else{
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.lastKey = sessionFlag;
                            this.setMessage(9);
                        } else{
                            // Tools 32 and 33 only write high-band codes (25-39).
                            if(objType == 0){
                                this.altStacks[1 - chessType] = 27;
                            } else if(objType == 1){
                                if(this.altStacks[1 - chessType] == 25){
                                    this.altStacks[1 - chessType] = 31;
                                } else if(this.altStacks[1 - chessType] == 26){
                                    this.altStacks[1 - chessType] = 33;
                                } else if(this.altStacks[1 - chessType] == 28){
                                    this.altStacks[1 - chessType] = 34;
                                }
                            } else if(objType == 2){
                                if(this.altStacks[1 - chessType] == 29){
                                    this.altStacks[1 - chessType] = 36;
                                } else if(this.altStacks[1 - chessType] == 30){
                                    this.altStacks[1 - chessType] = 38;
                                } else if(this.altStacks[1 - chessType] == 32){
                                    this.altStacks[1 - chessType] = 37;
                                }
                            } else if(objType == 3){
                                this.altStacks[1 - chessType] = 39;
                            }
                            this.lastKey = sessionFlag;
                            this.setMessage(10);
                        }
                        this.altSlotExtras[chessType] = 0;
                        this.pieceTypes[chessType] = 0;
                        this.altStacks[chessType] = 0;
                    }
                    return;
                case 33:
                    if(this.isSlotTypeF(this.altStacks[1 - chessType])){
                        this.lastKey = sessionFlag;
                        this.setMessage(29);
                    } else{
                        int ran = this.randomInt(10);
                        if(ran % 3 != 0 && !(shouldTransform ? ran == 7 : ran == 11)){
                            this.lastKey = sessionFlag;
                            this.setMessage(9);
                        } else{
                            if(objType == 0){
                                this.altStacks[1 - chessType] = 28;
                            } else if(objType == 1){
                                if(this.altStacks[1 - chessType] == 25){
                                    this.altStacks[1 - chessType] = 30;
                                } else if(this.altStacks[1 - chessType] == 26){
                                    this.altStacks[1 - chessType] = 32;
                                } else if(this.altStacks[1 - chessType] == 27){
                                    this.altStacks[1 - chessType] = 34;
                                }
                            } else if(objType == 2){
                                if(this.altStacks[1 - chessType] == 29){
                                    this.altStacks[1 - chessType] = 35;
                                } else if(this.altStacks[1 - chessType] == 31){
                                    this.altStacks[1 - chessType] = 38;
                                } else if(this.altStacks[1 - chessType] == 33){
                                    this.altStacks[1 - chessType] = 37;
                                }
                            } else if(objType == 3){
                                this.altStacks[1 - chessType] = 39;
                            }
                            this.lastKey = sessionFlag;
                            this.setMessage(10);
                        }
                        this.altSlotExtras[chessType] = 0;
                        this.pieceTypes[chessType] = 0;
                        this.altStacks[chessType] = 0;
                    }
                    return;
                default:
            }
        }
    }
}
