import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
    public Image boxImage;
    public String statusText;
    public final byte difficulty;
    public String[] menuItems;
    public byte[] colorBuffer;
    public byte[] cellMarks;
    public byte[] tileFlags;
    public boolean enabled;
    public final byte keyUp;
    public final byte keyUp2;
    public final byte keyDown;
    public final byte spriteHeight;
    private int[] actorIndex;
    public int posY;
    public byte frameCounter;
    public Image frameImage;
    public int menuIndex;
    private final String[] menuItems2;
    private final String title;
    private String message;
    private String lastText;
    private Image bannerImage;
    private long startTime;
    public static Image logoImage;
    private int depositAmount;
    private Image arrowImage;
    private Image[] frameImages;
    private RecordStore openRecordStore;
    public Graphics graphics;
    public final byte mapId;
    public final byte reach;
    public final byte phase;
    public final byte actorCount2;
    public final byte actorCount;
    public final byte barMax;
    public static GameData display;
    public static Actor player;
    public int tileWidth;
    public int tileHeight2;
    private boolean blocked;
    private boolean attacked;
    public static int menuCursor;
    public static int gameState;
    public boolean finished;
    public boolean musicOn;

    /**
     * Updates one actor by one tick. Dead or inactive actors and actors with hp below 1 are
     * skipped, and nothing at all runs while musicOn is false. Kinds 27 and 28, and kind 29 past
     * phase 1, return before the default AI below. Kind 29 in phase 0 or 1 uses the default AI.
     */
    private void updateNpc(Actor la) {
        if (la.dead || !la.active || la.hp < 1) return;
        if (!musicOn) return;

        int moveDelta = 2;

        // Kind 27: two-phase boss, the second phase starts below a quarter of its health
        if (la.kind == 27) {
            if (la.phase == 1) {
                // Integer division sets the threshold. With maxHp 100, phase 2 starts once hp
                // drops to 24. With maxHp below 8 the threshold is at most 1, and hp below 1
                // already returned at the top, so phase 2 never starts.
                if (la.hp < la.maxHp / 4) {
                    la.phase = 2;
                    la.timer = 0;
                    // Switching phase uses up the whole tick. Timer restarts at 0, so phase 2
                    // begins its own schedule from tick 1.
                    return;
                }
                la.timer++;
                // Phase 1 schedule by timer: ticks 1-209 re-aim every 30th tick, 210-299 hold pose
                // 12 (or 16), 300-349 hold pose 22 (or 9). Ticks 350-370 fall through, and above
                // 370 the timer wraps to 0.
                if (la.timer < 210) {
                    if (la.timer % 30 == 0) {
                        updateFacing(la);
                        return;
                    }
                } else {
                    if (la.timer < 300) {
                        // Frames 12 and 16 both count as already posing, so a pose another path
                        // has advanced to 16 is not reset to 12.
                        if (la.frame != 12 && la.frame != 16) la.setFrame(12);
                        return;
                    }
                    if (la.timer < 350) {
                        if (la.frame != 22 && la.frame != 9) la.setFrame(22);
                        return;
                    }
                    if (la.timer > 370) {
                        la.timer = 0;
                        la.cycle = 1;
                    }
                }
            } else if (la.phase == 2) {
                la.timer++;
                // Phase 2 schedule: ticks 1-70 re-aim every 10th tick, 71-129 frame 9, 130-189
                // pose 12/16, 190-239 pose 22/9. Ticks 240-300 fall through, and above 300 the
                // timer wraps.
                if (la.timer < 71) {
                    if (la.timer % 10 == 0) {
                        updateFacing(la);
                        return;
                    }
                } else if (la.timer < 130) {
                    if (la.frame != 9) { la.setFrame(9); return; }
                } else {
                    if (la.timer < 190) {
                        if (la.frame != 12 && la.frame != 16) la.setFrame(12);
                        return;
                    }
                    if (la.timer < 240) {
                        if (la.frame != 22 && la.frame != 9) la.setFrame(22);
                        return;
                    }
                    if (la.timer > 300) {
                        la.timer = 0;
                        la.cycle = 1;
                    }
                }
            }
            // The patrol runs only in frames 0-5, the idle and walk frames set by idleFacing and
            // approach. Any pose frame of 6 or more freezes movement.
            if (la.frame < 6) {
                switch (la.step) {
                    case 0:
                        idleFacing(la);
                        la.counter++;
                        // Patrol loop: idle until counter passes 40, direction 3 and then 4 until
                        // it passes 60, then 3 and 4 again until it passes 15, then back to idle.
                        if (la.counter > 40) setPhase(la, 1);
                        break;
                    case 1: la.setDirection(3); approach(la, moveDelta); la.counter++; if (la.counter > 60) setPhase(la, 2); break;
                    case 2: la.setDirection(4); approach(la, moveDelta); la.counter++; if (la.counter > 60) setPhase(la, 3); break;
                    case 3: la.setDirection(3); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 4); break;
                    case 4: la.setDirection(4); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 0); break;
                    default: break;
                }
            }
            return;
        }

        // Kind 28: boss with a timed attack pose
        if (la.kind == 28) {
            la.timer++;
            // Ticks 1-211 re-aim every 20th tick. Ticks 212-219 hold the attack pose. At tick 220
            // the timer wraps to 0 in the same tick, so it never reaches 250.
            if (la.timer < 212) {
                if (la.timer % 20 == 0) {
                    updateFacing(la);
                    return;
                }
            } else {
                if (la.timer < 220) {
                    if (la.frame != 15 && la.frame != 16 && la.frame != 17) {
                        int desiredFrame = 0;
                        // Facing picks the attack frame: 1 gives 16, 2 gives 15, and 3 and 4 share
                        // 17 mirrored by flip (-1 for 3, 1 for 4). Any other facing leaves
                        // desiredFrame at 0.
                        switch (la.facing) {
                            case 1: la.flip = 1; desiredFrame = 16; break;
                            case 2: la.flip = 1; desiredFrame = 15; break;
                            case 3: desiredFrame = 17; la.flip = -1; break;
                            case 4: desiredFrame = 17; la.flip = 1; break;
                            default: break;
                        }
                        if (la.frame != desiredFrame) la.setFrame(desiredFrame);
                    }
                    return;
                }
                if (la.timer < 250) {
                    la.timer = 0;
                    la.cycle = 1;
                }
            }
            if (la.frame < 6) {
                switch (la.step) {
                    case 0:
                        idleFacing(la);
                        la.counter++;
                        if (la.counter > 40) setPhase(la, 1);
                        break;
                    case 1: la.setDirection(3); approach(la, moveDelta); la.counter++; if (la.counter > 60) setPhase(la, 2); break;
                    case 2: la.setDirection(4); approach(la, moveDelta); la.counter++; if (la.counter > 60) setPhase(la, 3); break;
                    case 3: la.setDirection(3); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 4); break;
                    case 4: la.setDirection(4); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 0); break;
                    default: break;
                }
            }
            return;
        }

        // Kind 29: boss driven by its step counter once past its first phase
        if (la.kind == 29 && la.phase > 1) {
            if (la.phase == 2) {
                switch (la.step) {
                    case 0:
                        la.counter++;
                        if (la.counter > 15) setPhase(la, 0);
                        // Once frame 18, 19 or 20 is showing, the facing pose is not rechosen. The
                        // counter still advances first.
                        if (la.frame == 18 || la.frame == 19 || la.frame == 20) return;
                        int desiredFrame = 0;
                        switch (la.facing) {
                            case 1: la.flip = 1; desiredFrame = 19; break;
                            case 2: la.flip = 1; desiredFrame = 18; break;
                            case 3: desiredFrame = 20; la.flip = -1; break;
                            case 4: desiredFrame = 20; la.flip = 1; break;
                            default: break;
                        }
                        if (la.frame != desiredFrame) la.setFrame(desiredFrame);
                        break;
                    // Steps 1-5 each run 58 ticks, refreshing frame 15 on ticks 20 and 40. On tick
                    // 59 they move to the next step with the timer reset.
                    case 1: la.timer++; if (la.timer < 59) { if (la.timer % 20 == 0) { if (la.frame != 15) la.setFrame(15); return; } break; } la.step = 2; la.timer = 0; break;
                    case 2: la.timer++; if (la.timer < 59) { if (la.timer % 20 == 0) { if (la.frame != 15) la.setFrame(15); return; } break; } la.step = 3; la.timer = 0; break;
                    case 3: la.timer++; if (la.timer < 59) { if (la.timer % 20 == 0) { if (la.frame != 15) la.setFrame(15); return; } break; } la.step = 4; la.timer = 0; break;
                    case 4: la.timer++; if (la.timer < 59) { if (la.timer % 20 == 0) { if (la.frame != 15) la.setFrame(15); return; } break; } la.step = 5; la.timer = 0; break;
                    case 5: la.timer++; if (la.timer < 59) { if (la.timer % 20 == 0) { if (la.frame != 15) la.setFrame(15); return; } break; } la.step = 6; la.timer = 0; break;
                    // Steps 6 and 7 write frame directly instead of calling setFrame. Neither
                    // changes step in this method.
                    case 6: la.timer++; if (la.timer < 59 && la.frame != 18) la.frame = 18; break;
                    // Step 7 shows frame 8 for ticks 1-14 and frame 20 after that.
                    case 7: la.timer++; if (la.timer < 15) { if (la.frame != 8) la.frame = 8; break; } if (la.frame != 20) la.frame = 20; break;
                    // Step 8 runs 100 ticks, refreshing frame 15 every 10th tick, then loops back
                    // to step 1.
                    case 8: la.timer++; if (la.timer < 101) { if (la.timer % 10 == 0) { if (la.frame != 15) la.setFrame(15); return; } break; } la.step = 1; la.timer = 0; break;
                    default: break;
                }
            }
            return;
        }

        // Default enemy AI: distances to the player in tiles
        int tileDistX = Math.abs(la.posX - player.posX) / tileWidth;
        int tileDistY = Math.abs(la.posY - player.posY) / tileHeight2;

        // Step -1 is a pause. The actor waits until counter reaches 15, then restarts at step 0 in
        // the same tick.
        if (la.step == -1) {
            la.counter++;
            if (la.counter < 15) return;
            setPhase(la, 0);
        }
        if (la.frame >= 6) return;

        switch (la.mode) {
            case 0: {
                // blocked and attacked are fields of the canvas, shared by every actor. The first
                // blocked actor to read them clears them.
                if (!canMoveSprite(la)) {
                    // Blocked: turn to the opposite direction and step twice to get clear. Then
                    // switch to mode 2 to wander before chasing again.
                    if (blocked) {
                        blocked = false;
                        int newDir = 0, newFacing = 0;
                        switch (la.facing) {
                            case 1: newFacing = 3; newDir = 2; break;
                            case 2: newFacing = 4; newDir = 1; break;
                            case 3: newFacing = 5; la.flip = 1; newDir = 4; break;
                            case 4: newFacing = 5; la.flip = -1; newDir = 3; break;
                            default: break;
                        }
                        la.setDirection(newDir);
                        if (la.frame != newFacing) la.setFrame(newFacing);
                        for (int i = 0; i < 2; i++) moveSprite(la, moveDelta);
                        // Wander for a while before chasing again
                        la.mode = 2;
                        // After the turn, aim along the other axis toward the player. If the
                        // positions are equal on that axis, the direction stays as turned.
                        if (la.facing > 2) {
                            if (la.posY > player.posY) { if (la.frame != 4) la.setFrame(4); la.setDirection(1); break; }
                            if (la.posY < player.posY) { if (la.frame != 3) la.setFrame(3); la.setDirection(2); }
                            break;
                        }
                        if (la.posX > player.posX) { la.flip = 1; la.setDirection(3); if (la.frame != 5) la.setFrame(5); break; }
                        if (la.posX < player.posX) { la.flip = -1; la.setDirection(4); if (la.frame != 5) la.setFrame(5); }
                        break;
                    }
                    if (attacked) {
                        attacked = false;
                        int shootFrame = 0;
                        switch (la.facing) {
                            case 1: shootFrame = 7; break;
                            case 2: shootFrame = 6; break;
                            case 3: shootFrame = 8; la.flip = 1; break;
                            case 4: shootFrame = 8; la.flip = -1; break;
                            default: break;
                        }
                        updateFacing(la);
                    }
                    break;
                }
                if (la.frame < 6) {
                    // Chasing applies only when the player is within range tiles on both axes.
                    // Otherwise the actor patrols.
                    if (tileDistX <= la.range && tileDistY <= la.range) {
                        // Touching the player while facing it
                        if (intersects(la.left(), la.top(), la.right(), la.bottom(),
                                        player.hitLeft(), player.hitTop(), player.hitRight(), player.hitBottom())
                                && (la.facing == 3 && la.centerX - la.halfW <= player.centerX
                                && Math.abs(la.posY + la.offsetY - player.posY - player.offsetY) < 10 || la.facing == 4
                                && la.centerX + la.halfW >= player.centerX && Math.abs(la.posY + la.offsetY - player.posY - player.offsetY) < 10
                                || la.facing == 1 && la.posY + la.offsetY >= player.posY + player.offsetY
                                || la.facing == 2 && la.posY + la.offsetY <= player.posY + player.offsetY)) {
                            updateFacing(la);
                            break;
                        }
                        if (tileDistX <= la.range && tileDistX >= 0) {
                            // Mode 0 lines up horizontally first. In the same tile column and
                            // within 10 px, the actor turns to face the player vertically. In the
                            // same column but 10 px or more apart, the direction is left unchanged
                            // before approach.
                            if (tileDistX == 0) {
                                if (Math.abs(la.posX - player.posX) < 10) {
                                    if (la.posY + la.offsetY >= player.posY + player.offsetY) la.setDirection(1);
                                    else la.setDirection(2);
                                }
                            } else if (la.posX > player.posX) {
                                la.flip = 1; la.setDirection(3); if (la.frame != 5) la.setFrame(5);
                            } else if (la.posX < player.posX) {
                                la.flip = -1; la.setDirection(4); if (la.frame != 5) la.setFrame(5);
                            }
                            approach(la, moveDelta);
                            break;
                        }
                        if (tileDistY <= la.range && tileDistY >= 0) {
                            if (la.posY > player.posY) {
                                if (la.frame != 4) la.setFrame(4); la.setDirection(1);
                                break;
                            }
                            if (la.posY < player.posY) {
                                if (la.frame != 3) la.setFrame(3); la.setDirection(2);
                            }
                        }
                        break;
                    }
                    switch (la.step) {
                        // Out-of-range patrol: idle until counter passes 10, then walk directions
                        // 3, 4, 1 and 2 until it passes 15 each.
                        case 0: idleFacing(la); la.counter++; if (la.counter > 10) setPhase(la, 1); break;
                        case 1: la.setDirection(3); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 2); break;
                        case 2: la.setDirection(4); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 3); break;
                        case 3: la.setDirection(1); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 4); break;
                        case 4: la.setDirection(2); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 0); break;
                        default: break;
                    }
                }
                break;
            }
            case 1: {
                if (!canMoveSprite(la)) {
                    if (blocked) {
                        blocked = false;
                        int newDir = 0, newFacing = 0;
                        switch (la.facing) {
                            case 1: newFacing = 3; newDir = 2; break;
                            case 2: newFacing = 4; newDir = 1; break;
                            case 3: newFacing = 5; la.flip = 1; newDir = 4; break;
                            case 4: newFacing = 5; la.flip = -1; newDir = 3; break;
                            default: break;
                        }
                        la.setDirection(newDir);
                        if (la.frame != newFacing) la.setFrame(newFacing);
                        for (int i = 0; i < 2; i++) moveSprite(la, moveDelta);
                        la.mode = 2;
                        if (la.facing > 2) {
                            if (la.posY > player.posY) { la.setDirection(1); approach(la, moveDelta); break; }
                            if (la.posY < player.posY) { la.setDirection(2); approach(la, moveDelta); }
                            break;
                        }
                        if (la.posX > player.posX) { la.flip = 1; la.setDirection(3); approach(la, moveDelta); break; }
                        if (la.posX < player.posX) { la.flip = -1; la.setDirection(4); approach(la, moveDelta); }
                        break;
                    }
                    if (attacked) {
                        attacked = false;
                        int shootFrame = 0;
                        switch (la.facing) {
                            case 1: shootFrame = 7; break;
                            case 2: shootFrame = 6; break;
                            case 3: shootFrame = 8; la.flip = -1; break;
                            case 4: shootFrame = 8; la.flip = 1; break;
                            default: break;
                        }
                        approach(la, moveDelta);
                    }
                    break;
                }
                if (la.frame < 6) {
                    if (tileDistX <= la.range && tileDistY <= la.range) {
                        if (intersects(la.left(), la.top(), la.right(), la.bottom(),
                                        player.hitLeft(), player.hitTop(), player.hitRight(), player.hitBottom())
                                && (la.facing == 3 && la.centerX - la.halfW <= player.centerX
                                && Math.abs(la.posY + la.offsetY - player.posY - player.offsetY) < 10 || la.facing == 4
                                && la.centerX + la.halfW >= player.centerX && Math.abs(la.posY + la.offsetY - player.posY - player.offsetY) < 10
                                || la.facing == 1 && la.posY + la.offsetY >= player.posY + player.offsetY
                                || la.facing == 2 && la.posY + la.offsetY <= player.posY + player.offsetY)) {
                            updateFacing(la);
                            break;
                        }
                        // Mode 1 lines up vertically first, the reverse of mode 0. In the same
                        // tile row and within 10 px horizontally, it only turns and does not move
                        // this tick.
                        if (tileDistY <= la.range && tileDistY >= 0) {
                            if (tileDistY == 0) {
                                if (Math.abs(la.posX - player.posX) < 10) {
                                    if (la.posY + la.offsetY >= player.posY + player.offsetY) {
                                        la.setDirection(1);
                                        break;
                                    }
                                    la.setDirection(2);
                                    break;
                                }
                                if (la.posX > player.posX) {
                                    la.flip = -1; la.setDirection(3); approach(la, moveDelta);
                                    break;
                                }
                                if (la.posX < player.posX) {
                                    la.flip = 1; la.setDirection(4); approach(la, moveDelta);
                                }
                                break;
                            }
                            if (la.posY > player.posY) {
                                la.setDirection(1); approach(la, moveDelta);
                                break;
                            }
                            if (la.posY < player.posY) {
                                la.setDirection(2); approach(la, moveDelta);
                            }
                            break;
                        }
                        if (tileDistX <= la.range && tileDistX >= 0) {
                            if (la.posX > player.posX) {
                                la.flip = -1; la.setDirection(3); approach(la, moveDelta);
                                break;
                            }
                            if (la.posX < player.posX) {
                                la.flip = 1; la.setDirection(4); approach(la, moveDelta);
                            }
                        }
                        break;
                    }
                    switch (la.step) {
                        case 0: idleFacing(la); la.counter++; if (la.counter > 10) setPhase(la, 1); break;
                        case 1: la.setDirection(3); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 2); break;
                        case 2: la.setDirection(4); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 3); break;
                        case 3: la.setDirection(1); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 4); break;
                        case 4: la.setDirection(2); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 0); break;
                        default: break;
                    }
                }
                break;
            }
            case 2: {
                // Wander around, then pick mode 0 or 1 again
                switch (la.step) {
                    case 0: idleFacing(la); la.counter++; if (la.counter > 10) setPhase(la, 1); break;
                    case 1: la.setDirection(3); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 2); break;
                    case 2: la.setDirection(4); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 3); break;
                    case 3: la.setDirection(1); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 4); break;
                    case 4: la.setDirection(2); approach(la, moveDelta); la.counter++; if (la.counter > 15) setPhase(la, 5); break;
                    // The next mode comes from menuCursor % 2. A negative menuCursor gives -1,
                    // which no case handles, so the actor then does nothing in this switch.
                    case 5: la.step = 0; la.mode = menuCursor % 2; break;
                    default: break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the idle frame for the facing. Frame 1 is for facing 1, frame 0 for facing 2, and frame
     * 2 for facings 3 and 4, mirrored by flip.
     */
    private void idleFacing(Actor la) {
        int ff = 0;
        switch (la.facing) {
            case 1: la.flip = 1; ff = 1; break;
            case 2: la.flip = 1; ff = 0; break;
            case 3: ff = 2; la.flip = -1; break;
            case 4: ff = 2; la.flip = 1; break;
            default: break;
        }
        if (la.frame != ff) la.setFrame(ff);
    }

    /**
     * Sets the walk frame (3-5) for the facing. It may start the actor's script, and otherwise
     * moves by step pixels or turns around.
     */
    private void approach(Actor la, int step) {
        int f = 0;
        switch (la.facing) {
            case 1: la.flip = 1; f = 4; break;
            case 2: la.flip = 1; f = 3; break;
            case 3: f = 5; la.flip = -1; break;
            case 4: f = 5; la.flip = 1; break;
            default: break;
        }
        if (la.frame != f) la.setFrame(f);

        // Start the actor's script once the player comes close enough
        if (la.text != null && menuCursor > 20) {
            int tdx = Math.abs(la.tileX - player.tileX);
            int tdy = Math.abs(la.tileY - player.tileY);
            if (la.alerted == 0 && la.spotted != 0 && tdx < 16 && tdy < 16) {
                // Setting alerted makes the trigger fire only once per actor.
                la.alerted = 1;
                // Turn the player toward the actor along the larger distance
                if (la.tileX < player.tileX) {
                    if (la.tileY < player.tileY) {
                        // The player turns along the larger tile gap. A tie (tdx equal to tdy)
                        // counts as vertical.
                        if (tdx > tdy) { updatePlayerDirection(); player.setDirection(3); playAnim(la.anim, "r"); }
                        else            { updatePlayerDirection(); player.setDirection(1); playAnim(la.anim, "d"); }
                    } else {
                        if (tdx > tdy) { updatePlayerDirection(); player.setDirection(3); playAnim(la.anim, "r"); }
                        else            { updatePlayerDirection(); player.setDirection(2); playAnim(la.anim, "u"); }
                    }
                } else {
                    if (la.tileY < player.tileY) {
                        if (tdx > tdy) { updatePlayerDirection(); player.setDirection(4); playAnim(la.anim, "l"); }
                        else            { updatePlayerDirection(); player.setDirection(1); playAnim(la.anim, "d"); }
                    } else {
                        if (tdx > tdy) { updatePlayerDirection(); player.setDirection(4); playAnim(la.anim, "l"); }
                        else            { updatePlayerDirection(); player.setDirection(2); playAnim(la.anim, "u"); }
                    }
                }
                // Entering the script takes the rest of the tick, so the actor does not move this
                // call.
                gameState = 3;
                loadScript(display, la.text);
                return;
            }
        }

        // When finished is true, moveSprite runs even if canMoveSprite reports the way blocked.
        if (!canMoveSprite(la) && !finished) {
            // Blocked: turn around unless the actor has spotted the player
            if (la.spotted == 0) {
                int pf = 0, ff = 0;
                switch (la.facing) {
                    case 1: pf = 3; la.flip = 1; ff = 2; break;
                    case 2: pf = 4; la.flip = 1; ff = 1; break;
                    case 3: pf = 5; la.flip = 1; ff = 4; break;
                    case 4: pf = 5; la.flip = -1; ff = 3; break;
                    default: break;
                }
                la.setDirection(ff);
                if (la.frame != pf) la.setFrame(pf);
            }
        } else {
            moveSprite(la, step);
        }
    }

}
