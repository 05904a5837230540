import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that paints the scene objects. Because it implements Runnable, an instance can be handed
 * to a Thread as its body.
 */
public class GameCanvas extends Canvas implements Runnable {

    public final byte KEY_DOWN;
   
    private Image sign;
    private Image figure;
    public Image[] frames;
    private final String START;
    private Image banner;
    private Image prize;
    private Image priza;
    private Image base;
    /**
     * x and y shift every object drawn by paintObjects. They are static, so all GameCanvas
     * instances share one offset.
     */
    public static int x;
    public static int y;
    /**
     * Object positions are multiples of col and row plus x and y. For example, col = 4 and x = 10
     * give col*35 + x = 150.
     */
    public int col;
    public int row;
    
    /**
     * Only used through indicator/2%3. While it stays non-negative, the bob offset stays within
     * 0..2.
     */
    public static int indicator;
    
    /**
     * Fixed at 26 slots. paintObjects reads indices 0, 1, 2, 5, 20 and 21, and each one must hold
     * a Skill before painting.
     */
    public static Skill[] skills = new Skill[26];
    
    // Draws the animated objects of the current scene; indicator/2%3 makes them bob.
    private void paintObjects(Graphics g) {
        // skills[2].state picks the scene. Values with no case (37 to 39, 48, 51, above 60 or
        // negative) fall to default and draw nothing. skills[2] must hold a Skill, and so must
        // skills[0] for every scene that tests it, or this throws NullPointerException.
        switch (skills[2].state) {
            case 0:
                // This scene draws nothing until skills[0].state reaches 2.
                if(skills[0].state >=2){
                    // Read as (indicator/2)%3, since / and % bind equally and left to right. For
                    // indicator 0..5 the offset runs 0,0,1,1,2,2 and then repeats every 6 ticks; a
                    // negative indicator gives 0, -1 or -2 instead. Anchor 0 means TOP|LEFT in
                    // MIDP, so each coordinate is the image's top-left corner.
                    g.drawImage(priza, col*4 + x + 8, row*9 + y + indicator/2%3 + 3, 0);
                    g.drawImage(priza, col*29 + x + 8, row*9 + y + indicator/2%3 + 3, 0);
                    g.drawImage(priza, col*37 + x + 8, row*9 + y + indicator/2%3 + 3, 0);
                    g.drawImage(priza, col*31 + x + 8, row*21 + y + indicator/2%3 + 3, 0);
                    g.drawImage(priza, col*14 + x - 3, row*25 + y + indicator/2%3 - 7, 0);
                    
                    // prize subtracts the bob offset and its mirrored copy adds it, so a
                    // side-by-side pair sways apart and back together.
                    g.drawImage(prize, col*48 + x - indicator/2%3, row*23 + y, 0);
                    drawMirrored(g, prize, col + x + indicator/2%3, row*13 + y, 0);
                    drawMirrored(g, prize, col + x + indicator/2%3, row*21 + y, 0);
                    
                    g.drawImage(sign, col*35 + x, row*7 + y, 0);
                    
                    // At skills[0].state 8 the break skips the skills[1] group below, even when
                    // skills[1].state is 1 or 2. The stacked group here disappears once
                    // skills[20].state reaches 2.
                    if(skills[0].state == 8){
                        if(skills[20].state < 2){
                            g.drawImage(priza, col*16 + x, row*3 + y + indicator/2%3 + 2, 0);
                            // base bobs against priza (minus versus plus the offset). row*-1 puts
                            // it one row above y.
                            g.drawImage(base, col*16 + x, row*-1 + y - indicator/2%3 + 3, 0);
                            drawMirrored(g, prize, col*18 + x + indicator/2%3, row*2 + y - 8, 0);
                            g.drawImage(prize, col*14 + x - indicator/2%3, row*2 + y - 8, 0);
                        }
                        
                        break;
                    }
                    // Shown only while skills[1].state is 1 or 2, and never at skills[0].state 8.
                    if(skills[1].state > 0 && skills[1].state < 3){ 
                        g.drawImage(priza, col*14 + x - 3, row*25 + y + indicator/2%3 - 7, 0);
                        g.drawImage(base, col*14 + x - 3, row*23 + y - indicator/2%3, 0);
                        drawMirrored(g, prize, col*15 + x - 3 + indicator/2%3, row*24 + y, 0);
                        g.drawImage(prize, col*13 + -3 + x - indicator/2%3, row*24 + y, 0);
                    }
                }
                break;
            case 1:
                g.drawImage(priza, col*30 + x + 8, row*5 + y + indicator/2%3, 0);
                
                g.drawImage(priza, col*44 + x + 8, row*17 + y + indicator/2%3, 0);
                
                g.drawImage(priza, col*6 + x + 8, row*5 + y + indicator/2%3, 0);
                
                g.drawImage(priza, col*12 + x + 8, row*13 + y +indicator/2%3, 0);
                
                g.drawImage(prize, col*48 + x - indicator/2%3, row*9 + y, 0);
                g.drawImage(prize, col*48 + x - indicator/2%3, row*25 + y, 0);
                
                g.drawImage(base, col*24 + x + 8, row*25 + y - indicator/2%3, 0);
                g.drawImage(sign, col*14 + x, row*11 + y, 0);
                
                // Shown only at skills[0].state 8, and only until skills[5].state reaches 2.
                if(skills[0].state == 8 && skills[5].state < 2){
                    g.drawImage(priza, col*46 + x, row*8 + y + indicator/2%3, 0);
                    g.drawImage(base, col*46 + x, row*4 + y - indicator/2%3 + 3, 0);
                    drawMirrored(g, prize, col*48 + x + indicator/2%3, row*7 + y - 8, 0);
                    g.drawImage(prize, col*44 + x - indicator/2%3, row*7 + y - 8, 0);
                }
                break;
            case 2:
                g.drawImage(base, col*6 + x, row*26 + y + indicator/2%3, 0);
                
                g.drawImage(priza, col*18 + x + 8, row*10 + y + indicator/2%3, 0);
                
                drawMirrored(g, prize, col + x + indicator/2%3, row*14 + y, 0);
                
                g.drawImage(base, col*24 + x, row*28 + y + indicator/2%3, 0);
                
                // At skills[0].state 8 the break skips the state-12 group below. The group here
                // depends on skills[21].state staying under 2.
                if(skills[0].state == 8){
                    if(skills[21].state < 2){
                        g.drawImage(priza, col*28 + x, row*3 + y + indicator/2%3, 0);
                        g.drawImage(base, col*28 + x, row*-1 + y - indicator/2%3 + 3, 0);
                        drawMirrored(g, prize, col*30 + x + indicator/2%3, row*2 + y - 8, 0);
                        g.drawImage(prize, col*26 + x - indicator/2%3, row*2 + y - 8, 0);
                    }
                    
                    break;
                }
                // Drawn only at skills[0].state 12 with skills[1].state 4 or 5.
                if(skills[0].state == 12 && skills[1].state > 3 && skills[1].state < 6){
                    g.drawImage(priza, col*18 + x + 8, row*10 + y + indicator/2%3, 0);
                    g.drawImage(base, col*18 + x + 8, row*8 + y - indicator/2%3, 0);
                    drawMirrored(g, prize, col*20 + x - 4 + indicator/2%3, row*9 + y, 0);
                
                    g.drawImage(prize, col*17 + x + 3 - indicator/2%3, row*9 + y, 0);
                }
                break;
            case 3:
                g.drawImage(base, col*12 + x + 8, row*24 + y - indicator/2%3, 0);
                break;
            case 4:
            // Scenes 4 and 12 share one layout. Adding a statement before case 12 would also
            // change scene 4.
            case 12:
                g.drawImage(base, col*8 + x + 8, row*18 + y + indicator/2%3, 0);
                break;
            case 5:
                g.drawImage(base, col*9 + x, row*24 + y - indicator/2%3, 0);
                break;
            case 6:
                g.drawImage(priza, col*37 + x + 8, row*2 + y + indicator/2%3 + 3, 0);
                g.drawImage(base, col*27 + x + 8, row*28 + y + indicator/2%3, 0);
                break;
            case 7:
                g.drawImage(base, col + x + 8, row*21 + y + indicator/2%3, 0);
                break;
            case 8:
                g.drawImage(priza, col*8 + x + 8, row*33 + y + indicator/2%3 + 3, 0);
                g.drawImage(priza, col*3 + x + 8, row*19 + y + indicator/2%3 + 3, 0);
                g.drawImage(priza, col*13 + x + 8, row*19 + y + indicator/2%3 + 3, 0);
                g.drawImage(base, col*8 + x + 8, row*48 + y + indicator/2%3, 0);
                break;
            case 9:
                g.drawImage(priza, col*2 + x + 8, row*2 + y + indicator/2%3 + 3, 0);
                g.drawImage(priza, col*16 + x + 8, row*2 + y + indicator/2%3 + 3, 0);
                break;
            case 10:
                g.drawImage(priza, col*8 + x + 8, row*27 + y + indicator/2%3 + 3, 0);
                g.drawImage(base, col*8 + x + 8, row*38 + y + indicator/2%3, 0);
                g.drawImage(base, col*8 + x + 8, row*21 + y + indicator/2%3, 0);
                break;
            case 11:
                g.drawImage(priza, col*9 + x + 8, row*3 + y + indicator/2%3 + 3, 0);
                g.drawImage(base, col*9 + x + 8, row*23 + y + indicator/2%3, 0);
                break;
            case 13:
                g.drawImage(base, col*9 + x + 8, row*20 + y - indicator/2%3, 0);
                break;
            case 14:
                g.drawImage(base, col*13 + x + 8, row*18 + y - indicator/2%3, 0);
                break;
            case 15:
                g.drawImage(base, col*38 + x + 8, row*28 + y - indicator/2%3, 0);
                break;
            case 16:
                g.drawImage(priza, col*9 + x, row + y + indicator/2%3, 0);
                break;
            case 17:
                g.drawImage(priza, col*27 + x + 8, row*10 + y + indicator/2%3 + 3, 0);
                g.drawImage(base, col*14 + x + 8, row*28 + y - indicator/2%3, 0);
                break;
            case 18:
                g.drawImage(base, col*28 + x + 8, row*13 + y - indicator/2%3, 0);
                break;
            case 19:
                g.drawImage(base, col*12 + x + 8, row*23 + y - indicator/2%3, 0);
                break;
            case 20:
                g.drawImage(base, col*16 + x, row*18 + y - indicator/2%3, 0);
                break;
            case 21:
                g.drawImage(base, col*9 + x + 8, row*18 + y - indicator/2%3, 0);
                
                // sign appears only at exactly 51, while figure stays for 51 through 64. figure is
                // drawn after sign, so it covers sign where they overlap.
                if(skills[0].state == 51)
                    g.drawImage(sign, col*7 + x, row*3 + y, 0);
                if(skills[0].state >= 51 && skills[0].state < 65)
                    g.drawImage(figure, col*7 + x, row*4 + y, 0);
                
                break;
            case 22:
                g.drawImage(priza, col*6 + x + 8, row*4 + y + indicator/2%3 + 3, 0);
                g.drawImage(priza, col*22 + x + 8, row*11 + y + indicator/2%3 + 3, 0);
                g.drawImage(priza, col*21 + x + 8, row*22 + y + indicator/2%3 + 3, 0);
                g.drawImage(base, col*8 + x + 8, row*25 + y - indicator/2%3, 0);
                g.drawImage(base, col*27 + x + 8, row*3 + y - indicator/2%3, 0);
                break;
            case 23:
                g.drawImage(base, col*7 + x + 8, row*16 + y - indicator/2%3, 0);
                break;
            case 24:
                g.drawImage(base, col*26 + x + 8, row*3 + y - indicator/2%3, 0);
                break;
            case 25:
            // Scenes 25 and 27 share this layout.
            case 27:
                g.drawImage(base, col*3 + x + 8, row*15 + y - indicator/2%3, 0);
                
                g.drawImage(priza, col*26 + x + 8, row*12 + y + indicator/2%3 + 3, 0);
                break;
            case 26:
                g.drawImage(priza, col*9 + x + 8, row*6 + y + indicator/2%3 + 3, 0);
                break;
            case 28:
                g.drawImage(base, col*21 + x + 8, row*28 + y - indicator/2%3, 0);
                
                g.drawImage(priza, col*3 + x, row*3 + y + indicator/2%3 + 3, 0);
                g.drawImage(priza, col*24 + x, row*3 + y + indicator/2%3 + 3, 0);
                
                break;
            case 29:
            // Scenes 29 and 31 share this layout.
            case 31:
                g.drawImage(base, col*3 + x, row*18 + y - indicator/2%3, 0);
                g.drawImage(priza, col*3 + x, row + y + indicator/2%3 + 3, 0);
                break;
            case 30:
                g.drawImage(base, col*7 + x, row*23 + y - indicator/2%3, 0);
            
                g.drawImage(priza, col*11 + x, row + y + indicator/2%3 + 3, 0);
                break;
            case 32:
                g.drawImage(base, col*9 + x + 8, row*18 + y - indicator/2%3, 0);
                g.drawImage(priza, col*9 + x, row*5 + y + indicator/2%3 + 3, 0);
                g.drawImage(banner, col*8 + x, row + y + 10, 0);
                break;
            case 33:
                g.drawImage(base, col*14 + x, row*28 + y - indicator/2%3, 0);
                g.drawImage(priza, col*9 + x + 8, row*5 + y + indicator/2%3 + 3, 0);
                break;
            case 34:
                g.drawImage(base, col*7 + x + 10, row*16 + y - indicator/2%3, 0);
                break;
            case 35:
                g.drawImage(base, col*6 + x, row*28 + y - indicator/2%3, 0);
            
                g.drawImage(priza, col*10 + x + 8, row*3 + y + indicator/2%3 + 3, 0);
            
                g.drawImage(prize, col*28 + x - indicator/2%3, row*5 + y - 8, 0);
                break;
            case 36:
                g.drawImage(prize, col*28 + x - indicator/2%3, row*15 + y - 8, 0);
                // Scenes 36, 40, 50 and 55 read frames[0], so frames must be non-null and hold at
                // least one image, or painting throws.
                g.drawImage(frames[0], col*11 + x, row*17 + y, 0);
                g.drawImage(priza, col*15 + x, row*17 + y + indicator/2%3, 0);
                g.drawImage(base, col*15 + x, row*15 + y - indicator/2%3, 0);
                drawMirrored(g, prize, col*17 + x - 12 + indicator/2%3, row*16 + y, 0);
                g.drawImage(prize, col*14 + x - 5 - indicator/2%3, row*16 + y, 0);
                break;
            case 40:
                g.drawImage(priza, col*3 + x + 8, row*12 + y + indicator/2%3, 0);
                g.drawImage(base, col*3 + x + 8, row*10 + y - indicator/2%3, 0);
                drawMirrored(g, prize, col*5 + x - 4 + indicator/2%3, row*11 + y, 0);
                g.drawImage(prize, col*2 + x + 3 - indicator/2%3, row*11 + y, 0);
                
                g.drawImage(priza, col*21 + x + 8, row*3 + y + indicator/2%3 + 3, 0);
                g.drawImage(frames[0], col*0 + x, row*14 + y, 0);
                break;
            case 41:
                g.drawImage(base, col*6 + x, row*28 + y - indicator/2%3, 0);
            
                g.drawImage(priza, col*28 + x + 8, row*3 + y + indicator/2%3 + 3, 0);
                g.drawImage(priza, col*9 + x + 8, row*2 + y + indicator/2%3 + 3, 0);
                break;
            case 42:
                g.drawImage(base, col*26 + x, row*18 + y - indicator/2%3, 0);
                
                g.drawImage(priza, col*3 + x + 8, row + y + indicator/2%3 + 3, 0);
                break;
            case 43:
                g.drawImage(base, col*12 + x, row*18 + y - indicator/2%3, 0);
                
                g.drawImage(prize, col*28 + x - indicator/2%3, row*16 + y - 8, 0);
                
                // This extra group shows only while skills[0].state is 36.
                if(skills[0].state == 36){
                    g.drawImage(priza, col*14 + x, row*15 + y + indicator/2%3, 0);
                    g.drawImage(base, col*14 + x, row*13 + y - indicator/2%3, 0);
                    drawMirrored(g, prize, col*16 + x - 12 + indicator/2%3, row*14 + y, 0);
                    g.drawImage(prize, col*13 + x - 5 - indicator/2%3, row*14 + y, 0);
                }
                break;
            case 44:
                drawMirrored(g, prize, col + x + indicator/2%3, row*15 + y, 0);
                g.drawImage(prize, col*28 + x - indicator/2%3, row*15 + y - 8, 0);
                break;
            case 45:
                drawMirrored(g, prize, col + x + indicator/2%3, row*16 + y, 0);
                drawMirrored(g, prize, col + x + indicator/2%3, row*7 + y, 0);
                break;
            case 46:
                g.drawImage(base, col*14 + x + 8, row*28 + y - indicator/2%3, 0);
                g.drawImage(priza, col*26 + x + 8, row*4 + y + indicator/2%3 + 3, 0);
                g.drawImage(priza, col*14 + x + 8, row*4 + y + indicator/2%3 + 3, 0);
                g.drawImage(priza, col*2 + x + 8, row*4 + y + indicator/2%3 + 3, 0);
                break;
            case 47:
                g.drawImage(base, col*7 + x + 8, row*23 + y - indicator/2%3, 0);
                g.drawImage(priza, col*10 + x + 8, row*2 + y + indicator/2%3 + 3, 0);
                break;
            case 49:
                g.drawImage(base, col*9 + x + 8, row*9 + y - indicator/2%3, 0);
                g.drawImage(base, col*9 + x + 8, row*28 + y - indicator/2%3, 0);
                g.drawImage(priza, col*9 + x + 8, row*17 + y + indicator/2%3 + 3, 0);
                g.drawImage(priza, col*9 + x + 8, row*2 + y + indicator/2%3 + 3, 0);
                break;
            case 50:
            // Scenes 50 and 55 share this layout.
            case 55:
                g.drawImage(base, col*9 + x + 8, row*18 + y - indicator/2%3, 0);
                g.drawImage(frames[0], col*8 + x + 4, row + y, 0);
                break;
            case 52:
                drawMirrored(g, prize, col + x + indicator/2%3, row*15 + y - 8, 0);
                g.drawImage(prize, col*38 + x - indicator/2%3, row*15 + y - 8, 0);
                break;
            case 53:
                g.drawImage(base, col*6 + x + 8, row*28 + y - indicator/2%3, 0);
                g.drawImage(priza, col*4 + x + 8, row*2 + y + indicator/2%3 + 3, 0);
                break;
            case 54:
                g.drawImage(base, col*6 + x + 8, row*28 + y - indicator/2%3, 0);
                break;
            case 56:
                g.drawImage(base, col*5 + x, row*18 + y - indicator/2%3, 0);
                break;
            case 57:
                g.drawImage(base, col*2 + x + 8, row*17 + y - indicator/2%3, 0);
                g.drawImage(priza, col*16 + x + 8, row*2 + y + indicator/2%3 + 3, 0);
                break;
            case 58:
                g.drawImage(base, col*2 + x, row*18 + y - indicator/2%3, 0);
                g.drawImage(priza, col*6 + x + 8, row*2 + y + indicator/2%3 + 3, 0);
                break;
            case 59:
                g.drawImage(base, col*7 + x + 8, row*29 + y - indicator/2%3, 0);
                g.drawImage(prize, col*28 + x - indicator/2%3, row*27 + y - 8, 0);
                break;
            case 60:
                g.drawImage(priza, col*28 + x, row*2 + y + indicator/2%3 + 3, 0);
                drawMirrored(g, prize, col + x + indicator/2%3, row + y - 8, 0);
                break;
            default:
                break;
        }
    }
    
}
