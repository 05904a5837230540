import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	public String[] menuItems3;

	public byte[] colorBuffer;

	public boolean bankOpened;

	public final byte keyUp, keyUp2, keyDown;

	public int[] itemSlots;

	public int tileWidth, tileHeight2, posY;

	private final String title;

	private String labelText;

	private String hintText;

	public static byte gameState3, gameState2;

	public static int activeIndex;

	private long lastTickTime;

	private long elapsedTime;

	public static Image sharedImage;

	private final byte[][] gridOffsets;

	private int counter;

	private Animation[] dataTables;

	private Image[] images;

	public byte[] equipSlots2;

	public byte[] counters;

	public Graphics bufferGraphics;

	public String attrName;

	public final byte actorCount2, actorCount, spriteHeight;

	public static GameData display;

	public static int screenWidth;

	public static int screenHeight;

	public static Actor player;

	public static int menuCursor;

	/**
	 * Slots 0, 1 and 2 gate quest events. Slots 6, 7 and 11 to 19 hold quest counters and flags.
	 */
	public static Slot[] skills = new Slot[26];

	private void castSkill(int skillIndex) {
		if (player.stage < counters[skillIndex]) {
			setMessage("尚未学习此技能");
			return;
		}
		int farthest = findFarthestActor();
		// Level-2 skills need a locked target (activeIndex > 0). With no lock, this asks for one
		// if findFarthestActor reports an actor. The next check covers the other no-lock cases and
		// says no target is in view when activeIndex is negative.
		if (activeIndex <= 0 && farthest > 0 && counters[skillIndex] == 2) {
			setMessage("请按#号键锁定目标");
			return;
		}
		if (counters[skillIndex] == 2 && activeIndex <= 0) {
			setMessage(activeIndex < 0 ? "视野内没有目标" : "请按#号键锁定目标");
			return;
		}
		int animId = 0;
		// Directions 1 and 2 have their own animations. Directions 3 and 4 share one, mirrored
		// through facing -1 and 1.
		if (counters[skillIndex] != 2)
			switch (player.direction) {
			case 1:
				animId = 16;
				break;
			case 2:
				animId = 15;
				break;
			case 3:
				animId = 17;
				player.facing = -1;
				break;
			case 4:
				animId = 17;
				player.facing = 1;
				break;
			}
		else
			switch (player.direction) {
			case 1:
				animId = 13;
				break;
			case 2:
				animId = 12;
				break;
			case 3:
				animId = 14;
				player.facing = -1;
				break;
			case 4:
				animId = 14;
				player.facing = 1;
				break;
			}
		if (player.stage >= counters[skillIndex]) {
			// mana cost: three per skill level plus five
			if (player.mana >= counters[skillIndex] * 3 + 5) {
				// Level 4 picks no animation of its own and keeps the one chosen above (15 to 17).
				// It can only start when speed is not already 1. It stamps elapsedTime, which
				// times the boosted state.
				if (counters[skillIndex] == 1) {
					switch (player.direction) {
					case 1:
						animId = 19;
						break;
					case 2:
						animId = 18;
						break;
					case 3:
						animId = 20;
						player.facing = -1;
						break;
					case 4:
						animId = 20;
						player.facing = 1;
						break;
					}
				} else if (counters[skillIndex] == 3) {
					switch (player.direction) {
					case 1:
						animId = 22;
						break;
					case 2:
						animId = 21;
						break;
					case 3:
						animId = 23;
						player.facing = -1;
						break;
					case 4:
						animId = 23;
						player.facing = 1;
						break;
					}
				} else if (counters[skillIndex] == 4) {
					if (player.speed == 1) {
						setMessage("已具神妖状态");
						return;
					}
					player.power += 5;
					player.speed = 1;
					elapsedTime = System.currentTimeMillis();
				} else if (counters[skillIndex] == 5) {
					switch (player.direction) {
					case 1:
						animId = 25;
						break;
					case 2:
						animId = 24;
						break;
					case 3:
						animId = 26;
						player.facing = -1;
						break;
					case 4:
						animId = 26;
						player.facing = 1;
						break;
					}
				}
				player.setAction(animId);
				// This deducts the cost checked above. For example, level 3 costs 3*3+5 = 14 mana,
				// and level 5 costs 20.
				player.mana -= counters[skillIndex] * 3 + 5;
			} else
				setMessage("魔法不足");
		} else
			setMessage("尚未学习此技能");
	}

	private boolean knowsSkill(int skillId) {
		// Linear scan; matching any entry is enough.
		for (int i = 0; i < equipSlots2.length; i++) {
			if (equipSlots2[i] == skillId) {
				return true;
			}
		}
		return false;
	}

	private int indexOfSkill(int skillId) {
		// Returns the first matching index, or -1 when absent.
		for (int i = 0; i < equipSlots2.length; i++) {
			if (equipSlots2[i] == skillId) {
				return i;
			}
		}
		return -1;
	}

	private void handleEncounter() {
		if (player.action >= 12 && player.action <= 14 && player.frame == 7) {
			gameState2 = 1;
		} else if (player.action == 31 && player.frame > 6) {
			menuCursor = 0;
			gameState3 = 13;
		} else if (player.action == 10
				&& ((player.frame > 7) && (player.frame < 18) || (player.frame > 20))
				&& !player.actionDone) {
			// Facing 1 maps to direction 3 here, while castSkill maps direction 4 to facing 1. So
			// action 10 pushes the player against the way it faces. The camera scrolls only when
			// the hero is past center and scrollCamera succeeds; otherwise the move is clamped to
			// the screen.
			player.direction = (player.facing == 1) ? (byte) 3 : (byte) 4;
			if (canMoveSprite(player))
				if ((isHeroBeyondCenter((player.facing == 1) ? 3 : 4))) {
					if ((scrollCamera((player.facing == 1) ? 3 : 4, 2))) {
						player.move((player.facing == 1) ? 3 : 4, 3);
					} else {
						player.moveWithin(((player.facing == 1) ? 3 : 4), 0, 0,
								screenWidth, screenHeight, 2, 3);
					}
				} else {
					player.moveWithin(((player.facing == 1) ? 3 : 4), 0, 0, screenWidth,
							screenHeight, 2, 3);
				}
		} else if (player.action == 14 && player.frame > 0 && player.frame < 6
				&& !player.actionDone) {
		} else if (player.action == 16) {
			if (player.frame == 4) {

			}
		} else if (player.action >= 18 && player.action <= 20 && player.frame > 6
				&& player.frame < 8) {
			handlePointer(player.direction);
		} else if (player.action >= 24 && player.action <= 26 && player.frame < 10)
		{
			handlePointer(player.direction);
		}
	}

	private void onQuestEvent(int event) {
		switch (event) {
		case 1:
			// Slot 7 counts guardian kills. On the ninth it advances slot 6 and clears flags 11 to
			// 19. Calls after the ninth show no message and load no script, because the count is
			// never reset.
			skills[7].value++;
			if (skills[7].value < 9) {
				setMessage("消灭守兽" + skills[7].value + "/9");
			} else if (skills[7].value == 9) {
				skills[6].value++;
				Slot slot11 = skills[11];
				Slot slot12 = skills[12];
				Slot slot13 = skills[13];
				Slot slot14 = skills[14];
				Slot slot15 = skills[15];
				Slot slot16 = skills[16];
				Slot slot17 = skills[17];
				Slot slot18 = skills[18];
				skills[19].value = 0;
				slot18.value = 0;
				slot17.value = 0;
				slot16.value = 0;
				slot15.value = 0;
				slot14.value = 0;
				slot13.value = 0;
				slot12.value = 0;
				slot11.value = 0;
				loadScript(display, "/m0.s");
			}
			break;
		case 2:
			// Slot 11 is the shared progress counter for events 2 to 11. The message shows only
			// below the target. At the target the script loads and the counter returns to 0, so
			// the same quest can run again.
			skills[11].value++;
			if (skills[11].value < 5) {
				setMessage("消灭吸血虫" + skills[11].value + "/5");
			}
			if (skills[11].value == 5) {
				loadScript(display, "/m0.s");
				skills[11].value = 0;
			}
			break;
		case 3:
			skills[11].value++;
			if (skills[11].value < 2) {
				setMessage("打倒强盗" + skills[11].value + "/2");
			}
			if (skills[11].value == 2) {
				loadScript(display, "/m0.s");
				skills[11].value = 0;
			}
			break;
		case 4:
			skills[11].value++;
			if (skills[11].value < 6) {
				setMessage("获得任务物品水银粉" + skills[11].value + "/6");
			}
			if (skills[11].value == 6) {
				loadScript(display, "/m0.s");
				skills[11].value = 0;
			}
			break;
		case 5:
			skills[11].value++;
			if (skills[11].value < 1) {
				setMessage("" + skills[11].value + "/1");
			}
			if (skills[11].value == 1) {
				loadScript(display, "/m0.s");
				skills[11].value = 0;
			}
			break;
		case 6:
			skills[11].value++;
			if (skills[11].value < 2) {
				setMessage("打败仇人" + skills[11].value + "/2");
			}
			if (skills[11].value == 2) {
				loadScript(display, "/m0.s");
				skills[11].value = 0;
			}
			break;
		case 7:
			skills[11].value++;
			if (skills[11].value < 2) {
				setMessage("打败武僧" + skills[11].value + "/2");
			}
			if (skills[11].value == 2) {
				loadScript(display, "/m0.s");
				skills[11].value = 0;
			}
			break;
		case 8:
			skills[11].value++;
			if (skills[11].value < 6) {
				setMessage("获得山豆根" + skills[11].value + "/6");
			}
			if (skills[11].value == 6) {
				loadScript(display, "/m0.s");
				skills[11].value = 0;
			}
			break;
		case 9:
			loadScript(display, "/m0.s");
			break;
		case 10:
			skills[11].value++;
			if (skills[11].value < 15) {
				setMessage("击败武僧" + skills[11].value + "/15");
			}
			if (skills[11].value == 15) {
				// Only this quest loads /m1.s; the others load /m0.s.
				loadScript(display, "/m1.s");
				skills[11].value = 0;
			}
			break;
		case 11:
			skills[11].value++;
			if (skills[11].value < 5) {
				setMessage("获得色砾精石" + skills[11].value + "/5");
			}
			if (skills[11].value == 5) {
				loadScript(display, "/m0.s");
				skills[11].value = 0;
			}
			break;
		case 12:
			loadScript(display, "/m0.s");
			break;
		case 13:
			loadScript(display, "/m0.s");
			break;
		case 14:
			loadScript(display, "/m0.s");
			break;
		}
	}

	public void updateEnemy(Actor actor) {
		if (actor.disabled || !actor.alive) {
			return;
		}
		switch (actor.type) {
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			// These branches react only once the current action has finished. actionDone is
			// cleared afterwards so the same finish is not handled twice.
			if (actor.actionDone) {
				if (actor.action >= 6 && actor.action <= 8) {
					handleStrike(actor);
					if (player.attackHit) {
						setPhase(actor, -1);
					}
				} else if (actor.action >= 9 && actor.action <= 11) {
					// The turn fires when randomInt(4) returns 1. The actor then faces opposite
					// the player's direction (1 and 2 swap, 3 and 4 swap). Type 25 only
					// re-evaluates facing.
					if (randomInt(4) == 1) {
						if (actor.type == 25) {
							updateFacing(actor);
						} else {
							int direction = 0;
							switch (player.direction) {
							case 1:
								direction = 2;
								break;
							case 2:
								direction = 1;
								break;
							case 3:
								direction = 4;
								actor.facing = 1;
								break;
							case 4:
								direction = 3;
								actor.facing = -1;
								break;
							}
							actor.face(direction);
							updateFacing(actor);
						}
					} else
						handleStrike(actor);
				} else if (actor.action >= 12 && actor.action <= 14) {
					actor.alive = false;
					actor.health = 0;
					actor.timer = actor.timerInit;
					// Each guardian kill counts once. Slots 11 to 19 flag which guardian has
					// fallen for the map held in slot 2, and actor.index picks the guardian. Event
					// 1 clears these flags after the ninth kill.
					if (skills[0].value == 8 && actor.type == 24) {
						if (skills[2].value == 22) {
							if (skills[11].value == 0 && actor.index == 1) {
								skills[11].value = 1;
								onQuestEvent(1);
							} else if (skills[12].value == 0 && actor.index == 2) {
								skills[12].value = 1;
								onQuestEvent(1);
							} else if (skills[13].value == 0 && actor.index == 3) {
								skills[13].value = 1;
								onQuestEvent(1);
							}
						} else if (skills[2].value == 23) {
							if (skills[14].value == 0 && actor.index == 1) {
								skills[14].value = 1;
								onQuestEvent(1);
							}
						} else if (skills[2].value == 24) {
							if (skills[15].value == 0 && actor.index == 1) {
								skills[15].value = 1;
								onQuestEvent(1);
							}
						} else if (skills[2].value == 25) {
							if (skills[16].value == 0 && actor.index == 1) {
								skills[16].value = 1;
								onQuestEvent(1);
							}
						} else if (skills[2].value == 26) {
							if (skills[17].value == 0 && actor.index == 1) {
								skills[17].value = 1;
								onQuestEvent(1);
							}
							if (skills[18].value == 0 && actor.index == 2) {
								skills[18].value = 1;
								onQuestEvent(1);
							}
						} else if (skills[2].value == 27) {
							if (skills[19].value == 0) {
								skills[19].value = 1;
								onQuestEvent(1);
							}
						}
					} else if (skills[0].value == 13 && actor.type == 22) {
						onQuestEvent(2);
					} else if (skills[0].value == 16 && actor.type == 23) {
						onQuestEvent(3);
					} else if (skills[0].value == 22 && actor.type == 23
							&& skills[1].value == 17) {
						// Events 4 and 11 count only when randomInt(2) returns 1.
						if (randomInt(2) == 1) {
							onQuestEvent(4);
						}
					} else if (skills[0].value == 26 && actor.type == 26) {
						onQuestEvent(5);
					} else if (skills[0].value == 28 && actor.type == 26) {
						onQuestEvent(6);
					} else if (skills[0].value == 37 && actor.type == 21) {
						onQuestEvent(7);
					} else if (skills[0].value == 50 && actor.type == 21) {
						onQuestEvent(10);
					} else if (skills[0].value == 53 && actor.type == 26) {
						if (randomInt(2) == 1) {
							onQuestEvent(11);
						}
					} else if (skills[0].value == 60 && actor.type == 25) {
						onQuestEvent(12);
					}
					// A negative dropId means no drop. Otherwise the drop happens only when
					// randomInt(10) returns 1.
					if (actor.dropId >= 0) {
						if (randomInt(10) == 1) {
							spawnEffect(actor.dropId, actor);
						}
					}
				}
				actor.actionDone = false;
			}
			break;
		case 27:
			if (actor.actionDone) {
				actor.actionDone = false;
				if (actor.action >= 6 && actor.action <= 8) {
					actor.setAction(4);
					spawnEffect(101, actor);
				} else if (actor.action == 22) {
					actor.setAction(9);
				} else if (actor.action == 9) {
					// If loopCount starts at 1, action 9 plays twice: the first finish makes 2,
					// the second makes 3. Then it resets to 1 and the actor goes back to action 0.
					actor.loopCount++;
					if (actor.loopCount == 3) {
						actor.setAction(0);
						actor.loopCount = 1;
					}
				} else if (actor.action == 16) {
					actor.setAction(12);
				} else if (actor.action == 19 && skills[0].value == 44) {
					onQuestEvent(9);
				}
			}
			break;
		case 28:
			if (actor.actionDone) {
				actor.actionDone = false;
				if (actor.action >= 6 && actor.action <= 8) {
					actor.setAction(0);
					spawnEffect(102, actor);
				} else if (actor.action >= 12 && actor.action <= 14
						&& skills[0].value == 62) {
					onQuestEvent(13);
				}
			}
			break;
		case 29:
			if (actor.actionDone) {
				actor.actionDone = false;
				// The type-29 sequence advances in jumps. Stage 0 goes to stage 1 at tile (10, 2).
				// Stage 6 goes to stage 7 at 20 left and 15 above the player. Stage 7 goes to
				// stage 8 back at tile (10, 2). Stages 1 to 5 are never changed in this method.
				if (actor.action >= 18 && actor.action <= 20 && actor.mode == 2) {
					if (actor.stage == 0) {
						actor.posX = tileWidth * 10;
						actor.posY = tileHeight2 * 2;
						if (actor.action == 21) {
							return;
						}
						actor.direction = 2;
						actor.setAction(21);
						actor.facing = 1;
						actor.stage = 1;
					} else if (actor.stage == 6) {
						actor.posX = player.posX - 20;
						actor.posY = player.posY - 15;
						if (actor.action == 23) {
							return;
						}
						actor.direction = 4;
						actor.setAction(23);
						actor.counter = 0;
						actor.facing = 1;
						actor.stage = 7;
					} else if (actor.stage == 7) {
						actor.posX = tileWidth * 10;
						actor.posY = tileHeight2 * 2;
						if (actor.action == 21) {
							return;
						}
						actor.direction = 2;
						actor.setAction(21);
						actor.facing = 1;
						actor.step = 0;
						actor.stage = 8;
					}
				}
				// An action-21 teleport finishes here and is sent back to action 0. Action 15
				// spawns one effect per stage: stages 1 to 5 map to effects 103 to 107, and stage
				// 8 maps to 108.
				if (actor.action == 21) {
					actor.setAction(0);
				}
				if (actor.action == 15) {
					actor.setAction(0);
					if (actor.stage == 1) {
						spawnEffect(103, actor);
					} else if (actor.stage == 2) {
						spawnEffect(104, actor);
					} else if (actor.stage == 3) {
						spawnEffect(105, actor);
					} else if (actor.stage == 4) {
						spawnEffect(106, actor);
					} else if (actor.stage == 5) {
						spawnEffect(107, actor);
					} else if (actor.stage == 8) {
						spawnEffect(108, actor);
					}
				}
				if (actor.action >= 6 && actor.action <= 8) {
					handleStrike(actor);
				} else if (actor.action >= 9 && actor.action <= 11) {
					if (randomInt(4) % 2 == 0) {
						int direction = 0;
						switch (player.direction) {
						case 1:
							direction = 2;
							break;
						case 2:
							direction = 1;
							break;
						case 3:
							direction = 4;
							actor.facing = 1;
							break;
						case 4:
							direction = 3;
							actor.facing = -1;
							break;
						}
						actor.face(direction);
						updateFacing(actor);
					} else
						handleStrike(actor);
				} else if (actor.action >= 12 && actor.action <= 14
						&& skills[0].value == 70) {
					onQuestEvent(14);
				}
			}
			break;
		default:
			break;
		}
	}

	// walks back and forth between the origin and origin plus range
	private void patrol(Actor actor) {
		// Mode 0 stands still, ±1 patrols on x and ±2 on y, and the sign gives the heading. The
		// bound is checked before stepping, so an actor can pass it by less than one step. For
		// example, posX 138 with range end 140 and speed 4 reaches 142. The reversal costs one
		// tick without moving.
		if (actor.patrolMode == 0) {
			return;
		} else if (actor.patrolMode == 1) {
			if (actor.posX < actor.originX + actor.rangeX) {
				actor.direction = 4;
				moveActor(actor, actor.speed);
			} else {
				actor.patrolMode = -1;
			}
		} else if (actor.patrolMode == -1) {
			if (actor.posX > actor.originX) {
				actor.direction = 3;
				moveActor(actor, actor.speed);
			} else {
				actor.patrolMode = 1;
			}
		} else if (actor.patrolMode == 2) {
			if (actor.posY < actor.originY + actor.rangeY) {
				actor.direction = 2;
				moveActor(actor, actor.speed);
			} else {
				actor.patrolMode = -2;
			}
		} else if (actor.patrolMode == -2) {
			if (actor.posY > actor.originY) {
				actor.direction = 1;
				moveActor(actor, actor.speed);
			} else {
				actor.patrolMode = 2;
			}
		}
	}

}
