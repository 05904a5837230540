import java.util.Calendar;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	
	public Image bookImage;
	public String[] menuItems;
	public byte [] wallTypeFlags;
	public byte[] unusedTileArray;
	public boolean bankOpened;
	
	public final byte doubleTime;
	public final byte keySelect;   
	public final byte keyUp2; 
	public final byte keyDown; 
	
	public Calendar clock;
	public int posY;
	public Image bannerImage;
	public Image  [] frameImages;
	
	private Image backgroundImage;
	
	private final String title;
	
	public static int invincibleTime;
	
	private String lastCommand;
	
	private final byte spareByte; 
	
	public static Image iconImage;
	public static Image markerImage;
	
	private Animation[] dataTables;
	private Image healthBarImage;
	private Image energyBarImage;
	private Image backImage;
	private Image avatarImage;
	private Image  [] frameImages2;
	
	public final String[] menuLabels;
	public byte lastKey;
	public static byte systemState;    
	
	public final byte actorCount2;  
	public final byte lineStep;
	public final byte widthStep;
	
	public final Font font;
	public static ScriptHost display;
	
	public static int viewWidth;  
	public static int viewHeight;
	
	public static Actor player;
	public static Actor  [] actors=new Actor[30];
	
	public int mapCols;      
	public int tileH;        
	public int tileW;        
	public int damageDisplay;     
	public int ignoreTile; 

	public static int knapsackNumber;
	public int menuCursor;
	public String[] helptxtContent;
	public int nowMenusel;  
	public static int gameState;
	
	/** Progress slots; slot 2 holds the current map. */
	public static  Slot[] skills=new Slot[26];
	
	public String[] materialName; 
	public int[] materialIds;   


	
	private void paintHud(Graphics g)
	{
		
		// A current-map value above 99 skips the whole HUD, so nothing here is drawn on those
		// maps.
		if(skills[2].value>99){
		}
				else {
				// The clip is reset to the full view first because the bar clips below narrow it
				// and would otherwise carry over into the next frame.
				g.setClip(0, 0, viewWidth, viewHeight);
				g.drawImage(backgroundImage, 0, viewHeight-3, 0);
				g.drawImage(bookImage, viewWidth, viewHeight, Graphics.BOTTOM|Graphics.RIGHT);
				
				g.drawImage(avatarImage, 0, 0, 0);
				
				g.drawImage(backImage, 30, 25, 0);
				g.drawImage(backImage, 23, 32, 0);

				// Bars are 43 pixels at full value, for example hp 50 of maxHp 100 gives 21
				// pixels. maxHp and maxEnergy must be nonzero.
				int hpWidth = player.hp*43/player.maxHp;
				int energyWidth = player.energy*43/player.maxEnergy;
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
		systemState=42;
		nowMenusel=0;
		
		loadScript(display, "/"+materialName[pos]);
		gameState=3;
	}
	
	/**
	 * Returns the first entry whose id matches and whose name is set, or -1 if none does.
	 */
	public int findMapIndex(int mapId)
	{
		for (int i=0; i<materialIds.length; i++) 
		{
			if (mapId == materialIds[i] && materialName[i]!=null) {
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
		
		byte temp=player.dir;
		player.lockDir(player.dir);
    	if (canMoveSprite(player)){
    		followHero(player.dir);
    	}
    	player.setDir(temp);
	}
	
	public void handlePointer(int relative)
	{
		player.setAction(relative);
		damageDisplay = -1;
		
		// tile index under the centre of the player
		int absDestination = (player.x + player.offsetX + player.w/2)/tileW * mapCols + 
							(player.y + player.offsetY + player.h/2)/tileH;
		
		int tmi = findMapIndex(absDestination);
		// A map entry fires only in game state 5 and only if it is not the tile just stepped off.
		// Otherwise the player simply keeps walking.
		if (tmi != -1 && ignoreTile != absDestination && gameState == 5)
		{
			if (skills[2].value == 5)
			{
				if (tmi == 0 || tmi == 1)
				{
					// On maps 5 and 3, if no entry name starts with "e", the code falls through to
					// openMap. The other map branches return without acting in that case.
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						// The entry's script runs only at the matching stage in skills[0]. At any
						// other stage the player just walks over the tile.
						if (skills[0].value == 2)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
				}
			}
			else if (skills[2].value == 3)
			{
				if (tmi < 4)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value == 5)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
				}
			}
			else if (skills[2].value == 1)
			{
				if (tmi>5 && tmi<14)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value== 8 && skills[5].value<2)
						{
							loadScript(display, "/"+materialName[tmi]);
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
			else if (skills[2].value == 0)
			{
				if (tmi<4)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value== 8 &&  skills[20].value<2)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (skills[2].value == 2)
			{
				if (tmi<4)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value== 8 && skills[21].value<2)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (skills[2].value == 35)
			{
				if (tmi == 5 || tmi == 7)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value== 15)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (skills[2].value == 32)
			{
				if (tmi>2 && tmi<7)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value == 25)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (skills[2].value == 43)
			{
				if (tmi<3)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value == 36)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (skills[2].value == 9)
			{
				if (tmi>7 && tmi<11)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value== 40)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (skills[2].value == 49)
			{
				if (tmi==7 || tmi==6)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value == 42)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (skills[2].value == 21)
			{
				if (tmi==3 || tmi==1)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value == 51)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}else if (tmi==0 || tmi==2) {
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value == 57)
						{
							loadScript(display, "/"+materialName[tmi]);
						}else {
							moveTo(absDestination);
						}
						return;
					}
					return;
				}
			}
			else if (skills[2].value == 46)
			{
				if (tmi>=6 && tmi<=9)
				{
					boolean found = false;
					for (int i=0; i<materialIds.length; i++) 
					{
						if (materialName[i].startsWith("e")) {
							found = true;
							break;
						}
					}
					if (found)
					{
						if (skills[0].value == 69)
						{
							loadScript(display, "/"+materialName[tmi]);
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
			
			byte temp=player.dir;
			player.lockDir(player.dir);
	    	if (canMoveSprite(player)) {
				followHero(player.dir);
			}
	    	player.setDir(temp);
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
	 public static void applyMove(Actor Nsprite)
	 {
		 // While invincibleTime is positive, hits are ignored completely, and no damage or
		 // animation is applied.
		 if(invincibleTime>0)return;
		 int  damage = Nsprite.attack - player.defense;
		 // If attack does not exceed defense, damage falls back to 0 to 3. Java's % keeps the sign
		 // of the dividend, hence abs; for example, knapsackNumber -7 gives -3 and so 3 damage.
		 if (damage <= 0) {
			 damage = Math.abs(knapsackNumber%4);
		 }
		 
		 player.hp -= damage;
		 player.lastDamage = damage;
		 player.hitTimer = 20;
		 int state = 0;
		
		 if (player.hp > 0)   
		 {
			 // Facing 1 maps to state 7, 2 to 6, and 3 or 4 to state 8 with a push of -1 or +1 on
			 // vx. Any other facing uses state 0.
			 switch (player.dir) 
			 {
				 case 1: state = 7; break;
				 case 2: state = 6; break;
				 case 3: state = 8; player.vx = -1; break;
				 case 4: state = 8; player.vx =  1; break;
				 default: break;
			 }
			 
			 // setState runs only on a change, so a repeated hit does not restart an animation
			 // that is already playing.
			 if (player.state != state) 
			 {
				 player.needsRedraw = true;
				 player.setState(state);
			 }
			 
			 player.needsRedraw = true;
		 }
		 else
		 {
			 switch (player.dir) 
			 {
			 	case 1: state = 7; break;
			 	case 2: state = 6; break;
			 	case 3: state = 8; player.vx = -1; break;
			 	case 4: state = 8; player.vx =  1; break;
			 	default: break;
			 }
			 
			 if (player.state != state) 
			 {
				 player.needsRedraw = true;
				 player.setState(state);
			 }
			
			 // On death, hp is clamped to 0, energy is halved (rounding down) and knapsackNumber
			 // is cleared before the switch to system state 13.
			 knapsackNumber=0;
			 player.hp=0;
			 player.energy /= 2;
			 
			 systemState=13;
		 }
	}

	/**
	 * Run the trigger of the current map if the player stands inside the given
	 * tile rectangle.
	 * @return false if the player is outside the rectangle
	 */
	public boolean checkZone(int TileYStart, int TileYEnd, int TileXStart, int TileXEnd)
	{
		int stir1 = 0;
		int stir2 = 0;
		// Both tile coordinates come from the player's top-left corner, not its centre.
		int pTileY = player.y / tileH;
		int pTileX = player.x / tileH;
		
		// Bounds are inclusive on both ends.
		if (pTileY < TileYStart || pTileY > TileYEnd) 	return false;
		if (pTileX < TileXStart || pTileX > TileXEnd) 	return false;
		
		
		// Each map checks its own sub-rectangles, also inclusive. A match that calls no script
		// still returns true below.
		switch (skills[2].value) 
		{
		case 0:
			if ( pTileY>=7&&pTileY<=9&& pTileX >= 19&&pTileX<= 21)
			{
				loadScript(display, "/txf.s");
			}
			break;
		case 1:
			if ( pTileY>=28&&pTileY<=30&& pTileX >= 11&&pTileX<= 13)
			{
				loadScript(display, "/txf.s");
			}
			break;
		case 2:
			if ( pTileY>=38&&pTileY<=40&& pTileX >= 15&&pTileX<= 17)
			{
				loadScript(display, "/txf0.s");
			}
			
			else if ( pTileY>=48&&pTileY<=50&& pTileX >= 15&&pTileX<= 17)
			{
				loadScript(display, "/txf1.s");
			}
			else if ( pTileY>=22&&pTileY<=24&& pTileX >= 16&&pTileX<= 18)
			{
				loadScript(display, "/txf2.s");
			}
			break;
		case 3:
			if ( pTileY>=12&&pTileY<=14&& pTileX >= 13&&pTileX<= 15)
			{
				if (skills[1].value ==6) 
				{
					loadScript(display, "/mdxxx.s");
				}else 
				if (skills[0].value ==19) 
				{
					loadScript(display, "/nayao0.s");
				}
				else if (skills[0].value ==21) 
				{
					loadScript(display, "/nayao1.s");
				}
				else if (skills[0].value ==22) 
				{
					loadScript(display, "/mnayao1.s");
				}
				else if (skills[0].value ==23) 
				{
					loadScript(display, "/nayao2.s");
				}
				else if (skills[0].value ==31) 
				{ 
					
				}
			}
			break;
		case 4:
			if ( pTileY>=9&&pTileY<=11&& pTileX >= 3&&pTileX<= 5)
			{
				menuCursor = 0;
				if(bankOpened == true){
					setMenu((byte)56);
				}else{
					lastKey = 6; 
					setMenu((byte)52);
					// lastKey is set before the prompt so the yes/no menu 52 knows what the answer
					// refers to. The text is wrapped to the view width minus 10.
					helptxtContent = wrapText("温馨提示：银行可以让您拥有额外三十六格物品空间，随存随取。您目前还未开启，是否立即开通？", viewWidth-10, font,'\n');
				}
			}
			else if(pTileY>=2&&pTileY<=4&&pTileX>=8&&pTileX<=10)
			{
				menuCursor = 0;
				setMenu((byte)54);
			}
			else if(pTileY>=11&&pTileY<=13&&pTileX>=7&&pTileX<=9)
			{
				menuCursor = 0;
				setMenu((byte)-34);
			}
			break;
		case 6:
			if ( pTileY>=28&&pTileY<=30&& pTileX >= 3&&pTileX<= 5)
			{
				if(skills[0].value==48){
					loadScript(display, "/jq48.s");
				}else{	
			 loadScript(display, "/ps.s");
				}
			}
			break;
		case 7:
			if ( pTileY>=12&&pTileY<=15&& pTileX >= 3&&pTileX<= 5)
			{
				if(skills[0].value==52){
					loadScript(display, "/jq52.s");
				}else if(skills[0].value==54){
					loadScript(display, "/jq54.s");
				}else{
			 loadScript(display, "/ps.s");
				}
			}
			break;
		case 12:
			if(pTileY>=8&&pTileY<=10&& pTileX >= 7&&pTileX<= 9){
			menuCursor = 0;
			setMenu((byte)23);
			}
			else if(pTileY>=2&&pTileY<=4&&pTileX>=8&&pTileX<=10)
			{
				menuCursor = 0;
			  setMenu((byte)61);
			}
			break;
		case 14:
			if ( pTileY>=9&&pTileY<=12&& pTileX >= 3&&pTileX<= 5)
			{
				if(skills[0].value==55){
					loadScript(display, "/jq55.s");
				}else if(skills[0].value==58){
					loadScript(display, "/jq58.s");
				}
				else{
					// From stage 59 on, this spot opens menu 55 instead of a script.
					if(skills[0].value>=59){
				setMenu((byte)55);
					}else{
					loadScript(display, "/ps.s");
					}
				}
			}
			break;
		case 17:
			if ( pTileY>=9&&pTileY<=11&& pTileX >= 10&&pTileX<= 12)
			{
				if(skills[1].value ==5)
				loadScript(display, "/mdx.s");  
				if(skills[1].value ==6)
				loadScript(display, "/wuliao.s");  
			}
			break;
		case 19:
			if ( pTileY>=10&&pTileY<=12&& pTileX >= 4&&pTileX<= 6 && skills[0].value==14)
			{
				loadScript(display, "/jq14.s");
			}
			break;
		case 21:
			if ( pTileY>=7&&pTileY<=9&& pTileX >= 7&&pTileX<= 9)
			{
				if(skills[0].value==39){
					loadScript(display, "/shandg.s");  
				}else if(skills[0].value==41){
					loadScript(display, "/qufjg.s");  
				}
			}
			else if ( pTileY>=6&&pTileY<=8&& pTileX >= 3&&pTileX<= 5)
			{
				if(skills[0].value==47){
					loadScript(display, "/caigou.s");  
				}else if(skills[0].value==49){
					loadScript(display, "/cgwc.s");  
				}
			}
			break;
		case 34:
			if ( pTileY>=6&&pTileY<=8&& pTileX >= 3&&pTileX<= 5)
			{
				if(skills[0].value ==19||skills[0].value ==21)
				loadScript(display, "/mnayao0.s");  
				else if(skills[0].value ==24)
					loadScript(display, "/nayao2.s"); 
				else if(skills[0].value ==27)
					loadScript(display, "/chjia.s"); 
			}
			
			break;
		case 43:
			 	// On map 43, outside stage 38, the call reports false even when the player is
			 	// inside the rectangle.
			 	if(skills[0].value!=38){return false;}
			 if ( pTileY>=1&&pTileY<=3&& pTileX >= 2&&pTileX<= 6)
			{
				 // Each of skills[12] to skills[17] is a one-shot flag paired with actors[1] to
				 // actors[6]. The actor is hidden and quest event 8 fires only the first time its
				 // zone is entered.
				 if(skills[12].value==0){
					 skills[12].value=1;
					 actors[1].visible=false;
					 onQuestEvent(8);
				 }
			}else if ( pTileY>=10&&pTileY<=12&& pTileX >= 2&&pTileX<= 6)
			{
				 if(skills[13].value==0){
					 skills[13].value=1;
					 actors[2].visible=false;
					 onQuestEvent(8);
				 }
			}
			else if ( pTileY>=20&&pTileY<=22&& pTileX >= 2&&pTileX<= 6)
			{
				if(skills[14].value==0){
					 skills[14].value=1;
					 actors[3].visible=false;
					 	onQuestEvent(8);
				 }
			}
			else if ( pTileY>=5&&pTileY<=7&& pTileX >= 1&&pTileX<= 3)
			{
			   if(skills[15].value==0){
					 skills[15].value=1;
					 actors[4].visible=false;
					 	onQuestEvent(8);
				 }
			}
			else if ( pTileY>=15&&pTileY<=17&& pTileX >= 1&&pTileX<= 3)
			{
				if(skills[16].value==0){
					 skills[16].value=1;
					 actors[5].visible=false;
					 	onQuestEvent(8);
				 }
			}
			else if ( pTileY>=25&&pTileY<=27&& pTileX >= 1&&pTileX<= 3)
			{
				if(skills[17].value==0){
					 skills[17].value=1;
					 actors[6].visible=false;
					 	onQuestEvent(8);
				 }
			}
			break;
		case 55:
			if ( pTileY>=11&&pTileY<=14&& pTileX >= 6&&pTileX<= 8)
			{
				if(skills[0].value==56){
					loadScript(display, "/jq56.s");
				}else{	
			 loadScript(display, "/ps.s");
				}
			}
			break;
		default:
			break;
		}
		return true;
		
		
	}
	
	}
